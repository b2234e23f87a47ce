-- Application database: the tables the start-up path reads and writes, and the seed rows it needs.
--
-- Run against jdbc:hsqldb:file:target/db/app;sql.syntax_mys=true;sql.char_literal=false
-- (sql.syntax_mys lets COALESCE mix a DATE column with a date string, sql.char_literal=false keeps
-- CASE results of string literals unpadded). The script can be run again: every table is dropped
-- before it is created. It ends with SHUTDOWN so the database files are released.
--
-- Types follow what the managers write and read: keys and counters INTEGER (null is written
-- as 0), codes and names VARCHAR, flags BOOLEAN (written as 1 or 0), *GMTDateTime columns
-- DECIMAL(14,0) holding yyyyMMddHHmmss, times of day INTEGER seconds, dates DATE.
-- Statements end with a semicolon at the end of a line, and comments stand on lines of their own.

-- Unquoted names and text comparisons are case-insensitive for every VARCHAR column created
-- below (the SQL mixes 'Own' and 'OWN', 'LocalTimezoneCode' and 'LocalTimeZoneCode').
SET DATABASE SQL IGNORECASE TRUE;

-- The same as sql.syntax_mys=true and sql.char_literal=false on the URL. URL settings take effect
-- only when a database is created, so they are also stored here, whatever URL ran this script.
SET DATABASE SQL SYNTAX MYS TRUE;
SET DATABASE SQL CHARACTER LITERAL FALSE;

DROP TABLE Organisation IF EXISTS;
DROP TABLE Address IF EXISTS;
DROP TABLE OrgLevel IF EXISTS;
DROP TABLE IpRltshp IF EXISTS;
DROP TABLE Configuration IF EXISTS;
DROP TABLE ConfigurationPolicy IF EXISTS;
DROP TABLE Version IF EXISTS;
DROP TABLE RltshpVersion IF EXISTS;
DROP TABLE ReferenceCode IF EXISTS;
DROP TABLE ReferenceCodeDesc IF EXISTS;
DROP TABLE ReferenceCodeRltshp IF EXISTS;
DROP TABLE OrgVersion IF EXISTS;
DROP TABLE OrgReferenceCode IF EXISTS;
DROP TABLE OrgReferenceCodeDesc IF EXISTS;
DROP TABLE OrgReferenceCodeRltshp IF EXISTS;
DROP TABLE OrgRole IF EXISTS;
DROP TABLE OrgRoleAction IF EXISTS;
DROP TABLE OrgFunction IF EXISTS;
DROP TABLE TaskSchedule IF EXISTS;
DROP TABLE Event IF EXISTS;
DROP TABLE EventArchive IF EXISTS;
DROP TABLE ReportViewSource IF EXISTS;
DROP TABLE ReportViewSourceParameter IF EXISTS;
DROP TABLE DaylightSavingOffset IF EXISTS;

-- ---------------------------------------------------------------------------------------------
-- Organisations
-- ---------------------------------------------------------------------------------------------

-- OrganisationManager. The key comes from the bean. No StartDate/EndDate or address columns here:
-- joins with IpRltshp and Address name those columns unqualified.
CREATE TABLE Organisation (
	IpOrg INTEGER NOT NULL,
	OrgName VARCHAR(255),
	OrgTypeCode VARCHAR(50),
	TradingName VARCHAR(255),
	MemberTypeCode VARCHAR(50),
	BusinessNbr VARCHAR(100),
	AltBusinessNbr VARCHAR(100),
	Soundex VARCHAR(255),
	OrgSizeCode VARCHAR(50),
	IndustryCode VARCHAR(50),
	InternalURL VARCHAR(1024),
	ExternalURL VARCHAR(1024),
	AuthorisationTypeCode VARCHAR(50),
	LocalTimeZoneCode VARCHAR(50),
	OrgScopeCode VARCHAR(50),
	PRIMARY KEY (IpOrg)
);

-- Addresses of organisations and people (IpId), joined by OrganisationManager on the preferred
-- one and cached per organisation by OrgCache.
CREATE TABLE Address (
	AddressId INTEGER NOT NULL,
	IpId INTEGER,
	AddrDesc VARCHAR(50),
	PreferredContact BOOLEAN,
	LocationCode VARCHAR(50),
	AddressLine1 VARCHAR(255),
	AddressLine2 VARCHAR(255),
	AddressLine3 VARCHAR(255),
	Suburb VARCHAR(100),
	PostCode VARCHAR(20),
	StateCode VARCHAR(50),
	CountryCode VARCHAR(50),
	PRIMARY KEY (AddressId)
);
CREATE INDEX Address_IpId ON Address (IpId);

-- OrgLevelManager: the organisation hierarchy per organisation class ('Own', 'Children', 'Parent').
CREATE TABLE OrgLevel (
	IpOrgClass INTEGER NOT NULL,
	OrgLevelCode VARCHAR(50) NOT NULL,
	OrgLevelIndex INTEGER NOT NULL,
	IpOrgSubClass INTEGER,
	StartDate DATE,
	EndDate DATE,
	PRIMARY KEY (IpOrgClass, OrgLevelCode, OrgLevelIndex)
);

-- IpRltshpManager: relationships between parties (STAFFMEMBER, CUSTOMER, ORGHIRCHY, CONTACT ...).
-- InternalReferenceId is read with getString and used as a String key.
CREATE TABLE IpRltshp (
	IpParent INTEGER NOT NULL,
	IpChild INTEGER NOT NULL,
	RltshpTypeCode VARCHAR(50) NOT NULL,
	EndDate DATE,
	StartDate DATE NOT NULL,
	PrivacyLevelCode VARCHAR(50),
	EndReasonCode VARCHAR(50),
	DefReHireCode VARCHAR(50),
	InternalReferenceId VARCHAR(255),
	RltshpLevelCode VARCHAR(50),
	PRIMARY KEY (IpParent, IpChild, RltshpTypeCode, StartDate)
);
CREATE INDEX IpRltshp_IpChild ON IpRltshp (IpChild);

-- ---------------------------------------------------------------------------------------------
-- Configuration
-- ---------------------------------------------------------------------------------------------

-- ConfigurationManager: parameters per organisation and type (SYSTEM, CUSTOM, DATE_PERIOD, BUILD,
-- EMAILTEMPLATE...).
CREATE TABLE Configuration (
	IpOrg INTEGER NOT NULL,
	ConfigTypeCode VARCHAR(50) NOT NULL,
	ConfigCode VARCHAR(100) NOT NULL,
	ConfigData LONGVARCHAR,
	PRIMARY KEY (IpOrg, ConfigTypeCode, ConfigCode)
);

-- ConfigurationManager.selectConfigParameters: the catalogue of SYSTEM parameters.
CREATE TABLE ConfigurationPolicy (
	ConfigTypeCode VARCHAR(50) NOT NULL,
	ConfigCode VARCHAR(100) NOT NULL,
	Description VARCHAR(1024),
	MandatoryFlag BOOLEAN,
	SystemwideFlag BOOLEAN,
	PRIMARY KEY (ConfigTypeCode, ConfigCode)
);

-- ---------------------------------------------------------------------------------------------
-- System reference codes (ReferenceCodeManager, RefCodeList)
-- ---------------------------------------------------------------------------------------------

-- The live version ('L') of each reference type.
CREATE TABLE Version (
	ObjectName VARCHAR(100) NOT NULL,
	ObjectStatus VARCHAR(10) NOT NULL,
	ObjectVersion VARCHAR(50),
	ObjectDate DATE,
	ObjectTime INTEGER,
	PRIMARY KEY (ObjectName, ObjectStatus)
);

-- The live version ('L') of each reference code relationship between two types.
CREATE TABLE RltshpVersion (
	ObjectRltshpName VARCHAR(100) NOT NULL,
	ObjectParentType VARCHAR(100) NOT NULL,
	ObjectChildType VARCHAR(100) NOT NULL,
	ObjectStatus VARCHAR(10) NOT NULL,
	ObjectVersion VARCHAR(50),
	PRIMARY KEY (ObjectRltshpName, ObjectParentType, ObjectChildType, ObjectStatus)
);

-- The INSERT writes neither ScreenSortOrder nor null values (0), and the low/high values are
-- compared without a null check, hence the defaults.
CREATE TABLE ReferenceCode (
	RefTypeCode VARCHAR(100) NOT NULL,
	RefVersion VARCHAR(50) NOT NULL,
	RefCode VARCHAR(100) NOT NULL,
	RefLowValue DECIMAL(19,4) DEFAULT 0 NOT NULL,
	RefHighValue DECIMAL(19,4) DEFAULT 0 NOT NULL,
	ScreenSortOrder INTEGER DEFAULT 0 NOT NULL,
	PRIMARY KEY (RefTypeCode, RefVersion, RefCode)
);

CREATE TABLE ReferenceCodeDesc (
	RefTypeCode VARCHAR(100) NOT NULL,
	RefVersion VARCHAR(50) NOT NULL,
	RefCode VARCHAR(100) NOT NULL,
	LanguageCode VARCHAR(20) NOT NULL,
	ShortDescription VARCHAR(255),
	LongDescription LONGVARCHAR,
	ScreenSortOrder INTEGER DEFAULT 0 NOT NULL,
	PRIMARY KEY (RefTypeCode, RefVersion, RefCode, LanguageCode)
);

CREATE TABLE ReferenceCodeRltshp (
	RltshpTypeCode VARCHAR(100) NOT NULL,
	RltshpVersion VARCHAR(50) NOT NULL,
	ParentRefTypeCode VARCHAR(100) NOT NULL,
	ParentRefCode VARCHAR(100) NOT NULL,
	ChildRefTypeCode VARCHAR(100) NOT NULL,
	ChildRefCode VARCHAR(100) NOT NULL,
	Weighting DECIMAL(19,4),
	PRIMARY KEY (RltshpTypeCode, RltshpVersion, ParentRefTypeCode, ParentRefCode, ChildRefTypeCode, ChildRefCode)
);

-- ---------------------------------------------------------------------------------------------
-- Organisation reference codes, roles and functions (OrgCache)
-- ---------------------------------------------------------------------------------------------

-- OrgVersionManager: the live version ('L') of each reference type per organisation. ObjectName
-- holds reference type codes, which can be generated codes of up to 80 characters.
CREATE TABLE OrgVersion (
	IpOrg INTEGER NOT NULL,
	ObjectName VARCHAR(100) NOT NULL,
	ObjectStatus VARCHAR(10) NOT NULL,
	ObjectVersion VARCHAR(50),
	ObjectDate DATE,
	ObjectTime INTEGER,
	PRIMARY KEY (IpOrg, ObjectName, ObjectStatus)
);

CREATE TABLE OrgReferenceCode (
	IpOrg INTEGER NOT NULL,
	RefTypeCode VARCHAR(100) NOT NULL,
	RefVersion VARCHAR(50) NOT NULL,
	RefCode VARCHAR(100) NOT NULL,
	RefLowValue DECIMAL(19,4) DEFAULT 0 NOT NULL,
	RefHighValue DECIMAL(19,4) DEFAULT 0 NOT NULL,
	ScreenSortOrder INTEGER DEFAULT 0 NOT NULL,
	RefCodeColour VARCHAR(50),
	RefCodeImage INTEGER,
	TrimValues BOOLEAN,
	ReportTaskId INTEGER,
	PRIMARY KEY (IpOrg, RefTypeCode, RefVersion, RefCode)
);

-- Also read by OrgRoleManager for the role descriptions (RefTypeCode 'ROLE', LanguageCode 'EN').
CREATE TABLE OrgReferenceCodeDesc (
	IpOrg INTEGER NOT NULL,
	RefTypeCode VARCHAR(100) NOT NULL,
	RefVersion VARCHAR(50) NOT NULL,
	RefCode VARCHAR(100) NOT NULL,
	LanguageCode VARCHAR(20) NOT NULL,
	ShortDescription VARCHAR(255),
	LongDescription LONGVARCHAR,
	ScreenSortOrder INTEGER DEFAULT 0 NOT NULL,
	PRIMARY KEY (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode)
);

CREATE TABLE OrgReferenceCodeRltshp (
	IpOrg INTEGER NOT NULL,
	RltshpTypeCode VARCHAR(100) NOT NULL,
	ParentRefTypeCode VARCHAR(100) NOT NULL,
	ParentRefCode VARCHAR(100) NOT NULL,
	ChildRefTypeCode VARCHAR(100) NOT NULL,
	ChildRefCode VARCHAR(100) NOT NULL,
	Weighting DECIMAL(19,4),
	PRIMARY KEY (IpOrg, RltshpTypeCode, ParentRefTypeCode, ParentRefCode, ChildRefTypeCode, ChildRefCode)
);

-- OrgRoleManager.
CREATE TABLE OrgRole (
	IpOrg INTEGER NOT NULL,
	RoleCode VARCHAR(100) NOT NULL,
	MandatoryFlag BOOLEAN,
	DefaultFlag BOOLEAN,
	GuestFlag BOOLEAN,
	IpOwner INTEGER,
	PRIMARY KEY (IpOrg, RoleCode)
);

-- OrgRoleActionManager: every column is part of the key (there is no update).
CREATE TABLE OrgRoleAction (
	IpOrg INTEGER NOT NULL,
	RoleCode VARCHAR(100) NOT NULL,
	ActionTypeCode VARCHAR(50) NOT NULL,
	ActionCode VARCHAR(100) NOT NULL,
	AccessId INTEGER NOT NULL,
	PRIMARY KEY (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId)
);

-- OrgFunctionManager: FunctionCode is a reference code of type 'SECFN'.
CREATE TABLE OrgFunction (
	IpOrg INTEGER NOT NULL,
	FunctionTypeCode VARCHAR(50) NOT NULL,
	FunctionCode VARCHAR(100) NOT NULL,
	FunctionExecuteLink VARCHAR(1024),
	FunctionName VARCHAR(255),
	MenuFlag BOOLEAN,
	SecureFlag BOOLEAN,
	PRIMARY KEY (IpOrg, FunctionTypeCode, FunctionCode)
);

-- ---------------------------------------------------------------------------------------------
-- System tasks and events
-- ---------------------------------------------------------------------------------------------

-- TaskScheduleManager, SystemTaskManager. For SYSTEMTASK rows ScheduleUnitCode is the simple name
-- of a class in com.brinorix.servlet. LastRunErrorDesc is cut to 120 characters by the code.
CREATE TABLE TaskSchedule (
	IpOrg INTEGER NOT NULL,
	ScheduleSubjectCode VARCHAR(50) NOT NULL,
	ScheduleIsOn BOOLEAN,
	FrequencyTypeCode VARCHAR(50),
	FrequencyCode VARCHAR(50),
	FrequencyUnit INTEGER,
	ScheduleUnitCode VARCHAR(100) NOT NULL,
	ScheduleUnitId INTEGER NOT NULL,
	LastRunGMTDateTime DECIMAL(14,0),
	LastRunDate DATE,
	LastRunTime INTEGER,
	LastRunStatus VARCHAR(50),
	LastRunErrorDesc VARCHAR(1024),
	LocalTimezoneCode VARCHAR(50),
	ScheduledLocalRunTime INTEGER,
	LastRunUUID VARCHAR(100),
	PRIMARY KEY (IpOrg, ScheduleSubjectCode, ScheduleUnitCode, ScheduleUnitId)
);

-- EventManager. EventId is supplied with the event. Rows are selected, archived and purged by
-- GMTDateTime ranges and by EventCode.
CREATE TABLE Event (
	EventId INTEGER NOT NULL,
	EventTypeCode VARCHAR(50),
	GMTDateTime DECIMAL(14,0),
	IpSource INTEGER,
	SessionId VARCHAR(255),
	FinancialTransactionValue DECIMAL(19,4),
	FinancialCommission DECIMAL(19,4),
	FinancialDestinationValue DECIMAL(19,4),
	FinancialTaxValue DECIMAL(19,4),
	EventTime INTEGER,
	EventDate DATE,
	EventCode VARCHAR(100),
	EventData LONGVARCHAR,
	ReferenceId INTEGER,
	UnitId INTEGER,
	TomcatSessionId VARCHAR(255),
	ReasonCode VARCHAR(50),
	ReasonDescription VARCHAR(1024),
	ContentId INTEGER,
	PRIMARY KEY (EventId)
);
CREATE INDEX Event_GMTDateTime ON Event (GMTDateTime);
CREATE INDEX Event_EventCode ON Event (EventCode);

-- The same columns, filled by INSERT ... SELECT from Event. No key: archived rows are only
-- selected and purged by ranges.
CREATE TABLE EventArchive (
	EventId INTEGER NOT NULL,
	EventTypeCode VARCHAR(50),
	GMTDateTime DECIMAL(14,0),
	IpSource INTEGER,
	SessionId VARCHAR(255),
	FinancialTransactionValue DECIMAL(19,4),
	FinancialCommission DECIMAL(19,4),
	FinancialDestinationValue DECIMAL(19,4),
	FinancialTaxValue DECIMAL(19,4),
	EventTime INTEGER,
	EventDate DATE,
	EventCode VARCHAR(100),
	EventData LONGVARCHAR,
	ReferenceId INTEGER,
	UnitId INTEGER,
	TomcatSessionId VARCHAR(255),
	ReasonCode VARCHAR(50),
	ReasonDescription VARCHAR(1024),
	ContentId INTEGER
);
CREATE INDEX EventArchive_EventId ON EventArchive (EventId);
CREATE INDEX EventArchive_GMTDateTime ON EventArchive (GMTDateTime);
CREATE INDEX EventArchive_EventCode ON EventArchive (EventCode);

-- ---------------------------------------------------------------------------------------------
-- Data sources (DBConnectionManager loads a source and its parameters to open its pool)
-- ---------------------------------------------------------------------------------------------

-- ConnectionRefreshTime is in hours, ConnectionTimeOut in seconds. ConnectionMethodCode is JDBC,
-- JDBC-LOAD, JNDI, XMLAOLAP, THIRDPARTY... Password is stored encrypted.
CREATE TABLE ReportViewSource (
	SourceId INTEGER NOT NULL,
	IpOrg INTEGER,
	SourceName VARCHAR(255),
	SourceDescription VARCHAR(1024),
	ConnectionMethodCode VARCHAR(50),
	ConnectionDriver VARCHAR(1024),
	ConnectionTypeCode VARCHAR(50),
	DatabaseTypeCode VARCHAR(50),
	DatabaseURL VARCHAR(2048),
	DatabasePath VARCHAR(1024),
	UserName VARCHAR(255),
	Password VARCHAR(1024),
	MinConnections INTEGER,
	MaxConnections INTEGER,
	ConnectionRefreshTime INTEGER,
	ConnectionTimeOut INTEGER,
	MaxRowCount INTEGER,
	AccessCode VARCHAR(50),
	AuthenticateTypeCode VARCHAR(50),
	CloseSessionCode VARCHAR(50),
	JDBCLogFile VARCHAR(1024),
	LoggingLevelCode VARCHAR(10),
	LocalTimezoneCode VARCHAR(50),
	PlatformTypeCode VARCHAR(50),
	ProductionSourceId INTEGER,
	PRIMARY KEY (SourceId)
);

CREATE TABLE ReportViewSourceParameter (
	SourceId INTEGER NOT NULL,
	ParameterTypeCode VARCHAR(50) NOT NULL,
	ParameterKey VARCHAR(255) NOT NULL,
	ParameterIndex INTEGER NOT NULL,
	ParameterValue LONGVARCHAR,
	DocumentId INTEGER,
	UserVisible BOOLEAN,
	PRIMARY KEY (SourceId, ParameterTypeCode, ParameterKey, ParameterIndex)
);

-- ---------------------------------------------------------------------------------------------
-- Time zones (DaylightSavingOffsetManager): the offset of a time zone code between two GMT times.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE DaylightSavingOffset (
	TimezoneCode VARCHAR(50) NOT NULL,
	StartGMTDateTime DECIMAL(14,0) NOT NULL,
	EndGMTDateTime DECIMAL(14,0),
	LocalOffset INTEGER,
	PRIMARY KEY (TimezoneCode, StartGMTDateTime)
);

-- ---------------------------------------------------------------------------------------------
-- People, logins and staff
-- ---------------------------------------------------------------------------------------------

-- ---------------------------------------------------------------------------------------------
-- Contacts, texts and entity statistics
-- ---------------------------------------------------------------------------------------------

-- ---------------------------------------------------------------------------------------------
-- Binary class groups, time zones, functions, role actions and versions
-- ---------------------------------------------------------------------------------------------

-- ---------------------------------------------------------------------------------------------
-- Seed
-- ---------------------------------------------------------------------------------------------

INSERT INTO Organisation (IpOrg, OrgName) VALUES (1, 'Default Organisation');

-- RefCodeList refuses to start without a language.
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'LANGUAGE', 'EN');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'INSTALLEDLANGUAGES', 'EN');

-- The system tasks SystemTaskManager runs. ScheduleUnitId must be 0, not null: the last-run
-- UPDATE matches it as 0. LastRunGMTDateTime 0 means never run, so each is due on the first poll.
INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit,
	ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode)
	VALUES (1, 'SYSTEMTASK', 1, 'DAILY', NULL, 'DocumentCleanupTask', 0, 0, 'GMT');
INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit,
	ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode)
	VALUES (1, 'SYSTEMTASK', 1, 'DAILY', NULL, 'EventArchiveTask', 0, 0, 'GMT');
INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit,
	ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode)
	VALUES (1, 'SYSTEMTASK', 1, 'HOURLY', 1, 'GroupFlattenTask', 0, 0, 'GMT');
INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit,
	ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode)
	VALUES (1, 'SYSTEMTASK', 1, 'MINUTES', 15, 'StatementMonitorTask', 0, 0, 'GMT');
INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit,
	ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode)
	VALUES (1, 'SYSTEMTASK', 1, 'MINUTES', 5, 'ThirdPartyAutoRunTask', 0, 0, 'GMT');

SHUTDOWN;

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

-- The low/high values are compared without a null check, hence the defaults.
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
	RefLowValue DECIMAL(19,4) DEFAULT 0,
	RefHighValue DECIMAL(19,4) DEFAULT 0,
	ScreenSortOrder INTEGER DEFAULT 0,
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
	ScreenSortOrder INTEGER DEFAULT 0,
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
	SecondarySourceId INTEGER,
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

-- Staff and access levels: StaffHierarchy, StaffMemberRole, AccessLevel, ContentManagement, ReportView.

-- StaffHierarchyManager: the manager of an employee in an organisation under a staff
-- relationship code, from StartDate up to, not including, EndDate. IpEmployee may also be an
-- organisation.
DROP TABLE StaffHierarchy IF EXISTS;
CREATE TABLE StaffHierarchy (
	IpOrg INTEGER NOT NULL,
	IpEmployee INTEGER NOT NULL,
	StaffRltshpCode VARCHAR(50) NOT NULL,
	IpManager INTEGER,
	StartDate DATE NOT NULL,
	EndDate DATE,
	PRIMARY KEY (IpOrg, IpEmployee, StaffRltshpCode, StartDate)
);
CREATE INDEX StaffHierarchy_IpManager ON StaffHierarchy (IpOrg, IpManager);

-- StaffMemberRoleManager: the role of a person (IpEmployee) employed by IpEmployer in the access
-- organisation IpAccessOrg for a period. No key: RoleCode may be null (matched with IS NULL) and
-- EndDate null means open-ended.
DROP TABLE StaffMemberRole IF EXISTS;
CREATE TABLE StaffMemberRole (
	IpAccessOrg INTEGER NOT NULL,
	IpEmployer INTEGER NOT NULL,
	RoleCode VARCHAR(100),
	IpEmployee INTEGER NOT NULL,
	StartDate DATE,
	EndDate DATE
);
CREATE INDEX StaffMemberRole_IpEmployee ON StaffMemberRole (IpEmployee);
CREATE INDEX StaffMemberRole_IpAccessOrg ON StaffMemberRole (IpAccessOrg, RoleCode);

-- AccessLevelManager: the level (READ, UPDATE, DELETE, DEFAULT for the owner) a subject holds on
-- an entity (PRIVATEREPORT, PRIVATESTORYBOARD, CONTENT, REPORTVIEW ...). AccessGroupId is the
-- IpPerson of a PERSON row and the access group of a GROUP row.
DROP TABLE AccessLevel IF EXISTS;
CREATE TABLE AccessLevel (
	EntityId INTEGER NOT NULL,
	EntityTypeCode VARCHAR(50) NOT NULL,
	AccessLevelCode VARCHAR(50),
	AccessSubjectCode VARCHAR(50) NOT NULL,
	AccessGroupId INTEGER NOT NULL,
	PRIMARY KEY (EntityId, EntityTypeCode, AccessSubjectCode, AccessGroupId)
);
CREATE INDEX AccessLevel_AccessGroupId ON AccessLevel (AccessGroupId);

-- How an organisation manages one kind of content (entity, type and code). AccessLevelManager
-- joins it for CONTENT grants (LoginAccessCode ACCESSLEVEL), OrgRoleActionManager for help
-- content. No ActionCode or AccessId columns: OrgRoleActionManager names them unqualified.
DROP TABLE ContentManagement IF EXISTS;
CREATE TABLE ContentManagement (
	ContentManagementId INTEGER NOT NULL,
	ContentEntityCode VARCHAR(50),
	ContentTypeCode VARCHAR(50),
	ContentCode VARCHAR(100),
	IpOrg INTEGER,
	LoginAccessCode VARCHAR(50),
	VersionHistoryRequiredFlag BOOLEAN,
	AcknowledgeChangeFlag BOOLEAN,
	ReviewPeriodUnitCode VARCHAR(50),
	ReviewPeriodUnit INTEGER,
	DeletePeriodUnitCode VARCHAR(50),
	DeletePeriodUnit INTEGER,
	ArchivePeriodUnitCode VARCHAR(50),
	ArchivePeriodUnit INTEGER,
	ExpertTypeCode VARCHAR(50),
	ExpertId INTEGER,
	ApprovalFlag BOOLEAN,
	SortOrderCode VARCHAR(50),
	MaxDisplayCount INTEGER,
	StatusCode VARCHAR(50),
	MaxSize INTEGER,
	ContentUUID VARCHAR(100),
	PRIMARY KEY (ContentManagementId)
);

-- Report views: AccessLevelManager reads the REPORTVIEW grants of views whose AccessCode is
-- ACCESSLEVEL.
DROP TABLE ReportView IF EXISTS;
CREATE TABLE ReportView (
	ViewId INTEGER NOT NULL,
	AccessCode VARCHAR(50),
	IpOrg INTEGER,
	SourceId INTEGER,
	ViewDescription VARCHAR(1024),
	CategoryCode VARCHAR(100),
	PRIMARY KEY (ViewId)
);

-- PersonManager: one row per person (user). The key comes from the bean. Status holds a
-- PersonBean.USER_STATUS key. No EndReasonCode column: IpClassManager names that column
-- unqualified in a join with Person.
DROP TABLE Person IF EXISTS;
CREATE TABLE Person (
	IpPerson INTEGER NOT NULL,
	SalutationCode VARCHAR(50),
	FirstName VARCHAR(255),
	MiddleInitial VARCHAR(50),
	LastName VARCHAR(255),
	FullName VARCHAR(512),
	PreferredName VARCHAR(255),
	Soundex VARCHAR(255),
	Gender VARCHAR(50),
	DateOfBirth DATE,
	ExposureLevelCode VARCHAR(50),
	PrivacyLevelCode VARCHAR(50),
	PreferredContactMethodCode VARCHAR(50),
	PrivateKeyId VARCHAR(255),
	PrivateURL VARCHAR(1024),
	PreferredLanguageCode VARCHAR(50),
	ResumeLastUpdate DATE,
	LocalTimeZoneCode VARCHAR(50),
	ResumeLastCrunch DATE,
	ResumeWorkStartDate DATE,
	ProfileLastUpdate DATE,
	Status VARCHAR(50),
	PRIMARY KEY (IpPerson)
);

-- IpClassManager: the logins (EmailLeft@EmailRight, or EmailLeft alone) of a person IpId over
-- time. No key: EmailRight may be null and a login may be ended and started again. EndDate null
-- is open-ended where the SQL allows it. AccessAttempts is read into an int.
DROP TABLE IpClass IF EXISTS;
CREATE TABLE IpClass (
	EmailRight VARCHAR(255),
	EmailLeft VARCHAR(255) NOT NULL,
	IpId INTEGER NOT NULL,
	Password VARCHAR(255),
	CRC VARCHAR(255),
	PasswordExpired BOOLEAN,
	StartDate DATE,
	EndDate DATE,
	AccessAttempts INTEGER DEFAULT 0 NOT NULL
);
CREATE INDEX IpClass_IpId ON IpClass (IpId);
CREATE INDEX IpClass_Email ON IpClass (EmailLeft, EmailRight);

-- AccessGroupManager: a group of people in an organisation (IpOrg), kept by IpManager.
DROP TABLE AccessGroup IF EXISTS;
CREATE TABLE AccessGroup (
	AccessGroupId INTEGER NOT NULL,
	GroupTypeCode VARCHAR(50),
	IpManager INTEGER,
	IpOrg INTEGER,
	ShortDescription VARCHAR(255),
	LongDescription VARCHAR(4000),
	PublicGroupFlag BOOLEAN,
	StatusCode VARCHAR(50),
	SubscribeFlag BOOLEAN,
	PRIMARY KEY (AccessGroupId)
);

-- The members of each group with nested groups flattened: every person of a group, directly or
-- through a subgroup.
DROP TABLE AccessGroupFlat IF EXISTS;
CREATE TABLE AccessGroupFlat (
	AccessGroupId INTEGER NOT NULL,
	IpPerson INTEGER NOT NULL,
	PRIMARY KEY (AccessGroupId, IpPerson)
);
CREATE INDEX AccessGroupFlat_IpPerson ON AccessGroupFlat (IpPerson);

-- PersonConfigurationManager: settings of a person by type and code (USERCONFIG
-- USERTIMELINEPRIVACY, USERCONFIG JOBTITLE ...).
DROP TABLE PersonConfiguration IF EXISTS;
CREATE TABLE PersonConfiguration (
	IpPerson INTEGER NOT NULL,
	ConfigTypeCode VARCHAR(50) NOT NULL,
	ConfigCode VARCHAR(50) NOT NULL,
	ConfigData VARCHAR(4000),
	PRIMARY KEY (IpPerson, ConfigTypeCode, ConfigCode)
);

-- The favourites of a person: content (ContentTypeCode, ContentId) such as another person it
-- follows (PERSON, USERCONNECTION). PortletStatusCode PENDING marks a request not yet accepted.
DROP TABLE PersonFavourite IF EXISTS;
CREATE TABLE PersonFavourite (
	IpPerson INTEGER NOT NULL,
	ContentTypeCode VARCHAR(50) NOT NULL,
	ContentId INTEGER NOT NULL,
	FavouriteTypeCode VARCHAR(50) NOT NULL,
	PortletStatusCode VARCHAR(50),
	StartDate DATE,
	PRIMARY KEY (IpPerson, ContentTypeCode, ContentId, FavouriteTypeCode)
);

-- SeqManager.getNextObjectiveId: the ids of report tasks and data sources.
DROP SEQUENCE ObjectiveSeq IF EXISTS;
CREATE SEQUENCE ObjectiveSeq AS INTEGER START WITH 1;

-- ---------------------------------------------------------------------------------------------
-- Contacts, texts and entity statistics
-- ---------------------------------------------------------------------------------------------

-- ContactManager: people known to an owner organisation (IpOwnerOrg) who are not users. The key
-- comes from the bean. Tied to organisations by IpRltshp rows of type CONTACT and by OrgContact.
DROP TABLE Contact IF EXISTS;
CREATE TABLE Contact (
	IpContact INTEGER NOT NULL,
	IpPerson INTEGER,
	LastName VARCHAR(255),
	FirstName VARCHAR(255),
	MiddleInitial VARCHAR(50),
	Gender VARCHAR(50),
	DateOfBirth DATE,
	Soundex VARCHAR(255),
	SalutationCode VARCHAR(50),
	FullName VARCHAR(512),
	PreferredName VARCHAR(255),
	PreferredLanguageCode VARCHAR(50),
	ExposureLevelCode VARCHAR(50),
	PrivateContactCode VARCHAR(50),
	PreferredContactMethodCode VARCHAR(50),
	PrivateURL VARCHAR(1024),
	LocalTimezoneCode VARCHAR(50),
	LastContactDate DATE,
	Description LONGVARCHAR,
	KnownEntityFlag BOOLEAN,
	SourceCode VARCHAR(50),
	IpStaffContact INTEGER,
	RefererTypeCode VARCHAR(50),
	IpReferer INTEGER,
	ContactCategoryCode VARCHAR(50),
	ContactSubCategoryCode VARCHAR(50),
	PartnersName VARCHAR(255),
	Anniversary DATE,
	IpOwnerOrg INTEGER,
	PRIMARY KEY (IpContact)
);
CREATE INDEX Contact_IpOwnerOrg ON Contact (IpOwnerOrg);

-- OrgContactManager: the position a contact holds at an organisation for a period. EndDate may
-- be null (open-ended); selectLatestOrgContact sorts it as '9999-12-31'.
DROP TABLE OrgContact IF EXISTS;
CREATE TABLE OrgContact (
	IpContact INTEGER NOT NULL,
	IpOrg INTEGER NOT NULL,
	PositionTitle VARCHAR(255),
	JobLevelCode VARCHAR(50),
	OccupationCode VARCHAR(50),
	InfluenceLevelCode VARCHAR(50),
	DepartmentName VARCHAR(255),
	StartDate DATE NOT NULL,
	EndDate DATE,
	OrgName VARCHAR(255),
	Soundex VARCHAR(255),
	TradingName VARCHAR(255),
	PrimaryContactFlag BOOLEAN,
	RltshpDescription VARCHAR(255),
	EndReasonCode VARCHAR(50),
	IpManager INTEGER,
	IpAssistant INTEGER,
	PRIMARY KEY (IpContact, IpOrg, StartDate)
);
CREATE INDEX OrgContact_IpOrg ON OrgContact (IpOrg);

-- Contact points (email addresses, phone numbers) of a party IpId. ContactManager joins the
-- EMAIL rows by address and the preferred PHONE row for the number it shows.
DROP TABLE IpContact IF EXISTS;
CREATE TABLE IpContact (
	IpId INTEGER NOT NULL,
	ContactTypeCode VARCHAR(50),
	ContactCode VARCHAR(50),
	EmailAddress VARCHAR(255),
	AreaDialCode VARCHAR(50),
	PhoneNbr VARCHAR(100),
	PreferredContact BOOLEAN
);
CREATE INDEX IpContact_IpId ON IpContact (IpId);

-- TextEntityManager: a text (comment, discussion post, task, stored SQL ...) attached to a source
-- (SourceId, SourceTypeCode). The key comes from the bean. *GMTDateTime hold yyyyMMddHHmmss.
DROP TABLE TextEntity IF EXISTS;
CREATE TABLE TextEntity (
	TextId INTEGER NOT NULL,
	SourceId INTEGER,
	SourceTypeCode VARCHAR(50),
	LastUpdateGMTDateTime DECIMAL(14,0),
	LastUpdateDate DATE,
	LastUpdateTime INTEGER,
	CommenterRoleCode VARCHAR(50),
	IpPerson INTEGER,
	IpOrg INTEGER,
	ChannelCode VARCHAR(50),
	ParentTextId INTEGER,
	AccessCode VARCHAR(50),
	DocumentId INTEGER,
	TextTypeCode VARCHAR(50),
	TextCodexCode VARCHAR(50),
	TextCodexChunks INTEGER,
	SubjectLine VARCHAR(1024),
	AnnotationKey VARCHAR(255),
	StatusCode VARCHAR(50),
	StepCode VARCHAR(50),
	LastActivityGMTDateTime DECIMAL(14,0),
	RelatedContentTypeCode VARCHAR(50),
	RelatedContentId INTEGER,
	RelatedURL VARCHAR(2048),
	RelatedURLTitle VARCHAR(1024),
	RelatedURLThumbnailURL VARCHAR(2048),
	RelatedURLThumbnailWidth INTEGER,
	RelatedURLThumbnailHeight INTEGER,
	DecisionType VARCHAR(50),
	DecisionDueDate DATE,
	PRIMARY KEY (TextId)
);
CREATE INDEX TextEntity_Source ON TextEntity (SourceId, SourceTypeCode);

-- TextDataManager: the text of a TextEntity in chunks numbered by DataSeqNbr.
DROP TABLE TextData IF EXISTS;
CREATE TABLE TextData (
	TextId INTEGER NOT NULL,
	DataSeqNbr INTEGER NOT NULL,
	DataChunk LONGVARCHAR,
	PRIMARY KEY (TextId, DataSeqNbr)
);

-- Parameters of a text: for Type TASK, Property TASKIPASSIGNED (a person or role id) and
-- TASKSTATUS. Value is text and compared as text.
DROP TABLE TextEntityParameter IF EXISTS;
CREATE TABLE TextEntityParameter (
	TextId INTEGER NOT NULL,
	Type VARCHAR(50) NOT NULL,
	Property VARCHAR(50) NOT NULL,
	Value VARCHAR(1024)
);
CREATE INDEX TextEntityParameter_TextId ON TextEntityParameter (TextId);

-- EntityStatsManager: read, write and follower counts of an entity. The counters are changed by
-- SET ReadCount = ReadCount + 1 and so on; the INSERT writes 0 for a null count.
DROP TABLE EntityStats IF EXISTS;
CREATE TABLE EntityStats (
	EntityId INTEGER NOT NULL,
	EntityTypeCode VARCHAR(50) NOT NULL,
	ReadCount INTEGER DEFAULT 0,
	WriteCount INTEGER DEFAULT 0,
	FollowerCount INTEGER DEFAULT 0,
	IpCreator INTEGER,
	IpLastModifier INTEGER,
	StartDate TIMESTAMP,
	LastModifiedDate TIMESTAMP,
	PopularityData LONGVARCHAR,
	PRIMARY KEY (EntityId, EntityTypeCode)
);

-- The runs of a report. TextEntityManager.selectDiscussionTextByReport reads the texts of all
-- runs of a report through it.
DROP TABLE ReportInstance IF EXISTS;
CREATE TABLE ReportInstance (
	ReportInstanceId INTEGER NOT NULL,
	ReportId INTEGER,
	PRIMARY KEY (ReportInstanceId)
);

-- Storyboards and their slides. A slide's StoryboardId holds the VersionId of its storyboard
-- (TextEntityManager.countStoryboardComments joins them so).
DROP TABLE Storyboard IF EXISTS;
CREATE TABLE Storyboard (
	StoryboardId INTEGER NOT NULL,
	VersionId INTEGER,
	PRIMARY KEY (StoryboardId)
);

DROP TABLE Slide IF EXISTS;
CREATE TABLE Slide (
	SlideId INTEGER NOT NULL,
	StoryboardId INTEGER,
	PRIMARY KEY (SlideId)
);

-- ---------------------------------------------------------------------------------------------
-- Binary class groups, time zones, functions, role actions and versions
-- ---------------------------------------------------------------------------------------------

-- BinaryClassGroupManager: a group of uploaded files (members) and the classes found in them
-- (items). Keys come from the beans. Items reach their group through the member's BinaryMemberId.
DROP TABLE BinaryClassGroup IF EXISTS;
CREATE TABLE BinaryClassGroup (
	BinaryId INTEGER NOT NULL,
	BinaryUUID VARCHAR(100),
	BinaryGroupName VARCHAR(255),
	BinaryGroupDescription VARCHAR(1024),
	BinaryGroupTypeCode VARCHAR(50),
	BinaryGroupStatus VARCHAR(50),
	OwnerTypeCode VARCHAR(50),
	IpOwner INTEGER,
	IpCreator INTEGER,
	IpLastModifier INTEGER,
	CreationTimestamp TIMESTAMP,
	PRIMARY KEY (BinaryId)
);

DROP TABLE BinaryClassGroupMember IF EXISTS;
CREATE TABLE BinaryClassGroupMember (
	BinaryId INTEGER NOT NULL,
	BinaryMemberId INTEGER NOT NULL,
	BinaryMemberUUID VARCHAR(100),
	FileTypeCode VARCHAR(50),
	FileName VARCHAR(255),
	FileSize INTEGER,
	FileMimeType VARCHAR(255),
	DocumentId INTEGER,
	PRIMARY KEY (BinaryId, BinaryMemberId)
);

DROP TABLE BinaryClassGroupItem IF EXISTS;
CREATE TABLE BinaryClassGroupItem (
	BinaryId INTEGER NOT NULL,
	BinaryMemberId INTEGER NOT NULL,
	MemberItemId INTEGER NOT NULL,
	MemberItemUUID VARCHAR(100),
	MemberItemStatus VARCHAR(50),
	MemberItemType VARCHAR(50),
	ItemClassName VARCHAR(1024),
	ItemInterfaceName VARCHAR(1024),
	PRIMARY KEY (BinaryId, BinaryMemberId, MemberItemId)
);

-- TaskScheduleManager.selectReportTaskSchedule: the objectives of a performance report, whose
-- review schedules are TaskSchedule rows with ScheduleUnitCode 'RPTREVIEW' and the ObjectiveId.
DROP TABLE PerformanceObjective IF EXISTS;
CREATE TABLE PerformanceObjective (
	ObjectiveId INTEGER NOT NULL,
	PerformanceReportId INTEGER,
	PRIMARY KEY (ObjectiveId)
);

-- ---------------------------------------------------------------------------------------------
-- Organisation reference code edits
-- ---------------------------------------------------------------------------------------------

-- TextProcess.saveText: the ids of new TextEntity rows (SeqManager.getNextTextId).
DROP SEQUENCE TextSeq IF EXISTS;
CREATE SEQUENCE TextSeq AS INTEGER START WITH 1;

-- ---------------------------------------------------------------------------------------------
-- Report metadata
-- ---------------------------------------------------------------------------------------------

-- ReportTaskManager: a task run for a subject (SubjectTypeCode, SubjectId), e.g. the refresh of
-- a report reference type (TaskType ORGREFCODEREFRESH, RunType AUTO or QUERY, RefreshCode
-- OVERWRITE or APPEND) or a source filter. Its schedule is the TaskSchedule row with unit code
-- REPORTTASKID and unit id TaskId; TextId names the TextEntity holding its SQL. TaskId comes
-- from SeqManager.getNextObjectiveId.
DROP TABLE ReportTask IF EXISTS;
CREATE TABLE ReportTask (
	TaskId INTEGER NOT NULL,
	TaskType VARCHAR(50),
	ShortDescription VARCHAR(255),
	StartDate DATE,
	EndDate DATE,
	StatusCode VARCHAR(50),
	PriorityCode VARCHAR(50),
	RunType VARCHAR(50),
	RefreshCode VARCHAR(50),
	SubjectTypeCode VARCHAR(50),
	SubjectId INTEGER,
	TextId INTEGER,
	RequestorId INTEGER,
	AllocateToId INTEGER,
	PRIMARY KEY (TaskId)
);
CREATE INDEX ReportTask_Subject ON ReportTask (SubjectTypeCode, SubjectId);

-- The reports of an organisation, each built on one view (ReportDefinitionCache).
DROP TABLE ReportHeader IF EXISTS;
CREATE TABLE ReportHeader (
	ReportId INTEGER NOT NULL,
	IpOrg INTEGER,
	ViewId INTEGER,
	PRIMARY KEY (ReportId)
);

-- ReportFieldTemplateManager: the fields a view offers. GroupCode is a FIELDCATEGORY code;
-- ChildFieldTemplateId chains a template to the one shown after it. ConvertedDataType is TEXT,
-- NUMERIC, DATE, TIMESTAMP, TIME or BOOLEAN; CustomDataType is the class name of the formatter
-- of its values, null for none; DecimalCount -1 when unknown.
DROP TABLE ReportFieldTemplate IF EXISTS;
CREATE TABLE ReportFieldTemplate (
	FieldTemplateId INTEGER NOT NULL,
	ViewId INTEGER,
	ShortDescription VARCHAR(255),
	GroupCode VARCHAR(100),
	SortOrder INTEGER DEFAULT 0,
	ChildFieldTemplateId INTEGER,
	RefRltshpTypeCode VARCHAR(50),
	DataTypeCode VARCHAR(50),
	ConvertedDataType VARCHAR(50),
	CustomDataType VARCHAR(255),
	DecimalCount INTEGER,
	PRIMARY KEY (FieldTemplateId)
);
CREATE INDEX ReportFieldTemplate_ViewId ON ReportFieldTemplate (ViewId);

-- ReportFieldManager: the fields of a report, each made from a field template.
DROP TABLE ReportField IF EXISTS;
CREATE TABLE ReportField (
	ReportId INTEGER NOT NULL,
	FieldId INTEGER NOT NULL,
	FieldTemplateId INTEGER,
	ConvertedDataType VARCHAR(50),
	CustomDataType VARCHAR(255),
	PRIMARY KEY (ReportId, FieldId)
);
CREATE INDEX ReportField_FieldTemplateId ON ReportField (FieldTemplateId);

-- ReportFieldParameterManager: the parameters of the formatter of a field template
-- (EntityTypeCode REPORTFIELDTEMPLATE, ReportId null) or of a report field (REPORTFIELD), e.g.
-- DECIMALPLACES. A template or field whose values are shown as the descriptions of a report
-- reference type has the parameter REFTYPECODE with that type's code. No key: ReportId is null
-- for templates; the five first columns identify a row.
DROP TABLE ReportFieldParameter IF EXISTS;
CREATE TABLE ReportFieldParameter (
	ViewId INTEGER,
	ReportId INTEGER,
	EntityTypeCode VARCHAR(50) NOT NULL,
	EntityId INTEGER NOT NULL,
	ParameterKey VARCHAR(100) NOT NULL,
	ParameterValue VARCHAR(4000),
	UserVisible BOOLEAN
);
CREATE INDEX ReportFieldParameter_Entity ON ReportFieldParameter (EntityTypeCode, EntityId);
CREATE INDEX ReportFieldParameter_Value ON ReportFieldParameter (ParameterKey, ParameterValue);

-- ReportFilterManager: the filters of a report.
DROP TABLE ReportFilter IF EXISTS;
CREATE TABLE ReportFilter (
	ReportId INTEGER NOT NULL,
	FilterId INTEGER NOT NULL,
	PRIMARY KEY (ReportId, FilterId)
);

-- ReportFormatManager: the format settings of a report and of its parts (EntityCode FILTER,
-- EntityId FilterId ...). A filter prompts with the values of a report reference type when its
-- FILTERVALUES row has that type's code as FormatCode; FILTERPROMPT DIRECT is direct entry. No
-- key: EntityId is null for settings of the whole report.
DROP TABLE ReportFormat IF EXISTS;
CREATE TABLE ReportFormat (
	ReportId INTEGER NOT NULL,
	EntityCode VARCHAR(50) NOT NULL,
	EntityId INTEGER,
	FormatTypeCode VARCHAR(100) NOT NULL,
	FormatCode VARCHAR(255)
);
CREATE INDEX ReportFormat_Entity ON ReportFormat (ReportId, EntityCode, EntityId);
CREATE INDEX ReportFormat_Code ON ReportFormat (FormatTypeCode, FormatCode);

-- ---------------------------------------------------------------------------------------------
-- System tasks (documents of report runs, access group members)
-- ---------------------------------------------------------------------------------------------

-- DocumentCleanupTask (ReportInstanceManager.selectDocInstances): a run of a report made at
-- ReportGMTDateTime, whose output is the document DocumentId (null or 0 for none). ReportStatusCode
-- SNAPSHOT marks a copy kept for itself: when its document expires the run is deleted with it;
-- other runs stay, without their document. The latest run with a document is the current one.
ALTER TABLE ReportInstance ADD COLUMN ReportGMTDateTime DECIMAL(14,0);
ALTER TABLE ReportInstance ADD COLUMN ReportStatusCode VARCHAR(50);
ALTER TABLE ReportInstance ADD COLUMN DocumentId INTEGER;
CREATE INDEX ReportInstance_Report ON ReportInstance (ReportId, ReportGMTDateTime);

-- The content a report belongs to (ContentManagement with ContentEntityCode REPORT): its
-- VersionHistoryRequiredFlag and DeletePeriodUnit/DeletePeriodUnitCode (DAY, WEEK, FORTNIGHT,
-- MONTH, YEAR) say how long the earlier documents of the report's runs are kept.
ALTER TABLE ReportHeader ADD COLUMN ContentManagementId INTEGER;

-- Stored documents (DocumentItemManager), their revisions (DocumentRevisionManager) and the
-- content of each revision in chunks numbered by DataSeqNbr (DocumentDataManager). TextEntity
-- and BinaryClassGroupMember rows point at documents by DocumentId too.
DROP TABLE DocumentItem IF EXISTS;
CREATE TABLE DocumentItem (
	DocumentId INTEGER NOT NULL,
	IpOrg INTEGER,
	DocumentName VARCHAR(255),
	MimeTypeCode VARCHAR(100),
	PRIMARY KEY (DocumentId)
);

DROP TABLE DocumentRevision IF EXISTS;
CREATE TABLE DocumentRevision (
	DocumentId INTEGER NOT NULL,
	RevisionId INTEGER NOT NULL,
	RevisionGMTDateTime DECIMAL(14,0),
	PRIMARY KEY (DocumentId, RevisionId)
);

DROP TABLE DocumentData IF EXISTS;
CREATE TABLE DocumentData (
	DocumentId INTEGER NOT NULL,
	RevisionId INTEGER NOT NULL,
	DataSeqNbr INTEGER NOT NULL,
	DocumentData VARBINARY(32000),
	PRIMARY KEY (DocumentId, RevisionId, DataSeqNbr)
);

-- AccessGroupMemberManager: the members of an access group, a person (MemberTypeCode PERSON,
-- MemberId the IpPerson) or a nested group (GROUP, MemberId its AccessGroupId). GroupFlattenTask
-- resolves them into AccessGroupFlat.
DROP TABLE AccessGroupMember IF EXISTS;
CREATE TABLE AccessGroupMember (
	AccessGroupId INTEGER NOT NULL,
	MemberTypeCode VARCHAR(50) NOT NULL,
	MemberId INTEGER NOT NULL,
	PRIMARY KEY (AccessGroupId, MemberTypeCode, MemberId)
);

-- TranslationManager: the text of a translated item in one language (TranslationBean). The item
-- is named by ColumnName (e.g. VIEWCATCODE, a view category's name) and the other key values
-- that apply to it ("-1", NULL or 0 when they do not).
DROP TABLE Translation IF EXISTS;
CREATE TABLE Translation (
	ColumnName VARCHAR(100) NOT NULL,
	EntityUUID VARCHAR(100),
	SubEntityUUID VARCHAR(100),
	LanguageCode VARCHAR(20) NOT NULL,
	ReportId INTEGER DEFAULT 0 NOT NULL,
	ViewId INTEGER DEFAULT 0 NOT NULL,
	FieldTemplateId INTEGER DEFAULT 0 NOT NULL,
	FieldId INTEGER DEFAULT 0 NOT NULL,
	FilterId INTEGER DEFAULT 0 NOT NULL,
	RefCode VARCHAR(100),
	RefSubCode VARCHAR(100),
	IpOrg INTEGER NOT NULL,
	TranslatedText LONGVARCHAR
);
CREATE INDEX Translation_Language ON Translation (LanguageCode, ColumnName);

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

-- Build data: the error report shows it, and BuildDataProcess.getBuildData() needs a row.
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'BUILD', 'CODEVERSION', '1.0');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'BUILD', 'SCHEMAVERSION', '1');

-- Mail (util.Email): the SMTP server on this machine, port 3025 (a local test server such as
-- GreenMail, see the README); error reports go to YFSUPPORTEMAIL.
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'SMTP', 'localhost');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'SMTPPORT', '3025');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'YFSUPPORTEMAIL', 'support@localhost');

-- A view category reference type with three codes; view 100 is in SALES.
INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (1, 'VIEWCATEGORY', 'L', '1');
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'SALES', 1);
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'OPERATIONS', 2);
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'HR', 3);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'SALES', 'EN', 'Sales', 1);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'OPERATIONS', 'EN', 'Operations', 2);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'VIEWCATEGORY', '1', 'HR', 'EN', 'Human Resources', 3);

-- The seeded login (README): admin@localhost, password admin, an administrator of the primary
-- organisation. IpClass.Password is the Base64 SHA-256 of CRC (the salt) followed by the password.
INSERT INTO Person (IpPerson, FirstName, LastName, FullName, Status) VALUES (101, 'System', 'Administrator', 'System Administrator', 'ACTIVE');
INSERT INTO IpClass (EmailRight, EmailLeft, IpId, Password, CRC, PasswordExpired, StartDate, EndDate, AccessAttempts)
	VALUES ('localhost', 'admin', 101, 'm7x+LGgqyO10DBgsI5n0cRxsAaHB+Bhkiym8zvuk0EI=', 'q7Lw2xZp', FALSE, DATE '2000-01-01', DATE '9999-12-31', 0);
INSERT INTO OrgRole (IpOrg, RoleCode, MandatoryFlag, DefaultFlag, GuestFlag) VALUES (1, 'ADMIN', FALSE, TRUE, FALSE);
INSERT INTO StaffMemberRole (IpAccessOrg, IpEmployer, RoleCode, IpEmployee, StartDate, EndDate) VALUES (1, 1, 'ADMIN', 101, DATE '2000-01-01', NULL);

-- Field categories: the view category SALES (of view 100) holds Amounts and Dates; the view's
-- template Amount is in Amounts, so Amounts is in use.
INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (1, 'FIELDCATEGORY', 'L', '1');
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'FIELDCATEGORY', '1', 'AMOUNTS', 1);
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'FIELDCATEGORY', '1', 'DATES', 2);
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'FIELDCATEGORY', '1', 'REGIONS', 3);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'FIELDCATEGORY', '1', 'AMOUNTS', 'EN', 'Amounts', 1);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'FIELDCATEGORY', '1', 'DATES', 'EN', 'Dates', 2);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'FIELDCATEGORY', '1', 'REGIONS', 'EN', 'Regions', 3);
INSERT INTO OrgReferenceCodeRltshp (IpOrg, RltshpTypeCode, ParentRefTypeCode, ParentRefCode, ChildRefTypeCode, ChildRefCode) VALUES (1, 'PRIMARY', 'VIEWCATEGORY', 'SALES', 'FIELDCATEGORY', 'AMOUNTS');
INSERT INTO OrgReferenceCodeRltshp (IpOrg, RltshpTypeCode, ParentRefTypeCode, ParentRefCode, ChildRefTypeCode, ChildRefCode) VALUES (1, 'PRIMARY', 'VIEWCATEGORY', 'SALES', 'FIELDCATEGORY', 'DATES');

-- =============================================================================================
-- Report runs on a third-party source, sub-query merge, third-party auto-run
-- =============================================================================================

-- What a report run reads beyond the report metadata above. ReportHeader.SourceId is the source
-- the report reads (the view's when null). ReportView.ViewName is, on a third-party source, the
-- dataset; ViewTypeCode REPORT marks a view on another report; CacheStatusCode (CACHED,
-- POPULATED) whether the view's data is kept in a cache. ReportFieldTemplate.ColumnName is the
-- column (dataset column) it reads, FieldTypeCode FILTER a predefined source filter,
-- ValidationFunctionName a calculated field's expression, AccessFilterCode the access filter
-- type on its column. ReportField.GroupFunctionCode is an aggregation (SUM, AVG, COUNT,
-- COUNTDISTINCT, MIN, MAX); AppendChild* name the child report field it is appended from.
-- ReportFilter.ColumnOperator is EQUAL, NOTEQUAL, GREATER, ..., INLIST (values in
-- ReportFilterValue), the *COLUMN operators (with CompareTemplateId) or LINKFILTER (with
-- LinkFilterId); FilterTypeCode FIXED, USERPROMPT or ANALYTICPARAMETER.
ALTER TABLE ReportHeader ADD COLUMN SourceId INTEGER;
ALTER TABLE ReportHeader ADD COLUMN ReportName VARCHAR(255);
ALTER TABLE ReportHeader ADD COLUMN PublishUUID VARCHAR(100);
ALTER TABLE ReportView ADD COLUMN ViewName VARCHAR(255);
ALTER TABLE ReportView ADD COLUMN ViewTypeCode VARCHAR(50);
ALTER TABLE ReportView ADD COLUMN PublishUUID VARCHAR(100);
ALTER TABLE ReportView ADD COLUMN CacheStatusCode VARCHAR(50);
ALTER TABLE ReportFieldTemplate ADD COLUMN ColumnName VARCHAR(255);
ALTER TABLE ReportFieldTemplate ADD COLUMN FieldTypeCode VARCHAR(50);
ALTER TABLE ReportFieldTemplate ADD COLUMN ValidationFunctionName VARCHAR(4000);
ALTER TABLE ReportFieldTemplate ADD COLUMN AccessFilterCode VARCHAR(50);
ALTER TABLE ReportField ADD COLUMN GroupFunctionCode VARCHAR(50);
ALTER TABLE ReportField ADD COLUMN AppendChildReportId INTEGER;
ALTER TABLE ReportField ADD COLUMN AppendChildFieldId INTEGER;
ALTER TABLE ReportField ADD COLUMN GeoPackDemographicUUID VARCHAR(100);
ALTER TABLE ReportField ADD COLUMN GeoPackAliasUUID VARCHAR(100);
ALTER TABLE ReportFilter ADD COLUMN FieldTemplateId INTEGER;
ALTER TABLE ReportFilter ADD COLUMN ColumnOperator VARCHAR(50);
ALTER TABLE ReportFilter ADD COLUMN FilterTypeCode VARCHAR(50);
ALTER TABLE ReportFilter ADD COLUMN ValueDataOne VARCHAR(1024);
ALTER TABLE ReportFilter ADD COLUMN ValueDataTwo VARCHAR(1024);
ALTER TABLE ReportFilter ADD COLUMN ValueUnitCode VARCHAR(50);
ALTER TABLE ReportFilter ADD COLUMN GroupDescription VARCHAR(50);
ALTER TABLE ReportFilter ADD COLUMN CompareTemplateId INTEGER;
ALTER TABLE ReportFilter ADD COLUMN LinkFilterId INTEGER;

-- The values of an INLIST or NOTINLIST filter.
DROP TABLE ReportFilterValue IF EXISTS;
CREATE TABLE ReportFilterValue (
	ReportId INTEGER NOT NULL,
	FilterId INTEGER NOT NULL,
	ValueIndex INTEGER NOT NULL,
	ValueData VARCHAR(1024),
	PRIMARY KEY (ReportId, FilterId, ValueIndex)
);

-- The reports associated with a report: sub-queries whose rows are merged into its rows by
-- PlacementCode (APPEND, APPENDLEFT, APPENDINNER, UNION, UNIONALL), matching the field pairs of
-- ReportAssociateField (ChildFilterId holds the child report's FieldId).
DROP TABLE ReportAssociate IF EXISTS;
CREATE TABLE ReportAssociate (
	ReportId INTEGER NOT NULL,
	ChildReportId INTEGER NOT NULL,
	PlacementCode VARCHAR(50),
	SortOrder INTEGER DEFAULT 0,
	PRIMARY KEY (ReportId, ChildReportId)
);

DROP TABLE ReportAssociateField IF EXISTS;
CREATE TABLE ReportAssociateField (
	ReportId INTEGER NOT NULL,
	ChildReportId INTEGER NOT NULL,
	ParentFieldId INTEGER NOT NULL,
	ChildFilterId INTEGER NOT NULL,
	PRIMARY KEY (ReportId, ChildReportId, ParentFieldId, ChildFilterId)
);

-- Access filters: a person sees only the rows of a source whose column (in the templates with
-- AccessFilterCode InternalRefType) holds one of their InternalRefId values.
DROP TABLE ReportSourceFilter IF EXISTS;
CREATE TABLE ReportSourceFilter (
	SourceId INTEGER NOT NULL,
	IpPerson INTEGER NOT NULL,
	InternalRefType VARCHAR(50) NOT NULL,
	InternalRefId VARCHAR(255) NOT NULL,
	PRIMARY KEY (SourceId, IpPerson, InternalRefType, InternalRefId)
);

-- The source a client organisation's reports read in place of a source.
DROP TABLE ReportClientSource IF EXISTS;
CREATE TABLE ReportClientSource (
	SourceId INTEGER NOT NULL,
	IpClientOrg INTEGER NOT NULL,
	ClientSourceId INTEGER NOT NULL,
	PRIMARY KEY (SourceId, IpClientOrg)
);

-- Seed: a third-party source served by the example plug-in over its data file (AGGREGATE false:
-- it returns raw rows, the application aggregates), its views SALES and TARGETS, the report
-- "Sales by region" (100) with two prompt filters (Region EQUAL, applied by the source; Amount
-- GREATER, applied by the application), the child report "Targets by region" (101), and two
-- reports with a sub-query on it: 102 appends the target by region (APPEND), 103 unions the
-- targets under the sales (UNION). The source auto-runs daily.
INSERT INTO ReportViewSource (SourceId, IpOrg, SourceName, SourceDescription, ConnectionMethodCode, ConnectionDriver,
	DatabaseTypeCode, MinConnections, MaxConnections, ConnectionRefreshTime, ConnectionTimeOut, MaxRowCount, AccessCode,
	LocalTimezoneCode)
	VALUES (100, 1, 'Example third-party source', 'Sales and targets from a data file', 'THIRDPARTY',
	'com.brinorix.mi.thirdparty.example.FileDataSource', 'GENERICJDBC', 1, 5, 3, 180, 0, 'UNSECURE', 'GMT');
INSERT INTO ReportViewSourceParameter (SourceId, ParameterTypeCode, ParameterKey, ParameterIndex, ParameterValue)
	VALUES (100, 'TEXT', 'DATAFILE', 0, 'classpath:thirdparty/example-data.txt');
INSERT INTO ReportViewSourceParameter (SourceId, ParameterTypeCode, ParameterKey, ParameterIndex, ParameterValue)
	VALUES (100, 'TEXT', 'AGGREGATE', 0, 'false');

INSERT INTO ReportView (ViewId, IpOrg, SourceId, ViewDescription, ViewName, CategoryCode) VALUES (100, 1, 100, 'Sales', 'SALES', 'SALES');
INSERT INTO ReportView (ViewId, IpOrg, SourceId, ViewDescription, ViewName) VALUES (101, 1, 100, 'Targets', 'TARGETS');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1001, 100, 'Region', 1, 'REGION', 'TEXT', 'TEXT');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1002, 100, 'Product', 2, 'PRODUCT', 'TEXT', 'TEXT');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, GroupCode, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1003, 100, 'Amount', 'AMOUNTS', 3, 'AMOUNT', 'NUMERIC', 'NUMERIC');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1004, 100, 'Quantity', 4, 'QTY', 'INTEGER', 'NUMERIC');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1011, 101, 'Region', 1, 'REGION', 'TEXT', 'TEXT');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1012, 101, 'Target', 2, 'TARGET', 'NUMERIC', 'NUMERIC');

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName) VALUES (100, 1, 100, 100, 'Sales by region');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (100, 1, 1001, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (100, 2, 1003, 'SUM');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (100, 3, 1004, 'COUNT');
INSERT INTO ReportFilter (ReportId, FilterId, FieldTemplateId, ColumnOperator, FilterTypeCode) VALUES (100, 1, 1001, 'EQUAL', 'USERPROMPT');
INSERT INTO ReportFilter (ReportId, FilterId, FieldTemplateId, ColumnOperator, FilterTypeCode) VALUES (100, 2, 1003, 'GREATER', 'USERPROMPT');

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName) VALUES (101, 1, 101, 100, 'Targets by region');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (101, 1, 1011);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (101, 2, 1012);

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName) VALUES (102, 1, 100, 100, 'Sales and targets by region');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (102, 1, 1001, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (102, 2, 1003, 'SUM');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, AppendChildReportId, AppendChildFieldId) VALUES (102, 3, 1012, 101, 2);
INSERT INTO ReportAssociate (ReportId, ChildReportId, PlacementCode) VALUES (102, 101, 'APPEND');
INSERT INTO ReportAssociateField (ReportId, ChildReportId, ParentFieldId, ChildFilterId) VALUES (102, 101, 1, 1);

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName) VALUES (103, 1, 100, 100, 'Sales and targets');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (103, 1, 1001, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (103, 2, 1003, 'SUM');
INSERT INTO ReportAssociate (ReportId, ChildReportId, PlacementCode) VALUES (103, 101, 'UNION');
INSERT INTO ReportAssociateField (ReportId, ChildReportId, ParentFieldId, ChildFilterId) VALUES (103, 101, 1, 1);
INSERT INTO ReportAssociateField (ReportId, ChildReportId, ParentFieldId, ChildFilterId) VALUES (103, 101, 2, 2);

-- SOURCEAUTORUN schedules: ScheduleUnitId is the source whose plug-in ThirdPartyAutoRunTask
-- auto-runs.
INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit,
	ScheduleUnitCode, ScheduleUnitId, LastRunGMTDateTime, LocalTimezoneCode)
	VALUES (1, 'SOURCEAUTORUN', 1, 'DAILY', NULL, 'REPORTVIEWSOURCE', 100, 0, 'GMT');

-- =============================================================================================
-- Report runs on an OLAP (XMLA) source
-- =============================================================================================

-- ReportHeader.SQLText is the query a report runs as it is stored: on an OLAP source, its MDX.
ALTER TABLE ReportHeader ADD COLUMN SQLText LONGVARCHAR;

-- Seed: an XMLAOLAP source served by the stand-in OLAP driver, which answers from the data file
-- its DatabaseURL names (jdbc:fileolap:FILE; DatabasePath is the catalog), its view on the cube
-- Sales, whose templates name a hierarchy or a measure in ColumnName, and the report "Sales by
-- region (OLAP)" (125): the measures Sales and Quantity of each member of Region.
INSERT INTO ReportViewSource (SourceId, IpOrg, SourceName, SourceDescription, ConnectionMethodCode, ConnectionDriver,
	DatabaseURL, DatabasePath, MinConnections, MaxConnections, ConnectionRefreshTime, ConnectionTimeOut, MaxRowCount,
	AccessCode, LocalTimezoneCode)
	VALUES (125, 1, 'Example OLAP source', 'The Sales cube of a data file', 'XMLAOLAP', 'com.brinorix.mi.olap.example.FileOlapDriver',
	'jdbc:fileolap:classpath:olap/example-cube.txt', 'Example', 1, 5, 3, 180, 0, 'UNSECURE', 'GMT');

INSERT INTO ReportView (ViewId, IpOrg, SourceId, ViewDescription, ViewName) VALUES (125, 1, 125, 'Sales cube', 'Sales');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1251, 125, 'Region', 1, '[Region]', 'TEXT', 'TEXT');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1252, 125, 'Sales', 2, '[Measures].[Sales]', 'NUMERIC', 'NUMERIC');
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, ColumnName, DataTypeCode, ConvertedDataType)
	VALUES (1253, 125, 'Quantity', 3, '[Measures].[Quantity]', 'NUMERIC', 'NUMERIC');

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName, SQLText) VALUES (125, 1, 125, 125, 'Sales by region (OLAP)',
	'SELECT {[Measures].[Sales], [Measures].[Quantity]} ON COLUMNS, [Region].Members ON ROWS FROM [Sales]');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (125, 1, 1251);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (125, 2, 1252);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (125, 3, 1253);

-- ---------------------------------------------------------------------------------------------
-- Data source platforms, the report filter page and the CreateDataSource tool
-- ---------------------------------------------------------------------------------------------

-- ReportViewSourceManager: the permissions a source gives its reports, as bits (1 broadcast,
-- 2 subscribe).
ALTER TABLE ReportViewSource ADD COLUMN PermittedFlags INTEGER DEFAULT 0;

-- ReportTaskParameterManager: the parameters of a report task, e.g. SOURCEFILTER_SQL_SOURCEID (the
-- source a SOURCEFILTER task reads).
DROP TABLE ReportTaskParameter IF EXISTS;
CREATE TABLE ReportTaskParameter (
	TaskId INTEGER NOT NULL,
	ParameterKey VARCHAR(100) NOT NULL,
	ParameterValue VARCHAR(4000),
	PRIMARY KEY (TaskId, ParameterKey)
);

-- ReportFilterManager.selectReportFilters, beside the columns of the third-party report runs: FieldId is the report field a
-- filter tests and CompareFieldId the report field a column comparison (GREATERCOLUMN ...) compares
-- with. SYSDATE+n and SYSDATE-n in ValueDataOne and ValueDataTwo are dates relative to today.
ALTER TABLE ReportFilter ADD COLUMN FieldId INTEGER;
ALTER TABLE ReportFilter ADD COLUMN CompareFieldId INTEGER;

-- The time zone of the primary organisation: a new data source's when none is given.
UPDATE Organisation SET LocalTimeZoneCode = 'GMT' WHERE IpOrg = 1;

-- Role rights (StaffMemberRoleBean.isCRUD, SessionBean.hasFunction): a role has a function when an
-- OrgRoleAction row names it; the function type is the right it gives (C create, R read, U update,
-- D delete). ADMIN may create data sources and has the Excel/CSV reports function, so the CSV
-- platform is offered to it (unless the parameter JDBCONLY is true).
INSERT INTO OrgFunction (IpOrg, FunctionTypeCode, FunctionCode, FunctionName, MenuFlag, SecureFlag) VALUES (1, 'C', 'DATASOURCE', 'Create data sources', FALSE, TRUE);
INSERT INTO OrgFunction (IpOrg, FunctionTypeCode, FunctionCode, FunctionName, MenuFlag, SecureFlag) VALUES (1, 'R', 'EXCELREPORTS', 'Excel and CSV reports', FALSE, TRUE);
INSERT INTO OrgRoleAction (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId) VALUES (1, 'ADMIN', 'C', 'DATASOURCE', 0);
INSERT INTO OrgRoleAction (IpOrg, RoleCode, ActionTypeCode, ActionCode, AccessId) VALUES (1, 'ADMIN', 'R', 'EXCELREPORTS', 0);

-- A report on the Sales view with one filter of each kind the filter page shows
-- (/ReportFilters.do?reportId=1500).
INSERT INTO ReportHeader (ReportId, IpOrg, ViewId) VALUES (1500, 1, 100);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1501, 100, 'Region', 1, 'VARCHAR', 'TEXT', -1);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1502, 100, 'Order Date', 2, 'DATE', 'DATE', -1);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1503, 100, 'Ship Time', 3, 'TIME', 'TIME', -1);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1504, 100, 'Last Update', 4, 'TIMESTAMP', 'TIMESTAMP', -1);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1505, 100, 'Paid', 5, 'BOOLEAN', 'BOOLEAN', -1);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1506, 100, 'Revenue', 6, 'DECIMAL', 'NUMERIC', 2);
INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, SortOrder, DataTypeCode, ConvertedDataType, DecimalCount) VALUES (1507, 100, 'Cost', 7, 'DECIMAL', 'NUMERIC', 2);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 1, 1501, 'TEXT');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 2, 1502, 'DATE');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 3, 1503, 'TIME');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 4, 1504, 'TIMESTAMP');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 5, 1505, 'BOOLEAN');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 6, 1506, 'NUMERIC');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType) VALUES (1500, 7, 1507, 'NUMERIC');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator) VALUES (1500, 1, 1, 'INLIST');
INSERT INTO ReportFilterValue (ReportId, FilterId, ValueIndex, ValueData) VALUES (1500, 1, 0, 'North');
INSERT INTO ReportFilterValue (ReportId, FilterId, ValueIndex, ValueData) VALUES (1500, 1, 1, 'South');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator, ValueDataOne, ValueDataTwo) VALUES (1500, 2, 2, 'BETWEEN', '2024-01-01', 'SYSDATE-30');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator, ValueDataOne) VALUES (1500, 3, 3, 'GREATER', '09:30:00');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator, ValueDataOne) VALUES (1500, 4, 4, 'LESS', 'SYSDATE+7');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator, ValueDataOne) VALUES (1500, 5, 5, 'EQUAL', 'true');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator, CompareFieldId) VALUES (1500, 6, 6, 'GREATERCOLUMN', 7);
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator, ValueDataOne) VALUES (1500, 7, 7, 'GREATER', '1000');
INSERT INTO ReportFilter (ReportId, FilterId, FieldId, ColumnOperator) VALUES (1500, 8, 1, 'ISNOTNULL');

-- =============================================================================================
-- The report start (the JavaScript API servlet /JsAPI, its fragments and report commands)
-- =============================================================================================

-- What the report's fragments show: ReportHeader.ReportDescription, LastModifiedGMTDateTime (GMT,
-- yyyyMMddHHmmss), ActionFamilyCode (null for the application's own reports, JASPER or BIRT) and
-- ReportTemplateCode (REPORT, CHART or REPORTANDCHART); the report's folder is its ContentManagement
-- row (ContentTypeCode an RPTCATEGORY code, ContentCode an RPTSUBCATEGORY code).
-- ReportField.OutputLocationCode SECTION marks the field whose values split the rows into sections;
-- the report's REPORT SECTIONTYPE format shows them a section a page (MULTIPAGE) or in tabs (TABBED).
-- TABLE PERPAGE is the number of rows a page shows (100 when not set).
ALTER TABLE ReportHeader ADD COLUMN ReportDescription VARCHAR(1024);
ALTER TABLE ReportHeader ADD COLUMN LastModifiedGMTDateTime DECIMAL(14,0);
ALTER TABLE ReportHeader ADD COLUMN ActionFamilyCode VARCHAR(50);
ALTER TABLE ReportHeader ADD COLUMN ReportTemplateCode VARCHAR(50);
ALTER TABLE ReportField ADD COLUMN OutputLocationCode VARCHAR(50);

-- Seed: the folder Sales / Regional, which the reports on the third-party and OLAP sources and two new ones are kept in;
-- report 120 "Sales by product" shows its 4 rows 2 a page; report 121 "Sales by product, a tab per
-- region" shows a section per region in tabs. PDF export is offered for reports.
INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (1, 'RPTCATEGORY', 'L', '1');
INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (1, 'RPTSUBCATEGORY', 'L', '1');
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'RPTCATEGORY', '1', 'SALES', 1);
INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'RPTSUBCATEGORY', '1', 'REGIONAL', 1);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'RPTCATEGORY', '1', 'SALES', 'EN', 'Sales', 1);
INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, ScreenSortOrder) VALUES (1, 'RPTSUBCATEGORY', '1', 'REGIONAL', 'EN', 'Regional', 1);
INSERT INTO ContentManagement (ContentManagementId, ContentEntityCode, ContentTypeCode, ContentCode, IpOrg) VALUES (100, 'REPORT', 'SALES', 'REGIONAL', 1);
UPDATE ReportHeader SET ContentManagementId = 100, ReportTemplateCode = 'REPORT', LastModifiedGMTDateTime = 20240301093000 WHERE ReportId BETWEEN 100 AND 103 OR ReportId = 125;
UPDATE ReportHeader SET ReportDescription = 'Amount and quantity sold in each region' WHERE ReportId = 100;
UPDATE ReportHeader SET ReportDescription = 'Target of each region' WHERE ReportId = 101;
UPDATE ReportHeader SET ReportDescription = 'Amount sold and target of each region' WHERE ReportId = 102;
UPDATE ReportHeader SET ReportDescription = 'Amounts sold by region, followed by the targets' WHERE ReportId = 103;

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName, ReportDescription, LastModifiedGMTDateTime,
	ReportTemplateCode, ContentManagementId)
	VALUES (120, 1, 100, 100, 'Sales by product', 'Amount sold of each product in each region', 20240315143000, 'REPORT', 100);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (120, 1, 1001, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (120, 2, 1002, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (120, 3, 1003, 'SUM');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (120, 'TABLE', NULL, 'PERPAGE', '2');

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName, ReportDescription, LastModifiedGMTDateTime,
	ReportTemplateCode, ContentManagementId)
	VALUES (121, 1, 100, 100, 'Sales by product, a tab per region', 'Amount sold of each product, one region at a time', 20240315143000, 'REPORT', 100);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode, OutputLocationCode) VALUES (121, 1, 1001, NULL, 'SECTION');
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode, OutputLocationCode) VALUES (121, 2, 1002, NULL, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode, OutputLocationCode) VALUES (121, 3, 1003, 'SUM', NULL);
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (121, 'REPORT', NULL, 'SECTIONTYPE', 'TABBED');

INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'REPORTDEFAULTPDFEXPORT', 'true');

-- =============================================================================================
-- PDF export of a report (JsAPI cmd=pdf) and of a storyboard (/StoryboardPdf.do)
-- =============================================================================================

-- Storyboards: IpOrg owns one, StoryboardName names it. A slide (in SlideOrder) is TITLEPAGE,
-- TABLECONTENTS, SECTIONTITLE, IMAGE, CONTENT, QUOTE or ASSOCIATEDCONTENT (shown right after its
-- ParentSlideId); a content slide shows the report ContentId, laid out by SlideLayoutType (FULL,
-- HALVES, TOPBOTTOM) beside the HTML of its components (SlideComponent, with the CSS rules they
-- use in StyleHtml). A quote slide's Title is the quote, QuoteAttribute who it is by.
-- BackgroundColour is a CSS colour; HideTitle and HideSubtitle hide them on title slides. The
-- comments on a slide are TextEntity rows with SourceTypeCode DISCUSSION_SLIDE and SourceId the
-- SlideId (replies: ParentTextId), their text in TextData.
ALTER TABLE Storyboard ADD COLUMN IpOrg INTEGER;
ALTER TABLE Storyboard ADD COLUMN StoryboardName VARCHAR(255);
ALTER TABLE Slide ADD COLUMN SlideOrder INTEGER;
ALTER TABLE Slide ADD COLUMN SlideTypeCode VARCHAR(50);
ALTER TABLE Slide ADD COLUMN SlideLayoutType VARCHAR(50);
ALTER TABLE Slide ADD COLUMN Title VARCHAR(1024);
ALTER TABLE Slide ADD COLUMN Subtitle VARCHAR(1024);
ALTER TABLE Slide ADD COLUMN ParentSlideId INTEGER;
ALTER TABLE Slide ADD COLUMN ContentId INTEGER;
ALTER TABLE Slide ADD COLUMN QuoteAttribute VARCHAR(255);
ALTER TABLE Slide ADD COLUMN BackgroundColour VARCHAR(50);
ALTER TABLE Slide ADD COLUMN HideTitle BOOLEAN DEFAULT FALSE;
ALTER TABLE Slide ADD COLUMN HideSubtitle BOOLEAN DEFAULT FALSE;
CREATE INDEX Slide_Storyboard ON Slide (StoryboardId, SlideOrder);

DROP TABLE SlideComponent IF EXISTS;
CREATE TABLE SlideComponent (
	SlideId INTEGER NOT NULL,
	ComponentId INTEGER NOT NULL,
	ComponentHtml LONGVARCHAR,
	StyleHtml LONGVARCHAR,
	PRIMARY KEY (SlideId, ComponentId)
);

-- A report's PDF is laid out by its ReportFormat rows of EntityCode PDF (PAGESIZE, ORIENTATION,
-- HEADERSIZE, FOOTERSIZE, HEADERCSS, FOOTERCSS, HEADERLEFT ... FOOTERRIGHT, PAGEBREAK,
-- CODISPLAYPAGEBREAK, CODISPLAYLEFTMAXSIZE, CODISPLAYRIGHTMAXSIZE, CONTENTWIDTH, SCALETOFIT,
-- SECUREPDF, PASSWORD), else by the organisation's PDFDEFAULT* parameters. A ReportAssociate row
-- with PlacementCode ABOVE, RIGHT or BELOW co-displays its child report there.
-- Seed: the PDF formats of report 120 (A4 portrait, a running header and a footer with the page
-- number); report 130 "Sales beside targets" with report 101 co-displayed on its right, wider than
-- its letter page and scaled to fit; report 131, protected by a password (SECUREPDF, owner
-- password the organisation's PDFSECUREDEFAULTPASSWORD, user password "user").
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (120, 'PDF', NULL, 'PAGESIZE', 'A4');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (120, 'PDF', NULL, 'ORIENTATION', 'PORTRAIT');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (120, 'PDF', NULL, 'HEADERSIZE', '50');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (120, 'PDF', NULL, 'HEADERLEFT', 'Sales / Regional');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (120, 'PDF', NULL, 'FOOTERRIGHT', 'Page <span id="pagenumber"></span>');

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName, ReportDescription, LastModifiedGMTDateTime,
	ReportTemplateCode, ContentManagementId)
	VALUES (130, 1, 100, 100, 'Sales beside targets', 'Amount sold of each product, with the targets of the regions', 20240315143000, 'REPORT', 100);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (130, 1, 1001, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (130, 2, 1002, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (130, 3, 1003, 'SUM');
INSERT INTO ReportAssociate (ReportId, ChildReportId, PlacementCode) VALUES (130, 101, 'RIGHT');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (130, 'PDF', NULL, 'PAGESIZE', 'LETTER');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (130, 'PDF', NULL, 'SCALETOFIT', 'true');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (130, 'PDF', NULL, 'CODISPLAYLEFTMAXSIZE', '900');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (130, 'PDF', NULL, 'CODISPLAYRIGHTMAXSIZE', '700');

INSERT INTO ReportHeader (ReportId, IpOrg, ViewId, SourceId, ReportName, ReportDescription, LastModifiedGMTDateTime,
	ReportTemplateCode, ContentManagementId)
	VALUES (131, 1, 100, 100, 'Sales by product (protected)', 'Amount sold of each product in each region', 20240315143000, 'REPORT', 100);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (131, 1, 1001, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (131, 2, 1002, NULL);
INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, GroupFunctionCode) VALUES (131, 3, 1003, 'SUM');
INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode) VALUES (131, 'PDF', NULL, 'SECUREPDF', 'true');
INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'PDFSECUREDEFAULTPASSWORD', 'owner-secret');

-- Seed: storyboard 200 "Quarterly sales review" (version 201): a title page, contents, two
-- sections with content slides (the first with an associated slide) and a quote; comments on two
-- slides, one with a reply, by the seeded administrator (IpPerson 101).
INSERT INTO Storyboard (StoryboardId, VersionId, IpOrg, StoryboardName) VALUES (200, 201, 1, 'Quarterly sales review');
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2001, 201, 1, 'TITLEPAGE', NULL, 'Quarterly sales review', 'First quarter 2024', NULL, NULL, NULL, '#eef4fa');
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2002, 201, 2, 'TABLECONTENTS', NULL, 'Contents', NULL, NULL, NULL, NULL, NULL);
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2003, 201, 3, 'SECTIONTITLE', NULL, 'Sales', 'What was sold, and where', NULL, NULL, NULL, '#eef4fa');
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2004, 201, 4, 'CONTENT', 'FULL', 'Sales by product', 'All regions', NULL, 120, NULL, NULL);
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2005, 201, 5, 'ASSOCIATEDCONTENT', 'FULL', 'Sales by region', NULL, 2004, 100, NULL, NULL);
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2006, 201, 6, 'SECTIONTITLE', NULL, 'Targets', NULL, NULL, NULL, NULL, '#eef4fa');
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2007, 201, 7, 'CONTENT', 'HALVES', 'Targets by region', NULL, NULL, 101, NULL, NULL);
INSERT INTO Slide (SlideId, StoryboardId, SlideOrder, SlideTypeCode, SlideLayoutType, Title, Subtitle, ParentSlideId, ContentId, QuoteAttribute, BackgroundColour)
	VALUES (2008, 201, 8, 'QUOTE', NULL, 'Widgets sold best in the East.', NULL, NULL, NULL, 'Sales team', NULL);
INSERT INTO SlideComponent (SlideId, ComponentId, ComponentHtml, StyleHtml)
	VALUES (2007, 1, '<p class="slideNote">North has a target but no sales yet.</p>', '.slideNote { font-size: 18px; color: #336699; }');

INSERT INTO TextEntity (TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime, IpPerson, IpOrg, ParentTextId, TextTypeCode, TextCodexChunks)
	VALUES (1301, 2004, 'DISCUSSION_SLIDE', 20240402091500, 101, 1, NULL, 'COMMENT', 1);
INSERT INTO TextEntity (TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime, IpPerson, IpOrg, ParentTextId, TextTypeCode, TextCodexChunks)
	VALUES (1302, 2004, 'DISCUSSION_SLIDE', 20240402100000, 101, 1, 1301, 'COMMENT', 1);
INSERT INTO TextEntity (TextId, SourceId, SourceTypeCode, LastUpdateGMTDateTime, IpPerson, IpOrg, ParentTextId, TextTypeCode, TextCodexChunks)
	VALUES (1303, 2008, 'DISCUSSION_SLIDE', 20240403141000, 101, 1, NULL, 'COMMENT', 1);
INSERT INTO TextData (TextId, DataSeqNbr, DataChunk) VALUES (1301, 1, 'Widgets lead in both regions.');
INSERT INTO TextData (TextId, DataSeqNbr, DataChunk) VALUES (1302, 1, 'Gadgets are close behind in the East.');
INSERT INTO TextData (TextId, DataSeqNbr, DataChunk) VALUES (1303, 1, 'Agreed, and gadgets sold only in the East.');

SHUTDOWN;

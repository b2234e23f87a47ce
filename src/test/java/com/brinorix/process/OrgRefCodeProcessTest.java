/*
 * Tests OrgRefCodeProcess against the in-memory database. Setup rows are written with plain SQL
 * over a separate connection, and results are read back with q in the inherited action. Effects of
 * methods given that action are checked by querying inside it. Effects of the committing methods
 * are checked mostly through OrgCache lookups. Each test also owns type names (GT2, CR1, SRC and
 * so on), so rows one test leaves cannot change another test's counts. A type's row in OrgVersion
 * decides which RefVersion its new codes and relationships get.
 */
package com.brinorix.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.TestDatabase;
import com.brinorix.data.EntityBean;
import com.brinorix.data.OrgReferenceCodeComboBean;
import com.brinorix.data.OrgReferenceCodeDescBean;
import com.brinorix.data.OrgReferenceCodeRltshpBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.SessionBean;
import com.brinorix.manager.OrgReferenceCodeRltshpManager;
import com.brinorix.mi.custom.format.NumericFormatter;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.models.FrequencyScheduleModel;
import com.brinorix.mi.models.OrgRefCodeModel;
import com.brinorix.mi.models.OrgRefCodeModelImpl;
import com.brinorix.mi.models.OrgRefCodeValueModel;
import com.brinorix.mi.models.RecipientModel;
import com.brinorix.mi.web.form.MIForm;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.OrgCache;
import com.brinorix.util.OrgCache.CacheType;
import com.brinorix.web.form.RefCodeForm;

/**
 * OrgRefCodeProcess keeps the reference codes of each organisation: the codes, their
 * descriptions per language, the relationships between codes and the live version of each type,
 * and the report reference types with their refresh tasks. Methods given a DBAction work in it;
 * the others commit their own and refresh OrgCache. Every test uses types of its own.
 */
public class OrgRefCodeProcessTest extends DatabaseTestCase {

	/**
	 * Seeds the data once per class. It adds a second organisation for cross-org code checks and
	 * turns on multi-language for org 1. It also adds a live REPORTREFTYPE version and two data
	 * sources, one JDBC and one XMLAOLAP, used by the view-field, delete and refresh-task tests.
	 * The two FIELDCATEGORY codes become group headings for view fields. OrgCache is initialised
	 * last so that it loads all of these rows.
	 */
	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.start();
		sql("INSERT INTO Organisation (IpOrg, OrgName) VALUES (2, 'Second')",
			"INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'MULTILANGUAGE', 'YES')",
			"INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (1, 'REPORTREFTYPE', 'L', '001_000')",
			"INSERT INTO ReportViewSource (SourceId, IpOrg, SourceName, ConnectionMethodCode, LocalTimezoneCode)"
				+ " VALUES (910, 1, 'Warehouse', 'JDBC', 'Australia/Sydney'), (911, 1, 'Archive', 'XMLAOLAP', 'GMT')");
		code(1, "FIELDCATEGORY", "1", "FC1", 1, "EN=Money");
		code(1, "FIELDCATEGORY", "1", "FC2", 2, "EN=Time");
		OrgCache.initialise();
	}

	// ---------------------------------------------------------------------------------------
	// Codes

	@Test
	public void generatedCodesAvoidTakenReservedAndExcludedCodesWithinTheLength() throws Exception {
		// With nothing stored, the base is the description upper-cased with everything but letters
		// and digits dropped, so North-West 1! gives NORTHWEST1.
		assertEquals("NORTHWEST1", OrgRefCodeProcess.generateRefCode(null, "North-West 1!", "GT2", 1, 0));
		version(1, "GT2", "1");
		version(2, "GT2", "1");
		code(1, "GT2", "1", "SALES", 0, "EN=Sales");
		code(2, "GT2", "1", "SALES1", 0, "EN=Sales");
		refresh();

		// org 1 codes block every org; the suffix counts up; excluded codes are skipped too
		assertEquals("SALES2", OrgRefCodeProcess.generateRefCode(null, "sales", "GT2", 2, 0));
		assertEquals("SALES3", OrgRefCodeProcess.generateRefCode(new HashSet<String>(Arrays.asList("SALES2")), "sales", "GT2", 2, 0));
		// Org 2's SALES1 does not block org 1, which only has to avoid its own SALES and so gets
		// SALES1.
		assertEquals("SALES1", OrgRefCodeProcess.generateRefCode(null, "sales", "GT2", 1, 0));
		// the base is cut to make room for the suffix
		assertEquals("SALE1", OrgRefCodeProcess.generateRefCode(null, "Sales", "GT2", 1, 5));
		// FILTER is reserved unless the caller gives its own list; nothing left gives STUB + type
		assertEquals("FILTER1", OrgRefCodeProcess.generateRefCode(null, "Filter", "GT2", 1, 0));
		// Passing null as the reserved list counts as the caller's own list, with nothing
		// reserved, so FILTER comes back unchanged.
		assertEquals("FILTER", OrgRefCodeProcess.generateRefCode(null, "Filter", "GT2", 1, 0, null));
		assertEquals("STUBGT2", OrgRefCodeProcess.generateRefCode(null, "!?", "GT2", 1, 0));

		// only the org itself is asked whether a code exists
		assertEquals("SALES", OrgRefCodeProcess.orgRefCodeExists("Sales!", "GT2", 1, 0));
		// When a code is found, the normalised code is returned, so Sales! matches SALES;
		// otherwise the result is null.
		assertNull(OrgRefCodeProcess.orgRefCodeExists("Sales", "GT2", 2, 0));
	}

	@Test
	public void createOrgRefCodeWritesACodeAndItsEnglishDescriptionByEveryOverload() throws Exception {
		// without an action: committed, and a failure comes back as an ActionErrorsException
		assertEquals("K", OrgRefCodeProcess.createOrgRefCode(1, "K", "CR2", "Kilo", "Kilo long", null, null, 1, 0, null));
		// The short description lands in the EN description row even though no language was
		// passed.
		assertEquals("Kilo", q("SELECT ShortDescription FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'CR2' AND RefCode = 'K' AND LanguageCode = 'EN'"));
		try {
			OrgRefCodeProcess.createOrgRefCode(1, "K", "CR2", "Kilo", "Kilo long", null, null, 1, 0, null);
			fail("created the same code twice");
		} catch (ActionErrorsException e) {
			// A duplicate code is reported as exactly one error in the exception's list.
			assertEquals(1, e.getErrors().size());
		}

		// The caller's excluded set holds EAST, so the generated code moves on to EAST1. The
		// overloads below differ in whether the code is given or generated, and in whether range,
		// sort, colour and image are passed.
		assertEquals("EAST1", OrgRefCodeProcess.createOrgRefCode(action, 1, new HashSet<String>(Arrays.asList("EAST")), null, "CR1", "East", "Eastern"));
		assertEquals("W", OrgRefCodeProcess.createOrgRefCode(action, 1, "W", "CR1", "West", "Western"));
		assertEquals("N", OrgRefCodeProcess.createOrgRefCode(action, 1, "N", "CR1", "North", "Northern", new BigDecimal("1"), new BigDecimal("9"), 4));
		assertEquals("SOUTH", OrgRefCodeProcess.createOrgRefCode(action, 1, null, "CR1", "South Pole", "South", null, null, 7, 5, "x"));
		assertEquals("C", OrgRefCodeProcess.createOrgRefCode(action, 1, "C", "CR1", "Centre", "Central", 3));
		assertEquals("Z", OrgRefCodeProcess.createOrgRefCode(action, 1, null, "Z", "CR1", "Zed", "Zulu", null, null, 2, 0, null, "#123456", 8));
		// Adds a French description to the existing W code without adding a code row.
		OrgRefCodeProcess.createOrgRefCodeDesc(action, 1, "W", "CR1", "Ouest", "L'ouest", null, null, 5, 0, "FR");

		// a type without any version gets 001_000
		assertEquals("001_000", OrgRefCodeProcess.getOrgVersion(action, 1, "CR1"));
		// All six codes created above sit on 001_000. The French description of W adds no code
		// row.
		assertEquals("6", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE IpOrg = 1 AND RefTypeCode = 'CR1' AND RefVersion = '001_000'"));
		assertEquals("EAST1|Eastern|null|null|null|null|0", row("EAST1"));
		// The range columns read back with four decimal places, so 1 and 9 appear as 1.0000 and
		// 9.0000.
		assertEquals("N|Northern|1.0000|9.0000|4|null|0", row("N"));
		assertEquals("SOUTH|South|null|null|7|null|0", row("SOUTH"));
		assertEquals("C|Central|null|null|3|null|0", row("C"));
		// Only the overload that takes colour and image stores them; the other overloads leave
		// colour null and image 0.
		assertEquals("Z|Zulu|null|null|2|#123456|8", row("Z"));
		assertEquals("7", q("SELECT ScreenSortOrder FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'CR1' AND RefCode = 'SOUTH'"));
		assertEquals("Ouest|5", q("SELECT ShortDescription || '|' || ScreenSortOrder FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'CR1' AND RefCode = 'W' AND LanguageCode = 'FR' AND RefVersion = '001_000'"));
	}

	/** A CR1 code with its EN long description, range, sort order, colour and image. */
	private String row(String code) throws Exception {
		// Joins a CR1 code to its EN description on the full key (org, type, version, code) and
		// writes the nullable columns as the text null. One string comparison then covers the
		// whole row.
		return q("SELECT c.RefCode || '|' || d.LongDescription || '|' || COALESCE(CAST(c.RefLowValue AS VARCHAR(20)), 'null') || '|'"
				+ " || COALESCE(CAST(c.RefHighValue AS VARCHAR(20)), 'null') || '|' || COALESCE(CAST(c.ScreenSortOrder AS VARCHAR(9)), 'null')"
				+ " || '|' || COALESCE(c.RefCodeColour, 'null') || '|' || c.RefCodeImage"
				+ " FROM OrgReferenceCode c, OrgReferenceCodeDesc d WHERE c.RefTypeCode = 'CR1' AND c.RefCode = '" + code + "'"
				+ " AND d.IpOrg = c.IpOrg AND d.RefTypeCode = c.RefTypeCode AND d.RefVersion = c.RefVersion AND d.RefCode = c.RefCode AND d.LanguageCode = 'EN'");
	}

	@Test
	public void reportAndDynamicRefTypeCodesTakeAFreeTypeName() throws Exception {
		version(1, "COLOURS", "1");
		// COLOURS already has a version in org 1, so the new report type takes COLOURS1. The
		// user's text, including the !, is kept as its long description under REPORTREFTYPE.
		assertEquals("COLOURS1", OrgRefCodeProcess.createReportRefTypeCode(action, 1, "Colours!"));
		assertEquals("Colours!", q("SELECT LongDescription FROM OrgReferenceCodeDesc WHERE IpOrg = 1 AND RefTypeCode = 'REPORTREFTYPE' AND RefCode = 'COLOURS1'"));

		String fortyFive = "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRS";
		// Dynamic type codes stop at 40 characters, so the 45-letter name is cut. A name with
		// nothing usable gets STUBREFTYPE. Both are recorded as codes of DYNAMICFILTER.
		assertEquals(fortyFive.substring(0, 40), OrgRefCodeProcess.createDynamicRefTypeCode(action, 1, fortyFive));
		assertEquals("STUBREFTYPE", OrgRefCodeProcess.createDynamicRefTypeCode(action, 1, "!"));
		assertEquals("2", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE IpOrg = 1 AND RefTypeCode = 'DYNAMICFILTER'"));
	}

	// ---------------------------------------------------------------------------------------
	// Relationships and versions

	@Test
	public void relationshipsAreCreatedReweightedAndRemoved() throws Exception {
		version(1, "RPARENT", "2");
		version(1, "RCHILD", "2");
		// Both types are on version 2, so the relationship can be made. The weighting is optional,
		// and an omitted one stays null.
		OrgRefCodeProcess.createOrgRltshp(action, 1, "PRIMARY", "RPARENT", "P1", "RCHILD", "C1", new BigDecimal("1.5"));
		OrgRefCodeProcess.createOrgRltshp(action, 1, "PRIMARY", "RPARENT", "P1", "RCHILD", "C2");
		// compareTo ignores scale, so the check holds even if the stored 1.5 comes back as 1.5000.
		assertEquals(0, new BigDecimal("1.5").compareTo(rltshp("P1", "C1").getWeighting()));
		assertNull(rltshp("P1", "C2").getWeighting());

		OrgRefCodeProcess.updateOrgRltshpWeighting(action, 1, "PRIMARY", "RPARENT", "P1", "RCHILD", "C1", new BigDecimal("2.5"));
		assertEquals(0, new BigDecimal("2.5").compareTo(rltshp("P1", "C1").getWeighting()));
		// a relationship that is not there is not updated, and that is no error
		OrgRefCodeProcess.updateOrgRltshpWeighting(action, 1, "PRIMARY", "RPARENT", "P9", "RCHILD", "C1", BigDecimal.ONE);
		assertNull(rltshp("P9", "C1"));

		// removeOrgRltshp and deleteOrgRefCodeRltshp each remove one relationship by its full key.
		OrgRefCodeProcess.removeOrgRltshp(action, 1, "PRIMARY", "RPARENT", "P1", "RCHILD", "C1");
		OrgRefCodeProcess.deleteOrgRefCodeRltshp(action, 1, "PRIMARY", "RPARENT", "P1", "RCHILD", "C2");
		assertNull(rltshp("P1", "C1"));
		assertNull(rltshp("P1", "C2"));
	}

	/**
	 * Reads one PRIMARY relationship from RPARENT to RCHILD in org 1 through the manager, inside
	 * the test's action. Writes made in that action are therefore visible. The result is null when
	 * the relationship is absent.
	 */
	private OrgReferenceCodeRltshpBean rltshp(String parent, String child) throws Exception {
		OrgReferenceCodeRltshpBean key = new OrgReferenceCodeRltshpBean();
		key.setIpOrg(1);
		key.setRltshpTypeCode("PRIMARY");
		key.setParentRefTypeCode("RPARENT");
		key.setParentRefCode(parent);
		key.setChildRefTypeCode("RCHILD");
		key.setChildRefCode(child);
		return new OrgReferenceCodeRltshpManager().selectOrgReferenceCodeRltshp(action, key);
	}

	@Test
	public void addRltshpCommitsAndTheCacheShowsIt() throws Exception {
		code(1, "VIEWCATEGORY", "1", "VSALES", 1, "EN=Sales views");
		code(1, "FIELDCATEGORY", "1", "FAMOUNT", 1, "EN=Amounts");
		// Without an action, addRltshp links a VIEWCATEGORY code to a FIELDCATEGORY code and
		// commits; null means no errors. The cache then lists the child with its description in
		// value3.
		assertNull(OrgRefCodeProcess.addRltshp(1, "VSALES", "FAMOUNT"));
		List<RefCodeUtilBean> related = OrgCache.getInstance().getOrgRltshpList(1, "PRIMARY", "VIEWCATEGORY", "VSALES");
		assertEquals(1, related.size());
		assertEquals("Amounts", related.get(0).getValue3());

		// The committing delete takes both type codes before the two codes, unlike the action
		// overloads, which pair each type with its code.
		assertNull(OrgRefCodeProcess.deleteOrgRefCodeRltshp(1, "PRIMARY", "VIEWCATEGORY", "FIELDCATEGORY", "VSALES", "FAMOUNT"));
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCodeRltshp WHERE ParentRefCode = 'VSALES'"));
	}

	@Test
	public void versionsFallBackToOrgOneThenTheMasterThen001() throws Exception {
		// VFA has a version only in org 1, VFB only in the master Version table and VFM a
		// different master version (004). VFC has no version anywhere.
		version(1, "VFA", "007");
		sql("INSERT INTO Version (ObjectName, ObjectStatus, ObjectVersion) VALUES ('VFB', 'L', '003'), ('VFM', 'L', '004')");

		// Org 5 has no row of its own, so without the fallback flag the answer is null.
		assertNull(OrgRefCodeProcess.getOrgVersion(action, 5, "VFA"));
		assertEquals("007", OrgRefCodeProcess.getOrgVersion(action, 5, "VFA", true));
		// After the fallback call, org 5 answers 007 even without the flag, so the resolved
		// version stays with that org.
		assertEquals("007", OrgRefCodeProcess.getOrgVersion(action, 5, "VFA"));
		// VFB exists only in the master table, which also answers for org 1 because org 1 has no
		// VFB row.
		assertEquals("003", OrgRefCodeProcess.getOrgVersion(action, 5, "VFB", true));
		assertEquals("003", OrgRefCodeProcess.getOrgVersion(action, 1, "VFB", true));
		assertEquals("001_000", OrgRefCodeProcess.getOrgVersion(action, 5, "VFC", true));

		// a relationship takes the same chain but without the 001_000 default, and both sides
		// must be on the same version
		OrgRefCodeProcess.createOrgRltshp(action, 6, "PRIMARY", "VFA", "a", "VFA", "b");
		// Creating the relationship in org 6 resolves VFA through org 1, and org 6 then answers
		// 007 without the flag.
		assertEquals("007", OrgRefCodeProcess.getOrgVersion(action, 6, "VFA"));
		// assertFails matches these texts as prefixes. VFM resolves to 004 while VFA is 007, hence
		// the mismatch in the second call.
		assertFails("Unable to find Version entry for VFNONE", () -> OrgRefCodeProcess.createOrgRltshp(action, 6, "PRIMARY", "VFA", "a", "VFNONE", "b"));
		assertFails("Versions don't match", () -> OrgRefCodeProcess.createOrgRltshp(action, 6, "PRIMARY", "VFA", "a", "VFM", "b"));
		// Removal reports a mismatch with a different text: org 7 resolves VFA to 007 and VFB to
		// 003.
		assertFails("OrgVersion mismatch", () -> OrgRefCodeProcess.removeOrgRltshp(action, 7, "PRIMARY", "VFA", "a", "VFB", "b"));
	}

	// ---------------------------------------------------------------------------------------
	// Deletes

	@Test
	public void deleteOrgRefCodeRemovesTheCodeItsDescriptionsAndRelationships() throws Exception {
		// D1 ends up as parent of one relationship and child of another, while Y to X does not
		// touch D1 and must survive.
		version(1, "DEL1", "1");
		version(1, "DEL2", "1");
		OrgRefCodeProcess.createOrgRefCode(action, 1, "D1", "DEL1", "Doomed", "Doomed");
		OrgRefCodeProcess.createOrgRefCodeDesc(action, 1, "D1", "DEL1", "Perdu", "Perdu", null, null, 0, 0, "FR");
		OrgRefCodeProcess.createOrgRltshp(action, 1, "PRIMARY", "DEL1", "D1", "DEL2", "X");
		OrgRefCodeProcess.createOrgRltshp(action, 1, "PRIMARY", "DEL2", "Y", "DEL1", "D1");
		OrgRefCodeProcess.createOrgRltshp(action, 1, "PRIMARY", "DEL2", "Y", "DEL2", "X");

		OrgRefCodeProcess.deleteOrgRefCode(action, 1, "DEL1", "D1");
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE RefTypeCode = 'DEL1'"));
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'DEL1'"));
		// Only Y to X remains, since it never involves D1.
		assertEquals("1", q("SELECT COUNT(*) FROM OrgReferenceCodeRltshp WHERE ParentRefTypeCode LIKE 'DEL_'"));
	}

	@Test
	public void formDeletesRemoveWholeCodesOrOneLanguage() throws Exception {
		version(1, "FD1", "1");
		code(1, "FD1", "1", "A", 1, "EN=Alpha");
		code(1, "FD1", "1", "B", 2, "EN=Bravo");
		code(1, "FD1", "1", "C", 3, "EN=Charlie");
		code(1, "FD1", "1", "D", 4, "EN=Delta", "FR=Delta fr");
		refresh();

		// delParentRefCode deletes the codes held in orcub, codes and mlCodes, and clears orcub
		// and codes. With A, B and C gone, only D remains.
		MIForm form = new MIForm();
		form.setOrcub(combo(1, "FD1", "A", null));
		form.setCodes(new ArrayList<OrgReferenceCodeComboBean>(Arrays.asList(combo(1, "FD1", "B", null))));
		form.setMlCodes(new ArrayList<OrgReferenceCodeComboBean>(Arrays.asList(combo(1, "FD1", "C", null))));
		assertNull(OrgRefCodeProcess.delParentRefCode(form));
		assertNull(form.getOrcub());
		assertTrue(form.getCodes().isEmpty());
		assertEquals("1", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE RefTypeCode = 'FD1'"));

		// With the flag true only D's FR description goes, and the cache then has no French text
		// for D while EN still reads Delta. With false the whole code goes together with its
		// remaining descriptions.
		assertNull(OrgRefCodeProcess.deleteOrgRefCode(form, combo(1, "FD1", "D", "FR"), true));
		assertEquals("", OrgCache.getInstance().getOrgRefCodeDesc(1, "FD1", "D", "FR"));
		assertEquals("Delta", OrgCache.getInstance().getOrgRefCodeDesc(1, "FD1", "D"));
		assertNull(OrgRefCodeProcess.deleteOrgRefCode(form, combo(1, "FD1", "D", "EN"), false));
		assertEquals("", OrgCache.getInstance().getOrgRefCodeDesc(1, "FD1", "D"));
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'FD1'"));
	}

	@Test
	public void deleteReportRefCodeTypeResetsItsUsersAndRemovesIt() throws Exception {
		version(1, "RTDEL", "1");
		code(1, "REPORTREFTYPE", "001_000", "RTDEL", 0, "EN=To delete");
		code(1, "RTDEL", "1", "V1", 0, "EN=Value");
		// Wires RTDEL into a field template, a report field, their REFTYPECODE parameters and a
		// filter's values and prompt, each a place the delete has to reset.
		sql("INSERT INTO ReportView (ViewId, IpOrg, SourceId, ViewDescription) VALUES (900, 1, 910, 'View')",
			"INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, DataTypeCode, ConvertedDataType, CustomDataType, DecimalCount)"
				+ " VALUES (901, 900, 'Amount', 'DECIMAL', 'NUMERIC', 'x.RefFormatter', 3)",
			"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId) VALUES (950, 1, 900)",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId, ConvertedDataType, CustomDataType) VALUES (950, 1, 901, 'TEXT', 'x.RefFormatter')",
			"INSERT INTO ReportFieldParameter (ViewId, ReportId, EntityTypeCode, EntityId, ParameterKey, ParameterValue)"
				+ " VALUES (900, NULL, 'REPORTFIELDTEMPLATE', 901, 'REFTYPECODE', 'RTDEL'), (900, 950, 'REPORTFIELD', 1, 'REFTYPECODE', 'RTDEL')",
			"INSERT INTO ReportFilter (ReportId, FilterId) VALUES (950, 2)",
			"INSERT INTO ReportFormat (ReportId, EntityCode, EntityId, FormatTypeCode, FormatCode)"
				+ " VALUES (950, 'FILTER', 2, 'FILTERVALUES', 'RTDEL'), (950, 'FILTER', 2, 'FILTERPROMPT', 'LIST')");
		// The cache must hold the type before the delete, so the final lookup shows that the
		// delete removed it.
		refresh();

		// Deleting the type resets everything that used it. The template falls back to
		// NumericFormatter and the report field loses its custom type. The REFTYPECODE parameters
		// give way to DECIMALPLACES=3, taken from the template's DecimalCount. The filter keeps
		// only a DIRECT prompt. The type's codes, its REPORTREFTYPE entry and its version are
		// removed too.
		OrgRefCodeProcess.deleteReportRefCodeType(1, "RTDEL");
		assertEquals(NumericFormatter.class.getName(), q("SELECT CustomDataType FROM ReportFieldTemplate WHERE FieldTemplateId = 901"));
		assertNull(q("SELECT CustomDataType FROM ReportField WHERE ReportId = 950"));
		assertEquals("DECIMALPLACES=3", q("SELECT GROUP_CONCAT(ParameterKey || '=' || ParameterValue) FROM ReportFieldParameter WHERE ViewId = 900"));
		assertEquals("FILTERPROMPT=DIRECT", q("SELECT GROUP_CONCAT(FormatTypeCode || '=' || FormatCode) FROM ReportFormat WHERE ReportId = 950"));
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE RefTypeCode = 'RTDEL' OR RefCode = 'RTDEL'"));
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'RTDEL' OR RefCode = 'RTDEL'"));
		assertNull(OrgRefCodeProcess.getOrgVersion(action, 1, "RTDEL"));
		assertEquals("", OrgCache.getInstance().getOrgRefCodeDesc(1, "REPORTREFTYPE", "RTDEL"));
	}

	// ---------------------------------------------------------------------------------------
	// Loads

	@Test
	public void codesLoadForTheFormsSkippingReportTypesWithoutAVersion() throws Exception {
		// LTB is listed as a report type but has no version, and OLD sits on version 0 while LTA's
		// live version is 1.
		version(1, "LTA", "1");
		code(1, "REPORTREFTYPE", "001_000", "LTA", 0, "EN=Listed");
		code(1, "REPORTREFTYPE", "001_000", "LTB", 0, "EN=No version");
		code(1, "LTA", "1", "Y", 2, "EN=Yes", "FR=Oui");
		code(1, "LTA", "1", "N", 1, "EN=No");
		code(1, "LTA", "0", "OLD", 0, "EN=Old version");

		ArrayList<OrgReferenceCodeComboBean> list = new ArrayList<OrgReferenceCodeComboBean>();
		assertNull(OrgRefCodeProcess.loadOrgRefCodes(1, "REPORTREFTYPE", list));
		List<String> types = new ArrayList<String>();
		for (OrgReferenceCodeComboBean each : list) types.add(each.getRefCode());
		assertTrue(types.contains("LTA"));
		assertFalse(types.contains("LTB"));

		// The same list is passed again and ends up holding only N and Y, so it is replaced, not
		// appended to. It holds only live-version codes in sort order with EN descriptions and
		// change status 0.
		assertNull(OrgRefCodeProcess.loadOrgRefCodes(1, "LTA", list));
		assertEquals("N|No|EN|0,Y|Yes|EN|0", combos(list));

		RefCodeForm form = new RefCodeForm();
		form.setIpOrg(1);
		form.setRefType("LTA");
		// loadRefCodes fills the form's refList in sort order, so Yes (sort 2) comes second.
		assertNull(OrgRefCodeProcess.loadRefCodes(form));
		assertEquals(2, form.getRefList().size());
		assertEquals("Yes", ((OrgReferenceCodeDescBean) form.getRefList().get(1)).getShortDescription());
	}

	/**
	 * Writes beans as code|short|language|change status, comma separated, so one string compares
	 * both the content and the order of a list.
	 */
	private static String combos(List<? extends OrgReferenceCodeDescBean> list) {
		StringBuilder text = new StringBuilder();
		for (OrgReferenceCodeDescBean each : list) {
			text.append(text.length() == 0 ? "" : ",").append(each.getRefCode()).append('|').append(each.getShortDescription())
				.append('|').append(each.getLanguageCode()).append('|').append(each.getEBChangeStat());
		}
		return text.toString();
	}

	@Test
	public void refCodeModelsLoadWithTheirRefreshTask() throws Exception {
		// ScheduledLocalRunTime counts seconds from midnight: 23400 is 6 hours 30 minutes, which
		// is read back below as 6:30. RefreshCode OVERWRITE reads back as refreshReplaceValues
		// true.
		sql("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, TrimValues, ReportTaskId) VALUES (1, 'REPORTREFTYPE', '001_000', 'LMA', TRUE, 960)",
			"INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES (1, 'REPORTREFTYPE', '001_000', 'LMA', 'EN', 'Loaded')",
			"INSERT INTO ReportTask (TaskId, RunType, RefreshCode, SubjectTypeCode, SubjectId, AllocateToId) VALUES (960, 'QUERY', 'OVERWRITE', 'REPORTVIEWSOURCE', 910, 42)",
			"INSERT INTO TaskSchedule (IpOrg, ScheduleSubjectCode, ScheduleIsOn, FrequencyTypeCode, FrequencyUnit, ScheduleUnitCode, ScheduleUnitId, ScheduledLocalRunTime)"
				+ " VALUES (1, 'REFCODEREFRESH', 1, 'WEEKLY', 2, 'REPORTTASKID', 960, 23400)");

		// The last argument becomes the model id, here 77. The refresh admin is the task's
		// AllocateToId (42), and the query source is its SubjectId (910).
		OrgRefCodeModel model = OrgRefCodeProcess.loadRefCodeModel(null, "LMA", 1, 77);
		assertEquals("77|LMA|Loaded|true|QUERY|true|910|42", model.getModelId() + "|" + model.getRefCode() + "|" + model.getName() + "|"
				+ model.isTrimValues() + "|" + model.getRefreshType() + "|" + model.isRefreshReplaceValues() + "|" + model.getQuerySourceId()
				+ "|" + model.getRefreshAdmin().getRecipientId());
		FrequencyScheduleModel schedule = model.getRefreshSchedule();
		assertEquals("WEEKLY 2 6:30", schedule.getFrequencyType() + " " + schedule.getFrequencyUnit() + " " + schedule.getRunHour() + ":" + schedule.getRunMinute());

		// no code, or a code that is not there, gives a new model
		for (String refCode : new String[] { null, "NOSUCH" }) {
			model = OrgRefCodeProcess.loadRefCodeModel(action, refCode, 1, 5);
			assertEquals("null|MANUAL|1", model.getRefCode() + "|" + model.getRefreshType() + "|" + model.getIpOrg());
		}
	}

	@Test
	public void refCodeValuesLoadFromTheCacheAndFromCsv() throws Exception {
		version(1, "LCV", "1");
		code(1, "LCV", "1", "B", 2, "EN=Bee");
		code(1, "LCV", "1", "A", 1, "EN=Ay");
		refresh();
		// The values come from the refreshed cache in sort order, not insert order, so A (sort 1)
		// comes before B (sort 2).
		assertEquals("A:Ay:1,B:Bee:2", values(OrgRefCodeProcess.loadRefCodeValues("LCV", 1)));

		// header dropped, a row without a code skipped, a sort that is not a number gives 0
		String csv = "\uFEFFCode,Description,Sort\r\n,No code,1\r\nN,\"North, upper\",x\r\nS,South, 5 \r\nE\n";
		// A leading byte order mark does not stop the header from being recognised and dropped.
		// Quoted fields may hold commas, and values are trimmed, so ' 5 ' gives 5. A row holding
		// only a code gets no name.
		assertEquals("N:North, upper:0,S:South:5,E::0", values(OrgRefCodeProcess.parseRefCodeCSV(stream(csv), 1)));
		// without the header the first row is a value
		assertEquals("Code:Label:0", values(OrgRefCodeProcess.parseRefCodeCSV(stream("Code,Label"), 1)));

		// Every read of this stream fails, which shows that an I/O error surfaces as one
		// ActionErrorsException error.
		InputStream broken = new InputStream() {
			public int read() throws IOException {
				throw new IOException("broken");
			}
		};
		try {
			OrgRefCodeProcess.parseRefCodeCSV(broken, 1);
			fail("parsed a stream that cannot be read");
		} catch (ActionErrorsException e) {
			assertEquals(1, e.getErrors().size());
		}
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String values(List<OrgRefCodeValueModel> values) {
		StringBuilder text = new StringBuilder();
		for (OrgRefCodeValueModel each : values) {
			text.append(text.length() == 0 ? "" : ",").append(each.getRefCode()).append(':').append(each.getName()).append(':').append(each.getSortOrder());
		}
		return text.toString();
	}

	@Test
	public void viewFieldsComeAsSourcesViewsAndGroupedFields() throws Exception {
		// View 914 points at source 999, which is not in the form's data source list, so it is
		// left out. Field 922 has 923 as its child.
		sql("INSERT INTO ReportView (ViewId, IpOrg, SourceId, ViewDescription) VALUES (912, 1, 910, 'Sales'), (913, 1, 911, 'Cube'), (914, 1, 999, 'Elsewhere')",
			"INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, GroupCode, SortOrder, ChildFieldTemplateId, RefRltshpTypeCode)"
				+ " VALUES (921, 912, 'Region', 'FC1', 2, NULL, NULL), (922, 912, 'Amount', 'FC1', 1, 923, NULL), (923, 912, 'Amount %', 'FC1', 0, NULL, NULL),"
				+ " (924, 912, 'Date', 'FC2', 0, NULL, NULL), (925, 913, 'Margin', NULL, 0, NULL, 'CALCFIELD')");

		MIForm form = new MIForm();
		ReportViewSourceManager sources = new ReportViewSourceManager();
		form.getDataSourceList().put(910, sources.selectReportViewSource(action, 910));
		form.getDataSourceList().put(911, sources.selectReportViewSource(action, 911));
		form.getReportViewList().add(new ReportViewBean(912, 1, 910, "Sales", null));
		form.getReportViewList().add(new ReportViewBean(913, 1, 911, "Cube", null));
		form.getReportViewList().add(new ReportViewBean(914, 1, 999, "Elsewhere", null));

		// Sources are grouped with their views, and Archive, the non-relational one, comes first.
		// Fields sit under the headings of their FIELDCATEGORY and are ordered by SortOrder within
		// a group. A child follows right after its parent, so 923 (sort 0) comes after 922.
		List<JSONObject> result = OrgRefCodeProcess.getOrgRefViewFields(form, null);
		assertEquals(2, result.size());
		assertEquals("Archive|false|GMT|913", result.get(0).getString("name") + "|" + result.get(0).getBoolean("relational") + "|"
				+ result.get(0).getString("timeZone") + "|" + result.get(0).getJSONArray("views").getJSONObject(0).getInt("viewId"));
		JSONObject sales = result.get(1).getJSONArray("views").getJSONObject(0);
		assertEquals("Sales", sales.getString("name"));
		assertEquals("[ - Money - ]*, 922:Amount, 923:Amount %, 921:Region, [ - Time - ]*, 924:Date", fields(sales.getJSONArray("fields")));
		// A field with no group but with the CALCFIELD relationship type goes under the Calculated
		// Fields heading.
		assertEquals("[ - Calculated Fields - ]*, 925:Margin", fields(result.get(0).getJSONArray("views").getJSONObject(0).getJSONArray("fields")));
	}

	private static String fields(JSONArray fields) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			text.append(i == 0 ? "" : ", ").append(field.getBoolean("separator") ? "[" + field.getString("label") + "]*"
					: field.getString("value") + ":" + field.getString("label"));
		}
		return text.toString();
	}

	@Test
	public void refCodeUsageCountsTheReportsOfEachFieldTemplate() throws Exception {
		// Template 931 is used twice by report 940 and once by 941, yet its ReportCount is 2, so
		// distinct reports are counted, not fields.
		sql("INSERT INTO ReportView (ViewId, IpOrg, SourceId, ViewDescription) VALUES (930, 1, 910, 'Usage view')",
			"INSERT INTO ReportFieldTemplate (FieldTemplateId, ViewId, ShortDescription, GroupCode) VALUES (931, 930, 'Used', 'FC1'), (932, 930, 'Unused', 'FC2')",
			"INSERT INTO ReportFieldParameter (ViewId, ReportId, EntityTypeCode, EntityId, ParameterKey, ParameterValue)"
				+ " VALUES (930, NULL, 'REPORTFIELDTEMPLATE', 931, 'REFTYPECODE', 'USG'), (930, NULL, 'REPORTFIELDTEMPLATE', 932, 'REFTYPECODE', 'USG')",
			"INSERT INTO ReportHeader (ReportId, IpOrg, ViewId) VALUES (940, 1, 930), (941, 1, 930)",
			"INSERT INTO ReportField (ReportId, FieldId, FieldTemplateId) VALUES (940, 1, 931), (940, 2, 931), (941, 1, 931)");

		JSONArray usage = OrgRefCodeProcess.getRefCodeUsage(1, "USG");
		assertEquals(2, usage.length());
		for (int i = 0; i < usage.length(); i++) {
			JSONObject entry = usage.getJSONObject(i);
			assertEquals(entry.getInt("FieldTemplateId") == 931 ? "Used|2|Money" : "Unused|0|Time",
					entry.getString("ShortDescription") + "|" + entry.getInt("ReportCount") + "|" + entry.getString("FieldCatDesc"));
		}
		// A type that no template refers to gives an empty array.
		assertEquals(0, OrgRefCodeProcess.getRefCodeUsage(1, "NOTUSED").length());
	}

	// ---------------------------------------------------------------------------------------
	// Saves

	@Test
	public void saveRefCodesUpdatesCreatesAndDeletesByChangeStatus() throws Exception {
		version(1, "SRC", "1");
		code(1, "SRC", "1", "A", 1, "EN=Able");
		code(1, "SRC", "1", "B", 2, "EN=Baker");
		code(1, "SRC", "1", "C", 3, "EN=Charlie");
		code(1, "SRC", "1", "U", 4, "EN=Untouched");
		RefCodeForm form = new RefCodeForm();
		form.setIpOrg(1);
		form.setRefType("SRC");
		OrgRefCodeProcess.loadRefCodes(form);
		List<OrgReferenceCodeDescBean> list = form.getRefList();
		// Edits the loaded list in place. A is changed, and B is marked for deletion. C is marked
		// for deletion but given org 0. A new bean without a code gets one generated from its
		// description, so Delta gives DELTA.
		list.get(0).setShortDescription("Alpha");
		list.get(0).setScreenSortOrder(9);
		list.get(1).setEBChangeStat(EntityBean.EB_DELETE);
		list.get(2).setEBChangeStat(EntityBean.EB_DELETE);
		list.get(2).setIpOrg(0);
		OrgReferenceCodeDescBean added = new OrgReferenceCodeDescBean();
		added.setShortDescription("Delta");
		added.setScreenSortOrder(5);
		list.add(added);

		// saveRefCodes commits and refreshes the cache. The added bean keeps a null language in
		// the list.
		assertNull(OrgRefCodeProcess.saveRefCodes(form));
		// statuses are reset, but for the entry of no organisation, which is not deleted
		assertEquals("A|Alpha|EN|0,B|Baker|EN|0,C|Charlie|EN|3,U|Untouched|EN|0,DELTA|Delta|null|0", combos(list));
		// A's new sort order 9 is written to the code row, not only to its description.
		assertEquals("9", q("SELECT ScreenSortOrder FROM OrgReferenceCode WHERE RefTypeCode = 'SRC' AND RefCode = 'A'"));
		assertEquals("A,C,DELTA,U", q("SELECT GROUP_CONCAT(RefCode ORDER BY RefCode) FROM OrgReferenceCode WHERE RefTypeCode = 'SRC'"));
		assertEquals("Alpha|Delta", OrgCache.getInstance().getOrgRefCodeDesc(1, "SRC", "A") + "|" + OrgCache.getInstance().getOrgRefCodeDesc(1, "SRC", "DELTA"));
	}

	@Test
	public void saveViewCatAndModifyRefTypeCodeDescriptionShowInTheCache() throws Exception {
		code(1, "REPORTREFTYPE", "001_000", "MRT", 0, "EN=Before", "FR=Avant");
		RefCodeForm form = new RefCodeForm();
		// saveViewCat generates the code from the short description, so Finance gives FINANCE, and
		// stores that code in the form's refCodeKey.
		assertNull(OrgRefCodeProcess.saveViewCat(form, 1, "Finance", "Finance views", "VIEWCATEGORY"));
		assertEquals("FINANCE", form.getRefCodeKey());
		assertEquals("Finance", OrgCache.getInstance().getOrgRefCodeDesc(1, "VIEWCATEGORY", "FINANCE"));

		form.setIpOrg(1);
		form.setParentRefTypeCode("REPORTREFTYPE");
		form.setRefType("MRT");
		form.setRefShortDesc("Renamed");
		// The new short description is written for every language of the type, so the FR entry
		// Avant also becomes Renamed.
		assertNull(OrgRefCodeProcess.modifyRefTypeCodeDescription(form));
		assertEquals("Renamed|Renamed", OrgCache.getInstance().getOrgRefCodeDesc(1, "REPORTREFTYPE", "MRT")
				+ "|" + OrgCache.getInstance().getOrgRefCodeDesc(1, "REPORTREFTYPE", "MRT", "FR"));
	}

	@Test
	public void saveOrgRefCodeDescSavesTheEditListsByChangeStatus() throws Exception {
		version(1, "SOD", "1");
		code(1, "SOD", "1", "A", 1, "EN=Able", "FR=Able fr");
		code(1, "SOD", "1", "B", 2, "EN=Baker");
		code(1, "SOD", "1", "C", 3, "EN=Charlie");
		ArrayList<OrgReferenceCodeComboBean> list = new ArrayList<OrgReferenceCodeComboBean>();
		OrgRefCodeProcess.loadOrgRefCodes(1, "SOD", list);

		MIForm form = new MIForm();
		form.setIpOrg(1);
		form.setEditRefCode("SOD");
		list.get(0).setShortDescription("Alpha");
		list.get(0).setRefHighValue(BigDecimal.TEN);
		// codes carries A and B, and orcub carries C. tempOrcub is a new entry whose blank code is
		// generated from its description, so New one gives NEWONE.
		form.setCodes(new ArrayList<OrgReferenceCodeComboBean>(list.subList(0, 2)));
		form.setOrcub(list.get(2));
		list.get(2).setScreenSortOrder(7);
		OrgReferenceCodeComboBean added = new OrgReferenceCodeComboBean();
		added.setRefCode("  ");
		added.setShortDescription("New one");
		form.setTempOrcub(added);
		assertNull(OrgRefCodeProcess.saveOrgRefCodeDesc(form, false));
		assertEquals("NEWONE", added.getRefCode());
		// Only A was given a high value of 10; B and C read back 0.0000, and C takes its new sort
		// of 7 from orcub.
		assertEquals("A:1:10.0000,B:2:0.0000,C:7:0.0000", q("SELECT GROUP_CONCAT(RefCode || ':' || ScreenSortOrder || ':' || RefHighValue ORDER BY RefCode)"
				+ " FROM OrgReferenceCode WHERE RefTypeCode = 'SOD' AND RefCode < 'D'"));
		assertEquals("Alpha|Baker|New one", cached("SOD", "A", "EN") + "|" + cached("SOD", "B", "EN") + "|" + cached("SOD", "NEWONE", "EN"));

		// multi-language: the edited entries take the form's language; ad hoc entries are added in it
		form.setLanguage("FR");
		OrgReferenceCodeComboBean fr = combo(1, "SOD", "A", "FR");
		fr.setShortDescription("Alpha fr");
		fr.setScreenSortOrder(1);
		form.setMlCodes(Arrays.asList(fr));
		OrgReferenceCodeComboBean adhoc = combo(1, "SOD", "B", "FR");
		adhoc.setShortDescription("Baker fr");
		form.setAdhocMlCodes(Arrays.asList(adhoc));
		assertNull(OrgRefCodeProcess.saveOrgRefCodeDesc(form, true));
		assertEquals("Alpha fr|Baker fr|Alpha", cached("SOD", "A", "FR") + "|" + cached("SOD", "B", "FR") + "|" + cached("SOD", "A", "EN"));
	}

	@Test
	public void updateOrgRefCodeDescUpdatesTheDescriptionAndTheCode() throws Exception {
		version(1, "UOD", "1");
		code(1, "UOD", "1", "A", 1, "EN=Able");
		code(1, "UOD", "1", "B", 2);
		// The long form writes sort 6, colour #abc and image 3 to the code row and the
		// descriptions to EN. The cache shows them straight after.
		assertNull(OrgRefCodeProcess.updateOrgRefCodeDesc(null, 1, "UOD", "A", "EN", "Alpha", "Alpha long", 6, "#abc", 3, true));
		assertEquals("Alpha", cached("UOD", "A", "EN"));
		assertEquals("#abc", OrgCache.getInstance().getOrgRefCode(1, "UOD", "A").getColour());
		assertEquals("6|3", q("SELECT ScreenSortOrder || '|' || RefCodeImage FROM OrgReferenceCode WHERE RefTypeCode = 'UOD' AND RefCode = 'A'"));

		// the short form keeps the sort order but clears colour and image
		assertNull(OrgRefCodeProcess.updateOrgRefCodeDesc(null, 1, "UOD", "A", "EN", "Alfa", "Alfa", true));
		assertEquals("Alfa|null", cached("UOD", "A", "EN") + "|" + OrgCache.getInstance().getOrgRefCode(1, "UOD", "A").getColour());
		assertEquals("6|0", q("SELECT ScreenSortOrder || '|' || RefCodeImage FROM OrgReferenceCode WHERE RefTypeCode = 'UOD' AND RefCode = 'A'"));

		// a code without that description still has its code row updated
		assertNull(OrgRefCodeProcess.updateOrgRefCodeDesc(null, 1, "UOD", "B", "EN", "Bravo", "Bravo", 8, null, 0, false));
		// B has no description row, so the join counts 0, yet the sort order 8 is still written to
		// its code row.
		assertEquals("8|0", q("SELECT ScreenSortOrder || '|' || COUNT(d.RefCode) FROM OrgReferenceCode c LEFT JOIN OrgReferenceCodeDesc d"
				+ " ON d.RefTypeCode = c.RefTypeCode AND d.RefCode = c.RefCode WHERE c.RefTypeCode = 'UOD' AND c.RefCode = 'B' GROUP BY ScreenSortOrder"));
	}

	@Test
	public void saveOrgRefCodesAppliesTheJsonAutosave() throws Exception {
		version(1, "JAS", "2");
		code(1, "REPORTREFTYPE", "001_000", "JAS", 0, "EN=Autosave");
		// N starts with a range of 1 to 2, TrimValues TRUE and ReportTaskId 0, which an autosave
		// update must keep.
		sql("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, RefLowValue, RefHighValue, TrimValues, ReportTaskId)"
				+ " VALUES (1, 'JAS', '2', 'N', 1, 2, TRUE, 0)",
			"INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, LongDescription)"
				+ " VALUES (1, 'JAS', '2', 'N', 'EN', 'North', 'North long')");
		code(1, "JAS", "2", "W", 0, "EN=West", "FR=Ouest");

		// The parser accepts single quotes. Names: EN and FR are written and the blank DE is not.
		// Codes: N is updated, S and E are new, and W set to false marks W for deletion. S's sort
		// of x gives 0, E has no sort, and E's blank colour stays null.
		MIForm form = autosaveForm("JAS", "{'names': {'EN': 'Autosaved', 'FR': 'Sauve', 'DE': ''},"
				+ " 'codes': {'N': {'colour': '#f00', 'sort': '3', 'lang': {'EN': 'Nord-North', 'FR': 'Nord'}},"
				+ " 'S': {'sort': 'x', 'imageId': 4, 'lang': {'EN': 'South'}}, 'E': {'colour': '', 'lang': {'EN': ''}}, 'W': false}}");
		assertNull(OrgRefCodeProcess.saveOrgRefCodes(form));

		assertEquals("EN:Autosaved,FR:Sauve", descs("REPORTREFTYPE", "JAS"));
		// values: N updated keeping range and flags, S and E inserted, W deleted
		assertEquals("E:0.0000:null:null:null:FALSE,N:1.0000:3:#f00:null:TRUE,S:0.0000:0:null:4:FALSE",
				q("SELECT GROUP_CONCAT(RefCode || ':' || RefLowValue || ':' || COALESCE(CAST(ScreenSortOrder AS VARCHAR(9)), 'null') || ':'"
				+ " || COALESCE(RefCodeColour, 'null') || ':' || COALESCE(CAST(RefCodeImage AS VARCHAR(9)), 'null') || ':' || TrimValues ORDER BY RefCode)"
				+ " FROM OrgReferenceCode WHERE RefTypeCode = 'JAS'"));
		// blank names are not written; an update changes the short description and the sort order only
		assertEquals("N:EN:Nord-North:North long:3,N:FR:Nord:Nord:3,S:EN:South:South:0",
				q("SELECT GROUP_CONCAT(RefCode || ':' || LanguageCode || ':' || ShortDescription || ':' || LongDescription || ':' || ScreenSortOrder"
				+ " ORDER BY RefCode, LanguageCode) FROM OrgReferenceCodeDesc WHERE RefTypeCode = 'JAS'"));
		// The cache is refreshed after the autosave commits.
		assertEquals("Nord-North", cached("JAS", "N", "EN"));
	}

	@Test
	public void autosaveOfACodeWithoutLangSavesTheCode() throws Exception {
		version(1, "JAL", "2");
		code(1, "REPORTREFTYPE", "001_000", "JAL", 0, "EN=No lang");
		assertNull(OrgRefCodeProcess.saveOrgRefCodes(autosaveForm("JAL", "{'names': {}, 'codes': {'A': {'sort': '1'}}}")));
		assertEquals("1", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE RefTypeCode = 'JAL' AND RefCode = 'A'"));
	}

	/**
	 * An autosave request for org 1 whose type sits under REPORTREFTYPE at version 2.
	 */
	private static MIForm autosaveForm(String type, String json) {
		MIForm form = new MIForm();
		form.setIpOrg(1);
		form.setRefCodeType("REPORTREFTYPE");
		form.setRefCodeName(type);
		form.setRefCodeVersion("2");
		form.setJsonRefCodes(json);
		return form;
	}

	@Test
	public void autosaveJsonWithoutNamesOrForAnUnknownTypeIsRefused() throws Exception {
		version(1, "JAR", "2");
		code(1, "REPORTREFTYPE", "001_000", "JAR", 0, "EN=Refused");
		// Each refusal answers exactly one error and writes nothing: no names key, text that is
		// not JSON, and a type with no REPORTREFTYPE entry.
		assertEquals(1, OrgRefCodeProcess.saveOrgRefCodes(autosaveForm("JAR", "{'codes': {'A': {}}}")).size());
		assertEquals(1, OrgRefCodeProcess.saveOrgRefCodes(autosaveForm("JAR", "not json")).size());
		assertEquals(1, OrgRefCodeProcess.saveOrgRefCodes(autosaveForm("NOTYPE", "{'names': {}, 'codes': {}}")).size());
		// the sort is read as a string; the org.json of this build refuses a number there
		assertEquals(1, OrgRefCodeProcess.saveOrgRefCodes(autosaveForm("JAR", "{'names': {}, 'codes': {'A': {'sort': 1}}}")).size());
		assertEquals("0", q("SELECT COUNT(*) FROM OrgReferenceCode WHERE RefTypeCode = 'JAR'"));
		// an empty object saves nothing, and is no error
		assertNull(OrgRefCodeProcess.saveOrgRefCodes(autosaveForm("JAR", "{'names': {}, 'codes': {}}")));
	}

	@Test
	public void saveOrgRefCodeSavesAReportTypeItsValuesTranslationsAndRefreshTask() throws Exception {
		OrgRefCodeModelImpl model = new OrgRefCodeModelImpl(1, 3);
		model.setName("Sizes");
		model.setTrimValues(true);
		model.setCustomSort(true);
		model.setCustomColours(true);
		// Translation keys are upper-cased, and an EN entry gives way to the model's name, so EN
		// reads Sizes.
		model.getTranslatedNames().put("fr", "Tailles");
		model.getTranslatedNames().put("de", "Grossen");
		model.getTranslatedNames().put("EN", "ignored");
		// The value list is cleaned: ' S ' is trimmed to S, and the second S is dropped as a
		// duplicate. A sort of x leaves L without a sort, and the en translation is ignored just
		// as EN was.
		JSONArray clean = new JSONArray("[{'refCode': ' S ', 'name': 'Small', 'sort': 2, 'colour': '#1', 'translatedNames': {'fr': 'Petit', 'en': 'x'},"
				+ " 'translatedSorts': {'fr': 5}}, {'refCode': 'S', 'name': 'Duplicate'}, {'refCode': 'L', 'name': 'Large', 'sort': 'x'}]");
		SessionBean sb = new SessionBean();
		sb.setPrsnBean(new PersonBean());
		sb.getPrsnBean().setIpPerson(42);

		OrgRefCodeModel saved = OrgRefCodeProcess.saveOrgRefCode(model, clean, sb);
		// The type code is generated from the name, and a model with no refresh type saves as
		// MANUAL.
		assertEquals("SIZES|Sizes|MANUAL", saved.getRefCode() + "|" + saved.getName() + "|" + saved.getRefreshType());
		assertEquals("DE:Grossen,EN:Sizes,FR:Tailles", descs("REPORTREFTYPE", "SIZES"));
		assertEquals("L:EN:Large:null,S:EN:Small:2,S:FR:Petit:5", descs("SIZES"));
		assertEquals("Small|#1", cached("SIZES", "S", "EN") + "|" + OrgCache.getInstance().getOrgRefCode(1, "SIZES", "S").getColour());

		// QUERY: a task, its schedule and its SQL; translations only kept while not blank
		OrgRefCodeModelImpl query = (OrgRefCodeModelImpl) OrgRefCodeProcess.loadRefCodeModel(null, "SIZES", 1, 3);
		query.setRefreshType("QUERY");
		query.setQuerySourceId(910);
		query.setQuerySQL("SELECT code, name FROM sizes");
		// Daily at hour 6, minute 0, which is stored below as 21600 seconds together with the
		// query source's time zone.
		query.setRefreshSchedule(new FrequencyScheduleModel("DAILY", null, null, 6, 0));
		query.setRefreshAdmin(new RecipientModel(43));
		query.getTranslatedNames().put("FR", "Tailles");
		query.getTranslatedNames().put("DE", "");
		// An empty value array leaves the type with no values, as the empty descs result shows.
		OrgRefCodeProcess.saveOrgRefCode(query, new JSONArray(), sb);
		String taskId = q("SELECT ReportTaskId FROM OrgReferenceCode WHERE RefTypeCode = 'REPORTREFTYPE' AND RefCode = 'SIZES'");
		// The task records the session's person (42) as RequestorId and the refresh admin (43) as
		// AllocateToId. Its RefreshCode is APPEND.
		assertEquals("ORGREFCODEREFRESH|QUERY|APPEND|REPORTVIEWSOURCE|910|42|43", q("SELECT TaskType || '|' || RunType || '|' || RefreshCode || '|'"
				+ " || SubjectTypeCode || '|' || SubjectId || '|' || RequestorId || '|' || AllocateToId FROM ReportTask WHERE TaskId = " + taskId));
		assertEquals("SELECT code, name FROM sizes", q("SELECT d.DataChunk FROM ReportTask t, TextData d WHERE d.TextId = t.TextId AND t.TaskId = " + taskId));
		assertEquals("DAILY|21600|Australia/Sydney", q("SELECT FrequencyTypeCode || '|' || ScheduledLocalRunTime || '|' || LocalTimezoneCode"
				+ " FROM TaskSchedule WHERE ScheduleSubjectCode = 'REFCODEREFRESH' AND ScheduleUnitId = " + taskId));
		assertEquals("EN:Sizes,FR:Tailles", descs("REPORTREFTYPE", "SIZES"));
		assertEquals("", descs("SIZES"));

		// AUTO drops the SQL; MANUAL drops the task and its schedule
		query.setRefreshType("AUTO");
		query.setSyncFieldTemplateId(901);
		query.setSyncSourceId(911);
		// AUTO moves the task to the field-template subject and removes its SQL text and
		// TextEntity rows.
		OrgRefCodeProcess.saveOrgRefCode(query, new JSONArray(), sb);
		assertEquals("AUTO|REPORTFIELDTEMPLATE|null|0", q("SELECT RunType || '|' || SubjectTypeCode || '|' || COALESCE(CAST(TextId AS VARCHAR(9)), 'null') || '|'"
				+ " || (SELECT COUNT(*) FROM TextEntity WHERE SourceId = " + taskId + ") FROM ReportTask WHERE TaskId = " + taskId));
		query.setRefreshType(null);
		// A null refresh type clears the code's ReportTaskId and deletes the task and its
		// schedule.
		OrgRefCodeProcess.saveOrgRefCode(query, new JSONArray(), sb);
		assertEquals("null|0|0", q("SELECT COALESCE(CAST(ReportTaskId AS VARCHAR(9)), 'null') || '|' || (SELECT COUNT(*) FROM ReportTask WHERE TaskId = " + taskId + ") || '|'"
				+ " || (SELECT COUNT(*) FROM TaskSchedule WHERE ScheduleUnitId = " + taskId + ") FROM OrgReferenceCode WHERE RefTypeCode = 'REPORTREFTYPE' AND RefCode = 'SIZES'"));
	}

	/** The descriptions of the codes of a type (or of one code): code:language:name:sort. */
	private String descs(String type) throws Exception {
		// GROUP_CONCAT over no rows gives null, which is returned as the empty string so callers
		// compare without a null check.
		String text = q("SELECT GROUP_CONCAT(RefCode || ':' || LanguageCode || ':' || ShortDescription || ':' || COALESCE(CAST(ScreenSortOrder AS VARCHAR(9)), 'null')"
				+ " ORDER BY RefCode, LanguageCode) FROM OrgReferenceCodeDesc WHERE IpOrg = 1 AND RefTypeCode = '" + type + "'");
		return text == null ? "" : text;
	}

	private String descs(String type, String code) throws Exception {
		return q("SELECT GROUP_CONCAT(LanguageCode || ':' || ShortDescription ORDER BY LanguageCode)"
				+ " FROM OrgReferenceCodeDesc WHERE IpOrg = 1 AND RefTypeCode = '" + type + "' AND RefCode = '" + code + "'");
	}

	// ---------------------------------------------------------------------------------------
	// Helpers

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only when the call throws an exception whose message starts with the given text. A
	 * call that returns normally fails with no failure plus that text.
	 */
	private static void assertFails(String message, Call call) {
		try {
			call.run();
			fail("no failure: " + message);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	/**
	 * A combo bean for version 1 with no descriptions, marked EB_UPDATE.
	 */
	private static OrgReferenceCodeComboBean combo(int org, String type, String code, String language) {
		OrgReferenceCodeComboBean combo = new OrgReferenceCodeComboBean(org, type, "1", language, code, null, null, null, null, null);
		combo.setEBChangeStat(EntityBean.EB_UPDATE);
		return combo;
	}

	private static String cached(String type, String code, String language) throws Exception {
		return OrgCache.getInstance().getOrgRefCodeDesc(1, type, code, language);
	}

	/**
	 * Reloads the reference-code part of OrgCache so that rows written by sql show in the cache.
	 */
	private static void refresh() throws Exception {
		OrgCache.getInstance().refreshCache(null, CacheType.REFCODE);
	}

	private static void version(int org, String type, String version) throws Exception {
		// Makes the given version the live (L) OrgVersion row of the type for that org.
		sql("INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (" + org + ", '" + type + "', 'L', '" + version + "')");
	}

	/** A code with a description per "LANG=text" (the long description the same). */
	private static void code(int org, String type, String version, String code, int sort, String... descs) throws Exception {
		// Each desc is split at its first = only, so the text itself may contain =.
		sql("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES ("
				+ org + ", '" + type + "', '" + version + "', '" + code + "', " + sort + ")");
		for (String desc : descs) {
			String[] parts = desc.split("=", 2);
			sql("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription, LongDescription)"
					+ " VALUES (" + org + ", '" + type + "', '" + version + "', '" + code + "', '" + parts[0] + "', '" + parts[1] + "', '" + parts[1] + "')");
		}
	}

	/** Runs statements outside the application pool, committed at once. */
	private static void sql(String... statements) throws Exception {
		// A fresh connection for each call commits each statement on its own, JDBC's default. The
		// rows are therefore visible to the action and the cache whatever the action does later.
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/** The first column of the first row of a query run in the test's action, as text. */
	private String q(String query) throws Exception {
		// Runs inside the test's action, so writes made by methods given that action are seen.
		// Returns null when the query yields no row.
		action.setStmtString(query);
		ResultSet rs = action.doSelect();
		try {
			return rs.next() ? rs.getString(1) : null;
		} finally {
			action.closeResultSet(rs);
		}
	}
}

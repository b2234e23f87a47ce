/*
 * Exercises ReferenceCodeManager against the test database through the inherited action: round
 * trips of codes, descriptions and relationships, then the loads that keep only the live version
 * named in the Version and RltshpVersion tables. Small factory helpers turn strings into beans so
 * each call reads as a key tuple, and a null argument leaves that field null. Update and delete
 * results are asserted as row counts, so a missing row shows up as 0 rather than as an exception.
 * RefCodeList is initialised once for the class before any test runs.
 */
package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.ReferenceCodeBean;
import com.brinorix.data.ReferenceCodeDescBean;
import com.brinorix.data.ReferenceCodeRltshpBean;
import com.brinorix.util.RefCodeList;

/**
 * ReferenceCodeManager keeps the system reference codes, their descriptions and relationships:
 * insert, select by key and by type, update, delete, and the loads of the live codes and
 * relationships the caches use.
 */
public class ReferenceCodeManagerTest extends DatabaseTestCase {

	/**
	 * JUnit 4 builds a new test object for each test method, so no state in this manager instance
	 * carries from one test to the next.
	 */
	private final ReferenceCodeManager manager = new ReferenceCodeManager();

	@BeforeClass
	public static void database() throws Exception {
		RefCodeList.initialise();
	}

	/**
	 * Sends raw SQL through the inherited action; the tests use it to seed the Version and
	 * RltshpVersion rows that the live loads depend on.
	 */
	private void sql(String sql) throws Exception {
		action.setStmtString(sql);
		action.doInsert();
	}

	/**
	 * Bounds are parsed into BigDecimal and a null string stays a null bound, so code("T", "1",
	 * "A", "1", "5") carries low 1 and high 5.
	 */
	private static ReferenceCodeBean code(String type, String version, String code, String low, String high) {
		return new ReferenceCodeBean(type, version, code, low == null ? null : new BigDecimal(low),
				high == null ? null : new BigDecimal(high), 0);
	}

	/**
	 * The long description is always the short one prefixed with "long ", so "Alpha fr" reads back
	 * as "long Alpha fr", as the description asserts expect.
	 */
	private static ReferenceCodeDescBean desc(String type, String version, String code, String lang, String shortDesc) {
		return new ReferenceCodeDescBean(type, version, code, lang, shortDesc, "long " + shortDesc, 0);
	}

	/**
	 * Every relationship built here has parent type COUNTRY and child type STATE, matching the
	 * RltshpVersion row seeded in liveRelationshipsOnly; a null weighting stays null.
	 */
	private static ReferenceCodeRltshpBean rltshp(String type, String version, String parentCode, String childCode, String weighting) {
		return new ReferenceCodeRltshpBean(type, "COUNTRY", "STATE", version, parentCode, childCode,
				weighting == null ? null : new BigDecimal(weighting));
	}

	/**
	 * Codes A and B of type RCMTYPE, version 1, are inserted, so the by-type select gives 2 rows
	 * whether the type comes as a string or as a bean with only the type set.
	 */
	@Test
	public void codeRoundTrip() throws Exception {
		manager.insertReferenceCode(action, code("RCMTYPE", "1", "A", "1", "5"));
		manager.insertReferenceCode(action, code("RCMTYPE", "1", "B", null, null));

		ReferenceCodeBean read = manager.selectReferenceCode(action, code("RCMTYPE", "1", "A", null, null));
		// compareTo is used rather than equals because BigDecimal.equals also compares scale; a
		// value read back as 5.00 would still match 5 here.
		assertEquals(0, new BigDecimal("5").compareTo(read.getRefHighValue()));
		assertEquals(0, read.getEBChangeStat());
		assertEquals(2, manager.selectReferenceCodes(action, "RCMTYPE").size());
		assertEquals(2, manager.selectReferenceCodes(action, code("RCMTYPE", null, null, null, null)).size());

		// Update and delete return affected row counts: 1 while A exists, and 0 once it is gone,
		// with no exception raised.
		assertEquals(1, manager.updateReferenceCode(action, code("RCMTYPE", "1", "A", "2", "8")));
		assertEquals(0, new BigDecimal("2").compareTo(manager.selectReferenceCode(action, code("RCMTYPE", "1", "A", null, null)).getRefLowValue()));

		assertEquals(1, manager.deleteReferenceCode(action, code("RCMTYPE", "1", "A", null, null)));
		assertNull(manager.selectReferenceCode(action, code("RCMTYPE", "1", "A", null, null)));
		assertEquals(0, manager.updateReferenceCode(action, code("RCMTYPE", "1", "A", "2", "8")));
		assertEquals(0, manager.deleteReferenceCode(action, code("RCMTYPE", "1", "A", null, null)));
		assertEquals(0, manager.selectReferenceCodes(action, "NOSUCHTYPE").size());
		// searchReferenceCode matches on description text and returns null when nothing matches; B
		// can only be found as "Beta" after its EN description is inserted.
		assertNull(manager.searchReferenceCode(action, "NOSUCHTYPE", "text"));
		manager.insertReferenceCodeDesc(action, desc("RCMTYPE", "1", "B", "EN", "Beta"));
		assertEquals("B", manager.searchReferenceCode(action, "RCMTYPE", "Beta").getRefCode());
	}

	/**
	 * A gets an EN and a FR description: the two-argument selectReferenceCodeDescs returns only
	 * the EN one, while the three-argument form takes the language explicitly.
	 */
	@Test
	public void descriptionRoundTrip() throws Exception {
		manager.insertReferenceCodeDesc(action, desc("RCMTYPE", "1", "A", "EN", "Alpha"));
		manager.insertReferenceCodeDesc(action, desc("RCMTYPE", "1", "A", "FR", "Alpha fr"));

		ReferenceCodeDescBean read = manager.selectReferenceCodeDescs(action, desc("RCMTYPE", "1", "A", "FR", null)).get(0);
		assertEquals("Alpha fr", read.getShortDescription());
		assertEquals("long Alpha fr", read.getLongDescription());
		assertEquals(0, read.getEBChangeStat());
		assertEquals("A", manager.selectReferenceCodeDesc(action, "RCMTYPE", "A").getRefCode());
		// A key with only type and code set; selectReferenceCodeDescPS fills in the rest and
		// returns version 1, or null once the code is changed to Z.
		ReferenceCodeDescBean key = new ReferenceCodeDescBean();
		key.setRefTypeCode("RCMTYPE");
		key.setRefCode("A");
		assertEquals("1", manager.selectReferenceCodeDescPS(action, key).getRefVersion());
		ArrayList<ReferenceCodeDescBean> english = manager.selectReferenceCodeDescs(action, "RCMTYPE");
		assertEquals(1, english.size());
		assertEquals("Alpha", english.get(0).getShortDescription());
		assertEquals(1, manager.selectReferenceCodeDescs(action, "RCMTYPE", "FR").size());

		assertEquals(1, manager.updateReferenceCodeDesc(action, desc("RCMTYPE", "1", "A", "FR", "Alpha neuf")));
		assertEquals("Alpha neuf", manager.selectReferenceCodeDescs(action, "RCMTYPE", "FR").get(0).getShortDescription());

		// Deleting FR leaves the EN row in place; a second delete and an update of the removed FR
		// row both report 0.
		assertEquals(1, manager.deleteReferenceCodeDesc(action, desc("RCMTYPE", "1", "A", "FR", null)));
		assertEquals(0, manager.selectReferenceCodeDescs(action, "RCMTYPE", "FR").size());
		assertEquals(0, manager.deleteReferenceCodeDesc(action, desc("RCMTYPE", "1", "A", "FR", null)));
		assertEquals(0, manager.updateReferenceCodeDesc(action, desc("RCMTYPE", "1", "A", "FR", "x")));
		key.setRefCode("Z");
		assertNull(manager.selectReferenceCodeDescPS(action, key));
		assertNull(manager.selectReferenceCodeDesc(action, "RCMTYPE", "Z"));
	}

	@Test
	public void relationshipRoundTrip() throws Exception {
		// Parent and child type codes from rltshp come back unchanged, and the weighting 0.5
		// survives as a BigDecimal.
		manager.insertReferenceCodeRltshp(action, rltshp("RCMREGION", "1", "AU", "NSW", "0.5"));

		ReferenceCodeRltshpBean read = manager.selectReferenceCodeRltshp(action, rltshp("RCMREGION", "1", "AU", "NSW", null));
		assertEquals("COUNTRY", read.getParentRefTypeCode());
		assertEquals("STATE", read.getChildRefTypeCode());
		assertEquals(0, new BigDecimal("0.5").compareTo(read.getWeighting()));
		assertEquals(1, manager.selectReferenceCodeRltshps(action, rltshp("RCMREGION", "1", "AU", "NSW", null)).size());

		assertEquals(1, manager.deleteReferenceCodeRltshp(action, rltshp("RCMREGION", "1", "AU", "NSW", null)));
		assertNull(manager.selectReferenceCodeRltshp(action, rltshp("RCMREGION", "1", "AU", "NSW", null)));
		assertEquals(0, manager.selectReferenceCodeRltshps(action, rltshp("RCMREGION", "1", "AU", "NSW", null)).size());
		assertEquals(0, manager.deleteReferenceCodeRltshp(action, rltshp("RCMREGION", "1", "AU", "NSW", null)));
	}

	@Test
	public void liveCodesWithEnglishOrTranslatedDescriptions() throws Exception {
		// Version marks RCMLIVE as live at version 2 and ASCOLEVEL5 at version 1, so only codes of
		// those versions take part in the loads below.
		sql("INSERT INTO Version (ObjectName, ObjectStatus, ObjectVersion) VALUES ('RCMLIVE', 'L', '2'), ('ASCOLEVEL5', 'L', '1')");
		// Code b is lower case, yet the keys asserted below use B, so both getAllRefCodes and
		// getRefCodes upper-case the code in their keys.
		manager.insertReferenceCode(action, code("RCMLIVE", "2", "b", "1", "3"));
		manager.insertReferenceCode(action, code("RCMLIVE", "2", "A", null, null));
		// NODESC has only a FR description, and OLD is version 1 while version 2 is live; neither
		// one appears in getAllRefCodes.
		manager.insertReferenceCode(action, code("RCMLIVE", "2", "NODESC", null, null));
		manager.insertReferenceCode(action, code("RCMLIVE", "1", "OLD", null, null));
		manager.insertReferenceCode(action, code("ASCOLEVEL5", "1", "X", null, null));
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "2", "b", "EN", "Beta"));
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "2", "A", "EN", "Alpha"));
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "2", "A", "FR", "Alpha fr"));
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "2", "NODESC", "FR", "Seul"));
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "1", "OLD", "EN", "Old"));
		manager.insertReferenceCodeDesc(action, desc("ASCOLEVEL5", "1", "X", "EN", "Ex"));

		// descriptions of other versions of a live code do not replace its own
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "1", "b", "EN", "Beta old"));
		manager.insertReferenceCodeDesc(action, desc("RCMLIVE", "3", "b", "EN", "Beta draft"));
		// Keys join type and code with a bar, and value3 holds the EN short description; value4 is
		// null for RCMLIVE|A even though "long Alpha" exists, while ASCOLEVEL5|X carries "long
		// Ex".
		TreeMap<?, ?> all = manager.getAllRefCodes(action);
		assertEquals("Beta", ((RefCodeUtilBean) all.get("RCMLIVE|B")).getValue3());
		assertFalse(all.containsKey("RCMLIVE|NODESC"));
		assertFalse(all.containsKey("RCMLIVE|OLD"));
		assertNull(((RefCodeUtilBean) all.get("RCMLIVE|A")).getValue4());
		assertEquals("long Ex", ((RefCodeUtilBean) all.get("ASCOLEVEL5|X")).getValue4());
		// The one-type overload returns only the two RCMLIVE entries that survive, A and B.
		assertEquals(2, manager.getAllRefCodes(action, "RCMLIVE").size());

		// getRefCodes keys by code alone: A takes its FR text and B falls back to EN, but NODESC,
		// which has only FR, is absent, so an entry needs an EN description.
		List<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
		Map<?, ?> french = manager.getRefCodes(action, "RCMLIVE", "FR", list);
		assertEquals(2, french.size());
		assertEquals("Alpha fr", ((RefCodeUtilBean) french.get("A")).getValue3());
		assertEquals("Beta", ((RefCodeUtilBean) french.get("B")).getValue3());
		// The filled list starts with A, ahead of B, and value2 holds the code.
		assertEquals("A", list.get(0).getValue2());
		// A null list is accepted when only the map is wanted.
		assertEquals("Alpha", ((RefCodeUtilBean) manager.getRefCodes(action, "RCMLIVE", "EN", null).get("A")).getValue3());
	}

	@Test
	public void liveRelationshipsOnly() throws Exception {
		// RCMREGION from COUNTRY to STATE is live at version 2, so the version 1 QLD row is left
		// out and two relationships load.
		sql("INSERT INTO RltshpVersion (ObjectRltshpName, ObjectParentType, ObjectChildType, ObjectStatus, ObjectVersion)"
				+ " VALUES ('RCMREGION', 'COUNTRY', 'STATE', 'L', '2')");
		// Lower-case au and nsw come back as AU and NSW, both in the key and in value5.
		manager.insertReferenceCodeRltshp(action, rltshp("RCMREGION", "2", "au", "nsw", "1"));
		manager.insertReferenceCodeRltshp(action, rltshp("RCMREGION", "2", "AU", "VIC", null));
		manager.insertReferenceCodeRltshp(action, rltshp("RCMREGION", "1", "AU", "QLD", null));

		// Keys join relationship type, parent type, parent code, child type and child code with
		// bars.
		TreeMap<?, ?> all = manager.getAllRefRltshps(action);
		assertEquals(2, all.size());
		RefCodeUtilBean nsw = (RefCodeUtilBean) all.get("RCMREGION|COUNTRY|AU|STATE|NSW");
		assertEquals("NSW", nsw.getValue5());

		List<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
		// getRefRltshps keys by parent and child code only, and fills the list with the same two
		// entries.
		Map<String, RefCodeUtilBean> some = manager.getRefRltshps(action, "RCMREGION", "COUNTRY", "STATE", list);
		assertEquals(2, some.size());
		assertEquals(2, list.size());
		assertEquals("VIC", some.get("AU|VIC").getValue5());
		// With parent and child types swapped, nothing is returned.
		assertEquals(0, manager.getRefRltshps(action, "RCMREGION", "STATE", "COUNTRY", null).size());
	}
}

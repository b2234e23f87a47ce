package com.brinorix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.ReferenceCodeBean;
import com.brinorix.data.ReferenceCodeDescBean;
import com.brinorix.data.ReferenceCodeRltshpBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.RefCodeList;

/**
 * ReferenceCodeManager keeps the system reference codes, their descriptions and relationships:
 * insert, select by key and by type, update, delete, and the loads of the live codes and
 * relationships the caches use.
 */
public class ReferenceCodeManagerTest {

	private final ReferenceCodeManager manager = new ReferenceCodeManager();
	private DBAction dba;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.start();
		RefCodeList.initialise();
	}

	@Before
	public void open() throws Exception {
		dba = new DBAction();
	}

	@After
	public void close() throws Exception {
		dba.disconnect();
	}

	private void sql(String sql) throws Exception {
		dba.setStmtString(sql);
		dba.doInsert();
	}

	private static ReferenceCodeBean code(String type, String version, String code, String low, String high) {
		return new ReferenceCodeBean(type, version, code, low == null ? null : new BigDecimal(low),
				high == null ? null : new BigDecimal(high), 0);
	}

	private static ReferenceCodeDescBean desc(String type, String version, String code, String lang, String shortDesc) {
		return new ReferenceCodeDescBean(type, version, code, lang, shortDesc, "long " + shortDesc, 0);
	}

	private static ReferenceCodeRltshpBean rltshp(String type, String version, String parentCode, String childCode, String weighting) {
		return new ReferenceCodeRltshpBean(type, "COUNTRY", "STATE", version, parentCode, childCode,
				weighting == null ? null : new BigDecimal(weighting));
	}

	@Test
	public void codeRoundTrip() throws Exception {
		manager.insertReferenceCode(dba, code("RCMTYPE", "1", "A", "1", "5"));
		manager.insertReferenceCode(dba, code("RCMTYPE", "1", "B", null, null));

		ReferenceCodeBean read = manager.selectReferenceCode(dba, code("RCMTYPE", "1", "A", null, null));
		assertEquals(0, new BigDecimal("5").compareTo(read.getRefHighValue()));
		assertEquals(0, read.getEBChangeStat());
		assertEquals(2, manager.selectReferenceCodes(dba, "RCMTYPE").size());
		assertEquals(2, manager.selectReferenceCodes(dba, code("RCMTYPE", null, null, null, null)).size());

		assertEquals(1, manager.updateReferenceCode(dba, code("RCMTYPE", "1", "A", "2", "8")));
		assertEquals(0, new BigDecimal("2").compareTo(manager.selectReferenceCode(dba, code("RCMTYPE", "1", "A", null, null)).getRefLowValue()));

		assertEquals(1, manager.deleteReferenceCode(dba, code("RCMTYPE", "1", "A", null, null)));
		assertNull(manager.selectReferenceCode(dba, code("RCMTYPE", "1", "A", null, null)));
		assertEquals(0, manager.updateReferenceCode(dba, code("RCMTYPE", "1", "A", "2", "8")));
		assertEquals(0, manager.deleteReferenceCode(dba, code("RCMTYPE", "1", "A", null, null)));
		assertEquals(0, manager.selectReferenceCodes(dba, "NOSUCHTYPE").size());
		assertNull(manager.searchReferenceCode(dba, "NOSUCHTYPE", "text"));
	}

	@Test
	public void descriptionRoundTrip() throws Exception {
		manager.insertReferenceCodeDesc(dba, desc("RCMTYPE", "1", "A", "EN", "Alpha"));
		manager.insertReferenceCodeDesc(dba, desc("RCMTYPE", "1", "A", "FR", "Alpha fr"));

		ReferenceCodeDescBean read = manager.selectReferenceCodeDescs(dba, desc("RCMTYPE", "1", "A", "FR", null)).get(0);
		assertEquals("Alpha fr", read.getShortDescription());
		assertEquals("long Alpha fr", read.getLongDescription());
		assertEquals(0, read.getEBChangeStat());
		assertEquals("A", manager.selectReferenceCodeDesc(dba, "RCMTYPE", "A").getRefCode());
		ReferenceCodeDescBean key = new ReferenceCodeDescBean();
		key.setRefTypeCode("RCMTYPE");
		key.setRefCode("A");
		assertEquals("1", manager.selectReferenceCodeDescPS(dba, key).getRefVersion());
		ArrayList<ReferenceCodeDescBean> english = manager.selectReferenceCodeDescs(dba, "RCMTYPE");
		assertEquals(1, english.size());
		assertEquals("Alpha", english.get(0).getShortDescription());
		assertEquals(1, manager.selectReferenceCodeDescs(dba, "RCMTYPE", "FR").size());

		assertEquals(1, manager.updateReferenceCodeDesc(dba, desc("RCMTYPE", "1", "A", "FR", "Alpha neuf")));
		assertEquals("Alpha neuf", manager.selectReferenceCodeDescs(dba, "RCMTYPE", "FR").get(0).getShortDescription());

		assertEquals(1, manager.deleteReferenceCodeDesc(dba, desc("RCMTYPE", "1", "A", "FR", null)));
		assertEquals(0, manager.selectReferenceCodeDescs(dba, "RCMTYPE", "FR").size());
		assertEquals(0, manager.deleteReferenceCodeDesc(dba, desc("RCMTYPE", "1", "A", "FR", null)));
		assertEquals(0, manager.updateReferenceCodeDesc(dba, desc("RCMTYPE", "1", "A", "FR", "x")));
		key.setRefCode("Z");
		assertNull(manager.selectReferenceCodeDescPS(dba, key));
		assertNull(manager.selectReferenceCodeDesc(dba, "RCMTYPE", "Z"));
	}

	@Test
	public void relationshipRoundTrip() throws Exception {
		manager.insertReferenceCodeRltshp(dba, rltshp("RCMREGION", "1", "AU", "NSW", "0.5"));

		ReferenceCodeRltshpBean read = manager.selectReferenceCodeRltshp(dba, rltshp("RCMREGION", "1", "AU", "NSW", null));
		assertEquals("COUNTRY", read.getParentRefTypeCode());
		assertEquals("STATE", read.getChildRefTypeCode());
		assertEquals(0, new BigDecimal("0.5").compareTo(read.getWeighting()));
		assertEquals(1, manager.selectReferenceCodeRltshps(dba, rltshp("RCMREGION", "1", "AU", "NSW", null)).size());

		assertEquals(1, manager.deleteReferenceCodeRltshp(dba, rltshp("RCMREGION", "1", "AU", "NSW", null)));
		assertNull(manager.selectReferenceCodeRltshp(dba, rltshp("RCMREGION", "1", "AU", "NSW", null)));
		assertEquals(0, manager.selectReferenceCodeRltshps(dba, rltshp("RCMREGION", "1", "AU", "NSW", null)).size());
		assertEquals(0, manager.deleteReferenceCodeRltshp(dba, rltshp("RCMREGION", "1", "AU", "NSW", null)));
	}

	@Test
	public void liveCodesWithEnglishOrTranslatedDescriptions() throws Exception {
		sql("INSERT INTO Version (ObjectName, ObjectStatus, ObjectVersion) VALUES ('RCMLIVE', 'L', '2'), ('ASCOLEVEL5', 'L', '1')");
		manager.insertReferenceCode(dba, code("RCMLIVE", "2", "b", "1", "3"));
		manager.insertReferenceCode(dba, code("RCMLIVE", "2", "A", null, null));
		manager.insertReferenceCode(dba, code("RCMLIVE", "2", "NODESC", null, null));
		manager.insertReferenceCode(dba, code("RCMLIVE", "1", "OLD", null, null));
		manager.insertReferenceCode(dba, code("ASCOLEVEL5", "1", "X", null, null));
		manager.insertReferenceCodeDesc(dba, desc("RCMLIVE", "2", "b", "EN", "Beta"));
		manager.insertReferenceCodeDesc(dba, desc("RCMLIVE", "2", "A", "EN", "Alpha"));
		manager.insertReferenceCodeDesc(dba, desc("RCMLIVE", "2", "A", "FR", "Alpha fr"));
		manager.insertReferenceCodeDesc(dba, desc("RCMLIVE", "2", "NODESC", "FR", "Seul"));
		manager.insertReferenceCodeDesc(dba, desc("RCMLIVE", "1", "OLD", "EN", "Old"));
		manager.insertReferenceCodeDesc(dba, desc("ASCOLEVEL5", "1", "X", "EN", "Ex"));

		TreeMap<?, ?> all = manager.getAllRefCodes(dba);
		assertEquals("Beta", ((RefCodeUtilBean) all.get("RCMLIVE|B")).getValue3());
		assertFalse(all.containsKey("RCMLIVE|NODESC"));
		assertFalse(all.containsKey("RCMLIVE|OLD"));
		assertNull(((RefCodeUtilBean) all.get("RCMLIVE|A")).getValue4());
		assertEquals("long Ex", ((RefCodeUtilBean) all.get("ASCOLEVEL5|X")).getValue4());
		assertEquals(2, manager.getAllRefCodes(dba, "RCMLIVE").size());

		List<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
		Map<?, ?> french = manager.getRefCodes(dba, "RCMLIVE", "FR", list);
		assertEquals(2, french.size());
		assertEquals("Alpha fr", ((RefCodeUtilBean) french.get("A")).getValue3());
		assertEquals("Beta", ((RefCodeUtilBean) french.get("B")).getValue3());
		assertEquals("A", list.get(0).getValue2());
		assertEquals("Alpha", ((RefCodeUtilBean) manager.getRefCodes(dba, "RCMLIVE", "EN", null).get("A")).getValue3());
	}

	@Test
	public void liveRelationshipsOnly() throws Exception {
		sql("INSERT INTO RltshpVersion (ObjectRltshpName, ObjectParentType, ObjectChildType, ObjectStatus, ObjectVersion)"
				+ " VALUES ('RCMREGION', 'COUNTRY', 'STATE', 'L', '2')");
		manager.insertReferenceCodeRltshp(dba, rltshp("RCMREGION", "2", "au", "nsw", "1"));
		manager.insertReferenceCodeRltshp(dba, rltshp("RCMREGION", "2", "AU", "VIC", null));
		manager.insertReferenceCodeRltshp(dba, rltshp("RCMREGION", "1", "AU", "QLD", null));

		TreeMap<?, ?> all = manager.getAllRefRltshps(dba);
		assertEquals(2, all.size());
		RefCodeUtilBean nsw = (RefCodeUtilBean) all.get("RCMREGION|COUNTRY|AU|STATE|NSW");
		assertEquals("NSW", nsw.getValue5());

		List<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
		Map<String, RefCodeUtilBean> some = manager.getRefRltshps(dba, "RCMREGION", "COUNTRY", "STATE", list);
		assertEquals(2, some.size());
		assertEquals(2, list.size());
		assertEquals("VIC", some.get("AU|VIC").getValue5());
		assertEquals(0, manager.getRefRltshps(dba, "RCMREGION", "STATE", "COUNTRY", null).size());
	}
}

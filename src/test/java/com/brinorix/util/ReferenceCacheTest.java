/*
 * Fills the in-memory database with configuration, reference code and organisation rows, then
 * initialises RefCodeList and OrgCache, which read the tables at that point. The inserts must
 * therefore come first. The tests then query the two singletons for parameters (with defaults),
 * descriptions per language, ordered code lists, and the organisation hierarchy and its JavaScript
 * form.
 */
package com.brinorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.data.RefCodeUtilBean;

/**
 * The lookups the start-up caches answer: OrgCache (organisation parameters and codes) and
 * RefCodeList (system codes), loaded from the database as hofStartup loads them.
 */
public class ReferenceCacheTest {

	@BeforeClass
	public static void load() throws Exception {
		TestDatabase.start();
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			st.execute("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', 'DECIMALSEPARATOR', ',')");
			st.execute("INSERT INTO OrgVersion (IpOrg, ObjectName, ObjectStatus, ObjectVersion) VALUES (1, 'COLOUR', 'L', '2')");
			// The sort orders put B (1) before R (2), which is the reverse of the insertion order.
			st.execute("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'COLOUR', '2', 'R', 2)");
			st.execute("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode, ScreenSortOrder) VALUES (1, 'COLOUR', '2', 'B', 1)");
			st.execute("INSERT INTO OrgReferenceCode (IpOrg, RefTypeCode, RefVersion, RefCode) VALUES (1, 'COLOUR', '1', 'G')");
			st.execute("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES (1, 'COLOUR', '2', 'R', 'EN', 'Red')");
			st.execute("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES (1, 'COLOUR', '2', 'R', 'FR', 'Rouge')");
			st.execute("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES (1, 'COLOUR', '2', 'B', 'EN', 'Blue')");
			st.execute("INSERT INTO OrgReferenceCodeDesc (IpOrg, RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES (1, 'COLOUR', '1', 'G', 'EN', 'Green')");
			st.execute("INSERT INTO ReferenceCode (RefTypeCode, RefVersion, RefCode) VALUES ('TITLE', '1', 'MR')");
			st.execute("INSERT INTO ReferenceCodeDesc (RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription) VALUES ('TITLE', '1', 'MR', 'EN', 'Mister')");
			// Organisation 7 has itself at level 0 and organisation 8 at level 1 as its parent.
			st.execute("INSERT INTO Organisation (IpOrg, OrgName) VALUES (7, 'Head'), (8, 'Group')");
			st.execute("INSERT INTO OrgLevel (IpOrgClass, OrgLevelCode, OrgLevelIndex, IpOrgSubClass, StartDate, EndDate) VALUES"
				+ " (7, 'Own', 0, 7, DATE '2000-01-01', DATE '9999-12-31'), (7, 'Parent', 1, 8, DATE '2000-01-01', DATE '9999-12-31')");
		}
		RefCodeList.initialise();
		OrgCache.initialise();
	}

	@Test
	public void organisationParametersComeFromTheDatabaseOrTheDefaults() throws Exception {
		OrgCache cache = OrgCache.getInstance();
		// No LANGUAGE row exists, so EN comes from a default; the lower-case name still finds it.
		assertEquals("EN", cache.getOrgParm(1, "language"));
		assertEquals(",", cache.getOrgParm(1, "DECIMALSEPARATOR"));
		// No THOUSANDSEPARATOR row was inserted, so this value is a default too.
		assertEquals(",", cache.getOrgParm(1, "THOUSANDSEPARATOR"));
		// An organisation the cache does not know gives null rather than a default.
		assertNull(cache.getOrgParm(99, "LANGUAGE"));
	}

	@Test
	public void organisationCodesOfTheLiveVersionOnlyInSortOrder() throws Exception {
		OrgCache cache = OrgCache.getInstance();
		assertEquals("Red", cache.getOrgRefCodeDesc(1, "COLOUR", "R"));
		assertEquals("Rouge", cache.getOrgRefCodeDesc(1, "COLOUR", "R", "FR"));
		// A missing description gives an empty string, not null.
		assertEquals("", cache.getOrgRefCodeDesc(1, "COLOUR", "B", "FR"));
		assertEquals("", cache.getOrgRefCodeDesc(1, "COLOUR", "G"));
		ArrayList<RefCodeUtilBean> codes = cache.getOrgRefCodes(1, "COLOUR");
		assertEquals(2, codes.size());
		assertEquals("B", codes.get(0).getValue2());
		assertEquals("R", codes.get(1).getValue2());
	}

	@Test
	public void systemCodesAndLanguages() throws Exception {
		RefCodeList list = RefCodeList.getInstance();
		assertEquals("EN", list.getDefaultLanguage());
		assertEquals("Mister", list.getRefCodeDesc("TITLE", "MR"));
		// An unknown system code also gives an empty string.
		assertEquals("", list.getRefCodeDesc("TITLE", "DR"));
		// a code of a type without relationships still gets its (empty) child array
		assertEquals("var TMR_Array = new Array();\n", list.getJavaScriptChildArray("T", "NONE", "TITLE", "TITLE", null));
	}

	@Test
	public void javaScriptOrgsLeaveOutParentsAndKeepTheCachedHierarchy() throws Exception {
		OrgCache cache = OrgCache.getInstance();
		// The JavaScript lists organisation 7 but not its parent 8.
		String js = cache.getJavaScriptOrgs(7, "org", null, false);
		assertTrue(js, js.contains("'7'"));
		assertFalse(js, js.contains("'8'"));
		// The hierarchy counts both levels, 7 itself and 8, while the parents list holds only 8.
		assertEquals(2, cache.getHierarchy(7).size());
		assertEquals(1, cache.getParents(7).size());
	}
}

/*
 * Checks RefCodeProcess against an in-memory database that is seeded once. Type RCPTYPE has a
 * version 3 marked L and a version 2 marked H, and codes SALES and SALES1 with English
 * descriptions exist under version 3. RefCodeList is reloaded after seeding so it knows those
 * codes. Creating with an explicit code must store the code and its English description under
 * version 3, with the given high value and sort order. Creating without a code must take the code
 * generateRefCode gives. A type with no version row must be refused, with nothing written.
 */
package com.brinorix.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.TestDatabase;
import com.brinorix.data.ReferenceCodeBean;
import com.brinorix.data.ReferenceCodeDescBean;
import com.brinorix.manager.ReferenceCodeManager;
import com.brinorix.util.RefCodeList;

/**
 * RefCodeProcess creates system reference codes under the live version of their type, generating
 * a code from the description that RefCodeList does not know yet when none is given.
 */
public class RefCodeProcessTest extends DatabaseTestCase {

	private final ReferenceCodeManager codes = new ReferenceCodeManager();

	@BeforeClass
	public static void database() throws Exception {
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			// The created code must come out under version 3, the row with status L, not under
			// version 2.
			st.execute("INSERT INTO Version (ObjectName, ObjectStatus, ObjectVersion) VALUES ('RCPTYPE', 'L', '3'), ('RCPTYPE', 'H', '2')");
			st.execute("INSERT INTO ReferenceCode (RefTypeCode, RefVersion, RefCode) VALUES ('RCPTYPE', '3', 'SALES'), ('RCPTYPE', '3', 'SALES1')");
			st.execute("INSERT INTO ReferenceCodeDesc (RefTypeCode, RefVersion, RefCode, LanguageCode, ShortDescription)"
					+ " VALUES ('RCPTYPE', '3', 'SALES', 'EN', 'Sales'), ('RCPTYPE', '3', 'SALES1', 'EN', 'Sales!')");
		}
		// Initialised after the inserts so RefCodeList includes SALES and SALES1, which code
		// generation has to skip.
		RefCodeList.initialise();
	}

	@Test
	public void createsTheCodeAndItsEnglishDescriptionUnderTheLiveVersion() throws Exception {
		// Of the two bounds, only the second, 9, is checked, as the high value. The 4 becomes the
		// screen sort order of both the code and its description.
		assertEquals("EAST", RefCodeProcess.createRefCode(action, "EAST", "RCPTYPE", "East", "Eastern region",
				new BigDecimal("1"), new BigDecimal("9"), 4));

		ArrayList<ReferenceCodeBean> stored = codes.selectReferenceCodes(action, "RCPTYPE");
		// Three codes: the seeded SALES and SALES1 plus the new EAST.
		assertEquals(3, stored.size());
		ReferenceCodeBean code = null;
		for (ReferenceCodeBean each : stored) {
			if (each.getRefCode().equals("EAST")) code = each;
		}
		assertEquals("3", code.getRefVersion());
		// compareTo ignores scale, so a stored 9.00 would still match 9.
		assertEquals(0, new BigDecimal("9").compareTo(code.getRefHighValue()));
		assertEquals(Integer.valueOf(4), code.getScreenSortOrder());

		ReferenceCodeDescBean desc = codes.selectReferenceCodeDesc(action, "RCPTYPE", "EAST");
		assertEquals("3", desc.getRefVersion());
		assertEquals("EN", desc.getLanguageCode());
		assertEquals("East", desc.getShortDescription());
		assertEquals("Eastern region", desc.getLongDescription());
		assertEquals(Integer.valueOf(4), desc.getScreenSortOrder());
	}

	@Test
	public void aGeneratedCodeSkipsTheCodesAlreadyKnown() throws Exception {
		// Punctuation is dropped and the text upper-cased: "North-West!" becomes NORTHWEST. For
		// "sales", SALES and SALES1 are already known, so the next free suffix gives SALES2.
		assertEquals("NORTHWEST", RefCodeProcess.generateRefCode("North-West!", "RCPTYPE"));
		assertEquals("SALES2", RefCodeProcess.generateRefCode("sales", "RCPTYPE"));

		// This overload has no code argument, so the code is generated. It is SALES2 again, which
		// shows that the earlier generateRefCode call did not claim SALES2.
		assertEquals("SALES2", RefCodeProcess.createRefCode(action, null, "RCPTYPE", "Sales", null));
		assertEquals("Sales", codes.selectReferenceCodeDesc(action, "RCPTYPE", "SALES2").getShortDescription());
	}

	@Test
	public void aTypeWithoutALiveVersionIsRefused() throws Exception {
		try {
			RefCodeProcess.createRefCode(action, "X", "NOSUCHTYPE", "X", null);
			fail("created a code of a type without a version");
		} catch (Exception e) {
			// The failure message has to name the type that has no version.
			assertTrue(e.getMessage(), e.getMessage().contains("NOSUCHTYPE"));
		}
		// Confirms the refused create left no description behind.
		assertNull(codes.selectReferenceCodeDesc(action, "NOSUCHTYPE", "X"));
	}
}

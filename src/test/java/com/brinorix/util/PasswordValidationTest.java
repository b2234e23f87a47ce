/*
 * Stores the primary organisation's password rules as Configuration rows and only then initialises
 * OrgCache, which reads the rules at that point. It also registers YFConfigAuthentication as the
 * Authentication implementation used for the different-from-last check. validatePassword returns
 * every status a password earns, in a fixed order, or just OK. generateActionErrors turns those
 * statuses into Struts errors whose keys must exist in ApplicationResources.properties.
 */
package com.brinorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.adapter.YFConfigAuthentication;
import com.brinorix.interfaces.Authentication;
import com.brinorix.util.PasswordValidation.PasswordStatus;

/**
 * Password rules of the primary organisation: at least 6 and at most 10 characters, with a
 * letter, a number, an upper-case and a lower-case letter and a special character, and (for an
 * expired password) different from the last, as the registered Authentication tells.
 */
public class PasswordValidationTest {

	@BeforeClass
	public static void load() throws Exception {
		TestDatabase.start();
		// The on values are spelled Yes, true, TRUE and yes, and every rule is enforced in the
		// tests below, so each spelling counts as on.
		String[][] rules = { { "PASSWORDLENGTH", "6" }, { "PASSWORDMAXLENGTH", "10" }, { "PASSWORDINCLUDELETTER", "Yes" },
			{ "PASSWORDINCLUDENUMBER", "true" }, { "PASSWORDINCLUDEUPPERCASE", "TRUE" }, { "PASSWORDINCLUDELOWERCASE", "yes" },
			{ "PASSWORDINCLUDESPECIAL", "true" }, { "PASSWORDDIFFERENTFROMLAST", "true" } };
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			for (String[] rule : rules) {
				st.execute("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (1, 'SYSTEM', '"
					+ rule[0] + "', '" + rule[1] + "')");
			}
		}
		OrgCache.initialise();
		// Maps the Authentication interface name to the implementation class that BOFinder should
		// create for it.
		BOFinder.getInstance().add(Authentication.class.getName(), YFConfigAuthentication.class.getName());
	}

	private static List<PasswordStatus> check(String password) {
		// A false last argument means the password is not expired, so the different-from-last rule
		// is not checked.
		return Arrays.asList(PasswordValidation.validatePassword(null, null, password, false));
	}

	@Test
	public void eachRuleRefusesAPasswordThatBreaksIt() {
		// Seven characters with an upper-case letter, a lower-case letter, a digit and a special
		// character meet every rule.
		assertEquals(Arrays.asList(PasswordStatus.OK), check("Abc12!x"));
		// Four characters is below the minimum of 6. All the other rules hold, so only TOOSHORT is
		// reported.
		assertEquals(Arrays.asList(PasswordStatus.TOOSHORT), check("Ab1!"));
		assertEquals(Arrays.asList(PasswordStatus.TOOLONG), check("Abcdef123!xy"));
		// Without any letter, three statuses come together, in this order.
		assertEquals(Arrays.asList(PasswordStatus.NOLETTERS, PasswordStatus.NOUPPERCASE, PasswordStatus.NOLOWERCASE),
			check("123456!"));
		assertEquals(Arrays.asList(PasswordStatus.NONUMBER), check("Abcdefg!"));
		assertEquals(Arrays.asList(PasswordStatus.NOUPPERCASE), check("abcdef1!"));
		assertEquals(Arrays.asList(PasswordStatus.NOLOWERCASE), check("ABCDEF1!"));
		assertEquals(Arrays.asList(PasswordStatus.NOSPECIAL), check("Abcdef12"));
		// A null password gives a status instead of an exception.
		assertEquals(Arrays.asList(PasswordStatus.UNKNOWNREASON), check(null));
		assertEquals(10, PasswordValidation.maximumPasswordLength());
		assertTrue(PasswordValidation.requiresSpecialCharacter());
	}

	@Test
	public void anExpiredPasswordMustDifferFromTheLast() {
		// admin@localhost's password is admin
		assertTrue(Arrays.asList(PasswordValidation.validatePassword(null, "admin@localhost", "admin", true))
			.contains(PasswordStatus.NOTDIFFERENT));
		// The same password is not compared with the last one when it has not expired.
		assertFalse(Arrays.asList(PasswordValidation.validatePassword(null, "admin@localhost", "admin", false))
			.contains(PasswordStatus.NOTDIFFERENT));
		// A password that differs from the last and meets every rule gives OK alone.
		assertArrayEquals(new PasswordStatus[] { PasswordStatus.OK },
			PasswordValidation.validatePassword(null, "admin@localhost", "Admin12!", true));
	}

	@Test
	public void errorsCarryTheMessageKeysOfTheReasons() throws Exception {
		// No error object is built when the only status is OK.
		assertNull(PasswordValidation.generateActionErrors(new PasswordStatus[] { PasswordStatus.OK }));
		// The expected keys below hold no entry for OK or UNKNOWNREASON, so those statuses add no
		// error.
		ActionErrors errors = PasswordValidation.generateActionErrors(PasswordStatus.values());
		Properties messages = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/brinorix/ApplicationResources.properties")) {
			messages.load(in);
		}
		List<String> keys = new ArrayList<String>();
		for (Iterator<?> i = errors.get(); i.hasNext();) {
			ActionError error = (ActionError) i.next();
			assertTrue(error.getKey(), messages.containsKey(error.getKey()));
			// Message arguments are appended as a list; for example, the length keys carry their
			// limits as [6] and [10].
			keys.add(error.getKey() + (error.getValues() == null ? "" : Arrays.asList(error.getValues())));
		}
		assertEquals(Arrays.asList("mi.text.passwordnchar[6]", "mi.text.passwordlessthannchar[10]",
			"mi.text.passwordmustincludeuppercaseletter", "mi.text.passwordmustincludelowercaseletter",
			"mi.text.passwordmustincludenumber", "mi.text.passwordmustincludeletter",
			"mi.text.passwordmustincludespecialcharacter", "mi.text.passworddifferentfromlast"), keys);
	}
}

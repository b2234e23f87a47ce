/*
 * Covers the static password helpers of DBConnectionManager and shows that the application pool
 * opens with a password given in encrypted form. Encryption is randomised: the same clear text
 * gives a different cipher text on each call, yet both decrypt back to it.
 */
package com.brinorix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.sql.ResultSet;

import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.util.DBAction;

/**
 * Stored passwords (the pool's JDBCPassword with JDBCPasswordEncrypted, data source and LDAP
 * passwords) are encrypted and decrypted with the pool's key.
 */
public class PasswordCryptoTest {

	@Test
	public void passwordsRoundTripWithAFreshCipherTextEachTime() throws Exception {
		String first = DBConnectionManager.encryptPassword("s3cret");
		String second = DBConnectionManager.encryptPassword("s3cret");
		assertNotEquals("s3cret", first);
		assertNotEquals(first, second);
		assertEquals("s3cret", DBConnectionManager.decryptPassword(first));
		assertEquals("s3cret", DBConnectionManager.decryptPassword(second));
	}

	@Test
	public void theApplicationPoolOpensWithAnEncryptedPassword() throws Exception {
		TestDatabase.load(TestDatabase.MEMORY_URL);
		// The SA password is given to the pool only in encrypted form. Reading the seeded
		// organisation name afterwards proves that the pool decrypted it and connected.
		DBConnectionManager.getInstance().initialiseAppPool(1, 2, 300000L, 14400000L, "org.hsqldb.jdbc.JDBCDriver",
			TestDatabase.MEMORY_URL, "SA", DBConnectionManager.encryptPassword(""), true, 20, 0, null, false, false, false);
		DBAction action = new DBAction("PasswordCryptoTest");
		try {
			action.setStmtString("SELECT OrgName FROM Organisation WHERE IpOrg = 1");
			ResultSet rs = action.doSelect();
			rs.next();
			assertEquals("Default Organisation", rs.getString(1));
			action.closeResultSet(rs);
		} finally {
			// Released in finally so that a failed assertion does not keep the pool connection.
			action.disconnect();
		}
	}
}

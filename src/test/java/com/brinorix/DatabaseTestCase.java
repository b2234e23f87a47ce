/*
 * JUnit base class. The shared database is started before each subclass's first test, and each
 * test gets a new DBAction in action before it runs.
 */
package com.brinorix;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import com.brinorix.util.DBAction;

/**
 * Base of the tests that work on the shipped schema: the database is started once, and each test
 * gets its own DBAction, disconnected (so rolled back) after it.
 */
public abstract class DatabaseTestCase {

	/** The test's DBAction, opened before and disconnected after each test */
	protected DBAction action;

	@BeforeClass
	public static void startDatabase() throws Exception {
		TestDatabase.start();
	}

	@Before
	public void connect() throws Exception {
		action = new DBAction();
	}

	@After
	public void rollBack() throws Exception {
		// This runs even after a failed test, so uncommitted fixture rows never reach the next
		// test.
		action.disconnect();
	}
}

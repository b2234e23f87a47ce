/*
 * Helpers that seed the in-memory test database and run a stored report the way the web layer
 * does. start brings up the database, applies the seed SQL and then builds the organisation cache.
 * load reads a report definition and prompt fills in its prompt filters. run builds a session for
 * a fixed person and organisation, runs the report and turns its raw data into lists, so tests can
 * compare them with rows(...).
 */
package com.brinorix.report.result;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.brinorix.TestDatabase;
import com.brinorix.data.OrganisationBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.process.MIReportProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.report.ReportContextSessionImpl;
import com.brinorix.util.OrgCache;

/**
 * Runs reports of the shipped database as the web application does: loaded by
 * MIReportProcess.loadReport, in a session context, through ReportRunner.
 */
final class ReportRunSupport {

	private ReportRunSupport() {
	}

	/** Starts the database (running the statements, committed) and the organisation cache. */
	static void start(String... statements) throws Exception {
		TestDatabase.start();
		sql(statements);
		// The cache is built after the statements run, so it is loaded from the seeded rows.
		OrgCache.initialise();
	}

	static void sql(String... statements) throws Exception {
		// Each call opens its own connection and runs the statements in the given order. The first
		// statement that fails throws, and the statements after it are not run.
		try (Connection c = TestDatabase.connect(TestDatabase.MEMORY_URL); Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	static ReportWrapperBean load(int reportId) throws Exception {
		return MIReportProcess.loadReport(null, reportId);
	}

	/** Gives a prompt filter of the report a value, as a user does. */
	static void prompt(ReportWrapperBean report, int filterId, String value) {
		// The stored filter is copied, so the report's own filter keeps no value. The prompt map
		// is keyed by filter id, so a second prompt for the same filter replaces the first.
		ReportFilterBean prompt = report.getFilters().get(filterId).duplicate();
		prompt.setValueDataOne(value);
		report.getPromptFilters().put(filterId, prompt);
	}

	/** Runs the report as person 5 of organisation 1; the rows of its result, null when it has none. */
	static List<List<Object>> run(ReportWrapperBean report) throws Exception {
		return run(report, ReportRunner.RunMode.Report);
	}

	/** Runs the report in a run mode as person 5 of organisation 1; the rows of its result, null when it has none. */
	static List<List<Object>> run(ReportWrapperBean report, ReportRunner.RunMode mode) throws Exception {
		SessionBean session = new SessionBean();
		OrganisationBean org = new OrganisationBean();
		org.setIpOrg(1);
		session.setOrgBean(org);
		PersonBean person = new PersonBean();
		person.setIpPerson(5);
		session.setPrsnBean(person);
		ReportContextSessionImpl context = new ReportContextSessionImpl(report, "localhost", mode, session);
		// A non-null return from runReport means there are errors to show, and this fails the
		// test.
		if (new ReportRunner(context).runReport() != null) throw new AssertionError("errors to show");
		// A run that ends in a run error leaves no result set, and callers then check getRunError.
		if (report.getResultSet() == null) return null;
		List<List<Object>> rows = new ArrayList<List<Object>>();
		// Arrays.asList wraps each row, so the whole result compares with rows(...) element by
		// element. BigDecimal equality depends on scale, so "14.50" does not equal "14.5".
		for (Object[] row : report.getResultSet().getRawData()) rows.add(Arrays.asList(row));
		return rows;
	}

	static List<List<Object>> rows(Object[]... rows) {
		List<List<Object>> list = new ArrayList<List<Object>>();
		for (Object[] row : rows) list.add(Arrays.asList(row));
		return list;
	}
}

/*
 * Tests the CSV and JDBC source platforms: who is offered them, the ReportViewSourceBean they
 * build and how they validate inputs. loadCaches adds a JDBCONLY configuration row for org 2 and
 * then initialises OrgCache, so the cache is loaded with that row in place. session builds a
 * minimal SessionBean whose role carries "right:code" functions, which the CSV platform checks.
 * createReportViewSourceBean turns a CreateSimpleSourceModel and a session into a source.
 * validateParameters and validateConnection each return a map from input key to message that is
 * empty when nothing is wrong.
 */
package com.brinorix.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.DatabaseTestCase;
import com.brinorix.data.AccessClassListBean;
import com.brinorix.data.OrganisationBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.models.source.CreateSimpleSourceModel;
import com.brinorix.mi.models.source.SourcePlatformInputModel;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;

/**
 * The source platforms: who is offered the CSV platform, the source a platform makes from the
 * user's inputs, and the checks of the inputs and of the connection.
 */
public class SourcePlatformTest extends DatabaseTestCase {

	@BeforeClass
	public static void loadCaches() throws Exception {
		DBAction db = new DBAction();
		db.prepareStatement("INSERT INTO Configuration (IpOrg, ConfigTypeCode, ConfigCode, ConfigData) VALUES (2, 'SYSTEM', 'JDBCONLY', 'TRUE')").executeUpdate();
		// The insert is committed before OrgCache.initialise, so the cache reads org 2's JDBCONLY
		// flag when it loads.
		db.commit();
		db.disconnect();
		OrgCache.initialise();
	}

	/** A session in org ipOrg whose role has the given functions, each "right:code" */
	private static SessionBean session(Integer ipOrg, String... functions) {
		SessionBean sb = new SessionBean();
		// Both org values of the role are ipOrg, and the remaining constructor values are the same
		// for every session.
		StaffMemberRoleBean role = new StaffMemberRoleBean(ipOrg, ipOrg, "ANALYST", 101, null, null, "OWN", null, null);
		ArrayList<AccessClassListBean> list = new ArrayList<AccessClassListBean>();
		for (String f : functions) {
			// Each function is split on its first colon into right and code, e.g. "C:DATASOURCE"
			// gives C and DATASOURCE, with the whole string kept as the third value. A string
			// without a colon throws ArrayIndexOutOfBoundsException.
			list.add(new AccessClassListBean(f.split(":")[0], f.split(":")[1], f));
		}
		role.setFunctions(list);
		sb.setCurrRole(role);
		OrganisationBean org = new OrganisationBean();
		org.setIpOrg(ipOrg);
		sb.setOrgBean(org);
		// The organisation bean and the person-search org both use ipOrg, so org-level rules such
		// as JDBCONLY are looked up for that org.
		sb.setPersonSearchIpOrg(ipOrg);
		return sb;
	}

	@Test
	public void csvIsOfferedOnlyWhenEveryRuleAllows() {
		CSVSourcePlatformImplementation csv = new CSVSourcePlatformImplementation();
		// The CSV platform needs create right (C) on DATASOURCE or DATASOURCEADMIN, R on
		// EXCELREPORTS and an org without JDBCONLY. Each assertFalse removes one of these, and a
		// session with no role fails too.
		assertTrue(csv.isSourcePlatformAllowed(session(1, "C:DATASOURCE", "R:EXCELREPORTS")));
		assertTrue(csv.isSourcePlatformAllowed(session(1, "C:DATASOURCEADMIN", "R:EXCELREPORTS")));
		assertFalse("read right only", csv.isSourcePlatformAllowed(session(1, "R:DATASOURCE", "R:EXCELREPORTS")));
		assertFalse("no Excel reports", csv.isSourcePlatformAllowed(session(1, "C:DATASOURCE")));
		assertFalse("JDBCONLY", csv.isSourcePlatformAllowed(session(2, "C:DATASOURCE", "R:EXCELREPORTS")));
		assertFalse("no role", csv.isSourcePlatformAllowed(new SessionBean()));
		// The JDBC platform is offered even to an empty session with no role.
		assertTrue(new JDBCSourcePlatformImplementation().isSourcePlatformAllowed(new SessionBean()));
	}

	@Test
	public void makesTheSourceFromTheInputs() throws Exception {
		CreateSimpleSourceModel model = new CreateSimpleSourceModel();
		model.setSourceName("Sales");
		model.setConnectionMethodCode("CSV");
		model.setDatabaseTypeCode("GENERICJDBC");
		// Five inputs are mapped to bean fields, with SCHEMA becoming DatabasePath. The Boolean
		// USESCHEMA and the Integer ROWS show how values that are not strings are kept.
		model.setCustomParameters(Arrays.asList(new SourcePlatformInputModel("USERNAME", "sa"),
			new SourcePlatformInputModel("PASSWORD", null), new SourcePlatformInputModel("SCHEMA", "PUBLIC"),
			new SourcePlatformInputModel("CONNECTIONDRIVER", "org.hsqldb.jdbc.JDBCDriver"),
			new SourcePlatformInputModel("DATABASEURL", "jdbc:hsqldb:mem:x"),
			new SourcePlatformInputModel("USESCHEMA", Boolean.TRUE), new SourcePlatformInputModel("ROWS", 5)));
		SessionBean sb = session(1);
		// The fifteenth constructor value, "AET", becomes the source's time zone while the session
		// has no person bean.
		sb.setOrgBean(new OrganisationBean(1, null, null, null, null, null, null, null, null, null, null, null, null, null, "AET", null));

		ReportViewSourceBean source = new CSVSourcePlatformImplementation().createReportViewSourceBean(model, sb);
		// The description comes out as an empty string rather than null, since String.join would
		// print "null". IpOrg is taken from the session's organisation.
		assertEquals("Sales|||CSV|GENERICJDBC|sa|PUBLIC|org.hsqldb.jdbc.JDBCDriver|jdbc:hsqldb:mem:x|AET|1",
			String.join("|", source.getSourceName(), source.getSourceDescription(), "", source.getConnectionMethodCode(),
				source.getDatabaseTypeCode(), source.getUserName(), source.getDatabasePath(), source.getConnectionDriver(),
				source.getDatabaseURL(), source.getLocalTimezoneCode(), String.valueOf(source.getIpOrg())));
		// A null PASSWORD is still stored in encrypted form and decrypts to the empty string.
		assertEquals("", DBConnectionManager.decryptPassword(source.getPassword()));
		// For these inputs the connection and limit values are min 1, max 5, refresh 3, timeout
		// 180, max rows 0 and flags 3.
		assertEquals(Arrays.asList(1, 5, 3, 180, 0, 3), Arrays.asList(source.getMinConnections(), source.getMaxConnections(),
			source.getConnectionRefreshTime(), source.getConnectionTimeOut(), source.getMaxRowCount(), source.getPermittedFlags()));
		assertEquals("UNSECURE SYSTEM ENDOFSESSION GENERICUSER", source.getAccessCode() + " " + source.getAuthenticateTypeCode()
			+ " " + source.getCloseSessionCode() + " " + source.getConnectionTypeCode());
		ArrayList<ReportViewSourceParameterBean> parameters = source.getParameterList();
		// Only the two inputs not mapped to bean fields become parameters, and they keep the order
		// they had in the model.
		assertEquals(2, parameters.size());
		// The Boolean TRUE is stored as TEXT with the value "true".
		assertEquals("TEXT USESCHEMA true", parameters.get(0).getParameterTypeCode() + " " + parameters.get(0).getParameterKey()
			+ " " + parameters.get(0).getParameterValue());
		// The Integer input gets a parameter entry but no value.
		assertNull("neither text nor a choice", parameters.get(1).getParameterValue());

		PersonBean person = new PersonBean();
		person.setLocalTimeZoneCode("Europe/Paris");
		sb.setPrsnBean(person);
		// With custom parameters set to null, the platform leaves the parameter list null rather
		// than empty.
		model.setCustomParameters(null);
		source = new JDBCSourcePlatformImplementation().createReportViewSourceBean(model, sb);
		// The person's time zone wins over the organisation's "AET".
		assertEquals("Europe/Paris", source.getLocalTimezoneCode());
		assertNull("no inputs, no parameter list", source.getParameterList());
	}

	@Test
	public void checksTheNameAndTheConnection() {
		JDBCSourcePlatformImplementation jdbc = new JDBCSourcePlatformImplementation();
		CreateSimpleSourceModel model = new CreateSimpleSourceModel();
		// An empty model fails only on SOURCENAME. The connection inputs are not checked by
		// validateParameters.
		assertEquals(Collections.singletonMap("SOURCENAME", "A value is required."), jdbc.validateParameters(model));
		model.setSourceName("Local");
		assertTrue(jdbc.validateParameters(model).isEmpty());

		model.setCustomParameters(Arrays.asList(new SourcePlatformInputModel("CONNECTIONDRIVER", "org.hsqldb.jdbc.JDBCDriver"),
			new SourcePlatformInputModel("CONNECTIONSTRING", "jdbc:hsqldb:mem:local"), new SourcePlatformInputModel("USERNAME", "SA")));
		// The driver, connection string and user open an in-memory HSQLDB database, so no errors
		// come back.
		assertTrue(jdbc.validateConnection(model).isEmpty());
		model.setCustomParameters(Arrays.asList(new SourcePlatformInputModel("CONNECTIONDRIVER", "org.hsqldb.jdbc.JDBCDriver"),
			new SourcePlatformInputModel("CONNECTIONSTRING", "jdbc:other:x")));
		Map<String, String> errors = jdbc.validateConnection(model);
		// A URL the driver refuses is reported under CONNECTION, with the exception's toString
		// appended to the fixed message.
		assertEquals("The connection could not be made: java.lang.Exception: The driver does not accept the connection string",
			errors.get("CONNECTION"));
	}
}

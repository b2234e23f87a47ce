/*
 * Runs CreateDataSource in a separate java process on properties text taken from
 * src/main/config/datasource.properties, then checks its exit code, its output and the rows it
 * wrote. createDatabase loads one HSQLDB file database in a temp directory and points the
 * example's DatabaseName at it. Each test varies that text by string replacement, so every
 * replaced fragment must stay in the shipped file, or the run gets the unchanged text. rows reads
 * the database over JDBC after the child has exited. The exit codes checked are 0 for success, 1
 * with no file, 2 for property errors and 3 for an ORACLE database type.
 */
package com.brinorix.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinorix.TestDatabase;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.olap.XMLAAction;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.DBAction;

/**
 * CreateDataSource as the README runs it: a JVM of its own, a properties file, an HSQLDB file
 * database made from the shipped script, and the exit code.
 */
public class CreateDataSourceTest {

	private static File dir;
	private static String url;
	private static String example;

	@BeforeClass
	public static void createDatabase() throws Exception {
		dir = Files.createTempDirectory("cds").toFile();
		// shutdown=true makes HSQLDB close the database and release its files when this JVM's last
		// connection closes, before the child process opens them.
		url = "jdbc:hsqldb:file:" + dir + "/app" + TestDatabase.URL_SETTINGS + ";shutdown=true";
		TestDatabase.load(url);
		// Only the DatabaseName line is rewritten. Everything else is the shipped example, which
		// describes a source called Warehouse.
		example = new String(Files.readAllBytes(new File("src/main/config/datasource.properties").toPath()), StandardCharsets.UTF_8)
			.replace("DatabaseName=target/db/app", "DatabaseName=" + dir + "/app");
	}

	/** Runs the tool on a file with the given text; returns its exit code and what it printed. */
	private static String[] run(String properties) throws Exception {
		// The child uses this JVM's java binary and the surefire test class path, or
		// java.class.path when that property is unset, so it sees the same classes as the tests.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), CreateDataSource.class.getName()));
		// A null properties text runs the tool with no argument, which the missing-properties test
		// expects to exit with 1.
		if (properties != null) {
			File file = new File(dir, "source.properties");
			Files.write(file.toPath(), properties.getBytes(StandardCharsets.UTF_8));
			command.add(file.getPath());
		}
		// Error output is merged into standard output, and all of it is read before waitFor, so
		// messages are captured and the child cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(process.waitFor()), output };
	}

	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = TestDatabase.connect(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	@Test
	public void createsAndThenReplacesTheSourceWithItsFilters() throws Exception {
		String[] result = run(example);
		// The tool's output is the assertion message, so a failing exit code shows what it
		// printed.
		assertEquals(result[1], "0", result[0]);
		// The example sets ReplaceExisting true, so a first run on an empty database warns and
		// then creates Warehouse.
		assertTrue(result[1], result[1].contains("Warning: ReplaceExisting is true, but no existing data source was found: Warehouse"));
		assertEquals(Arrays.asList("Warehouse|JDBC|SA|PUBLIC|5000|1|2|GMT|GENERICJDBC"), rows("SELECT SourceName || '|' || ConnectionMethodCode"
			+ " || '|' || UserName || '|' || DatabasePath || '|' || MaxRowCount || '|' || PermittedFlags || '|' || LoggingLevelCode"
			+ " || '|' || LocalTimezoneCode || '|' || DatabaseTypeCode FROM ReportViewSource WHERE SourceName = 'Warehouse'"));
		// The new source has SourceId 1 in the fresh database. ORDER BY 1 sorts the key=value
		// strings so their order is fixed.
		assertEquals(Arrays.asList("CONNECTIONSTRING=jdbc:hsqldb:file:target/db/warehouse", "USESCHEMA=true",
			"YF_DRIVER_SELECTION=org.hsqldb.jdbc.JDBCDriver"), rows("SELECT ParameterKey || '=' || ParameterValue FROM ReportViewSourceParameter WHERE SourceId = 1 ORDER BY 1"));
		assertEquals(Arrays.asList("REGION"), rows("SELECT RefCode FROM OrgReferenceCode WHERE RefTypeCode = 'FILTERREFTYPE'"));
		// Joins each report task with its text, parameter and SOURCEFILTER schedule. COALESCE
		// prints '-' for a null priority or frequency code, since concatenating a null would blank
		// the whole row.
		String tasks = "SELECT t.ShortDescription || '|' || t.StatusCode || '|' || COALESCE(t.PriorityCode, '-') || '|' || d.DataChunk"
			+ " || '|' || p.ParameterValue || '|' || s.FrequencyTypeCode || '|' || COALESCE(s.FrequencyCode, '-') || '|' || s.FrequencyUnit"
			+ " || '|' || s.ScheduledLocalRunTime FROM ReportTask t JOIN TextData d ON d.TextId = t.TextId"
			+ " JOIN ReportTaskParameter p ON p.TaskId = t.TaskId JOIN TaskSchedule s ON s.ScheduleUnitId = t.TaskId"
			+ " AND s.ScheduleSubjectCode = 'SOURCEFILTER' AND s.ScheduleUnitCode = 'REPORTTASKID' ORDER BY t.TaskId";
		// ScheduledLocalRunTime counts seconds after midnight, e.g. "6:30 AM" gives 6×3600 + 30×60
		// = 23400.
		List<String> created = Arrays.asList(
			"Active regions|OPEN|-|SELECT RegionCode, RegionName FROM Region WHERE Active = 1|1|WEEKLY|-|1|23400",
			"Products|OPEN|USERREFRESH|SELECT ProductCode, ProductName FROM Product|1|QUARTERLY|TWO|1|82800");
		assertEquals(created, rows(tasks));

		// The second run changes the description and moves the first filter from 6:30 AM to 12:15
		// AM, which is 15×60 = 900 seconds.
		result = run(example.replace("Orders warehouse", "Orders warehouse, moved").replace("6:30 AM", "12:15 AM"));
		assertEquals(result[1], "0", result[0]);
		// Replacing keeps SourceId 1 and the count of three parameters, so the old parameters are
		// replaced rather than added to.
		assertTrue(result[1], result[1].contains("Replacing existing data source: Warehouse"));
		assertEquals(Arrays.asList("1|Orders warehouse, moved"), rows("SELECT SourceId || '|' || SourceDescription FROM ReportViewSource WHERE SourceName = 'Warehouse'"));
		assertEquals(Arrays.asList("3"), rows("SELECT COUNT(*) FROM ReportViewSourceParameter WHERE SourceId = 1"));
		// EndDate before 9999-12-31 picks the ended tasks: both earlier filter tasks are closed
		// with SOURCEREPLACED.
		assertEquals(Arrays.asList("SOURCEREPLACED", "SOURCEREPLACED"), rows("SELECT StatusCode FROM ReportTask WHERE EndDate < DATE '9999-12-31' ORDER BY TaskId"));
		// Only two rows come back, both OPEN, and they match the first run's except for the new
		// 900 run time.
		assertEquals(Arrays.asList(created.get(0).replace("23400", "900"), created.get(1)), rows(tasks));
	}

	@Test
	public void anXmlaSourceIsStoredAsXmlaolapAndThePoolOpensIt() throws Exception {
		// a database of its own: this JVM's pool holds it open after the run
		String database = Files.createTempDirectory("cds") + "/app", xmlaUrl = "jdbc:hsqldb:file:" + database + TestDatabase.URL_SETTINGS;
		// shutdown=true only while loading, so the child can open the files. The pool later opens
		// the same database with plain xmlaUrl.
		TestDatabase.load(xmlaUrl + ";shutdown=true");
		// Rewrites the example into an XMLA source that uses the file OLAP driver, an example cube
		// on the class path and the catalog Example.
		String[] result = run(example.replace("DatabaseName=" + dir + "/app", "DatabaseName=" + database)
			.replace("ConnectionMethod=JDBC", "ConnectionMethod=XMLA\nConnectionDatasource=Example")
			.replace("org.hsqldb.jdbc.JDBCDriver", "com.brinorix.mi.olap.example.FileOlapDriver")
			.replace("jdbc:hsqldb:file:target/db/warehouse", "jdbc:fileolap:classpath:olap/example-cube.txt").replace("Schema=PUBLIC", "Schema=Example"));
		assertEquals(result[1], "0", result[0]);

		// The child has exited, so this JVM's pool can open the database it wrote.
		TestDatabase.openAppPool(xmlaUrl);
		DBAction db = new DBAction();
		try {
			ReportViewSourceBean source = new ReportViewSourceManager().selectReportViewSource(db, "Warehouse", true);
			assertEquals("XMLAOLAP", source.getConnectionMethodCode());
			// ConnectionMethod XMLA is stored as XMLAOLAP with MaxRowCount 0, where the JDBC run
			// stores 5000.
			assertEquals(Integer.valueOf(0), source.getMaxRowCount());
			assertEquals("Example", DBConnectionManager.getInstance().getXMLAInfo(source.getSourceId()).getCatalog());
			XMLAAction olap = new XMLAAction(db, source.getSourceId(), "test");
			// Axis 1 is the ROWS axis, and the example cube gives it two region members.
			assertEquals(2, olap.executeQuery("SELECT {[Measures].[Sales]} ON COLUMNS, [Region].Members ON ROWS FROM [Sales]").getAxes().get(1).getPositionCount());
			olap.disconnect();
		} finally {
			db.disconnect();
		}
	}

	@Test
	public void aBlankDatabasePortOpensTheFileDatabase() throws Exception {
		String database = Files.createTempDirectory("cds") + "/app";
		TestDatabase.load("jdbc:hsqldb:file:" + database + TestDatabase.URL_SETTINGS + ";shutdown=true");
		// A DatabasePort line with only a blank value must still let the tool open the file
		// database and exit with 0.
		String[] result = run(example.replace("DatabaseName=" + dir + "/app", "DatabaseName=" + database + "\nDatabasePort= "));
		assertEquals(result[1], "0", result[0]);
	}

	@Test
	public void missingOrInvalidPropertiesExitWith2() throws Exception {
		// Each case holds the text to replace, its replacement and the message expected in the
		// output. SourceFilters indexes count from 0, so SourceFilters.0 is the first filter.
		String[][] cases = {
			{ "DataSourceName=Warehouse\n", "", "Missing property: DataSourceName" },
			{ "ConnectionMethod=JDBC", "ConnectionMethod=ODBC", "Invalid property: ConnectionMethod" },
			{ "DatabaseType=HSQLDB", "DatabaseType=SQLSERVER\nAuthentication=Windows", "Missing property: LogonDomain" },
			{ "Frequency=Quarterly", "Frequency=Hourly", "Invalid property: SourceFilters.1.Frequency" },
			{ "Month=2", "Month=4", "Invalid property: SourceFilters.1.Month" },
			{ "6:30 AM", "13:30 AM", "Invalid property: SourceFilters.0.RunTime" } };
		for (String[] c : cases) {
			String[] result = run(example.replace(c[0], c[1]));
			assertEquals(result[1], "2", result[0]);
			assertTrue(result[1], result[1].contains(c[2]));
		}
		// With no file argument the exit code is 1, and the output is not checked.
		assertEquals("1", run(null)[0]);
	}

	@Test
	public void aDatabaseItCannotOpenExitsWith3() throws Exception {
		// An ORACLE database type exits with 3 and prints an Invalid property message for
		// DatabaseType.
		String[] result = run(example.replace("DatabaseType=HSQLDB", "DatabaseType=ORACLE"));
		assertEquals(result[1], "3", result[0]);
		assertTrue(result[1], result[1].contains("Invalid property: DatabaseType"));
	}
}

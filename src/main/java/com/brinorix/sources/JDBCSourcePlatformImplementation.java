/*
 * Describes the generic JDBC source platform: fixed display details (code JDBC, DATASOURCE type,
 * position 1, resource texts) and five text inputs for driver, connection string, user name,
 * password and schema. validateConnection adds to the base class's checks by loading the named
 * driver class, connecting once with the user and password as login properties, and closing the
 * connection again. Every failure in that sequence is caught and reported as one CONNECTION error
 * rather than thrown.
 */
package com.brinorix.sources;

import com.brinorix.mi.interfaces.UserInputParameters;
import com.brinorix.mi.models.source.CreateSimpleSourceModel;
import com.brinorix.pool.JDBCMetaData;
import com.brinorix.util.UtilString;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A data source reached through a JDBC driver (database type GENERICJDBC): the user gives the
 * driver class, the connection string, the user name and password and, optionally, a schema. The
 * connection string is kept as the CONNECTIONSTRING parameter the pool builds its URL from. The
 * connection is checked by opening it once.
 */
public class JDBCSourcePlatformImplementation extends BaseSourcePlatform implements UserInputParameters {

	private static final Logger log = Logger.getLogger(JDBCSourcePlatformImplementation.class.getName());

	/**
	 * Shared by all instances and unmodifiable; the unique keys here are the ones
	 * validateConnection reads from the model.
	 */
	private static final List<Parameter> PARAMETERS = Collections.unmodifiableList(Arrays.asList(
		new Parameter("CONNECTIONDRIVER", "Driver class", TYPE_TEXT, DISPLAY_LONGTEXT, null, null),
		new Parameter(JDBCMetaData.CONNECTIONSTRING, "Connection string", TYPE_TEXT, DISPLAY_LONGTEXT, null, null),
		new Parameter("USERNAME", "User name", TYPE_TEXT, DISPLAY_MEDIUMTEXT, null, null),
		new Parameter("PASSWORD", "Password", TYPE_PASSWORD, DISPLAY_MEDIUMTEXT, null, null),
		new Parameter("SCHEMA", "Schema", TYPE_TEXT, DISPLAY_MEDIUMTEXT, null, null)));

	public String getSourceConnectionMethodCode() {
		return "JDBC";
	}

	public SourcePlatformTypes getSourcePlatformType() {
		return SourcePlatformTypes.DATASOURCE;
	}

	public String getConnectionDisplayName() {
		return UtilString.getResourceString("mi.text.jdbc");
	}

	public String getConnectionDisplayIcon() {
		return "connection_type_jdbc";
	}

	public String getConnectionShortDisplayDescription() {
		return null;
	}

	public String getConnectionLongDisplayDescription() {
		return UtilString.getResourceString("mi.text.jdbc.data.source.create");
	}

	public Integer getConnectionDisplayOrder() {
		return 1;
	}

	public String getSourceClassName() {
		return this.getClass().getName();
	}

	public List<Parameter> getParameters() {
		return PARAMETERS;
	}

	public Parameter getParameter(String key) {
		// Linear search by unique key; an unknown key gives null.
		for (Parameter p : PARAMETERS) {
			if (p.getUniqueKey().equals(key)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * No parameter depends on another.
	 */
	public boolean hasDependentParameters(String key) {
		return false;
	}

	/**
	 * Opens a connection with the driver, connection string, user name and password given, and
	 * closes it again. Any failure is returned under the code CONNECTION.
	 */
	@Override
	public Map<String, String> validateConnection(CreateSimpleSourceModel createSourceModel) {
		// Starts from the base class's errors so both sets of messages reach the user.
		Map<String, String> errors = super.validateConnection(createSourceModel);
		Connection connection = null;
		try {
			// The driver is instantiated directly from its class name, not looked up through
			// DriverManager; a missing or wrong class name throws here and is caught below.
			Driver driver = (Driver) Class.forName((String) createSourceModel.getCustomParameterValue("CONNECTIONDRIVER"))
				.getDeclaredConstructor().newInstance();
			Properties login = new Properties();
			for (String key : new String[] { "USERNAME", "PASSWORD" }) {
				Object value = createSourceModel.getCustomParameterValue(key);
				if (value != null) {
					// Maps the inputs to the standard JDBC login properties "user" and "password";
					// an unset value is left out instead of being sent as empty.
					login.setProperty("USERNAME".equals(key) ? "user" : "password", value.toString());
				}
			}
			connection = driver.connect((String) createSourceModel.getCustomParameterValue(JDBCMetaData.CONNECTIONSTRING), login);
			if (connection == null) {
				// Driver.connect returns null, not an exception, when the URL is not one the
				// driver handles, so that case is turned into a failure here.
				throw new Exception("The driver does not accept the connection string");
			}
		} catch (Throwable e) {
			log.info("Connection test failed: " + e);
			errors.put("CONNECTION", UtilString.getResourceString("error.connection", new Object[] { e.toString() }));
		} finally {
			try {
				// The test connection is always closed; a failure while closing is only logged and
				// adds no error.
				if (connection != null) connection.close();
			} catch (Exception e) {
				log.error(e, e);
			}
		}
		return errors;
	}
}

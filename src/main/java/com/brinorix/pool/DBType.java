/*
 * Detects a JDBC source's database product, and hands out the parameter description and
 * authentication adapter for a source's codes. The constructor splits each constant's
 * comma-separated lists once, lowercasing the URL and product prefixes. inspectDriver then tries
 * URL prefix, reported product name and exact driver class, in that order. Within each step the
 * first constant in declaration order that matches wins, so reordering constants can change
 * results.
 */
package com.brinorix.pool;

import com.brinorix.pool.auth.interfaces.ConnectionAuthentication;

/**
 * The database products a JDBC source can be. Each type lists the URL prefixes, database product
 * names and driver classes that identify it, so the type of a pool can be found from its first
 * connection. Types with no entries are never detected automatically.
 */
public enum DBType {

	// Each entry: URL prefixes, product name prefixes, driver classes (comma separated, null for none).
	// The order matters where one product name starts with another (AS400 before DB2).
	ACCESS("jdbc:ucanaccess:", "ACCESS", "net.ucanaccess.jdbc.UcanaccessDriver"),
	/**
	 * The lowercased product name "db2 udb for as/400" also starts with DB2's prefix "db2". AS400
	 * must therefore stay declared before DB2 for the product step to return AS400.
	 */
	AS400("jdbc:as400:", "DB2 UDB for AS/400", "com.ibm.as400.access.AS400JDBCDriver"),
	ASTER("jdbc:ncluster:", null, "com.asterdata.ncluster.Driver"),
	AZURE(null, null, null),
	BIGQUERY("jdbc:bigquery:", "Google BigQuery", null),
	BMCACTIONREQUEST(null, null, null),
	CACHEDB("jdbc:cache:", null, "com.intersys.jdbc.CacheDriver"),
	COLUMNAR(null, null, null),
	COMPOSITE("jdbc:compositesw:", null, "cs.jdbc.driver.CompositeDriver"),
	CONNECTIONCLOUD(null, null, null),
	DATABOOSTER(null, null, null),
	DB2("jdbc:db2:", "DB2", "com.ibm.db2.jcc.DB2Driver"),
	DERBY("jdbc:derby:", "Apache Derby", "org.apache.derby.jdbc.EmbeddedDriver,org.apache.derby.jdbc.ClientDriver"),
	DIAPRISM(null, null, null),
	EXASOL("jdbc:exa:", "EXASolution", "com.exasol.jdbc.EXADriver"),
	FIREBIRD("jdbc:firebirdsql:", "Firebird", "org.firebirdsql.jdbc.FBDriver"),
	FOXPRO(null, null, null),
	/**
	 * Has only a URL prefix. A Greenplum database reached through "jdbc:postgresql:" is returned
	 * as POSTGRESQL at the URL step, before any product name is consulted.
	 */
	GREENPLUM("jdbc:pivotal:greenplum:", null, null),
	H2("jdbc:h2:", "H2", "org.h2.Driver"),
	/**
	 * The colon ending each prefix keeps HIVE and HIVE2 apart: "jdbc:hive2:x" does not start with
	 * "jdbc:hive:", since the character after "hive" is '2'.
	 */
	HIVE("jdbc:hive:", null, "org.apache.hadoop.hive.jdbc.HiveDriver"),
	HIVE2("jdbc:hive2:", "Apache Hive", "org.apache.hive.jdbc.HiveDriver"),
	HSQLDB("jdbc:hsqldb:", "HSQL Database Engine", "org.hsqldb.jdbc.JDBCDriver,org.hsqldb.jdbcDriver"),
	INFOBRIGHT(null, null, null),
	INFORMIX("jdbc:informix-sqli:", "Informix", "com.informix.jdbc.IfxDriver"),
	INGRES("jdbc:ingres:", "Ingres", "com.ingres.jdbc.IngresDriver"),
	INTERBASE("jdbc:interbase:", "InterBase", "interbase.interclient.Driver"),
	KISAM(null, null, null),
	LUCIDDB("jdbc:luciddb:", "LucidDB", "org.luciddb.jdbc.LucidDbClientDriver"),
	MARIADB("jdbc:mariadb:", "MariaDB", "org.mariadb.jdbc.Driver"),
	MARKLOGIC(null, null, null),
	MONETDB("jdbc:monetdb:", "MonetDB", "nl.cwi.monetdb.jdbc.MonetDriver"),
	MYSQL("jdbc:mysql:", "MySQL", "com.mysql.jdbc.Driver,com.mysql.cj.jdbc.Driver"),
	NETEZZA("jdbc:netezza:", "Netezza", "org.netezza.Driver"),
	NOTES(null, null, null),
	NUODB("jdbc:com.nuodb:", "NuoDB", "com.nuodb.jdbc.Driver"),
	/**
	 * Reached only at the driver class step, since it has no URL or product prefix. A bridge
	 * connection whose reported product name matches another type returns that type instead.
	 */
	ODBC(null, null, "sun.jdbc.odbc.JdbcOdbcDriver"),
	OPENEDGE("jdbc:datadirect:openedge:", "OpenEdge", "com.ddtek.jdbc.openedge.OpenEdgeDriver"),
	ORACLE("jdbc:oracle:", "Oracle", "oracle.jdbc.OracleDriver,oracle.jdbc.driver.OracleDriver"),
	PARSTREAM(null, null, null),
	PERVASIVE("jdbc:pervasive:", null, "com.pervasive.jdbc.v2.Driver"),
	PHOENIX("jdbc:phoenix:", "Phoenix", "org.apache.phoenix.jdbc.PhoenixDriver"),
	POSTGRESQL("jdbc:postgresql:", "PostgreSQL", "org.postgresql.Driver"),
	PRESTO("jdbc:presto:", "Presto", "com.facebook.presto.jdbc.PrestoDriver"),
	PROGRESS("jdbc:jdbcprogress:", null, "com.progress.sql.jdbc.JdbcProgressDriver"),
	REDBRICK("jdbc:rbw:", null, "redbrick.jdbc.RBWDriver"),
	REDSHIFT("jdbc:redshift:", "Redshift", "com.amazon.redshift.jdbc.Driver,com.amazon.redshift.jdbc42.Driver"),
	SALESFORCE(null, null, null),
	SAPHANA("jdbc:sap:", "HDB", "com.sap.db.jdbc.Driver"),
	SASJDBC("jdbc:sasiom:", null, "com.sas.rio.MVADriver"),
	SIMBA(null, null, null),
	SNOWFLAKE("jdbc:snowflake:", "Snowflake", "net.snowflake.client.jdbc.SnowflakeDriver"),
	SPECTRUM(null, null, null),
	SQLITE("jdbc:sqlite:", "SQLite", "org.sqlite.JDBC"),
	/**
	 * With two URL prefixes, both "jdbc:sqlserver:" and "jdbc:jtds:sqlserver:" URLs give
	 * SQL_SERVER. jTDS Sybase URLs start "jdbc:jtds:sybase:" and reach SYBASE_ASE instead.
	 */
	SQL_SERVER("jdbc:sqlserver:,jdbc:jtds:sqlserver:", "Microsoft SQL Server", "com.microsoft.sqlserver.jdbc.SQLServerDriver"),
	SYBASE_ASA("jdbc:sqlanywhere:", "Adaptive Server Anywhere,SQL Anywhere", null),
	SYBASE_ASE("jdbc:jtds:sybase:", "Adaptive Server Enterprise", null),
	SYBASE_IQ(null, "Sybase IQ", null),
	TERADATA("jdbc:teradata:", "Teradata", "com.teradata.jdbc.TeraDriver"),
	TREASUREDATA("jdbc:td:", null, "com.treasure_data.jdbc.TreasureDataDriver"),
	UNIVERSE(null, null, null),
	VECTORWISE(null, null, null),
	VERTICA("jdbc:vertica:", "Vertica", "com.vertica.jdbc.Driver");

	/** Lower case URL prefixes that identify this type */
	private final String[] urlPrefixes;
	/** Lower case prefixes of the product name the database reports */
	private final String[] productPrefixes;
	/** Driver classes that serve only this type */
	private final String[] driverClasses;

	/**
	 * Driver classes keep their case because inspectDriver compares them with equals, unlike the
	 * prefix lists.
	 */
	private DBType(String urlPrefixes, String productPrefixes, String driverClasses) {
		this.urlPrefixes = split(urlPrefixes, true);
		this.productPrefixes = split(productPrefixes, true);
		this.driverClasses = split(driverClasses, false);
	}

	/**
	 * Null gives an empty array, so the loops in inspectDriver need no null check. Items are not
	 * trimmed: "a, b" yields " b", which never matches. An empty item, as in "a,,b", yields "",
	 * which is a prefix of every string, so it would match any URL or product.
	 */
	private static String[] split(String list, boolean lowerCase) {
		if (list == null) {
			return new String[0];
		}
		return (lowerCase ? list.toLowerCase() : list).split(",");
	}

	/**
	 * Finds the type of a database from its connection details. The URL prefix is tried first,
	 * then the product name the database reports, then the driver class.
	 * 
	 * @param driverClass		The JDBC driver class name
	 * @param url				The connection URL
	 * @param driverVersion		The driver version (not needed to tell the known types apart)
	 * @param productName		The product name from the database meta data, may be null
	 * 
	 * @return	The type, or null when it is not known
	 */
	public static DBType inspectDriver(String driverClass, String url, String driverVersion, String productName) {
		if (url != null) {
			String lowerUrl = url.toLowerCase();
			for (DBType type : values()) {
				for (String prefix : type.urlPrefixes) {
					if (lowerUrl.startsWith(prefix)) {
						return type;
					}
				}
			}
		}

		// Reached only when the URL is null or matched no prefix; a null product name skips this
		// step.
		if (productName != null) {
			String lowerProduct = productName.toLowerCase();
			for (DBType type : values()) {
				for (String prefix : type.productPrefixes) {
					if (lowerProduct.startsWith(prefix)) {
						return type;
					}
				}
			}
		}

		// Exact, case-sensitive comparison: "com.mysql.cj.jdbc.Driver" gives MYSQL, while
		// "com.mysql.CJ.jdbc.Driver" matches nothing.
		if (driverClass != null) {
			for (DBType type : values()) {
				for (String name : type.driverClasses) {
					if (name.equals(driverClass)) {
						return type;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Gets a new connection parameter description for a database type code of a source. Only the
	 * generic JDBC code, whose parameters carry the whole connection string, is known; other codes
	 * give null and their sources connect with the stored URL and driver.
	 * 
	 * @param databaseTypeCode	The DatabaseTypeCode of the source, e.g. "GENERICJDBC"
	 * @return	A new JDBCMetaData holding the default parameter values, or null
	 */
	public static JDBCMetaData getMetaDataClassForCode(String databaseTypeCode) {
		// The constant is the receiver, so a null code falls through to null. Each call returns a
		// fresh instance, so values set on it are not shared.
		if (JDBCMetaData.GENERIC_JDBC.equals(databaseTypeCode)) {
			return new JDBCMetaData();
		}
		return null;
	}

	/**
	 * Gets the authentication adapter for a connection type. No adapters are installed: every
	 * connection type connects with the user name and password stored for the source.
	 * 
	 * @param connectionTypeCode	The ConnectionTypeCode of the source, e.g. "GENERICUSER"
	 * @return	null, as there is no adapter for any connection type
	 */
	public static ConnectionAuthentication getAuthenticationAdapter(String connectionTypeCode) {
		// The code is ignored; callers always receive null and must handle that.
		return null;
	}
}

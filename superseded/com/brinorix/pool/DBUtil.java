package com.brinorix.pool;

import com.brinorix.pool.jdbc.AS400Info;
import com.brinorix.pool.jdbc.AccessInfo;
import com.brinorix.pool.jdbc.AsterInfo;
import com.brinorix.pool.jdbc.AzureInfo;
import com.brinorix.pool.jdbc.BMCActionRequestInfo;
import com.brinorix.pool.jdbc.BigQueryInfo;
import com.brinorix.pool.jdbc.CacheDBInfo;
import com.brinorix.pool.jdbc.ColumnarDBInfo;
import com.brinorix.pool.jdbc.CompositeInformationServerInfo;
import com.brinorix.pool.jdbc.ConnectionCloudInfo;
import com.brinorix.pool.jdbc.DB2Info;
import com.brinorix.pool.jdbc.DataBoosterInfo;
import com.brinorix.pool.jdbc.DerbyInfo;
import com.brinorix.pool.jdbc.DiaprismInfo;
import com.brinorix.pool.jdbc.FirebirdInfo;
import com.brinorix.pool.jdbc.FoxProInfo;
import com.brinorix.pool.jdbc.GenericJDBCInfo;
import com.brinorix.pool.jdbc.GreenPlumInfo;
import com.brinorix.pool.jdbc.H2Info;
import com.brinorix.pool.jdbc.HSQLDBInfo;
import com.brinorix.pool.jdbc.Hive2Info;
import com.brinorix.pool.jdbc.HiveInfo;
import com.brinorix.pool.jdbc.InfoBrightInfo;
import com.brinorix.pool.jdbc.InformixInfo;
import com.brinorix.pool.jdbc.IngresInfo;
import com.brinorix.pool.jdbc.IngresVectorwiseInfo;
import com.brinorix.pool.jdbc.InterbaseInfo;
import com.brinorix.pool.jdbc.KisamInfo;
import com.brinorix.pool.jdbc.LucidDBInfo;
import com.brinorix.pool.jdbc.MariaDBInfo;
import com.brinorix.pool.jdbc.MarkLogicInfo;
import com.brinorix.pool.jdbc.MonetDBInfo;
import com.brinorix.pool.jdbc.MySQLInfo;
import com.brinorix.pool.jdbc.NetezzaInfo;
import com.brinorix.pool.jdbc.NotesInfo;
import com.brinorix.pool.jdbc.NuoDBnfo;
import com.brinorix.pool.jdbc.ODBCInfo;
import com.brinorix.pool.jdbc.OpenEdgeInfo;
import com.brinorix.pool.jdbc.OracleInfo;
import com.brinorix.pool.jdbc.ParStreamInfo;
import com.brinorix.pool.jdbc.PervasiveInfo;
import com.brinorix.pool.jdbc.PostgresqlInfo;
import com.brinorix.pool.jdbc.PrestoInfo;
import com.brinorix.pool.jdbc.ProgressInfo;
import com.brinorix.pool.jdbc.RedBrickInfo;
import com.brinorix.pool.jdbc.RedshiftInfo;
import com.brinorix.pool.jdbc.SASJDBCInfo;
import com.brinorix.pool.jdbc.SQLServerInfo;
import com.brinorix.pool.jdbc.SQLiteInfo;
import com.brinorix.pool.jdbc.SalesForceInfo;
import com.brinorix.pool.jdbc.SapHanaInfo;
import com.brinorix.pool.jdbc.SimbaInfo;
import com.brinorix.pool.jdbc.SpectrumInfo;
import com.brinorix.pool.jdbc.SybaseASAInfo;
import com.brinorix.pool.jdbc.SybaseASEInfo;
import com.brinorix.pool.jdbc.SybaseIQInfo;
import com.brinorix.pool.jdbc.TeradataInfo;
import com.brinorix.pool.jdbc.TreasureDataHiveInfo;
import com.brinorix.pool.jdbc.TreasureDataPrestoInfo;
import com.brinorix.pool.jdbc.UniverseInfo;
import com.brinorix.pool.jdbc.VerticaInfo;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Utilities that pool depends on.
 */
public class DBUtil {
	public static final String cvsId = 
		"$Id: DBUtil.java,v 1.29 2014/11/17 04:13:10 devuser Exp $";
	private static final Logger logger = Logger.getLogger(DBUtil.class.getName());

	/**
	 * Get an array of columns matching the given search criteria. 
	 * Returns a two-dimensional array[rows][columns] where 
	 * "rows" are results from the {@link DatabaseMetaData#getColumns(String, 
	 * String, String, String) getColumns()} method and "columns" are
	 * the attributes of the column names, data types, scale, etc.
	 * @param action A valid connection to the data source.
	 * @param catalog a catalog name; "" retrieves those without a 
	 * catalog; null means drop catalog name from the selection criteria.
	 * @param schemaPattern a schema name pattern; "" retrieves those 
	 * without a schema; null means that the schema name should not be 
	 * used to narrow the search.
	 * @param tableNamePattern a table name pattern;null means table name 
	 * should not be used to narrow selection criteria.
	 * @param columnNamePattern a column name pattern; null means that 
	 * column name should not be used to narrow the search.
	 * @return An array of column data from the {@link DatabaseMetaData#
	 * getColumns(String, String, String, String) getColumns()} method. Each 
	 * element of the array is itself a one-dimensional array of objects. 
	 * The objects corrosponding to column metadata in the resultSet from 
	 * {@link DatabaseMetaData#getColumns(String, String, String, String) 
	 * getColumns()}.
	 * @throws SQLException
	 */
	public static Object[][] getColumns(DBAction action,
										String catalog,
										String schemaPattern,
										String tableNamePattern,
										String columnNamePattern) 
						   throws SQLException {
		ResultSet rs = null;
		try {
			rs =
				action.getMetaData()
				 .getColumns(catalog,
							 schemaPattern,
							 tableNamePattern,
							 columnNamePattern);
			int columnCount = rs.getMetaData().getColumnCount();
			ArrayList result = new ArrayList();
			Object[] temp = null;
			while (rs.next()) {
				temp = new Object[columnCount];
				for (int i = 0; i < columnCount; i++) {
					// Index 4 holds DATA_TYPE, the fifth column of the standard getColumns result.
					// It is normalised through ResultSetUtil.getInteger so that the type remapping
					// below can read it as an Integer.
					if (i == 4) {
						temp[i] = ResultSetUtil.getInteger(rs.getObject(i + 1));
					}
					else {
						try {
							// ODBC sources are read with getString first and fall back to
							// getObject when the driver refuses the conversion.
							if (action.getDBInfo().isOdbcSource()) {
								try {
									temp[i] = rs.getString(i + 1);
								}
								catch (Exception e) {
									temp[i] = rs.getObject(i + 1);
								}
							}
							else {
								temp[i] = rs.getObject(i + 1);
							}
							// Index 5 holds TYPE_NAME. It is turned into a String here because it
							// is later cast to String and compared by name.
							if (i == 5) {
								if (temp[i] != null) {
									temp[i] = temp[i].toString();
								}
							}
						}
						catch (Exception e) {
							logger.error("Error getting column metadata. Column: " + i);
						}
					}
				}
				// Only Informix at major version 7 or below gets COLUMN_NAME (index 3) trimmed.
				// Later versions and other databases keep the driver's value unchanged.
				if (action.getDbType() == DBType.INFORMIX
						&& action.getDBInfo().getDbMajorVersion() <= 7) {
					String rc = (String) temp[3];
					if (rc != null) {
						temp[3] = rc.trim();
					}
				}
				// DATA_TYPE falls back to Types.OTHER when it is missing or not an Integer, and
				// index 4 is rewritten with that fallback. Every row therefore leaves with an
				// Integer there.
				int dataType = Types.OTHER;
				if (temp[4] != null) {
					try {
						dataType = 
							((Integer) temp[4]).intValue();
					}
					catch (Exception e) {
						temp[4] = new Integer(dataType);
						logger.error("Failure determining date-type from " +  
								"meta-data");
					}
				}
				else {
					temp[4] = new Integer(dataType);
					logger.error("Type Meta Data is null!");
				}
				// typeName keeps the driver's raw value. When a null TYPE_NAME is replaced by
				// "Unknown", the name checks below still see null and match nothing.
				String typeName = (String)temp[5];
				if (typeName == null) {
					temp[5] = "Unknown";
				}
				// The remapping works on the local dataType, so each branch must write it back
				// into index 4 or the change is lost. Databases and codes not listed keep the
				// driver's value.
				switch (action.getDbType()) {
				case OPENEDGE:
				case PERVASIVE:				
				case SIMBA:
				    // ODBC date/time type codes 9, 10 and 11 are remapped
				    // to JDBC DATE, TIME and TIMESTAMP
				    switch (dataType) {
				    case 9: dataType = 91; break;
				    case 10: dataType = 92; break;
				    case 11: dataType = 93; break;
				    }
					temp[4] = new Integer(dataType);
					break;
				// Oracle DATE (91) is reported as TIMESTAMP (93) because an Oracle DATE also
				// carries a time of day. NVARCHAR and NVARCHAR2 columns reported as OTHER become
				// VARCHAR (12).
				case ORACLE:
					switch (dataType) {
					case 91:
						dataType = 93;
						break;
					case Types.OTHER:
						if ("nvarchar".equalsIgnoreCase(typeName)
								|| "nvarchar2".equalsIgnoreCase(typeName)) {
							dataType = 12;
						}						
						break;
					}
					temp[4] = new Integer(dataType);
					break;
				// For SQLite the type name alone decides the code: text becomes VARCHAR (12), real
				// becomes REAL (7), int becomes INTEGER (4) and blob becomes BLOB (2004). Any
				// other name keeps the driver's code.
				case SQLITE:
					if ("text".equalsIgnoreCase(typeName)) {
						dataType = 12;
					}
					else if ("real".equalsIgnoreCase(typeName)) {
						dataType = 7;
					}
					else if ("int".equalsIgnoreCase(typeName)) {
						dataType = 4;				
					}
					else if ("blob".equalsIgnoreCase(typeName)) {
						dataType = 2004;
					}				
					temp[4] = new Integer(dataType);
					break;
				// SQL Server date and time types can arrive as VARCHAR, and the type name decides
				// which temporal code replaces them. Every other code passes through.
				case SQL_SERVER:
					switch(dataType)
					{
					case 12: // VARCHAR
						if ("date".equalsIgnoreCase(typeName)) {
							dataType = 91;  // DATE
						}
						else if ("datetime2".equalsIgnoreCase(typeName)) {
							dataType = 93;  // TIMESTAMP
						}
						else if ("time".equalsIgnoreCase(typeName)) {
							dataType = 92;  // TIME
						}
						break;
					default: // NOOP
						break;
					}
					temp[4] = new Integer(dataType);
					break;
				// A column named TIMESTAMP is forced to Types.TIMESTAMP, whatever code the driver
				// reported.
				case BIGQUERY:
					if ("TIMESTAMP".equalsIgnoreCase(typeName)) {
						dataType = Types.TIMESTAMP;
					}
					temp[4] = new Integer(dataType);
					break;
				// TIME (92) is widened to TIMESTAMP (93), and all other codes pass through.
				case BMCACTIONREQUEST:
					switch (dataType) {
					case 92:
						dataType = 93;
						break;
					default:
						break;
					}
					temp[4] = new Integer(dataType);
					break;
				default:
					break;
				}
	
				result.add(temp);
			}
			// An empty result set yields a zero-length array, never null.
			Object[][] srcData = new Object[result.size()][];
			result.toArray(srcData);
			return srcData;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Get an array of tables matching the given search criteria. 
	 * Returns a two-dimensional array[rows][columns] where 
	 * "rows" are results from the 
	 * {@link DatabaseMetaData#getTables(String, String, String, String[])
	 * getTables()} method and "columns" are
	 * the attributes of the table name, table schema, etc.
	 * @param action A valid connection to the data source.
	 * @param catalog a catalog name; "" retrieves those without a catalog;
	 * null means drop catalog name from the selection criteria.
	 * @param schemaPattern a schema name pattern; "" retrieves those 
	 * without a schema; null means that the schema name should not be used 
	 * to narrow the search.
	 * @param tableNamePattern a table name pattern; null means table name 
	 * should not be used to narrow selection criteria.
	 * @param types list of types to search: 
	 * "TABLE" "VIEW" "SYSTEM TABLE" for example
	 * @param columns If this parameter is not null, it is cleared and populated
	 * with column names from the meta data's ResultSet.
	 * @return An array of table data from the metaData result set. Each 
	 * element of the array is itself a one-dimensional array of objects. 
	 * The objects corrosponding to table metadata in the resultSet from 
	 * {@link DatabaseMetaData#getTables(String, String, String, String[])
	 * getTables()}.
	 * @throws SQLException
	 */
	public static Object[][] getTables(DBAction action,
								 String catalog,
								 String schemaPattern,
								 String tableNamePattern,
								 String[] types,
								 ArrayList<String> columns) 
				   throws SQLException {
		// Informix
		if (action.getDbType() == DBType.INFORMIX) {
			ResultSet rs = null;
			try {
			// Check table type
			boolean getTables = false;
			boolean getViews = false;
			boolean getSynonyms = false;
			// Type names are matched case-insensitively and anything other than TABLE, VIEW or
			// SYNONYM is ignored. If none match, no query runs and the result is empty.
			for (String element : types) {
				if ("TABLE".equalsIgnoreCase(element)) {
					getTables = true;
				}
				else if ("VIEW".equalsIgnoreCase(element)) {
					getViews = true;
				}
				else if ("SYNONYM".equalsIgnoreCase(element)) {
					getSynonyms = true;
				}
			}

			ArrayList result = new ArrayList();
			Object[] temp = null;
			// The caller's list is replaced by the four names matching the four values each
			// Informix row carries.
			if (columns != null) {
				columns.clear();
				columns.add("TABLE_CAT");			
				columns.add("TABLE_SCHEM");
				columns.add("TABLE_NAME");
				columns.add("TABLE_TYPE");
			}
			if (getTables || getViews) {
				String tableQuery = "select dbname" +
										 ", owner" +
										 ", tabname" +
										 ", tabtype" +
								" from informix.systables ";
				if (getTables && getViews) {
					tableQuery += "where (tabtype = 'T' or tabtype = 'V') ";
				}
				else if (getTables) {
					tableQuery += "where tabtype = 'T' ";
				}
				else if (getViews) {
					tableQuery += "where tabtype = 'V' ";
				}
				// Informix reserves tabid values below 100 for its system catalog tables, so this
				// leaves them out.
				tableQuery += "and tabid > 99 ";
				// Patterns go through UtilString.toSQL into a LIKE clause, so SQL wildcards in
				// them act as wildcards.
				if (schemaPattern != null) {
					tableQuery += "and owner like " + UtilString.toSQL(schemaPattern, action.getDbType()) + " ";
				}
				if (tableNamePattern != null) {
					tableQuery += "and tabname like " + UtilString.toSQL(tableNamePattern, action.getDbType()) + " ";
				}
				tableQuery += "order by tabname";
				action.setStmtString(tableQuery);
				rs = action.doSelect();

				temp = null;
				while (rs.next()) {
					temp = new Object[4];
					// Every value is trimmed because Informix returns CHAR columns blank-padded.
					String rc = rs.getString(1);
					if (rc != null) {
						rc = rc.trim();
					}
					temp[0] = rc;	// tabcat

					rc = rs.getString(2);
					if (rc != null) {
						rc = rc.trim();
					}
					temp[1] = rc;	// tabschem

					rc = rs.getString(3);
					if (rc != null) {
						rc = rc.trim();
					}
					temp[2] = rc;	// tabname

					rc = rs.getString(4);
					if (rc != null) {
						rc = rc.trim();
					}
					// The where clause admits only T and V, so the type always maps to TABLE or
					// VIEW.
					if ("T".equals(rc)) {
						temp[3] = "TABLE";
					}
					else if ("V".equals(rc)) {
						temp[3] = "VIEW";
					}

					result.add(temp);
				}

				// Closing and nulling rs here lets the synonym query reuse the variable and stops
				// the finally block from closing it twice.
				action.closeResultSet(rs);
				rs = null;
			}

			// The first half of the union returns synonyms whose base table is found in systables.
			// The second half returns those with no base table id (btabid null). Both S and P rows
			// count as synonyms.
			if (getSynonyms) {
				String synonymQuery = "select s.dbname" +
											", s.owner" +
											", s.tabname" +
											", s.tabtype" +
									" from informix.syssyntable c, informix.systables s, informix.systables t" +
									" where s.tabid = c.tabid" +
									" and c.btabid = t.tabid" +
									" and s.tabtype in ('S', 'P') ";
				if (schemaPattern != null) {
					synonymQuery += "and s.owner like " + UtilString.toSQL(schemaPattern, action.getDbType()) + " ";
				}
				if (tableNamePattern != null) {
					synonymQuery +=	"and s.tabname like " + UtilString.toSQL(tableNamePattern, action.getDbType()) + " ";
				}
				synonymQuery +=	"union " +
									"select s.dbname" +
										 ", s.owner" +
										 ", s.tabname" +
										 ", s.tabtype" +
									" from informix.systables s" +
										", informix.syssyntable c" +
									" where s.tabid = c.tabid" +
									" and c.btabid is null" +
									" and s.tabtype in ('S', 'P')";
				if (schemaPattern != null) {
					synonymQuery = synonymQuery +
									"and s.owner like " + UtilString.toSQL(schemaPattern, action.getDbType()) + " ";
				}
				if (tableNamePattern != null) {
					synonymQuery += "and s.tabname like " + UtilString.toSQL(tableNamePattern, action.getDbType()) + " ";
				}
				// Ordering is by the first column, dbname. Synonym rows are appended after all
				// table and view rows, so the combined list is not sorted as a whole.
				synonymQuery += "order by 1 ";
				action.setStmtString(synonymQuery);
				rs = action.doSelect();
					
				temp = null;
				while (rs.next()) {
					temp = new Object[4];
					String rc = rs.getString(1);
					if (rc != null) {
						rc = rc.trim();
					}
					temp[0] = rc;	// tabcat

					rc = rs.getString(2);
					if (rc != null) {
						rc = rc.trim();
					}
					temp[1] = rc;	// tabschem

					rc = rs.getString(3);
					if (rc != null) {
						rc = rc.trim();
					}
					temp[2] = rc;	// tabname
					
					rc = rs.getString(4);
					if (rc != null) {
						rc = rc.trim();
					}
					// Type S becomes SYNONYM, while P is kept as the raw code, so callers see "P"
					// for public synonyms.
					if ("S".equals(rc)) {
						temp[3] = "SYNONYM";
					}
					else if ("P".equals(rc)) {
						temp[3] = rc;	// Public synonym
					}
						
					result.add(temp);
				}
				
				action.closeResultSet(rs);					
				rs = null;
			}

			Object[][] srcData = new Object[result.size()][];
			result.toArray(srcData);
			return srcData;
			}
			catch (SQLException e) {
				throw e;
			}
			catch (Exception e) {
				logger.warn("Error getting tables", e);
				throw new SQLException("Error getting tables: " + e);
			}
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
				}
				catch (Exception e) {
					logger.error(e);
				}
			}
		}
		// Other databases
		else {
			ResultSet rs = null;
			try {
				rs =
					action.getMetaData()
					 .getTables(catalog,
								schemaPattern,
								tableNamePattern,
								types);
				int columnCount = rs.getMetaData().getColumnCount();
				if (columns != null) {
					// The standard JDBC names are used here instead of the labels the driver
					// reports, cut down so the list is never longer than the row width. If the
					// driver returns more than ten columns, the extra ones have no name.
					if (action.getDBInfo().requiresMetaDataColumnsBeExplicitlySet()) {
						// Use the standard column names rather than the
						// names reported by the driver.
						columns.clear();
						columns.add("TABLE_CAT");
						columns.add("TABLE_SCHEM");
						columns.add("TABLE_NAME"); 
						columns.add("TABLE_TYPE");
						columns.add("REMARKS");
						columns.add("TYPE_CAT");
						columns.add("TYPE_SCHEM");
						columns.add("TYPE_NAME");
						columns.add("SELF_REFERENCING_COL_NAME");
						columns.add("REF_GENERATION");
						while (columns.size() > columnCount) {
							columns.remove(columns.size() - 1);
						}
					}
					else {
						columns.clear();
						for (int i = 0; i < columnCount; i++) {
							columns.add(
								rs.getMetaData().getColumnName(i + 1));
						}
					}
				}

				ArrayList result = new ArrayList();
				Object[] temp = null;
				while (rs.next()) {
					temp = new Object[columnCount];
					for (int i = 0; i < columnCount; i++) {
						// Trim trailing spaces on table name.
						if (action.getDBInfo().hasPaddedTableNames() && 
								columns != null && columns.size() > i && 
								"TABLE_NAME".equals(columns.get(i))) {
							temp[i] = ((String)rs.getObject(i + 1)).trim();
						}
						else if (action.getDBInfo().isOdbcSource()) {
							try {
								temp[i] = rs.getString(i + 1);
							}
							catch (Exception e) {
								temp[i] = rs.getObject(i + 1);
							}
						}
						else {
							temp[i] = rs.getObject(i + 1);
						}
					}
					result.add(temp);
				}
				Object[][] srcData = new Object[result.size()][];
				result.toArray(srcData);
				return srcData;
			}
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
				}
				catch (Exception e) {
					logger.error(e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns an array of schema names. Returns a two-dimensional array
	 * [rows][columns] where "rows" are results from the {@link 
	 * DatabaseMetaData#getSchemas()} method and "columns" are
	 * the attributes of the schema.
	 * @param action A valid action to execute statements.
	 * @return An array of schema data from the {@link DatabaseMetaData#
	 * getSchemas()} method. Each element of the array is itself a one-dimensional 
	 * array of objects. The objects corrosponding to schema metadata in the 
	 * resultSet from {@link DatabaseMetaData#getSchemas()}.
	 * @throws SQLException
	 */
	public static Object[][] getSchemas(DBAction action) throws SQLException {
		ArrayList result = new ArrayList();
		Object[] temp = null;
		// For Informix, the users in sysusers serve as schemas. Each row has two slots and only
		// the first, the user name, is filled.
		if (action.getDbType() == DBType.INFORMIX) {
			ResultSet rs = null;
			try {
				String schemaQuery =
						 "select username " +
						 "from informix.sysusers " +
						 "order by username";

				action.setStmtString(schemaQuery);
				rs = action.doSelect();
				temp = null;
				while (rs.next()) {
					temp = new Object[2];
					temp[0] = rs.getString(1);
					result.add(temp);
				}
				action.closeResultSet(rs);
				rs = null;
			}
			catch (SQLException e) {
				throw e;
			}
			catch (Exception e) {
				logger.warn("Error getting schemas", e);
				throw new SQLException("Error getting schemas: " + e);
			}
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
				}
				catch (Exception e) {
					logger.error(e);
				}
			}
		}
		else {
			ResultSet rs = null;
			try {
				rs = action.getMetaData().getSchemas();
				int columnCount = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					temp = new Object[columnCount];
					for (int i = 0; i < columnCount; i++) {
					    if (action.getDBInfo().isOdbcSource()) {
				            try {
				                temp[i] = rs.getString(i + 1);
				            }
				            catch (Exception e) {
				                temp[i] = rs.getObject(i + 1);
				            }
				        }
				        else {
				            temp[i] = rs.getObject(i + 1);
				        }
					}
					result.add(temp);
				}
				rs.close();
				rs = null;
			}
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
				}
				catch (Exception e) {
					logger.error(e);
				}
			}
		}
		// Both branches fill the same list, and an empty result gives a zero-length array.
		Object[][] srcData = new Object[result.size()][];
		result.toArray(srcData);
		return srcData;
	}

	/**
	 * Returns an array of columns matching the table search information 
	 * given, in the form returned by
	 * {@link #getColumns(DBAction, String, String, String, String) getColumns()}.
	 * For Oracle synonyms the columns of the underlying table are returned.
	 * @param action A valid action to execute statements.
	 * @param catalog a catalog name; "" retrieves those without a 
	 * catalog; null means drop catalog name from the selection criteria.
	 * @param schemaPattern a schema name pattern; "" retrieves those 
	 * without a schema; null means that the schema name should not be used 
	 * to narrow the search.
	 * @param tableNamePattern a table name pattern;null means table name should 
	 * not be used to narrow selection criteria.
	 * @return An array of columns matching the given table search
	 * information.
	 * @throws SQLException
	 */
	public static Object[][] getColumnsForTable(DBAction action,
												String catalog,
												String schemaPattern,
												String tableNamePattern) 
					   throws SQLException {
		// Oracle synonyms are resolved to their base table first
		if (action.getDbType() == DBType.ORACLE) {
			// Check if table is a synonym
			Object[][] tables = getTables(action, catalog, schemaPattern, tableNamePattern, 
											  new String[] {"TABLE", "VIEW", "SYNONYM"}, null);
			// Only the first matching table is checked for being a synonym. A pattern matching
			// several names therefore resolves by whichever row the driver lists first.
			if (tables.length == 0) {
				return new Object[0][];
			}
			else if ("SYNONYM".equals(tables[0][3])) { // TABLE_TYPE
				ResultSet rs = null;
				String synonymQuery = "SELECT s.TABLE_OWNER, s.TABLE_NAME" +
										" FROM SYS.ALL_SYNONYMS s, SYS.ALL_OBJECTS o";
				synonymQuery += " WHERE s.TABLE_NAME = o.OBJECT_NAME";
				synonymQuery += " AND o.OBJECT_TYPE IN ('TABLE', 'VIEW')";			
				if	(schemaPattern != null) {
					// The owner is compared exactly, while the synonym name uses LIKE, so
					// wildcards only work in the table name. Single quotes are doubled to keep
					// each literal intact. A null table pattern becomes the text "null" through
					// String.valueOf.
					synonymQuery += " AND s.OWNER = '" + schemaPattern.replace("'", "''") + "'";
				}
				synonymQuery += " AND s.SYNONYM_NAME LIKE '" + String.valueOf(tableNamePattern).replace("'", "''") + "'";
				try {
				    action.setStmtString(synonymQuery);
					rs = action.doSelect();
					String catName = null;
					String tableName = null;
					// Only the first row of the synonym lookup is used, and no row means an empty
					// result.
					if (rs.next()) {
						catName = rs.getString(1);
						tableName = rs.getString(2);
					}
				    if (tableName == null) {
				        return new Object[0][];
				    }
					// The synonym's owner is passed as the schema pattern with a null catalog. The
					// caller's catalog argument is not used on any path.
					return getColumns(action, null, catName, tableName, null);
				}
				catch (SQLException e) {
					throw e;
				}
				catch (Exception e) {
					logger.warn("Error getting table", e);
					throw new SQLException("Error getting table: " + e);
				}			
				finally {
					try { 
						if (rs != null) {
							action.closeResultSet(rs);
						}
					}
					catch (Exception e) {
						logger.error(e);
					}
				}
			}
		}
		// Non-Oracle sources, and Oracle tables or views that are not synonyms, arrive here, also
		// with a null catalog.
		return getColumns(action, null, schemaPattern, tableNamePattern, null);	
	}

	/**
	 * Create new JDBC Info. DBType.inspectDriver is used to find a known
	 * database type from the given arguments. If the driver is not
	 * recognized, a generic JDBCInfo is created and used.
	 * @param url a valid JDBC URL
	 * @param driverName the driver name, might be provided by
	 * {@link DatabaseMetaData#getDriverName()} or Class.getName().
	 * @param driverVersion driver version string
	 * @param meta the driver's meta data, used for the database product name
	 * @return JDBCInfo for the detected database type.
	 */
	public static JDBCInfo createJDBCInfo(String url,
										   String driverName,
										   String driverVersion,
										   DatabaseMetaData meta) {
		// Look for known databases
		String dbName = null;
		// Any failure reading the product name is ignored, and inspectDriver is then given null
		// for it.
		try {
			dbName = meta.getDatabaseProductName();
		}
		catch (Throwable t) {
			// Ignore
		}
		DBType dbType = DBType.inspectDriver(url,
								driverName,
								driverVersion,
								dbName);
		GenericJDBCInfo info = null;
		if (dbType != null) {
			switch (dbType) {
			case ORACLE:
				info = new OracleInfo(url, driverName, meta, dbType, dbName);
				break;
			case OPENEDGE:
				info = new OpenEdgeInfo(url, driverName, meta, dbType, dbName);
				break;
			case PERVASIVE:
				info = new PervasiveInfo(url, driverName, meta, dbType, dbName);
				break;
			case SIMBA:
				info = new SimbaInfo(url, driverName, meta, dbType, dbName);
				break;
			case SQLITE:
				info = new SQLiteInfo(url, driverName, meta, dbType, dbName);
				break;
			case SQL_SERVER:
				info = new SQLServerInfo(url, driverName, meta, dbType, dbName);
				break;
			case BIGQUERY:
				info = new BigQueryInfo(url, driverName, meta, dbType, dbName);
				break;
			case BMCACTIONREQUEST:
				info = new BMCActionRequestInfo(url, driverName, meta, 
										   dbType, dbName);
				break;			
			case AS400:
				info = new AS400Info(url, driverName, meta,
								   dbType, dbName);
				break;
			case CACHEDB:
				info = new CacheDBInfo(url, driverName, meta,
								   dbType, dbName);
				break;
			case COLUMNAR:
				info = new ColumnarDBInfo(url, driverName, meta, dbType,
									   dbName);
				break;
			case DB2:
				info = new DB2Info(url,
				  			   driverName,
							   meta,
							   dbType,
							   dbName);
				break;
			case CONNECTIONCLOUD:
				info = new ConnectionCloudInfo(url, driverName, meta,
											   dbType, dbName);
				break;
			case DERBY:
				info = new DerbyInfo(url, driverName, meta, dbType, dbName);
				break;
			case FIREBIRD:
				info = new FirebirdInfo(url, driverName, meta,
									   dbType, dbName);
				break;
			case H2:
				info = new H2Info(url, driverName, meta, dbType, dbName);
				break;
			case HSQLDB:
				info = new HSQLDBInfo(url, driverName, meta, dbType, dbName);
				break;
			case INFORMIX:
				info = new InformixInfo(url, driverName, meta, dbType, dbName);
				break;
			case INGRES:
				info = new IngresInfo(url, driverName, meta, dbType, dbName);
				break;
			case VECTORWISE:
				info = new IngresVectorwiseInfo(url, driverName, meta, dbType, dbName);
				break;
			case INTERBASE:
				info = new InterbaseInfo(url, driverName, meta, dbType, dbName);
				break;
			case LUCIDDB:
				info = new LucidDBInfo(url, driverName, meta, dbType, dbName);
				break;
			case MONETDB:
				info = new MonetDBInfo(url, driverName, meta, dbType, dbName);
				break;
			case MYSQL:
				info = new MySQLInfo(url, driverName, meta, dbType, dbName);
				break;
			case POSTGRESQL:
				info = new PostgresqlInfo(url, driverName, meta, dbType, dbName);
				break;
			case PROGRESS:
				info = new ProgressInfo(url, driverName, meta, dbType, dbName);
				break;
			case SYBASE_ASA:
				info = new SybaseASAInfo(url, driverName, meta, dbType, dbName);
				break;
			case SYBASE_ASE:
				info = new SybaseASEInfo(url, driverName, meta, dbType, dbName);
				break;
			case SYBASE_IQ:
				info = new SybaseIQInfo(url, driverName, meta, dbType, dbName);
				break;
			case TERADATA:
				info = new TeradataInfo(url, driverName, meta, dbType, dbName);
				break;
			case UNIVERSE:
				info = new UniverseInfo(url, driverName, meta, dbType, dbName);
				break;
			case DIAPRISM:
				info = new DiaprismInfo(url, driverName, meta, dbType, dbName);
				break;
			case NUODB:
				info = new NuoDBnfo(url, driverName, meta, dbType, dbName);
				break;
			case NETEZZA:
				info = new NetezzaInfo(url, driverName, meta, dbType, dbName);
				break;
			case ODBC:
				info = new ODBCInfo(url, driverName, meta, dbType, dbName);
				break;
			case FOXPRO:
				info = new FoxProInfo(url, driverName, meta, dbType, dbName);
				break;
			case NOTES:
				info = new NotesInfo(url, driverName, meta, dbType, dbName);
				break;
			case SAPHANA:
				info = new SapHanaInfo(url, driverName, meta, dbType, dbName);
				break;
			case ACCESS:
				info = new AccessInfo(url, driverName, meta, dbType, dbName);
				break;
			case HIVE:
				info = new HiveInfo(url, driverName, meta, dbType, dbName);
				break;
			case HIVE2:
				info = new Hive2Info(url, driverName, meta, dbType, dbName);
				break;
			case SASJDBC:
				info = new SASJDBCInfo(url, driverName, meta, dbType, dbName);
				break;
			case VERTICA:
				info = new VerticaInfo(url, driverName, meta, dbType, dbName);
				break;
			case REDBRICK:
				info = new RedBrickInfo(url, driverName, meta, dbType, dbName);
				break;
			case SALESFORCE:
				info = new SalesForceInfo(url, driverName, meta, dbType, dbName);
				break;
			case KISAM:
				info = new KisamInfo(url, driverName, meta, dbType, dbName);
				break;
			case MARKLOGIC:
				info = new MarkLogicInfo(url, driverName, meta, dbType, dbName);
				break;
			case COMPOSITE:
				info = new CompositeInformationServerInfo(url, driverName, meta, dbType, dbName);
				break;
			case PARSTREAM:
				info = new ParStreamInfo(url, driverName, meta, dbType, dbName);
				break;
			case REDSHIFT:
				info = new RedshiftInfo(url, driverName, meta, dbType, dbName);
				break;
			case GREENPLUM:
				info = new GreenPlumInfo(url, driverName, meta, dbType, dbName);
				break;
			case INFOBRIGHT:
				info = new InfoBrightInfo(url, driverName, meta, dbType, dbName);
				break;
			case ASTER:
				info = new AsterInfo(url, driverName, meta, dbType, dbName);
				break;
			case DATABOOSTER:
				info = new DataBoosterInfo(url, driverName, meta, dbType, dbName);
				break;
			case MARIADB:
				info = new MariaDBInfo(url, driverName, meta, dbType, dbName);
				break;
			case AZURE:
				info = new AzureInfo(url, driverName, meta, dbType, dbName);
				break;
			case SPECTRUM:
				info = new SpectrumInfo(url, driverName, meta, dbType, dbName);
				break;
			case PRESTO:
				info = new PrestoInfo(url, driverName, meta, dbType, dbName);
				break;
			case TREASUREDATA:
				// The variant is chosen by a case-sensitive "presto" in the driver name, and any
				// other driver gets the Hive variant.
				if (driverName.contains("presto")) { // Presto driver
					info = new TreasureDataPrestoInfo(url, driverName, meta, dbType, dbName);
				}
				else {
					info = new TreasureDataHiveInfo(url, driverName, meta, dbType, dbName);
				}
				break;
			default:
				break;
			}
		}
		// An unrecognised driver (null dbType) or a type with no case above falls back to
		// GenericJDBCInfo, so the result is never null.
		if (info == null) {
			info = new GenericJDBCInfo(url, driverName, meta, dbType, dbName);
		}
		return info;
	}
	
	
}

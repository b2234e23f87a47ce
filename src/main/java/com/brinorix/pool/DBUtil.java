/*
 * Reads database catalog metadata through a DBAction and returns it as Object[][] rows, adjusting
 * each database type's quirks on the way. It also picks the database-specific JDBCInfo for a
 * driver, drops a table and checks whether a table exists. Informix tables and schemas are read by
 * querying its system catalog with dba.setStmtString and dba.doSelect. Other databases go through
 * the driver's DatabaseMetaData. getColumnsForTable builds on getTables and getColumns, and on
 * Oracle resolves a synonym to its target before reading columns. The DBAction passed in carries
 * the connection, the detected DBType and the JDBCInfo flags that steer these choices.
 */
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
import com.brinorix.pool.jdbc.ExasolInfo;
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
import com.brinorix.pool.jdbc.PhoenixInfo;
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
import com.brinorix.pool.jdbc.SnowflakeInfo;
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
import com.brinorix.util.YFLogger;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static fields, the logger and the id string. Every helper works on the DBAction it is
 * given; dropTableIfExists may instead create its own.
 */
public class DBUtil {

    public final static String cvsId = "$Id: DBUtil.java,v 1.29 2014/11/17 04:13:10 builder Exp $";

    private static final YFLogger LOGGER = YFLogger.getLogger(DBUtil.class.getName());

    /**
     * Returns one Object[] per row of DatabaseMetaData.getColumns, in the driver's order, with
     * cells in the driver's column order and no column names. Callers rely on the standard
     * positions: index 3 is COLUMN_NAME, 4 is DATA_TYPE and 5 is TYPE_NAME. DATA_TYPE always ends
     * up an Integer and TYPE_NAME a non-null String. A cell that fails to read is logged and left
     * null, and its row is still kept. No matching columns gives a zero-length array.
     */
    public static Object[][] getColumns(DBAction dba, final String catalog, final String schemaPattern, final String tablePattern, final String columnPattern) throws SQLException {
        ResultSet rs = null;
        try {
            //note: this only passes an array of arrays & not the names of the columns
            rs = dba.getMetaData().getColumns(catalog, schemaPattern, tablePattern, columnPattern);
            // colCnt fixes the width of every row; the loop reads 1-based JDBC index i + 1 into
            // 0-based slot i.
            int colCnt = rs.getMetaData().getColumnCount();

            Object rowdata[] = null;
            List ret = new ArrayList();
            Object val = null;
            while (rs.next()) {
                // A fresh array is needed for each row because every one is kept in ret. Reusing
                // one array would make all entries show the last row.
                rowdata = new Object[colCnt];
                //columns
                for (int i = 0; i < colCnt; i++) {
                    // Slot 4 bypasses the ODBC getString path so the type code is never read as
                    // text; whatever getInteger gives back is checked again further down.
                    if (i == 4) {
                        //DATA_TYPE is normalised to an Integer
                        rowdata[i] = ResultSetUtil.getInteger(rs.getObject(i + 1));
                    } else {
                        try {
                            // This is asked per cell, so on ODBC sources every cell other than
                            // slot 4 is first read as text. For example, a numeric COLUMN_SIZE
                            // arrives as a String there but as the driver's own object elsewhere.
                            if (dba.getDBInfo().isOdbcSource()) {
                                try {
                                    rowdata[i] = rs.getString(i + 1);
                                } catch (Exception e) {
                                    //some ODBC drivers fail on getString; fall back to getObject
                                    rowdata[i] = rs.getObject(i + 1);
                                }
                            } else {
                                rowdata[i] = rs.getObject(i + 1);
                            }
                            // Slot 5 is forced to a String even on the getObject path, because the
                            // per-database type mappings below cast it to String and compare it by
                            // name.
                            if (i == 5) {
                                //type name
                                if (rowdata[i] != null) {
                                    rowdata[i] = rowdata[i].toString();
                                }
                            }
                        } catch (Exception e) {
                            // Only the slot index is logged, not the exception. The loop goes on
                            // to the next cell and the row is still added with this cell null.
                            LOGGER.error("Error getting column metadata. Column: " + i);
                        }
                    }
                }

                if ((dba.getDbType() == DBType.INFORMIX) && dba.getDBInfo().getDbMajorVersion() <= 7) {
                    //older Informix versions return padded column names; trim them
                    String currentColumnName = (String) rowdata[3];
                    if (currentColumnName != null) {
                        currentColumnName = currentColumnName.trim();
                        rowdata[3] = currentColumnName;
                    }
                }

                // From here slot 4 is normalised. dataType mirrors it as a primitive for the
                // per-database switch, and both fallbacks set Types.OTHER so the switch always has
                // a value. Any non-Integer left in slot 4 fails the cast and becomes OTHER.
                Integer dataTypeTmp = null;
                int dataType;
                if (rowdata[4] == null) {            //TYPE
                    rowdata[4] = new Integer(Types.OTHER);
                    dataType = Types.OTHER;
                    LOGGER.error("Type Meta Data is null!");
                } else {
                    try {
                        dataTypeTmp = (Integer) rowdata[4];
                        dataType = dataTypeTmp.intValue();
                    } catch (Exception e) {
                        rowdata[4] = new Integer(Types.OTHER);
                        dataType = Types.OTHER;
                        LOGGER.error("Failure determining date-type from meta-data");
                    }
                }

                // dataTypeName keeps the value read from the driver. When TYPE_NAME was null, the
                // slot reads "Unknown" but the name checks below see null and match none of their
                // names.
                String dataTypeName = (String) rowdata[5];          //TYPE_NAME
                if (null == dataTypeName) {
                    rowdata[5] = "Unknown";
                }

                //correct the data types some drivers report
                switch (dba.getDbType()) {

                    // For these three types slot 4 is rewritten even when the code is not 9, 10 or
                    // 11, so any other code passes through unchanged.
                    case OPENEDGE:
                    case PERVASIVE:
                    case SIMBA:
                        //map the ODBC 2.x date/time codes to their JDBC types
                        switch (dataType) {
                            case 9:
                                dataType = java.sql.Types.DATE;
                                break;
                            case 10:
                                dataType = java.sql.Types.TIME;
                                break;
                            case 11:
                                dataType = java.sql.Types.TIMESTAMP;
                                break;
                        }
                        rowdata[4] = new Integer(dataType);
                        break;

                    // SQL Server: only a VARCHAR code is reconsidered, by type name. A column
                    // reported as VARCHAR with TYPE_NAME "date" becomes Types.DATE; any other name
                    // or code keeps the driver's value.
                    case SQL_SERVER:
                        switch (dataType) {
                            case Types.VARCHAR:
                                if ("date".equalsIgnoreCase(dataTypeName)) {
                                    dataType = Types.DATE;
                                } else if ("datetime2".equalsIgnoreCase(dataTypeName)) {
                                    dataType = Types.TIMESTAMP;
                                } else if ("time".equalsIgnoreCase(dataTypeName)) {
                                    dataType = Types.TIME;
                                }
                                break;
                        }
                        rowdata[4] = new Integer(dataType);
                        break;

                    // Oracle: a DATE code becomes TIMESTAMP, and an OTHER code is mapped by name.
                    // For example, OTHER with TYPE_NAME "NVARCHAR2" becomes VARCHAR because the
                    // comparisons ignore case; unlisted names stay OTHER.
                    case ORACLE:
                        switch (dataType) {
                            case java.sql.Types.DATE:
                                //Oracle DATE columns carry a time part
                                dataType = java.sql.Types.TIMESTAMP;
                                break;
                            case java.sql.Types.OTHER:
                                if ("nvarchar".equalsIgnoreCase(dataTypeName) || "nvarchar2".equalsIgnoreCase(dataTypeName)) {
                                    dataType = java.sql.Types.VARCHAR;
                                } else if ("nchar".equalsIgnoreCase(dataTypeName)) {
                                    dataType = java.sql.Types.NCHAR;
                                } else if ("nclob".equalsIgnoreCase(dataTypeName)) {
                                    dataType = java.sql.Types.NCLOB;
                                }
                                break;
                        }
                        rowdata[4] = new Integer(dataType);
                        break;

                    // SQLite: the type name alone decides, whatever code the driver gave, so
                    // "TEXT" becomes VARCHAR. Only the exact names text, real, int and blob are
                    // mapped, so a name such as "integer" keeps the driver's code.
                    case SQLITE:
                        if ("text".equalsIgnoreCase(dataTypeName)) {
                            dataType = Types.VARCHAR;
                        } else if ("real".equalsIgnoreCase(dataTypeName)) {
                            dataType = Types.REAL;
                        } else if ("int".equalsIgnoreCase(dataTypeName)) {
                            dataType = Types.INTEGER;
                        } else if ("blob".equalsIgnoreCase(dataTypeName)) {
                            dataType = Types.BLOB;
                        }
                        rowdata[4] = new Integer(dataType);
                        break;

                    // BigQuery: only DATETIME is remapped, to TIMESTAMP; every other type keeps
                    // its code.
                    case BIGQUERY:
                        if ("DATETIME".equalsIgnoreCase(dataTypeName)) {
                            dataType = Types.TIMESTAMP;
                        }
                        rowdata[4] = new Integer(dataType);
                        break;

                    // All other database types keep slot 4 as normalised above.
                    default:
                        break;
                }

                ret.add(rowdata);
            }
            // Copying into a pre-sized Object[][] gives callers a two-dimensional array; the list
            // is raw, so the element type comes from this array.
            Object retMatrix[][] = new Object[ret.size()][];
            ret.toArray(retMatrix);
            return retMatrix;
        } finally {
            // Runs on both success and failure. A close error is only logged, so it never replaces
            // the result or the exception already in flight.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                LOGGER.error(e);
            }
        }
    }

    /**
     * Lists tables as rows of cells and, when columnNames is not null, clears and refills the
     * caller's list in place with the names of those cells by position. Informix runs its own
     * catalog queries and always returns four cells per row, with table and view rows ahead of
     * synonym rows. Other databases use the driver's getTables, where JDBC treats a null types
     * array as all types; the Informix path reads types.length and so needs a non-null array.
     */
    public static Object[][] getTables(DBAction dba, String catalog, final String schemaPattern, final String tablePattern, final String[] types, ArrayList<String> columnNames) throws SQLException {
        if (dba.getDbType() == DBType.INFORMIX) {
            ResultSet rs = null;
            try {
                //Informix: read the system catalog directly

                //valid values for types: 'TABLE', 'VIEW', 'SYNONYM'
                boolean includeTables = false;
                boolean includeViews = false;
                boolean includeOracleSynonyms = false;
                // Matching ignores case, unknown entries are skipped and duplicates change
                // nothing. If none of the three words appears, neither query runs and an empty
                // array is returned. For example, {"view"} runs only the first query, with tabtype
                // = 'V'.
                for (int i = 0; i < types.length; i++) {
                    if ("TABLE".equalsIgnoreCase(types[i])) {
                        includeTables = true;
                    } else if ("VIEW".equalsIgnoreCase(types[i])) {
                        includeViews = true;
                    } else if ("SYNONYM".equalsIgnoreCase(types[i])) {
                        includeOracleSynonyms = true;
                    }
                }
                Object rowdata[] = null;
                List ret = new ArrayList();
                Object val = null;

                // The names are set before any query, so a caller still gets the four names when
                // no row matches.
                if (columnNames != null) {
                    columnNames.clear();
                    columnNames.add("TABLE_CAT");
                    columnNames.add("TABLE_SCHEM");
                    columnNames.add("TABLE_NAME");
                    columnNames.add("TABLE_TYPE");
                }

                //tables
                if (includeTables || includeViews) {
                    String stmt = "select dbname, owner, tabname, tabtype from informix.systables ";
                    // At least one flag is true inside this block, so one of these branches always
                    // opens the WHERE and every later clause can start with "and".
                    if (includeTables && includeViews) {
                        stmt += "where (tabtype = 'T' or tabtype = 'V') ";
                    } else if (includeTables) {
                        stmt += "where tabtype = 'T' ";
                    } else if (includeViews) {
                        stmt += "where tabtype = 'V' ";
                    }
                    //skip the system tables
                    stmt += "and tabid > 99 ";
                    // A null pattern adds no filter, so it matches every owner or name. A non-null
                    // pattern goes through UtilString.toSQL and is matched with LIKE, so % and _
                    // act as wildcards.
                    if (schemaPattern != null) {
                        stmt += "and owner like " + UtilString.toSQL(schemaPattern, dba.getDbType()) + " ";
                    }
                    if (tablePattern != null) {
                        stmt += "and tabname like " + UtilString.toSQL(tablePattern, dba.getDbType()) + " ";
                    }
                    stmt += "order by tabname";
                    // dba holds a single statement string, so it is set just before doSelect; the
                    // synonym query later replaces it.
                    dba.setStmtString(stmt);
                    rs = dba.doSelect();
                    // Every cell is trimmed, and the Informix type code is turned into the JDBC
                    // word: 'T' becomes "TABLE" and 'V' becomes "VIEW". Any other code would be
                    // kept as read.
                    while (rs.next()) {
                        rowdata = new Object[4];
                        val = rs.getString(1);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        rowdata[0] = val;

                        val = rs.getString(2);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        rowdata[1] = val;

                        val = rs.getString(3);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        rowdata[2] = val;

                        val = rs.getString(4);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        if ("T".equals(val)) {
                            val = "TABLE";
                        } else if ("V".equals(val)) {
                            val = "VIEW";
                        }
                        rowdata[3] = val;
                        ret.add(rowdata);
                    }
                    // Closing here and setting rs to null lets the synonym query reuse rs, and
                    // keeps the finally block from closing this result set a second time.
                    dba.closeResultSet(rs);
                    rs = null;
                }

                //synonyms
                if (includeOracleSynonyms) {
                    // Two selects are joined by UNION. The first joins each synonym to its base
                    // table; the second takes synonyms whose btabid is null. UNION also drops rows
                    // that appear in both.
                    String stmt =
                            "select s.dbname, s.owner, s.tabname, s.tabtype " +
                                    "from informix.syssyntable c, informix.systables s, informix.systables t " +
                                    "where s.tabid = c.tabid and c.btabid = t.tabid " +        //join
                                    "and s.tabtype in ('S', 'P') ";
                    if (schemaPattern != null) {
                        stmt += "and s.owner like " + UtilString.toSQL(schemaPattern, dba.getDbType()) + " ";
                    }
                    if (tablePattern != null) {
                        stmt += "and s.tabname like " + UtilString.toSQL(tablePattern, dba.getDbType()) + " ";
                    }
                    //synonyms without a base table
                    stmt += "union " +
                            "select s.dbname, s.owner, s.tabname, s.tabtype " +
                            "from informix.systables s, informix.syssyntable c " +
                            "where s.tabid = c.tabid " +
                            "and c.btabid is null " +
                            "and s.tabtype in ('S', 'P')";
                    if (schemaPattern != null) {
                        stmt += "and s.owner like " + UtilString.toSQL(schemaPattern, dba.getDbType()) + " ";
                    }
                    if (tablePattern != null) {
                        stmt += "and s.tabname like " + UtilString.toSQL(tablePattern, dba.getDbType()) + " ";
                    }
                    // Sorts the combined synonym rows by the first selected column only. These
                    // rows are appended after any table and view rows, so the whole result is not
                    // sorted as one list.
                    stmt += "order by 1 ";
                    dba.setStmtString(stmt);
                    rs = dba.doSelect();
                    while (rs.next()) {
                        rowdata = new Object[4];
                        val = rs.getString(1);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        rowdata[0] = val;
                        val = rs.getString(2);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        rowdata[1] = val;
                        val = rs.getString(3);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        rowdata[2] = val;
                        val = rs.getString(4);
                        if (val != null) {
                            val = ((String) val).trim();
                        }
                        // Only 'S' is renamed. A 'P' row keeps the one-letter code, so a caller
                        // matching on "SYNONYM" does not see those rows.
                        if ("S".equals(val)) {
                            val = "SYNONYM";
                        } else if ("P".equals(val)) {
                            //keep the raw type code
                        }
                        rowdata[3] = val;
                        ret.add(rowdata);
                    }
                    dba.closeResultSet(rs);
                    rs = null;
                }

                Object retMatrix[][] = new Object[ret.size()][];
                ret.toArray(retMatrix);
                return retMatrix;
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception e) {
                LOGGER.warn("Error getting tables", e);
                throw new SQLException("Error getting tables: " + e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.error(e);
                }
            }
        } else {
            ResultSet rs = null;
            try {
                // The arguments go straight to the driver, so pattern and null handling follow the
                // driver's getTables, and the cells keep the driver's column order.
                rs = dba.getMetaData().getTables(catalog, schemaPattern, tablePattern, types);
                int colCnt = rs.getMetaData().getColumnCount();
                if (columnNames != null) {
                    // The fixed list has ten names and is cut back to the driver's column count,
                    // so names and row cells line up by position. For example, a five-column
                    // result keeps TABLE_CAT through REMARKS. If the driver returns more than
                    // ten columns, the list stays shorter than the rows.
                    if (dba.getDBInfo().requiresMetaDataColumnsBeExplicitlySet()) {
                        //use the standard column names instead of the ones the driver reports
                        columnNames.clear();
                        columnNames.add("TABLE_CAT");
                        columnNames.add("TABLE_SCHEM");
                        columnNames.add("TABLE_NAME");
                        columnNames.add("TABLE_TYPE");
                        columnNames.add("REMARKS");
                        columnNames.add("TYPE_CAT");
                        columnNames.add("TYPE_SCHEM");
                        columnNames.add("TYPE_NAME");
                        columnNames.add("SELF_REFERENCING_COL_NAME");
                        columnNames.add("REF_GENERATION");
                        while (columnNames.size() > colCnt) {
                            columnNames.remove(columnNames.size() - 1);
                        }
                    } else {
                        // The names come from the result set's own metadata, one per column, so on
                        // this path the list always matches the row width.
                        columnNames.clear();
                        for (int i = 0; i < colCnt; i++) {
                            columnNames.add(rs.getMetaData().getColumnName(i + 1));
                        }
                    }
                }
                Object rowdata[] = null;
                List ret = new ArrayList();
                Object val = null;
                // columnNames is filled before this loop because the trim check finds TABLE_NAME
                // by the name at position i. With a null columnNames, no cell is trimmed.
                while (rs.next()) {
                    rowdata = new Object[colCnt];
                    for (int i = 0; i < colCnt; i++) {
                        //some drivers pad table names with spaces
                        if (dba.getDBInfo().hasPaddedTableNames() && (null != columnNames) && (columnNames.size() > i) && ("TABLE_NAME").equals(columnNames.get(i))) {
                            rowdata[i] = ((String) rs.getObject(i + 1)).trim();
                        } else if (dba.getDBInfo().isOdbcSource()) {
                            try {
                                rowdata[i] = rs.getString(i + 1);
                            } catch (Exception e) {
                                //some ODBC drivers fail on getString; fall back to getObject
                                rowdata[i] = rs.getObject(i + 1);
                            }
                        } else {
                            rowdata[i] = rs.getObject(i + 1);
                        }
                    }
                    ret.add(rowdata);
                }

                Object retMatrix[][] = new Object[ret.size()][];
                ret.toArray(retMatrix);
                return retMatrix;
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.error(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns one row per schema. Both branches add to the shared ret, and the array is built
     * after them, so an empty catalog yields a zero-length array.
     */
    public static Object[][] getSchemas(DBAction dba) throws SQLException {
        List ret = new ArrayList();
        Object val = null;
        if (dba.getDbType() == DBType.INFORMIX) {
            ResultSet rs = null;
            try {
                //Informix: read the users from the system catalog
                dba.setStmtString("select username from informix.sysusers order by username");
                rs = dba.doSelect();
                while (rs.next()) {
                    // Informix rows have two cells: the user name from informix.sysusers, and a
                    // second cell that stays null.
                    Object[] rowdata = new Object[2];
                    rowdata[0] = rs.getString(1);
                    ret.add(rowdata);
                }
                // Closed and nulled here so the finally block does not close the result set again.
                dba.closeResultSet(rs);
                rs = null;
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception e) {
                LOGGER.warn("Error getting schemas", e);
                throw new SQLException("Error getting schemas: " + e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.error(e);
                }
            }
        } else {
            ResultSet rs = null;
            try {
                // Uses the driver's getSchemas columns as they come, with the same ODBC text-first
                // read as the other helpers.
                rs = dba.getMetaData().getSchemas();
                int colCnt = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] rowdata = new Object[colCnt];
                    for (int i = 0; i < colCnt; i++) {
                        if (dba.getDBInfo().isOdbcSource()) {
                            try {
                                rowdata[i] = rs.getString(i + 1);
                            } catch (Exception e) {
                                //some ODBC drivers fail on getString; fall back to getObject
                                rowdata[i] = rs.getObject(i + 1);
                            }
                        } else {
                            rowdata[i] = rs.getObject(i + 1);
                        }
                    }
                    ret.add(rowdata);
                }
                // The explicit close with rs set to null leaves the finally block to act only when
                // reading failed part way.
                rs.close();
                rs = null;
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    LOGGER.error(e);
                }
            }
        }
        Object retMatrix[][] = new Object[ret.size()][];
        ret.toArray(retMatrix);
        return retMatrix;
    }

    /**
     * Returns the getColumns rows for every column of the tables matching tablePattern. catalog
     * only reaches getTables in the Oracle branch; getColumns always gets null for the catalog and
     * for the column pattern. On Oracle a synonym is first resolved, so the columns of its target
     * table or view are read.
     */
    public static Object[][] getColumnsForTable(DBAction dba, final String catalog, final String schemaPattern, final String tablePattern) throws SQLException {
        if (dba.getDbType() == DBType.ORACLE) {
            //for an Oracle synonym, read the columns of the table or view it points to
            Object retVal[][] = getTables(dba, catalog, schemaPattern, tablePattern, new String[]{"TABLE", "VIEW", "SYNONYM"}, null);
            // No matching object returns an empty array without calling getColumns.
            if (retVal.length == 0) {
                retVal = new Object[][]{};
            } else if ("SYNONYM".equals(retVal[0][3])) {
                ResultSet rs = null;
                // The synonym's target owner and name are looked up in the Oracle dictionary,
                // keeping only targets that are tables or views. Single quotes are doubled so the
                // values can sit inside literals. The owner is compared exactly, while the synonym
                // name is matched with LIKE.
                String stmt = "SELECT s.TABLE_OWNER, s.TABLE_NAME";
                stmt += " FROM SYS.ALL_SYNONYMS s, SYS.ALL_OBJECTS o";
                stmt += " WHERE s.TABLE_NAME = o.OBJECT_NAME";
                stmt += " AND o.OBJECT_TYPE IN ('TABLE', 'VIEW')";
                if (null != schemaPattern) stmt += " AND s.OWNER = '" + schemaPattern.replace("'", "''") + "'";
                stmt += " AND s.SYNONYM_NAME LIKE '" + String.valueOf(tablePattern).replace("'", "''") + "'";
                try {
                    dba.setStmtString(stmt);
                    rs = dba.doSelect();
                    String tableOwner = null;
                    String tableName = null;
                    // Only the first returned row is used. For example, a synonym pointing at a
                    // table in another schema yields that owner and table name, and getColumns
                    // then reads columns there.
                    if (rs.next()) {
                        tableOwner = rs.getString(1);
                        tableName = rs.getString(2);
                    }
                    // A synonym with no table or view target gives no row, so tableName stays null
                    // and the result is empty.
                    if (null != tableName) {
                        // This runs while rs is still open; rs is closed afterwards through
                        // dba.closeResultSet in the finally block.
                        retVal = getColumns(dba, null, tableOwner, tableName, null);
                    } else {
                        retVal = new Object[][]{};
                    }
                } catch (SQLException ex) {
                    throw ex;
                } catch (Exception e) {
                    LOGGER.warn("Error getting table", e);
                    throw new SQLException("Error getting table: " + e);
                } finally {
                    try {
                        if (rs != null) {
                            dba.closeResultSet(rs);
                        }
                    } catch (Exception e) {
                        LOGGER.error(e);
                    }
                }
            } else {
                // A plain table or view is read directly with the caller's schema and table
                // patterns.
                retVal = getColumns(dba, null, schemaPattern, tablePattern, null);
            }
            return retVal;
        }
        //if its not ORACLE
        return getColumns(dba, null, schemaPattern, tablePattern, null);
    }

    /**
     * Creates the database specific JDBCInfo for the database type detected from the
     * driver class, URL, version and product name. Falls back to GenericJDBCInfo.
     */
    public static JDBCInfo createJDBCInfo(String driverClass, String URL, String version, DatabaseMetaData dmd) {
        // productName stays null when the driver cannot report it, and that null is passed on to
        // DBType.inspectDriver and to every constructor.
        String productName = null;
        try {
            productName = dmd.getDatabaseProductName();
        } catch (Throwable th) {
            //product name is optional
        }
        // version is used only for this detection; the info constructors get the metadata object
        // instead.
        DBType dbType = DBType.inspectDriver(driverClass, URL, version, productName);

        GenericJDBCInfo ret = null;

        // A null dbType skips the switch without logging and gets the generic info below. An enum
        // value without its own case logs at debug level first.
        if (dbType != null) {
            switch (dbType) {

                case OPENEDGE:
                    ret = new OpenEdgeInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case PERVASIVE:
                    ret = new PervasiveInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SIMBA:
                    ret = new SimbaInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case ORACLE:
                    ret = new OracleInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SQLITE:
                    ret = new SQLiteInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SQL_SERVER:
                    ret = new SQLServerInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case BIGQUERY:
                    ret = new BigQueryInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case AS400:
                    ret = new AS400Info(driverClass, URL, dmd, dbType, productName);
                    break;

                case CACHEDB:
                    ret = new CacheDBInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case COLUMNAR:
                    ret = new ColumnarDBInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case DB2:
                    ret = new DB2Info(driverClass, URL, dmd, dbType, productName);
                    break;

                case CONNECTIONCLOUD:
                    ret = new ConnectionCloudInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case DERBY:
                    ret = new DerbyInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case FIREBIRD:
                    ret = new FirebirdInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case H2:
                    ret = new H2Info(driverClass, URL, dmd, dbType, productName);
                    break;

                case HSQLDB:
                    ret = new HSQLDBInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case INFORMIX:
                    ret = new InformixInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case INGRES:
                    ret = new IngresInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case VECTORWISE:
                    ret = new IngresVectorwiseInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case INTERBASE:
                    ret = new InterbaseInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case LUCIDDB:
                    ret = new LucidDBInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case MONETDB:
                    ret = new MonetDBInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case MYSQL:
                    ret = new MySQLInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case POSTGRESQL:
                    ret = new PostgresqlInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case PROGRESS:
                    ret = new ProgressInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SYBASE_ASA:
                    ret = new SybaseASAInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SYBASE_ASE:
                    ret = new SybaseASEInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SYBASE_IQ:
                    ret = new SybaseIQInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case TERADATA:
                    ret = new TeradataInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case UNIVERSE:
                    ret = new UniverseInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case DIAPRISM:
                    ret = new DiaprismInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case NUODB:
                    ret = new NuoDBnfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case NETEZZA:
                    ret = new NetezzaInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case ODBC:
                    ret = new ODBCInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case FOXPRO:
                    ret = new FoxProInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case NOTES:
                    ret = new NotesInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SAPHANA:
                    ret = new SapHanaInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case ACCESS:
                    ret = new AccessInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case HIVE:
                    ret = new HiveInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case HIVE2:
                    ret = new Hive2Info(driverClass, URL, dmd, dbType, productName);
                    break;

                case SASJDBC:
                    ret = new SASJDBCInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case VERTICA:
                    ret = new VerticaInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case REDBRICK:
                    ret = new RedBrickInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SALESFORCE:
                    ret = new SalesForceInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case KISAM:
                    ret = new KisamInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case MARKLOGIC:
                    ret = new MarkLogicInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case COMPOSITE:
                    ret = new CompositeInformationServerInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case PARSTREAM:
                    ret = new ParStreamInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case REDSHIFT:
                    ret = new RedshiftInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case GREENPLUM:
                    ret = new GreenPlumInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case INFOBRIGHT:
                    ret = new InfoBrightInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case BMCACTIONREQUEST:
                    ret = new BMCActionRequestInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case ASTER:
                    ret = new AsterInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case DATABOOSTER:
                    ret = new DataBoosterInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case MARIADB:
                    ret = new MariaDBInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case AZURE:
                    ret = new AzureInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SPECTRUM:
                    ret = new SpectrumInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case SNOWFLAKE:
                    ret = new SnowflakeInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case PRESTO:
                    ret = new PrestoInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case PHOENIX:
                    ret = new PhoenixInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                case EXASOL:
                    ret = new ExasolInfo(driverClass, URL, dmd, dbType, productName);
                    break;

                // TreasureData is split by URL: a URL containing the lowercase text "presto" gets
                // the Presto info, and any other URL gets the Hive info. The check is
                // case-sensitive.
                case TREASUREDATA:
                    if ( URL.contains("presto") ){
                        ret = new TreasureDataPrestoInfo(driverClass, URL, dmd, dbType, productName);
                    } else {
                        ret = new TreasureDataHiveInfo(driverClass, URL, dmd, dbType, productName);
                    }
                    break;

                default:
                    LOGGER.debug("Datbase not identified for " + productName + "(" + driverClass + ")" + " with URL: " + URL);
                    break;
            }
        }

        if (ret == null) {
            ret = new GenericJDBCInfo(driverClass, URL, dmd, dbType, productName);
        }

        return ret;
    }

    /**
     * Drops tableName if it exists. With a caller's DBAction, the statement runs on that
     * connection and nothing is committed or disconnected, so the caller owns the transaction.
     * With null, a new DBAction is created, committed after the drop and always disconnected.
     * tableName goes into the SQL as given, so it must already be an identifier the target
     * database accepts.
     */
    public static void dropTableIfExists(DBAction dba, String tableName) throws Exception {
        LOGGER.debug("Begin dropTableIfExists() for " + tableName);

        // Recorded once up front because dba is reassigned below; this flag, not dba, decides
        // whether to commit and disconnect.
        boolean passedInADBA = (dba != null);

        try {
            if (!passedInADBA) {
                dba = new DBAction();
            }

            StringBuilder sbStmt = new StringBuilder();

            // Oracle gets a PL/SQL block so a missing table is not an error. Every other database
            // is sent DROP TABLE IF EXISTS, so this relies on that database accepting the syntax.
            if (dba.getDbType() == DBType.ORACLE) {
                // Need to build an oracle friendly drop table statement (PL/SQL); ORA-942 means the table does not exist
                sbStmt.append("BEGIN \n");
                sbStmt.append("   EXECUTE IMMEDIATE 'DROP TABLE ");
                sbStmt.append(tableName).append("'; \n");
                sbStmt.append("EXCEPTION \n");
                sbStmt.append("   WHEN OTHERS THEN \n");
                sbStmt.append("      IF SQLCODE != -942 THEN \n");
                sbStmt.append("         RAISE; \n");
                sbStmt.append("      END IF; \n");
                sbStmt.append("END;");
            } else {
                // Use normal SQL
                sbStmt.append("DROP TABLE IF EXISTS ");
                sbStmt.append(tableName);
            }

            dba.setStmtString(sbStmt.toString());
            dba.doUpdate();

            // The commit only follows a successful doUpdate. If the drop throws, the finally block
            // still disconnects, without committing.
            if (!passedInADBA) {
                dba.commit();
            }

            LOGGER.debug("dropTableIfExists() completed successfully");
        } finally {
            if (!passedInADBA) {
                dba.disconnect();
            }
        }
    }

    /**
     * Checks whether a table with the given name exists, ignoring case.
     *
     * @param name
     * @return true  -> table specified exists
     * false -> table specified does not exist
     */
    public boolean doesTableExist(DBAction dba, String schema, String name) throws SQLException {
        boolean ret = false;
        // Asks the driver with name as a table pattern, then confirms with an exact,
        // case-insensitive comparison, because pattern characters can match other names. For name
        // "A_B" the driver may also return "AXB", which fails the comparison. A null schema leaves
        // the schema unrestricted under JDBC rules.
        ResultSet tablesRS = dba.getMetaData().getTables(null, schema, name, null);

        try {
            // Lowercasing both sides makes "Orders" and "ORDERS" equal. The loop stops at the
            // first exact match.
            String lowerCaseName = name.toLowerCase();

            while (tablesRS.next()) {
                String currentName = tablesRS.getString("TABLE_NAME");
                if (null != currentName) {
                    if (currentName.toLowerCase().equals(lowerCaseName)) {
                        ret = true;
                        break;
                    }
                }
            }
        } finally {
            // Closed in finally so the result set is released even when reading a row throws.
            tablesRS.close();
        }

        return ret;
    }
}

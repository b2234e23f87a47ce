/*
 * Command-line tool that reads a properties file, checks and normalises it, and writes one report
 * data source to the application database along with its connection parameters, filter reference
 * types and scheduled source-filter tasks. main calls loadProperties first, which returns a copy
 * with upper-cased keys and filled-in defaults, or null after printing the first problem. Every
 * later step reads only that copy. main then opens the application connection pool and
 * organisation cache, and may look up an existing source by name through findExistingDataSource.
 * It passes that source's id, or null, to createDataSource, which inserts or updates everything on
 * one DBAction and commits only at the end. parseTimeToSeconds turns each filter's run time into
 * seconds past midnight for the schedule rows.
 */
package com.brinorix.standalone;

import com.brinorix.data.TaskScheduleBean;
import com.brinorix.data.TextEntityBean;
import com.brinorix.manager.OrganisationManager;
import com.brinorix.manager.SeqManager;
import com.brinorix.manager.TaskScheduleManager;
import com.brinorix.mi.data.ReportTaskBean;
import com.brinorix.mi.data.ReportTaskParameterBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportViewSourceParameterBean;
import com.brinorix.mi.interfaces.UserInputParameters;
import com.brinorix.mi.manager.ReportTaskManager;
import com.brinorix.mi.manager.ReportTaskParameterManager;
import com.brinorix.mi.manager.ReportViewSourceManager;
import com.brinorix.mi.manager.ReportViewSourceParameterManager;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.pool.JDBCMetaData;
import com.brinorix.process.OrgRefCodeProcess;
import com.brinorix.process.TextProcess;
import com.brinorix.standalone.util.DBConnectivity;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and is never instantiated; the state shared between steps is the
 * Properties object that loadProperties returns and createDataSource reads and extends.
 */
public class CreateDataSource
{
    private static final String REVISION_ID = "$Id: CreateDataSource.java,v 1.10 2012/07/06 01:31:01 builder Exp $";
    /**
     * Organisation id given to the data source, the reference codes, the text entities and the
     * schedules, and used to look up the default time zone, so every record written here belongs
     * to this one organisation.
     */
    private static final Integer DEFAULT_ORG_ID = new Integer(1);
    /**
     * Accepts H:MM or HH:MM with optional surrounding spaces and an optional AM/PM suffix in any
     * case. Group 1 is the hours, group 2 the minutes, and group 3 the suffix or null. Seconds are
     * not accepted, so 07:30:00 fails to match.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("\\s*(\\d{1,2}):(\\d{1,2})\\s*(AM|PM)?\\s*", Pattern.CASE_INSENSITIVE);


    /**
     * Returns a checked copy of the file's settings with upper-cased keys, defaults filled in,
     * flags normalised to TRUE/FALSE, and derived entries added: REFERENCETYPES.COUNT,
     * SOURCEFILTERS.COUNT and each filter's RUNTIME.SECONDS. At the first missing or invalid entry
     * it prints one message to standard error and returns null, so entries after that point are
     * not checked.
     */
    private static Properties loadProperties(String propFileName)
    {
        FileInputStream fis = null;
        
        try
        {
            fis = new FileInputStream(propFileName);
        }
        catch (FileNotFoundException ex)
        {
            System.err.println("Properties file not found: " + propFileName);
            // Returning null rather than throwing lets main handle every load problem the same
            // way, with exit code 2.
            return null;
        }
        
        Properties props = new Properties();
        
        try
        {
            props.load(fis);
        }
        catch (Exception e)
        {
            System.err.println("Unable to read properties file: " + propFileName);
            System.err.println(e);
            return null;
        }
        
        // Keys are upper-cased so that every lookup below ignores case, while values keep their
        // case. If two keys differ only by case, the value seen last in hash iteration order wins.
        Properties upperProps = new Properties();
        
        String key = null;
        for (Iterator i = props.keySet().iterator(); i.hasNext();)
        {
            key = (String)i.next();
            upperProps.put(key.toUpperCase(), props.getProperty(key));
        }
        
        // Yellowfin database connection 
        String s = upperProps.getProperty("DATABASETYPE");
        // DatabaseType is required, but here it only decides whether the SQL Server authentication
        // rules apply; the value stays in the returned properties unchanged.
        if (s == null)
        {
            System.err.println("Missing property: DatabaseType");
            return null;
        }
        if ("SQLSERVER".equalsIgnoreCase(s))
        {
            // For SQL Server, authentication defaults to SQL, and choosing WINDOWS makes
            // LogonDomain mandatory; other database types skip both checks.
            if (upperProps.getProperty("AUTHENTICATION") == null)
            {
                upperProps.setProperty("AUTHENTICATION", "SQL");
            }
            else
            {
                if ("WINDOWS".equalsIgnoreCase(upperProps.getProperty("AUTHENTICATION")) && upperProps.getProperty("LOGONDOMAIN") == null)
                {
                    System.err.println("Missing property: LogonDomain");
                    return null;
                }
            }
        }
        // Login defaults for the application database. A port that is blank after trimming is
        // removed, so later code sees it as absent rather than as an empty string.
        if (upperProps.getProperty("DATABASEHOSTNAME") == null) upperProps.setProperty("DATABASEHOSTNAME", "localhost");
        if (upperProps.getProperty("DATABASEPORT") != null)
        {
            if (upperProps.getProperty("DATABASEPORT").trim().length() == 0) upperProps.remove("DATABASEPORT");
        }
        if (upperProps.getProperty("DATABASENAME") == null) upperProps.setProperty("DATABASENAME", "Yellowfin");
        if (upperProps.getProperty("DATABASEUSER") == null) upperProps.setProperty("DATABASEUSER", "YellowfinUser");
        if (upperProps.getProperty("DATABASEPASSWORD") == null) upperProps.setProperty("DATABASEPASSWORD", "password");
        
        // Data source details
        if (upperProps.getProperty("DATASOURCENAME") == null || upperProps.getProperty("DATASOURCENAME").trim().length() == 0)
        {
            System.err.println("Missing property: DataSourceName");
            return null;            
        }
        if (upperProps.getProperty("DATASOURCEDESCRIPTION") == null || upperProps.getProperty("DATASOURCEDESCRIPTION").trim().length() == 0)
        {
            System.err.println("Missing property: DataSourceDescription");
            return null;            
        }
        // MaximumRows defaults to 0. A given value must parse as an int exactly as written, so 500
        // passes and 5O0 fails. The parsed number is thrown away, and createDataSource parses the
        // stored text again.
        if (upperProps.getProperty("MAXIMUMROWS") == null || upperProps.getProperty("MAXIMUMROWS").trim().length() == 0)
        {
            upperProps.setProperty("MAXIMUMROWS", "0");
        }
        else
        {
            try
            {
                int testInt = Integer.parseInt(upperProps.getProperty("MAXIMUMROWS"));
            }
            catch (Exception e)
            {
                System.err.println("Invalid property: MaximumRows");
                return null;
            }
        }
        // Access level is always forced to UNSECURE, whatever the file says.
        upperProps.setProperty("ACCESSLEVEL", "UNSECURE");
        
        // Boolean.valueOf is true only for "true" in any case, so an absent flag or any other text
        // becomes FALSE. Storing TRUE/FALSE lets the later new Boolean calls read these flags the
        // same way.
        upperProps.setProperty("BROADCASTENABLED", Boolean.valueOf(upperProps.getProperty("BROADCASTENABLED")).toString().toUpperCase());
        upperProps.setProperty("SUBSCRIBEENABLED", Boolean.valueOf(upperProps.getProperty("SUBSCRIBEENABLED")).toString().toUpperCase());
        s = upperProps.getProperty("WRITEABLE");
        // Fall back to CompositeViewEnabled when Writeable is not set
        if (s == null) s = upperProps.getProperty("COMPOSITEVIEWENABLED");
        // Example: with Writeable absent and CompositeViewEnabled=yes the result is FALSE, because
        // only "true" counts.
        upperProps.setProperty("WRITEABLE", Boolean.valueOf(s).toString().toUpperCase());
        
        // Connection details
        s = upperProps.getProperty("CONNECTIONMETHOD");
        if (s == null)
        {
            System.err.println("Missing property: ConnectionMethod");
            return null;            
        }
        if (!"JDBC".equalsIgnoreCase(s) && !"XMLA".equalsIgnoreCase(s))
        {
            System.err.println("Invalid property: ConnectionMethod");
            return null;            
        }
        // Only the local copy is upper-cased. A JDBC ConnectionMethod keeps the file's case, so
        // the JDBC check in createDataSource compares it without case; XMLA is stored as XMLAOLAP,
        // the method the connection pool opens.
        s = s.toUpperCase();
        if ("XMLA".equals(s)) upperProps.setProperty("CONNECTIONMETHOD", "XMLAOLAP");
        
        // The check uses the upper-cased local copy, so jdbc or Jdbc also require
        // ConnectionDriver; ConnectionURL below is required for both methods.
        if ("JDBC".equals(s) && (upperProps.getProperty("CONNECTIONDRIVER") == null || upperProps.getProperty("CONNECTIONDRIVER").trim().length() == 0))
        {
            System.err.println("Missing property: ConnectionDriver");
            return null;            
        }
        if (upperProps.getProperty("CONNECTIONURL") == null || upperProps.getProperty("CONNECTIONURL").trim().length() == 0)
        {
            System.err.println("Missing property: ConnectionURL");
            return null;            
        }
        if ("XMLA".equals(s))
        {
            if (upperProps.getProperty("CONNECTIONDATASOURCE") == null || upperProps.getProperty("CONNECTIONDATASOURCE").trim().length() == 0)
            {
                System.err.println("Missing property: ConnectionDatasource");
                return null;            
            }
            // CatalogName is optional for XMLA connections
            if (upperProps.getProperty("CONNECTIONCATALOG") == null) upperProps.setProperty("CONNECTIONCATALOG", "");
        }
        // Username & Password are optional
        if (upperProps.getProperty("CONNECTIONUSER") == null) upperProps.setProperty("CONNECTIONUSER", "");
        if (upperProps.getProperty("CONNECTIONPASSWORD") == null) upperProps.setProperty("CONNECTIONPASSWORD", "");

        // Pool settings default to 1 minimum connection, 5 maximum, refresh time 3 and timeout
        // 180. A given value only has to parse as an int, so any int, negative included, passes
        // here.
        if (upperProps.getProperty("MINCONNECTIONS") == null || upperProps.getProperty("MINCONNECTIONS").trim().length() == 0)
        {
            upperProps.setProperty("MINCONNECTIONS", "1");
        }
        else
        {
            try
            {
                int testInt = Integer.parseInt(upperProps.getProperty("MINCONNECTIONS"));
            }
            catch (Exception e)
            {
                System.err.println("Invalid property: MinConnections");
                return null;
            }
        }
        if (upperProps.getProperty("MAXCONNECTIONS") == null || upperProps.getProperty("MAXCONNECTIONS").trim().length() == 0)
        {
            upperProps.setProperty("MAXCONNECTIONS", "5");
        }
        else
        {
            try
            {
                int testInt = Integer.parseInt(upperProps.getProperty("MAXCONNECTIONS"));
            }
            catch (Exception e)
            {
                System.err.println("Invalid property: MaxConnections");
                return null;
            }
        }
        if (upperProps.getProperty("REFRESHTIME") == null || upperProps.getProperty("REFRESHTIME").trim().length() == 0)
        {
            upperProps.setProperty("REFRESHTIME", "3");
        }
        else
        {
            try
            {
                int testInt = Integer.parseInt(upperProps.getProperty("REFRESHTIME"));
            }
            catch (Exception e)
            {
                System.err.println("Invalid property: RefreshTime");
                return null;
            }
        }
        if (upperProps.getProperty("TIMEOUT") == null || upperProps.getProperty("TIMEOUT").trim().length() == 0)
        {
            upperProps.setProperty("TIMEOUT", "180");
        }
        else
        {
            try
            {
                int testInt = Integer.parseInt(upperProps.getProperty("TIMEOUT"));
            }
            catch (Exception e)
            {
                System.err.println("Invalid property: Timeout");
                return null;
            }
        }
        // LogLevel is normalised to ERROR, WARNING, INFO or NONE; an absent or unknown value
        // becomes NONE, which createDataSource maps to logging code 0.
        s = upperProps.getProperty("LOGLEVEL");
        if (s == null) s = "NONE";
        s = s.toUpperCase();
        if (!"ERROR".equals(s) && !"WARNING".equals(s) && !"INFO".equals(s) && !"NONE".equals(s))
        {
            s = "NONE";
        }
        upperProps.setProperty("LOGLEVEL", s);
        
        // Reference types for filter definitions
        int count = 0;
        String prefix = null;
        while (true)
        {
            prefix = "REFERENCETYPES." + count + ".";
            // Read the params for each reference type
            // Stop when no more references found
            key = prefix + "CODE";
            if (upperProps.getProperty(key) == null || upperProps.getProperty(key).trim().length() == 0)
            {
                break;
            }
            key = prefix + "DESCRIPTION";
            if (upperProps.getProperty(key) == null || upperProps.getProperty(key).trim().length() == 0)
            {
                System.err.println("Missing property: ReferenceTypes." + count + ".Description");
                return null;
            }
            count++;
        }
        upperProps.setProperty("REFERENCETYPES.COUNT", String.valueOf(count));
        
        // Source filter definitions
        count = 0;
        while (true)

        {
            prefix = "SOURCEFILTERS." + count + ".";
            // Read the params for each source filter
            // Stop when no more source filters found
            key = prefix + "NAME";
            if (upperProps.getProperty(key) == null || upperProps.getProperty(key).trim().length() == 0)
            {
                break;
            }
            key = prefix + "REFRESHTYPE";
            if (upperProps.getProperty(key) == null || upperProps.getProperty(key).trim().length() == 0)
            {
                // RefreshType defaults to Update, and createDataSource upper-cases it when
                // building the task; UserRefresh becomes TRUE only for "true".
                upperProps.setProperty(key, "Update");
            }
            key = prefix + "USERREFRESH";
            upperProps.setProperty(key, Boolean.valueOf(upperProps.getProperty(key)).toString().toUpperCase());
            key = prefix + "QUERY";
            if (upperProps.getProperty(key) == null || upperProps.getProperty(key).trim().length() == 0)
            {
                System.err.println("Missing property: SourceFilters." + count + ".Query");
                return null;
            }
            key = prefix + "FREQUENCY";
            s = upperProps.getProperty(key);
            if (s == null)
            {
                System.err.println("Missing property: SourceFilters." + count + ".Frequency");
                return null;
            }
            // Frequency is compared upper-cased, but the stored value keeps the file's case, so
            // createDataSource upper-cases it again before use.
            String frequency = s.toUpperCase();
            if (!"DAILY".equals(frequency)
                && !"WEEKLY".equals(frequency)
                && !"FORTNIGHTLY".equals(frequency)
                && !"MONTHLY".equals(frequency)
                && !"QUARTERLY".equals(frequency)
                && !"BIANNUAL".equals(frequency)
                && !"ANNUAL".equals(frequency)
                && !"ENDOFMONTH".equals(frequency))
            {
                System.err.println("Invalid property: SourceFilters." + count + ".Frequency");
                return null;
            }
            // Only for Weekly or Fortnightly
            if ("WEEKLY".equals(frequency) || "FORTNIGHTLY".equals(frequency))
            {
                // DayOfWeek must be a full English day name in any case; an abbreviation such as
                // Mon fails.
                key = prefix + "DAYOFWEEK";
                s = upperProps.getProperty(key);
                if (s == null)
                {
                    System.err.println("Missing property: SourceFilters." + count + ".DayOfWeek");
                    return null;
                }
                s = s.toUpperCase();
                if (!"SUNDAY".equals(s)
                    && !"MONDAY".equals(s)
                    && !"TUESDAY".equals(s)
                    && !"WEDNESDAY".equals(s)
                    && !"THURSDAY".equals(s)
                    && !"FRIDAY".equals(s)
                    && !"SATURDAY".equals(s))
                {
                    System.err.println("Invalid property: SourceFilters." + count + ".DayOfWeek");
                    return null;
                }
            }
            // Only for Fortnightly
            if ("FORTNIGHTLY".equals(frequency))
            {
                key = prefix + "WEEKINFORTNIGHT";
                s = upperProps.getProperty(key);
                if (s == null)
                {
                    System.err.println("Missing property: SourceFilters." + count + ".WeekInFortnight");
                    return null;
                }
                s = s.toUpperCase();
                if (!"FIRST".equals(s) && !"SECOND".equals(s))
                {
                    System.err.println("Invalid property: SourceFilters." + count + ".WeekInFortnight");
                    return null;
                }
            }
            // Only for Monthly, Quarterly, Biannual and Annual items
            if ("MONTHLY".equals(frequency) || "QUARTERLY".equals(frequency) || "BIANNUAL".equals(frequency) || "ANNUAL".equals(frequency))
            {
                // DayOfMonth is checked only against 1..31 and not against the length of any
                // month, so 31 is accepted for a monthly schedule.
                key = prefix + "DAYOFMONTH";
                s = upperProps.getProperty(key);
                if (s == null || s.trim().length() == 0)
                {
                    System.err.println("Missing property: SourceFilters." + count + ".DayOfMonth");
                    return null;
                }
                try
                {
                    int testInt = Integer.parseInt(s);
                    if (testInt < 1 || testInt > 31)
                    {
                        throw new Exception();
                    }
                }
                catch (Exception e)
                {
                    System.err.println("Invalid property: SourceFilters." + count + ".DayOfMonth");
                    return null;
                }
            }
            // Only for Quarterly, Biannual and Annual items
            if ("QUARTERLY".equals(frequency) || "BIANNUAL".equals(frequency) || "ANNUAL".equals(frequency))
            {
                key = prefix + "MONTH";
                s = upperProps.getProperty(key);
                if (s == null || s.trim().length() == 0)
                {
                    System.err.println("Missing property: SourceFilters." + count + ".Month");
                    return null;
                }
                // Month counts within the period: 1..3 for quarterly, 1..6 for biannual and 1..12
                // for annual. For example, Quarterly with Month=4 fails.
                try
                {
                    int testInt = Integer.parseInt(s);
                    if (testInt < 1)
                    {
                        throw new Exception();
                    }
                    if ("QUARTERLY".equals(frequency) && testInt > 3)
                    {
                        throw new Exception();
                    }
                    if ("BIANNUAL".equals(frequency) && testInt > 6)
                    {
                        throw new Exception();
                    }
                    if ("ANNUAL".equals(frequency) && testInt > 12)
                    {
                        throw new Exception();
                    }
                }
                catch (Exception e)
                {
                    System.err.println("Invalid property: SourceFilters." + count + ".Month");
                    return null;
                }
            }
            // RunTime is required for every frequency. Its value in seconds past midnight is
            // stored under the extra key RUNTIME.SECONDS, so createDataSource never parses the
            // time text itself.
            key = prefix + "RUNTIME";
            s = upperProps.getProperty(key);
            if (s == null || s.trim().length() == 0)
            {
                System.err.println("Missing property: SourceFilters." + count + ".RunTime");
                return null;
            }
            try
            {
                upperProps.setProperty(key + ".SECONDS", String.valueOf(parseTimeToSeconds(s)));
            }
            catch (Exception e)
            {
                System.err.println("Invalid property: SourceFilters." + count + ".RunTime");
                return null;
            }
            count++;
        }
        upperProps.setProperty("SOURCEFILTERS.COUNT", String.valueOf(count));
        
        return upperProps;
    }
    
    
    /**
     * Returns seconds past midnight and throws a plain Exception on any bad input, which
     * loadProperties reports as an invalid RunTime. Hours 0..23 and minutes 0..59 are checked
     * first. With PM, hours 1..11 gain 12, 12..23 are kept and 0 fails; with AM, 12 becomes 0 and
     * anything above 12 fails. Examples: 2:30 PM gives (14*60+30)*60 = 52200, 12:15 AM gives 900,
     * and 14:00 gives 50400.
     */
    private static int parseTimeToSeconds(String time) throws Exception
    {
        int hh = 0, mm = 0;
        
        Matcher m = null;
        m = TIME_PATTERN.matcher(time);
        // matches() requires the whole string to fit the pattern, so trailing text such as "7:30
        // sharp" fails.
        if (!m.matches())
        {
            throw new Exception();
        }
        
        hh = Integer.parseInt(m.group(1));
        mm = Integer.parseInt(m.group(2));
        String ampm = m.group(3);
        
        if (hh < 0 || hh > 23) throw new Exception();
        if (mm < 0 || mm > 59) throw new Exception();
        
        if (ampm != null && ampm.trim().length() != 0)
        {
            if ("PM".equalsIgnoreCase(ampm))
            {
                if (hh == 0) throw new Exception();
                if (hh < 12) hh += 12;
            }
            else
            {
                if (hh == 12) hh = 0;
                if (hh > 12) throw new Exception();
            }
        }
        
        return ((hh * 60) + mm) * 60;
    }
    
    
    /**
     * Writes the data source and its related rows on one DBAction connection and may add TIMEZONE
     * to props. A non-null, non-zero sourceId updates that source; otherwise a new id is drawn and
     * the source is inserted. Both paths then add reference types and source-filter tasks. Any
     * exception reaches main after the connection is disconnected.
     */
    private static void createDataSource(Properties props, Integer sourceId) throws Exception
    {
        DBAction db = null;
        
        try
        {
            db = new DBAction();
            
            ReportViewSourceManager rvsm = new ReportViewSourceManager();
            ReportViewSourceParameterManager rvspm = new ReportViewSourceParameterManager();
            ReportViewSourceBean rvsb = new ReportViewSourceBean();
            ReportTaskManager rtm = new ReportTaskManager();
            ReportTaskParameterManager rtpm = new ReportTaskParameterManager();
            TaskScheduleManager tsm = new TaskScheduleManager();
            TextProcess tp = new TextProcess();
            
            // If no time zone was specified, use the default value for the organisation
            if (props.getProperty("TIMEZONE") == null || props.getProperty("TIMEZONE").trim().length() == 0)
            {
                props.setProperty("TIMEZONE", new OrganisationManager().selectOrgDisplay(db, DEFAULT_ORG_ID).getLocalTimeZoneCode());
            }
    
            // Set up data source details, using the properties loaded from the properties file
            if (sourceId != null && !Const.ZERO.equals(sourceId))
            {
                rvsb.setSourceId(sourceId);
            }
            else
            {
                // A new source id comes from the same object-id sequence that supplies the task
                // ids below.
                rvsb.setSourceId(SeqManager.getNextObjectiveId(db));
            }
            rvsb.setSourceName(props.getProperty("DATASOURCENAME"));
            rvsb.setSourceDescription(props.getProperty("DATASOURCEDESCRIPTION"));
            rvsb.setIpOrg(DEFAULT_ORG_ID);
            rvsb.setDatabasePath(props.getProperty("SCHEMA"));
            rvsb.setUserName(props.getProperty("CONNECTIONUSER"));
            rvsb.setConnectionMethodCode(props.getProperty("CONNECTIONMETHOD"));
            rvsb.setConnectionDriver(props.getProperty("CONNECTIONDRIVER"));
            rvsb.setDatabaseURL(props.getProperty("CONNECTIONURL"));
            rvsb.setMinConnections(new Integer(props.getProperty("MINCONNECTIONS")));
            rvsb.setMaxConnections(new Integer(props.getProperty("MAXCONNECTIONS")));
            rvsb.setConnectionRefreshTime(new Integer(props.getProperty("REFRESHTIME")));
            rvsb.setConnectionTimeOut(new Integer(props.getProperty("TIMEOUT")));
            rvsb.setJDBCLogFile(props.getProperty("LOGFILE"));
            String s = props.getProperty("LOGLEVEL");
            // Log levels map to codes INFO 3, WARNING 2 and ERROR 1; anything else, NONE included,
            // gives 0.
            if ("INFO".equals(s)) rvsb.setLoggingLevelCode("3");
            else if ("WARNING".equals(s)) rvsb.setLoggingLevelCode("2");
            else if ("ERROR".equals(s)) rvsb.setLoggingLevelCode("1");
            else rvsb.setLoggingLevelCode("0");
            rvsb.setAccessCode(props.getProperty("ACCESSLEVEL"));
            // Set default connection & auth types
            rvsb.setAuthenticateTypeCode("SYSTEM");
            rvsb.setCloseSessionCode("ENDOFSESSION");
            rvsb.setConnectionTypeCode("GENERICUSER");
            // OLAP-style methods, including the XMLAOLAP that loadProperties stores for XMLA, get
            // a max row count of zero and ignore MaximumRows.
            if ("XMLAOLAP".equals(rvsb.getConnectionMethodCode()) || "MONDRIANOLAP".equals(rvsb.getConnectionMethodCode())
                || "THIRDPARTY".equals(rvsb.getConnectionMethodCode()) || "MSOLAP".equals(rvsb.getConnectionMethodCode()))
            {
                rvsb.setMaxRowCount(Const.ZERO);
            }
            else
            {
                rvsb.setMaxRowCount(new Integer(props.getProperty("MAXIMUMROWS")));
            }
            // The time zone is stored upper-cased, and each schedule copies it from this bean.
            rvsb.setLocalTimezoneCode(props.getProperty("TIMEZONE").toUpperCase());
            rvsb.setDatabaseTypeCode("GENERICJDBC");
            // Permission 1 takes the broadcast flag and permission 2 the subscribe flag; new
            // Boolean reads the TRUE/FALSE that loadProperties wrote.
            rvsb.setPermitted(1, new Boolean(props.getProperty("BROADCASTENABLED")));
            rvsb.setPermitted(2, new Boolean(props.getProperty("SUBSCRIBEENABLED")));
            // Only a true Writeable sets the TARGET platform type; otherwise the bean's platform
            // type is left untouched.
            if (new Boolean(props.getProperty("WRITEABLE"))) rvsb.setPlatformTypeCode("TARGET");
            // Needs to be encrypted before saving
            DBConnectionManager.encryptPassword(rvsb, props.getProperty("CONNECTIONPASSWORD"));
            
            // Deploy the data source params to the db
            // First set up the ReportViewSourceParameter objects
            List<ReportViewSourceParameterBean> sourceParams = new ArrayList<ReportViewSourceParameterBean>();
            // Parameter rows are built only for JDBC, so an XMLA source gets none and the update
            // path below deletes and reinserts nothing for it.
            if ("JDBC".equalsIgnoreCase(rvsb.getConnectionMethodCode()))
            {
                JDBCMetaData sourceMetaData = DBType.getMetaDataClassForCode("GENERICJDBC"); 
    
                // All parameters are text
                
                // First start by creating the mapping of fieldName to value
                // Start with the mapping of default values and then add the specific values
                Map tempParamMap = new HashMap();
                // Defaults from the generic JDBC metadata go in first, so the three entries put
                // next replace them wherever the keys match.
                if (sourceMetaData != null && sourceMetaData.getParameters() != null)
                {
                    for (UserInputParameters.Parameter p : (List<UserInputParameters.Parameter>) (List) sourceMetaData.getParameters())
                    {
                        tempParamMap.put(p.getUniqueKey(), p.getDefaultValue());
                    }
                }
                
                // Schema usage and driver selection come from the data source settings
                tempParamMap.put("USESCHEMA", !UtilString.isNullOrEmpty(rvsb.getDatabasePath()));
                tempParamMap.put("YF_DRIVER_SELECTION", rvsb.getConnectionDriver());
                
                // Set the connection string from the url
                tempParamMap.put("CONNECTIONSTRING", rvsb.getDatabaseURL());
                
                // One row is made per metadata parameter, so an entry in the map whose key is not
                // a metadata parameter is never saved. A key mapped to null is saved without a
                // value. USESCHEMA holds a Boolean and is stored through toString as true or
                // false.
                if (sourceMetaData != null && sourceMetaData.getParameters() != null)
                {
                    for (UserInputParameters.Parameter p : (List<UserInputParameters.Parameter>) (List) sourceMetaData.getParameters())
                    {
                        Object val = tempParamMap.get(p.getUniqueKey());
                        
                        ReportViewSourceParameterBean rvspb = new ReportViewSourceParameterBean();
                        rvspb.setSourceId(rvsb.getSourceId());
                        rvspb.setParameterTypeCode("TEXT");
                        rvspb.setParameterKey(p.getUniqueKey());
                        rvspb.setParameterIndex(0);
                        if (val != null) rvspb.setParameterValue(val.toString());
                        rvspb.setDocumentId(0);
                        rvspb.setUserVisible(true);
                        sourceParams.add(rvspb);
                    }
                }
            }
            
            // Replacing keeps the source id, so rows keyed by it are updated in place. Deleting
            // each parameter before inserting it means a repeated run does not duplicate it.
            if (sourceId != null && !Const.ZERO.equals(sourceId))
            {
                // Update existing data source
                rvsm.updateReportViewSource(db, rvsb);
                for (ReportViewSourceParameterBean p : sourceParams)
                {
                    rvspm.deleteReportViewSourceParameter(db, p);
                    rvspm.insertReportViewSourceParameter(db, p);
                }
                
                // Existing filter tasks are closed rather than deleted. Each is marked
                // SOURCEREPLACED with today's GMT date as its end date, and its schedule is
                // removed so it no longer runs. New tasks are then created below from the file.
                Date now = i4DateTime.getCurrentDate("GMT");
                // Update and close outdated Source Filters
                ArrayList<ReportTaskBean> existingTasks = (ArrayList<ReportTaskBean>) (ArrayList) rtm.selectReportTasks(db, "SOURCEFILTER", "REPORTVIEWSOURCE", rvsb.getSourceId());
                ReportTaskBean existingTask = null;
                for (Iterator i = existingTasks.iterator(); i.hasNext();)
                {
                    existingTask = (ReportTaskBean)i.next();
                    existingTask.setStatusCode("SOURCEREPLACED");
                    existingTask.setEndDate(now);
                    rtm.updateReportTask(db, existingTask);
                    // The schedule is removed by the same subject code, unit code, task id and
                    // organisation that new schedules receive below.
                    tsm.deleteTaskSchedule(db, "SOURCEFILTER", "REPORTTASKID", existingTask.getTaskId(), rvsb.getIpOrg());
                }
            }
            else
            {
                // Create a new data source
                rvsm.insertReportViewSource(db, rvsb);
                for (ReportViewSourceParameterBean p : sourceParams)
                {
                    rvspm.insertReportViewSourceParameter(db, p);
                }
            }
            
            // A reference code is created under FILTERREFTYPE only when the organisation cache
            // lacks it. Rerunning with the same codes therefore adds nothing, and an existing code
            // keeps its old description.
            int refTypeCount = Integer.parseInt(props.getProperty("REFERENCETYPES.COUNT"));
            String prefix = null, code = null, description = null;
            OrgCache cache = OrgCache.getInstance();
            for (int i = 0; i < refTypeCount; i++)
            {
                prefix = "REFERENCETYPES." + i + ".";
                code = props.getProperty(prefix + "CODE");
                description = props.getProperty(prefix + "DESCRIPTION");
                
                if (cache.getOrgRefCode(DEFAULT_ORG_ID, "FILTERREFTYPE", code) == null)
                {
                    OrgRefCodeProcess.createOrgRefCode(db, DEFAULT_ORG_ID, code, "FILTERREFTYPE", description, description);
                }
            }
            
            // set up source filter task properties
            int filterCount = Integer.parseInt(props.getProperty("SOURCEFILTERS.COUNT"));
            String frequency = null, dayOfWeek = null, weekInFortnight = null;
            String query = null;
            ReportTaskBean taskBean = null;
            ReportTaskParameterBean taskParamBean = null;
            TextEntityBean textBean = null;
            TaskScheduleBean scheduleBean = null;
            int month;
            
            // New tasks start on the JVM's current date, while replaced tasks above are ended with
            // a GMT date.
            Date nowDate = new Date(System.currentTimeMillis());
            // Each filter becomes four linked records, all tied to a fresh task id from the
            // sequence: a SQL text entity, a report task, one task parameter holding the source
            // id, and a schedule.
            for (int i = 0; i < filterCount; i++)
            {
                prefix = "SOURCEFILTERS." + i + ".";
                
                taskBean = new ReportTaskBean();
                taskBean.setTaskId(SeqManager.getNextObjectiveId(db));
                taskBean.setTaskType("SOURCEFILTER");
                taskBean.setRunType("SCHEDULE");
                taskBean.setRefreshCode(props.getProperty(prefix + "REFRESHTYPE").toUpperCase());
                taskBean.setSubjectTypeCode("REPORTVIEWSOURCE");
                taskBean.setSubjectId(rvsb.getSourceId());
                taskBean.setStartDate(nowDate);
                // The end date is open-ended; a later replacement run sets a real end date through
                // the update path above.
                taskBean.setEndDate(Const.HIGH_DATE);
                taskBean.setStatusCode("OPEN");
                // The USERREFRESH priority is set only when UserRefresh was true; otherwise the
                // bean's priority stays unset.
                if (new Boolean(props.getProperty(prefix + "USERREFRESH"))) taskBean.setPriorityCode("USERREFRESH");
                taskBean.setShortDescription(props.getProperty(prefix + "NAME"));
                query = props.getProperty(prefix + "QUERY");
                textBean = new TextEntityBean();
                textBean.setSourceTypeCode("REPORTSOURCEFILTER");
                textBean.setSourceId(taskBean.getTaskId());
                textBean.setIpOrg(DEFAULT_ORG_ID);
                textBean.setTextTypeCode("SOURCEFILTERSQL");
                textBean.setSubjectLine(taskBean.getShortDescription());
                textBean.setAccessCode("OPEN");
                
                scheduleBean = new TaskScheduleBean();
                scheduleBean.setIpOrg(DEFAULT_ORG_ID);
                scheduleBean.setScheduleSubjectCode("SOURCEFILTER");
                scheduleBean.setScheduleUnitCode("REPORTTASKID");
                scheduleBean.setScheduleUnitId(taskBean.getTaskId());
                scheduleBean.setScheduleIsOn(Boolean.TRUE);
                scheduleBean.setLocalTimezoneCode(rvsb.getLocalTimezoneCode());
                frequency = props.getProperty(prefix + "FREQUENCY").toUpperCase();
                scheduleBean.setFrequencyTypeCode(frequency);
                // FrequencyUnit holds the weekday as 0 for Sunday through 6 for Saturday, so
                // Wednesday gives 3. For fortnightly schedules, FrequencyCode ONE or TWO picks the
                // first or second week.
                if ("WEEKLY".equals(frequency) || "FORTNIGHTLY".equals(frequency))
                {
                    dayOfWeek = props.getProperty(prefix + "DAYOFWEEK").toUpperCase();
                    if ("SUNDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(0));
                    else if ("MONDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(1));
                    else if ("TUESDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(2));
                    else if ("WEDNESDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(3));
                    else if ("THURSDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(4));
                    else if ("FRIDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(5));
                    else if ("SATURDAY".equals(dayOfWeek)) scheduleBean.setFrequencyUnit(new Integer(6));
                    // If FORTNIGHTLY, set the week in the fortnight
                    if ("FORTNIGHTLY".equals(frequency))
                    {
                        weekInFortnight = props.getProperty(prefix + "WEEKINFORTNIGHT").toUpperCase();
                        if ("FIRST".equals(weekInFortnight))
                        {
                            scheduleBean.setFrequencyCode("ONE");
                        }
                        else if ("SECOND".equals(weekInFortnight))
                        {
                            scheduleBean.setFrequencyCode("TWO");
                        }
                    }
                }
                else if ("MONTHLY".equals(frequency) || "QUARTERLY".equals(frequency) || "BIANNUAL".equals(frequency) || "ANNUAL".equals(frequency))
                {
                    scheduleBean.setFrequencyUnit(Integer.valueOf(props.getProperty(prefix + "DAYOFMONTH")));
                    if ("QUARTERLY".equals(frequency) || "BIANNUAL".equals(frequency))
                    {
                        month = Integer.parseInt(props.getProperty(prefix + "MONTH"));
                        switch (month)
                        {
                            case 1:
                                scheduleBean.setFrequencyCode("ONE");
                                break;
                            case 2:
                                scheduleBean.setFrequencyCode("TWO");
                                break;
                            case 3:
                                scheduleBean.setFrequencyCode("THREE");
                                break;
                            case 4:
                                scheduleBean.setFrequencyCode("FOUR");
                                break;
                            case 5:
                                scheduleBean.setFrequencyCode("FIVE");
                                break;
                            case 6:
                                scheduleBean.setFrequencyCode("SIX");
                                break;
                        }
                    }
                    else if ("ANNUAL".equals(frequency))
                    {
                        month = Integer.parseInt(props.getProperty(prefix + "MONTH"));
                        switch (month)
                        {
                            case 1:
                                scheduleBean.setFrequencyCode("JANUARY");
                                break;
                            case 2:
                                scheduleBean.setFrequencyCode("FEBRUARY");
                                break;
                            case 3:
                                scheduleBean.setFrequencyCode("MARCH");
                                break;
                            case 4:
                                scheduleBean.setFrequencyCode("APRIL");
                                break;
                            case 5:
                                scheduleBean.setFrequencyCode("MAY");
                                break;
                            case 6:
                                scheduleBean.setFrequencyCode("JUNE");
                                break;
                            case 7:
                                scheduleBean.setFrequencyCode("JULY");
                                break;
                            case 8:
                                scheduleBean.setFrequencyCode("AUGUST");
                                break;
                            case 9:
                                scheduleBean.setFrequencyCode("SEPTEMBER");
                                break;
                            case 10:
                                scheduleBean.setFrequencyCode("OCTOBER");
                                break;
                            case 11:
                                scheduleBean.setFrequencyCode("NOVEMBER");
                                break;
                            case 12:
                                scheduleBean.setFrequencyCode("DECEMBER");
                                break;
                        }
                    }
                }
                // The run time uses the seconds computed by loadProperties, such as 52200 for 2:30
                // PM, together with the local time zone set above.
                scheduleBean.setScheduledLocalRunTime(Integer.valueOf(props.getProperty(prefix + "RUNTIME.SECONDS")));
                
                // Set up parameters with the datasource id
                taskParamBean = new ReportTaskParameterBean();
                taskParamBean.setTaskId(taskBean.getTaskId());
                taskParamBean.setParameterKey("SOURCEFILTER_SQL_SOURCEID");
                taskParamBean.setParameterValue(taskBean.getSubjectId().toString());
    
                // Save all these to the db
                // Save text to db
                tp.saveText(db, null, query, textBean);
                taskBean.setTextId(textBean.getTextId());
    
                // Insert the report task record
                rtm.insertReportTask(db, taskBean);
                // And add the params for that task
                rtpm.insertReportTaskParameter(db, taskParamBean);
                
                tsm.insertTaskSchedule(db, scheduleBean);
            }
            
            // This is the only commit, so if any step above throws it is skipped and the finally
            // block just disconnects.
            db.commit();
        }
        finally
        {
            // Disconnect errors are printed and swallowed, so they never replace the exception
            // already on its way to main.
            try
            {
                if (db != null) db.disconnect();
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }

    
    /**
     * Looks up a data source by name on its own short-lived connection; main treats a null result
     * as no match.
     */
    private static ReportViewSourceBean findExistingDataSource(String sourceName) throws Exception
    {
        DBAction db = null;
        
        try
        {
            db = new DBAction();
            ReportViewSourceManager rvsm = new ReportViewSourceManager();
            
            return rvsm.selectReportViewSource(db, sourceName, true);
        }
        finally
        {
            try
            {
                if (db != null) db.disconnect();
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }
    
    
    
    /**
     * Exit codes: 1 for no argument, 2 when the properties fail to load, 3 when the organisation
     * cache fails, 5 when the lookup of an existing source fails, and 4 when creating or replacing
     * fails.
     */
    public static void main(String[] args)
    {
        System.out.println("Yellowfin DataSource Creation Utility");
        System.out.println("=======================================");
        System.out.println("");
        if (args.length == 0)
        {
            System.out.println("Usage: java " + CreateDataSource.class.getName() + " <propfile>");
            System.out.println("    propfile: properties file specifying Yellowfin connection parameters");
            System.out.println("              and data source details");
            System.out.println("");
            System.exit(1);
        }

        // Read database connection details from the properties file
        System.out.println("Reading properties file");
        Properties props = loadProperties(args[0]);
        // loadProperties has already printed the reason.
        if (props == null) System.exit(2);
        
        // Initialise a db connection
        System.out.println("Initialising db connection");
        // This runs before init, which reads the APPDBDRIVER and APPDBURL entries;
        // loadProperties sets neither of them.
        DBConnectivity.createAppConnectionString(props);
        DBConnectivity.init(props.getProperty("APPDBDRIVER"), props.getProperty("APPDBURL"),
                            props.getProperty("DATABASEUSER"), props.getProperty("DATABASEPASSWORD"),
                            "1", "2", "300", "0");
        try
        {
            // The cache must be ready before createDataSource, which checks it for existing
            // reference codes.
            OrgCache.initialise();
        }
        catch (Exception e)
        {
            System.err.println("Error: " + e);
            System.exit(3);
        }
        
        ReportViewSourceBean rvsb = null;
        
        // ReplaceExisting is true only for "true" in any case. When it is false, or no source has
        // that name, rvsb stays null and a new source is created.
        if (new Boolean(props.getProperty("REPLACEEXISTING")).booleanValue())
        {
            try
            {
                rvsb = findExistingDataSource(props.getProperty("DATASOURCENAME"));
                if (rvsb == null)
                {
                    System.out.println("Warning: ReplaceExisting is true, but no existing data source was found: " + props.getProperty("DATASOURCENAME"));
                }
            }
            catch (Exception e)
            {
                System.err.println("Error: " + e);
                e.printStackTrace();
                System.exit(5);
            }
        }
        
        if (rvsb == null)
        {
            System.out.println("Creating data source");
            try
            {
                createDataSource(props, null);
            }
            catch (Exception e)
            {
                System.err.println("Error: " + e);
                e.printStackTrace();
                System.exit(4);
            }
        }
        else
        {
            System.out.println("Replacing existing data source: " + rvsb.getSourceName());
            try
            {
                createDataSource(props, rvsb.getSourceId());
            }
            catch (Exception e)
            {
                System.err.println("Error: " + e);
                e.printStackTrace();
                System.exit(4);
            }
        }
        
        System.out.println("Closing db connections");
        // Reached only on success, because every failure path above exits before the pool is shut
        // down.
        DBConnectivity.shutdown();
        
        System.out.println("");
        System.out.println("Done.");
    }
}

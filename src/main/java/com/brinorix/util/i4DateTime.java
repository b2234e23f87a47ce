package com.brinorix.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Category;

/**
 * Encapsulates all routines needed to manipulate i4 date and time fields
 * 
 */
public class i4DateTime
{
    private static final String rcsVersion = "$Id: i4DateTime.java,v 1.52 2014/10/08 00:23:27 builder Exp $";
    static Category log = Category.getInstance(i4DateTime.class.getName());
    private GregorianCalendar calendar = null;
    private Date utilDate = null;
    private Timestamp timestamp = null;
    

    /**
     * Construct i4DateTime based on current date and time in designated time zone
     * @param  tzCode - time zone code
     * @exception Exception if the time zone lookup fails
     * 
     */
    public i4DateTime(String tzCode)  throws Exception
    {
        // The code is upper-cased before DSTCache maps it to a Java zone ID. A null tzCode throws
        // NullPointerException here.
        setCurrentGregCal(new GregorianCalendar(TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(tzCode.toUpperCase()))));  
    }

    /**
     * Construct i4DateTime based on current date and time in the default time zone
     * 
     */
    public i4DateTime()
    {
        setCurrentGregCal(new GregorianCalendar());
    }

    /**
     * Construct i4DateTime based on BigDecimal date and time
     * 
     */
    public i4DateTime(BigDecimal i4DateTime) throws Exception
    {
        // Split the yyyyMMddHHmmss value into the date part and the seconds of the day
        String yyyyMMddHHmmss = UtilString.lpadZero(i4DateTime.toString(), 14);
        String yyyyMMdd       = yyyyMMddHHmmss.substring(0,8);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // The hours, minutes and seconds are folded into an offset from midnight. Example:
        // 20140315093005 gives date "20140315" and 9*3600 + 30*60 + 5 = 34205 seconds.
        int secondsofDay = new Integer(yyyyMMddHHmmss.substring(8,10)).intValue() * (60 * 60) +
                           new Integer(yyyyMMddHHmmss.substring(10,12)).intValue() * 60        +
                           new Integer(yyyyMMddHHmmss.substring(12,14)).intValue();
        setCurrentGregCal(new GregorianCalendar());
        // Midnight is parsed in the JVM default zone, which matches the default-zone calendar
        // created just above.
        calendar.setTime(simpleDateFormat.parse(yyyyMMdd));
        // The time is added as elapsed seconds rather than set as fields, so an HHmmss of 240000
        // carries into midnight of the next day. On a daylight-saving change day, the wall-clock
        // result shifts by the size of the change.
        calendar.add(Calendar.SECOND, secondsofDay);
    }
    
    /**
     * Construct i4DateTime based on BigDecimal date and time
     * 
     */
    public i4DateTime(BigDecimal i4DateTime, String time_zone) throws Exception
    {
        // Split the yyyyMMddHHmmss value into the date part and the seconds of the day
        String yyyyMMddHHmmss = UtilString.lpadZero(i4DateTime.toString(), 14);
        String yyyyMMdd       = yyyyMMddHHmmss.substring(0,8);
        int secondsofDay = new Integer(yyyyMMddHHmmss.substring(8,10)).intValue() * (60 * 60) +
                           new Integer(yyyyMMddHHmmss.substring(10,12)).intValue() * 60        +
                           new Integer(yyyyMMddHHmmss.substring(12,14)).intValue();
        
        
        TimeZone tz = TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(time_zone.toUpperCase()));
        setCurrentGregCal(new GregorianCalendar(tz));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // The formatter must use tz so that the parsed midnight is midnight in tz, not in the JVM
        // default zone.
        simpleDateFormat.setTimeZone(tz);

        calendar.setTime(simpleDateFormat.parse(yyyyMMdd));
        calendar.add(Calendar.SECOND, secondsofDay);
    }

    private static void printCalendar(GregorianCalendar g)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(g.get(Calendar.YEAR));
        sb.append("/");
        sb.append(g.get(Calendar.MONTH) + 1);
        sb.append("/");
        sb.append(g.get(Calendar.DAY_OF_MONTH));
        sb.append(" ");
        sb.append(g.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        sb.append(g.get(Calendar.MINUTE));
        sb.append(":");
        sb.append(g.get(Calendar.SECOND));
        sb.append(" ");
        sb.append(g.getTimeZone().getID());
        System.out.println(sb.toString());      
    }

    
    /**
     * Construct i4DateTime from a Timestamp
     * 
     */
    public i4DateTime(Timestamp tsObjToConvert) throws Exception
    {
    	// The fields are read at fixed offsets from the "yyyy-mm-dd hh:mm:ss.f" text. Fractional
    	// seconds are dropped, and the calendar is built in the default zone, the same zone
    	// toString() renders in.
    	timestamp = Timestamp.valueOf(tsObjToConvert.toString());
    	String DateTime = timestamp.toString();
    	
    	setCurrentGregCal(new GregorianCalendar(Integer.parseInt(DateTime.substring(0,4)), 
                                                Integer.parseInt(DateTime.substring(5,7)) - 1,
                                                Integer.parseInt(DateTime.substring(8,10)),
                                                Integer.parseInt(DateTime.substring(11,13)),
                                                Integer.parseInt(DateTime.substring(14,16)),
                                                Integer.parseInt(DateTime.substring(17,19))));
    }
    
    /**
     * Construct an i4DateTime given date and time (in seconds), then switch to the given time zone code
     * 
     */
    public i4DateTime(java.sql.Date sqlDate, Integer timeInSeconds, String time_zone)
    {
        // The cast selects the TimeZone overload. Null keeps the default zone, and setTimeZone
        // then switches zone while keeping the instant.
        this(sqlDate,timeInSeconds,(TimeZone)null);
        if(time_zone != null)
            setTimeZone(time_zone);
    }

    /**
     * Construct an i4DateTime given date and time (in seconds) in the default time zone,
     * then set the calendar's time zone to tz if given
     * 
     */
    public i4DateTime(Date sqlDate, Integer timeInSeconds, TimeZone tz)
    {
        // The substring offsets expect the yyyy-mm-dd text that java.sql.Date.toString() produces.
        String    DateTime = sqlDate.toString();
        String    Time     = null;
        // Example: 3725 seconds splits into 1 hour, 2 minutes and 5 seconds. Hours are not wrapped
        // at 24.
        int s = timeInSeconds.intValue();
        int seconds = s % 60;
        s = s / 60;
        int minutes = s % 60; 
        s = s / 60;
        int hours = s;
    
        setCurrentGregCal(new GregorianCalendar(Integer.parseInt(DateTime.substring(0,4)), 
                                                Integer.parseInt(DateTime.substring(5,7)) - 1,
                                                Integer.parseInt(DateTime.substring(8,10)),
                                                hours,
                                                minutes,
                                                seconds));

        // utilDate is captured in the default zone before any zone change. setTimeZone on the
        // calendar keeps the same instant.
        utilDate = calendar.getTime();
        if(tz != null)
            calendar.setTimeZone(tz);
    }
    
    /**
     * Construct an i4DateTime given year, month, day, hour, minute, second and a time zone
     * 
     */
    public i4DateTime(int year, int month, int day, int hour, int minute, int second, String timeZone)
    {
        if(timeZone != null)
        {
            // This calendar is assigned directly, not through setCurrentGregCal, so it stays
            // lenient and out-of-range fields roll over. Month is 0-based, as passed. The
            // milliseconds keep the value of the current time, because set() does not clear them.
            calendar = new GregorianCalendar(TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(timeZone.toUpperCase())));
            calendar.set(year, month, day, hour, minute, second);
        }
        else
        {
            // This branch is non-lenient, so out-of-range fields throw when the time is computed.
            setCurrentGregCal(new GregorianCalendar(year, month, day, hour, minute, second));
        }
        utilDate = calendar.getTime();
    }
    
    /**
     *  Construct an i4DateTime based on year, month, date in local time for midnight (00:00:00)
     *
     * @param  year
     * @param  month
     * @param  day
     */
    public i4DateTime(String year, String month, String day)
    {
        this(year,month,day,null);
    }
    
    /**
     *  Construct an i4DateTime based on year, month, date in local time for midnight (00:00:00 in tzCode time)
     *
     * @param  year
     * @param  month
     * @param  day
     */
    public i4DateTime(String year, String month, String day, String tzCode)
    {
        if(tzCode != null)
        {
            // This is lenient for the same reason as the int constructor. The milliseconds also
            // keep the current time's value.
            calendar = new GregorianCalendar(TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(tzCode.toUpperCase())));
            // The month string is 1-based and is converted to Calendar's 0-based month.
            calendar.set(Integer.parseInt(year), (Integer.parseInt(month) - 1), Integer.parseInt(day), 0, 0, 0);
        }
        else
        {
            setCurrentGregCal(new GregorianCalendar(Integer.parseInt(year), (Integer.parseInt(month) - 1), Integer.parseInt(day), 0, 0, 0));
        }
    }
    
    /**
     * Construct an i4DateTime given a string date and a time as HHMMSS
     * 
     */
    public i4DateTime(String sqlDate, Integer timeInSeconds, TimeZone tz)
    {
        // Despite its name, timeInSeconds holds HHMMSS digits here.
        String DateTime = UtilString.dateValueOf(sqlDate).toString();
        String Time     = null;
    
        int len = timeInSeconds.toString().length();
        // The value is left-padded to six digits so the substrings line up. Example: 93005 becomes
        // "093005", which gives 09:30:05.
        if (len < 6 )
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 6 - len; i++)
                sb.append("0");
            sb.append(timeInSeconds.toString());
            Time = sb.toString();
        }
        else
        {
            Time = timeInSeconds.toString();
        }
        
        
        setCurrentGregCal(new GregorianCalendar(Integer.parseInt(DateTime.substring(0,4)), 
                                                Integer.parseInt(DateTime.substring(5,7)) - 1,
                                                Integer.parseInt(DateTime.substring(8,10)),
                                                Integer.parseInt(Time.substring(0,2)), 
                                                Integer.parseInt(Time.substring(2,4)),  
                                                Integer.parseInt(Time.substring(4))));
        utilDate = calendar.getTime();

        if(tz != null)
            calendar.setTimeZone(tz);
    }
    

    
    /**
     *  Convert calendar to BigDecimal format
     *
     * @return  yyyyMMddHHmmss
     */
    public BigDecimal getCalDateTime()
    {
        StringBuffer DateTime = new StringBuffer();

        DateTime.append(String.valueOf(calendar.get(Calendar.YEAR)));
        // MONTH runs from 0 to 11, so a value below 9 means months 1 to 9, which need a leading
        // zero. The year is not padded. All fields are read in the calendar's own zone.
        if(calendar.get(Calendar.MONTH) < 9)
        {
            DateTime.append("0").append(String.valueOf(calendar.get(Calendar.MONTH) + 1));  /* get yields 0 - 11  */
        }
        else 
        {
            DateTime.append(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        }
        if(calendar.get(Calendar.DAY_OF_MONTH) < 10)
        {
            DateTime.append("0").append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        else 
        {
            DateTime.append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
        {
            DateTime.append("0").append(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        }
        else
        {
            DateTime.append(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        }

        if (calendar.get(Calendar.MINUTE) < 10)
        {
            DateTime.append("0").append(String.valueOf(calendar.get(Calendar.MINUTE)));
        }
        else
        {
            DateTime.append(String.valueOf(calendar.get(Calendar.MINUTE)));
        }

        if (calendar.get(Calendar.SECOND) < 10)
        {
            DateTime.append("0").append(String.valueOf(calendar.get(Calendar.SECOND)));
        }
        else
        {
            DateTime.append(String.valueOf(calendar.get(Calendar.SECOND)));
        }
        

        return new BigDecimal(DateTime.toString());
    }
    
    public java.sql.Date getCurrentSQLDate()
    {
        return new java.sql.Date(getCurrentUtilDate().getTime());
    }
    
    public GregorianCalendar getCalGregorianCalendar()
    {
        return calendar;
    }
    
    /**
     *  Return an i4 DateTime as an Util Date
     *
     * @return  java.util.Date
     */
    public Date getCurrentUtilDate()
    {
        // Only the calendar's day is kept. The result is midnight of that day in the JVM default
        // zone, and it also overwrites utilDate.
        return utilDate = getAsSQLDate(calendar);
    }
    
    /**
     *  Convert calendar time of day to seconds since midnight
     *
     * @return  seconds since midnight
     */
    public static Integer getCalTimeInSeconds(Calendar calendar)
    {
        return(new Integer((calendar.get(Calendar.HOUR_OF_DAY) * (60 * 60)) +
                           (calendar.get(Calendar.MINUTE) * 60)              +
                           calendar.get(Calendar.SECOND)));
    }
    
    /**
     *  Convert calendar time of day to seconds since midnight
     *
     * @return  seconds since midnight
     */
    public Integer getCalTimeInSeconds()
    {
        return(new Integer((calendar.get(Calendar.HOUR_OF_DAY) * (60 * 60)) +
                           (calendar.get(Calendar.MINUTE) * 60)              +
                           calendar.get(Calendar.SECOND)));
    }
    
    /**
     *  Convert dated to number of seconds
     *
     * @return  seconds since midnight
     */
    public Integer getCurrentUtilTimeInSeconds()
    {
        SimpleDateFormat s = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
        s.setTimeZone(calendar.getTimeZone());
        String time = s.format(calendar.getTime());
        int timeInSeconds;
        
        timeInSeconds = (Integer.parseInt(time.substring(0,2)) * (60 * 60)) +
                        (Integer.parseInt(time.substring(2,4)) * 60)        +
                        (Integer.parseInt(time.substring(4,6)));
   
        return new Integer(timeInSeconds);
    }

    public Timestamp getCurrentUtilTimestamp()
    {
        StringBuffer dateTime = new StringBuffer();
        Date thisDate = calendar.getTime();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        dateTime.append(s.format(thisDate));
        
        // Formatting and Timestamp.valueOf both use the default zone, so the instant is kept to
        // the millisecond whatever the calendar's zone is.
        return Timestamp.valueOf(dateTime.toString());
    }
    
    /**
     *  Convert dated to YYMMDDhhmmss (java.math.BigDecimal)
     *
     * @return  BigDecimal in YYMMDDhhmmss format
     */
    public BigDecimal getCurrentYYMMDDhhmmss()
    {
        // The value has a four-digit year despite the method name.
        return getAsYYMMDDhhmmss(calendar);
    }
    
    /**
     *  Convert a Calendar to yyyyMMddHHmmss in the calendar's own time zone
     *
     * @return  yyyyMMddHHmmss
     */
    public static BigDecimal getAsYYMMDDhhmmss(Calendar c)
    {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        s.setTimeZone(c.getTimeZone());
        return new BigDecimal(s.format(c.getTime()));
    }
    
    /**
     *  Return a calendar in the given time zone (GMT if none) from a yyyyMMddHHmmss value
     *
     * @return  Calendar created from date BigDecimal, or null on error
     */
    public static Calendar getAsCalendar(BigDecimal i4DateTime, String time_zone)
    {
        Calendar calendar = null;
        try
        {
            // A null zone is treated as GMT.
            if(time_zone == null) time_zone = "GMT";
            TimeZone tz = TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(time_zone));
            String yyyyMMddHHmmss = UtilString.lpadZero(i4DateTime.toString(), 14);
            String yyyyMMdd = yyyyMMddHHmmss.substring(0, 8);
            calendar = new GregorianCalendar(tz);
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            s.setTimeZone(tz);
            calendar.setTime(s.parse(yyyyMMdd));
            SimpleDateFormat s2 = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
            // Parsing in GMT makes the parsed milliseconds equal the seconds since midnight with
            // no zone offset. Example: "093005" gives 34205000 ms, which is 34205 s.
            s2.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar.add(Calendar.SECOND, (int) (s2.parse(yyyyMMddHHmmss.substring(8)).getTime() / 1000));
        }
        catch( Exception err )
        {
            // Any parse or lookup failure returns null, so callers must check for it.
            log.error("Error converting BigDecimal to Calendar: " + err, err);
            calendar = null;
        }
        
        return calendar;
    }
    
    /**
     *  Return an SQL date from a YYYYMMDDHHMMSS.
     *
     * @return  sql.Date
     */
    public static java.sql.Date getAsSQLDate(BigDecimal i4DateTime)
    {
        java.sql.Date sqlDate_utilDate;
        try
        {
            /* Only the yyyyMMdd part of the value is used */
            String yyyyMMddHHmmss = UtilString.lpadZero(i4DateTime.toString(), 14);;
            String yyyyMMdd = yyyyMMddHHmmss.substring(0, 8);
            GregorianCalendar calendar = new GregorianCalendar();
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            // The value is parsed in the JVM default zone.
            Date d = s.parse(yyyyMMdd); // returns a java.util.Date
            sqlDate_utilDate = new java.sql.Date(d.getTime());
        }
        catch( Exception err )
        {
            // This returns null on a parse failure.
            log.error("Error converting BigDecimal to Date: " + err, err);
            sqlDate_utilDate = null;
        }
        return sqlDate_utilDate;
    }
    
    /**
     *  Return the current date in a given time zone as an SQLDate from java.util
     *
     * @return  sql.Date
     */
    public static java.sql.Date getCurrentDate(String tzCode)
    {
        // A null code is treated as GMT.
        if(tzCode == null) tzCode = "GMT";
        tzCode = DSTCache.getJavaTimeZoneID(tzCode);
        GregorianCalendar greg = new GregorianCalendar(TimeZone.getTimeZone(tzCode));
        return getAsSQLDate(greg);
    }

    public static Timestamp getCurrentTimestamp( String tzCode )
    {
        if( tzCode == null )
        {
            tzCode = "GMT";
        }
        tzCode = DSTCache.getJavaTimeZoneID( tzCode );
        return getAsTimestamp( new GregorianCalendar( TimeZone.getTimeZone( tzCode ) ) );
    }
    
    //Calculates a date from yesterday in a given time zone 
    public static java.sql.Date getYesterdayDate( String tzCode )
    {
        // dToday is midnight in the default zone, and cal uses the default zone too, so
        // subtracting one day lands on the previous midnight.
        java.sql.Date dToday = getCurrentDate( tzCode );
        Calendar cal = Calendar.getInstance();
        cal.setTime( dToday );
        cal.add( Calendar.DATE, -1 );
        return new java.sql.Date( cal.getTimeInMillis() );
    }  

    /**
     *  Return the current date and time in GMT as YYYYMMDDHHMMSS (BigDecimal)
     *
     * @return YYYYMMDDHHMMSS
     */
    public static BigDecimal getCurrentDateTime()
    {
        String tzCode = "GMT";
        TimeZone tz = TimeZone.getTimeZone(tzCode);

        return getAsYYMMDDhhmmss(new GregorianCalendar(tz));
    }
 
    /**
     * Return a java.sql.Date from a GregorianCalendar 
     * converted to the appropriate time zone
     * 
     * @return java.sql.Date
     */
    public static java.sql.Date getAsSQLDate(Calendar cal)
    {
        java.sql.Date d = null;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        s.setTimeZone(cal.getTimeZone());
        // The day is taken as seen in cal's zone, but valueOf builds midnight in the default zone.
        // Example: at 01:00 on the 2nd in cal's zone while it is still the 1st locally, the result
        // is midnight of the 2nd, local time.
        d = java.sql.Date.valueOf(s.format(cal.getTime()));
        return d;
    }
    
    /**
     * Return the time of day of a calendar in seconds since midnight
     * 
     * @return seconds since midnight
     */
    public static Integer getTimeInSeconds(Calendar cal)
    {
        int timeInSeconds = 0;

        // Get time in seconds from Calendar
        timeInSeconds = cal.get(Calendar.SECOND);
        timeInSeconds = timeInSeconds + cal.get(Calendar.MINUTE) * 60;
        timeInSeconds = timeInSeconds + cal.get(Calendar.HOUR_OF_DAY) * 3600;

        return new Integer(timeInSeconds);
    }

    /**
     * Return a Timestamp from a Gregorian Calendar
     */
    public static Timestamp getAsTimestamp( GregorianCalendar cal )
    {
        return new Timestamp( cal.getTimeInMillis() );
    }

    /**
     * Convert a java.sql.Date object and Integer seconds representing HMS to i4date time format 
     * (YYYYMMDDHHMMSS)
     */
    public static BigDecimal convertToTimestamp(java.sql.Date sqlDate, Integer timeInSeconds)
    {
        String    DateTime = sqlDate.toString();
        String    Time     = null;
        int       hours;
        int       minutes;
        int       seconds;

        StringBuffer sb = new StringBuffer();
        sb.append(DateTime.substring(0,4)); // YYYY
        sb.append(DateTime.substring(5,7)); // MM
        // The rest of the string is the day.
        sb.append(DateTime.substring(8));   // DD

        // Example: 34205 gives 9 hours, 30 minutes and 5 seconds, so "…093005" is appended.
        hours   = (timeInSeconds.intValue() / 3600);
        minutes = ((timeInSeconds.intValue() - (hours * 3600)) / 60);
        seconds = (timeInSeconds.intValue() - (hours * 3600) - (minutes * 60));

        sb.append((hours   < 10)?("0" + String.valueOf(hours)):(String.valueOf(hours)));   // HH
        sb.append((minutes < 10)?("0" + String.valueOf(minutes)):(String.valueOf(minutes)));   // MM
        sb.append((seconds < 10)?("0" + String.valueOf(seconds)):(String.valueOf(seconds)));   // SS
        return new BigDecimal(sb.toString());
    }

    
   
    
  /**
     * Return the calendar's time of day in its time zone as HHMMSS
     * 
     * @return HHMMSS
     */
  public Integer getCurrentUtilTimeAsHHMMSS()
  {
    SimpleDateFormat s = new SimpleDateFormat("HHmmss", Locale.ENGLISH);
    s.setTimeZone(calendar.getTimeZone());
    String timeFormat = s.format(calendar.getTime());
    // Converting to Integer drops the leading zero. Example: 09:30:05 becomes 93005.
    return new Integer(timeFormat);
  }
    
    /**
     * Return a time in milli-seconds given a key (util date) with the
     * time in seconds added to it
     * 
     * @return milliseconds
     */
    public static long getUtilTimeAsMilliSeconds(java.sql.Date key, Integer timeInSeconds)
    {
        long timeInMilliSeconds = 0;

        // The seconds are added as elapsed time from key, not as wall-clock time.
        timeInMilliSeconds = key.getTime() + (timeInSeconds.longValue() * 1000);
        return timeInMilliSeconds;
    }
    
    /**
     * Return calendar time in milli-seconds
     * 
     * @return long
     */
    public long getCalTimeAsMilliSeconds()
    {
        long timeInMilliSeconds = 0;

        Date date = calendar.getTime();
        timeInMilliSeconds = date.getTime();
        return timeInMilliSeconds;
    }

    public void setCurrentGregCal(GregorianCalendar cal)
    {
        this.calendar = cal;
        // With leniency off, invalid field combinations throw when the time is computed instead of
        // rolling over.
        calendar.setLenient(false);
    }

    public TimeZone getTimeZone()
    {
        return this.calendar.getTimeZone();
    }
    
    public void setTimeZone(TimeZone tz)
    {
        // The instant is carried over, so only the wall-clock fields change. The new calendar does
        // not go through setCurrentGregCal, so it keeps the default lenient setting.
        long milli = this.calendar.getTime().getTime();
        this.calendar = new GregorianCalendar(tz);
        this.calendar.setTime(new Date(milli));
        
    }
    
    public void setTimeZone(String tzCode)
    {
        String tz = DSTCache.getJavaTimeZoneID(tzCode.toUpperCase());
        // When there is no mapping, the code is used directly as a Java zone ID.
        // TimeZone.getTimeZone returns GMT for IDs it does not know.
        if(tz == null) tz = tzCode;
        setTimeZone(TimeZone.getTimeZone(tz));
    }
    
    public static int yearsBetween(java.sql.Date startDate, java.sql.Date endDate)
    {
        try
        {
            int years1 = Integer.parseInt(UtilString.getYear(startDate));            
            int years2 = Integer.parseInt(UtilString.getYear(endDate));
            // This compares calendar years only. Example: 2013-12-31 to 2014-01-01 gives 1. Any
            // failure gives -1.
            return Math.abs(years2 - years1);
        }
        catch(Exception ex)
        {
            return -1;
        }       
    }

    public static int monthsBetween(java.sql.Date startDate, java.sql.Date endDate)
    {
        try
        {
            int years1 = Integer.parseInt(UtilString.getYear(startDate));            
            int years2 = Integer.parseInt(UtilString.getYear(endDate));
            int months1 = Integer.parseInt(UtilString.getMonth(startDate));
            int months2 = Integer.parseInt(UtilString.getMonth(endDate));
            // Days are ignored. Example: 2013-12-31 to 2014-01-01 gives 1 month. The result is
            // never negative, except -1 on failure.
            return Math.abs((years2 - years1) * 12 + (months2 - months1));
        }
        catch(Exception ex)
        {
            return -1;
        }       
    }

    public static long daysBetween(Date startDate, Date endDate)
    {
        try
        {
        	if (null != startDate && null != endDate)
        	{
        		long differenceMilliseconds = startDate.getTime() - endDate.getTime();
        		// Integer division truncates. Example: 47 hours gives 1 day, and a 23-hour
        		// daylight-saving day gives 0. A null argument gives -1.
        		return Math.abs(differenceMilliseconds/86400000);
        	}else
        		return -1;
        }
        catch(Exception ex)
        {
            return -1;
        }       
    }

    /**
     * This counts calendar-day changes by day of year, not elapsed time. The result is negative
     * when one is after two. Example: 2013-12-30 to 2014-01-02 gives 3.
     */
    public static int daysBetween (Calendar one, Calendar two)
	{
		boolean swap;
		int days;
		Calendar temp;

		swap = false;
		if (one.after(two)) {
			swap = true;
			temp = one;
			one = two;
			two = temp;
		}

		// The clone keeps the caller's calendar from being moved by the loop.
		one = (Calendar) one.clone();
		
		days = 0;
		while (one.get(Calendar.YEAR) != two.get(Calendar.YEAR))
		{
			// This counts the days left in one's year, including the current day.
			days += (one.getActualMaximum(Calendar.DAY_OF_YEAR) - one.get(Calendar.DAY_OF_YEAR) + 1);
			one.add(Calendar.YEAR, 1);
			// After stepping a year, the count restarts on the first day of that year.
			one.set(Calendar.DAY_OF_YEAR, 1);
		}
		
		days += (two.get(Calendar.DAY_OF_YEAR) - one.get(Calendar.DAY_OF_YEAR));

		if (swap)
			days *= -1;
		
		return days;
	}    
    
    
    /**  Convert to String
     */
    @Override
    public String toString()
    {
        // The text is yyyyMMddHHmmss in the calendar's zone.
        return getCurrentYYMMDDhhmmss().toString();
    }

    public static boolean isToday(String timezone, Date date){
        TimeZone tz = TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(timezone));
        Calendar greg;
        greg = new GregorianCalendar(tz);
        
        int todaysTime=0;
        int todaysDay=0;
        
        // Today's year and day are read in tz before greg is reused for date, so both are compared
        // in the same zone.
        todaysTime=greg.get(Calendar.YEAR);
        todaysDay=greg.get(Calendar.DAY_OF_YEAR);
        
        greg.setTime(date);
        
        if (greg.get(Calendar.YEAR)!=todaysTime){return false;}
        if (greg.get(Calendar.DAY_OF_YEAR)!=todaysDay){return false;}
        
        return true;
    }
 public static boolean isYesterday(String timezone, Date date){
        
        TimeZone tz = TimeZone.getTimeZone(DSTCache.getJavaTimeZoneID(timezone));
        Calendar greg;
        greg = new GregorianCalendar(tz);
        // Subtracting a day crosses year boundaries. Example: 1 January becomes 31 December of the
        // previous year.
        greg.add(Calendar.DAY_OF_YEAR, -1);
        
        int todaysTime=0;
        int todaysDay=0;
        
        todaysTime=greg.get(Calendar.YEAR);
        todaysDay=greg.get(Calendar.DAY_OF_YEAR);
        
        greg.setTime(date);
        
        if (greg.get(Calendar.YEAR)!=todaysTime){return false;}
        if (greg.get(Calendar.DAY_OF_YEAR)!=todaysDay){return false;}
        
        return true;
    }

}

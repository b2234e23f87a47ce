/*
 * Orders report cell values for sorting, unwrapping ReportDataValue to its raw value, reading Clob
 * contents as text and placing nulls after other values. Values of one class use their own
 * compareTo, while unlike pairs are reconciled first: OLAP members are compared by date or
 * caption, booleans count as 1 or 0 beside numbers, numbers are compared as BigDecimal, and any
 * pair still unlike is ordered by kind.
 */
package com.brinorix.report.result;

import com.brinorix.mi.olap.OlapMemberValue;
import com.brinorix.util.ResultSetUtil;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

public class SimpleValueComparator implements Comparator<Object> {
	private static final Logger logger = Logger.getLogger(SimpleValueComparator.class.getName());

	public int compare(Object o1, Object o2) {
		if (o1 instanceof ReportDataValue)
			o1 = ((ReportDataValue) o1).getRawValue(); 

		if (o2 instanceof ReportDataValue)
			o2 = ((ReportDataValue) o2).getRawValue();

		if ((o1 == null) && (o2 == null))
			return 0;
		
		// A null first value sorts after a non-null second, so nulls land at the end of an
		// ascending sort.
		if (o1 == null)
			return 1;
		
		if (o2 == null)
			return -1;
		
		if (o1 instanceof Clob) {
			try {
				// If reading fails the error is logged and the value stays a Clob, so it falls
				// through to the class-name checks below.
				o1 = ResultSetUtil.readChars((Clob) o1);
			} catch (Exception e) {
				logger.error("Error reading clob: " + e, e);
			}
		}

		if (o2 instanceof Clob) {
			try {
				o2 = ResultSetUtil.readChars((Clob) o2);
			} catch (Exception e) {
				logger.error("Error reading clob: " + e, e);
			}
		}
		
		if (!o1.getClass().getName().equals(o2.getClass().getName())) {
			if (o1 instanceof OlapMemberValue) {
				OlapMemberValue val1 = (OlapMemberValue) o1;
				Object realVal1 = val1.getConvertedValue();
				// A member is swapped for its converted Date only when the other side is also a
				// Date; otherwise its caption is compared with the other value's text.
				if ((realVal1 != null) && (realVal1 instanceof Date) && (o2 instanceof Date)) {
					o1 = realVal1;
				} else {
					return val1.getCaption().compareTo(o2.toString());
				}
			}
			
			if (o2 instanceof OlapMemberValue) {
				OlapMemberValue val2 = (OlapMemberValue) o2;
				Object realVal2 = val2.getConvertedValue();
				if ((realVal2 != null) && (realVal2 instanceof Date) && (o1 instanceof Date)) {
					o2 = realVal2;
				} else {
					return o1.toString().compareTo(val2.getCaption());
				}
			}
			
			if ((o1 instanceof Boolean) && (o2 instanceof Number))
				o1 = new Integer(((Boolean) o1).booleanValue() ? 1 : 0);
			
			if ((o2 instanceof Boolean) && (o1 instanceof Number))
				o2 = new Integer(((Boolean) o2).booleanValue() ? 1 : 0);
			
			if ((o1 instanceof Number) && (o2 instanceof Number)) {
				BigDecimal bd1 = null;
				BigDecimal bd2 = null;
				
				if (o1 instanceof BigDecimal) {
					bd1 = (BigDecimal) o1;
				} else {
					// Building from toString keeps the decimal value, so Integer 5 and Double 5.0
					// become BigDecimal 5 and 5.0, which compareTo treats as equal despite the
					// differing scale.
					bd1 = new BigDecimal(o1.toString());
				}
				
				if (o2 instanceof BigDecimal) {
					bd2 = (BigDecimal) o2;
				} else {
					bd2 = new BigDecimal(o2.toString());
				}
				
				return bd1.compareTo(bd2);
			}
			
			if ((o1 instanceof Date) && (o2 instanceof Date)) {
				return ((Date) o1).compareTo((Date) o2);
			}
			
			// Any other unlike pair is ordered by kind: numbers and booleans, then dates, then
			// other values by class name.
			return kindName(o1).compareTo(kindName(o2));
		}
		
		if (o1 instanceof Comparable) {
			Comparable firstCompareable = (Comparable) o1;
			
			return firstCompareable.compareTo(o2);
		}
		
		if (o1 instanceof Boolean) {
			if (o1.equals(o2))
				return 0;
			
			return ((Boolean) o1).booleanValue() ? 1 : -1;
		}
		
		return o1.toString().compareTo(o2.toString());
	}

	private static String kindName(Object o) {
		return (o instanceof Number || o instanceof Boolean) ? "0" : (o instanceof Date) ? "1" : o.getClass().getName();
	}
}

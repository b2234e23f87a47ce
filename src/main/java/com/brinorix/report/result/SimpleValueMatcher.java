/*
 * Decides whether two report cell values are equal, after unwrapping ReportDataValue, with two
 * nulls equal and one null unequal. Values of differing classes match only as numbers compared
 * through BigDecimal, with booleans counting as 1 or 0, or as dates with the same millisecond
 * time; same-class values match by OLAP unique name, compareTo or text.
 */
package com.brinorix.report.result;

import com.brinorix.mi.olap.OlapMemberValue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SimpleValueMatcher implements ValueMatcher, Serializable {
	public boolean isEqual(Object o1, Object o2, int type) {
		if (o1 instanceof ReportDataValue)
			o1 = ((ReportDataValue) o1).getRawValue();

		if (o2 instanceof ReportDataValue)
			o2 = ((ReportDataValue) o2).getRawValue();

		if ((o1 == null) && (o2 == null))
			return true;
		
		if ((o1 == null) || (o2 == null))
			return false;
		
		if (!o1.getClass().getName().equals(o2.getClass().getName())) {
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
					bd1 = new BigDecimal(o1.toString());
				}
				
				if (o2 instanceof BigDecimal) {
					bd2 = (BigDecimal) o2;
				} else {
					bd2 = new BigDecimal(o2.toString());
				}
				
				return bd1.compareTo(bd2) == 0;
			}
			
			if ((o1 instanceof Date) && (o2 instanceof Date)) {
				// Comparing getTime lets different Date subclasses holding the same instant match.
				return ((Date) o1).getTime() == ((Date) o2).getTime();
			}
			
			return false;
		}
		
		if (o1 instanceof OlapMemberValue)
			return ((OlapMemberValue) o1).getUniqueName().equals(((OlapMemberValue) o2).getUniqueName());

		if (o1 instanceof Comparable) {
			return ((Comparable) o1).compareTo(o2) == 0;
		}
		
		if (o1 instanceof Boolean)
			return o1.equals(o2);
		
		return o1.toString().equals(o2.toString());
	}
}

package com.brinorix.util;

import com.brinorix.data.EntityBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.SessionBean;
import com.brinorix.mi.servlet.MIStartup;
import com.brinorix.mi.util.UnitNumberFormat;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.pool.DBType;
import com.brinorix.pool.JDBCInfo;
import com.brinorix.util.sql.Expression;
import com.brinorix.util.sql.FunctionExpression;
import com.brinorix.util.sql.LiteralExpression;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.axis.utils.XMLChar;
import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.util.PropertyMessageResources;
import org.json.JSONObject;

/**
 * Utility class for Strings
 */
@SuppressWarnings("unchecked")
public final class UtilString {
	private static final Category log = Category.getInstance(UtilString.class.getName());
	private static final String revisionId = "$Id: UtilString.java,v 1.209 2014/11/14 00:48:00 devuser Exp $";
	private static final String resourceBundleName = "com.brinorix.ApplicationResources";
	/**
	 * Shared message source for getResourceString; keys are resolved per locale at call time.
	 */
	private static final PropertyMessageResources messageResources = YFMessageResources.getMessageResources(resourceBundleName);
	private static final CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
	private static final Pattern hexColourPattern = Pattern.compile("(^#[0-9a-fA-F]{6})|(^#[0-9a-fA-F]{3})$");
	private static Properties applicationProperties = null;

	/**
	 * public util fn to convert ' to ''
	 */
	public static String convertQuote(String inputString) {
		String outputString = "";
		for (int i=0; i<inputString.length(); i++)
			if (inputString.charAt(i) == '\'')
				outputString = outputString.concat("''");
			else
				outputString = outputString.concat(String.valueOf(inputString.charAt(i)));
		return (outputString);
	}

	/**
	 * Base64-encodes the UTF-8 text, URL-encodes the result, then turns each % into _. URLDecode
	 * undoes these steps in reverse order, which relies on _ appearing only where a % was
	 * replaced. On failure the input is returned unencoded.
	 */
	public static String URLEncode(String strText) {
		if (strText == null) return null;
		
		try {
			String strEncoded = URLEncoder.encode(Base64.encodeStringUTF8(strText), "UTF-8");
			return strEncoded.replaceAll("%", "_");
		} catch (Exception e) {
			e.printStackTrace();
			return strText;
		}
	}

	/**
	 * On failure the value reached by the last step that succeeded is returned, so a partly
	 * decoded string can come back.
	 */
	public static String URLDecode(String strText) {
		if (strText == null) return null;
		try {
			strText = strText.replaceAll("_", "%");
			strText = URLDecoder.decode(strText, "UTF-8");
			strText = Base64.decodeToUTF8String(strText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strText;
	}

	public static String emptyToNull(String strText) {
		if (strText != null)
		{
			// A literal "-1" is also treated as empty and becomes null.
			if (strText.equals("") || strText.equals("-1") || (strText.length() == 0))
				strText = null;
		}
		return strText;
	}

	/**
	 * Return a date formatter for the given date order (MDY, YMD, otherwise DMY).
	 */
	public static SimpleDateFormat makeFormatter(String strDateOrder) {
		return makeFormatter(strDateOrder, null);
	}

	/**
	 * Return a date formatter for the given date order (MDY, YMD, otherwise DMY),
	 * with the given suffix appended to the pattern when not null.
	 */
	public static SimpleDateFormat makeFormatter(String strDateOrder, String dateTimeSeparator) {
		SimpleDateFormat formatter = null;
		String dateOrder = "DMY";
		if (strDateOrder != null) {
			dateOrder = strDateOrder.toString();
		}

		String dateFormatString = null;
		if ("MDY".equals(dateOrder))
		{
			dateFormatString = "M/d/yyyy";
		}
		else if ("YMD".equals(dateOrder))
		{
			dateFormatString = "yyyy-MM-dd";
		}
		else
		{
			dateFormatString = "d/M/yyyy";
		}
		// The suffix is appended to the pattern as is, so any unquoted letters in it act as
		// pattern letters.
		if (dateTimeSeparator != null) {
			dateFormatString += dateTimeSeparator;
		}
		formatter = new SimpleDateFormat(dateFormatString);
		return formatter;
	}

	public static SimpleDateFormat secondaryFormatter(String dateFormatString) {
		SimpleDateFormat formatter = null;
		formatter = new SimpleDateFormat(dateFormatString);
		return formatter;
	}

	/**
	 * Builds the header text showing the user, client and role of the session.
	 */
	public static String getUserRoleString(SessionBean userBean) throws Exception {
		final StringBuilder returnString = new StringBuilder();
		final OrgCache orgCache = OrgCache.getInstance();
		boolean clientAccess = false;
		// The client part can be shown only for orgs with CLIENTORGS set to YES.
		if ((userBean != null) && (userBean.getOrgBean() != null) && ("YES".equals(orgCache.getOrgParm(userBean.getOrgBean().getIpOrg(), "CLIENTORGS")))) {
			clientAccess = true;
		}
		
		if ((userBean == null) || (!userBean.isLoggedOn()) || (userBean.getCurrRole() == null) || (userBean.getCurrRole().isGuest())) {
			return returnString.toString();
		}

		boolean headerShowUser = Boolean.parseBoolean(orgCache.getOrgParm(userBean.getOrgBean().getIpOrg(), "HEADERSHOWUSER"));
		boolean headerShowClient = clientAccess && Boolean.parseBoolean(orgCache.getOrgParm(userBean.getOrgBean().getIpOrg(), "HEADERSHOWCLIENT"));
		boolean headerShowRole = Boolean.parseBoolean(orgCache.getOrgParm(userBean.getOrgBean().getIpOrg(), "HEADERSHOWROLE"));

		if (headerShowUser || headerShowClient || headerShowRole) {
			if (headerShowUser) {
				returnString.append(UtilString.getResourceString("mi.text.user"));
				returnString.append(": <b>");
				// Names are XML-escaped because the result is inserted as HTML.
				returnString.append(UtilString.xmlEscape(userBean.getPrsnBean().getFormattedFullName(), false));
				returnString.append("</b>&nbsp;&nbsp;");
			}
			if (headerShowClient) {
				returnString.append(UtilString.getResourceString("mi.text.client"));
				returnString.append(": <b>");
				
				// The client shown is the user's own org when the person-search org is that org;
				// otherwise it is the sub-org, if there is one.
				if (userBean.getOrgBean().getIpOrg().equals(userBean.getPersonSearchIpOrg())) {
					returnString.append(UtilString.xmlEscape(userBean.getOrgBean().getOrgName(), false));
				} else {
					if (userBean.getSubOrg() != null) {
						returnString.append(UtilString.xmlEscape(userBean.getSubOrg().getOrgName(), false));
					}
				}
				returnString.append("</b>&nbsp;&nbsp;");
			}
			if (headerShowRole) {
				final String userRole = orgCache.getOrgRefCodeDesc(userBean.getOrgBean().getIpOrg(), "ROLE", userBean.getCurrRole().getRoleCode());
				returnString.append(UtilString.getResourceString("mi.text.role"));
				returnString.append(": <b>");
				returnString.append(UtilString.xmlEscape(userRole, false));
				returnString.append("</b>");
			}
		}
		
		return returnString.toString();
	}


	/**
	 * Formats the date as a DATE, TIME or TIMESTAMP string; returns null for any other type.
	 */
	public static String timestampTruncate(Date aDate, String aDateType) {
		String result = null;
		SimpleDateFormat formatter = null;
		if ("DATE".equals(aDateType))
		{
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			result = formatter.format(aDate);
		} else if ("TIME".equals(aDateType))
		{
			formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			result = formatter.format(aDate);
		} else if ("TIMESTAMP".equals(aDateType))
		{
			formatter = new SimpleDateFormat("d/MM/yyyy H:mm:ss.S", Locale.ENGLISH);
			result = formatter.format(aDate);
		}
		return(result);
	}

	/**
	 * Return a date formatter built from the given parts.
	 * @param day String.
	 * @param month String
	 * @param year String
	 * @param strDateOrder a String that is one of these: MDY, YMD, DMY.
	 */
	public static SimpleDateFormat makeFormatter(String day, String month, String year, String strDateOrder, String suffix, String separator) {
		/* Each part is followed by a separator only when it is present */
		String sep1 = day.equals("") ? "" : separator;
		String sep2 = month.equals("") ? "" : separator;
		String sep3 = year.equals("") ? "" : separator;

		// Examples with dd, MM, yyyy and "/": DMY gives dd/MM/yyyy, DMY with an empty year gives
		// dd/MM, and DMY or MDY with an empty day gives MM/yyyy. Missing parts must be empty
		// strings, not null.
		if ("MDY".equals(strDateOrder))
		{
			String lastSep = year.equals("") ? "" : sep1;
			return new SimpleDateFormat(month + sep2 + day + lastSep + year + suffix);
		}
		if ("YMD".equals(strDateOrder))
		{
			String lastSep = day.equals("") ? "" : sep2;
			return new SimpleDateFormat(year + sep3 + month + lastSep + day + suffix);
		}
		String lastSep = year.equals("") ? "" : sep2;
		return new SimpleDateFormat(day + sep1 + month + lastSep + year + suffix);
	}

	/**
	 * Lays out the date parts one per line in the given date order.
	 */
	public static String formatDateSections(String day, String month, String year, String separator, String strDateOrder) {
		StringBuilder strDOB = new StringBuilder();
		if ("MDY".equals(strDateOrder)) {
			strDOB.append(month + separator + "\n");
			strDOB.append(day + separator + "\n");
			strDOB.append(year + "\n");
		}
		else if ("YMD".equals(strDateOrder))
		{
			strDOB.append(year + separator + "\n");
			strDOB.append(month + separator + "\n");
			strDOB.append(day + "\n");

		}
		else
		{
			strDOB.append(day + separator + "\n");
			strDOB.append(month + separator + "\n");
			strDOB.append(year + "\n");
		}
		return strDOB.toString();
	}
	/**
	 * Format String
	 */
	public static String formatText(String text, int len) {
		int thisLen = 0;
		if (text == null) {
			text = "";
		}
		StringBuffer newString = new StringBuffer(text.length());
		// A len of 0 or less disables wrapping, so only newlines become <br />. Otherwise, once a
		// line reaches len characters, the rest of the current word is copied and the following
		// space is replaced by the break.
		for(int i = 0; i < text.length(); i++) {
			thisLen++;
			char nextChar = text.charAt(i);
			if (nextChar == '\n') {
				thisLen = 1;
				newString.append("<br />");
			} else if (len > 0 && thisLen % len == 0) {
				while(i < text.length() - 1 && nextChar != ' ' && nextChar != '\n') {
					i++;
					newString.append(nextChar);
					nextChar = text.charAt(i);
				}
				if (nextChar != ' ' && nextChar != '\n') {
					newString.append(nextChar);
				}
				thisLen = 1;
				newString.append("<br />");
			} else {
				newString.append(nextChar);
			}
		}
		return newString.toString();
	}

	/**
	 * Format HTML
	 */
	public static String formatHtml(String text, int len) {
		// Tags are stripped before truncating so that len counts only text. Newlines are converted
		// after truncating so the added breaks do not count.
		text = text.replaceAll("<[^>]*>", "");
		if (len > 0 && text.length() > len) {
			text = text.substring(0, len);
		}
		return text.replaceAll("\n", "<br />\n");
	}

	/**
	 * Truncates the given text to be no longer than a maximum length. Optionally appends ellipsis if truncated.
	 */
	public static String truncateText(String text, int maxLength, boolean append) {
		if (text == null) {
			return "";
		}
		if (text.length() <= maxLength) {
			return text;
		}
		String result = text.substring(0, maxLength);
		if (append) {
			result += "...";
		}
		return result;
	}

	/**
	 * Encode string to Hex Values for other Url methods.
	 */
	public static String encodeToHex(String strValue) {
		StringBuffer newText = new StringBuffer();
		for (int i=0; i<strValue.length(); i++) {
			char thisChar = strValue.charAt(i);
			if (thisChar == '&') {
				newText.append("%26");
			} else if (thisChar == '+') {
				newText.append("%2B");
			} else if (thisChar == '%') {
				newText.append("%25");
			} else if (thisChar == '#') {
				newText.append("%23");
			} else if (thisChar == ' ') {
				newText.append("%20");
			} else if (thisChar == '=') {
				newText.append("%3D");
			} else if (thisChar == '\n') {
				// Line breaks become the two characters \n or \r rather than a percent code.
				newText.append("\\n");
			} else if (thisChar == '\r') {
				newText.append("\\r");
			} else {
				newText.append(thisChar);
			}
		}
		return newText.toString();
	}

	/**
	 * Computes a short phonetic key (at most four characters) for the given word.
	 */
	public static String metaPhone(String word) {
		if (word == null || word.length() == 0) {
			return "";
		}

		final String vowels = "AEIOU";
		final String frontv = "EIY";
		final String var_sh = "CSPTG";
		int length = word.length();
		final int maxlength = 4;
		int current = 0;
		boolean noEnglish = false;

		// only the last character decides whether the word is taken as letters
		for (int i = 0; i < length; i++) {
			char a = word.charAt(i);
			noEnglish = !Character.isLowerCase(a) && !Character.isUpperCase(a);
		}

		// Words of one character return here, so the switch below can read toList[1] safely.
		if (word.length() == 1 && !noEnglish) {
			return word.toUpperCase();
		}
		if (word.length() == 1 && noEnglish) {
			return "";
		}

		final char[] toList = word.toUpperCase().toCharArray();

		final StringBuffer undecoded = new StringBuffer(40);
		final StringBuffer encoded = new StringBuffer(10);
		// Initial letter pairs are simplified before coding: AE, GN, KN, PN and WR drop the first
		// letter, WH becomes W, and an initial X becomes S.
		switch (toList[0]) {
		case 'A':  // ae -> drop 1st letter
		{
			if (toList[1] == 'E')
				undecoded.append(toList, 1, toList.length - 1);
			else
				undecoded.append(toList);
			break;
		}

		case 'G':
		case 'K':
		case 'P':  // kn, gn, pn -> drop 1st letter
		{
			if (toList[1] == 'N')
				undecoded.append(toList, 1, toList.length - 1);
			else
				undecoded.append(toList);
			break;
		}

		case 'W':
		{
			if (toList[1] == 'R')
				undecoded.append(toList, 1, toList.length - 1);
			else if (toList[1] == 'H')
			{
				// Wh -> W
				undecoded.append(toList, 1, toList.length - 1);
				undecoded.setCharAt(0, 'W');
			} else
				undecoded.append(toList);
			break;
		}

		case 'X':
		{
			// initial X pronounced S
			toList[0] = 'S';
			undecoded.append(toList);
			break;
		}

		default:
			undecoded.append(toList);
		}

		length = undecoded.length();
		int i = 0;
		// current counts code characters and coding stops at four. X adds two characters at once,
		// so the buffer can reach five and is cut back to four at the end of the loop.
		while ((current < maxlength) && (i < length)) {
			char d = undecoded.charAt(i);
			if (d != 'C' && i > 0 && undecoded.charAt(i - 1) == d) {
				// skip doubled letters, except C
				i++;
			} else {
				switch (d) {
				case 'A':
				case 'E':
				case 'I':
				case 'O':
				case 'U':
					// only initial vowels are kept
					if (i == 0) {
						encoded.append(d);
						current++;
					}
					break;

				case 'B':
					if ((i > 0) && (i + 1 != length) && (undecoded.charAt(i - 1) == 'M')) {
						encoded.append(d);
					} else {
						encoded.append(d);
					}
					current++;
					break;

				case 'C': {
					if ((i > 0) && (undecoded.charAt(i - 1) == 'S') && (i + 1 < length)
							&& (frontv.indexOf(undecoded.charAt(i + 1)) >= 0)) {
						// "-SCI-","-SCE-","-SCY-" are silent
						break;
					}
					final String str = undecoded.toString();
					if (str.indexOf("CIA", i) == i) {
						encoded.append('X');
						current++;
						break;
					}
					if ((i + 1 < length) && (frontv.indexOf(undecoded.charAt(i + 1)) >= 0)) {
						// "-C[I|E|Y]-", eg "cyan" -> S
						encoded.append('S');
						current++;
						break;
					}
					if ((i > 0) && (str.indexOf("SCH", i - 1) == i - 1)) {
						encoded.append('K');
						current++;
						break;
					}
					if (str.indexOf("CH", i) == i) {
						// A word that starts with CH followed by a consonant, as in CHRONIC, codes
						// CH as K. Otherwise CH codes as X.
						if (i == 0 && length >= 3 && vowels.indexOf(undecoded.charAt(2)) < 0) {
							encoded.append('K');
						} else {
							encoded.append('X');
						}
						current++;
						break;
					}
					encoded.append('K');
					current++;
					break;
				}

				case 'D':
					if ((i + 2 < length) && (undecoded.charAt(i + 1) == 'G')
							&& (frontv.indexOf(undecoded.charAt(i + 2)) >= 0)) { // "-DGE-","-DGI-","-DGY-" eg "edge" -> J
						encoded.append('J');
						// Skipping two positions here, plus the i++ below, consumes the G and the
						// vowel after it.
						i += 2;
					} else {
						encoded.append('T');
					}
					current++;
					break;

				case 'F':
				case 'J':
				case 'L':
				case 'M':
				case 'N':
				case 'R':
				{
					encoded.append(d);
					current++;
					break;
				}

				case 'G': {
					// GH at the end of the word, or before a consonant, is silent.
					if (((i + 2 == length) && (undecoded.charAt(i + 1) == 'H')) || ((i + 2 < length)
							&& (undecoded.charAt(i + 1) == 'H') && (vowels.indexOf(undecoded.charAt(i + 2)) < 0))) {
						break; // silent "-GH"
					}
					final String s2 = undecoded.toString();
					if (((i > 0) && (s2.indexOf("GN", i) == i)) || (s2.indexOf("GNED", i) == i)) break; // silent G eg "resign","signed"
					boolean doubleG = false;
					if (i > 0 && undecoded.charAt(i - 1) == 'G') {
						doubleG = true;
					}
					if ((i + 1 < length) && (frontv.indexOf(undecoded.charAt(i + 1)) >= 0) && (!doubleG)) {
						encoded.append('J');
					} else {
						encoded.append('K');
					}
					current++;
					break;
				}

				case 'H': {
					// i + 1 == length is tested first so that the vowel lookup on the next
					// character cannot run past the end.
					if ((i + 1 == length)
							|| ((i > 0) && (var_sh.indexOf(undecoded.charAt(i - 1)) >= 0))
							|| (vowels.indexOf(undecoded.charAt(i + 1)) < 0))
						break;
					encoded.append('H');
					current++;
					break;
				}

				case 'K':
					if (i > 0) {
						if (undecoded.charAt(i - 1) != 'C') {
							encoded.append(d);
						}
					} else {
						encoded.append(d);
					}
					current++;
					break;

				case 'P':
					if ((i + 1 < length) && (undecoded.charAt(i + 1) == 'H')) {
						encoded.append('F');
					} else {
						encoded.append(d);
					}
					current++;
					break;

				case 'Q': {
					encoded.append('K');
					current++;
					break;
				}

				case 'S': {
					final String s3 = undecoded.toString();
					if ((s3.indexOf("SH", i) != i) && (s3.indexOf("SIO", i) != i) && (s3.indexOf("SIA", i) != i)) {
						encoded.append('S');
					} else {
						encoded.append('X');
					}
					current++;
					break;
				}

				case 'T': {
					final String s = undecoded.toString();
					if ((s.indexOf("TIA", i) != i) && (s.indexOf("TIO", i) != i)) {
						if (s.indexOf("TCH", i) == i) { // silent, eg "watch"
							break;
						}
						if (s.indexOf("TH", i) == i) {
							// TH is coded as the digit 0.
							encoded.append('0');
						} else {
							encoded.append('T');
						}
						current++;
						break;
					}
					encoded.append('X');
					current++;
					break;
				}

				case 'V': {
					encoded.append('F');
					current++;
					break;
				}

				case 'W':
				case 'Y':
					if ((i + 1 < length) && (vowels.indexOf(undecoded.charAt(i + 1)) >= 0)) {
						encoded.append(d);
						current++;
					}
					break;

				case 'X': {
					encoded.append('K');
					encoded.append('S');
					current += 2;
					break;
				}

				case 'Z': {
					encoded.append('S');
					current++;
					break;
				}

				default:
					break;
				}
				i++;
			}

			if (current > 4)
				encoded.setLength(4);

		}
		return encoded.toString();
	}

	/**
	 * @param aList a list of entitybeans
	 * @return String in JS format
	 */
	public static final String genPrimaryKeyArray(ArrayList<EntityBean> aList) {
		String jsArray = null;
		int cntr=0;
		// An empty list yields a one-element array holding "-1". A list whose beans all have
		// change status 3 yields an empty array instead.
		if (aList.size()>0) {
			jsArray = "var keyArray = new Array(";
			for (int i=0;i<aList.size();i++) {
				EntityBean bean = aList.get(i);

				// skip beans with change status 3
				if (bean.getEBChangeStat()!=EntityBean.EB_DELETE) {
					if (cntr!=0) { jsArray += ","; }
					jsArray += ("\""+bean.getPrimaryKey()+"\"");
					cntr++;
				}
			}
			jsArray += ");\n";
		} else {
			jsArray = "var keyArray = new Array(\"-1\");";
		}

		return jsArray;
	}

	/**
	 * Null-safe String equality; false when source is null
	 */
	public static boolean equals(String source, String target) {
		boolean same = false;
		if (source != null) {
			if (source.equals(target)) same = true;
		}
		return same;
	}

	/**
	 * Returns the 1-based pIndx-th CSV field of str, or null.
	 */
	public static String getCSVParm(String str, int pIndx) {
		ArrayList parmAL = CSVTokenise(str);
		String retVal = null;
		// pIndx is 1-based and must be at least 1. Past the last field, null is returned.
		if ((pIndx <= parmAL.size()) && (parmAL.size()>0)) {
			retVal = (String)parmAL.get(pIndx-1);
		}
		return retVal;
	}

	/**
	 * Will always return '01' NOT '1'.
	 * @param dateValue formatted as <yyyy>-<MM>-<dd>
	 */
	public static final String getMonth(java.sql.Date dateValue) {
		String result = "";
		if (null != dateValue) {
			// The offsets rely on java.sql.Date.toString() giving yyyy-mm-dd with a four-digit
			// year; getYear and getDay use the same layout.
			result = dateValue.toString().substring(5,7);
		}
		return result;
	}

	/**
	 * Gets the four digit year
	 * @param dateValue formatted as <yyyy>-<MM>-<dd>
	 */
	public static final String getYear(java.sql.Date dateValue) {
		String result = "";
		if (null != dateValue) {
			result = dateValue.toString().substring(0,4);
		}
		return result;
	}

	/**
	 * Will always format day as '01' NOT '1'.
	 * @param dateValue formatted as <yyyy>-<MM>-<dd>
	 */
	public static final String getDay(java.sql.Date dateValue) {
		String result = "";
		if (null != dateValue) {
			result = dateValue.toString().substring(8,10);
		}
		return result;
	}

	public static String lpadZero( String aString, int maxLength ) {
		String tempString = null;
		int addZeroLength = 0;
		if ((aString != null) && (maxLength >= 1)) {
			int len = aString.length();
			// Pads up to maxLength, so ("7", 3) gives "007". Longer strings are returned unchanged
			// because the loop does not run.
			addZeroLength = maxLength - len;

			StringBuffer appendStr = new StringBuffer();
			for (int i=0;i<addZeroLength;i++)
				appendStr.append("0");
			appendStr.append(aString);
			tempString = appendStr.toString();
		} else {
			tempString = aString;
		}
		return tempString;
	}

	/**
	 * Helper method to determine if a string is all alphabetic
	 */
	public static boolean isLetters(String aString) {
		// An empty string gives false.
		boolean result = false;
		for (int i=0;i<aString.length();i++) {
			boolean nextChar = Character.isLetter(aString.charAt(i));

			if (nextChar==false) {
				result = false;
				break;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Detects if a string contains all numerical characters
	 * First character can be a "-" or "+".
	 */
	public static boolean isNumeric(String aString)
	{
		// An empty string or a sign alone gives false, because result only turns true on a digit.
		// "+5" and "-12" pass.
		boolean result = false;
		for (int i=0;i<aString.length();i++)
		{
			char thisChar = aString.charAt(i);
			char minusSign = '-';
			char plusSign = '+';
			if ((i==0) && ((thisChar == minusSign) || (thisChar == plusSign)))
				; // first character can be a '-' or a '+'
			else
			{
				boolean nextChar = Character.isDigit(thisChar);
				if (nextChar==false) {
					return false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Detects if a string contains all numerical characters
	 * First character can't be a "-" or "+".
	 */
	public static boolean isPureNumeric(String aString) {
		// An empty string gives false, and signs are rejected.
		boolean result = false;
		for (int i=0;i<aString.length();i++) {
			char nextChar = aString.charAt(i);
			if (!Character.isDigit(nextChar))
			{
				result = false;
				break;
			} else {
				result = true;
			}
		}
		return result;
	}



	/**
	 * Use to check the functioning of this class
	 */
	public static final void main(String[] args) throws Exception
	{

		// Manual check of parseText with a list of pairs and with a single pattern. Keys are
		// regexes, hence the escaped braces.
		String inputTxt = "This is a {replace1} text string XYZ that has 3 replacement {replace3} values";

		String tempVal = null;
		String anotherInputTxt = " A string ABC to test ABC single value ABC replacements";
		String tempAnother = null;
		KeyValuePair tempPair = new KeyValuePair();
		ArrayList aList = new ArrayList();

		tempPair.setKey("\\{replace1\\}");
		tempPair.setValue("Long");
		aList.add(tempPair);

		tempPair = new KeyValuePair();
		tempPair.setKey("XYZ");
		tempPair.setValue("John");
		aList.add(tempPair);

		tempPair = new KeyValuePair();
		tempPair.setKey("\\{replace3\\}");
		tempPair.setValue("Silver");
		aList.add(tempPair);

		try {

			System.out.println("\n**** Test Multiple Value Replacements ***\n");
			System.out.println("String before replacements: " + inputTxt);
			tempVal = parseText(inputTxt, aList);
			System.out.println();
			System.out.println("String after  replacements: " + tempVal);
			System.out.println();


			System.out.println("\n**** Test Single Value Replacement ***");
			System.out.println();
			System.out.println("String before replacements: " + anotherInputTxt);
			System.out.println();
			tempAnother = parseText(anotherInputTxt, "ABC", "HELLO"  );

			System.out.println();
			System.out.println("String after  replacements: " + tempAnother);
			System.out.println();


		} catch (Exception e)
		{
			System.out.println("ERROR: parsing string " + e);
			System.exit(12);
		}



	}

	/** Remove everything but numbers **/
	public static String makeNumeric(String pPhone) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i < pPhone.length(); i++) {
			char ch = pPhone.charAt(i);
			if (Character.isDigit(ch)) {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/** Escape punctuation so string can be used in regex **/
	public static String regexpEscape(String regex) {
		// Puts a backslash before each ASCII punctuation character. In a replacement string this
		// makes $ and \ literal, which safeLinkReplace relies on. A backslash before any other
		// punctuation just yields that character.
		Pattern regexPattern = Pattern.compile("(\\p{Punct})");
		Matcher regexMatcher = regexPattern.matcher(regex);
		return regexMatcher.replaceAll("\\\\$1");
	}


	/** Search for matches to regex, replace with replace.
	 * @return resulting string
	 */
	public static final String parseText(String aString, String regex, String replaceWith) throws Exception
	{
		// regex is compiled as a pattern, and replaceWith is a replacement string in which $n and
		// \ are special. Any failure, including a null argument, is rethrown as a plain Exception
		// carrying the message.
		Pattern regexpPattern = null;
		Matcher regexpMatcher = null;
		String rval = null;

		try {
			regexpPattern = Pattern.compile(regex);
			regexpMatcher = regexpPattern.matcher(aString);

			rval = regexpMatcher.replaceAll(replaceWith);

		} catch (Exception oops)
		{
			if (log.isDebugEnabled()) {
				log.debug("Error occurred while parsing text string: " + oops);
			}
			throw new Exception("Error occurred while parsing text string: " + oops);

		}

		return rval;
	}

	/**
	 * @param inString input string
	 * @param map containing search/replace elements
	 * @return string with replaced values
	 */
	public static final String parseText(String inString, Map<String, String> map) throws Exception
	{
		// Pairs are applied in the map's key iteration order, each on the output of the previous
		// one. With a HashMap that order is unspecified, so the result can vary when one
		// replacement produces text that another key matches.
		Pattern regexpPattern = null;
		Matcher regexpMatcher = null;
		String inputStr = inString;
		String tempKV = null;
		String search = null;
		String replace = null;


		try {
			Iterator iter = map.keySet().iterator();
			while(iter.hasNext()) {
				search = (String) iter.next();
				replace = map.get(search);
				regexpPattern = Pattern.compile(search);
				regexpMatcher = regexpPattern.matcher(inputStr);
				tempKV = regexpMatcher.replaceAll(replace);
				inputStr = tempKV;
			}
		} catch (Exception e) {
			log.debug("Error occurred while parsing text string: " + e);
			throw e;
		}
		return inputStr;
	}


	/**
	 * @param kvpList key/value list containing search/replace elements
	 * @param oldStr string to apply the replacements to
	 * @return string with replaced values
	 */
	public static final String parseText(Iterable<KeyValuePair<String>> kvpList, String oldStr) {
		// Keys are regular expressions and values are replacement strings, in which $ and \ are
		// special. Pairs are applied in list order, each working on the output of the previous
		// one.
		if (null==kvpList) {
			throw new IllegalArgumentException("kvpList cannot be null.");
		}
		if (null==oldStr) {
			throw new IllegalArgumentException("text cannot be null.");
		}

		String newStr = oldStr;
		for (KeyValuePair<String> kvp : kvpList) {
			newStr = newStr.replaceAll(kvp.getKey(), kvp.getValue());
		}
		return newStr;
	}

	/**
	 * @deprecated use parseText(Iterable, String)
	 * @param inString input string
	 * @param kvpList key/value list
	 * @return string with replaced values
	 */
	@Deprecated
	public static final String parseText(String inString, ArrayList kvpList)
	{
		return parseText( kvpList, inString);
	}

	public static final String getJDBCTimestamp(BigDecimal aTime) {
		// The value is yyyyMMddHHmmss, as i4DateTime keeps it, e.g. 20140315093005.
		String strTime = aTime.toString();
		StringBuffer jdbcDate = new StringBuffer();
		jdbcDate.append(strTime.substring(0, 4)).append("-");
		jdbcDate.append(strTime.substring(4, 6)).append("-");
		jdbcDate.append(strTime.substring(6, 8)).append(" ");
		jdbcDate.append(strTime.substring(8, 10)).append(":");
		jdbcDate.append(strTime.substring(10, 12)).append(":");
		jdbcDate.append(strTime.substring(12, 14));
		jdbcDate.append(".0");

		return jdbcDate.toString();
	}

	public static final String getJDBCTimestamp(Integer aTime, java.sql.Date aDate) {
		// The time is an HHmmss integer padded to six digits, so 93005 is written as 09:30:05.0
		// after the date.
		String strTime = lpadZero(aTime.toString(), 6);
		StringBuffer jdbcDate = new StringBuffer();
		jdbcDate.append(aDate.toString()).append(" ");
		jdbcDate.append(strTime.substring(0, 2)).append(":");
		jdbcDate.append(strTime.substring(2, 4)).append(":");
		jdbcDate.append(strTime.substring(4)).append(".0");

		return jdbcDate.toString();
	}

	/**
	 * Equivalent Progress Date-Time to Timestamp
	 * @param aTime Progress Time
	 * @param aDate Progress Date
	 * @return timestamp as yyyyMMdd followed by the time
	 */
	public static final BigDecimal toProgressTimestamp(Integer aTime, java.sql.Date aDate) {
		String strDate = null;

		// The time is padded to six digits (930 gives 000930) and follows the yyyyMMdd date.
		strDate = lpadZero(aTime.toString(), 6);
		StringBuffer realTimestamp = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

		realTimestamp.append(formatter.format(aDate));
		realTimestamp.append(strDate);

		return new BigDecimal(realTimestamp.toString());
	}

	/**
	 * Converts progress time to real time
	 * @param aTimeInSeconds time in seconds
	 * @return time format HHMMSS
	 */
	public static final Integer progressTimetoRealTime(Integer aTimeInSeconds) {
		String realTime = null;
		Integer realTimeInt = null;
		Integer hour = null;
		Integer min = null;
		Integer sec = null;

		// Example: 3725 seconds gives 1 h, 2 min and 5 s, that is 10205 for 01:02:05. The zero
		// padding is lost when the string is turned back into an Integer.
		hour = new Integer(aTimeInSeconds.intValue()/3600);
		min =  new Integer( (aTimeInSeconds.intValue()%3600)/60 );
		sec = new Integer(aTimeInSeconds.intValue()-hour.intValue()*3600-min.intValue()*60);
		Integer value = hour * 10000 + min * 100 + sec;

		realTime = String.valueOf(value);
		realTime = lpadZero(realTime, 6);

		realTimeInt = new Integer(realTime);

		return realTimeInt;
	}

	private static final String toSqlBoolean(Integer ipOrg, boolean value) {
		DBType dbType = null;
		try {
			dbType = DBConnectionManager.getInstance().getDbType(ipOrg);
		} catch (Exception e) {
			log.error(e);
			return null;
		}
		return toSqlBoolean(dbType, value);
	}

	private static final String toSqlBoolean(DBType dbType, boolean value) {
		switch (dbType) {
		case POSTGRESQL:
		case NETEZZA:
		case REDSHIFT:
			return (value ? "'1'" : "'0'");
		default:
			return (value ? "1" : "0");
		}
	}

	/**
	 * Returns Java null, not the word null, when the org's database type cannot be found. Callers
	 * must tell this apart from a null value.
	 */
	private static final String toSqlText(Integer ipOrg, String value) {
		DBType dbType = null;
		try {
			dbType = DBConnectionManager.getInstance().getDbType(ipOrg);
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		return toSqlText(dbType, value);
	}

	/**
	 * Wraps the value as a SQL string literal for the given database, and null becomes the bare
	 * keyword null. A null dbType makes the switch throw NullPointerException.
	 */
	private static final String toSqlText(DBType dbType, String value) {
		switch (dbType) {
		// Quotes are doubled first, then each backslash is doubled, so O'B\x becomes 'O''B\\x'.
		// PostgreSQL gets the E prefix so that it reads the doubled backslash as one.
		case POSTGRESQL:
		case REDSHIFT:
		case NETEZZA:
		case MYSQL:
		{
			if (value == null) {
				return "null";
			}
			value = value.replaceAll("'", "''"); // first escape quotes
			value = value.replaceAll("\\\\", "\\\\\\\\"); // now escape backslashes
			if (dbType == DBType.POSTGRESQL) {
				value = "E'" + value + "'"; // Use E-prefix to notify postgres to interpret backslashes
			} else {
				value = "'" + value + "'";
			}
			return value;
		}

		// For SQL Server and the default case, backslashes are left as they are and only quotes
		// are doubled.
		case SQL_SERVER:
		{
			if (value == null) {
				return "null";
			}

			value = value.replaceAll("'", "''"); // Escape quotes
			value = "N'" + value + "'"; // strings marked as unicode for SQL Server
			return value;
		}
		default:
		{
			if (value == null) {
				return "null";
			}
			value = value.replaceAll("'", "''"); // Escape only quotes
			value = "'" + value + "'";
			return value;
		}

		}
	}

	/**
	 * Return the SQL style timestamp string for the supplied timestamp,
	 * formatted for the given database type.
	 */
	public static final String getSqlTimestampForDBType(DBType dbType, JDBCInfo jdbcInfo, Timestamp aTimeValue) {
		// null maps to the SQL keyword null. jdbcInfo may be null; it is read only for HSQLDB and
		// SPECTRUM, where null is treated like a driver of version 2 or later.
		if (aTimeValue == null) {
			return "null";
		}

		SimpleDateFormat formatter = null; // Reused formatter for all types
		switch (dbType) {
		case ACCESS:
			formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
			return "#" + formatter.format(aTimeValue) + "#";

		case MYSQL:
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			return	"'" + formatter.format(aTimeValue) + "'";

		case INTERBASE:
			formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			return "'" + formatter.format(aTimeValue) + "'";

		case SQL_SERVER:
			formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.ENGLISH);
			return "'" + formatter.format(aTimeValue) + "'";

		case BMCACTIONREQUEST:
			formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
			return "'" + formatter.format(aTimeValue) + "'";

		case ORACLE:
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			return "TO_DATE('" + formatter.format(aTimeValue) + "', 'YYYY-MM-DD HH24:MI:SS')";


		case LUCIDDB:
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			return "timestamp '" + formatter.format(aTimeValue) + "'";

		case HIVE:
		case HIVE2:
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			// Hive gets unix_timestamp(...), a number of seconds rather than a timestamp literal.
			return "unix_timestamp('" + formatter.format(aTimeValue) + "')";
		case DIAPRISM:
			// DIAPRISM keeps only the date, and the time of day is dropped.
			formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return "DATE'" + formatter.format(aTimeValue) + "'";

		case CONNECTIONCLOUD:
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			return "timestamp '" + formatter.format(aTimeValue) + "'";

		case SASJDBC:
			formatter = new SimpleDateFormat("ddMMMyy:HH:mm:ss", Locale.ENGLISH);
			return "'" + formatter.format(aTimeValue) + "'dt";

		case REDBRICK:
			formatter = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.ENGLISH);
			return "'" + formatter.format(aTimeValue) + "'";

		case SPECTRUM:
		case HSQLDB:
			// Drivers before version 2 take the plain quoted form
			if ((jdbcInfo != null) && (jdbcInfo.getJdbcDriverMajorVersion() < 2)) {
				return "'" + aTimeValue.toString() + "'";
			}
			return "TIMESTAMP '" + aTimeValue.toString() + "'";

		default:
			// Timestamp.toString() gives yyyy-mm-dd hh:mm:ss.fffffffff.
			return "'" + aTimeValue.toString() + "'";
		}
	}

	/**
	 * Derive the SQL style timestamp string for the supplied timestamp.
	 * Timestamp is formatted as per the database of the given org.
	 */
	public static final String getSqlTimestamp(Integer ipOrg, Timestamp aTimeValue) {
		// A null value gives the SQL keyword null, while a failed database lookup gives Java null.
		if (aTimeValue == null) {
			return "null";
		}

		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		return getSqlTimestampForDBType(dbType, jdbcInfo, aTimeValue);
	}

	/**
	 * Derive the SQL style timestamp expression for the supplied timestamp.
	 * Timestamp is formatted as per the database of the given org.
	 */
	@SuppressWarnings("rawtypes")
	public static final Expression getSqlTimestampExpr(Integer ipOrg, Timestamp aTimeValue) {
		// A null value gives a literal null expression, while a failed lookup returns Java null.
		// Types without a case below are written as Timestamp.toString() in quotes.
		if (aTimeValue == null) {
			return new LiteralExpression("null").convertToExpression();
		}

		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		SimpleDateFormat formatter = null; // Reused formatter for all types
		switch (dbType) {
		case ACCESS:
			formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
			return	new LiteralExpression("#" + formatter.format(aTimeValue) + "#").convertToExpression() ;

		case INTERBASE:
			formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			return	new LiteralExpression("'" + formatter.format(aTimeValue) + "'").convertToExpression();

		case SQL_SERVER:
			formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.ENGLISH);
			return new LiteralExpression("'" + formatter.format(aTimeValue) + "'").convertToExpression();

		case ORACLE:
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			FunctionExpression fnExpr = new FunctionExpression("TO_DATE");
			fnExpr.addParam(new LiteralExpression("'" + formatter.format(aTimeValue) + "'").convertToExpression());
			fnExpr.addParam(new LiteralExpression("'YYYY-MM-DD HH24:MI:SS'").convertToExpression());
			return fnExpr.convertToExpression();

		case DIAPRISM:
			formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return   new LiteralExpression("DATE'" + formatter.format(aTimeValue) + "'").convertToExpression();

		case SPECTRUM:
		case HSQLDB:
			// jdbcInfo here always comes from a successful lookup, so the driver version can be
			// read directly.
			if (jdbcInfo.getJdbcDriverMajorVersion() >= 2) {
				return new LiteralExpression("TIMESTAMP '" + aTimeValue.toString() + "'").convertToExpression();
			}
			// Older drivers drop through to the plain quoted form

		default:
			return new LiteralExpression("'" + aTimeValue.toString() + "'").convertToExpression();
		}
	}

	/**
	 * A null time gives the SQL keyword null. jdbcInfo may be null and is read only for HSQLDB and
	 * SPECTRUM, where null selects the TIME form.
	 */
	public static final String getSqlTimeForDBType(DBType dbType, JDBCInfo jdbcInfo, Time aTimeValue) {
		if (aTimeValue == null) {
			return "null";
		}

		SimpleDateFormat formatter = null;
		switch (dbType) {
		case ORACLE:
			formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			return "TO_DATE('" + formatter.format(aTimeValue) + "', 'HH24:MI:SS')";

		case ACCESS:
			formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			return "#" + formatter.format(aTimeValue) + "#";

		case HSQLDB:
		case SPECTRUM:
			// Drivers before version 2 take the plain quoted form
			if ((jdbcInfo != null) && (jdbcInfo.getJdbcDriverMajorVersion() < 2)) {
				return "'" + aTimeValue.toString() + "'";
			}
			return "TIME '" + aTimeValue.toString() + "'";

		default:
			return "'" + aTimeValue.toString() + "'";
		}
	}

	/**
	 * Derive the SQL style time string for the supplied time.
	 * Time is formatted as per the database of the given org.
	 */
	public static final String getSqlTime(Integer ipOrg, Time aTimeValue) {
		// As with timestamps, a null time gives the keyword null and a failed lookup gives Java
		// null.
		if (aTimeValue == null) {
			return "null";
		}

		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		return getSqlTimeForDBType(dbType, jdbcInfo, aTimeValue);
	}

	/**
	 * Derive the SQL style time expression for the supplied time.
	 * Time is formatted as per the database of the given org.
	 */
	@SuppressWarnings("rawtypes")
	public static final Expression getSqlTimeExpr(Integer ipOrg, Time aTimeValue) {
		if (aTimeValue == null) {
			return new LiteralExpression("null").convertToExpression();
		}

		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		SimpleDateFormat formatter = null;
		switch (dbType) {
		case ORACLE:
			formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			FunctionExpression fnExpr = new FunctionExpression("TO_DATE");
			fnExpr.addParam(new LiteralExpression("'" + formatter.format(aTimeValue) + "'").convertToExpression());
			fnExpr.addParam(new LiteralExpression("'HH24:MI:SS'").convertToExpression());
			return fnExpr.convertToExpression();

		case ACCESS:
			formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			return new LiteralExpression("#" + formatter.format(aTimeValue) + "#").convertToExpression();

		case HSQLDB:
		case SPECTRUM:
			if (jdbcInfo.getJdbcDriverMajorVersion() >= 2) {
				return new LiteralExpression("TIME '" + aTimeValue.toString() + "'").convertToExpression();
			}
			// Older drivers drop through to the plain quoted form

		default:
			return new LiteralExpression("'" + aTimeValue.toString() + "'").convertToExpression();
		}
	}

	public static final String getSqlDateForDBType(DBType dbType, JDBCInfo jdbcInfo, java.sql.Date aDateValue) {
		SimpleDateFormat formatter = null;
		switch (dbType) {
		// The unseparated yyyyMMdd form is read the same way whatever SQL Server's date-order
		// settings are.
		case SQL_SERVER:
			formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return "'" + formatter.format(aDateValue) + "'";

		case ORACLE:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			return "TO_DATE('" + formatter.format(aDateValue) + "', 'YYYY-MM-DD')";

		case ACCESS:
			formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
			return "#" + formatter.format(aDateValue) + "#";

		case DIAPRISM:
			formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return "DATE'" + formatter.format(aDateValue) + "'";

		case INTERBASE:
			formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			return "'" + formatter.format(aDateValue) + "'";

		case SASJDBC:
			formatter = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
			return "'" + formatter.format(aDateValue) + "'d";

		case REDBRICK:
			formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
			return "'" + formatter.format(aDateValue) + "'";

		case LUCIDDB:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			return "date '" + formatter.format(aDateValue) + "'";

		case CONNECTIONCLOUD:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			return "date '" + formatter.format(aDateValue) + "'";

		case HIVE:
		case HIVE2:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			// Hive gets midnight of the date as unix_timestamp seconds.
			return "unix_timestamp('" + formatter.format(aDateValue) + " 00:00:00')";

		case HSQLDB:
		case SPECTRUM:
			if (jdbcInfo.getJdbcDriverMajorVersion() >= 2) {
				return "DATE '" + aDateValue.toString() + "'";
			}
			return "'" + aDateValue.toString() + "'";

		case FOXPRO:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			return "{^" + formatter.format(aDateValue) + "}";

		case SAPHANA:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			return "TO_DATE('" + formatter.format(aDateValue) + "')";

		default:
			return "'" + aDateValue.toString() + "'";
		}
	}

	/**
	 * Return the SQL style date string for the supplied date value
	 * formatted as per varying SQL driver types
	 */
	public static final String getSqlDate(Integer ipOrg, java.sql.Date aDateValue) {
		// A null date gives the keyword null and a failed lookup gives Java null;
		// getSqlDateForDBType is reached only with a non-null date.
		if (aDateValue == null) {
			return "null";
		}

		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		return getSqlDateForDBType(dbType, jdbcInfo, aDateValue);
	}


	/**
	 * Derive the SQL style date expression for the supplied date.
	 * Date is formatted as per the database of the given org.
	 */
	@SuppressWarnings("rawtypes")
	public static final Expression getSqlDateExpr(Integer ipOrg, java.sql.Date aDateValue) {
		if (aDateValue == null) {
			return new LiteralExpression("null").convertToExpression();
		}

		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		SimpleDateFormat formatter = null;
		switch (dbType) {
		case SQL_SERVER:
			formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return new LiteralExpression("'" + formatter.format(aDateValue) + "'").convertToExpression();

		case ORACLE:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			FunctionExpression fnExpr = new FunctionExpression("TO_DATE");
			fnExpr.addParam(new LiteralExpression("'" + formatter.format(aDateValue) + "'").convertToExpression());
			fnExpr.addParam(new LiteralExpression("'YYYY-MM-DD'").convertToExpression());
			return fnExpr.convertToExpression();

		case ACCESS:
			formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
			return new LiteralExpression("#" + formatter.format(aDateValue) + "#").convertToExpression();

		case DIAPRISM:
			formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return new LiteralExpression("DATE'" + formatter.format(aDateValue) + "'").convertToExpression();

		case INTERBASE:
			formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			return new LiteralExpression("'" + formatter.format(aDateValue) + "'").convertToExpression();

		case HSQLDB:
		case SPECTRUM:
			if (jdbcInfo.getJdbcDriverMajorVersion() >= 2) {
				return new LiteralExpression("DATE '" + aDateValue.toString() + "'").convertToExpression();
			}
			return new LiteralExpression("'" + aDateValue.toString() + "'").convertToExpression();

		case FOXPRO:
			formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			return new LiteralExpression("{^" + formatter.format(aDateValue) + "}").convertToExpression();

		default:
			return new LiteralExpression("'" + aDateValue.toString() + "'").convertToExpression();
		}
	}

	public static final String toSQL(Boolean aBoolean) {
		return toSqlBoolean((Integer)null, aBoolean != null && aBoolean.booleanValue());
	}

	public static final String toSQL(Double aDouble) {
		// null gives "0", not null. toSQLReturnNull keeps null for BigDecimal.
		if (aDouble == null) {
			return "0";
		}
		return aDouble.toString();
	}

	public static final String toSQL(Float aFloat) {
		if (aFloat == null) {
			return "0";
		}
		return aFloat.toString();
	}

	public static final String toSQL(Long aLong) {
		if (aLong == null) {
			return "0";
		}
		return aLong.toString();
	}

	public static final String toSQL(Integer anInteger) {
		if (anInteger == null) {
			return "0";
		}
		return anInteger.toString();
	}

	public static final String toSQL(String aString) {
		return toSqlText((Integer) null, aString);
	}

	public static final String toSQL(Integer ipOrg, String aString) {
		return toSqlText(ipOrg, aString);
	}

	public static final String toSQL(String aString, DBType dbType) {
		return toSqlText(dbType, aString);
	}

	public static final String toSQL(BigDecimal aDecimal) {
		// As with the other number types, null is written as "0".
		if (aDecimal == null) {
			return "0";
		}

		return aDecimal.toString();
	}

	public static final String toSQL(java.sql.Date aDateValue) {
		return getSqlDate(null, aDateValue);
	}

	/**
	 * Return the SQL style date string for the supplied date value
	 * formatted as per varying SQL driver types
	 */
	public static final String toSQL(Integer ipOrg, java.sql.Date aDateValue) {
		return getSqlDate(ipOrg, aDateValue);
	}

	public static final String toSQL(Time aTimeValue) {
		// The database type is not consulted; a non-null time is always written as a plain quoted
		// hh:mm:ss string.
		if (aTimeValue == null) {
			return "null";
		}

		return "'" + aTimeValue.toString() + "'";
	}

	public static final String toSQL(Timestamp aTimeValue) {
		return getSqlTimestamp(null, aTimeValue);
	}

	/** Convert BigDecimal, null returns null */
	public static final String toSQLReturnNull(BigDecimal aDecimal) {
		if (aDecimal != null) {
			return aDecimal.toString();
		} else {
			return "null";
		}
	}

	public static final String toSqlUpper(DBAction dbAction, String columnName) {
		String toUpperString = columnName;
		// Wraps the column in the database's upper-case function when one is configured; otherwise
		// the column name is returned unchanged.
		if (!isNullOrEmpty(dbAction.getDBInfo().toUpper())) {
			toUpperString = dbAction.getDBInfo().toUpper() + "(" + columnName + ")";
		}
		return toUpperString;
	}

	/** Convert Timestamp to progress time in seconds, null or failure returns 0 */
	public static final String toSQLProgressTime(Timestamp aTimestamp) {
		// Any failure converting the timestamp gives "0", the same result as null.
		if (aTimestamp != null) {
			try {
				i4DateTime dateTime = new i4DateTime(aTimestamp);
				return dateTime.getCalTimeInSeconds().toString();
			} catch (Exception e) {
			}
		}
		return "0";
	}

	public static String nullToSpace(final String f) {
		if (f == null) {
			return " ";
		}
		return f;
	}

	/**
	 * Returns a string description if the given string is <code>null</code>
	 * or empty
	 * @param f	to check for null or empty
	 * @param s other string
	 * @return s if f is null or empty otherwise f
	 */
	public static String nullToString(final String f, final String s) {
		String local = s;
		if (local == null) {
			local = " ";
		}
		// A whitespace-only f counts as empty, and a null s is replaced by a single space.
		if ((f == null) || f.trim().equals("")) {
			return local;
		}
		return f;
	}

	/**
	 * Tokenises a string according to CSV rules.
	 * String Fields should be quoted with double quotes.
	 * A number field should not be quoted.
	 * If a single string field contains double quotes,
	 * they should be doubled.
	 * If a Field is blank, an empty string will be found in the return list.
	 *
	 * @param textLine
	 * @return ArrayList of tokens (fields)
	 */
	public static ArrayList<String> CSVTokenise(String textLine) {
		// Splits on commas outside double quotes. A quoted field is stored as soon as its closing
		// quote is read, and the comma after it is then dropped because the buffer is empty.
		// Example: "a,b",1,,"x""y" gives [a,b], [1], an empty field and [x"y]. An empty line gives
		// an empty list.
		int numChars = textLine.length();
		StringBuffer currentString = new StringBuffer();
		ArrayList tokens = new ArrayList();
		boolean inQuotes = false;
		char nextChar = (char) 0;
		char lastWasQuote = 'X';
		char comma = ',';

		for (int i = 0; i < numChars; i++) {
			nextChar = textLine.charAt(i);
			// A leading comma stands for an empty first field. lastWasQuote is set to comma so
			// that a second comma straight after it also yields an empty field.
			if ((i == 0) && (nextChar == comma)) {
				// FIRST CHAR IS A COMMA, ADDING AS EMPTY STRING
				tokens.add(new String(currentString));
				currentString.setLength(0);
				lastWasQuote = comma;
				continue;
			}
			switch (nextChar) {
			case '"':
				// A doubled quote skips its second half and falls through to the append below, so
				// "" inside quotes keeps one quote character. Outside quotes "" is an empty field.
				if (inQuotes && (textLine.length() > (i+1)) && (textLine.charAt(i+1) == '"')) {
					// A quote character inside a string
					i++;
				} else {
					// a quote character to end a string
					if (inQuotes) { // closing a string
						inQuotes = false;
						tokens.add(new String(currentString));
						lastWasQuote = 'X';
						currentString.setLength(0);
						continue;
					} else {
						// opening a string
						inQuotes = true;
						continue;
					}
				}
			default: // Do Nothing!
			}

			if (inQuotes) {
				currentString.append(nextChar);
			} else if (nextChar != comma){
				currentString.append(nextChar);
				lastWasQuote = 'X';
			} else if (nextChar == comma){
				// lastWasQuote holds ',' only right after a comma that ended a field, so two
				// commas in a row mean a blank field.
				if (lastWasQuote == comma){
					// a comma, comma situation means a blank field.
					tokens.add(new String(currentString));
					currentString.setLength(0);
				} else {
					// Otherwise the field is added if the buffer has something in it,
					// else the last character was a quote and the comma is dropped.
					lastWasQuote = comma;
					if (currentString.length() > 0) {
						tokens.add(new String(currentString));
						currentString.setLength(0);
					}
				}
			}
		}

		// Text after the last comma is added as the final field, and a trailing comma adds one
		// empty final field.
		if (currentString.length() > 0) {
			tokens.add(currentString.toString());
		} else if (nextChar == comma){
			tokens.add(new String());
		}
		return tokens;
	}


	/**
	 *
	 * @param source
	 * @return string , escaped for csv
	 */
	public static String toCSVField(String source) {
		return toCSVField(source, true, true);
	}

	/**
	 *
	 * @param source
	 * @param escapeQuotes
	 * @param useQuotes
	 * @return string , escaped for csv
	 */
	public static String toCSVField(String source, boolean escapeQuotes, boolean useQuotes) {
		// Quotes the field only when useQuotes is set and the field contains a comma, a line
		// break, leading or trailing whitespace, or a double quote (when escapeQuotes is set).
		// Example: say "hi" becomes "say ""hi""". Null gives an empty field.
		Boolean doTheQuotes = false;
		if (source == null) return "";
		if ((source.indexOf(',') >= 0) && (useQuotes)) doTheQuotes = true;
		if (escapeQuotes) {
			if (source.indexOf('"') >= 0) {
				if (useQuotes) doTheQuotes = true;
				source = source.replaceAll("\"", "\"\"");
			}
		}
		if (((source.indexOf('\r') >= 0) || (source.indexOf('\n') >= 0))&&(useQuotes)) doTheQuotes = true;
		if (source.length() != source.trim().length()){
			if (useQuotes)  doTheQuotes = true;
		}

		// deal with quotes if required
		if (doTheQuotes) {
			source = '"' + source + '"';
		}
		return source;
	}

	/**
	 * Generates a line in CSV format, with newline at the end
	 * String Fields are enclosed in double quotes.
	 * Any double quotes inside single string field are output as ""
	 *
	 * @param stringArr array of strings
	 * @return a CSV formatted line
	 */
	public static String toCSVRecord(String[] stringArr) {
		return toCSVRecord( stringArr,  true,  true,  ",");
	}

	/**
	 * Generates a line in CSV format, with newline at the end
	 */
	public static String toCSVRecord(String[] stringArr, boolean escapeQuotes, boolean useQuotes, String delimiter) {
		StringBuffer aBuffer = new StringBuffer();

		for (int i=0; i<stringArr.length; i++) {

			// Don't put a delimiter before 1st record
			if (i>0) {
				aBuffer.append(delimiter);
			}

			// Fields are checked for commas, not for the given delimiter.
			aBuffer.append(toCSVField(stringArr[i], escapeQuotes, useQuotes));
		}

		// Done - line break
		aBuffer.append("\n");

		return aBuffer.toString();
	}


	/**
	 * Removes all whitespace chars from a string
	 * @param in the input string
	 * @return String cleaned of all whitespaces
	 */
	public static String removeWhitespace(String in) {
		char stripchar[] = new char[in.length()];
		int i,n=0;

		for(i=0;i<in.length();i++) {
			switch(in.charAt(i)) {
			case ' ':
			case '\t':
			case '\r':
			case '\n':
			case 65279:
				break;
			default:
				stripchar[n++]=in.charAt(i);
			}
		}

		return new String(stripchar,0,n);
	}

	/**
	 * Same as removeWhitespace except that this function treats spaces as non-whitespace
	 * in all circumstances.
	 * @param in the input string
	 * @return String cleaned of only newlines and tabs.
	 */
	public static String removeWhitespaceExceptSpace(String in) {
		char stripchar[] = new char[in.length()];
		int i,n=0;

		for(i = 0; i < in.length(); i++) {
			switch(in.charAt(i)) {
			case '\t':
			case '\r':
			case '\n':
			case 65279:
				break;
			default:
				stripchar[n++] = in.charAt(i);
			}
		}

		return new String(stripchar,0,n);

	}

	/**
	 * Convert plain text to HTML
	 * @param aString
	 * @return String
	 */
	public static String convertToHtml(String aString) {
		return convertToHtml(aString, 0);
	}

	/**
	 * Convert plain text to HTML, optionally truncate to maxlength
	 * @param aString
	 * @param maxlength 0 for no truncation
	 * @return String
	 */
	public static String convertToHtml(String aString, int maxlength) {
		StringBuffer buf = null;
		try {
			ArrayList kvp = new ArrayList();
			kvp.add(new KeyValuePair("&", "&amp;"));
			kvp.add(new KeyValuePair("<", "&lt;"));
			kvp.add(new KeyValuePair(">", "&gt;"));

			// &, < and > are escaped before any markup is expanded, so only the bracket markup
			// below can produce tags. & comes first so the entities added after it are not escaped
			// again. A null input makes parseText throw, and the catch then returns an empty
			// string.
			buf = new StringBuffer(parseText(aString, kvp));

			String[] markup = new String[] {"b", "i", "u", "li"};

			StringBuffer tmpBuff = null;
			Matcher m = null;
			String findRegex = null;
			String foundText = null;
			String tmpString = null;
			String beforeStr = null;
			String afterStr = null;
			// DOTALL lets markup span line breaks, and CASE_INSENSITIVE accepts [B] as well as
			// [b].
			final int flag = Pattern.DOTALL | Pattern.CASE_INSENSITIVE;

			for (int j = 0; j < markup.length; j++) {
				tmpBuff = new StringBuffer();
				
				tmpBuff.append("\\[");
				tmpBuff.append(markup[j]);
				tmpBuff.append("\\](.*?)\\[/");
				tmpBuff.append(markup[j]);
				tmpBuff.append("\\]");
				findRegex = tmpBuff.toString();

				m = Pattern.compile(findRegex, flag).matcher(buf.toString());

				// After each replacement the matcher is reset on the new text and searches from
				// the start again. Nested tags of the same kind are therefore all converted:
				// [b][b]x[/b][/b] becomes <b><b>x</b></b>.
				while(m.find()) {
					beforeStr = buf.substring(0, m.start());  	// end at matching start pos
					afterStr = buf.substring(m.end());          // start at matching end pos
					foundText = m.group(1);

					buf = new StringBuffer();
					buf.append(beforeStr);
					buf.append("<");
					buf.append(markup[j]);
					buf.append(">");
					buf.append(foundText);
					buf.append("</");
					buf.append(markup[j]);
					buf.append(">");
					buf.append(afterStr);

					m.reset(buf.toString());
				}
			}

			Matcher ulMatcher = null;
			String workingString = null;

			// Consecutive <li> items, including the whitespace between them, are wrapped in a
			// single <ul>.
			findRegex = "(<li>.*?</li>\\s*)+";
			workingString = buf.toString();
			ulMatcher = Pattern.compile(findRegex, flag).matcher(workingString);
			buf = new StringBuffer();

			while (ulMatcher.find()) {
				// take the string up to the found pattern start point:
				beforeStr = workingString.substring(0, ulMatcher.start());
				buf.append(beforeStr);
				buf.append("<ul>");
				buf.append(ulMatcher.group());
				buf.append("</ul>");
				// reset the original string to be just what comes after the pattern:
				workingString = workingString.substring(ulMatcher.end());
				ulMatcher.reset(workingString);
			}
			buf.append(workingString);

			Matcher m2 = null;
			String beforeStr2 = null;
			String afterStr2 = null;
	
			findRegex = "\\[link=\"(.*?)\"\\](.*?)\\[/link\\]";
			m2 = Pattern.compile(findRegex, flag).matcher(buf.toString());

			while(m2.find()) {
				beforeStr2 = buf.substring(0, m2.start());
				afterStr2 = buf.substring(m2.end());
				String attribute = m2.group(1);
				foundText = m2.group(2);

				buf = new StringBuffer();
				buf.append(beforeStr2);
				// Links whose target starts with javascript: or vbscript: keep only their text.
				if (isScriptUrl(attribute)) {
					buf.append(foundText);
				} else {
					buf.append("<a href=\"");
					buf.append(escapeAttributeQuotes(attribute));
					buf.append("\"");
					// The following will allow intra-page links to work
					if (!attribute.startsWith("#")) {
						buf.append(" target=\"_blank\"");
					}
					buf.append(">");
					buf.append(foundText);
					buf.append("</a>");
				}
				buf.append(afterStr2);
				m2.reset(buf.toString());
			}

			Matcher m3 = null;
			String beforeStr3 = null;
			String afterStr3 = null;
			String foundSize = null;
			String fontPattern = null;

			fontPattern = "\\[colour=\"(.*?)\"\\](.*?)\\[/colour\\]";
			m3 = Pattern.compile(fontPattern, flag).matcher(buf.toString());

			while(m3.find()) {
				beforeStr3 = buf.substring(0, m3.start());
				afterStr3 = buf.substring(m3.end());
				foundSize = m3.group(1);
				foundText = m3.group(2);

				buf = new StringBuffer();
				buf.append(beforeStr3);
				// The colour value is written after a '#', so the markup gives it without one.
				buf.append("<font color=\"#");
				buf.append(escapeAttributeQuotes(foundSize));
				buf.append("\">");
				buf.append(foundText);
				buf.append("</font>");
				buf.append(afterStr3);

				m3.reset(buf.toString());
			}

			fontPattern = "\\[size=\"(.*?)\"\\](.*?)\\[/size\\]";
     		m3 = Pattern.compile(fontPattern, flag).matcher(buf.toString());

			while(m3.find()) {
				beforeStr3 = buf.substring(0, m3.start());
				afterStr3 = buf.substring(m3.end());
				foundSize = m3.group(1);
				foundText = m3.group(2);

				buf = new StringBuffer();
				buf.append(beforeStr3);
				buf.append("<span style=\"font-size: ");
				buf.append(escapeAttributeQuotes(foundSize));
				buf.append("; line-height: 1\">");
				buf.append(foundText);
				buf.append("</span>");
				buf.append(afterStr3);

				m3.reset(buf.toString());
			}

			// Added for class changing
			Matcher m5 = null;
			String beforeStr5 = null;
			String afterStr5 = null;
			String foundClass = null;

			fontPattern = "\\[style=\"(.*?)\"\\](.*?)\\[/style\\]";
     		m5 = Pattern.compile(fontPattern, flag).matcher(buf.toString());

			while(m5.find()) {
				beforeStr5 = buf.substring(0, m5.start());
				afterStr5 = buf.substring(m5.end());
				foundClass = m5.group(1);
				foundText = m5.group(2);

				buf = new StringBuffer();
				buf.append(beforeStr5);
				buf.append("<span class=\"");
				buf.append(escapeAttributeQuotes(foundClass));
				buf.append("\">");
				buf.append(foundText);
				buf.append("</span>");
				buf.append(afterStr5);

				m5.reset(buf.toString());
			}

			// Added for anchors
			Matcher m6 = null;
			String beforeStr6 = null;
			String afterStr6 = null;
			String foundID = null;

			fontPattern = "\\[anchor\\](.*?)\\[/anchor\\]";
     		m6 = Pattern.compile(fontPattern, flag).matcher(buf.toString());

			while(m6.find()) {
				beforeStr6 = buf.substring(0, m6.start());
				afterStr6 = buf.substring(m6.end());
				foundID = m6.group(1);

				buf = new StringBuffer();
				buf.append(beforeStr6);
				buf.append("<a name=\"");
				buf.append(escapeAttributeQuotes(foundID));
				buf.append("\"></a>");
				buf.append(afterStr6);

				m6.reset(buf.toString());
			}

			// maxlength counts characters of the generated HTML, tags included. It is applied
			// before newlines become <br />, so those breaks do not count. Truncation can leave
			// opening tags without their closing tags.
			if (maxlength > 0 && (maxlength < buf.toString().length())) {
				tmpString = buf.toString().substring(0,maxlength);
				// cut off a trailing tag that was left unterminated by the truncation
				fontPattern = "(<[^>]*)$";
				Pattern p = Pattern.compile(fontPattern);
				m = p.matcher(tmpString);
				tmpString = m.replaceFirst("");
				buf = new StringBuffer(tmpString);
			}

			// The pattern is a plain newline, so every line break becomes <br /> followed by the
			// newline.
			buf = new StringBuffer(parseText(buf.toString(), "\n", "<br />\n"));

		} catch (Exception e) {
			log.error("Error converting text: " + e);
			return "";
		}
		return buf.toString();
	}
	
	/**
	 * Only quotes are escaped here; the text passed in already had &, < and > escaped at the start
	 * of convertToHtml.
	 */
	private static String escapeAttributeQuotes(String value) {
		return value.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static boolean isScriptUrl(String url) {
		// Every character at or below a space, including tabs and line breaks, is dropped and the
		// rest is lower-cased before the prefix test. " Java\tScript:x" is therefore caught as
		// javascript:x.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ') {
				sb.append(Character.toLowerCase(c));
			}
		}
		String normalized = sb.toString();
		return normalized.startsWith("javascript:") || normalized.startsWith("vbscript:");
	}

	public static String convertHtmlToText(String aString) {
		// Splits on < and > and removes the first occurrence of each piece that appears as a tag.
		// br tags become newlines, closing tags become a space, and other tags become nothing.
		String []splitTags = aString.split("[<>]");
		for(String tag : splitTags){
			if (tag != null && tag.trim().length() > 0){
				if(tag.contains("br/") || tag.contains("br /")){
					aString = aString.replaceFirst(Pattern.quote("<" + tag + ">"), "\n");
				} else {
					String targetTag = "<" + tag + ">";
					if(aString.contains(targetTag)) {
						aString = aString.replaceFirst(Pattern.quote(targetTag), (targetTag.contains("/")?" ":""));
					}
				}
			}
		}
		return aString;
	}

	/**
	 * Convert rich MI markup to plain text
	 * @param aString
	 * @return String
	 */
	public static String convertToPlainText(String aString) {
		StringBuffer buf = null;
		try {
			// Strips the same bracket markup as convertToHtml and keeps the inner text, but does
			// no HTML escaping. These patterns are compiled without flags, so tags match only in
			// lower case and their content cannot span a line break.
			buf = new StringBuffer(aString);

			String[] markup = new String[] {"b", "i", "u", "li"};

			StringBuffer tmpBuff = null;
			Matcher m = null;
			String findRegex = null;
			String foundText = null;
			String beforeStr = null;
			String afterStr = null;

			for (int j = 0; j < markup.length; j++) {
				tmpBuff = new StringBuffer();
				
				tmpBuff.append("\\[");
				tmpBuff.append(markup[j]);
				tmpBuff.append("\\](.*?)\\[/");
				tmpBuff.append(markup[j]);
				tmpBuff.append("\\]");
				findRegex = tmpBuff.toString();

				m = Pattern.compile(findRegex).matcher(buf.toString());

				while(m.find()) {
					beforeStr = buf.substring(0, m.start());  // end at matching start pos
					afterStr = buf.substring(m.end());		  // start at matching end pos
					foundText = m.group(1);

					buf = new StringBuffer();
					buf.append(beforeStr);
					buf.append(foundText);
					buf.append(afterStr);

					m.reset(buf.toString());
				}
			}

			Matcher m2 = null;
			String beforeStr2 = null;
			String afterStr2 = null;
	
			findRegex = "\\[link=\"(.*?)\"\\](.*?)\\[/link\\]";
			m2 = Pattern.compile(findRegex).matcher(buf.toString());

			while(m2.find()) {
				beforeStr2 = buf.substring(0, m2.start());
				afterStr2 = buf.substring(m2.end());
				m2.group(1);
				foundText = m2.group(2);

				buf = new StringBuffer();
				buf.append(beforeStr2);
				buf.append(foundText);
				buf.append(afterStr2);
				m2.reset(buf.toString());
			}

			Matcher m3 = null;
			String beforeStr3 = null;
			String afterStr3 = null;
			String fontPattern = null;

			fontPattern = "\\[colour=\"(.*?)\"\\](.*?)\\[/colour\\]";
			m3 = Pattern.compile(fontPattern).matcher(buf.toString());

			while(m3.find()) {
				beforeStr3 = buf.substring(0, m3.start());
				afterStr3 = buf.substring(m3.end());
				m3.group(1);
				foundText = m3.group(2);
				buf = new StringBuffer();
				buf.append(beforeStr3);
				buf.append(foundText);
				buf.append(afterStr3);
				m3.reset(buf.toString());
			}

			fontPattern = "\\[size=\"(.*?)\"\\](.*?)\\[/size\\]";
     		m3 = Pattern.compile(fontPattern).matcher(buf.toString());

			while(m3.find()) {
				beforeStr3 = buf.substring(0, m3.start());
				afterStr3 = buf.substring(m3.end());
				m3.group(1);
				foundText = m3.group(2);
				buf = new StringBuffer();
				buf.append(beforeStr3);
				buf.append(foundText);
				buf.append(afterStr3);
				m3.reset(buf.toString());
			}

			// Added for class changing
			Matcher m5 = null;
			String beforeStr5 = null;
			String afterStr5 = null;

			fontPattern = "\\[style=\"(.*?)\"\\](.*?)\\[/style\\]";
     		m5 = Pattern.compile(fontPattern).matcher(buf.toString());

			while(m5.find()) {
				beforeStr5 = buf.substring(0, m5.start());
				afterStr5 = buf.substring(m5.end());
				m5.group(1);
				foundText = m5.group(2);
				buf = new StringBuffer();
				buf.append(beforeStr5);
				buf.append(foundText);
				buf.append(afterStr5);
				m5.reset(buf.toString());
			}

			// Added for anchors
			Matcher m6 = null;
			String beforeStr6 = null;
			String afterStr6 = null;
			String foundID = null;

			fontPattern = "\\[anchor\\](.*?)\\[/anchor\\]";
     		m6 = Pattern.compile(fontPattern).matcher(buf.toString());

			while(m6.find()) {
				beforeStr6 = buf.substring(0, m6.start());
				afterStr6 = buf.substring(m6.end());
				foundID = m6.group(1);
				buf = new StringBuffer();
				buf.append(beforeStr6);
				buf.append(foundID);
				buf.append(afterStr6);
				m6.reset(buf.toString());
			}

		} catch (Exception e) {
			log.error("Error converting text: " + e);
			return "";
		}
		return buf.toString();
	}

	/**
	 * Turns </script> into <\/script>. Inside a JavaScript string \/ is just /, but an HTML parser
	 * no longer sees an end tag.
	 */
	private static final Pattern scriptEndPattern = Pattern.compile("(<\\/)(script>)", Pattern.CASE_INSENSITIVE);

	/**
	 * Convert plain text to JavaScript String
	 * @param aString
	 * @return String
	 */
	public static String convertToJavaScriptString(String aString, boolean decodeAgain) {
		return convertToJavaScriptString(aString, decodeAgain, false);
	}

	public static String convertToJavaScriptString(String aString, boolean decodeAgain, boolean encodeOnly) {
		if (aString == null) {
			return "";
		}
		try {
			String strText = null;
			if (encodeOnly) {
				strText = encodeJavaScriptString(aString);
			} else {
				// Backslash, single quote and double quote get a leading backslash. In encodeOnly
				// mode, quotes become \x22 and \x27 instead and backslashes are left alone.
				strText = aString.replaceAll("([\\\\'\"])", "\\\\$1");
			}
			// Carriage returns and newlines become the escapes \r and \n, so the literal stays on
			// one line.
			strText = strText.replaceAll("\\r", "\\\\r").replaceAll("\\n", "\\\\n");
			// Escape script end tags so they do not close an enclosing script block
			Matcher m = scriptEndPattern.matcher(strText);
			strText = m.replaceAll("$1\\\\$2");
			if(decodeAgain) {
				// decodeAgain escapes the result a second time in the default mode, so the text
				// survives being parsed twice: it's becomes it\\\'s.
				strText = convertToJavaScriptString(strText, false);
			}
			return strText;
		} catch (Exception e) {
			log.error("Error parsing text: " + e);
			return aString;
		}
	}

	public static String newLineToSpace(String aString) {
		// CR is dropped before LF becomes a space, so CRLF gives a single space.
		aString = aString.replaceAll("\\r", "");
		aString = aString.replaceAll("\\n", " ");

		return aString;
	}

	/**
	 * Convert plain text to JavaScript String that can be directly used between single-quotes
	 * @param aString the string to be used
	 * @return String
	 */
	public static String encodeJavaScriptString(String aString) {
		if (aString == null) {
			return "";
		}
		try {
			// \x22 and \x27 avoid adding a backslash for quotes; existing backslashes are not
			// escaped.
			return aString.replaceAll("\"", "\\\\x22").replaceAll("'", "\\\\x27");
		} catch (Exception e) {
			log.error("Error parsing text: " + e);
			return aString;
		}
	}


	/**
	 * Generates an SQL statement for a datetime.
	 * Platform specific formatting is taken care of
	 * @param datatype the requested datatype class
	 * @param aCalendar a Calendar
	 * @param ipOrg the org whose database is used
	 * @return a SQL statement
	 */
	public static final String toSQL(String datatype, Calendar aCalendar, Integer ipOrg) {
		// Any datatype other than DATE is written as a timestamp.
		if (datatype.equals("DATE")) {
			return getSqlDate(ipOrg, new java.sql.Date(aCalendar.getTimeInMillis()));
		} else {
			return getSqlTimestamp(ipOrg, new Timestamp(aCalendar.getTimeInMillis()));
		}
	}

	public static final String toSQL(String datatype, Calendar aCalendar, DBType dbType, JDBCInfo jdbcInfo) {
		if (datatype.equals("DATE")) {
			return getSqlDateForDBType(dbType, jdbcInfo, new java.sql.Date(aCalendar.getTimeInMillis()));
		} else {
			return getSqlTimestampForDBType(dbType, jdbcInfo, new Timestamp(aCalendar.getTimeInMillis()));
		}
	}

	/**
	 * Generates an SQL statement for strings, timestamps, numbers, etc.
	 * Platform specific formatting is taken care of
	 * @param datatype the requested datatype class
	 * @param value a String
	 * @param ipOrg the org whose database is used
	 * @return a SQL statement
	 */
	public static final String toSQL(String datatype, String value, Integer ipOrg) {
		// Returns Java null when the org's connection details cannot be read.
		JDBCInfo jdbcInfo = null;
		DBType dbType = null;
		try {
			DBConnectionManager dbConnMgr = DBConnectionManager.getInstance();
			jdbcInfo = dbConnMgr.getJDBCInfo(ipOrg);
			dbType = jdbcInfo.getDbType();
		} catch (Exception e) {
			log.error(e);
			return null;
		}

		return toSQL(datatype, value, dbType, jdbcInfo);
	}

	public static final String toSQL(String datatype, String value, DBType dbType, JDBCInfo jdbcInfo) {
		String sqlstatement = "";

		if ("CHAR".equals(datatype) || "VARCHAR".equals(datatype) || "LONGVARCHAR".equals(datatype)) {
			sqlstatement = toSqlText(dbType, value);
		} else if ("GISGEOMETRY".equals(datatype)) {
			// GISGEOMETRY is quoted through toSQL(String), which looks up the database of a null
			// org rather than using dbType.
			sqlstatement = toSQL(value);
		} else if ("TEXT".equals(datatype)) {
			sqlstatement = toSqlText(dbType, value);
		} else if ("NUMERIC".equals(datatype) || "DECIMAL".equals(datatype)) {
			sqlstatement = toSQL(value == null ? null : new BigDecimal(value));
		} else if ("BIT".equals(datatype) || "BOOLEAN".equals(datatype)) {
			sqlstatement = value == null ? "null" : toSqlBoolean(dbType, new Boolean(value));
		} else if ("TINYINT".equals(datatype) || "INTEGER".equals(datatype) || "SMALLINT".equals(datatype))	{
			// The value is parsed through BigDecimal, so "12.7" is accepted and truncated to 12.
			sqlstatement = toSQL(value == null ? null : new Integer(new BigDecimal(value).intValue()));
		} else if ("BIGINT".equals(datatype)) {
			sqlstatement = toSQL(value == null ? null : new Long(new BigDecimal(value).longValue()));
		} else if ("REAL".equals(datatype)) {
			sqlstatement = toSQL(value == null ? null : new Float(value));
		} else if ("FLOAT".equals(datatype) || "DOUBLE".equals(datatype)) {
			sqlstatement = toSQL(value == null ? null : new Double(value));
		} else if ("DATE".equals(datatype)) {
			// First get a date, then try a timestamp format, then time as a last ditch
			try {
				sqlstatement = getSqlDateForDBType(dbType, jdbcInfo, value == null ? null : dateValueOf(value.trim()));
			} catch (Exception e) {
				try {
					sqlstatement = getSqlTimestampForDBType(dbType, jdbcInfo, (value == null ? null : timestampValueOf(value.trim())));
				} catch (Exception e2) {
					sqlstatement = getSqlTimeForDBType(dbType, jdbcInfo, (value == null ? null : timeValueOf(value.trim())));
				}
			}
		} else if ("TIME".equals(datatype)) {
			// TIME ignores dbType and is written as a plain quoted string.
			sqlstatement = toSQL(value == null ? null : timeValueOf(value.trim()));
		} else if ("TIMESTAMP".equals(datatype)) {
			// First get a timestamp, then try a time format, then date as a last ditch
			try {
				sqlstatement = getSqlTimestampForDBType(dbType, jdbcInfo, (value == null ? null : timestampValueOf(value.trim())));
			} catch (Exception e) {
				try {
					sqlstatement = getSqlTimeForDBType(dbType, jdbcInfo, (value == null ? null : timeValueOf(value.trim())));
				} catch (Exception e2) {
					try {
						sqlstatement = getSqlDateForDBType(dbType, jdbcInfo, (value == null ? null : dateValueOf(value.trim())));
					} catch (Exception e3) {
						String s = "Value '" + value + "' could not be parsed as any date type";
						log.warn(s);
						// TIMESTAMP ends with IllegalArgumentException when none of the three
						// forms parses.
						throw new IllegalArgumentException(s, e3);
					}
				}
			}
		} else {
			// Unknown datatypes give the SQL keyword null.
			sqlstatement = "null";
		}
		return sqlstatement;
	}

	/**
	 * A safe way to convert HTML to html
	 * This method replaces &, <, >, ", and ' char's with
	 * the HTML safe equivalents. Removes "<br>", "<br/>", "<BR>", "<br />" as well.
	 * @param html
	 * @return String in html format
	 */
	public static final String makeHtmlSafe(String html) {
		return makeHtmlSafe(html, false);
	}
	/**
	 * A safer way to convert HTML to html
	 * This method replaces &, <, >, maybe ", and ' char's with
	 * the HTML safe equivalents
	 * @param html
	 * @return String in html format
	 */
	public static final String makeHtmlSafe(String html, boolean newLinesToBr) {
		String returnVal = null;
		if (html == null) {
			return "";
		}

		ArrayList kvp = new ArrayList();

		// The br variants are removed before < is escaped, because afterwards they would no longer
		// match.
		kvp.add(new KeyValuePair("<br>", ""));
		kvp.add(new KeyValuePair("<br/>", ""));
		kvp.add(new KeyValuePair("<BR>", ""));
		kvp.add(new KeyValuePair("<BR/>", ""));
		kvp.add(new KeyValuePair("<br />", ""));
		kvp.add(new KeyValuePair("&(?!\\w+;)", "&amp;")); // this line uses negative lookahead to insure the & is not acting as an html entity already
		kvp.add(new KeyValuePair(">", "&gt;"));
		kvp.add(new KeyValuePair("<", "&lt;"));
		// The <br /> for newlines is added after < and > are escaped, so it stays a tag. In this
		// mode quotes are left unescaped.
		if (newLinesToBr) {
			kvp.add(new KeyValuePair("\n", "<br />"));
		} else {
			kvp.add(new KeyValuePair("\"", "&quot;"));
			kvp.add(new KeyValuePair("'", "&#039;"));
		}

		try {
			returnVal = parseText(kvp, html);
		} catch (Exception e) {
			returnVal = "";
		}

		return returnVal;
	}
	/**
	 * A safe way to keep HTML in text format
	 * This method replaces <br> with \n and then removes all other html tags
	 * @param html containing the html
	 * @return String containing safe text
	 */
	public static final String htmlToText(String html) {
		// The list runs twice. After &amp; is decoded, double-encoded entities such as &amp;lt;
		// become plain characters in the second pass. The second pass also strips any tag decoded
		// by the first, so &lt;b&gt; in the input is removed rather than shown.
		List kvps = new ArrayList();

		kvps.add(new KeyValuePair("(?i)<br\\s*/?>", "\n")); // <br>, <BR>, <Br/> -> \n
		kvps.add(new KeyValuePair("<[^>]*>", "")); // strip remaining HTML tags
		kvps.add(new KeyValuePair("&nbsp;", " "));
		kvps.add(new KeyValuePair("&lt;", "<"));
		kvps.add(new KeyValuePair("&gt;", ">"));
		kvps.add(new KeyValuePair("&quot;", "\""));
		kvps.add(new KeyValuePair("&apos;", "'"));

		String text = parseText(kvps, html);
		text = convertEntityReferences(text);
		text = text.replaceAll("&amp;", "&"); // decode this one last so that double-encoding is properly decoded
		text = parseText(kvps, text); // decode any html special characters now
		return text;
	}

	/**
	 * A way to convert html decimal / hex entity references to the character that they represent
	 * @param html containing the html
	 * @return String containing safe text
	 */
	public static final String convertEntityReferences(String html) {
		// convert decimal form
		{
			// Decimal references of up to five digits are cast straight to char, so values above
			// 65535 wrap: &#99999; gives char 34463. This pattern needs digits right after &#, so
			// it leaves the hex form for the block below.
			Pattern pattern = Pattern.compile("&#(\\d{1,5});");
			Matcher matcher = pattern.matcher(html);
			StringBuilder result = new StringBuilder();
			int currentFindEnd = 0;
			while(matcher.find()) {
				result.append(html.substring(currentFindEnd, matcher.start()));
				result.append((char) Integer.parseInt(matcher.group(1)));
				currentFindEnd = matcher.end();
			}
			result.append(html.substring(currentFindEnd));
			html = result.toString();
		}
		// convert hex form
		{
			// Hex references are limited to four digits, which always fit in a char.
			Pattern pattern = Pattern.compile("&#x(\\p{XDigit}{1,4});");
			Matcher matcher = pattern.matcher(html);
			StringBuilder result = new StringBuilder();
			int currentFindEnd = 0;
			while(matcher.find()) {
				result.append(html.substring(currentFindEnd, matcher.start()));
				result.append((char) Integer.parseInt(matcher.group(1), 16));
				currentFindEnd = matcher.end();
			}
			result.append(html.substring(currentFindEnd));
			html = result.toString();
		}
		return html;
	}

	/**
	 * Convert plain text to HTML, with newlines as br tags
	 * @param plainText
	 * @return String
	 */
	public static final String textToHtml(String plainText) {
		// Escaping runs first, and formatText with length 0 only turns newlines into <br />. A
		// null input makes parseText throw, and "" is returned.
		ArrayList kvp = new ArrayList();

		kvp.add(new KeyValuePair("&", "&amp;"));
		kvp.add(new KeyValuePair(">", "&gt;"));
		kvp.add(new KeyValuePair("<", "&lt;"));
		kvp.add(new KeyValuePair("\"", "&quot;"));
		kvp.add(new KeyValuePair("'", "&#039;"));

		try {
			plainText = parseText(kvp, plainText);
		} catch (Exception e) {
			return "";
		}
		plainText = formatText(plainText, 0);
		return plainText;
	}

	/**
	* Given a string contains html entities convert them to
	* their actual character equivalent.
	*
	* @param  encoded  the string containing the html entities
	* @return decoded String containing the html characters (' " < >)
	*/
	public static final String decodeHtmlEntities(String encoded) {
		String decoded = "";

		// Numeric references are converted first, then the named ones; &amp; is left encoded. A
		// failure in the named step returns null.
		decoded = convertEntityReferences(encoded);

		ArrayList kvp = new ArrayList();
		kvp.add(new KeyValuePair("&gt;", ">"));
		kvp.add(new KeyValuePair("&lt;", "<"));
		kvp.add(new KeyValuePair("&quot;", "\""));
		kvp.add(new KeyValuePair("&nbsp;", " "));
		kvp.add(new KeyValuePair("&apos;", "'"));
		kvp.add(new KeyValuePair("&lsquo;", "'"));
		kvp.add(new KeyValuePair("&rsquo;", "'"));
		kvp.add(new KeyValuePair("&ldquo;", "\""));
		kvp.add(new KeyValuePair("&rdquo;", "\""));
		try {
			decoded = parseText(kvp, decoded);
		} catch (Exception e) {
			log.warn("Error decoding html: " + e, e);
			decoded = null;
		}

		return decoded;
	}


	/**
	 * Splits a text string at paragraph breaks.
	 * Paragraph breaks are one or more occurrences of the delim pattern,
	 * matched case-insensitively.
	 *
	 * Each chunk keeps its trailing delimiters.
	 */
	public static ArrayList<String> splitParagraphs(String text, String delim) {
		ArrayList list = new ArrayList();
		if (text == null || delim == null) {
			return list;
		}

		// delim is a regular expression. Each chunk carries the whitespace and delimiters that end
		// it: with delim <br>, "a <br><br>b" gives "a <br><br>" and "b". A bad pattern returns
		// null rather than an empty list.
		String findRegex = "(\\s*" + delim + ")+";
		String prefix = null;
		String suffix = null;
		String paragraph = null;

		try {
			Pattern p = Pattern.compile(findRegex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(text);
			while(m.find() == true) {
				prefix = text.substring(0, m.start());  // end at matching start pos
				paragraph = m.group();
				suffix = text.substring(m.end());		  // start at matching end pos
				list.add(prefix + paragraph);
				text = suffix;
				m.reset(text);
			}
			// add whatever is left after the last break
			if (text.length() > 0) {
				list.add(text);
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}

	/** Function takes Percentage and returns HTML string with graphics Pie to represent Percentage **/
	public static String HTMLPercentagePie(int perc) {
		String ret = "<img src='images/";
		// Rounds down to a multiple of 5 for the image name, so 47 gives done_45.gif.
		int newperc = (perc-(perc%5));
		ret += "done_"+Integer.toString(newperc)+".gif' border='0'>";
		return ret;
	}

	/**
	 * If the template contains the "##" token, every occurrence is replaced by toReplace;
	 * otherwise toReplace is appended to the template.
	 * @param template input that can contain the token "##"
	 * @param toReplace replacement for the token
	 */
	public static String safeLinkReplace(String template, String toReplace) {
		if (template == null) {
			template = "";
		}

		if (template.indexOf("##") >= 0) {
			// toReplace is escaped because replaceAll reads $ and \ in it as group references and
			// escapes.
			template = template.replaceAll("##", regexpEscape(toReplace));
		} else {
			template += toReplace;
		}

		return template;
	}

	public static String imageString() {
		String imageString = null;
		try {
			imageString = LicenceControl.getInstance().getImageString();
		} catch (Exception e) {
		}
		// Any failure reading the licence image falls back to the default footer logo.
		if (imageString == null) {
			imageString = "images/logoFooter.png";
		}
		return imageString;
   }

	public static String getResourceString(HttpServletRequest request, String key) {
		return getResourceString(request, (Locale) null, key, (Object[]) null, (String) null);
	}

	public static String getResourceString(HttpServletRequest request, String key, String escapeType) {
		return getResourceString(request, (Locale) null, key, (Object[]) null, escapeType);
	}

	public static String getResourceString(HttpServletRequest request, String key, Object[] args) {
		return getResourceString(request, (Locale) null, key, args, (String) null);
	}

	public static String getResourceString(HttpServletRequest request, String key, Object[] args, String escapeType) {
		return getResourceString(request, (Locale) null, key, args, escapeType);
	}

	public static String getResourceString(Locale locale, String key) {
		return getResourceString((HttpServletRequest) null, locale, key, (Object[]) null, (String) null);
	}

	public static String getResourceString(HttpServletRequest request, Locale locale, String key, Object args[], String escapeType) {
		// Locale precedence is: the given locale, then the session user's preferred language when
		// multi-language is on, then the request's locale (the passed request or the current one),
		// then the org LANGUAGE parameter. Any exception returns null.
		SessionBean user = i4RequestRegistry.getInstance().getCurrentSessionBean();
		if (locale == null && user != null && user.isMultiLanguage()) {
			locale = user.getPreferredLanguageLocale();
		}
		if (locale == null) {
			if (request == null) {
				request = i4RequestRegistry.getInstance().getCurrentRequest();
			}
			if (request != null) {
				locale = request.getLocale();
			}
			if (locale == null) {
				try {
					locale = new Locale(OrgCache.getInstance().getOrgParm(Const.UNO, "LANGUAGE"));
				} catch (Exception e) {
				}
			}
		}
		try {
			// escapeType selects the escaping described in escapeText; null leaves the text as it
			// is.
			return escapeText(messageResources.getMessage(locale, key, args), escapeType);
		} catch (Exception e) {
			return null;
		}

	}

	public static String getResourceString(Locale locale, String key, Object[] args) {
		return getResourceString((HttpServletRequest) null, locale, key, args, (String) null);
	}


	public static String getResourceString(String key) {
		return getResourceString((HttpServletRequest) null, (Locale) null, key, (Object[])null, (String) null);
	}

	public static String getResourceString(String key, String escapeType) {
		return getResourceString((HttpServletRequest) null, (Locale) null, key, (Object[])null, escapeType);
	}


	public static String getResourceString(String key, Object args[]) {
		return getResourceString((HttpServletRequest) null, (Locale) null, key, args, (String) null);
	}

	public static String getResourceString(String key, Object args[], String escapeType) {
		return getResourceString((HttpServletRequest) null, (Locale) null, key, args, escapeType);
	}

	public static boolean isValidHexColour(String hex){
		boolean isValid = false;
		if(hex != null){
			// matches() must cover the whole string, so only #RGB and #RRGGBB pass, and the # is
			// required.
			isValid = hexColourPattern.matcher(hex).matches();
		}
		return isValid;
	}

	public static Color getColour(String hex) {
		if (hex == null) return null;
		Color aColour = null;
		String groupOne = null;
		String groupTwo = null;
		String groupThree = null;
		try {
			// Only six hex digits convert, with or without a leading #, and a three-digit value
			// returns null. The groups are red, green and blue in that order.
			final String colPattern = "^#?(\\p{XDigit}{2})(\\p{XDigit}{2})(\\p{XDigit}{2})$";
			Matcher m = Pattern.compile(colPattern).matcher(hex);

			if (m.find()) {
				groupOne = m.group(1);
				groupTwo = m.group(2);
				groupThree = m.group(3);

				int red = Integer.parseInt(groupOne, 16);
				int green = Integer.parseInt(groupTwo, 16);
				int blue = Integer.parseInt(groupThree, 16);

				aColour = new Color(red, green, blue);
			}
			m = null;
		} catch (Exception e) {
			log.warn("Error generating colour: " + hex);
		}
		return aColour;
	}

	public static Integer getColourBrightness(String hex) {
		if (hex == null) return null;
		Integer colourBrightness = null;
		String groupOne = null;
		String groupTwo = null;
		String groupThree = null;
		try {
			final String colPattern = "^#?(\\p{XDigit}{2})(\\p{XDigit}{2})(\\p{XDigit}{2})$";
			Matcher m = Pattern.compile(colPattern).matcher(hex);

			if (m.find()) {
				groupOne = m.group(1);
				groupTwo = m.group(2);
				groupThree = m.group(3);

				// Perceived brightness uses weights of 299, 587 and 114 per thousand: #FFFFFF
				// gives 255 and #FF0000 gives 76.
				int red = Integer.parseInt(groupOne, 16);
				int green = Integer.parseInt(groupTwo, 16);
				int blue = Integer.parseInt(groupThree, 16);
				
				// Get perceived brightness
				colourBrightness = ((red * 299) + (green * 587) + (blue * 114)) / 1000;
			}
			m = null;
		} catch (Exception e) {
			log.warn("Error generating colour: " + hex);
		}
		return colourBrightness;
	}

	public static String getHTMLColour(Color aColour) {
		StringBuffer hex = new StringBuffer(7);
		try {
			hex.append("#");

			// Each channel is zero-padded to two hex digits and the result is upper-cased:
			// Color(10, 200, 255) gives "#0AC8FF". Alpha is ignored.
			if (aColour.getRed() < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(aColour.getRed()));

			if (aColour.getGreen() < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(aColour.getGreen()));

			if (aColour.getBlue() < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(aColour.getBlue()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex.toString().toUpperCase();
	}

	public static ArrayList<Paint> decodeColorString(String colors) {
		ArrayList<Paint> returnList = new ArrayList<Paint>();
		String colorStr = null;

		// Values are read between # characters, so "#FF0000#00FF00" gives two colours. Tokens that
		// are not six hex digits are dropped.
		StringTokenizer st = new StringTokenizer(colors, "#");
		while (st.hasMoreTokens()) {
			colorStr = st.nextToken();
			Color tempC = getColour("#" + colorStr);
			if (tempC != null) {
				returnList.add(tempC);
			}
		}

		return returnList;
	}

	public static ArrayList<String> splitColorString(String colors) {
		ArrayList<String> ary = new ArrayList<String>();
		if (colors == null) return ary;
		// No validation is done; each token between # characters comes back with its # restored.
		StringTokenizer st = new StringTokenizer(colors, "#");
		String tmpColor = null;
		while (st.hasMoreTokens()) {
			tmpColor = st.nextToken();
			ary.add("#"+tmpColor);
		}
		return ary;
	}

	/**
	 *
	 * @param blendType - blend type
	 * @param color1
	 * @param color2
	 * @param direction - direction of the blend if required
	 * @return Paint, should be Java.awt.Color or GradientPaint
	 */
	public static Paint getGradient(String blendType, Color color1, Color color2, String direction, int width, int height) {
		if (color1 == null) return null;
		// A missing second colour falls back to a solid first colour.
		if (color2 == null) blendType = "SOLID";

		if (blendType == null || "SOLID".equals(blendType)) return color1;

		if ("GRADIENT".equals(blendType)) {
			GradientPaint gradientpaint = null;

			// No direction, an empty one, or LEFTTORIGHT gives a left-to-right gradient across
			// width, and an unknown direction returns null. The reverse directions swap the
			// colours rather than the coordinates.
			if (direction != null && !"".equals(direction) &&!"LEFTTORIGHT".equals(direction)) {

				if ("RIGHTTOLEFT".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, color2, width, 0, color1, false);
				}else
				if ("TOPTOBOTTOM".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, color1, 0, height  , color2, false);
				}else
				if ("BOTTOMTOTOP".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, color2, 0, height  , color1, false);
				}

			} else {
				gradientpaint = new GradientPaint(0, 0,  color1, width, 0, color2, false);
			}

			return gradientpaint;
		}

		return null;
	}

	/**
	 * Same method as above, but accepts strings
	 */
	public static Paint getGradient(String blendType, String color1, String color2, String direction, int width, int height) {
		Color c1 = getColour(color1);
		Color c2 = getColour(color2);
		if (c1 == null) return null;
		if (c2 == null) blendType = "SOLID";

		if (blendType == null || "SOLID".equals(blendType)) return c1;

		if ("GRADIENT".equals(blendType)) {
			GradientPaint gradientpaint = null;

			if (direction != null && !"".equals(direction) &&!"LEFTTORIGHT".equals(direction)) {

				if ("RIGHTTOLEFT".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, c2, width, 0, c1, false);
				}else
				if ("TOPTOBOTTOM".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, c1, 0, height  , c2, false);
				}else
				if ("BOTTOMTOTOP".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, c2, 0, height  , c1, false);
				}

			} else {
				gradientpaint = new GradientPaint(0, 0,  c1, width, 0, c2, false);
			}

			return gradientpaint;
		}

		return null;
	}

	/**
	 * Same method as above, but accepts strings, and gradient alpha values for each color
	 */
	public static Paint getGradient(String blendType, String color1, String color2, String direction, int width, int height, int alpha1, int alpha2) {
		Color tempC1 = getColour(color1);
		Color tempC2 = getColour(color2);
		Color c1 = tempC1 == null ? null : new Color(tempC1.getRed(), tempC1.getGreen(), tempC1.getBlue(), alpha1);
		Color c2 = tempC2 == null ? null : new Color(tempC2.getRed(), tempC2.getGreen(), tempC2.getBlue(), alpha2);
		if (c1 == null) return null;
		if (c2 == null) blendType = "SOLID";

		if (blendType == null || "SOLID".equals(blendType)) return c1;

		if ("GRADIENT".equals(blendType)) {
			GradientPaint gradientpaint = null;

			// Here an empty direction matches none of the named branches and yields null.
			if (direction != null && !"LEFTTORIGHT".equals(direction)) {

				if ("RIGHTTOLEFT".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, c2, width, 0, c1, false);
				}else
				if ("TOPTOBOTTOM".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, c1, 0, height  , c2, false);
				}else
				if ("BOTTOMTOTOP".equals(direction)) {
					gradientpaint = new GradientPaint(0, 0, c2, 0, height  , c1, false);
				}

			} else {
				gradientpaint = new GradientPaint(0, 0,  c1, width, 0, c2, false);
			}

			return gradientpaint;
		}

		return null;
	}


	/**
	 * Escapes the XML reserved characters &, < and > in the string, and optionally ' and ".
	 *
	 * @param str The input string
	 * @param replaceQuotes if true, ' and " are also replaced (&#39; and &quot;), as needed inside attributes
	 */
	public static String xmlEscape(String str, boolean replaceQuotes) {

		if (str == null) return null;

		// Replace all '&' first
		String retStr = str.replaceAll("&", "&amp;");

		// & was handled before this map so the entities added here are not escaped again. The
		// remaining keys cannot produce each other's characters, so the HashMap's order does not
		// matter.
		Map repMap = new HashMap();

		repMap.put("<", "&lt;");
		repMap.put(">", "&gt;");

		if (replaceQuotes) {
			repMap.put("'", "&#39;");
			repMap.put("\"", "&quot;");
		}

		Iterator setKeys = null;

		// Now do a replace-all on each key:replacement pair in the repMap.
		setKeys = repMap.keySet().iterator();
		while (setKeys.hasNext()) {
			String key = (String) setKeys.next();
			String val = (String) repMap.get(key);
			retStr = retStr.replaceAll(key, val);
		}

		return retStr;
	}

	/**
	 * Removes characters that are not valid in XML.
	 */
	public static String xmlSafeString(String input) {
		StringBuilder safeString = new StringBuilder();

		for (int i=0; i<input.length(); i++) {
			Character testString = input.charAt(i);
			if (XMLChar.isValid(testString)) {
				safeString.append(testString);
			}
		}

		return safeString.toString();
	}

	/**
	 * Removes single and double quotes from the string.
	 */
	public static String quotesEscape(String str) {
		if (str == null) return null;

		// The quotes are deleted, not escaped.
		Map repMap = new HashMap();

		repMap.put("'", "");
		repMap.put("\"", "");

		String retStr = str;
		Iterator setKeysIter = null;

		// Now do a replace-all on each key:replacement pair in the repMap.
		setKeysIter = repMap.keySet().iterator();
		while (setKeysIter.hasNext()) {
			String key = (String) setKeysIter.next();
			String val = (String) repMap.get(key);
			retStr = retStr.replaceAll(key, val);
		}

		return retStr;
	}

	public static String getMessage(String jsCode, Locale locale, String url, HttpServletRequest request) {

		StringBuilder buffer = new StringBuilder(1000);

		String appName = null;
		String baseTagsString = null;
		String baseHrefString = null;

		boolean baseTags = false;
		boolean commentFlag = false;

		boolean isUs = false;
		// Only en_US gets the "License" spelling.
		if ("en".equals(locale.getLanguage()) && "US".equals(locale.getCountry())) {
			isUs = true;
		}

		// Default header
		buffer.append("<!DOCTYPE html>\n");
		buffer.append("<HTML style=\"height: 100%;\">\n");
		buffer.append("<HEAD>\n");

		// getSession() creates a session when none exists, before the attribute lookup below.
		request.getSession();
		
		// Get configured app name:
		try {
			OrgCache orgCache = OrgCache.getInstance();
			appName = orgCache.getAppName();
			// Get org to retrieve base tags parameters
			SessionBean user = (SessionBean) request.getSession().getAttribute("SessionData");
			if (user == null) {
				baseTagsString = orgCache.getOrgParm(Const.UNO, "BASETAGS");
				baseHrefString = orgCache.getOrgParm(Const.UNO, "BASETAGSURL");
			} else {
				// The person-search org's settings take precedence, with the user's own org as the
				// fallback.
				baseTagsString = orgCache.getOrgParm(user.getPersonSearchIpOrg(), "BASETAGS");
				if (baseTagsString == null) {
					baseTagsString = orgCache.getOrgParm(user.getOrgBean().getIpOrg(), "BASETAGS");
				}
				baseHrefString = orgCache.getOrgParm(user.getPersonSearchIpOrg(), "BASETAGSURL");
				if (baseHrefString == null) {
					baseHrefString = orgCache.getOrgParm(user.getOrgBean().getIpOrg(), "BASETAGSURL");
				}
			}
			if (baseTagsString != null) baseTagsString = baseTagsString.trim();
			if (baseHrefString != null) baseHrefString = baseHrefString.trim();
		} catch (Exception e) {
			log.error("Error: " + e, e);
		}

		// Base tags are on unless BASETAGS is NO or FALSE in any case, and a null setting also
		// turns them on. COMMENT keeps the tag but wraps it in an HTML comment.
		if ((baseTagsString == null) || !("NO".equalsIgnoreCase(baseTagsString) || "FALSE".equalsIgnoreCase(baseTagsString))) {
			baseTags = true;
			if ("COMMENT".equals(baseTagsString)) {
				commentFlag = true;
			}
		}

		if (baseTags) {
			if (commentFlag) {
				buffer.append("<!-- ");
			}
			// Get current context information to add to base tags
			if ((baseHrefString == null) || (baseHrefString.trim().length() == 0)) {
				// Without a configured URL, the base is rebuilt from the current request.
				String schema = request.getScheme();
				String hostname = request.getServerName();
				int port = request.getServerPort();
				String uri = request.getRequestURI();
				StringBuilder baseUrl = new StringBuilder(schema).append("://").append(hostname);
				// only the default ports of http and https are left out
				if ((!"http".equals(schema) || port != 80) && (!"https".equals(schema) || port != 443)) {
					baseUrl.append(":").append(port);
				}
				baseUrl.append(uri);
				baseHrefString = baseUrl.toString();
			}
			buffer.append("<base href=\"").append(UtilString.escapeText(baseHrefString, "xmlattr")).append("\">");
			if (commentFlag) {
				buffer.append(" -->");
			}
			buffer.append("\n");
		}

		buffer.append("<TITLE>");
		if (isUs) {
			buffer.append("Not for Re-Sale License".toUpperCase());
		} else {
			buffer.append("Not for Re-Sale Licence".toUpperCase());
		}
		buffer.append("</TITLE>");

		buffer.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/ie.css\" />");
		buffer.append("<link rel=\"shortcut icon\" type=\"image/vnd.microsoft.icon\" href=\"favicon.ico\" />");
		buffer.append("</HEAD>\n");

		buffer.append("<script type=\"text/javascript\">\n");
		buffer.append("function checkKey(e) { if (e.keyCode == 13) { document.MIForm.submit(); e.returnValue = false; } }\n");
		buffer.append("function eventOnObject(obj, onEvent, handler) { if (obj.attachEvent) { obj.attachEvent(\"on\" + onEvent, handler); } else { obj.addEventListener(onEvent, handler, true); } }\n");
		buffer.append("eventOnObject(document, 'keypress', checkKey);\n");
		buffer.append("</script>\n");

		buffer.append("<BODY style=\"height: 100%;\">\n");
		buffer.append("<CENTER style=\"height: 100%;\">\n");

		// Hidden Form
		buffer.append("<FORM NAME='MIForm' METHOD='POST' ACTION='");
		buffer.append(SessionUtil.encodeURL(url, request));
		buffer.append("' id='MIForm'>");
		buffer.append("<INPUT TYPE='HIDDEN' NAME='org.apache.struts.taglib.html.PAGE' VALUE='DEV'>");
		buffer.append("</FORM>\n");

		// Message:
		buffer.append("<TABLE width='100%' height='100%' valign='CENTER'><TR><TD align='CENTER'>");
		buffer.append("<TABLE width='50%' height='50%' bgcolor='#EEEEEE' border='1' cellpadding='0' cellspacing='0' bordercolor='#000000' style=\"min-height: 300px;\">");

		buffer.append("<TR>");
		buffer.append("<TD ALIGN='CENTER' style='padding: 1px 10px 10px 10px;'>");

		buffer.append("<SPAN style='FONT-WEIGHT: normal;"
				+ "\tFONT-SIZE: 55px;"
				+ "\tCOLOR: #666666;"
				+ "\tFONT-STYLE: normal; "
				+ "text-transform: capitalize; "
				+ "'>");
		if (isUs) {
			buffer.append("Not for Re-Sale License".toUpperCase());
		} else {
			buffer.append("Not for Re-Sale Licence".toUpperCase());
		}
		buffer.append("</SPAN><BR><BR>");
		buffer.append("<A style='FONT-SIZE: 14px; LINE-HEIGHT: 15px;' HREF='javascript:document.MIForm.submit();'>");
		buffer.append("Click Here To Continue");
		buffer.append("</A>");
		buffer.append("<BR><BR>");
		buffer.append("<SPAN style='FONT-SIZE: 14px; LINE-HEIGHT: 15px; color: #000000'>");
		buffer.append("Watermarks will appear on reports and charts within 2 hours of logging in.<br />");
		buffer.append("<br />\n");
		if (isUs) {
			buffer.append("Some features, such as multicast server and unlimited broadcast functionality are enabled in development licenses.<br />\n");
			buffer.append("These are not included in basic licensing and will require additional licenses when using a FULL PRODUCTION license.<br />\n");
			buffer.append("Please contact your " + escapeText(appName, "xml") + " representative for more information.\n");
		} else {
			buffer.append("Some features, such as multicast server and unlimited broadcast functionality are enabled in development licences.<br />\n");
			buffer.append("These are not included in basic licencing and will require additional licences when using a FULL PRODUCTION licence.<br />\n");
			buffer.append("Please contact your " + escapeText(appName, "xml") + " representative for more information.\n");
		}

		buffer.append("</SPAN>");
		buffer.append("</TD>");
		buffer.append("</TR>");

		buffer.append("</TABLE>");
		buffer.append("</TD></TR></TABLE>\n");

		buffer.append("</CENTER>\n");
		buffer.append("</BODY>\n");
		buffer.append("</HTML>\n");

		return buffer.toString();
	}

	/**
	 * Helper method to convert a name to something that can be used in Java directly.
	 * Replaces all non-alpha-numeric chars with underscores and prepends an underscore if the first char is a digit
	 */
	public static String formatForJavaName(String name) {
		// The digit check uses the original first character, so "1st name" gives "_1st_name". An
		// empty name throws.
		if (Character.isDigit(name.charAt(0))) {
			name = "_" + name;
		}
		return name.replaceAll("[^a-zA-Z0-9]", "_");
	}

	/**
	* @param filename The candidate filename
	* @param replacement The replacement filename to use, in the event the first cannot be encoded using ASCII character set, null to disable this check
	* @return a suitable filename, based on the candidate, but with any path separators, disallowed characters and quotes replaced with underscores and
	* encodable using the ASCII character set
	*/
	public static String formatFilename(String filename, String replacement) {
		// Replaces \ / * & : ? " < > | with _. The replacement name is used only when characters
		// outside ASCII remain.
		filename = filename.replaceAll("[\\\\\\/\\*\\&:\\?\"<>\\|]", "_");
		if (replacement == null || asciiEncoder.canEncode(filename)) {
			return filename;
		}
		return replacement;
	}

	/**
	 * Create a JavaScript array based on a collection of objects.
	 * @param dataCollection a collection of beans with getters for code and desc
	 * @param var_name
	 * @param code_name
	 * @param desc_name
	 * @return a JavaScript Array
	 */
	public static String getJavaScriptArray(final Collection dataCollection, final String var_name, final String code_name, final String desc_name) {
		final StringBuffer tempCorsBuff = new StringBuffer(8192);
		tempCorsBuff.append("var ").append(var_name).append(" = new Array(");

		final Iterator coursesItter = dataCollection.iterator();

		// Getter names are built from the property names, so "code" becomes getCode. An empty name
		// throws.
		final String javaCodeURPCGuessName = "get" + code_name.substring(0,1).toUpperCase() + code_name.substring(1);
		final String javaDescURPCGuessName = "get" + desc_name.substring(0,1).toUpperCase() + desc_name.substring(1);

		Object aObject = null;
		Method javaGetCode = null;
		Method javaGetDesc = null;
		Object currCodeObj = null;
		Object currDescObj = null;
		boolean first = true;
		while (coursesItter.hasNext()) {
			aObject = coursesItter.next();
			if (aObject == null) {
				log.warn("Object is null");
			} else  {
				// The getters are looked up once, on the first non-null object, and reused. Every
				// element must therefore be of that class, or the call fails and null is returned.
				if (javaGetCode == null) {
					try {
						javaGetCode = aObject.getClass().getMethod(javaCodeURPCGuessName, (Class[]) null);
					} catch (NoSuchMethodException e) {
						log.error("Unable to find method: " + javaCodeURPCGuessName + ": " + e);
						return null;
					}
				}
				try {
					currCodeObj = javaGetCode.invoke(aObject, (Object[]) null);
				} catch (Exception e) {
					log.error("Error invoking method: " + javaCodeURPCGuessName + ": " + e);
					return null;
				}
				if (currCodeObj == null) {
					log.warn("key is null");
				} else {
					if (javaGetDesc == null) {
						try {
							javaGetDesc = aObject.getClass().getMethod(javaDescURPCGuessName, (Class[]) null);
						} catch (NoSuchMethodException e) {
							log.error("Unable to find method: " + javaDescURPCGuessName + ": " + e);
							return null;
						}
					}
					try {
						currDescObj = javaGetDesc.invoke(aObject, (Object[]) null);
					} catch (Exception e) {
						log.error("Error invoking method: " + javaDescURPCGuessName + ": " + e);
						return null;
					}
					if (currDescObj == null) {
						currDescObj = "";
					}
					if (!first) {
						tempCorsBuff.append(",\n");
					}
					// description, code and, for the first entry only, two true flags
					tempCorsBuff.append("\"(\'");
					// Values sit in single quotes inside a double-quoted string, so they are
					// escaped twice.
					tempCorsBuff.append(UtilString.convertToJavaScriptString(currDescObj.toString(), true));
					tempCorsBuff.append("\', \'");
					tempCorsBuff.append(UtilString.convertToJavaScriptString(currCodeObj.toString(), true));
					tempCorsBuff.append("\'");
					if (first) {
						tempCorsBuff.append(", true, true");
					}
					tempCorsBuff.append(")\"");
				}
			}
			first = false;
		}
		tempCorsBuff.append(");\n");
		return tempCorsBuff.toString();
	}


	/**
	 * Create a JavaScript array based on a collection of ref code beans.
	 * @param dataCollection a collection of ref code beans
	 * @param var_name
	 * @return a JavaScript Array
	 */
	public static String getJavaScriptArray(final Collection<RefCodeUtilBean> dataCollection, final String var_name) {
		final StringBuffer tempCorsBuff = new StringBuffer(8192);
		tempCorsBuff.append("var ").append(var_name).append(" = new Array(");

		Object currCodeObj = null;
		Object currDescObj = null;
		boolean first = true;
		for(RefCodeUtilBean ref : dataCollection) {
			if (ref == null) {
				log.warn("Object is null");
			} else  {
				currCodeObj = ref.getValue2();
				if (currCodeObj == null) {
					log.warn("key is null");
				} else {
					currDescObj = ref.getValue3();
					if (currDescObj == null) {
						currDescObj = "";
					}
					if (!first) {
						tempCorsBuff.append(",\n");
					}
					// description, code and, for the first entry only, two true flags
					tempCorsBuff.append("\"(\'");
					tempCorsBuff.append(UtilString.convertToJavaScriptString(currDescObj.toString(), true));
					tempCorsBuff.append("\', \'");
					tempCorsBuff.append(UtilString.convertToJavaScriptString(currCodeObj.toString(), true));
					tempCorsBuff.append("\'");
					if (first) {
						tempCorsBuff.append(", true, true");
					}
					tempCorsBuff.append(")\"");
				}
			}
			first = false;
		}
		tempCorsBuff.append(");\n");
		return tempCorsBuff.toString();
	}


	/**
	 * Create a JavaScript key/value Array based on a collection of objects.
	 * @param dataCollection a collection of beans with getters for code and desc
	 * @param var_name
	 * @param code_name
	 * @param desc_name
	 * @return a JavaScript Array
	 */
	public static String getJavaScriptKeyArray(final Collection dataCollection, final String var_name, final String code_name, final String desc_name) {
		final StringBuffer tempCorsBuff = new StringBuffer(8192);
		tempCorsBuff.append("var ").append(var_name).append(" = new Array();\n");

		final String javaCodeURPCGuessName = "get" + code_name.substring(0,1).toUpperCase() + code_name.substring(1);
		final String javaDescURPCGuessName = "get" + desc_name.substring(0,1).toUpperCase() + desc_name.substring(1);

		Object aObject = null;
		Method javaGetCode = null;
		Method javaGetDesc = null;
		Object currCodeObj = null;
		Object currDescObj = null;
		for(Iterator i = dataCollection.iterator(); i.hasNext();) {
			aObject = i.next();
			if (aObject == null) {
				log.warn("Object is null");
			} else  {
				if (javaGetCode == null) {
					try {
						javaGetCode = aObject.getClass().getMethod(javaCodeURPCGuessName, (Class[]) null);
					} catch (NoSuchMethodException e) {
						log.error("Unable to find method: " + javaCodeURPCGuessName + ": " + e);
						return null;
					}
				}
				try {
					currCodeObj = javaGetCode.invoke(aObject, (Object[]) null);
				} catch (Exception e) {
					log.error("Error invoking method: " + javaCodeURPCGuessName + ": " + e);
					return null;
				}
				if (currCodeObj == null) {
					log.warn("key is null");
				} else {
					if (javaGetDesc == null) {
						try {
							javaGetDesc = aObject.getClass().getMethod(javaDescURPCGuessName, (Class[]) null);
						} catch (NoSuchMethodException e) {
							log.error("Unable to find method: " + javaDescURPCGuessName + ": " + e);
							return null;
						}
					}
					try {
						currDescObj = javaGetDesc.invoke(aObject, (Object[]) null);
					} catch (Exception e) {
						log.error("Error invoking method: " + javaDescURPCGuessName + ": " + e);
						return null;
					}
					if (currDescObj == null) {
						currDescObj = "";
					}
					tempCorsBuff.append(var_name).append("[\'");
					tempCorsBuff.append(UtilString.convertToJavaScriptString(currCodeObj.toString(), false));
					tempCorsBuff.append("\']=\'");
					// Descriptions are HTML-escaped and then escaped once for the single-quoted
					// JavaScript literal.
					tempCorsBuff.append(UtilString.convertToJavaScriptString(UtilString.makeHtmlSafe(currDescObj.toString()), false));
					tempCorsBuff.append("\';\n");
				}
			}
		}
		return tempCorsBuff.toString();
	}


	/**
	 * Create a JavaScript key/value Array based on a collection of ref code beans.
	 * @param dataCollection a collection of ref code beans
	 * @param var_name
	 * @return a JavaScript Array
	 */
	public static String getJavaScriptKeyArray(final Collection<RefCodeUtilBean> dataCollection, final String var_name) {
		final StringBuffer tempCorsBuff = new StringBuffer(8192);
		tempCorsBuff.append("var ").append(var_name).append(" = new Array();\n");

		for(RefCodeUtilBean ref : dataCollection) {
			tempCorsBuff.append(var_name).append("[\'");
			// This variant has no null checks and no HTML escaping; a null value is written as an
			// empty string.
			tempCorsBuff.append(UtilString.convertToJavaScriptString(ref.getValue2(), false));
			tempCorsBuff.append("\']=\'");
			tempCorsBuff.append(UtilString.convertToJavaScriptString(ref.getValue3(), false));
			tempCorsBuff.append("\';\n");
		}
		return tempCorsBuff.toString();
	}


	final static byte[] hexDigits = {
		'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

	/**
	 * Converts the bytes passed into a hex format string.
	 * @param b bytes to convert.
	 * @return String representing byte params in Hex format.
	 */
	public static String toHexString(byte[] b) throws Exception {
		// Two output characters per byte, high nibble first, always lower case: {0x0A, 0xFF}
		// becomes "0aff".
		byte[] encoded = new byte[2 * b.length];
		int i = 0;
		for (byte x : b) {
			int v = x & 0xff;
			encoded[i++] = hexDigits[v >>> 4];
			encoded[i++] = hexDigits[v & 0xf];
		}
		return new String(encoded, "ASCII");
	}

	/**
	 * Converts str into a string of bytes to allow binary operation
	 * @param str a hex string which represents bytes.
	 * @return byte array
	 */
	public static byte[] fromHexString(String str) {
		// BigInteger keeps a sign byte and drops leading zeros. "ff" gives two bytes {0x00, 0xFF}
		// and "0001" gives one byte {0x01}, so toHexString output does not always come back at the
		// same length.
		return new BigInteger(str, 16).toByteArray();
	}


	/**
	 * Get Period
	 * @param aPeriod - CODE
	 * @return String - description associated with the period code
	 */
	public static String getPeriod(String aPeriod) {
		return getPeriod(aPeriod, false);
	}

	public static String getPeriod(String aPeriod, boolean singular) {
		StringBuilder period = new StringBuilder();
		if (singular) {
			if ("SECONDS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.seconds"));
			} else if ("MINUTES".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.minutes"));
			} else if ("HOURS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.hours"));
			} else if ("DAYS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.days"));
			} else if ("WEEKS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.weeks"));
			} else if ("MONTHS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.months"));
			} else if ("QUARTERS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.quarters"));
			} else if ("YEARS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.singular.years"));
			} else {
				// Unknown or null codes fall back to days.
				period.append(getResourceString("mi.text.period.singular.days"));
			}
		} else {
			if ("SECONDS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.seconds"));
			} else if ("MINUTES".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.minutes"));
			} else if ("HOURS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.hours"));
			} else if ("DAYS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.days"));
			} else if ("WEEKS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.weeks"));
			} else if ("MONTHS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.months"));
			} else if ("QUARTERS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.quarters"));
			} else if ("YEARS".equals(aPeriod)) {
				period.append(getResourceString("mi.text.period.years"));
			} else {
				period.append(getResourceString("mi.text.period.days"));
			}
		}
		return period.toString();
	}

	/**
	 * This function doesn't do anything; the field is returned unchanged.
	 */
	public static String clean(Object webRequest, String appletName, String field) {
		return field;
	}

	/**
	 * 	Converts a JDBC escaped string representation of a Date into a <code>java.sql.Date</code>
	 */
	public static java.sql.Date dateValueOf(String text) {
		return dateValueOf(new GregorianCalendar(), text);
	}

	/**
	 * 	Converts a JDBC escaped string representation of a Date into a <code>java.sql.Date</code>
	 */
	public static java.sql.Date dateValueOf(Calendar cal, String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		// Accepts year-month-day with any number of digits per part; the checks only ensure the
		// year and day parts are not empty. A non-numeric part throws NumberFormatException. With
		// the default lenient GregorianCalendar, out-of-range parts roll over, so month 13 becomes
		// January of the next year.
		int first = text.indexOf('-');
		int second = text.indexOf('-', first + 1);
		if (first > 0 & second > 0 & second < text.length() - 1) {
			return dateValueOf(cal,
					Integer.parseInt(text.substring(0, first)),
					Integer.parseInt(text.substring(first + 1, second)),
					Integer.parseInt(text.substring(second + 1)));
		} else {
			throw new IllegalArgumentException("Cannot convert Date: " + text);
		}
	}

	/**
	 * 	Creates a <code>java.sql.Date</code> from separate year, month and day Strings.
	 */
	public static java.sql.Date dateValueOf(String year, String month, String day) {
		return dateValueOf(new GregorianCalendar(), year, month, day);
	}

	/**
	 * 	Creates a <code>java.sql.Date</code> from separate year, month and day Strings.
	 */
	public static java.sql.Date dateValueOf(Calendar cal, String year, String month, String day) {
		return dateValueOf(cal, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
	}

	/**
	 * 	Creates a <code>java.sql.Date</code> from separate year, month and day integers.
	 */
	public static java.sql.Date dateValueOf(int year, int month, int day) {
		return dateValueOf(new GregorianCalendar(), year, month, day);
	}

	/**
	 * 	Creates a <code>java.sql.Date</code> from separate year, month and day integers.
	 */
	public static java.sql.Date dateValueOf(Calendar cal, int year, int month, int day) {
		// clear() resets every field, milliseconds included, so the result is midnight in the
		// calendar's time zone. month is 1-based here and is shifted to Calendar's 0-based month.
		cal.clear();
		cal.set(year, month - 1, day, 0, 0, 0);
		return new java.sql.Date(cal.getTimeInMillis());
	}

	/**
	 * 	Splits a hh:mm:ss string into hour, minute and second.
	 */
	public static final int[] timeElements(String text) throws IllegalArgumentException {
		if (text == null) {
			throw new IllegalArgumentException();
		}

		// Needs two colons with non-empty hour and second parts. An empty minute part reaches
		// parseInt and throws NumberFormatException.
		int first = text.indexOf(':');
		int second = text.indexOf(':', first + 1);
		if ((0 < first) & (0 < second) & (second < text.length() - 1)) {
			return new int[] {
					Integer.parseInt(text.substring(0, first)),
					Integer.parseInt(text.substring(first + 1, second)),
					Integer.parseInt(text.substring(second + 1))
			};
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * 	Converts a JDBC escaped string representation of a Time into a <code>java.sql.Time</code>
	 */
	public static Time timeValueOf(String text) {
		return timeValueOf(new GregorianCalendar(), text);
	}

	/**
	 * 	Converts a JDBC escaped string representation of a Time into a <code>java.sql.Time</code>
	 */
	public static Time timeValueOf(Calendar cal, String text) {
		int[] vals = timeElements(text);
		return timeValueOf(cal, vals[0], vals[1], vals[2]);
	}

	/**
	 * 	Creates a <code>java.sql.Time</code> from separate hour, minute and second Strings.
	 */
	public static Time timeValueOf(String hour, String minute, String second) {
		return timeValueOf(new GregorianCalendar(), hour, minute, second);
	}

	/**
	 * 	Creates a <code>java.sql.Time</code> from separate hour, minute and second Strings.
	 */
	public static Time timeValueOf(Calendar cal, String hour, String minute, String second) {
		return timeValueOf(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
	}

	/**
	 * 	Creates a <code>java.sql.Time</code> from separate hour, minute and second integers.
	 */
	public static Time timeValueOf(int hour, int minute, int second) {
		return timeValueOf(new GregorianCalendar(), hour, minute, second);
	}

	/**
	 * 	Creates a <code>java.sql.Time</code> from separate hour, minute and second integers.
	 */
	public static Time timeValueOf(Calendar cal, int hour, int minute, int second) {
		// The date part is fixed to the epoch day so that only the time of day carries meaning.
		cal.set(1970, 0, 1, hour, minute, second);
		return new Time(cal.getTimeInMillis());
	}

	/**
	 * 	Converts a JDBC escaped string representation of a Date into a <code>java.sql.Timestamp</code>
	 */
	public static Timestamp timestampValueOf(String text) {
		return timestampValueOf(new GregorianCalendar(), text);
	}

	/**
	 * 	Converts a JDBC escaped string representation of a Date into a <code>java.sql.Timestamp</code>
	 */
	public static Timestamp timestampValueOf(Calendar cal, String text) {
		if (text == null) {
			throw new IllegalArgumentException();
		}
		int year, month, day;

		// Separate out the date, get that out of the way.
		text = text.trim();
		// After trimming, the date and time must be separated by the first space.
		int timeBreak = text.indexOf(' ');
		if (timeBreak <= 0) {
			throw new IllegalArgumentException("Timestamp format must be yyyy-MM-dd hh:mm:ss.fffffffff");
		}
		String date = text.substring(0, timeBreak);
		String time = text.substring(timeBreak + 1);
		
		int firstDash = date.indexOf('-');
		int secondDash = date.indexOf('-', firstDash + 1);
		if (time == null) {
			throw new IllegalArgumentException("Timestamp format must be yyyy-MM-dd hh:mm:ss.fffffffff");
		}
		int firstcolon = time.indexOf(':');
		int secondcolon = time.indexOf(':', firstcolon + 1);
		int ns_break = time.indexOf('.', secondcolon + 1);

		if (! (firstDash > 0 & secondDash > 0 & secondDash < date.length() - 1)) {
			throw new IllegalArgumentException("Timestamp format must be yyyy-MM-dd hh:mm:ss.fffffffff");
		}
		year = Integer.parseInt(date.substring(0, firstDash));
		month = Integer.parseInt(date.substring(firstDash + 1, secondDash));
		day = Integer.parseInt(date.substring(secondDash + 1));

		int hour, minute, second, nanosecond = 0;
		if (firstcolon > 0 & secondcolon > 0 & secondcolon < time.length() - 1) {
			hour = Integer.parseInt(time.substring(0, firstcolon));
			minute = Integer.parseInt(time.substring(firstcolon + 1, secondcolon));

			if (ns_break > 0 & ns_break < time.length() - 1) {
				second = Integer.parseInt(time.substring(secondcolon + 1, ns_break));
				String ns = time.substring(ns_break + 1);
				if (ns.length() > 9) {
					throw new IllegalArgumentException("Timestamp format must be yyyy-MM-dd hh:mm:ss.fffffffff");
				}
				if (!Character.isDigit(ns.charAt(0))) {
					throw new IllegalArgumentException("Timestamp format must be yyyy-MM-dd hh:mm:ss.fffffffff");
				}
				// The fraction is padded on the right to nine digits, so ".5" means 500000000
				// nanoseconds, not 5.
				while (ns.length() < 9) {
					ns = ns + "0";
				}
				nanosecond = Integer.parseInt(ns);
			}
			else if (ns_break > 0) {
				throw new IllegalArgumentException("Timestamp format must be yyyy-MM-dd hh:mm:ss.fffffffff");
			}
			else {
				second = Integer.parseInt(time.substring(secondcolon + 1));
			}
		} else {
			throw new IllegalArgumentException();
		}

		cal.set(year, month - 1, day, hour, minute, second);
		Timestamp ts = new Timestamp(cal.getTimeInMillis());
		// setNanos replaces the millisecond part with the full fraction.
		ts.setNanos(nanosecond);
		return ts;
	}

	/**
	 * Get the first element on the stack trace from a throwable, or something more user friendly if this is impossible.
	 */
	public static String getFirstStackElement(Throwable throwable) {
		if (throwable == null) {
			return "null";
		}
		final StackTraceElement[] stElements = throwable.getStackTrace();
		if (stElements == null || stElements.length == 0) {
			return throwable + " (stack trace unavailable)";
		}
		return throwable + " at " + stElements[0].toString();
	}

	public static String convertFirstLetterUppercaseOnly(String strWords) {

		String strWordsLC = strWords.toLowerCase();
		StringBuilder sb = new StringBuilder(strWordsLC.length());

		// Split string on space and loop the words
		String[] words = strWordsLC.split("\\s");

		int len = words.length;
		for (int i = 0; i < len; i++){
			if (i > 0) {
				sb.append(" "); // This is to insert the space between words
			}
			if (words[i].length() > 0) {
				sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
			}
		}

		return sb.toString();
	}

	/**
	 * Capitalises the first letter of a string
	 *
	 * @param s string to capitalise first letter
	 * @return string with first letter capitalised
	 */
	public static String capitaliseFirstLetter(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Generate Locale with dynamic locale selection
	 *
	 * @param localeValue
	 * @return Locale
	 */
	public static Locale generateLocaleFromString(String localeValue) {
		Locale localeGen;
		if (localeValue != null) {
			String[] localeVal = localeValue.split("_");
			String lang = "";
			String country = "";
			if (localeVal.length > 1) {
				// Locale lower-cases the language itself, so "en_us" gives en_US.
				lang = localeVal[0].toUpperCase();
				country = localeVal[1].toUpperCase();
			} else {
				lang = localeVal[0].toUpperCase();
			}
			localeGen = new Locale(lang, country);

			return localeGen;
		}

		return null;
	}

	/**
	 * Get Calculated column heading correspond to the type in the Column Header
	 *
	 * @param aColumnR
	 * @param aLocale
	 * @param aColumnType
	 * @return String
	 */
	public static String getColumnHeading(String aColumnR, Locale aLocale, String aColumnType) {
		if (aColumnType == null) {
			return aColumnR;
		}

		if ("MAX".equals(aColumnType)) {
			return getResourceString(aLocale, "mi.text.calculated.max", new Object[] {aColumnR});
		} else if ("MIN".equals(aColumnType)) {
			return getResourceString(aLocale, "mi.text.calculated.min", new Object[] {aColumnR});
		} else if ("SUM".equals(aColumnType)) {
			return getResourceString(aLocale, "mi.text.calculated.sum", new Object[] {aColumnR});
		} else if ("AVG".equals(aColumnType)) {
			return getResourceString(aLocale, "mi.text.calculated.avg", new Object[] {aColumnR});
		} else if ("COUNT".equals(aColumnType)) {
			return getResourceString(aLocale, "mi.text.calculated.count", new Object[] {aColumnR});
		} else if ("COUNTDISTINCT".equals(aColumnType)) {
			return getResourceString(aLocale, "mi.text.calculated.countdistinct", new Object[] {aColumnR});
		}

		return aColumnR;

	}

	/**
	 * Helper method to check whether Column Heading includes the aggregate
	 * @param aColumnR
	 * @param columnHeaderText
	 * @param aLocale
	 * @return boolean
	 */
	public static boolean checkColumnHeadingIncludesAggregate(String aColumnR, String columnHeaderText, Locale aLocale) {
		boolean contains = false;

		if ((getResourceString(aLocale, "mi.text.calculated.max", new Object[] {aColumnR}).equals(columnHeaderText)) ||
				(getResourceString(aLocale, "mi.text.calculated.min", new Object[] {aColumnR}).equals(columnHeaderText)) ||
				(getResourceString(aLocale, "mi.text.calculated.sum", new Object[] {aColumnR}).equals(columnHeaderText)) ||
				(getResourceString(aLocale, "mi.text.calculated.avg", new Object[] {aColumnR}).equals(columnHeaderText)) ||
				(getResourceString(aLocale, "mi.text.calculated.count", new Object[] {aColumnR}).equals(columnHeaderText)) ||
				(getResourceString(aLocale, "mi.text.calculated.countdistinct", new Object[] {aColumnR}).equals(columnHeaderText))) {
			contains = true;
		}

		return contains;
	}

	/**
	 * Does an Insensitive case search - String.indexOf is case specific
	 * @param aStrSearch
	 * @param aSearchString
	 * @return true of false
	 */
	public static boolean containsIgnoreCase(String aStrSearch, String aSearchString) {
		// The search text is quoted, so regex characters in it are matched literally.
		return Pattern.compile(Pattern.quote(aSearchString), Pattern.CASE_INSENSITIVE).matcher(aStrSearch).find();
	}

	/**
	 * Provides extensions for File objects. A file extension is defined as
	 * everything after the last dot '.' of a filename.
	 *
	 * @param path
	 *            absolute path to file as string
	 * @return file extension without dot
	 */
	public static String getFilenameExtension(String path) {
		if (path == null) {
			return null;
		}
		int extensionPos = -1;
		// Scans back from the end and stops at a path separator, so dots in directory names are
		// ignored. "a.b/c" gives null, "file." gives an empty string, and ".profile" gives
		// "profile".
		for (int i = path.length() - 1; i >= 0; i--) {
			char c = path.charAt(i);
			if (c == '.') {
				extensionPos = i;
				break;
			}

			if (c == File.separatorChar || c == '/') {
				break;
			}
		}
		if (extensionPos < 0) {
			return null;
		}
		return path.substring(extensionPos + 1);
	}

	/**
	 * Checks string is not an empty string or NULL
	 */
	public static boolean isNullOrEmpty(String theStrToCheck) {
		// Whitespace-only strings count as empty.
		return (null == theStrToCheck || theStrToCheck.trim().length() == 0);
	}


	public static String toProperCase(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	/**
	 * Unit format function
	 * @param n
	 * @return string with si suffixes
	 */
	public static String unitFormat(double n) {
		return unitFormat(n, true);
	}

	/**
	 * Unit format function
	 *
	 * @param n
	 * @param digits
	 * @return unit formatted string
	 */
	public static String unitFormat(double n, boolean digits) {
		int digitsInt = 0;
		if (digits) {
			digitsInt = 1;
		}
		return new UnitNumberFormat(digitsInt).format(n);
	}

	/**
	 * File size unit format
	 * @param size in bytes
	 * @return size with a B, KB, MB or GB suffix
	 */
	public static String fileSizeFormat(int size) {
		// Divides by 1024 until the value is below 1024: 1536 gives "1.5 KB" and 500 gives "500
		// B". DecimalFormat uses the default locale's separators and keeps at most two decimals.
		String suffix[] = {"B", "KB", "MB", "GB"};
		double numSize = size;
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(2);
		for (int i = 0;i<suffix.length;i++) {
			if ((numSize/1024) < 1) {
				return df.format(numSize) + " " + suffix[i];
			} else {
				numSize = numSize / 1024;
			}
		}
		return df.format(numSize)+  " " + suffix[suffix.length - 1];
	}

	public static String getErrorsHtml(HttpSession session, HttpServletRequest request) {
		return getErrorsHtml(request, (ActionErrors) session.getAttribute("org.apache.struts.action.ERROR"));
	}

	public static String getErrorsHtml(HttpServletRequest request) {
		return getErrorsHtml(request, (ActionErrors) request.getAttribute("org.apache.struts.action.ERROR"));
	}


	public static String getErrorsHtml(HttpServletRequest request, ActionErrors ae) {
		StringBuilder res = new StringBuilder();

		if (ae == null) return res.toString();

		Iterator iter = ae.get();
		// The header and footer are written only when there is at least one error.
		if (!iter.hasNext()) return res.toString();

		String message = getResourceString(request, "errors.header");
		if (message != null)
			res.append(message).append("\n");

		String prefix = getResourceString(request, "errors.prefix");
		String suffix = getResourceString(request, "errors.suffix");

		ActionError report = null;
		while (iter.hasNext()) {
			report = (ActionError) iter.next();

			if (prefix != null)
				res.append(prefix).append("\n");

			message = getResourceString(request, report.getKey(), report.getValues());
			if (message != null)
				res.append(message).append("\n");

			if (suffix != null)
				res.append(suffix).append("\n");

		}

		message = getResourceString(request, "errors.footer");
		if (message != null)
			res.append(message).append("\n");

		return res.toString();
	}

	public static String getErrorsHtml(ActionErrors ae) {
		return getErrorsHtml(null, ae);
	}

	/**
	 * Escapes the value for "js"/"javascript", "xml" or "xmlattr"/"xmlattribute" output.
	 */
	public static String escapeText(String value, String escaper) {
		// Unknown escaper names leave the value unchanged.
		if (value != null && escaper != null) {
			if ("js".equals(escaper) || "javascript".equals(escaper)) {
				value = UtilString.convertToJavaScriptString(value, false);
			}
			if ("xml".equals(escaper)) {
				value = UtilString.xmlEscape(value, false);
			}
			if ("xmlattr".equals(escaper) || "xmlattribute".equals(escaper)) {
				value = UtilString.xmlEscape(value, true);
			}
		}
		return value;
	}

	public static String joinArray(final Object[] a, String separator) {
		if ((null == a) || (0 == a.length)) {
			return "";
		}
		return join(Arrays.asList(a), separator);
	}

	public static String join(final Collection<? extends Object> c, String separator) {
		if ((null == c) || c.isEmpty()) {
			return "";
		}

		if (null == separator) {
			separator = "";
		}

		final Iterator iterator = c.iterator();
		// Null elements throw because toString is called on each one. A null separator joins with
		// nothing.
		final String first = iterator.next().toString();
		final StringBuilder buf = new StringBuilder(first);
		while (iterator.hasNext()) {
			buf.append(separator).append(iterator.next().toString());
		}
		return buf.toString();
	}


	/**
	 * Add an IN-statement.
	 * Usage: where += UtilString.toSqlInClause("pageID", pageIds);
	 * @param columnName
	 * @param ids
	 * @return
	 */
	public static String toSqlInClause(final String columnName, final Collection<Integer> ids) {
		final Collection<String> values = new ArrayList<String>();
		// An empty collection gives "col IN ()", and null ids are written as 0.
		for(Integer pageID : ids) {
			values.add(toSQL(pageID));
		}
		return columnName + " IN (" + join(values, ", ") + ")";
	}

	/**
	 * Add an IN-statement.
	 * Usage: where += UtilString.toSqlInClause("pageID", pageIds);
	 * @param columnName
	 * @param ids
	 * @return
	 */
	public static String toSqlInClause(final String columnName, final Set<String> ids) {
		final Collection<String> values = new ArrayList<String>();
		for(String pageID : ids) {
			// Each value is quoted through toSQL(String), using the database of a null org.
			values.add(toSQL(pageID));
		}
		return columnName + " IN (" + join(values, ", ") + ")";
	}

	/**
	 * Loads the base resource file once. Only its keys are used; the values come from
	 * getResourceString for each locale. If loading fails, the empty Properties stays in place and
	 * no retry is made.
	 */
	private static void loadApplicationProperties() {
		if (applicationProperties == null) {
			synchronized(UtilString.class) {
				if (applicationProperties == null) {
					applicationProperties = new Properties();
					try {
						applicationProperties.load(UtilString.class.getClassLoader().getResourceAsStream(resourceBundleName.replace('.', '/') + ".properties"));
					} catch (Exception e) {
						log.error("Error loading properties: " + e, e);
					}
				}
			}
		}
	}

	public static String getLocalResourceProperties(final HttpServletRequest request, final String type) {
		loadApplicationProperties();
		Properties localeProperties = new Properties();
		for(Object key : applicationProperties.keySet()) {
			String skey = key.toString();
			try {
				// Properties rejects null values, so a key with no message throws here and is left
				// out.
				localeProperties.put(skey, getResourceString(request, skey));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if ("json".equals(type)) {
			return new JSONObject(localeProperties).toString();
		} else {
			StringWriter sw = new StringWriter();
			try {
				localeProperties.store(sw, null);
			} catch(IOException e) {
				log.error("Error: " + e, e);
			}
			return sw.toString();
		}
	}

	/**
	 * Formats a person's name according to the NAMEFORMAT and DISPLAYMIDDLEINITIAL settings.
	 */
	public static String formatFullName(String firstName, String middleName, String lastName) {
		final Integer userIpOrg;
		OrgCache orgCache;
		try {
			orgCache = OrgCache.getInstance();
		} catch(Exception e) {
			log.error("Error: " + e, e);
			// Without the org cache, the name is simply first and last joined by a space.
			return firstName + " " + lastName;
		}
		SessionBean user = i4RequestRegistry.getInstance().getCurrentSessionBean(); 
		if (user == null) {
			userIpOrg = Const.UNO;
		} else {
			userIpOrg = user.getPersonSearchIpOrg();
		}

		String nameFormat = orgCache.getOrgParm(userIpOrg, "NAMEFORMAT");
		boolean displayMiddleInitial = Boolean.parseBoolean(orgCache.getOrgParm(userIpOrg, "DISPLAYMIDDLEINITIAL"));
		final StringBuffer name = new StringBuffer();
		// LF gives Last First Middle, and anything else gives First Middle Last. The middle name
		// appears only when DISPLAYMIDDLEINITIAL is true, and null parts are skipped.
		if ("LF".equals(nameFormat)) {
			// Last,First Formatting
			if (lastName != null) {
				name.append(lastName);
			}
			if (firstName != null) {
				if (name.length() > 0) {
					name.append(" ");
				}
				name.append(firstName);
			}
			if (displayMiddleInitial && !isNullOrEmpty(middleName)) {
				if (name.length() > 0) {
					name.append(" ");
				}
				name.append(middleName);
			}
		} else {
			// First,Middle,Last Formatting
			if (firstName != null) {
				name.append(firstName);
			}
			if (displayMiddleInitial && !isNullOrEmpty(middleName)) {
				if (name.length() > 0) {
					name.append(" ");
				}
				name.append(middleName);
			}
			if (lastName != null) {
				if (name.length() > 0) {
					name.append(" ");
				}
				name.append(lastName);
			}
		}
		return name.toString();
	}

	/**
	 * Removes the | separators of the JS format
	 * 
	 * @param str
	 * @return - String
	 */
	public static String convertHeaderStringFromJSFormat(String str) {
		String temp = "";
		if (str != null) {
			temp = str.replace("|", "");
		}
		return temp;
	}

	/**
	 * Converts a header/footer string to the | separated JS format
	 * 
	 * @param str
	 * @return - String
	 */
	public static String convertHdrFooterStringToJSFormat(String str) {
		// Splits on braces. Known tokens, and any piece containing IMG, keep their braces, while
		// other text is kept plain. Pieces are joined with | and blank pieces are dropped:
		// "{TITLE} - {PAGENO}" gives "{TITLE}| - |{PAGENO}".
		String[] array = str.split("[\\{\\}]");
		if (array != null) {
			String temp = "";
			String strTemp = null;
			for (int i = 0; i < array.length; i++) {
				strTemp = array[i];
				if (!isNullOrEmpty(strTemp)) {
					if (	"PAGENO".equals(strTemp) ||
							"DATE".equals(strTemp) ||
							"DESCRIPTION".equals(strTemp) ||
							"TITLE".equals(strTemp) ||
							"TIME".equals(strTemp) ||
							"LOGO".equals(strTemp) ||
							// this logo is for client logo
							"CLIENTLOGO".equals(strTemp) ||
							"SPACE".equals(strTemp) ||
							"NEWLINE".equals(strTemp) ||
							strTemp.contains("IMG")) {
						temp += "{" + strTemp + "}|";
					} else {
						temp += strTemp + "|";
					}
				}
			}
			str = temp;
			if (str.length() != 0) {// remove trailing |
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	/**
	 * Strip non-valid XML characters from a String
	 */
	public static String stripNonValidXMLCharacters(String xmlStr) {
		StringBuffer out = new StringBuffer(); 
		char current;

		if (xmlStr == null || ("".equals(xmlStr))) return ""; 
		for (int i = 0; i < xmlStr.length(); i++) {
			current = xmlStr.charAt(i); 
			if ((current == 0x9) ||
					(current == 0xA) ||
					(current == 0xD) ||
					((current >= 0x20) && (current <= 0xD7FF)) ||
					((current >= 0xE000) && (current <= 0xFFFD)) ||
					((current >= 0x10000) && (current <= 0x10FFFF))) { 
				out.append(current);
			}
		}
		return out.toString();    
	}
	
	/**
	 * Strips everything but digits, signs and the user's decimal separator,
	 * and converts the decimal separator to '.'.
	 */
	public static String sanitizeNumeric(String numberStr) {
		if (isNullOrEmpty(numberStr)) {
			return "";
		}
		
		OrgCache orgCache = null;
		try {
			orgCache = OrgCache.getInstance();
		} catch(Exception e) {
			log.error("Error: " + e, e);
		}
		
		SessionBean user = i4RequestRegistry.getInstance().getCurrentSessionBean();
		
		if (user != null) {
			String decimalSep = orgCache.getOrgParm(user.getPersonSearchIpOrg(), "DECIMALSEPARATOR");
			if (decimalSep == null || "".equals(decimalSep.trim())) decimalSep = ".";
			String thousandSep = orgCache.getOrgParm(user.getPersonSearchIpOrg(), "THOUSANDSEPARATOR");
			if (thousandSep == null || "".equals(thousandSep.trim())) thousandSep = ",";
			
			// The decimal separator is kept in the character class and then turned into '.': with
			// ',' as the separator, "1.234,56" gives "1234.56". Without a session the result is
			// empty.
			return numberStr.replaceAll("[^0-9\\+\\-\\" + decimalSep + "]", "").replace(decimalSep, ".");
		} else {
			return "";
		}
		
	}
	
	/**
	 * Formats a raw number string with the user's decimal and, optionally, thousand separators.
	 */
	public static String formatRawNumberToDisplay(String value, Boolean showThousandSep) {
		if (isNullOrEmpty(value)) {
			return "";
		}
		
		OrgCache orgCache = null;
		try {
			orgCache = OrgCache.getInstance();
		} catch(Exception e) {
			log.error("Error: " + e, e);
		}
		
		SessionBean user = i4RequestRegistry.getInstance().getCurrentSessionBean(); 
    
		// Without a current session the value is returned unchanged.
		if (user != null) {
			String decimalSep = orgCache.getOrgParm(user.getPersonSearchIpOrg(), "DECIMALSEPARATOR");
			if (decimalSep == null || "".equals(decimalSep.trim())) decimalSep = ".";
			String thousandSep = orgCache.getOrgParm(user.getPersonSearchIpOrg(), "THOUSANDSEPARATOR");
			if (thousandSep == null || "".equals(thousandSep.trim())) thousandSep = ",";
			if (!showThousandSep) thousandSep = "";
			
			boolean hasDecimalPlaces = value.lastIndexOf(".") > -1 ? true : false;
			StringBuilder result = new StringBuilder();
			int count = 0;
			boolean hasDecimalSeparator = false;
			
			// Walks from right to left so thousand separators can be counted from the decimal
			// point. Example with ',' and '.': -1234567.891 becomes -1,234,567.891. Characters
			// other than digits, a leading sign and '.' are dropped.
			for(int i = value.length() - 1; i >= 0; i--){
				Character next = value.charAt(i);
				// Only the rightmost '.' becomes the decimal separator, and it restarts the digit
				// count.
				if(next.equals('.') && !hasDecimalSeparator){
					result.insert(0, decimalSep);
					hasDecimalSeparator = true;
					count = 0;
				}else if((next.equals('+') || next.equals('-')) && i == 0){
					// A separator may already sit in front of the first digit: -123 builds ",123"
					// before the sign is reached. That separator is removed so the result is -123.
					if(result.length() > 0 && ((thousandSep.length() > 0 && result.charAt(0) == thousandSep.charAt(0)) || result.charAt(0) == decimalSep.charAt(0))) {
						result.deleteCharAt(0);
					}
					result.insert(0, next);
				} else if (next.toString().matches("^[0-9]+$")) {
					result.insert(0, next);
					count++;
					
					// When the value has a '.', the digits to its right are never grouped;
					// grouping starts once the point has been passed. The check on i > 0 stops a
					// separator from being placed before the leading digit.
					if((hasDecimalPlaces && hasDecimalSeparator || !hasDecimalPlaces) 
							&& count % 3 == 0 
							&& i > 0){
						result.insert(0, thousandSep);
						count = 0;
					}

				}
			}
			
			value = result.toString();
		}
		return value;
	}

	/**
	 * Converts the string to an object of the given data type (TEXT, NUMERIC, DATE, TIMESTAMP, TIME or BOOLEAN).
	 * Returns null if the type is unknown or the value cannot be converted.
	 */
	public static Object convertToObject(final String data, final String type) {
		try {
			if (data == null) {
				return null;
			}
	
			// A null type is treated as TEXT.
			if ((type == null) || type.equals("TEXT")) {
				return data;
			}
	
			if (type.equals("NUMERIC")) {
				return new BigDecimal(data);
			}
	
			// DATE also accepts a timestamp, and TIMESTAMP also accepts a date. When both fail,
			// the first exception is rethrown, logged below, and null is returned.
			if (type.equals("DATE")) {
				try {
					return UtilString.dateValueOf(data);
				} catch(Exception e) {
					try {
						return UtilString.timestampValueOf(data);
					} catch(Exception e2) {
						// fall through to rethrow the first failure
					}
					throw e;
				}
			}
	
			if ("TIMESTAMP".equals(type)) {
				try {
					return UtilString.timestampValueOf(data);
				} catch(Exception e) {
					try {
						return UtilString.dateValueOf(data);
					} catch(Exception e2) {
						// fall through to rethrow the first failure
					}
					throw e;
				}
			}
	
			if ("TIME".equals(type)) {
				try {
					return UtilString.timeValueOf(data);
				} catch(Exception e) {
					try {
						return UtilString.timestampValueOf(data);
					} catch(Exception e2) {
						// fall through to rethrow the first failure
					}
					throw e;
				}
			}
	
			if ("BOOLEAN".equals(type)) {
				// The result is true only for "true" in any case.
				return new Boolean(data);
			}
	
		} catch(Exception e) {
			log.warn(e); 
		}
		return null;
	}

	/**
	 * Returns the display name of the aggregation type, or an empty string.
	 * @param aggregateType
	 * @return
	 */
	public static String getAggregationName(String aggregateType) {
		if ("SUM".equals(aggregateType)) {
			return UtilString.getResourceString("mi.text.sum");
		} else if ("AVG".equals(aggregateType)) {
			return getResourceString("mi.text.average");
		} else if ("MIN".equals(aggregateType)) {
			return getResourceString("mi.text.min");
		} else if ("MAX".equals(aggregateType)) {
			return getResourceString("mi.text.max");
		} else if ("COUNT".equals(aggregateType)) {
			return getResourceString("mi.text.count");
		} else if ("COUNTDISTINCT".equals(aggregateType)) {
			return getResourceString("mi.text.countdistinct"); 
		} else {
			return "";
		}
	}

	/**
	 * Returns the current offset of the time zone as +H:mm / -H:mm, or an empty string if unknown.
	 * @param timeZoneCode
	 * @return
	 */
	public static String getOffsetForTimeZone(final String timeZoneCode) {
		int offset = 0;
		RefCodeList refCodeList;
		String timezoneId = DSTCache.getJavaTimeZoneID(timeZoneCode);

		if ((timezoneId == null) || (timezoneId.length() == 0)) { // try constant table
			BigDecimal timezoneOffset = null;
			try {
				refCodeList = RefCodeList.getInstanceForUserLanguage();
				timezoneOffset = refCodeList.getLowValue("TIMEZONE", timeZoneCode);
			} catch(Exception e) {
			}
			if (timezoneOffset == null) {
				return "";
			}
			// offset in hours converted to milliseconds
			double milliseconds = timezoneOffset.doubleValue() * 1000 * 60 * 60; 
			offset = (int) milliseconds;
		} else {
			// This is the zone's offset at the current instant, so any daylight saving in force
			// now is included.
			offset = TimeZone.getTimeZone(timezoneId).getOffset(System.currentTimeMillis());
		}

		// now convert this into an H:mm offset string
		StringBuffer timezoneOffsetString = new StringBuffer();
		if (offset < 0){
			timezoneOffsetString.append("-");
			offset *= -1;
		} else {
			timezoneOffsetString.append("+");
		}

		// Example: an offset of 5.5 hours is 19800000 ms, or 330 minutes, which gives "+5:30". An
		// offset of -3.5 hours gives "-3:30". Hours are not zero-padded.
		int seconds = offset/1000;
		int minutes = seconds/60;
		int estimatedOffsetForDay = minutes%60;
		timezoneOffsetString.append(minutes/60);
		timezoneOffsetString.append(":");
		if (estimatedOffsetForDay<10) {
			timezoneOffsetString.append("0");
		}
		timezoneOffsetString.append(estimatedOffsetForDay);
		return timezoneOffsetString.toString();
	}

	/**
	 * Returns a string which is either unchanged, upper or lower cased.
	 * @param text
	 * @param aCaseType
	 * @return
	 */
	public static String convertCase(final String text, final String aCaseType) {
		if (!isNullOrEmpty(text)) {
			if ("UPPER".equals(aCaseType)) {
				return text.toUpperCase();
			} else if ("LOWER".equals(aCaseType)) {
				return text.toLowerCase();
			}
		}
		return text;
	}

	/**
	 * Compares two strings for equality, optionally including nulls.
	 * @param a
	 * @param b
	 * @param equalNulls
	 * @return
	 */
	public static boolean safeStringCompare(final String a, final String b, final boolean equalNulls) {
		// Null and blank strings are treated alike; with equalNulls false, a blank a never
		// matches. A non-blank a is compared exactly, so "x" and " x" differ.
		if (UtilString.isNullOrEmpty(a)) {
			return (UtilString.isNullOrEmpty(b) && equalNulls);
		}
		return a.equals(b);
	}

	/**
	 * Compares two strings for equality, taking nulls as equal.
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean safeStringCompare(final String a, final String b) {
		return safeStringCompare(a, b, true);
	}

	/**
	 * Formats a list of filters as a simple string, using pipe | to separate each entry.
	 * @param list
	 * @return
	 */
	public static String formatAccessFilterList(final List<String> list) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = list.iterator();
		if (iterator.hasNext()) {
			sb.append(iterator.next());
		}
		while(iterator.hasNext()) {
			sb.append("|").append(iterator.next());
		}
		return sb.toString();
	}

	/**
	 * Gets a JavaScript text url suitable for the requested resource bundle.
	 * @param request
	 * @return
	 */
	public static String getJSTextURL(HttpServletRequest request) {
		// When the servlet context sets this attribute to true, the JSP URL is returned instead of
		// a static file.
		Boolean disable = (Boolean) MIStartup.getInstance().getServletContext().getAttribute("com.brinorix.disablecompressorredirect");
		if (disable != null && disable) {
			return SessionUtil.encodeURL("includes/textJS.jsp", request);
		}

		Locale locale = null;
		if (request != null) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				SessionBean sessionBean = (SessionBean) session.getAttribute("SessionData");
				if (sessionBean != null && sessionBean.isMultiLanguage()) {
					locale = sessionBean.getPreferredLanguageLocale();
				}
			}
			if (locale == null) {
				locale = request.getLocale();
			}
		}
		if (locale == null) {
			try {
				locale = new Locale(OrgCache.getInstance().getOrgParm(Const.UNO, "LANGUAGE"));
			} catch (Exception e) {
			}
		}
		if (locale == null) {
			locale = Locale.getDefault();
		}

		String localeString;
		if (locale == null) {
			localeString = "";
		} else {
			localeString = locale.toString();
		}

		String result = null;
		int idx;
		// Tries the full locale name, then drops trailing _parts: fr_CA is tried, then fr. The
		// base file is used when none of them exists.
		while(!localeString.equals("")) {
			if (isSupportedResourceLanguage(localeString)) {
				result = "js/text/text_" + localeString + ".js?20160907";
				break;
			}
			idx = localeString.lastIndexOf("_");
			if (idx < 0) {
				break;
			}
			localeString = localeString.substring(0, idx);
		}
		if (result == null) {
			result = "js/text/text.js?20160907";
		}
		return result;
	}

	/**
	 * Returns true if the given locale has a suitable resource bundle available.
	 * @param locale
	 * @return
	 */
	public static boolean isSupportedResourceLanguage(final Locale locale) {
		return isSupportedResourceLanguage(locale.toString());
	}

	/**
	 * Returns true if a resource bundle is available for the given locale string 
	 * @param localeString
	 * @return
	 */
	public static boolean isSupportedResourceLanguage(String localeString) {
		// The thread's context class loader is preferred, with the class's own loader as the
		// fallback.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = UtilString.class.getClassLoader();
		}
		return cl.getResource(resourceBundleName.replace('.', '/') + "_" + localeString + ".properties") != null;
	}

}

/*
 * Checks a candidate password against organisation-wide rules read from OrgCache parameters for
 * Const.UNO: minimum and maximum length, required character classes and, optionally, difference
 * from the previous password. It also turns the resulting statuses into Struts ActionErrors for
 * display. validatePassword collects every failing rule instead of stopping at the first one. It
 * returns OK alone when nothing fails, or UNKNOWNREASON alone when the password is null or an
 * exception escapes. generateActionErrors maps each failing status to a message key, re-reading
 * the length limits from the cache when it builds the length messages.
 */
package com.brinorix.util;

import com.brinorix.interfaces.Authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class PasswordValidation
{
    public static final Logger log = Logger.getLogger(
        PasswordValidation.class);

    /**
     * Only validatePassword produces OK and UNKNOWNREASON, and always as the sole entry; the other
     * statuses can appear together.
     */
    public enum PasswordStatus
    {
        OK,
        TOOSHORT,
        TOOLONG,
        NOUPPERCASE,
        NOLOWERCASE,
        NONUMBER,
        NOLETTERS,
        NOSPECIAL,
        NOTDIFFERENT,
        UNKNOWNREASON
    }

    /**
     * action is an optional database connection used only by the history check. Statuses come out
     * in check order: NOTDIFFERENT, TOOSHORT, TOOLONG, NOLETTERS, NONUMBER, NOUPPERCASE,
     * NOLOWERCASE, NOSPECIAL. For example, "abc" with a minimum length of 8 and uppercase required
     * gives [TOOSHORT, NOUPPERCASE].
     */
    public static PasswordStatus[] validatePassword(DBAction action,
                                                    String username,
                                                    String password,
                                                    boolean hasPasswordExpired)
    {
        if (password == null) return new PasswordStatus[] { PasswordStatus.UNKNOWNREASON };

        try
        {
            OrgCache orgCache = OrgCache.getInstance();

            int passwordLength = minimumPasswordLength();
            // minNoOfChars is the upper bound used by the TOOLONG check below.
            int minNoOfChars = maximumPasswordLength();

            int tempNoLetters = 0;
            int tempNoNumbers = 0;
            int tempNoLower = 0;
            int tempNoUpper = 0;
            int tempNoSpecial = 0;
            int tempTotal = 0;

            List<PasswordStatus> reasons = new ArrayList<PasswordStatus>();

            String pwLetters = orgCache.getOrgParm(Const.UNO,
                "PASSWORDINCLUDELETTER");

            // Each rule is switched on only when its parameter reads "true" or "yes" in any case;
            // a missing parameter leaves it off.
            boolean incPwLetters = isAffirmative(pwLetters);

            String pwNumber = orgCache.getOrgParm(Const.UNO,
                "PASSWORDINCLUDENUMBER");

            boolean incPwNumber = isAffirmative(pwNumber);


            String pwUpper = orgCache.getOrgParm(Const.UNO,
                "PASSWORDINCLUDEUPPERCASE");

            boolean incPwCapital = isAffirmative(pwUpper);

            String pwLower = orgCache.getOrgParm(Const.UNO,
                "PASSWORDINCLUDELOWERCASE");

            boolean incPwLower = isAffirmative(pwLower);

            String pwSpecial = orgCache.getOrgParm(Const.UNO,
                "PASSWORDINCLUDESPECIAL");

            boolean incPwSpecial = isAffirmative(pwSpecial);

            String chkDiffFromLastPw = orgCache.getOrgParm(Const.UNO,
                "PASSWORDDIFFERENTFROMLAST");

            boolean diffFromLastPW = isAffirmative(chkDiffFromLastPw);

            // The history check runs only when it is enabled, a username is given and the caller
            // says the password has expired.
            if (diffFromLastPW && username != null && hasPasswordExpired)
            {
                // Records whether the caller supplied a connection; only a connection opened here
                // is disconnected in the finally block.
                boolean cleanupAction = action != null;

                try
                {
                    if (!cleanupAction) action = new DBAction();

                    Authentication auth = (Authentication)
                        BOFinder.getInstance().find(
                        Authentication.class.getName());

                    Map authOps = new HashMap();

                    // Authenticates the username with the candidate password; the candidate is
                    // flagged NOTDIFFERENT unless NEXTACTION comes back as 1.
                    auth.authenticate(action, Const.UNO, username, password, authOps,
                        false, false, false);

                    // A missing NEXTACTION throws on unboxing and, like any failure in this block,
                    // is swallowed, so this rule then adds nothing.
                    int nextAction = ((Integer) authOps.get("NEXTACTION")).intValue();

                    if (1 != nextAction)
                    {
                        reasons.add(PasswordStatus.NOTDIFFERENT);
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    try
                    {
                        if (!cleanupAction && action != null) action.disconnect();
                    }
                    catch (Exception e)
                    {
                        log.error(e, e);
                    }
                }
            }

            // Length counts UTF-16 chars.
            if (password.length() < passwordLength)
            {
                reasons.add(PasswordStatus.TOOSHORT);
            }

            if (password.length() > minNoOfChars)
            {
                reasons.add(PasswordStatus.TOOLONG);
            }

            // All character classes are ASCII only: "é" matches no letter class but does match the
            // special class, and so does a space.
            if (incPwLetters && !Pattern.compile("[A-Za-z]").matcher(password).find())
            {
                reasons.add(PasswordStatus.NOLETTERS);
            }

            if (incPwNumber && !Pattern.compile("\\d").matcher(password).find())
            {
                reasons.add(PasswordStatus.NONUMBER);
            }

            if (incPwCapital && !Pattern.compile("[A-Z]").matcher(password).find())
            {
                reasons.add(PasswordStatus.NOUPPERCASE);
            }

            if (incPwLower && !Pattern.compile("[a-z]").matcher(password).find())
            {
                reasons.add(PasswordStatus.NOLOWERCASE);
            }
            if (incPwSpecial && !Pattern.compile("[^A-Za-z0-9]").matcher(password).find())
            {
                reasons.add(PasswordStatus.NOSPECIAL);
            }

            // OK is added only when no rule failed.
            if (reasons.isEmpty())
            {
                reasons.add(PasswordStatus.OK);
            }

            return reasons.toArray(new PasswordStatus[0]);
        }
        catch (Exception e)
        {
            // Any unexpected failure, such as an OrgCache error, collapses to a single
            // UNKNOWNREASON.
            return new PasswordStatus[] { PasswordStatus.UNKNOWNREASON };
        }
    }

    /**
     * Returns null when no status yields a message, including [OK] and [UNKNOWNREASON], so callers
     * must check for null. reasons must be non-null. A duplicated status produces a duplicated
     * message.
     */
    public static ActionErrors generateActionErrors(PasswordStatus[] reasons)
    {
        ActionErrors actionErrors = null;
        for (int i = 0; i < reasons.length; i++)
        {
            PasswordStatus errorStatus = reasons[i];
            if (errorStatus == PasswordStatus.TOOSHORT)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordnchar",
                    (minimumPasswordLength())));
            }
            if (errorStatus == PasswordStatus.TOOLONG)
             {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordlessthannchar",
                    (maximumPasswordLength())));               
             }
            if (errorStatus == PasswordStatus.NOLETTERS)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordmustincludeletter"));
            }
            if (errorStatus == PasswordStatus.NONUMBER)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordmustincludenumber"));
            }
            if (errorStatus == PasswordStatus.NOUPPERCASE)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordmustincludeuppercaseletter"));
            }
            if (errorStatus == PasswordStatus.NOLOWERCASE)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordmustincludelowercaseletter"));
            }
            if (errorStatus == PasswordStatus.NOSPECIAL)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passwordmustincludespecialcharacter"));
            }
            if (errorStatus == PasswordStatus.NOTDIFFERENT)
            {
                if (actionErrors == null) actionErrors = new ActionErrors();
                actionErrors.add(ActionErrors.GLOBAL_MESSAGE, new ActionError("mi.text.passworddifferentfromlast"));
            }
        }
        return actionErrors;
    }

    /**
     * Falls back to 999 when PASSWORDMAXLENGTH is missing or not an integer; parseInt(null) throws
     * NumberFormatException, which is caught here.
     */
    public static int maximumPasswordLength()
    {
        int maxPasswordLength = 999;
        try
        {
            maxPasswordLength = Integer.parseInt(OrgCache.getInstance().getOrgParm(Const.UNO,
                "PASSWORDMAXLENGTH"));
        }
        catch (Exception e)
        {
        }

        return maxPasswordLength;
    }

    /**
     * Falls back to 4 when PASSWORDLENGTH is missing or not an integer.
     */
    public static int minimumPasswordLength()
    {
        int minPasswordLength = 4;
        try
        {
            minPasswordLength = Integer.parseInt(OrgCache.getInstance().getOrgParm(Const.UNO,
                "PASSWORDLENGTH"));
        }
        catch (Exception e)
        {
        }

        return minPasswordLength;
    }

    /**
     * Reads the same parameter as the NOSPECIAL rule; returns false on any lookup failure.
     */
    public static boolean requiresSpecialCharacter()
    {
        boolean includesSpecial = false;

        try
        {
            includesSpecial = isAffirmative(OrgCache.getInstance().getOrgParm(Const.UNO,
                "PASSWORDINCLUDESPECIAL"));            
        }
        catch (Exception e)
        {
        }

        return includesSpecial;
    }


    /**
     * "TRUE" and "Yes" count as true; "1", "y" and null do not.
     */
    private static boolean isAffirmative(String value)
    {
        if (value == null) return false;
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
        {
            return true;
        }
        return false;
    }
}

/*
 * Serves reference codes, their localized short descriptions and parent-child relationships from
 * lazily filled in-memory caches, and turns them into lists and JavaScript array text for pages. A
 * single static RefCodeCache, built by initialise() from the INSTALLEDLANGUAGES and LANGUAGE
 * system parameters, loads each ref type, each ref type and language pair, and each relationship
 * set from the database on first request. It keeps them until reloadAllRefCodes() drops
 * everything. Each RefCodeList made by getInstance carries an ordered language preference list
 * taken from the user's preferred language, the request locales, the default language and EN.
 * Lookups walk that list, falling back from a LANG_COUNTRY entry to its two-letter base language,
 * and take the first description found. initialise() must run before getInstance or
 * reloadAllRefCodes.
 */
package com.brinorix.util;

import com.brinorix.data.ConfigurationBean;
import com.brinorix.data.RefCodeUtilBean;
import com.brinorix.data.ReferenceCodeBean;
import com.brinorix.data.ReferenceCodeDescBean;
import com.brinorix.data.SessionBean;
import com.brinorix.manager.ConfigurationManager;
import com.brinorix.manager.ReferenceCodeManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

/**
 * Per-request view over the shared static cache: the cache holds data for all languages, while
 * each instance only holds the language order used to pick descriptions.
 */
public class RefCodeList {
    private static final String cvsId = "$Id: RefCodeList.java,v 1.49 2014/11/12 05:57:15 devuser Exp $";
    private static final Category log = Category.getInstance(RefCodeList.class);

    /**
     * Recognises country-qualified language codes; group(1) is the base language, so "EN_US"
     * yields "EN", while a plain "EN" does not match and gets no fallback step.
     */
    static final Pattern localePattern = Pattern.compile("([a-zA-Z]{2})_(.+)");

// START utility classes

    private static class RefTypeCache {
        /**
         * Set when the entry is built; entries are never expired by age in this class, only
         * dropped by clearAll.
         */
        private long loadedAt = 0L;
        private String refType = null;
        /**
         * Keyed by the upper-cased ref code, so lookups must upper-case the code they are given.
         */
        private Map<String, ReferenceCodeBean> refCodes = null;
    }

    /**
     * One ref type's descriptions in one language, held both as a map for single lookups and as a
     * list sorted with RefComparator for display.
     */
    private static class RefDescCache {
        private long loadedAt = 0L;
        private String refType = null, language = null;
        /**
         * Keyed by upper-cased ref code; the values are the same bean objects that appear in
         * refCodeBeans.
         */
        private Map<String, RefCodeUtilBean> refCodes = null;
        private ArrayList<RefCodeUtilBean> refCodeBeans = null;
    }

    /**
     * Relationship rows for one ref type, language and ref code, as returned by
     * ReferenceCodeManager.getRefRltshps.
     */
    private static class RelationshipCache {
        private long loadedAt = 0L;
        private String language = null, refCode = null, refType = null;
        private Map<String, RefCodeUtilBean> refCodes = null;
        /**
         * Filled by getRefRltshps through the list argument; as this class reads the beans, value3
         * holds the parent code and value5 the child code.
         */
        private ArrayList<RefCodeUtilBean> relationships = null;
    }

    /**
     * Holds every cache map plus the language configuration; one instance is shared by all
     * RefCodeList objects through the static field. All map reads and writes go through lock, and
     * the loaders are also called while that lock is held, so Java's reentrant monitors let them
     * lock again.
     */
    private static class RefCodeCache {
        private Object lock = new Object();

        /**
         * Keyed by the upper-cased ref type.
         */
        private Map<String, RefTypeCache> refTypeCaches = null;
        /**
         * Keyed by "REFTYPE|LANGUAGE" upper-cased, for example "TITLE|EN".
         */
        private Map<String, RefDescCache> descCaches = null;
        /**
         * Keyed by "REFTYPE|LANGUAGE|REFCODE" upper-cased.
         */
        private Map<String, RelationshipCache> relationshipCaches = null;
        /**
         * Installed languages, upper-cased, without duplicates, in configuration order, with the
         * default language appended if it was not among them.
         */
        private ArrayList<String> languages = null;
        private String defaultLanguage = null;

        /**
         * Reads the language settings once; any database error is logged and rethrown, so
         * initialise() leaves the static cache null and can be retried.
         */
        private RefCodeCache() throws Exception {
            log.debug("Initialising RefCacheStore");

            refTypeCaches = new HashMap<String, RefTypeCache>();
            descCaches = new HashMap<String, RefDescCache>();
            relationshipCaches = new HashMap<String, RelationshipCache>();
            languages = new ArrayList<String>();

            // Tracks languages already added so the same code listed twice is kept once.
            Map langdups = new HashMap();
            DBAction action = null;
            try {
                action = new DBAction("RefCodeList initialising RefCacheStore");
                ConfigurationManager cmanager = new ConfigurationManager();
                ConfigurationBean configbean =
                    cmanager.selectSystemParameter(action, Const.UNO, "INSTALLEDLANGUAGES");
                if (configbean != null && configbean.getConfigData() != null) {
                    // installed languages can be '; ,' separated
                    String[] languages = configbean.getConfigData().split("[,;]");
                    for (int i=0; i<languages.length; i++) {
                        String lang = languages[i].trim().toUpperCase();
                        if (lang.length() == 0
                                || langdups.containsKey(lang)) continue;
                        langdups.put(lang, lang);
                        // The local array named languages shadows the field inside this block, so
                        // the field must be reached through this.
                        this.languages.add(lang);
                    }
                }
                configbean = cmanager.selectSystemParameter(action, Const.UNO, "LANGUAGE");
                if (configbean != null && configbean.getConfigData() != null
                		&& configbean.getConfigData().trim().length() > 0) {
                	// A blank LANGUAGE value counts as missing and falls through to the first
                	// installed language below.
                	defaultLanguage = configbean.getConfigData().trim().toUpperCase();
                }
            } catch (Exception e) {
                log.error("Error loading configuration records: " + e);
                throw e;
            } finally {
                // A failed disconnect is only logged so it cannot hide the outcome of the reads
                // above.
                try { if (action != null) action.disconnect(); } catch (Exception e) { log.error(e); }
            }

            // Without a LANGUAGE value the first installed language becomes the default; with
            // neither setting the cache cannot be built and construction fails.
            if (defaultLanguage == null) {
            	if (this.languages.size() > 0) {
            		defaultLanguage = this.languages.get(0);
            		log.warn("Default language not found! Using " + defaultLanguage);
            	}
            	else {
            		throw new Exception("No languages available!");
            	}
            }
            else if (!langdups.containsKey(defaultLanguage)) {
            	// Guarantees the default language is always in the installed list, which
            	// getInstance relies on when matching request locales.
            	this.languages.add(defaultLanguage);
            }
        }

        /**
         * Reads all codes of one ref type and stores them under the upper-cased type. Returns null
         * on a database error without storing anything, so the next lookup tries again; an empty
         * result is stored and stays until clearAll.
         */
        private RefTypeCache loadRefCodes(String refType) {
            log.debug("Loading RefCodes for " + refType);
            DBAction action = null;
            ArrayList<ReferenceCodeBean> list = null;
            try {
                action = new DBAction("RefCodeList loading RefCodes for "
                        + refType);
                ReferenceCodeManager rcManager = new ReferenceCodeManager();
                list = rcManager.selectReferenceCodes(action, refType);
            } catch (Exception e) {
                log.error("Error loading refcodes: " + e, e);
                return null;
            } finally {
                try { if (action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
            }

            RefTypeCache cache = new RefTypeCache();
            cache.loadedAt = System.currentTimeMillis();
            cache.refType = refType;
            cache.refCodes = new HashMap<String, ReferenceCodeBean>();

            if (list != null) {
                for (ReferenceCodeBean bean : list) {
                    // Upper-casing the key means two codes that differ only by case collapse into
                    // one entry, the later row winning.
                    cache.refCodes.put(bean.getRefCode().toUpperCase(), bean);
                }
            }

            synchronized (lock) {
                refTypeCaches.put(refType.toUpperCase(), cache);
            }
            return cache;
        }

        /**
         * Builds the description cache for one ref type and language. Each bean keeps the row's
         * screen sort order, which RefComparator uses to sort refCodeBeans. On a database error it
         * returns null and stores nothing.
         */
        private RefDescCache loadRefCodeDescs(String refType,
                                              String language) {
            log.debug("Loading RefCodeDescs for " + refType + ", language " + language);
            DBAction action = null;
            ArrayList<ReferenceCodeDescBean> list = null;
            try {
                action = new DBAction("RefCodeList loading RefCodeDescs for "
                        + refType + ", language " + language);
                ReferenceCodeManager rcManager = new ReferenceCodeManager();
                list = rcManager.selectReferenceCodeDescs(action, refType,
                        language);
            } catch (Exception e) {
                log.error("Error loading RefCodeDescs: " + e, e);
                return null;
            } finally {
                try { if (action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
            }

            RefDescCache cache = new RefDescCache();
            cache.loadedAt = System.currentTimeMillis();
            cache.refType = refType;
            cache.language = language;
            cache.refCodeBeans = new ArrayList<RefCodeUtilBean>();
            cache.refCodes = new HashMap<String, RefCodeUtilBean>();

            RefCodeUtilBean b = null;
            for (ReferenceCodeDescBean bean : list) {
                b = new RefCodeUtilBean(bean.getRefTypeCode(), bean.getRefCode(),
                        bean.getShortDescription(), bean.getScreenSortOrder().intValue());
                cache.refCodeBeans.add(b);
                cache.refCodes.put(bean.getRefCode().toUpperCase(), b);
            }
            Collections.sort(cache.refCodeBeans, new RefComparator());

            synchronized(lock) {
                // The key joins type and language with "|" before upper-casing, matching the key
                // built in getRefCodeDescs.
                descCaches.put((refType + "|" + language).toUpperCase(), cache);
            }
            return cache;
        }

        /**
         * Returns the cached entry, loading it on first use while holding lock so concurrent first
         * callers load it once and others wait. An entry with no codes is returned as null, so
         * callers treat an empty type like an unknown one.
         */
        RefTypeCache getRefCodeCache(String refType) {
            RefTypeCache cache = null;
            synchronized(lock) {
                cache = refTypeCaches.get(refType.toUpperCase());
                if (cache == null) {
                    cache = loadRefCodes(refType);
                }
            }
            if (cache != null && cache.refCodes.size() == 0) {
                cache = null;
            }
            return cache;
        }

        /**
         * Same load-once pattern as getRefCodeCache for one type and language; a language with no
         * descriptions for the type yields null, which makes the language walks below move on to
         * the next language.
         */
        RefDescCache getRefCodeDescs(String refType,
                                     String language) {
            RefDescCache cache = null;
            synchronized (lock) {
                cache = descCaches.get((refType + "|" + language).toUpperCase());
                if (cache == null) {
                    cache = loadRefCodeDescs(refType, language);
                }
            }
            if (cache != null && cache.refCodeBeans.size() == 0) {
                cache = null;
            }
            return cache;
        }

        /**
         * Loads one relationship set. The manager fills list with the rows and returns a map that
         * is kept as refCodes. On failure it returns null without storing, so the next call
         * retries.
         */
        private RelationshipCache loadRelationships(String refType,
                                                    String language,
                                                    String refCode) {
            log.debug("Loading rltshp " + refType + "|" + language + "|" + refCode);
            DBAction action = null;
            Map<String,RefCodeUtilBean> map = null;
            ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
            try {
                action = new DBAction("RefCodeList loading rltshp "
                        + refType + "|" + language + "|" + refCode);
                ReferenceCodeManager rcManager = new ReferenceCodeManager();
                map = rcManager.getRefRltshps(action, refType, language, refCode, list);
            } catch (Exception e) {
                log.error("Error loading refcode rltshps: " + e, e);
                e.printStackTrace();
                return null;
            } finally {
                try { if (action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
            }

            RelationshipCache cache = new RelationshipCache();
            cache.loadedAt = System.currentTimeMillis();
            cache.refType = refType;
            cache.language = language;
            cache.refCode = refCode;
            cache.refCodes = map;
            cache.relationships = list;

            synchronized(lock) {
                relationshipCaches.put((refType + "|" + language
                        + "|" + refCode).toUpperCase(), cache);
            }
            return cache;
        }

        /**
         * Load-once lookup for relationship sets; a set with no rows is reported as null, so
         * callers such as getParent return their empty result.
         */
        RelationshipCache getRelationships(String refType,
                                           String language,
                                           String refCode) {
            RelationshipCache cache = null;
            synchronized(lock) {
                cache = relationshipCaches.get((refType + "|" + language
                        + "|" + refCode).toUpperCase());
                if (cache == null) {
                    cache = loadRelationships(refType, language, refCode);
                }
            }
            if (cache != null && cache.relationships.size() == 0) {
                cache = null;
            }
            return cache;
        }

        /**
         * Swaps in new empty maps under the lock rather than clearing the old ones, so every type,
         * description and relationship set is reloaded from the database on its next lookup.
         */
        void clearAll() {
            synchronized (lock) {
                this.refTypeCaches = new HashMap<String, RefTypeCache>();
                this.descCaches = new HashMap<String, RefDescCache>();
                this.relationshipCaches = new HashMap<String, RelationshipCache>();
            }
        }

        void clearRelationships() {
            synchronized (lock) {
                this.relationshipCaches = new HashMap<String, RelationshipCache>();
            }
        }

        /**
         * Builds the display list for a ref type: for every code in the type cache, the first
         * description found while walking languages in order. For languages [EN_US, FR] and no
         * EN_US description, the EN_US step also tries EN before FR is tried. Codes with no
         * description in any language are logged and left out, and the result is sorted with
         * RefComparator. An unknown or empty type gives an empty list.
         */
        ArrayList<RefCodeUtilBean> getRefCodeBeans(String refType,
                                                   ArrayList<String> languages) {
            ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
            RefTypeCache refTypeCache = getRefCodeCache(refType);
            if (refTypeCache == null) {
                return list;
            }
            Iterator<String> iter = null;
            RefCodeUtilBean bean = null;
            Matcher matcher = null;
            for (String refCode : refTypeCache.refCodes.keySet()) {
                bean = null;
                for (iter=languages.iterator(); iter.hasNext(); ) {
                    String language = iter.next();
                    RefDescCache cache = getRefCodeDescs(refType, language);
                    if (cache != null) {
                        bean = cache.refCodes.get(refCode);
                        if (bean != null) {
                            break;
                        }
                    }
                    // Tried after the exact language so a country-specific description wins over
                    // its base language, and the base language wins over the next entry in the
                    // list.
                    matcher = localePattern.matcher(language);
                    if (matcher.matches()) {
                        cache = getRefCodeDescs(refType, matcher.group(1));
                        if (cache != null) {
                            bean = cache.refCodes.get(refCode);
                            if (bean != null) {
                                break;
                            }
                        }
                    }
                }
                if (bean != null) {
                    list.add(bean);
                }
                else {
                    log.warn("No description found for " +
                            refType + "|" + refCode);
                }
            }
            Collections.sort(list, new RefComparator());
            return list;
        }

        /**
         * Same language walk as getRefCodeBeans but for one code. Returns null for a null code,
         * for a code not present in the type cache even if descriptions exist for it, and when no
         * language has a description.
         */
        RefCodeUtilBean findRefCodeBean(String refType,
                                        String refCode,
                                        ArrayList<String> languages) {
            if (refCode == null) return null;

            RefTypeCache cache = getRefCodeCache(refType);
            if (cache == null || !cache.refCodes.containsKey(refCode.toUpperCase())) {
                return null;
            }

            RefCodeUtilBean bean = null;
            Matcher matcher = null;
            for (String language : languages) {
                RefDescCache c = getRefCodeDescs(refType, language);
                if (c != null) {
                    bean = c.refCodes.get(refCode.toUpperCase());
                    if (bean != null) {
                        break;
                    }
                }
                matcher = localePattern.matcher(language);
                if (matcher.matches()) {
                    c = getRefCodeDescs(refType, matcher.group(1));
                    if (c != null) {
                        bean = c.refCodes.get(refCode.toUpperCase());
                        if (bean != null) {
                            break;
                        }
                    }
                }
            }
            if (bean == null) {
                log.warn("No description found for " + refType + "|" + refCode);
            }
            return bean;
        }

// add support for full reference code descriptions
        ArrayList<ReferenceCodeDescBean> loadLongDescriptions(DBAction action, String refType, ArrayList<String> languages) {
            log.debug("Loading long descriptions for " + refType);
            boolean reuse = (action != null);
            ArrayList<ReferenceCodeDescBean> list = new ArrayList();
            try {
                if (!reuse) action = new DBAction("RefCodeList loading long descriptions for " + refType);
                ReferenceCodeManager rcManager = new ReferenceCodeManager();

                RefTypeCache refTypeCache = getRefCodeCache(refType);
                HashMap<String, ArrayList<ReferenceCodeDescBean>> langdescs
                    = new HashMap<String, ArrayList<ReferenceCodeDescBean>>();

                ReferenceCodeDescBean rbean;
                ArrayList<ReferenceCodeDescBean> dbeans;
                Iterator<String> iter;
                Iterator<ReferenceCodeDescBean> iter1;

                if (refTypeCache != null) {
// the requested languages are tried in order; a LANG_COUNTRY language
// falls back to its base language before the next one is tried
                    for (String refCode : refTypeCache.refCodes.keySet()) {
                        rbean = null;
                        for (iter=languages.iterator(); iter.hasNext(); ) {
                            String language = iter.next();
                            dbeans = langdescs.get(language);
                            if (dbeans == null) {
                                dbeans = rcManager.selectReferenceCodeDescs(action, refType, language);
                                langdescs.put(language, dbeans);
                            }
                            for (iter1 = dbeans.iterator(); iter1.hasNext(); ) {
                                ReferenceCodeDescBean db = iter1.next();
                                // The type cache keys are upper-cased, so this case-sensitive
                                // match only finds rows whose stored code is already upper case.
                                if (db.getRefCode().equals(refCode)) {
                                    rbean = db;
                                    break;
                                }
                            }
                            if (rbean != null) break;
// fall back to the base language, e.g. EN for EN_US
                            Matcher matcher = localePattern.matcher(language);
                            if (matcher.matches()) {
                                String l = matcher.group(1);
                                dbeans = langdescs.get(l);
                                if (dbeans == null) {
                                    dbeans = rcManager.selectReferenceCodeDescs(action, refType, l);
                                    langdescs.put(l, dbeans);
                                }
                                for (iter1 = dbeans.iterator(); iter1.hasNext(); ) {
                                    ReferenceCodeDescBean db = iter1.next();
                                    if (db.getRefCode().equals(refCode)) {
                                        rbean = db;
                                        break;
                                    }
                                }
                                if (rbean != null) break;
                            }
                        }
                        if (rbean != null) {
                            list.add(rbean);
                        }
                        else {
                            log.warn("No description found for " +
                                refType + "|" + refCode);
                        }
                    }
                }
            } catch (Exception e) {
                log.error("Error loading refcode descriptions: " + e, e);
                return null;
            } finally {
                try { if (!reuse && action != null) action.disconnect(); } catch (Exception e) { log.error(e, e); }
            }
            // Sorted by the beans' natural ordering, not by RefComparator.
            Collections.sort(list);
            return list;
        }
    }

// END of utility classes

    private static RefCodeCache cache = null;
    /**
     * The ordered language preference for this instance, fixed when getInstance builds it; every
     * description lookup walks it front to back.
     */
    private ArrayList<String> languages = null;

    /**
     * Instances come only from getInstance, which always fills languages.
     */
    private RefCodeList() { }

    /**
     * Idempotent: once the cache exists later calls do nothing. If construction throws, cache
     * stays null and getInstance keeps failing until a call succeeds.
     */
    public static synchronized void initialise() throws Exception {
        if (cache != null) return;
        cache = new RefCodeCache();
    }

    public static synchronized RefCodeList getInstance() throws Exception {
        return getInstance(null);
    }

    /**
     * Uses the current session bean as the LanguageInfo when the request registry has one, so the
     * user's preferred language goes first; otherwise only request locales and defaults are used.
     */
    public static synchronized RefCodeList getInstanceForUserLanguage() throws Exception {
        SessionBean sbean = i4RequestRegistry.getInstance().getCurrentSessionBean();
        if (sbean != null) return getInstance(sbean);
        else return getInstance(null);
    }

    /**
     * Builds the preference list in this order: the preferred language when languageInfo is
     * multi-language and has one, then matches for each request locale, then fuzzy matches, then
     * the default language, then EN, skipping anything already present. Example with installed
     * [EN, FR_CA, DE] and locales fr-FR, de-AT, en: FR is kept for fuzzy matching, de-AT adds DE,
     * en adds EN, and FR then adds FR_CA, giving [DE, EN, FR_CA]. Without a current request only
     * the preferred, default and EN entries are used.
     */
    public static synchronized RefCodeList getInstance(LanguageInfo languageInfo) throws Exception {
        if (cache == null) throw new Exception("RefCodeList not initialised");
        HttpServletRequest request = i4RequestRegistry.getInstance().getCurrentRequest();
        RefCodeList rcList = new RefCodeList();
        rcList.languages = new ArrayList<String>();
        if (languageInfo != null
                && languageInfo.isMultiLanguage()
                && languageInfo.getPreferredLanguage() != null) {
            rcList.languages.add(languageInfo.getPreferredLanguage().toUpperCase());
        }

        // post-populate this list with languages that might be fuzzy-matchable
        if (request != null) {
            Enumeration enume = request.getLocales();
            String lan, cntry, lc; // lan (language), cntry (country)

            Locale locale = null;
            boolean haveCountry = true;
            ArrayList<String> fuzzyLanguages = new ArrayList<String>();

            while (enume.hasMoreElements()) {

                locale = (Locale) enume.nextElement();

                lan = locale.getLanguage().toUpperCase();
                cntry = locale.getCountry().toUpperCase();
                // Locale.getCountry() returns an empty string when no country is set, so a plain
                // language locale takes the first branch with lc equal to lan.
                haveCountry = (cntry.length() > 0);

                lc = lan;
                if (haveCountry) {
                    lc += "_" + cntry;
                }

                if (cache.languages.contains(lc)) {
                    // locale/country pair (e.g. EN_US) is explicitly defined
                    if (!rcList.languages.contains(lc)) {
                        rcList.languages.add(lc);
                    }
                }
                else if (haveCountry && cache.languages.contains(lan)) {
                    // just locale is explicitly defined
                    if (!rcList.languages.contains(lan)) {
                        rcList.languages.add(lan);
                    }
                }
                else {
                    // nothing matches exactly so remember it for fuzzy matching
                    fuzzyLanguages.add(lan);
                }
            }

            for (int i=0; i<fuzzyLanguages.size(); i++) {
                String locale1 = fuzzyLanguages.get(i);
                for (String locale2 : cache.languages) {
                    // Every installed LANG_COUNTRY code whose base equals the remembered language
                    // is added, in installed-list order; plain installed codes never match here
                    // because the pattern needs an underscore.
                    Matcher matcher2 = localePattern.matcher(locale2);
                    if (matcher2.matches()
                            && locale1.equalsIgnoreCase(matcher2.group(1))
                            && !rcList.languages.contains(locale2)) {
                        rcList.languages.add(locale2);
                    }
                }
            }
        }
        // add default language if not set yet
        if (!rcList.languages.contains(cache.defaultLanguage)) {
            // Ensures lookups always reach the configured default even when no locale matched.
            rcList.languages.add(cache.defaultLanguage);
        }

        // hardcoded fallback
        if (!rcList.languages.contains("EN")) {
            // Added last so EN is the final fallback whatever the configuration says.
            rcList.languages.add("EN");
        }
        return rcList;
    }

    public ArrayList<String> getAvailableLanguages() {
        // Returns a copy so callers cannot change the shared installed-language list.
        return new ArrayList<String>(cache.languages);
    }

    public String getDefaultLanguage() {
    	return cache.defaultLanguage;
    }

    public ArrayList<String> getLanguages() {
        // Returns the instance's own list, not a copy, so changes by the caller alter later
        // lookups on this instance.
        return this.languages;
    }

    public ArrayList<RefCodeUtilBean> getRefCodes(String refTypeCode) {
        return getRefCodes(refTypeCode, null, (String) null);
    }

    /**
     * Always returns a new list, so callers may append entries. An empty-choice entry is put first
     * only when both labels are non-null, with labelValueForEmpty as its code and labelForEmpty as
     * its text; it is not sorted with the others.
     */
    public ArrayList<RefCodeUtilBean> getRefCodes(String refTypeCode,
                                                  String labelForEmpty,
                                                  String labelValueForEmpty) {
        ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
        RefCodeUtilBean eb = null;
        if (labelForEmpty != null && labelValueForEmpty != null) {
            eb = new RefCodeUtilBean(refTypeCode, labelValueForEmpty, labelForEmpty);
            list.add(eb);
        }
        list.addAll(cache.getRefCodeBeans(refTypeCode, languages));
        return list;
    }

    public RefCodeUtilBean getRefCodeBean(String refTypeCode,
                                          String refCode) {
        return cache.findRefCodeBean(refTypeCode, refCode, languages);
    }

    /**
     * Reads the raw code row from the type cache, not a description; null when the type is unknown
     * or empty or the code is not in it. The local named cache shadows the static field, hence
     * this.cache.
     */
    public BigDecimal getHighValue(String refType, String refCode) {
        BigDecimal highValue = null;
        RefTypeCache cache = this.cache.getRefCodeCache(refType);
        if (cache != null) {
            ReferenceCodeBean bean = cache.refCodes.get(refCode.toUpperCase());
            if (bean != null) {
                highValue = bean.getRefHighValue();
            }
        }
        return highValue;
    }

    public BigDecimal getLowValue(String refType, String refCode) {
        BigDecimal lowValue = null;
        RefTypeCache cache = this.cache.getRefCodeCache(refType);
        if (cache != null) {
            ReferenceCodeBean bean = cache.refCodes.get(refCode.toUpperCase());
            if (bean != null) {
                lowValue = bean.getRefLowValue();
            }
        }
        return lowValue;
    }

// short description of a ref code, or an empty string if there is none
    public String getRefCodeDesc(String refCodeType, String refCode) {
        String s = "";
        RefCodeUtilBean refCodeBean = getRefCodeBean(refCodeType, refCode);

        if (refCodeBean != null) {
            // value3 is what this method returns as the description; a missing bean or a null
            // value3 both give the empty string.
            if (refCodeBean.getValue3() != null) s = refCodeBean.getValue3();
        }

        return s;
    }

    /**
     * Scans the relationship rows for refType, language and refCode for the first row whose child
     * code (value5) equals childCode ignoring case, and returns that row's parent (value3). A null
     * childCode, a missing set or no match all return the empty string, never null.
     */
    public String getParent(String refType,
                            String language,
                            String refCode,
                            String childCode) {
        if (childCode == null) {
            return "";
        }
        RelationshipCache cache = this.cache.getRelationships(refType, language, refCode);
        RefCodeUtilBean bean = null;
        if (cache == null) {
            return "";
        }
        for (int i=0; i<cache.relationships.size(); i++) {
            bean = cache.relationships.get(i);
            if (childCode.equalsIgnoreCase(bean.getValue5())) {
                return bean.getValue3();
            }
        }
        return "";
    }

    public String getParentDesc(String refType,
                                String language,
                                String refCode,
                                String childCode) {
        String parent = getParent(refType, language, refCode, childCode);
        if (parent == null) { return ""; }
        else {
            // The language argument is passed as the ref type of the description lookup, so the
            // parent code is resolved against that type with this instance's language order.
            return getRefCodeDesc(language, parent);
        }
    }

    /**
     * Collects the children of one parent: rows whose value3 equals value exactly are resolved
     * through findRefCodeBean, with refCode as the ref type and the row's value5 as the code.
     * Children without a description are dropped, and the result is sorted with RefComparator.
     */
    public ArrayList<RefCodeUtilBean> getRltshpList(String refType,
            String language, String refCode, String value) {
        RelationshipCache cache = this.cache.getRelationships(refType, language, refCode);
        RefCodeUtilBean rel = null;
        RefCodeUtilBean bean = null;
        ArrayList<RefCodeUtilBean> list = new ArrayList<RefCodeUtilBean>();
        if (cache != null) {
            for (int i=0; i<cache.relationships.size(); i++) {
                rel = cache.relationships.get(i);
                if (rel.getValue3().equals(value)) {
                    bean = this.cache.findRefCodeBean(refCode, rel.getValue5(), languages);
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }
        }
        if (list.size() > 0) {
            Collections.sort(list, new RefComparator());
        }
        return list;
    }

    /**
     * Same selection as getRltshpList but returned as a map keyed by each child's value2, so a
     * child appearing twice is kept once; the map has no order.
     */
    public Map<String, RefCodeUtilBean> getRltshpMap(String refType,
            String language, String refCode, String value) {
        RelationshipCache cache = this.cache.getRelationships(refType, language, refCode);
        RefCodeUtilBean rel = null;
        RefCodeUtilBean bean = null;
        Map<String, RefCodeUtilBean> map = new HashMap<String, RefCodeUtilBean>();
        if (cache != null) {
            for (int i=0; i<cache.relationships.size(); i++) {
                rel = cache.relationships.get(i);
                if (value.equals(rel.getValue3())) {
                    bean = this.cache.findRefCodeBean(refCode, rel.getValue5(), languages);
                    if (bean != null) {
                        map.put(bean.getValue2(), bean);
                    }
                }
            }
        }
        return map;
    }

// add support for full reference code descriptions
    public ArrayList<ReferenceCodeDescBean> getLongDescriptions(DBAction action, String refType) {
        // Passes the instance's language order to loadLongDescriptions; a null action lets that
        // method open and close its own connection.
        return cache.loadLongDescriptions(action, refType, languages);
    }

    /**
     * Clears all cached data so every later lookup reads the database again; instances already
     * handed out keep working because they reach the shared cache through the static field.
     */
    public static void reloadAllRefCodes() {
        cache.clearAll();
        cache.clearRelationships();
    }

    public String getJavaScriptArray(String mapName, String refTypeCode,
                                     String labelForEmpty) {
        // The empty entry, added only when labelForEmpty is non-null, has code "". The array is
        // named mapName exactly, unlike the overloads that append "_Array".
        ArrayList<RefCodeUtilBean> list = getRefCodes(refTypeCode, labelForEmpty, "");
        return UtilString.getJavaScriptArray(list, mapName);
    }

    /**
     * Emits one JavaScript array per code of the ref type named by language, each holding the
     * children of that code from the relationship set for refType, language and parentCode. With
     * parentRltshp "region" and a code "N" the array is named "regionN_Array". When labelForEmpty
     * is non-null a "region_Array" holding only the empty entry comes first, and every child array
     * starts with an empty entry.
     */
    public String getJavaScriptChildArray(String parentRltshp,
            String refType, String language, String parentCode,
            String labelForEmpty) {
        StringBuffer buf = new StringBuffer(8192);
        ArrayList<RefCodeUtilBean> list = null;
        RefCodeUtilBean rel = null;
        RefCodeUtilBean bean = null;
        if (labelForEmpty != null) {
            list = new ArrayList<RefCodeUtilBean>();
            list.add(new RefCodeUtilBean(parentCode, "", labelForEmpty));
            buf.append(UtilString.getJavaScriptArray(list, (parentRltshp + "_Array")));
        }
        RelationshipCache cache = this.cache.getRelationships(refType, language, parentCode);

        // create a map of children to avoid looping
        // through all children for each mapping
        Map<String, ArrayList<RefCodeUtilBean>> mapping = new HashMap<String, ArrayList<RefCodeUtilBean>>();
        ArrayList<RefCodeUtilBean> child = null;
        // Rows are grouped by parent code (value3) in one pass; children are resolved with
        // parentCode as the ref type and those without a description are skipped.
        for (int i=0; cache != null && i<cache.relationships.size(); i++) {
            rel = cache.relationships.get(i);
            child = mapping.get(rel.getValue3());
            if (child == null) {
                child = new ArrayList<RefCodeUtilBean>();
                mapping.put(rel.getValue3(), child);
            }
            bean = this.cache.findRefCodeBean(parentCode, rel.getValue5(), languages);
            if (bean != null) {
                child.add(bean);
            }
        }

        RefComparator comparator = new RefComparator();

        ArrayList<RefCodeUtilBean> ranges = this.cache.getRefCodeBeans(language, languages);
        for (int i=0; i<ranges.size(); i++) {
            bean = ranges.get(i);
            list = mapping.get(bean.getValue2());
            // A code with no children still gets an array, holding only the empty entry when one
            // is requested.
            if (list == null) {
                list = new ArrayList();
            }
            Collections.sort(list, comparator);
            ArrayList<RefCodeUtilBean> list1 = new ArrayList();
            if (labelForEmpty != null) {
                list1.add(new RefCodeUtilBean(parentCode, "", labelForEmpty));
            }
            list1.addAll(list);
            buf.append(UtilString.getJavaScriptArray(list1, (parentRltshp + bean.getValue2() + "_Array")));
        }
        return buf.toString();
    }

    /**
     * For each non-null bean in filtered, looks up children with parentRltshp as the relationship
     * type, the bean's value1 as the language and its value2 as the parent, and emits an array
     * named ARRAY_PREFIX + value2 + "_Array". A null rangeMap turns off the collection step
     * whatever isRelationship says.
     */
    public String getJavaScriptChildArray(String parentRltshp,
            Map<Object, RefCodeUtilBean> filtered, String parentCode, boolean isRelationship,
            Map<String, RefCodeUtilBean> rangeMap, String ARRAY_PREFIX, String labelForEmpty, boolean addDuplicates) {
        StringBuffer buf = new StringBuffer(8192);

        if (rangeMap == null) {
            isRelationship = false;
        }
        RefCodeUtilBean bean;
        ArrayList<RefCodeUtilBean> list = null;
        for (Iterator<RefCodeUtilBean> iter = filtered.values().iterator(); iter.hasNext(); ) {
            bean = iter.next();
            if (bean == null) {
                log.warn("Element is null");
                continue;
            }
            list = getRltshpList(parentRltshp, bean.getValue1(),
                    parentCode, bean.getValue2());
            if (labelForEmpty != null) {
                // getRltshpList returns a new list, so inserting the empty entry here does not
                // touch cached data.
                list.add(0, new RefCodeUtilBean(bean.getValue1(), "", labelForEmpty));
            }
            buf.append(UtilString.getJavaScriptArray(list, (ARRAY_PREFIX
                    + bean.getValue2() + "_Array")));
            if (isRelationship) {
                for (int k=0; k<list.size(); k++) {
                    RefCodeUtilBean rel = list.get(k);
                    // Every entry of the list goes into rangeMap keyed by value2, including the
                    // empty entry under "" when one was added; a later parent's child with the
                    // same code replaces an earlier one.
                    rangeMap.put(rel.getValue2(), rel);
                }
            }
        }
        return buf.toString();
    }

    public ArrayList<RefCodeUtilBean> getRefCodes(String refTypeCode,
                                                  boolean addEmpty,
                                                  boolean addOther) {
        String labelForEmpty = null;
        String labelValueForEmpty = null;
        // Here the empty entry gets code "" and text "- - -", because the two values are passed to
        // getRefCodes in swapped parameter positions.
        if (addEmpty) {
            labelForEmpty = "";
            labelValueForEmpty = "- - -";
        }
        ArrayList<RefCodeUtilBean> list = getRefCodes(refTypeCode,
                labelValueForEmpty, labelForEmpty);
        if (addOther) {
            // Appended after sorting, so "Other" is always the last entry.
            list.add(new RefCodeUtilBean(refTypeCode, "OTHER", "Other"));
        }
        return list;
    }

    /**
     * Works on a copy, so the caller's list is left unchanged; the empty and OTHER entries have a
     * null ref type.
     */
    public String getJavaScriptArray(ArrayList<RefCodeUtilBean> list, String mapName,
                                     String labelForEmpty, boolean addOther) {
        ArrayList<RefCodeUtilBean> newList = new ArrayList<RefCodeUtilBean>(list);
        if (labelForEmpty != null) {
            newList.add(0, new RefCodeUtilBean(null, "", labelForEmpty));
        }
        if (addOther) {
            newList.add(new RefCodeUtilBean(null, "OTHER", "Other"));
        }

        return UtilString.getJavaScriptArray(newList, mapName + "_Array");
    }

    /**
     * Each map key becomes a code and its value the text, in the map's iteration order; no sorting
     * is done.
     */
    public String getJavaScriptArray(Map<String, String> map, String mapName,
                                     String labelForEmpty, boolean addOther) {
        ArrayList<RefCodeUtilBean> newList = new ArrayList<RefCodeUtilBean>();
        if (labelForEmpty != null) {
            newList.add(0, new RefCodeUtilBean(null, "", labelForEmpty));
        }
        for (Iterator<String> iter=map.keySet().iterator(); iter.hasNext(); ) {
            String key = iter.next();
            String value = map.get(key);
            newList.add(new RefCodeUtilBean(null, key, value));
        }
        if (addOther) {
            newList.add(new RefCodeUtilBean(null, "OTHER", "Other"));
        }

        return UtilString.getJavaScriptArray(newList, mapName + "_Array");
    }

    public String getJavaScriptArray(String refTypeCode, String mapName,
                                     String labelForEmpty, boolean addOther) {
        // Empty entry as in getRefCodes: code "", only when labelForEmpty is non-null; OTHER goes
        // last and the array name gets "_Array" appended.
        ArrayList<RefCodeUtilBean> list = getRefCodes(refTypeCode, labelForEmpty, "");
        if (addOther) {
            list.add(new RefCodeUtilBean(refTypeCode, "OTHER", "Other"));
        }
        return UtilString.getJavaScriptArray(list, mapName + "_Array");
    }

    /**
     * Rebuilds each bean from two chosen fields named "value1" to "value5" (any case): the dispVal
     * field goes in the second constructor position and the keyVal field in the third. For keyVal
     * "value2" and dispVal "value3" a bean with code "A" and text "Alpha" becomes (null, "Alpha",
     * "A"). An unrecognised name leaves that position null.
     */
    public String getJavaScriptKeyArray(ArrayList<RefCodeUtilBean> list, String mapName,
                                        boolean addOther,
                                        String keyVal, String dispVal) {
        RefCodeUtilBean bean = null;
        String s1 = null, s2 = null;
        ArrayList<RefCodeUtilBean> newList = new ArrayList<RefCodeUtilBean>();
        for (int i=0; i<list.size(); i++) {
            bean = list.get(i);
            s1 = null;
            s2 = null;
            if      ("value1".equalsIgnoreCase(dispVal)) s1 = bean.getValue1();
            else if ("value2".equalsIgnoreCase(dispVal)) s1 = bean.getValue2();
            else if ("value3".equalsIgnoreCase(dispVal)) s1 = bean.getValue3();
            else if ("value4".equalsIgnoreCase(dispVal)) s1 = bean.getValue4();
            else if ("value5".equalsIgnoreCase(dispVal)) s1 = bean.getValue5();
            if      ("value1".equalsIgnoreCase(keyVal)) s2 = bean.getValue1();
            else if ("value2".equalsIgnoreCase(keyVal)) s2 = bean.getValue2();
            else if ("value3".equalsIgnoreCase(keyVal)) s2 = bean.getValue3();
            else if ("value4".equalsIgnoreCase(keyVal)) s2 = bean.getValue4();
            else if ("value5".equalsIgnoreCase(keyVal)) s2 = bean.getValue5();
            newList.add(new RefCodeUtilBean(null, s1, s2));
        }
        if (addOther) {
            newList.add(new RefCodeUtilBean(null, "OTHER", "Other"));
        }
        return UtilString.getJavaScriptKeyArray(newList, mapName + "_Array");
    }

    /**
     * Each map key goes in the second constructor position and its value in the third, in the
     * map's iteration order, before the optional OTHER entry.
     */
    public String getJavaScriptKeyArray(Map<String, String> map, String mapName,
                                        boolean addOther,
                                        String keyVal, String dispVal) {
        String key = null, val = null;
        ArrayList<RefCodeUtilBean> newList = new ArrayList<RefCodeUtilBean>();
        for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); ) {
            key = iter.next();
            val = map.get(key);
            newList.add(new RefCodeUtilBean(null, key, val));
        }
        if (addOther) {
            newList.add(new RefCodeUtilBean(null, "OTHER", "Other"));
        }
        return UtilString.getJavaScriptKeyArray(newList, mapName + "_Array");
    }

    public ArrayList<RefCodeUtilBean> getRefCodes(String refTypeCode, String labelForEmpty,
                                                  BigDecimal labelValueForEmpty) {
        // The number becomes the empty entry's code through BigDecimal.toString(), so 0 gives "0".
        return getRefCodes(refTypeCode, labelForEmpty, labelValueForEmpty.toString());
    }

    /**
     * Returns one flat list instead of per-parent arrays: an optional empty entry, then the
     * children of each bean in filtered, looked up as in the map-based getJavaScriptChildArray
     * with refType as the parent type. Children are added to rangeMap by value2 when
     * isRelationship is set and rangeMap is non-null; the empty entry is not.
     */
    public ArrayList<RefCodeUtilBean> getFixedChildArray(String parentRltshp,
            Map<String, RefCodeUtilBean> filtered, String refType,
            boolean isRelationship, Map<String, RefCodeUtilBean> rangeMap, String labelForEmpty,
            boolean addDuplicates) {
        if (rangeMap == null) { isRelationship = false; }

        ArrayList<RefCodeUtilBean> fullMap = new ArrayList<RefCodeUtilBean>();

        // The empty entry is added whenever labelForEmpty is non-null.
        if (labelForEmpty != null && (parentRltshp != null || labelForEmpty != null))
            fullMap.add(new RefCodeUtilBean(refType, "", labelForEmpty));

        RefCodeUtilBean rel = null;
        for (Iterator<String> iter = filtered.keySet().iterator(); iter.hasNext(); ) {
            RefCodeUtilBean bean = filtered.get(iter.next());
            if (bean == null) {
                log.debug("Object is null");
                continue;
            }
            ArrayList<RefCodeUtilBean> list = getRltshpList(parentRltshp, bean.getValue1(),
                    refType, bean.getValue2());
            for (int i=0; i<list.size(); i++) {
                rel = list.get(i);
                fullMap.add(rel);
                if (isRelationship) {
                    rangeMap.put(rel.getValue2(), rel);
                }
            }
        }
        // When addDuplicates is set an OTHER entry with text "Other" is appended after all
        // children.
        if (addDuplicates) {
            fullMap.add(new RefCodeUtilBean(refType, "OTHER", "Other"));
        }

        return fullMap;
    }
}

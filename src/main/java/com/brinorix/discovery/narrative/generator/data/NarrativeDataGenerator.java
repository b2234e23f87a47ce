package com.brinorix.discovery.narrative.generator.data;

import com.brinorix.discovery.narrative.generator.NarrativePhraseContext;
import com.brinorix.discovery.narrative.generator.NarrativeTrendDetailData;
import com.brinorix.discovery.narrative.generator.phrase.ComparisonDescriptionGenerator;
import com.brinorix.discovery.narrative.generator.phrase.ComparisonReasonPhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.ContributionChangePhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.DescriptionPhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.MetricComparisonReasonPhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.NarrativePhraseModel;
import com.brinorix.discovery.narrative.generator.phrase.PhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.ReasonPhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.TopNPhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.TopNProportionVariancePhraseGenerator;
import com.brinorix.discovery.narrative.generator.phrase.TrendPhraseGenerator;
import com.brinorix.mi.charting.ChartUtil;
import com.brinorix.mi.custom.format.DatePartFormatter;
import com.brinorix.mi.custom.format.NumericFormatter;
import com.brinorix.mi.data.ChartAnalyticFieldBean;
import com.brinorix.mi.data.ChartFieldBean;
import com.brinorix.mi.data.ChartSetFieldBean;
import com.brinorix.mi.data.ChartVarianceFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;
import com.brinorix.mi.data.ReportFilterBean;
import com.brinorix.mi.util.DataFormatter;
import com.brinorix.util.Const;
import com.brinorix.util.DecimalUtil;
import com.brinorix.util.YFLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.jfree.data.time.RegularTimePeriod;

/**
 * Holds the data used to generate a narrative phrase
 * Extend this class to process a query ...
 */

public abstract class NarrativeDataGenerator {

    private static final YFLogger logger = YFLogger
	    .getLogger(NarrativeDataGenerator.class);
    /**
     * Shared by all instances; parseValue uses it to recognise date filter values.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
	    "yyyy-MM-dd");

    /**
     * This Collection holds all the values which we will use to create the
     * actual phrase. The values will be inserted into the narrativeTemplate to
     * create the final phrase
     */
    private Map<String, String> values;

    /**
     * This Collection holds all the templates in the phrase group
     */
    private Map<String, String> narrativeTemplates;

    /**
     * Maintain a list of all the phrases we want to generate
     * 
     * This is needed since there can be multiple 'non-trigger' type phrases
     * (like driver phrase)
     */
    private List<PhraseGenerator> phraseGenerators;

    protected NarrativePhraseContext ctx;
    /**
     * We need to be able to specify a particular format for row and column
     * labels
     */
    private DataFormatter columnFormat = null;
    private DataFormatter rowFormat = null;
    protected List<ChartFieldBean> metrics;
    protected List<ChartFieldBean> dimensions;

    protected List<ChartFieldBean> columnFields;
    protected List<ChartFieldBean> rowFields;
    protected List<ChartFieldBean> colourFields;

    protected boolean isBasedOnVariance = false;
    protected boolean isBasedOnChangeInProportion = false;

    protected boolean hasSetAnalysis = false;
    /**
     * These sets and the two lists below are filled lazily by initializeDimCompareParameterSet.
     */
    private Set<Integer> setFieldIds = new HashSet<Integer>();
    private Set<Integer> setFilterFieldIds = new HashSet<Integer>();
    protected List<String> setEntities = new ArrayList<String>();
    private List<String> setDates = new ArrayList<String>();
    /**
     * Filled from dimensions only while empty, so a subclass that fills it first keeps its own
     * names.
     */
    protected List<String> dimensionNames = new ArrayList<String>();

    public NarrativeDataGenerator(NarrativePhraseContext ctx) {
	this.ctx = ctx;

	values = new HashMap<String, String>();
	narrativeTemplates = new HashMap<String, String>();
	phraseGenerators = new ArrayList<PhraseGenerator>();
	columnFields = new ArrayList<ChartFieldBean>();
	rowFields = new ArrayList<ChartFieldBean>();
	colourFields = new ArrayList<ChartFieldBean>();
	metrics = new ArrayList<ChartFieldBean>();
	dimensions = new ArrayList<ChartFieldBean>();

	hasSetAnalysis = !ctx.getChartObject().getSetFields().isEmpty();
	// flag variance based charts, and whether any variance is a change in proportion
	ChartVarianceFieldBean chartVarianceFieldBean = null;
	// Any field with a variance UUID marks the chart as variance based. The guard keeps the
	// proportion flag true once one change-in-proportion variance is found, whatever the field
	// order.
	for (ChartFieldBean cfb : ctx.getChartObject().getAllChartFieldsIdMap().values()) {
	    if (cfb.getChartVarianceFieldUUID() != null) {
		isBasedOnVariance = true;
		chartVarianceFieldBean = ctx.getChartObject().getVarianceField(cfb.getChartVarianceFieldUUID());
		if (!isBasedOnChangeInProportion) {
		    isBasedOnChangeInProportion =
			    ChartVarianceFieldBean.VarianceType.CHANGEINPROPORTION == chartVarianceFieldBean.getVarianceType();
		}
	    }
	}
    }

    /**
     * Derived class should call this in its setup method to create an address
     * line based on trellis column fields
     */
    public void addTrellisColumnFields() {

	// Each call appends, so calling a setup method twice duplicates fields. The order of these
	// calls sets the order of dimensions, whose first title becomes dimensionNames.get(0) in
	// contribution phrases.
	for (ChartFieldBean cfb : ctx.getTrellisColumnFieldBeans()) {

	    if (cfb.isFieldMeasure(ctx.getRwb())) {
		metrics.add(cfb);
	    } else {
		dimensions.add(cfb);
	    }
	    columnFields.add(cfb);
	}
    }

    /**
     * Derived class should call this in its setup method to create an address
     * line based on trellis row fields
     */
    public void addTrellisRowFields() {

	for (ChartFieldBean cfb : ctx.getTrellisRowFieldBeans()) {

	    if (cfb.isFieldMeasure(ctx.getRwb())) {
		metrics.add(cfb);
	    } else {
		dimensions.add(cfb);
	    }
	    rowFields.add(cfb);
	}
    }

    /**
     * Derived class should call this in its setup method to create an address
     * line based on trellis colour fields
     */
    public void addTrellisColourFields() {

	for (ChartFieldBean cfb : ctx.getTrellisColourFieldBeans()) {

	    if (cfb.isFieldMeasure(ctx.getRwb())) {
		metrics.add(cfb);
	    } else {
		dimensions.add(cfb);
	    }
	    colourFields.add(cfb);
	}
    }

    /**
     * again for X/Y fields
     */
    public void addXYFields() {

	// X fields go to columnFields and Y fields to rowFields. Each field also goes into metrics or
	// dimensions, depending on whether it is a measure.
	for (ChartFieldBean cfb : ctx.getChartFieldBeansForLocation("X")) {

	    if (cfb.isFieldMeasure(ctx.getRwb())) {
		metrics.add(cfb);
	    } else {
		dimensions.add(cfb);
	    }
	    columnFields.add(cfb);
	}

	for (ChartFieldBean cfb : ctx.getChartFieldBeansForLocation("Y")) {

	    if (cfb.isFieldMeasure(ctx.getRwb())) {
		metrics.add(cfb);
	    } else {
		dimensions.add(cfb);
	    }
	    rowFields.add(cfb);
	}
    }

    /**
     * classes can add whatever they need to
     */
    public void setupFields() {

    }

    /**
     * add a phrase generator for each analytic field that is of interest
     */
    public void addTrendPhraseGenerators() {

	Set<String> uuids = new HashSet<String>();
	TreeMap<Integer, List<NarrativeTrendDetailData>> dataLists =
		new TreeMap<Integer, List<NarrativeTrendDetailData>>();
	for (ChartAnalyticFieldBean cafb : this.ctx.getAnalyticFields()) {
	    uuids.add(cafb.getChartAnalyticFieldUUID());
	}
	collectTrendDetails(uuids, dataLists);
	// Cleared so the variance pass does not look up the analytic uuids again. Both passes merge
	// into the same dataLists.
	uuids.clear();
	for (ChartVarianceFieldBean cafb : this.ctx.getVarianceFields()) {
	    uuids.add(cafb.getChartVarianceFieldUUID());
	}
	collectTrendDetails(uuids, dataLists);

	int cnt = 0;
	for (Map.Entry<Integer, List<NarrativeTrendDetailData>> dataList : dataLists.entrySet()) {
	    List<NarrativeTrendDetailData> nars = dataList.getValue();
	    for (NarrativeTrendDetailData nar : nars) {
		addPhraseGenerator(new TrendPhraseGenerator(ctx).setTrendDetailData(nar));
	    }
	    cnt += nars.size();
	    // The cap is checked only after a whole priority group is added, so more than four phrases
	    // can result: groups of 3 and 5 give 8. TreeMap iterates keys in ascending order, so lower
	    // priority numbers come first.
	    if (cnt >= 4) {
		break;
	    }
	}
    }

    /**
     * find the interesting trend details for each uuid and add them
     * to the priority section in the datalists,
     * 
     * The idea is to collect all the trends together
     * so that they can be sorted by priority before truncating
     * 
     * @param uuids
     * @param dataLists
     */
    private void collectTrendDetails(Set<String> uuids,
		TreeMap<Integer, List<NarrativeTrendDetailData>> dataLists) {
	int priority;
	// The uuids come from a HashSet, so within one priority the order of details from different
	// uuids is not fixed. A null list from the chart object is skipped.
	for (String uuid : uuids) {
	    List<NarrativeTrendDetailData> dataList = this.ctx.getChartObject().getNarrativeTrendDetailData(uuid);
	    if (dataList != null) {
		for (NarrativeTrendDetailData nar : dataList) {
		    if (nar.isOfInterest()) {
			priority = TrendPhraseGenerator.getDisplayPriority(nar.getInfoVariable());
			if (!dataLists.containsKey(priority)) {
			    dataLists.put(priority, new ArrayList<NarrativeTrendDetailData>());
			}
			dataLists.get(priority).add(nar);
		    }
		}
	    }
	}
    }

    /**
     * This will hold the logic related to processing the data, running
     * functions etc that are needed
     */
    public abstract void runGenerator();

    public abstract boolean supportsDataSet();

    /**
     * Add value to the values collection
     * 
     *            This can be used to do a StrSubstitutor replace on a narrative
     *            template
     * 
     * @param key
     * @param value
     */
    public void addValue(String key, String value) {
	// Keys are referenced in templates as ${key}, and a later put replaces the earlier value. A
	// placeholder with no matching key is left in the text unchanged.
	this.values.put(key, value);
    }

    /**
     * Add any number of basic strings to the 'map'.. just add a key and the
     * value
     * 
     * @param key
     * @param value
     */
    public void addString(String key, String value) {
	// The key becomes the narrative type of the resulting phrase, and reusing a key replaces the
	// template.
	this.narrativeTemplates.put(key, value);
    }

    public void addPhraseGenerator(PhraseGenerator phraseGenerator) {
	phraseGenerators.add(phraseGenerator);
    }

    /**
     * return the list of the actual phrases after substituting values into the
     * templates
     * 
     * @return List(of NarrativePhraseModel)
     */
    public List<NarrativePhraseModel> getPhrases() {

	List<NarrativePhraseModel> phraseList = new ArrayList<NarrativePhraseModel>();
	// runGenerator must run first, since it fills the values and templates that the substitution
	// below reads. Any exception is logged and the phrases built so far are returned, so a failure
	// yields a partial or empty list rather than a throw.
	try {

	    // the run adds values which we need to substitute into the phrase
	    runGenerator();

	    // automagically add any trend phrases
	    addTrendPhraseGenerators();

	    // create the phrases by substituting the values in the templates
	    for (String type : this.narrativeTemplates.keySet()) {
		// narrativeTemplates is a HashMap, so template phrases come out in no fixed order. They
		// always precede the generator phrases.
		NarrativePhraseModel phrase = createPhraseModel(type, narrativeTemplates.get(type));
		phraseList.add(phrase);
	    }

	    // 'non-trigger' phrases (like driver) could provide phrases
	    for (PhraseGenerator phraseGenerator : phraseGenerators) {
		if (phraseGenerator.getPhrase() != null) {
		    phraseList.add(phraseGenerator.getPhrase());
		}
	    }

	} catch (Exception e) {
	    logger.error("Error: running narrative phrase generator ", e);
	}
	return phraseList;
    }

    /**
     * Compare two numbers
     * 
     * @param n1
     * @param n2
     * @return +1 if n1 > n2 0 if n1 == n2 -1 if n1 < n2, 0 if either is null
     */
    public int compareNumbers(Number n1, Number n2) {
	if (n2 == null || n1 == null) {
	    return 0;
	} else {
	    // Going through toString compares by numeric value across types, so Integer 2 and Double
	    // 2.0 compare equal. A NaN or infinite Double throws NumberFormatException here. A null
	    // argument returns 0, which cannot be told apart from equal.
	    return new BigDecimal(n1.toString()).compareTo(new BigDecimal(n2.toString()));
	}
    }

    /**
     * Subtract two numbers
     * 
     * @param n1
     * @param n2
     * @return n1 - n2
     */
    public BigDecimal subtract(Number n1, Number n2) {
	// Both arguments must be non-null; unlike compareNumbers there is no null guard.
	return new BigDecimal(n1.toString()).subtract(new BigDecimal(n2.toString()));
    }

    /**
     * Create a phrase model object out of the narrative template and the data
     * that we have
     * 
     * @param type
     * @param narrativeTemplate
     * @return the phrase model
     */
    private NarrativePhraseModel createPhraseModel(String type, String narrativeTemplate) {

	// do the substitution that we need
	StrSubstitutor sub = new StrSubstitutor(values);
	NarrativePhraseModel phrase = new NarrativePhraseModel();
	// A new substitutor for each phrase reads the values map as it stands when the phrases are
	// built.
	phrase.setNarrative(sub.replace(narrativeTemplate));
	phrase.setChartId(ctx.getChartId());
	phrase.setNarrativeType(type);
	return phrase;
    }

    /**
     * Add description phrase. Derive class implement its own addDescription in
     * setupFields if needed
     */
    public void addDescription() {
	DescriptionPhraseGenerator gen = new DescriptionPhraseGenerator(ctx);
	for (ChartFieldBean dim : dimensions) {
	    gen.addDimension(ctx.getFieldTitle(dim));
	}
	for (ChartFieldBean metric : metrics) {
	    gen.addMetric(ctx.getFieldTitle(metric));
	}
	for (ChartSetFieldBean setField : ctx.getChartObject().getSetFields()) {
	    for (ReportFilterBean rfb : setField.getSetFilters()) {
		// Filters without list elements add no set entity.
		if (rfb.getListElements() == null) {
		    continue;
		} else {
		    for (String elm : rfb.getListElements()) {
			gen.addSetEntity(elm);
		    }
		}
	    }
	}
	addPhraseGenerator(gen);
    }

    /**
     * Add top N phrase.
     * 
     * @param topN
     *            the number of top n values
     * @param values
     *            the values helpers to apply percentage calculation to
     */
    public void addTopNPhrase(Integer topN, List<ValueHelper> values,
		String metric,
		String dimensionPlural) {
	// The first topN entries are taken as the top, so values must already be ordered, and topN
	// must not exceed values.size(), or get(i) throws. Absolute values are summed, so negative
	// values count toward the share. The two flags record whether any value of each sign was seen.
	BigDecimal topNValue = Const.BDZERO;
	BigDecimal totalValue = BigDecimal.ZERO;
	boolean isPositive = false;
	boolean isNegative = false;
	for (ValueHelper helper : values) {

	    if (!isPositive && helper.value.compareTo(BigDecimal.ZERO) > 0) {
		isPositive = true;
	    }
	    if (!isNegative && helper.value.compareTo(BigDecimal.ZERO) < 0) {
		isNegative = true;
	    }
	    totalValue = totalValue.add(helper.value.abs());
	}

	// If total number is zero - no need to generate
	if (totalValue.compareTo(BigDecimal.ZERO) == 0) {
	    // An empty list, or one whose values are all zero, yields no phrase.
	    return;
	}

	TopNPhraseGenerator topNGenerator = new TopNPhraseGenerator(ctx);

	// Apply top N values percentage to total
	for (int i = 0; i < topN; i++) {
	    topNValue = topNValue.add(values.get(i).value.abs());
	    topNGenerator.addEntityName(values.get(i).entityValue);
	}

	// Dividing to scale 2 before multiplying gives whole-percent steps: 50 of 150 gives 0.33,
	// shown as 33.00.
	topNGenerator.setPercent(topNValue
		// Get percent
		.divide(totalValue, 2, RoundingMode.HALF_UP)
		.multiply(new BigDecimal(100)))
		.setMetricName(metric)
		.setDimensionNamePlural(dimensionPlural)
		.setPositiveNegative(isPositive, isNegative);
	addPhraseGenerator(topNGenerator);
    }

    /**
     * Get average of the given values and number
     * 
     * @param values
     * @param size
     * @return the average
     */
    public BigDecimal getAverage(BigDecimal values, Integer size) {
	// The result keeps five more decimal places than the sum: 10.00 over 3 gives 3.3333333.
	return DecimalUtil.divide(values, new BigDecimal(size.intValue()), values.scale() + 5, RoundingMode.HALF_UP);
    }

    /**
     * @param helpers
     * @param average
     * @return the standard deviation of the helper values
     */
    public Double getStandardDeviation(List<ValueHelper> helpers, BigDecimal average) {
	// Take each difference from the mean value and square it, then squared
	// differences added up
	BigDecimal varianceAgainstMeanSum = BigDecimal.ZERO;
	// This is the population standard deviation, dividing by n rather than n - 1. Values 2 and 4
	// with average 3 give (1 + 1) / 2 = 1, so 1.0. The result passes through double, so any
	// precision beyond double is lost.
	for (ValueHelper helper : helpers) {
	    BigDecimal diff = helper.value.subtract(average);
	    varianceAgainstMeanSum = varianceAgainstMeanSum.add(diff.multiply(diff));
	}

	// Average the difference
	BigDecimal varianceAvg = DecimalUtil
		.divide(varianceAgainstMeanSum,
			new BigDecimal(helpers.size()),
			varianceAgainstMeanSum.scale() + 5,
			RoundingMode.HALF_UP);

	// Obtain the square root of average variance to get standard deviation
	return Math.sqrt(varianceAvg.doubleValue());
    }

    /**
     * Add contribution change phrases for a give values
     * 
     * @param values
     *            the values
     */
    protected void addContributionChanges(List<ValueHelper> values, DataFormatter df) {
	// Sorts the caller's list in place: first by absolute value for the ranking, then by
	// proportional change, which is the order left on return. Every proportionalChange must be
	// non-null for that second sort.
	if (values.isEmpty()) {
	    return;
	}
	// Sort biggest number first
	Collections.sort(values, new AbsValueHelperComparator());
	initializeDimCompareParameterSet();

	List<String> metrics = new ArrayList<String>();
	List<String> setFieldDimensions = new ArrayList<String>();
	// setFieldIds is a HashSet, so with several set fields metrics.get(0) is whichever id iterates
	// first. dimensionNames, metrics and setFieldDimensions must each be non-empty, since get(0)
	// is called on each for every value.
	for (Integer fieldId : setFieldIds) {
	    metrics.add(ctx.getReportFieldName(fieldId));
	}
	for (Integer fieldId : setFilterFieldIds) {
	    setFieldDimensions.add(ctx.getReportFieldName(fieldId));
	}

	BigDecimal varianceSum = BigDecimal.ZERO;
	for (ValueHelper value : values) {
	    varianceSum = varianceSum.add(value.value.abs());
	}

	// The quotient keeps the scale of the sum, so the average is rounded to the values' precision:
	// a sum of 10 over 3 gives 3.
	BigDecimal average = varianceSum.divide(new BigDecimal(values.size()), RoundingMode.HALF_UP);

	Integer ranking = 1;
	ContributionChangePhraseGenerator phraseGenerator = null;
	// Ranks start at 1 for the largest absolute value. Equal magnitudes keep their prior order
	// because Collections.sort is stable.
	for (ValueHelper value : values) {
	    phraseGenerator =
			new ContributionChangePhraseGenerator(ctx)
				.setEntityName(value.entityValue);
	    addPhraseGenerator(phraseGenerator
		    .setVarianceRank(ranking++)
		    .setRelativeChange(value.proportionalChange)
		    .setVarianceValue(formatValue(value.value, df))
		    .setAverage(formatValue(average, df))
		    .addDimension(dimensionNames.get(0))
		    .addMetric(metrics.get(0))
		    .setSetEntities(setEntities)
		    .setSetDates(setDates)
		    .addSetDimension(setFieldDimensions.get(0)));
	}

	// Sort by biggest proportional change first
	Collections.sort(values, new ProportionalChangeValueHelperComparator());
	// A single value gets no proportional phrase. The top entry gets rank 1 only if its change is
	// zero or more, and the bottom entry gets rank 2 only if its change is below zero, so
	// all-positive data yields only rank 1.
	if (values.size() > 1) {
	    // Check if there is positive change
	    ValueHelper vh = values.get(0);
	    if (vh.proportionalChange.compareTo(BigDecimal.ZERO) >= 0) {
		phraseGenerator =
			    new ContributionChangePhraseGenerator(ctx).setEntityName(vh.entityValue);
		phraseGenerator = phraseGenerator
			    .setProportionalRank(1)
			    .setRelativeChange(vh.proportionalChange)
			    .setVarianceValue(formatValue(vh.value, df));
		addPhraseGenerator(phraseGenerator);
	    }

	    // Check if there is negative change
	    vh = values.get(values.size() - 1);
	    if (vh.proportionalChange.compareTo(BigDecimal.ZERO) < 0) {
		phraseGenerator =
			    new ContributionChangePhraseGenerator(ctx).setEntityName(vh.entityValue);
		phraseGenerator = phraseGenerator
			    .setProportionalRank(2)
			    .setRelativeChange(vh.proportionalChange)
			    .setVarianceValue(formatValue(vh.value, df));
		addPhraseGenerator(phraseGenerator);
	    }
	}
    }

    /**
     * Add comparison descriptions
     */
    protected void addComparisonDescriptions() {
	initializeDimCompareParameterSet();
	ComparisonDescriptionGenerator phraseGenerator = new ComparisonDescriptionGenerator(ctx);
	for (String value : setEntities) {
	    phraseGenerator.addEntityValue(value);
	}
	for (String value : setDates) {
	    phraseGenerator.addDateValue(value);
	}
	// setMetric is called once per id, so with several set fields the last in HashSet order wins.
	// The same holds for the set field dimension below.
	for (Integer fieldId : setFieldIds) {
	    phraseGenerator.setMetric(ctx.getReportFieldName(fieldId));
	}
	for (Integer fieldId : setFilterFieldIds) {
	    phraseGenerator.setSetFieldDimension(ctx.getReportFieldName(fieldId));
	}
	for (String dimensionName : dimensionNames) {
	    phraseGenerator.addDimension(dimensionName);
	}

	phraseGenerator.setIsVariance(isBasedOnVariance);
	phraseGenerator.setVarianceTypeProportional(isBasedOnChangeInProportion);
	addPhraseGenerator(phraseGenerator);
    }

    public DataFormatter getColumnFormat() {
	return columnFormat;
    }

    public void setColumnFormat(DataFormatter columnFormat) {
	this.columnFormat = columnFormat;
    }

    public DataFormatter getRowFormat() {
	return rowFormat;
    }

    public void setRowFormat(DataFormatter rowFormat) {
	this.rowFormat = rowFormat;
    }

    public void setRowFormatFromChartFieldBean(ChartFieldBean cfb) {
	this.rowFormat = ctx.getFormatter(ChartUtil.getReportFieldForChartField(ctx.getRwb(), cfb, ctx.getChartId()));
    }

    public void setColumnFormatFromChartFieldBean(ChartFieldBean cfb) {
	this.columnFormat = ctx.getFormatter(ChartUtil.getReportFieldForChartField(ctx.getRwb(), cfb, ctx.getChartId()));
    }

    public DataFormatter getDataFormatterWithChartField(ChartFieldBean cfb) {
	return ctx.getFormatter(ChartUtil.getReportFieldForChartField(ctx.getRwb(), cfb, ctx.getChartId()));
    }

    public String formatRow(Object value) {
	return formatValue(value, this.rowFormat);
    }

    public String formatColumn(Object value) {
	return formatValue(value, this.columnFormat);
    }

    public boolean isVarianceField(ChartFieldBean fld) {
	return fld.getChartVarianceFieldUUID() != null;
    }

    public boolean isBiggerThanZero(BigDecimal value) {
	return value.compareTo(BigDecimal.ZERO) > 0;
    }

    public boolean isZero(BigDecimal value) {
	return value.compareTo(BigDecimal.ZERO) == 0;
    }

    public boolean isPositiveValue(BigDecimal value) {
	// Zero counts as positive here, unlike isBiggerThanZero.
	return value.compareTo(BigDecimal.ZERO) >= 0;
    }

    public boolean isFieldAveraged(ChartFieldBean cfb) {
	return "AVG".equals(ctx.getAggType(cfb));
    }

    /**
     * Helper to preserve custom formatters
     *
     * @param value
     * @param formatter
     * @return the formatted value
     */
    public String formatValue(Object value, DataFormatter formatter) {

	if (value == null) {
	    return "";
	}

	if (formatter == null) {
	    return value.toString();
	}

	String formattedValue = null;
	if (value instanceof Date
		    && formatter.getCustomFormatter() instanceof DatePartFormatter) {

	    // check if custom format is just 'YEAR'
	    String customFormatString =
			(String) formatter
				.getCustomFormatter()
				.getParameterValue("FORMAT");

	    formattedValue = formatter.formatValue(value, 2);

	    // A null or YEAR format already shows the year. Any other date part gets the four-digit
	    // year and a space in front.
	    if ("YEAR".equals(customFormatString) || customFormatString == null) {
		// as is - it will be fine
	    } else {
		// need to clarify the year
		SimpleDateFormat year = new SimpleDateFormat("yyyy");
		String yearStr = year.format((Date)value);
		formattedValue = yearStr + " " + formattedValue;
	    }
	} else {

	    // Most basic - try to format using data formatter
	    formattedValue = formatter.formatValue(value, 2);

	    // When the formatter yields nothing for a Date, fall back to day, short month name and
	    // year.
	    if (formattedValue == null && value instanceof Date) {
		formattedValue = new SimpleDateFormat("dd MMM yyyy").format(value);
	    }
	}
	if (formattedValue == null) {
	    formattedValue = value.toString();
	}
	return formattedValue;
    }

    /**
     * Value object to facilitate comparison and calculation of value-related
     * information
     */
    protected class ValueHelper {
	/**
	 * Only this getter turns a null value into zero. The comparators and the sums in this class
	 * read the field directly, so value must be set before they run.
	 */
	public BigDecimal getValue() {
	    if (this.value == null) {
		return Const.BDZERO;
	    } else {
		return this.value;
	    }
	}

	public void setValue(BigDecimal value) {
	    this.value = value;
	}

	public BigDecimal value;
	public BigDecimal proportionalChange;
	public String formattedValue;
	public String entityValue;
	public String rowValue;
	public String columnValue;
	public String type;
	public RegularTimePeriod timePeriod;
	public DataFormatter formatter;
	public BigDecimal previousValue;
	public String previousEntity;
	public BigDecimal difference;

	public String columnValue2 = null;
	public String rowValue2 = null;
    }

    /**
     * Helper comparator class to order the value helpers
     * 
     * This ensures that they are ordered in descending order of their absolute value
     */
    protected class AbsValueHelperComparator implements Comparator<ValueHelper> {
	@Override
	public int compare(ValueHelper value1, ValueHelper value2) {
	    // Order numbers in descending order
	    return value2.value.abs().compareTo(value1.value.abs());
	}
    }

    /**
     * Helper comparator class to order the value helpers
     * 
     * This ensures that they are ordered in descending order of their proportional change
     */
    protected class ProportionalChangeValueHelperComparator implements Comparator<ValueHelper> {
	@Override
	public int compare(ValueHelper value1, ValueHelper value2) {
	    // Order numbers in descending order
	    return value2.proportionalChange.compareTo(value1.proportionalChange);
	}
    }

    protected void addReasonPhraseGenerator() {
	addPhraseGenerator(new ReasonPhraseGenerator(ctx));
    }

    protected void addComparisonReasonPhraseGenerator() {
	ComparisonReasonPhraseGenerator phraseGenerator = new ComparisonReasonPhraseGenerator(ctx);
	initializeDimCompareParameterSet();
	for (String value : setEntities) {
	    phraseGenerator.addEntityValue(value);
	}
	for (String value : setDates) {
	    phraseGenerator.addDateValue(value);
	}
	for (Integer fieldId : setFieldIds) {
	    phraseGenerator.setMetric(ctx.getReportFieldName(fieldId));
	}
	for (String dimensionName : dimensionNames) {
	    phraseGenerator.addDimension(dimensionName);
	}

	addPhraseGenerator(phraseGenerator);
    }

    protected void addMetricComparisonReasonPhraseGenerator() {
	MetricComparisonReasonPhraseGenerator phraseGenerator =
		    new MetricComparisonReasonPhraseGenerator(ctx);
	for (ChartFieldBean metric : metrics) {
	    phraseGenerator.addMetric(ctx.getFieldTitle(metric));
	}
	for (ChartFieldBean dimension : dimensions) {
	    phraseGenerator.addDimension(ctx.getFieldTitle(dimension));
	}
	phraseGenerator.setDimSize(dimensions.size());
	phraseGenerator.setMetricSize(metrics.size());
	addPhraseGenerator(phraseGenerator);
    }

    /**
     * Add top N variance phrase.
     * 
     * @param topN
     *            the number of top n values
     * @param values
     *            the values helpers to apply percentage calculation to
     */
    public void addTopNVariancePhrase(Integer topN, List<ValueHelper> values) {
	BigDecimal topNValue = BigDecimal.ZERO;
	BigDecimal totalValue = BigDecimal.ZERO;
	TopNProportionVariancePhraseGenerator topNVarianceGenerator = new TopNProportionVariancePhraseGenerator(ctx);

	// Apply top N values percentage to total
	for (int i = 0; i < values.size(); i++) {
	    ValueHelper helper = values.get(i);
	    totalValue = totalValue.add(helper.value.abs());

	    // Unlike addTopNPhrase, the loop is bounded by the list size, so a topN beyond it takes
	    // every entry. Entities are added before the zero-total check, and an all-zero list
	    // discards the generator unused.
	    if (i < topN) {
		topNValue = topNValue.add(helper.value.abs());
		// Keep entities that are part of top N
		topNVarianceGenerator.addEntity(helper.entityValue);
	    }
	}
	// If total number is zero - no need to generate
	if (totalValue.compareTo(BigDecimal.ZERO) == 0) {
	    return;
	}

	// Get percent
	BigDecimal percent =
		    topNValue
			    .divide(totalValue, 2, RoundingMode.HALF_UP)
			    .multiply(new BigDecimal(100));

	// Figure dimensions and metrics
	initializeDimCompareParameterSet();
	// metrics and setFieldDimensions must be non-empty for the get(0) calls below.
	List<String> metrics = new ArrayList<String>();
	List<String> setFieldDimensions = new ArrayList<String>();
	for (Integer fieldId : setFieldIds) {
	    metrics.add(ctx.getReportFieldName(fieldId));
	}
	for (Integer fieldId : setFilterFieldIds) {
	    setFieldDimensions.add(ctx.getReportFieldName(fieldId));
	}

	// Initialize generator with necessary information
	topNVarianceGenerator
		.setPercent(percent)
		.addSetDimension(setFieldDimensions.get(0))
		.setSetDates(setDates)
		.setSetEntities(setEntities)
		.addMetric(metrics.get(0));
	addPhraseGenerator(topNVarianceGenerator);
    }

    /**
     * Populate dimensionNames, setEntities, setDates, setFieldIds and setFilterFieldIds
     */
    protected void initializeDimCompareParameterSet() {
	// Get the base dimension
	if (dimensionNames.isEmpty()) {
	    for (ChartFieldBean cfb : dimensions) {
		dimensionNames.add(ctx.getFieldTitle(cfb));
	    }
	}

	// id -> field bean
	Map<String, ChartFieldBean> fields = ctx.getChartObject().getAllChartFieldsIdMap();

	// This block runs only while all four collections are still empty, so a later call does not
	// append the set entities and dates again.
	if (setFieldIds.isEmpty()
			&& setFilterFieldIds.isEmpty()
			&& setEntities.isEmpty()
			&& setDates.isEmpty()
			) {
	    List<ReportFilterBean> validFilters = new ArrayList<ReportFilterBean>();
	    Set<String> comparableSetFields = new HashSet<String>();
	    // For a change-in-proportion variance, only the two set fields compared by the colour
	    // field's variance are kept. If none match, comparableSetFields stays empty and every set
	    // field is used.
	    if (isBasedOnChangeInProportion) {
		ChartFieldBean colourField =
			    ctx
				    .getChartObject()
				    .getColourField(ctx.getRwb().isPivot());
		if (colourField != null) {
		    for (ChartVarianceFieldBean variance : ctx.getChartObject().getVarianceFields()) {
			if (variance.getChartVarianceFieldUUID().equals(colourField.getChartVarianceFieldUUID())) {
			    // fields is keyed by id, and each variance names the two entity ids it compares;
			    // the set field UUIDs of those two fields are the ones kept.
			    comparableSetFields.add(fields.get(variance.getEntityId1()).getChartSetFieldUUID());
			    comparableSetFields.add(fields.get(variance.getEntityId2()).getChartSetFieldUUID());
			}
		    }
		}
	    }

	    // Iterate through set fields
	    for (ChartSetFieldBean csfb : ctx.getChartObject().getSetFields()) {
		if (comparableSetFields != null
				    && !comparableSetFields.isEmpty()
				    && !comparableSetFields.contains(csfb.getChartSetFieldUUID())) {
		    continue;
		}
		setFieldIds.add(csfb.getFieldId());
		for (ReportFilterBean rfb : csfb.getSetFilters()) {
		    setFilterFieldIds.add(rfb.getFieldId());
		    validFilters.add(rfb);
		}
	    }

	    // A filter whose data type code is "DATE" feeds setDates, and any other filter feeds
	    // setEntities. Values go through parseValue first, so a yyyy-MM-dd string reaches the
	    // formatter as a Date.
	    for (ReportFilterBean rfb : validFilters) {
		// Look up the field template of the filter's field
		Integer fieldTemplateId = ctx.getRwb().getFields().get(rfb.getFieldId()).getFieldTemplateId();
		// NOTE: the data type code differentiates the filter type
		// (e.g. TEXT or DATE)
		ReportFieldTemplateBean fieldTemplate =
			    ctx.getRwb().getReportFieldTemplates().get(fieldTemplateId);

		DataFormatter formatter = ctx.getFormatter(rfb.getFieldId());

		if (!"DATE".equals(fieldTemplate.getDataTypeCode())) {
		    // Work on entities
		    if (rfb.isInList()) {
			// Work with entities between those (e.g. 100, 200, and
			// 300)
			for (String listElement : rfb.getListElements()) {
			    this.setEntities.add(formatValue(parseValue(listElement), formatter));
			}
		    } else {
			// Work with non-list entity (e.g. 100)
			this.setEntities.add(formatValue(parseValue(rfb.getValueDataOne()), formatter));
		    }
		} else {
		    // Work on dates
		    if (rfb.isInList()) {
			// Work with particular dates
			for (String listElement : rfb.getListElements()) {
			    this.setDates.add(formatValue(parseValue(listElement), formatter));
			}
		    } else if (rfb.isBetween()) {
			// Work with dates between an interval
			this.setDates.add(formatValue(parseValue(rfb.getValueDataOne()), formatter));
			// A between filter adds two consecutive entries to setDates, value one then value two.
			this.setDates.add(formatValue(parseValue(rfb.getValueDataTwo()), formatter));
		    } else {
			// Work with non-list filter (e.g. greater than date)
			this.setDates.add(formatValue(parseValue(rfb.getValueDataOne()), formatter));
		    }
		}
	    }
	}
    }

    /**
     * Parse a yyyy-MM-dd date, falling back to the raw string
     */
    private Object parseValue(String value) {
	Object retObject;
	try {
	    // parse reads from the start of the string and need not consume all of it, and the shared
	    // format is lenient, so out-of-range fields roll over instead of failing. A value such as
	    // "100" throws ParseException and is kept as the raw string.
	    retObject = dateFormat.parse(value);
	} catch (ParseException pe) {
	    retObject = value;
	}
	return retObject;
    }

    /**
     * Subtract two numbers based on the format
     * 
     * @param n1
     * @param n2
     * @param format
     *            - down rounding from 3.1 to 3.0 (if the precision setting is 0
     *            digits)
     * @return the subtraction of n1 and n2, or null if the format is not numeric
     */
    protected BigDecimal calDifferenceByFormat(BigDecimal n1,
		BigDecimal n2,
		DataFormatter format) {
	if (format.getCustomFormatter() instanceof NumericFormatter) {
	    NumericFormatter nf = (NumericFormatter) format.getCustomFormatter();
	    int precision = nf.getDecimalPlaces();
	    int mode = nf.getRoundingMode();
	    // Each operand is rounded to the formatter's decimal places before subtracting, so the
	    // difference matches the displayed numbers. With 0 places and half-up rounding, 3.1 minus
	    // 2.6 gives 3 - 3 = 0 rather than 0.5.
	    return n1.setScale(precision, mode).subtract(n2.setScale(precision, mode));
	}
	// Callers must handle null whenever the formatter is not numeric.
	return null;
    }
}

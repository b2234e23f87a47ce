package com.brinorix.mi.util;

/**
 * Made-up data shown while a report is edited (run mode EditReportDummyData), instead of a query.
 */
public interface DummyDataSet extends DataSet {
}

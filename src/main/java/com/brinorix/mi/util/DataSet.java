package com.brinorix.mi.util;

/**
 * The data a report run produced, as its generator returned it: the rows of a query
 * (ResultSetDataSet), an OLAP result (OlapDataSet), dummy data, or a wrapper around another data
 * set (CacheDataSet, XmlDocDataSet).
 */
public interface DataSet {
}

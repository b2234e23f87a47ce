/*
 * Wraps another DataSet and exposes it only through getOriginal; it holds no XML of its own.
 */
package com.brinorix.mi.util;

/**
 * A data set delivered as an XML document, over the data set it was made from.
 */
public class XmlDocDataSet implements DataSet {

	private final DataSet original;

	public XmlDocDataSet(DataSet original) {
		this.original = original;
	}

	/** The data set the document was made from */
	public DataSet getOriginal() {
		return original;
	}
}

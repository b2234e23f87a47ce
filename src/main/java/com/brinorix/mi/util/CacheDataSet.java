/*
 * Wraps a data set taken from the report data cache; the original is kept unchanged, and the time
 * it was stored is added.
 */
package com.brinorix.mi.util;

/**
 * A data set served from the report data cache instead of a new query, with the time it was kept.
 */
public class CacheDataSet implements DataSet {

	private final DataSet original;
	private final long cachedTime;

	public CacheDataSet(DataSet original, long cachedTime) {
		this.original = original;
		this.cachedTime = cachedTime;
	}

	/** The data set as its query produced it */
	public DataSet getOriginal() {
		return original;
	}

	/** When it was kept (milliseconds since 1970) */
	public long getCachedTime() {
		return cachedTime;
	}
}

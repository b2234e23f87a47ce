/*
 * Keeps process-wide counts of prepared statement cache use in a single instance that every
 * connection reports to. Each call is synchronized because many connections report at once. hits,
 * misses and evictions are totals since the last reset, while cached is a running level that rises
 * on each cached miss and falls on each eviction or close. For example, 5 misses of which 3 were
 * cached, then 1 eviction, leave cached at 2.
 */
package com.brinorix.util;

import java.util.ArrayList;

/**
 * Counts how the per-connection prepared statement caches are used: statements found in a cache
 * (hits), statements that had to be prepared (misses) and statements pushed out of a full cache
 * (evictions). The counts are reported by the heartbeat event of StatementMonitorTask.
 */
public class StatementMonitor {

	/** The single instance */
	private static final StatementMonitor INSTANCE = new StatementMonitor();

	/**
	 * These three start again from zero on each getHeartbeatStats(true).
	 */
	private long hits = 0;
	private long misses = 0;
	private long evictions = 0;
	/** Statements held in all caches now; not reset */
	private long cached = 0;

	private StatementMonitor() {
	}

	/**
	 * Gets the single instance
	 */
	public static StatementMonitor instance() {
		return INSTANCE;
	}

	/** A statement was found in a connection's cache */
	public synchronized void statementHit() {
		hits++;
	}

	/** A statement was prepared; cachedNow tells if it was put in the cache */
	public synchronized void statementMiss(boolean cachedNow) {
		misses++;
		if (cachedNow) {
			cached++;
		}
	}

	/** A cached statement was pushed out of a full cache */
	public synchronized void statementEvicted() {
		evictions++;
		// An evicted statement leaves the cache, so the level drops by one along with the count.
		cached--;
	}

	/** Cached statements were closed with their connection */
	public synchronized void statementsClosed(int count) {
		// count is the number of cached statements the closed connection held, and they all leave
		// the level at once.
		cached -= count;
	}

	/**
	 * Gets the counts since the last reset
	 * 
	 * @param reset		True to start the counts again from zero
	 * @return	Pairs StatementCacheHits, StatementCacheMisses, StatementCacheEvictions,
	 * 			StatementsCached
	 */
	public synchronized ArrayList<KeyValuePair> getHeartbeatStats(boolean reset) {
		ArrayList<KeyValuePair> stats = new ArrayList<KeyValuePair>();
		stats.add(new KeyValuePair<Long>("StatementCacheHits", hits));
		stats.add(new KeyValuePair<Long>("StatementCacheMisses", misses));
		stats.add(new KeyValuePair<Long>("StatementCacheEvictions", evictions));
		stats.add(new KeyValuePair<Long>("StatementsCached", cached));
		// The values are read before the reset, so each heartbeat reports exactly the period since
		// the last one; cached is not reset because it is a current level, not a count.
		if (reset) {
			hits = 0;
			misses = 0;
			evictions = 0;
		}
		return stats;
	}
}

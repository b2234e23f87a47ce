/*
 * STAND-IN: for the loader of the BIRT report engine, whose emitters export BIRT reports as CSV,
 * DOC, PDF ... The engine is not part of this application: BIRT is not supported, and the engine
 * given has no emitter.
 */
package com.brinorix.mi.util;

/**
 * Stand-in for the BIRT engine loader: BIRT is not supported.
 */
public class BirtEngineLoader {

	private BirtEngineLoader() {
	}

	public static boolean isBirtSupported() {
		return false;
	}

	public static BirtEngine getBirtEngine() {
		return new BirtEngine();
	}

	/** An engine without emitters */
	public static class BirtEngine {

		/** The emitter of an output format: none */
		public Object getEmitterInfo(String format) {
			return null;
		}
	}
}

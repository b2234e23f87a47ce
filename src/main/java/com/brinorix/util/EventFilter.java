package com.brinorix.util;

/**
 * Marker for the conditions an event query applies; see StandardEventFilter.
 */
public interface EventFilter {
}

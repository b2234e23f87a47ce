/*
 * Holds an unchanging description of a variance: its UUID, the kind of comparison and the two
 * chart field ids compared, all set once at construction. Entity ids are kept as text, the same
 * form as the keys of ChartBean.getAllChartFieldsIdMap.
 */
package com.brinorix.mi.data;

import java.io.Serializable;

/**
 * A variance of a chart: how the values of one chart field (entity 2) differ from those of
 * another (entity 1), usually the two sets of a set analysis. Entities are named by their chart
 * field ids.
 */
public class ChartVarianceFieldBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * CHANGEINVALUE: the difference of the two values. CHANGEINPROPORTION: the difference of the
	 * shares each value has of its own entity's total.
	 */
	public enum VarianceType {
		CHANGEINVALUE,
		/**
		 * With CHANGEINPROPORTION, 20 out of 100 for entity 1 and 30 out of 200 for entity 2 give
		 * shares of 20% and 15%, a change of -5 points.
		 */
		CHANGEINPROPORTION
	}

	private final String chartVarianceFieldUUID;
	private final VarianceType varianceType;
	private final String entityId1;
	private final String entityId2;

	public ChartVarianceFieldBean(String chartVarianceFieldUUID, VarianceType varianceType, String entityId1, String entityId2) {
		this.chartVarianceFieldUUID = chartVarianceFieldUUID;
		this.varianceType = varianceType;
		this.entityId1 = entityId1;
		this.entityId2 = entityId2;
	}

	public String getChartVarianceFieldUUID() {
		return chartVarianceFieldUUID;
	}

	public VarianceType getVarianceType() {
		return varianceType;
	}

	public String getEntityId1() {
		return entityId1;
	}

	public String getEntityId2() {
		return entityId2;
	}
}

/*
 * Holds one access filter value of a person as a pair of reference type and id, set only through
 * the constructor. With no setters, fieldChanged is never called, and the key, joined from both
 * values, cannot change after construction.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportSourceFilter table: an access filter value of a person on a source. The
 * person sees only rows whose column, in the templates with AccessFilterCode InternalRefType,
 * holds one of their values (InternalRefId).
 */
public class ReportSourceFilterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String internalRefType;
	private String internalRefId;

	public ReportSourceFilterBean(String internalRefType, String internalRefId) {
		this.internalRefType = internalRefType;
		this.internalRefId = internalRefId;
	}

	public String getInternalRefType() {
		return internalRefType;
	}

	public String getInternalRefId() {
		return internalRefId;
	}

	public Object getPrimaryKey() {
		return joinKey(internalRefType, internalRefId);
	}
}

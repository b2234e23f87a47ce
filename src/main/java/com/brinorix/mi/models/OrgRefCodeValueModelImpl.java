/*
 * Copies the four values out of a RefCodeUtilBean once, in the constructor, into final fields, so
 * later changes to the bean do not reach the model.
 */
package com.brinorix.mi.models;

import com.brinorix.data.RefCodeUtilBean;

import java.io.Serializable;

/**
 * A value of a reference type made from a reference code list entry (Value2 the code, Value3 the
 * description), as OrgCache holds it or as read from an uploaded file.
 */
public class OrgRefCodeValueModelImpl implements OrgRefCodeValueModel, Serializable {

	private static final long serialVersionUID = 1L;

	private final String refCode;
	private final String name;
	private final int sortOrder;
	private final String colour;

	/**
	 * The bean must not be null, since its getters are called at once.
	 */
	public OrgRefCodeValueModelImpl(RefCodeUtilBean refCode) {
		this.refCode = refCode.getValue2();
		this.name = refCode.getValue3();
		this.sortOrder = refCode.getSortOrder();
		this.colour = refCode.getColour();
	}

	public String getRefCode() {
		return refCode;
	}

	public String getName() {
		return name;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getColour() {
		return colour;
	}
}

/*
 * Read-only holder of one granted function, filled by the constructor. It has no setters and,
 * unlike the EntityBean rows, no primary key.
 */
package com.brinorix.data;

import java.io.Serializable;

/**
 * One function granted to a role of an organisation: an OrgRoleAction row joined with the
 * OrgFunction it names.
 */
public class AccessClassListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String functionTypeCode;
	private String functionCode;
	private String functionName;

	/**
	 * The first argument is the type code, not the function code; both are Strings, so swapping
	 * them still compiles.
	 */
	public AccessClassListBean(String functionTypeCode, String functionCode, String functionName) {
		this.functionTypeCode = functionTypeCode;
		this.functionCode = functionCode;
		this.functionName = functionName;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * @return the right the grant gives on the function: C, R, U or D (create, read, update, delete)
	 */
	public String getFunctionTypeCode() {
		return functionTypeCode;
	}
}

/*
 * Wraps one recipient's person id in a serializable object that never changes after it is built;
 * the id is kept as given and may be null.
 */
package com.brinorix.mi.models;

import java.io.Serializable;

/**
 * A person a task reports to, such as the administrator told about the refreshes of a report
 * reference type.
 */
public class RecipientModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer recipientId;

	/**
	 * @param recipientId - the IpPerson of the recipient
	 */
	public RecipientModel(Integer recipientId) {
		this.recipientId = recipientId;
	}

	public Integer getRecipientId() {
		return recipientId;
	}
}

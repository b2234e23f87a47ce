/*
 * Lets every table bean report a text key and track whether it must be inserted, updated or
 * deleted. Subclass setters call fieldChanged before assigning, and loaders reset the status after
 * reading so that only later changes count.
 */
package com.brinorix.data;

import java.io.Serializable;

/**
 * Base class of the entity beans that hold one table row each. It carries the change status the
 * managers and processes use to decide what to write: 0 unchanged, 1 update, 2 insert, 3 delete.
 * A bean made by its constructor counts as new (2). The managers call resetEBChangeStat() on every
 * bean they load, and from then on a setter that really changes a value marks the bean for update.
 */
public abstract class EntityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The row is as it was loaded. */
	public static final int EB_UNCHANGED = 0;
	/** A loaded row whose values were changed; it is to be updated. */
	public static final int EB_UPDATE = 1;
	/** A new row; it is to be inserted. */
	public static final int EB_INSERT = 2;
	/** The row is to be deleted. */
	public static final int EB_DELETE = 3;

	private int ebChangeStat = EB_INSERT;

	public int getEBChangeStat() {
		return ebChangeStat;
	}

	/**
	 * Stores any value without checking it against the four constants;
	 * OrgReferenceCodeDescBean.duplicate uses it to carry a status over to a copy.
	 */
	public void setEBChangeStat(int ebChangeStat) {
		this.ebChangeStat = ebChangeStat;
	}

	/**
	 * Marks the bean as matching its row in the database.
	 */
	public void resetEBChangeStat() {
		ebChangeStat = EB_UNCHANGED;
	}

	/**
	 * The key of the row as text. Beans that have a key override this; the base returns null.
	 */
	public Object getPrimaryKey() {
		return null;
	}

	/**
	 * Called by setters before a field is assigned. A bean that is unchanged becomes an update
	 * when the new value differs from the old one; new and deleted beans keep their status.
	 */
	protected void fieldChanged(Object oldValue, Object newValue) {
		// An insert stays an insert and a delete stays a delete however many setters run; only an
		// unchanged bean can become an update.
		if (ebChangeStat != EB_UNCHANGED) return;
		// A null-safe comparison: null to null is no change, and null to a value or a value to
		// null is a change; otherwise equals decides, so setting "A" over an equal "A" keeps
		// EB_UNCHANGED.
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
			ebChangeStat = EB_UPDATE;
		}
	}

	/**
	 * Joins key values with "|" for getPrimaryKey.
	 */
	protected static String joinKey(Object... values) {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) key.append('|');
			// append(Object) writes a null value as "null", so the values "5" and null become
			// "5|null".
			key.append(values[i]);
		}
		return key.toString();
	}
}

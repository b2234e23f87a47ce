/*
 * Lists the names the Type and Property columns of a text parameter are matched against. At
 * present that is one kind of text, a task, with two properties.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * A parameter of a text in the TextEntityParameter table (TextId, Type, Property, Value). Type
 * and Property hold the names of the constants below; Value is text.
 */
public class TextEntityParameterBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of text a parameter belongs to.
	 */
	public enum Type {
		/**
		 * The only kind of text there is so far; the Type column holds this constant's name.
		 */
		TASK
	}

	/**
	 * What a parameter holds: for a task, who it is assigned to (a person or role id) and its
	 * status (ASSIGNED, INPROGRESS, UNASSIGNED, REVIEW ...).
	 */
	public enum Property {
		TASKIPASSIGNED,
		TASKSTATUS
	}
}

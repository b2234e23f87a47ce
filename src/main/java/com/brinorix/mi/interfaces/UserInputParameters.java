/*
 * Describes a form of user-entered parameters: implementations list Parameter objects in display
 * order, find one by key and say which ones others depend on. Each Parameter is an unchanging
 * holder of its key, label, data and display type codes, default value and options. It is
 * Serializable so it can travel with the objects that carry it.
 */
package com.brinorix.mi.interfaces;

import java.io.Serializable;
import java.util.List;

/**
 * A set of parameters a user fills in, such as the connection parameters of a data source. Each
 * parameter says how its input is shown (util.ParameterTag writes it): its data type picks a
 * password field (16), a select of report fields (100) or of cached fields (101); any other data
 * type is shown by its display type: text fields of five widths (1 to 5), a select of its options
 * (6), radio buttons of its options (7 and 13), date (8), time (9) or timestamp (10) entry.
 */
public interface UserInputParameters {

	/** Data type of free text */
	public static final int TYPE_TEXT = 1;
	/** Data type of a true/false choice */
	public static final int TYPE_BOOLEAN = 2;
	/** Data type of a secret entered in a password field */
	public static final int TYPE_PASSWORD = 16;

	/** Display type of a medium text field */
	public static final int DISPLAY_MEDIUMTEXT = 3;
	/** Display type of a long text field */
	public static final int DISPLAY_LONGTEXT = 5;
	/** Display type of one radio button per option */
	public static final int DISPLAY_RADIO = 7;

	/**
	 * @return the parameters in the order they are shown
	 */
	public List<Parameter> getParameters();

	/**
	 * @param key - a parameter's unique key
	 * @return the parameter, null if there is none with this key
	 */
	public Parameter getParameter(String key);

	/**
	 * @param key - a parameter's unique key
	 * @return true when other parameters depend on the value of this one, so that the inputs are
	 *         to be shown again when it changes
	 */
	public boolean hasDependentParameters(String key);

	/**
	 * One parameter: its key, label, types, default value and, for selects and radio buttons, its
	 * options as {value, label} pairs.
	 */
	public static class Parameter implements Serializable {

		/**
		 * Kept fixed so serialized Parameters stay readable while the fields are unchanged.
		 * Serializing also needs defaultValue and every option element to be serializable.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * The key that getParameter and hasDependentParameters are given.
		 */
		private final String uniqueKey;
		private final String name;
		/**
		 * Compared with the TYPE_ codes; for 16, 100 and 101 it decides the input in place of
		 * displayType.
		 */
		private final int dataType;
		private final int displayType;
		private final Object defaultValue;
		private final List<Object[]> options;

		public Parameter(String uniqueKey, String name, int dataType, int displayType, Object defaultValue,
				List<Object[]> options) {
			this.uniqueKey = uniqueKey;
			this.name = name;
			this.dataType = dataType;
			this.displayType = displayType;
			this.defaultValue = defaultValue;
			// The options list is kept as given, not copied, so later changes the caller makes to
			// it show through getOptions.
			this.options = options;
		}

		public String getUniqueKey() {
			return uniqueKey;
		}

		/**
		 * @return the label shown with the input
		 */
		public String getName() {
			return name;
		}

		public int getDataType() {
			return dataType;
		}

		public int getDisplayType() {
			return displayType;
		}

		public Object getDefaultValue() {
			return defaultValue;
		}

		public List<Object[]> getOptions() {
			return options;
		}
	}
}

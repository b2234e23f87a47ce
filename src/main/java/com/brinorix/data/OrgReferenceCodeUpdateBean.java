/*
 * Extends the reference code row with one language's descriptions; its three extra fields use the
 * same fieldChanged-before-assign setters as the parent's columns.
 */
package com.brinorix.data;

/**
 * A reference code of an organisation with its description in one language: the OrgReferenceCode
 * row and, when one exists, the OrgReferenceCodeDesc row of that language (otherwise the language
 * and descriptions are null). It is what the edit page of a report reference type starts from.
 */
public class OrgReferenceCodeUpdateBean extends OrgReferenceCodeBean {

	private static final long serialVersionUID = 1L;

	private String languageCode;
	private String shortDescription;
	private String longDescription;

	/**
	 * getPrimaryKey is not overridden here, so two beans for the same code in different languages
	 * get whatever key the inherited class computes.
	 */
	public OrgReferenceCodeUpdateBean() {
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		fieldChanged(this.languageCode, languageCode);
		this.languageCode = languageCode;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		fieldChanged(this.shortDescription, shortDescription);
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		fieldChanged(this.longDescription, longDescription);
		this.longDescription = longDescription;
	}
}

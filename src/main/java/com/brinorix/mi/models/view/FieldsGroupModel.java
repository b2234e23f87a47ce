/*
 * Immutable serializable value for one field group: its code, its display name and its group type,
 * set in the constructor and only read afterwards. What the id means depends on groupType. Nothing
 * here checks that groupType is one of the three named codes.
 */
package com.brinorix.mi.models.view;

import java.io.Serializable;

/**
 * A group of the fields of a view as they are offered to a user: a field category (group type
 * FIELDCATEGORY, id the FIELDCATEGORY code), or on an OLAP source the calculated fields
 * (OLAPCALCFIELDS) or the named sets (NAMEDSETS).
 */
public class FieldsGroupModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String description;
	private final String groupType;

	/**
	 * @param id - the group's code
	 * @param description - the group's name in the user's language
	 * @param groupType - FIELDCATEGORY, OLAPCALCFIELDS or NAMEDSETS
	 */
	public FieldsGroupModel(String id, String description, String groupType)
	{
		this.id = id;
		this.description = description;
		this.groupType = groupType;
	}

	public String getId()
	{
		return id;
	}

	public String getDescription()
	{
		return description;
	}

	public String getGroupType()
	{
		return groupType;
	}
}

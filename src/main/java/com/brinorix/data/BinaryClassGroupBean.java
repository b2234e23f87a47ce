/*
 * Holds the values of one binary class group row as read from the database. It has getters only,
 * so once built its change status moves only through setEBChangeStat or resetEBChangeStat from
 * EntityBean. Its key comes from the group id alone.
 */
package com.brinorix.data;

import java.sql.Timestamp;

/**
 * One row of the BinaryClassGroup table: a named group of binary members (files), with its
 * status, owner and creator. The key is BinaryId.
 */
public class BinaryClassGroupBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The only key column; getPrimaryKey turns it into text.
	 */
	private Integer binaryId;
	private String binaryUUID;
	private String binaryGroupName;
	private String binaryGroupDescription;
	private String binaryGroupTypeCode;
	private String binaryGroupStatus;
	private String ownerTypeCode;
	private Integer ipOwner;
	private Integer ipCreator;
	private Integer ipLastModifier;
	/**
	 * java.sql.Timestamp, unlike the java.sql.Date fields of some other beans, so it keeps the
	 * time of day as well as the date.
	 */
	private Timestamp creationTimestamp;

	public BinaryClassGroupBean(Integer binaryId, String binaryUUID, String binaryGroupName,
			String binaryGroupDescription, String binaryGroupTypeCode, String binaryGroupStatus,
			String ownerTypeCode, Integer ipOwner, Integer ipCreator, Integer ipLastModifier,
			Timestamp creationTimestamp) {
		this.binaryId = binaryId;
		this.binaryUUID = binaryUUID;
		this.binaryGroupName = binaryGroupName;
		this.binaryGroupDescription = binaryGroupDescription;
		this.binaryGroupTypeCode = binaryGroupTypeCode;
		this.binaryGroupStatus = binaryGroupStatus;
		this.ownerTypeCode = ownerTypeCode;
		this.ipOwner = ipOwner;
		this.ipCreator = ipCreator;
		this.ipLastModifier = ipLastModifier;
		this.creationTimestamp = creationTimestamp;
	}

	public Integer getBinaryId() {
		return binaryId;
	}

	public String getBinaryUUID() {
		return binaryUUID;
	}

	public String getBinaryGroupName() {
		return binaryGroupName;
	}

	public String getBinaryGroupDescription() {
		return binaryGroupDescription;
	}

	public String getBinaryGroupTypeCode() {
		return binaryGroupTypeCode;
	}

	public String getBinaryGroupStatus() {
		return binaryGroupStatus;
	}

	public String getOwnerTypeCode() {
		return ownerTypeCode;
	}

	public Integer getIpOwner() {
		return ipOwner;
	}

	public Integer getIpCreator() {
		return ipCreator;
	}

	public Integer getIpLastModifier() {
		return ipLastModifier;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public Object getPrimaryKey() {
		// joinKey with a single value yields just that value as text, with no separator. A
		// binaryId of 12 gives "12", and a null binaryId gives "null" because StringBuilder.append
		// writes null that way.
		return joinKey(binaryId);
	}
}

/*
 * Holds the usage counters of one entity, with getters only. Its key joins the entity id and type
 * code in the opposite order from the constructor's first two arguments.
 */
package com.brinorix.data;

import java.sql.Timestamp;

/**
 * One row of the EntityStats table: read, write and follower counts of an entity, keyed by
 * EntityId and EntityTypeCode. The constructor takes the type code first, as the select list
 * reads it.
 */
public class EntityStatsBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private String entityTypeCode;
	private Integer entityId;
	/**
	 * The counts are Integer, so each may be null rather than zero.
	 */
	private Integer readCount;
	private Integer writeCount;
	private Integer followerCount;
	private Integer ipCreator;
	private Integer ipLastModifier;
	private Timestamp startDate;
	private Timestamp lastModifiedDate;
	/**
	 * Kept as plain text; this bean neither reads nor parses it.
	 */
	private String popularityData;

	public EntityStatsBean(String entityTypeCode, Integer entityId, Integer readCount,
			Integer writeCount, Integer followerCount, Integer ipCreator, Integer ipLastModifier,
			Timestamp startDate, Timestamp lastModifiedDate, String popularityData) {
		this.entityTypeCode = entityTypeCode;
		this.entityId = entityId;
		this.readCount = readCount;
		this.writeCount = writeCount;
		this.followerCount = followerCount;
		this.ipCreator = ipCreator;
		this.ipLastModifier = ipLastModifier;
		this.startDate = startDate;
		this.lastModifiedDate = lastModifiedDate;
		this.popularityData = popularityData;
	}

	public String getEntityTypeCode() {
		return entityTypeCode;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public Integer getReadCount() {
		return readCount;
	}

	public Integer getWriteCount() {
		return writeCount;
	}

	public Integer getFollowerCount() {
		return followerCount;
	}

	public Integer getIpCreator() {
		return ipCreator;
	}

	public Integer getIpLastModifier() {
		return ipLastModifier;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getPopularityData() {
		return popularityData;
	}

	public Object getPrimaryKey() {
		// Id first, then type code: entity 42 of type "X" gives "42|X", while the constructor
		// takes "X" before 42. Passing them the other way round cannot compile, since one is a
		// String and the other an Integer.
		return joinKey(entityId, entityTypeCode);
	}
}

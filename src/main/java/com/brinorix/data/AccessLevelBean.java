/*
 * Each setter passes the old and new value to EntityBean.fieldChanged before storing the new one.
 * Only entityId and entityTypeCode can change after construction. accessLevelCode is not part of
 * the primary key, so one subject on one entity has a single key whatever its level.
 */
package com.brinorix.data;

/**
 * One row of the AccessLevel table: the level (READ, UPDATE, DELETE, or DEFAULT for the owner)
 * a subject holds on an entity. For subject PERSON the AccessGroupId column holds the person's
 * IpPerson, for subject GROUP an access group id.
 */
public class AccessLevelBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer entityId;
	private String entityTypeCode;
	private String accessLevelCode;
	private String accessSubjectCode;
	private Integer accessGroupId;

	/**
	 * Leaves every field null, including all four parts of the key.
	 */
	public AccessLevelBean() {
	}

	public AccessLevelBean(Integer entityId, String entityTypeCode, String accessLevelCode,
			String accessSubjectCode, Integer accessGroupId) {
		this.entityId = entityId;
		this.entityTypeCode = entityTypeCode;
		this.accessLevelCode = accessLevelCode;
		this.accessSubjectCode = accessSubjectCode;
		this.accessGroupId = accessGroupId;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		// Called before the assignment, so it still sees the previous value.
		fieldChanged(this.entityId, entityId);
		this.entityId = entityId;
	}

	public String getEntityTypeCode() {
		return entityTypeCode;
	}

	public void setEntityTypeCode(String entityTypeCode) {
		fieldChanged(this.entityTypeCode, entityTypeCode);
		this.entityTypeCode = entityTypeCode;
	}

	public String getAccessLevelCode() {
		return accessLevelCode;
	}

	public String getAccessSubjectCode() {
		return accessSubjectCode;
	}

	public Integer getAccessGroupId() {
		return accessGroupId;
	}

	public Object getPrimaryKey() {
		return joinKey(entityId, entityTypeCode, accessSubjectCode, accessGroupId);
	}
}

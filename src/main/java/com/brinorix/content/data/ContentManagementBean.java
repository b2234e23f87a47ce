/*
 * Holds one ContentManagement row as read. Every value comes through the constructor and there are
 * no setters, so the bean does not change after it is built. getPrimaryKey builds the key from
 * ContentManagementId alone, passing it to EntityBean.joinKey; no other field takes part in the
 * key.
 */
package com.brinorix.content.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ContentManagement table: how an organisation manages one kind of content (entity,
 * type and code): access, version history, review, delete and archive periods, expert, approval,
 * ordering and limits. The key is ContentManagementId.
 */
public class ContentManagementBean extends EntityBean {

	/**
	 * Fixing the serialization id keeps stored or sent instances readable after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;

	private Integer contentManagementId;
	private String contentEntityCode;
	private String contentTypeCode;
	private String contentCode;
	private Integer ipOrg;
	private String loginAccessCode;
	/**
	 * The Boolean flags can be null. Unboxing one in a condition such as if (getApprovalFlag())
	 * then throws NullPointerException, while Boolean.TRUE.equals treats null as false.
	 */
	private Boolean versionHistoryRequiredFlag;
	private Boolean acknowledgeChangeFlag;
	/**
	 * Review, delete and archive periods are each held as a pair of fields: a unit code String and
	 * an Integer count.
	 */
	private String reviewPeriodUnitCode;
	private Integer reviewPeriodUnit;
	private String deletePeriodUnitCode;
	private Integer deletePeriodUnit;
	private String archivePeriodUnitCode;
	private Integer archivePeriodUnit;
	private String expertTypeCode;
	private Integer expertId;
	private Boolean approvalFlag;
	private String sortOrderCode;
	private Integer maxDisplayCount;
	private String statusCode;
	private Integer maxSize;
	private String contentUUID;

	/**
	 * Arguments are assigned to the fields in declaration order. Many neighbours share a type,
	 * such as the three unit code and count pairs and the runs of Boolean and String, so a swapped
	 * argument still compiles and shows only in the data. Nothing is checked: null is stored as
	 * given.
	 */
	public ContentManagementBean(Integer contentManagementId, String contentEntityCode,
			String contentTypeCode, String contentCode, Integer ipOrg, String loginAccessCode,
			Boolean versionHistoryRequiredFlag, Boolean acknowledgeChangeFlag,
			String reviewPeriodUnitCode, Integer reviewPeriodUnit, String deletePeriodUnitCode,
			Integer deletePeriodUnit, String archivePeriodUnitCode, Integer archivePeriodUnit,
			String expertTypeCode, Integer expertId, Boolean approvalFlag, String sortOrderCode,
			Integer maxDisplayCount, String statusCode, Integer maxSize, String contentUUID) {
		this.contentManagementId = contentManagementId;
		this.contentEntityCode = contentEntityCode;
		this.contentTypeCode = contentTypeCode;
		this.contentCode = contentCode;
		this.ipOrg = ipOrg;
		this.loginAccessCode = loginAccessCode;
		this.versionHistoryRequiredFlag = versionHistoryRequiredFlag;
		this.acknowledgeChangeFlag = acknowledgeChangeFlag;
		this.reviewPeriodUnitCode = reviewPeriodUnitCode;
		this.reviewPeriodUnit = reviewPeriodUnit;
		this.deletePeriodUnitCode = deletePeriodUnitCode;
		this.deletePeriodUnit = deletePeriodUnit;
		this.archivePeriodUnitCode = archivePeriodUnitCode;
		this.archivePeriodUnit = archivePeriodUnit;
		this.expertTypeCode = expertTypeCode;
		this.expertId = expertId;
		this.approvalFlag = approvalFlag;
		this.sortOrderCode = sortOrderCode;
		this.maxDisplayCount = maxDisplayCount;
		this.statusCode = statusCode;
		this.maxSize = maxSize;
		this.contentUUID = contentUUID;
	}

	public Integer getContentManagementId() {
		return contentManagementId;
	}

	public String getContentEntityCode() {
		return contentEntityCode;
	}

	public String getContentTypeCode() {
		return contentTypeCode;
	}

	public String getContentCode() {
		return contentCode;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getLoginAccessCode() {
		return loginAccessCode;
	}

	public Boolean getVersionHistoryRequiredFlag() {
		return versionHistoryRequiredFlag;
	}

	public Boolean getAcknowledgeChangeFlag() {
		return acknowledgeChangeFlag;
	}

	public String getReviewPeriodUnitCode() {
		return reviewPeriodUnitCode;
	}

	public Integer getReviewPeriodUnit() {
		return reviewPeriodUnit;
	}

	public String getDeletePeriodUnitCode() {
		return deletePeriodUnitCode;
	}

	public Integer getDeletePeriodUnit() {
		return deletePeriodUnit;
	}

	public String getArchivePeriodUnitCode() {
		return archivePeriodUnitCode;
	}

	public Integer getArchivePeriodUnit() {
		return archivePeriodUnit;
	}

	public String getExpertTypeCode() {
		return expertTypeCode;
	}

	public Integer getExpertId() {
		return expertId;
	}

	public Boolean getApprovalFlag() {
		return approvalFlag;
	}

	public String getSortOrderCode() {
		return sortOrderCode;
	}

	public Integer getMaxDisplayCount() {
		return maxDisplayCount;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public Integer getMaxSize() {
		return maxSize;
	}

	public String getContentUUID() {
		return contentUUID;
	}

	public Object getPrimaryKey() {
		return joinKey(contentManagementId);
	}
}

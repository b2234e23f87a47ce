/*
 * Holds one text row with its metadata (author, organisation, channel, parent text, status, step,
 * related content or link, and decision details) and a list of the TextData chunks that make up
 * its body. Rows read from the table come in through the long constructor. New texts start from
 * the empty constructor and get values through setters, each of which passes the old and the new
 * value to fieldChanged before storing. Only some columns have setters; the others stay as they
 * were built. The key is the text id alone.
 */
package com.brinorix.data;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

/**
 * One row of the TextEntity table: a text (comment, discussion post, task, stored SQL ...) attached
 * to a source (SourceId, SourceTypeCode), keyed by TextId. The text itself is held in TextData
 * chunks; TextDataManager.loadTextDatas attaches them to the bean's list of text fields.
 */
public class TextEntityBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer textId;
	private Integer sourceId;
	private String sourceTypeCode;
	private BigDecimal lastUpdateGMTDateTime;
	private Date lastUpdateDate;
	private Integer lastUpdateTime;
	private String commenterRoleCode;
	private Integer ipPerson;
	private Integer ipOrg;
	private String channelCode;
	private Integer parentTextId;
	private String accessCode;
	private Integer documentId;
	private String textTypeCode;
	private String textCodexCode;
	private Integer textCodexChunks;
	private String subjectLine;
	private String annotationKey;
	private String statusCode;
	private String stepCode;
	private BigDecimal lastActivityGMTDateTime;
	private String relatedContentTypeCode;
	private Integer relatedContentId;
	private String relatedURL;
	private String relatedURLTitle;
	private String relatedURLThumbnailURL;
	private Integer relatedURLThumbnailWidth;
	private Integer relatedURLThumbnailHeight;
	private String decisionType;
	private Date decisionDueDate;

	/** The TextData chunks of the text, in the order they were attached */
	private ArrayList<TextDataBean> attachedTextFields = new ArrayList<TextDataBean>();

	/**
	 * The arguments follow the column order. Many neighbours share a type, so swapping two Integer
	 * or two String arguments still compiles but puts the values in the wrong fields.
	 */
	public TextEntityBean(Integer textId, Integer sourceId, String sourceTypeCode,
			BigDecimal lastUpdateGMTDateTime, Date lastUpdateDate, Integer lastUpdateTime,
			String commenterRoleCode, Integer ipPerson, Integer ipOrg, String channelCode,
			Integer parentTextId, String accessCode, Integer documentId, String textTypeCode,
			String textCodexCode, Integer textCodexChunks, String subjectLine, String annotationKey,
			String statusCode, String stepCode, BigDecimal lastActivityGMTDateTime,
			String relatedContentTypeCode, Integer relatedContentId, String relatedURL,
			String relatedURLTitle, String relatedURLThumbnailURL, Integer relatedURLThumbnailWidth,
			Integer relatedURLThumbnailHeight, String decisionType, Date decisionDueDate) {
		this.textId = textId;
		this.sourceId = sourceId;
		this.sourceTypeCode = sourceTypeCode;
		this.lastUpdateGMTDateTime = lastUpdateGMTDateTime;
		this.lastUpdateDate = lastUpdateDate;
		this.lastUpdateTime = lastUpdateTime;
		this.commenterRoleCode = commenterRoleCode;
		this.ipPerson = ipPerson;
		this.ipOrg = ipOrg;
		this.channelCode = channelCode;
		this.parentTextId = parentTextId;
		this.accessCode = accessCode;
		this.documentId = documentId;
		this.textTypeCode = textTypeCode;
		this.textCodexCode = textCodexCode;
		this.textCodexChunks = textCodexChunks;
		this.subjectLine = subjectLine;
		this.annotationKey = annotationKey;
		this.statusCode = statusCode;
		this.stepCode = stepCode;
		this.lastActivityGMTDateTime = lastActivityGMTDateTime;
		this.relatedContentTypeCode = relatedContentTypeCode;
		this.relatedContentId = relatedContentId;
		this.relatedURL = relatedURL;
		this.relatedURLTitle = relatedURLTitle;
		this.relatedURLThumbnailURL = relatedURLThumbnailURL;
		this.relatedURLThumbnailWidth = relatedURLThumbnailWidth;
		this.relatedURLThumbnailHeight = relatedURLThumbnailHeight;
		this.decisionType = decisionType;
		this.decisionDueDate = decisionDueDate;
	}

	/**
	 * A new text; the saver sets its id and update time.
	 */
	public TextEntityBean() {
	}

	/**
	 * getPrimaryKey returns textId directly, so this setter also sets the key of a new bean.
	 */
	public void setTextId(Integer textId) {
		fieldChanged(this.textId, textId);
		this.textId = textId;
	}

	public void setSourceId(Integer sourceId) {
		fieldChanged(this.sourceId, sourceId);
		this.sourceId = sourceId;
	}

	public void setSourceTypeCode(String sourceTypeCode) {
		fieldChanged(this.sourceTypeCode, sourceTypeCode);
		this.sourceTypeCode = sourceTypeCode;
	}

	/**
	 * The update time is held in three fields set by three separate setters, and nothing here
	 * keeps them consistent.
	 */
	public void setLastUpdateGMTDateTime(BigDecimal lastUpdateGMTDateTime) {
		fieldChanged(this.lastUpdateGMTDateTime, lastUpdateGMTDateTime);
		this.lastUpdateGMTDateTime = lastUpdateGMTDateTime;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		fieldChanged(this.lastUpdateDate, lastUpdateDate);
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setLastUpdateTime(Integer lastUpdateTime) {
		fieldChanged(this.lastUpdateTime, lastUpdateTime);
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setIpPerson(Integer ipPerson) {
		fieldChanged(this.ipPerson, ipPerson);
		this.ipPerson = ipPerson;
	}

	/**
	 * Like the other setters, this calls fieldChanged first, while the field still holds the old
	 * value.
	 */
	public void setIpOrg(Integer ipOrg) {
		fieldChanged(this.ipOrg, ipOrg);
		this.ipOrg = ipOrg;
	}

	public void setAccessCode(String accessCode) {
		fieldChanged(this.accessCode, accessCode);
		this.accessCode = accessCode;
	}

	public void setTextTypeCode(String textTypeCode) {
		fieldChanged(this.textTypeCode, textTypeCode);
		this.textTypeCode = textTypeCode;
	}

	/**
	 * Nothing here ties this count to the size of attachedTextFields.
	 */
	public void setTextCodexChunks(Integer textCodexChunks) {
		fieldChanged(this.textCodexChunks, textCodexChunks);
		this.textCodexChunks = textCodexChunks;
	}

	public Integer getTextId() {
		return textId;
	}

	public Integer getSourceId() {
		return sourceId;
	}

	public String getSourceTypeCode() {
		return sourceTypeCode;
	}

	public BigDecimal getLastUpdateGMTDateTime() {
		return lastUpdateGMTDateTime;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public Integer getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getCommenterRoleCode() {
		return commenterRoleCode;
	}

	public Integer getIpPerson() {
		return ipPerson;
	}

	public Integer getIpOrg() {
		return ipOrg;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public Integer getParentTextId() {
		return parentTextId;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public Integer getDocumentId() {
		return documentId;
	}

	public String getTextTypeCode() {
		return textTypeCode;
	}

	public String getTextCodexCode() {
		return textCodexCode;
	}

	public Integer getTextCodexChunks() {
		return textCodexChunks;
	}

	public String getSubjectLine() {
		return subjectLine;
	}

	/**
	 * One of the few descriptive fields with a setter. Most others, such as the status, the step
	 * and the related link, can only be given through the constructor.
	 */
	public void setSubjectLine(String subjectLine) {
		fieldChanged(this.subjectLine, subjectLine);
		this.subjectLine = subjectLine;
	}

	public String getAnnotationKey() {
		return annotationKey;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStepCode() {
		return stepCode;
	}

	public BigDecimal getLastActivityGMTDateTime() {
		return lastActivityGMTDateTime;
	}

	public String getRelatedContentTypeCode() {
		return relatedContentTypeCode;
	}

	public Integer getRelatedContentId() {
		return relatedContentId;
	}

	public String getRelatedURL() {
		return relatedURL;
	}

	public String getRelatedURLTitle() {
		return relatedURLTitle;
	}

	public String getRelatedURLThumbnailURL() {
		return relatedURLThumbnailURL;
	}

	public Integer getRelatedURLThumbnailWidth() {
		return relatedURLThumbnailWidth;
	}

	public Integer getRelatedURLThumbnailHeight() {
		return relatedURLThumbnailHeight;
	}

	public String getDecisionType() {
		return decisionType;
	}

	public Date getDecisionDueDate() {
		return decisionDueDate;
	}

	/**
	 * The TextData chunks attached to this text. The list is the bean's own, so callers add to it.
	 */
	public ArrayList<TextDataBean> getAttachedTextFields() {
		// Adding chunks to this list goes through no setter, so fieldChanged never hears of it.
		return attachedTextFields;
	}

	public Object getPrimaryKey() {
		// Unlike the other beans, the key is the bare Integer rather than a joinKey result, so it
		// is null for a new text until setTextId runs.
		return textId;
	}
}

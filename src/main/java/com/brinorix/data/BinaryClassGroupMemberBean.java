/*
 * Holds one file entry of a binary class group, with getters only; the group id and member id
 * together give its key text.
 */
package com.brinorix.data;

/**
 * One row of the BinaryClassGroupMember table: a file that belongs to a binary class group. The
 * key is BinaryId and BinaryMemberId.
 */
public class BinaryClassGroupMemberBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer binaryId;
	private Integer binaryMemberId;
	private String binaryMemberUUID;
	private String fileTypeCode;
	private String fileName;
	/**
	 * An Integer, so a size is held within the int range and may be null rather than zero.
	 */
	private Integer fileSize;
	private String fileMimeType;
	private Integer documentId;

	public BinaryClassGroupMemberBean(Integer binaryId, Integer binaryMemberId,
			String binaryMemberUUID, String fileTypeCode, String fileName, Integer fileSize,
			String fileMimeType, Integer documentId) {
		this.binaryId = binaryId;
		this.binaryMemberId = binaryMemberId;
		this.binaryMemberUUID = binaryMemberUUID;
		this.fileTypeCode = fileTypeCode;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileMimeType = fileMimeType;
		this.documentId = documentId;
	}

	public Integer getBinaryId() {
		return binaryId;
	}

	public Integer getBinaryMemberId() {
		return binaryMemberId;
	}

	public String getBinaryMemberUUID() {
		return binaryMemberUUID;
	}

	public String getFileTypeCode() {
		return fileTypeCode;
	}

	public String getFileName() {
		return fileName;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public String getFileMimeType() {
		return fileMimeType;
	}

	public Integer getDocumentId() {
		return documentId;
	}

	public Object getPrimaryKey() {
		// Group id first, then member id: 3 and 1 give "3|1", the same prefix the item beans of
		// that member carry in their keys.
		return joinKey(binaryId, binaryMemberId);
	}
}

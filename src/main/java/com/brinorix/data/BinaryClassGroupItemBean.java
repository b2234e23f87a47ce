/*
 * Carries one class entry of a binary class group member and is read only after construction. Its
 * three id fields together form the key text that EntityBean.joinKey builds.
 */
package com.brinorix.data;

/**
 * One row of the BinaryClassGroupItem table: a class found in a member of a binary class group,
 * with its status and the interface it implements. The key is BinaryId, BinaryMemberId and
 * MemberItemId.
 */
public class BinaryClassGroupItemBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * binaryId and binaryMemberId are the same pair that BinaryClassGroupMemberBean uses as its
	 * key; memberItemId adds a third level.
	 */
	private Integer binaryId;
	private Integer binaryMemberId;
	private Integer memberItemId;
	private String memberItemUUID;
	private String memberItemStatus;
	private String memberItemType;
	private String itemClassName;
	private String itemInterfaceName;

	public BinaryClassGroupItemBean(Integer binaryId, Integer binaryMemberId, Integer memberItemId,
			String memberItemUUID, String memberItemStatus, String memberItemType,
			String itemClassName, String itemInterfaceName) {
		this.binaryId = binaryId;
		this.binaryMemberId = binaryMemberId;
		this.memberItemId = memberItemId;
		this.memberItemUUID = memberItemUUID;
		this.memberItemStatus = memberItemStatus;
		this.memberItemType = memberItemType;
		this.itemClassName = itemClassName;
		this.itemInterfaceName = itemInterfaceName;
	}

	public Integer getBinaryId() {
		return binaryId;
	}

	public Integer getBinaryMemberId() {
		return binaryMemberId;
	}

	public Integer getMemberItemId() {
		return memberItemId;
	}

	public String getMemberItemUUID() {
		return memberItemUUID;
	}

	public String getMemberItemStatus() {
		return memberItemStatus;
	}

	public String getMemberItemType() {
		return memberItemType;
	}

	public String getItemClassName() {
		return itemClassName;
	}

	public String getItemInterfaceName() {
		return itemInterfaceName;
	}

	public Object getPrimaryKey() {
		// The order is group, member, item: ids 3, 1 and 9 give "3|1|9", and the first two parts
		// equal the member bean's key "3|1".
		return joinKey(binaryId, binaryMemberId, memberItemId);
	}
}

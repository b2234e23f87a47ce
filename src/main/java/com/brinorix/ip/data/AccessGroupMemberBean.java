/*
 * Row bean for AccessGroupMember. The constructor sets all three values and there are no setters.
 * memberTypeCode decides how memberId is read.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the AccessGroupMember table: a member of an access group, either a person
 * (MemberTypeCode PERSON, MemberId the IpPerson) or a group nested in it (GROUP, MemberId the
 * AccessGroupId of that group).
 */
public class AccessGroupMemberBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	/**
	 * The two codes memberTypeCode is compared with to tell a person member from a nested group.
	 */
	public static final String PERSON = "PERSON";
	public static final String GROUP = "GROUP";

	private Integer accessGroupId;
	private String memberTypeCode;
	private Integer memberId;

	public AccessGroupMemberBean(Integer accessGroupId, String memberTypeCode, Integer memberId) {
		this.accessGroupId = accessGroupId;
		this.memberTypeCode = memberTypeCode;
		this.memberId = memberId;
	}

	public Integer getAccessGroupId() {
		return accessGroupId;
	}

	public String getMemberTypeCode() {
		return memberTypeCode;
	}

	public Integer getMemberId() {
		return memberId;
	}
}

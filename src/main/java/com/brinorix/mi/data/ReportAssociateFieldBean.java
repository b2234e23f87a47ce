/*
 * Pairs a parent report field with the field of a child report it is matched to. The two ids are
 * the bean's whole content and together form its primary key.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/**
 * One row of the ReportAssociateField table: a field of a report and the field of an associated
 * child report whose values match it (ChildFilterId holds the child's FieldId).
 */
public class ReportAssociateFieldBean extends EntityBean {

	private static final long serialVersionUID = 1L;

	private Integer parentFieldId;
	private Integer childFilterId;

	public ReportAssociateFieldBean(Integer parentFieldId, Integer childFilterId) {
		this.parentFieldId = parentFieldId;
		this.childFilterId = childFilterId;
	}

	public Integer getParentFieldId() {
		return parentFieldId;
	}

	public Integer getChildFilterId() {
		return childFilterId;
	}

	public Object getPrimaryKey() {
		return joinKey(parentFieldId, childFilterId);
	}
}

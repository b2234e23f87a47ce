/*
 * Gives a generated column both its report field and its field template through one interface.
 */
package com.brinorix.report.result;

import com.brinorix.mi.data.ReportFieldBean;
import com.brinorix.mi.data.ReportFieldTemplateBean;

/**
 * Describes a column of generated data: the report field it belongs to (null for a column that
 * only serves a filter or a calculation) and the field template it reads.
 */
public interface FieldInformationContainer {

	ReportFieldBean getRfb();

	ReportFieldTemplateBean getRftb();
}

/*
 * Turns a report's MDX query into a ReportResultSet. generateResultSet clears the report's
 * last-run state and stops early on an earlier run error or an empty field list. In dummy-data
 * edit mode it builds dummy data; otherwise it opens an XMLA connection through
 * openXmlaConnection, runs the query and disconnects in a finally block. The data set is stored on
 * the report, read back as an OlapDataSet and flattened into per-section ReportDataValue grids
 * plus one combined raw row array. buildFilterString supplies the readable filter text that is
 * kept only when the query fails.
 */
package com.brinorix.report.result;

import com.brinorix.mi.data.ReportAssociateBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.olap.OlapReportResultDataSet;
import com.brinorix.mi.olap.OlapStandardReportResult;
import com.brinorix.mi.olap.XMLAAction;
import com.brinorix.mi.process.DummyDataSetProcess;
import com.brinorix.mi.process.MIReportGeneratorProcess;
import com.brinorix.mi.process.ReportRunner;
import com.brinorix.mi.util.DataSet;
import com.brinorix.mi.util.DummyDataSet;
import com.brinorix.mi.util.DummyOlapDataSet;
import com.brinorix.mi.util.OlapDataSet;
import com.brinorix.mi.util.background.BackgroundCancellationException;
import com.brinorix.report.ReportContext;
import com.brinorix.util.DBAction;
import com.brinorix.util.UtilString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;
import org.olap4j.CellSet;

/**
 * Generates MDX result sets based on ReportContext objects
 */
public class MDXResultSetGenerator implements ReportResultSetGenerator {

    private static final Logger logger = Logger.getLogger(MDXResultSetGenerator.class.getName());

    /**
     * Set by openXmlaConnection and cleared in generateResultSet's finally block, so it is
     * non-null only while a query is in progress; generateResultSet refuses to start while it is
     * non-null.
     */
    private XMLAAction xmlaAction = null;

    public MDXResultSetGenerator() {

    }

    @Override
    public ReportResultSet generateResultSet(ReportContext context) {
        if (this.xmlaAction != null)
            throw new RuntimeException("Error: db connections are already open. Do not re-use OlapResultSetGenerator objects.");

        ReportWrapperBean report = context.getReport();
        // Built before the reset and the early returns so the text is ready if the query fails;
        // only the generic error path records it on the report.
        String filterString = buildFilterString(context);

        // Clears every result of a previous run so that a skipped or failed run leaves no stale
        // data set, query, exception or run instance on the report.
        report.setDataSet(null);
        report.setLastSQLQuery(null);
        report.setLastQueryFilterString(null);
        report.setLastException(null);
        report.setLastRunInstance(null);

        // An already-set run error ends the call with null, and the report keeps that error as the
        // caller's signal.
        if (report.getRunError() != ReportWrapperBean.RunError.RUN_NOERROR)
            return null;

        if (report.getFields().isEmpty()) {
            logger.info("Report has no fields");
            report.setRunError(ReportWrapperBean.RunError.RUN_REPORTERROR);
            return null;
        }

        String queryString = report.getReportHeader().getSQLText();
        logger.debug("Running Report MDX: " + queryString);

        DataSet dataSet = null;

        // Dummy-data editing never opens a connection; absolute rows are copied only when the
        // dummy set is OLAP-shaped.
        if (context.getReportRunMode() == ReportRunner.RunMode.EditReportDummyData) {
            dataSet = DummyDataSetProcess.createDummyDataset(report);
            if (dataSet instanceof DummyOlapDataSet) {
                report.setAbsoluteRows(((DummyOlapDataSet)dataSet).getResult().getAbsoluteRows());
            }
        } else {
            try {
                openXmlaConnection(context);
                CellSet cellSet = this.xmlaAction.executeQuery(queryString);
                OlapStandardReportResult reportResult = new OlapStandardReportResult(cellSet, report);
                dataSet = new OlapDataSet(reportResult, queryString);
            } catch (BackgroundCancellationException bcex) {
                report.setRunError(ReportWrapperBean.RunError.RUN_REPORT_CANCELLED);
                report.setLastException(bcex.getCause());
                return null;
            } catch (CancellationException cex) {
                report.setRunError(ReportWrapperBean.RunError.RUN_REPORT_CANCELLED);
                report.setLastException(cex.getCause());
                return null;
            } catch (Exception e) {
                logger.error("Error retrieving results: " + e, e);
                report.setRunError(ReportWrapperBean.RunError.RUN_SQLERROR);
                report.setLastSQLQuery(queryString);
                report.setLastQueryFilterString(filterString);
                return null;
            } finally {
                // A failed disconnect is only logged, so it never replaces the query's own
                // outcome, and the field is cleared either way so the generator can run again.
                try {
                    if (this.xmlaAction != null)
                        this.xmlaAction.disconnect();
                } catch (Exception e) {
                    logger.error("Error: " + e, e);
                }
                this.xmlaAction = null;
            }
        }

        // The query string is recorded even in dummy mode, where no query was executed.
        report.setDataSet(dataSet);
        report.setLastSQLQuery(queryString);

        ReportResultSet resultSet = new ReportResultSet();
        resultSet.setReportId(report.getReportId());
        resultSet.setQuery(queryString);

        OlapDataSet olapDataSet = report.getOlapDataSet();

        List<Object[]> allData = new ArrayList<>();
        List<ReportResultSetSection> sections = new ArrayList<>();

        // Each OLAP data set becomes one section in order; for example, data sets of 3 and 2 rows
        // give two sections and 5 raw rows, the first three from the first set.
        for (OlapReportResultDataSet set : olapDataSet.getResult().getDataSets()) {
            Object[][] data = olapDataSet.getResult().getFlatDataSet(set, false, false);
            allData.addAll(Arrays.asList(data));

            // Each inner array is sized from its own row, so rows of different lengths are kept as
            // they are.
            ReportDataValue[][] reportDataArr = new ReportDataValue[data.length][];
            for (int i = 0; i < reportDataArr.length; i++) {
                int argCnt = data[i].length;
                reportDataArr[i] = new ReportDataValue[argCnt];
                for (int j = 0; j < argCnt; j++) {
                    reportDataArr[i][j] = new ReportDataValue();
                    reportDataArr[i][j].setRawValue(data[i][j]);
                }
            }

            ReportResultSetSection section = new ReportResultSetSection();
            section.setData(reportDataArr);
            sections.add(section);
        }

        resultSet.setRawData(allData.toArray(new Object[0][]));
        resultSet.setSections(sections);
        // Field ids come from the whole result, so every section shares one list.
        resultSet.setFieldIds(olapDataSet.getResult().getFieldIds());

        return resultSet;
    }

    /**
     * Uses a client-specific source only when the client org differs from the primary org and a
     * lookup finds one; otherwise the report's own source is used. The DBAction is disconnected in
     * the finally block whether or not the XMLAAction was created, and errors while disconnecting
     * are logged, not thrown.
     */
    private void openXmlaConnection(ReportContext context) throws Exception {
        DBAction dbAction = null;
        try {
            dbAction = new DBAction();
            ReportWrapperBean report = context.getReport();
            ReportViewSourceBean clientSource = null;
            if (!context.getIpPrimaryOrg().equals(context.getIpClientOrg()))
                clientSource = MIReportGeneratorProcess.getClientSource(context.getIpClientOrg(), report.getReportHeader().getSourceId(), dbAction);
            if (clientSource == null)
                clientSource = report.getSource();

            this.xmlaAction = new XMLAAction(dbAction, clientSource.getSourceId(), "ReportRunner source connection for report " + report.getReportId());
        } finally {
            try {
                if (dbAction != null)
                    dbAction.disconnect();
            } catch (Exception e) {
                logger.error("Error: " + e, e);
            }
            dbAction = null;
        }
    }

    /**
     * Appends each sub-query's filter text after a blank line and a localized label, skipping null
     * or empty texts. Any exception is logged and yields null, so callers must accept a missing
     * filter string.
     */
    private String buildFilterString(ReportContext context) {
        String filterString = null;
        ReportWrapperBean report = context.getReport();
        ArrayList conditions = (ArrayList) context.getSourceFilters().get(report.getReportId());
        try {
            filterString = MIReportGeneratorProcess.generateFilterString(context.getIpPrimaryOrg(), context.getClientReferenceId(), context.getIpPerson(), report, conditions, context.getLanguageInfo());
            for (ReportAssociateBean subQuery : context.getReport().getSubQueryList()) {
                // Sub-query reports are found in the related-reports map by child report id, and
                // their conditions by that report's own id.
                ReportWrapperBean subQueryReport = context.getReport().getRelatedReports().get(subQuery.getChildReportId());
                ArrayList subQueryConditions = (ArrayList) context.getSourceFilters().get(subQueryReport.getReportId());
                String subQueryFilterString = MIReportGeneratorProcess.generateFilterString(context.getIpPrimaryOrg(), context.getClientReferenceId(), context.getIpPerson(), subQueryReport, subQueryConditions, context.getLanguageInfo());
                if (subQueryFilterString != null && !subQueryFilterString.equals("")) {
                    filterString += "\n\n" + UtilString.getResourceString("mi.text.subquery") + ": " + subQueryFilterString;
                }
            }
        } catch (Exception e) {
            logger.error("Error: " + e, e);
            return null;
        }
        return filterString;
    }

}

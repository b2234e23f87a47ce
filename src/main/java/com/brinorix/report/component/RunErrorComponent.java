package com.brinorix.report.component;

/**
 * The message shown in place of a report's data when its run failed.
 */
public class RunErrorComponent extends ReportComponent {
}

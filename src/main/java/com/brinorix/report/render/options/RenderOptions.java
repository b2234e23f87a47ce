package com.brinorix.report.render.options;

/**
 * How a report is drawn for an output; each output's options extend it (JsAPIRenderOptions). A PDF
 * export takes none of its own: its layout is the PdfLayoutModel.
 */
public class RenderOptions {
}

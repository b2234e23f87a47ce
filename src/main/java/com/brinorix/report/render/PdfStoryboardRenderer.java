/*
 * Builds a storyboard PDF by composing an HTML document with jsoup and laying it out with
 * ITextRenderer. renderStoryboard sorts the slides by SlideOrder and makes two passes. The first
 * pass gathers CSS from content and quote slide models, their associated slides and component
 * styles into the head. The second pass appends page divs per slide, optionally followed by a
 * comments page, while collecting image bytes into a map keyed by the strings the img tags use.
 * Every element builder and getBookmarks write into the inherited doc field, so doc must already
 * exist when they run.
 */
package com.brinorix.report.render;

import com.brinorix.data.SessionBean;
import com.brinorix.data.TextEntityBean;
import com.brinorix.mi.data.ReportWrapperBean;
import com.brinorix.mi.export.ImageReplaceFactory;
import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.mi.models.activityStream.ActivityCommentModel;
import com.brinorix.mi.models.storyboard.ContentSlideModelPdfImp;
import com.brinorix.mi.models.storyboard.TableContentsSlideModelPdfImp;
import com.brinorix.mi.models.storyboard.TitleSlideModelPdfImp;
import com.brinorix.mi.process.ActivityStreamProcess;
import com.brinorix.mi.util.BinaryObject;
import com.brinorix.mi.util.CommentsObject;
import com.brinorix.mi.util.FontObject;
import com.brinorix.mi.util.SlideComponentObject;
import com.brinorix.mi.util.SlideObject;
import com.brinorix.mi.util.StoryboardObject;
import com.brinorix.report.ReportContext;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.Const;
import com.brinorix.util.UtilComparator;
import com.brinorix.util.UtilString;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Class to generate pdf output of a storyboard
 */
public class PdfStoryboardRenderer extends AbstractPdfRenderer {
	
	private static final Logger LOG = Logger.getLogger(PdfStoryboardRenderer.class.getName());
	
	private StoryboardObject storyboard;
	private SessionBean session;
	/**
	 * When true, every slide in the sorted list is followed by a comments page, whatever its type
	 * code.
	 */
	private boolean includeComments = false;
	
	/**
	 * Stores the inherited pdfLayoutModel field; it later supplies the override font and the font
	 * setup for the renderer.
	 */
	public PdfStoryboardRenderer(PdfLayoutModel pdfLayoutModel, StoryboardObject storyboard, SessionBean session, boolean includeComments) {
		this.pdfLayoutModel = pdfLayoutModel;
		this.storyboard = storyboard; 
		this.session = session;
		this.includeComments = includeComments;
	}
	
	/**
	 * Returns the finished PDF as bytes. A slide whose type code matches none of the branches gets
	 * no page, but its comments block is still appended when includeComments is set.
	 */
	public byte[] renderStoryboard() throws Exception {
		
		LOG.debug("Exporting Storyboard to pdf");
		
		// Keys are the same strings later used as img src values, such as "background42" for
		// background image id 42, so the map handed to the replaced-element factory resolves the
		// markup's references.
		Map<String,BinaryObject> images = new HashMap<String,BinaryObject>();
		
		// Null when there is no override font; the name is passed unchanged to every slide model
		// built below.
		String overrideFontName = null;
		if (pdfLayoutModel.getPdfOverrideFont() != null) {
			overrideFontName = pdfLayoutModel.getPdfOverrideFont().getFontName();
		}

		// Sorting a fresh list leaves the order of the collection returned by the storyboard
		// untouched; getBookmarks sorts the same way so bookmarks follow page order.
		List<SlideObject> slides = new ArrayList<SlideObject>();
		slides.addAll(storyboard.getSlides());
		Collections.sort(slides, new UtilComparator("SlideOrder"));

		// Firstly loop through all the slides and retrieve the CSS strings for all report styles.
		StringBuilder cssContent = new StringBuilder();
		// Keyed by slide id so the second pass reuses these models instead of building them again;
		// a repeated id keeps only the last model.
		Map<Integer, ContentSlideModelPdfImp> contentSlideMap = new HashMap<Integer, ContentSlideModelPdfImp>();

		// CSS has to be complete before generateHeadTag runs, because the head is written once,
		// before any slide body exists.
		for (SlideObject slide : slides) {
			String slideTypeCode = slide.getSlideBean().getSlideTypeCode();
			if ("CONTENT".equals(slideTypeCode) || "QUOTE".equals(slideTypeCode)) {
				ContentSlideModelPdfImp slideModel = new ContentSlideModelPdfImp(storyboard, slide, overrideFontName, pdfLayoutModel);
				contentSlideMap.put(slide.getSlideId(), slideModel);
				
				String reportCSS = slideModel.getReportCSS();
				if (null != reportCSS) {
					cssContent.append(reportCSS);
				}
				
				// Check if there are any associated content slides
				List<SlideObject> associatedContentSlides = storyboard.getAssociatedContentSlides(slide.getSlideId());
				// Associated slides get their own models and CSS here, since the second pass
				// renders them straight after their parent.
				for (SlideObject associatedSlide : associatedContentSlides) {
					ContentSlideModelPdfImp assocSlideModel = new ContentSlideModelPdfImp(storyboard, associatedSlide, overrideFontName, pdfLayoutModel);
					contentSlideMap.put(associatedSlide.getSlideId(), assocSlideModel);
					
					String assocReportCss = assocSlideModel.getReportCSS();
					if (null != assocReportCss) {
						cssContent.append(assocReportCss);
					}
				}
			}
			
			/* Check the slide components to see if any have custom CSS. If so, add to CSS content. */
			for ( SlideComponentObject slideComponent : (List<SlideComponentObject>) slide.getSlideComponentsAsList() ) {
				// Component styles are read for every slide type, not only content slides; null or
				// empty styles are skipped, and each kept block is padded with a space and a
				// newline so adjacent rules do not run together.
				if ( slideComponent.getStyleHtml() != null && !"".equals( slideComponent.getStyleHtml() ) ) {
					cssContent.append(" ");
					cssContent.append(slideComponent.getStyleHtml());
					cssContent.append(" \n");
				}
			}
		}

		// Create an empty document and add header and body elements.
		doc = Document.createShell("");
		// body receives the page divs in slide order, while the head is built from the CSS
		// gathered above.
		Element body = doc.body();
		generateHeadTag(cssContent.toString(), false, null);
		
		// Now loop back through each slide and generate the HTML for each slide.
		for (SlideObject slide : slides) {
			String slideTypeCode = slide.getSlideBean().getSlideTypeCode();
			
			if ("CONTENT".equals(slideTypeCode) || "QUOTE".equals(slideTypeCode)) {
				
				// The first pass filled the map for exactly these two type codes, so this lookup
				// finds the model built there.
				ContentSlideModelPdfImp slideContentModel = contentSlideMap.get(slide.getSlideId());
				// Images are gathered before the markup that refers to them is appended; both
				// write into the same shared map.
				collectSlideImages(slideContentModel, images);
				body.appendChild(contentSlideElement(slideContentModel, slide.getSlideLayoutType(), slide.getSlideId(), slide.getSlideBean().getSlideTypeCode()));
				
				// Any associated slides should follow immediately after their parent slide.
				List<SlideObject> associatedSlides = storyboard.getAssociatedContentSlides(slide.getSlideId());
				// Associated slides are appended directly after their parent and reuse the models
				// stored in the first pass.
				for (SlideObject assocSlide : associatedSlides) {
					ContentSlideModelPdfImp assocSlideContentModel = contentSlideMap.get(assocSlide.getSlideId());
					collectSlideImages(assocSlideContentModel, images);
					body.appendChild(contentSlideElement(assocSlideContentModel, assocSlide.getSlideLayoutType(), assocSlide.getSlideId(), assocSlide.getSlideBean().getSlideTypeCode()));
				}
			} else if ("TITLEPAGE".equals(slideTypeCode) || "SECTIONTITLE".equals(slideTypeCode) || "IMAGE".equals(slideTypeCode)){
				// Title, section title and image slides build their model only here, so they
				// contribute no report CSS to the head.
				TitleSlideModelPdfImp slideModel = new TitleSlideModelPdfImp(storyboard, slide, overrideFontName);
				if (null != slideModel.getBackgroundData()) {
					String backgroundKey = "background" + slideModel.getBackgroundImageId();
					// The containsKey check stores a background shared by several slides only
					// once.
					if (!images.containsKey(backgroundKey)) {
						BinaryObject binaryObject= new BinaryObject(backgroundKey, slideModel.getBackgroundData(), null);
						images.put(backgroundKey, binaryObject);
					}
				}
				body.appendChild(titleSlideElement(slideModel, slide.getSlideId()));
				
			} else if ("TABLECONTENTS".equals(slideTypeCode)) {
				// A table of contents slide may expand into several pages; see
				// tableContentsElement.
				TableContentsSlideModelPdfImp slideModel = new TableContentsSlideModelPdfImp(storyboard, slide, overrideFontName);
				if (null != slideModel.getBackgroundData()) {
					String backgroundKey = "background" + slideModel.getBackgroundImageId();
					if (!images.containsKey(backgroundKey)) {
						BinaryObject binaryObject= new BinaryObject(backgroundKey, slideModel.getBackgroundData(), null);
						images.put(backgroundKey, binaryObject);
					}
				}
				body.appendChild(tableContentsElement(slideModel, slide.getSlideId()));
			}
			
			// Comments are optional
			if (includeComments) {
				// The comments page is added after the slide's page or pages, so it always sits
				// directly behind the slide it belongs to.
				body.appendChild(commentsElement(slide));
			}
		}
		
		// Create W3C document, which is required by ITextRenderer and build PDF
		W3CDom w3cDom = new W3CDom();
		// ITextRenderer works on a W3C DOM, so the jsoup document is converted first.
		org.w3c.dom.Document w3cDoc = w3cDom.fromJsoup(doc);
		
	
		ITextRenderer renderer = new ITextRenderer();
		SharedContext sharedContext = renderer.getSharedContext();
		// The factory is given the collected images before the document is laid out, so img
		// elements can be resolved against the map.
		sharedContext.setReplacedElementFactory(new ImageReplaceFactory(images, null));
		
		renderer.setDocument(w3cDoc, null);
		setupFonts(pdfLayoutModel, renderer);

		// layout must run before createPDF; the PDF is written into an in-memory stream.
		renderer.layout();
		ByteArrayOutputStream os = new ByteArrayOutputStream();		

		renderer.createPDF(os);
		LOG.debug("Finished exporting Storyboard to pdf");
		return os.toByteArray();
	}
	
	/**
	 * Adds to the shared map every binary a content slide's markup may refer to: background<id>,
	 * chart<contentId>, content<contentId> and reportSummaryPreview<contentId>, plus error_icon,
	 * warning_icon and embedded images. Everything except the background and content image needs a
	 * non-null report context.
	 */
	private void collectSlideImages(ContentSlideModelPdfImp slideModel, Map<String,BinaryObject> images) {
		
		if (null != slideModel.getBackgroundData()) {
			String backgroundKey = "background" + slideModel.getBackgroundImageId();
			if (!images.containsKey(backgroundKey)) {
				BinaryObject binaryObject= new BinaryObject(backgroundKey, slideModel.getBackgroundData(), null);
				images.put(backgroundKey, binaryObject);
			}
		}
			
		// Include any charts in the PDF storyboard
		ReportContext context = slideModel.getContext();
		if (null != context) {
			ReportWrapperBean reportBean = context.getReport();
			// Only the chart for the report's default chart id is fetched; a slide with no chart
			// image simply gets no chart entry.
			byte[] chartImage = reportBean.getChartImageData(reportBean.getDefaultChartId());
			if (chartImage != null) {
				// Chart, preview and content keys use the content id, not the slide id, so two
				// slides showing the same content share one entry.
				String chartKey = "chart" + slideModel.getContentId();
				if (!images.containsKey(chartKey)) {
					BinaryObject binaryObject = new BinaryObject(chartKey, chartImage, null);
					images.put(chartKey, binaryObject);
				}
			}
		}
		
		// Include any report summary or preview data
		if (null != context) {
			ReportWrapperBean reportBean = context.getReport();
			String summaryPreviewKey = "reportSummaryPreview" + slideModel.getContentId();
			// The preview is looked up in the report's own image map under the same key it is
			// stored under here.
			Object summaryPreviewObject = reportBean.getImages().get(summaryPreviewKey);

			if ((summaryPreviewObject != null) && (!images.containsKey(summaryPreviewKey))) {
					BinaryObject binaryObject = null;

					// A BinaryObject is copied under the new key, keeping its mime type, while a
					// raw byte array gets a null mime type; any other type is stored as a null
					// value.
					if (summaryPreviewObject instanceof BinaryObject) {
						BinaryObject in = (BinaryObject) summaryPreviewObject;
						binaryObject = new BinaryObject(summaryPreviewKey, (byte[]) in.getBinaryData(), in.getMimeType());

					} else if (summaryPreviewObject instanceof byte[]) {
						binaryObject = new BinaryObject(summaryPreviewKey, (byte[]) summaryPreviewObject, null);
					}

					images.put(summaryPreviewKey, binaryObject);
			}
		}

		// Content image data of the slide
		if (null != slideModel.getContentImageData()) {
			String contentKey = "content" + slideModel.getContentId();
			if (!images.containsKey(contentKey)) {
				BinaryObject binaryObject = new BinaryObject(contentKey, slideModel.getContentImageData(), null);
				images.put(contentKey, binaryObject);
			}
		}
		
		// Standard error image
		if (null != context) {
			ReportWrapperBean reportBean = context.getReport();
			// The key is fixed, so a single copy serves all slides, and the first slide with a
			// context supplies it.
			String errorImageKey = "error_icon";
			Object errorImageObject = reportBean.getImages().get(errorImageKey);

			if ((errorImageObject != null) && (!images.containsKey(errorImageKey))) {

				BinaryObject binaryObject = null;

				if (errorImageObject instanceof BinaryObject) {
					BinaryObject in = (BinaryObject) errorImageObject;
					binaryObject = new BinaryObject(errorImageKey, (byte[]) in.getBinaryData(), in.getMimeType());

				} else if (errorImageObject instanceof byte[]) {
					binaryObject = new BinaryObject(errorImageKey, (byte[]) errorImageObject, null);
				}

				images.put(errorImageKey, binaryObject);
			}

			// standard warning image
			String warningImageKey = "warning_icon";
			// Handled the same way as the error icon: one fixed key shared by all slides.
			Object warningImageObject = reportBean.getImages().get(warningImageKey);

			if ((warningImageObject != null) && (!images.containsKey(warningImageKey))) {
				BinaryObject binaryObject = null;

				if (warningImageObject instanceof BinaryObject) {
					BinaryObject in = (BinaryObject) warningImageObject;
					binaryObject = new BinaryObject(warningImageKey, (byte[]) in.getBinaryData(), in.getMimeType());

				} else if (warningImageObject instanceof byte[]) {
					binaryObject = new BinaryObject(warningImageKey, (byte[]) warningImageObject, null);
				}

				images.put(warningImageKey, binaryObject);
			}
		}
		
		// Add any embedded images
		if (null != context) {
			// Embedded images are put without a containsKey check, so a later slide's image with
			// the same unique key replaces an earlier one.
			List<BinaryObject> embedded = context.getEmbeddedImages();
			for (BinaryObject binaryObj : embedded) {
				images.put(binaryObj.getUniqueKey(), binaryObj);
			}
		}
	}
	
	
	/*
	 * Generates the element for a content or quote slide, laid out according to the layout type.
	 */
	private Element contentSlideElement(ContentSlideModelPdfImp slideModel, String layoutType, Integer slideId, String slideType) {
		
		LOG.debug("Exporting content slide - slideId " + slideId);
		// Exactly one flag is set for FULL, HALVES or TOPBOTTOM. Any other layout code leaves all
		// three false, so no column CSS is built and the right column is still appended.
		boolean isTopBottom = false;
		boolean isHalves = false;
		boolean isFull = false;
		
		if ("FULL".equals(layoutType)) {
			isFull = true;
		} else if ("HALVES".equals(layoutType)) {
			isHalves = true;
		} else if ("TOPBOTTOM".equals(layoutType)) {
			isTopBottom = true;
		} else {
			// Report does not look at layout type
		}
		
		// One landscapePage div per slide, carrying the model's border style.
		Element slideRoot = doc.createElement("div");
		slideRoot.addClass("landscapePage");
		slideRoot.attr("style", slideModel.getSlideBorderCss());
		Element slideArea = slideRoot.appendElement("div");
	
		// The relative, pixel-sized area lets the absolutely positioned background layers below
		// fill the slide exactly.
		slideArea.attr("style", "position: relative; width: "+ slideModel.getSlideWidth() +"px; height: "+slideModel.getSlideHeight()+"px;");		

		if (slideModel.getBackgroundImageId() != null) {
			// The img src "background"+id matches the key stored by collectSlideImages. A
			// background image takes precedence over a colour, sitting at z-index 1 against the
			// colour's 0.
			slideArea.appendElement("div").attr("style",
					"position: absolute; height: " + slideModel.getSlideHeight() + "px; width: "+slideModel.getSlideWidth()+"px; z-index: 1;").appendElement("img")
					.attr("src", "background"+slideModel.getBackgroundImageId()).attr("style", "height: "+slideModel.getSlideHeight()+"px; width: "+slideModel.getSlideWidth()+"px;");
		} else if (slideModel.getBackgroundColour() != null) {
			slideArea.appendElement("div").attr("style",
					"position: absolute; height: " + slideModel.getSlideHeight() + "px; width: "+slideModel.getSlideWidth()+"px; z-index: 0; background-color: " + slideModel.getBackgroundColour());

		}
		
		// The named anchor carries the slide id, which is the target of the "#"+slideId href that
		// BookmarkNode writes.
		slideArea.appendElement("a").attr("name", slideId.toString());
		
		// If there is a slide title, add it to the slide
		if (slideModel.getSlideTitle() != null) {
			// text() escapes the title, so it is shown literally.
			slideArea.appendElement("div").attr("style",  slideModel.getTitleCellCss()).text(slideModel.getSlideTitle());
		}
		
		// If there is a slide subtitle, add it to the slide
		if (slideModel.getSlideSubtitle() != null) {
			// After xmlEscape, only the escaped form of "<br />" is turned back into a real break.
			// Line breaks survive while any other markup stays literal when html() parses the
			// string.
			String slideSubtitle = UtilString.xmlEscape(slideModel.getSlideSubtitle(), true).replaceAll("&lt;br /&gt;", "<br />");
			slideArea.appendElement("div").attr("style",  slideModel.getSubtitleCellCss()).html(slideSubtitle);
		}
		
		// If this is a quote slide, add a quote attribution
		if ("QUOTE".equals(slideType) && slideModel.getQuoteAttribute() != null) {
			slideArea.appendElement("div").attr("style", slideModel.getQuoteAttributeCellCss()).text(slideModel.getQuoteAttribute());
		}
		
		Element cell = slideArea.appendElement("div").attr("style", slideModel.getSlideContentCss());
		
		// Columns are rendered only when left HTML exists; right HTML on its own is never shown.
		if (slideModel.getLeftHtml() != null) {
			String leftCss = null;
			String rightCss = null;
			if (isTopBottom) {
				leftCss  = "height:"+ slideModel.getLeftHeight() + "px; width:"+ slideModel.getLeftWidth() +"px; overflow:hidden;";
				rightCss  = "height:"+ slideModel.getRightHeight() + "px; width:"+ slideModel.getRightWidth() +"px; overflow:hidden;";
			} else if (isHalves) {
				// HALVES floats the two columns side by side, TOPBOTTOM stacks them, and FULL has
				// a left column only; overflow hidden clips content to the model's pixel sizes.
				leftCss  = "float: left; height:"+ slideModel.getLeftHeight() + "px; width:"+ slideModel.getLeftWidth() +"px; overflow:hidden;";
				rightCss = "float: right; height:"+ slideModel.getRightHeight() + "px; width:"+ slideModel.getRightWidth() +"px; overflow:hidden;";
			} else if (isFull) {
				leftCss = "height:"+ slideModel.getLeftHeight() + "px; width:"+ slideModel.getLeftWidth() +"px; overflow:hidden;";
			}
			cell.appendElement("div").attr("style", leftCss).html(slideModel.getLeftHtml());
			 
			// Padding HTML and a right column are added for every layout except FULL, even when
			// the right HTML is null.
			if (!isFull) {
				cell.append(slideModel.getContentPaddingHtml());
				Element rtable = cell.appendElement("div");
			
				if (rightCss != null) {
					rtable.attr("style", rightCss);
				}
				if (slideModel.getRightHtml() != null) {
					rtable.html(slideModel.getRightHtml());
				}
			}
		}

		LOG.debug("Finished content slide - slideId " + slideId);
		
		return slideRoot;
	}
	
	/*
	 * Generates a slide element for a title, section title or image slide.
	 */
	private Element titleSlideElement(TitleSlideModelPdfImp slideModel, Integer slideId) {
		
		// Differs from content slides in three ways: the background comes from the model's
		// prebuilt layout HTML, title and subtitle can be hidden, and the subtitle break pattern
		// is "&lt;br&gt;" without the slash.
		LOG.debug("Exporting title slide - slideId " + slideId);
		
		// Landscape slides
		Element slideRoot = doc.createElement("div");
		slideRoot.addClass("landscapePage");
		slideRoot.attr("style", slideModel.getSlideBorderCss());
		Element slideArea = slideRoot.appendElement("div");
	
		slideArea.attr("style", "position: relative; width: "+ slideModel.getSlideWidth() +"px; height: "+slideModel.getSlideHeight()+"px;");		

		if (slideModel.getBackgroundImageId() != null) {
			slideArea.append(slideModel.getBackgroundImageLayout());
		} else if (slideModel.getBackgroundColour() != null) {
			slideArea.appendElement("div").attr("style",
					"position: absolute; width: "+slideModel.getSlideWidth()+"px; height: "+ slideModel.getSlideHeight() + "px; z-index: 0; background-color: " + slideModel.getBackgroundColour()+";");
		} 

		slideArea.appendElement("a").attr("name", slideId.toString());
		
		// If there is a slide title, add it to the slide
		if (slideModel.getSlideTitle() != null && !slideModel.isHideTitleText()) {
			slideArea.appendElement("div").attr("style", slideModel.getTitleCellCss()).text(slideModel.getSlideTitle());
		}
		
		// If there is a slide subtitle, add it to the slide
		if (slideModel.getSlideSubtitle() != null && !slideModel.isHideSubtitleText()) {
			String slideSubtitle = UtilString.xmlEscape(slideModel.getSlideSubtitle(), true).replaceAll("&lt;br&gt;", "<br />");
			slideArea.appendElement("div").attr("style",  slideModel.getSubtitleCellCss()).html(slideSubtitle);
		}
		
		LOG.debug("Finished title slide - slideId " + slideId);
		
		return slideRoot;
	}

	/*
	 * Generates one or more slides holding the table of contents.
	 */
	private Element tableContentsElement(TableContentsSlideModelPdfImp slideModel, Integer slideId) {
		
		LOG.debug("Exporting table of contents slide - slideId " + slideId);
		
		// A wrapper div that holds all table of contents pages, so the caller appends a single
		// element.
		Element slidesArea = doc.createElement("div");

		
		List<String> columnList = slideModel.generateTableContentsColumnList();
		// Two columns fit on a page, unless there are fewer than two entries.
		Integer columns = new Integer(2);
		if (columnList.size() < 2) {
			columns = new Integer(1);
		}
		// Ceiling division: 5 entries with 2 columns gives (5+1)/2 = 3 pages, 1 entry gives 1
		// page, and 0 entries gives 0 pages, no anchor and an empty wrapper.
		int pageCount = (columnList.size() + columns - 1) / columns;

		for (int i=0 ; i<pageCount ; i++) {
			
			// Landscape slides
			Element slideRoot = slidesArea.appendElement("div");
			slideRoot.addClass("landscapePage");
			slideRoot.attr("style", slideModel.getSlideBorderCss());
			Element slideArea = slideRoot.appendElement("div");
		
			slideArea.attr("style", "position: relative; width: "+ slideModel.getSlideWidth() +"px; height: "+slideModel.getSlideHeight()+"px;");		

			if (slideModel.getBackgroundImageId() != null) {
				slideArea.appendElement("div").attr("style",
						"position: absolute; height: " + slideModel.getSlideHeight() + "px; width: "+slideModel.getSlideWidth()+"px; z-index: 1;").appendElement("img")
						.attr("src", "background"+slideModel.getBackgroundImageId()).attr("style", "height: "+slideModel.getSlideHeight()+"px; width: "+slideModel.getSlideWidth()+"px;");
			} else if (slideModel.getBackgroundColour() != null) {
				slideArea.appendElement("div").attr("style",
						"position: absolute; width: "+slideModel.getSlideWidth()+"px; height: "+ slideModel.getSlideHeight() + "px; z-index: 0; background-color: " + slideModel.getBackgroundColour()+";");

			} 

			Element slideContentElement = slideArea.appendElement("div").attr("style", "padding: 10px;");
			
			// Only the first page carries the anchor, so a bookmark lands at the start of the
			// table of contents.
			if (i == 0) {
				slideContentElement.appendElement("a").attr("name", slideId.toString());
			}
			
			if (slideModel.getSlideTitle() != null) {
				slideContentElement.appendElement("div").attr("style", slideModel.getTitleCellCss()).text(slideModel.getSlideTitle());
			}
			
			// Sets a fixed height on the slide content to stop it extending beyond the visible part of the slide.
			Element cell = slideContentElement.appendElement("div").attr("style", "position: relative; overflow: hidden; height: "+ (slideModel.getMaxContentHeight()+20) +"px; z-index: 50;");
			
			// Page i shows entries i*2 and, when present, i*2+1; with a single column only i = 0
			// occurs.
			cell.append(columnList.get(i*2));
			
			if (((i*2+1) < columnList.size()) && columnList.size() > 1) {
				cell.append(columnList.get(i*2+1));
			}
		}
		
		
		LOG.debug("Finished exporting table of contents slide - Slide id " + slideId);
		return slidesArea;
	}
	
	/**
	 * Builds a portrait page with the slide's comments: top-level comments are sorted by date,
	 * followed by replies and second-level replies. Deeper reply levels are not read.
	 */
	private Element commentsElement(SlideObject slideObject) throws ActionErrorsException {
		
		LOG.debug("Exporting comments");
		
		// Get top level comments on this slide 
		FontObject overrideFont = pdfLayoutModel.getPdfOverrideFont();
		// Used when no override font is configured; every block on the page uses the same family.
		String fontFamily = "Source Sans Pro";
		if (overrideFont != null) {
			fontFamily = overrideFont.getFontName();
		}

		Element slideArea = doc.createElement("div");
		slideArea.addClass("portPage");

		CommentsObject commentsObject = new CommentsObject();
		// Fills commentsObject with the comments stored against this slide id.
		ActivityStreamProcess.loadComments(commentsObject, null, session, slideObject.getSlideId(), false, "STORYBOARD");

		// Create a map with the key i.e. the top level comment with the list of all the replies.
		Map<ActivityCommentModel, List<ActivityCommentModel>> commentsRepliesMap = new HashMap<ActivityCommentModel, List<ActivityCommentModel>>();
		for (TextEntityBean comment : (List<TextEntityBean>) commentsObject.getComments()) {
			// A comment with a null or zero parent id counts as top level; replies reach the page
			// only through the loaded threads.
			if (comment.getParentTextId() == null || Const.ZERO.equals(comment.getParentTextId())) {
				List<ActivityCommentModel> commentList = ActivityStreamProcess.loadCommentThread(comment, session, true, storyboard.getStoryboardBean().getVersionId(),null,ActivityStreamProcess.ActivityStreamPage.STORYBOARD);
				// The first thread element is the map key and the rest are its replies; subList is
				// a view over the thread list. Keys follow ActivityCommentModel's equals and
				// hashCode.
				commentsRepliesMap.put(commentList.get(0), commentList.subList(1, commentList.size()));
			}
		}

		// Keyed by comment id; the size of each list is shown as that comment's insightful count.
		Map insightfulStaffitemMap = ActivityStreamProcess.loadInsightfulCount(null, storyboard.getStoryboardBean().getVersionId(), session);

		List<ActivityCommentModel> topLevelComments = new ArrayList<ActivityCommentModel>(commentsRepliesMap.keySet());
		sortActivityComments(topLevelComments);
		
		for (int i = 0; i < topLevelComments.size(); i++) {
			ActivityCommentModel parent = topLevelComments.get(i);
			
			// A comment with no entry in the map shows a count of 0.
			List insightfulStaffitemList = (List) insightfulStaffitemMap.get(parent.getCommentId());
			int numInsightfulCount = 0;

			if (insightfulStaffitemList != null) {
				numInsightfulCount = insightfulStaffitemList.size();
			} else {
				numInsightfulCount = 0;
			}
			
			Element div = slideArea.appendElement("div").attr("style", "width: 700px; padding-bottom: 20px;");
			Element nameDiv = div.appendElement("div").attr("style", "font-family: "+fontFamily+"; font-size: 18px; font-weight: bold;");
			nameDiv.text(parent.getPersonFullName());
			
			Element dateDiv = div.appendElement("div").attr("style", "font-family: "+fontFamily+"; font-size: 16px; padding-bottom: 5px;");
			dateDiv.text(parent.getFormattedDate());
			
			/* Comment message in its own div with a fixed width */
			Element messageDiv = div.appendElement("div").attr("style", "font-family: "+fontFamily+"; font-size: 17px; width: 600px;");
			// html(), not text(), is used, so the activity text is inserted as markup, unlike the
			// name and date.
			messageDiv.html(parent.getActivityText());

			Element insightfulDateDiv = div.appendElement("div").attr("style", "font-family: "+fontFamily+"; font-size: 13px; padding-bottom: 10px; padding-top: 5px; color: #666666;");
			
			Element insightfulInnerDiv = insightfulDateDiv.appendElement("div").attr("style", "float: left;");
			insightfulInnerDiv.text(UtilString.getResourceString("mi.text.insightful", new Object[] { numInsightfulCount }));
			
			Element replyDiv = div.appendElement("div").attr("style", "padding-bottom: 20px;");
			// Copying the sublist before sorting leaves the thread list behind the map unchanged.
			List<ActivityCommentModel> replyList = new ArrayList<ActivityCommentModel>(commentsRepliesMap.get(parent));
			sortActivityComments(replyList);
			for (int j=0 ; j < replyList.size() ; j++) {
				ActivityCommentModel reply = replyList.get(j);
				
				Element reply2Div = replyDiv.appendElement("div").attr("style", "padding-left: 30px;");
				appendCommentBlock(reply, reply2Div, fontFamily);
				
				List<ActivityCommentModel> reply2List = new ArrayList<ActivityCommentModel>(reply.getCommentReplies());
				sortActivityComments(reply2List);
				for (int k=0 ; k < reply2List.size() ; k++) {
					ActivityCommentModel reply2 = reply2List.get(k);
				
					// Nested inside the first-level reply's div, so its 60px adds to the parent's
					// 30px, indenting 90px in total.
					Element reply3Div = reply2Div.appendElement("div").attr("style", "padding-left: 60px;");
					appendCommentBlock(reply2, reply3Div, fontFamily);
				}
			}
			
			// A thin rule separates one top-level thread from the next.
			div.appendElement("hr").attr("style", "background-color: #cecece; color: #cecece; height: 1px; border: 0; margin-top: 8px; margin-bottom: 8px;");
		}
	
		LOG.debug("Finished exporting comments");
		
		return slideArea;

	}
	
	/**
	 * Sorts ascending by getDate; Collections.sort is stable, so equal dates keep their incoming
	 * order. A null date on the receiving side of compareTo throws.
	 */
	public static void sortActivityComments(List<ActivityCommentModel> list) {
		Collections.sort(list, new Comparator<ActivityCommentModel>() {

			@Override
			public int compare(ActivityCommentModel arg0, ActivityCommentModel arg1) {
				return arg0.getDate().compareTo(arg1.getDate());
			}
			
		});
	}
	
	private void appendCommentBlock(ActivityCommentModel reply, Element div, String fontFamily) {
		// Name, date and message are set at smaller sizes than a top-level comment; the message
		// goes in as markup through html().
		Element reply2NameDiv = div.appendElement("div").attr("style", "padding-top: 15px; font-family: "+fontFamily+"; font-size: 15px; font-weight: bold;");
		reply2NameDiv.text(reply.getPersonFullName());
		Element reply2DateDiv = div.appendElement("div").attr("style", "font-family: "+fontFamily+"; font-size: 13px; padding-bottom: 5px;");
		reply2DateDiv.text(reply.getFormattedDate());
		
		/* Comment message in its own div with a fixed width */
		Element reply2MessageDiv = div.appendElement("div").attr("style", "font-family: "+fontFamily+"; font-size: 14px; width: 600px;");
		reply2MessageDiv.html(reply.getActivityText());
	}
	
	
	/**
	 * Used to generate a list of bookmarks anchors for slides w/ chapters
	 *
	 */
	private class BookmarkNode {
		
		String title;
		Integer slideId;
		List<BookmarkNode> children;
		
		public BookmarkNode(String title, Integer slideId) {
			this.title = title;
			this.slideId = slideId;
			this.children = new ArrayList<BookmarkNode>();
		}
		
		/**
		 * Builds the bookmark recursively; the href "#"+slideId points at the named anchor written
		 * on the slide's page.
		 */
		public Element toElement() {
			
			Element bookmarkElement = doc.createElement("bookmark").attr("name", this.title).attr("href", "#"+slideId);
			
			for (BookmarkNode child : children) {
				bookmarkElement.appendChild(child.toElement());
			}
			return bookmarkElement;
		}
	}
	
	/**
	 * Groups bookmarks into chapters: TITLEPAGE and SECTIONTITLE slides start one, and other
	 * slides nest under the current chapter, or sit at top level before the first chapter. Order
	 * [TITLEPAGE A, CONTENT B, SECTIONTITLE C, CONTENT D] yields A{B}, C{D}. Uses doc, so the
	 * document must already exist.
	 */
	@Override
	protected Element getBookmarks() {
		LOG.debug("Generating pdf bookmarks");
		
		List<SlideObject> slides = new ArrayList<SlideObject>();
		slides.addAll(storyboard.getSlides());
		Collections.sort(slides, new UtilComparator("SlideOrder"));

		List<BookmarkNode> bookmarks = new ArrayList<BookmarkNode>();
		BookmarkNode currentChapterBookmark = null;
		
		for (SlideObject slide : slides) {
			
			String slideTypeCode = slide.getSlideBean().getSlideTypeCode();
			String bookmarkText = UtilString.xmlEscape(slide.getSlideBean().getTitle(), true);
			Integer slideId = slide.getSlideId();

			if ("TITLEPAGE".equals(slideTypeCode) || "SECTIONTITLE".equals(slideTypeCode) ) {
				if (currentChapterBookmark != null) {
					currentChapterBookmark = null;
				}
				BookmarkNode chapterBookmark = new BookmarkNode(bookmarkText, slideId);
				bookmarks.add(chapterBookmark);
				currentChapterBookmark = chapterBookmark;
			} else if (!"ASSOCIATEDCONTENT".equals(slideTypeCode)) {
				BookmarkNode bookmark = new BookmarkNode(bookmarkText, slideId);
				List<SlideObject> associatedSlides = storyboard.getAssociatedContentSlides(slide.getSlideId());
				for (SlideObject assocSlide : associatedSlides) {
					String assocBookmarkText = UtilString.xmlEscape(assocSlide.getSlideBean().getTitle(), true);
					Integer assocSlideId = assocSlide.getSlideId();
					BookmarkNode child = new BookmarkNode(assocBookmarkText, assocSlideId);
					bookmark.children.add(child);
				}
				if (currentChapterBookmark == null) {
					bookmarks.add(bookmark);
				} else {
					currentChapterBookmark.children.add(bookmark);
				}
			}
		}
		
		Element bookmarksElement = doc.createElement("bookmarks");
		for (BookmarkNode bookmark : bookmarks) {
			bookmarksElement.appendChild(bookmark.toElement());
		}
		
		LOG.debug("Finished generating pdf bookmarks");
		
		return bookmarksElement;
	}
}

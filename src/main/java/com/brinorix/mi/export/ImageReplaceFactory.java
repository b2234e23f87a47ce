/*
 * Supplies the PDF renderer with images for img elements: each img with a non-empty src becomes an
 * iText image element. The image comes from the map given at construction when src is one of its
 * keys, and otherwise from the user agent. An image from the map is first sized from pixels into
 * layout dots. Then, like a resource image, it is rescaled when the element's style sets a width
 * or height. The factory keeps nothing but that map, so reset, remove and the form listener have
 * nothing to do.
 */
package com.brinorix.mi.export;

import com.brinorix.mi.models.PdfLayoutModel;
import com.brinorix.mi.util.BinaryObject;
import com.lowagie.text.Image;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.FSImage;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.pdf.ITextFSImage;
import org.xhtmlrenderer.pdf.ITextImageElement;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.resource.ImageResource;
import org.xhtmlrenderer.simple.extend.FormSubmissionListener;

/**
 * Puts the images of a PDF in place of its img elements: an img whose src is the key of one of
 * the images given (a chart, a slide background ...) shows that image; any other src is loaded as
 * a resource of the document. An image takes the size its element's style gives it, otherwise
 * its own size in pixels.
 */
public class ImageReplaceFactory implements ReplacedElementFactory {

	private static final Logger logger = Logger.getLogger(ImageReplaceFactory.class.getName());

	private final Map<String, BinaryObject> images;

	/**
	 * @param images - the images by key
	 * @param pdfLayoutModel - the layout of the PDF, null for a storyboard; the images are sized
	 *        by their elements, so it is not read
	 */
	public ImageReplaceFactory(Map<String, BinaryObject> images, PdfLayoutModel pdfLayoutModel) {
		this.images = images;
	}

	public ReplacedElement createReplacedElement(LayoutContext c, BlockBox box, UserAgentCallback uac, int cssWidth, int cssHeight) {
		Element e = box.getElement();
		// Returning null leaves the element unreplaced. This covers every element that is not an
		// img, and every img whose src is empty or missing, since DOM getAttribute gives an empty
		// string for an absent attribute.
		if (e == null || !"img".equals(e.getNodeName()) || e.getAttribute("src").length() == 0) {
			return null;
		}
		String src = e.getAttribute("src");
		FSImage fsImage = null;
		BinaryObject image = (images == null) ? null : images.get(src);
		if (image != null) {
			try {
				Image pdfImage = Image.getInstance((byte[]) image.getBinaryData());
				// The image's own size is in pixels; the layout counts in dots.
				pdfImage.scaleAbsolute(pdfImage.getPlainWidth() * c.getDotsPerPixel(), pdfImage.getPlainHeight() * c.getDotsPerPixel());
				// Example: with 20 dots per pixel, a 100 by 50 pixel image is laid out at 2000 by
				// 1000 dots.
				fsImage = new ITextFSImage(pdfImage);
			} catch (Exception ex) {
				// Only a log line is written; fsImage stays null, so the method returns null
				// below.
				logger.warn("Image " + src + " not shown: " + ex);
			}
		} else {
			ImageResource resource = uac.getImageResource(src);
			fsImage = (resource == null) ? null : resource.getImage();
		}
		if (fsImage == null) {
			return null;
		}
		// A dimension the style leaves unset arrives as -1, so the image is rescaled only when at
		// least one is set.
		if (cssWidth != -1 || cssHeight != -1) {
			fsImage.scale(cssWidth, cssHeight);
		}
		return new ITextImageElement(fsImage);
	}

	public void reset() {
	}

	public void remove(Element e) {
	}

	public void setFormSubmissionListener(FormSubmissionListener listener) {
	}
}

/*
 * STAND-IN: for the chart engine's drawing of the series selection panel (a small preview chart
 * of each series, side by side above the chart or stacked to its left, with an image map to pick
 * one). This stand-in draws each preview as a box with the series' name and total, the chosen
 * one framed, and maps each box to the pick function.
 */
package com.brinorix.mi.charting;

import com.brinorix.mi.data.ReportWrapperBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the series selection panel: one labelled box per series.
 */
public class SeriesSelectionPreviewGenerator {

	/** The size of the previews */
	public enum PanelSize {
		LARGE
	}

	private final GranularDatasetCreator[] datasets;
	private final String[] names;
	private final int[] ids;
	private final DecimalFormat[] formats;
	private final int activeIdx;
	private final String fontName;
	private boolean horizontal = false;

	public SeriesSelectionPreviewGenerator(GranularDatasetCreator[] datasets, String[] names, int[] ids, DecimalFormat[] formats,
			int activeIdx, int height, int width, PanelSize size, String fontName, List<Boolean> upIndicators,
			ReportWrapperBean report, Integer chartId) {
		this.datasets = datasets;
		this.names = names;
		this.ids = ids;
		this.formats = formats;
		this.activeIdx = activeIdx;
		this.fontName = fontName;
	}

	/** The size of one preview */
	public Dimension getPs() {
		return new Dimension(120, 60);
	}

	/**
	 * @param horizontal - true for the previews side by side, false for them stacked
	 * @return the panel as a PNG
	 */
	public byte[] drawSeriesPanel(boolean horizontal) {
		this.horizontal = horizontal;
		Dimension ps = getPs();
		BufferedImage image = new BufferedImage(horizontal ? ps.width * names.length : ps.width,
				horizontal ? ps.height : ps.height * names.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setFont(new Font(fontName, Font.PLAIN, 11));
		for (int i = 0; i < names.length; i++) {
			int x = horizontal ? i * ps.width : 0;
			int y = horizontal ? 0 : i * ps.height;
			g.setColor(i == activeIdx ? Color.BLUE : Color.LIGHT_GRAY);
			g.drawRect(x + 1, y + 1, ps.width - 3, ps.height - 3);
			g.setColor(Color.BLACK);
			// This stub draws only a box with the name and total, where the chart engine draws a
			// small preview chart of each series.
			g.drawString(String.valueOf(names[i]), x + 6, y + 20);
			g.drawString(formats[i].format(datasets[i].getTotal()), x + 6, y + 40);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	/** An image map of the panel last drawn: each box calls the function with the report and the series' field id */
	public String getMap(String mapName, String function, Integer reportId) {
		Dimension ps = getPs();
		StringBuilder map = new StringBuilder("<map name=\"").append(mapName).append("\">\n");
		for (int i = 0; i < ids.length; i++) {
			int x = horizontal ? i * ps.width : 0;
			int y = horizontal ? 0 : i * ps.height;
			map.append("  <area shape=\"rect\" coords=\"").append(x).append(',').append(y).append(',')
				.append(x + ps.width).append(',').append(y + ps.height).append("\" href=\"javascript:").append(function)
				.append('(').append(reportId).append(", ").append(ids[i]).append(");\" />\n");
		}
		return map.append("</map>\n").toString();
	}
}

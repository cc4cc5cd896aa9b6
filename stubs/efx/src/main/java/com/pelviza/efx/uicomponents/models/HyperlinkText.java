/*
 * Stand-in for com.pelviza.efx.uicomponents.models.HyperlinkText of the missing com.pelviza.efx library:
 * a text flow node rendering simple HTML whose links open in the system browser.
 */
package com.pelviza.efx.uicomponents.models;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Node rendering an HTML fragment or page: headings, paragraphs, line breaks,
 * lists, bold, italic and preformatted text. Links ({@code <a href>}) are shown
 * as hyperlinks that open in the system browser.
 */
public class HyperlinkText extends TextFlow {

	/**
	 * System property with the command used to open links (the URL is appended as last
	 * argument). Not set: {@code xdg-open}.
	 */
	public static final String PROPERTY_BROWSER_COMMAND = "efx.browser.command";

	private static final double[] HEADING_SCALES = { 1.8, 1.5, 1.3, 1.15, 1.0, 0.9 };

	/**
	 * Creates the node rendering the given HTML.
	 * 
	 * @param html The HTML text.
	 */
	public HyperlinkText(String html) {
		getStyleClass().add("hyperlink-text");
		if (html == null)
			return;
		try {
			new ParserDelegator().parse(new StringReader(html), new Renderer(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Drop the trailing line breaks left by the last block.
		while (!getChildren().isEmpty() && getChildren().get(getChildren().size() - 1) instanceof Text
				&& ((Text) getChildren().get(getChildren().size() - 1)).getText().isBlank())
			getChildren().remove(getChildren().size() - 1);
	}

	/**
	 * Opens the given URL in the system browser. Failures are only printed.
	 * 
	 * @param url The URL to open.
	 */
	public static void openInBrowser(String url) {
		List<String> command = new ArrayList<>(List.of(System.getProperty(PROPERTY_BROWSER_COMMAND, "xdg-open").trim().split("\\s+")));
		command.add(url);
		try {
			new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException | RuntimeException e) {
			System.err.println("Cannot open " + url + ": " + e.getMessage());
		}
	}

	/**
	 * Walks the parsed HTML and adds the text nodes to this flow.
	 */
	private class Renderer extends HTMLEditorKit.ParserCallback {

		private int bold;
		private int italic;
		private int heading;
		private int pre;
		private int skip;
		private int listDepth;
		private String href;
		/** Line breaks at the end of the text so far; starts as if after a block. */
		private int trailingNewLines = 2;

		@Override
		public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
			if (tag == HTML.Tag.TITLE || tag == HTML.Tag.STYLE || tag == HTML.Tag.SCRIPT || tag == HTML.Tag.HEAD) {
				skip++;
			} else if (tag == HTML.Tag.A) {
				Object link = attributes.getAttribute(HTML.Attribute.HREF);
				href = link != null ? link.toString() : null;
			} else if (tag == HTML.Tag.B || tag == HTML.Tag.STRONG) {
				bold++;
			} else if (tag == HTML.Tag.I || tag == HTML.Tag.EM) {
				italic++;
			} else if (tag == HTML.Tag.PRE) {
				pre++;
				newBlock();
			} else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL) {
				listDepth++;
				newLine();
			} else if (tag == HTML.Tag.LI) {
				newLine();
				addText("    ".repeat(Math.max(0, listDepth - 1)) + "\u2022 ");
			} else if (headingLevel(tag) > 0) {
				heading = headingLevel(tag);
				newBlock();
			} else if (tag.isBlock()) {
				newBlock();
			}
		}

		@Override
		public void handleEndTag(HTML.Tag tag, int pos) {
			if (tag == HTML.Tag.TITLE || tag == HTML.Tag.STYLE || tag == HTML.Tag.SCRIPT || tag == HTML.Tag.HEAD) {
				skip = Math.max(0, skip - 1);
			} else if (tag == HTML.Tag.A) {
				href = null;
			} else if (tag == HTML.Tag.B || tag == HTML.Tag.STRONG) {
				bold = Math.max(0, bold - 1);
			} else if (tag == HTML.Tag.I || tag == HTML.Tag.EM) {
				italic = Math.max(0, italic - 1);
			} else if (tag == HTML.Tag.PRE) {
				pre = Math.max(0, pre - 1);
				newBlock();
			} else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL) {
				listDepth = Math.max(0, listDepth - 1);
				newBlock();
			} else if (headingLevel(tag) > 0) {
				heading = 0;
				newBlock();
			} else if (tag.isBlock() && tag != HTML.Tag.LI) {
				newBlock();
			}
		}

		@Override
		public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
			if (tag == HTML.Tag.BR)
				addText("\n");
			else if (tag == HTML.Tag.HR)
				newBlock();
		}

		@Override
		public void handleText(char[] data, int pos) {
			if (skip > 0)
				return;
			String text = new String(data);
			if (pre == 0) {
				text = text.replaceAll("\\s+", " ");
				if (trailingNewLines > 0)
					text = text.stripLeading();
			}
			if (text.isEmpty())
				return;
			if (href != null && !text.isBlank()) {
				final String url = href;
				if (Character.isWhitespace(text.charAt(0)))
					addText(" ");
				Hyperlink link = new Hyperlink(text.strip());
				link.setPadding(Insets.EMPTY);
				link.setFont(font());
				link.setOnAction(e -> openInBrowser(url));
				getChildren().add(link);
				trailingNewLines = 0;
				if (Character.isWhitespace(text.charAt(text.length() - 1)))
					addText(" ");
			} else {
				addText(text);
			}
		}

		/**
		 * Adds a text node with the current style.
		 */
		private void addText(String text) {
			Text node = new Text(text);
			node.setFont(font());
			getChildren().add(node);
			if (text.equals("\n"))
				trailingNewLines++;
			else
				trailingNewLines = text.endsWith("\n") ? 1 : 0;
		}

		/**
		 * Ends the current line if something was written on it.
		 */
		private void newLine() {
			if (trailingNewLines == 0)
				addText("\n");
		}

		/**
		 * Starts a new block: ends the current line and leaves one empty line.
		 */
		private void newBlock() {
			if (getChildren().isEmpty())
				return;
			while (trailingNewLines < 2)
				addText("\n");
		}

		/**
		 * Returns the font for the current style.
		 */
		private Font font() {
			Font base = Font.getDefault();
			double size = heading > 0 ? base.getSize() * HEADING_SCALES[heading - 1] : base.getSize();
			String family = pre > 0 ? "Monospaced" : base.getFamily();
			return Font.font(family, bold > 0 || heading > 0 ? FontWeight.BOLD : FontWeight.NORMAL,
					italic > 0 ? FontPosture.ITALIC : FontPosture.REGULAR, size);
		}

		/**
		 * Returns the heading level (1 to 6) of the tag or 0 if it is not a heading.
		 */
		private int headingLevel(HTML.Tag tag) {
			HTML.Tag[] headings = { HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6 };
			for (int i = 0; i < headings.length; i++)
				if (headings[i] == tag)
					return i + 1;
			return 0;
		}
	}
}

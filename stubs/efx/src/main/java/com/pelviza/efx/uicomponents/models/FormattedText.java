/*
 * Stand-in for com.pelviza.efx.uicomponents.models.FormattedText of the missing com.pelviza.efx library:
 * a text flow node showing a string with light markup.
 */
package com.pelviza.efx.uicomponents.models;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Node showing a text that keeps its line breaks and tabs. The markup
 * {@code <b>...</b>}, {@code <i>...</i>} and {@code <br>} is rendered as bold,
 * italic and line break; any other text is shown as it is.
 */
public class FormattedText extends TextFlow {

	private static final Pattern PATTERN_TAG = Pattern.compile("(?i)<(/?)(b|i|br)\\s*/?>");

	/**
	 * Creates the node showing the given text.
	 * 
	 * @param text The text to show.
	 */
	public FormattedText(String text) {
		getStyleClass().add("formatted-text");
		if (text == null)
			return;
		Matcher matcher = PATTERN_TAG.matcher(text);
		int bold = 0;
		int italic = 0;
		int start = 0;
		while (matcher.find()) {
			addText(text.substring(start, matcher.start()), bold > 0, italic > 0);
			start = matcher.end();
			boolean closing = !matcher.group(1).isEmpty();
			switch (matcher.group(2).toLowerCase()) {
			case "b":
				bold = Math.max(0, bold + (closing ? -1 : 1));
				break;
			case "i":
				italic = Math.max(0, italic + (closing ? -1 : 1));
				break;
			default:
				addText("\n", false, false);
			}
		}
		addText(text.substring(start), bold > 0, italic > 0);
	}

	/**
	 * Adds a piece of text with the given style.
	 */
	private void addText(String text, boolean bold, boolean italic) {
		if (text.isEmpty())
			return;
		Text node = new Text(text);
		if (bold || italic) {
			Font font = Font.getDefault();
			node.setFont(Font.font(font.getFamily(), bold ? FontWeight.BOLD : FontWeight.NORMAL,
					italic ? FontPosture.ITALIC : FontPosture.REGULAR, font.getSize()));
		}
		getChildren().add(node);
	}
}

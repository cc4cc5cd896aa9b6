/*
 * Shows device tree text in a read-only RichTextFX code area with a line-number gutter, regex
 * syntax highlighting and a select-all/copy context menu, inside a scroll pane anchored to fill
 * the given parent. setDeviceTree strips "##CFG##" markers, records which lines carried them,
 * optionally turns tabs into spaces, replaces the whole text and then gives those lines the
 * "highlighted" paragraph style. Each text change reruns computeHighlighting over the entire text.
 * highlightConfigurationLines iterates highlightedParagraphs, which only setDeviceTree creates, so
 * setDeviceTree must run first. Indentation settings apply from the next setDeviceTree call.
 */
package com.pelviza.iomux.configtool.app.utils;

import com.pelviza.iomux.configtool.app.addon.IOMuxConfigToolAddon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.WindowEvent;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * A device tree code area for JavaFX applications.
 * 
 */
public class DeviceTreeCodeArea {

	// Constants.
	private static final double CONTEXT_MENU_OFFSET = 5;
	private static final double CONTEXT_MENU_IMAGE_SIZE = 18;
	
	// Indentation.
	private static final int DEFAULT_SPACES_INDENTATION = 4;

	// Syntax highlighters.
	private static final String[] KEYWORDS = new String[] {
			"drq",
			"end",
			"irq",
			"io",
			"inherit",
			"ioapic_irq",
			"register",
			"cpu",
			"cpu_cluster",
			"domain",
			"i2c",
			"ioapic",
			"lapic",
			"pci",
			"chip",
			"device",
			"ioapic_irq"
	};

	/**
	 * The word boundaries make the order of the list irrelevant: in "ioapic", "io" matches but
	 * fails the trailing \b, so the regex backtracks to "ioapic".
	 */
	private static final String KEYWORD_PATTERN = "\\b(" + String.join("|", KEYWORDS) + ")\\b";
	/**
	 * Runs from '&' to the next whitespace, so "&uart1;" is styled entirely as var, including the
	 * semicolon.
	 */
	private static final String VAR_PATTERN = "&\\S+";
	private static final String PAREN_PATTERN = "\\(|\\)";
	private static final String BRACE_PATTERN = "\\{|\\}";
	private static final String BRACKET_PATTERN = "\\[|\\]";
	private static final String SEMICOLON_PATTERN = "\\;";
	private static final String ARRAY_PATTERN = "<|>";
	/**
	 * Allows escaped characters inside the quotes, so "a\"b" is one string.
	 */
	private static final String STRING_PATTERN = "\"([^\"\\\\]|\\\\.)*\"";
	private static final String NUMBER_PATTERN = "\\b([0-9\\.]+|0x[0-9a-fA-F\\.]+)\\b";
	/**
	 * Also matches plain digit runs, but NUMBER comes first in PATTERN, so digits alone are styled
	 * as numbers.
	 */
	private static final String CONSTANT_PATTERN = "\\b[_A-Z0-9]+\\b";
	private static final String COMMENT_PATTERN = "//[^\n]*|/\\*(.|\\R)*?\\*/";

	/**
	 * At each position the first alternative that matches wins. A comment, string or &-token
	 * therefore consumes any keywords inside it, since no earlier alternative can start at "/", a
	 * quote or "&". "0x1F" fails the decimal branch (no boundary before 'x') and falls through to
	 * the hex branch.
	 */
	private static final Pattern PATTERN = Pattern.compile(
			"(?<KEYWORD>" + KEYWORD_PATTERN + ")"
					+ "|(?<VAR>" + VAR_PATTERN + ")"
					+ "|(?<PAREN>" + PAREN_PATTERN + ")"
					+ "|(?<BRACE>" + BRACE_PATTERN + ")"
					+ "|(?<BRACKET>" + BRACKET_PATTERN + ")"
					+ "|(?<SEMICOLON>" + SEMICOLON_PATTERN + ")"
					+ "|(?<ARRAY>" + ARRAY_PATTERN + ")"
					+ "|(?<STRING>" + STRING_PATTERN + ")"
					+ "|(?<NUMBER>" + NUMBER_PATTERN + ")"
					+ "|(?<CONSTANT>" + CONSTANT_PATTERN + ")"
					+ "|(?<COMMENT>" + COMMENT_PATTERN + ")"
	);
	
	// Variables.
	private CodeArea codeArea;
	private boolean useSpaces = false;
	private int numSpacesIndentation = DEFAULT_SPACES_INDENTATION;
	private List<Integer> highlightedParagraphs;
	
	// Styles.
	private static final String STYLE_CONTEXT_COPY = "context-copy";
	
	/**
	 * Class constructor. Instantiates a new {@code DeviceTreeCodeArea} with 
	 * the given parameters.
	 * 
	 * @param parentPane The parent pane for the code area component.
	 */
	public DeviceTreeCodeArea(AnchorPane parentPane) {
		codeArea = new CodeArea();
		codeArea.setParagraphGraphicFactory(LineNumberFactory.get(codeArea));
		codeArea.setEditable(false);
		codeArea.setWrapText(false);
		// Recomputes spans over the whole text on each change whose inserted and removed content
		// differ. Exceptions thrown while styling are ignored.
		codeArea.richChanges()
		.filter(ch -> !ch.getInserted().equals(ch.getRemoved()))
		.subscribe(change -> {
			try {
				// The spans cover exactly text.length() characters, so they are applied from
				// offset 0.
				codeArea.setStyleSpans(0, computeHighlighting(codeArea.getText()));
			} catch (Exception e) {}
		});
		// The style class names produced by computeHighlighting are resolved against this
		// stylesheet.
		codeArea.getStylesheets().add(getClass().getResource("/css/device-tree-highlights.css").toExternalForm());
		
		// Create the context menu.
		createContextMenu();
		
		VirtualizedScrollPane<CodeArea> scrollPane = new VirtualizedScrollPane<>(codeArea);
		parentPane.getChildren().add(scrollPane);
		
		// Make child anchored to parent to have it resize when needed.
		AnchorPane.setTopAnchor(scrollPane, 0d);
		AnchorPane.setRightAnchor(scrollPane, 0d);
		AnchorPane.setBottomAnchor(scrollPane, 0d);
		AnchorPane.setLeftAnchor(scrollPane, 0d);
	}
	
	public void setDeviceTree(String deviceTree) {
		String newDeviceTree = digestDeviceTreeConfigurationLines(deviceTree);
		// Replacing a full selection swaps the whole content in one edit. That edit triggers the
		// highlighting subscription, and deselect drops the leftover selection.
		codeArea.selectAll();
		codeArea.replaceSelection(formatDeviceTree(newDeviceTree));
		codeArea.deselect();
		// Runs after the text replacement so the recorded indices refer to the new paragraphs.
		highlightConfigurationLines(true);
	}
	
	public void useSpaceIndentation(boolean useSpaceIndentation) {
		useSpaces = useSpaceIndentation;
	}
	
	public void setNumSpacesIndentation(int numSpacesIndentation) {
		this.numSpacesIndentation = numSpacesIndentation;
	}
	
	public void setWrapText(boolean wrapText) {
		codeArea.setWrapText(wrapText);
	}
	
	public void highlightConfigurationLines(boolean highlight) {
		// Clears every character style from offset 0 to the end, then sets or removes
		// "highlighted" on each recorded paragraph.
		codeArea.clearStyle(0, codeArea.getText().length());
		for (int paragraph : highlightedParagraphs)
			codeArea.setParagraphStyle(paragraph, highlight ? Collections.singleton("highlighted") : Collections.emptyList());
	}
	
	/**
	 * With 4 spaces, "\t\tx" becomes eight spaces then "x". The line count is unchanged, so the
	 * recorded paragraph indices stay valid.
	 */
	private String formatDeviceTree(String deviceTree) {
		if (useSpaces) {
			return deviceTree.replaceAll("\\t",
					String.join("", Collections.nCopies(numSpacesIndentation, " ")));
		}
		return deviceTree;
	}
	
	/**
	 * Creates and sets the context menu for this device tree code area.
	 */
	private void createContextMenu() {
		
		// Select all option.
		MenuItem selectAllOption = new MenuItem(
				IOMuxConfigToolAddon.getLocalizedString("context.select_all"));
		selectAllOption.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				codeArea.requestFocus();
				codeArea.selectAll();
			}
		});
		
		// Copy option.
		ImageView copyImage = new ImageView(ImagesBundle.getResourcesImage(ImagesBundle.COPY_IMAGE));
		// Scales the copy icon to an 18 by 18 square.
		copyImage.setFitHeight(CONTEXT_MENU_IMAGE_SIZE);
		copyImage.setFitWidth(CONTEXT_MENU_IMAGE_SIZE);
		MenuItem copyOption = new MenuItem(
				IOMuxConfigToolAddon.getLocalizedString("context.copy"), 
				copyImage);
		copyOption.getStyleClass().add(STYLE_CONTEXT_COPY);
		copyOption.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Puts only the selected text, as a plain string, on the system clipboard.
				Clipboard clipboard = Clipboard.getSystemClipboard();
				ClipboardContent clipboardContent = new ClipboardContent();
				clipboardContent.putString(codeArea.getSelectedText());
				clipboard.setContent(clipboardContent);
			}
		});
		
		// Create the context menu.
		ContextMenu contextMenu = new ContextMenu(
				selectAllOption,
				new SeparatorMenuItem(),
				copyOption);
		// Disable the copy option if there is no selected text.
		contextMenu.setOnShowing(new EventHandler<WindowEvent>() {
			
			@Override
			public void handle(WindowEvent event) {
				// Evaluated each time the menu opens, so Copy is disabled whenever the selection
				// is null or empty.
				copyOption.setDisable(codeArea.getSelectedText() == null
						|| codeArea.getSelectedText().length() == 0);
			}
		});
		
		// Set the context menu for the device tree code area.
		codeArea.setContextMenuXOffset(CONTEXT_MENU_OFFSET);
		// Shifts the menu 5 pixels on both axes.
		codeArea.setContextMenuYOffset(CONTEXT_MENU_OFFSET);
		codeArea.setContextMenu(contextMenu);
	}
	
	private String digestDeviceTreeConfigurationLines(String deviceTree) {
		// A fresh list on each call, so indices from an earlier tree are discarded.
		highlightedParagraphs = new ArrayList<>();
		
		/* Check which lines are representing a configuration and highlight them. */
		String[] lines = deviceTree.split("\\n");
		// Split indices equal paragraph indices. For example, "a\n##CFG##b\nc" records [1] and
		// returns "a\nb\nc".
		for (int lineNumber = 0; lineNumber < lines.length; lineNumber++)
			if (lines[lineNumber].startsWith("##CFG##"))
				highlightedParagraphs.add(lineNumber);
		
		// Removes every occurrence of the marker, not only those at line starts.
		return deviceTree.replace("##CFG##", "");
	}

	/**
	 * Builds contiguous spans: an unstyled gap before each match, a styled span for the match, and
	 * an unstyled tail. For "io 1;" this gives keyword 2, gap 1, number 1, semicolon 1 and tail 0,
	 * totalling 5.
	 */
	private static StyleSpans<Collection<String>> computeHighlighting(String text) {
		Matcher matcher = PATTERN.matcher(text);
		int lastKwEnd = 0;
		StyleSpansBuilder<Collection<String>> spansBuilder
		= new StyleSpansBuilder<>();
		while(matcher.find()) {
			// Checks the groups in the same order as the alternation; the matching alternative's
			// group is the only one set.
			String styleClass =
					matcher.group("KEYWORD") != null ? "keyword" :
						matcher.group("VAR") != null ? "var" :
							matcher.group("PAREN") != null ? "paren" :
								matcher.group("BRACE") != null ? "brace" :
									matcher.group("BRACKET") != null ? "bracket" :
										matcher.group("SEMICOLON") != null ? "semicolon" :
											matcher.group("ARRAY") != null ? "array" :
												matcher.group("STRING") != null ? "string" :
													matcher.group("NUMBER") != null ? "number" :
														matcher.group("CONSTANT") != null ? "constant" :
															matcher.group("COMMENT") != null ? "comment" :
																null; /* never happens */ assert styleClass != null;
																spansBuilder.add(Collections.emptyList(), matcher.start() - lastKwEnd);
																spansBuilder.add(Collections.singleton(styleClass), matcher.end() - matcher.start());
																lastKwEnd = matcher.end();
		}
		// The tail covers text after the last match, or the whole text when nothing matched.
		spansBuilder.add(Collections.emptyList(), text.length() - lastKwEnd);
		return spansBuilder.create();
	}
	
}

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	/*
	 * Shared state for paged, typewriter-style text rendering.
	 */
	private static int drawnChars;
	private static int visibleLines;
	private static int pageIndex;
	private static boolean resetPending;
	private static String[][] pages;

	public static int colorIndex;

	public static boolean inMarkup;
	public static int scrollOffset = 0;
	public static int scrollPage;

	/**
	 * Renders text one character at a time using a typewriter animation.
	 * <p>
	 * Text is automatically paginated to fit the specified dimensions. Each call
	 * reveals one more character of the current line. Call {@link #revealAll()} to
	 * instantly show all text, and {@link #nextPage()} to advance to the next page.
	 *
	 * @param graphicsContext graphics context to draw on
	 * @param rawText         raw text to display (parsed for formatting markers)
	 * @param color           text color
	 * @param x               left edge x coordinate
	 * @param y               top edge y coordinate
	 * @param width           available width in pixels
	 * @param height          available height in pixels
	 */
	public static void drawText(Graphics graphicsContext, String rawText, int color, int x, int y, int width, int height)
	{
		int index;
		if (pages == null)
			paginate(rawText, width, height);
		// Character count to reveal on the partial line this frame; it grows by one per call, so
		// animation speed is tied to the call rate.
		index = drawnChars;
		graphicsContext.setFont(TextMetrics.font);
		graphicsContext.setColor(color);
		for (int line = 0; line < pages[pageIndex]
				.length; line++) {
			// Only lines fully revealed so far are drawn whole; the line being typed is drawn
			// below as a substring.
			if (line < visibleLines)
				graphicsContext.drawString(pages[pageIndex][line], x,
						y + TextMetrics.lineHeight * line, Graphics.TOP | Graphics.LEFT);
		}

		if (visibleLines < pages[pageIndex]
				.length) {
			// At index 0 nothing is drawn yet, so an empty substring call is skipped.
			if (index > 0)
				graphicsContext.drawSubstring(pages[pageIndex][visibleLines],
						0, index, x, y + TextMetrics.lineHeight * visibleLines,
						Graphics.TOP | Graphics.LEFT);

			if (index < pages[pageIndex][visibleLines]
					.length()) {
				drawnChars++;
				return;
			}
			// Once a line is complete the counter restarts at 0 for the next line, which then
			// shows nothing until the following call.
			drawnChars = 0;
			visibleLines++;
			return;
		}
	}

	/**
	 * Renders every line of the current page at once, without the typewriter
	 * animation.
	 *
	 * @param graphicsContext graphics context to draw on
	 * @param rawText         raw text to display
	 * @param color           text color
	 * @param x               left edge x
	 * @param y               top edge y
	 * @param width           available width
	 * @param height          available height
	 */
	public static void drawAllText(Graphics graphicsContext, String rawText,
			int color, int x, int y, int width, int height) {
		if (pages == null)
			paginate(rawText, width, height);
		// Marks the page as fully revealed, so isPageDone() becomes true after one call.
		visibleLines = pages[pageIndex].length;
		graphicsContext.setFont(TextMetrics.font);
		graphicsContext.setColor(color);
		for (int line = 0; line < pages[pageIndex]
				.length; line++) {
			if (line < visibleLines)
				graphicsContext.drawString(pages[pageIndex][line], x,
						y + TextMetrics.lineHeight * line, Graphics.TOP | Graphics.LEFT);
		}

	}

	private static void paginate(String text, int width, int height) {
		// Lines per page is height / lineHeight, so a height below one line gives 0 and splitPages
		// divides by zero.
		pages = splitPages(
				wrapText(text,
						TextMetrics.font,
						width),
				height / TextMetrics.lineHeight);

		pageIndex = 0;
		visibleLines = 0;
		drawnChars = 0;
		// A reveal requested through reset(true) can only act here, after the new pages exist.
		if (resetPending)
			revealAll();
		resetPending = false;
	}

	/**
	 * Instantly reveals all lines on the current page (skip typewriter animation).
	 */
	public static void revealAll() {
		visibleLines = pages[pageIndex].length;
	}

	/**
	 * @return true if all lines on the current page have been revealed
	 */
	public static boolean isPageDone() {
		if (visibleLines >= pages[pageIndex].length)
			return true;
		return false;
	}

	/**
	 * Advances to the next page if one exists.
	 *
	 * @return true if advanced, false if already on the last page
	 */
	public static boolean nextPage() {
		if (pageIndex < pages.length - 1) {
			pageIndex++;
			drawnChars = 0;
			visibleLines = 0;
			return true;
		}
		return false;
	}

	/**
	 * Resets the renderer for new text content.
	 * @param revealImmediately if true, text appears fully without typewriter animation
	 */
	public static void reset(boolean revealImmediately) {
		// Pages are rebuilt lazily by the next draw call from whatever text it is given.
		pages = null;
		resetPending = revealImmediately;
	}

	/**
	 * Pages end after linesPerPage real lines, at a "下一页" marker, or at the last line. A marker at
	 * the start of a page is ignored, so no empty pages appear. Counting and filling must follow
	 * identical rules, or the array size and the filled count would disagree.
	 */
	private static String[][] splitPages(String lines[], int linesPerPage) {
		int numPages;
		int pageEnd;
		int i;
		int lineCount;
		lineCount = 0;
		numPages = 0;
		for (i = 0; i < lines.length; i++) {
			if (lines[i].equals("下一页")) {
				// A marker that opens a page is skipped, so consecutive markers give one break.
				if (lineCount == 0)
					continue;
			} else {
				lineCount++;
				// For example, 7 lines with 3 per page close after lines 3, 6 and 7, giving 3
				// pages.
				if ((lineCount % linesPerPage) != 0
						&& i != lines.length - 1)
					continue;
			}
			numPages++;
			lineCount = 0;
		}
		// With no input lines, a single entry still exists, although the second loop leaves it
		// null.
		if (numPages == 0)
			numPages = 1;
		Vector vector = new Vector();
		String[][] pages = new String[numPages][];
		pageEnd = 0;
		i = 0;
		for (int index2 = 0; index2 < lines.length; index2++) {
			if (lines[index2].equals("下一页")) {
				if (i == 0)
					continue;
			} else {
				i++;
				vector.addElement(lines[index2]);
				if ((i % linesPerPage) != 0
						&& index2 != lines.length - 1)
					continue;
			}
			pages[pageEnd] = new String[vector
					.size()];
			vector.copyInto(pages[pageEnd]);
			vector.removeAllElements();
			pageEnd++;
			i = 0;
		}

		System.gc();
		return pages;
	}

	public static int getColorIndex() {
		return colorIndex;
	}

	private static String[] wrapText(String text, Font font, int maxWidth) {
		// A null result makes splitPages fail on lines.length, so callers must pass non-null text.
		if (text == null) return null;
		// min width = width of a full-width CJK character
		int charWidth = font.charWidth('\u54c8');
		if (maxWidth < charWidth)
			maxWidth = charWidth;
		int currentLineWidth = 0;
		int pos = 0;
		Vector lines = new Vector();
		int lineStart = 0;
		while (text.length() > pos) {
			char c = text.charAt(pos);
			// A space ends markup mode; a color marker switches it on again.
			if (c == ' ') inMarkup = false;
			switch (c) {
			case 0x1:
			case 0x2:
			case 0x3:
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x7:
			case 0xB:
			case 0xE:
			case 0xF:
			case 0x11:
				// Only the marker is cut from the string; it takes no width, and the character
				// after it is measured as any other.
				StringBuffer sb1 = new StringBuffer(text);
				sb1.deleteCharAt(pos);
				text = sb1.toString();
				// formatting markers select the color index
				if (c == 0x1) colorIndex = 1;
				if (c == 0x2) colorIndex = 2;
				if (c == 0x3) colorIndex = 3;
				if (c == 0x4) colorIndex = 4;
				if (c == 0x5) colorIndex = 5;
				if (c == 0x6) colorIndex = 6;
				if (c == 0x7) colorIndex = 7;
				if (c == 0xB) colorIndex = 0xD;
				if (c == 0xF) colorIndex = 0x11;
				if (c == 0x11) colorIndex = 0x15;
				if (c == 0xE) colorIndex = 0x10;
				inMarkup = true;
				break;

			// The tab does not advance pos, so the inserted spaces are measured on the next
			// iteration.
			case 0x9: // tab -> two full-width spaces
				StringBuffer sb2 = new StringBuffer(text);
				sb2.deleteCharAt(pos);
				sb2.insert(pos, "\u3000\u3000");
				text = sb2.toString();
				break;

			case '\f': // form feed -> emit a forced page break
			{
				// A partial line before it closes first, on the page before the break.
				if (pos > 0) {
					lines.addElement(text.substring(0, pos));
					text = text.substring(pos);
					currentLineWidth = 0;
					pos = 0;
				}
				StringBuffer sb3 = new StringBuffer(text);
				sb3.deleteCharAt(pos);
				text = sb3.toString();
				// Placeholder that splitPages reads as a forced page break; it must match the
				// string there exactly.
				lines.addElement("下一页");
				break;
			}

			case '\r': // carriage return -> delete only, no fit check
			{
				StringBuffer sb4 = new StringBuffer(text);
				sb4.deleteCharAt(pos);
				text = sb4.toString();
				break;
			}

			case '\b': // backspace -> delete only, no fit check
			{
				StringBuffer sb5 = new StringBuffer(text);
				sb5.deleteCharAt(pos);
				text = sb5.toString();
				break;
			}

			default:
				// Width overflow starts a new line at this char, without consuming it; pos resets
				// so the loop remeasures it.
				if (currentLineWidth + font.charWidth(c) > maxWidth) {
					lines.addElement(text.substring(0, pos));
					text = text.substring(pos);
					currentLineWidth = 0;
					pos = 0;
				} else {
					currentLineWidth += font.charWidth(c);
					pos++;
				}
				break;

			case '\n': // newline
				// The newline char is dropped; an empty line is still emitted for blank lines.
				lines.addElement(text.substring(0, pos));
				text = text.substring(pos + 1);
				currentLineWidth = 0;
				pos = 0;
				break;
			}
		}
		// The final segment is always added, even when empty, so a trailing newline yields an
		// empty last line.
		lines.addElement(text); // remainder
		String[] resultLines = new String[lines.size()];
		lines.copyInto(resultLines);
		return resultLines;
	}

	public static void drawScrolling(Graphics g, String text, int x,
			int baseY, int width, int height, int color,
			int speedDivisor, int pageMarker) {
		// -1 sets a sentinel page that makes the scroll run forever unless pageMarker is 999.
		if (pageMarker == -1) {
			scrollPage = 999;
		}
		if (scrollPage == pageMarker) {
			return;
		}
		g.setClip(x, baseY, width, height);
		// The offset falls by 1 per call, and dividing by speedDivisor slows the movement;
		// speedDivisor must not be 0.
		scrollOffset -= 1;
		// The height passed in estimates the needed lines from the character count, so all text
		// fits on one page.
		drawText(g, text, color, x, baseY + height + (scrollOffset / speedDivisor),
				width, (text.length() / (width
						/ TextMetrics.lineHeight) + 1)
						* TextMetrics.lineHeight);
		// Once the bottom of the revealed text passes above the top of the clip, the scroll
		// restarts and the page counter advances.
		if (baseY + height + (scrollOffset / speedDivisor)
			+ TextMetrics.lineHeight * visibleLines < baseY) {
			scrollOffset = 0;
			scrollPage++;
		}
	}

	public static void resetAll() {
		reset(false);
		scrollOffset = 0;
		scrollPage = 0;
	}

	public static boolean isInMarkup()
	{
		return inMarkup;
	}

}

package unnamed;

import java.util.Vector;

public final class SelectionPanel extends BaseScreen {
	private BitmapFont font;
	private BitmapFont defaultFont;
	private final int lineHeight;
	private final int baselineOffset;
	private final String[] lines;

	/**
	 * The background colour, or -1 for no background to be drawn (e.g., to allow
	 * an underlying image to show through).
	 */
	private int backgroundColor = -1;

	public int alignment = 0;

	private volatile int visibleChars = -1;

	private volatile int lastVisibleChars = -1;

	/**
	 * The total height of the visible rows of the dialogue box, from the top
	 * position to the actual bottom of the box.
	 */
	public int topOffset;

	/** The total number of chars in the box text. */
	public int totalChars;

	// The constructor that the public one wraps
	private SelectionPanel(GameScreen container, int x, int y, int width, String[] textLines, BitmapFont font) {
		super(container, x, y, width, font.imageHeight * 130 / 100 * textLines.length);

		this.defaultFont = font;
		this.font = defaultFont;

		// Rows are 130% of the glyph height, so 10 gives 13 with 1 pixel above the text.
		lineHeight = font.imageHeight * 130 / 100;
		baselineOffset = (lineHeight - font.imageHeight) >> 1;

		/** The lines to display. */
		this.lines = textLines;

		this.topOffset = height;

		/** The total number of chars in the box text. */
		this.totalChars = 0;
		for (int i = 0; i < textLines.length; i++) {
			totalChars += textLines[i].length();
		}
	}

	public SelectionPanel(GameScreen container, int x, int y, int width, String text, BitmapFont font) {
		this(container, x, y, width, wrapText(width, text, font), font);
	}

	public final void setVisibleChars(int v) {
		if (v == -1) {
			topOffset = height;
		} else {
			int i = 0;
			if (v > 0) {
				// Work out which lines are visible.
				for (int remainingChars = v; i < lines.length;) {
					// i ends as the count of lines at least partly revealed: with line lengths 5
					// and 5, v = 7 gives 2 rows.
					if ((remainingChars -= lines[i++].length()) <= 0) {
						break;
					}
				}
			}
			// Set the visible rows.
			topOffset = defaultFont.imageHeight * 130 / 100 * i;
		}

		visibleChars = v;
	}

	public final boolean paintContent() {
		if (font != defaultFont) {
			font = defaultFont;
			dirty = true;
		}

		int v;
		// The volatile field is read once into v so the change check and the drawing below use the
		// same value even if setVisibleChars runs meanwhile.
		if ((v = visibleChars) != lastVisibleChars) {
			lastVisibleChars = v;
			dirty = true;
		}

		if (dirty) {
			if (backgroundColor >= 0) {
				graphics.setColor(backgroundColor);
				graphics.fillRect(0, 0, width, height);
			}

			// Read the clip once
			final int clipy = graphics.getClipY();
			final int clipHeight = graphics.getClipHeight();
			// Alignment 1 anchors the text at the right edge.
			final int alignX = (alignment == 1 ? width : 0);

			if (v == -1) {
				// Draw the whole box text immediately.
				for (int line = 0, lineY = 0; line < lines.length; line++, lineY += lineHeight) {

					// Skip only the lines outside the clip vertically
					if (lineY + lineHeight < clipy || lines[line].length() == 0) {
						continue; // Don't waste time.
					} else if (lineY > clipy + clipHeight) {
						break; // We're done.
					}
					font.drawString(graphics, lines[line], alignX, lineY + baselineOffset, alignment);
				}
			} else {
				for (int remainingVisible = v, l = 0, lineY = 0; l < lines.length
						&& remainingVisible > 0; l++, lineY += lineHeight) {
					// Characters are subtracted before the clip checks, so lines skipped as
					// off-clip still use up their share of the visible count.
					remainingVisible -= lines[l].length();
					if (lineY + lineHeight < clipy || lines[l].length() == 0) {
						continue;
					} else if (lineY > clipy + clipHeight) {
						break;
					}
					// A negative remainder means this line is only partly revealed: a length of 8
					// with -3 remaining draws 5 chars.
					if (remainingVisible >= 0) {
						// Draw the whole line text.
						font.drawString(graphics, lines[l], alignX, lineY + baselineOffset, alignment);
					} else {
						// Just draw the visible characters.
						font.drawStringClipped(graphics, lines[l], alignX, lineY + baselineOffset, alignment,
								lines[l].length() + remainingVisible);
					}
				}

			}
		}

		return false;
	}

	/**
	 * Wraps a string to the specified width.
	 */
	static String[] wrapText(int width, String text, BitmapFont font) {
		// Work a character at a time, so we don't need to worry about where
		// newlines are placed.
		StringBuffer s = new StringBuffer("");
		Vector lines = new Vector();
		int charWidth;

		int lastSpace = -1;

		for (int lineWidth = 0, i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == ' ') {
				lastSpace = i;
			} else if (ch == '\r') {
				continue;
			}

			boolean addChar = true;
			// Wrapping happens once adding the char would reach width, so a kept line stays
			// narrower than width. A char at least as wide as width on an empty line adds an empty
			// line first.
			if (ch == '\n' || (lineWidth + (charWidth = font.getCharWidth(ch)) >= width)) {
				if (lastSpace != -1 && ch != '\n') {
					// We'll move the next line down to the last space.
					s.delete(s.length() - (i - lastSpace), s.length());
					// Rewinding to the space resumes scanning after it, and the space itself is
					// dropped below.
					i = lastSpace;
					ch = text.charAt(i);
				}
				lines.addElement(s.toString());
				s.delete(0, s.length()); // Start a new line.
				lineWidth = 0;
				addChar = ch != '\n' && ch != ' '; // Skip spaces and \n.
				lastSpace = -1;
			}
			if (addChar) {
				lineWidth += (charWidth = font.getCharWidth(ch));
				s.append(ch);
			}
		}
		// A trailing newline adds no empty last line.
		if (s.length() > 0) {
			lines.addElement(s.toString());
		}

		String[] lineArray = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			lineArray[i] = (String) lines.elementAt(i);
		}
		return lineArray;
	}
}

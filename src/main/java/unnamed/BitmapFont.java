/*
 * Draws text from one image strip where glyphs sit side by side, each glyph starting at the sum of
 * the widths before it. Widths come from an int array, from a string packing two widths per char,
 * or are all set to defaultCharWidth. charIndex maps characters to glyph slots for both measuring
 * and drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public final Image image;
	public final int[] charWidths;
	public final int defaultCharWidth;
	public final int imageHeight;

	/**
	 * Prefix sums of charWidths: widths {4, 6, 5} give offsets {0, 4, 10}, the x of each glyph in
	 * the image.
	 */
	private int[] charOffsets;

	/**
	 * Clip read at the start of each drawStringClipped call and reapplied after every glyph.
	 */
	private int savedClipX;
	private int savedClipY;
	private int savedClipWidth;
	private int savedClipHeight;

	public BitmapFont(Image image, int[] variableWidths, int defaultCharWidth) {
		this.image = image;
		if (variableWidths != null) {
			this.charWidths = variableWidths;
		} else {
			// With no width table the image is cut into equal cells; a 100-pixel image with width
			// 8 gives 12 glyphs.
			this.charWidths = new int[image.getWidth() / defaultCharWidth];
			for (int i = 0; i < this.charWidths.length; i++) {
				this.charWidths[i] = defaultCharWidth;
			}
		}
		this.defaultCharWidth = defaultCharWidth;
		this.imageHeight = image.getHeight();

		// calculate character offsets
		this.charOffsets = new int[this.charWidths.length];
		charOffsets[0] = 0;
		for (int i = 0; i < this.charWidths.length - 1; i++) {
			charOffsets[i + 1] = charOffsets[i] + this.charWidths[i];
		}
	}

	private static int[] parseWidths(String widthsString) {
		int[] result = null;
		if (widthsString != null) {
			int length = widthsString.length();
			result = new int[(length << 1)
					- ((widthsString.charAt(length - 1) & 0xFF) == 0xFF ? 1 : 0)];
			for (int i = 0, j = 0; i < length; i++, j += 2) {
				char c = widthsString.charAt(i);
				result[j] = c >>> 8 & 0xff;
				if (j < result.length - 1) {
					result[j + 1] = c & 0xff;
				}
			}
		}
		return result;
	}

	public BitmapFont(Image image, String packedWidths, int defaultCharWidth) {
		this(image, parseWidths(packedWidths), defaultCharWidth);
	}

	public final int getCharWidth(int ch) {
		int index;
		// Index -1 is the space, which has no glyph and advances by the default width.
		if ((index = charIndex(ch)) == -1) {
			return defaultCharWidth;
		}
		if (index >= 0 && index < 112) {
			return charWidths[index];
		}
		return 0;
	}

	public final int getStringWidth(String str) {
		int length = str.length();
		int result = 0;
		for (int i = 0; i < length; i++) {
			result += getCharWidth(str.charAt(i));
		}
		return result;
	}

	private static int charIndex(int ch) {
		// Printable ASCII maps to ch - 33, so '!' is slot 0 and space becomes -1.
		if (ch >= 32 && ch < 127) {
			return ch - 33;
		} else if (ch >= 127) {
			switch (ch) {
			case 261:
				return 94;
			case 263:
				return 95;
			case 281:
				return 96;
			case 322:
				return 97;
			case 324:
				return 98;
			case 347:
				return 100;
			case 378:
				return 101;
			case 380:
				return 102;
			case 260:
				return 103;
			case 262:
				return 104;
			case 280:
				return 105;
			case 321:
				return 106;
			case 323:
				return 107;
			case 211:
				return 108;
			case 346:
				return 109;
			case 377:
				return 110;
			case 379:
				return 111;
			case 243:
				return 99;
			}
		}
		// Control characters and unmapped code points get MIN_VALUE, which measures 0 and is
		// skipped when drawing.
		return Integer.MIN_VALUE;
	}

	public final void drawString(Graphics g, String str, int x, int y, int anchor) {
		drawStringClipped(g, str, x, y, anchor, -1);
	}

	/**
	 * Draws at most clampLength characters (-1 for all), clipping each glyph
	 * and restoring the original clip of the graphics object afterwards.
	 * Anchor 2 centers the text, anchor 1 right-aligns it.
	 */
	public final void drawStringClipped(Graphics g, String str, int x, int y,
			int anchor, int clampLength) {
		if (str == null || str.length() == 0) {
			return;
		}
		if (clampLength == -1 || clampLength > str.length()) {
			clampLength = str.length();
		}
		this.savedClipX = g.getClipX();
		this.savedClipY = g.getClipY();
		this.savedClipWidth = g.getClipWidth();
		this.savedClipHeight = g.getClipHeight();
		int delta = 0;
		// Alignment uses the whole string's width even when clampLength draws fewer characters, so
		// a partial string starts where the full one would.
		if (anchor == 2) {
			delta = -(getStringWidth(str) >> 1);
		} else if (anchor == 1) {
			delta = -getStringWidth(str);
		}
		int charIndex;
		for (int i = 0; i < clampLength; i++) {
			if ((charIndex = charIndex(str.charAt(i))) >= -1) {
				if (charIndex == -1) {
					x += defaultCharWidth;
				} else {
					int cw = charWidths[charIndex];
					g.clipRect(x + delta, y, cw, imageHeight);
					// Shifting the strip left by the glyph's offset puts that glyph under the clip
					// rectangle just set.
					g.drawImage(image, x + delta - charOffsets[charIndex], y,
							Graphics.LEFT | Graphics.TOP);
					x += cw;
					g.setClip(this.savedClipX, this.savedClipY,
							this.savedClipWidth, this.savedClipHeight);
				}
			}
		}
	}

}

/*
 * Shows a score number that rises over one second above the cell where it was earned. configure
 * must run before any popup is built, since it supplies the rise height, the cell size, the font
 * and the cached label widths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.calmetix.diament2.BoardGameCanvas;

public final class ScorePopup {
	private static int riseHeight = Integer.MIN_VALUE;
	private static int cellUnit;
	private static BoardGameCanvas game;
	public long expireAt;
	private String text;
	private int pixelX;
	private int pixelY;
	private static String[] scoreLabels = { "10", "20", "30", "40",
			"50", "60", "70", "80", "90", "100" };
	private static int[] labelWidths = new int[10];

	public ScorePopup(int score, int cellX, int cellY, long time) {
		int width;
		// Multiples of ten up to 100 reuse the cached strings and widths; any other score is
		// measured each time.
		if ((score <= 100) && (score % 10 == 0)) {
			int labelIdx = score / 10 - 1;
			text = scoreLabels[labelIdx];
			width = labelWidths[labelIdx];
		} else {
			text = String.valueOf(score);
			width = game.font.getStringWidth(text);
		}
		// Centres the text within a riseHeight-wide box at the cell's pixel origin.
		pixelX = cellX * cellUnit + (riseHeight - width >> 1);
		pixelY = cellY * cellUnit
				+ (riseHeight - game.font.imageHeight >> 1);
		expireAt = time + 1000L;
	}

	public final void draw(Graphics g, long now) {
		// Elapsed runs from 0 to 1000 over the popup's life; a negative value means it is not due
		// yet.
		int elapsed = (int) (1000L - (expireAt - now));
		if (elapsed < 0)
			return;
		// For example, with riseHeight 40 and 500 ms elapsed, the text is drawn 20 pixels higher.
		int yOffset = riseHeight * elapsed / 1000;
		game.font.drawString(g, text, pixelX,
				pixelY - yOffset, 0);
	}

	public static void configure(int riseHeight, int cellUnit,
			BoardGameCanvas game) {
		ScorePopup.riseHeight = riseHeight;
		ScorePopup.cellUnit = cellUnit;
		ScorePopup.game = game;
		for (int i = 0; i < labelWidths.length; i++) {
			labelWidths[i] = game.font.getStringWidth(scoreLabels[i]);
		}
	}
}

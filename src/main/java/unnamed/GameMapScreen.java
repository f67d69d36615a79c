/*
 * Shows the level map scrolled to the current level's point, with markers on every reached level,
 * a bouncing arrow with the level title, and buttons to start or save. The constructor centres the
 * map on the current point and clamps it to the screen; key presses pan it or leave for screen
 * 101. A mascot sprite, present until talk 0 has been seen, takes over drawing and keys until it
 * finishes. Saving goes through dialog 21, option 10 and dialog 22, with the flags in
 * BoardGameCanvas deciding whether saving is offered at all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import pl.calmetix.diament2.BoardGameCanvas;

public final class GameMapScreen extends BaseScreen {
	private Image mapImage;
	private Image mapIndicatorImage;
	private Image arrowImage;
	private int mapWidth;
	private int mapHeight;
	private int[] mapOffset;
	private int[] currentPoint;
	private Image buttonImage;
	private int startButtonWidth;
	private int saveButtonWidth;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonStep;
	private int arrowY;
	private long lastTime;
	private String hintText;
	private int hintX;
	private BoardGameCanvas game;
	private MascotSprite mascot = null;
	private boolean ignoreNextKey;

	public GameMapScreen(GameScreen screen, BoardGameCanvas game) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
		mapImage = ContentMidlet.loadImage("map");
		mapIndicatorImage = ContentMidlet.loadImage("mapInd");
		arrowImage = ContentMidlet.loadImage("mapArr");
		buttonImage = ContentMidlet.loadImage("gameButton");
		buttonWidth = buttonImage.getWidth();
		buttonHeight = buttonImage.getHeight();
		buttonStep = buttonWidth / 3;
		// Button width is the label width plus 30 pixels of padding.
		int buttonTextPadding = 30;
		startButtonWidth = game.font.getStringWidth("JAZDA!")
				+ buttonTextPadding;
		saveButtonWidth = game.font.getStringWidth("Zapisz gr\u0119")
				+ buttonTextPadding;
		int[] startBoundingBox = { width - startButtonWidth - 10,
				height - buttonHeight - 10, width, height };
		int[] saveBoundingBox = { 0, height - buttonHeight - 10,
				saveButtonWidth + 10, height };
		mapWidth = mapImage.getWidth();
		mapHeight = mapImage.getHeight();
		mapOffset = new int[2];
		currentPoint = MapShape.outlinePoints[LevelProgress.levelIndex()];
		// Offsets are negative translations, so subtracting the point from half the screen places
		// it at the centre before clamping.
		mapOffset[0] = width / 2 - currentPoint[0];
		mapOffset[1] = height / 2 - currentPoint[1];
		clampOffset();
		lastTime = owner.engine.elapsedTime();
		hintText = LevelProgress.levelTitle();
		int hintWidth = game.secondaryFont.getStringWidth(hintText);
		hintX = currentPoint[0] - hintWidth / 2;
		// Keeps the title inside the map's width; it is drawn in map coordinates after translate.
		if (hintX < 0) {
			hintX = 1;
		} else if (hintX + hintWidth > mapWidth) {
			hintX = mapWidth - 1 - hintWidth;
		}
		arrowY = currentPoint[1] - arrowImage.getHeight() / 2;
		if (!BoardGameCanvas.talksSeen[0]) {
			// On a 240x320 screen these four values are 80, 212, 160 and 90.
			mascot = new MascotSprite(owner, width - (width / 3 << 1), height
					/ 3 << 1, width / 3 << 1, height / 3 - height / 20,
					new Integer(0), game.font);
		}
	}

	public final void release() {
		buttonImage = null;
		arrowImage = null;
		mapIndicatorImage = null;
		mapImage = null;
		currentPoint = null;
		mapOffset = null;
		hintText = null;
		game = null;
		mascot = null;
		super.release();
		System.gc();
	}

	/**
	 * Keeps the map covering the screen: each offset stays between 0 and screen size minus map
	 * size, so a 400-wide map on a 240-wide screen allows x offsets from -160 to 0.
	 */
	private void clampOffset() {
		if (mapOffset[0] > 0) {
			mapOffset[0] = 0;
		}
		if (mapOffset[1] > 0) {
			mapOffset[1] = 0;
		}
		if (mapOffset[0] < width - mapWidth) {
			mapOffset[0] = width - mapWidth;
		}
		if (mapOffset[1] < height - mapHeight) {
			mapOffset[1] = height - mapHeight;
		}
	}

	public final void onOptionResult(int id, boolean confirmed) {
		switch (id) {
		case 10:
			if (confirmed) {
				// Once set, canSave turns false, so neither the save button nor the save offer
				// appears again.
				BoardGameCanvas.saveEveryLevel = true;
				try {
					game.saveState("DIA2MYD");
				} catch (RecordStoreException e) {
					game.handleStoreError(e);
				}
				LevelProgress.saveProgress(game);
				game.dismissDialog();
				game.showDialog(22, null);
			} else {
				game.dismissDialog();
			}
			break;
		}
	}

	public final void onSmsSent(boolean sent) {
		onOptionResult(BoardGameCanvas.messageType, sent);
	}

	public final void onDialogAnswered(Object state) {
		if (game.currentDialog == null) {
			return;
		}
		int option = game.currentDialog.getSelectedIndex();
		switch (game.currentDialog.kind) {
		case 21:
			if (option == 0) {
				game.chooseOption(10);
			} else {
				game.dismissDialog();
			}
			break;
		case 22:
			game.dismissDialog();
			break;
		}
		// The first key event after any answered dialog is dropped before the mascot or map sees
		// it.
		ignoreNextKey = true;
	}

	public final boolean onKey(int type, int keyCode) {
		if (ignoreNextKey) {
			ignoreNextKey = false;
			return false;
		}
		// While the mascot is shown it receives every key and the map ignores them.
		if (mascot != null) {
			return mascot.onKey(type, keyCode);
		}
		switch (keyCode) {
		case -4:
			// Panning reacts to event types 1 and 2 only, 10 pixels per event, and clamps after
			// each step.
			if (type == 1 || type == 2) {
				mapOffset[0] -= 10;
				clampOffset();
			}
			break;
		case -3:
			if (type == 1 || type == 2) {
				mapOffset[0] += 10;
				clampOffset();
			}
			break;
		case -5:
		case -7:
			if (type == 0) {
				owner.slideDirection = 3;
				game.showScreen(101);
			}
			break;
		case -6:
			if (type == 0 && canSave()) {
				game.showDialog(21, null);
			}
			break;
		}
		return false;
	}

	public final boolean onRefresh(Object source) {
		boolean result = super.onRefresh(source);
		if (source == MascotSprite.pageChangedEvent) {
			return false;
		}
		if (source == MascotSprite.stateDoneEvent) {
			return false;
		}
		if (source == MascotSprite.noticeEvent) {
			// Marks talk 0 as seen and stores it, so the mascot is not created on the next visit.
			BoardGameCanvas.talksSeen[0] = true;
			try {
				game.saveState("DIA2MYD");
			} catch (RecordStoreException e) {
				game.handleStoreError(e);
			}
			mascot.slideOut();
			return false;
		}
		return result;
	}

	public final boolean paintContent() {
		// A paused game that may still save offers dialog 21 once on the next paint; clearing
		// paused stops it being queued again.
		if (active && game.paused && canSave()) {
			game.paused = false;
			game.queueDialog(21, null);
		}
		saveClip();
		graphics.translate(mapOffset[0], mapOffset[1]);
		graphics.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Markers are drawn for every level from 0 up to and including the current one.
		for (int i = 0; i <= LevelProgress.levelIndex(); i++) {
			graphics.drawImage(mapIndicatorImage, MapShape.outlinePoints[i][0],
					MapShape.outlinePoints[i][1], Graphics.HCENTER | Graphics.VCENTER);
		}
		if (mascot == null) {
			int elapsedTime = (int) (elapsed - lastTime);
			// elapsedTime wraps every 1000 ms, so the table index runs from 127 down to 0 within
			// each second.
			if (elapsedTime >= 1000) {
				lastTime = elapsed;
				elapsedTime = 0;
			}
			// bounce offset of the arrow over a one second cycle
			int f = BoardGameCanvas.linearTable[(1000 - elapsedTime) * 127 / 1000];
			// Table values are scaled by 20/1024 and anything above 10 mirrors to 20 - f, so a
			// value of 768 gives 15 and then 5, and the arrow rises and falls.
			f = 20 * f >> 10;
			if (f > 10) {
				f = 20 - f;
			}
			graphics.drawImage(arrowImage, currentPoint[0], arrowY - f,
					Graphics.BOTTOM | Graphics.HCENTER);
			game.secondaryFont.drawString(graphics,
					hintText,
					hintX,
					arrowY - f - arrowImage.getHeight()
							- game.secondaryFont.imageHeight - 2, 0);
			restoreClip();
			drawButton(width - startButtonWidth, "JAZDA!", startButtonWidth);
			if (canSave()) {
				drawButton(0, "Zapisz gr\u0119", saveButtonWidth);
			}
		} else {
			restoreClip();
			mascot.dirty = true;
			try {
				mascot.render(graphics, elapsed);
			} catch (Exception e) {
			}
			// After the mascot finishes it is released and nulled, which brings back the arrow,
			// buttons and map keys.
			if (mascot.isFinished()) {
				mascot.release();
				mascot = null;
			}

		}
		return false;
	}

	private static boolean canSave() {
		// Saving is offered only while per-level saving is off and the current level is not a
		// checkpoint.
		return !BoardGameCanvas.saveEveryLevel && !LevelProgress.isCheckpoint();
	}

	private void drawButton(int x, String text, int w) {
		graphics.drawRegion(buttonImage, 0, 0, buttonStep, buttonHeight, 0, x,
				height - buttonHeight, Graphics.LEFT | Graphics.TOP);
		// Left cap, repeated middle thirds, right cap; for w = 90 and step 20 the middle covers 20
		// to 80 and the right cap is drawn at 70, overlapping the last middle piece.
		for (int i = buttonStep; i < w - buttonStep; i += buttonStep) {
			graphics.drawRegion(buttonImage, buttonStep, 0, buttonStep,
					buttonHeight, 0, x + i, height - buttonHeight,
					Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawRegion(buttonImage, buttonStep << 1, 0, buttonStep,
				buttonHeight, 0, x + w - buttonStep, height - buttonHeight,
				Graphics.LEFT | Graphics.TOP);
		// font alignment 2 = centered
		game.font.drawString(graphics, text, x + w / 2, height
				- (buttonHeight - game.font.imageHeight >> 1)
				- game.font.imageHeight, 2);
	}
}

/*
 * Models one board piece: its kind, its grid cell and pixel position, and the timed animations
 * that move it. Callers start an animation with startDrop, startMove or moveTo. Each draw call
 * then advances that animation from the clock value it is given, snaps the piece to its final cell
 * once, and returns it to idle 70 ms after the end. Kinds 11, 12 and 14 are overlays that keep the
 * underlying kind in savedKind, and draw shows that saved image beneath the overlay. loadImages
 * must run before any Gem is built or drawn, because it sets the shared cell size and every sprite
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.diament2.BoardGameCanvas;

public final class Gem {
	public static Image[] gemFrames;
	private static Image[][] fireFrames;
	private static Image[][] sparkFrames;
	private static Image[] electFrames;
	private static Image[] ropeFrames;
	private static Image[] finalFrames;
	private static Image[] flashFrames;
	private static Image[] wallFrames;
	private static Image[] iceFrames;
	private static Image[] sickFrames;
	private static Image[] skullFrames;
	private static Image rockImage;

	/**
	 * Set by loadImages from the gem sheet height; before that it is 0, so a Gem built earlier
	 * gets pixel position 0,0.
	 */
	public static int cellSize;
	public static int cellHalf;
	public static int cellWidth;
	public static int cellHeight;

	/**
	 * startDrop sets 1, startMove sets 2, moveTo sets 3, and 0 means idle; isBusy reports any
	 * nonzero value.
	 */
	public int state = 0;
	/**
	 * Value 1 draws fire frames behind the gem and value 2 draws electric frames over it; nothing
	 * in this class assigns it.
	 */
	int effectType = 0;

	public int pixelY;
	public int pixelX;

	/**
	 * Start pixel coordinate of the running animation; drop and move use index 0 only, while
	 * moveTo uses index 0 for x and index 1 for y, as deltas does.
	 */
	private int[] startPos = new int[2];
	private long stateEnd;
	private int[] deltas = new int[2];
	private boolean quick;
	private int direction;

	public int column;
	public int row;
	public int kind;

	public boolean launched;
	private long lastFireTick;
	private int fireFrame;
	/**
	 * Ping-pongs through the four skull frames twice per cycle.
	 */
	private static int[] skullSequence = { 0, 1, 2, 3, 2, 1, 0, 1, 2, 3,
			2, 1 };
	private int variant;
	private long lastSkullTick;
	private int skullFrame;
	private static int[] sickSequence = { 0, 1, 2, 1 };
	int countdown;
	private long lastSelectTick;
	private int sickFrame;
	/**
	 * Entries of -1 are ticks on which no electric frame is drawn, which makes the effect flicker.
	 */
	private static int[] electSequence = { 0, 1, 2, -1, 3, 4, -1, 5, 6, -1, 7, 8,
			-1, 3, 4, -1, 5, 6, -1, 7, 8, -1, 5, 6, -1, 7, 8, -1 };
	private long flashUntil;
	private static int flashOffsetX;
	private static int flashOffsetY;

	/**
	 * Spark frames are drawn while now lies in the half-open window burstStart to burstEnd; the
	 * frame index assumes the window is 600 ms long.
	 */
	long burstEnd;
	long burstStart;
	private long lastElectTick;
	private int electFrame;
	static final int[] finalSequence = { 0, 1, 2, 3, 2, 1 };
	private long lastFinalTick;
	private int finalFrame;
	private static int[] wallSequence = { 0, 1, 2, 3, 2, 1 };
	private long lastWallTick;
	private int wallFrame;
	private static int iceOffset;
	private static int[] iceSequence = { 0, 1, 2, 3, 4, 5 };
	private long lastIceTick;
	private int iceFrame;
	int savedKind;
	private int targetX;
	private int targetY;
	/**
	 * Makes the end-of-animation snap run only once, even though draw keeps being called during
	 * the 70 ms hold.
	 */
	private boolean started = false;
	private static final String[] fireNames = { "fire_delt", "fire_gw",
			"fire_ko" };
	private static final String[] sparkNames = { "spark_delt", "spark_gw",
			"spark_ko" };
	private static BoardGameCanvas game;

	public Gem(int kind, int column, int row) {
		setPosition(column, row);
		setKind(kind);
	}

	/**
	 * Variant picks the fire and spark sheet row: kinds 0 and 7 use row 0, kind 1 uses row 1,
	 * kinds 2 to 6 use row 2. A kind of -1 leaves the previous variant in place.
	 */
	public final void setKind(int k) {
		this.kind = k;
		if (k != -1) {
			switch (this.kind) {
			case 0:
			case 7:
				this.variant = 0;
				break;
			case 1:
				this.variant = 1;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				this.variant = 2;
				break;
			default:
				this.variant = 0;
			}

		}
	}
	
	/**
	 * True when pixelY is less than y.
	 */
	public final boolean isBelow(int y) {
		if (pixelY < y ) return true;
		return false;
	}

	public final void setPosition(int column, int row) {
		this.column = column;
		this.row = row;
		pixelX = column * cellWidth;
		pixelY = row * cellHeight;

	}

	public final boolean isDropping() {
		if (state == 1) return true;
		return false;
	}

	/**
	 * Starts a 600 ms flash only when the gem is idle, its kind is below 8, and at least delay ms
	 * have passed since the previous flash ended.
	 */
	public final void flashIfDue(long now, int delay) {
		if ((state == 0) && (kind < 8) && (flashUntil + delay < now))
			this.flashUntil = now + 600L;
	}

	public final void restoreKind() {
		if (kind == 14) kind = savedKind;	
	}

	/**
	 * Only kind 11 counts down; when the count reaches 0 or less the saved kind returns and true
	 * is reported.
	 */
	public final boolean tickCountdown() {
		if (kind == 11) {
			if (--countdown <= 0) {
				kind = savedKind;
				return true;
			}
		}
		return false;
	}

	/**
	 * Only kinds 0 to 7 can switch; the real kind is kept in savedKind so heal can restore it.
	 */
	public final boolean infect() {
		if ((kind < 8) && (kind >= 0)) {
			savedKind = kind;
			kind = 12;
			return true;
		}
		return false;
	}

	public final boolean isNormal() {
		if ((kind < 8)) return true;
		return false;
	}

	public final boolean isSick() {
		if(kind == 12) return true;
		return false;
	}

	public final void heal() {
		if (kind == 12) kind = savedKind;
	}

	public final int getEffectType() {
		return this.effectType;
	}

	public final boolean isMatchable() {
		return (!isBusy()) && (kind != 8) && (kind != -1)
				&& (kind != 11) && (kind != 12) && (kind != 14)
				&& (kind != 9) && (kind != 15);
	}

	/**
	 * Animates only when the new row is lower on screen than the current pixel position; otherwise
	 * the row is updated and the gem stays where it is drawn.
	 */
	public final void startDrop(int row, long time) {
		this.row = row;
		int newY;
		if ((newY = row * cellHeight) > pixelY) {
			stateEnd = time + 500L;
			startPos[0] = pixelY;
			deltas[0] = newY - startPos[0];
			state = 1;
		}
	}

	/**
	 * A quick move lasts 200 ms and travels one cell; a slow move lasts 300 ms and covers two
	 * cells of travel, out one cell and back, so the gem ends in its own cell.
	 */
	public final void startMove(int direction, boolean quick, long now) {
		state = 2;
		this.direction = direction;
		this.quick = quick;
		stateEnd = now + (quick ? 200 : 300);
		int cellStep = direction != 4 && direction != 8 ? cellWidth
				: cellHeight;
		deltas[0] = quick ? cellStep : cellStep << 1;
		startPos[0] = direction != 4 && direction != 8 ? pixelX : pixelY;
		launched = true;
	}

	/**
	 * Distances are stored as absolute values; draw picks the sign each frame by comparing the
	 * target with the current pixel position.
	 */
	public final void moveTo(Gem target, long now) {
		state = 3;
		targetX = target.column * cellWidth;
		targetY = target.row * cellHeight;
		stateEnd = now + 200L;
		startPos[0] = pixelX;
		startPos[1] = pixelY;
		deltas[0] = Math.abs(startPos[0] - targetX);
		deltas[1] = Math.abs(startPos[1] - targetY);
	}

	public final boolean isBusy() {
		if(state != 0) return true;
		return false;
	}

	public final void draw(Graphics g, long now) {
		int i;
		// advance the running animation first, then draw the gem at its current position
		switch (state) {
		case 1:
			if (now < stateEnd) {
				i = (int) (stateEnd - now);
				// The table index maps elapsed time to 0 to 127; the entry is a fraction of 1024.
				// For example, at 250 ms left the index is 63.
				pixelY = startPos[0] + (deltas[0] * BoardGameCanvas.quarticTable
						[(500 - i) * 127 / 500 ] >> 10);
			} else {
				if (!started) {
					started = true;
					pixelY = row * cellHeight;
				}
				if (now >= stateEnd + 70L) {
					resetState();
				}
			}
			break;
		case 2:
			if (now < stateEnd) {
				i = (int) (stateEnd - now);
				int cellStep = direction != 4 && direction != 8 ? cellWidth
						: cellHeight;
				int moveOffset;
				if (quick) {
					moveOffset = cellStep * BoardGameCanvas.linearTable[(200 - i) * 127 / 200] >> 10;
				} else {
					moveOffset = (cellStep << 1)
							* BoardGameCanvas.linearTable[(300 - i) * 127 / 300] >> 10;
					// Folds the two-cell offset back so the gem returns. For example, with
					// cellStep 32 and offset 48, the gem is drawn 16 pixels out.
					if (moveOffset > cellStep)
						moveOffset = (cellStep << 1) - moveOffset;

				}
				// Direction 1 moves left, 2 right, 4 up and 8 down in pixel terms.
				switch (direction) {
				case 1:
					pixelX = startPos[0] - moveOffset;
					break;
				case 2:
					pixelX = startPos[0] + moveOffset;
					break;
				case 4:
					pixelY = startPos[0] - moveOffset;
					break;
				case 8:
					pixelY = startPos[0] + moveOffset;
				}
			} else {
				if (!started) {
					started = true;
					// Only a quick move changes the grid cell; a slow move snaps back to the cell
					// it started from.
					if (quick) {
						switch (direction) {
						case 1:
							column -= 1;
							break;
						case 2:
							column += 1;
							break;
						case 4:
							row -= 1;
							break;
						case 8:
							row += 1;
						}

					}
					pixelX = column * cellWidth;
					pixelY = row * cellHeight;
				}
				if (now >= stateEnd + 70L) {
					int levelIdx = LevelProgress.levelIndex();
					// On these four level indices a slow move also clears the board selection and
					// queues dialog 18.
					if ((!quick)
							&& ((levelIdx == 18) || (levelIdx == 37)
									|| (levelIdx == 62) || (levelIdx == 78))) {
						this.game.boardScreen.clearSelection();
						this.game.queueDialog(18, null);
					}
					resetState();
				}
			}
			break;
		case 3:
			if (now < stateEnd) {
				i = (int) (stateEnd - now);
				if (targetX != pixelX) {
					int offset = deltas[0]
							* BoardGameCanvas.linearTable [(200 - i) * 127 / 200] 
									>> 10;
					pixelX = startPos[0]
							+ (targetX > pixelX ? offset : -offset);
				}
				if (targetY != pixelY) {
					int offset = deltas[1]
							* BoardGameCanvas.linearTable[(200 - i) * 127 / 200] 
									>> 10;
					pixelY = startPos[1]
							+ (targetY > pixelY ? offset : -offset);
				}
			} else {
				if (!started) {
					started = true;
					pixelX = targetX;
					pixelY = targetY;
					// The grid cell is recomputed from the target pixels, so a moveTo changes the
					// gem's column and row.
					column = pixelX / cellWidth;
					row = pixelY / cellHeight;
				}
				if (now >= stateEnd + 70L)
					resetState();
			}
			break;
		default:
			break;
		}
		// Kinds 15 and -1 still run their movement above but draw nothing.
		if (kind != 15) {
			if (kind != -1) {
				int frame = getDisplayKind();
				if (effectType == 1) {
					if (now - this.lastFireTick > 80L) {
						if (++this.fireFrame >= 4)
							this.fireFrame = 0;
						this.lastFireTick = now;
					}
					g.drawImage(fireFrames[variant][this.fireFrame],
							pixelX + MapShape.offsets[frame][0], pixelY
									+ MapShape.offsets[frame][1], 20);
				}
				if (kind == 13) {
					if (now - lastSkullTick > 60L) {
						lastSkullTick = now;
						if (++skullFrame >= 12) {
							skullFrame = 0;
							// Pushing the tick 2000 ms ahead holds the first skull frame for about
							// 2 s between cycles.
							lastSkullTick += 2000L;
						}
					}
					g.drawImage(skullFrames[skullSequence[skullFrame]],
							pixelX + cellHalf, pixelY + cellHalf, 3);
				} else if (kind == 10) {
					if (now - lastFinalTick > 60L) {
						lastFinalTick = now;
						if (++finalFrame >= 6) {
							finalFrame = 0;
						}
					}
					g.drawImage(finalFrames[finalSequence[finalFrame]],
							pixelX + cellHalf, pixelY + cellHalf, 3);
				} else if (kind == 8) {
					if (now - lastWallTick > 80L) {
						lastWallTick = now;
						if (++wallFrame >= 6) {
							wallFrame = 0;
						}
					}
					g.drawImage(wallFrames[wallSequence[wallFrame]],
							pixelX + cellHalf, pixelY + cellHalf, 3);
				} else if (kind == 9) {
					g.drawImage(rockImage, pixelX, pixelY, 20);
				} else {
					g.drawImage(gemFrames[frame], pixelX, pixelY, 20);
				}
				if (effectType == 2) {
					if (now - lastElectTick > 60L) {
						if (++electFrame >= 28) {
							electFrame = 0;
						}
						lastElectTick = now;
					}
					if (electSequence[electFrame] >= 0) {
						g.drawImage(electFrames[electSequence[electFrame]],
								pixelX + cellHalf, pixelY + cellHalf, 3);
					}
				}
				if ((kind == 11) && (countdown > 0)) {
					// countdown 1 to 3 selects one of the three rope frames.
					g.drawImage(ropeFrames[(countdown -1 )],
							pixelX + cellHalf, pixelY + cellHalf, 3);
				}else if (kind == 12) {
					if (now - lastSelectTick > 100L) {
						lastSelectTick = now;
						if (++sickFrame >= 4) {
							sickFrame = 0;
						}
					}
					g.drawImage(sickFrames[sickSequence[sickFrame]], pixelX
							+ cellHalf, pixelY + cellHalf, 3); 
				}else if( kind == 14){
						if (now - lastIceTick > 200L) {
							lastIceTick = now;
							if (++iceFrame >= 6)
								iceFrame = 0;
						}
					g.drawImage(iceFrames[iceSequence[iceFrame]], pixelX
									+ iceOffset, pixelY + iceOffset, 20);		
				}
				if (flashUntil > now) {
					// Maps the 600 ms flash to frames 0 to 9. For example, with 300 ms left the
					// frame is 5.
					int frame2 = (int) ((600L - (flashUntil - now)) * 10L / 600L);
					g.drawImage(flashFrames[frame2], pixelX + flashOffsetX,
							pixelY + flashOffsetY, 20);
				}
				if ((burstStart <= now) && (burstEnd > now)) {
					// Maps a 600 ms burst to spark frames 0 to 4. For example, with 120 ms left
					// the frame is 4.
					int frame2 = (int) ((600L - (burstEnd - now)) * 5L / 600L);
					g.drawImage(sparkFrames[variant][frame2], pixelX
							+ MapShape.scales[variant][0], pixelY
							+ MapShape.scales[variant][1], 20);
				}
			}
		}
	}

	public final int getDisplayKind() {
		// Overlay kinds report the piece underneath, so the right gem image is drawn beneath them.
		return (kind == 11) || (kind == 12) || (kind == 14) ? savedKind
				: kind;
	}

	private void resetState() {
		stateEnd = 0L;
		state = 0;
		started = false;
	}

	/**
	 * Only kind, column and row are carried over; animation state, savedKind and countdown start
	 * fresh.
	 */
	public final Gem copy() {
		return new Gem(this.kind, this.column, this.row);
	}

	public static final void loadImages(BoardGameCanvas game) {
		Gem.game = game;
		Image gems = BoardGameCanvas.loadImage ("gems");
		// The gem sheet is a horizontal strip of eight square frames, so its height gives the cell
		// size.
		cellSize = gems.getHeight();
		cellHalf = cellSize >> 1;
		cellWidth = cellSize;
		cellHeight = cellSize;
		gemFrames = new Image[8];
		for (int i = 0; i < 8; i++) {
			gemFrames[i] = Image.createImage(gems, i
					* cellSize, 0, cellSize, cellSize, 0);
		}
		fireFrames = new Image[3][4];
		for (int i = 0; i < 3; i++) {
			fireFrames[i] = loadFrames(fireNames[i], 4);
		}
		sparkFrames = new Image[3][5];
		for (int i = 0; i < 3; i++) {
			sparkFrames[i] = loadFrames(
					sparkNames[i], 5);
		}
		skullFrames = loadFrames("gSkull", 4);
		sickFrames = loadFrames("sick", 5);
		electFrames = loadFrames("elect", 9);
		ropeFrames = loadFrames("rops", 3);
		flashFrames = loadFrames("spark", 10);
		// Centres the smaller sprite in the cell. For example, cellSize 32 and a 20-pixel frame
		// give offset 6.
		flashOffsetX = cellSize - flashFrames[0].getWidth() >> 1;
		flashOffsetY = cellSize
				- flashFrames[1].getHeight() >> 1;
		iceFrames = loadFrames("ice", 6);
		iceOffset = cellSize - iceFrames[0].getWidth() >> 1;
		finalFrames = loadFrames("gFinal", 4);
		wallFrames = loadFrames("gWall", 4);
		rockImage = BoardGameCanvas.loadImage("gRock");
		System.gc();
	}

	public static Image[] loadFrames(String name, int count) {
		Image sheet = BoardGameCanvas.loadImage(name);
		// Splits the sheet into count equal-width columns; leftover pixels from the integer
		// division are ignored.
		int frameWidth = sheet.getWidth() / count;
		int frameHeight = sheet.getHeight();
		Image[] frames = new Image[count];
		for (int i = 0; i < count; i++) {
			frames[i] = Image.createImage(sheet,
					i * frameWidth, 0, frameWidth, frameHeight, 0);
		}
		System.gc();
		return frames;
	}
}

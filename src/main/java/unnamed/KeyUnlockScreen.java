/*
 * Plays the key-unlock sequence after a level. A gem spirals onto its light slot on a key image
 * built from earlier progress, and then, depending on LevelProgress, the world's gem grows into
 * the key, mascot talks run, and a kind-1 dialog is queued. paintContent runs a state machine on
 * the inherited elapsed clock: 1 spiral, 2 finish the frame loop, 3 pause, 4 grow the gem, 5 hold,
 * 7 the levelIndex-89 finale, and 6 idle once the dialog is accepted. While a mascot is showing it
 * blocks the timed transitions in states 3 and 5. When the mascot finishes, it either starts state
 * 7 (talk 31) or queues the dialog. frameIndex, lastFrameTime, timerEnd and lastLevel are reused
 * across several states.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import pl.calmetix.diament2.BoardGameCanvas;

/**
 * The fields carry the spiral geometry, the decoded pixel data for the growing images, and the
 * counters that pace the finale.
 */
public final class KeyUnlockScreen extends BaseScreen {
    private Image keyImage;
    private Image keyLightImage;
    private int state = 1;
    private int[] gemPosition;
    private Image[] finalFrames;
    private long lastFrameTime;
    private int frameIndex;
    private long startTime = -1L;
    private long timerEnd;
    private int[] targetPosition;
    private float currentRadius;
    private float maxRadius;
    private double angle = 0.0D;
    private boolean clockwise = true;
    private float angleStep = 0.05F;
    private int[] keyRgb;
    private int keyGemWidth;
    private int keyGemHeight;
    private int keyLightWidth;
    private int keyLightHeight;
    private int[] latPosition;
    private int[] lonPosition;
    private int latLevel;
    private int lonLevel;
    private long lastStepTime;
    private int[] atlRgb;
    private int atlWidth;
    private int atlHeight;
    private BoardGameCanvas game;
    private MascotSprite mascot;
    private int stage = 0;
    private int glowWidth;
    private int glowHeight;
    private int lastLevel = 0;
    private int[] glowRgb;

    public KeyUnlockScreen(GameScreen screen, BoardGameCanvas game, int gemX, int gemY) {
        super(screen, screen.screenWidth, screen.screenHeight);
        this.game = game;
        // Only at levelIndex 89 are the two text positions and the "atl" pixels prepared; state 7
        // is the only reader of them.
        if (LevelProgress.levelIndex() == 89) {
            this.latPosition = new int[2];
            this.lonPosition = new int[2];
            this.latPosition[1] = 110;
            this.latPosition[0] = (this.width - game.smallFont.getStringWidth("38 53 27 N")) >> 1;
            // The second line sits one font height plus 20% below the first, so a 10-pixel font
            // gives y = 110 + 10 + 2 = 122.
            this.lonPosition[1] = this.latPosition[1] + game.smallFont.imageHeight + game.smallFont.imageHeight * 20 / 100;
            this.lonPosition[0] = (this.width - game.smallFont.getStringWidth("5 51 54 E")) >> 1;
            Image atlImage = BoardGameCanvas.loadImage("atl");
            this.atlWidth = atlImage.getWidth();
            this.atlHeight = atlImage.getHeight();
            this.atlRgb = new int[this.atlWidth * this.atlHeight];
            atlImage.getRGB(this.atlRgb, 0, this.atlWidth, 0, 0, this.atlWidth, this.atlHeight);
        }

        this.keyImage = BoardGameCanvas.loadImage("key");
        this.keyLightImage = BoardGameCanvas.loadImage("keyLight");
        Image[] gemFrames = Gem.loadFrames("keyGems", 6);
        // keyRgb is decoded only when level is 14, and state 4, the only way into state 5, is
        // entered only under that same test.
        if (LevelProgress.level == 14) {
            Image gemImage = gemFrames[LevelProgress.world];
            this.keyGemWidth = gemImage.getWidth();
            this.keyGemHeight = gemImage.getHeight();
            this.keyRgb = new int[this.keyGemWidth * this.keyGemHeight];
            gemImage.getRGB(this.keyRgb, 0, this.keyGemWidth, 0, 0, this.keyGemWidth, this.keyGemHeight);
        }

        // Pre-render the key with every light and gem collected so far
        Image composed = Image.createImage(this.keyImage.getWidth(), this.keyImage.getHeight());
        // Anchor 20 is TOP|LEFT, so each light and gem goes at its MapShape point's top-left
        // corner.
        Graphics composedGraphics = composed.getGraphics();
        composedGraphics.drawImage(this.keyImage, 0, 0, 20);
        int levelIndex = LevelProgress.levelIndex();

        // Lights are drawn for every level index below the current one, and gems for every world
        // below the current one, so the current level's light and gem are not baked in.
        for (int i = 0; i < levelIndex; ++i) {
            composedGraphics.drawImage(this.keyLightImage, MapShape.borderPoints[i][0], MapShape.borderPoints[i][1], 20);
        }

        for (int i = 0; i < LevelProgress.world; ++i) {
            composedGraphics.drawImage(gemFrames[i], MapShape.markerPoints[i][0], MapShape.markerPoints[i][1], 20);
        }

        // The composed image replaces the bare key, so later frames draw the whole key with a
        // single drawImage.
        this.keyImage = composed;
        System.gc();
        this.finalFrames = Gem.loadFrames("gFinal", 4);
        // This yields the centre of the gem's board cell, because frames are drawn with anchor 3
        // (HCENTER|VCENTER). For example, a 40-pixel frame and cellSize 30 give gemX + (20 - 5) =
        // gemX + 15.
        int startX = gemX + (this.finalFrames[0].getWidth() / 2 - (this.finalFrames[0].getWidth() - Gem.cellSize) / 2);
        int startY = gemY + (this.finalFrames[0].getHeight() / 2 - (this.finalFrames[0].getHeight() - Gem.cellSize) / 2);
        this.gemPosition = new int[]{startX, startY};
        // The border point is copied so that the half-light offsets below move targetPosition to
        // the light's centre without altering the shared MapShape array.
        this.targetPosition = new int[MapShape.borderPoints[levelIndex].length];
        System.arraycopy(MapShape.borderPoints[levelIndex], 0, this.targetPosition, 0, MapShape.borderPoints[levelIndex].length);
        this.keyLightWidth = this.keyLightImage.getWidth();
        this.keyLightHeight = this.keyLightImage.getHeight();
        this.targetPosition[0] += this.keyLightWidth / 2;
        this.targetPosition[1] += this.keyLightHeight / 2;
        int distX = Math.abs(startX - this.targetPosition[0]);
        int distY = Math.abs(startY - this.targetPosition[1]);
        // The starting distance becomes both the radius the easing shrinks from and the current
        // radius.
        this.maxRadius = this.currentRadius = (float) Math.sqrt(distX * distX + distY * distY);
        int deltaX = startX - this.targetPosition[0];
        // deltaY is negated so the angle is measured with y pointing up. A gem straight below its
        // target, with deltaX 0 and deltaY < 0, gets π/2, and sin(π/2) = 1 then puts it at targetY
        // + radius, back where it started.
        int deltaY = -(startY - this.targetPosition[1]);
        float radius = this.currentRadius;
        int absX = Math.abs(deltaX);
        int absY = Math.abs(deltaY);
        // Initial polar angle of the gem around its target light
        this.angle = deltaY < 0 ? (deltaX == 0 ? 1.5707963267948966D : (deltaX < 0 ? 1.5707963267948966D + LevelConfig.asin((float) absX / radius) : LevelConfig.asin((float) absY / radius))) : (deltaY == 0 ? (deltaX > 0 ? 0.0D : Math.PI) : (deltaX == 0 ? 4.71238898038469D : (deltaX < 0 ? Math.PI + LevelConfig.asin((float) absY / radius) : 4.71238898038469D + LevelConfig.asin((float) absX / radius))));
        // A gem that starts in the left half of the screen orbits with a decreasing angle instead
        // of an increasing one.
        if (startX < this.width >> 1) {
            this.clockwise = false;
        }

    }

    /**
     * Drops every image, pixel array and collaborator reference before the base release and a
     * collection hint.
     */
    public final void release() {
        this.keyLightImage = null;
        this.keyImage = null;
        this.gemPosition = null;
        this.finalFrames = null;
        this.targetPosition = null;
        this.keyRgb = null;
        this.lonPosition = null;
        this.latPosition = null;
        this.atlRgb = null;
        this.game = null;
        this.mascot = null;
        super.release();
        System.gc();
    }

    /**
     * The dialog is acted on only while the owner shows an overlay, and only when the first option
     * of a kind-1 dialog is chosen.
     */
    public final void onDialogAnswered(Object event) {
        if (this.owner.hasOverlay()) {
            int selected = this.game.currentDialog.getSelectedIndex();
            switch (this.game.currentDialog.kind) {
                case 1:
                    if (selected == 0) {
                        // levelIndex is read before LevelProgress.advance, so the 89 branch tests
                        // the level just finished.
                        int levelIndex = LevelProgress.levelIndex();
                        // State 6 draws nothing, which keeps the animation from restarting while
                        // the next screen takes over.
                        this.state = 6;
                        LevelProgress.advance(this.game);
                        this.game.dismissDialog();
                        if (levelIndex == 89) {
                            // For levelIndex 89, the completion count is incremented and saved
                            // before screen 3 is shown. Other levels pause the game and return to
                            // screen 102.
                            ++BoardGameCanvas.gamesCompleted;
                            try {
                                this.game.saveState("DIA2MYD");
                            } catch (RecordStoreException e) {
                                this.game.handleStoreError(e);
                            }

                            this.game.showScreen(3);
                        } else {
                            this.game.paused = true;
                            this.game.showScreen(102);
                        }
                    }
                default:
            }
        }
    }

    /**
     * Key events go to the mascot while one is showing; otherwise they are reported as unhandled.
     */
    public final boolean onKey(int type, int keyCode) {
        if (this.mascot != null) {
            return this.mascot.onKey(type, keyCode);
        }
        return false;
    }

    /**
     * A mascot notice slides the mascot out, and its talk is marked as seen and saved only the
     * first time, so repeat showings do not write the store again.
     */
    public final boolean onRefresh(Object event) {
        boolean handled = super.onRefresh(event);
        if (event == MascotSprite.noticeEvent) {
            this.mascot.slideOut();
            if (!BoardGameCanvas.talksSeen[this.mascot.talkIndex]) {
                BoardGameCanvas.talksSeen[this.mascot.talkIndex] = true;
                try {
                    this.game.saveState("DIA2MYD");
                } catch (RecordStoreException e) {
                    this.game.handleStoreError(e);
                }
            }

            return false;
        } else {
            return handled;
        }
    }

    public final boolean paintContent() {
        if (this.active) {
            switch (this.state) {
                case 1:
                    // The spiral's start time is taken from the first painted frame, not from
                    // construction.
                    if (this.startTime == -1L) {
                        this.startTime = this.elapsed;
                    }

                    this.graphics.drawImage(this.keyImage, 0, 0, 20);
                    if (this.elapsed - this.startTime >= 4000L) {
                        this.state = 2;
                        this.drawKey();
                    } else {
                        int progress = (int) (this.elapsed - this.startTime);
                        // The gem spirals towards its light as the eased radius shrinks
                        int easeIndex = 127 - (progress << 7) / 4000;
                        // easeIndex falls from 127 at progress 0 through 63 at 2000 ms to 0 near
                        // 4000 ms. The table entry, times maxRadius and shifted right by 10, gives
                        // the shrinking radius.
                        this.currentRadius = (int) (BoardGameCanvas.quarticTable[easeIndex] * this.maxRadius) >> 10;
                        // The angular speed rises with progress from 0.07 to 0.119 radians per
                        // frame (progress * 50 / 4000 goes from 0 to 49 thousandths), so the orbit
                        // tightens and speeds up.
                        this.angleStep = 0.07F + (float) (progress * 50 / 4000) / 1000.0F;
                        if (this.clockwise) {
                            this.angle += this.angleStep;
                            // The angle is reset to the opposite bound instead of wrapped by
                            // subtraction, which keeps it inside 0..2π.
                            if (this.angle > 6.283185307179586D) {
                                this.angle = 0.0D;
                            }
                        } else {
                            this.angle -= this.angleStep;
                            if (this.angle < 0.0D) {
                                this.angle = 6.283185307179586D;
                            }
                        }

                        this.gemPosition[0] = (int) (this.targetPosition[0] + this.currentRadius * Math.cos(this.angle));
                        this.gemPosition[1] = (int) (this.targetPosition[1] + this.currentRadius * Math.sin(this.angle));
                    }

                    this.drawGemFrame();
                    break;
                // The gem keeps pulsing until drawGemFrame wraps frameIndex back to 0, so the loop
                // always ends on a complete cycle before the one-second pause.
                case 2:
                    this.drawGemFrame();
                    if (this.frameIndex == 0) {
                        this.state = 3;
                        this.timerEnd = this.elapsed + 1000L;
                    }

                    break;
                case 3:
                    this.drawKey();
                    // The timer is checked only with no mascot showing. After talk 3, the dialog
                    // is queued by the mascot-finished block below.
                    if (this.mascot == null && this.timerEnd - this.elapsed <= 0L) {
                        if (LevelProgress.level == 14) {
                            this.timerEnd = this.elapsed + 1500L;
                            this.state = 4;
                        } else if (!BoardGameCanvas.talksSeen[3]) {
                            this.openTalk(3);
                        } else {
                            this.queueLevelDoneDialog();
                        }
                    }
                    break;
                case 4:
                    this.drawKey();
                    if (this.timerEnd - this.elapsed > 0L) {
                        // remaining runs from 1500 down to 0 and maps to table indices 0 through
                        // 127. The entry divided by 10 is used as a percentage, so at 750 ms left
                        // the index is 127 - 63 = 64.
                        int remaining = (int) (this.timerEnd - this.elapsed);
                        int level;
                        // Scaling is redone only when that percentage changes, which keeps
                        // scaleImageData off frames where the size is unchanged.
                        if ((level = BoardGameCanvas.quarticTable[127 - remaining * 127 / 1500] / 10) != this.lastLevel) {
                            this.lastLevel = level;
                            if (this.lastLevel >= 100) {
                                this.glowRgb = this.keyRgb;
                            } else {
                                level = this.lastLevel;
                                this.glowWidth = BoardGameCanvas.percentOf(level, this.keyGemWidth);
                                this.glowHeight = BoardGameCanvas.percentOf(level, this.keyGemHeight);
                                this.glowRgb = BoardGameCanvas.scaleImageData(this.keyRgb, this.keyGemWidth, this.keyGemHeight, level, this.glowWidth, this.glowHeight);
                            }
                        }

                        if (this.glowWidth > 0 && this.glowHeight > 0) {
                            // The scaled gem is centred on its world marker by offsetting half the
                            // size difference from the marker's top-left point.
                            this.graphics.drawRGB(this.glowRgb, 0, this.glowWidth, MapShape.markerPoints[LevelProgress.world][0] + (this.keyGemWidth - this.glowWidth >> 1), MapShape.markerPoints[LevelProgress.world][1] + (this.keyGemHeight - this.glowHeight >> 1), this.glowWidth, this.glowHeight, true);
                        }
                    } else {
                        // Once the timer expires, the full-size gem is drawn and a one-second hold
                        // follows.
                        this.state = 5;
                        this.timerEnd = this.elapsed + 1000L;
                        this.graphics.drawRGB(this.keyRgb, 0, this.keyGemWidth, MapShape.markerPoints[LevelProgress.world][0], MapShape.markerPoints[LevelProgress.world][1], this.keyGemWidth, this.keyGemHeight, true);
                    }

                    break;
                case 5:
                    this.drawKey();
                    this.graphics.drawRGB(this.keyRgb, 0, this.keyGemWidth, MapShape.markerPoints[LevelProgress.world][0], MapShape.markerPoints[LevelProgress.world][1], this.keyGemWidth, this.keyGemHeight, true);
                    if (this.mascot == null) {
                        if (this.timerEnd - this.elapsed <= 0L) {
                            // Talk 31 always opens at levelIndex 89. Talks 16, 19, 23 and 28 open
                            // only at their levelIndex and only if not yet seen; every other case
                            // queues the dialog straight away.
                            if (LevelProgress.levelIndex() == 89) {
                                this.openTalk(31);
                            } else if (LevelProgress.levelIndex() == 14 && !BoardGameCanvas.talksSeen[16]) {
                                this.openTalk(16);
                            } else if (LevelProgress.levelIndex() == 29 && !BoardGameCanvas.talksSeen[19]) {
                                this.openTalk(19);
                            } else if (LevelProgress.levelIndex() == 44 && !BoardGameCanvas.talksSeen[23]) {
                                this.openTalk(23);
                            } else if (LevelProgress.levelIndex() == 59 && !BoardGameCanvas.talksSeen[28]) {
                                this.openTalk(28);
                            } else {
                                this.queueLevelDoneDialog();
                            }
                        }
                    }

                    break;
                case 6:
                default:
                    break;
                case 7:
                    this.drawKey();
                    this.graphics.drawRGB(this.keyRgb, 0, this.keyGemWidth, MapShape.markerPoints[LevelProgress.world][0], MapShape.markerPoints[LevelProgress.world][1], this.keyGemWidth, this.keyGemHeight, true);
                    // The 60 ms frame clock is shared with drawGemFrame. Here each six-frame loop
                    // also moves stage forward, and stage stops at 6.
                    if (this.elapsed - this.lastFrameTime > 60L) {
                        this.lastFrameTime = this.elapsed;
                        if (++this.frameIndex >= 6) {
                            this.frameIndex = 0;
                            if (++this.stage > 5) {
                                this.stage = 6;
                            }
                        }
                    }

                    if (this.stage < 6) {
                        // Each stage pulses 15 consecutive border lights, so stages 0 to 5 cover
                        // lights 0 through 89 in order.
                        for (int i = this.stage * 15; i < (this.stage + 1) * 15; ++i) {
                            this.graphics.drawImage(this.finalFrames[Gem.finalSequence[this.frameIndex]], MapShape.borderPoints[i][0] + this.keyLightWidth / 2, MapShape.borderPoints[i][1] + this.keyLightHeight / 2, 3);
                        }
                    }

                    // Every 70 ms one more character of each string is revealed. The first string
                    // starts once stage passes 0 and the second once it passes 2, each capped at
                    // its length (10 and 9).
                    if ((this.latLevel < 10 || this.lonLevel < 9) && this.elapsed - this.lastStepTime > 70L) {
                        if (this.stage > 0 && ++this.latLevel > 10) {
                            this.latLevel = 10;
                        }

                        if (this.stage > 2 && ++this.lonLevel > 9) {
                            this.lonLevel = 9;
                        }

                        this.lastStepTime = this.elapsed;
                    }

                    this.game.smallFont.drawStringClipped(this.graphics, "38 53 27 N", this.latPosition[0], this.latPosition[1], 0, this.latLevel);
                    this.game.smallFont.drawStringClipped(this.graphics, "5 51 54 E", this.lonPosition[0], this.lonPosition[1], 0, this.lonLevel);
                    // While stage is 4, the timer and lastLevel are held at -1, so the growth
                    // below starts with a fresh 1.5 s timer and the first computed level always
                    // counts as a change.
                    if (this.stage == 4) {
                        this.timerEnd = -1L;
                        this.lastLevel = -1;
                    }

                    if (this.stage > 5) {
                        if (this.lastLevel < 100) {
                            if (this.timerEnd == -1L) {
                                this.timerEnd = this.elapsed + 1500L;
                            }

                            int remaining = (int) (this.timerEnd - this.elapsed);
                            // remaining is clamped at 0 so the table index cannot pass 127 after
                            // the timer runs out.
                            int clamped = Math.max(remaining, 0);
                            int level;
                            if ((level = BoardGameCanvas.quarticTable[127 - clamped * 127 / 1500] / 10) != this.lastLevel) {
                                this.lastLevel = level;
                                // At full size the unscaled image is used and talk 32 opens.
                                // Because lastLevel is then at least 100, this block is skipped on
                                // every later frame.
                                if (this.lastLevel >= 100) {
                                    this.glowRgb = this.atlRgb;
                                    this.glowWidth = this.atlWidth;
                                    this.glowHeight = this.atlHeight;
                                    this.openTalk(32);
                                } else {
                                    level = this.lastLevel;
                                    this.glowWidth = BoardGameCanvas.percentOf(level, this.atlWidth);
                                    this.glowHeight = BoardGameCanvas.percentOf(level, this.atlHeight);
                                    this.glowRgb = BoardGameCanvas.scaleImageData(this.atlRgb, this.atlWidth, this.atlHeight, level, this.glowWidth, this.glowHeight);
                                }
                            }
                        }

                        if (this.glowWidth > 0 && this.glowHeight > 0) {
                            // The image is centred on MapShape.centerPoint, shrunk about its
                            // middle by half the size difference.
                            this.graphics.drawRGB(this.glowRgb, 0, this.glowWidth, MapShape.centerPoint[0] + (this.atlWidth - this.glowWidth >> 1) - this.atlWidth / 2, MapShape.centerPoint[1] + (this.atlHeight - this.glowHeight >> 1) - this.atlHeight / 2, this.glowWidth, this.glowHeight, true);
                        }
                    }
                    break;
            }

            if (this.mascot != null) {
                // The mascot is marked dirty every frame because the key scene underneath was just
                // repainted.
                this.mascot.dirty = true;

                try {
                    // Any exception from the mascot's render is swallowed so the screen keeps
                    // painting.
                    this.mascot.render(this.graphics, this.elapsed);
                } catch (Exception e) {
                }

                if (this.mascot.isFinished()) {
                    int talkIndex = this.mascot.talkIndex;
                    this.mascot.release();
                    this.mascot = null;
                    // Finishing talk 31 starts the finale with a fresh frame clock. Every other
                    // finished talk, including 32, queues the level-done dialog.
                    if (talkIndex == 31) {
                        this.state = 7;
                        this.lastFrameTime = this.elapsed;
                        this.frameIndex = 0;
                    } else {
                        this.queueLevelDoneDialog();
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private void openTalk(int talkIndex) {
        // The talk box fills the lower-right two-thirds of the width, starting two-thirds of the
        // way down. On a 240×320 screen that is x 80, y 212, size 160×90.
        this.mascot = new MascotSprite(
                this.owner, this.width - (this.width / 3 << 1), this.height / 3 << 1, this.width / 3 << 1, this.height / 3 - this.height / 20, new Integer(talkIndex), this.game.font);
    }

    /**
     * Along with the composed key, the current level's light is drawn at its centre, because
     * targetPosition already holds centre coordinates and anchor 3 is used.
     */
    private void drawKey() {
        this.graphics.drawImage(this.keyImage, 0, 0, 20);
        this.graphics.drawImage(this.keyLightImage, this.targetPosition[0], this.targetPosition[1], 3);
    }

    /**
     * frameIndex moves on only after more than 60 ms, runs 0 to 5, and is mapped through
     * Gem.finalSequence to one of the four loaded frames.
     */
    private void drawGemFrame() {
        if (this.elapsed - this.lastFrameTime > 60L) {
            this.lastFrameTime = this.elapsed;
            if (++this.frameIndex >= 6) {
                this.frameIndex = 0;
            }
        }

        this.graphics.drawImage(this.finalFrames[Gem.finalSequence[this.frameIndex]], this.gemPosition[0], this.gemPosition[1], 3);
    }

    /**
     * This queues dialog kind 1, the dialog that onDialogAnswered acts on.
     */
    private void queueLevelDoneDialog() {
        this.game.queueDialog(1, null);
    }
}

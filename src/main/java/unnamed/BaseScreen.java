/*
 * Gives a rectangular screen area its own clock that stops while paused, a stack of saved clip and
 * translation states, and a timed slide effect. pause records the engine time and resume adds the
 * paused span to a running total, so paint can work out elapsed time with pauses left out. Each
 * paint translates the Graphics to the area's origin and calls the subclass's paintContent. It
 * keeps the Graphics only for that call and stores paintContent's return value as the dirty flag.
 * A slide starts when a new slideParams array is assigned; updateSlide and applySlide are called
 * around drawing, and the final applySlide marks the slide finished and unpauses the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * <p>Base class for a rectangular screen area with a pausable clock, a stack of saved clip and translation
 * states and a sliding effect.</p>
 */
public abstract class BaseScreen {
    public final GameScreen owner;
    public int x, y;
    public int width, height;
    /**
     * A pauseStart of zero means not paused, and isPaused and the time formulas depend on that.
     */
    private long pausedTotal, pauseStart = 0;
    public boolean dirty;
    /**
     * Assigning a different object here makes the next paint mark the area dirty.
     */
    public volatile Object repaintToken;
    private Object lastRepaintToken;
    public long now, elapsed;
    public Graphics graphics;
    /**
     * Each row holds clip x, y, width and height, then translate x and y.
     */
    private int[][] clipStack;
    private int clipDepth;
    public final static Object REFRESH_TOKEN = new Object();
    public boolean active;
    // {Integer flags, Long start time, Boolean finished}
    volatile Object[] slideParams;
    private Object[] lastSlide;
    private long slideEnd;
    private int slideSign;
    private int slideX, slideY;
    private int slideOffsetX, slideOffsetY;
    private int lastOffsetX, lastOffsetY;

    public BaseScreen(GameScreen owner, int width, int height) {
        this(owner, 0, 0, width, height);
    }

    public BaseScreen(GameScreen owner, int x, int y, int width, int height) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        dirty = true;
        active = true;
    }

    public final void pause() {
        pauseStart = owner.engine.currentTime();
    }

    public final void resume() {
        // Pausing at 1000 and resuming at 1600 adds 600, so a later now of 2000 gives an elapsed
        // time of 1400.
        pausedTotal += owner.engine.currentTime() - pauseStart;
        pauseStart = 0;
    }

    public final boolean isPaused() {
        return pauseStart != 0;
    }

    public final long adjustTime(long time) {
        return (pauseStart == 0 ? time : pauseStart) - pausedTotal;
    }

    public final void paint(long now, Graphics g) {
        this.now = now;
        // Uses the same formula as adjustTime, so elapsed stays frozen while paused.
        this.elapsed = (pauseStart == 0 ? now : pauseStart) - pausedTotal;
        graphics = g;
        if (!active) {
            dirty = true;
        } else {
            Object token;

            if ((token = repaintToken) != lastRepaintToken) {
                lastRepaintToken = token;
                dirty = true;
            }
        }
        g.translate(x, y);
        // The flags set above are visible inside paintContent, and its return value then replaces
        // them.
        dirty = paintContent();
        g.translate(-x, -y);
        graphics = null;
    }

    public final void saveClip() {
        // The stack starts with three rows and grows three at a time, so the fourth nested save
        // creates six rows and keeps the existing ones.
        if (clipStack == null) {
            clipStack = new int[3][6];
        } else if (clipDepth >= clipStack.length) {
            int[][] cs = new int[clipStack.length + 3][];
            for (int i = 0; i < cs.length; i++)
                cs[i] = i < clipStack.length ? clipStack[i] : new int[6];
            clipStack = cs;
        }
        int[] c;
        (c = clipStack[clipDepth++])[0] = graphics.getClipX();
        c[1] = graphics.getClipY();
        c[2] = graphics.getClipWidth();
        c[3] = graphics.getClipHeight();
        c[4] = graphics.getTranslateX();
        c[5] = graphics.getTranslateY();
    }

    /**
     * Each call must match an earlier saveClip. Graphics.translate is relative, so the stored
     * translation is reached by the difference from the current one.
     */
    public final void restoreClip() {
        clipDepth--;
        int[] c = clipStack[clipDepth];
        graphics.translate(c[4] - graphics.getTranslateX(), c[5] - graphics.getTranslateY());
        graphics.setClip(c[0], c[1], c[2], c[3]);
    }

    /**
     * Resets to the innermost saved state without popping it.
     */
    protected final void reapplyClip() {
        int[] c = clipStack[clipDepth - 1];
        graphics.translate(c[4] - graphics.getTranslateX(), c[5] - graphics.getTranslateY());
        graphics.setClip(c[0], c[1], c[2], c[3]);
    }

    public abstract boolean paintContent();

    public boolean onKey(int type, int keyCode) {
        return true;
    }

    public void onOptionResult(int optionType, boolean sent) {
    }

    public void onSmsSent(boolean sent) {
    }

    public void onData(byte[] data) {
    }

    public void onCommand(Command command) {
    }

    public boolean onRefresh(Object param) {
        if (param == REFRESH_TOKEN) {
            active = true;
            return true;
        }
        return false;
    }

    public void onDialogAnswered(Object param) {
    }

    public void release() {
        // The stack is dropped only outside paint, because saved states are still in use during
        // paintContent.
        if (graphics == null) {
            clipStack = null;
        }
    }

    public final void updateSlide() {
        Object[] slideParams;
        if ((slideParams = this.slideParams) != lastSlide) {
            lastSlide = slideParams;
            slideEnd = ((Long) slideParams[1]) + 500L;
            int direction = ((Integer) slideParams[0]);
            // Bit 0 chooses the direction sign (clear gives -1). Bit 1 chooses the axis: clear
            // slides horizontally by width, set slides vertically by height.
            slideSign = (direction & 1) == 0 ? -1 : 1;
            slideX = (direction & 2) == 0 ? width : 0;
            slideY = (direction & 2) == 2 ? height : 0;
            lastOffsetX = lastOffsetY = 0;
        }
        if (elapsed < slideEnd) {
            dirty = true;
            // passed runs from 0 to 500 over the slide.
            int passed = 500
                    - Math.max(0, ((int) (slideEnd - elapsed)));
            // Easing entries are scaled by 1024: with 11 entries and passed 250, entry 5 is used,
            // and if it is 512 the offset is half the width.
            slideOffsetX = slideX == 0 ? 0 : ((owner.easingLookup[(owner.easingLookup.length - 1)
                    * passed / 500] * slideX) >> 10);
            slideOffsetY = slideY == 0 ? 0 : ((owner.easingLookup[(owner.easingLookup.length - 1)
                    * passed / 500] * slideY) >> 10);
            int dx = lastOffsetX - slideOffsetX;
            lastOffsetX = slideOffsetX;
            int dy = lastOffsetY - slideOffsetY;
            lastOffsetY = slideOffsetY;
            // Anchor 20 is TOP|LEFT. It moves already drawn pixels by the change in offset since
            // the last frame.
            graphics.copyArea(0, 0, width, height, slideSign * dx, slideSign * dy, 20);
            // Draws the content at the offset still remaining; applySlide reverses this
            // translation.
            graphics.translate(slideSign * (slideX - slideOffsetX), slideSign * (slideY - slideOffsetY));
        }
    }

    public final boolean applySlide() {
        if (elapsed < slideEnd) {
            graphics.translate(slideSign * (slideOffsetX - slideX), slideSign * (slideOffsetY - slideY));
            return true;
        } else if (lastSlide != null && !((Boolean) lastSlide[2])) {
            lastSlide[2] = new Boolean(true);
            if (slideParams == lastSlide) {
                owner.paused = false;
            }
        }
        return false;
    }
}

package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * <p>Base class for a rectangular screen area with a pausable clock, a stack of saved clip and translation
 * states and a sliding shake effect.</p>
 */
public abstract class BaseScreen {
    public final GameScreen owner;
    public int x, y;
    public int width, height;
    private long pausedTotal, pauseStart = 0;
    public boolean dirty;
    public volatile Object repaintToken;
    private Object lastRepaintToken;
    public long now, elapsed;
    public Graphics graphics;
    private int[][] clipStack;
    private int clipDepth;
    public final static Object REFRESH_TOKEN = new Object();
    public boolean active;
    // {Integer flags, Long start time, Boolean finished}
    volatile Object[] shakeParams;
    private Object[] lastShake;
    private long shakeEnd;
    private int shakeDirection;
    private int shakeX, shakeY;
    private int shakeOffsetX, shakeOffsetY;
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
        dirty = paintContent();
        g.translate(-x, -y);
        graphics = null;
    }

    public final void saveClip() {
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

    public final void restoreClip() {
        clipDepth--;
        int[] c = clipStack[clipDepth];
        graphics.translate(c[4] - graphics.getTranslateX(), c[5] - graphics.getTranslateY());
        graphics.setClip(c[0], c[1], c[2], c[3]);
    }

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
        if (graphics == null) {
            clipStack = null;
        }
    }

    public final void updateShake() {
        Object[] shakeParams;
        if ((shakeParams = this.shakeParams) != lastShake) {
            lastShake = shakeParams;
            shakeEnd = ((Long) shakeParams[1]) + 500L;
            int result = ((Integer) shakeParams[0]);
            shakeDirection = (result & 1) == 0 ? -1 : 1;
            shakeX = (result & 2) == 0 ? width : 0;
            shakeY = (result & 2) == 2 ? height : 0;
            lastOffsetX = lastOffsetY = 0;
        }
        if (elapsed < shakeEnd) {
            dirty = true;
            int passed = 500
                    - Math.max(0, ((int) (shakeEnd - elapsed)));
            shakeOffsetX = shakeX == 0 ? 0 : ((owner.easingLookup[(owner.easingLookup.length - 1)
                    * passed / 500] * shakeX) >> 10);
            shakeOffsetY = shakeY == 0 ? 0 : ((owner.easingLookup[(owner.easingLookup.length - 1)
                    * passed / 500] * shakeY) >> 10);
            int dx = lastOffsetX - shakeOffsetX;
            lastOffsetX = shakeOffsetX;
            int dy = lastOffsetY - shakeOffsetY;
            lastOffsetY = shakeOffsetY;
            graphics.copyArea(0, 0, width, height, shakeDirection * dx, shakeDirection * dy, 20);
            graphics.translate(shakeDirection * (shakeX - shakeOffsetX), shakeDirection * (shakeY - shakeOffsetY));
        }
    }

    public final boolean applyShake() {
        if (elapsed < shakeEnd) {
            graphics.translate(shakeDirection * (shakeOffsetX - shakeX), shakeDirection * (shakeOffsetY - shakeY));
            return true;
        } else if (lastShake != null && !((Boolean) lastShake[2])) {
            lastShake[2] = new Boolean(true);
            if (shakeParams == lastShake) {
                owner.paused = false;
            }
        }
        return false;
    }
}

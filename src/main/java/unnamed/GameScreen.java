/*
 * Runs a dedicated render thread that draws the game into a fixed 240x298 off-screen image and
 * blits it centered, turned a quarter turn when the buffer does not fit and the view is wider than
 * tall. Each frame draws one of three states: a ring of colored dots, the loading text, splash
 * fade or current scene and overlay, or a 500 ms slide between scenes. Other threads post requests
 * through volatile fields such as pendingState, pendingOverlay, slideDirection and landscape, and
 * block on transitionLock or sceneLock until the loop applies them and calls notifyAll. Key
 * presses go to the engine at once, and the loop adds repeats while a key is held. Hiding the
 * canvas pauses the scene and parks the thread until it is shown again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas
implements Runnable, CommandListener {


    // Section of global constants and variables

    private final static String[] spinnerFrames = {"-", "\\", "|", "/"};
    /**
     * The loop sleeps away whatever part of this period the previous frame did not use.
     */
    private int frameDelay = 30; // ms per frame (fps = 1000/frameDelay)
    /**
     * Eight shades for the busy indicator, indexed modulo 8 so each of the eight dots takes a
     * different one.
     */
    private final int[] colors = {0xFF6A00, 0xE55B00, 0xCE4F00, 0xB74600,
        0xA53A00, 0x8E3100, 0x7A2800, 0x541A00};
    /**
     * Advanced every 150 ms, which rotates the colors around the ring; kept in 0..7.
     */
    private int colorIndex;
    private long nextColorTime;
    /**
     * Shared by all instances and built once, by drawDotPattern on its first call.
     */
    private static int[] patternCache;
    private static int dotSize;


    // Private fields

    private final Object transitionLock = new Object();
    /**
     * Monitor for the overlay hand-off: setOverlay waits on it until the loop has installed
     * pendingOverlay.
     */
    private Object sceneLock = new Object();
    /**
     * Guards the key repeat fields, which the key callbacks write and the loop thread reads.
     */
    private Object timerLock = new Object();
    /**
     * Time of the last press or repeat; zero means no key repeat is active.
     */
    private long keyRepeatStart = 0L;
    /**
     * 750 ms before the first repeat, then 90 ms between later ones.
     */
    private long keyRepeatDelay;
    private int keyCode;


    // Shared state

    private volatile Boolean landscape;
    public volatile boolean paused;
    public final int screenWidth, screenHeight;
    /**
     * -1 means no request; set by requestState and cleared by the loop under transitionLock.
     */
    private volatile int pendingState = -1;
    private int state = 1; // 0 = busy indicator, 1 = normal drawing, 2 = slide transition
    public volatile BaseScreen scene;
    volatile ChoiceDialog overlay;
    public volatile ChoiceDialog pendingOverlay;
    /**
     * Null stands for no overlay, so overlay and pendingOverlay are compared against it by
     * reference.
     */
    public static final ChoiceDialog NO_OVERLAY = null;
    public static final ChoiceDialog DEFAULT_OVERLAY = ChoiceDialog.createLayout(null, 0, 0, 0, null, null, 0);
    /**
     * -1 means the next state change is immediate; otherwise bit 0 picks the slide sign and bit 1
     * picks a vertical over a horizontal slide. Reset to -1 as soon as a slide starts.
     */
    public int slideDirection = -1;
    /**
     * True only when the overlay code paused the scene itself, so it resumes the scene only in
     * that case.
     */
    boolean sceneWasPaused;
    /**
     * buffer is the fixed-size image every state draws into; overlayCache holds the last rendered
     * overlay and is passed back for the next one.
     */
    public Image buffer = null, overlayCache;
    long nextFrameTime;


    // Animation from one scene to another

    private int nextState = -1;
    private long transitionEnd;
    private int transitionSign;
    /**
     * Full slide distance on one axis, the other being zero; the eased offset travels from zero
     * toward it.
     */
    private int startX;
    private int startY;
    /**
     * Eased offset of the previous frame, so each frame shifts the buffer only by the change since
     * then.
     */
    private int prevX;
    private int prevY;
    private int transitionWidth;
    private int transitionHeight;
    /**
     * Fixed-point curve where 1024 stands for the full distance, sampled by elapsed slide time.
     */
    public int[] easingLookup;


    // Engine, display and buffer

    public Command command;
    public TextBox textBox;
    public final ContentMidlet engine;
    private Graphics bufferGraphics;
    /**
     * Starts null, so the first frame always passes through the orientation update.
     */
    private Boolean lastOrientation;
    public final Display display;
    /**
     * The inner loop runs while this is true; hideNotify clears it, and show or showNotify set it.
     */
    volatile boolean shown;


    // Computes the centered blit offset and rotation, then clears the screen

    private int offsetX, offsetY;
    /**
     * Sprite transform passed to drawRegion when the buffer is blitted.
     */
    public int orientation;
    /**
     * Canvas size in portrait order, shorter side first, swapped in the constructor if needed.
     */
    private int canvasWidth, canvasHeight;
    /**
     * Rotation is used only when the buffer does not fit and the view is wider than tall. Offsets
     * are half the spare space, computed as (view - buffer) >> 1, since subtraction binds tighter
     * than the shift; a 240x320 view gives offsets 0 and 11. A 320x240 view cannot fit 298 rows,
     * so it gets TRANS_ROT270 with swapped sizes: offsets 11 and 0, clip 298x240.
     */
    private void centerAndClear(Graphics g) {
        if (screenWidth <= viewWidth &&
            screenHeight <= viewHeight) {
            orientation = Sprite.TRANS_NONE;
        } else if (viewWidth <= viewHeight) {
            orientation = Sprite.TRANS_NONE;
        } else {
            orientation = Sprite.TRANS_ROT270;
        }
        this.offsetX = this.viewWidth - screenWidth >> 1;
        this.offsetY = this.viewHeight - screenHeight >> 1;
        if (this.orientation != Sprite.TRANS_NONE) {
            this.offsetX = this.viewWidth - screenHeight >> 1;
            this.offsetY = this.viewHeight - screenWidth >> 1;
        }
        // The translation is reset first so the black fill covers the whole view, not a shifted
        // part of it.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, this.viewWidth, this.viewHeight);
        if (this.orientation != Sprite.TRANS_NONE) {
            // The clip then limits drawing to the area the blitted buffer will cover.
            g.setClip(offsetX, offsetY, screenHeight, screenWidth);
        } else {
            g.setClip(offsetX, offsetY, screenWidth, screenHeight);
        }
    }


    // Stores the current view size

    private int viewWidth, viewHeight;

    /**
     * Called with canvas order in the constructor and with the swapped order whenever landscape
     * flips.
     */
    private final void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }


    // Initializes the object

    public GameScreen(ContentMidlet engine) {

        // Get the display instance, and activate games API full-screen mode
        super(false);
        // super(false) keeps key events delivered to keyPressed and keyReleased.
        setFullScreenMode(true);

        // Determine the screen size and orientation, and create the buffer
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // The buffer has a fixed logical size of 240x298, independent of the canvas; drawing code
        // in this class hard-codes these numbers.
        screenWidth = 240;
        screenHeight = 298;
        this.engine = engine;
        display = Display.getDisplay(engine);
        // The view starts as the real canvas size, before the swap below reorders the stored
        // dimensions.
        setSize(canvasWidth, canvasHeight);
        if (canvasWidth > canvasHeight) {
            int temp = canvasWidth;
            canvasWidth = canvasHeight;
            canvasHeight = temp;
            landscape = new Boolean(true);
        } else {
            landscape = new Boolean(false);
        }
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        // paused keeps key input ignored until show; with shown still false, the new thread goes
        // straight to waiting for show or showNotify.
        paused = true;
        new Thread(this).start();
    }


    // Updates the orientation when the canvas gets its normal or swapped size

    public final void sizeChanged(int width, int height) {
        // Only the original canvas size or its exact transpose counts; any other size is ignored.
        boolean rotated = width == canvasHeight && height == canvasWidth;
        if (!(width == canvasWidth && height == canvasHeight) && !rotated) {
            return;
        }
        landscape = new Boolean(rotated);
    }


    // Changes scenes or game states with synchronization

    final void requestState(int newState) {
        // Blocks the caller until the loop applies the request: at once for a direct change, or
        // when a slide finishes, since no notify happens when a slide starts. Must not be called
        // from the render thread, which is the only one that notifies.
        synchronized (transitionLock) {
            this.pendingState = newState;
            try {
                transitionLock.wait();
            } catch (InterruptedException ie) {
            }
        }
    }


    // Makes this GameScreen the current active screen

    public final void show() {
        display.setCurrent(this);
        setFullScreenMode(true);
        // Clearing paused re-enables key handling; setting shown and notifying wakes the render
        // thread if it is parked in run.
        paused = false;
        shown = true;
        synchronized (this) {
            notifyAll();
        }
        // Each call blocks until the loop has applied the state again; re-applying a nonzero state
        // posts event 17 with REFRESH_TOKEN. If slideDirection is set, the first call runs a slide
        // and the second is then immediate.
        requestState(this.state);
        requestState(this.state);
    }


    // Passes any incoming command events directly to the engine

    public final void commandAction(Command command, Displayable displayable) {
        // Event 16 carries both the command and its source in an Object array.
        engine.postEvent(16, new Object[]{command, displayable});
    }


    // Resumes the game loop when the canvas becomes visible

    public final void showNotify() {
        // Returns early when show has already set shown, so the render thread is woken only once.
        if (shown) {
            return;
        }
        shown = true;

        // Clears an ongoing key repeat operation
        synchronized (timerLock) {
            // Drops any repeat, so a key held across the hide does not fire repeats when drawing
            // resumes.
            keyRepeatStart = 0L;
        }
        synchronized (this) {
            notifyAll();
        }
    }


    // Stops the game loop when the canvas is hidden

    public final void hideNotify() {
        // The loop sees this at its next check and leaves the inner loop to pause the scene.
        shown = false;

        // Clears an ongoing key repeat operation, if necessary
        synchronized (timerLock) {
            if (keyRepeatStart > 0L) {
                keyRepeatStart = 0L;
            }
        }
    }


    // Section: Main game loop

    public final void run() {
        // Start time of the last frame, used for frame pacing.
        long currentTime = ContentMidlet.currentTime();

        try {

            do {
                // The graphics object is fetched again after each hide, then the view is centered
                // and cleared.
                Graphics g = getGraphics();
                centerAndClear(g);

                // Draw the current game scene or menu state (when visible)
                while (shown) {
                    long pre_time = ContentMidlet.currentTime();
                    // Sleeps only when the last frame started within frameDelay: with 30 ms and 12
                    // ms already gone, it sleeps 18 ms. A negative difference or a slow frame
                    // skips the sleep.
                    if (0L <= pre_time - currentTime &&
                        pre_time - currentTime < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - pre_time + currentTime);
                        } catch (InterruptedException ie) {
                        }
                        // Time is re-read after the sleep, and a hide during the sleep ends the
                        // loop before drawing.
                        currentTime = pre_time = ContentMidlet.currentTime();
                        if (!shown) {
                            break;
                        }
                    }
                    currentTime = pre_time;

                    // Read once, so the whole frame works with one scene even if another thread
                    // replaces it.
                    BaseScreen stateScene = scene;
                    long time = engine.elapsedTime();
                    switch (state) {
                        case 0: // Busy indicator: spinning dots
                            if (time >= nextFrameTime) {
                                // Colors advance one step every 150 ms and wrap at 8.
                                if (time >= nextColorTime) {
                                    nextColorTime = time + 150L;
                                    if (++colorIndex >= 8) {
                                        colorIndex %= 8;
                                    }
                                }
                                // Eight 7x7 circles are drawn clockwise from the top, their
                                // corners on a ring around (120, 277), each taking the next color;
                                // with colorIndex 3 the top dot uses colors[4] and the last uses
                                // colors[3]. The translation is undone afterwards.
                                bufferGraphics.translate(120, 277);
                                bufferGraphics.setColor(colors[(colorIndex + 1) % 8]);
                                bufferGraphics.fillRoundRect(0, -10, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 2) % 8]);
                                bufferGraphics.fillRoundRect(7, -7, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 3) % 8]);
                                bufferGraphics.fillRoundRect(10, 0, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 4) % 8]);
                                bufferGraphics.fillRoundRect(7, 7, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 5) % 8]);
                                bufferGraphics.fillRoundRect(0, 10, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 6) % 8]);
                                bufferGraphics.fillRoundRect(-7, 7, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 7) % 8]);
                                bufferGraphics.fillRoundRect(-10, 0, 7, 7, 7, 7);
                                bufferGraphics.setColor(colors[(colorIndex + 8) % 8]);
                                bufferGraphics.fillRoundRect(-7, -7, 7, 7, 7, 7);
                                bufferGraphics.translate(-120, -277);
                            }
                            break;

                        case 1: // Loading text, splash fade, or current scene
                            if (engine.phase == 1) {
                                {
                                    bufferGraphics.setColor(0x000000);
                                    bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                    bufferGraphics.setColor(0xffffff);
                                    // The text sits above the middle line and the spinner
                                    // character below it, picked by retryCount modulo 4.
                                    bufferGraphics.drawString("Momencik, wgrywam", 120,
                                        149, Graphics.BOTTOM | Graphics.HCENTER);
                                    bufferGraphics.drawString(spinnerFrames[engine.retryCount % 4],
                                        120, 149, Graphics.TOP | Graphics.HCENTER);
                                }
                            } else if (engine.phase == 2) {
                                // Splash image fading in and out; step 51 marks the end
                                if (engine.fadeStep == 0 || engine.fadeStep >= 50) {
                                    // The buffer is cleared only at the first and last steps;
                                    // between them the splash image covers it each frame.
                                    bufferGraphics.setColor(0x000000);
                                    bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                }
                                if (engine.fadeStep != 51) {
                                    // When the step reaches 50 it is set to 51 and threads waiting
                                    // on splashImage are woken; the break skips the drawing for
                                    // that frame.
                                    if (++engine.fadeStep >= 50) {
                                        synchronized (engine.splashImage) {
                                            engine.fadeStep = 51;
                                            engine.splashImage.notifyAll();
                                        }
                                        break;
                                    }
                                    // The distance from step 25 picks the curve entry, so the fade
                                    // mirrors itself around step 25. The value is scaled by
                                    // 255/1024 and shifted into the alpha byte over black: a curve
                                    // of length 26 at step 10 reads entry 15, and a value of 512
                                    // there gives alpha 127.
                                    int alpha = engine.fadeCurve[Math.abs(engine.fadeStep - 25) *
                                        (engine.fadeCurve.length - 1) / 25] * 255 / 1024 << 24;
                                    // The tile is refilled only when the alpha changes, checked
                                    // against its first pixel.
                                    if (alpha != engine.fadePixels[0]) {
                                        for (int i = 0; i < engine.fadePixels.length; i++) {
                                            engine.fadePixels[i] = alpha;
                                        }
                                    }
                                    bufferGraphics.drawImage(engine.splashImage, 0, 0,
                                        Graphics.LEFT | Graphics.TOP);
                                    // The black tile is stamped over the whole buffer with alpha
                                    // processing, darkening the splash by the current amount.
                                    for (int x = 0; x < screenWidth; x += engine.fadeTileWidth) {
                                        for (int y = 0; y < screenHeight; y += engine.fadeTileHeight) {
                                            bufferGraphics.drawRGB(engine.fadePixels, 0,
                                                engine.fadeTileWidth, x, y, engine.fadeTileWidth,
                                                engine.fadeTileHeight, true);
                                        }
                                    }
                                }
                            } else {
                                // An installed overlay is painted instead of the scene.
                                BaseScreen uiElement = overlay != null ? overlay : stateScene;
                                if (uiElement != null) {
                                    uiElement.paint(time, bufferGraphics);
                                }
                            }
                            break;

                        case 2: // Slide transition between scenes
                            // Elapsed slide time, 0 at the start and 500 once transitionEnd
                            // passes, picks the easing entry; that entry times startX or startY,
                            // shifted right by 10, is the offset travelled so far.
                            int timeStep = 500 - Math.max(0, (int) (transitionEnd - time));
                            int currentX = startX == 0 ? 0 :
                                easingLookup[(easingLookup.length - 1) * timeStep /
                                    500] * startX >> 10;
                            int currentY = startY == 0 ? 0 :
                                easingLookup[(easingLookup.length - 1) * timeStep /
                                    500] * startY >> 10;
                            // The old image moves by sign times the change in offset, the same
                            // step the incoming scene takes, so the two move together.
                            int deltaX = prevX - currentX;
                            prevX = currentX;
                            int deltaY = prevY - currentY;
                            prevY = currentY;
                            bufferGraphics.copyArea(0, 0, transitionWidth, transitionHeight, transitionSign * deltaX, transitionSign * deltaY, Graphics.LEFT | Graphics.TOP);
                            // Without a scene, only the old image moves.
                            if (stateScene == null) {
                                break;
                            }
                            bufferGraphics.setClip(0, 0, transitionWidth, transitionHeight);
                            // The incoming scene is drawn offset by the distance still to go,
                            // which shrinks to zero as the eased offset reaches startX or startY;
                            // translation and clip are restored afterwards.
                            bufferGraphics.translate(transitionSign * (startX - currentX),
                                transitionSign * (startY - currentY));
                            stateScene.paint(time, bufferGraphics);
                            bufferGraphics.translate(transitionSign * (currentX - startX),
                                transitionSign * (currentY - startY));
                            bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
                            break;
                    }
                    // The buffer is blitted with the transform and offsets from centerAndClear.
                    g.drawRegion(buffer, 0, 0, screenWidth, screenHeight,
                        orientation,
                        offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
                    flushGraphics();
                    long repeatStart = keyRepeatStart;
                    // Checked without the lock first to avoid taking timerLock each frame, then
                    // rechecked under it. A repeat fires 750 ms after the press and then every 90
                    // ms, as event type 2.
                    if (repeatStart > 0L && pre_time - repeatStart >= keyRepeatDelay) {
                        synchronized (timerLock) {
                            if (keyRepeatStart > 0L &&
                                pre_time - keyRepeatStart >= keyRepeatDelay &&
                                !paused && isShown()) {
                                engine.handleKey(2, keyCode);
                                keyRepeatStart = pre_time;
                                keyRepeatDelay = 90L;
                            }
                        }
                    }
                    int newState = pendingState;
                    if (newState != -1) {
                        synchronized (transitionLock) {
                            if ((newState = pendingState) != -1) {
                                // A nonzero state with a slide direction starts a 500 ms slide and
                                // keeps the requester waiting until it ends. Bit 0 picks the sign
                                // and bit 1 the axis: 3 gives sign +1 and a vertical slide of 298
                                // pixels; 0 gives sign -1 and a horizontal slide of 240.
                                if (newState != 0 && slideDirection != -1) {
                                    state = 2;
                                    nextState = newState;
                                    pendingState = -1;
                                    transitionSign = (slideDirection & 1) == 0 ? -1 : 1;
                                    startX =
                                        (slideDirection & 2) == 0 ? screenWidth : 0;
                                    startY =
                                        (slideDirection & 2) == 2 ? screenHeight : 0;
                                    transitionWidth = screenWidth;
                                    transitionHeight = screenHeight;
                                    transitionEnd = engine.elapsedTime() + 500L;
                                    prevX = prevY = 0;
                                    slideDirection = -1;
                                } else {
                                    // Otherwise the state applies at once, nonzero states post
                                    // event 17 with REFRESH_TOKEN, and the requester is released.
                                    state = newState;
                                    pendingState = -1;
                                    if (state != 0) {
                                        engine.postEvent(17,
                                            BaseScreen.REFRESH_TOKEN);
                                    }
                                    transitionLock.notifyAll();
                                }
                            }
                        }
                    }
                    newState = nextState;
                    // After 500 ms the slide's target state is applied, the scene gets a new
                    // repaintToken, and the requester waiting in requestState is released.
                    if (newState != -1 && engine.elapsedTime() >= transitionEnd) {
                        synchronized (transitionLock) {
                            state = nextState;
                            nextState = -1;
                            engine.postEvent(17,
                                BaseScreen.REFRESH_TOKEN);
                            if (stateScene != null) {
                                stateScene.repaintToken = new Object();
                            }
                            transitionLock.notifyAll();
                        }
                    }
                    // Overlay changes are applied only outside slides; setOverlay stays blocked
                    // meanwhile.
                    if (overlay != pendingOverlay && (newState = state) != 2) {
                        synchronized (sceneLock) {
                            if (overlay != pendingOverlay) {
                                if (stateScene != null) {
                                    // Removing the overlay marks the scene dirty and resumes it
                                    // only if this code paused it.
                                    if (pendingOverlay == NO_OVERLAY) {
                                        stateScene.dirty = true;
                                        if (sceneWasPaused) {
                                            stateScene.resume();
                                        }
                                    } else if (overlay != NO_OVERLAY) {
                                        stateScene.dirty = true;
                                        stateScene.paint(engine.elapsedTime(),
                                            bufferGraphics);
                                    } else {
                                        // Adding the first overlay pauses a running scene and
                                        // records that it did so.
                                        sceneWasPaused = !stateScene.isPaused();
                                        if (sceneWasPaused) {
                                            stateScene.pause();
                                        }
                                    }
                                }
                                // The buffer is darkened on every change, including removal.
                                drawDotPattern(bufferGraphics);
                                if (pendingOverlay != NO_OVERLAY) {
                                    // The overlay is rendered into an image, passing the old cache
                                    // for reuse; on removal the cache is dropped and a collection
                                    // is requested.
                                    overlayCache =
                                        ChoiceDialog.renderToImage(pendingOverlay, overlayCache);
                                } else {
                                    overlayCache = null;
                                    System.gc();
                                }
                                overlay = pendingOverlay;
                                if (overlay != NO_OVERLAY) {
                                    engine.postEvent(17,
                                        BaseScreen.REFRESH_TOKEN);
                                }
                                // Releases the thread blocked in setOverlay.
                                sceneLock.notifyAll();
                            }
                        }
                    }
                    Boolean currentOrientation = landscape;
                    // Compared by reference, so each new Boolean from sizeChanged resizes the view
                    // and recenters and clears the screen.
                    if (lastOrientation != currentOrientation) {
                        lastOrientation = currentOrientation;
                        if (lastOrientation.booleanValue()) {
                            setSize(canvasHeight, canvasWidth);
                        } else {
                            setSize(canvasWidth, canvasHeight);
                        }
                        centerAndClear(g);
                    }
                    Thread.yield();
                }
                // On hide, the scene is paused only if it was running; pauseState records that it
                // was already paused.
                boolean pauseState = false;
                BaseScreen oldScene = scene;
                if (oldScene != null) {
                    pauseState = oldScene.isPaused();
                    if (!pauseState) {
                        oldScene.pause();
                    }
                }
                synchronized (this) {
                    try {
                        while (!shown) {
                            wait(); // Wait for show() or showNotify() to call notifyAll()
                        }
                    } catch (InterruptedException ie) {
                    }
                }
                BaseScreen newScene = scene;
                // The scene is resumed only when this code paused it and the same scene is still
                // current; otherwise the loop just restarts.
                if (pauseState || oldScene == null || oldScene != newScene) continue;
                oldScene.resume();
            } while (true);
        }
        catch (Exception e) {
            // Any exception ends the render thread after its stack trace is printed.
            e.printStackTrace();
            return;
        }
    }


    // Darkens the whole buffer with a dotted pattern behind an overlay

    private static void drawDotPattern(Graphics g) {
        // Built once: dotSize is 125 * 240 / 1000 = 30, already a multiple of 3. Pixels where (x +
        // y) % 3 == 0 are opaque black and the rest transparent, giving diagonal lines over a
        // third of the area.
        if (patternCache == null) {
            dotSize = 125 * Math.min(240, 298) / 1000;
            while (dotSize % 3 != 0) {
                ++dotSize;
            }
            patternCache = new int[dotSize * dotSize];
            for (int y = 0, i = 0; y < dotSize; ++y) {
                for (int x = 0; x < dotSize; ++x, ++i) {
                    patternCache[i] = (x + y) % 3 == 0 ? 0xFF000000 : 0;
                }
            }
        }
        // Because the tile size is a multiple of 3, neighboring tiles continue the diagonals
        // without seams; 8 by 10 tiles cover 240x298, with the last row reaching past the bottom.
        for (int x = 0; x < 240; x += dotSize) {
            for (int y = 0; y < 298; y += dotSize) {
                g.drawRGB(patternCache, 0, dotSize, x, y, dotSize, dotSize, true);
            }
        }
    }


    // Sets the currently displayed scene overlay, if any

    public final void setOverlay(ChoiceDialog next) {
        // Blocks the caller until the loop installs the overlay, which waits while a slide runs;
        // must not be called from the render thread.
        synchronized (sceneLock) {
            pendingOverlay = next;
            try {
                sceneLock.wait();
            } catch (InterruptedException ie) {
            }
        }
    }


    // Returns true if an overlay scene is currently being shown

    public final boolean hasOverlay() {
        // Reports the installed overlay, not a pending one.
        return overlay != NO_OVERLAY;
    }


    // Forwards a key press and starts the key repeat timer

    public final void keyPressed(int keyCode) {
        // Ignored while paused or hidden.
        if (paused || !isShown()) {
            return;
        }

        // Set a timer to simulate a key repeat
        synchronized (timerLock) {
            // Only a press with no repeat running starts one, so a second key held meanwhile does
            // not take over the repeat.
            if (keyRepeatStart == 0L) {
                keyRepeatStart = ContentMidlet.currentTime();
                keyRepeatDelay = 750L;
                this.keyCode = keyCode;
            }
        }
        this.engine.handleKey(0, keyCode);
    }


    // Clears an ongoing key repeat, then forwards the key release

    public final void keyReleased(int keyCode) {
        // Any release stops the repeat, even while paused or hidden, before the paused check.
        synchronized (timerLock) {
            if (keyRepeatStart > 0L) {
                keyRepeatStart = 0L;
            }
        }
        if (paused || !isShown()) {
            return;
        }
        this.engine.handleKey(1, keyCode);
    }


    // Ends any active key repeat without processing any event

    public final void clearKeyRepeat() {
        synchronized (timerLock) {
            if (keyRepeatStart > 0L) {
                keyRepeatStart = 0L;
            }
        }
    }
}

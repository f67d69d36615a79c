/*
 * Shows a series of text pages in a fixed area, revealing each page's text typewriter style. A
 * bottom row carries forward and back icons and a page counter, and an optional animated overlay
 * picture and header label sit on top. The subclass's bindData fills pages, icon, rowHeight and
 * the other public fields before the constructor measures them. onKey only writes requestedPage,
 * nextState and scroll values, and paintContent applies them and posts engine event 17 with
 * pageChangedEvent, stateDoneEvent or noticeEvent. The state is 0 until the first unpaused paint,
 * 1 while text is revealed, and 2 once the page is fully shown.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class PagedTextItem extends BaseScreen
{

    private boolean hasHeader = true;
    public int labelX;
    public int labelY;
    /**
     * Uses MIDP anchor bits: the default 20 is top-left, and the right (8) or bottom (32) bit
     * makes labelX or labelY the label's right or bottom edge.
     */
    public int anchor = 20;
    private int labelWidth;
    private int labelHeight;
    /**
     * The header text is this character followed by pagePrefix, shared by all instances; a key
     * press whose code equals this character posts noticeEvent.
     */
    private static char pagePrefixChar = '#';
    public static String pagePrefix = null;
    public static int labelColor;
    private static String pageLabel;
    /**
     * Track limits passed straight to drawProgressBar when the text scrolls.
     */
    public int trackStart;
    public int trackEnd;
    // overlay image position
    public int imageX;
    public int imageY;
    private final int totalWidth;
    private final int totalHeight;
    private final int contentWidth;
    private final int viewportHeight;
    private final int viewportY;
    /**
     * Height of the bottom row that holds the icons and page counter, carved out of the item's
     * height.
     */
    public int rowHeight;
    private final int iconX;
    private final int iconY;
    private final int iconWidth;
    private final int iconHeight;
    public Image icon;
    public Image overlay;
    public Image[] frames;
    /**
     * One entry per overlay frame: [0] and [1] offset the frame from imageX, imageY, and [2] is
     * how long it stays, in the same units as elapsed.
     */
    public int[][] frameOffsets;
    private int frameIndex;
    private long frameDeadline;
    public String[] pages;
    public boolean[] noIconPages;
    public boolean[] noArrowPages;
    /**
     * Furthest page index reached so far; only moving beyond it restarts the reveal.
     */
    private int maxPageReached;
    public volatile int pageIndex;
    /**
     * Page wanted by key input; paintContent switches to it on the next unpaused paint.
     */
    private volatile int requestedPage;
    private SelectionPanel pageText;
    private int scrollOffset;
    /**
     * Scroll limit: the full text height once shown, or the revealed text's topOffset during the
     * reveal.
     */
    private int scrollMax;
    private boolean scrollable;
    private boolean keyPressed;
    private long frameNextTime;
    /**
     * Time between revealed characters.
     */
    public int frameInterval = 100;
    /**
     * Number of characters revealed so far on the current page.
     */
    private int frameCount;
    private boolean noticeSent;
    private Object noticeLock;
    private BitmapFont font;
    private String pageCounterText;
    private Object scrollLock;
    private volatile int nextState;
    private volatile int state;
    private volatile int[] lastPosition;
    /**
     * Position hand-off: a new {x, y} array stored here is noticed because paintContent compares
     * array references, not values.
     */
    private volatile int[] pendingPosition;
    public int backgroundColor;
    public static final Object pageChangedEvent = new Object();
    public static final Object stateDoneEvent = new Object();
    public static final Object noticeEvent = new Object();

    /**
     * bindData runs before any measuring, so it must leave pages and icon set, since both are
     * dereferenced below. The text viewport is the height less rowHeight. The icon is centred in
     * the bottom row, 10 px in from the text area's right edge: width 200 gives contentWidth 194,
     * and a 16 px icon lands at 2 + 194 - 16 - 10 = 170.
     */
    public PagedTextItem(GameScreen screen, int x, int y, int width, int height, Object source, BitmapFont font)
    {
        super(screen, x, y, width, height);
        lastPosition = pendingPosition = new int[]
        {
            x, y
        };
        scrollLock = new Object();
        noticeLock = new Object();
        this.font = font;
        frameIndex = -1;
        bindData(source);
        if (hasHeader)
        {
            pageLabel = pagePrefixChar + pagePrefix;
            labelWidth = 4 + font.getStringWidth(pageLabel);
            labelHeight = 2 + font.imageHeight;
            if ((anchor & 8) != 0)
            {
                labelX -= labelWidth;
            }
            if ((anchor & 32) != 0)
            {
                labelY -= labelHeight;
            }
        }
        totalWidth = width;
        totalHeight = height;
        contentWidth = width - 2 - 4;
        viewportHeight = height - rowHeight;
        viewportY = viewportHeight;
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
        iconY = viewportY + ((rowHeight - iconHeight) >> 1);
        iconX = 2 + contentWidth - iconWidth - 10;
        // Page 0 starts with nothing revealed, and nextState 1 makes the first unpaused paint
        // start the reveal.
        showPage(0);
        pageText.setVisibleChars(0);
        scrollable = false;
        state = 0;
        nextState = 1;
    }

    /**
     * Drops image, text and flag references and releases the text panel; the item cannot be
     * painted afterwards.
     */
    public void release()
    {
        overlay = null;
        if (frames != null)
        {
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = null;
            }
            frames = null;
        }
        if (pages != null)
        {
            for (int i = 0; i < pages.length; i++)
            {
                pages[i] = null;
            }
            pages = null;
        }
        noIconPages = null;
        noArrowPages = null;
        if (pageText != null)
        {
            pageText.release();
            pageText = null;
        }
        icon = null;
    }

    /**
     * Runs the entry actions of the state just set. State 1 restarts the overlay animation at
     * frame 0, hides the text, disables scrolling and schedules the first character. State 2 hides
     * the animated frame, sets the visible count to -1, and allows scrolling when the text is
     * taller than the viewport.
     */
    private final void updateState()
    {
        switch (state)
        {
            case 1:
                if (frames != null)
                {
                    // restart the overlay animation
                    frameIndex = 0;
                    frameDeadline = elapsed + frameOffsets[0][2];
                }
                pageText.setVisibleChars(0);
                synchronized (scrollLock)
                {
                    scrollable = false;
                }
                frameNextTime = elapsed + frameInterval;
                frameCount = 0;
                break;
            case 2:
                frameIndex = -1;
                pageText.setVisibleChars(-1);
                synchronized (scrollLock)
                {
                    scrollable = (scrollMax = pageText.height) > viewportHeight;
                }
                break;
        }
    }

    /**
     * The new panel is built before the old one is released, and a null page is shown as empty
     * text. Scrolling resets to the top. The counter reads like "2 / 5" for index 1 of 5 pages and
     * is not rebuilt when there is only one page.
     */
    private final void showPage(int index)
    {
        SelectionPanel oldPage = pageText;
        pageText = new SelectionPanel(owner, 2, 0, contentWidth, pages[index] == null ? "" : pages[index], font);
        if (oldPage != null)
        {
            oldPage.release();
        }
        synchronized (scrollLock)
        {
            scrollable = (scrollMax = pageText.height) > viewportHeight;
            scrollOffset = 0;
        }
        if (pages.length > 1)
        {
            pageCounterText = (index + 1) + " / " + pages.length;
        }
    }

    public final boolean paintContent()
    {
        int[] position;
        // Applies a moved position by translating the graphics origin by the difference, so
        // drawing stays relative to the item.
        if ((position = pendingPosition) != lastPosition)
        {
            lastPosition = position;
            graphics.translate(-x + position[0], -y + position[1]);
            x = position[0];
            y = position[1];
            dirty = true;
        }

        // While paused, no page or state change is applied, but a dirty item is still redrawn.
        if (!isPaused())
        {
            int pageRequested = requestedPage;
            if (pageRequested != pageIndex)
            {
                boolean wasPaged = pageIndex >= 0;
                pageIndex = pageRequested;
                showPage(pageRequested);
                // A newly reached page restarts the reveal; revisited pages keep the current
                // state.
                if (maxPageReached < pageRequested)
                {
                    maxPageReached = pageRequested;
                    state = 1;
                    nextState = 1;
                    updateState();
                }
                // Posted whenever the previous index was non-negative.
                if (wasPaged)
                {
                    owner.engine.postEvent(17, pageChangedEvent);
                }
                dirty = true;
            }
            int nextStateValue = nextState;
            if (nextStateValue != state)
            {
                int oldStateValue = state;
                state = nextStateValue;
                updateState();
                // Leaving state 1 early, through a key release, reports the reveal as done; a
                // natural finish posts the same event further down.
                if (oldStateValue == 1)
                {
                    owner.engine.postEvent(17, stateDoneEvent);
                }
                dirty = true;
            }
            if (state == 1)
            {
                if (frameCount < pageText.totalChars)
                {
                    if (frames != null)
                    {
                        if (elapsed >= frameDeadline)
                        {
                            // Advances the overlay frame, wrapping to 0, and schedules the next
                            // change using the duration of the frame being shown.
                            frameDeadline = elapsed + frameOffsets[(frameIndex + 1) % frames.length][2];
                            if (frameIndex + 1 >= frames.length)
                            {
                                frameIndex = 0;
                            }
                            else
                            {
                                frameIndex++;
                            }
                            dirty = true;
                        }
                    }
                    // The loop reveals several characters when frames arrive late: with an
                    // interval of 100 and a paint 350 late, three or four characters appear at
                    // once.
                    while (elapsed >= frameNextTime)
                    {
                        frameNextTime += frameInterval;
                        pageText.setVisibleChars(++frameCount);
                        synchronized (scrollLock)
                        {
                            // Keeps the reveal point in view: with viewport 100, topOffset 130 and
                            // offset 0, the offset becomes 30.
                            if ((scrollMax = pageText.topOffset) - scrollOffset > viewportHeight)
                            {
                                scrollOffset = scrollMax - viewportHeight;
                            }
                        }
                        dirty = true;
                    }
                }
                else
                {
                    // Every character is visible, so the item moves straight to state 2 and
                    // reports it.
                    state = 2;
                    nextState = 2;
                    updateState();
                    owner.engine.postEvent(17, stateDoneEvent);
                    dirty = true;
                }
            }
        }
        if (dirty)
        {
            saveClip();
            try
            {
                int offset;
                boolean scrollBar;
                int max;
                // Copies the scroll values under the lock so one frame uses a consistent set.
                synchronized (scrollLock)
                {
                    offset = scrollOffset;
                    scrollBar = scrollable;
                    max = scrollMax;
                }
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, totalWidth, totalHeight);
                // The text is clipped to the viewport and shifted up by the scroll offset.
                graphics.clipRect(2, 0, contentWidth, viewportHeight);
                graphics.translate(0, -offset);
                pageText.dirty = true;
                pageText.paint(now, graphics);
                reapplyClip();
                if (scrollBar)
                {
                    ContentMidlet.drawProgressBar(graphics, max, viewportHeight, offset, 2 + contentWidth,
                            trackStart, trackEnd);
                }

                // The forward icon is hidden on pages flagged in noIconPages. The mirrored back
                // arrow at x = 12 appears only after page 0 and not on pages flagged in
                // noArrowPages.
                if (noIconPages == null || !noIconPages[pageIndex])
                {
                    graphics.drawImage(icon, iconX, iconY, 20);
                }
                if (pageIndex > 0 && (noArrowPages == null || !noArrowPages[pageIndex]))
                {
                    graphics.drawRegion(icon, 0, 0, iconWidth, iconHeight, 2, 16 - 4, iconY, 20);
                }
                if (pageCounterText != null)
                {
                    font.drawString(graphics, pageCounterText, 2 + (contentWidth >> 1), viewportY + ((rowHeight - font.imageHeight) >> 1), 2);
                }
                if (overlay != null)
                {
                    graphics.drawImage(overlay, imageX, imageY, 20);
                    // The animated frame is drawn only while an overlay is shown and an index is
                    // active.
                    if (frameIndex != -1 && frames[frameIndex] != null)
                    {
                        graphics.drawImage(frames[frameIndex], imageX + frameOffsets[frameIndex][0], imageY + frameOffsets[frameIndex][1], 20);
                    }
                }
                if (hasHeader && pageLabel != null)
                {
                    graphics.setColor(labelColor);
                    graphics.fillRect(labelX, labelY, labelWidth, labelHeight);
                    font.drawString(graphics, pageLabel, labelX + 2, labelY + 1, 0);
                }
            }
            finally
            {
                restoreClip();
            }
            return false;
        }
        return dirty;
    }

    /**
     * Type 0 arms a press, and type 1 acts only when a press was armed. A release during the
     * reveal skips to state 2. In state 2, right or select moves forward, left moves back, and up
     * or down scrolls. Type 2 scrolls with up or down in state 2.
     */
    public boolean onKey(int type, int key)
    {
        if (isPaused())
        {
            return false;
        }
        if (hasHeader && type == 0 && key == pagePrefixChar)
        {
            notifyOnce();
            return false;
        }
        boolean scrollRequested = false;
        boolean handled = true;
        switch (type)
        {
            case 0:
                keyPressed = true;
                break;
            case 1:
                if (keyPressed)
                {
                    switch (state)
                    {
                        case 1:
                            nextState = 2;
                            handled = false;
                            break;
                        case 2:
                            switch (key)
                            {
                                case -4: // →
                                case -5:
                                    if (noIconPages == null || !noIconPages[pageIndex])
                                    {
                                        nextPage();
                                    }
                                    handled = false;
                                    break;
                                case -3: // ←
                                    int prev = pageIndex - 1;
                                    // Going back is refused from page 0 and from pages flagged in
                                    // noArrowPages.
                                    if (prev >= 0 && (noArrowPages == null || !noArrowPages[pageIndex]))
                                    {
                                        requestedPage = prev;
                                    }
                                    handled = false;
                                    break;
                                case -1: // ↑
                                case -2: // ↓
                                    scrollRequested = scrollable;
                                    break;
                            }
                            break;
                    }
                }
                keyPressed = false;
                break;
            case 2:
                switch (key)
                {
                    case -1: // ↑
                    case -2: // ↓
                        if (state == 2)
                        {
                            scrollRequested = scrollable;
                        }
                        break;
                }
                break;
        }
        if (scrollRequested)
        {
            synchronized (scrollLock)
            {
                if (scrollable)
                {
                    if (key == -1)
                    {
                        if (scrollOffset > 0)
                        {
                            if (scrollOffset - font.imageHeight > 0)
                            {
                                scrollOffset = scrollOffset - font.imageHeight;
                            }
                            else
                            {
                                scrollOffset = 0;
                            }
                            repaintToken = new Object();
                        }
                    }
                    else if (scrollMax - scrollOffset > viewportHeight)
                    {
                        if (scrollMax - scrollOffset - font.imageHeight > viewportHeight)
                        {
                            scrollOffset = scrollOffset + font.imageHeight;
                        }
                        else
                        {
                            scrollOffset = scrollMax - viewportHeight;
                        }
                        repaintToken = new Object();
                    }
                }
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Past the last page, it posts the one-time notice instead of changing page.
     */
    public final void nextPage()
    {
        int next = pageIndex + 1;
        if (next >= pages.length)
        {
            notifyOnce();
            return;
        }
        requestedPage = next;
    }

    /**
     * The lock ensures noticeEvent is posted at most once, even when calls race; nothing here
     * clears noticeSent.
     */
    private final void notifyOnce()
    {
        synchronized (noticeLock)
        {
            if (!noticeSent)
            {
                noticeSent = true;
                owner.engine.postEvent(17, noticeEvent);
            }
        }
    }

    /**
     * Must set pages and icon, and usually rowHeight and the other public fields, because the
     * constructor measures them immediately after this call.
     */
    public abstract void bindData(Object source);
}

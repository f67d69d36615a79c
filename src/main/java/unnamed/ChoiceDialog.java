/*
 * Shows a centred modal box framed by a nine-slice image. The box holds a vertical stack of child
 * screens that can scroll and, optionally, one button row whose label cycles through several
 * choices. Static factories load the shared frame, button strip and arrow images on first use,
 * size the box from its children and return a laid-out instance. The key handler only records
 * requests, either a pending choice index or a scroll end time, and paintContent turns these into
 * 200 ms animations. When an animation ends, paintContent commits the new selection or scroll
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceDialog extends BaseScreen
{

    /**
     * Ready-made label sets that callers can pass as the choices array; arrows and blinking appear
     * only when a set has more than one label.
     */
    public static final String[] okButtons =
    {
        "OK"
    };
    public static final String[] okLaterButtons =
    {
        "OK", "Innym razem"
    };
    public static final String[] yesNoButtons =
    {
        "Tak", "Nie"
    };
    /**
     * Caller-supplied tag copied from the factory call; nothing in this class branches on it.
     */
    public final int kind;
    private final BaseScreen[] children;
    private final String[] choices;
    /**
     * Height of the scrolling area above the button row; createLayout shrinks it to the children's
     * total height when they need less room.
     */
    private final int viewHeight;
    /**
     * Holds the total height of all children, so scroll offsets range from viewHeight -
     * footerHeight up to 0.
     */
    private final int footerHeight;
    /**
     * Width between the frame insets: the dialog width less margin - 15 on each side.
     */
    private final int listWidth;
    private int innerWidth;
    private final boolean scrollable;
    private final int[] choiceWidths;
    private int selected;
    /**
     * Choice index requested by onKey but not yet shown, -1 when none; paintContent promotes it to
     * selected once the 200 ms width animation ends.
     */
    private volatile int pendingSelection = -1;
    /**
     * End time of the label-width animation, 0 while no change is running.
     */
    private long selectAnimEnd = 0;
    private boolean blinkState;
    /**
     * Next moment the arrow pulse reverses direction; 0 until the first paint arms it.
     */
    private long blinkTime;
    public static int[] pulseTable;
    /**
     * Guards scrollOffset, scrollEnd and scrollingUp, which onKey writes and paintContent reads
     * and commits.
     */
    private Object lock = new Object();
    /**
     * Committed scroll position, never positive: 0 shows the top of the children and viewHeight -
     * footerHeight shows their bottom.
     */
    private int scrollOffset;
    /**
     * End time of a running 37 px scroll step, 0 when idle; onKey starts a new step only while it
     * is 0.
     */
    private long scrollEnd = 0;
    private boolean scrollingUp;
    private static Image[] frameImages;
    /**
     * Pixels of the button strip image, three columns of stripWidth each: left cap, tiling middle,
     * right cap.
     */
    private static int[] stripPixels;
    private static int stripWidth;
    private static int stripHeight;
    private static Image arrowImage;
    private static int arrowWidth;
    private static int arrowHeight;
    private static int[][] palette;
    private final BitmapFont font;
    /**
     * Width of a frame corner image; content is inset by margin - 15 from each frame edge.
     */
    private static int margin;
    private final int fontHeight;
    private final int buttonAreaHeight;
    private int arrowY;
    private final int textY;
    private boolean stripInitialized;

    /**
     * Stores a layout prepared by createLayout. With null or empty choices, the font, widths and
     * button area are zeroed, and paintContent skips the button row.
     */
    private ChoiceDialog(GameScreen screen, int kind, int x, int y, int width, int height, int viewHeight, boolean scrollable, String[] choices, int selected, BitmapFont font,
            BaseScreen[] children, int footerHeight)
    {
        super(screen, x, y, width, height);
        this.kind = kind;
        this.viewHeight = viewHeight;
        listWidth = width - ((margin - 15) << 1);
        innerWidth = listWidth;
        this.scrollable = scrollable;
        this.children = children;
        this.footerHeight = footerHeight;
        if (choices != null && choices.length > 0)
        {
            this.choices = choices;
            choiceWidths = new int[choices.length];
            this.selected = selected;
            this.font = font;
            fontHeight = this.font.imageHeight;
            // Centres the label text inside the strip; the button area is the strip plus 8 px, and
            // arrowY centres the arrows in that taller area.
            textY = (stripHeight - fontHeight) >> 1;
            buttonAreaHeight = stripHeight + 8;
            arrowY = (buttonAreaHeight - arrowHeight) >> 1;
            for (int i = 0, imax = choiceWidths.length; i < imax; i++)
            {
                choiceWidths[i] = this.font.getStringWidth(choices[i]);
            }
            if (choices.length > 1)
            {
                blinkTime = 0;
            }
        }
        else
        {
            this.choices = null;
            choiceWidths = null;
            this.font = null;
            fontHeight = 0;
            buttonAreaHeight = 0;
            textY = 0;
        }
    }

    /**
     * Maps -1 to the default width of 216 px and keeps any other requested width as given.
     */
    private static int resolveWidth(GameScreen screen, int requested)
    {
        if (requested == -1)
        {
            return 216;
        }
        return requested;
    }

    /**
     * Width left for child content: the default list width less 4 px of padding on each side. With
     * a margin of 20 the inset is 5, giving 216 - 10 - 8 = 198. It depends on margin, so the value
     * is meaningful only after createLayout has loaded the frame.
     */
    public static int computeDialogWidth(GameScreen screen)
    {
        return resolveWidth(screen, -1) - ((margin - 15) << 1) - 8;
    }

    /**
     * Lays out a dialog centred on the screen. Passing -1 for width or height selects the defaults
     * of 216 and 268. Children are stacked vertically, and the box becomes scrollable only when
     * they are taller than the space inside the frame.
     */
    public static ChoiceDialog createLayout(GameScreen screen, int kind, int requestedWidth, int requestedHeight, BaseScreen[] children, String[] choices, int selected)
    {
        // The shared images are loaded once, kept in static fields, and reused by every later
        // dialog.
        if (frameImages == null)
        {
            frameImages = ContentMidlet.splitNineSlice(ContentMidlet.loadImage("dc"));
            margin = frameImages[0].getWidth();
        }
        if (stripPixels == null)
        {
            Image strip = ContentMidlet.loadImage("db");
            int stripWidthPx = strip.getWidth();
            // The strip is treated as three equal columns; integer division drops any leftover
            // pixels. Its pixels are read once into an int buffer for drawRGB.
            stripWidth = stripWidthPx / 3;
            stripHeight = strip.getHeight();
            stripPixels = new int[stripWidthPx * stripHeight];
            strip.getRGB(stripPixels, 0, stripWidthPx, 0, 0, stripWidthPx, stripHeight);
        }
        if (arrowImage == null)
        {
            arrowImage = ContentMidlet.loadImage("da");
            arrowWidth = arrowImage.getWidth();
            arrowHeight = arrowImage.getHeight();
        }
        // gradient buffers for the scroll bar
        palette = ContentMidlet.createGradientBuffers(2, -5728120, -11516097, -11516097);

        // A null screen only primes the shared images and returns an empty, zero-size dialog with
        // no children or choices.
        if (screen == null)
        {
            return new ChoiceDialog(null, kind, 0, 0, 0, 0, 0, false, null, 0, null, null, 0);
        }

        int dialogWidth = resolveWidth(screen, requestedWidth);
        int dialogHeight;
        if (requestedHeight == -1)
        {
            dialogHeight = 268;
        }
        else
        {
            dialogHeight = requestedHeight;
        }
        int childrenHeight = 0;
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                // Null entries add no height.
                childrenHeight += (children[i] == null ? 0 : children[i].height);
            }
        }
        BitmapFont font = screen.engine.buttonFont;
        // The viewport is the dialog height less both insets, 4 px, and either the button area
        // (strip height + 8) or 4 px. With margin 20, strip height 24 and the default 268: 268 -
        // 10 - 4 - 32 = 222. Children totalling 150 px give overflow 72, so viewport and dialog
        // shrink to 150 and 196. Children totalling 300 px give overflow -78, which makes the
        // dialog scrollable.
        int viewHeight = dialogHeight - ((margin - 15) << 1) - 4 - (choices != null ? (stripHeight + 8) : 4);
        int overflow = viewHeight - childrenHeight;
        if (overflow > 0)
        {
            viewHeight -= overflow;
            dialogHeight -= overflow;
        }
        // Centres the box with (screen size - box size) >> 1. A null children array becomes an
        // empty one, so the paint loop needs no null check on the array.
        return new ChoiceDialog(screen, kind, (screen.screenWidth - dialogWidth) >> 1, (screen.screenHeight - dialogHeight) >> 1, dialogWidth, dialogHeight, viewHeight, overflow < 0, choices,
                selected, font, children == null ? new BaseScreen[0] : children, childrenHeight);
    }

    /**
     * Wraps the text in a SelectionPanel sized by computeDialogWidth and uses it as the only
     * child; null text gives a dialog with no children.
     */
    private static ChoiceDialog createTextDialog(GameScreen screen, int kind, String text, String[] choices, int selected)
    {
        BitmapFont font = screen.engine.textFont;
        SelectionPanel wrappedText = text == null ? null : new SelectionPanel(screen, 0, 0, computeDialogWidth(screen), text, font);
        BaseScreen[] children = wrappedText == null ? null : new BaseScreen[]
        {
            wrappedText
        };
        return createLayout(screen, kind, -1, -1, children, choices, selected);
    }

    /**
     * Text dialog tagged with kind 4 and the caller's initial selection.
     */
    public static ChoiceDialog createWithButtons(GameScreen screen, String text, String[] choices, int selected)
    {
        return createTextDialog(screen, 4, text, choices, selected);
    }

    public static ChoiceDialog createTextDialogWithType(GameScreen screen, int kind, String text, String[] choices)
    {
        return createTextDialog(screen, kind, text, choices, 0);
    }

    /**
     * Text-only dialog of kind 0 with no button row; the select key posts nothing because choices
     * is null.
     */
    public static ChoiceDialog createMessage(GameScreen screen, String text)
    {
        return createTextDialog(screen, 0, text, null, 0);
    }

    /**
     * While a change is still animating, this reports the requested index, so callers see the new
     * choice at once.
     */
    public final int getSelectedIndex()
    {
        if (pendingSelection != -1)
        {
            return pendingSelection;
        }
        return selected;
    }

    /**
     * Ignores every key whose type is 1. Left and right set pendingSelection. Up and down start a
     * scroll step. Select posts engine event 18 only for type 0 when choices exist. Returns false
     * for every key.
     */
    public final boolean onKey(int type, int key)
    {
        switch (key)
        {
            case -3: // ←
                if (type != 1 && choices != null)
                {
                    repaintToken = new Object();
                    // Adding choices.length before subtracting keeps the operand non-negative:
                    // with three choices, left from 0 gives (0 + 3 - 1) % 3 = 2.
                    pendingSelection = (selected + choices.length - 1) % choices.length;
                }
                break;
            case -4: // →
                if (type != 1 && choices != null)
                {
                    repaintToken = new Object();
                    pendingSelection = (selected + 1) % choices.length;
                }
                break;
            case -2: // down
                if (type != 1)
                {
                    synchronized (lock)
                    {
                        // Down moves content upward to more negative offsets. It is accepted only
                        // while content is hidden below and no step is running, and the step ends
                        // 200 ms after the adjusted current time.
                        if (scrollOffset > viewHeight - footerHeight && scrollEnd == 0)
                        {
                            repaintToken = new Object();
                            scrollingUp = false;
                            scrollEnd = adjustTime(owner.engine.elapsedTime()) + 200;
                        }
                    }
                }
                break;
            case -1: // up
                if (type != 1)
                {
                    synchronized (lock)
                    {
                        // Up is accepted only while content is hidden above, that is while the
                        // offset is negative.
                        if (scrollOffset < 0 && scrollEnd == 0)
                        {
                            repaintToken = new Object();
                            scrollingUp = true;
                            scrollEnd = adjustTime(owner.engine.elapsedTime()) + 200;
                        }
                    }
                }
                break;
            case -5: // select
                if (type == 0 && choices != null)
                {
                    owner.engine.postEvent(18, null);
                }
                break;
        }
        return false;
    }

    /**
     * When dirty, redraws the whole dialog starting from overlayCache; otherwise it only repaints
     * the blinking arrows over restored background. Returns true while a scroll step or a choice
     * change runs, or while any painted child is still dirty after painting.
     */
    public final boolean paintContent()
    {
        boolean animating = false;
        saveClip();
        if (dirty)
        {
            graphics.setClip(0, 0, width, height);
            graphics.drawImage(owner.overlayCache, 0, 0, 20);
        }
        // Moves the origin to the inner corner of the frame, 4 px lower, and clips children to the
        // viewport.
        graphics.translate(margin - 15, margin - 15 + 4);
        graphics.setClip(0, 0, innerWidth, viewHeight);
        int offset;
        synchronized (lock)
        {
            if (scrollEnd != 0)
            {
                animating = true;
                if (elapsed > scrollEnd)
                {
                    // The finished step commits the full 37 px move, clamped to the range
                    // viewHeight - footerHeight to 0, and clears scrollEnd.
                    offset = scrollOffset + (scrollingUp ? 1 : -1) * 37;
                    if (offset < viewHeight - footerHeight)
                    {
                        offset = viewHeight - footerHeight;
                    }
                    if (offset > 0)
                    {
                        offset = 0;
                    }
                    scrollEnd = 0;
                    scrollOffset = offset;
                }
                else
                {
                    // The shift grows linearly, since (200 - scrollEnd + elapsed) / 200 runs from
                    // 0 at the start to 1 at scrollEnd. For example, 100 ms into a downward step
                    // from offset 0 it draws at -3700 / 200 = -18. Hitting a limit early clamps
                    // the offset and sets scrollEnd to now, so the next frame commits the step.
                    offset = scrollOffset + (scrollingUp ? 1 : -1) * 37 * (int) (200L - scrollEnd + elapsed) / 200;
                    if (offset < viewHeight - footerHeight)
                    {
                        offset = viewHeight - footerHeight;
                        scrollEnd = elapsed;
                    }
                    else
                    {
                        if (offset > 0)
                        {
                            offset = 0;
                            scrollEnd = elapsed;
                        }
                    }
                }
            }
            else
            {
                offset = scrollOffset;
            }
        }
        if (dirty)
        {
            // Children are stacked from the current offset downward; only those overlapping
            // 0..viewHeight are forced dirty and painted.
            int y = offset;
            graphics.translate(4, 0);
            for (int i = 0, imax = children.length; i < imax; i++)
            {
                BaseScreen child = children[i];
                if (y + child.y + child.height > 0 && y + child.y < viewHeight)
                {
                    graphics.translate(0, y);
                    child.dirty = true;
                    child.paint(now, graphics);
                    animating |= child.dirty;
                    graphics.translate(0, -y);
                }
                y += child.height;
            }
            graphics.translate(-4, 0);
            if (scrollable)
            {
                // The scroll bar sits 5 px inside the right edge and is positioned by -offset
                // within the total children height.
                ContentMidlet.drawScrollBar(graphics, footerHeight, viewHeight, -offset, innerWidth - 4 - 1, 0, 32, 2, palette, 2);
            }
        }
        // The button row starts directly below the viewport.
        graphics.translate(0, viewHeight);
        if (choices != null)
        {
            graphics.setClip(0, 0, listWidth, buttonAreaHeight);
            int labelWidth;
            if (dirty)
            {
                // The volatile request is read once, so a key press during this frame cannot mix
                // two indices.
                int pending = pendingSelection;
                if (pending != -1)
                {
                    animating = true;
                    if (selectAnimEnd == 0)
                    {
                        selectAnimEnd = elapsed + 200;
                        labelWidth = choiceWidths[selected];
                    }
                    else if (elapsed <= selectAnimEnd)
                    {
                        int remaining = (int) (selectAnimEnd - elapsed);
                        // Blends from the old width to the new one. With widths 40 and 80 and 50
                        // ms remaining: (40 * 50 + 80 * 150) / 200 = 70.
                        labelWidth = (choiceWidths[selected] * remaining + choiceWidths[pending] * (200 - remaining)) / 200;
                    }
                    else
                    {
                        // Commits the change once the animation time has passed.
                        pendingSelection = -1;
                        selected = pending;
                        selectAnimEnd = 0;
                        labelWidth = choiceWidths[selected];
                    }
                }
                else
                {
                    labelWidth = choiceWidths[selected];
                }
            }
            else
            {
                // Arrow-only frames use the committed width, which keeps arrow positions matched
                // to the last full repaint.
                labelWidth = choiceWidths[selected];
            }
            // The button is the label plus 16 px of padding on each side, centred: listWidth 200
            // with label 40 gives (200 - 72) >> 1 = 64.
            int buttonX = (listWidth - (labelWidth + 32)) >> 1;
            if (choices.length > 1)
            {
                if (blinkTime == 0)
                {
                    blinkTime = elapsed + 500;
                }
                else if (blinkTime <= elapsed)
                {
                    // Catches up after a stall, toggling once for every missed 500 ms period.
                    while (true)
                    {
                        blinkState = !blinkState;
                        blinkTime += 500;
                        if (blinkTime > elapsed)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    // If the clock moved back, steps the deadline back until it lies at most 500
                    // ms ahead.
                    while (blinkTime > elapsed + 500)
                    {
                        blinkState = !blinkState;
                        blinkTime -= 500;
                    }
                }
                // Maps the time left before the next toggle onto a table index from its last entry
                // down to 0, and blinkState reverses the lookup so the arrows swing out and back.
                // The entry is scaled by 15 / 1024, so an entry of 1024 pushes the arrows 15 px
                // outward.
                offset = (pulseTable.length - 1) * (int) (blinkTime - elapsed) / 500;
                int pulseOffset = 15 * pulseTable[blinkState ? (pulseTable.length - 1 - offset) : offset] >> 10;
                if (!dirty)
                {
                    // Erases the old arrows by copying the same absolute area back from
                    // overlayCache. The width 15 + arrowWidth covers the full pulse travel, and
                    // the position is clamped inside the frame.
                    offset = buttonX - (arrowWidth << 1) - 15;
                    offset = Math.max(-(margin - 15),
                            offset);
                    graphics.drawRegion(owner.overlayCache, margin - 15 + offset, margin - 15 + 4 + viewHeight + arrowY, 15 + arrowWidth, arrowHeight, 0, offset, arrowY, 20);
                    offset = buttonX + labelWidth + 32 + arrowWidth;
                    offset = Math.min(width - (15 + arrowWidth) - (margin - 15), offset);
                    graphics.drawRegion(owner.overlayCache, margin - 15 + offset, margin - 15 + 4 + viewHeight + arrowY, 15 + arrowWidth, arrowHeight, 0, offset, arrowY, 20);
                }

                // The left arrow is drawn as is and the right one mirrored (transform 2); both are
                // pushed outward by pulseOffset.
                graphics.drawRegion(arrowImage, 0, 0, arrowWidth, arrowHeight, 0, buttonX - (arrowWidth << 1) - pulseOffset, arrowY, 20);
                graphics.drawRegion(arrowImage, 0, 0, arrowWidth, arrowHeight, 2, buttonX + labelWidth + 32 + arrowWidth + pulseOffset, arrowY, 20);
            }
            if (dirty)
            {
                if (!stripInitialized)
                {
                    stripInitialized = true;
                    graphics.drawRGB(stripPixels, stripWidth << 1, stripWidth * 3, buttonX + labelWidth + 32 - stripWidth, 4, stripWidth, stripHeight, true);
                }
                // The column offsets 0, stripWidth and 2 * stripWidth select the left cap, middle
                // or right cap, and a scan length of stripWidth * 3 steps over a full image row.
                graphics.drawRGB(stripPixels, 0, stripWidth * 3, buttonX, 4, stripWidth, stripHeight, true);
                graphics.drawRGB(stripPixels, stripWidth << 1, stripWidth * 3, buttonX + labelWidth + 32 - stripWidth, 4, stripWidth, stripHeight, true);
                graphics.setClip(buttonX + stripWidth, 4, labelWidth + 32 - (stripWidth << 1), buttonAreaHeight);
                for (offset = 0; offset < labelWidth + 32 - (stripWidth << 1); offset += stripWidth)
                {
                    // The last middle tile is narrowed so the fill ends exactly where the right
                    // cap begins.
                    int drawWidth = offset + stripWidth < labelWidth + 32 - (stripWidth << 1) ? stripWidth : labelWidth + 32 - (stripWidth << 1) - offset;
                    graphics.drawRGB(stripPixels, stripWidth, stripWidth * 3, buttonX + stripWidth + offset, 4, drawWidth, stripHeight, true);
                }
                // The label is clipped to the current, possibly blended width while centred on the
                // committed width, so the text is cropped as the button reshapes.
                graphics.setClip(buttonX + 16, 4 + textY, labelWidth, fontHeight);
                offset = (listWidth - choiceWidths[selected]) >> 1;
                font.drawString(graphics, choices[selected], offset, 4 + textY, 0);
            }
        }
        graphics.translate(-(margin - 15), -(margin - 15 + viewHeight));
        restoreClip();
        if (animating)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the dialog's backdrop by copying the screen buffer under the dialog into the image,
     * then draws the nine-slice frame over it. The given image is reused only if it is at least
     * the dialog's size; otherwise a new one is created.
     */
    public static Image renderToImage(ChoiceDialog dialog, Image image)
    {
        GameScreen screen = dialog.owner;
        int rectX = dialog.x;
        int rectY = dialog.y;
        int rectWidth = dialog.width;
        int rectHeight = dialog.height;
        if (image == null || image.getWidth() < rectWidth || image.getHeight() < rectHeight)
        {
            image = Image.createImage(rectWidth, rectHeight);
        }
        Graphics g = image.getGraphics();
        g.setClip(0, 0, rectWidth, rectHeight);
        g.drawImage(screen.buffer, -rectX, -rectY, 20);
        g = image.getGraphics();
        ContentMidlet.drawNineSlice(g, frameImages, dialog.width, dialog.height, margin);
        return image;
    }
}

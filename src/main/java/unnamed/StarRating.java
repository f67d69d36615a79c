/*
 * Draws five star slots and fills them one at a time every 200 ms up to the given count. The
 * screen stays dirty until the count is reached.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class StarRating extends BaseScreen {

    private Image[] starImages;
    private int maxStars;
    private int starWidth;
    private int gap;
    private int filledStars = 0;
    private long lastTick = -1;

    public StarRating(GameScreen owner, int width, int stars) {
        super(owner, owner.screenWidth, owner.screenHeight);
        this.starImages = Gem.loadFrames("stars", 2);
        this.starWidth = this.starImages[0].getWidth();
        // This overrides the height passed to the superclass with the star height plus 10.
        this.height = this.starImages[0].getHeight() + 10;
        this.width = width;
        // The spare width is split into six equal gaps around and between the five stars. For
        // example, width 200 with 30 px stars gives (200-150)/6 = 8.
        this.gap = (this.width - (5 * starWidth)) / 6;
        this.maxStars = stars;
    }

    public final boolean paintContent() {
        // The first paint seeds the timer, so the first star fills 200 ms later.
        if (lastTick == -1) lastTick = elapsed;
        if (elapsed - lastTick > 200) {
            lastTick = elapsed;
            if (++filledStars > maxStars) {
                filledStars = maxStars;
            }
        }
        int x = gap;
        for (int i = 0; i < 5; ++i) {
            // Frame 1 is drawn in every slot, with frame 0 over it for filled ones.
            graphics.drawImage(starImages[1], x, 5, 20);
            if (i < filledStars) {
                graphics.drawImage(starImages[0], x, 5, 20);
            }
            x += this.starWidth + gap;
        }
        // The result becomes false once filledStars equals maxStars.
        this.dirty = filledStars != maxStars;
        return dirty;
    }

}

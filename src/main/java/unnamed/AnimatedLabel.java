/*
 * Shows a label panel that slides up from the bottom edge of the owner screen, stays for three
 * seconds, then slides back down. Each render call advances it using the caller's elapsed time.
 * The phase moves 0, 1, 2, 3, and each timed phase records its own start on its first render, with
 * Long.MIN_VALUE meaning not started yet. Once the phase reaches 3, isFinished turns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import pl.calmetix.diament2.BoardGameCanvas;

final class AnimatedLabel {
    private int w;
    private int h;
    private long startTime;
    private int x;
    private int y;
    private String text;
    private int textOffset;
    // 0: sliding in, 1: showing, 2: sliding out, 3: finished
    private int phase;
    private int shownY;
    private final GameBoardScreen owner;

    public AnimatedLabel(GameBoardScreen owner, String text) {
        this.owner = owner;
        this.phase = 0;
        this.startTime = Long.MIN_VALUE;
        this.text = text;
        // The width is the text width plus padding on both sides, so textOffset below works out to
        // the padding and centres the text inside the panel.
        this.w = owner.game.font.getStringWidth(text) + (owner.padding << 1);
        this.h = owner.game.font.imageHeight + owner.padding;
        this.textOffset = (this.w - owner.game.font.getStringWidth(text)) / 2;
        this.x = (owner.width - this.w) / 2;
        this.shownY = owner.height - this.h;
        // The panel starts just below the visible area, so the first frame shows nothing.
        this.y = owner.height;
    }

    public final boolean isFinished() {
        return this.phase == 3;
    }

    public final void render(Graphics gx, long elapsed) {
        int offset;
        switch (this.phase) {
            case 0:
                if (this.startTime == Long.MIN_VALUE) {
                    this.startTime = elapsed;
                }
                // Past 700 ms, y snaps to shownY so rounding in the table lookup cannot leave the
                // panel a pixel short. startTime is then reset so phase 1 times itself from its
                // own first frame.
                if ((offset = (int) (elapsed - this.startTime)) > 700) {
                    this.y = this.shownY;
                    this.startTime = Long.MIN_VALUE;
                    this.phase = 1;
                } else {
                    // Elapsed 0 to 700 ms maps to table index 0 to 127, for example 350 ms gives
                    // 350*127/700 = 63. The product h*entry is shifted right by 10, so the entry
                    // acts as a fraction scaled by 1024 of the panel height.
                    this.y = owner.height - (this.h * BoardGameCanvas.quarticTable[offset * 127 / 700] >> 10);
                }
                break;
            case 1:
                if (this.startTime == Long.MIN_VALUE) {
                    this.startTime = elapsed;
                }
                if (elapsed - this.startTime > 3000) {
                    this.phase = 2;
                    this.startTime = Long.MIN_VALUE;
                }
                break;
            case 2:
                if (this.startTime == Long.MIN_VALUE) {
                    this.startTime = elapsed;
                }
                if ((offset = (int) (elapsed - this.startTime)) > 700) {
                    this.y = owner.height;
                    // After this no case matches, so later renders keep drawing the panel at
                    // owner.height.
                    this.phase = 3;
                } else {
                    // This mirrors phase 0: the panel starts at shownY and moves down by the same
                    // eased fraction of its height.
                    this.y = owner.height - h + (this.h * BoardGameCanvas.quarticTable[offset * 127 / 700] >> 10);
                }
                break;
        }
        // The panel is drawn through the owner's graphics, translated to (x, y) between saveClip
        // and restoreClip. The text is drawn on gx at absolute coordinates.
        owner.saveClip();
        owner.graphics.translate(x, y);
        owner.drawPanel(owner.panelColor(), w, h + owner.padding);
        owner.restoreClip();
        owner.game.font.drawString(gx, this.text, this.x + this.textOffset, this.y + 24, 0);
    }
}

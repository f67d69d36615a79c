/*
 * Builds a dialog body with one SelectionPanel row per entry of GameBoardScreen.checked, labelled
 * from GameBoardScreen.labels. In marked mode, a column of check images sits left of the rows, and
 * paintContent reveals those images one per tick. In plain mode, each label gets a " - " prefix
 * instead. The total height adds up the rows between 5 px top and bottom margins.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import pl.calmetix.diament2.BoardGameCanvas;

public final class ChoiceList extends BaseScreen {

    private Image[] checkImages = null;
    private boolean marked;
    private int[] rowY;
    private SelectionPanel[] rows = null;
    private int revealed = 0;
    private long lastTick;

    public ChoiceList(GameScreen owner, BoardGameCanvas bc, boolean marked) {
        super(owner, ChoiceDialog.computeDialogWidth(owner), -1);
        this.marked = marked;
        this.rows = new SelectionPanel[GameBoardScreen.checked.length];
        if (marked) {
            checkImages = Gem.loadFrames("checkMark", 2);
            this.rowY = new int[rows.length];
        }
        // Rows lose the check image width plus a 5 px gap when marks are shown.
        int checkWidth = this.width - (marked ? checkImages[0].getWidth() + 5 : 0);
        this.height = 5;
        if (marked) {
            int checkHeight = checkImages[0].getHeight();
            for (int i = 0; i < rows.length; ++i) {
                rows[i] = new SelectionPanel(owner, checkImages[0].getWidth() + 5, 0, checkWidth, GameBoardScreen.labels[i], bc.font);
                // Each line takes the taller of row and check image and centres the shorter one.
                // For example, a 30 px row with a 20 px check puts the check 5 px down.
                if (rows[i].height > checkHeight) {
                    rows[i].y = this.height;
                    this.rowY[i] = this.height + ((rows[i].height - checkHeight) >> 1);
                    this.height += rows[i].height;
                } else {
                    rows[i].y = this.height + ((checkHeight - rows[i].height) >> 1);
                    this.rowY[i] = this.height;
                    this.height += checkHeight;
                }
            }
        } else {
            for (int i = 0; i < rows.length; ++i) {
                rows[i] = new SelectionPanel(owner, 0, 0, checkWidth, new StringBuffer().append(" - ").append(GameBoardScreen.labels[i]).toString(), bc.font);
                rows[i].y = this.height;
                this.height += rows[i].height;
            }
        }
        this.height += 5;
        // Seeding lastTick here makes the first mark appear about 200 ms after construction.
        this.lastTick = elapsed;
    }

    // Reveals one check mark every 200 ms; returns false once all are shown.
    public final boolean paintContent() {
        boolean redraw = true;
        if (marked) {
            // revealed can go one past rows.length, and that final tick is the one that returns
            // false. Between ticks, and always in plain mode, the method returns true.
            if (elapsed - lastTick > 200 && revealed <= rows.length) {
                lastTick = elapsed;
                ++this.revealed;
                redraw = revealed <= rows.length;
            }
        }
        for (int i = 0; i < rows.length; ++i) {
            if (revealed > i && marked) {
                // Frame 0 is drawn for checked entries and frame 1 otherwise. Anchor 20 is
                // TOP|LEFT.
                graphics.drawImage(checkImages[GameBoardScreen.checked[i] ? 0 : 1], 0, this.rowY[i], 20);
            }
            // Rows are forced dirty so each one repaints on every call.
            rows[i].dirty = true;
            rows[i].paint(elapsed, graphics);
        }
        return redraw;
    }

}

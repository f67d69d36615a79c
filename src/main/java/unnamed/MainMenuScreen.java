/*
 * Draws the main menu on top of StartupFlow's step handling, using step list {0, 1, 2, 3, 5, 4}.
 * Buttons are laid out evenly below a 90-pixel header, each stretched from three slices of one
 * image, and the selected one is flanked by a mirrored pair of icons. Step 5 is handled here to
 * toggle sound in place, while the other steps go to the base class. Spark animations appear at
 * random on button edges and four fixed background spots.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import pl.calmetix.diament2.BoardGameCanvas;

public final class MainMenuScreen extends StartupFlow {
    private BoardGameCanvas game;
    private String[] menuItems;
    private Image background;
    private int[] buttonRgb;
    private int buttonWidth;
    private int buttonCapWidth;
    private Image selectionIcon;
    private int[] buttonX;
    private int[] buttonW;
    private int centerX;
    private int gap;
    private int buttonHeight;
    private Image[] sparkFrames;
    private long nextSparkTime;
    private long sparkStart;
    private int sparkIndex = -1;
    private int[][] sparkPositions;
    private int sparkPosIndex;

    public MainMenuScreen(BoardGameCanvas game) {
        super(game.canvas, new int[]{0, 1, 2, 3, 5, 4});
        this.game = game;
        // menuItems is the same array as Texts.menuItems, so the label changes below also change
        // the shared array.
        this.menuItems = Texts.menuItems;
        // The first label depends on whether any progress exists, and the second-to-last reflects
        // the current sound setting.
        this.menuItems[0] = LevelProgress.levelIndex() == 0 ? "Start" : "Kontynuuj";
        this.menuItems[this.menuItems.length - 2] = BoardGameCanvas.isSoundOff() ? "Dźwięk wyłączony" : "Dźwięk włączony";
        this.sparkFrames = Gem.loadFrames("spark", 10);
        // The first spark is timed from the game's adjusted elapsed time, so it appears about 1.5
        // s after the menu opens.
        this.nextSparkTime = adjustTime(game.elapsedTime());
        this.background = ContentMidlet.loadImage("menuBck");
        Image buttonImage = ContentMidlet.loadImage("menuButton");
        this.buttonHeight = buttonImage.getHeight();
        this.buttonWidth = buttonImage.getWidth();
        // The button image is split into thirds: left cap, tileable middle and right cap, each
        // buttonCapWidth wide.
        this.buttonCapWidth = this.buttonWidth / 3;
        this.buttonRgb = new int[this.buttonHeight * this.buttonWidth];
        buttonImage.getRGB(this.buttonRgb, 0, this.buttonWidth, 0, 0, this.buttonWidth, this.buttonHeight);
        this.buttonX = new int[this.menuItems.length];
        this.buttonW = new int[this.menuItems.length];
        // There are four more spark spots than buttons, for the fixed background positions set
        // after the loop.
        this.sparkPositions = new int[this.menuItems.length + 4][2];
        this.centerX = this.width >> 1;
        // The leftover height below the header is shared among n + 1 gaps. For example, 320 high
        // with 6 buttons of 30 gives (320 - 90 - 180) / 7 = 7.
        this.gap = (this.height - 90 - this.menuItems.length * this.buttonHeight) / (this.menuItems.length + 1);
        int sparkWidth = this.sparkFrames[0].getWidth();
        int sparkHeight = this.sparkFrames[0].getHeight();
        int index = 0;
        int y = 90 + this.gap;

        while (index < this.menuItems.length) {
            // Each button is its label width plus 60 pixels, centred horizontally. Its spark sits
            // 15 pixels inside the right end and is centred vertically on the button.
            this.buttonW[index] = game.font.getStringWidth(this.menuItems[index]) + 60;
            this.buttonX[index] = this.width - this.buttonW[index] >> 1;
            this.sparkPositions[index][0] = this.buttonX[index] + this.buttonW[index] - 6 - 9 - (sparkWidth >> 1);
            this.sparkPositions[index][1] = y + (this.buttonHeight >> 1) - (sparkHeight >> 1);
            ++index;
            y += this.gap + this.buttonHeight;
        }

        // Extra spark spots on the background
        this.sparkPositions[this.menuItems.length][0] = 73;
        // These coordinates are fixed and do not scale with the screen size.
        this.sparkPositions[this.menuItems.length][1] = 7;
        this.sparkPositions[this.menuItems.length + 1][0] = 179;
        this.sparkPositions[this.menuItems.length + 1][1] = 3;
        this.sparkPositions[this.menuItems.length + 2][0] = 21;
        this.sparkPositions[this.menuItems.length + 2][1] = 37;
        this.sparkPositions[this.menuItems.length + 3][0] = 204;
        this.sparkPositions[this.menuItems.length + 3][1] = 33;
        this.selectionIcon = ContentMidlet.loadImage("menuButtonSel");
    }

    public final void release() {
        this.menuItems = null;
        this.buttonRgb = null;
        this.selectionIcon = null;
        this.buttonX = null;
        this.buttonW = null;
        this.sparkPositions = null;
        this.background = null;
        this.sparkFrames = null;
        super.release();
        System.gc();
    }

    /**
     * Step 5 toggles sound without leaving the menu and refreshes its label. stepIndex is set to
     * -1 so paintContent highlights no button.
     */
    public final void executeStep() {
        if (this.steps[this.stepIndex] == 5) {
            this.currentStep = this.stepIndex;
            this.game.toggleSound();
            this.menuItems[this.menuItems.length - 2] = BoardGameCanvas.isSoundOff() ? "Dźwięk wyłączony" : "Dźwięk włączony";
            this.stepIndex = -1;
        } else {
            super.executeStep();
        }
    }

    /**
     * slideDirection is set before the screen switch so the transition slides in the chosen
     * direction.
     */
    public final void startGame() {
        this.owner.slideDirection = 3;
        this.game.showScreen(102);
    }

    public final void exitApplication() {
        this.owner.slideDirection = 1;
        super.exitApplication();
    }

    /**
     * An alert of kind 0 clears the overlay and starts the game; other kinds go to the base class,
     * and nothing happens without a pending alert.
     */
    public final void onDialogAnswered(Object event) {
        if (this.pendingAlert != null) {
            switch (this.pendingAlert.kind) {
                case 0:
                    this.owner.setOverlay(GameScreen.NO_OVERLAY);
                    this.startGame();
                    return;
                default:
                    super.onDialogAnswered(event);
                    break;
            }
        }
    }

    public final boolean paintContent() {
        // updateSlide runs before drawing and applySlide after it, so the slide transition applies
        // to the finished frame.
        this.updateSlide();
        super.paintContent();
        this.graphics.drawImage(this.background, 0, 0, 20);
        int index = 0;
        int y = 90 + this.gap;

        int segmentX;
        while (index < this.menuItems.length) {
            // Each button is a left cap, tiled middle segments and a right cap
            this.graphics.drawRGB(this.buttonRgb, 0, this.buttonWidth, this.buttonX[index], y, this.buttonCapWidth, this.buttonHeight, true);
            // The clip limits the middle tiles to the space between the caps, so the last tile is
            // cut off instead of overlapping the right cap.
            this.saveClip();
            this.graphics.setClip(this.buttonX[index] + this.buttonCapWidth, 0, this.buttonW[index] - (this.buttonCapWidth << 1), this.height);
            segmentX = this.buttonX[index] + this.buttonCapWidth;

            while (true) {
                if (segmentX >= this.buttonX[index] + this.buttonW[index] - this.buttonCapWidth) {
                    this.restoreClip();
                    // The right cap is read from source offset 2 * buttonCapWidth, the last third
                    // of the image.
                    this.graphics.drawRGB(this.buttonRgb, this.buttonCapWidth << 1, this.buttonWidth, this.buttonX[index] + this.buttonW[index] - this.buttonCapWidth, y, this.buttonCapWidth, this.buttonHeight, true);
                    this.game.font.drawString(this.graphics, this.menuItems[index], this.centerX, y + 8, 2);
                    if (this.stepIndex == index) {
                        this.graphics.drawImage(this.selectionIcon, this.buttonX[index] - 25, y - 7, 20);
                        // The icon is drawn once at the left and again mirrored (transform 2) and
                        // right-anchored (anchor 24) at the right, 25 pixels outside the button on
                        // each side.
                        this.graphics.drawRegion(this.selectionIcon, 0, 0, this.selectionIcon.getWidth(), this.selectionIcon.getHeight(), 2, this.buttonX[index] + this.buttonW[index] + 25, y - 7, 24);
                    }

                    ++index;
                    y += this.gap + this.buttonHeight;
                    break;
                }

                this.graphics.drawRGB(this.buttonRgb, this.buttonCapWidth, this.buttonWidth, segmentX, y, this.buttonCapWidth, this.buttonHeight, true);
                segmentX += this.buttonCapWidth;
            }
        }

        // A new spark starts once elapsed passes nextSparkTime by more than 1500 ms. Moving
        // nextSparkTime 800 ms ahead puts at least 2300 ms between spark starts.
        if (this.elapsed - this.nextSparkTime > 1500L) {
            this.nextSparkTime = this.elapsed + 800L;
            this.sparkStart = this.elapsed;
            this.sparkIndex = 0;
            this.sparkPosIndex = ContentMidlet.randomInt(this.sparkPositions.length);
        }

        if (this.sparkIndex != -1) {
            this.graphics.drawImage(this.sparkFrames[this.sparkIndex], this.sparkPositions[this.sparkPosIndex][0], this.sparkPositions[this.sparkPosIndex][1], 20);
            // Frames advance every 80 ms or more, and after the last frame the index returns to
            // -1, which hides the spark until the next start.
            if (this.elapsed - this.sparkStart > 80L) {
                this.sparkStart = this.elapsed;
                if (++this.sparkIndex > this.sparkFrames.length - 1) {
                    this.sparkIndex = -1;
                }
            }
        }

        this.applySlide();
        return true;
    }
}

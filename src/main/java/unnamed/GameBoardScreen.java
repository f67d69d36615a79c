package unnamed;

import pl.calmetix.diament2.BoardGameCanvas;

/**
 * Screen 101, the game board. Holds what the other screens call; the game itself is still to come.
 */
public final class GameBoardScreen extends BaseScreen {
    // The level's task list, shown by ChoiceList
    public static String[] labels = new String[0];
    public static boolean[] checked = new boolean[0];
    public final BoardGameCanvas game;
    // Inner margin of the message panel of AnimatedLabel
    public int padding = 4;

    public GameBoardScreen(GameScreen screen, BoardGameCanvas game) {
        super(screen, screen.screenWidth, screen.screenHeight);
        this.game = game;
    }

    public void clearSelection() {
    }

    public int panelColor() {
        return 0x2B2F2D;
    }

    public void drawPanel(int color, int w, int h) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, w, h);
    }

    public boolean paintContent() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        return false;
    }
}

/*
 * Plays the main menu, the map and the paid offers with the keys, on one game shared by all tests.
 * Before each test, `mainMenu` returns to the main menu once no dialog is open. `choose` moves the
 * menu cursor down to a step and presses FIRE, and each test then answers the dialogs that step
 * opens. Several tests read or change static progress and sound state, and
 * `saveOfferOnTheMapIsUnpaid` puts the level back when it ends.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.calmetix.diament2.BoardGameCanvas;

/** The main menu's jobs, the map and the paid offer, played with the keys. */
public class MenuTest {
    static BoardGameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.startAccepted();
    }

    @Before
    public void mainMenu() throws Exception {
        Phone.waitFor(() -> game.canvas.overlay == null);
        // Screen 3 is the main menu.
        if (!(game.canvas.scene instanceof MainMenuScreen)) {
            game.showScreen(3);
        }
    }

    private static StartupFlow menu() throws Exception {
        return Phone.waitFor(() -> game.canvas.scene instanceof MainMenuScreen ? (StartupFlow) game.canvas.scene : null);
    }

    // Down to the step, then FIRE; the menu only takes keys once its animation is idle
    private static void choose(int step) throws Exception {
        StartupFlow menu = menu();
        // Down wraps through the steps. Pressing it at most 40 times, 250 ms apart, gives the menu
        // time to go idle between presses.
        for (int tries = 0; menu.stepIndex != step && tries < 40; tries++) {
            Phone.press(-2);
            Thread.sleep(250);
        }
        assertEquals(step, menu.stepIndex);
        Phone.press(-5);
    }

    @Test
    public void startOpensTheMapWithTheIntroAndJazdaOpensTheBoard() throws Exception {
        BoardGameCanvas.talksSeen[0] = false;
        choose(0);
        Phone.waitFor(() -> game.canvas.scene instanceof GameMapScreen);
        Thread.sleep(1000);
        // '#' closes the intro talk on the map and marks it as seen; FIRE then opens the board
        // that the game keeps as `boardScreen`.
        Phone.press('#');
        Phone.waitFor(() -> BoardGameCanvas.talksSeen[0]);
        Thread.sleep(1000);
        Phone.press(-5);
        Phone.waitFor(() -> game.canvas.scene instanceof GameBoardScreen);
        assertSame(game.canvas.scene, game.boardScreen);
    }

    @Test
    public void infoMenuStartsWithServicesAndChecksForUpdates() throws Exception {
        choose(1);
        // Each answer waits for its dialog kind, so these calls also check the order in which the
        // info menu opens its dialogs.
        Phone.answer(4, 0);
        Phone.answer(6, 1);
        Phone.answer(4, 4);
        Phone.answer(7, 0);
        Phone.answer(9, 0);
        Phone.answer(4, 5);
    }

    @Test
    public void updateAnswerNamesUrlCodeAndPhone() throws Exception {
        choose(1);
        Phone.answer(4, 4);
        Phone.dialog(7);
        // Feeds the update check a reply with three fields separated by '#', which leads to
        // dialogs 10 and 12.
        menu().onData("http://example.com/new#NOWA#8064".getBytes());
        Phone.answer(10, 1);
        Phone.answer(12, 1);
        Phone.answer(4, 5);
    }

    @Test
    public void giftRefusesWrongNumberThenSmsIsUnpaid() throws Exception {
        choose(2);
        Phone.answer(14, 0);
        Phone.waitFor(() -> game.canvas.textBox);
        // A five-digit number is refused with dialog 15, and the text box comes back for a second
        // try.
        game.canvas.textBox.setString("12345");
        game.canvas.commandAction(game.canvas.command, game.canvas.textBox);
        Phone.answer(15, 0);
        Phone.waitFor(() -> game.canvas.display.getCurrent() == game.canvas.textBox);
        game.canvas.textBox.setString("601234567");
        game.canvas.commandAction(game.canvas.command, game.canvas.textBox);
        // The SMS payment is refused, which ends in dialog 16.
        Phone.answer(-1, 1);
        Phone.dialog(16);
        Phone.answer(16, 0);
    }

    @Test
    public void shopListsGamesAndOrderIsUnpaid() throws Exception {
        choose(3);
        GameShopScreen shop = Phone.waitFor(() -> game.canvas.scene instanceof GameShopScreen ? (GameShopScreen) game.canvas.scene : null);
        Thread.sleep(700);
        // Down held, then FIRE: Down repeats while the details slide in
        game.canvas.keyPressed(-2);
        Thread.sleep(900);
        game.canvas.keyPressed(-5);
        Thread.sleep(400);
        game.canvas.keyReleased(-5);
        game.canvas.keyReleased(-2);
        Thread.sleep(700);
        Phone.press(-5);
        // The order is refused on its paid step (-1). Then -7, pressed twice, goes back to the
        // main menu.
        Phone.answer(1, 0);
        Phone.answer(-1, 1);
        Phone.answer(3, 0);
        Phone.press(-7);
        Thread.sleep(700);
        Phone.press(-7);
        Phone.waitFor(() -> game.canvas.scene instanceof MainMenuScreen);
    }

    @Test
    public void soundSwitchIsSaved() throws Exception {
        boolean before = BoardGameCanvas.isSoundOff();
        choose(4);
        Phone.waitFor(() -> BoardGameCanvas.isSoundOff() != before);
        // Switching back and reloading must give the starting value, which also leaves sound as it
        // was for later tests.
        game.toggleSound();
        game.loadState("DIA2MYD");
        assertEquals(before, BoardGameCanvas.isSoundOff());
    }

    @Test
    public void menuGoesOnDrawingWhenShownAgainAtOnce() throws Exception {
        BaseScreen menu = menu();
        synchronized (game.canvas) {
            // The canvas is hidden and shown again within 300 ms. The menu's `now` must then move
            // on, which shows that drawing went on.
            game.canvas.hideNotify();
            Thread.sleep(300);
            game.canvas.showNotify();
        }
        long drawn = menu.now;
        Phone.waitFor(() -> menu.now > drawn);
    }

    @Test
    public void exitAsksFirst() throws Exception {
        choose(5);
        // Answering the exit question with option 0 keeps the game at the main menu.
        Phone.answer(5, 0);
        assertTrue(game.canvas.scene instanceof MainMenuScreen);
    }

    @Test
    public void saveOfferOnTheMapIsUnpaid() throws Exception {
        BoardGameCanvas.talksSeen[0] = true;
        LevelProgress.world = 0;
        LevelProgress.level = 1;
        choose(0);
        Phone.waitFor(() -> game.canvas.scene instanceof GameMapScreen);
        Thread.sleep(700);
        // -6 on the map offers saving at every level (dialog 21). Refusing its paid step leaves
        // the option off.
        Phone.press(-6);
        Phone.answer(21, 0);
        Phone.answer(-1, 1);
        Phone.waitFor(() -> game.currentDialog == null);
        assertFalse(BoardGameCanvas.saveEveryLevel);
        // Puts the level back, because other tests in this class start the map from it.
        LevelProgress.level = 0;
    }

    @Test
    public void digitKeysActAsArrowsFireAndSoftKeys() throws Exception {
        StartupFlow menu = menu();
        menu.stepIndex = 0;
        // '8' acts as Down and '2' as Up; in the shop, '3' acts as the soft key that leaves it.
        Phone.press('8');
        Phone.waitFor(() -> menu.stepIndex == 1);
        Phone.press('2');
        Phone.waitFor(() -> menu.stepIndex == 0);
        choose(3);
        Phone.waitFor(() -> game.canvas.scene instanceof GameShopScreen);
        Thread.sleep(700);
        Phone.press('3');
        Phone.waitFor(() -> game.canvas.scene instanceof MainMenuScreen);
    }
}

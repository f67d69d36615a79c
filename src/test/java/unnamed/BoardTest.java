/*
 * Drives the shared game through its keys and dialogs to play real levels, then checks the board's
 * rules directly on hidden boards with hand-set grids. A single BoardGameCanvas is started once
 * and shared by every test, and `level1` puts the static level and purchase state back to the
 * first level before each test. Played tests go from the map into a shown board with `play`, and
 * change the grid only inside `whilePaused` while the pause dialog is open. Rule tests build an
 * unshown board with `hidden` or `board`, after the shown one has left.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.calmetix.diament2.BoardGameCanvas;

/** The game board, as BoardGameCanvas creates it: played with the keys, then its rules on a grid set by hand. */
public class BoardTest {
    /**
     * Shared by all tests, so a test that leaves a dialog or scene open affects the next one; each
     * helper first waits for the overlay to clear.
     */
    static BoardGameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.startAccepted();
        // every tutorial page read, but where a test asks for one
        java.util.Arrays.fill(BoardGameCanvas.talksSeen, true);
    }

    @Before
    public void level1() {
        // The static progress and purchase state outlives each test, so it is reset here rather
        // than relying on test order.
        LevelProgress.world = 0;
        LevelProgress.level = 0;
        BoardGameCanvas.saveEveryLevel = false;
        BoardGameCanvas.extraBackpackSlots = 0;
        java.util.Arrays.fill(BoardGameCanvas.unlockedBoosters, false);
    }

    // From the map with JAZDA!, as a player does
    private static GameBoardScreen play() throws Exception {
        // Waits for any open dialog to close before switching scene; slideDirection is set before
        // `showScreen(102)` so the map slides in.
        Phone.waitFor(() -> game.canvas.overlay == null);
        game.canvas.slideDirection = 3;
        game.showScreen(102);
        // The map needs time to settle before FIRE starts the level; `waitFor` then returns the
        // board only once it is the scene and has no overlay.
        Thread.sleep(800);
        Phone.press(-5);
        return Phone.waitFor(() -> game.canvas.scene instanceof GameBoardScreen && game.canvas.overlay == null ? game.boardScreen : null);
    }

    // Kinds 0..3 with no row of three and no move; 4 and 5 are free for the test's own rows
    private static void pattern(GameBoardScreen board) {
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Each row cycles through kinds 0..3, so it never has three alike. Each column
                // alternates between two kinds because each row step adds 2, so it never has three
                // alike either: column 0 reads 0,2,0,2 and column 1 reads 1,3,1,3.
                board.grid[c][r] = new Gem((c + 2 * r) % 4, c, r);
            }
        }
    }

    // The pattern with one move left: (5,6) down
    private static void patternWithMove(GameBoardScreen board) {
        pattern(board);
        // Moving (5,6) into row 7 joins (6,7) and (7,7), making three of kind 4 in columns 5..7.
        // The pattern offers no other move.
        board.grid[5][6].setKind(4);
        board.grid[6][7].setKind(4);
        board.grid[7][7].setKind(4);
    }

    // The board stops while a dialog is shown, so the test may set its grid then
    private static void whilePaused(Runnable change) throws Exception {
        // Key -6 opens dialog 27, the one `pauseMenu…` answers with restart, tasks and sound. The
        // grid change runs only once that dialog is up, and answering option 0 resumes play.
        Phone.press(-6);
        Phone.dialog(27);
        change.run();
        Phone.answer(27, 0);
        Phone.waitFor(() -> game.canvas.overlay == null);
    }

    private static void pick(GameBoardScreen board, int c, int r, int direction) throws Exception {
        // Eight presses of the pair move the cursor to (0,0) from any start, because the grid is 8
        // cells wide. Then c presses of -4 and r presses of Down (-2) reach the cell, and FIRE
        // followed by the direction key swaps it.
        for (int i = 0; i < 8; i++) {
            Phone.press(-3, -1);
        }
        for (int i = 0; i < c; i++) {
            Phone.press(-4);
        }
        for (int i = 0; i < r; i++) {
            Phone.press(-2);
        }
        Phone.press(-5, direction);
    }

    @Test
    public void level1SwapsScoreBounceAndTheStoneWins() throws Exception {
        GameBoardScreen board = play();
        // The first level has no time limit, which -1 marks.
        assertEquals(-1, board.timeLimit);
        whilePaused(() -> {
            patternWithMove(board);
            board.grid[0][0].setKind(5);
            board.grid[1][0].setKind(5);
            // With these three, moving (2,1) up gives three of kind 5 in row 0 at columns 0..2,
            // worth 10 points.
            board.grid[2][1].setKind(5);
        });
        pick(board, 2, 1, -1);
        Phone.waitFor(() -> board.score >= 10);
        // The next pause must wait until the burst has ended and the level's running score has
        // caught up, or the new grid would be overwritten.
        Phone.waitFor(() -> board.bursting.isEmpty() && LevelProgress.score == board.score);
        whilePaused(() -> patternWithMove(board));
        int score = board.score;
        // In the move-only pattern, swapping (5,5) makes no row. The swap bounces back, the score
        // stays the same and the gem keeps its kind (5 + 2*5) % 4 = 3.
        pick(board, 5, 5, -4);
        Thread.sleep(1500);
        assertEquals(score, board.score);
        assertEquals((5 + 10) % 4, board.grid[5][5].kind);
        // Reaching this score makes the stone appear, and marks the first task as checked.
        board.score = 2000;
        Gem stone = Phone.waitFor(() -> board.stone);
        assertTrue(GameBoardScreen.checked[0]);
        Phone.waitFor(() -> !stone.isBusy());
        whilePaused(() -> {
            // Every gem below the top row of column 3 is marked bursting with a finished burst,
            // which is expected to end the level and open the key unlock screen.
            for (int r = 1; r < 8; r++) {
                Gem gem = board.grid[3][r];
                gem.burstEnd = 1;
                board.bursting.addElement(gem);
            }
        });
        Phone.waitFor(() -> game.canvas.scene instanceof KeyUnlockScreen);
        // The key screen starts its gem 4 pixels below the stone's last pixel position.
        assertEquals(stone.pixelY + 4, game.keyGemPosition[1]);
        Phone.answer(1, 0);
        Phone.waitFor(() -> game.canvas.scene instanceof GameMapScreen);
        // Winning the first level moves progress on to index 1. Dialog 21, the save offer on the
        // map, is then refused.
        assertEquals(1, LevelProgress.level);
        Phone.answer(21, 1);
    }

    @Test
    public void timedLevelRunsOutAndGoesBackToTheCheckpoint() throws Exception {
        LevelProgress.level = 2;
        GameBoardScreen board = play();
        // Level index 2 is timed at 300000. Setting the limit to 1 lets it run out on the next
        // update.
        assertEquals(300000, board.timeLimit);
        board.timeLimit = 1;
        // first the offer for poor play, then the time is out
        Phone.answer(25, 1);
        Phone.answer(7, 0);
        Phone.answer(-1, 1);
        Phone.answer(15, 1);
        // saving here is offered before the loss goes back
        Phone.answer(23, 1);
        Phone.waitFor(() -> game.canvas.scene instanceof GameMapScreen);
        // A lost timed level sends progress back to the checkpoint at index 0.
        assertEquals(0, LevelProgress.level);
    }

    @Test
    public void pauseMenuContinuesRestartsShowsTasksSwitchesSoundAndLeaves() throws Exception {
        GameBoardScreen board = play();
        board.score = 500;
        Phone.press(-6);
        // Option 1 of the pause dialog restarts the level, so the score set above drops to 0.
        Phone.answer(27, 1);
        Phone.waitFor(() -> board.score == 0);
        Phone.press(-6);
        Phone.answer(27, 2);
        // Option 2 shows the task list, dialog 17.
        Phone.answer(17, 1);
        Phone.waitFor(() -> game.currentDialog == null);
        boolean sound = BoardGameCanvas.isSoundOff();
        Phone.press(-6);
        Phone.answer(27, 3);
        // Option 3 switches sound, and the pause dialog stays open for the next answer.
        Phone.waitFor(() -> BoardGameCanvas.isSoundOff() != sound);
        Phone.answer(27, 1);
        Phone.waitFor(() -> game.canvas.scene instanceof MainMenuScreen);
    }

    @Test
    public void wonCheckpointLevelSurvivesRestart() throws Exception {
        LevelProgress.level = 2;
        // Winning index 2 is expected to save progress as index 3. Clearing `savedLevel` before
        // reloading shows that the value came from storage.
        LevelProgress.advance(game);
        BoardGameCanvas.savedLevel = 0;
        game.loadState("DIA2MYD");
        assertEquals(3, BoardGameCanvas.savedLevel);
    }

    // Rules, on a board that is not shown; the shown one leaves first, as the two would share Gem's images
    private static GameBoardScreen hidden() throws Exception {
        Phone.waitFor(() -> game.canvas.overlay == null);
        if (game.canvas.scene instanceof GameBoardScreen) {
            game.showScreen(3);
        }
        // The board is built but never shown. Its contents follow the current `LevelProgress`
        // index, which is 0 unless the test sets it first.
        return new GameBoardScreen(game.canvas, game);
    }

    private static GameBoardScreen board() throws Exception {
        GameBoardScreen board = hidden();
        pattern(board);
        return board;
    }

    @Test
    public void rowsAndColumnsOfThreeFourAndFiveScore() throws Exception {
        GameBoardScreen board = board();
        // Pattern only: a fresh board with no rows scores 0.
        assertEquals(0, board.burstMatches());
        for (int n = 3; n <= 5; n++) {
            board = board();
            for (int i = 0; i < n; i++) {
                // For n = 3..5, row 2 gets n gems of kind 5 at columns 0..n-1, and column 7 gets n
                // gems of kind 4 at rows 2..n+1. The two never cross.
                board.grid[i][2].setKind(5);
                board.grid[7][i + 2].setKind(4);
            }
            // Two lines each score 10 per gem beyond two: n = 3 gives 20, n = 4 gives 40 and n = 5
            // gives 60.
            assertEquals(2 * 10 * (n - 2), board.burstMatches());
            // 4 in a row leaves a burning gem in the middle, 5 an electric one
            assertEquals(2 * (n > 3 ? n - 1 : n), board.bursting.size());
            // n >> 1 picks the line's middle column: 1 for n = 3 and 2 for n = 4 or 5.
            assertEquals(n == 3 ? 0 : n == 4 ? 1 : 2, board.grid[n >> 1][2].effectType);
        }
    }

    @Test
    public void noRowAcrossAGap() throws Exception {
        GameBoardScreen board = board();
        board.grid[0][0].setKind(5);
        board.grid[1][0].setKind(5);
        // A null cell splits row 0 into two of kind 5 and one of kind 5.
        board.grid[2][0] = null;
        board.grid[3][0].setKind(5);
        board.grid[4][4].setKind(5);
        // Kind 15 is the blocked cell that ContentsTest checks, and it splits column 4 into one
        // gem and two.
        board.grid[4][5].setKind(15);
        board.grid[4][6].setKind(5);
        board.grid[4][7].setKind(5);
        assertEquals(0, board.burstMatches());
    }

    @Test
    public void gemsFallAndNewOnesFill() throws Exception {
        GameBoardScreen board = board();
        Gem above = board.grid[1][4];
        for (int c = 0; c < 3; c++) {
            board.grid[c][5].setKind(5);
        }
        // Row 5 at columns 0..2 bursts. After `collapse`, the gem that was at (1,4) drops one row,
        // and its `row` field follows the grid.
        board.burstMatches();
        board.collapse();
        assertSame(above, board.grid[1][5]);
        assertEquals(5, above.row);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                assertNotNull(board.grid[c][r]);
            }
        }
        // New gems enter from above, so the top one starts at a negative pixel height and falls
        // into view.
        assertTrue(board.grid[1][0].pixelY < 0);
    }

    @Test
    public void swapWithoutARowBouncesAndKeepsTheGrid() throws Exception {
        GameBoardScreen board = board();
        Gem gem = board.grid[2][2];
        // Direction 2 at (2,2) makes no row in the pattern, so the swap is refused and the grid
        // keeps the same gem object.
        assertFalse(board.swap(2, 2, 2));
        assertSame(gem, board.grid[2][2]);
        board = board();
        board.grid[4][2].setKind(5);
        board.grid[5][2].setKind(5);
        board.grid[3][3].setKind(5);
        // Direction 4 moves (3,3) to (3,2), completing three of kind 5 at columns 3..5 of row 2.
        assertTrue(board.swap(3, 3, 4));
        assertEquals(5, board.grid[3][2].kind);
    }

    @Test
    public void aChainScoresAgain() throws Exception {
        GameBoardScreen board = board();
        for (int c = 0; c < 3; c++) {
            board.grid[c][7].setKind(5);
        }
        board.grid[1][6].setKind(4);
        board.grid[2][6].setKind(4);
        // Row 7 at columns 0..2 bursts first. After the collapse, the two kind-4 gems at row 6
        // fall beside (3,7), making a chain of three of kind 4 in row 7 at columns 1..3.
        board.grid[3][7].setKind(4);
        assertEquals(10, board.burstMatches());
        board.collapse();
        assertTrue(board.burstMatches() >= 10);
        // Each burst also adds to the level's running score.
        assertEquals(board.score, LevelProgress.score);
    }

    @Test
    public void aNewGridHasNoRowAndAMove() throws Exception {
        GameBoardScreen board = board();
        // `fill` builds a random grid with no row and at least one move, whereas the pattern has
        // no move at all.
        board.fill();
        assertEquals(0, board.burstMatches());
        assertTrue(board.hasMove());
        pattern(board);
        assertFalse(board.hasMove());
    }

    @Test
    public void hintIsPaidAndItsGrantIsSaved() throws Exception {
        BoardGameCanvas.hintActivated = false;
        GameBoardScreen board = play();
        Phone.press(-7);
        // The first time, the paid step (-1) is refused, so the hint stays locked.
        Phone.answer(0, 0);
        Phone.answer(-1, 1);
        Phone.waitFor(() -> game.currentDialog == null && game.canvas.overlay == null);
        assertFalse(BoardGameCanvas.hintActivated);
        // Lets one message through the emulated SMS connection, so the second attempt is paid and
        // the hint unlocks.
        org.microemu.cldc.sms.Connection.letThrough(1);
        Phone.press(-7);
        Phone.answer(0, 0);
        Phone.answer(2, 0);
        assertTrue(BoardGameCanvas.hintActivated);
        BoardGameCanvas.hintActivated = false;
        // Reloading after clearing the flag shows that the grant was saved.
        game.loadState("DIA2MYD");
        assertTrue(BoardGameCanvas.hintActivated);
        assertNotNull(board.hintGem());
    }

    @Test
    public void level0TutorialMovesCanBeMade() throws Exception {
        // Clearing talk 1 only while the board is built gives it the first tutorial. That
        // tutorial's fixed grid is what the swaps below rely on.
        BoardGameCanvas.talksSeen[1] = false;
        GameBoardScreen board = hidden();
        BoardGameCanvas.talksSeen[1] = true;
        assertEquals(1, board.tutor.talkIndex);
        assertTrue(board.swap(2, 3, 2));
        // The hidden board never animates, so each gem is put back at its cell by hand before the
        // next swap.
        still(board);
        board.burstMatches();
        // The first tutorial swap makes a row of three.
        assertEquals(3, board.bursting.size());
        board.collapse();
        still(board);
        assertEquals(1, board.grid[4][3].kind);
        assertTrue(board.swap(4, 3, 1));
        still(board);
        board.burstMatches();
        Gem burning = board.grid[3][4];
        // The second tutorial swap makes a row of four, which leaves a burning gem at (3,4).
        assertEquals(1, burning.effectType);
        board.collapse();
        still(board);
        // the burning gem, now at (3,5), goes in a row and explodes
        assertTrue(board.swap(2, 6, 4));
        still(board);
        board.burstMatches();
        assertTrue(board.bursting.contains(burning));
        // The burning gem's explosion also takes (4,6), which is not part of the row.
        assertTrue(board.bursting.contains(board.grid[4][6]));
    }

    @Test
    public void pickLeavesTheBombPageAndZeroFireMovesIt() throws Exception {
        // Level index 6 has the bomb, and talk 8 is its tutorial. Dialog 17, the task list, opens
        // first.
        LevelProgress.level = 6;
        BoardGameCanvas.talksSeen[8] = false;
        GameBoardScreen board = play();
        BoardGameCanvas.talksSeen[8] = true;
        Phone.answer(17, 1);
        assertEquals(8, board.tutor.talkIndex);
        // FIRE alone does not advance the bomb tutorial page; '0' followed by FIRE does.
        Phone.press(-5);
        assertEquals(0, board.tutor.pageIndex);
        Phone.press(-5, '0', -5);
        assertEquals(1, board.tutor.pageIndex);
    }

    // Every gem at its cell at once, as when its animation has ended
    private static void still(GameBoardScreen board) {
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                board.grid[c][r].setPosition(c, r);
                // State 0 marks a gem as not moving; the swaps and bursts here wait for it.
                board.grid[c][r].state = 0;
            }
        }
    }

    @Test
    public void tutorialPageShowsOnceAndNotAfterRestart() throws Exception {
        LevelProgress.level = 1;
        BoardGameCanvas.talksSeen[4] = false;
        GameBoardScreen board = play();
        Phone.answer(17, 1);
        assertEquals(4, board.tutor.talkIndex);
        // The tutorial page needs time before '#' closes it, which marks talk 4 as seen.
        Thread.sleep(1000);
        Phone.press('#');
        Phone.waitFor(() -> BoardGameCanvas.talksSeen[4]);
        // Reloading after clearing the flag shows that it was saved. The open tutorial then goes
        // away.
        BoardGameCanvas.talksSeen[4] = false;
        game.loadState("DIA2MYD");
        assertTrue(BoardGameCanvas.talksSeen[4]);
        Phone.waitFor(() -> board.tutor == null);
        GameBoardScreen again = play();
        Phone.answer(17, 1);
        // A second board on the same level gets no tutorial.
        assertNull(again.tutor);
    }

    @Test
    public void bombAtIndex6ChargesAndIsFiredWithZeroAndFire() throws Exception {
        LevelProgress.level = 6;
        GameBoardScreen board = play();
        Phone.answer(17, 1);
        // The first booster slot on this level is the bomb, booster 3, as
        // `eachBoosterOnAKnownGrid` fires it.
        assertEquals(3, board.booster(0));
        // not charged: the paid recharge, refused
        Phone.press('0', -5);
        Phone.answer(19, 0);
        Phone.answer(-1, 1);
        Phone.waitFor(() -> game.currentDialog == null && game.canvas.overlay == null);
        assertEquals(0, board.charge[3]);
        // two rows of red, the colour of the first slot
        whilePaused(() -> {
            for (int c = 0; c < 8; c++) {
                board.grid[c][7].setKind(0);
                board.grid[c][6].setKind(0);
            }
        });
        // Bursting sixteen gems of the slot's colour fills the charge up to CHARGE.
        Phone.waitFor(() -> board.charge[3] == GameBoardScreen.CHARGE);
        Phone.press('0', -5);
        assertEquals(3, board.boosterMode);
        // at the cursor, once no gem moves
        for (int i = 0; i < 10 && !board.bombFired; i++) {
            Thread.sleep(500);
            Phone.press(-5);
        }
        assertTrue(board.bombFired);
        assertTrue(board.taskDone("Odpal bombę"));
    }

    @Test
    public void backpackIsPickedAtIndex8AndASlotBought() throws Exception {
        // Level index 8 opens with booster picking (mode 1). Its backpack holds one booster until
        // a slot is bought.
        LevelProgress.level = 8;
        GameBoardScreen board = play();
        Phone.answer(17, 1);
        assertEquals(1, board.boosterMode);
        // LOSOWE in, out and in again; the backpack holds one
        Phone.press(-4, -4, -5, -5, -5, -4);
        assertEquals(1, board.backpack.size());
        // FIRE with the backpack full offers dialog 3, a paid slot. It is refused first, then paid
        // through one message let through.
        Phone.press(-5);
        Phone.answer(3, 0);
        Phone.answer(-1, 1);
        Phone.waitFor(() -> game.currentDialog == null && game.canvas.overlay == null);
        assertEquals(0, BoardGameCanvas.extraBackpackSlots);
        org.microemu.cldc.sms.Connection.letThrough(1);
        Phone.press(-5);
        Phone.answer(3, 0);
        Phone.answer(4, 0);
        Phone.waitFor(() -> game.currentDialog == null && game.canvas.overlay == null);
        Phone.press(-5);
        assertEquals(2, board.backpack.size());
        // Reloading after clearing the count shows that the bought slot was saved.
        BoardGameCanvas.extraBackpackSlots = 0;
        game.loadState("DIA2MYD");
        assertEquals(1, BoardGameCanvas.extraBackpackSlots);
        // KRZYŻOWIEC is not available yet: it is offered
        Phone.press(-4, -5);
        Phone.answer(5, 1);
        Phone.waitFor(() -> game.currentDialog == null && game.canvas.overlay == null);
        Phone.press(-6);
        // -6 leaves booster picking without losing the two chosen boosters.
        assertEquals(0, board.boosterMode);
        assertEquals(2, board.backpack.size());
    }

    @Test
    public void slotsFollowTheLevelAndTheBoughtOnes() throws Exception {
        // Each pair holds a level index and its expected slot count, with 15 levels to a world.
        // Index 31 is world 2, level 1, and gives 3 slots; index 47 is world 3, level 2, and gives
        // 4.
        int[][] slots = {{13, 1}, {14, 2}, {31, 3}, {47, 4}};
        for (int[] s : slots) {
            LevelProgress.world = s[0] / 15;
            LevelProgress.level = s[0] % 15;
            assertEquals(s[1], LevelProgress.backpackSlots());
        }
        BoardGameCanvas.extraBackpackSlots = 1;
        // A bought slot adds to the count of the last level set: 4 + 1 = 5.
        assertEquals(5, LevelProgress.backpackSlots());
    }

    @Test
    public void eachBoosterOnAKnownGrid() throws Exception {
        GameBoardScreen board = board();
        // Kind 9 is a rock, and booster 0 fired on it bursts nothing.
        board.grid[0][0].setKind(9);
        board.fireBooster(0, 0, 0);
        assertEquals(0, board.bursting.size());
        // one kind, all special (a burning gem in the corner), random, bomb, cross: at (3,3)
        int[][] fired = {{0, 16}, {1, 4}, {2, 10}, {3, 9}, {4, 15}};
        for (int[] f : fired) {
            board = board();
            board.grid[0][0].effectType = f[0] == 1 ? 1 : 0;
            board.fireBooster(f[0], 3, 3);
            assertEquals(f[1], board.bursting.size());
            // Only booster 3 counts as the bomb.
            assertEquals(f[0] == 3, board.bombFired);
        }
        board = board();
        board.timeLimit = 1000;
        board.fireBooster(5, 0, 0);
        // Booster 5 adds 60000 to the time limit: 1000 becomes 61000.
        assertEquals(61000, board.timeLimit);
        assertFalse(board.hasMove());
        board.fireBooster(6, 0, 0);
        // Booster 6 turns the move-less pattern into a board with a move.
        assertTrue(board.hasMove());
    }

    // The bomb's level: its board opens with the task list
    private static GameBoardScreen level7() throws Exception {
        LevelProgress.level = 6;
        // `board` builds the level's board, which opens dialog 17. The dialog is closed here so
        // later dialogs can be awaited.
        GameBoardScreen board = board();
        Phone.dialog(17);
        game.dismissDialog();
        return board;
    }

    @Test
    public void onlyGemsOfTheSlotsColourCharge() throws Exception {
        GameBoardScreen board = level7();
        for (int c = 0; c < 3; c++) {
            // Row 5 at columns 0..2 bursts 3 gems of kind 5, which add nothing to the charge.
            board.grid[c][5].setKind(5);
        }
        // red, the first slot's colour: a row and a column through (2,2)
        board.grid[1][2].setKind(0);
        // The pattern already has kind 0 at (0,2), (2,1) and (2,3). These two cells complete row 2
        // at columns 0..2 and column 2 at rows 1..3, which share (2,2): 5 red gems.
        board.grid[2][2].setKind(0);
        board.burstMatches();
        assertEquals(8, board.bursting.size());
        // 3 + 5 = 8 gems burst, but only the 5 red ones charge the bomb slot.
        assertEquals(5, board.charge[3]);
    }

    @Test
    public void noMoveOffersTheShuffleOrWithABoosterBoth() throws Exception {
        // A step on the move-less pattern offers the shuffle (dialog 11). With a booster, as on
        // the bomb level, it offers dialog 26 instead.
        board().step();
        Phone.dialog(11);
        game.dismissDialog();
        level7().step();
        Phone.dialog(26);
        game.dismissDialog();
    }
}

/*
 * Builds a board for each chosen level index and checks what that level places on it: walls,
 * rocks, ropes, ice, blocked cells, a virus and a skull. It also checks the special gems made by
 * rows, the colour counters and how tasks are judged. `level` builds each board unshown, recolours
 * the ordinary gems to a pattern with no row, and leaves kinds 8 and above where the level put
 * them. `row` writes the test's own lines of kinds 5 and 6, and `settle` runs a collapse and then
 * stops every animation, so falls can be checked at once.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.diament2.BoardGameCanvas;

/** What each level holds: its contents placed from LevelTable, special gems, counters and tasks. */
public class ContentsTest {
    static BoardGameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.startAccepted();
    }

    // The board of a level, as BoardGameCanvas creates it, not shown; its colours set to kinds 0..3
    // with no row, so that kinds 5 and 6 make only the test's own rows
    private static GameBoardScreen level(int index) throws Exception {
        // Fifteen levels to a world: index 46 is world 3, level 1.
        LevelProgress.world = index / 15;
        LevelProgress.level = index % 15;
        GameBoardScreen board = new GameBoardScreen(game.canvas, game);
        // Levels that open with a task list leave it as the current dialog; it is closed so later
        // dialogs can be awaited.
        if (game.currentDialog != null) {
            // the task list that opens the level
            Phone.dialog(17);
            game.dismissDialog();
        }
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Kinds below 8 are the ordinary colours, so recolouring them leaves the level's
                // special contents in place.
                if (board.grid[c][r].kind < 8) {
                    board.grid[c][r].setKind((c + 2 * r) % 4);
                }
            }
        }
        return board;
    }

    private static void row(GameBoardScreen board, int kind, int r, int... columns) {
        for (int c : columns) {
            board.grid[c][r].setKind(kind);
        }
    }

    // Burst gems leave and the rest fall, with no animation left
    private static void settle(GameBoardScreen board) {
        board.collapse();
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // State 0 marks a gem as at rest, as if its fall had ended.
                board.grid[c][r].state = 0;
            }
        }
    }

    @Test
    public void rowOfFourMakesABurningGemThatExplodes() throws Exception {
        GameBoardScreen board = level(6);
        // Four of kind 5 in row 3 at columns 1..4 leave a burning gem at (3,3), and only the other
        // 3 burst.
        row(board, 5, 3, 1, 2, 3, 4);
        board.burstMatches();
        assertEquals(1, board.grid[3][3].effectType);
        assertEquals(3, board.bursting.size());
        // The first burst is cleared so the count below holds only the second.
        board.bursting.removeAllElements();
        row(board, 6, 3, 1, 2, 3);
        int before = board.score;
        board.burstMatches();
        // the row of three and the burning gem's other seven neighbours
        assertEquals(3 + 7, board.bursting.size());
        // The explosion uses up the burning effect and adds to the score.
        assertEquals(0, board.grid[3][3].effectType);
        assertTrue(board.score > before);
    }

    @Test
    public void explosionAtTheBorderStaysOnTheBoard() throws Exception {
        GameBoardScreen board = level(6);
        row(board, 5, 0, 0, 1, 2);
        board.grid[0][0].effectType = 1;
        board.burstMatches();
        // At the corner (0,0), the explosion keeps to the 2x2 inside the board. That adds only
        // (0,1) and (1,1).
        assertEquals(3 + 2, board.bursting.size());
    }

    @Test
    public void wallsBreakOnlyByExplosionAndTheTaskIsMarked() throws Exception {
        GameBoardScreen board = level(46);
        assertEquals(8, board.grid[2][2].kind);
        assertEquals(8, board.grid[5][2].kind);
        assertEquals("Zniszcz dwa murki", GameBoardScreen.labels[1]);
        row(board, 5, 3, 1, 2, 3);
        // A plain row next to the wall at (2,2) leaves it standing; only the explosion from the
        // burning (2,3) breaks it.
        board.burstMatches();
        assertEquals(0, board.wallsBroken);
        board.grid[2][3].effectType = 1;
        board.burstMatches();
        assertEquals(1, board.wallsBroken);
        // One wall broken is not enough for the two-wall task.
        assertFalse(board.taskDone("Zniszcz dwa murki"));
        // The second explosion, centred on (5,3), reaches the wall at (5,2).
        row(board, 6, 3, 4, 5, 6);
        board.grid[5][3].effectType = 1;
        board.burstMatches();
        assertEquals(2, board.wallsBroken);
        assertTrue(board.taskDone("Zniszcz dwa murki"));
    }

    @Test
    public void wallRockAndSkullBurstOnScreenAndLeave() throws Exception {
        GameBoardScreen board = level(46);
        Gem wall = board.grid[2][2];
        Gem skull = board.grid[1][2];
        // Kind 13 is a skull, and it is placed beside the wall. Kind 9 is a rock, placed at the
        // bottom.
        skull.setKind(13);
        Gem rock = board.grid[7][7];
        rock.setKind(9);
        row(board, 5, 3, 1, 2, 3);
        board.grid[2][3].effectType = 1;
        board.burstMatches();
        // Dismisses the dialog that the skull beside the explosion raises, as in the skull test.
        game.dismissDialog();
        // The rock at the bottom row leaves along with the burst wall and skull.
        assertTrue(board.rocksLeave());
        assertTrue(board.bursting.contains(wall) && board.bursting.contains(skull) && board.bursting.contains(rock));
        // as the render thread paints the board: while they burst, then after
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Painting at a time after the burst has run removes the burst gems from the grid.
        board.paint(300, g);
        board.paint(700, g);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                Gem gem = board.grid[c][r];
                assertTrue(gem != wall && gem != skull && gem != rock);
            }
        }
    }

    @Test
    public void rocksFallAndLeaveAtTheBottom() throws Exception {
        GameBoardScreen board = level(12);
        Gem rock = board.grid[1][6];
        assertEquals(9, rock.kind);
        // A rock cannot take part in a row.
        assertFalse(rock.isMatchable());
        row(board, 5, 7, 0, 1, 2);
        board.burstMatches();
        // Row 7 under the rock bursts, and the rock falls into the bottom row at (1,7).
        settle(board);
        assertSame(rock, board.grid[1][7]);
        // A rock in the bottom row leaves; after the next settle it is gone from its column.
        assertTrue(board.rocksLeave());
        settle(board);
        for (int r = 0; r < 8; r++) {
            assertNotSame(rock, board.grid[1][r]);
        }
    }

    @Test
    public void ropesBreakAfterThreeExplosionsNextToThem() throws Exception {
        GameBoardScreen board = level(34);
        Gem rope = board.grid[3][3];
        assertEquals(11, rope.kind);
        assertFalse(rope.isMatchable());
        row(board, 5, 3, 0, 1, 2);
        // The row at columns 0..2 stays in place. Each pass makes (2,3) burning again, so it
        // explodes beside the rope at (3,3), and the countdown drops 3, 2, 1.
        for (int i = 3; i > 0; i--) {
            assertEquals(11, rope.kind);
            assertEquals(i, rope.countdown);
            board.grid[2][3].effectType = 1;
            board.burstMatches();
        }
        // After the third explosion, the rope gives back the kind it covered and can be matched.
        assertEquals(rope.savedKind, rope.kind);
        assertTrue(rope.isMatchable());
    }

    @Test
    public void iceThawsNextToADestroyedGem() throws Exception {
        GameBoardScreen board = level(10);
        Gem ice = board.grid[3][4];
        assertEquals(14, ice.kind);
        assertFalse(ice.isMatchable());
        // Row 5 at columns 2..4 takes (3,5), the cell under the ice at (3,4). The ice thaws to its
        // own kind but does not burst.
        row(board, 5, 5, 2, 3, 4);
        board.burstMatches();
        assertEquals(ice.savedKind, ice.kind);
        assertFalse(board.bursting.contains(ice));
    }

    @Test
    public void noGemFallsIntoABlockedCell() throws Exception {
        GameBoardScreen board = level(14);
        assertEquals(15, board.grid[0][0].kind);
        Gem gem = board.grid[0][4];
        row(board, 5, 5, 0, 1, 2);
        // Row 5 at columns 0..2 empties (0,5).
        board.burstMatches();
        settle(board);
        // The gem from (0,4) falls one cell, and the blocked cells at (0,1) and (0,6) stay. New
        // gems still fill (0,2) below the blocked cell.
        assertSame(gem, board.grid[0][5]);
        assertEquals(15, board.grid[0][6].kind);
        assertEquals(15, board.grid[0][1].kind);
        assertTrue(board.grid[0][2].kind < 8);
    }

    @Test
    public void coloursCountDownToZeroAndThenCountAsDone() throws Exception {
        GameBoardScreen board = level(5);
        // Level index 5 starts the first colour counter at 40.
        assertEquals(40, board.counters[0]);
        assertEquals("Zniszcz diamenty z liczników", GameBoardScreen.labels[1]);
        board.counters[0] = 2;
        board.counters[1] = board.counters[3] = 0;
        assertFalse(board.tasksDone());
        // a cross of five: the counter stops at 0
        row(board, 0, 2, 0, 1, 2);
        board.burstMatches();
        assertEquals(0, board.counters[0]);
        // With every counter at 0 and enough score, all tasks are done, and the second task is
        // marked as checked.
        board.score = 6000;
        assertTrue(board.tasksDone());
        assertTrue(GameBoardScreen.checked[1]);
    }

    @Test
    public void tasksFollowTheGame() throws Exception {
        GameBoardScreen board = level(10);
        assertEquals("Uzyskaj 700 pkt. przy jednej zamianie.", GameBoardScreen.labels[1]);
        board.bestSwapPoints = 699;
        // The swap task needs at least 700 points in one swap: 699 fails and 700 passes.
        assertFalse(board.taskDone(GameBoardScreen.labels[1]));
        board.bestSwapPoints = 700;
        assertTrue(board.taskDone(GameBoardScreen.labels[1]));
        assertFalse(board.taskDone("Utwórz ciąg składający się z 6 diamentów"));
        board.longestRun = 6;
        assertTrue(board.taskDone("Utwórz ciąg składający się z 6 diamentów"));
        board.bestMultiplier = 5;
        assertTrue(board.taskDone("Uzyskaj mnożnik szybkości x5"));
        assertTrue(board.taskDone("Nie popełnij błędu"));
        // A swap that makes no row is counted as a mistake.
        assertFalse(board.swap(0, 0, 2));
        assertFalse(board.taskDone("Nie popełnij błędu"));
    }

    @Test
    public void virusSpreadsToANeighbourAndAnExplosionCures() throws Exception {
        GameBoardScreen board = level(47);
        // The first call places one sick gem, kind 12, which cannot be matched. The loop keeps the
        // last one it finds.
        assertTrue(board.infect());
        Gem first = null;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                first = board.grid[c][r].kind == 12 ? board.grid[c][r] : first;
            }
        }
        assertFalse(first.isMatchable());
        // Each further call spreads the virus from a sick gem to a healthy neighbour.
        assertTrue(board.infect());
        int sickNeighbours = 0;
        for (int c = first.column - 1; c <= first.column + 1; c++) {
            for (int r = first.row - 1; r <= first.row + 1; r++) {
                sickNeighbours += c >= 0 && c < 8 && r >= 0 && r < 8 && board.grid[c][r].kind == 12 ? 1 : 0;
            }
        }
        assertEquals(3, sickNeighbours + 1);
        assertEquals(2, board.mostSick);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Infecting every gem by hand leaves no healthy one. The effects are cleared so no
                // special gem is left.
                board.grid[c][r].infect();
                board.grid[c][r].effectType = 0;
            }
        }
        // no healthy gem left: it spreads no more, and the antidote is offered
        assertFalse(board.infect());
        // With nothing left to infect, a step offers dialog 9.
        board.step();
        assertEquals(9, game.currentDialog.kind);
        game.dismissDialog();
        Gem sick = board.grid[1][1];
        row(board, 6, 0, 0, 1, 2);
        // The explosion of the burning (1,0) cures the sick gem at (1,1), which gets back its own
        // kind.
        board.grid[1][0].effectType = 1;
        board.burstMatches();
        assertEquals(sick.savedKind, sick.kind);
    }

    @Test
    public void skullScoresAtTheBottomOrByExplosionAndAMatchNextToItWarns() throws Exception {
        GameBoardScreen board = level(54);
        assertEquals("Zniszcz czaszkę", GameBoardScreen.labels[1]);
        // A skull placed in the bottom row leaves the board, scores 1000 and completes its task.
        board.grid[3][7].setKind(13);
        assertTrue(board.rocksLeave());
        assertEquals(1000, board.score);
        assertTrue(board.taskDone("Zniszcz czaszkę"));
        board = level(54);
        board.grid[4][4].setKind(13);
        // A row of kind 5 at row 5, columns 3..5, right under the skull at (4,4), raises warning
        // dialog 13 and scores 10.
        row(board, 5, 5, 3, 4, 5);
        board.burstMatches();
        assertEquals(13, game.currentDialog.kind);
        game.dismissDialog();
        assertEquals(10, board.score);
        // The burning (4,5) explodes into the skull: 10 for the row again, plus 1000 for the
        // skull.
        board.grid[4][5].effectType = 1;
        board.burstMatches();
        assertEquals(10 + 10 + 1000, board.score);
        assertTrue(board.skullGone);
    }
}

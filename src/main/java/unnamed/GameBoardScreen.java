/*
 * Plays one level on an 8 x 8 grid indexed grid[column][row], where kinds 0 to 7 are colours and
 * higher kinds are level contents (8 wall, 9 rock, 10 stone, 11 rope, 12 sick, 13 skull, 14 ice,
 * 15 no cell). startLevel builds the grid and the task list from LevelTable, Texts and
 * LevelProgress; then paintContent, once per frame, runs step, which removes finished bursts,
 * bursts new lines through burstMatches, destroy and explode, lets rocks leave, spreads infection
 * and checks the stone, the time and the offers. onKey changes the same grid, cursor and booster
 * state, and dialog answers and SMS results continue the level, grant paid options or end it with
 * screen 103 or 102.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import pl.calmetix.diament2.BoardGameCanvas;

/**
 * Screen 101, the game board: 8 x 8 gems of the level's colours, swapped with the cursor;
 * rows of three or more burst, score and let the gems above fall. When the tasks are done the
 * final stone comes in at the top, and bringing it to the bottom row wins the level.
 */
public final class GameBoardScreen extends BaseScreen {
    // The level's task list, shown by ChoiceList: the goal score, then Texts.hints
    public static String[] labels = new String[0];
    /**
     * Parallel to labels; tasksDone rewrites it each time it runs.
     */
    public static boolean[] checked = new boolean[0];
    /**
     * play(n) indexes this order, so 0 is "match", 3 "burst" and 9 "time".
     */
    private static final String[] soundNames = {"match", "bad", "fall", "burst", "fire", "elect", "final", "win", "lose", "time", "click"};
    /**
     * Created by the first board and kept for later ones.
     */
    private static SoundPlayer sounds;
    public final BoardGameCanvas game;
    // Inner margin of the message panel of AnimatedLabel
    public int padding = 4;

    Gem[][] grid = new Gem[8][8];
    private LevelConfig level;
    private int boardX, boardY;
    private int cursorX = 3, cursorY = 3;
    /**
     * FIRE has picked the gem under the cursor; the next arrow press swaps it.
     */
    private boolean picked;
    int score;
    int multiplier = 1;
    /**
     * Time of the last swap that made a line, for the multiplier's 3-second window.
     */
    private long lastMoveTime;
    /**
     * Long.MIN_VALUE until paintContent starts the clock; every timed rule checks it first.
     */
    private long levelStart = Long.MIN_VALUE;
    /**
     * Milliseconds allowed, 0 meaning no limit; booster 5 and the paid extra time raise it during
     * the level.
     */
    int timeLimit;
    /**
     * Gems in their burst animation; step waits for the first one's burstEnd, then collapse
     * removes them all at once.
     */
    final Vector bursting = new Vector();
    private final Vector popups = new Vector();
    private AnimatedLabel message;
    /**
     * The final stone, kind 10, null until every task is done.
     */
    Gem stone;
    /**
     * Set when the level is decided or waits on an ending dialog; step and keys stop while it
     * holds.
     */
    private boolean over;
    private ChoiceDialog pauseMenu;
    // Colour counters: how many gems of each colour are still to destroy
    int[] counters;
    // What the tasks of Texts.hints follow
    int bestSwapPoints, swapPoints, longestRun, burningMade, wallsBroken, bestMultiplier;
    boolean mistake, bombFired, skullGone, tasksPassed, noSkull;
    int mostSick;
    // The dialog whose paid option is being sent
    private int offerKind;
    // Virus: the first gem falls sick after `infectionDelay` ms, then it spreads every `infectionInterval` ms
    long nextInfection;
    private long stoneTime;
    /**
     * Each of these acts once per level; startLevel clears them.
     */
    private boolean skullWarned, slowOffered, poorOffered;
    /**
     * Compared by identity in onRefresh, so only the win event posted by step calls win.
     */
    private static final Object winToken = new Object();
    // MascotSprite pages shown on their level, once each: {level index, page}
    private static final int[][] tutorials = {{0, 1}, {1, 4}, {2, 5}, {3, 6}, {5, 7}, {6, 8}, {7, 10}, {8, 11}, {10, 12},
        {12, 13}, {14, 14}, {14, 15}, {18, 17}, {20, 18}, {30, 20}, {31, 21}, {34, 22}, {45, 24}, {45, 25}, {47, 26},
        {47, 27}, {61, 29}, {89, 30}};
    // Level 0 by columns, where page 1's moves can be made: red (2,3) right, green (4,3) left,
    // then (2,6) up puts the burning gem in a row
    private static final String tutorialLayout = "42512435" + "53453152" + "24305213" + "31231154" + "53104312" + "42502435" + "53423152" + "24351243";
    MascotSprite tutor;
    // Boosters (Texts.specialNames) in the backpack, in the order picked; slot i charges by destroying
    // gems of colour i, up to CHARGE
    final Vector backpack = new Vector();
    /**
     * Indexed by booster id, not by backpack slot.
     */
    final int[] charge = new int[7];
    static final int CHARGE = 12;
    // 0 playing, 1 picking the backpack before the level, 2 choosing a booster (key 0), 3 aiming it
    int boosterMode;
    /**
     * slot indexes the backpack in modes 2 and 3; pickIndex is the booster id 0 to 6 under the
     * picker's frame.
     */
    private int slot, pickIndex;

    public GameBoardScreen(GameScreen screen, BoardGameCanvas game) {
        super(screen, screen.screenWidth, screen.screenHeight);
        this.game = game;
        // Gem images and popup sizes are set up before startLevel uses them.
        Gem.loadImages(game);
        ScorePopup.configure(Gem.cellSize, Gem.cellSize, game);
        // Centres the board: width 240 with 24-pixel cells gives boardX 24.
        boardX = width - 8 * Gem.cellSize >> 1;
        boardY = 4;
        if (sounds == null) {
            sounds = new SoundPlayer(soundNames);
        }
        // startLevel runs first so nextTutorial and the task-list check see the new level.
        startLevel();
        nextTutorial();
        if (LevelProgress.showsTaskListAtStart()) {
            game.queueDialog(17, null);
        }
    }

    private void startLevel() {
        // Also called from the pause menu, so it resets every per-level field.
        level = LevelTable.LEVELS[LevelProgress.world][LevelProgress.level];
        String[] hints = Texts.hints[LevelProgress.world][LevelProgress.level];
        counters = new int[level.gemKinds];
        int counted = 0;
        for (int i = 0; level.initialBonus != null && i < counters.length; i++) {
            // counted sums the level's counter targets, and only a nonzero sum adds the "Zniszcz
            // diamenty" task: initialBonus {3, 0, 2} with two hints gives four labels, the counter
            // task second.
            counted += counters[i] = level.initialBonus[i];
        }
        int first = counted > 0 ? 2 : 1;
        labels = new String[hints.length + first];
        checked = new boolean[labels.length];
        labels[0] = "Zdobądź " + level.scoreToPass + " pkt.";
        if (counted > 0) {
            labels[1] = "Zniszcz diamenty z liczników";
        }
        System.arraycopy(hints, 0, labels, first, hints.length);
        bestSwapPoints = swapPoints = longestRun = burningMade = wallsBroken = bestMultiplier = mostSick = 0;
        mistake = bombFired = skullGone = tasksPassed = noSkull = false;
        skullWarned = slowOffered = poorOffered = false;
        nextInfection = Long.MIN_VALUE;
        grid = new Gem[8][8];
        // Later lists overwrite earlier ones at the same cell.
        place(level.blocked, 15);
        place(level.walls, 8);
        place(level.pieces, 9);
        place(level.holes, 11);
        place(level.targets, 14);
        score = LevelProgress.score = 0;
        multiplier = 1;
        timeLimit = level.timeLimit;
        levelStart = Long.MIN_VALUE;
        stone = null;
        picked = over = false;
        bursting.removeAllElements();
        popups.removeAllElements();
        backpack.removeAllElements();
        for (int i = 0; i < 7; i++) {
            charge[i] = 0;
        }
        // From index 8 the player picks the boosters; before that the backpack takes what is available
        boosterMode = LevelProgress.isBonusUnlocked() ? 1 : 0;
        slot = 0;
        // Without the picker the backpack takes unlocked boosters in id order until backpackSlots
        // is reached.
        for (int i = 0; boosterMode == 0 && i < 7 && backpack.size() < LevelProgress.backpackSlots(); i++) {
            if (LevelProgress.isBoosterUnlocked(i)) {
                backpack.addElement(new Integer(i));
            }
        }
        fill();
    }

    // Level contents: no cells (15), walls (8), rocks (9), ropes (11, countdown 3), ice (14)
    private void place(int[][] cells, int kind) {
        // Every placed cell gets countdown 3; explode ticks it only on ropes.
        for (int i = 0; cells != null && i < cells.length; i++) {
            Gem gem = grid[cells[i][0]][cells[i][1]] = new Gem(kind, cells[i][0], cells[i][1]);
            gem.countdown = 3;
        }
    }

    /**
     * Fixed cells never fall and collapse lets other gems pass them; rocks, the stone and skulls
     * are not fixed.
     */
    private static boolean fixed(Gem gem) {
        return gem != null && (gem.kind == 15 || gem.kind == 8 || gem.kind == 11 || gem.kind == 14);
    }

    // A new grid of colours around the level's contents: no ready-made row, and at least one move
    void fill() {
        // Refills every cell whose kind is below 8 and repeats the whole fill until hintGem finds
        // a move; cells of kind 8 and above keep their place, and only their savedKind gets a
        // random colour.
        do {
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < 8; r++) {
                    Gem old = grid[c][r];
                    if (old != null && old.kind >= 8) {
                        old.savedKind = ContentMidlet.randomInt(level.gemKinds);
                        continue;
                    }
                    // Level index 0 takes its digit from tutorialLayout at column * 8 + row, other
                    // levels start at -1 to force a random pick. Columns fill left to right and
                    // rows top to bottom, so only the two cells to the left and the two above are
                    // new yet, and a colour that would make three with them is drawn again.
                    int kind = LevelProgress.levelIndex() == 0 ? tutorialLayout.charAt(c * 8 + r) - '0' : -1;
                    while (kind == -1 || c > 1 && colourAt(c - 1, r) == kind && colourAt(c - 2, r) == kind
                            || r > 1 && colourAt(c, r - 1) == kind && colourAt(c, r - 2) == kind) {
                        kind = ContentMidlet.randomInt(level.gemKinds);
                    }
                    grid[c][r] = new Gem(kind, c, r);
                }
            }
        } while (!hasMove());
    }

    private int colourAt(int c, int r) {
        // -1 for cells off the board, empty, or of kind 8 and above, so level contents never join
        // a line.
        if (c < 0 || c > 7 || r < 0 || r > 7 || grid[c][r] == null) {
            return -1;
        }
        int kind = grid[c][r].kind;
        return kind >= 0 && kind < 8 ? kind : -1;
    }

    private int run(int c, int r, int dc, int dr) {
        // Counts cells of the same colour from (c, r) along (dc, dr); it returns 1 even for a cell
        // without colour, which lets burstMatches step past it.
        int kind = colourAt(c, r), n = 1;
        while (kind != -1 && colourAt(c + n * dc, r + n * dr) == kind) {
            ++n;
        }
        return n;
    }

    // Length of the longest row or column of one colour through the cell
    private int lineThrough(int c, int r) {
        // Walks back to the first cell of the row and of the column, then measures forward:
        // colours at (1,4), (2,4) and (3,4) asked at (2,4) give left 1 and a run of 3.
        int kind = colourAt(c, r);
        if (kind == -1) {
            return 0;
        }
        int left = 0, up = 0;
        while (colourAt(c - left - 1, r) == kind) {
            ++left;
        }
        while (colourAt(c, r - up - 1) == kind) {
            ++up;
        }
        return Math.max(run(c - left, r, 1, 0), run(c, r - up, 0, 1));
    }

    private void exchange(int c, int r, int c2, int r2) {
        // Swaps only the grid references.
        Gem gem = grid[c][r];
        grid[c][r] = grid[c2][r2];
        grid[c2][r2] = gem;
    }

    private boolean makesLine(int c, int r, int c2, int r2) {
        // Tries the swap, measures and swaps back, so the grid is unchanged afterwards.
        exchange(c, r, c2, r2);
        boolean line = lineThrough(c, r) >= 3 || lineThrough(c2, r2) >= 3;
        exchange(c, r, c2, r2);
        return line;
    }

    private boolean movable(int c, int r) {
        return c >= 0 && c < 8 && r >= 0 && r < 8 && grid[c][r] != null && grid[c][r].isMatchable();
    }

    boolean hasMove() {
        return hintGem() != null;
    }

    // A gem of a possible move, or null
    Gem hintGem() {
        // Checking only the right and lower neighbour of each cell covers every adjacent pair
        // once; the first gem found, scanning column by column, is returned.
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                if (movable(c, r) && (movable(c + 1, r) && makesLine(c, r, c + 1, r)
                        || movable(c, r + 1) && makesLine(c, r, c, r + 1))) {
                    return grid[c][r];
                }
            }
        }
        return null;
    }

    // Direction 1 left, 2 right, 4 up, 8 down; a swap that makes no row goes out and back
    boolean swap(int c, int r, int direction) {
        // Direction 1 or 2 moves the column, 4 or 8 the row; both cells must hold matchable gems.
        int c2 = c + (direction == 1 ? -1 : direction == 2 ? 1 : 0);
        int r2 = r + (direction == 4 ? -1 : direction == 8 ? 1 : 0);
        if (!movable(c, r) || !movable(c2, r2)) {
            return false;
        }
        // Both gems animate either way, but only a swap that makes a line changes the grid.
        boolean quick = makesLine(c, r, c2, r2);
        int back = direction == 1 ? 2 : direction == 2 ? 1 : direction == 4 ? 8 : 4;
        grid[c][r].startMove(direction, quick, elapsed);
        grid[c2][r2].startMove(back, quick, elapsed);
        if (quick) {
            exchange(c, r, c2, r2);
            // A line made within 3 s of the last one raises the multiplier by one, up to 5, and a
            // later one resets it to 1: swaps 2 s apart give 1, 2, 3, then one after a 4 s pause
            // gives 1.
            multiplier = elapsed - lastMoveTime < 3000L ? Math.min(5, multiplier + 1) : 1;
            bestMultiplier = Math.max(bestMultiplier, multiplier);
            lastMoveTime = elapsed;
            // swapPoints restarts here and collects every burst until the next swap, so
            // bestSwapPoints counts the cascades of one swap.
            swapPoints = 0;
            playerMoved(false, c, r);
        } else {
            // The failed swap counts against the "Nie popełnij" task, and tasksDone refreshes
            // checked.
            mistake = true;
            // the task list of dialog 18 shows the mistake
            tasksDone();
            play(1);
        }
        return quick;
    }

    // Rows and columns of 3 or more burst; returns the points they give
    int burstMatches() {
        boolean[][] hit = new boolean[8][8];
        int points = 0;
        // Pass 0 walks along rows and pass 1 down columns; b jumps by the run length so each line
        // counts once. A line of n scores 10 * (n - 2) * multiplier: 3 gems at multiplier 2 give
        // 20, 5 gems at 1 give 30.
        for (int pass = 0; pass < 2; pass++) {
            for (int a = 0; a < 8; a++) {
                for (int b = 0; b < 8; ) {
                    int c = pass == 0 ? b : a, r = pass == 0 ? a : b;
                    int n = run(c, r, 1 - pass, pass);
                    if (n >= 3) {
                        int gained = 10 * (n - 2) * multiplier;
                        points += gained;
                        longestRun = Math.max(longestRun, n);
                        for (int i = 0; i < n; i++) {
                            hit[c + i * (1 - pass)][r + i * pass] = true;
                        }
                        // 4 in a row leaves a burning gem, 5 an electric one
                        Gem middle = grid[c + (n >> 1) * (1 - pass)][r + (n >> 1) * pass];
                        // The gem at offset n >> 1 (column 4 for four gems from column 2) stays as
                        // a special gem instead of bursting, unless it already was one.
                        if (n >= 4 && middle.effectType == 0) {
                            hit[middle.column][middle.row] = false;
                            middle.effectType = n >= 5 ? 2 : 1;
                            burningMade += n >= 5 ? 0 : 1;
                        }
                        popups.addElement(new ScorePopup(gained, c + (n >> 1) * (1 - pass), r + (n >> 1) * pass, elapsed));
                    }
                    b += n;
                }
            }
        }
        // The first gem hit beside a skull queues warning dialog 13, once per level.
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                for (int i = 0; hit[c][r] && i < 4; i++) {
                    Gem near = at(c + sides[i][0], r + sides[i][1]);
                    if (near != null && near.kind == 13 && !skullWarned) {
                        skullWarned = true;
                        game.queueDialog(13, null);
                    }
                }
            }
        }
        // destroy adds the skull points of the explosions it sets off.
        points += destroy(hit);
        score += points;
        swapPoints += points;
        bestSwapPoints = Math.max(bestSwapPoints, swapPoints);
        LevelProgress.score = score;
        if (points > 0) {
            play(0);
        }
        return points;
    }

    // The gems hit burst: counters count down, boosters charge and ice thaws next to them.
    // Returns the skull's points of the explosions
    private int destroy(boolean[][] hit) {
        // explode runs first so gems caught by burning or electric gems are counted, charged and
        // thawed like the rest.
        int points = explode(hit);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                if (hit[c][r]) {
                    int kind = grid[c][r].kind;
                    // Counters stop at 0.
                    if (kind >= 0 && kind < counters.length && counters[kind] > 0) {
                        --counters[kind];
                    }
                    // Backpack slot i charges from colour i % gemKinds, so with 5 colours slot 6
                    // charges from colour 1; the charge belongs to the booster in that slot.
                    for (int i = 0; i < backpack.size(); i++) {
                        if (kind == i % level.gemKinds && charge[booster(i)] < CHARGE) {
                            ++charge[booster(i)];
                        }
                    }
                    // Ice beside a bursting gem returns to its saved kind unless it is hit too.
                    for (int i = 0; i < 8; i++) {
                        Gem near = at(c + around[i][0], r + around[i][1]);
                        if (near != null && near.kind == 14 && !hit[near.column][near.row]) {
                            near.restoreKind();
                        }
                    }
                    // Each burst lasts 600 ms.
                    grid[c][r].burstStart = elapsed;
                    grid[c][r].burstEnd = elapsed + 600L;
                    bursting.addElement(grid[c][r]);
                }
            }
        }
        return points;
    }

    int booster(int slot) {
        // The booster id held in the given backpack slot.
        return ((Integer) backpack.elementAt(slot)).intValue();
    }

    // A booster's effect (Texts.specialDescriptions); one kind, bomb and cross at the cell (c, r)
    void fireBooster(int b, int c, int r) {
        int kind = colourAt(c, r);
        // Boosters 0, 3 and 4 need a colour under the cursor. hit marks every gem of that colour
        // for 0, every special gem for 1, and the cursor's whole column and row for 4.
        if ((b == 0 || b == 3 || b == 4) && kind == -1) {
            return;
        }
        boolean[][] hit = new boolean[8][8];
        for (int i = 0; i < 64; i++) {
            Gem gem = grid[i % 8][i / 8];
            hit[i % 8][i / 8] = colourAt(i % 8, i / 8) != -1
                    && (b == 0 && gem.kind == kind || b == 1 && gem.effectType != 0 || b == 4 && (i % 8 == c || i / 8 == r));
        }
        // Booster 2 hits up to 10 random coloured cells, fewer when fewer remain; the loop draws
        // cells until enough new ones are found.
        for (int n = 0, left = count(-1); b == 2 && n < 10 && n < left; ) {
            int i = ContentMidlet.randomInt(64);
            if (colourAt(i % 8, i / 8) != -1 && !hit[i % 8][i / 8]) {
                hit[i % 8][i / 8] = true;
                ++n;
            }
        }
        // Booster 3 makes the aimed gem burning and hits it, so explode also hits its eight
        // neighbours; 5 adds 60 s only on timed levels; 6 refills the board and destroys nothing.
        if (b == 3) {
            grid[c][r].effectType = 1;
            hit[c][r] = bombFired = true;
        } else if (b == 5 && timeLimit > 0) {
            timeLimit += 60000;
        } else if (b == 6) {
            fill();
        }
        // Whatever was fired, the mode returns to playing and this booster's charge empties.
        boosterMode = 0;
        score += destroy(hit);
        charge[b] = 0;
        LevelProgress.score = score;
        play(b == 3 ? 4 : 3);
    }

    /**
     * sides holds the four orthogonal neighbours, around all eight.
     */
    private static final int[][] sides = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
    private static final int[][] around = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};

    private Gem at(int c, int r) {
        // null off the board, so neighbour loops need no bounds checks.
        return c < 0 || c > 7 || r < 0 || r > 7 ? null : grid[c][r];
    }

    // A burning gem that bursts destroys its neighbours, an electric one every gem of its colour;
    // walls break, ropes count down and sick gems heal next to an explosion. Returns the skull's points
    int explode(boolean[][] hit) {
        int points = 0;
        // Repeats passes while any hit gem still carries an effect; the effect is cleared before
        // it spreads so each special gem fires once, and specials reached by a blast fire on a
        // later pass. A burning gem (type 1) uses only the eight offsets of around, an electric
        // one (type 2) every cell of its colour. Colours, walls and skulls are hit, a skull for
        // 1000 points, while ropes tick down and sick gems heal.
        for (boolean again = true; again; ) {
            again = false;
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < 8; r++) {
                    Gem gem = grid[c][r];
                    if (!hit[c][r] || gem.effectType == 0) {
                        continue;
                    }
                    int type = gem.effectType;
                    gem.effectType = 0;
                    again = true;
                    for (int i = 0; i < 64; i++) {
                        int c2 = type == 1 ? c + around[i % 8][0] : i % 8, r2 = type == 1 ? r + around[i % 8][1] : i / 8;
                        Gem near = at(c2, r2);
                        if (near == null || hit[c2][r2] || type == 1 && i >= 8 || type == 2 && near.kind != gem.kind) {
                            continue;
                        }
                        if (near.kind < 8 || near.kind == 8 || near.kind == 13) {
                            hit[c2][r2] = true;
                            wallsBroken += near.kind == 8 ? 1 : 0;
                            if (near.kind == 13) {
                                points += 1000;
                                skullGone = true;
                            }
                        } else if (near.kind == 11) {
                            near.tickCountdown();
                        } else if (near.kind == 12) {
                            near.heal();
                        }
                    }
                }
            }
        }
        return points;
    }

    // Burst gems leave; the gems above fall and new ones come in from the top
    void collapse() {
        for (int i = 0; i < bursting.size(); i++) {
            Gem gem = (Gem) bursting.elementAt(i);
            grid[gem.column][gem.row] = null;
        }
        bursting.removeAllElements();
        // Fixed cells (no cell, wall, rope, ice) keep their place; the others fall past them
        for (int c = 0; c < 8; c++) {
            // bottom is the lowest cell a falling gem can take; gems move bottom-up past fixed
            // cells, so with rows 6 and 7 burst the gem at row 5 drops to row 7 and bottom becomes
            // 6.
            int bottom = 7;
            for (int r = 7; r >= 0; r--) {
                Gem gem = grid[c][r];
                if (fixed(gem)) {
                    continue;
                }
                while (fixed(grid[c][bottom])) {
                    --bottom;
                }
                if (gem != null) {
                    grid[c][r] = null;
                    grid[c][bottom] = gem;
                    gem.startDrop(bottom--, elapsed);
                }
            }
            // Every free cell left above bottom gets a new gem started at rows -1, -2 and so on,
            // so they drop in from above. From level index 7 a new gem is a skull with chance 1 in
            // 40, unless one is on the board or paid option 6 set noSkull.
            for (int r = bottom, above = -1; r >= 0; r--) {
                if (!fixed(grid[c][r])) {
                    boolean skull = !noSkull && LevelProgress.levelIndex() >= 7 && !onBoard(13) && ContentMidlet.randomInt(40) == 0;
                    Gem gem = new Gem(skull ? 13 : ContentMidlet.randomInt(level.gemKinds), c, above--);
                    grid[c][r] = gem;
                    gem.startDrop(r, elapsed);
                }
            }
        }
    }

    private int bottom(int c) {
        // The lowest row of the column that is not fixed.
        int r = 7;
        while (fixed(grid[c][r])) {
            --r;
        }
        return r;
    }

    // A rock or a skull at the bottom of its column leaves the board; the skull scores 1000
    boolean rocksLeave() {
        for (int c = 0; c < 8; c++) {
            // A leaving gem stays on the board as a burst until collapse removes it; the result is
            // true when anything is bursting.
            Gem gem = grid[c][bottom(c)];
            if (gem.kind == 13) {
                skullGone = true;
                score += 1000;
                LevelProgress.score = score;
                popups.addElement(new ScorePopup(1000, c, gem.row, elapsed));
            }
            if (gem.kind == 9 || gem.kind == 13) {
                gem.burstStart = elapsed;
                gem.burstEnd = elapsed + 600L;
                bursting.addElement(gem);
            }
        }
        return !bursting.isEmpty();
    }

    private boolean onBoard(int kind) {
        return count(kind) > 0;
    }

    private int count(int kind) {
        // Number of cells of the given kind.
        int n = 0;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // kind -1 counts the healthy colours
                n += kind == -1 ? (colourAt(c, r) != -1 ? 1 : 0) : grid[c][r] != null && grid[c][r].kind == kind ? 1 : 0;
            }
        }
        return n;
    }

    // A healthy gem next to a sick one falls sick; with none sick yet, any gem
    boolean infect() {
        // With no sick gem every coloured cell is a candidate, otherwise only coloured cells with
        // a sick orthogonal neighbour; one candidate chosen at random falls sick, and mostSick
        // keeps the peak for the "zachorować" task.
        Vector healthy = new Vector();
        boolean sick = onBoard(12);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                for (int i = 0; colourAt(c, r) != -1 && i < 4; i++) {
                    Gem near = at(c + sides[i][0], r + sides[i][1]);
                    if (!sick || near != null && near.kind == 12) {
                        healthy.addElement(grid[c][r]);
                        break;
                    }
                }
            }
        }
        if (healthy.isEmpty()) {
            return false;
        }
        ((Gem) healthy.elementAt(ContentMidlet.randomInt(healthy.size()))).infect();
        mostSick = Math.max(mostSick, count(12));
        return true;
    }

    private boolean busy() {
        // True while any gem reports an animation in progress.
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                if (grid[c][r] != null && grid[c][r].isBusy()) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean tasksDone() {
        // Once tasksPassed is bought every task is ticked. Otherwise task 0 is the score, a
        // "Zniszcz diamenty" task needs every counter at 0, and the rest go to taskDone; true only
        // when all are ticked.
        if (tasksPassed) {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = true;
            }
            return true;
        }
        checked[0] = score >= level.scoreToPass;
        boolean counted = true;
        for (int i = 0; i < counters.length; i++) {
            counted &= counters[i] == 0;
        }
        for (int i = 1; i < labels.length; i++) {
            checked[i] = labels[i].startsWith("Zniszcz diamenty") ? counted : taskDone(labels[i]);
        }
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) {
                return false;
            }
        }
        return true;
    }

    // The check of each task text of Texts.hints
    boolean taskDone(String task) {
        // number joins every digit of the text, so "ciąg 5" gives 5, while two separate numbers
        // run together. Keywords are tried in order and the first match decides; a text matching
        // none is never done, and a "murk" task needs 2 walls when it says "dwa", otherwise 6.
        int number = 0;
        for (int i = 0; i < task.length(); i++) {
            if (Character.isDigit(task.charAt(i))) {
                number = number * 10 + task.charAt(i) - '0';
            }
        }
        if (task.startsWith("Odpal")) {
            return bombFired;
        } else if (task.indexOf("zamianie") >= 0) {
            return bestSwapPoints >= number;
        } else if (task.indexOf("ciąg") >= 0) {
            return longestRun >= number;
        } else if (task.startsWith("Nie popełnij")) {
            return !mistake;
        } else if (task.indexOf("wybuchowych") >= 0) {
            return burningMade >= number;
        } else if (task.indexOf("murk") >= 0) {
            return wallsBroken >= (task.indexOf("dwa") >= 0 ? 2 : 6);
        } else if (task.indexOf("zachorować") >= 0) {
            return mostSick <= number;
        } else if (task.indexOf("czaszkę") >= 0 || task.indexOf("czaskę") >= 0) {
            return skullGone;
        } else if (task.indexOf("mnożnik") >= 0) {
            return bestMultiplier >= number;
        }
        return false;
    }

    // One step of the rules, when no gem moves
    void step() {
        if (game.currentDialog != null) {
            // a dialog is on its way in or out
            return;
        }
        // Nothing else happens until the first bursting gem's time is up; all of them are then
        // removed together.
        if (!bursting.isEmpty()) {
            if (((Gem) bursting.elementAt(0)).burstEnd <= elapsed) {
                collapse();
            }
            return;
        }
        // Moving gems, new lines and leaving rocks each end the step, so cascades settle before
        // any check below.
        if (busy() || burstMatches() > 0 || rocksLeave()) {
            return;
        }
        // The clock starts once the level's first tutorial is read
        boolean clock = levelStart != Long.MIN_VALUE;
        // The first step with the clock running schedules the first infection infectionDelay
        // ahead; later ones come every infectionInterval.
        if (clock && level.infectionInterval > 0 && nextInfection == Long.MIN_VALUE) {
            nextInfection = elapsed + level.infectionDelay;
        } else if (clock && level.infectionInterval > 0 && elapsed >= nextInfection) {
            nextInfection = elapsed + level.infectionInterval;
            infect();
        }
        // The stone on its column's lowest free row wins; the win goes through event 17 with
        // winToken, so onRefresh calls win.
        if (stone != null && stone.row == bottom(stone.column)) {
            over = true;
            game.postEvent(17, winToken);
        } else if (stone == null && tasksDone()) {
            stoneTime = elapsed;
            int c = 3;
            while (fixed(grid[c][0])) {
                c = c + 1 & 7;
            }
            stone = new Gem(10, c, -1);
            grid[c][0] = stone;
            stone.startDrop(0, elapsed);
            message = new AnimatedLabel(this, "Zsuń kamień na sam dół!");
            if (LevelProgress.levelIndex() == 0 && !BoardGameCanvas.talksSeen[2]) {
                showTutorial(2);
            }
            play(6);
        } else if (stone != null && !slowOffered && elapsed - stoneTime > 60000L) {
            slowOffered = true;
            game.queueDialog(24, null);
        } else if (clock && !poorOffered && timeLimit > 0 && elapsed - levelStart > timeLimit * 2 / 3 && score < level.scoreToPass / 3) {
            poorOffered = true;
            game.queueDialog(25, null);
        } else if (clock && timeLimit > 0 && elapsed - levelStart > timeLimit) {
            over = true;
            play(9);
            game.queueDialog(7, new Object[]{new Integer(level.timeLimit)});
        } else if (onBoard(12) && count(-1) == 0) {
            over = true;
            game.queueDialog(9, null);
        } else if (!hasMove() && boosterMode == 0) {
            over = true;
            game.queueDialog(backpack.isEmpty() ? 11 : 26, new Object[]{new Integer(onBoard(12) ? 1 : 0)});
        } else if (LevelProgress.levelIndex() == 6 && tutor == null && charge[3] == CHARGE && !BoardGameCanvas.talksSeen[9]) {
            showTutorial(9);
        }
    }

    // The render thread asks the event thread to leave the board
    public boolean onRefresh(Object event) {
        // Event 17 from step wins; a mascot notice marks its page seen, saves it with the game and
        // slides the mascot out.
        if (event == winToken) {
            win();
            return true;
        }
        if (event == MascotSprite.noticeEvent && tutor != null) {
            BoardGameCanvas.talksSeen[tutor.talkIndex] = true;
            game.saveGame("DIA2MYD");
            tutor.slideOut();
            return false;
        }
        return super.onRefresh(event);
    }

    private void nextTutorial() {
        // Shows the first unseen page listed for this level; paintContent calls this again when a
        // mascot leaves, so a level with two pages shows them in turn.
        for (int i = 0; i < tutorials.length; i++) {
            if (tutorials[i][0] == LevelProgress.levelIndex() && !BoardGameCanvas.talksSeen[tutorials[i][1]]) {
                showTutorial(tutorials[i][1]);
                return;
            }
        }
    }

    private void showTutorial(int page) {
        // The mascot box takes the lower right two thirds: width 240 and height 320 give x 80, y
        // 212, width 160 and height 90.
        tutor = new MascotSprite(owner, width - (width / 3 << 1), height / 3 << 1, width / 3 << 1,
                height / 3 - height / 20, new Integer(page), game.font);
    }

    // A page with no "next" icon waits for the player's move
    private boolean tutorWaits() {
        return tutor != null && tutor.noIconPages != null && tutor.noIconPages[tutor.pageIndex];
    }

    // A page that asks for FIRE moves on when a gem is picked, the others when a swap is made;
    // at the cell "(column,row)" that the page names, if it names one
    private void playerMoved(boolean fire, int c, int r) {
        // Coordinates are read as the single digits after "(" and after the comma, so a page
        // naming "(2,6)" moves on only for column 2, row 6.
        if (!tutorWaits()) {
            return;
        }
        String page = tutor.pages[tutor.pageIndex];
        int cell = page.indexOf('(');
        if ((page.indexOf("FIRE") >= 0) == fire
                && (cell < 0 || page.charAt(cell + 1) - '0' == c && page.charAt(cell + 3) - '0' == r)) {
            tutor.nextPage();
        }
    }

    private void win() {
        // The level time and the stone's screen position are left for screen 103.
        LevelProgress.elapsed = elapsed - levelStart;
        game.keyGemPosition[0] = boardX + stone.pixelX;
        game.keyGemPosition[1] = boardY + stone.pixelY;
        play(7);
        owner.slideDirection = 3;
        game.showScreen(103);
    }

    // The level is lost: where the loss goes back to a checkpoint, saving here is offered first
    private void lost() {
        // Reached when dialog 15 or 18 is refused or its payment fails.
        game.dismissDialog();
        if (BoardGameCanvas.saveEveryLevel || LevelProgress.isCheckpoint()) {
            lose();
        } else {
            game.showDialog(23, null);
        }
    }

    private void lose() {
        // Without saveEveryLevel LevelProgress goes back to the checkpoint; screen 102 follows.
        play(8);
        game.dismissDialog();
        if (!BoardGameCanvas.saveEveryLevel) {
            LevelProgress.rollBackLevel();
        }
        owner.slideDirection = 1;
        game.showScreen(102);
    }

    private void play(int sound) {
        // The index follows soundNames; the request is set under sounds.lock and wakeLock is
        // notified, and nothing happens with sound off.
        if (!BoardGameCanvas.isSoundOff()) {
            synchronized (sounds.lock) {
                sounds.requestedPlayer = sounds.players[sound];
                sounds.loopCount = 1;
            }
            synchronized (sounds.wakeLock) {
                sounds.wakeLock.notifyAll();
            }
        }
    }

    public void clearSelection() {
        picked = false;
    }

    public boolean onKey(int type, int key) {
        // The mascot takes keys unless its page waits for a move, and '#' always reaches it. Key
        // type 1 and keys after the level is decided are ignored.
        if (tutor != null && (!tutorWaits() || key == '#')) {
            return tutor.onKey(type, key);
        }
        if (type == 1 || over) {
            return false;
        }
        if (boosterMode == 1) {
            if (type == 0) {
                // While picking the backpack, every key press goes to the picker.
                pickBooster(key);
            }
            return false;
        }
        int direction = key == -1 ? 4 : key == -2 ? 8 : key == -3 ? 1 : key == -4 ? 2 : 0;
        // While choosing, left and right cycle the backpack with wrap: slot 0 of 3 plus left gives
        // (0 + 3 - 1) % 3 = 2. Up and down still move the cursor.
        if (boosterMode == 2 && (direction == 1 || direction == 2)) {
            if (type == 0) {
                slot = (slot + backpack.size() + (direction == 1 ? -1 : 1)) % backpack.size();
            }
        } else if (direction != 0) {
            // With a gem picked an arrow swaps it, but only while the board is idle; otherwise
            // arrows move the cursor, clamped to 0..7.
            if (picked && type == 0) {
                picked = false;
                if (bursting.isEmpty() && !busy()) {
                    swap(cursorX, cursorY, direction);
                }
            } else {
                cursorX = Math.min(7, Math.max(0, cursorX + (direction == 1 ? -1 : direction == 2 ? 1 : 0)));
                cursorY = Math.min(7, Math.max(0, cursorY + (direction == 4 ? -1 : direction == 8 ? 1 : 0)));
            }
        } else if (key == '0' && type == 0 && !backpack.isEmpty()) {
            // Key 0 toggles between playing and choosing a booster, and from aiming it returns to
            // playing.
            boosterMode = boosterMode == 0 ? 2 : 0;
            picked = false;
        } else if (key == -5 && type == 0 && boosterMode == 2) {
            chooseBooster();
        } else if (key == -5 && type == 0 && boosterMode == 3) {
            if (bursting.isEmpty() && !busy()) {
                fireBooster(booster(slot), cursorX, cursorY);
                playerMoved(true, cursorX, cursorY);
            }
        } else if (key == -5 && type == 0) {
            // FIRE picks a movable gem or drops the current pick.
            picked = !picked && movable(cursorX, cursorY);
            // only level 0's pages ask for a pick; the boosters' pages wait for their use
            if (picked && tutor != null && tutor.talkIndex == 1) {
                playerMoved(true, cursorX, cursorY);
            }
        } else if (key == -6 && type == 0) {
            showPauseMenu(0);
        } else if (key == -7 && type == 0) {
            // Before the hint is bought, key -7 offers it as dialog 0; afterwards the gem of a
            // possible move flashes when nothing is bursting.
            if (!BoardGameCanvas.hintActivated) {
                game.showDialog(0, null);
            } else if (hasMove() && bursting.isEmpty()) {
                hintGem().flashIfDue(elapsed, 0);
            }
        }
        return false;
    }

    // Key 0 then FIRE: a booster that is not charged offers the recharge, one with a target is aimed
    private void chooseBooster() {
        int b = booster(slot);
        // An uncharged booster drops back to playing and offers recharge dialog 19, unless a
        // mascot page waits, which then moves on. Targeted boosters 0, 3 and 4 go to aiming; the
        // rest fire at once when the board is idle.
        if (charge[b] < CHARGE) {
            boosterMode = 0;
            if (tutorWaits()) {
                // the bomb's first page: it must be charged first
                playerMoved(true, cursorX, cursorY);
            } else {
                game.showDialog(19, null);
            }
        } else if (b == 0 || b == 3 || b == 4) {
            boosterMode = 3;
        } else if (bursting.isEmpty() && !busy()) {
            fireBooster(b, cursorX, cursorY);
        }
    }

    // Before the level: the arrows pick a booster, FIRE puts it in the backpack or takes it out, GRAJ starts
    private void pickBooster(int key) {
        if (key == -3 || key == -4) {
            // Left adds 6 modulo 7, a step back with wrap. Key -6 (GRAJ) leaves the picker, which
            // lets paintContent start the clock. FIRE takes a booster out, offers a locked one as
            // dialog 5, adds an unlocked one while there is room, or else offers a new slot as
            // dialog 3.
            pickIndex = (pickIndex + (key == -3 ? 6 : 1)) % 7;
        } else if (key == -6) {
            boosterMode = 0;
        } else if (key == -5) {
            Integer b = new Integer(pickIndex);
            if (backpack.contains(b)) {
                backpack.removeElement(b);
            } else if (!LevelProgress.isBoosterUnlocked(pickIndex)) {
                game.showDialog(5, new Object[]{b});
            } else if (backpack.size() < LevelProgress.backpackSlots()) {
                backpack.addElement(b);
                playerMoved(true, cursorX, cursorY);
            } else if (LevelProgress.canAddBackpackSlot()) {
                game.showDialog(3, null);
            }
        }
    }

    private void showPauseMenu(int selected) {
        // The sound label in the shared Texts.menuLabels is set before the menu is built from it.
        Texts.menuLabels[3] = BoardGameCanvas.isSoundOff() ? "DŹWIĘK WYŁĄCZONY" : "DŹWIĘK WŁĄCZONY";
        owner.setOverlay(pauseMenu = ChoiceDialog.createLayout(owner, 27, -1, -1, null, Texts.menuLabels, selected));
    }

    public void onDialogAnswered(Object event) {
        // Pause menu answers: 1 restarts the level, 2 shows the task list, 3 toggles sound and
        // reopens the menu on the same item, 4 goes to screen 3; 0 only closes it.
        if (pauseMenu != null && owner.overlay == pauseMenu) {
            int selected = pauseMenu.getSelectedIndex();
            pauseMenu = null;
            owner.setOverlay(GameScreen.NO_OVERLAY);
            switch (selected) {
                case 1:
                    startLevel();
                    break;
                case 2:
                    game.showDialog(17, null);
                    break;
                case 3:
                    game.toggleSound();
                    showPauseMenu(3);
                    break;
                case 4:
                    owner.slideDirection = 1;
                    game.showScreen(3);
                    break;
            }
            return;
        }
        if (game.currentDialog == null) {
            return;
        }
        int selected = game.currentDialog.getSelectedIndex();
        int kind = game.currentDialog.kind;
        // The paid option of each offer: hint, slot, booster, extra time, shuffle, antidote, pathologist,
        // recharge, saving, stone, tasks
        int option = kind == 0 ? 0 : kind == 3 ? 1 : kind == 5 ? 2 : kind == 7 ? 3 : kind == 11 || kind == 26 ? 5 : kind == 9 ? 4
                : kind == 13 ? 6 : kind == 19 ? 9 : kind == 23 ? 10 : kind == 24 ? 11
                : kind == 15 || kind == 18 || kind == 25 ? 7 : kind == 17 ? 8 : -1;
        // Button 0 of an offer buys its option; offerKind keeps the dialog so onSmsSent can take
        // the refusal path if the payment fails.
        if (selected == 0 && option != -1) {
            offerKind = kind;
            game.chooseOption(option);
        } else if (kind == 26) {
            // "Dopalacze": no move left, but a booster may make one
            game.dismissDialog();
            over = false;
            boosterMode = 2;
        } else if (kind == 7 || kind == 11 || kind == 9) {
            game.dismissDialog();
            game.showDialog(15, null);
        } else if (kind == 15 || kind == 18) {
            lost();
        } else if (kind == 22 || kind == 23) {
            lose();
        } else {
            game.dismissDialog();
        }
    }

    // The answer of a paid option: what it grants is saved, and its success dialog shown
    public void onSmsSent(boolean sent) {
        // messageType selects what to grant; over is cleared so play resumes, though option 10
        // sets it again. Every granted option is saved with the game, and every case but 11 shows
        // its success dialog.
        int option = BoardGameCanvas.messageType;
        game.dismissDialog();
        if (sent) {
            over = false;
            int success = -1;
            switch (option) {
                case 0:
                    BoardGameCanvas.hintActivated = true;
                    success = 2;
                    break;
                case 1:
                    ++BoardGameCanvas.extraBackpackSlots;
                    success = 4;
                    break;
                case 2:
                    BoardGameCanvas.unlockedBoosters[game.selectedBooster] = true;
                    success = 6;
                    break;
                case 3:
                    timeLimit += level.timeLimit / 2;
                    success = 8;
                    break;
                case 4:
                case 6:
                    // Every gem heals; option 6 also turns skulls into random colours and stops
                    // new ones.
                    for (int c = 0; c < 8; c++) {
                        for (int r = 0; r < 8; r++) {
                            Gem gem = grid[c][r];
                            gem.heal();
                            if (option == 6 && gem.kind == 13) {
                                gem.setKind(ContentMidlet.randomInt(level.gemKinds));
                            }
                        }
                    }
                    noSkull |= option == 6;
                    success = option == 4 ? 10 : 14;
                    break;
                case 5:
                    fill();
                    success = 12;
                    break;
                case 7:
                case 8:
                    tasksPassed = true;
                    success = 16;
                    break;
                case 9:
                    charge[booster(slot)] = CHARGE;
                    success = 20;
                    break;
                case 10:
                    // the level is lost, but no longer goes back to the checkpoint
                    BoardGameCanvas.saveEveryLevel = over = true;
                    LevelProgress.saveProgress(game);
                    success = 22;
                    break;
                case 11:
                    // Every cell under the stone down to the lowest free row bursts now, so the
                    // next step collapses them and the stone falls.
                    for (int r = stone.row + 1; r <= bottom(stone.column); r++) {
                        grid[stone.column][r].burstEnd = elapsed;
                        bursting.addElement(grid[stone.column][r]);
                    }
                    break;
            }
            game.saveGame("DIA2MYD");
            if (success != -1) {
                game.showDialog(success, new Object[]{new Integer(level.timeLimit)});
            }
        } else if (offerKind == 7 || offerKind == 11 || offerKind == 9 || offerKind == 26) {
            game.showDialog(15, null);
        } else if (offerKind == 15 || offerKind == 18) {
            lost();
        } else if (offerKind == 23) {
            lose();
        }
    }

    private void drawBooster(int b, int x, int y, int color) {
        // A 16 x 16 square showing the first letter of the booster's name.
        graphics.setColor(color);
        graphics.fillRect(x, y, 16, 16);
        game.font.drawString(graphics, Texts.specialNames[b].substring(0, 1), x + 8, y + 1, 2);
    }

    // Every booster: in the backpack, available, or not yet; the chosen one's name and effect below
    private void drawBackpackPicker(BitmapFont font) {
        graphics.setColor(0x000000);
        graphics.fillRect(boardX, 40, 8 * Gem.cellSize, 150);
        font.drawString(graphics, "PLECAK " + backpack.size() + "/" + LevelProgress.backpackSlots(), width >> 1, 46, 2);
        for (int i = 0, x = boardX + 8; i < 7; i++, x += 30) {
            // Gold in the backpack, grey-blue when unlocked, dark when locked; icons 30 px apart.
            drawBooster(i, x, 68, backpack.contains(new Integer(i)) ? 0xC09020 : LevelProgress.isBoosterUnlocked(i) ? 0x506070 : 0x303030);
            if (i == pickIndex) {
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(x - 2, 66, 19, 19);
            }
        }
        // The chosen booster's name and description, wrapped to the board's width less 8 px.
        String[] lines = SelectionPanel.wrapText(8 * Gem.cellSize - 8, Texts.specialNames[pickIndex] + ": " + Texts.specialDescriptions[pickIndex], font);
        for (int i = 0; i < lines.length; i++) {
            font.drawString(graphics, lines[i], boardX + 4, 98 + i * (font.imageHeight + 2), 0);
        }
    }

    public int panelColor() {
        return 0x2B2F2D;
    }

    public void drawPanel(int color, int w, int h) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, w, h);
    }

    public boolean paintContent() {
        // The clock starts on the first frame with no mascot and no picker, so tutorials and
        // booster picking use no level time.
        if (levelStart == Long.MIN_VALUE && tutor == null && boosterMode != 1) {
            levelStart = elapsed;
        }
        // The rules advance from painting: while the level runs, each frame updates
        // LevelProgress.elapsed and calls step.
        if (!over) {
            LevelProgress.elapsed = levelStart == Long.MIN_VALUE ? 0 : elapsed - levelStart;
            step();
        }
        int cell = Gem.cellSize;
        graphics.setColor(0x101820);
        graphics.fillRect(0, 0, width, height);
        saveClip();
        graphics.translate(boardX, boardY);
        graphics.clipRect(0, 0, 8 * cell, 8 * cell);
        graphics.setColor(0x1C2A38);
        graphics.fillRect(0, 0, 8 * cell, 8 * cell);
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                if (grid[c][r] != null) {
                    grid[c][r].draw(graphics, elapsed);
                }
            }
        }
        if (tutor != null && tutor.talkIndex == 1 && tutor.pageIndex >= 2 && tutor.pageIndex <= 4) {
            // page 1: the red gem to move blinks
            grid[2][3].flashIfDue(elapsed, 600);
        }
        // Yellow while a gem is picked, with a second inner frame, red while aiming a booster,
        // white otherwise.
        graphics.setColor(picked ? 0xFFE040 : boosterMode == 3 ? 0xFF4040 : 0xFFFFFF);
        graphics.drawRect(cursorX * cell, cursorY * cell, cell - 1, cell - 1);
        if (picked) {
            graphics.drawRect(cursorX * cell + 1, cursorY * cell + 1, cell - 3, cell - 3);
        }
        // Walking backwards lets expired popups be removed without skipping the next one.
        for (int i = popups.size() - 1; i >= 0; i--) {
            ScorePopup popup = (ScorePopup) popups.elementAt(i);
            if (popup.expireAt < elapsed) {
                popups.removeElementAt(i);
            } else {
                popup.draw(graphics, elapsed);
            }
        }
        restoreClip();
        // Under the board: points still needed, the time bar, the multiplier
        BitmapFont font = game.font;
        int y = boardY + 8 * cell + 4;
        font.drawString(graphics, String.valueOf(Math.max(0, level.scoreToPass - score)), boardX, y, 0);
        font.drawString(graphics, "x" + multiplier, boardX + 8 * cell, y, 1);
        // The bar shrinks with the time left and turns red under 30 s: a limit of 120000 ms with
        // 60000 ms left on a 192-pixel board draws 96 pixels.
        if (timeLimit > 0) {
            int left = Math.max(0, timeLimit - (int) LevelProgress.elapsed);
            graphics.setColor(0x404040);
            graphics.fillRect(boardX, y + font.imageHeight + 6, 8 * cell, 8);
            graphics.setColor(left < 30000 ? 0xD62828 : 0x2A9D3F);
            graphics.fillRect(boardX, y + font.imageHeight + 6, 8 * cell * left / timeLimit, 8);
        }
        // The backpack: each booster's icon, and under it the charge in its slot's colour
        for (int i = 0, x = width - 20 * backpack.size() >> 1; i < backpack.size(); i++, x += 20) {
            drawBooster(booster(i), x, y - 1, boosterMode == 2 && slot == i ? 0xFFFFFF : 0x506070);
            if (charge[booster(i)] > 0) {
                graphics.drawRegion(Gem.gemFrames[i % level.gemKinds], 2, cell / 2, 16 * charge[booster(i)] / CHARGE, 3, 0, x, y + 16, 20);
            }
        }
        if (boosterMode == 1) {
            drawBackpackPicker(font);
        }
        font.drawString(graphics, boosterMode == 1 ? "GRAJ" : "PAUZA", boardX, height - font.imageHeight - 2, 0);
        font.drawString(graphics, "HINT", boardX + 8 * cell, height - font.imageHeight - 2, 1);
        // Only colours with a counter target get an icon and count, 42 px apart.
        for (int i = 0, x = boardX, counterY = height - 2 * font.imageHeight - 4; i < counters.length; i++) {
            if (level.initialBonus != null && level.initialBonus[i] > 0) {
                graphics.drawRegion(Gem.gemFrames[i], cell / 4, cell / 4, cell / 2, cell / 2, 0, x, counterY, 20);
                font.drawString(graphics, String.valueOf(counters[i]), x + cell / 2 + 2, counterY, 0);
                x += 42;
            }
        }
        if (message != null) {
            message.render(graphics, elapsed);
            if (message.isFinished()) {
                message = null;
            }
        }
        if (tutor != null) {
            tutor.dirty = true;
            tutor.render(graphics, elapsed);
            // A finished mascot is released and the next unseen page for the level, if any,
            // follows.
            if (tutor.isFinished()) {
                tutor.release();
                tutor = null;
                nextTutorial();
            }
        }
        return true;
    }
}

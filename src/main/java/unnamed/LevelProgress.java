/*
 * Holds the player's position (world, level), score and elapsed time as static state, plus the
 * rules derived from them. These rules cover checkpoint levels within a 15-level world, the star
 * rating, unlock thresholds for boosters and the bonus, and backpack slot counts. advance moves to
 * the next level and then calls saveProgress. saveProgress records the position and writes it
 * through the canvas only at a checkpoint, or on every level when saveEveryLevel is set, and only
 * when the position changed.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

import pl.calmetix.diament2.BoardGameCanvas;

public final class LevelProgress {
    /**
     * These are checkpoint levels within a world, and every loop here assumes exactly four
     * entries.
     */
    private static int[] checkpoints = {0, 3, 7, 11};

    public static int world;
    public static int level;
    public static int score;
    public static long elapsed;

    public static boolean isCheckpoint() {
        for (int i = 0; i < 4; ++i) {
            if (checkpoints[i] == level) {
                return true;
            }
        }
        return false;
    }

    /**
     * This counts levels to the first checkpoint above the current one, falling back to the end of
     * the world. For example, level 8 gives 11-8 = 3, and level 12 gives 15-12 = 3.
     */
    public static int stepsToCheckpoint() {
        for (int i = 0; i < 4; ++i) {
            if (checkpoints[i] - level > 0) {
                return checkpoints[i] - level;
            }
        }
        return 15 - level;
    }

    /**
     * When no checkpoint lies above the level, the result wraps to checkpoints[0].
     */
    public static int nextCheckpoint() {
        if (BoardGameCanvas.saveEveryLevel) {
            return level;
        }
        for (int i = 0; i < 4; ++i) {
            if (checkpoints[i] - level > 0) {
                return checkpoints[i];
            }
        }
        return checkpoints[0];
    }

    /**
     * This returns the checkpoint at or below the level, for example 3 for level 5 and 11 for
     * level 12. For levels 0 to 14, the first match is at index 1 or later because checkpoints[0]
     * is 0, so i - 1 stays in range.
     */
    public static int prevCheckpoint() {
        if (BoardGameCanvas.saveEveryLevel) {
            return level;
        }
        for (int i = 0; i < 4; ++i) {
            if (checkpoints[i] - level > 0) {
                return checkpoints[i - 1];
            }
        }
        return checkpoints[3];
    }

    /**
     * This uses the same search as prevCheckpoint but writes the result into level, and it ignores
     * saveEveryLevel.
     */
    public static void rollBackLevel() {
        for (int i = 0; i < 4; ++i) {
            if (checkpoints[i] - level > 0) {
                level = checkpoints[i - 1];
                return;
            }
        }
        level = checkpoints[3];
    }

    /**
     * The first three levels of world 0 always give 5. Otherwise, time used under 50%, 70% or 90%
     * of the limit gives 3, 2 or 1 stars. Absolute score above 80% or 60% of scoreToPass adds 2 or
     * 1. For example, 40 of 100 s with 700 of 1000 points gives 3 + 1 = 4.
     */
    public static int starCount() {
        if (world == 0 && level < 3) {
            return 5;
        }
        int stars = 0;
        float ratio;
        if ((ratio = (float) elapsed / LevelTable.LEVELS[world][level].timeLimit) < 0.5) {
            stars = 3;
        } else if (ratio < 0.7) {
            stars = 2;
        } else if (ratio < 0.9) {
            stars = 1;
        }
        float scoreRatio;
        if ((scoreRatio = (float) Math.abs(score) / LevelTable.LEVELS[world][level].scoreToPass) > 0.8) {
            stars += 2;
        } else if (scoreRatio > 0.6) {
            stars += 1;
        }
        return stars;
    }

    /**
     * Each world has 15 levels, so world 2 level 4 gives 34.
     */
    public static int levelIndex() {
        return world * 15 + level;
    }

    /**
     * Level 14 rolls over to level 0 of the next world, and world 5 wraps back to world 0 level 0,
     * which gives six worlds.
     */
    public static void advance(BoardGameCanvas bgc) {
        if (++level > 14) {
            level = 0;
            if (++world > 5) {
                level = world = 0;
            }
        }
        saveProgress(bgc);
    }

    public static void saveProgress(BoardGameCanvas bgc) {
        if (BoardGameCanvas.saveEveryLevel || isCheckpoint()) {
            // The saved position is updated even when bgc is null. Only the store write needs the
            // canvas.
            if (BoardGameCanvas.savedWorld != world || BoardGameCanvas.savedLevel != level) {
                BoardGameCanvas.savedWorld = world;
                BoardGameCanvas.savedLevel = level;
                if (bgc != null) {
                    try {
                        bgc.saveState("DIA2MYD");
                    } catch (RecordStoreException e) {
                        bgc.handleStoreError(e);
                    }
                }
            }
        }
    }

    /**
     * For example, world 0 level 0 gives continents[0] + " 1 - " + countries[0][0].
     */
    public static String levelTitle() {
        return new StringBuffer().append(Texts.continents[world]).append(" ").append(level + 1).append(" - ").append(Texts.countries[world][level]).toString();
    }

    /**
     * This is true from world 0 level 8 onward.
     */
    public static boolean isBonusUnlocked() {
        if (world == 0 && level < 8) {
            return false;
        }
        return true;
    }

    /**
     * A booster counts as unlocked when progress passes its threshold or when its unlockedBoosters
     * flag is set. For example, case 0 opens at world 1 level 5, and case 6 opens at world 4 level
     * 1. An index outside 0 to 6 depends on the flag alone.
     */
    public static boolean isBoosterUnlocked(int i) {
        boolean done = false;
        switch (i) {
            case 0:
                if (world > 1 || world == 1 && level > 4) {
                    done = true;
                }
                break;
            case 1:
                if (world > 0) {
                    done = true;
                }
                break;
            case 2:
                if (levelIndex() >= 8) {
                    done = true;
                }
                break;
            case 3:
                if (levelIndex() >= 6) {
                    done = true;
                }
                break;
            case 4:
                if (world > 2) {
                    done = true;
                }
                break;
            case 5:
                if (world > 1) {
                    done = true;
                }
                break;
            case 6:
                if (world > 3 && (world != 4 || level != 0)) {
                    done = true;
                }
                break;
        }
        if (!done && !BoardGameCanvas.unlockedBoosters[i]) {
            return false;
        }
        return true;
    }

    /**
     * This starts at 1 and adds 1 at level indices 14, 31 and 47, then adds extraBackpackSlots.
     * For example, index 31 with no extras gives 3.
     */
    public static int backpackSlots() {
        int rate = 1;
        int k;
        if ((k = levelIndex()) >= 14) {
            ++rate;
        }
        if (k >= 31) {
            ++rate;
        }
        if (k >= 47) {
            ++rate;
        }
        rate += BoardGameCanvas.extraBackpackSlots;
        return rate;
    }

    /**
     * This is false only for world 0 levels 0, 2 and 3.
     */
    public static boolean showsTaskListAtStart() {
        if (world == 0 && level < 4 && level != 1) {
            return false;
        }
        return true;
    }

    public static int countUnlockedBoosters() {
        int count = 0;
        for (int i = 0; i < 7; ++i) {
            if (isBoosterUnlocked(i)) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Another slot is allowed only while slots stay below 4 and below the number of unlocked
     * boosters.
     */
    public static boolean canAddBackpackSlot() {
        int rate;
        if ((rate = backpackSlots()) < 4 && rate < countUnlockedBoosters()) {
            return true;
        }
        return false;
    }
}

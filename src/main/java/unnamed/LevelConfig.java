/*
 * Holds the data for one level and also provides a static series approximation of arcsine.
 */
package unnamed;

public final class LevelConfig {
    public int gemKinds;
    public long infectionInterval;
    public int infectionDelay, timeLimit;
    public int[][] blocked, walls, pieces, holes, targets;
    public int[] initialBonus;
    public int scoreToPass;

    public LevelConfig(int gemKinds, int timeLimit, long infectionInterval, int infectionDelay,
            int[][] blocked, int[][] walls, int[][] pieces, int[][] holes, int[][] targets, int[] initialBonus, int scoreToPass) {
        this.gemKinds = gemKinds;
        this.timeLimit = timeLimit;
        this.infectionInterval = infectionInterval;
        this.infectionDelay = infectionDelay;
        this.blocked = blocked;
        this.walls = walls;
        this.pieces = pieces;
        this.holes = holes;
        this.targets = targets;
        this.initialBonus = initialBonus;
        this.scoreToPass = scoreToPass;
    }

    /** Arcsine approximated by the first 20 terms of its Taylor series. */
    public static float asin(float x) {
        // p accumulates (2i)!·x^(2i+1) and k accumulates 4^i·(i!)², so each term is p/(k·(2i+1)).
        double sum = 0, p = x, k = 1, x2 = x * x;
        for (int i = 0; i < 20; i++) {
            if (i > 0)
                p *= ((i << 1) * ((i << 1) - 1)) * x2;
            if (i > 0)
                k *= 4;
            if (i > 1)
                k *= i * i;
            // For x = 0.5 the first two terms are 0.5 and 0.25/(4·3) ≈ 0.0208.
            sum += p / (k * ((i << 1) + 1));
        }
        return (float) sum;
    }
}

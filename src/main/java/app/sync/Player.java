package app.sync;

import java.util.Random;

/**
 * One bowler and the score sheet that the canvas fills: 21 roll marks (two per frame, three in the tenth) and
 * the running score of frames 1..10. A CPU player also chooses its own throws.
 */
public final class Player {
    public static String[] avatarNames = {"MAX", "LOLA", "TONY", "KATE", "BRUNO"};
    private static final Random random = new Random();
    public int avatar;
    public boolean human;
    public String label;
    public boolean firstBall = true;
    public int rollIndex = 0;
    public int frame = 1;
    public int strikes = 0;
    public int total = 0;
    /**
     * An empty string marks a roll not yet made. frameScores is indexed by frame 1..10; index 0 is
     * never written by frame numbers starting at 1.
     */
    public String[] rollValues = new String[21];
    public int[] frameScores = new int[11];

    public Player(int avatar, boolean human) {
        this.avatar = avatar;
        this.human = human;
        label = avatarNames[avatar];
        for (int i = 0; i < rollValues.length; i++) {
            rollValues[i] = "";
        }
    }

    public String rollAt(int index) {
        return rollValues[index];
    }

    public void setRoll(int index, String mark) {
        rollValues[index] = mark;
    }

    public void setFrame(int frame, int score) {
        frameScores[frame] = score;
    }

    public void advance(int rolls) {
        rollIndex += rolls;
    }

    // the CPU's throw: aim, power and spin, steadier at higher levels and later rounds
    public void chooseThrow() {
        int skill = BowlingCanvas.difficulty * 2 + BowlingCanvas.tournamentRound;
        // For example, difficulty 2 and round 2 give skill 6 and spread 3. The aim is then
        // 267..273 and the power 4700..5199.
        int spread = 6 - skill / 2;
        // abs of nextInt() % n lies in 0..n-1, so the aim lies within spread of 270.
        BowlingCanvas.aimAngle = 270 + Math.abs(random.nextInt() % (2 * spread + 1)) - spread;
        BowlingCanvas.throwPower = 3800 + skill * 100 + Math.abs(random.nextInt() % 500);
        // The lateral speed lies in -4..4.
        BowlingCanvas.lateralSpeed = Math.abs(random.nextInt() % 9) - 4;
    }
}

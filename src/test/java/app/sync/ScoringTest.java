package app.sync;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The score sheet's rules, ball by ball through the canvas's own recordThrow, on a canvas of its own. */
public class ScoringTest {
    /** Bowls the balls (pins knocked down by each) as the canvas counts them and returns the sheet. */
    private static Player bowl(int... balls) throws Exception {
        // a second canvas beside the game's (the emulator must be up to make one)
        BowlingCanvas canvas = new BowlingCanvas(BowlingCanvas.midlet, true);
        Player player = new Player(0, true);
        Field players = BowlingCanvas.class.getDeclaredField("players");
        players.setAccessible(true);
        // Slot 0 is unused. recordThrow scores the sheet in slot 1, which currentPlayer names.
        players.set(canvas, new Player[] {null, player, new Player(1, false)});
        canvas.currentPlayer = 1;
        Method recordThrow = BowlingCanvas.class.getDeclaredMethod("recordThrow");
        recordThrow.setAccessible(true);
        for (int pins : balls) {
            // the first ball of a frame counts from zero, the second adds to the frame's pins
            canvas.rollPins = player.firstBall ? pins : canvas.rollPins + pins;
            // hitCount is this ball's pins and rollPins the frame's pins so far: 7 then 3 gives 7,
            // then 10.
            canvas.hitCount = pins;
            recordThrow.invoke(canvas);
        }
        // Each game here must reach 21, even with 12 balls, because each strike in frames 1 to 9
        // also fills its second slot.
        assertEquals("balls left in the game", 21, player.rollIndex);
        return player;
    }

    private static int[] repeat(int times, int... balls) {
        int[] all = new int[times * balls.length];
        for (int i = 0; i < all.length; i++) {
            all[i] = balls[i % balls.length];
        }
        return all;
    }

    private static int[] join(int[] first, int... rest) {
        int[] all = java.util.Arrays.copyOf(first, first.length + rest.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    private static void assertGame(String marks, int[] frames, Player player) {
        assertEquals(marks, String.join("", player.rollValues));
        // frameScores has 11 entries with index 0 left at 0. Entries 1 to 10 hold running totals.
        int[] expected = new int[11];
        System.arraycopy(frames, 0, expected, 1, 10);
        assertArrayEquals(marks, expected, player.frameScores);
        assertEquals(marks, frames[9], player.total);
    }

    private static int[] steps(int step) {
        int[] frames = new int[10];
        for (int i = 0; i < 10; i++) {
            // Running totals for equal frames: steps(30) gives 30, 60 and so on up to 300.
            frames[i] = step * (i + 1);
        }
        return frames;
    }

    @Test
    public void strikesAndSparesEarnTheirBonusesTheTenthItsExtraBalls() throws Exception {
        GameHost.start();
        // Per frame, twelve strikes give 30, 21 fives give 15 (a spare plus 5), and nine with a
        // miss gives 9. In the mixed game, frame 1 is 10 + 7 + 3 = 20, frame 9 takes the tenth's
        // two strikes for 30, and the tenth is 10 + 10 + 7 = 27, for 191 in all. In the last game,
        // 10 + 3 + 4 = 17, with "34" shown as no spare.
        assertGame("X X X X X X X X X XXX", steps(30), bowl(repeat(12, 10)));
        assertGame("5/5/5/5/5/5/5/5/5/5/5", steps(15), bowl(repeat(21, 5)));
        assertGame("90909090909090909090", steps(9), bowl(repeat(10, 9, 0)));
        // double, turkey, strike then spare, spare then open; tenth: strike, strike and 7
        assertGame("X 7/90X X X 8100X XX7", new int[] {20, 39, 48, 78, 106, 125, 134, 134, 164, 191},
                bowl(10, 7, 3, 9, 0, 10, 10, 10, 8, 1, 0, 0, 10, 10, 10, 7));
        // a strike in the ninth, a spare in the tenth and its bonus ball
        assertGame("0000000000000000X 5/X", new int[] {0, 0, 0, 0, 0, 0, 0, 0, 20, 40},
                bowl(join(repeat(16, 0), 10, 5, 5, 10)));
        // a strike in the tenth, then two balls that are no spare
        assertGame("000000000000000000X34", new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 17},
                bowl(join(repeat(18, 0), 10, 3, 4)));
    }
}

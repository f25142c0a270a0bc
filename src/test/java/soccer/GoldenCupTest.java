/*
 * Plays golden cup stages with matches shortened by matchTime 4, and checks the group table, the
 * bracket, the shoot-out result and what is saved to the SoccerRecord store. Each test gets a
 * fresh game at the main menu and reaches later stages by writing cup fields directly before the
 * game reads them. playMatch carries one match from the versus screen to the next menu or
 * shoot-out, tapping key 3 wherever the game waits and forcing a chosen score at full time. While
 * it polls, it also records in extraTimeSeen whether extra time ever ran. saved reads record 1 of
 * the store the game writes.
 */
package soccer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Job 7: the golden cup, with matches shortened to 4 s (half time after 2). */
public class GoldenCupTest {
    private GameDriver g;
    /**
     * Set by playMatch whenever a poll sees extraTimeActive, and never cleared; JUnit creates a
     * new instance for each test, so the value covers one test only.
     */
    private boolean extraTimeSeen;

    @Before
    public void openCupMenu() throws Exception {
        g = GameDriver.start();
        g.set("matchTime", (short) 4);
        g.toMainMenu();
    }

    private byte[] table(String name) {
        // Cloned so that a later change to the game's array cannot alter the snapshot, which the
        // before and after comparisons depend on.
        return ((byte[]) g.get(name)).clone();
    }

    private byte[] saved() throws Exception {
        // With false, the open fails if the game has not yet created the store.
        RecordStore store = RecordStore.openRecordStore("SoccerRecord", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Plays the match from the versus screen: 3 at kick-offs, breaks and the result screen. At the
     * full-time whistle the score is set to goalsA:goalsB unless goalsA is negative. Returns when a
     * menu or a shoot-out opens.
     */
    private void playMatch(int goalsA, int goalsB) throws Exception {
        // Key 0 is sent only after loadProgress reaches -1.
        g.waitFor("versus screen", () -> g.num("screenState") == 1 && g.num("loadProgress") == -1, 5000);
        g.tap(48);
        long end = System.currentTimeMillis() + 90000;
        while (g.num("screenState") != 6 && g.num("screenState") != 7) {
            assertTrue("match over in time", System.currentTimeMillis() < end);
            extraTimeSeen |= g.flag("extraTimeActive");
            // The score is written once, at the first poll that sees fullTime on screenState 3;
            // goalsA is then set to -1 so that later polls leave the score alone. A negative
            // goalsA from the caller skips this step entirely.
            if (goalsA >= 0 && g.flag("fullTime") && g.num("screenState") == 3) {
                g.set("goalsA", (byte) goalsA);
                g.set("goalsB", (byte) goalsB);
                goalsA = -1;
            }
            int phase = g.num("matchPhase");
            // Phases 0, 4 and 6 or above wait for key 3; in phases 1 to 3 and 5 the loop only lets
            // a frame pass.
            boolean waits = phase == 0 || phase == 4 || phase >= 6;
            if (g.num("screenState") == 3 && g.num("fadeState") == 0 && waits) {
                g.tap(51);
            } else {
                g.frames(1);
            }
        }
    }

    @Test
    public void groupMatchesAreRecordedAndTheTopTwoGoToTheBracket() throws Exception {
        g.choose(2); // golden cup
        g.choose(0); // new cup
        assertEquals(6, g.num("menuState"));
        g.tap(54); // next team
        int team = g.num("teamA");
        g.tap(53);
        g.waitFor("group table", () -> g.num("menuState") == 9, 5000);
        assertEquals(1, g.num("cupStage"));
        byte[] drawn = table("teamOrder");
        // Key 1 redraws the group at stage 1, and our team keeps slot 0 of teamOrder.
        g.tap(49); // draw the group again
        byte[] order = table("teamOrder");
        assertFalse(Arrays.equals(drawn, order));
        assertEquals(team, order[0]);

        g.tap(53);
        assertEquals(order[1], g.num("teamB"));
        playMatch(2, 1);
        g.waitFor("group table", () -> g.num("menuState") == 9, 5000);
        // Going by these asserts, the table has a four-byte row for each field: points from byte
        // 0, wins from 4, losses from 8, goals for from 16 and goals against from 20, with one
        // byte per group team.
        byte[] t = table("groupTable");
        assertEquals("3 points for our win", 3, t[0]);
        assertEquals("no points for team 1", 0, t[1]);
        assertEquals(1, t[4]); // our win
        assertEquals(1, t[9]); // team 1's loss
        assertEquals(2, t[16]);
        assertEquals(1, t[20]);
        assertEquals(1, t[17]);
        assertEquals(2, t[21]);
        assertTrue("teams 2 and 3 played too", t[2] + t[3] >= 2 && t[18] == t[23]);
        assertEquals(2, g.num("cupStage"));
        // Byte 5 of the saved record holds the cup stage, and bytes 42 to 65 hold the group table.
        byte[] record = saved();
        assertEquals(2, record[5]);
        assertArrayEquals(t, Arrays.copyOfRange(record, 42, 66));
        g.tap(49); // too late to redraw
        assertArrayEquals(order, table("teamOrder"));

        // arranged: the last group match, we have 3 points and team 3 has 6
        g.set("cupStage", (byte) 3);
        // This is the game's own array, not a copy, so these writes are what the next match result
        // is added to.
        byte[] points = (byte[]) g.get("groupTable");
        points[0] = 3;
        points[1] = 0;
        points[2] = 0;
        points[3] = 6;
        g.tap(53);
        assertEquals(order[3], g.num("teamB"));
        playMatch(1, 0);
        g.waitFor("bracket", () -> g.num("menuState") == 10, 5000);
        assertEquals(4, g.num("cupStage"));
        byte[] knockout = table("knockoutTeams");
        assertEquals(team, knockout[0]);
        assertEquals("runner-up", order[3], knockout[15]);
        // In the other seven four-team blocks of teamOrder, entries 1 and 2 fill the bracket in
        // pairs. For i = 1, order[9] and order[10] go to knockout slots 3 and 4.
        for (int i = 0; i < 7; i++) {
            assertEquals(order[i * 4 + 5], knockout[i * 2 + 1]);
            assertEquals(order[i * 4 + 6], knockout[i * 2 + 2]);
        }
        record = saved();
        assertEquals(4, record[5]);
        // The record's bytes 10 to 25 hold the 16 knockout teams.
        assertArrayEquals(knockout, Arrays.copyOfRange(record, 10, 26));
    }

    @Test
    public void aNewCupAfterBackingOutOfTheExhibitionListDrawsTheGroup() throws Exception {
        g.choose(0); // exhibition
        g.choose(2); // back
        g.choose(2); // golden cup
        g.choose(0); // new cup
        g.tap(53);
        g.waitFor("group table", () -> g.num("menuState") == 9, 5000);
        assertEquals(1, g.num("cupStage"));
    }

    @Test
    public void aDrawnFinalGoesToExtraTimeThenPenaltiesAndWinningItWinsTheCup() throws Exception {
        // arranged: a saved cup that has reached its final, team 3 against team 9
        g.set("cupStage", (byte) 7);
        g.set("finalTeams", new byte[] {3, 9});
        g.choose(2); // golden cup
        g.choose(0); // continue
        g.waitFor("bracket", () -> g.num("menuState") == 10, 5000);
        g.tap(53);
        assertEquals(3, g.num("teamA"));
        assertEquals(9, g.num("teamB"));

        // A goalsA of -1 leaves the score as played, and with no goals the draw leads to extra
        // time.
        playMatch(-1, 0); // no goals in 4 s
        assertTrue("extra time after a draw", extraTimeSeen);
        g.waitFor("shoot-out", () -> g.num("screenState") == 7, 10000);
        assertTrue(g.flag("cupShootout"));

        g.waitFor("our kick", () -> g.num("penaltyState") == 0, 5000);
        g.tap(53);
        g.waitFor("kick decided", () -> g.num("penaltyState") >= 2, 10000);
        // Written in place after the kick is decided but before penaltyState reaches 4, so the
        // game settles the shoot-out from these counts.
        byte[] c = (byte[]) g.get("penaltyCounts");
        c[0] = 9; // arranged: that was the tenth kick, and we won the shoot-out 5-3
        c[1] = 5;
        c[2] = 3;
        g.waitFor("final score", () -> g.num("penaltyState") == 4, 5000);
        g.tap(48);
        g.waitFor("cup won", () -> g.num("menuState") == 11, 5000);
        // Winning resets the stage to 0 both in the game and in byte 5 of the saved record.
        assertEquals(0, g.num("cupStage"));
        assertEquals(0, saved()[5]);
        g.tap(48);
        g.waitFor("title", () -> g.num("menuState") == 0, 5000);
    }
}

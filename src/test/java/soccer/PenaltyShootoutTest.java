package soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Job 5: the penalty shoot-out from the exhibition menu. */
public class PenaltyShootoutTest {
    private GameDriver g;

    @Before
    public void openShootOut() throws Exception {
        g = GameDriver.start();
        g.toMainMenu();
        g.choose(0); // exhibition
        g.choose(1); // penalty
        g.waitFor("shoot-out", () -> g.num("screenState") == 7, 10000);
    }

    private byte[] counts() {
        return (byte[]) g.get("penaltyCounts");
    }

    /** Our kick: a number key held for a while, then released. */
    private void shoot(int key) throws Exception {
        g.waitFor("our kick", () -> !g.flag("versusCpu") && g.num("penaltyState") == 0, 5000);
        g.press(key);
        g.frames(6);
        g.release(key);
        g.waitFor("the shot", () -> g.flag("ballKicked"), 2000);
    }

    /** Waits until the kick in the given slot is scored or saved, checks its record, returns true on a goal. */
    private boolean result(int slot) throws Exception {
        g.waitFor("kick " + slot + " decided", () -> g.num("penaltyState") == 2 || g.num("penaltyState") == 3, 10000);
        boolean goal = g.num("penaltyState") == 2;
        assertEquals(slot, counts()[0]);
        assertEquals(goal ? 1 : 2, ((byte[]) g.get("penaltyResults"))[slot]);
        return goal;
    }

    @Test
    public void numberKeysShootAndDive() throws Exception {
        shoot(51); // 3: top right
        assertEquals(3, g.num("shotDir"));
        assertEquals("a long press is a hard shot", 8, g.num("maxSteps"));
        boolean goal = result(0);
        // a hard shot away from the middle is only stopped by going wide
        assertEquals(!g.flag("shotMissed"), goal);
        assertEquals(goal ? 1 : 0, counts()[1]);

        g.waitFor("CPU's kick", () -> g.flag("versusCpu") && g.num("penaltyState") == 1, 5000);
        g.tap(49); // dive top left
        assertEquals(1, g.num("keeperDir"));
        boolean cpuGoal = result(1);
        boolean saved = g.flag("shotMissed") || g.num("shotDir") == 1 && g.num("maxSteps") == 13;
        assertEquals(!saved, cpuGoal);
        assertEquals(cpuGoal ? 1 : 0, counts()[2]);
    }

    @Test
    public void tenKicksDecideAndALevelScoreGoesToSuddenDeath() throws Exception {
        shoot(53);
        result(0);
        // arranged: that was the tenth kick and it left the score level at 3-3
        byte[] c = counts();
        c[0] = 9;
        c[1] = 3;
        c[2] = 3;
        g.waitFor("next kick", () -> g.flag("versusCpu"), 5000);
        assertEquals("sudden death takes slots 8 and 9 again", 8, counts()[0]);
        assertEquals(1, g.num("penaltyState"));

        result(8); // the CPU's sudden-death kick
        g.waitFor("our kick", () -> !g.flag("versusCpu") && g.num("penaltyState") == 0, 5000);
        c = counts();
        c[1] = 5; // arranged: we lead 5-3 before our kick in slot 9, so the pair cannot end level
        c[2] = 3;
        shoot(52);
        result(9);
        g.waitFor("final score", () -> g.num("penaltyState") == 4, 5000);
        assertEquals(10, counts()[0]);
        assertTrue(counts()[1] > counts()[2]);

        g.tap(55); // any key
        g.waitFor("title", () -> g.num("screenState") == 6 && g.num("menuState") == 0, 5000);
    }
}

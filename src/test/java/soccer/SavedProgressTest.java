/*
 * Checks that settings and cup progress survive an exit and a fresh start of the emulator. Each
 * test drives one game to a change, makes it exit, then starts a second driver and reads the same
 * state back. ended waits until the first game has really stopped before the second one starts.
 * Both tests use the one record-store directory, which is set once for the class.
 */
package soccer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 9, 12 and 13: settings, exit, and the progress kept in the file record store "SoccerRecord"
 * across a restart of the emulator.
 */
public class SavedProgressTest {

    @BeforeClass
    public static void recordStoreHome() throws Exception {
        // Set before any driver starts, so every game in this class reads and writes a new, empty
        // temporary home.
        System.setProperty("user.home", Files.createTempDirectory("soccer-rms").toString());
    }

    static GameDriver start() throws Exception {
        GameDriver game = GameDriver.start("--rms", "file");
        game.toMainMenu();
        return game;
    }

    /** Waits for the MIDlet to end: the exit screen, and no more frames. */
    static void ended(GameDriver game) throws Exception {
        game.waitFor("exit", () -> game.num("screenState") == 5, 5000);
        // The game counts as stopped once its frame number stays the same across a 300 ms sleep.
        game.waitFor("the game's thread to end", () -> {
            long frame = game.frame();
            Thread.sleep(300);
            return game.frame() == frame;
        }, 5000);
    }

    @Test
    public void settingsChangeAndComeBackAfterExitAndRestart() throws Exception {
        GameDriver game = start();
        game.choose(4);
        game.taps(53, 56, 53, 53, 56, 53);
        assertEquals(2, game.num("difficulty"));
        assertEquals(600, game.num("matchTime"));
        assertEquals(1, game.num("muted"));
        game.taps(56, 53);
        game.waitFor("main menu", () -> game.num("menuState") == 1, 3000);
        game.choose(6);
        ended(game);
        // This start comes only after ended returns, so the values read back come from the stored
        // record.
        GameDriver again = start();
        assertEquals(2, again.num("difficulty"));
        assertEquals(600, again.num("matchTime"));
        assertEquals(1, again.num("muted"));
    }

    @Test
    public void cupGroupComesBackAfterExitFromThePauseMenu() throws Exception {
        GameDriver game = start();
        game.choose(2);
        game.choose(0);
        game.tap(53);
        game.waitFor("group table", () -> game.num("menuState") == 9, 3000);
        // The order is cloned so it can be compared later. The table is written in place, so the
        // game itself holds the changed values when it saves.
        byte[] order = ((byte[]) game.get("teamOrder")).clone();
        byte[] table = (byte[]) game.get("groupTable");
        // Each byte b gets b + 1, so byte 0 holds 1 and byte 23 holds 24, which the checks after
        // the restart expect.
        for (int b = 0; b < 24; b++) {
            table[b] = (byte) (b + 1);
        }
        game.tap(-6);
        game.choose(3);
        game.waitFor("training", () -> game.num("screenState") == 9, 10000);
        game.tap(-7);
        game.taps(56, 56, 53);
        ended(game);
        GameDriver again = start();
        assertEquals(1, again.num("cupStage"));
        assertArrayEquals(order, (byte[]) again.get("teamOrder"));
        assertEquals(24, ((byte[]) again.get("groupTable"))[23]);
        assertEquals(1, ((byte[]) again.get("groupTable"))[0]);
    }
}

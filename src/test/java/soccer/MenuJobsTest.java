/*
 * Checks training, the controls screen, the pause menu and the menu sounds, in one game that every
 * test shares. mainMenu first brings the game back from wherever the previous test left it,
 * leaving training through key -7 and the menu it opens, then goes to the main menu with the left
 * soft key. playing reads the sound object's data field, and tests compare that by identity with
 * entries of the game's sounds table.
 */
package soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8, 10, 11 and 14: training, the controls screen, the pause menu and sound.
 */
public class MenuJobsTest {
    static GameDriver game;

    @BeforeClass
    public static void start() throws Exception {
        game = GameDriver.start();
    }

    static void mainMenu() throws Exception {
        // On screenState 9 (training), key -7 opens the pause screen, and moving down one item and
        // confirming goes back to the menus.
        if (game.num("screenState") == 9) {
            game.tap(-7);
            game.taps(56, 53);
        }
        game.waitFor("menus", () -> game.num("screenState") == 6, 5000);
        game.tap(-6);
        game.waitFor("main menu", () -> game.num("menuState") == 1, 5000);
    }

    static void training() throws Exception {
        mainMenu();
        game.choose(3);
        game.waitFor("training", () -> game.num("screenState") == 9, 10000);
    }

    @Test
    public void trainingIsAMatchOfEightWithNoClock() throws Exception {
        training();
        // Training runs with eight players, and secondsElapsed stays at 0 while key 1 moves player
        // 0.
        assertEquals(8, game.num("activePlayers"));
        int y = game.player(0, "posY");
        game.tap(49);
        game.frames(10);
        assertEquals("no clock", 0, game.num("secondsElapsed"));
        assertEquals(true, game.player(0, "posY") != y);
    }

    @Test
    public void pauseResumesOrGoesBackToTheMenu() throws Exception {
        training();
        game.tap(-7);
        assertEquals(4, game.num("screenState"));
        long frame = game.frame();
        int x = game.player(0, "posX");
        int y = game.player(0, "posY");
        game.frames(5);
        assertEquals("paused", x, game.player(0, "posX"));
        assertEquals("paused", y, game.player(0, "posY"));
        // Key 5 resumes play on the training screen.
        game.tap(53);
        assertEquals("resumed", 9, game.num("screenState"));
        game.tap(-7);
        game.taps(56, 53);
        game.waitFor("title", () -> game.num("screenState") == 6 && game.num("menuState") == 0, 3000);
    }

    @Test
    public void controlsScreenShowsAndAnyKeyGoesBack() throws Exception {
        mainMenu();
        game.choose(5);
        assertEquals(5, game.num("menuState"));
        // Key 0 here; the controls screen returns to the main menu.
        game.tap(48);
        game.waitFor("main menu", () -> game.num("menuState") == 1, 3000);
    }

    static Object playing() throws Exception {
        Object sound = game.get("sound");
        // Read by reflection because the sound object's class belongs to the emulator's MIDlet
        // class loader.
        Field data = sound.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return data.get(sound);
    }

    @Test
    public void menuMovesPlayTheirSoundUnlessMuted() throws Exception {
        mainMenu();
        byte[][] sounds = (byte[][]) game.get("sounds");
        game.tap(56);
        // assertSame checks that the very array from the sounds table was handed over, not just an
        // equal one.
        assertSame(sounds[7], playing());
        assertEquals(21, sounds[7].length);
        game.tap(53);
        assertSame(sounds[8], playing());
        game.tap(-6);
        game.choose(4);
        game.taps(56, 56, 53);
        assertEquals(1, game.num("muted"));
        game.tap(50);
        // While muted, a menu move leaves the last array handed over unchanged; once unmuted, the
        // same key plays sounds[7] again.
        assertSame("nothing plays while muted", sounds[8], playing());
        game.taps(56, 53);
        assertEquals(0, game.num("muted"));
        game.tap(50);
        assertSame(sounds[7], playing());
    }
}

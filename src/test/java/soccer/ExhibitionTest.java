/*
 * Drives an exhibition from the menus through a whole shortened match against the CPU, and checks
 * the team screen and the kit colour tables against the game's data. All three tests share one
 * game, started once, so each begins by walking back to the team screen through teamScreen. Keys
 * go in as MIDP key codes, where '0' to '9' are 48 to 57, and the results are read back from the
 * canvas's fields by name.
 */
package soccer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1 and 2: an exhibition match against the CPU, and the team screen before it.
 */
public class ExhibitionTest {
    /**
     * Shared by every test; nothing resets the game between them, so a test starts wherever the
     * previous one left the menus.
     */
    static GameDriver game;

    @BeforeClass
    public static void start() throws Exception {
        game = GameDriver.start();
    }

    /** Goes from wherever the menus are to the exhibition team screen. */
    static void teamScreen() throws Exception {
        game.tap(-6);
        game.waitFor("main menu", () -> game.num("menuState") == 1, 5000);
        // The first item of the main menu and then the first item of the list it opens lead to the
        // team screen, which is menuState 6.
        game.choose(0);
        game.choose(0);
        assertEquals(6, game.num("menuState"));
    }

    static byte[] teamFile() throws Exception {
        // Reads a fixed 3616 bytes; readFully throws EOFException if the resource is shorter, so a
        // shrunken data file fails here rather than in a later comparison.
        byte[] data = new byte[3616];
        try (DataInputStream in = new DataInputStream(ExhibitionTest.class.getResourceAsStream("/team3510.dat"))) {
            in.readFully(data);
        }
        return data;
    }

    @Test
    public void matchAgainstTheCpuPlaysToTheResult() throws Exception {
        teamScreen();
        // Key 6 steps the team and key 5 confirms: one step gives team A 1, and after the confirm
        // two more steps leave team B at 3, the values asserted next.
        game.taps(54, 53, 54, 54, 53);
        assertEquals(1, game.num("teamA"));
        assertEquals(3, game.num("teamB"));
        game.waitFor("versus screen", () -> game.num("screenState") == 1 && game.num("loadStage") == 1, 5000);
        // A short matchTime lets both halves end within the waits below; it is written while the
        // versus screen loads, before play starts.
        game.set("matchTime", (short) 6);
        // Key 3 is sent only once fadeState is 0, the same condition the other tests wait for
        // before a restart key.
        game.waitFor("kick-off", () -> game.num("matchPhase") == 4 && game.num("fadeState") == 0, 15000);
        game.tap(51);
        game.waitFor("play", () -> game.num("screenState") == 2, 3000);
        // Player 12 is on the CPU's side, so a change in its y after 15 frames shows the CPU
        // moving.
        int cpuY = game.player(12, "posY");
        game.frames(15);
        assertTrue("the clock counts", game.num("secondsElapsed") >= 1);
        assertTrue("the CPU's players move", game.player(12, "posY") != cpuY);
        game.waitFor("half time", () -> game.num("matchPhase") == 6 && game.num("fadeState") == 0, 20000);
        game.tap(53);
        game.waitFor("second half", () -> game.num("screenState") == 2, 15000);
        assertTrue(!game.flag("firstHalf"));
        game.waitFor("full time", () -> game.num("matchPhase") == 7 && game.num("fadeState") == 0, 30000);
        game.taps(53, 53, 53);
        game.waitFor("title", () -> game.num("screenState") == 6 && game.num("menuState") == 0, 5000);
    }

    @Test
    public void teamScreenShowsTheTeamDataAndStats() throws Exception {
        teamScreen();
        // Two steps of key 6 from team 0 give team 2, and one step of key 4 goes back to team 1.
        game.taps(54, 54);
        int team = game.num("teamA");
        assertEquals(2, team);
        game.taps(52);
        assertEquals(1, game.num("teamA"));
        game.tap(50);
        assertEquals("team stats", 7, game.num("menuState"));
        byte[] data = teamFile();
        String[] names = (String[]) game.get("playerNames");
        String[] teams = (String[]) game.get("teamNames");
        for (int p = 0; p < 8; p++) {
            // Each player record is 13 bytes and team 1's eight players are records 8 to 15, so
            // player 0's record starts at 8*13 = 104: byte 0 is pace, byte 2 shooting and bytes 5
            // to 12 the name.
            int record = (8 + p) * 13;
            assertEquals(new String(data, record + 5, 8, "ISO-8859-1"), names[game.player(p, "nameIndex")]);
            assertEquals(data[record], game.player(p, "pace"));
            assertEquals(data[record + 2], game.player(p, "shooting"));
            // Speed is derived by integer division: a pace of 79 gives 2 + 0 = 2, and a pace of 80
            // gives 2 + 1 = 3.
            assertEquals(2 + data[record] / 80, game.player(p, "speed"));
        }
        // Team names are 9-byte fields, so team 1's name takes bytes 3337 to 3345.
        assertEquals(new String(data, 3328 + 9, 9, "ISO-8859-1"), teams[1]);
        game.tap(53);
        assertEquals(6, game.num("menuState"));
    }

    @Test
    public void kitVariantsSwapEachTeamToItsAlternateKit() throws Exception {
        teamScreen();
        game.taps(53, 54);
        byte[] kits = (byte[]) game.get("kitColors");
        short[] palette = (short[]) game.get("palette");
        int a = game.num("teamA");
        int b = game.num("teamB");
        // Key 1 cycles kitVariant through 1, 2, 3, 0: an odd variant puts team B in its alternate
        // kit, and 2 or 3 puts team A in its own. For example, variant 3 swaps both teams, and 0
        // swaps neither.
        for (int variant = 1; variant <= 4; variant++) {
            game.tap(49);
            assertEquals(variant % 4, game.num("kitVariant"));
            // Each team has six kit bytes, with the alternate kit starting at offset 3.
            int kitA = a * 6 + (variant % 4 >= 2 ? 3 : 0);
            int kitB = b * 6 + (variant % 2 == 1 ? 3 : 0);
            // The expected shirt colours are both palette entries of the kit's first colour byte,
            // followed by the first entry of its second byte; they match entries 1 to 3 of the
            // game's kit tables.
            short[] shirtA = {palette[kits[kitA] * 2], palette[kits[kitA] * 2 + 1], palette[kits[kitA + 1] * 2]};
            short[] shirtB = {palette[kits[kitB] * 2], palette[kits[kitB] * 2 + 1], palette[kits[kitB + 1] * 2]};
            short[] tableA = (short[]) game.get("kitA");
            short[] tableB = (short[]) game.get("kitB");
            assertArrayEquals(shirtA, new short[] {tableA[1], tableA[2], tableA[3]});
            assertArrayEquals(shirtB, new short[] {tableB[1], tableB[2], tableB[3]});
        }
    }
}

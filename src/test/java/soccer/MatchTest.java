package soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 3 and 4: playing the ball and the restarts, in an exhibition match against the CPU.
 * Situations are laid out while the game is held between two frames; the frames that follow run
 * through the game's own code.
 */
public class MatchTest {
    static GameDriver game;

    @BeforeClass
    public static void startMatch() throws Exception {
        game = GameDriver.start();
        game.set("matchTime", (short) 600);
        game.toMainMenu();
        game.choose(0);
        game.choose(0);
        game.taps(53, 53);
        inPlay();
    }

    /** Waits for open play, taking our restarts with key 3 as a player would. */
    static void inPlay() throws Exception {
        game.waitFor("open play", () -> openPlay(), 30000);
    }

    /** Takes a restart of ours that waits for key 3, then tells whether play is open. */
    static boolean openPlay() throws Exception {
        if (game.num("screenState") == 3 && game.num("fadeState") == 0) {
            game.tap(51);
        }
        return game.num("screenState") == 2;
    }

    /**
     * Holds the game with our player 0 in control of the ball at x, y, facing up, our other
     * outfield players back at y 400 and the CPU's out on the right at x 190, clear of the play,
     * and the camera on the ball. As the game's own pickup does, every player's state and every
     * slot counter is cleared.
     */
    static void holdBall(int x, int y) throws Exception {
        do {
            game.unfreeze();
            inPlay();
            game.freeze();
        } while (game.num("screenState") != 2);
        game.invoke("resetFlags");
        game.invoke("resetSlots");
        for (int b = 0; b < 16; b++) {
            game.setPlayer(b, "aiState", (byte) 0);
            game.setPlayer(b, "waitingPass", false);
        }
        game.set("ourPossession", true);
        game.set("controlled", (byte) 0);
        for (int b = 0; b < 8; b++) {
            game.setPlayer(b, "formation", (byte) (b == 0 ? 0 : 1));
        }
        for (int b = 1; b < 15; b++) {
            if (b < 7) {
                game.setPlayer(b, "posY", 400);
            } else if (b > 7) {
                game.setPlayer(b, "posX", 190);
            }
        }
        game.setPlayer(0, "posX", x);
        game.setPlayer(0, "posY", y);
        game.setPlayer(0, "facing", (byte) 2);
        game.set("ballX", (short) x);
        game.set("ballY", (short) (y - 8));
        game.set("running", false);
        game.set("cameraX", (short) (x - 48));
        game.set("cameraY", (short) (y - 50));
    }

    /** Holds the game with the ball loose at x, y and height, last played by us or by the CPU. */
    static void ballAt(int x, int y, int height, boolean ours) throws Exception {
        holdBall(106, 220);
        game.set("ourPossession", ours);
        game.set("passActive", true);
        game.set("ballX", (short) x);
        game.set("ballY", (short) y);
        game.set("ballHeight", (short) height);
        game.setStatic("moveChoice", (byte) 15);
    }

    @Test
    public void passGivesControlToTheReceiver() throws Exception {
        holdBall(106, 300);
        game.setPlayer(3, "posX", 106);
        game.setPlayer(3, "posY", 250);
        game.unfreeze();
        game.waitFor("a pass target", () -> game.flag("hasPassTarget"), 2000);
        game.tap(54);
        int receiver = game.num("passTarget");
        assertTrue(game.flag("passActive"));
        game.waitFor("pass received", () -> !game.flag("passActive"), 5000);
        assertEquals(3, receiver);
        assertEquals(receiver, game.num("controlled"));
        assertTrue(game.flag("ourPossession"));
        assertTrue(Math.abs(game.num("ballY") - game.player(3, "posY")) < 12);
    }

    @Test
    public void runningCarriesTheBallAndKeysTurn() throws Exception {
        holdBall(106, 330);
        game.unfreeze();
        game.tap(49);
        assertTrue(game.flag("running"));
        game.frames(5);
        assertTrue("runs up the pitch", game.player(0, "posY") < 320);
        assertTrue("the ball goes with the runner", Math.abs(game.num("ballY") - game.player(0, "posY")) < 12);
        game.press(52);
        game.waitFor("key 4 turns to the left", () -> game.player(0, "facing") == 4, 3000);
        game.release(52);
        game.press(53);
        game.waitFor("key 5 turns back to the right", () -> game.player(0, "facing") == 0, 3000);
        game.release(53);
    }

    @Test
    public void shotNearGoalScoresWithTheShootersName() throws Exception {
        holdBall(106, 80);
        game.setPlayer(15, "posX", 200);
        game.set("aimX", (short) 106);
        game.set("aimDir", (short) 0);
        int goals = game.num("goalsA");
        game.press(51);
        game.release(51);
        game.waitFor("the shot", () -> game.flag("ballKicked"), 2000);
        game.unfreeze();
        game.waitFor("goal", () -> game.num("goalsA") == goals + 1, 5000);
        String[] names = (String[]) game.get("playerNames");
        int first = game.num("teamA") * 8;
        assertEquals(names[first], ((String[]) game.get("scorerNames"))[game.num("scorerCount") - 1]);
        game.waitFor("kick-off for the CPU", () -> game.num("matchPhase") == 4 && game.flag("kickOffB"), 20000);
        inPlay();
        assertFalse("the CPU kicked off", game.flag("ourPossession"));
    }

    /** Whether an outfield player of ours is in control with the ball at his feet. */
    static boolean ballAtOurFeet() {
        int controlled = game.num("controlled");
        return game.flag("ourPossession") && !game.flag("passActive") && controlled != 7
                && Math.abs(game.num("ballX") - game.player(controlled, "posX")) <= 10
                && Math.abs(game.num("ballY") - game.player(controlled, "posY")) <= 10;
    }

    /** Sets CPU player 9 lunging at the ball, while the game is held. */
    static void cpuLunge() {
        game.setPlayer(9, "posX", game.num("ballX"));
        game.setPlayer(9, "posY", game.num("ballY") + 2);
        game.setPlayer(9, "tackling", true);
        game.setPlayer(9, "actionCounter", (byte) 1);
    }

    @Test
    public void cpuTacklesAgainAfterItsFirstTackle() throws Exception {
        holdBall(106, 300);
        cpuLunge();
        game.unfreeze();
        game.waitFor("the CPU's tackle", () -> !game.flag("ourPossession") && game.num("tackleLock") == 1, 3000);
        assertEquals(9, game.num("opponentIdx"));
        // A teammate of ours who wins the ball holds it for a frame before the game moves it to
        // the controlled player's feet, so the game is held only once it is there.
        do {
            game.unfreeze();
            game.waitFor("the ball back to us", () -> openPlay() && ballAtOurFeet(), 60000);
            game.freeze();
        } while (!ballAtOurFeet());
        assertEquals("the lock ends with the play it guarded", 0, game.num("tackleLock"));
        game.set("running", false);
        cpuLunge();
        game.unfreeze();
        game.waitFor("the CPU's second tackle", () -> !game.flag("ourPossession"), 3000);
    }

    @Test
    public void cpuPlayerWaitingForAPassOutsideItsBandFreesItsSlotOnce() throws Exception {
        holdBall(106, 158);
        game.set("headSouthSlotsB", (byte) 1);
        game.setPlayer(10, "aiState", (byte) 4);
        game.setPlayer(10, "waitingPass", true);
        Object agent = ((Object[]) game.get("players"))[10];
        Method step = agent.getClass().getDeclaredMethod("runStateMachine");
        step.setAccessible(true);
        step.invoke(agent);
        int state = game.player(10, "aiState");
        int slots = game.num("headSouthSlotsB");
        game.unfreeze();
        assertEquals("on to HAS_BALL", 5, state);
        assertEquals(0, slots);
    }

    @Test
    public void ballOverTheTouchlineIsAThrowInForTheOtherSide() throws Exception {
        ballAt(10, 200, 0, true);
        game.unfreeze();
        game.waitFor("whistle", () -> game.num("screenState") == 3, 3000);
        assertTrue(game.flag("throwInB"));
        game.waitFor("throw-in placed", () -> game.num("matchPhase") == 1 && game.player(12, "posX") == 11, 10000);
        assertEquals("the CPU's left-side taker", 12, game.agentStatic("ballDy"));
        assertEquals(11, game.num("ballX"));
        game.waitFor("taken", () -> game.num("screenState") == 2, 10000);
        assertEquals("thrown at the receiver", 3, game.agentStatic("moveChoice"));
    }

    @Test
    public void eachLineAndZoneGivesItsRestart() throws Exception {
        // Wide of the top goal after our shot: goal kick for the CPU, which takes it by itself.
        ballAt(60, 18, 0, true);
        game.unfreeze();
        game.waitFor("goal kick", () -> game.num("matchPhase") == 2, 10000);
        assertTrue(game.flag("goalKickB"));
        game.waitFor("taken by the CPU", () -> game.num("screenState") == 2, 10000);
        assertTrue(game.flag("longKick"));
        assertEquals(6, game.num("kickDir"));
        // Over the bar from the CPU: corner for us, which waits for our key.
        ballAt(106, 18, 16, false);
        game.unfreeze();
        game.waitFor("corner", () -> game.num("matchPhase") == 3 && game.num("fadeState") == 0, 10000);
        assertTrue(game.flag("cornerA"));
        game.frames(20);
        assertEquals("waits for our key", 3, game.num("screenState"));
        game.tap(51);
        game.waitFor("corner taken", () -> game.flag("crossing"), 3000);
        // Over the bottom line by the CPU: our goal kick; by us: the CPU's corner.
        ballAt(150, 423, 0, false);
        game.unfreeze();
        game.waitFor("goal kick", () -> game.num("matchPhase") == 2, 10000);
        assertTrue(game.flag("goalKickA"));
        inPlay();
        ballAt(60, 423, 0, true);
        game.unfreeze();
        game.waitFor("corner", () -> game.num("matchPhase") == 3, 10000);
        assertTrue(game.flag("cornerB"));
        game.waitFor("taken by the CPU", () -> game.num("screenState") == 2, 10000);
        assertTrue("a corner is crossed in", game.flag("crossing"));
    }

    @Test
    public void postAndBarBounceBackAndTheMouthScores() throws Exception {
        int goals = game.num("goalsA");
        ballAt(82, 18, 0, true);
        game.unfreeze();
        game.waitFor("off the post", () -> game.num("ballY") == 24, 2000);
        assertEquals(2, game.num("screenState"));
        ballAt(106, 18, 12, true);
        game.unfreeze();
        game.waitFor("off the bar", () -> game.num("ballY") == 24, 2000);
        assertEquals(goals, game.num("goalsA"));
        ballAt(106, 18, 10, true);
        game.unfreeze();
        game.waitFor("goal", () -> game.num("goalsA") == goals + 1, 3000);
        assertTrue(game.flag("scoredA"));
    }
}

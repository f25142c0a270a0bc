package soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Job 6: the tutorial lessons and their end dialog. */
public class TutorialTest {
    private GameDriver g;

    @Before
    public void openTutorial() throws Exception {
        g = GameDriver.start();
        g.toMainMenu();
        g.choose(1);
        assertEquals(3, g.num("menuState"));
    }

    /** Picks a lesson in the tutorial list and dismisses its introduction. */
    private void lesson(int item) throws Exception {
        g.choose(item);
        g.waitFor("lesson " + item, () -> g.num("screenState") == 8, 10000);
        assertEquals(item, g.num("setupIndex"));
        assertTrue(g.flag("showLessonIntro"));
        g.tap(48);
        assertFalse(g.flag("showLessonIntro"));
    }

    /** Holds 9 for the given number of frames and releases it: a powered pass straight up. */
    private void poweredPass(int frames) throws Exception {
        g.press(57);
        g.frames(frames);
        g.release(57);
        g.waitFor("the pass", () -> g.flag("passActive"), 3000);
    }

    /** Waits for the end dialog and for the ball to come to rest, and returns whether the lesson was passed. */
    private boolean dialog() throws Exception {
        g.waitFor("end dialog", () -> g.num("messageTimer") == 30, 15000);
        // startLesson leaves poweredPass as it is, so a choice is made once the pass has stopped.
        g.waitFor("ball at rest", () -> !g.flag("poweredPass"), 5000);
        return g.flag("lessonPassed");
    }

    @Test
    public void poweredPassReachingTheBoxPassesAndNextOpensTheEffectLesson() throws Exception {
        lesson(4);
        poweredPass(9);
        assertTrue("congratulations", dialog());
        assertTrue(g.num("ballY") < 120);
        assertEquals("next is offered first", 2, g.num("menuSelection"));
        g.tap(53);
        assertEquals(5, g.num("setupIndex"));
        assertEquals(0, g.num("messageTimer"));
        assertTrue(g.flag("showLessonIntro"));
    }

    /** Pauses, puts player 0 with the ball at (x, y) facing the given way, and resumes. */
    private void place(int x, int y, int facing) throws Exception {
        g.tap(-7);
        g.setPlayer(0, "posX", x);
        g.setPlayer(0, "posY", y);
        g.setPlayer(0, "facing", (byte) facing);
        g.set("cameraX", (short) (x - 48));
        g.set("cameraY", (short) (y - 32));
        g.tap(53); // resume
    }

    /** Runs across the line of posts at x 105 and height y, rightward or leftward. */
    private void runPast(int y, boolean rightward) throws Exception {
        place(rightward ? 92 : 118, y, rightward ? 0 : 4);
        g.waitFor("past the post", () -> Math.abs(g.player(0, "posX") - 105) > 20, 5000);
    }

    @Test
    public void slalomCountsPostsPassedTheRightWay() throws Exception {
        lesson(0);
        g.tap(49); // run
        for (int post = 0; post < 4; post++) {
            boolean rightward = post % 2 == 0; // the posts at y 340 and 280 are passed moving right
            runPast(340 - 30 * post, !rightward);
            assertEquals("post " + post + " passed the wrong way", post, g.num("lessonStep"));
            runPast(340 - 30 * post, rightward);
            assertEquals("post " + post, post + 1, g.num("lessonStep"));
        }
        assertFalse(g.flag("lessonPassed"));
        g.press(53); // turn right until facing up, and run on above the posts
        g.waitFor("facing up", () -> g.player(0, "facing") == 2, 3000);
        g.release(53);
        assertTrue("congratulations", dialog());
    }

    @Test
    public void poweredPassMustReachTheBoxAndEffectNeedsSpin() throws Exception {
        lesson(4);
        poweredPass(2); // too short
        assertFalse("too bad", dialog());
        g.tap(56); // back to menu; no next after a failure
        g.tap(56);
        assertEquals(1, g.num("menuSelection"));
        g.tap(53);
        g.waitFor("lesson list", () -> g.num("screenState") == 6 && g.num("menuState") == 3, 5000);

        lesson(5);
        poweredPass(9);
        assertFalse("no spin: too bad", dialog());
        assertTrue("though the ball went past y 120", g.num("ballY") < 120);
        assertEquals(0, g.num("menuSelection"));
        g.tap(53); // start again
        assertEquals(5, g.num("setupIndex"));
        assertTrue(g.flag("showLessonIntro"));
        g.tap(48);
        poweredPass(9);
        g.tap(52); // spin while the ball is in the air
        assertEquals(1, g.num("spin"));
        assertTrue("congratulations", dialog());
        assertEquals("no next after the last lesson", 1, g.num("menuSelection"));
        g.tap(53);
        g.waitFor("lesson list", () -> g.num("screenState") == 6 && g.num("menuState") == 3, 5000);
    }
}

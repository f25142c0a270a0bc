/*
 * Runs a small soccer game on a 96 by 65 full-screen canvas. run repaints in a loop until
 * screenState becomes 5, and each paint call first advances the logic for the current screenState
 * (loading, play, cutscene, menu or penalty shoot-out), then draws that same screen, then sleeps
 * so a frame takes at least 66 ms. Key callbacks only change flags and state numbers, and the next
 * frame reads them. The sixteen PlayerAgent objects and the ball agent move through their update
 * calls, sharing this canvas's ball position, possession flags and the static fields of
 * PlayerAgent. Team, player and sound data are loaded from resources step by step during the
 * loading screen, and settings and golden cup progress are kept in one record of a record store.
 * initGame must run before the loop, because it allocates the agent array and the tables that
 * every other method indexes.
 */
package soccer;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Many scratch values (dxTmp, dyTmp, tmpDist, nearestDist, clockX, bannerX, drawX, drawY) are
 * fields that several methods overwrite. updatePlay, for instance, uses bannerX as the deepest
 * team B y and clockX as a distance before resetting both for the whistle banner. A value has to
 * be used before calling anything that may reuse the same field.
 */
public class SoccerGameCanvas extends FullCanvas implements Runnable {
    /**
     * Set once by the constructor; initGame makes this canvas the current screen through it.
     */
    static Display display = null;
    /**
     * Kept so run can call destroyApp once the quit state is reached.
     */
    static CMIDlet midlet = null;
    /**
     * Created in initGame. Every random choice (CPU passes, shoot-out shots and keeper dives, the
     * cup draw, other group results) uses Math.abs(nextInt() % n), which gives 0 to n - 1.
     */
    static Random random = null;
    /**
     * Sixteen agents: indices 0 to 7 are team A (team 0) and 8 to 15 are team B (team 1). Slots 7
     * and 15 are drawn from the goal sheet instead of kit pixels, slot 7 is skipped by the pass
     * and control-switch searches, and positionNames labels slot 7 "gk".
     */
    static PlayerAgent[] players = null;
    /**
     * A separate agent for the ball. Its update runs only while passActive is set, and setupMatch
     * and the restart cutscenes switch its phase between 0 and 1.
     */
    static PlayerAgent ball = null;
    static Sprite[] sprites = null;
    /**
     * Counts paint calls. The frameCounter % n tests derive blink and flash timings from it; for
     * example % 20 < 10 swaps a prompt every ten frames.
     */
    long frameCounter;
    /**
     * Time at the start of the current paint. paint sleeps until 66 ms after it, which gives at
     * most about fifteen frames a second.
     */
    long frameStartMillis = 0L;
    /**
     * Which asset set loadStep fetches: 0 for the start-up and menu images, 1 for the match
     * images, 3 for the shoot-out images. updateLoading sets it back to 1 after stages 0 and 3.
     */
    byte loadStage = 0;
    /**
     * Guards paint against re-entry; a second call that arrives while one is running returns at
     * once.
     */
    boolean painting;
    /**
     * Set to 1 by key 4 or 5 in play and cleared on every key release in states 2, 8 and 9, so a
     * turn lasts only while the key is down.
     */
    byte turnLeftHeld;
    byte turnRightHeld;
    long lastKeyMillis;
    /**
     * True while key 9 is held for a powered pass, or while a shoot-out digit is held. paint grows
     * chargeBar meanwhile, and keyReleased turns the charge into the kick.
     */
    boolean kickCharging;
    int tickCount;
    /**
     * Loading step counter: updateLoading calls loadStep for 0 to 19 and finishes the stage at 20.
     * A negative value halts loading on the team-versus screen until keyPressed sets it back to 0.
     * paint also uses it as the width in pixels of the progress bar.
     */
    byte loadProgress = 0;
    /**
     * Zero when idle. Once above zero it counts up one per play frame and wraps to 0 at 12, and
     * paint runs a six-frame loop (animFrame % 6) above any player whose aiState is 7.
     */
    byte animFrame = 0;
    /**
     * Ranges from 1 to 5. The settings menu cycles it, and loadSave replaces out-of-range saved
     * values with 1.
     */
    static int difficulty = 1;
    /**
     * Counts play frames while a pass target exists or a CPU kick is out. Every pass or kick start
     * resets it to 0.
     */
    static byte hitCount = 0;
    /**
     * Top-level state read by paint, keyPressed and keyReleased: 1 loading, 2 match, 3 stoppage
     * cutscene, 4 pause dialog, 5 quit, 6 menus, 7 penalty shoot-out, 8 tutorial lesson, 9
     * training. run leaves its loop when it becomes 5.
     */
    byte screenState;
    /**
     * Menu screen shown while screenState is 6: 0 title, 1 main, 2 exhibition, 3 tutorial, 4
     * settings, 5 controls picture, 6 team choice, 7 team stats, 8 golden cup, 9 group table, 10
     * knockout bracket, 11 cup won.
     */
    byte menuState;
    /**
     * Shoot-out step: 0 waiting for the user's direction key, 1 kick under way, 2 goal shown, 3
     * save or miss shown, 4 final score box.
     */
    byte penaltyState;
    /**
     * Stoppage that updateCutscene plays while screenState is 3: 0 goal, 1 throw-in, 2 goal kick,
     * 3 corner, 4 kick-off, 5 whistle banner, 6 half time, 7 results, 8 extra time. Phase 5 is the
     * entry point and picks one of the others.
     */
    byte matchPhase;
    /**
     * Screen that the pause dialog's first item returns to.
     */
    byte previousScreen;
    /**
     * Number of leading entries of players that updatePlay updates and paint draws: 16 in a match,
     * 8 in training, 1 or 2 in a lesson.
     */
    byte activePlayers;
    /**
     * cupMode and exhibitionMode tell the team choice and results screens which competition is
     * running. The last key on the results screen returns to the title for an exhibition and
     * advances the cup when cupMode is set.
     */
    boolean cupMode;
    boolean exhibitionMode;
    /**
     * Loop flag for the draw-until-unused search in shuffleTeams.
     */
    boolean teamUnique;
    /**
     * Set by advanceCup when the user's team is knocked out; openScreen(1) then goes to the title.
     */
    boolean restartRequested;
    /**
     * Set by advanceCup after the final is won; openScreen(1) then shows the cup-won screen.
     */
    boolean cupWon;
    boolean pendingFlag;
    /**
     * Cup draw of all 32 team ids. Entry 0 is the user's team, entries 0 to 3 form the user's
     * group, and its opponents are played in turn at cupStage 1, 2 and 3. After resetCup the value
     * 32 marks an empty entry.
     */
    static byte[] teamOrder;
    /**
     * Group standings stored as six rows of four and read as groupTable[row * 4 + slot], where
     * slot matches teamOrder. The table screen draws row 0 in the bold style and rows 1 to 5
     * beside it.
     */
    static byte[] groupTable;
    /**
     * Cup position: 0 for none, 1 to 3 for the group match to play next, 4 to 7 for the knockout
     * round whose arrays loadKnockoutTeams reads. It is saved, and its value decides which byte
     * layout the save record uses.
     */
    static byte cupStage;
    /**
     * Copied from cupStage when the cup menu is entered, and incremented with it by advanceCup.
     */
    static byte cupProgress;
    /**
     * The knockout rounds hold 16, 8, 4 and 2 team ids. In each round the user's team is entry 0
     * and its next opponent entry 1, and 32 marks an unfilled slot.
     */
    static byte[] knockoutTeams;
    static byte[] quarterTeams;
    static byte[] semiTeams;
    static byte[] finalTeams;
    /**
     * tutorialMode and trainingMode decide where the loading screen leads: screen 8 for a lesson,
     * screen 9 for training, otherwise a full match.
     */
    boolean tutorialMode;
    boolean trainingMode;
    /**
     * Set when a lesson's goal is met; drawLessonPanel then unlocks the next lesson and offers
     * "next".
     */
    boolean lessonPassed;
    /**
     * Shows the lesson's instruction caption; the first key press in the lesson hides it.
     */
    boolean showLessonIntro;
    /**
     * Shown over the tutorial list when exhibition or cup is chosen before enough lessons are
     * unlocked; the next key only hides it.
     */
    boolean showLockedNotice;
    /**
     * Recomputed each tutorial frame by drawLessonPanel; when true the panel shows the closing
     * caption, lessonTexts entry 6.
     */
    boolean showFinalLesson;
    /**
     * Highest lesson index that can be started. Exhibition and cup need it above 2, and the
     * tutorial list draws an extra icon on rows above it.
     */
    static byte unlockedLevel;
    /**
     * Current lesson, 0 to 5. It picks the start layout, the goal checks in checkLesson and the
     * caption.
     */
    static byte setupIndex;
    /**
     * Markers passed in the current lesson. Some lessons then raise it to open the next action: 3
     * allows the shot in lessons 2 and 3, 5 allows the pass in lesson 1.
     */
    static byte lessonStep;
    /**
     * Saved counter. It is set to 1 by the first key on a match loading screen while it is 0, and
     * raised by one at each full time up to 15.
     */
    static byte pressCount = 0;
    /**
     * Lesson message clock: values 1 to 9 show "great" and 10 drops it back to 0; 11 to 29 show
     * the outcome; at 30 the end dialog stays up. Play code jumps it to 11 to end a lesson.
     */
    byte messageTimer = 0;
    /**
     * Index of the highlighted row in the current menu or dialog; keyPressed clamps it to the
     * length of that menu.
     */
    byte menuSelection;
    byte selectDelay;
    /**
     * Set to 1 by keyPressed when a menu item is confirmed. The next updateMenu frame acts on it
     * and resets it through clearInput.
     */
    byte selectPressed;
    /**
     * Pixel offset of the menu cursor. updateMenu eases it 2 pixels a frame toward 9 times
     * menuSelection and clamps it to 0 to 18, the three visible rows.
     */
    byte cursorY;
    /**
     * Cursor animation step: a move sets it to 1, and updateMenu advances it to 2 and 3 and then
     * back to 0.
     */
    byte cursorFrame;
    /**
     * Size of the dark panel behind the title; updateMenu widens it 4 pixels a frame to the full
     * 96 while the title screen is left.
     */
    byte wipeWidth;
    byte wipeHeight;
    /**
     * Cycles 0 to 29, one step per menu frame, and times blinking text and arrows. The "press any
     * key" prompt, for example, shows while it is below 7 or from 17 to 23.
     */
    short menuTicks;
    /**
     * Team averages of the first three player stats, recomputed every team-choice frame for the
     * stat bars. A bar is 5 + (average - 50) / 5 pixels wide, so an average of 75 gives 10.
     */
    byte averagePaceA;
    byte averageReactionA;
    byte averageShootingA;
    byte averagePaceB;
    byte averageReactionB;
    byte averageShootingB;
    /**
     * Team ids, 0 to 31: teamA for agents 0 to 7 and teamB for agents 8 to 15. applyTeams copies
     * their stats and kits.
     */
    static byte teamA;
    static byte teamB;
    /**
     * Team whose stats page is shown; set from teamA or teamB while the team choice screen draws,
     * or when it opens the page.
     */
    static byte selectedTeam;
    /**
     * Kit choice 0 to 3: values 2 and 3 give team A its second kit, and values 1 and 3 give team B
     * its second kit.
     */
    static byte kitVariant;
    /**
     * Squad slot 0 to 7 on the stats page; it indexes pitchDots and positionNames.
     */
    static byte selectedPlayer;
    /**
     * Real seconds in a match: 180, 300 or 600. The shown clock runs at 5400 / matchTime game
     * seconds per real second, so every length shows 90 minutes.
     */
    static short matchTime = 180;
    /**
     * Real seconds of extra time, a third of matchTime; set when a knockout match ends level.
     */
    static short extraTime;
    /**
     * Top-left corner of the 96 by 65 view in pitch coordinates; every sprite is drawn at its
     * position minus this.
     */
    short cameraX;
    short cameraY;
    /**
     * Index of the team A player the keys move; passes, findNearestTeammate and restarts switch
     * it.
     */
    byte controlled;
    /**
     * Team B player shown as holding the ball, named at the bottom of the screen and credited with
     * team B goals.
     */
    byte opponentIdx;
    /**
     * Player who made the last cross. While the cross is on and that player still has control,
     * updatePlay moves control away.
     */
    byte lastTouched;
    /**
     * Ball position in pitch coordinates. Play runs about from x 16 to 195 and y 21 to 420; beyond
     * that updatePlay calls the ball out.
     */
    short ballX;
    short ballY;
    /**
     * Ball height above the pitch, 0 on the ground. It lifts the ball sprite above its shadow and
     * decides post, bar or goal at the goal mouth.
     */
    short ballHeight;
    /**
     * Ball picture row, 0 to 2. drawBall sets it from ballHeight, and the shoot-out sets it while
     * the ball flies.
     */
    byte shadowFrame;
    /**
     * True while the ball travels after a kick or throw. ball.update runs only then, and many key
     * actions are refused while it is set.
     */
    boolean passActive;
    /**
     * Set when the user's own pass starts; when that pass's action ends, updatePlay hands control
     * to passTarget.
     */
    boolean passMade;
    /**
     * Set when a team B player kicks; together with hasPassTarget it drives hitCount.
     */
    boolean cpuKick;
    /**
     * Kinds of kick in flight, all cleared by resetFlags: poweredPass (key 9 release or a midfield
     * key 3), longKick (deep key 3 or goal kick), crossing (key 6 on a wing or a corner),
     * highVolley and lowVolley (key 3 near a travelling ball).
     */
    boolean poweredPass;
    boolean longKick;
    boolean crossing;
    boolean highVolley;
    boolean lowVolley;
    /**
     * Set by key 6 without the ball and cleared by findNearestTeammate. While it is set, turning,
     * passing and the usual running rules are skipped.
     */
    boolean tackling;
    /**
     * Whole real seconds of play in the current period, counted only in a match; reset to 0 when
     * extra time starts.
     */
    int secondsElapsed;
    /**
     * Game-clock seconds derived from secondsElapsed for display; for example 100 real seconds at
     * matchTime 300 is 100 * 18 = 1800, shown as 30:00.
     */
    int displaySeconds;
    /**
     * Goal log of up to ten entries: the scorer's name and the real second of the goal. Loading
     * fills the names with the literal "0" to mark empty slots.
     */
    int[] scorerTimes;
    String[] scorerNames;
    /**
     * Goals so far, including any past the tenth that have no log entry.
     */
    byte scorerCount;
    byte goalsA;
    byte goalsB;
    /**
     * Pending restart flags, one per team. For throw-ins, goal kicks, corners and kick-offs the
     * letter is the team that takes the restart, and scoredA or scoredB names the team that
     * scored. Cutscene phase 5 reads them to pick the next phase, and resetFlags does not clear
     * them.
     */
    boolean throwInA;
    boolean throwInB;
    boolean goalKickA;
    boolean goalKickB;
    boolean scoredA;
    boolean scoredB;
    boolean cornerA;
    boolean cornerB;
    boolean kickOffA;
    boolean kickOffB;
    /**
     * halfTime, fullTime and extraTimeActive mark period ends for the cutscene. firstHalf is
     * cleared by the key that starts the second half, so the half-time test fires only once.
     */
    boolean halfTime;
    boolean fullTime;
    boolean extraTimeActive;
    boolean firstHalf;
    /**
     * While true the controlled player keeps running. Key 1 toggles it, and kicks and restarts
     * clear it.
     */
    boolean running;
    /**
     * In a match it holds the kicker's shooting stat, which adds flight time to weak shots. In the
     * shoot-out it is the charge, 0 to 5, that picks a fast or slow shot.
     */
    byte shotPower;
    /**
     * Target x on the goal line for shots. Until a shot is taken it sweeps 8 pixels a frame and
     * turns round at the ends, running from 66 to 138 after starting at 106. paint marks it with a
     * triangle near the top goal.
     */
    short aimX;
    short aimDir;
    /**
     * True when team A has the ball. It flips with every ball-out decision and decides which
     * team's player paint names.
     */
    boolean ourPossession;
    boolean spareFlag;
    /**
     * Counters that resetSlots zeroes together; the tutorial pass handling lowers headNorthSlotsA
     * or headSouthSlotsA according to the receiver's lane.
     */
    byte shootSlotsA0;
    byte shootSlotsB0;
    byte headNorthSlotsB;
    byte headNorthSlotsA;
    byte headSouthSlotsA;
    /**
     * nearestOpponent is the team B player nearest the ball and lastDefender the deepest team B
     * player. Both are chosen each play frame and flagged on those agents.
     */
    byte nearestOpponent;
    byte lastDefender;
    byte shootSlotsB2;
    byte shootSlotsA1;
    byte shootSlotsB1;
    byte headSouthSlotsB;
    byte shootSlotsA2;
    /**
     * Touchline third where the ball went out: ballY / 147 gives 0, 1 or 2 on the left side and 3
     * to 5 on the right. The throw-in cutscene only compares it with 3.
     */
    byte throwInZone;
    /**
     * Step counter for the current cutscene. 0 means not started, restarts fire once it passes 12,
     * and an action key jumps it to 16.
     */
    byte cutsceneStep;
    /**
     * Which corner: 0 when the ball went out left of x 84, otherwise 1.
     */
    byte cornerSide;
    /**
     * hasPassTarget and passTarget are the result of findPassTarget: whether a teammate lies in
     * the searched cone, and that teammate's index.
     */
    boolean hasPassTarget;
    byte passTarget;
    /**
     * Facing index 0 to 7 (see directions) for the current kick. A rebound mirrors it with 8 -
     * kickDir, so 2 becomes 6.
     */
    byte kickDir;
    /**
     * Which of eight arrow cells points to an off-screen pass target: 0 above, 1 to 3 on the left
     * from top to bottom, 4 for the middle, 5 to 7 on the right from bottom to top.
     */
    byte indicatorDir;
    /**
     * Distance of the best candidate found so far in the pass searches; each search starts it at
     * 1000.
     */
    short bestDist;
    /**
     * Curve of a kick: -1, 0 or 1. Keys 4 and 5 change it during a powered pass, and corners and
     * wide passes preset it.
     */
    byte spin;
    /**
     * Powered-pass charge, drawn as a bar 2 * chargeBar pixels high; paint adds 2 per frame up to
     * 10.
     */
    byte chargeBar;
    /**
     * Cosine of the angle between the facing and a teammate, times 100, from findPassTarget; above
     * 80 counts as straight ahead.
     */
    short dotScore;
    /**
     * Speed components for a pass: the offset to the target, or the unit facing vector when no
     * target is found.
     */
    short passDx;
    short passDy;
    /**
     * Pen position shared by drawText, drawGlyph and measureGlyph. Measuring uses textX as an
     * accumulator, so it is reset before each measure and before each draw.
     */
    int textX;
    int textY;
    short dxTmp;
    short dyTmp;
    /**
     * Ball position on screen, set by drawBall.
     */
    short screenX;
    short screenY;
    /**
     * drawX has several uses: a player's screen x in paint, the title slide offset on the menus,
     * and the sliding side panel in the shoot-out. drawY only holds a player's screen y.
     */
    short drawX;
    short drawY;
    /**
     * Facing of the controlled player while findPassTarget runs.
     */
    short dirIdx;
    /**
     * Frames since the whistle banner stopped. Phase 5 plays a sound at 1, starts the fade at 12
     * and then holds the value at 100.
     */
    short resultTimer;
    /**
     * tmpDist and nearestDist are distance scratch values; nearestDist also keeps the smallest
     * distance in the nearest-player loops.
     */
    int tmpDist;
    int nearestDist;
    /**
     * x of the clock panel in the whistle banner, sliding from -30 to 30. updatePlay and
     * updateMenu also use it as a scratch distance or sum.
     */
    int clockX;
    /**
     * x of the referee banner, sliding from 112 to 72. updatePlay also uses it for the largest
     * team B y while picking lastDefender.
     */
    int bannerX;
    /**
     * Start of the current clock second in a match. In the shoot-out it marks when a result
     * appeared, and the next kick comes 2000 ms later.
     */
    long lastSecondMillis;
    /**
     * Half of the knockout bracket on screen, 0 or 1; left and right keys flip it.
     */
    byte bracketSide;
    /**
     * Results screen page: 0 the score, 1 goals 1 to 5, 2 goals 6 to 10.
     */
    byte scorerPage;
    /**
     * Number of players findPassTarget scans: 8 in a match, otherwise activePlayers.
     */
    byte scanCount;
    /**
     * Distance from the controlled player to the ball, worked out each frame in updatePlay.
     */
    int ballDistance;
    /**
     * Set to 1 by a CPU chase or tackle kick, so no other one kicks until resetFlags clears it.
     */
    byte tackleLock;
    int neighborGap;
    boolean passBlocked;
    int ballVX;
    int ballVY;
    boolean wasFouled;
    byte animCode;
    /**
     * Raw bytes of the team file, kept after loadTeams has split them up.
     */
    static byte[] teamData;
    /**
     * Names of all 256 players, eight per team, so team t's squad is entries 8t to 8t + 7.
     */
    static String[] playerNames;
    /**
     * Five bytes per player in the same order; applyTeams reads them as pace, reaction, shooting
     * and two skin colour indices.
     */
    static byte[] playerStats;
    /**
     * Names of the 32 teams, indexed by team id.
     */
    static String[] teamNames;
    /**
     * x, y pairs of the eight squad dots on the small pitch of the stats page, indexed by squad
     * slot.
     */
    static byte[] pitchDots = {15, 42, 23, 42, 13, 48, 19, 50, 25, 48, 15, 55, 23, 55, 19, 59};
    /**
     * Scratch for advanceCup: first the random scores of the other group match, then the best and
     * second-best points and their group slots.
     */
    static int pickA;
    static int pickB;
    static int pickC;
    static int pickD;
    /**
     * Three shorts per player; the first two are the x and y every player goes back to after a
     * goal.
     */
    static short[] startPos = {75, 265, 120, 135, 265, 120, 45, 325, 190, 105, 340, 220, 165, 325, 190, 85, 380, 330,
            125, 380, 330, 105, 414, 414, 135, 185, 330, 75, 185, 330, 165, 125, 260, 105, 110, 230, 45, 125, 260, 135,
            70, 120, 75, 70, 120, 105, 21, 21};
    /**
     * Four shorts per player: minimum x, maximum x, maximum y and minimum y of the area where that
     * player's inPossession flag is set each play frame.
     */
    static short[] zoneBounds = {15, 110, 310, 25, 100, 195, 310, 25, 15, 80, 360, 100, 65, 145, 375, 120, 130, 195,
            360, 100, 15, 120, 425, 330, 90, 195, 425, 330, 45, 165, 425, 375, 100, 195, 425, 140, 15, 110, 425, 140,
            130, 195, 350, 90, 65, 145, 335, 70, 15, 80, 350, 90, 90, 195, 120, 25, 15, 120, 120, 25, 45, 165, 75, 25};
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int countX = 0;
    static int countY = 0;
    static long startedAt = 0L;
    static long pausedAt = 0L;
    /**
     * DirectGraphics for the current Graphics, fetched again in each paint and handed to Sprite
     * before any drawing.
     */
    static DirectGraphics directGraphics;
    /**
     * Every menu label; the menu arrays below hold indices into this array.
     */
    static String[] labels = {"exhibition", "tutorial", "golden cup", "training", "settings", "controls", "exit",
            "match", "penalty", "back", "new cup", "continue", "reset cup", "slalom", "slalom pass", "slalom shoot",
            "pass shoot", "powered pass", "effect", "resume", "back to menu", "exit game", "difficulty:",
            "match time:", "sound:"};
    /**
     * Menu contents as label indices; drawMenuList needs each to have at least three entries.
     */
    static int[] mainMenu = {0, 1, 2, 3, 4, 5, 6};
    static int[] exhibitionMenu = {7, 8, 9};
    /**
     * Entry 0 is overwritten on every draw with "new cup" or "continue", depending on cupStage.
     */
    static int[] cupMenu = {-1, 12, 9};
    static int[] tutorialMenu = {13, 14, 15, 16, 17, 18, 9};
    static int[] pauseMenu = {19, 20, 21};
    static int[] settingsMenu = {22, 23, 24, 9};
    /**
     * 0 for no fade, 1 closing to black, 2 opening from black; advanceFade sets it back to 0 to
     * end any fade.
     */
    static int fadeState = 0;
    /**
     * Stripe width 0 to 4 for drawFade. advanceFade counts it up on every cutscene frame and wraps
     * it after 4.
     */
    static int fadeTick = 0;
    /**
     * Outcome of each shoot-out kick at the kick's index: 1 for a goal, 2 for saved or missed.
     * Even indices are the user's kicks and odd ones the CPU's.
     */
    byte[] penaltyResults = new byte[10];
    /**
     * Entry 0 counts kicks and is the current kick's index, entry 1 holds the user's goals, entry
     * 2 the CPU's goals.
     */
    byte[] penaltyCounts = new byte[3];
    /**
     * Keeper drawing position in the shoot-out; reset to 37, 22 before each kick and moved by the
     * dive.
     */
    int keeperX;
    int keeperY;
    /**
     * Kicker drawing position; it starts at 15, 44 and moves up and right during the run-up.
     */
    int kickerX;
    int kickerY;
    /**
     * Set when a knockout match ends level. The shoot-out then shows the two team names, and its
     * final score becomes the match score.
     */
    boolean cupShootout = false;
    /**
     * Set when the run-up reaches frame 4; the ball only starts moving after that.
     */
    boolean kickStarted;
    /**
     * kickerFrame picks one of eight 189-byte kicker frames, and keeperFrame picks a 16-pixel row
     * of the keeper sheet.
     */
    byte kickerFrame;
    byte keeperFrame;
    /**
     * Counts 0 to 15 each shoot-out frame and times the target blink and the outcome animations.
     */
    byte blinkFrame;
    /**
     * Steps of ball flight done so far, up to maxSteps.
     */
    byte ballStep;
    /**
     * Keeper's guess, 1 to 6, on the same grid as shotDir. 5 is also the value set before each
     * kick, and while it is 5 the user can still pick a dive on a CPU kick.
     */
    byte keeperDir;
    /**
     * Frames left before the CPU kicks; set to 30 for each kick.
     */
    byte countdown;
    /**
     * Steps of ball flight: 13 for a shot charged below 3, otherwise 8. Fewer steps mean bigger
     * moves per step.
     */
    byte maxSteps;
    /**
     * Shot direction from digit keys 1 to 6: keys 1 to 3 aim high and 4 to 6 low, and shotDir % 3
     * gives 1 for left, 2 for middle, 0 for right.
     */
    short shotDir;
    boolean penaltyReady;
    /**
     * Ball in flight in the shoot-out. In a match it marks that a shot has been taken, which stops
     * the aimX sweep.
     */
    boolean ballKicked;
    /**
     * Two uses: on the team choice screen, whether the CPU team is being chosen; in the shoot-out,
     * whether the CPU is shooting.
     */
    boolean versusCpu;
    /**
     * Set when a hard shot goes wide; the ball keeps moving outward and the kick counts as failed.
     */
    boolean shotMissed;
    /**
     * Caption lines for lessons 0 to 5, plus entry 6 for the closing message after lesson 2.
     */
    static String[][] lessonTexts = {{"slalom between the", "posts with 4 and 5", "start or stop to", "run with 1"},
            {"slalom and pass", "the ball to your", "partner with 6"}, {"slalom and shoot", "to score with 3"},
            {"slalom pass and", "shoot to score"},
            {"make a powered", "pass with 9 to", "the penalty area", "the more you press", "9 the more pass",
            "is powerful"}, {"make an effect", "by pressing", "4 or 5 after 9"},
            {"great you are", "ready to play", "soccer now"}};
    /**
     * Eight dx, dy pairs indexed by facing: 0 is +x, 2 is -y (toward the top goal), 4 is -x, 6 is
     * +y, and the odd facings are the diagonals between them.
     */
    byte[] directions = {1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    /**
     * Distance from the ball to the shot target, from prepareShot or shootBall.
     */
    int shotDistance;
    static boolean firstRun = true;
    /**
     * 1 when sound is off; stored in bit 0 of the first save byte.
     */
    static byte muted;
    /**
     * A single Sound object, made on the first playSound and reused after that.
     */
    static Sound sound = null;
    /**
     * Nine clips sliced from one resource. soundOffsets[i] + soundLengths[i] gives the next
     * offset, for example 20 + 19 = 39.
     */
    static byte[][] sounds = new byte[9][];
    /**
     * -1 until the first sound plays; after that the existing Sound object is re-initialised
     * instead of being created again.
     */
    static int currentSound = -1;
    static int[] soundOffsets = {0, 20, 39, 68, 165, 204, 306, 335, 356};
    static int[] soundLengths = {20, 19, 29, 97, 39, 102, 29, 21, 25};
    /**
     * The whole save record, 66 bytes.
     */
    static byte[] saveBuffer = new byte[66];
    static String lastError = null;
    static Exception lastException = null;
    static boolean debugLogged = false;
    /**
     * Tile sheet for the grass, one 20-pixel tile per terrainMap value.
     */
    static Sprite terrainSprite = null;
    /**
     * Tile index for each cell of a 13-column, 24-row grid, read by drawPitch as terrainMap[row *
     * 13 + col].
     */
    static byte[] terrainMap = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2,
            1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0,
            0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2,
            0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2,
            1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2,
            3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0,
            1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0,
            0, 0, 0, 2, 3, 2, 3, 2, 3, 2, 3, 2, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0, 0, 0, 2, 3, 2, 3, 2, 3, 2,
            3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Six palette indices per team, three for the first kit and three for the second, read at
     * teamId * 6 (plus 3 for the second kit).
     */
    static byte[] kitColors = {0, 1, 3, 1, 0, 1, 6, 0, 0, 1, 1, 3, 8, 0, 8, 0, 0, 0, 3, 5, 5, 1, 3, 1, 1, 5, 5, 5, 1, 1,
            4, 0, 4, 5, 5, 1, 0, 1, 0, 1, 0, 1, 0, 1, 8, 1, 0, 8, 1, 2, 1, 2, 1, 1, 7, 1, 1, 7, 7, 7, 3, 3, 1, 1, 1, 3,
            1, 6, 6, 6, 1, 1, 1, 1, 7, 7, 7, 1, 2, 2, 2, 1, 1, 2, 8, 0, 8, 0, 0, 8, 3, 3, 3, 5, 5, 3, 4, 5, 5, 3, 1, 3,
            3, 0, 1, 8, 1, 8, 1, 1, 3, 3, 3, 1, 1, 0, 1, 0, 1, 1, 2, 1, 2, 1, 0, 2, 1, 1, 3, 3, 1, 3, 6, 0, 1, 0, 1, 3,
            1, 1, 0, 0, 0, 1, 6, 1, 1, 1, 6, 1, 1, 1, 7, 8, 7, 8, 6, 0, 3, 1, 1, 6, 6, 7, 6, 1, 1, 1, 7, 6, 1, 1, 6, 1,
            8, 0, 8, 0, 1, 8, 2, 1, 3, 1, 2, 3, 1, 1, 1, 3, 3, 1};
    /**
     * Position label for squad slots 0 to 7.
     */
    static String[] positionNames = {"cf", "cf", "lm", "cm", "rm", "dh", "dh", "gk"};
    /**
     * Two 16-bit colours per colour index, at 2c and 2c + 1; the kit and skin setters copy both.
     */
    static short[] palette = {-3953, -4005, -1, -820, -3360, -3680, -256, -1280, -3857, -3925, -3277, -3550, -1264,
            -2304, -3920, -3968, -16, -1104, -72, -1146, -432, -1488, -127, -1184, -11, -1101, -2236, -2765, -176,
            -1232, -1728, -2512};
    /**
     * Colour lookup for team A pixels, indexed by the 4-bit values in playerData. Entries 1 to 5
     * come from the kit and 6 to 9 from skin colours, and paint flashes entry 11 for a sprinting
     * player.
     */
    static short[] kitA = {3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, 0, -3792, 0, 0, 0};
    static short[] kitB = {3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, 0, -3792, 0, 0, 0};
    /**
     * Packed pixels of the sprite set loaded last, two 4-bit colour indices per byte.
     */
    static byte[] playerData = null;
    /**
     * Unpacked pixels of one frame, spriteW * spriteH entries, sized to match the loaded set.
     */
    static short[] pixelBuf = null;
    /**
     * Frame size of the loaded set: 11 by 12 for the menu preview, 14 by 14 on the pitch, 18 by 21
     * in the shoot-out.
     */
    static short spriteW;
    static short spriteH;
    static boolean spritesLoaded = false;
    /**
     * Byte offset of each pitch frame in playerData, indexed by facing + 8 * animation. Frames are
     * 98 bytes apart, which is 196 pixels at two per byte, one 14 by 14 frame.
     */
    static short[] frameOffsets = {0, 98, 196, 294, 392, 490, 588, 686, 784, 882, 980, 1078, 1176, 1274, 1372, 1470,
            1568, 1666, 1764, 1862, 1960, 2058, 2156, 2254, 2352, 2450, 2548, 2646, 2744, 2842, 2940, 3038, 3136, 3234,
            3332, 3430, 3528, 3626, 3724, 3822, 3920, 4018, 4116, 4214, 4312, 4410, 4508, 4606, 4704, 4802, 4900, 4998,
            5096, 5194, 5292, 5390, 5488, 5586, 5684, 5782, 5880, 5978, 6076, 6174, 6272, 6370, 6468, 6566, 6664, 6762,
            6860, 6958, 7056, 7154, 7252, 7350, 7448, 7546, 7644, 7742, 7840, 7938, 8036, 8134, 8232, 8330, 8428, 8526,
            8624, 8722, 8820, 8918, 9016, 9114, 9212, 9310, 9408, 9506, 9506, 9604, 9604, 9702, 9702, 9800, 9800, 9898,
            9898, 9996, 9996, 10094, 10094, 10192, 10192, 10192, 10192, 10290, 10290, 10290, 10290, 10388};

    /**
     * Only records the MIDlet and its Display; initGame does the allocation and has to run before
     * paint.
     */
    SoccerGameCanvas(CMIDlet externalMidlet) {
        midlet = externalMidlet;
        display = Display.getDisplay(midlet);
    }

    /**
     * Allocates the agents and cup tables, gives each agent a lane from its squad slot, and reads
     * the team file. Any exception ends it silently, leaving the later tables null.
     */
    final void initGame() {
        try {
            System.gc();
            // Shows this canvas; screenState 1 below makes the first frames run the loading steps.
            display.setCurrent(this);
            sprites = new Sprite[24];
            random = new Random();
            players = new PlayerAgent[16];
            // Lanes by slot within each team: slots 0 and 1 get 0, slots 2 to 4 get 1, slots 5 and
            // 6 get 2, and slot 7 gets 3. Player 12, for example, is slot 4 of team B and gets
            // lane 1.
            for (byte b = 0; b < 16; b++) {
                players[b] = new PlayerAgent(this);
                players[b].playerIndex = b;
                if (b >= 2 && (b < 8 || b >= 10)) {
                    if (b >= 5 && (b < 10 || b >= 13)) {
                        if (b >= 7 && (b < 13 || b >= 15)) {
                            players[b].lane = 3;
                        } else {
                            players[b].lane = 2;
                        }
                    } else {
                        players[b].lane = 1;
                    }
                } else {
                    players[b].lane = 0;
                }
            }
            ball = new PlayerAgent(this);
            teamOrder = new byte[32];
            groupTable = new byte[24];
            knockoutTeams = new byte[16];
            quarterTeams = new byte[8];
            semiTeams = new byte[4];
            finalTeams = new byte[2];
            scorerNames = new String[10];
            scorerTimes = new int[10];
            screenState = 1;
            // Room for one name and five stats per player for all 32 teams of eight.
            playerNames = new String[256];
            playerStats = new byte[1280];
            teamNames = new String[32];
            // Fills playerNames, playerStats and teamNames from the team resource; everything that
            // shows names depends on it.
            loadTeams();
            return;
        } catch (Exception exception) {}
    }

    /**
     * Resets a play session. Mode 0 only resets positions and kick flags for a restart. Any
     * positive mode also clears the score and clock, modes other than 3 reset the teams to 0 and 1
     * with first kits, and mode 2 also clears every competition and lesson flag.
     */
    private final void setupMatch(int matchMode) {
        // resetFlags runs first, so no kick from the previous phase survives into the new one.
        resetFlags();
        ball.formation = 5;
        ball.phase = 0;
        // Ball on the centre spot, with the camera framing it.
        ballX = 106;
        ballY = 220;
        shadowFrame = 2;
        ourPossession = true;
        // Team A agents get formation 1, team B agents formation 2 and the controlled player 0,
        // the same values updatePlay assigns again every frame.
        for (byte b = 0; b < 8; b++) {
            players[b].formation = 1;
            players[b].phase = 0;
            players[b].aiState = 0;
            players[b].waitingPass = false;
            players[b].team = 0;
        }
        controlled = 0;
        players[controlled].formation = 0;
        for (byte b = 8; b < 16; b++) {
            players[b].formation = 2;
            players[b].phase = 0;
            players[b].aiState = 0;
            players[b].waitingPass = false;
            players[b].team = 1;
        }
        turnLeftHeld = 0;
        turnRightHeld = 0;
        cameraX = 58;
        cameraY = 188;
        running = false;
        scoredA = false;
        scoredB = false;
        goalKickA = false;
        goalKickB = false;
        throwInA = false;
        throwInB = false;
        cornerA = false;
        cornerB = false;
        resetSlots();
        passTarget = 1;
        dotScore = 0;
        spin = 0;
        menuSelection = 0;
        selectDelay = 0;
        selectPressed = 0;
        kickerFrame = 0;
        keeperFrame = 0;
        blinkFrame = 0;
        ballStep = 0;
        penaltyReady = true;
        versusCpu = false;
        shotMissed = false;
        keeperDir = 0;
        countdown = 30;
        shotPower = 0;
        aimX = 106;
        aimDir = 1;
        drawX = 0;
        wipeWidth = 56;
        wipeHeight = 29;
        // Restarts the second timer, so the next clock second is counted from now and not from
        // before the stoppage.
        lastSecondMillis = System.currentTimeMillis();
        tickCount = 0;
        scorerPage = 0;
        resultTimer = 0;
        cutsceneStep = 0;
        // Positive modes start a fresh match, so score, clock and period flags go back to the
        // kick-off state.
        if (matchMode > 0) {
            if (matchMode != 3) {
                teamA = 0;
                teamB = 1;
                kitVariant = 0;
            }
            displaySeconds = 0;
            secondsElapsed = 0;
            goalsA = 0;
            goalsB = 0;
            firstHalf = true;
            halfTime = false;
            extraTimeActive = false;
            fullTime = false;
        }
        if (matchMode == 2) {
            cupMode = false;
            exhibitionMode = false;
            restartRequested = false;
            cupWon = false;
            tutorialMode = false;
            trainingMode = false;
            pendingFlag = false;
        }
        System.gc();
    }

    /**
     * Game loop on its own thread. repaint plus serviceRepaints makes each pass wait for paint,
     * and paint does the sleeping, so the loop needs no delay. Quitting saves the settings before
     * the MIDlet is asked to exit.
     */
    public final void run() {
        frameCounter = 0L;
        while (screenState != 5) {
            repaint();
            serviceRepaints();
        }
        saveGame();
        midlet.destroyApp(false);
    }

    /**
     * One frame: advance the logic of the current screenState, draw that screen, then sleep for
     * the rest of 66 ms. Exceptions in the update or drawing are swallowed, so a missing sprite
     * only blanks part of a frame.
     */
    protected final void paint(Graphics graphics) {
        if (painting) {
            return;
        }
        painting = true;
        try {
            frameStartMillis = System.currentTimeMillis();
            frameCounter++;
            // Stops any vibration at the start of every frame.
            DeviceControl.stopVibra();
            // Logic runs first, so the drawing below shows the state this frame produced; states 4
            // and 5 have no update logic.
            switch (screenState) {
                case 1:
                    updateLoading();
                    break;
                case 2:
                case 8:
                case 9:
                    updatePlay();
                    break;
                case 3:
                    updateCutscene();
                    break;
                case 4:
                    updateIdle();
                    break;
                case 6:
                    updateMenu();
                    break;
                case 7:
                    updatePenalty();
                    break;
                default:
                    break;
            }
            directGraphics = DirectUtils.getDirectGraphics(graphics);
            Sprite.directGraphics = directGraphics;
            // All drawing is limited to the 96 by 65 screen.
            graphics.setClip(0, 0, 96, 65);
            graphics.setColor(-16777216);
            switch (screenState) {
                case 1:
                    // The plain background is only filled while loadProgress is 0 or 1.
                    if (loadProgress <= 1) {
                        graphics.setColor(-16731905);
                        graphics.fillRect(0, 0, 96, 65);
                    }
                    if (sprites[1] != null) {
                        sprites[1].draw(graphics, 0, 0, 20, 0);
                    }
                    if (sprites[0] != null) {
                        sprites[0].draw(graphics, 35, 1, 20, 0);
                    }
                    graphics.setColor(-16777216);
                    graphics.drawRect(62, 59, 20, 4);
                    graphics.setColor(-16776992);
                    // Progress bar whose width in pixels equals loadProgress.
                    graphics.fillRect(63, 60, 20 * loadProgress / 20, 3);
                    graphics.setColor(-16777216);
                    graphics.setFont(smallFont);
                    // Stage 0 is start-up and stage 1 loads a match, lesson or training; any other
                    // stage (3) is the shoot-out load.
                    if (loadStage == 0) {
                        graphics.drawString("Loading", 73, 44, 17);
                        break;
                    }
                    if (loadStage == 1) {
                        if (!tutorialMode && !trainingMode) {
                            drawText(graphics, teamNames[teamA], 73, 32, 17, 0);
                            drawText(graphics, "VS", 73, 41, 17, 0);
                            drawText(graphics, teamNames[teamB], 73, 51, 17, 0);
                            // Kit previews need the 11 by 12 menu sprite set, which stays loaded
                            // until loadStep swaps in the pitch set at step 3.
                            if (spriteW == 11) {
                                drawSprite(graphics, kitA, 51, 38, 0, 66, 20, 0);
                                drawSprite(graphics, kitB, 83, 38, 0, 66, 20, 0);
                            }
                            // While loading is halted at -1 the two prompts alternate every ten
                            // frames; key 1 changes the kits and any other key resumes loading.
                            if (loadProgress < 0) {
                                graphics.setColor(-1);
                                graphics.fillRect(0, 59, 96, 6);
                                if (frameCounter % 20L < 10L) {
                                    drawText(graphics, "1 to change colors", 48, 60, 17, 0);
                                    break;
                                }
                                drawText(graphics, "any key to continue", 48, 60, 17, 0);
                            }
                            break;
                        }
                        graphics.drawString("Loading", 73, 44, 17);
                        break;
                    }
                    graphics.drawString("PENALTY", 70, 34, 17);
                    graphics.drawString("Loading", 73, 44, 17);
                    break;
                case 2:
                case 3:
                case 8:
                case 9:
                    {
                        // Draw order: pitch, the parts of the goals that players stand in front
                        // of, players sorted by depth, then the front of the bottom goal.
                        drawPitch(graphics, cameraX, cameraY);
                        sprites[3].drawRegion(graphics, 81 - cameraX, 0 - cameraY, 0, 21, 54, 21, 20, 0);
                        sprites[3].drawRegion(graphics, 81 - cameraX, 408 - cameraY, 48, 0, 6, 21, 20, 0);
                        // Lesson markers. Lessons 0 and 1 use four posts along x 105, every 30
                        // pixels upward from y 328; lessons 2 and 3 use two from y 153. A post
                        // switches to its passed picture once lessonStep is past its index.
                        if (screenState == 8) {
                            if (setupIndex < 2) {
                                for (byte b = 0; b < 4; b++) {
                                    if (lessonStep > b) {
                                        sprites[15].drawRegion(graphics, 105 - cameraX, 328 - cameraY - 30 * b,
                                                (1 - b % 2) * 12, 0, 12, 18, 17, 0);
                                    } else {
                                        sprites[15].drawRegion(graphics, 105 - cameraX, 328 - cameraY - 30 * b,
                                                (1 - b % 2) * 12, 18, 12, 18, 17, 0);
                                    }
                                }
                                // Five more sprites 30 pixels apart down the slalom line from y
                                // 225.
                                for (byte b = 0; b < 5; b++) {
                                    sprites[7].drawRegion(graphics, 105 - cameraX, 225 - cameraY + 30 * b, 59, 45, 11,
                                            12, 17, 0);
                                }
                            } else if (setupIndex < 4) {
                                for (byte b = 0; b < 2; b++) {
                                    if (lessonStep > b) {
                                        sprites[15].drawRegion(graphics, 105 - cameraX, 153 - cameraY - 30 * b,
                                                b % 2 * 12, 0, 12, 18, 17, 0);
                                    } else {
                                        sprites[15].drawRegion(graphics, 105 - cameraX, 153 - cameraY - 30 * b,
                                                b % 2 * 12, 18, 12, 18, 17, 0);
                                    }
                                }
                                for (byte b = 0; b < 3; b++) {
                                    sprites[7].drawRegion(graphics, 105 - cameraX, 110 - cameraY + 30 * b, 59, 45, 11,
                                            12, 17, 0);
                                }
                            }
                        }
                        // Only players within 14 pixels of the screen are drawn; they are
                        // collected with their screen positions for sorting.
                        short[] sortedIndices = new short[16];
                        short[] sortedX = new short[16];
                        short[] sortedY = new short[16];
                        int visibleCount = 0;
                        for (byte b = 0; b < activePlayers; b++) {
                            drawX = (short) (players[b].posX - cameraX);
                            drawY = (short) (players[b].posY - cameraY);
                            // A player is visible if its screen point lies within -14 to 110
                            // horizontally and -14 to 79 vertically, room for its 14 by 14 frame.
                            if (drawX > -14 && drawX < 110 && drawY > -14 && drawY < 79) {
                                sortedIndices[visibleCount] = (short) b;
                                sortedX[visibleCount] = drawX;
                                sortedY[visibleCount] = drawY;
                                visibleCount++;
                            }
                        }
                        // sort visible players by screen y so nearer ones are drawn on top
                        boolean swapped;
                        // The exchange passes repeat until one makes no swap, which leaves the
                        // arrays in ascending screen y.
                        do {
                            swapped = false;
                            for (int i = 0; i < visibleCount; i++) {
                                for (int j = i + 1; j < visibleCount; j++) {
                                    if (sortedY[i] > sortedY[j]) {
                                        short tmp = sortedIndices[i];
                                        sortedIndices[i] = sortedIndices[j];
                                        sortedIndices[j] = tmp;
                                        tmp = sortedX[i];
                                        sortedX[i] = sortedX[j];
                                        sortedX[j] = tmp;
                                        tmp = sortedY[i];
                                        sortedY[i] = sortedY[j];
                                        sortedY[j] = tmp;
                                        swapped = true;
                                    }
                                }
                            }
                        } while (swapped);
                        // The ball is drawn just before the first player lower on the pitch than
                        // it, so players in front of the ball cover it and players behind it do
                        // not.
                        boolean ballDrawn = false;
                        for (byte b = 0; b < visibleCount; b++) {
                            short index = sortedIndices[b];
                            drawX = sortedX[b];
                            drawY = sortedY[b];
                            if (!ballDrawn && players[index].posY > ballY) {
                                ballDrawn = true;
                                drawBall(graphics);
                            }
                            // Slots 7 and 15 use the goal sheet, with the column chosen by team
                            // and the row by animation; every other player is unpacked through its
                            // team's colour table.
                            if (index != 7 && index != 15) {
                                short[] table;
                                if (players[index].team == 0) {
                                    table = kitA;
                                } else {
                                    table = kitB;
                                }
                                // Each team shares one colour table, so every player's skin
                                // colours are written into it just before that player is drawn.
                                setSkinColors(table, players[index].skinColor1, players[index].skinColor2);
                                // A sprinter's entry 11 flashes every other frame and is put back
                                // to 0 after drawing, so the next player of the same team does not
                                // inherit it.
                                if (players[index].isSprinting) {
                                    if (frameCounter % 2L == 0L) {
                                        table[11] = -16;
                                    } else {
                                        table[11] = -3841;
                                    }
                                }
                                // The frame offset is facing plus 8 per animation row; facing 2 in
                                // animation 1, for example, is frameOffsets[10] = 980.
                                drawSprite(graphics, table, drawX - 7, drawY - 11,
                                        frameOffsets[players[index].facing + 8 * players[index].animation], 98, 20, 0);
                                if (players[index].isSprinting) {
                                    table[11] = 0;
                                }
                                // Players in aiState 7 get a small animation above their heads,
                                // stepping through six frames with animFrame.
                                if (players[index].aiState == 7) {
                                    sprites[4].drawRegion(graphics, drawX, drawY - 11 - 7, animFrame % 6 % 3 * 14,
                                            7 + animFrame % 6 / 3 * 10, 14, 10, 17, 0);
                                }
                            } else {
                                sprites[6].drawRegion(graphics, drawX, drawY - 11, players[index].team * 15,
                                        players[index].animation * 14, 15, 14, 17, 0);
                            }
                        }
                        if (!ballDrawn) {
                            drawBall(graphics);
                        }
                        // The front of the bottom goal is drawn after the players, so it overlaps
                        // anyone standing in it.
                        sprites[3].drawRegion(graphics, 81 - cameraX, 408 - cameraY, 0, 0, 48, 21, 20, 0);
                        // Control aids are hidden during cutscenes.
                        if (screenState != 3) {
                            // Charge bar on the left edge, rising 2 pixels per charge step.
                            if (kickCharging) {
                                graphics.setColor(-16768784);
                                graphics.drawRect(1, 31, 4, 21);
                                graphics.setColor(-934117);
                                graphics.fillRect(2, 52 - 2 * chargeBar, 3, 2 * chargeBar);
                                if (chargeBar < 10) {
                                    chargeBar += 2;
                                }
                            }
                            // The marker over the controlled player is kept on screen by clamping
                            // its position, and its picture shows whether team A has the ball.
                            drawX = (short) (players[controlled].posX - cameraX);
                            drawY = (short) (players[controlled].posY - cameraY);
                            if (drawX < 3) {
                                drawX = 3;
                            } else if (drawX > 88) {
                                drawX = 88;
                            }
                            if (drawY < -5) {
                                drawY = 7;
                            } else if (drawY > 68) {
                                drawY = 67;
                            }
                            if (!ourPossession) {
                                sprites[4].drawRegion(graphics, drawX, drawY - 11 - 5, 62, 0, 7, 5, 17, 0);
                            } else {
                                sprites[4].drawRegion(graphics, drawX, drawY - 11 - 5, 62, 5, 7, 5, 17, 0);
                            }
                            // Arrow toward the chosen pass target, pinned to a screen edge when
                            // the target is off screen.
                            if (ourPossession && hasPassTarget && activePlayers > 1 && passTarget != controlled) {
                                drawX = (short) (players[passTarget].posX - cameraX - 3);
                                drawY = (short) (players[passTarget].posY - cameraY - 11 - 7);
                                if (drawX < -3) {
                                    drawX = 1;
                                    if (drawY < -6) {
                                        indicatorDir = 1;
                                    } else if (drawY > 57) {
                                        indicatorDir = 3;
                                    } else {
                                        indicatorDir = 2;
                                    }
                                } else if (drawX > 92) {
                                    drawX = 88;
                                    if (drawY < -6) {
                                        indicatorDir = 7;
                                    } else if (drawY > 57) {
                                        indicatorDir = 5;
                                    } else {
                                        indicatorDir = 6;
                                    }
                                } else if (drawY < -6) {
                                    indicatorDir = 0;
                                } else {
                                    indicatorDir = 4;
                                }
                                if (drawY < 1) {
                                    drawY = 1;
                                } else if (drawY > 57) {
                                    drawY = 57;
                                }
                                // Each arrow is a 7-pixel cell of the sheet, selected by
                                // indicatorDir.
                                sprites[4].drawRegion(graphics, drawX, drawY, 7 * indicatorDir, 0, 7, 7, 20, 0);
                            }
                            // Shot aim triangle, only when the camera is near the top goal. It is
                            // drawn at the goal line's screen position while that line is in view,
                            // otherwise pinned near the top edge.
                            if (ourPossession && cameraY < 67) {
                                drawX = (short) (aimX - cameraX);
                                if (cameraY < 30) {
                                    directGraphics.fillTriangle(drawX, 35 - cameraY, drawX + 2, 36 - cameraY,
                                            drawX - 2, 36 - cameraY, -256);
                                    directGraphics.drawTriangle(drawX, 34 - cameraY, drawX + 3, 37 - cameraY,
                                            drawX - 3, 37 - cameraY, -16777216);
                                } else {
                                    directGraphics.fillTriangle(drawX, 3, drawX + 2, 4, drawX - 2, 4, -256);
                                    directGraphics.drawTriangle(drawX, 2, drawX + 3, 5, drawX - 3, 5, -16777216);
                                }
                            }
                        }
                        // Match HUD: the name of the player with the ball, the score and the game
                        // clock.
                        if (screenState == 2) {
                            if (ourPossession) {
                                drawText(graphics, playerNames[players[controlled].nameIndex], 3, 57, 20, 1);
                            } else {
                                drawText(graphics, playerNames[players[opponentIdx].nameIndex], 3, 57, 20, 0);
                            }
                            drawText(graphics, Integer.toString(goalsA), 8, 4, 17, 1);
                            drawText(graphics, Integer.toString(goalsB), 18, 4, 17, 1);
                            drawText(graphics, ".", 12, 2, 20, 1);
                            // matchTime 180 gives 5400 / 180 = 30 game seconds per real second, so
                            // 95 real seconds shows as 47:30.
                            displaySeconds = (short) (secondsElapsed * (5400 / matchTime));
                            int min = displaySeconds / 60;
                            int sec = displaySeconds % 60;
                            // Two-digit minutes are drawn 4 pixels further left so the colon stays
                            // in place.
                            if (min < 10) {
                                drawText(graphics, Integer.toString(min), 79, 4, 20, 1);
                            } else {
                                drawText(graphics, Integer.toString(min), 75, 4, 20, 1);
                            }
                            if (min < 100) {
                                drawText(graphics, ":", 82, 4, 20, 1);
                                if (sec < 10) {
                                    drawText(graphics, "0" + sec, 85, 4, 20, 1);
                                    break;
                                }
                                drawText(graphics, Integer.toString(sec), 85, 4, 20, 1);
                            }
                            break;
                        }
                        // Lessons 2 and 3 also show the goal at the top; every lesson then draws
                        // its captions and dialogs.
                        if (screenState == 8) {
                            if (setupIndex == 2 || setupIndex == 3) {
                                sprites[6].drawRegion(graphics, 105 - cameraX, 21 - cameraY, 15, 42, 15, 14, 17, 0);
                            }
                            drawLessonPanel(graphics);
                            break;
                        }
                        if (screenState == 3) {
                            drawHud(graphics);
                        }
                        break;
                    }
                // Pause shows only the three-item dialog.
                case 4:
                    drawDialog(graphics, "pause",
                            new String[]{labels[pauseMenu[0]], labels[pauseMenu[1]], labels[pauseMenu[2]]},
                            menuSelection);
                    break;
                case 6:
                    graphics.setColor(-16731905);
                    graphics.fillRect(0, 0, 96, 65);
                    // Menus that draw their own full layout (team choice, stats, table, bracket,
                    // cup won) skip the title panel and logo.
                    if (menuState != 6 && menuState != 7 && menuState != 9 && menuState != 10 && menuState != 11) {
                        graphics.setColor(-16748336);
                        graphics.fillRect(96 - wipeWidth, 0, wipeWidth, wipeHeight);
                        graphics.setColor(-16776321);
                        graphics.fillRect(96 - wipeWidth - 3, 0, 3, 65);
                        graphics.fillRect(96 - wipeWidth, wipeHeight, wipeWidth, 2);
                        if (sprites[0] != null) {
                            sprites[0].draw(graphics, 35, 1, 20, 0);
                        }
                    }
                    switch (menuState) {
                        case 0:
                            // Title: the portrait slides left with drawX, and the splash picture,
                            // anchored at its bottom-right corner, sinks by half that amount.
                            if (sprites[1] != null) {
                                sprites[1].draw(graphics, drawX, 0, 20, 0);
                            }
                            sprites[16].draw(graphics, 96, 65 - drawX / 2, 40, 0);
                            if (menuTicks >= 7 && (menuTicks <= 16 || menuTicks >= 24)) {
                                break;
                            }
                            drawText(graphics, "press", 58, 37, 20, 0);
                            drawText(graphics, "any key", 54, 44, 20, 0);
                            break;
                        case 1:
                            drawMenuList(graphics, mainMenu);
                            break;
                        case 2:
                            drawMenuList(graphics, exhibitionMenu);
                            break;
                        case 3:
                            drawMenuList(graphics, tutorialMenu);
                            if (showLockedNotice) {
                                graphics.setColor(-1);
                                graphics.fillRect(3, 23, 90, 33);
                                graphics.setColor(-16777216);
                                graphics.drawRect(3, 23, 90, 33);
                                drawText(graphics, "you must prove", 48, 28, 17, 0);
                                drawText(graphics, "reliable before", 48, 35, 17, 0);
                                drawText(graphics, "representing your", 48, 42, 17, 0);
                                drawText(graphics, "country", 48, 49, 17, 0);
                            }
                            break;
                        case 4:
                            drawMenuList(graphics, settingsMenu);
                            break;
                        case 5:
                            sprites[9].draw(graphics, 0, 0, 20, 0);
                            break;
                        case 6:
                            {
                                graphics.setColor(-16777216);
                                graphics.fillRect(0, 0, 96, 9);
                                graphics.setColor(-2031617);
                                graphics.fillRect(0, 9, 96, 7);
                                graphics.fillRect(0, 58, 96, 7);
                                // Team choice: title, hint lines, a six-flag carousel, and kit and
                                // stat bars for one or both teams.
                                if (exhibitionMode) {
                                    drawText(graphics, "exhibition", 48, 2, 17, 1);
                                } else if (cupMode) {
                                    drawText(graphics, "golden cup", 48, 2, 17, 1);
                                }
                                // The hints alternate with menuTicks; in a cup the colour hint
                                // never shows because kits cannot be changed there.
                                if (!cupMode && menuTicks >= 15) {
                                    drawText(graphics, "1 to change colors", 48, 10, 17, 0);
                                } else {
                                    drawText(graphics, "2 for team stats", 48, 10, 17, 0);
                                }
                                if (!versusCpu) {
                                    drawText(graphics, "5 to select your team", 48, 59, 17, 0);
                                } else {
                                    drawText(graphics, "5 to select cpu team", 48, 59, 17, 0);
                                }
                                directGraphics.fillTriangle(6, 49, 9, 47, 9, 52, -16777216);
                                directGraphics.fillTriangle(6, 50, 9, 48, 9, 53, -16777216);
                                directGraphics.fillTriangle(89, 49, 86, 47, 86, 52, -16777216);
                                directGraphics.fillTriangle(89, 50, 86, 48, 86, 53, -16777216);
                                if (menuTicks % 6 < 3) {
                                    graphics.setColor(-16777216);
                                    graphics.drawRect(35, 44, 13, 11);
                                }
                                if (!versusCpu) {
                                    selectedTeam = teamA;
                                } else {
                                    selectedTeam = teamB;
                                }
                                // Carousel of six flags, from two before to three after the team
                                // being chosen, wrapping past 31 to 0; the frame at x 35 marks the
                                // middle one.
                                for (int offset = -2; offset < 4; offset++) {
                                    pickB = selectedTeam + offset;
                                    if (pickB < 0) {
                                        pickB += 32;
                                    } else if (pickB >= 32) {
                                        pickB -= 32;
                                    }
                                    graphics.setColor(-16777216);
                                    graphics.drawRect(38 + offset * 12, 47, 8, 6);
                                    sprites[10].drawRegion(graphics, 37 + offset * 12, 46, 0, pickB * 7, 9, 7, 20, 0);
                                }
                                // In a cup only team A is shown, moved 17 pixels toward the
                                // centre.
                                int cupOffset = 0;
                                if (cupMode) {
                                    cupOffset = 17;
                                }
                                sprites[4].drawRegion(graphics, 38 + cupOffset, 25, 42, 10, 20, 17, 20, 0);
                                if (cupMode) {
                                    drawText(graphics, teamNames[teamA], 48, 18, 17, 0);
                                } else {
                                    drawText(graphics, teamNames[teamA], 1, 18, 20, 0);
                                }
                                drawSprite(graphics, kitA, 4 + cupOffset, 28, 0, 66, 17, 0);
                                graphics.setColor(-16777104);
                                graphics.drawRect(17 + cupOffset, 26, 16, 3);
                                graphics.drawRect(17 + cupOffset, 32, 16, 3);
                                graphics.drawRect(17 + cupOffset, 38, 16, 3);
                                graphics.setColor(-16776992);
                                // Stat bars start at 5 pixels for an average of 50 and grow one
                                // pixel per 5 points.
                                graphics.fillRect(18 + cupOffset, 27, 5 + (averageShootingA - 50) / 5, 2);
                                graphics.fillRect(18 + cupOffset, 33, 5 + (averagePaceA - 50) / 5, 2);
                                graphics.fillRect(18 + cupOffset, 39, 5 + (averageReactionA - 50) / 5, 2);
                                // Team B's panel only appears in an exhibition once its team is
                                // being chosen.
                                if (!cupMode && versusCpu) {
                                    drawText(graphics, teamNames[teamB], 96, 18, 24, 0);
                                    drawSprite(graphics, kitB, 82, 28, 0, 66, 17, 0);
                                    graphics.setColor(-16777104);
                                    graphics.drawRect(62, 26, 16, 3);
                                    graphics.drawRect(62, 32, 16, 3);
                                    graphics.drawRect(62, 38, 16, 3);
                                    graphics.setColor(-16776992);
                                    graphics.fillRect(63, 27, 5 + (averageShootingB - 50) / 5, 2);
                                    graphics.fillRect(63, 33, 5 + (averagePaceB - 50) / 5, 2);
                                    graphics.fillRect(63, 39, 5 + (averageReactionB - 50) / 5, 2);
                                }
                                break;
                            }
                        case 7:
                            {
                                graphics.setColor(-16777216);
                                graphics.fillRect(0, 0, 96, 9);
                                drawText(graphics, "team stats", 48, 2, 17, 1);
                                drawText(graphics, teamNames[selectedTeam], 3, 10, 20, 0);
                                graphics.setColor(-16728016);
                                graphics.fillRect(9, 30, 21, 32);
                                graphics.setColor(-16777216);
                                graphics.drawRect(9, 30, 21, 32);
                                graphics.drawRect(14, 30, 11, 6);
                                graphics.drawRect(14, 56, 11, 6);
                                graphics.drawLine(9, 46, 30, 46);
                                // Eight squad dots on a small pitch; the selected one blinks
                                // white.
                                for (byte b = 0; b < 8; b++) {
                                    graphics.fillRect(pitchDots[b * 2], pitchDots[b * 2 + 1], 2, 2);
                                }
                                if (menuTicks % 6 < 3) {
                                    graphics.setColor(-1);
                                    graphics.fillRect(pitchDots[selectedPlayer * 2], pitchDots[selectedPlayer * 2 + 1],
                                            2, 2);
                                }
                                // Scroll arrows: up once slots exist above the list (selection
                                // past slot 2), down until the last slot.
                                if (selectedPlayer > 2) {
                                    directGraphics.fillTriangle(71, 30, 74, 33, 68, 33, -16777216);
                                }
                                if (selectedPlayer < 7) {
                                    directGraphics.fillTriangle(71, 63, 74, 60, 68, 60, -16777216);
                                }
                                // Team B players are agents 8 to 15, so their stats start at agent
                                // 8.
                                int playerBase = 0;
                                if (versusCpu) {
                                    playerBase = 8;
                                }
                                int statIndex = playerBase + selectedPlayer;
                                // Three-row list that keeps the selected player in the last row
                                // once it passes slot 2.
                                int startIdx = selectedPlayer - 2;
                                if (startIdx < 0) {
                                    startIdx = 0;
                                }
                                for (int row = 0; row < 3; row++) {
                                    int playerIdx = startIdx + row;
                                    int nameIdx = players[playerIdx + playerBase].nameIndex;
                                    if (playerIdx == selectedPlayer) {
                                        drawText(graphics, playerNames[nameIdx], 43, 38 + 8 * row, 20, 0);
                                        drawText(graphics, playerNames[nameIdx], 42, 37 + 8 * row, 20, 1);
                                        drawText(graphics, positionNames[playerIdx], 85, 38 + 8 * row, 20, 0);
                                        drawText(graphics, positionNames[playerIdx], 84, 37 + 8 * row, 20, 1);
                                    } else {
                                        drawText(graphics, playerNames[nameIdx], 42, 37 + 8 * row, 20, 0);
                                        drawText(graphics, positionNames[playerIdx], 84, 37 + 8 * row, 20, 0);
                                    }
                                }
                                // Flags are 7-pixel rows of the flag sheet, one per team id.
                                sprites[10].drawRegion(graphics, 10, 18, 0, 7 * selectedTeam, 9, 7, 20, 0);
                                sprites[4].drawRegion(graphics, 52, 10, 42, 10, 20, 17, 20, 0);
                                graphics.setColor(-16777104);
                                graphics.drawRect(75, 11, 16, 3);
                                graphics.drawRect(75, 17, 16, 3);
                                graphics.drawRect(75, 23, 16, 3);
                                graphics.setColor(-16776992);
                                graphics.fillRect(76, 12, 2 + players[statIndex].shooting / 10, 2);
                                graphics.fillRect(76, 18, 2 + players[statIndex].pace / 10, 2);
                                graphics.fillRect(76, 24, 2 + players[statIndex].reactionDelay / 10, 2);
                                break;
                            }
                        case 8:
                            if (cupStage == 0) {
                                cupMenu[0] = 10;
                            } else {
                                cupMenu[0] = 11;
                            }
                            drawMenuList(graphics, cupMenu);
                            break;
                        case 9:
                            graphics.setColor(-16777216);
                            graphics.fillRect(0, 0, 96, 9);
                            drawText(graphics, "golden cup", 48, 2, 17, 1);
                            if (menuTicks < 15) {
                                if (cupStage < 2) {
                                    drawText(graphics, "1 for random group", 48, 12, 17, 0);
                                } else {
                                    drawText(graphics, "back for menu", 48, 12, 17, 0);
                                }
                            } else {
                                drawText(graphics, "5 to begin the match", 48, 12, 17, 0);
                            }
                            sprites[11].draw(graphics, 46, 22, 20, 0);
                            graphics.setColor(-16740625);
                            graphics.fillRect(55, 31, 39, 32);
                            graphics.setColor(-16777104);
                            graphics.fillRect(46, 31, 9, 33);
                            for (int line = 0; line < 5; line++) {
                                graphics.drawLine(55, 31 + 8 * line, 93, 31 + 8 * line);
                                graphics.drawLine(62 + line * 8, 31, 62 + line * 8, 63);
                            }
                            graphics.setColor(-16740625);
                            for (int line = 0; line < 4; line++) {
                                graphics.drawLine(47, 31 + line * 8, 53, 31 + line * 8);
                            }
                            for (byte b = 0; b < 4; b++) {
                                drawText(graphics, teamNames[teamOrder[b]], 2, 33 + 8 * b, 20, 0);
                                drawText(graphics, Integer.toString(groupTable[b]), 49, 33 + 8 * b, 20, 1);
                                for (byte b2 = 1; b2 < 6; b2++) {
                                    if (groupTable[b + b2 * 4] < 10) {
                                        drawText(graphics, Integer.toString(groupTable[b + b2 * 4]), 49 + b2 * 8,
                                                33 + 8 * b, 20, 0);
                                    } else {
                                        drawText(graphics, "1.", 48 + b2 * 8, 33 + 8 * b, 20, 0);
                                    }
                                }
                            }
                            break;
                        case 10:
                            for (byte b = 0; b < 8; b++) {
                                sprites[10].drawRegion(graphics, 5 + b * 11, 2, 0,
                                        7 * knockoutTeams[b + 8 * bracketSide], 9, 7, 20, 0);
                            }
                            for (byte b = 0; b < 4; b++) {
                                sprites[10].drawRegion(graphics, 10 + b * 22, 18, 0,
                                        7 * quarterTeams[b + 4 * bracketSide], 9, 7, 20, 0);
                            }
                            sprites[10].drawRegion(graphics, 21, 34, 0, 7 * semiTeams[2 * bracketSide], 9, 7, 20, 0);
                            sprites[10].drawRegion(graphics, 65, 34, 0, 7 * semiTeams[2 * bracketSide + 1], 9, 7, 20,
                                    0);
                            sprites[10].drawRegion(graphics, 43, 50, 0, 7 * finalTeams[bracketSide], 9, 7, 20, 0);
                            graphics.setColor(-11513776);
                            for (byte b = 0; b < 8; b++) {
                                graphics.drawLine(6 + b * 11, 9, 14 + b * 11, 9);
                                graphics.drawLine(14 + b * 11, 3, 14 + b * 11, 9);
                            }
                            for (byte b = 0; b < 4; b++) {
                                graphics.drawLine(11 + b * 22, 25, 19 + b * 22, 25);
                                graphics.drawLine(19 + b * 22, 19, 19 + b * 22, 25);
                            }
                            graphics.drawLine(22, 41, 30, 41);
                            graphics.drawLine(30, 35, 30, 41);
                            graphics.drawLine(66, 41, 74, 41);
                            graphics.drawLine(74, 35, 74, 41);
                            graphics.drawLine(44, 57, 52, 57);
                            graphics.drawLine(52, 51, 52, 57);
                            graphics.setColor(-16580477);
                            for (byte b = 0; b < 4; b++) {
                                graphics.drawRect(9 + 22 * b, 11, 1, 1);
                                graphics.drawRect(19 + 22 * b, 11, 1, 1);
                                graphics.drawRect(9 + 22 * b, 13, 11, 1);
                                graphics.drawRect(14 + 22 * b, 15, 1, 1);
                            }
                            for (byte b = 0; b < 2; b++) {
                                graphics.drawRect(14 + 44 * b, 27, 1, 1);
                                graphics.drawRect(36 + 44 * b, 27, 1, 1);
                                graphics.drawRect(14 + 44 * b, 29, 23, 1);
                                graphics.drawRect(25 + 44 * b, 31, 1, 1);
                            }
                            graphics.drawRect(25, 43, 1, 1);
                            graphics.drawRect(69, 43, 1, 1);
                            graphics.drawRect(25, 45, 45, 1);
                            graphics.drawRect(47, 47, 1, 1);
                            graphics.drawRect(47, 59, 1, 1);
                            if (bracketSide == 0) {
                                graphics.drawRect(47, 61, 41, 1);
                                if (menuTicks < 15) {
                                    directGraphics.fillTriangle(90, 55, 94, 59, 90, 63, -16777216);
                                    break;
                                }
                                directGraphics.fillTriangle(90, 55, 94, 59, 90, 63, -256);
                                break;
                            }
                            graphics.drawRect(7, 61, 41, 1);
                            if (menuTicks < 15) {
                                directGraphics.fillTriangle(5, 55, 1, 59, 5, 63, -16777216);
                                break;
                            }
                            directGraphics.fillTriangle(5, 55, 1, 59, 5, 63, -256);
                            break;
                        case 11:
                            sprites[13].draw(graphics, 1, 8, 20, 0);
                            drawText(graphics, "congratulations", 22, 2, 20, 0);
                            drawText(graphics, "you win", 40, 15, 20, 0);
                            drawText(graphics, "golden cup", 37, 22, 20, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    sprites[18].draw(graphics, 0, 0, 20, 0);
                    if (penaltyState != 4) {
                        if (!ballKicked) {
                            sprites[17].drawRegion(graphics, ballX, ballY + 2, 15, 14 * shadowFrame, 7, 7, 17, 0);
                        }
                        sprites[17].drawRegion(graphics, keeperX, 34, 15, 73, 15, 6, 17, 0);
                        sprites[19].drawRegion(graphics, keeperX, keeperY - 1, 0, 16 * keeperFrame, 33, 16, 17, 0);
                        if (ballKicked) {
                            sprites[17].drawRegion(graphics, ballX, ballY + 2, 15,
                                    14 * shadowFrame + blinkFrame % 2 * 7, 7, 7, 17, 0);
                        }
                        short[] table;
                        if (versusCpu) {
                            table = kitB;
                        } else {
                            table = kitA;
                        }
                        drawSprite(graphics, table, kickerX, kickerY, kickerFrame * 189, 189, 20, 0);
                        sprites[17].drawRegion(graphics, drawX, 9, 22, 0, 24, 55, 20, 0);
                        for (byte b = 0; b < penaltyCounts[0]; b++) {
                            if (b % 2 == 0) {
                                sprites[17].drawRegion(graphics, 75, 23 + b * 4, 36, 55 + 7 * (penaltyResults[b] - 1),
                                        7, 7, 20, 0);
                            } else {
                                sprites[17].drawRegion(graphics, 84, 23 + (b - 1) * 4, 36,
                                        55 + 7 * (penaltyResults[b] - 1), 7, 7, 20, 0);
                            }
                        }
                    }
                    switch (penaltyState) {
                        case 1:
                            if (!versusCpu && !ballKicked) {
                                sprites[17].drawRegion(graphics, 14 + 24 * ((shotDir - 1) % 3),
                                        14 - shotPower + 13 * (shotDir >> 2), 0, 75 - 15 * shotPower, 15, 15, 17, 0);
                                break;
                            }
                            if (keeperDir != 5) {
                                break;
                            }
                            // keeper still waiting for a direction: show the target markers
                        case 0:
                            if (!ballKicked) {
                                if (blinkFrame < 8) {
                                    sprites[17].drawRegion(graphics, 9, 14, 15, 55, 7, 9, 20, 0);
                                    sprites[17].drawRegion(graphics, 34, 13, 22, 55, 7, 9, 20, 0);
                                    sprites[17].drawRegion(graphics, 59, 14, 29, 55, 7, 9, 20, 0);
                                    sprites[17].drawRegion(graphics, 9, 26, 15, 64, 7, 9, 20, 0);
                                    sprites[17].drawRegion(graphics, 59, 26, 29, 64, 7, 9, 20, 0);
                                } else if (versusCpu) {
                                    sprites[4].drawRegion(graphics, 34, 17, 62, 5, 7, 5, 20, 0);
                                } else {
                                    sprites[4].drawRegion(graphics, 20, 40, 62, 5, 7, 5, 20, 0);
                                }
                            }
                            break;
                        case 4:
                            graphics.setColor(-16777104);
                            graphics.drawRect(18, 10, 60, 44);
                            graphics.setColor(-1);
                            graphics.fillRect(19, 11, 59, 43);
                            if (cupShootout) {
                                drawText(graphics, teamNames[teamA], 48, 15, 17, 0);
                                drawText(graphics, teamNames[teamB], 48, 35, 17, 0);
                            } else {
                                drawText(graphics, "france", 48, 15, 17, 0);
                                drawText(graphics, "spain", 48, 35, 17, 0);
                            }
                            drawText(graphics, Integer.toString(penaltyCounts[1]), 48, 24, 17, 0);
                            drawText(graphics, Integer.toString(penaltyCounts[2]), 48, 44, 17, 0);
                            break;
                        default:
                            break;
                    }
                    if (!versusCpu && penaltyState < 2) {
                        graphics.setColor(-16777104);
                        graphics.drawRect(50, 57, 15, 5);
                        graphics.setColor(-16776992);
                        graphics.fillRect(50, 57, shotPower * 3, 5);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {}
        long remaining = 66L + frameStartMillis - System.currentTimeMillis();
        if (remaining > 0L) {
            try {
                Thread.sleep(remaining);
            } catch (Exception exception) {}
        }
        painting = false;
    }

    private void updatePlay() {
        try {
            if (hasPassTarget || cpuKick) {
                hitCount++;
            }
            dxTmp = (short) (players[controlled].posX - ballX);
            dyTmp = (short) (players[controlled].posY - ballY);
            ballDistance = isqrt(dxTmp * dxTmp + dyTmp * dyTmp);
            if (ourPossession && !passMade && !ballKicked && !poweredPass && !longKick) {
                findPassTarget(0);
                if (!hasPassTarget && !passMade) {
                    findPassTarget(1);
                }
            }
            nearestDist = 1000;
            bannerX = 0;
            // When team B is not being attacked with a pass, each B player's defenderDistance becomes the
            // distance to the nearest team A player lower on the pitch (1000 if there is none),
            // and the deepest B player is kept in lastDefender. Otherwise the B player nearest the
            // ball is tracked.
            for (byte b = 8; b < 16; b++) {
                if (!ourPossession && !passActive) {
                    players[b].powerShot = true;
                    players[b].defenderDistance = 1000;
                    for (byte b1 = 0; b1 < 8; b1++) {
                        if (players[b].posY < players[b1].posY) {
                            clockX = isqrt((players[b].posX - players[b1].posX) * (players[b].posX - players[b1].posX)
                                    + (players[b].posY - players[b1].posY) * (players[b].posY - players[b1].posY));
                            if (clockX < players[b].defenderDistance) {
                                players[b].defenderDistance = clockX;
                            }
                        }
                    }
                    if (players[b].posY > bannerX) {
                        bannerX = players[b].posY;
                        lastDefender = b;
                    }
                } else {
                    players[b].nearBall = false;
                    dxTmp = (short) (players[b].posX - ballX);
                    dyTmp = (short) (players[b].posY - ballY);
                    tmpDist = isqrt(dxTmp * dxTmp + dyTmp * dyTmp);
                    if (tmpDist < nearestDist) {
                        nearestDist = tmpDist;
                        nearestOpponent = b;
                    }
                }
            }
            players[nearestOpponent].nearBall = true;
            players[lastDefender].powerShot = false;
            if (!ourPossession && players[controlled].posY < ballY - 25 || crossing && controlled == lastTouched) {
                findNearestTeammate();
            }
            if (!tackling && !players[15].waitingPass) {
                if (!ourPossession || passActive) {
                    running = true;
                }
                if (PlayerAgent.actFrame > 2 && (crossing || poweredPass || longKick)) {
                    PlayerAgent.chasing = true;
                }
                if (players[controlled].posX <= cameraX + 10 || players[controlled].posX >= cameraX + 96 - 10
                        || players[controlled].posY <= cameraY + 10 || players[controlled].posY >= cameraY + 65 - 10) {
                    PlayerAgent.chasing = true;
                }
            } else if (players[15].waitingPass) {
                players[controlled].facing = 6;
                running = true;
            }
            for (byte b = 0; b < activePlayers; b++) {
                players[b].inPossession = ballX >= zoneBounds[b * 4] && ballX <= zoneBounds[b * 4 + 1]
                        && ballY <= zoneBounds[b * 4 + 2] && ballY >= zoneBounds[b * 4 + 3];
                if (b == controlled) {
                    players[b].formation = 0;
                } else if (b <= 7) {
                    players[b].formation = 1;
                } else {
                    players[b].formation = 2;
                }
                players[b].update();
            }
            if (passActive) {
                if (passMade && PlayerAgent.actFrame == 0) {
                    for (byte b = 0; b < 8; b++) {
                        players[b].formation = 1;
                    }
                    // The completed pass has finished its action, so control moves to the
                    // receiver. In the tutorial the receiver's lane decides which slot counter
                    // drops; elsewhere headNorthSlotsA is cleared.
                    controlled = passTarget;
                    if (screenState == 8) {
                        if (players[controlled].lane == 3) {
                            headNorthSlotsA--;
                        } else if (players[controlled].lane == 4) {
                            headSouthSlotsA--;
                        }
                    } else if (headNorthSlotsA > 0) {
                        headNorthSlotsA = 0;
                    }
                    if (controlled != 7) {
                        running = true;
                    }
                    players[controlled].formation = 0;
                }
                if (ourPossession && !passMade || !ourPossession) {
                    nearestDist = 1000;
                    for (byte b = 0; b < 7; b++) {
                        dxTmp = (short) (players[b].posX - ballX);
                        dyTmp = (short) (players[b].posY - ballY);
                        tmpDist = isqrt(dxTmp * dxTmp + dyTmp * dyTmp);
                        if (tmpDist < nearestDist) {
                            nearestDist = tmpDist;
                            controlled = b;
                        }
                    }
                    for (byte b = 0; b < 8; b++) {
                        players[b].formation = 1;
                    }
                    players[controlled].formation = 0;
                }
                ball.update();
            } else {
                PlayerAgent.moveChoice = 15;
            }
            // 1: top line, 2: bottom line, 3: left side, 4: right side
            int border = 0;
            if (ballY < 21) {
                border = 1;
            } else if (ballY > 420) {
                border = 2;
            } else if (ballX < 16) {
                border = 3;
            } else if (ballX > 195) {
                border = 4;
            }
            switch (border) {
                case 1:
                case 2:
                    {
                        int zone;
                        if (ballX < 84) {
                            if (ballX > 80) {
                                zone = 1;
                            } else {
                                zone = 2;
                            }
                        } else if (ballX > 127) {
                            if (ballX < 131) {
                                zone = 3;
                            } else {
                                zone = 4;
                            }
                        } else if (ballHeight > 14) {
                            zone = 5;
                        } else if (ballHeight > 10) {
                            zone = 6;
                        } else {
                            zone = 7;
                        }
                        switch (zone) {
                            case 1:
                            case 3:
                            case 6:
                                // the ball bounces back off a post or the crossbar
                                if (border == 1) {
                                    ballY = (short) (42 - ballY);
                                } else {
                                    ballY = (short) (840 - ballY);
                                }
                                kickDir = (byte) (8 - kickDir);
                                PlayerAgent.ballSpeedUnitVy = (short) -PlayerAgent.ballSpeedUnitVy;
                                if (!passActive) {
                                    players[controlled].aiState = 7;
                                    passActive = true;
                                }
                                findNearestTeammate();
                                playSound(6);
                                return;
                            case 2:
                            case 4:
                            case 5:
                                if (border == 1) {
                                    if (ourPossession) {
                                        goalKickB = true;
                                    } else {
                                        cornerA = true;
                                    }
                                } else if (!ourPossession) {
                                    goalKickA = true;
                                } else {
                                    cornerB = true;
                                }
                                ourPossession = !ourPossession;
                                if (ballX < 84) {
                                    cornerSide = 0;
                                    break;
                                }
                                cornerSide = 1;
                                break;
                            case 7:
                                {
                                    playSound(4);
                                    byte scorer;
                                    if (border == 1) {
                                        goalsA++;
                                        scoredA = true;
                                        scorer = controlled;
                                        if (ballY < 16) {
                                            ballY = 16;
                                        }
                                        if (lessonStep == 3 && (setupIndex == 2 || setupIndex == 3)) {
                                            lessonPassed = true;
                                        }
                                    } else {
                                        goalsB++;
                                        scoredB = true;
                                        scorer = opponentIdx;
                                        if (ballY > 425) {
                                            ballY = 425;
                                        }
                                    }
                                    if (scorerCount < 10) {
                                        scorerNames[scorerCount] = playerNames[players[scorer].nameIndex];
                                        scorerTimes[scorerCount] = secondsElapsed;
                                    }
                                    scorerCount++;
                                    ballHeight = 0;
                                    break;
                                }
                            default:
                                break;
                        }
                        if (border == 1) {
                            messageTimer = 11;
                        }
                        break;
                    }
                case 3:
                case 4:
                    if (ourPossession) {
                        ourPossession = false;
                        throwInB = true;
                    } else {
                        ourPossession = true;
                        throwInA = true;
                    }
                    throwInZone = (byte) (ballY / 147);
                    if (border == 3) {
                        ballX = 11;
                    } else {
                        ballX = 200;
                        throwInZone += 3;
                    }
                    for (byte b = 0; b < 8; b++) {
                        players[b].formation = 1;
                    }
                    controlled = (byte) (2 + ballX / 200 * 2);
                    players[controlled].formation = 0;
                    messageTimer = 15;
                    break;
                default:
                    break;
            }
            int[] xs = {14, 10, 0, -10, -14, -10, 0, 10};
            int[] ys = {-6, -10, -14, -10, -6, -3, 0, -3};
            int focusX = ballX;
            int focusY = ballY;
            if (!passActive) {
                if (ourPossession) {
                    focusX += xs[players[controlled].facing];
                    focusY += ys[players[controlled].facing];
                } else {
                    focusX += xs[players[opponentIdx].facing];
                    focusY += ys[players[opponentIdx].facing];
                }
            }
            if (focusX - cameraX > 56) {
                cameraX += 2;
            } else if (focusX - cameraX < 40) {
                cameraX -= 2;
            }
            if (focusX - cameraX > 50) {
                cameraX++;
            } else if (focusX - cameraX < 46) {
                cameraX--;
            }
            if (focusY - cameraY > 40) {
                cameraY += 2;
            } else if (focusY - cameraY < 24) {
                cameraY -= 2;
            }
            if (focusY - cameraY > 34) {
                cameraY++;
            } else if (focusY - cameraY < 30) {
                cameraY--;
            }
            if (cameraX < 10) {
                cameraX = 10;
            } else if (cameraX > 105) {
                cameraX = 105;
            }
            if (cameraY < -1) {
                cameraY = -1;
            } else if (cameraY > 377) {
                cameraY = 377;
            }
            if (border != 0) {
                passActive = false;
                clockX = -30;
                bannerX = 112;
                if (screenState == 2) {
                    screenState = 3;
                    matchPhase = 5;
                    cutsceneStep = 0;
                } else {
                    setupMatch(2);
                }
                return;
            }
            if (!ballKicked) {
                aimX += 8 * aimDir;
                if (aimX >= 136 && aimDir == 1) {
                    aimDir = -1;
                } else if (aimX <= 72 && aimDir == -1) {
                    aimDir = 1;
                }
            }
            if (screenState == 8) {
                checkLesson(setupIndex);
            }
            tickCount++;
            if (animFrame > 0) {
                animFrame++;
                if (animFrame == 12) {
                    animFrame = 0;
                }
            }
            if (System.currentTimeMillis() - lastSecondMillis > 999L && screenState == 2) {
                secondsElapsed++;
                lastSecondMillis = System.currentTimeMillis();
                if (!extraTimeActive) {
                    if (ballY > 91 && ballY < 350) {
                        if (secondsElapsed > matchTime) {
                            screenState = 3;
                            matchPhase = 5;
                            clockX = -30;
                            bannerX = 112;
                            if (goalsA == goalsB && !exhibitionMode && cupStage > 3) {
                                extraTimeActive = true;
                                halfTime = false;
                                firstHalf = true;
                                secondsElapsed = 0;
                                extraTime = (short) (matchTime / 3);
                                return;
                            }
                            fullTime = true;
                            if (pressCount < 15) {
                                pressCount++;
                            }
                            return;
                        }
                        if (secondsElapsed > matchTime >> 1 && firstHalf) {
                            screenState = 3;
                            matchPhase = 5;
                            clockX = -30;
                            bannerX = 112;
                            halfTime = true;
                            return;
                        }
                    }
                    return;
                }
                if (secondsElapsed > extraTime) {
                    screenState = 3;
                    matchPhase = 5;
                    clockX = -30;
                    bannerX = 112;
                    fullTime = true;
                    extraTimeActive = false;
                    if (pressCount < 15) {
                        pressCount++;
                    }
                    return;
                }
                if (secondsElapsed > extraTime >> 1 && firstHalf) {
                    screenState = 3;
                    matchPhase = 5;
                    clockX = -30;
                    bannerX = 112;
                    halfTime = true;
                    return;
                }
            }
            return;
        } catch (Exception exception) {}
    }

    private void updateCutscene() {
        try {
            advanceFade();
            for (byte b = 0; b < 16; b++) {
                players[b].phase = 2;
                players[b].isSprinting = false;
                players[b].update();
            }
            switch (matchPhase) {
                case 0:
                    {
                        int celebration;
                        if (frameCounter % 10L < 5L) {
                            celebration = 12;
                        } else {
                            celebration = 2;
                        }
                        if (scoredB) {
                            for (byte b = 0; b < 7; b++) {
                                players[b].animation = 0;
                            }
                            for (byte b = 8; b < 15; b++) {
                                players[b].animation = (byte) celebration;
                                players[b].facing = 2;
                            }
                        } else {
                            for (byte b = 0; b < 7; b++) {
                                players[b].facing = 6;
                                players[b].animation = (byte) celebration;
                            }
                            for (byte b = 8; b < 15; b++) {
                                players[b].animation = 0;
                            }
                        }
                        if (cutsceneStep == 0) {
                            int settled = 0;
                            if (cameraX < 55) {
                                cameraX += 3;
                            } else if (cameraX > 61) {
                                cameraX -= 3;
                            } else {
                                settled++;
                            }
                            if (cameraY < 185) {
                                cameraY += 3;
                            } else if (cameraY > 191) {
                                cameraY -= 3;
                            } else {
                                settled++;
                            }
                            if (settled == 2) {
                                cutsceneStep = 1;
                                fadeState = 1;
                            }
                            return;
                        }
                        if (cutsceneStep == 1 && fadeState == 0) {
                            for (byte b = 0; b < 16; b++) {
                                players[b].posX = startPos[b * 3];
                                players[b].posY = startPos[b * 3 + 1];
                            }
                            if (extraTimeActive) {
                                matchPhase = 7;
                                return;
                            }
                            for (byte b = 0; b < 8; b++) {
                                players[b].formation = 1;
                            }
                            if (scoredA) {
                                kickOffB = true;
                                ourPossession = false;
                            } else {
                                kickOffA = true;
                                ourPossession = true;
                            }
                            setupMatch(0);
                            fadeState = 2;
                            matchPhase = 4;
                            return;
                        }
                        return;
                    }
                case 1:
                    if (cutsceneStep == 0) {
                        cutsceneStep = 1;
                        if (throwInZone < 3) {
                            ballX = 11;
                            cameraX = 1;
                        } else {
                            ballX = 200;
                            cameraX = 114;
                        }
                        ballHeight = 7;
                    }
                    if (fadeState != 0) {
                        return;
                    }
                    cutsceneStep++;
                    if (cutsceneStep > 12) {
                        if (throwInA) {
                            passTarget = 3;
                            players[controlled].animation = 13;
                            aimAtPlayer(controlled, passTarget);
                            for (byte b = 0; b < 8; b++) {
                                players[b].formation = 1;
                            }
                            controlled = passTarget;
                            players[controlled].formation = 0;
                        } else {
                            players[8].animation = 13;
                            aimAtPlayer(PlayerAgent.ballDy, 11);
                        }
                        for (byte b = 0; b < 16; b++) {
                            players[b].phase = 1;
                            players[b].aiState = 0;
                            players[b].waitingPass = false;
                        }
                        for (byte b = 8; b < 16; b++) {
                            players[b].formation = 2;
                        }
                        ball.phase = 1;
                        poweredPass = false;
                        throwInA = false;
                        throwInB = false;
                        running = false;
                        screenState = 2;
                        return;
                    }
                    return;
                case 2:
                    if (cutsceneStep == 0) {
                        if (goalKickB) {
                            ballX = 79;
                            ballY = 36;
                            cameraX = 36;
                            cameraY = 9;
                            players[15].animation = 12;
                        } else {
                            ballX = 132;
                            ballY = 405;
                            cameraX = 79;
                            cameraY = 368;
                            players[7].animation = 12;
                        }
                    }
                    if (fadeState != 0) {
                        return;
                    }
                    if (goalKickB) {
                        cutsceneStep++;
                    }
                    if (cutsceneStep > 12) {
                        longKick = true;
                        spin = 0;
                        PlayerAgent.actFrame = 0;
                        if (goalKickB) {
                            kickDir = 6;
                        } else {
                            kickDir = 2;
                        }
                        screenState = 2;
                        ball.phase = 1;
                        for (byte b = 0; b < 16; b++) {
                            players[b].phase = 1;
                            players[b].aiState = 0;
                        }
                        goalKickA = false;
                        goalKickB = false;
                        return;
                    }
                    return;
                case 3:
                    if (cutsceneStep == 0) {
                        cutsceneStep = 1;
                        if (cornerB) {
                            ballY = 420;
                            cameraY = 370;
                            if (cornerSide == 0) {
                                ballX = 16;
                                cameraX = 1;
                                kickDir = 1;
                                spin = -1;
                            } else {
                                ballX = 195;
                                cameraX = 114;
                                kickDir = 3;
                                spin = 1;
                            }
                        } else {
                            ballY = 21;
                            cameraY = 6;
                            if (cornerSide == 0) {
                                ballX = 16;
                                cameraX = 1;
                                kickDir = 7;
                                spin = 1;
                            } else {
                                ballX = 195;
                                cameraX = 114;
                                kickDir = 5;
                                spin = -1;
                            }
                        }
                    }
                    if (fadeState != 0) {
                        return;
                    }
                    if (cornerB) {
                        cutsceneStep++;
                    }
                    if (cutsceneStep > 12) {
                        screenState = 2;
                        crossing = true;
                        ball.phase = 1;
                        for (byte b = 0; b < 16; b++) {
                            players[b].phase = 1;
                            players[b].aiState = 0;
                        }
                        cornerA = false;
                        cornerB = false;
                        return;
                    }
                    return;
                case 4:
                    if (cutsceneStep == 0) {
                        cutsceneStep = 1;
                        cameraX = 58;
                        cameraY = 188;
                        if (!kickOffB) {
                            cameraY -= 20;
                        }
                        ballX = 106;
                        ballY = 220;
                        ballHeight = 0;
                    }
                    if (fadeState != 0) {
                        return;
                    }
                    if (kickOffB) {
                        cutsceneStep++;
                    }
                    if (cutsceneStep > 12) {
                        for (byte b = 0; b < 16; b++) {
                            players[b].phase = 1;
                            players[b].aiState = 0;
                        }
                        ball.phase = 1;
                        for (byte b = 0; b < 8; b++) {
                            players[b].formation = 1;
                        }
                        players[controlled].formation = 0;
                        if (kickOffB) {
                            players[8].waitingPass = true;
                            ourPossession = false;
                            passToTeammate(8, 0);
                        } else {
                            passMade = true;
                            findPassTarget(0);
                            beginPass();
                        }
                        kickOffA = false;
                        kickOffB = false;
                        screenState = 2;
                        return;
                    }
                    return;
                case 5:
                    if (bannerX > 72) {
                        bannerX -= 4;
                        clockX += 6;
                        resultTimer = 0;
                    } else {
                        resultTimer++;
                    }
                    if (resultTimer == 1) {
                        if (!fullTime && !scoredA && !scoredB) {
                            playSound(2);
                            return;
                        }
                        if (fullTime) {
                            playSound(3);
                        }
                        return;
                    }
                    if (resultTimer == 12) {
                        fadeTick = 0;
                        fadeState = 1;
                        return;
                    }
                    if (resultTimer > 12) {
                        resultTimer = 100;
                        if (fadeState != 0) {
                            return;
                        }
                        fadeState = 2;
                        cutsceneStep = 0;
                        if (kickOffA || kickOffB) {
                            matchPhase = 4;
                        } else if (scoredA || scoredB) {
                            matchPhase = 0;
                        } else if (goalKickA || goalKickB) {
                            matchPhase = 2;
                        } else if (throwInA || throwInB) {
                            matchPhase = 1;
                        } else if (cornerA || cornerB) {
                            matchPhase = 3;
                        } else if (halfTime) {
                            matchPhase = 6;
                        } else if (extraTimeActive) {
                            matchPhase = 8;
                        } else if (fullTime) {
                            matchPhase = 7;
                        }
                        for (byte b = 0; b < 8; b++) {
                            players[b].formation = 1;
                            players[b].aiState = 0;
                        }
                        controlled = 0;
                        players[0].formation = 0;
                        for (byte b = 8; b < 16; b++) {
                            players[b].formation = 2;
                            players[b].aiState = 0;
                            players[b].waitingPass = false;
                        }
                        resetSlots();
                        resetFlags();
                        return;
                    }
                    return;
                case 6:
                case 8:
                    if (cutsceneStep == 1) {
                        cutsceneStep = 2;
                        fadeState = 1;
                        return;
                    }
                    if (cutsceneStep == 2 && fadeState == 0) {
                        fadeState = 2;
                        cutsceneStep = 0;
                        matchPhase = 4;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception exception) {}
    }

    private void updateLoading() {
        try {
            if (loadProgress >= 0) {
                loadStep(loadProgress, loadStage);
                loadProgress++;
            }
            if (loadProgress == 20) {
                switch (loadStage) {
                    case 0:
                        loadProgress = 0;
                        loadStage = 1;
                        screenState = 6;
                        menuState = 0;
                        drawX = 0;
                        setupMatch(2);
                        playSound(5);
                        break;
                    case 1:
                        loadProgress = 0;
                        if (tutorialMode) {
                            screenState = 8;
                        } else if (trainingMode) {
                            screenState = 9;
                            activePlayers = 8;
                        } else {
                            screenState = 3;
                            matchPhase = 5;
                            clockX = -30;
                            bannerX = 112;
                            kickOffA = true;
                            activePlayers = 16;
                        }
                        drawX = 0;
                        ourPossession = true;
                        for (byte b = 0; b < 10; b++) {
                            scorerNames[b] = "0";
                        }
                        scorerCount = 0;
                        lastSecondMillis = System.currentTimeMillis();
                        break;
                    case 3:
                        loadProgress = 0;
                        loadStage = 1;
                        startPenalty();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception exception) {}
    }

    private void clearInput() {
        menuSelection = 0;
        selectDelay = 0;
        selectPressed = 0;
        cursorY = 0;
        drawX = 0;
    }

    private void updateMenu() {
        try {
            menuTicks++;
            if (menuTicks == 30) {
                menuTicks = 0;
            }
            switch (menuState) {
                case 0:
                    if (selectPressed == 1) {
                        drawX -= 4;
                        if (wipeWidth < 96) {
                            wipeWidth += 4;
                        }
                        if (drawX == -52) {
                            clearInput();
                            menuState = 1;
                        }
                    }
                    break;
                case 1:
                    if (selectPressed == 1) {
                        if (menuSelection == 0) {
                            if (unlockedLevel > 2) {
                                exhibitionMode = true;
                                cupProgress = 0;
                                menuState = 2;
                            } else {
                                menuState = 3;
                                showLockedNotice = true;
                            }
                        } else if (menuSelection == 2) {
                            if (unlockedLevel > 2) {
                                menuState = 8;
                            } else {
                                menuState = 3;
                                showLockedNotice = true;
                            }
                        } else if (menuSelection == 1) {
                            menuState = 3;
                        } else if (menuSelection == 3) {
                            teamA = 0;
                            teamB = 1;
                            kitVariant = 0;
                            applyTeams();
                            trainingMode = true;
                            screenState = 1;
                        } else if (menuSelection == 4) {
                            menuState = 4;
                        } else if (menuSelection == 5) {
                            menuState = 5;
                        } else {
                            screenState = 5;
                        }
                        clearInput();
                    }
                    break;
                case 2:
                    if (selectPressed == 1) {
                        if (menuSelection == 0) {
                            applyTeams();
                            menuState = 6;
                        } else if (menuSelection == 1) {
                            loadStage = 3;
                            screenState = 1;
                        } else {
                            exhibitionMode = false;
                            menuState = 1;
                        }
                        clearInput();
                    }
                    break;
                case 4:
                    if (selectPressed == 1) {
                        selectPressed = 0;
                        if (menuSelection == 0) {
                            difficulty++;
                            if (difficulty > 5) {
                                difficulty = 1;
                            }
                            break;
                        }
                        if (menuSelection == 1) {
                            if (matchTime == 180) {
                                matchTime = 300;
                                break;
                            }
                            if (matchTime == 300) {
                                matchTime = 600;
                                break;
                            }
                            matchTime = 180;
                            break;
                        }
                        if (menuSelection == 2) {
                            muted = (byte) (1 - muted);
                            break;
                        }
                        menuState = 1;
                        clearInput();
                        saveGame();
                    }
                    break;
                case 5:
                    if (selectPressed == 1) {
                        menuState = 1;
                        clearInput();
                    }
                    break;
                case 6:
                    {
                        // average the first three stats of both teams for the bars
                        int statBase = teamA * 8 * 5;
                        tmpDist = 0;
                        nearestDist = 0;
                        clockX = 0;
                        for (byte b = 0; b < 8; b++) {
                            tmpDist += playerStats[statBase + b * 5 + 0];
                            nearestDist += playerStats[statBase + b * 5 + 1];
                            clockX += playerStats[statBase + b * 5 + 2];
                        }
                        averagePaceA = (byte) (tmpDist / 8);
                        averageReactionA = (byte) (nearestDist / 8);
                        averageShootingA = (byte) (clockX / 8);
                        statBase = teamB * 8 * 5;
                        tmpDist = 0;
                        nearestDist = 0;
                        clockX = 0;
                        for (byte b = 0; b < 8; b++) {
                            tmpDist += playerStats[statBase + b * 5 + 0];
                            nearestDist += playerStats[statBase + b * 5 + 1];
                            clockX += playerStats[statBase + b * 5 + 2];
                        }
                        averagePaceB = (byte) (tmpDist / 8);
                        averageReactionB = (byte) (nearestDist / 8);
                        averageShootingB = (byte) (clockX / 8);
                        if (selectPressed == 1) {
                            clearInput();
                            if (exhibitionMode) {
                                screenState = 1;
                                lastSecondMillis = System.currentTimeMillis();
                                break;
                            }
                            if (cupStage == 0) {
                                cupStage = 1;
                                shuffleTeams();
                            }
                            menuState = 9;
                        }
                        break;
                    }
                case 8:
                    if (selectPressed == 1) {
                        if (menuSelection == 2) {
                            menuState = 1;
                        } else {
                            if (menuSelection == 1) {
                                resetCup();
                            }
                            cupMode = true;
                            cupProgress = cupStage;
                            if (cupStage == 0) {
                                menuState = 6;
                                applyTeams();
                            } else if (cupStage <= 3) {
                                menuState = 9;
                            } else if (cupStage >= 4) {
                                menuState = 10;
                            }
                        }
                        clearInput();
                    }
                    break;
                default:
                    break;
            }
            byte target = (byte) (9 * menuSelection);
            if (cursorY < target) {
                cursorY += 2;
            } else if (cursorY > target + 1) {
                cursorY -= 2;
            } else {
                cursorY = target;
            }
            if (cursorY < 0) {
                cursorY = 0;
            }
            if (cursorY > 18) {
                cursorY = 18;
            }
            if (cursorFrame > 0) {
                cursorFrame++;
            }
            if (cursorFrame >= 4) {
                cursorFrame = 0;
            }
        } catch (Exception exception) {}
    }

    private void updateIdle() {}

    private void drawBall(Graphics graphics) {
        try {
            screenX = (short) (ballX - cameraX);
            screenY = (short) (ballY - cameraY);
            if (ballHeight < 6) {
                shadowFrame = 0;
            } else if (ballHeight < 9) {
                shadowFrame = 1;
            } else {
                shadowFrame = 2;
            }
            sprites[4].drawRegion(graphics, screenX - 2 + 1, screenY - 1, 42, 7, 5, 3, 20, 0);
            sprites[4].drawRegion(graphics, screenX - 4, screenY - 5 - ballHeight, 69 + PlayerAgent.frameToggle * 9,
                    shadowFrame * 9, 9, 9, 20, 0);
        } catch (Exception exception) {}
    }

    private void drawHud(Graphics graphics) {
        try {
            switch (matchPhase) {
                case 4:
                    sprites[7].drawRegion(graphics, 48, 3, 0, 73, 70, 17, 17, 0);
                    break;
                case 5:
                    {
                        graphics.setColor(-16777216);
                        graphics.drawRect(bannerX - 4, 2, 26, 61);
                        graphics.setColor(-3145728);
                        graphics.drawRect(bannerX - 5, 1, 26, 61);
                        graphics.setColor(-16723872);
                        graphics.fillRect(bannerX - 4, 2, 25, 60);
                        sprites[8].drawRegion(graphics, bannerX - 1, 40, 0, 22, 20, 21, 20, 0);
                        if (bannerX <= 72 && resultTimer < 8) {
                            if (!scoredB && !throwInB && !goalKickB) {
                                if (!scoredA && !throwInA && !goalKickA) {
                                    sprites[8].drawRegion(graphics, 71, 18, 0, 43, 20, 22, 20, 0);
                                } else {
                                    sprites[8].drawRegion(graphics, 71, 18, 0, 65, 20, 22, 20, 0);
                                    sprites[8].drawRegion(graphics, 82, 3, 11, 87, 9, 15, 20, 0);
                                }
                            } else {
                                sprites[8].drawRegion(graphics, 71, 18, 0, 65, 20, 22, 20, 0);
                                sprites[8].drawRegion(graphics, 80, 3, 0, 87, 9, 15, 20, 0);
                            }
                        } else {
                            sprites[8].drawRegion(graphics, bannerX - 1, 18, 0, 0, 20, 22, 20, 0);
                        }
                        if (throwInA || throwInB) {
                            sprites[7].drawRegion(graphics, 36, 25, 0, 29, 70, 15, 17, 0);
                        } else if (goalKickA || goalKickB) {
                            sprites[7].drawRegion(graphics, 25, 20, 0, 90, 42, 15, 17, 0);
                            sprites[7].drawRegion(graphics, 25, 35, 0, 73, 39, 17, 17, 0);
                        } else if (cornerA || cornerB) {
                            sprites[7].drawRegion(graphics, 32, 20, 0, 105, 61, 17, 17, 0);
                            sprites[7].drawRegion(graphics, 32, 37, 0, 73, 39, 17, 17, 0);
                        } else if (scoredA || scoredB) {
                            if (extraTimeActive) {
                                sprites[7].drawRegion(graphics, 28, 15, 0, 44, 52, 15, 17, 0);
                                sprites[7].drawRegion(graphics, 28, 30, 0, 90, 42, 15, 17, 0);
                            } else {
                                sprites[7].drawRegion(graphics, 25, 20, 0, 90, 42, 15, 17, 0);
                            }
                        } else if (halfTime) {
                            sprites[7].drawRegion(graphics, 25, 16, 34, 0, 36, 14, 17, 0);
                            sprites[7].drawRegion(graphics, 25, 30, 0, 0, 32, 14, 17, 0);
                        } else if (extraTimeActive) {
                            sprites[7].drawRegion(graphics, 25, 16, 0, 59, 44, 14, 17, 0);
                            sprites[7].drawRegion(graphics, 25, 30, 0, 0, 32, 14, 17, 0);
                        }
                        sprites[15].drawRegion(graphics, clockX - 10, 1, 0, 36, 25, 13, 20, 0);
                        displaySeconds = (short) (secondsElapsed * (5400 / matchTime));
                        int min = displaySeconds / 60;
                        int sec = displaySeconds % 60;
                        if (min < 10) {
                            drawText(graphics, Integer.toString(min), clockX - 2, 5, 20, 1);
                        } else {
                            drawText(graphics, Integer.toString(min), clockX - 6, 5, 20, 1);
                        }
                        if (min < 100) {
                            if (sec < 10) {
                                drawText(graphics, "0" + sec, clockX + 4, 5, 20, 1);
                            } else {
                                drawText(graphics, Integer.toString(sec), clockX + 4, 5, 20, 1);
                            }
                        }
                        sprites[15].drawRegion(graphics, clockX + 21, 1, 0, 49, 25, 13, 20, 0);
                        drawText(graphics, Integer.toString(goalsA), clockX + 29, 5, 17, 1);
                        drawText(graphics, Integer.toString(goalsB), clockX + 39, 5, 17, 1);
                        break;
                    }
                case 6:
                    sprites[7].drawRegion(graphics, 48, 16, 34, 0, 36, 14, 17, 0);
                    sprites[7].drawRegion(graphics, 48, 30, 0, 0, 32, 14, 17, 0);
                    break;
                case 7:
                    graphics.setColor(-1);
                    graphics.fillRect(15, 5, 66, 55);
                    graphics.setColor(-16777216);
                    graphics.drawRect(15, 5, 66, 55);
                    if (scorerPage == 0) {
                        drawText(graphics, teamNames[teamA], 48, 15, 17, 0);
                        drawText(graphics, Integer.toString(goalsA), 48, 24, 17, 0);
                        drawText(graphics, Integer.toString(goalsB), 48, 35, 17, 0);
                        drawText(graphics, teamNames[teamB], 48, 45, 17, 0);
                        break;
                    }
                    drawText(graphics, "scorers", 48, 10, 17, 0);
                    for (int scorer = 0 + (scorerPage - 1) * 5; scorer < 5 + (scorerPage - 1) * 5; scorer++) {
                        // This is an identity comparison with the literal "0". String literals are
                        // interned, so the slots filled with "0" match, while names built from
                        // chars in loadTeams are always separate objects.
                        if (scorerNames[scorer] != "0") {
                            displaySeconds = (short) (scorerTimes[scorer] * (5400 / matchTime));
                            drawText(graphics, Integer.toString(displaySeconds / 60), 20,
                                    20 + scorer * 8 - (scorerPage - 1) * 40, 20, 0);
                            drawText(graphics, scorerNames[scorer], 32, 20 + scorer * 8 - (scorerPage - 1) * 40, 20,
                                    0);
                        }
                    }
                    break;
                case 8:
                    sprites[7].drawRegion(graphics, 25, 16, 0, 59, 44, 14, 17, 0);
                    sprites[7].drawRegion(graphics, 25, 30, 0, 0, 32, 14, 17, 0);
                    break;
                default:
                    break;
            }
            drawFade(graphics);
        } catch (Exception exception) {}
    }

    private void drawMenuList(Graphics graphics, int[] indices) {
        int top = menuSelection - 2;
        if (top < 0) {
            top = 0;
        }
        for (int row = 0; row < 3; row++) {
            int item = top + row;
            int label = indices[item];
            if (item == menuSelection) {
                drawText(graphics, labels[label], 5, 37 + 9 * row, 20, 0);
                drawText(graphics, labels[label], 4, 36 + 9 * row, 20, 1);
            } else {
                drawText(graphics, labels[label], 4, 36 + 9 * row, 20, 0);
            }
        }
        if (menuState == 4) {
            for (int row = 0; row < 3; row++) {
                int item = top + row;
                String value;
                if (item == 0) {
                    value = Integer.toString(difficulty);
                } else if (item == 1) {
                    value = matchTime / 60 + " min";
                } else {
                    if (item != 2) {
                        continue;
                    }
                    if (muted == 0) {
                        value = "on";
                    } else {
                        value = "off";
                    }
                }
                if (item == menuSelection) {
                    drawText(graphics, value, 83, 37 + 9 * row, 24, 0);
                    drawText(graphics, value, 82, 36 + 9 * row, 24, 1);
                } else {
                    drawText(graphics, value, 82, 36 + 9 * row, 24, 0);
                }
            }
        } else if (menuState == 3) {
            for (int row = 0; row < 3; row++) {
                if (unlockedLevel < top + row && top + row > 0 && top + row < 6) {
                    sprites[4].drawRegion(graphics, 70, 34 + 9 * row, 56, 0, 6, 8, 20, 0);
                }
            }
        }
        if (menuTicks < 7 || menuTicks > 16 && menuTicks < 24) {
            if (top > 0) {
                directGraphics.fillTriangle(25, 32, 23, 34, 27, 34, -16777216);
            }
            if (top + 3 < indices.length) {
                directGraphics.fillTriangle(25, 63, 23, 61, 27, 61, -16777216);
            }
        }
        int blink = (int) (frameCounter % 6L) / 3;
        byte frame;
        if (cursorFrame == 3) {
            frame = 1;
        } else {
            frame = cursorFrame;
        }
        int bob = (int) (frameCounter % 4L / 2L);
        sprites[4].drawRegion(graphics, 83, 34 + cursorY + bob, 69 + 9 * blink, 9 * frame, 9, 9, 20, 0);
    }

    private void drawDialog(Graphics graphics, String title, String[] items, int selected) {
        try {
            graphics.setColor(-1);
            graphics.fillRect(3, 8, 89, 48);
            graphics.setColor(-16777216);
            graphics.drawRect(3, 8, 89, 48);
            graphics.setColor(-16731905);
            graphics.fillRect(5, 10, 86, 9);
            drawText(graphics, title, 48, 12, 17, 1);
            for (int row = 0; row < 3; row++) {
                if (row == selected) {
                    graphics.setColor(-16776961);
                    graphics.fillRect(5, 22 + 10 * row, 86, 11);
                    drawText(graphics, items[row], 10, 26 + 10 * row, 20, 0);
                    drawText(graphics, items[row], 9, 25 + 10 * row, 20, 1);
                } else {
                    drawText(graphics, items[row], 9, 25 + 10 * row, 20, 0);
                }
            }
            cursorFrame = (byte) (frameCounter % 12L / 3L);
            if (cursorFrame == 3) {
                cursorFrame = 1;
            }
            sprites[4].drawRegion(graphics, 78, 23 + 10 * menuSelection, 69 + 9 * ((int) (frameCounter % 4L) / 2),
                    9 * cursorFrame, 9, 9, 20, 0);
            return;
        } catch (Exception exception) {}
    }

    private void advanceFade() {
        fadeTick++;
        if (fadeTick > 4) {
            fadeTick = 0;
            fadeState = 0;
        }
    }

    private void drawFade(Graphics graphics) {
        try {
            graphics.setColor(-16777216);
            switch (fadeState) {
                case 1:
                    for (int x = 0; x < 96; x += 5) {
                        graphics.fillRect(x, 0, fadeTick, 65);
                    }
                    break;
                case 2:
                    for (int x = 0; x < 96; x += 5) {
                        graphics.fillRect(x + fadeTick, 0, 5 - fadeTick, 65);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {}
    }

    private void startPenalty() {
        screenState = 7;
        versusCpu = true;
        nextPenaltyKick();
        for (byte b = 0; b < 10; b++) {
            penaltyResults[b] = 0;
        }
        for (byte b = 0; b < 3; b++) {
            penaltyCounts[b] = 0;
        }
        maxSteps = 10;
        drawX = 101;
    }

    private void nextPenaltyKick() {
        if (versusCpu) {
            versusCpu = false;
            penaltyState = 0;
        } else {
            versusCpu = true;
            penaltyState = 1;
        }
        ballStep = 0;
        shotMissed = false;
        ballX = 37;
        ballY = 53;
        shadowFrame = 2;
        kickerX = 15;
        kickerY = 44;
        kickStarted = false;
        kickerFrame = 0;
        keeperFrame = 0;
        shotDir = 0;
        keeperDir = 5;
        countdown = 30;
        shotPower = 0;
        penaltyCounts[0]++;
    }

    private void updatePenalty() {
        try {
            if (penaltyState < 2) {
                countdown--;
                if (kickCharging && keeperFrame < 2) {
                    keeperFrame++;
                }
                if (ballKicked && ballStep > 0) {
                    if (keeperDir < 4) {
                        keeperY--;
                    }
                    if (keeperDir % 3 == 1) {
                        keeperX -= 2;
                        keeperFrame = 3;
                    } else if (keeperDir % 3 == 0) {
                        keeperX += 2;
                        keeperFrame = 4;
                    } else {
                        keeperFrame = 6;
                    }
                }
                if (kickCharging && kickerFrame < 2) {
                    kickerFrame++;
                }
                if (ballKicked && !kickStarted) {
                    if (kickerFrame < 4) {
                        kickerX++;
                        if (frameCounter % 2L == 0L) {
                            kickerY--;
                            kickerFrame++;
                            if (kickerFrame == 4) {
                                playSound(1);
                                kickStarted = true;
                            }
                        }
                    } else {
                        kickerFrame = 0;
                    }
                }
                if (!ballKicked) {
                    keeperX = 37;
                    keeperY = 22;
                }
                if (versusCpu && countdown == 0) {
                    shotDir = (short) (Math.abs(random.nextInt() % 6) + 1);
                    ballKicked = true;
                    ballStep = 0;
                    shotPower = (byte) Math.abs(random.nextInt() % 6);
                    if (shotPower < 3) {
                        maxSteps = 13;
                    } else {
                        maxSteps = 8;
                    }
                }
                if (ballKicked && kickStarted && ballStep < maxSteps) {
                    if (ballStep == 4) {
                        shadowFrame = 1;
                    }
                    if (ballStep == 7) {
                        shadowFrame = 0;
                    }
                    if (shotDir != 5 && ballStep == maxSteps - 1 && shotPower >= 3
                            && Math.abs(random.nextInt() % 2) == 0) {
                        if (shotDir % 3 == 1) {
                            ballX = 7;
                        } else if (shotDir % 3 == 0) {
                            ballX = 67;
                        }
                        if (shotDir < 4) {
                            ballY = 9;
                        } else {
                            ballY = 28;
                        }
                        shotMissed = true;
                        return;
                    }
                    if (shotDir % 3 == 1) {
                        ballX -= 26 / maxSteps;
                    } else if (shotDir % 3 == 0) {
                        ballX += 26 / maxSteps;
                    }
                    if (shotDir < 4) {
                        ballY -= 40 / maxSteps;
                    } else {
                        ballY -= 26 / maxSteps;
                    }
                    ballStep++;
                } else if (ballStep == maxSteps) {
                    lastSecondMillis = System.currentTimeMillis();
                    if (!shotMissed && (keeperDir != shotDir || maxSteps != 13 && keeperDir != 5)) {
                        keeperY = 22;
                        penaltyResults[penaltyCounts[0]] = 1;
                        if (!versusCpu) {
                            penaltyCounts[1]++;
                        } else {
                            penaltyCounts[2]++;
                        }
                        penaltyState = 2;
                    } else {
                        playSound(0);
                        keeperY = 22;
                        penaltyResults[penaltyCounts[0]] = 2;
                        penaltyState = 3;
                    }
                    keeperFrame = 0;
                    ballKicked = false;
                }
                if (drawX > 71) {
                    drawX -= 5;
                }
                if (kickCharging && shotPower < 5) {
                    shotPower++;
                }
            } else if (penaltyState < 4) {
                if (shotMissed) {
                    if (shotDir < 4) {
                        ballY -= 6;
                    }
                    if (shotDir % 3 == 1) {
                        ballX -= 6;
                    } else if (shotDir % 3 == 0) {
                        ballX += 6;
                    }
                } else {
                    ballY = 29;
                }
                if (penaltyState == 2) {
                    if (blinkFrame % 4 == 0) {
                        if (kickerFrame == 0) {
                            kickerFrame = 5;
                        } else {
                            kickerFrame = 0;
                        }
                    }
                } else if (penaltyState == 3) {
                    if (blinkFrame % 4 < 2) {
                        kickerFrame = 6;
                    } else {
                        kickerFrame = 7;
                    }
                    if (blinkFrame % 4 == 0) {
                        if (keeperFrame == 0) {
                            keeperFrame = 5;
                        } else {
                            keeperFrame = 0;
                        }
                    }
                }
                if (System.currentTimeMillis() > lastSecondMillis + 2000L) {
                    nextPenaltyKick();
                    if (penaltyCounts[0] == 10) {
                        if (penaltyCounts[1] != penaltyCounts[2]) {
                            penaltyState = 4;
                        } else {
                            penaltyCounts[0] = 8;
                        }
                    }
                }
            } else if (penaltyState == 4) {}
            blinkFrame++;
            if (blinkFrame == 16) {
                blinkFrame = 0;
            }
        } catch (Exception exception) {}
    }

    private void startLesson() {
        lessonStep = 0;
        messageTimer = 0;
        turnRightHeld = 0;
        turnLeftHeld = 0;
        running = false;
        passActive = false;
        ourPossession = true;
        showLessonIntro = true;
        lessonPassed = false;
        players[0].phase = 1;
        players[0].aiState = 13;
        players[0].facing = 2;
        players[0].formation = 0;
        players[1].phase = 1;
        players[1].aiState = 13;
        players[1].formation = 1;
        players[15].phase = 1;
        controlled = 0;
        switch (setupIndex) {
            case 0:
            case 1:
                activePlayers = (byte) (setupIndex + 1);
                cameraX = 57;
                cameraY = 345;
                players[0].posX = 85;
                players[0].posY = 372;
                players[1].posX = 110;
                players[1].posY = 150;
                break;
            case 2:
            case 3:
                activePlayers = (byte) (setupIndex - 1);
                cameraX = 67;
                cameraY = 195;
                players[0].posX = 135;
                players[0].posY = 227;
                players[1].posX = 85;
                players[1].posY = 90;
                break;
            case 4:
            case 5:
                activePlayers = 1;
                cameraX = 57;
                cameraY = 210;
                players[0].posX = 105;
                players[0].posY = 242;
                break;
            default:
                break;
        }
    }

    private void checkLesson(byte lesson) {
        switch (lesson) {
            case 0:
            case 1:
                for (byte b = 0; b < 4; b++) {
                    if (lessonStep == b && Math.abs(ballX - 105) < 5 && Math.abs(ballY - (340 - 30 * b)) < 10
                            && (b % 2 == 0 && players[0].dx > 0 || b % 2 == 1 && players[0].dx < 0)) {
                        lessonStep = (byte) (b + 1);
                        messageTimer = 1;
                        break;
                    }
                }
                if (lesson == 0 && lessonStep == 4 && ballY < 235 && messageTimer < 11) {
                    messageTimer = 11;
                    lessonPassed = true;
                    break;
                }
                if (lesson == 1 && lessonStep == 4 && ballY < 235) {
                    lessonStep = 5;
                }
                break;
            case 2:
            case 3:
                for (byte b = 0; b < 2; b++) {
                    if (lessonStep == b && Math.abs(ballX - 105) < 5 && Math.abs(ballY - (165 - 30 * b)) < 10
                            && (b % 2 == 1 && players[0].dx > 0 || b % 2 == 0 && players[0].dx < 0)) {
                        lessonStep = (byte) (b + 1);
                        messageTimer = 1;
                        break;
                    }
                }
                if (lesson == 2 && lessonStep == 2 && ballY < 235) {
                    lessonStep = 3;
                }
                break;
            case 4:
            case 5:
                players[0].dy = 0;
                PlayerAgent.chasing = false;
                if (ballY < 120 && messageTimer < 11 && (spin != 0 || lesson != 5)) {
                    messageTimer = 11;
                    lessonPassed = true;
                    break;
                }
                if (ballY < 220 && !poweredPass && messageTimer < 11) {
                    messageTimer = 11;
                }
                break;
            default:
                break;
        }
    }

    private void drawLessonPanel(Graphics graphics) {
        showFinalLesson = false;
        if (messageTimer != 0) {
            if (messageTimer < 11) {
                drawText(graphics, "great", 5, 17, 20, 0);
                messageTimer++;
                if (messageTimer == 10) {
                    messageTimer = 0;
                }
            } else if (messageTimer < 30) {
                messageTimer++;
                menuSelection = 0;
                if (lessonPassed) {
                    if (setupIndex < 5) {
                        menuSelection = 2;
                    } else {
                        menuSelection = 1;
                    }
                    if (unlockedLevel <= setupIndex) {
                        unlockedLevel = (byte) (setupIndex + 1);
                    }
                    drawText(graphics, "perfect", 5, 17, 20, 0);
                    if (setupIndex == 2 && unlockedLevel == 3) {
                        showFinalLesson = true;
                    }
                }
            } else if (messageTimer == 30) {
                running = false;
                players[0].dx = 0;
                String[] options = {null, null, null};
                String title;
                if (lessonPassed) {
                    title = "congratulations";
                    if (setupIndex < 5) {
                        options[2] = "next";
                    }
                } else {
                    title = "too bad";
                }
                options[0] = "start again";
                options[1] = "back to menu";
                drawDialog(graphics, title, options, menuSelection);
            }
        }
        byte captionIdx = -1;
        if (showLessonIntro) {
            captionIdx = setupIndex;
        } else if (showFinalLesson) {
            captionIdx = 6;
        }
        if (captionIdx < 0) {
            return;
        }
        int lines = lessonTexts[captionIdx].length;
        graphics.setColor(-1);
        graphics.fillRect(3, 3, 89, lines * 7 + 7);
        graphics.setColor(-16777216);
        graphics.drawRect(3, 3, 89, lines * 7 + 7);
        for (int line = 0; line < lines; line++) {
            drawText(graphics, lessonTexts[captionIdx][line], 48, 8 + line * 7, 17, 0);
        }
    }

    private void shuffleTeams() {
        resetCup();
        cupStage = 1;
        teamOrder[0] = teamA;
        for (byte b = 1; b < 32; b++) {
            teamUnique = false;
            while (!teamUnique) {
                teamUnique = true;
                teamOrder[b] = (byte) Math.abs(random.nextInt() % 32);
                for (byte b2 = 0; b2 < b; b2++) {
                    if (teamOrder[b2] == teamOrder[b]) {
                        teamUnique = false;
                    }
                }
            }
        }
    }

    private void findPassTarget(int searchMode) {
        hasPassTarget = false;
        bestDist = 1000;
        dirIdx = players[controlled].facing;
        passDx = directions[dirIdx * 2];
        passDy = directions[dirIdx * 2 + 1];
        if (screenState == 2) {
            scanCount = 8;
        } else {
            scanCount = activePlayers;
        }
        for (byte b = 0; b < scanCount; b++) {
            if (b != controlled && b != 7) {
                dxTmp = (short) (players[b].posX - players[controlled].posX);
                dyTmp = (short) (players[b].posY - players[controlled].posY);
                nearestDist = isqrt(dxTmp * dxTmp + dyTmp * dyTmp);
                if (nearestDist <= bestDist) {
                    tmpDist = isqrt(directions[dirIdx * 2] * directions[dirIdx * 2]
                            + directions[dirIdx * 2 + 1] * directions[dirIdx * 2 + 1]) * nearestDist;
                    if (tmpDist != 0) {
                        dotScore = (short) (100 * (directions[dirIdx * 2] * dxTmp + directions[dirIdx * 2 + 1] * dyTmp)
                                / tmpDist);
                    }
                    if (searchMode == 0 && dotScore > 80) {
                        hasPassTarget = true;
                        bestDist = (short) nearestDist;
                        passDx = dxTmp;
                        passDy = dyTmp;
                        passTarget = b;
                    } else if (searchMode == 1 && dotScore <= 80 && dotScore > 10) {
                        hasPassTarget = true;
                        bestDist = (short) nearestDist;
                        passDx = dxTmp;
                        passDy = dyTmp;
                        passTarget = b;
                    }
                }
            }
        }
    }

    private void beginPass() {
        if (controlled != 7) {
            players[controlled].animation = 1;
        } else {
            players[controlled].animation = 12;
        }
        players[passTarget].facing = 2;
        PlayerAgent.ballSpeedUnitVx = passDx;
        PlayerAgent.ballSpeedUnitVy = passDy;
        PlayerAgent.ballDirIndex = 2 * players[controlled].facing;
        if (hasPassTarget) {
            nearestDist = isqrt(PlayerAgent.ballSpeedUnitVx * PlayerAgent.ballSpeedUnitVx
                    + PlayerAgent.ballSpeedUnitVy * PlayerAgent.ballSpeedUnitVy);
            PlayerAgent.actTime = (byte) (nearestDist >> 3);
        } else {
            PlayerAgent.actTime = 7;
        }
        hitCount = 0;
        playSound(0);
    }

    final void passToPlayer(int from) {
        cpuKick = true;
        passActive = true;
        PlayerAgent.moveChoice = 0;
        PlayerAgent.actFrame = 0;
        PlayerAgent.power = 10;
        if (Math.abs(random.nextInt() % 2) == 0) {
            passTarget = 10;
        } else {
            passTarget = 12;
        }
        opponentIdx = passTarget;
        dxTmp = (short) (players[passTarget].posX - players[from].posX);
        dyTmp = (short) (players[passTarget].posY - players[from].posY);
        PlayerAgent.ballSpeedUnitVx = dxTmp;
        PlayerAgent.ballSpeedUnitVy = dyTmp;
        PlayerAgent.actTime = (byte) (isqrt(PlayerAgent.ballSpeedUnitVx * PlayerAgent.ballSpeedUnitVx
                + PlayerAgent.ballSpeedUnitVy * PlayerAgent.ballSpeedUnitVy) >> 3);
        hitCount = 0;
        playSound(0);
    }

    final void passToTeammate(int from, int dir) {
        cpuKick = true;
        passActive = true;
        bestDist = 1000;
        PlayerAgent.moveChoice = 0;
        PlayerAgent.actFrame = 0;
        PlayerAgent.power = 8;
        players[from].animation = 1;
        for (byte b = 8; b < 16; b++) {
            if (b != from) {
                dxTmp = (short) (players[b].posX - players[from].posX);
                dyTmp = (short) (players[b].posY - players[from].posY);
                nearestDist = isqrt(dxTmp * dxTmp + dyTmp * dyTmp);
                if ((dir == 0 && players[b].posY <= players[from].posY
                        || dir == 1 && players[b].posY >= players[from].posY) && nearestDist < bestDist) {
                    bestDist = (short) nearestDist;
                    PlayerAgent.ballSpeedUnitVx = dxTmp;
                    if (players[b].dy == 1) {
                        PlayerAgent.ballSpeedUnitVy = (short) (dyTmp + 10);
                    } else if (players[b].dy == -1) {
                        PlayerAgent.ballSpeedUnitVy = (short) (dyTmp - 10);
                    } else {
                        PlayerAgent.ballSpeedUnitVy = dyTmp;
                    }
                    passTarget = b;
                }
            }
        }
        opponentIdx = passTarget;
        nearestDist = isqrt(PlayerAgent.ballSpeedUnitVx * PlayerAgent.ballSpeedUnitVx + PlayerAgent.ballSpeedUnitVy * PlayerAgent.ballSpeedUnitVy);
        PlayerAgent.actTime = (byte) (nearestDist / 6);
        players[from].waitingPass = false;
        players[from].aiState = 0;
        hitCount = 0;
        playSound(0);
    }

    private void prepareShot() {
        ballKicked = true;
        PlayerAgent.moveChoice = 2;
        running = false;
        if (controlled != 7) {
            players[controlled].animation = 6;
        } else {
            players[controlled].animation = 12;
        }
        players[controlled].aiState = 0;
        shotPower = players[controlled].shooting;
        PlayerAgent.ballSpeedUnitVx = (short) (aimX - ballX);
        PlayerAgent.ballSpeedUnitVy = (short) (21 - ballY);
        shotDistance = isqrt(PlayerAgent.ballSpeedUnitVx * PlayerAgent.ballSpeedUnitVx
                + PlayerAgent.ballSpeedUnitVy * PlayerAgent.ballSpeedUnitVy);
        PlayerAgent.actTime = (byte) (shotDistance >> 3);
        if (shotPower < 55) {
            PlayerAgent.actTime += 3;
        } else if (shotPower < 65) {
            PlayerAgent.actTime += 2;
        } else if (shotPower < 75) {
            PlayerAgent.actTime++;
        }
    }

    final void shootBall(int from) {
        players[from].animation = 5;
        ballKicked = true;
        PlayerAgent.moveChoice = 2;
        passActive = true;
        shotPower = players[from].shooting;
        PlayerAgent.ballSpeedUnitVx = (short) (aimX - ballX);
        PlayerAgent.ballSpeedUnitVy = (short) (420 - ballY);
        shotDistance = isqrt(PlayerAgent.ballSpeedUnitVx * PlayerAgent.ballSpeedUnitVx
                + PlayerAgent.ballSpeedUnitVy * PlayerAgent.ballSpeedUnitVy);
        PlayerAgent.actTime = (byte) (shotDistance >> 3);
        if (shotPower < 55) {
            PlayerAgent.actTime += 3;
        } else if (shotPower < 65) {
            PlayerAgent.actTime += 2;
        } else if (shotPower < 75) {
            PlayerAgent.actTime++;
        }
        players[from].waitingPass = false;
        players[from].aiState = 0;
        playSound(1);
    }

    private void aimAtPlayer(int from, int to) {
        PlayerAgent.moveChoice = 3;
        PlayerAgent.actFrame = 0;
        passActive = true;
        PlayerAgent.ballSpeedUnitVx = (short) (players[to].posX - players[from].posX);
        PlayerAgent.ballSpeedUnitVy = (short) (players[to].posY - players[from].posY);
        nearestDist = isqrt(PlayerAgent.ballSpeedUnitVx * PlayerAgent.ballSpeedUnitVx + PlayerAgent.ballSpeedUnitVy * PlayerAgent.ballSpeedUnitVy);
        PlayerAgent.actTime = (byte) (nearestDist >> 3);
    }

    private void findNearestTeammate() {
        tackling = false;
        int bestY = 127;
        byte nearest = controlled;
        for (byte b = 0; b < 8; b++) {
            players[b].formation = 1;
            if (b != nearest && b < 7 && Math.abs(players[b].posX - ballX) < 25 && players[b].posY - ballY > -5
                    && players[b].posY - ballY < bestY) {
                nearest = b;
                bestY = players[b].posY - ballY;
            }
        }
        if (nearest == controlled) {
            for (byte b = 0; b < 8; b++) {
                if (b != nearest && b < 7 && players[b].posY - ballY > -5 && players[b].posY - ballY < bestY) {
                    nearest = b;
                    bestY = Math.abs(players[b].posY - ballY);
                }
            }
        }
        if (nearest == controlled) {
            for (byte b = 0; b < 8; b++) {
                if (b != nearest && b < 7 && Math.abs(players[b].posY - ballY) < bestY) {
                    nearest = b;
                    bestY = Math.abs(players[b].posY - ballY);
                }
            }
        }
        controlled = nearest;
        for (byte b = 0; b < 8; b++) {
            players[b].formation = 1;
        }
    }

    final void resetSlots() {
        headNorthSlotsA = 0;
        headSouthSlotsA = 0;
        shootSlotsA0 = 0;
        shootSlotsB0 = 0;
        headNorthSlotsB = 0;
        headSouthSlotsB = 0;
        shootSlotsA2 = 0;
        shootSlotsB2 = 0;
        shootSlotsA1 = 0;
        shootSlotsB1 = 0;
    }

    final void resetFlags() {
        passMade = false;
        passActive = false;
        poweredPass = false;
        longKick = false;
        cpuKick = false;
        ballKicked = false;
        crossing = false;
        highVolley = false;
        lowVolley = false;
        hasPassTarget = false;
        kickCharging = false;
        chargeBar = 0;
        ballHeight = 0;
        tackleLock = 0;
    }

    // integer square root
    static final int isqrt(int x) {
        int result = 0;
        for (int bit = 65536; bit != 0; bit >>= 2) {
            int candidate = result + bit;
            result >>= 1;
            if (candidate <= x) {
                x -= candidate;
                result += bit;
            }
        }
        return result;
    }

    protected final void keyRepeated(int keyCode) {}

    protected final void keyReleased(int keyCode) {
        switch (screenState) {
            case 2:
            case 8:
            case 9:
                turnLeftHeld = 0;
                turnRightHeld = 0;
                if (keyCode == KEY_NUM9 && kickCharging) {
                    kickCharging = false;
                    poweredPass = true;
                    running = false;
                    kickDir = players[controlled].facing;
                    players[controlled].aiState = 0;
                    playSound(0);
                }
                break;
            case 7:
                if (!versusCpu && !ballKicked && penaltyState < 2 && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM6) {
                    kickCharging = false;
                    ballKicked = true;
                    players[controlled].aiState = 0;
                    ballStep = 0;
                    if (shotPower < 3) {
                        maxSteps = 13;
                    } else {
                        maxSteps = 8;
                    }
                    keeperDir = (byte) (Math.abs(random.nextInt() % 6) + 1);
                }
                break;
            default:
                break;
        }
    }

    protected final void keyPressed(int keyCode) {
        switch (screenState) {
            case 1:
                if (pressCount == 0 && loadStage == 1) {
                    pressCount = 1;
                }
                if (loadProgress < 0) {
                    if (keyCode == KEY_NUM1) {
                        kitVariant++;
                        if (kitVariant > 3) {
                            kitVariant = 0;
                        }
                        applyTeams();
                        break;
                    }
                    loadProgress = 0;
                }
                break;
            case 2:
            case 9:
                switch (keyCode) {
                    case -7:
                        previousScreen = screenState;
                        screenState = 4;
                        clearInput();
                        break;
                    case KEY_NUM1:
                        if (controlled != 7) {
                            if (running) {
                                running = false;
                                players[controlled].animation = 2;
                                PlayerAgent.stepNum = 2;
                            } else {
                                running = true;
                            }
                        }
                        break;
                    case KEY_NUM3:
                        if (ourPossession) {
                            if (!passActive) {
                                if (players[controlled].posY > 220) {
                                    longKick = true;
                                    spin = 0;
                                    running = false;
                                    kickDir = 2;
                                    playSound(0);
                                    break;
                                }
                                if (players[controlled].posY < 110) {
                                    prepareShot();
                                    playSound(1);
                                    break;
                                }
                                poweredPass = true;
                                running = false;
                                kickDir = 2;
                                chargeBar = 8;
                                if (ballX < 46) {
                                    spin = -1;
                                } else if (ballX > 165) {
                                    spin = 1;
                                }
                                players[controlled].aiState = 0;
                                playSound(0);
                                break;
                            }
                            if (Math.abs(ballY - players[controlled].posY) < 6
                                    && Math.abs(ballX - players[controlled].posX) < 6 && !highVolley && !lowVolley) {
                                running = false;
                                if (ballHeight >= 6) {
                                    highVolley = true;
                                    passActive = false;
                                    kickDir = 2;
                                    players[controlled].animation = 10;
                                    playSound(1);
                                } else if (ballHeight >= 3) {
                                    lowVolley = true;
                                    passActive = false;
                                    kickDir = 2;
                                    players[controlled].animation = 7;
                                    playSound(1);
                                }
                            }
                            break;
                        }
                        findNearestTeammate();
                        break;
                    case KEY_NUM4:
                        if (!tackling) {
                            if (!poweredPass) {
                                turnLeftHeld = 1;
                                turnRightHeld = 0;
                            } else if (players[controlled].facing < 5) {
                                if (spin < 1 && PlayerAgent.power > 7) {
                                    spin++;
                                }
                            } else if (spin > -1 && PlayerAgent.power > 7) {
                                spin--;
                            }
                        }
                        break;
                    case KEY_NUM5:
                        if (!tackling) {
                            if (!poweredPass) {
                                turnLeftHeld = 0;
                                turnRightHeld = 1;
                            } else if (players[controlled].facing < 5) {
                                if (spin > -1 && PlayerAgent.power > 7) {
                                    spin--;
                                }
                            } else if (spin < 1 && PlayerAgent.power > 7) {
                                spin++;
                            }
                        }
                        break;
                    case KEY_NUM6:
                        if (!passActive && ourPossession) {
                            if (players[controlled].posY < 85
                                    && (players[controlled].posX < 46 || players[controlled].posX > 165)) {
                                if (players[controlled].posX < 46) {
                                    kickCharging = false;
                                    crossing = true;
                                    lastTouched = controlled;
                                    running = false;
                                    kickDir = 0;
                                    spin = 0;
                                    playSound(0);
                                } else if (players[controlled].posX > 165) {
                                    kickCharging = false;
                                    crossing = true;
                                    lastTouched = controlled;
                                    running = false;
                                    kickDir = 4;
                                    spin = 0;
                                    playSound(0);
                                }
                            } else if (!tackling) {
                                passMade = true;
                                beginPass();
                            }
                            running = false;
                            players[controlled].aiState = 0;
                            break;
                        }
                        tackling = true;
                        if (controlled != 7) {
                            players[controlled].animation = 11;
                        }
                        players[controlled].actionCounter = 1;
                        break;
                    case KEY_NUM9:
                        if (ourPossession && !passActive) {
                            kickCharging = true;
                            spin = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                {
                    if (fadeState != 0) {
                        return;
                    }
                    boolean actionKey = keyCode == KEY_NUM6 || keyCode == KEY_NUM3 || keyCode == KEY_NUM9;
                    switch (matchPhase) {
                        case 0:
                            if (cutsceneStep == 0) {
                                cutsceneStep = 1;
                                fadeState = 1;
                            }
                            break;
                        case 1:
                            if (throwInA && actionKey && players[controlled].dx == 0 && players[controlled].dy == 0) {
                                cutsceneStep = 16;
                            }
                            break;
                        case 2:
                            if (goalKickA && actionKey) {
                                cutsceneStep = 16;
                            }
                            break;
                        case 3:
                            if (cornerA && actionKey) {
                                cutsceneStep = 16;
                            }
                            break;
                        case 4:
                            if (actionKey) {
                                cutsceneStep = 16;
                            }
                            break;
                        case 6:
                            halfTime = false;
                            firstHalf = false;
                            kickOffB = true;
                            cutsceneStep = 1;
                            break;
                        case 7:
                            if (scorerPage == 0 && (goalsA != 0 || goalsB != 0)) {
                                scorerPage = 1;
                                break;
                            }
                            if (scorerPage == 1 && scorerCount > 5) {
                                scorerPage = 2;
                                break;
                            }
                            if (exhibitionMode) {
                                openScreen(0);
                                break;
                            }
                            if (cupMode) {
                                openScreen(1);
                            }
                            break;
                        case 8:
                            firstHalf = true;
                            kickOffA = true;
                            cutsceneStep = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 4:
                switch (keyCode) {
                    case -7:
                    case KEY_NUM5:
                        playSound(8);
                        if (menuSelection == 0) {
                            screenState = previousScreen;
                        } else if (menuSelection == 2) {
                            screenState = 5;
                        } else if (menuSelection == 1) {
                            openScreen(0);
                            return;
                        }
                        clearInput();
                        break;
                    case -2:
                    case KEY_NUM6:
                    case KEY_NUM8:
                        if (menuSelection < 2) {
                            playSound(7);
                            menuSelection++;
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                    case KEY_NUM4:
                        if (menuSelection > 0) {
                            playSound(7);
                            menuSelection--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                {
                    switch (keyCode) {
                        case -7:
                        case KEY_NUM5:
                            playSound(8);
                            break;
                        case -6:
                            menuState = 1;
                            clearInput();
                            tutorialMode = false;
                            trainingMode = false;
                            exhibitionMode = false;
                            cupMode = false;
                            setupMatch(2);
                            wipeWidth = 96;
                            return;
                        case -2:
                        case KEY_NUM6:
                        case KEY_NUM8:
                            menuSelection++;
                            cursorFrame = 1;
                            playSound(7);
                            break;
                        case -1:
                        case KEY_NUM2:
                        case KEY_NUM4:
                            menuSelection--;
                            cursorFrame = 1;
                            playSound(7);
                            break;
                        default:
                            break;
                    }
                    int itemCount = 1;
                    switch (menuState) {
                        case 1:
                            itemCount = mainMenu.length;
                            break;
                        case 2:
                            itemCount = exhibitionMenu.length;
                            break;
                        case 3:
                            itemCount = tutorialMenu.length;
                            break;
                        case 4:
                            itemCount = settingsMenu.length;
                            break;
                        case 8:
                            itemCount = cupMenu.length;
                            break;
                        default:
                            break;
                    }
                    if (menuSelection < 0) {
                        menuSelection = 0;
                    }
                    if (menuSelection >= itemCount) {
                        menuSelection = (byte) (itemCount - 1);
                    }
                    switch (menuState) {
                        case 0:
                            if (selectPressed == 0) {
                                selectPressed = 1;
                            }
                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 8:
                            if (selectPressed == 0 && (keyCode == -7 || keyCode == KEY_NUM5)) {
                                selectPressed = 1;
                            }
                            break;
                        case 3:
                            if (showLockedNotice) {
                                showLockedNotice = false;
                                return;
                            }
                            if (selectPressed == 0 && (keyCode == -7 || keyCode == KEY_NUM5)) {
                                if (menuSelection < 6) {
                                    if (unlockedLevel >= menuSelection) {
                                        setupIndex = menuSelection;
                                        startLesson();
                                        tutorialMode = true;
                                        teamA = 0;
                                        teamB = 1;
                                        kitVariant = 0;
                                        applyTeams();
                                        screenState = 1;
                                    }
                                } else {
                                    menuState = 1;
                                    tutorialMode = false;
                                }
                                clearInput();
                            }
                            break;
                        case 5:
                            selectPressed = 1;
                            break;
                        case 6:
                            if (selectPressed == 0 && (keyCode == -7 || keyCode == KEY_NUM5)) {
                                if (!versusCpu) {
                                    if (exhibitionMode) {
                                        versusCpu = true;
                                    } else if (cupMode) {
                                        selectPressed = 1;
                                    }
                                } else if (versusCpu && teamB != teamA) {
                                    selectPressed = 1;
                                }
                            } else if (keyCode == KEY_NUM4 || keyCode == -1) {
                                if (!versusCpu) {
                                    teamA--;
                                    if (teamA < 0) {
                                        teamA = 31;
                                    }
                                } else {
                                    teamB--;
                                    if (teamB < 0) {
                                        teamB = 31;
                                    }
                                }
                            } else if (keyCode == KEY_NUM6 || keyCode == -2) {
                                if (!versusCpu) {
                                    teamA++;
                                    if (teamA > 31) {
                                        teamA = 0;
                                    }
                                } else {
                                    teamB++;
                                    if (teamB > 31) {
                                        teamB = 0;
                                    }
                                }
                            } else if (keyCode == KEY_NUM2) {
                                if (!versusCpu) {
                                    selectedTeam = teamA;
                                } else {
                                    selectedTeam = teamB;
                                }
                                selectedPlayer = 0;
                                menuState = 7;
                            } else if (keyCode == KEY_NUM1 && !cupMode) {
                                kitVariant++;
                                if (kitVariant > 3) {
                                    kitVariant = 0;
                                }
                            }
                            applyTeams();
                            break;
                        case 7:
                            if (keyCode == -1 || keyCode == KEY_NUM2) {
                                if (selectedPlayer > 0) {
                                    selectedPlayer--;
                                }
                                break;
                            }
                            if (keyCode == -2 || keyCode == KEY_NUM8) {
                                if (selectedPlayer < 7) {
                                    selectedPlayer++;
                                }
                                break;
                            }
                            if (keyCode == -7 || keyCode == KEY_NUM5) {
                                applyTeams();
                                menuState = 6;
                            }
                            break;
                        case 9:
                            if (keyCode == KEY_NUM1 && cupStage == 1) {
                                shuffleTeams();
                                break;
                            }
                            if (keyCode != -7 && keyCode != KEY_NUM5) {
                                break;
                            }
                            teamA = teamOrder[0];
                            teamB = teamOrder[cupStage];
                            kitVariant = 0;
                            applyTeams();
                            if (cupStage != 4) {
                                loadProgress = -1;
                                screenState = 1;
                            } else {
                                bracketSide = 0;
                                screenState = 10;
                            }
                            clearInput();
                            System.gc();
                            lastSecondMillis = System.currentTimeMillis();
                            break;
                        case 10:
                            if (keyCode != -7 && keyCode != KEY_NUM5) {
                                if (keyCode != -1 && keyCode != -2 && keyCode != KEY_NUM4 && keyCode != KEY_NUM6) {
                                    break;
                                }
                                bracketSide = (byte) (1 - bracketSide);
                                break;
                            }
                            loadKnockoutTeams();
                            loadProgress = -1;
                            screenState = 1;
                            clearInput();
                            break;
                        case 11:
                            resetCup();
                            openScreen(0);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 7:
                if (keyCode == -6) {
                    openScreen(0);
                    break;
                }
                if (keyCode == -7) {
                    previousScreen = screenState;
                    screenState = 4;
                    clearInput();
                    break;
                }
                if (penaltyState == 0) {
                    if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM6) {
                        if (!versusCpu) {
                            shotDir = (short) (keyCode - KEY_NUM0);
                            kickCharging = true;
                            lastKeyMillis = System.currentTimeMillis();
                        }
                        penaltyState = 1;
                    }
                    break;
                }
                if (penaltyState == 1) {
                    if (versusCpu && keeperDir == 5) {
                        keeperDir = (byte) (keyCode - KEY_NUM0);
                    }
                    break;
                }
                if (penaltyState == 4) {
                    if (cupShootout) {
                        cupShootout = false;
                        goalsA = penaltyCounts[1];
                        goalsB = penaltyCounts[2];
                        openScreen(1);
                        break;
                    }
                    openScreen(0);
                }
                break;
            case 8:
                if (messageTimer == 30) {
                    if (keyCode != KEY_NUM2 && keyCode != -1) {
                        if (keyCode == KEY_NUM8 || keyCode == -2) {
                            menuSelection++;
                        }
                    } else {
                        menuSelection--;
                    }
                    if (menuSelection < 0) {
                        menuSelection = 0;
                    }
                    if (lessonPassed && setupIndex < 5) {
                        if (menuSelection > 2) {
                            menuSelection = 2;
                        }
                    } else if (menuSelection > 1) {
                        menuSelection = 1;
                    }
                    if (keyCode == -7 || keyCode >= KEY_NUM4 && keyCode <= KEY_NUM6) {
                        saveGame();
                        if (menuSelection == 0) {
                            startLesson();
                        } else if (menuSelection == 1) {
                            openScreen(2);
                        } else if (menuSelection == 2) {
                            setupIndex++;
                            startLesson();
                        }
                        wipeWidth = 96;
                    }
                    return;
                }
                if (keyCode == -7) {
                    previousScreen = 8;
                    screenState = 4;
                    clearInput();
                    return;
                }
                if (showLessonIntro) {
                    showLessonIntro = false;
                    return;
                }
                switch (keyCode) {
                    case KEY_NUM1:
                        if (running) {
                            running = false;
                            players[controlled].animation = 2;
                            PlayerAgent.stepNum = 2;
                            break;
                        }
                        if (setupIndex < 4) {
                            running = true;
                        }
                        break;
                    case KEY_NUM3:
                        if (ourPossession && !passActive
                                && (setupIndex == 2 && lessonStep == 3 || setupIndex == 3 && lessonStep == 3)) {
                            prepareShot();
                            playSound(1);
                        }
                        break;
                    case KEY_NUM4:
                        if (!poweredPass) {
                            turnLeftHeld = 1;
                            turnRightHeld = 0;
                            break;
                        }
                        if (players[controlled].facing < 5) {
                            if (spin < 1 && PlayerAgent.power > 7) {
                                spin++;
                            }
                            break;
                        }
                        if (spin > -1 && PlayerAgent.power > 7) {
                            spin--;
                        }
                        break;
                    case KEY_NUM5:
                        if (!poweredPass) {
                            turnRightHeld = 1;
                            turnLeftHeld = 0;
                            break;
                        }
                        if (players[controlled].facing < 5) {
                            if (spin > -1 && PlayerAgent.power > 7) {
                                spin--;
                            }
                            break;
                        }
                        if (spin < 1 && PlayerAgent.power > 7) {
                            spin++;
                        }
                        break;
                    case KEY_NUM6:
                        if (!passActive && ourPossession) {
                            if (setupIndex == 1 && lessonStep == 5) {
                                passMade = true;
                                messageTimer = 11;
                                beginPass();
                                lessonPassed = true;
                                running = false;
                                players[controlled].aiState = 0;
                            } else if (setupIndex == 3 && lessonStep == 2) {
                                passMade = true;
                                messageTimer = 1;
                                lessonStep = 3;
                                beginPass();
                                running = false;
                                players[controlled].aiState = 0;
                            }
                        }
                        break;
                    case KEY_NUM9:
                        if (ourPossession && !passActive && setupIndex > 3 && players[0].facing > 0
                                && players[0].facing < 4) {
                            kickCharging = true;
                            spin = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void resetCup() {
        for (byte b = 0; b < 32; b++) {
            teamOrder[b] = 32;
        }
        for (byte b = 0; b < 24; b++) {
            groupTable[b] = 0;
        }
        for (byte b = 0; b < 16; b++) {
            knockoutTeams[b] = 32;
        }
        for (byte b = 0; b < 8; b++) {
            quarterTeams[b] = 32;
        }
        for (byte b = 0; b < 4; b++) {
            semiTeams[b] = 32;
        }
        finalTeams[0] = 32;
        finalTeams[1] = 32;
        cupStage = 0;
        saveGame();
    }

    private void advanceCup() {
        if (cupStage <= 3) {
            // group table layout: points, wins, losses, draws, goals for, goals against (4 teams each)
            groupTable[16] += goalsA;
            groupTable[20] += goalsB;
            groupTable[16 + cupStage] += goalsB;
            groupTable[20 + cupStage] += goalsA;
            if (goalsA > goalsB) {
                groupTable[0] += 3;
                groupTable[4]++;
                groupTable[8 + cupStage]++;
            } else if (goalsA < goalsB) {
                groupTable[cupStage] += 3;
                groupTable[8]++;
                groupTable[4 + cupStage]++;
            } else {
                groupTable[0]++;
                groupTable[cupStage]++;
                groupTable[12]++;
                groupTable[12 + cupStage]++;
            }
            int first;
            int second;
            if (cupStage == 1) {
                first = 2;
                second = 3;
            } else if (cupStage == 2) {
                first = 1;
                second = 3;
            } else {
                first = 1;
                second = 2;
            }
            pickA = Math.abs(random.nextInt() % 5);
            pickB = Math.abs(random.nextInt() % 5);
            groupTable[16 + first] += pickA;
            groupTable[20 + first] += pickB;
            groupTable[16 + second] += pickB;
            groupTable[20 + second] += pickA;
            if (pickA == pickB) {
                groupTable[first]++;
                groupTable[second]++;
                groupTable[12 + first]++;
                groupTable[12 + second]++;
            } else if (pickA > pickB) {
                groupTable[first] += 3;
                groupTable[4 + first]++;
                groupTable[8 + second]++;
            } else {
                groupTable[second] += 3;
                groupTable[4 + second]++;
                groupTable[8 + first]++;
            }
        }
        if (cupStage == 3) {
            pickA = 0;
            pickB = 0;
            pickC = 0;
            pickD = 0;
            for (byte b = 0; b < 4; b++) {
                if (groupTable[b] > pickA) {
                    pickB = pickA;
                    pickA = groupTable[b];
                    pickD = pickC;
                    pickC = b;
                } else if (groupTable[b] > pickB) {
                    pickD = b;
                    pickB = groupTable[b];
                }
            }
            if (pickC == 0) {
                knockoutTeams[0] = teamOrder[0];
                knockoutTeams[15] = teamOrder[pickD];
            } else {
                if (pickD != 0) {
                    restartRequested = true;
                    resetCup();
                    return;
                }
                knockoutTeams[0] = teamOrder[0];
                knockoutTeams[15] = teamOrder[pickC];
            }
            for (byte b = 0; b < 7; b++) {
                knockoutTeams[b * 2 + 1] = teamOrder[b * 4 + 5];
                knockoutTeams[b * 2 + 2] = teamOrder[b * 4 + 6];
            }
        } else if (cupStage > 3) {
            // In the knockout rounds a loss ends the cup. A draw goes to penalties (loadStage 3)
            // with cupShootout set, and the shoot-out result comes back through openScreen(1).
            if (goalsA < goalsB) {
                restartRequested = true;
                resetCup();
                return;
            }
            if (goalsA <= goalsB) {
                loadKnockoutTeams();
                cupShootout = true;
                loadStage = 3;
                screenState = 1;
                return;
            }
            switch (cupStage) {
                case 4:
                    quarterTeams[0] = knockoutTeams[0];
                    for (byte b = 1; b < 8; b++) {
                        quarterTeams[b] = knockoutTeams[b * 2];
                    }
                    break;
                case 5:
                    semiTeams[0] = quarterTeams[0];
                    for (byte b = 1; b < 4; b++) {
                        semiTeams[b] = quarterTeams[b * 2 + 1];
                    }
                    break;
                case 6:
                    finalTeams[0] = semiTeams[0];
                    finalTeams[1] = semiTeams[2];
                    break;
                case 7:
                    resetCup();
                    cupWon = true;
                    return;
                default:
                    break;
            }
        }
        cupStage++;
        cupProgress++;
        saveGame();
    }

    private void loadKnockoutTeams() {
        switch (cupStage) {
            case 4:
                teamA = knockoutTeams[0];
                teamB = knockoutTeams[1];
                break;
            case 5:
                teamA = quarterTeams[0];
                teamB = quarterTeams[1];
                break;
            case 6:
                teamA = semiTeams[0];
                teamB = semiTeams[1];
                break;
            case 7:
                teamA = finalTeams[0];
                teamB = finalTeams[1];
                break;
            default:
                break;
        }
        kitVariant = 0;
        applyTeams();
    }

    private void openScreen(int mode) {
        sprites[19] = null;
        sprites[18] = null;
        sprites[17] = null;
        sprites[15] = null;
        sprites[3] = null;
        sprites[8] = null;
        sprites[6] = null;
        sprites[7] = null;
        loadPlayerSprite();
        System.gc();
        if (sprites[1] == null) {
            sprites[1] = new Sprite("/portrait.img");
        }
        if (sprites[0] == null) {
            sprites[0] = new Sprite("/logo.img");
        }
        if (sprites[9] == null) {
            sprites[9] = new Sprite("/controls.img");
        }
        if (sprites[10] == null) {
            sprites[10] = new Sprite("/flags.img");
        }
        if (sprites[11] == null) {
            sprites[11] = new Sprite("/table_header.img");
        }
        if (sprites[13] == null) {
            sprites[13] = new Sprite("/world_cup.img");
        }
        if (sprites[16] == null) {
            sprites[16] = new Sprite("/splash.img");
        }
        System.gc();
        screenState = 6;
        switch (mode) {
            case 0:
                menuState = 0;
                setupMatch(2);
                break;
            case 1:
                advanceCup();
                if (restartRequested) {
                    menuState = 0;
                    setupMatch(2);
                    break;
                }
                if (cupWon) {
                    menuState = 11;
                    setupMatch(2);
                    break;
                }
                if (cupStage <= 3) {
                    menuState = 9;
                } else {
                    menuState = 10;
                    bracketSide = 0;
                }
                setupMatch(3);
                break;
            case 2:
                menuState = 3;
                setupMatch(0);
                break;
            default:
                break;
        }
    }

    private void loadStep(int step, int stage) {
        try {
            System.gc();
            switch (stage) {
                case 0:
                    switch (step) {
                        case 1:
                            sprites[2] = new Sprite("/font.img");
                            break;
                        case 2:
                            sprites[4] = new Sprite("/ensemble.img");
                            break;
                        case 3:
                            terrainSprite = new Sprite("/terrain_tiles.img");
                            break;
                        case 4:
                            sprites[1] = new Sprite("/portrait.img");
                            break;
                        case 5:
                            sprites[0] = new Sprite("/logo.img");
                            break;
                        case 6:
                            sprites[9] = new Sprite("/controls.img");
                            break;
                        case 7:
                            sprites[10] = new Sprite("/flags.img");
                            break;
                        case 8:
                            sprites[11] = new Sprite("/table_header.img");
                            break;
                        case 9:
                            sprites[13] = new Sprite("/world_cup.img");
                            break;
                        case 10:
                            sprites[16] = new Sprite("/splash.img");
                            break;
                        case 16:
                            loadPlayerSprite();
                            loadSounds();
                            break;
                        case 17:
                            loadSounds();
                            break;
                        case 18:
                            loadSave();
                            saveGame();
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (step) {
                        case 1:
                            sprites[16] = null;
                            sprites[13] = null;
                            sprites[11] = null;
                            sprites[10] = null;
                            sprites[9] = null;
                            sprites[0] = null;
                            sprites[1] = null;
                            break;
                        case 3:
                            loadPersoSprite();
                            break;
                        case 4:
                            sprites[7] = new Sprite("/arret-jeu.img");
                            break;
                        case 5:
                            sprites[6] = new Sprite("/goal.img");
                            break;
                        case 6:
                            sprites[8] = new Sprite("/arbitre.img");
                            break;
                        case 7:
                            sprites[3] = new Sprite("/cages.img");
                            break;
                        case 8:
                            sprites[15] = new Sprite("/arrows.img");
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (step) {
                        case 1:
                            sprites[16] = null;
                            sprites[13] = null;
                            sprites[11] = null;
                            sprites[10] = null;
                            sprites[9] = null;
                            sprites[0] = null;
                            sprites[1] = null;
                            break;
                        case 3:
                            loadPenoSprite();
                            break;
                        case 4:
                            sprites[17] = new Sprite("/peno_ensemble.img");
                            break;
                        case 5:
                            sprites[18] = new Sprite("/peno_fond.img");
                            break;
                        case 6:
                            sprites[19] = new Sprite("/peno_goal.img");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            System.gc();
        } catch (Exception exception) {}
    }

    private static final byte[] readResource(String path, int offset, int length) {
        byte[] buffer = null;
        try {
            InputStream input = path.getClass().getResourceAsStream(path);
            buffer = new byte[length];
            input.skip(offset);
            int filled = 0;
            int count;
            while (filled < length && (count = input.read(buffer, filled, length - filled)) > 0) {
                filled += count;
            }
            input.close();
        } catch (Exception exception) {}
        return buffer;
    }

    private static final void loadSounds() {
        try {
            for (int i = 0; i < 9; i++) {
                sounds[i] = readResource("/soccer.snd", soundOffsets[i], soundLengths[i]);
            }
            return;
        } catch (Exception exception) {}
    }

    // 256 players of 13 bytes (5 stats, 8-char name), then 32 team names of 9 chars
    private static final void loadTeams() {
        teamData = readResource("/team3510.dat", 0, 3616);
        for (int i = 0; i < 256; i++) {
            char[] name = new char[8];
            for (int j = 0; j < 5; j++) {
                playerStats[i * 5 + j] = teamData[i * 13 + j];
            }
            for (int j = 0; j < 8; j++) {
                name[j] = (char) teamData[i * 13 + 5 + j];
            }
            playerNames[i] = new String(name);
        }
        for (int i = 0; i < 32; i++) {
            char[] name = new char[9];
            for (int j = 0; j < 9; j++) {
                name[j] = (char) teamData[3328 + i * 9 + j];
            }
            teamNames[i] = new String(name);
        }
    }

    static final void playSound(int id) {
        try {
            if (muted == 0) {
                if (currentSound == -1) {
                    sound = new Sound(sounds[id], 1);
                    sound.play(1);
                    currentSound = id;
                } else {
                    if (sound.getState() == 0) {
                        sound.stop();
                    }
                    sound.init(sounds[id], 1);
                    sound.play(1);
                }
                DeviceControl.stopVibra();
            }
        } catch (Exception exception) {}
    }

    /**
     * Record 1 of "SoccerRecord" is read into the 66-byte buffer. If no record exists, one is
     * created from the untouched buffer.
     */
    private final void loadSave() {
        try {
            RecordStore store = RecordStore.openRecordStore("SoccerRecord", true);
            if (store.getNumRecords() > 0) {
                store.getRecord(1, saveBuffer, 0);
                if ((saveBuffer[0] & 1) != 0) {
                    muted = 1;
                } else {
                    muted = 0;
                }
                pressCount = saveBuffer[1];
                difficulty = saveBuffer[2];
                if (difficulty < 1 || difficulty > 5) {
                    difficulty = 1;
                }
                matchTime = (short) (saveBuffer[3] * 6);
                if (matchTime == 0) {
                    matchTime = 180;
                }
                unlockedLevel = 5;
                if (unlockedLevel < 0 || unlockedLevel > 5) {
                    unlockedLevel = 0;
                }
                cupStage = saveBuffer[5];
                if (cupStage <= 3) {
                    for (byte b = 0; b < 32; b++) {
                        teamOrder[b] = saveBuffer[10 + b];
                    }
                    for (byte b = 0; b < 24; b++) {
                        groupTable[b] = saveBuffer[42 + b];
                    }
                } else {
                    for (byte b = 0; b < 16; b++) {
                        knockoutTeams[b] = saveBuffer[10 + b];
                    }
                    for (byte b = 0; b < 8; b++) {
                        quarterTeams[b] = saveBuffer[26 + b];
                    }
                    for (byte b = 0; b < 4; b++) {
                        semiTeams[b] = saveBuffer[34 + b];
                    }
                    for (byte b = 0; b < 2; b++) {
                        finalTeams[b] = saveBuffer[38 + b];
                    }
                }
            } else {
                unlockedLevel = 5;
                store.addRecord(saveBuffer, 0, 66);
            }
            store.closeRecordStore();
        } catch (Exception exception) {}
        System.gc();
    }

    final void saveGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("SoccerRecord", false);
            if (store.getNumRecords() > 0) {
                saveBuffer[0] = muted;
                saveBuffer[1] = pressCount;
                saveBuffer[2] = (byte) difficulty;
                saveBuffer[3] = (byte) (matchTime / 6);
                saveBuffer[4] = unlockedLevel;
                saveBuffer[5] = cupStage;
                if (cupStage <= 3) {
                    for (byte b = 0; b < 32; b++) {
                        saveBuffer[10 + b] = teamOrder[b];
                    }
                    for (byte b = 0; b < 24; b++) {
                        saveBuffer[42 + b] = groupTable[b];
                    }
                } else {
                    for (byte b = 0; b < 16; b++) {
                        saveBuffer[10 + b] = knockoutTeams[b];
                    }
                    for (byte b = 0; b < 8; b++) {
                        saveBuffer[26 + b] = quarterTeams[b];
                    }
                    for (byte b = 0; b < 4; b++) {
                        saveBuffer[34 + b] = semiTeams[b];
                    }
                    for (byte b = 0; b < 2; b++) {
                        saveBuffer[38 + b] = finalTeams[b];
                    }
                }
                store.setRecord(1, saveBuffer, 0, 66);
            }
            store.closeRecordStore();
        } catch (Exception exception) {}
        System.gc();
    }

    private final void drawPitch(Graphics graphics, int cameraPx, int cameraPy) {
        cameraPx += 25;
        cameraPy += 20;
        int tileSize = 20;
        int startCol = cameraPx / tileSize;
        int endCol = (cameraPx + 96 - 1) / tileSize;
        int startRow = cameraPy / tileSize;
        int endRow = (cameraPy + 65 - 1) / tileSize;
        if (startCol < 0) {
            startCol = 0;
        }
        if (endCol > 12) {
            endCol = 12;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endRow > 23) {
            endRow = 23;
        }
        if (startCol > endCol) {
            return;
        }
        if (startRow > endRow) {
            return;
        }
        int tileY = startRow * tileSize - cameraPy;
        for (int row = startRow; row <= endRow; row++) {
            int tileX = startCol * tileSize - cameraPx;
            for (int col = startCol; col <= endCol; col++) {
                terrainSprite.drawRegion(graphics, tileX, tileY, 0, (terrainMap[row * 13 + col] & 0xff) * tileSize,
                        tileSize, tileSize, 20, 0);
                tileX += tileSize;
            }
            tileY += tileSize;
        }
        graphics.setColor(-1);
        graphics.drawRect(40 - cameraPx, 40 - cameraPy, 179, 399);
        graphics.drawRect(70 - cameraPx, 40 - cameraPy, 119, 49);
        graphics.drawRect(103 - cameraPx, 40 - cameraPy, 53, 15);
        graphics.drawRect(70 - cameraPx, 390 - cameraPy, 119, 49);
        graphics.drawRect(103 - cameraPx, 424 - cameraPy, 53, 15);
        graphics.drawLine(40 - cameraPx, 239 - cameraPy, 219 - cameraPx, 239 - cameraPy);
        graphics.drawRect(129 - cameraPx, 238 - cameraPy, 2, 2);
        graphics.drawLine(129 - cameraPx, 70 - cameraPy, 130 - cameraPx, 70 - cameraPy);
        graphics.drawLine(129 - cameraPx, 409 - cameraPy, 130 - cameraPx, 409 - cameraPy);
        graphics.drawArc(94 - cameraPx, 208 - cameraPy, 72, 62, 45, 360);
        graphics.drawArc(102 - cameraPx, 42 - cameraPy, 56, 56, 225, 90);
        graphics.drawArc(102 - cameraPx, 381 - cameraPy, 56, 56, 45, 90);
    }

    private static final void applyTeams() {
        int kitIndex = teamA * 6;
        if (kitVariant == 2 || kitVariant == 3) {
            kitIndex += 3;
        }
        setKitColors(kitA, kitColors[kitIndex + 0], kitColors[kitIndex + 1], kitColors[kitIndex + 2]);
        int firstPlayer = teamA * 8;
        int statBase = firstPlayer * 5;
        for (int p = 0; p < 8; p++) {
            int index = p;
            int stat = statBase + p * 5;
            players[index].pace = playerStats[stat];
            // speed is 2 for pace 0 to 79 and 3 for pace 80 to 127.
            players[index].speed = (byte) (2 + playerStats[stat] / 80);
            players[index].reactionDelay = playerStats[stat + 1];
            players[index].shooting = playerStats[stat + 2];
            players[index].skinColor1 = playerStats[stat + 3];
            players[index].skinColor2 = playerStats[stat + 4];
            // nameIndex indexes playerNames; team 3 slot 2, for example, is 26.
            players[index].nameIndex = firstPlayer + p;
        }
        setSkinColors(kitA, players[0].skinColor1, players[0].skinColor2);
        kitIndex = teamB * 6;
        if (kitVariant == 1 || kitVariant == 3) {
            kitIndex += 3;
        }
        setKitColors(kitB, kitColors[kitIndex + 0], kitColors[kitIndex + 1], kitColors[kitIndex + 2]);
        firstPlayer = teamB * 8;
        statBase = firstPlayer * 5;
        for (int p = 0; p < 8; p++) {
            int index = p + 8;
            int stat = statBase + p * 5;
            players[index].pace = playerStats[stat];
            players[index].speed = (byte) (2 + playerStats[stat] / 80);
            players[index].reactionDelay = playerStats[stat + 1];
            players[index].shooting = playerStats[stat + 2];
            players[index].skinColor1 = playerStats[stat + 3];
            players[index].skinColor2 = playerStats[stat + 4];
            players[index].nameIndex = firstPlayer + p;
        }
        setSkinColors(kitB, players[8].skinColor1, players[8].skinColor2);
    }

    private static final void setKitColors(short[] table, int c1, int c2, int c3) {
        table[1] = palette[c1 * 2];
        table[2] = palette[c1 * 2 + 1];
        table[3] = palette[c2 * 2];
        table[4] = palette[c2 * 2 + 1];
        table[5] = palette[c3 * 2];
    }

    private static final void setSkinColors(short[] table, int c1, int c2) {
        table[6] = palette[c2 * 2];
        table[7] = palette[c2 * 2 + 1];
        table[8] = palette[c1 * 2];
        table[9] = palette[c1 * 2 + 1];
    }

    private static final void loadPlayerSprite() {
        try {
            playerData = readResource("/player.dat", 4, 66);
            pixelBuf = new short[132];
            spriteW = 11;
            spriteH = 12;
            spritesLoaded = true;
            applyTeams();
        } catch (Exception exception) {}
    }

    private static final void loadPenoSprite() {
        try {
            playerData = readResource("/peno.dat", 4, 1512);
            pixelBuf = new short[378];
            spriteW = 18;
            spriteH = 21;
            spritesLoaded = true;
            applyTeams();
        } catch (Exception exception) {}
    }

    private static final void loadPersoSprite() {
        try {
            playerData = readResource("/persos.dat", 4, 10388);
            pixelBuf = new short[196];
            spriteW = 14;
            spriteH = 14;
            spritesLoaded = true;
            applyTeams();
        } catch (Exception exception) {}
    }

    // expands 4-bit palette indices into 16-bit pixels and draws them
    private static final void drawSprite(Graphics graphics, short[] colors, int x, int y, int offset, int size,
            int anchor, int transform) {
        try {
            int end = offset + size;
            int j = 0;
            for (int i = offset; i < end; i++) {
                pixelBuf[j++] = colors[(playerData[i] & 0xf0) >> 4];
                pixelBuf[j++] = colors[playerData[i] & 0xf];
            }
            directGraphics.drawPixels(pixelBuf, true, 0, spriteW, x, y, spriteW, spriteH, transform, 4444);
            return;
        } catch (Exception exception) {}
    }

    private final void drawText(Graphics graphics, String text, int x, int y, int anchor, int style) {
        byte i = 0;
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= 6;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= 3;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            textX = 0;
            for (; i < text.length(); i++) {
                measureGlyph(text.charAt(i));
            }
            x -= textX;
            i = 0;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            textX = 0;
            for (; i < text.length(); i++) {
                measureGlyph(text.charAt(i));
            }
            x -= textX / 2;
            i = 0;
        }
        textX = x;
        textY = y;
        for (; i < text.length(); i++) {
            drawGlyph(graphics, text.charAt(i), style);
        }
        graphics.setClip(0, 0, 96, 65);
    }

    private void drawGlyph(Graphics graphics, int ch, int style) {
        if (ch >= 65 && ch <= 90) {
            ch += 32;
        }
        if (ch == 32) {
            textX += 3;
        } else if (ch == 99 || ch == 102 || ch == 101 || ch == 108) {
            sprites[2].drawRegion(graphics, textX, textY, style * 5, 6 + 5 * (ch - 97), 5, 5, 20, 0);
            textX += 4;
        } else if (ch == 105) {
            sprites[2].drawRegion(graphics, textX, textY - 1, 1 + style * 5, 0, 4, 6, 20, 0);
            textX += 3;
        } else if (ch == 109 || ch == 119 || ch == 110 || ch == 113) {
            sprites[2].drawRegion(graphics, textX, textY, style * 5, 6 + 5 * (ch - 97), 5, 5, 20, 0);
            textX += 6;
        } else if (ch >= 48 && ch <= 57) {
            sprites[2].drawRegion(graphics, textX, textY, 1 + style * 5, 141 + 5 * (ch - 48), 4, 5, 20, 0);
            textX += 4;
        } else if (ch == 46) {
            sprites[2].drawRegion(graphics, textX, textY, 2 + style * 5, 136, 3, 5, 20, 0);
            textX += 3;
        } else if (ch == 58) {
            sprites[2].drawRegion(graphics, textX, textY, 1 + style * 5, 206, 3, 5, 20, 0);
            textX += 3;
        } else if (ch == 42) {
            sprites[2].drawRegion(graphics, textX, textY, style * 5, 191, 5, 5, 20, 0);
            textX += 6;
        } else {
            sprites[2].drawRegion(graphics, textX, textY, style * 5, 6 + 5 * (ch - 97), 5, 5, 20, 0);
            textX += 5;
        }
    }

    private void measureGlyph(int ch) {
        if (ch >= 65 && ch <= 90) {
            ch += 32;
        }
        if (ch == 32) {
            textX += 3;
        } else if (ch == 99 || ch == 102 || ch == 101 || ch == 108) {
            textX += 4;
        } else if (ch == 105) {
            textX += 3;
        } else if (ch == 109 || ch == 119 || ch == 110 || ch == 113) {
            textX += 6;
        } else if (ch >= 48 && ch <= 57) {
            textX += 4;
        } else if (ch == 46 || ch == 58) {
            textX += 3;
        } else if (ch == 42) {
            textX += 6;
        } else {
            textX += 5;
        }
    }
}

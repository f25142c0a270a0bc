/*
 * Runs one player agent each frame and, through shared static fields, the scripted flight of the
 * ball. update() chooses by phase between first-time setup, the per-frame step and restart
 * placement. The per-frame step then chooses by formation between human control (0), the side AIs
 * (1 and 2) and ball-action playback (5). Control and AI code start a ball action by setting the
 * static moveChoice, power, actTime, tweenMin/tweenMax and resetting actFrame; runAction reads
 * those fields on later frames to move canvas.ballX/ballY and ballHeight. Possession, pass and
 * slot flags live on the shared canvas, so a change one agent makes is seen by agents updated
 * after it in the same frame.
 */
package soccer;

import java.util.Random;

public class PlayerAgent {

    /**
     * Shared by every agent. Each constructor call replaces it, so all agents use the canvas
     * passed to the most recent constructor.
     */
    static SoccerGameCanvas canvas;
    /**
     * One generator shared by all agents. Callers take Math.abs(rand.nextInt() % n), which yields
     * 0..n-1, because % keeps the sign of a negative draw.
     */
    static Random rand = new Random();

    PlayerAgent(SoccerGameCanvas canvas) {
        this.canvas = canvas;
    }
    /**
     * 0 runs setup and then a normal step in the same call, 1 is the per-frame step, and 2 places
     * the agent for a restart. setUpPlayer switches 0 to 1.
     */
    byte phase;
    /**
     * Index into SoccerGameCanvas.players and, times 3, into startPos. Indexes below 8 are the
     * side whose touch sets ourPossession to true. Indexes 7 and 15 get their own animation, kick
     * and placement rules.
     */
    byte playerIndex;
    /**
     * Lanes 0..2 run the state machine and lane 3 runs trackBall. updateAiPlayer does nothing for
     * any other value. The lane also selects which shoot slot on the canvas the agent claims and
     * frees.
     */
    byte lane;
    byte posNum;
    byte clearance;
    /**
     * Pixels moved per unit of dx/dy on each frame. Tackles and sprints add 1 to it.
     */
    byte speed;
    /**
     * Milliseconds taken off the 160 ms minimum gap between two facing turns of the controlled
     * agent.
     */
    byte reactionDelay;
    //stats and skin colour ids from the team data, set by applyTeams
    byte pace;
    byte shooting;
    byte skinColor1;
    byte skinColor2;
    //index of the player's name in playerNames
    int nameIndex;
    byte choice;
    byte mode_;
    byte team;
    int extraX;
    /**
     * Counts consecutive frames with an unchanged facing. clearVelocity resets it, so a sprint
     * needs a fresh run of frames.
     */
    byte sameDirCount = 0;
    byte lastDirection = 0;
    boolean isSprinting = false;
    /**
     * AI state: 0 choose, 1 hold position, 2 chase, 3 guard goal, 4 track vertically, 5 and 6
     * on-ball decisions, 7 rest, 8 shoot mode, 9 chase-and-kick, 10 tackle, 12 pause. Other values
     * do nothing. The controlled agent also honours 7.
     */
    byte aiState;
    //state entered once a pause ends
    byte tweenState;
    /**
     * 0 is human control, 1 and 2 are the AI of each side, and 5 drives ball actions. Formation 1
     * mirrors ball-relative offsets with (175 - ballY) and formation 2 uses (ballY - 175).
     */
    byte formation;
    /**
     * Static, so one flag covers every agent: whichever controlled agent runs next steers toward
     * the ball.
     */
    static boolean chasing;
    /**
     * Read by states 2, 8, 9 and 10 to decide whether to press for the ball. In this file it is
     * only cleared, in setUpPlayer.
     */
    boolean inPossession;
    boolean nearBall;
    /**
     * Set on the agent that last touched the ball or that is expected to receive it. It routes
     * state-1/3/4 agents into state 5 and lets lane-3 agents of formation 2 release a pass after a
     * delay.
     */
    boolean waitingPass;
    /**
     * When set, most on-ball decisions call passToTeammate with mode 1 instead of 0.
     */
    boolean powerShot;
    /**
     * Compared against thresholds of 17 to 30 in states 5 and 6 to choose between running on,
     * passing and shooting.
     */
    int defenderDistance;
    int extraY;
    int posX;
    int posY;
    //moving unit
    byte dx, dy;
    /**
     * Index 0..7 into the move and move1 pairs. From move1, 0 steps (1,0), 2 steps (0,-1), 4 steps
     * (-1,0), 6 steps (0,1), and the odd values are the diagonals between them.
     */
    byte facing;
    long lastTurnMillis;
    /**
     * Sprite frame code. Values 2, 3 and 4 form the walk cycle. The other values are short
     * sequences that the animation handlers step through and return to 2 or 0.
     */
    byte animation;
    /**
     * Cycles 1, 2, 3, 0 while moving, giving the walk animation sequence 3, 2, 4, 2.
     */
    byte walkFrame;
    boolean moving;
    /**
     * AI tackle in progress. While set, updateAiPlayer skips the lane dispatch, runs tackleBall,
     * and moves at speed + 1.
     */
    boolean tackling;
    byte selection;
    byte secondarySelection;
    /**
     * While non-zero, steerToward keeps the previous dx/dy and counts this up, wrapping to 0 at 3,
     * before it steers again.
     */
    byte steerDelay;
    /**
     * Static cadence value cycling 1..3. moveBallWithPlayer places the ball (1 + stepNum) table
     * steps ahead of the carrier's feet.
     */
    static byte stepNum = 2;
//****************************************************************************
    //number of frames of the current move action
    static byte actTime;
    //x distance the ball travels during the action
    static short ballSpeedUnitVx;
    //y distance the ball travels during the action
    static short ballSpeedUnitVy;
    /**
     * Bounce stages after a lob has used its actTime frames: 2 is a first hop, 1 a settle, and 0
     * ends the lob and stops the ball.
     */
    static byte swingStage;
    /**
     * Per-frame ball speed scale of the current action. The plain move and the jump/dodge actions
     * reduce it by 2 each frame.
     */
    static byte power;
    /**
     * Action run by runAction: 0 moves or passes the ball, 1 lobs, 2 tackles, 3 eases the ball to
     * a stop, 4 is a jump or dodge. Any other value holds the ball still.
     */
    static byte moveChoice;
    /**
     * Static toggle between 0 and 1. Both runAction and moveBallWithPlayer flip it, so it flips
     * once per call of either.
     */
    static byte frameToggle;
    /**
     * Same directions as move1, but with magnitude 2 on every facing except 1 and 3, which keep 1.
     * Used only to offset a carried ball ahead of the feet.
     */
    static byte[] move = new byte[]{2, 0, 1, -1, 0, -2, -1, -1, -2, 0, -2, 2, 0, 2, 2, 2};
    //x and y step for each of the eight facings
    static byte[] move1 = new byte[]{1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    /**
     * Frame counter within the current action. The pickup test and kickBall also read it, to
     * ignore the first frames of a fresh kick.
     */
    static byte actFrame = 0;
    /**
     * Frames counted after a lob has used its actTime frames, within the current swingStage.
     */
    static byte kickFrame = 0;
    /**
     * Per-agent frame count. updateControlledPlayer advances stepNum when it is a multiple of 3.
     */
    int clock = 0;
    /**
     * Frame counter shared by the state-12 pause and the lane-3 pass delay.
     */
    byte counter = 0;
    byte pauseFrames;
    byte animCounter = 0;
    /**
     * Frames into a tackle: the controlled slide and the AI tackle both end when it reaches 10.
     */
    byte actionCounter;
    byte dodgeCounter;
    /**
     * Frames spent in rest state 7. The agent returns to state 0 at 15.
     */
    byte restCounter = 0;
//____________________________actions____________________________
    //ball movement of the current frame
    static int ballDx, ballDy;
    /**
     * Lob frame bounds. Before tweenMin the ball flies straight, up to tweenMax the flight bends,
     * and after that it comes down. placeForRestart reuses tweenMin as a ±45 px x offset.
     */
    static int tweenMin, tweenMax;
    //difference between my position and ball center
    static int temp, distY;
    /**
     * Integer distance from chaseBall and tackleBall, taken from SoccerGameCanvas.isqrt of the
     * squared offsets.
     */
    static int distance;
    /**
     * Used as ballDirIndex and ballDirIndex + 1 into move1, so it must be an even index (2 ×
     * facing) for the x and y steps to match.
     */
    static int ballDirIndex;
    /**
     * Selects the hit animation in trackBall: 0 gives 7 and 1 gives 10.
     */
    static byte variant;
    /**
     * Frames index 7 has carried the ball. It is reset when index 7 touches the ball in kickBall,
     * and it triggers a long kick at 35.
     */
    static byte keeperHoldFrames;
    /**
     * Static: cleared at each controlled step and set only while index 7 carries the ball, so
     * readers see the value from the last controlled step.
     */
    static boolean hasBall;

    /**
     * phase 0 sets up and then runs a normal update in the same call. 1 is the per-frame
     * update and 2 places players for a restart.
     */
    final void update() {
        // Any other phase value leaves the agent untouched.
        switch (phase) {
            case 0:
                setUpPlayer();
                break;
            case 1:
                updateFrame();
                break;
            case 2:
                placeForRestart();
                break;
        }
    }

    private void setUpPlayer() {
        // Formations 0 and 1 start facing 2 and formation 2 starts facing 6. Formations 3 and 4
        // keep their current position.
        if (formation < 2) {
            // startPos has a stride of 3 per player: x first, then two y values.
            posX = SoccerGameCanvas.startPos[playerIndex * 3];
            posY = SoccerGameCanvas.startPos[playerIndex * 3 + 1];
            facing = 2;
        } else if (formation == 2) {
            posX = SoccerGameCanvas.startPos[playerIndex * 3];
            posY = SoccerGameCanvas.startPos[playerIndex * 3 + 1];
            facing = 6;
        } else if (formation == 5) {
            posX = 106;
            posY = 220;
        }
        // Indexes 7 and 15 start with animation 0 and every other index with animation 2.
        if (playerIndex % 8 != 7) {
            animation = 2;
        } else {
            animation = 0;
        }
        dx = 0;
        dy = 0;
        sameDirCount = 0;
        lastDirection = 0;
        isSprinting = false;
        inPossession = false;
        nearBall = false;
        waitingPass = false;
        tackling = false;
        // hasBall and chasing are static, so setting up any one agent clears them for every agent.
        hasBall = false;
        chasing = false;
        moving = false;
        selection = -1;
        secondarySelection = -2;
        frameToggle = 0;
        walkFrame = 0;
        steerDelay = 0;
        actionCounter = 0;
        dodgeCounter = 0;
        // Switching to phase 1 before the step means later updates skip setup, and the call below
        // lets the first frame move as well.
        phase = 1;
        updateFrame();
    }

    private void updateFrame() {
        // clock drives the stepNum cadence in updateControlledPlayer. Formations other than 0, 1, 2 and
        // 5 only advance the clock.
        clock++;
        switch (formation) {
            case 0:
                updateControlledPlayer();
                break;
            case 1:
            case 2:
                updateAiPlayer();
                break;
            case 5:
                runAction();
                break;
        }
    }

    /**
     * Moves the ball one frame along the action chosen by moveChoice, then clamps ballHeight to
     * 0..18 and adds the step to both the ball position and ballVX/ballVY. Only formation-5 agents
     * run it, so the ball advances once per frame for each such agent.
     */
    private void runAction() {    //move, header, kick or dribble
        switch (moveChoice) {
            // Pass/move: with a pass target or a CPU kick, the ball covers ballSpeedUnitVx/Vy in
            // equal integer steps over actTime - 1 frames. Otherwise it rolls along move1 at a
            // decaying power.
            case 0:        //move the ball
                // Ends on the frame when actFrame reaches actTime - 1. For example, actTime 8
                // moves on frames 0..6 and finishes on frame 7.
                if (actFrame >= actTime - 1) {
                    canvas.ballHeight = 0;
                    actFrame = 0;
                    // A finished pass clears the pass flags and turns the controlled agent to
                    // facing 2. A finished CPU kick marks passTarget as waiting for the ball.
                    if (canvas.hasPassTarget) {
                        canvas.passActive = false;
                        canvas.hasPassTarget = false;
                        canvas.passMade = false;
                        SoccerGameCanvas.players[canvas.controlled].facing = 2;
                    } else if (canvas.cpuKick) {    //loses ball
                        SoccerGameCanvas.players[canvas.passTarget].waitingPass = true;
                        canvas.passActive = false;
                        canvas.cpuKick = false;
                    } else {
                        canvas.passMade = false;
                        ballDx = 0;
                        ballDy = 0;
                    }
                } else {
                    // Integer division truncates: Vx 50 over actTime 8 gives 6 per frame, or 42 px
                    // over the 7 moving frames. actTime must be non-zero, because a division by
                    // zero would throw.
                    if (canvas.hasPassTarget || canvas.cpuKick) {
                        ballDx = ballSpeedUnitVx / actTime;
                        ballDy = ballSpeedUnitVy / actTime;

                        // Only actions longer than 5 frames leave the ground. The ball climbs on
                        // frames 0..5 when power is above 5 and sinks after that.
                        if (actTime > 5) {
                            if (actFrame < 6 && power > 5) {
                                canvas.ballHeight++;
                            } else {
                                if (canvas.ballHeight > 0) {
                                    canvas.ballHeight--;
                                }
                            }
                        }
                        // A step truncated to 0 becomes ±1 so that a short kick still moves. For
                        // example, Vx 3 over actTime 8 gives 0, which becomes 1.
                        if (ballDx == 0) {
                            if (ballSpeedUnitVx > 0) {
                                ballDx = 1;
                            } else if (ballSpeedUnitVx < 0) {
                                ballDx = -1;
                            }
                        }
                        if (ballDy == 0) {
                            if (ballSpeedUnitVy > 0) {
                                ballDy = 1;
                            } else if (ballSpeedUnitVy < 0) {
                                ballDy = -1;
                            }
                        }
                    } else {
                        // Rolling ball: the step is computed before power drops by 2. Power 8
                        // gives steps of 8, 6, 4, 2 and then 0, which is 20 units along the
                        // direction.
                        ballDx = (move1[ballDirIndex] * power);
                        ballDy = (move1[ballDirIndex + 1] * power);
                        if (power > 0) {
                            power -= 2;
                        }
                        if (power < 0) {
                            power = 0;
                        }
                    }
                    actFrame++;
                }
                break;
            // Lob: straight along kickDir until tweenMin, a blend of kickDir and the spun
            // direction until tweenMax, then the spun direction while descending. After actTime
            // frames the swingStage bounces follow.
            case 1: //lob shot
                // A single wrap by 8 keeps the bent direction in 0..7 only while kickDir +
                // spin stays within -8..15.
                temp = canvas.kickDir + canvas.spin;
                if (temp > 7) {
                    temp -= 8;
                } else if (temp < 0) {
                    temp += 8;
                }
                // Each segment divides power with integer division. Power 22 gives step scales of
                // 7, 5, 4 and then 6 on the roll; power 14 gives 4, 3, 2 and 2.
                if (actFrame < actTime) {
                    // Height climbs by 2 per frame while below 8. From 0 that is 2, 4, 6, 8, and
                    // it then holds at 8.
                    if (actFrame < tweenMin) {
                        ballDx = (move1[2 * canvas.kickDir] * (power / 3));
                        ballDy = (move1[2 * canvas.kickDir + 1] * (power / 3));
                        //lob the ball
                        if (canvas.ballHeight < 8) {
                            canvas.ballHeight += 2;
                        }
                    } else if (actFrame <= tweenMax) {
                        // Adding both unit vectors makes the bend step up to 2 × power/4 per axis
                        // when kickDir and the spun direction agree.
                        ballDx = ((move1[2 * temp] + move1[2 * canvas.kickDir]) * (power / 4));
                        ballDy = ((move1[2 * temp + 1] + move1[2 * canvas.kickDir + 1]) * (power / 4));
                    } else {
                        ballDx = (move1[2 * temp] * (power / 5));
                        ballDy = (move1[2 * temp + 1] * (power / 5));
                        if (canvas.ballHeight > 0) {
                            canvas.ballHeight--;
                        }
                    }
                    actFrame++;
                } else {    //ball fully lofted
                    // kickFrame is incremented before the tests below, so each stage counts its
                    // frames from 1.
                    kickFrame++;
                    ballDx = (move1[2 * temp] * (power / 6));
                    ballDy = (move1[2 * temp + 1] * (power / 6));
                    // First hop: kickFrames 1..5 raise the height by 1 each and 6..7 drop it by 2
                    // each. Frame 8 grounds the ball and moves to stage 1 with the count
                    // restarted.
                    if (swingStage == 2) {
                        if (kickFrame <= 5) {
                            canvas.ballHeight++;
                        } else if (kickFrame <= 7) {
                            canvas.ballHeight -= 2;
                        } else if (kickFrame == 8) {
                            canvas.ballHeight = 0;
                            kickFrame = 0;
                            swingStage--;
                        }
                    } else if (swingStage == 1) {
                        // Second stage: kickFrames 1..5 lower the height, clamped at 0 below, and
                        // frame 6 moves to stage 0.
                        if (kickFrame <= 5) {
                            canvas.ballHeight--;
                        } else {
                            kickFrame = 0;
                            swingStage--;
                        }
                    } else if (swingStage == 0) {
                        // Stage 0 clears the lob flags and stops the ball, but the ball's roll
                        // step stays computed at power/6 above and is then zeroed here.
                        canvas.poweredPass = false;
                        canvas.longKick = false;
                        canvas.crossing = false;
                        canvas.ballHeight = 0;
                        ballDx = 0;
                        ballDy = 0;
                    }
                }
                break;
            // Tackle: the ball steps ballSpeedUnitVx/Vy ÷ actTime every frame, rises on frames
            // 0..6 and sinks after that. The ±1 floor is the same as in the pass case.
            case 2: //tackle ball
                power = 2;
                ballDx = ballSpeedUnitVx / actTime;
                ballDy = ballSpeedUnitVy / actTime;

                if (actFrame < 7) {
                    canvas.ballHeight++;
                } else {
                    if (canvas.ballHeight > 0) {
                        canvas.ballHeight--;
                    }
                }
                if (ballDx == 0) {
                    if (ballSpeedUnitVx > 0) {
                        ballDx = 1;
                    } else if (ballSpeedUnitVx < 0) {
                        ballDx = -1;
                    }
                }
                if (ballDy == 0) {
                    if (ballSpeedUnitVy > 0) {
                        ballDy = 1;
                    } else if (ballSpeedUnitVy < 0) {
                        ballDy = -1;
                    }
                }
                actFrame++;
                break;
            // Ease to a stop: the ball steps for actTime frames while sinking, then stops and is
            // grounded. This case has no ±1 floor, so a small total moves 0 per frame.
            case 3:
                if (actFrame < actTime) {
                    ballDx = ballSpeedUnitVx / actTime;
                    ballDy = ballSpeedUnitVy / actTime;
                    if (canvas.ballHeight > 0) {
                        canvas.ballHeight--;
                    }
                } else {
                    ballDx = 0;
                    ballDy = 0;
                    canvas.ballHeight = 0;
                }
                actFrame++;
                break;
            // Jump/dodge along kickDir: the ball rises to at most 4 over frames 0..3. Power 10
            // gives steps of 10 on frames 0..4, then 8, 6, 4, 2, about 70 units in all.
            case 4:                        //jump or dodge
                ballDx = (move1[2 * canvas.kickDir] * power);
                ballDy = (move1[2 * canvas.kickDir + 1] * power);
                if (actFrame <= 3) {
                    if (canvas.ballHeight < 4) {
                        canvas.ballHeight++;
                    }
                }
                // The decrement follows the step, so power only starts falling after frame 4 has
                // already moved at full power.
                if (actFrame > 3 && actFrame < 9) {
                    if (canvas.ballHeight > 0) {
                        canvas.ballHeight--;
                    }
                    if (power > 0) {
                        power -= 2;
                    }
                } else if (actFrame >= 9) {
                    power = 0;
                    canvas.highVolley = false;
                    canvas.lowVolley = false;
                }
                actFrame++;
                break;
            default:
                ballDx = 0;
                ballDy = 0;
                break;
        }
        // The height is clamped after each case so that every case shares the 0..18 range.
        if (canvas.ballHeight > 18) {
            canvas.ballHeight = 18;
        }
        if (canvas.ballHeight < 0) {
            canvas.ballHeight = 0;
        }

        // Position and ballVX/ballVY both accumulate the same step. ballVX/ballVY are running sums
        // that this method never resets.
        canvas.ballX += ballDx;
        canvas.ballY += ballDy;

        canvas.ballVX += ballDx;
        canvas.ballVY += ballDy;

        frameToggle++;
        if (frameToggle == 2) {
            frameToggle = 0;
        }
    }

    /**
     * Human-controlled agent (formation 0): rest, chase toward a pass, or steer by the turn keys.
     * It then walks, starts the action flagged on the canvas when none is running, carries the
     * ball when in possession, and takes a loose low ball that comes within reach.
     */
    private void updateControlledPlayer() {
        // State 7 is set by kickBall when the other side takes the ball. It freezes the agent for
        // 15 frames and skips every other step, including the ball pickup.
        if (aiState == 7) {
            clearVelocity();
            animation = 0;
            restCounter++;
            if (restCounter == 15) {
                restCounter = 0;
                aiState = 0;
            }
        } else {
            // chasing is static, so one flag covers all agents and it is cleared for everyone once
            // passActive ends.
            if (chasing) {
                moving = true;
                steerToward(canvas.ballX, canvas.ballY);

                // The agent the pass is aimed at stands still to receive it. Other agents run
                // toward the ball.
                if (canvas.hasPassTarget && playerIndex == canvas.passTarget) {
                    clearVelocity();
                }
                posX += (dx * speed);
                posY += (dy * speed);

                //Facing
                if (dy == 1) {    //down
                    // Turns (dx, dy) into a facing. For example, (1, 1) gives 6 + 1 = 7, (-1, -1)
                    // gives 2 + 1 = 3 and (-1, 0) gives 2 × 2 = 4.
                    facing = (byte) (6 + dx);
                } else if (dy == -1) {    //up
                    facing = (byte) (2 - dx);
                } else {
                    facing = (byte) (2 * (1 - dx));
                }
                // The chase ends once no action is active. Indexes 0..7 are then turned back to
                // facing 2.
                if (!canvas.passActive) {
                    chasing = false;
                    if (playerIndex < 8) {
                        facing = 2;
                    }
                }
            } else {    // human control
                // A controlled slide lasts 10 frames. The agent moves along its facing at speed
                // and cannot turn, then running resumes.
                if (canvas.tackling) {
                    moving = false;
                    animation = 11;
                    clearVelocity();
                    //move while kicking
                    posX += (move1[facing * 2] * speed);
                    posY += (move1[facing * 2 + 1] * speed);

                    actionCounter++;
                    if (actionCounter == 10) {
                        actionCounter = 0;
                        canvas.tackling = false;
                        animation = 2;
                        canvas.running = true;
                    }
                } else if (canvas.highVolley) { //jump or dodge
                    // Jump/dodge carries the agent along its facing for 4 frames before control
                    // returns.
                    moving = false;
                    posX += (move1[facing * 2] * speed);
                    posY += (move1[facing * 2 + 1] * speed);

                    dodgeCounter++;
                    if (dodgeCounter == 4) {
                        dodgeCounter = 0;
                        canvas.highVolley = false;
                        animation = 2;
                        clearVelocity();
                    }
                } else {
                    moving = canvas.running;
                    //FACING DIRECTION CHECK
                    long now = System.currentTimeMillis();
                    // At most one turn per (160 - reactionDelay) ms, so reactionDelay 40 allows a
                    // turn every 120 ms. The timestamp is refreshed even with no key held, so a
                    // fresh press can wait up to one interval.
                    if (now - lastTurnMillis > 160 - reactionDelay) {
                        if (canvas.turnLeftHeld == 1) {
                            facing++;
                        } else if (canvas.turnRightHeld == 1) {
                            facing--;
                        }
                        lastTurnMillis = now;
                    }
                    // Facing is stepped by 1 only, so one wrap by 8 keeps it in 0..7.
                    if (facing > 7) {
                        facing -= 8;
                    } else if (facing < 0) {
                        facing += 8;
                    }
                    // Index 7 under control cannot turn or walk: it stays at facing 2 with zero
                    // velocity.
                    if (playerIndex == 7) {
                        facing = 2;
                        clearVelocity();
                    }
                }
            } //human control
            //UPDATE ANIMATION SEQ
            if (playerIndex != 7 && moving) {

                // The walk runs only outside a chase, which does its own movement above.
                if (!chasing) {

                    // stepNum advances every 3rd clock tick and wraps from 3 to 1, so it runs 2,
                    // 3, 1, 2 and so on.
                    if (clock % 3 == 0) {
                        stepNum++;
                    }
                    if (stepNum > 3) {
                        stepNum = 1;
                    }
                    //DRIBBLE or PASS THE BALL
                    if (!(canvas.hasPassTarget || canvas.cpuKick) || playerIndex != canvas.passTarget) {
                        // The agent steps along its facing unless it is the target of an active
                        // pass or CPU kick, in which case it stands still.
                        dx = move1[(facing * 2)];
                        dy = move1[(facing * 2) + 1];

                        if (facing == lastDirection) {
                            sameDirCount++;
                        } else {
                            sameDirCount = 0;
                        }
                        lastDirection = facing;
                        int stride;
                        // After more than 8 frames in the same facing, the agent sprints at speed
                        // + 1.
                        if (sameDirCount > 8) {
                            // The 9th consecutive frame in one facing makes sameDirCount 9, which
                            // switches to speed + 1.
                            isSprinting = true;
                            stride = speed + 1;
                        } else {
                            isSprinting = false;
                            stride = speed;
                        }
                        posX += (dx * stride);
                        posY += (dy * stride);
                    } else {
                        clearVelocity();
                    }
                }
            } else {
                clearVelocity();
            }
            // Clamping follows all movement, so the kicking and volley moves above are bounded
            // too.
            clampToField();
            //SWITCH ANIMATION ON STEP CHANGE
            if (dx != 0 || dy != 0) {
                // The walk sprite advances only on frames with a non-zero velocity.
                walkFrame++;
                if (walkFrame > 3) {
                    walkFrame = 0;
                }
                if (walkFrame == 3) {
                    animation = 4;
                } else if (walkFrame == 1) {
                    animation = 3;
                } else {
                    animation = 2;
                }
            }
            //------SHOOT, PASS, OR PREPARE TO TACKLE BALL----
            if (!canvas.passActive) {
                // A new action starts only when none is active. The priority is shot, then lob,
                // tackle and volley, and each one sets passActive so that nothing else starts
                // until it ends.
                if (canvas.passMade) {    //SHOOT!!
                    canvas.passActive = true;
                    // Power 8 with no pass target or CPU kick takes runAction's rolling path:
                    // steps of 8, 6, 4 and 2.
                    power = 8;
                    moveChoice = 0;
                    dx = 0;
                    dy = 0;
                    actFrame = 0;
                } else if (canvas.poweredPass || canvas.longKick || canvas.crossing) {     //LOB SHOT!
                    canvas.passActive = true;
                    // chargeBar only sets the power of a plain lob; chargeBar 3 gives 8. Long
                    // shots use 22 and headers use 14.
                    power = (byte) (canvas.chargeBar * 2 + 2);
                    canvas.chargeBar = 0;
                    if (!canvas.crossing) {
                        if (canvas.longKick) {
                            power = 22;
                        }
                        // With actTime 20, a plain or long lob flies straight for frames 0..6,
                        // bends over 7..12 and descends over 13..19. A cross starts bending at
                        // frame 3.
                        tweenMin = 7;
                        tweenMax = 12;
                    } else {
                        power = 14;
                        tweenMin = 3;
                        tweenMax = 12;
                    }
                    actTime = 20;
                    kickFrame = 0;
                    swingStage = 2;
                    moveChoice = 1;
                    dx = 0;
                    dy = 0;
                    actFrame = 0;
                } else if (canvas.ballKicked && canvas.ourPossession) {     //TACKLE!
                    // Tackle launch: runAction case 2 divides by actTime, which is not set here.
                    canvas.passActive = true;
                    power = 4;
                    moveChoice = 2;
                    dx = 0;
                    dy = 0;
                    actFrame = 0;
                } else if (canvas.highVolley || canvas.lowVolley) {     //DODGE / JUMP!
                    // Power 10 gives the roughly 70 unit dodge traced in runAction case 4.
                    canvas.passActive = true;
                    power = 10;
                    tweenMin = 8;
                    tweenMax = 12;
                    moveChoice = 4;
                    dx = 0;
                    dy = 0;
                    actFrame = 0;
                }
            }
            //HANDLE SHIFTS AND EXCEPTIONS
            if (!(animation == 1 || animation == 6 || animation == 9)) {
                // Hit frames 7 and 8 each last 3 frames and then advance, so 7, 8, 9. Frame 10
                // returns to walking after 4 frames.
                if (animation == 7 || animation == 8) {
                    animCounter++;
                    if (animCounter == 3) {
                        animation++;
                        animCounter = 0;
                    }
                } else if (animation == 10) {
                    animCounter++;
                    if (animCounter == 4) {
                        animation = 2;
                        animCounter = 0;
                    }
                }
            } else {
                // Frames 1, 6 and 9 last 2 frames and then return to 2.
                animCounter++;
                if (animCounter == 2) {
                    animation = 2;
                    animCounter = 0;
                }
            }
            //BALL RELATED
            hasBall = false;
            // While our side holds the ball and no action runs, the ball is glued to this agent.
            // Index 7 holding it for 35 frames triggers an automatic long kick toward direction 2.
            if (canvas.ourPossession && !canvas.passActive) {
                moveBallWithPlayer();
                if (playerIndex == 7) {
                    hasBall = true;
                    keeperHoldFrames++;
                    if (keeperHoldFrames == 35) {
                        canvas.longKick = true;
                        canvas.kickDir = 2;
                        canvas.wasFouled = false;
                        SoccerGameCanvas.playSound(0);
                    }
                }
            }
            //TOTAL MOMENTUM LOSS-- BALL IN FREE SPACE
            if (canvas.ballHeight <= 4) {
                // A low ball (height 4 or less) is taken if an action is in flight, or if the
                // other side holds it with no tackleLock, and it is within 5 px on both axes, a 9
                // × 9 square.
                if (canvas.passActive || (!canvas.ourPossession && canvas.tackleLock == 0)) {
                    if (Math.abs(canvas.ballX - posX) < 5 && Math.abs(canvas.ballY - posY) < 5) {
                        if (SoccerGameCanvas.difficulty >= 3 && canvas.cpuKick && !tackling) {
                            // From difficulty 3, a CPU kick escapes this agent's pickup on 7 of 10
                            // frames (draws 0..6) unless the agent is tackling.
                            if (Math.abs(rand.nextInt() % 10) < 7) {
                                return;
                            }
                        }
                        // During the first 3 frames of a kick started by this side, the pickup is
                        // refused so that the kicker does not catch its own ball.
                        if (actFrame < 3) //action already started
                        {
                            if (canvas.passMade || canvas.poweredPass || canvas.ballKicked
                                    || canvas.longKick || canvas.crossing || canvas.throwInA) {
                                return;
                            }
                        }
                        // Every agent drops back to state 0 and stops waiting for a pass, so the
                        // whole AI re-decides around the new possession.
                        for (byte i = 0; i < 16; i++) {
                            SoccerGameCanvas.players[i].aiState = 0;
                            SoccerGameCanvas.players[i].waitingPass = false;
                        }
                        canvas.resetSlots();
                        canvas.resetFlags();

                        canvas.ourPossession = true;
                        // The ball is stopped: zero travel, actTime 4 and power 0. Index 7 does
                        // not start running after a pickup.
                        ballSpeedUnitVx = 0;
                        ballSpeedUnitVy = 0;
                        actTime = 4;
                        power = 0;
                        actFrame = 0;
                        if (playerIndex != 7) {
                            canvas.running = true;
                        }
                        stepNum = 2;
                    }
                }
            }
        }
    }

    // ステートマシン実行
    private void runStateMachine() {
        // Per-frame decision step for AI agents in lanes 0..2. Transitions that claim a capacity
        // slot on the canvas free it again on the paths that drop back to state 0 or hand over to
        // state 5.
        switch (aiState) {
            // Formation 1 holds position (state 1) when ourPossession is true and chases (state 2)
            // otherwise. Formation 2 does the reverse.
            case 0:    //------------------------------------ Get In Position
                clearVelocity();
                if (formation == 1) {
                    if (canvas.ourPossession) {
                        aiState = 1;
                    } else {
                        aiState = 2;
                    }
                } else {
                    if (!canvas.ourPossession) {
                        aiState = 1;
                    } else {
                        aiState = 2;
                    }
                }
                break;
            // Hold position. The home spot is startPos x plus the second y value, shifted by a
            // sixth of the ball's offset from y 175. For example, ballY 295 gives +20 for
            // formation 2 and -20 for formation 1.
            case 1:    //------------------------------------ RANGE
                // Lanes 0 and 1 may leave the spot through capacity slots. Lane 2 only holds the
                // spot or, in formation 2, hands over to state 5 on waitingPass.
                if (lane != 2) {
                    if (formation == 2) {
                        // The later steerToward calls in this branch overwrite this chase step
                        // when they run on the same frame.
                        if (canvas.passActive) {
                            if (nearBall) {
                                steerToward(canvas.ballX, canvas.ballY);
                            }
                        }
                        if (waitingPass) {
                            aiState = 5;
                        } else if (!canvas.passActive) {

                            // Index 11 here, and index 3 in the formation-1 branch, always stay on
                            // the spot and never take a slot.
                            if (playerIndex == 11) {
                                steerToward(SoccerGameCanvas.startPos[playerIndex * 3], SoccerGameCanvas.startPos[playerIndex * 3 + 2] + (canvas.ballY - 175) / 6);
                            } else {
                                // One agent per side may guard the goal (state 3). Up to two may
                                // track vertically (state 4), and only while the ball is beyond
                                // their home y.
                                if (canvas.headNorthSlotsB < 1) {
                                    aiState = 3;
                                    canvas.headNorthSlotsB++;
                                } else if (canvas.headSouthSlotsB < 2 && canvas.ballY > SoccerGameCanvas.startPos[(playerIndex) * 3 + 2]) {
                                    aiState = 4;
                                    canvas.headSouthSlotsB++;
                                } else {
                                    steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 2] + (canvas.ballY - 175) / 6);
                                }
                            }
                        }
                    } else {
                        // The mirror of the formation-2 branch, using the headNorthSlotsA and
                        // headSouthSlotsA counters, the (175 - ballY) shift, and the reversed ball
                        // test.
                        if (playerIndex == 3) {
                            steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 2] + (175 - canvas.ballY) / 6);
                        } else {
                            if (canvas.headNorthSlotsA < 1) {
                                aiState = 3;
                                canvas.headNorthSlotsA++;
                            } else if (canvas.headSouthSlotsA < 2 && canvas.ballY < SoccerGameCanvas.startPos[(playerIndex) * 3 + 2]) {
                                aiState = 4;
                                canvas.headSouthSlotsA++;
                            } else {
                                steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 2] + (175 - canvas.ballY) / 6);
                            }
                        }

                    }
                } else {
                    if (formation == 2) {
                        if (canvas.passActive) {
                            if (nearBall) {
                                steerToward(canvas.ballX, canvas.ballY);
                            }
                        }
                        if (waitingPass) {
                            aiState = 5;
                        } else {
                            steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 2] + (canvas.ballY - 175) / 6);
                        }
                    } else {
                        steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 2] + (175 - canvas.ballY) / 6);
                    }

                }
                break;
            // Chase: with inPossession set, the agent tries to claim its lane's shoot slot and
            // enter state 8. Without it, the agent runs at a nearby ball or holds a home spot
            // based on the first y value.
            case 2:    //------------------------------------ CHASE_BALL
                if (inPossession) {
                    if (formation == 1) {
                        if (lane == 0) {
                            // shootSlotsA0, shootSlotsA1 and shootSlotsA2 allow one agent per lane into shoot
                            // mode at a time. They are cleared when that agent drops back to state
                            // 0.
                            if (canvas.shootSlotsA0 < 1) {
                                aiState = 8;
                                canvas.shootSlotsA0++;
                            }
                        } else if (lane == 1) {
                            if (canvas.shootSlotsA1 < 1) {
                                aiState = 8;
                                canvas.shootSlotsA1++;
                            }
                        } else if (lane == 2) {
                            if (canvas.shootSlotsA2 < 1) {
                                aiState = 8;
                                canvas.shootSlotsA2++;
                            }
                        }
                    } else if (formation == 2) {
                        if (canvas.passActive) {
                            if (nearBall) {
                                steerToward(canvas.ballX, canvas.ballY);
                            }
                        }

                        // && binds tighter than ||, so only the lane-0 test also requires hasBall
                        // to be false.
                        if ((!hasBall && lane == 0 && canvas.shootSlotsB0 < 1) || (lane == 1 && canvas.shootSlotsB1 < 1)
                                || (lane == 2 && canvas.shootSlotsB2 < 1)) {
                            // skill is difficulty plus any team strength above 4, capped at 5
                            // only on that path. A value of 5 skips the pause.
                            int skill = SoccerGameCanvas.difficulty;

                            if (SoccerGameCanvas.cupProgress > 4) {
                                skill += SoccerGameCanvas.cupProgress - 4;
                                if (skill > 5) {
                                    skill = 5;
                                }
                            }
                            if (skill == 5) {
                                aiState = 8;
                            } else {
                                aiState = 12;    //pause first
                                tweenState = 8;
                                // Subtraction binds tighter than the shift, so this is (5 -
                                // skill) * 2; skill 2 gives a 6 frame pause and skill 4
                                // gives 2.
                                pauseFrames = (byte) (5 - skill << 1);
                            }
                            // The slot is taken even when the agent goes into the pause, so no
                            // other agent in that lane can enter shoot mode meanwhile.
                            if (lane == 0) {
                                canvas.shootSlotsB0++;
                            } else if (lane == 1) {
                                canvas.shootSlotsB1++;
                            } else if (lane == 2) {
                                canvas.shootSlotsB2++;
                            }
                        }
                    }
                } else {    //do not have ball
                    // A nearby ball is chased directly. Otherwise the agent returns to its start
                    // spot shifted by a sixth of the ball's offset from y 175.
                    if (nearBall) {
                        steerToward(canvas.ballX, canvas.ballY);
                    } else {
                        if (formation == 2) {
                            steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 1] + (canvas.ballY - 175) / 6);
                        } else {
                            steerToward(SoccerGameCanvas.startPos[(playerIndex) * 3], SoccerGameCanvas.startPos[(playerIndex) * 3 + 1] + (175 - canvas.ballY) / 6);
                        }
                    }
                }
                break;
            // Guard goal until a pass is due. Formation 1 has no exit here; the loops in kickBall
            // and the pickup in updateControlledPlayer reset every agent to state 0.
            case 3:    //------------------------------------ HEAD_NORTH
                if (formation == 1) {
                    guardGoal();
                } else {
                    if (waitingPass) {
                        aiState = 5;
                        canvas.headNorthSlotsB--;
                        return;
                    } else {
                        guardGoal();
                    }
                }
                break;
            // Track the ball vertically only while ballY is inside this side's band (106..220 or
            // 220..335), freeing the slot on leaving it.
            case 4:    //------------------------------------ HEAD_SOUTH
                if (formation == 1) {
                    if (canvas.ballY <= 220 && canvas.ballY >= 106) {
                        alignVertical();
                    } else {
                        aiState = 0;
                        canvas.headSouthSlotsA--;
                        return;
                    }
                } else {
                    if (waitingPass) {
                        aiState = 5;
                        canvas.headSouthSlotsB--;
                        return;
                    }
                    if (canvas.ballY >= 220 && canvas.ballY <= 335) {
                        alignVertical();
                    } else {
                        aiState = 0;
                        canvas.headSouthSlotsB--;
                    }
                }
                break;
            // On-ball decision by lane. Far from a defender the agent runs on or holds; close to
            // one it passes. Lanes 0 and 1 are both tested against lane == 1 below, which lane 0
            // never matches.
            case 5:    //------------------------------------ HAS_BALL
                if (lane == 0) {
                    if (defenderDistance > 26) {
                        if (posY > 220) {
                            aiState = 6;
                        } else {
                            runForward();
                        }
                    } else if (defenderDistance <= 26) {
                        // With powerShot set, mode 1 is chosen on 1 draw in 5 (value 0). Every
                        // other case passes with mode 0.
                        if (powerShot && Math.abs(rand.nextInt() % 5) == 0) {
                            canvas.passToTeammate(playerIndex, 1);
                        } else {
                            canvas.passToTeammate(playerIndex, 0);
                        }
                    }
                }
                if (lane == 1) {
                    // Beyond 30 px the agent runs on. Otherwise, with the pass lane open, it
                    // passes on 2 draws in 5; if neither applies, it holds the ball (state 6).
                    if (defenderDistance > 30) {
                        runForward();
                    } else if (!canvas.passBlocked && Math.abs(rand.nextInt() % 5) < 2) {
                        if (powerShot) {
                            canvas.passToTeammate(playerIndex, 1);
                        } else {
                            canvas.passToTeammate(playerIndex, 0);
                        }
                    } else {
                        aiState = 6;
                    }
                } else if (lane == 2) {
                    // Before y 225 the agent runs on while the defender is more than 22 px away,
                    // else passes. A blocked pass still goes out, with mode 0 on 3 draws in 10.
                    if (posY < 225) {
                        if (defenderDistance > 22) {
                            runForward();
                        } else if (defenderDistance < 26) {
                            if (!canvas.passBlocked) {
                                if (powerShot) {
                                    canvas.passToTeammate(playerIndex, 1);
                                } else {
                                    canvas.passToTeammate(playerIndex, 0);
                                }
                            } else {
                                if (Math.abs(rand.nextInt() % 10) < 3) {
                                    canvas.passToTeammate(playerIndex, 0);
                                } else {
                                    canvas.passToTeammate(playerIndex, 1);
                                }
                            }
                        } else {
                            if (Math.abs(rand.nextInt() % 10) < 8) {
                                if (powerShot) {
                                    canvas.passToTeammate(playerIndex, 1);
                                } else {
                                    canvas.passToTeammate(playerIndex, 0);
                                }
                            } else {
                                aiState = 12;
                                tweenState = 5;
                                pauseFrames = 3;
                            }
                        }
                    } else {
                        // From y 225 on, a lane-2 agent passes at once.
                        if (powerShot) {
                            canvas.passToTeammate(playerIndex, 1);
                        } else {
                            canvas.passToTeammate(playerIndex, 0);
                        }
                    }
                }
                break;
            // Hold ball. Inside the region y > 355, 46 < x < 165 the agent weighs a shot; outside
            // it the agent runs forward or passes. Lane 2 has no branch here and keeps its state
            // and velocity.
            case 6:    //------------------------------------ HOLD_BALL
                if (lane == 0) {
                    // In the region, a shot is certain beyond 17 px from a defender. Closer in,
                    // the agent shoots on 4 draws in 10 (values 6..9) and passes otherwise.
                    if (posY > 355 && posX > 46 && posX < 165) {
                        if (defenderDistance > 17) {
                            canvas.shootBall(playerIndex);
                        } else {
                            if (Math.abs(rand.nextInt() % 10) > 5) {
                                canvas.shootBall(playerIndex);
                            } else {
                                canvas.passToTeammate(playerIndex, 0);
                            }
                        }
                    } else {
                        if (defenderDistance > 25) {
                            if (Math.abs(rand.nextInt() % 20) > 19) {
                                aiState = 12;
                                tweenState = 6;
                                pauseFrames = 5;
                            } else {
                                runForward();
                            }
                        } else {
                            // Near a defender outside the region: run on for 3 draws in 10.
                            // Otherwise pass, using mode 1 on half the draws when powerShot is
                            // set.
                            if (Math.abs(rand.nextInt() % 10) < 3) {
                                runForward();
                            } else {
                                if (powerShot && Math.abs(rand.nextInt() % 2) == 0) {
                                    canvas.passToTeammate(playerIndex, 1);
                                } else {
                                    canvas.passToTeammate(playerIndex, 0);
                                }
                            }
                        }
                    }
                } else if (lane == 1) {
                    // Each test draws a new number, so the odds multiply. Near a defender without
                    // powerShot: shoot 20%, run 80% × 60% = 48%, pass 32%.
                    if (posY > 355 && posX > 46 && posX < 165) {
                        if (defenderDistance > 25) {
                            if (posY > 375) {
                                canvas.shootBall(playerIndex);
                            } else {
                                runForward();
                            }
                        } else {
                            if (powerShot && Math.abs(rand.nextInt() % 10) > 3) {
                                canvas.passToTeammate(playerIndex, 1);
                            } else {
                                if (Math.abs(rand.nextInt() % 10) > 7) {
                                    canvas.shootBall(playerIndex);
                                } else {
                                    if (Math.abs(rand.nextInt() % 10) > 3) {
                                        runForward();
                                    } else {
                                        canvas.passToTeammate(playerIndex, 0);
                                    }
                                }
                            }
                        }
                    } else {
                        // Outside the region, a far defender means run on 7 in 10 and pass 3 in
                        // 10. A near defender means the reverse.
                        if (defenderDistance > 25) {
                            if (Math.abs(rand.nextInt() % 10) < 3) {
                                if (powerShot) {
                                    canvas.passToTeammate(playerIndex, 1);
                                } else {
                                    canvas.passToTeammate(playerIndex, 0);
                                }
                            } else {
                                runForward();
                            }
                        } else {
                            if (Math.abs(rand.nextInt() % 10) < 3) {
                                runForward();
                            } else {
                                if (powerShot) {
                                    canvas.passToTeammate(playerIndex, 1);
                                } else {
                                    canvas.passToTeammate(playerIndex, 0);
                                }
                            }
                        }
                    }
                }
                break;
            // Same 15-frame rest as the controlled agent.
            case 7:    //------------------------------------ REST
                clearVelocity();
                animation = 0;
                restCounter++;
                if (restCounter == 15) {
                    restCounter = 0;
                    aiState = 0;
                }
                break;
            // Shoot mode: decide between chase-and-kick (state 9) and tackle (state 10) while the
            // side is pressing. When inPossession clears, the agent goes back to state 0 and
            // resets its lane's slot.
            case 8:    //------------------------------------ SHOOT_MODE
                if (lane == 2) {
                    if (inPossession) {
                        if (formation == 2) {
                            // A lane-2 count above 1 sends the agent back to state 0 without
                            // resetting the count. Otherwise it goes to 9 on 6 draws in 10 and to
                            // 10 on the rest.
                            if (canvas.shootSlotsB2 > 1) {
                                aiState = 0;
                            } else {
                                if (Math.abs(rand.nextInt() % 10) < 6) {
                                    aiState = 9;
                                } else {
                                    aiState = 10;
                                }
                            }
                        } else {
                            if (canvas.shootSlotsA2 > 1) {
                                aiState = 0;
                            } else {
                                // Formation 1 waits while a CPU kick is in flight, staying in
                                // state 8 until it ends.
                                if (!canvas.cpuKick) {
                                    if (Math.abs(rand.nextInt() % 10) < 6) {
                                        aiState = 9;
                                    } else {
                                        aiState = 10;
                                    }
                                }
                            }
                        }
                    } else {
                        aiState = 0;
                        if (formation == 2) {
                            canvas.shootSlotsB2 = 0;
                        } else {
                            canvas.shootSlotsA2 = 0;
                        }
                    }
                } else {
                    if (formation == 2) {
                        if (canvas.passActive) {
                            if (nearBall) {
                                steerToward(canvas.ballX, canvas.ballY);
                            }
                        }
                    }
                    if (inPossession && !hasBall) {
                        // Indexes 3 and 11 go straight to state 9 when the ball is not near. Near
                        // it, they go to 9 on 3 draws in 10 and tackle otherwise.
                        if (playerIndex == 3 || playerIndex == 11) {
                            if (nearBall) {
                                if (formation == 2 || !canvas.cpuKick) {
                                    if (Math.abs(rand.nextInt() % 10) < 3) {
                                        aiState = 9;
                                    } else {
                                        aiState = 10;
                                    }
                                }
                            } else {
                                aiState = 9;
                            }
                        } else if ((formation == 1 && canvas.ballY > posY) || (formation == 2 && canvas.ballY < posY) || nearBall) {
                            // Others commit once the ball is ahead of them (formation 1 when ballY
                            // > posY, formation 2 when ballY < posY) or near: state 9 on 1 draw in
                            // 5, state 10 otherwise.
                            if (formation == 2 || !canvas.cpuKick) {
                                if (Math.abs(rand.nextInt() % 5) == 0) {
                                    aiState = 9;
                                } else {
                                    aiState = 10;
                                }
                            }
                        }
                    } else {    //dont have chance!
                        // Lane 2 was handled above, so here any lane other than 0 clears the
                        // lane-1 slot.
                        aiState = 0;
                        if (formation == 2) {
                            if (lane == 0) {
                                canvas.shootSlotsB0 = 0;
                            } else {
                                canvas.shootSlotsB1 = 0;
                            }
                        } else {
                            if (lane == 0) {
                                canvas.shootSlotsA0 = 0;
                            } else {
                                canvas.shootSlotsA1 = 0;
                            }
                        }
                    }
                }
                break;
            // Chase and kick until inPossession clears, then free the lane's slot. Any lane other
            // than 0 and 1 frees slot 2.
            case 9:    //------------------------------------ SHOOT_BALL
                if (formation == 2) {
                    if (canvas.passActive) {
                        if (nearBall) {
                            steerToward(canvas.ballX, canvas.ballY);
                        }
                    }

                    if (inPossession && !hasBall) {
                        chaseBall();
                    } else {
                        aiState = 0;
                        if (lane == 0) {
                            canvas.shootSlotsB0 = 0;
                        } else if (lane == 1) {
                            canvas.shootSlotsB1 = 0;
                        } else {
                            canvas.shootSlotsB2 = 0;
                        }
                    }
                } else {
                    if (inPossession) {
                        chaseBall();
                    } else {
                        aiState = 0;
                        if (lane == 0) {
                            canvas.shootSlotsA0 = 0;
                        } else if (lane == 1) {
                            canvas.shootSlotsA1 = 0;
                        } else {
                            canvas.shootSlotsA2 = 0;
                        }
                    }
                }
                break;
            // The same exit rules as state 9, but the pursuit is a tackle.
            case 10:    //------------------------------------ CARRY_BALL
                if (formation == 2) {
                    if (canvas.passActive) {
                        if (nearBall) {
                            steerToward(canvas.ballX, canvas.ballY);
                        }
                    }
                    if (inPossession && !hasBall) {
                        tackleBall();
                    } else {
                        aiState = 0;
                        if (lane == 0) {
                            canvas.shootSlotsB0 = 0;
                        } else if (lane == 1) {
                            canvas.shootSlotsB1 = 0;
                        } else {
                            canvas.shootSlotsB2 = 0;
                        }
                    }
                } else {
                    if (inPossession) {
                        tackleBall();
                    } else {
                        aiState = 0;
                        if (lane == 0) {
                            canvas.shootSlotsA0 = 0;
                        } else if (lane == 1) {
                            canvas.shootSlotsA1 = 0;
                        } else {
                            canvas.shootSlotsA2 = 0;
                        }
                    }
                }
                break;
            // Stands still for pauseFrames frames, then enters tweenState. For example,
            // pauseFrames 6 moves on during the 6th frame.
            case 12:    //------------------------------------ PAUSE
                clearVelocity();
                counter++;
                if (counter == pauseFrames) {
                    counter = 0;
                    aiState = tweenState;

                }
                break;
        }
    }

    // ボールトラッキング
    private void trackBall() {
        // Lane-3 agents are pinned to their first home y and only move sideways. They follow the
        // ball while it is in their end (y < 95 for formation 2, y > 345 for formation 1) and
        // drift home otherwise.
        posY = SoccerGameCanvas.startPos[(playerIndex) * 3 + 1];
        if ((formation == 2 && canvas.ballY < 95) || (formation == 1 && canvas.ballY > 345)) {
            // With no action running, the agent follows the ball x by 1 px within 91..121, so it
            // stays in that band when it starts inside it.
            if (!canvas.passActive) {
                if (canvas.ballX > posX && posX < 121) {
                    posX++;
                    animation = 2;
                } else if (canvas.ballX < posX && posX > 91) {
                    posX--;
                    animation = 1;
                }
            } else {
                // A kicked or volleyed ball is met at its aim point, not its current position.
                if (canvas.ballKicked || canvas.lowVolley || canvas.highVolley) {
                    // The step toward aimX grows with its distance from the middle. aimX above
                    // 120 gives 4 px, above 115 gives 2, above 110 gives 1, and below that only
                    // the animation changes.
                    temp = canvas.aimX;
                    if (posX < temp) {
                        if (temp > 120) {
                            posX += 4;
                        } else if (temp > 115) {
                            posX += 2;
                        } else if (temp > 110) {
                            posX++;
                        }
                        animation = 9;
                    } else if (posX > temp) {
                        if (temp < 90) {
                            posX -= 4;
                        } else if (temp < 95) {
                            posX -= 2;
                        } else if (temp < 100) {
                            posX--;
                        }
                        animation = 6;
                    }
                } else {
                    // Any other action: follow the ball x at 2 px per frame while posX is below
                    // 127 or above 83.
                    if (canvas.ballX > posX && posX < 127) {
                        posX += 2;
                        animation = 1;
                    } else if (canvas.ballX < posX && posX > 83) {
                        posX -= 2;
                        animation = 2;
                    }
                }
            }
            // Contact is a 17 × 15 box around the agent, and applies only while the ball is inside
            // y 20..425 and no long kick or CPU kick is running.
            if (Math.abs(canvas.ballX - posX) < 9 && Math.abs(canvas.ballY - posY) < 8) {
                if (canvas.ballY > 20 && canvas.ballY < 425 && !canvas.longKick && !canvas.cpuKick) {
                    //hit ball automatically!
                    canvas.animCode = 11;
                    animation = (byte) (7 + 3 * variant);
                    if (canvas.ballKicked || canvas.lowVolley || canvas.highVolley) {
                        // When neighborGap exceeds ballDistance the hit lands on 4 draws in 5,
                        // otherwise on 1 in 2. A ball not in flight is always hit.
                        temp = canvas.neighborGap - canvas.ballDistance;
                        if (temp > 0) {
                            if (Math.abs(rand.nextInt() % 5) > 0) {
                                kickBall();
                            }
                        } else {
                            if (Math.abs(rand.nextInt() % 2) == 0) {
                                kickBall();
                            }
                        }
                    } else {
                        kickBall();
                    }
                }
            }
        } else {
            // Outside its end the agent returns to its home x by 1 px per frame.
            if (posX < SoccerGameCanvas.startPos[(playerIndex) * 3]) {
                posX++;
            } else if (posX > SoccerGameCanvas.startPos[(playerIndex) * 3]) {
                posX--;
            }
        }
        // A formation-2 agent waiting for a pass releases it after its counter passes 10, that is
        // on the 11th frame.
        if (waitingPass) {
            if (formation == 2) {
                counter++;
                if (counter > 10) {
                    animation = 12;
                    canvas.passToPlayer(playerIndex);
                    counter = 0;
                    waitingPass = false;
                }
            }
        }
    }

    /**
     * AI agent step: a tackle in progress, otherwise the lane's behaviour sets dx/dy. The method
     * then animates, moves at speed (speed + 1 when tackling), clamps to the field, checks ball
     * contact for formation 2, and derives the facing from the velocity.
     */
    private void updateAiPlayer() {
        //ai
        if (tackling) {
            // tackleBall steers and times the tackle itself, so the state machine does not run
            // during it.
            tackleBall();
        } else {
            // Behaviour methods only set dx/dy or place the agent. The shared movement below
            // applies dx/dy once per frame.
            switch (lane) {
                case 0:
                case 1:
                case 2:
                    runStateMachine();
                    break;
                case 3:
                    trackBall();
                    break;
                default:
                    break;
            }//switch
        }
        // moving follows the velocity the behaviour just chose, which drives the walk animation
        // below.
        if (dx == 0 && dy == 0) {
            moving = false;
        } else {
            moving = true;
        }
        //UPDATE ANIMATION SEQ.
        if (playerIndex != 7 && playerIndex != 15) {
            // For agents other than 7 and 15, animations 0 and 1 step up one frame at a time to 2,
            // so a pause sprite lasts at most 2 frames.
            if (!tackling && moving) {
                walkFrame++;
                if (walkFrame > 3) {
                    walkFrame = 0;
                }
                if (walkFrame == 3) {
                    animation = 4;
                } else if (walkFrame == 1) {
                    animation = 3;
                } else {
                    animation = 2;
                }
            }
            if (animation < 2) {
                animation++;
            }
        } else {
            // For indexes 7 and 15: 5, 8 and 12 advance one frame after 2 frames, 7 and 10 jump to
            // 11 after 2, and 11 and 13 return to 0. A trackBall hit of 7 therefore runs 7, 11, 0.
            if (animation == 5 || animation == 8 || animation == 12) {
                animCounter++;
                if (animCounter == 2) {
                    animation++;
                    animCounter = 0;
                }
            } else if (animation == 7 || animation == 10) {
                animCounter++;
                if (animCounter == 2) {
                    animation = 11;
                    animCounter = 0;
                }
            } else if (animation == 11 || animation == 13) {
                animation = 0;
            }
        }
        //DRIBBLE or PASS THE BALL
        if (!tackling) {
            // The pass target stands still to receive the ball.
            if ((canvas.hasPassTarget || canvas.cpuKick) && playerIndex == canvas.passTarget) {
                clearVelocity();
                animation = 2;
            }


            // A tackle moves the agent at speed + 1 instead of speed.
            posX += (dx * speed);

            posY += (dy * speed);

        } else {
            posX += (dx * (speed + 1));

            posY += (dy * (speed + 1));

        }
        //DO NOT GO OFF FIELD BOUNDS
        clampToField();
        //CHANGE STATE -- SHOOTING MODE!
        if (formation == 2) {
            // Formation 2 meets a low ball from a running action within 4 px on both axes. A
            // kicked ball from beyond 75 units sends the agent to rest; otherwise it kicks, except
            // index 15 or while index 7 is controlled.
            if (canvas.ballHeight <= 4 && canvas.passActive) {
                if (Math.abs(canvas.ballX - posX) < 4 && Math.abs(canvas.ballY - posY) < 4) {
                    if (canvas.ballKicked && canvas.ballDistance > 75 && playerIndex != 15) {
                        aiState = 7;
                    } else {
                        if (playerIndex != 15 && canvas.controlled != 7) {
                            kickBall();
                        }
                    }
                }
            }

            // Only indexes above 7 carry a ball they are waiting for, and only while no action is
            // running and ourPossession is false.
            if (playerIndex > 7) {
                if (waitingPass && !canvas.ourPossession && !canvas.passActive) {
                    moveBallWithPlayer();
                }
            }
        }
        //FACE CORRECT DIRECTION
        if (dy == 1) {    //down
            facing = (byte) (6 + dx);
        } else if (dy == -1) {    //up
            facing = (byte) (2 - dx);
        } else {
            facing = (byte) (2 * (1 - dx));
        }
        // A stopped agent faces 2 + (formation - 1) × 4: formation 1 faces 2 and formation 2 faces
        // 6.
        if (dx == 0 && dy == 0) {
            facing = (byte) (2 + (formation - 1) * 4);
        }
        //check clipping facing
        if (facing > 7) {
            facing -= 8;
        } else if (facing < 0) {
            facing += 8;
        }
    }

    /**
     * Keeps the agent inside x 11..200 and y 16..425, turning it to face back into the field on
     * whichever edge it hit.
     */
    private void clampToField() {
        if (posY < 16) {
            posY = 16;
            facing = 6;
        }
        if (posY > 425) {
            posY = 425;
            facing = 2;
        }
        if (posX < 11) {
            posX = 11;
            facing = 0;
        }
        if (posX > 200) {
            posX = 200;
            facing = 4;
        }
    }

    //keeps the ball just in front of the player's feet
    private void moveBallWithPlayer() {
        // The ball sits (1 + stepNum) steps of the move table ahead. Facing 0 with stepNum 2 gives
        // ballX = posX + 2 × 3 + 2 = posX + 8, and facing 6 gives ballY = posY + 7. Facings 5 and
        // 7 get no extra nudge.
        frameToggle++;
        if (frameToggle == 2) {
            frameToggle = 0;
        }
        canvas.ballX = (short) (posX + move[facing * 2] * (1 + stepNum));
        canvas.ballY = (short) (posY + move[facing * 2 + 1] * (1 + stepNum));
        switch (facing) {
            case 0:
                canvas.ballX += 2;
                break;
            case 1:
                canvas.ballX += 2;
                break;
            case 2:
                canvas.ballY -= 2;
                break;
            case 3:
                canvas.ballX -= 2;
                break;
            case 4:
                canvas.ballX -= 2;
                break;
            case 6:
                canvas.ballY++;
                break;
            default:
                break;
        }
        // ballVX/ballVY accumulate the carrier's motion in the same way that runAction accumulates
        // ball steps.
        canvas.ballVX += dx * speed;
        canvas.ballVY += dy * speed;
    }

    //places the players for a restart
    private void placeForRestart() {
        // Runs every frame while phase is 2 and re-places the agent each time, by matchPhase: 1
        // throw-in, 2 goal kick, 3 corner, 4 and 5 kick-off. Other values leave the agent where it
        // is.
        clock++;
        switch (canvas.matchPhase) {
            case 1:
                clearVelocity();
                // For throwInA, zone below 3 puts the helper 45 px to one side with the thrower
                // facing 0; otherwise the helper is 45 px to the other side and the thrower faces
                // 4.
                if (canvas.throwInA) {
                    if (canvas.throwInZone < 3) {
                        tweenMin = 45;
                    } else {
                        tweenMin = -45;
                    }
                    switch (formation) {
                        case 0:
                            // The formation-0 agent takes the throw: it stands on the ball x, 5 px
                            // past the ball y, in animation 12.
                            animation = 12;
                            if (canvas.throwInZone < 3) {
                                facing = 0;
                            } else {
                                facing = 4;
                            }
                            posX = canvas.ballX;
                            posY = (short) (canvas.ballY + 5);
                            break;
                        case 1:
                            if (playerIndex == 3) {
                                posX = (short) (canvas.ballX + tweenMin);
                                posY = canvas.ballY;
                                break;
                            }
                            posX = SoccerGameCanvas.startPos[playerIndex * 3];
                            // Other formation-1 agents stand at their second home y, shifted by
                            // (175 - ballY)/6. For example, ballY 115 shifts them by 10.
                            posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 2] + (175 - canvas.ballY) / 6);
                            break;
                        case 2:
                            posX = SoccerGameCanvas.startPos[playerIndex * 3];
                            posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 1] + (canvas.ballY - 175) / 6);
                            break;
                        default:
                            break;
                    }
                    // This break leaves matchPhase case 1, so throwInB is not checked during a
                    // throwInA restart.
                    break;
                }
                if (canvas.throwInB) {
                    if (canvas.throwInZone < 3) {
                        tweenMin = 45;
                        // ballDy is reused here to hold the index of the player taking the
                        // throw-in: 12 when throwInZone is below 3, otherwise 10.
                        ballDy = 12;
                    } else {
                        tweenMin = -45;
                        ballDy = 10;
                    }
                    switch (formation) {
                        case 0:
                        case 1:
                            posX = SoccerGameCanvas.startPos[playerIndex * 3];
                            posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 1] + (canvas.ballY - 175) / 6);
                            break;
                        case 2:
                            if (playerIndex == 11) {
                                posX = (short) (canvas.ballX + tweenMin);
                                posY = canvas.ballY;
                                break;
                            }
                            //the player taking the throw in
                            if (playerIndex == ballDy) {
                                // The thrower stands on the ball like the throwInA thrower. Index
                                // 11 is placed 45 px to the side before this test.
                                animation = 12;
                                if (canvas.throwInZone < 3) {
                                    facing = 0;
                                } else {
                                    facing = 4;
                                }
                                posX = canvas.ballX;
                                posY = (short) (canvas.ballY + 5);
                                break;
                            }
                            posX = SoccerGameCanvas.startPos[playerIndex * 3];
                            posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 2] + (175 - canvas.ballY) / 6);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                // For a goal kick to the side using index 15, that index stands at (78, 25);
                // otherwise index 7 stands at (132, 422). Everyone else goes to their first home
                // spot.
                if (canvas.goalKickB) {
                    if (playerIndex == 15) {
                        posX = 78;
                        posY = 25;
                    } else {
                        posX = SoccerGameCanvas.startPos[playerIndex * 3];
                        posY = SoccerGameCanvas.startPos[playerIndex * 3 + 1];
                    }
                } else if (playerIndex == 7) {
                    posX = 132;
                    posY = 422;
                } else {
                    posX = SoccerGameCanvas.startPos[playerIndex * 3];
                    posY = SoccerGameCanvas.startPos[playerIndex * 3 + 1];
                }
                break;
            case 3:
                // cornerB: indexes 0..7 step back 15 px in y and index 12 takes the corner at y
                // 427 on the cornerSide edge. Indexes 8..15 other than 12 move 50 px past their
                // second home y.
                if (canvas.cornerB) {
                    if (playerIndex < 8) {
                        posX = SoccerGameCanvas.startPos[playerIndex * 3];
                        posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 1] - 15);
                    } else if (playerIndex == 12) {
                        // These corner spots are outside the 11..200 and 16..425 limits of
                        // clampToField. placeForRestart does not clamp, but the movement updates do
                        // once the player moves again.
                        posY = 427;
                        // These corner spots are outside the 11..200 and 16..425 limits of
                        // clampToField. placeForRestart does not clamp, but the movement updates
                        // do once the player moves again.
                        if (canvas.cornerSide == 0) {
                            facing = 1;
                            posX = 9;
                        } else {
                            facing = 3;
                            posX = 202;
                        }
                    } else {
                        posX = SoccerGameCanvas.startPos[playerIndex * 3];
                        posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 2] + 50);
                    }
                } else if (playerIndex > 8) {
                    // The test is playerIndex > 8, so index 8 falls through to the last branch
                    // with the second home y minus 50.
                    posX = SoccerGameCanvas.startPos[playerIndex * 3];
                    posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 1] - 15);
                } else if (playerIndex == 2) {
                    // Index 2 takes this corner from y 14, facing 7 or 5 depending on the side.
                    posY = 14;
                    if (canvas.cornerSide == 0) {
                        facing = 7;
                        posX = 9;
                    } else {
                        facing = 5;
                        posX = 202;
                    }
                } else {
                    posX = SoccerGameCanvas.startPos[playerIndex * 3];
                    posY = (short) (SoccerGameCanvas.startPos[playerIndex * 3 + 2] - 50);
                }
                break;
            case 4:
            case 5:
                animation = 2;
                // Everyone goes home unless a goal flag is set, in which case agents keep their
                // spots apart from the kick-off takers.
                if (!canvas.scoredA && !canvas.scoredB) {
                    posX = SoccerGameCanvas.startPos[playerIndex * 3];
                    posY = SoccerGameCanvas.startPos[playerIndex * 3 + 1];
                }
                if (canvas.kickOffA) {
                    if (playerIndex == 0) {
                        posX = 101;
                        posY = 220;
                        facing = 0;
                    } else if (playerIndex == 1) {
                        posX = 126;
                        posY = 220;
                        facing = 4;
                    }
                } else if (canvas.kickOffB) {
                    // On kickOffB, index 8 starts waiting for the ball at (111, 220) and index 9
                    // stands 25 px to the side.
                    if (playerIndex == 8) {
                        waitingPass = true;
                        posX = 111;
                        posY = 220;
                        facing = 4;
                    } else if (playerIndex == 9) {
                        posX = 86;
                        posY = 220;
                        facing = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also clears the sprint run, so every stop or stand-still restarts the 9-frame count toward a
     * sprint.
     */
    public final void clearVelocity() {
        dx = 0;
        dy = 0;
        sameDirCount = 0;
        isSprinting = false;
    }

    private void steerToward(int targetX, int targetY) {
        // Each axis has a 3 px dead zone. From posX 100, a target x of 102 gives dx 0 and 104
        // gives dx 1, and when both axes are off the step is diagonal.
        if (steerDelay == 0) {
            if (posX < targetX - 3) {
                dx = 1;
            } else if (posX > targetX + 3) {
                dx = -1;
            } else {
                dx = 0;
            }
            if (posY < targetY - 3) {
                dy = 1;
            } else if (posY > targetY + 3) {
                dy = -1;
            } else {
                dy = 0;
            }
        } else {
            steerDelay++;
            if (steerDelay == 3) {
                steerDelay = 0;
            }
        }
    }

    private void guardGoal() {
        // Indexes 0..7 guard around y 60 and indexes 8..15 around y 375, choosing x from whether
        // the ball is left of 80, right of 130, or between.
        if (playerIndex < 8) {
            if (canvas.ballX < 80) {
                steerToward(120, 60);
            } else if (canvas.ballX > 130) {
                steerToward(90, 60);
            } else {
                steerToward(80, 75);
            }
        } else {
            if (canvas.ballX < 80) {
                steerToward(120, 375);
            } else if (canvas.ballX > 130) {
                steerToward(90, 375);
            } else {
                steerToward(130, 375);
            }
        }
    }

    private void runForward() {
        // Always steps toward larger y, pulling x back into the 75..135 band from either side.
        if (posX <= 75) {
            dx = 1;
        } else if (posX >= 135) {
            dx = -1;
        } else {
            dx = 0;
        }
        dy = 1;
    }

    private void alignVertical() {
        // 4 px dead zone on y only. dx is always cleared, so the agent moves straight up or down.
        if (canvas.ballY < posY - 4) {
            dy = -1;
        } else if (canvas.ballY > posY + 4) {
            dy = 1;
        } else {
            dy = 0;
        }
        dx = 0;
    }

    private void chaseBall() {
        // temp and distY are static scratch values, overwritten by every agent that calls this
        // method or tackleBall.
        temp = canvas.ballX - posX;
        distY = canvas.ballY - posY;
        // isqrt of the squared offset: offsets (3, 4) give 25, distance 5, which is close enough
        // to kick.
        distance = SoccerGameCanvas.isqrt(temp * temp + distY * distY);
        steerToward(canvas.ballX, canvas.ballY);
        if (distance < 6) {
            // A kick sets tackleLock. While it is non-zero, neither this path, tackleBall nor the
            // controlled pickup takes the ball.
            if (canvas.ballHeight <= 4 && canvas.tackleLock == 0) {
                kickBall();
                canvas.tackleLock = 1;
            }
        }
    }

    private void tackleBall() {
        // A tackle has two phases. The agent steers in until within 14 px, then commits for 10
        // frames at speed + 1 without steering, kicking once if the ball comes within 7 px.
        temp = canvas.ballX - posX;
        distY = canvas.ballY - posY;
        distance = SoccerGameCanvas.isqrt(temp * temp + distY * distY);
        if (actionCounter == 0) {
            steerToward(canvas.ballX, canvas.ballY);
            if (distance < 14) {
                tackling = true;
                animation = 11;
                actionCounter = 1;
            }
        } else {
            actionCounter++;
            if (distance < 7) {
                if (canvas.ballHeight <= 4 && canvas.tackleLock == 0) {
                    kickBall();
                    canvas.tackleLock = 1;
                }
            }
            // The tackle ends in state 0 and frees a shoot slot by index: 8 and 9 free B0, 10..12
            // free B1, 13 and 14 free B2. Index 15 and indexes 0..7 free none.
            if (actionCounter == 10) {
                actionCounter = 0;
                tackling = false;
                animation = 2;
                aiState = 0;
                if (playerIndex == 8 || playerIndex == 9) {
                    canvas.shootSlotsB0 = 0;
                } else if (playerIndex >= 10 && playerIndex <= 12) {
                    canvas.shootSlotsB1 = 0;
                } else if (playerIndex == 13 || playerIndex == 14) {
                    canvas.shootSlotsB2 = 0;
                }
            }
        }
    }

    private void kickBall() {
        // During a CPU kick, only indexes 7 and 15, or an agent mid-tackle, can touch the ball.
        if (playerIndex != 7 && playerIndex != 15 && canvas.cpuKick && !tackling) {
            return;
        }
        // A kick by index 0..7 while ourPossession is already true skips both branches and goes straight
        // to the shared reset below.
        if (canvas.ourPossession) {
            // The other side takes the ball: possession flips, the toucher is recorded, every
            // agent resets, and the controlled agent rests (state 7) unless index 15 made the
            // touch or an action is running.
            if (playerIndex > 7) {
                canvas.ourPossession = false;
                canvas.opponentIdx = playerIndex;
                for (byte i = 0; i < 16; i++) {
                    SoccerGameCanvas.players[i].aiState = 0;
                    SoccerGameCanvas.players[i].waitingPass = false;
                }
                if (playerIndex != 15) {
                    if (!canvas.passActive) {
                        SoccerGameCanvas.players[canvas.controlled].aiState = 7;
                    }
                }
            }
        } else if (playerIndex < 8) {
            canvas.ourPossession = true;
            // Our side takes the ball: index 7 restarts its hold count, and agents 8..15 that were
            // waiting for a pass go to rest.
            if (playerIndex == 7) {
                keeperHoldFrames = 0;
            }
            for (byte i = 0; i < 16; i++) {
                SoccerGameCanvas.players[i].aiState = 0;
                if (i > 7) {
                    if (SoccerGameCanvas.players[i].waitingPass) {
                        SoccerGameCanvas.players[i].aiState = 7;
                    }
                }
                SoccerGameCanvas.players[i].waitingPass = false;
            }
        } else if (canvas.cpuKick && actFrame < 2) {
            return;
        }
        // Shared by all the touches not returned above: the ball is stopped with actTime 4 and
        // power 0, and the toucher becomes the has-ball agent in state 5, marked waitingPass.
        canvas.resetSlots();
        canvas.resetFlags();
        ballSpeedUnitVx = 0;
        ballSpeedUnitVy = 0;
        actTime = 4;
        power = 0;
        actFrame = 0;
        waitingPass = true;
        aiState = 5;
        if (playerIndex == 7) {
            canvas.controlled = playerIndex;
            // A touch by index 7 moves indexes 0..6 to formation 1, which runs updateAiPlayer,
            // and index 7 to formation 0, which runs updateControlledPlayer.
            for (byte i = 0; i < 8; i++) {
                SoccerGameCanvas.players[i].formation = 1;
            }
            SoccerGameCanvas.players[7].formation = 0;
            return;
        }
        // Index 15 stays still after a touch. Any other toucher that reaches this point is marked
        // moving.
        if (playerIndex != 15) {
            moving = true;
        }
    }
}

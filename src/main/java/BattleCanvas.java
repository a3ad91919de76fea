/*
 * Runs a three-level full-screen game in which paint both advances the simulation and draws it, so
 * each repaint is one game step for levels 1 and 2, while tick also drives the level 3 projectile
 * through updateProjectile. keyPressed and keyReleased only set shared fields (heldDirection,
 * burstState, frame, started, paused, state), which the next paint reads. Levels 1 and 2 are timed
 * shooting rounds: the player moves and fires at enemies kept in the parallel enemyX, enemyY and
 * enemyState arrays. Level 3 is a turn-based artillery duel that uses an integer sine table, a
 * wind value and a horizontally scrolling field. Each level setup method replaces those arrays and
 * the images, and resetState clears the per-level counters so the briefing shows again.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same fields serve different roles by level: barrierX and barrierY are the player's position
 * in levels 1 and 2 but the projectile's screen position in level 3. frame, offsetX, offsetY and
 * burstState are reused the same way, so any change must be checked against every level's branch
 * in paint.
 */
final class BattleCanvas extends FullCanvas {
    GenghisKhan_N40 midlet;
    /**
     * Current level, 1 to 3. It selects the branch in paint, loadImages, drawBriefing, updateScore
     * and the key handlers, and keyPressed raises it to 2 or 3 only after the matching setup
     * method has run.
     */
    byte level;
    /**
     * Screen state: 0 is the briefing followed by play, 1 is the results screen, and 2 is a
     * one-paint hand-over that paint turns back into 0 after a level change.
     */
    byte state;
    /**
     * Copied from the midlet once in the constructor. It is used for centring text and for the
     * player's start position, while most play-field drawing uses fixed 128-pixel coordinates.
     */
    int width;
    int height;
    // Images
    boolean imagesLoaded;
    // Frame counter
    int timing;
    /**
     * Sum of the level scores, as recomputed by updateScore; shown on the results screen.
     */
    int totalScore;
    /**
     * Countdown that paint lowers by one every 20 paints during play. Reaching 0 ends the level
     * through the results screen, and resetState puts it back to 99.
     */
    int timeRemaining = 99;
    /**
     * Kills in the current level, cleared by resetState. Levels 1 and 2 need at least 50 to move
     * on, and in level 3 it is added to the level score.
     */
    int killed;
    /**
     * scoreOne, scoreTwo and scoreThree hold each level's score as set by updateScore; resetGame
     * zeroes all three.
     */
    int scoreOne;
    int scoreTwo;
    int scoreThree;
    /**
     * Kills across all levels; only resetGame clears it.
     */
    int totalKilled;
    /**
     * While true, paint draws just the pause banner and every key except the pause keys is
     * ignored. This also freezes levels 1 and 2, because they advance only inside paint.
     */
    boolean paused;
    Random random = new Random();
    /**
     * Image slots are filled per level and hold different files in different levels. For example,
     * fortSprite is loaded from a different file in each level and drawn at different places, and
     * in level 3 enemySprite draws unit 0, the flag.
     */
    Image cannonBall;
    Image enemySoldier;
    Image playerSprite;
    Image enemySprite;
    Image deadEnemyImage;
    Image groundImage;
    Image topBlock;
    Image fortSprite;
    Image midBlock;
    Image bottomBlock;
    Image weaponImage;
    Image enemyWeaponImage;
    Image fireEffect;
    Image arrowImage;
    Image playerArrowImage;
    Image windLeftImage;
    Image windCalmImage;
    Image windRightImage;
    // Sine table in steps of 3 degrees, scaled by 100000
    static Hashtable angles;
    /**
     * Rebuilt by drawBriefing on every briefing paint.
     */
    String[] briefingLines;
    /**
     * Four player poses for level 3, indexed by frame 0 to 3 during the firing sequence.
     */
    Image[] playerFrames;
    /**
     * Six animation frames in level 1, indexed by frame 0 to 5, and four opponent poses in level
     * 3, indexed by frame 0 to 3.
     */
    Image[] enemyBlocks;
    /**
     * Two explosion images shown on consecutive paints, chosen by explosionFrame 0 and 1.
     */
    Image[] explosionImages;
    /**
     * Player position in levels 1 and 2, in screen pixels; level 2 adds scroll to reach world x.
     * In level 3 it is the projectile's screen position, parked at plus or minus 5000 after an
     * explosion so it is drawn off screen.
     */
    int barrierX;
    int barrierY;
    /**
     * Screen x at which a level 3 shot stops moving on screen and the field scrolls instead.
     * lockCount is 0 until that x is captured, and tick resets it to 0 for each new shot.
     */
    int lockedX;
    int lockCount;
    /**
     * 0 when no direction is held, otherwise 2, 4, 6 or 8 after the keypad key that set it: up,
     * left, right, down in paint's movement code. keyReleased puts it back to 0, and only levels 1
     * and 2 read it.
     */
    int heldDirection;
    /**
     * Hits taken. Level 1 ends at 150 and scales the 80-pixel bar by 80/150; levels 2 and 3 end at
     * 80 and draw the bar damage pixels wide.
     */
    int damage;
    /**
     * Level 3 shot phase. 0 means the ball is flying; 1 means it hit a unit (player's turn) or the
     * player's weapon (enemy's turn); 2 means it hit a wall, the ground or the castle. tick hands
     * over the turn only while it is 0.
     */
    int shotState;
    /**
     * In level 1, the player's draw offset for the current animation frame; in level 3, the impact
     * point the explosion is drawn around.
     */
    int offsetX;
    int offsetY;
    /**
     * Direction of the level 3 angle sweep: 0 rising, 1 falling.
     */
    int angleMode;
    /**
     * Direction of the level 3 power sweep: 0 rising, 1 falling.
     */
    int powerMode;
    /**
     * The power the player fired with. It keeps the power marker in place during the enemy's turn,
     * after tick has set power to 0 and the enemy has picked its own.
     */
    int firedPower;
    /**
     * A value from 0 to 7, drawn once per level 3 start. applyWind maps it to windForce and wind,
     * and tick re-applies the same index at each return to the player's turn, so the wind stays
     * fixed for the whole level.
     */
    int windIndex;
    /**
     * Wind shown on screen, from -3 to 3; its sign picks the icon and its magnitude is printed.
     */
    int wind;
    /**
     * Level 1 offset of each rider image from its enemyBlocks image, set per animation frame.
     */
    int bobOffsetX;
    int bobOffsetY;
    /**
     * Level 1 grass offset, stepping 0, 32, 64, 96, 128 and back to 0.
     */
    int grassScroll;
    /**
     * Level 1 background offset, rising by one per paint from 0 to 128 and then wrapping.
     */
    int cloudScroll;
    /**
     * Horizontal camera offset subtracted from world x when drawing. In level 2 it moves in steps
     * of 8 between 0 and 128; in level 3 it follows the projectile and is set to 128 at the start
     * of the enemy's turn.
     */
    int scroll;
    /**
     * In levels 1 and 2, a shot animation counter: 0 is idle, key 5 sets 1, each paint advances it
     * to 8 and then back to 0, and movement keys and new shots are ignored meanwhile. In level 3
     * it is the aiming phase: 0 sweeps the angle, 1 sweeps the power.
     */
    int burstState;
    /**
     * Amount scroll changed on the last flight tick. It also shifts the explosion and carries the
     * ball on screen once scrolling has stopped.
     */
    int scrollStep;
    /**
     * Level 1 animation frame, 0 to 5. In level 3 it is the firing sequence: 0 idle, 1 started, 2
     * the paint that launches, and above 2 the ball is in flight.
     */
    int frame;
    /**
     * 0 and 1 select the explosion image for the current paint, and 2 runs the cleanup. The same
     * counter serves every explosion.
     */
    int explosionFrame;
    // Game data
    int initialX[] = {128, 128, 128, 128, 128};
    /**
     * Per-rider horizontal step, subtracted from x each paint. The starting -40 makes the first
     * paint push each rider from 128 to 168, which triggers the fresh-rider check that picks a
     * real speed of 2 to 5.
     */
    int enemyOffset[] = {-40, -40, -40, -40, -40};
    /**
     * Copied into enemyOffset by resetGame.
     */
    int initialOffset[] = {-40, -40, -40, -40, -40};
    /**
     * Five lane y values, 17 pixels apart.
     */
    int initialY[] = {30, 47, 64, 81, 98};
    /**
     * All riders start in state 0, so the fresh-rider check runs for each of them.
     */
    int initialState[] = {0, 0, 0, 0, 0};
    /**
     * World positions of the 15 level 2 soldiers. resetLevelTwo copies them, and paint draws each
     * soldier at x minus scroll.
     */
    int startX[] = {104, 130, 122, 49, 49, 214, 171, 214, 84, 130, 166, 85, 117, 151, 184};
    int startY[] = {22, 22, 46, 53, 81, 27, 36, 56, 68, 68, 68, 92, 92, 92, 92};
    int startState[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set at launch in level 3. tick advances flightTime, and updateProjectile moves the ball only
     * while this is true.
     */
    private boolean shooting = false;
    /**
     * False shows the briefing. The first key 5 press sets it, and resetState clears it for each
     * new level.
     */
    private boolean started;
    /**
     * Player's aim in degrees. The sweep keeps it a multiple of 3 between 0 and 90, which the sine
     * table lookup needs.
     */
    private int angle = 45;
    /**
     * Launch power. The player's sweep keeps it between 10 and 28, and the enemy uses 17, 19 or
     * 21. tick sets it to 0 for the enemy's turn and to 10 for the player's.
     */
    private int power = 5;
    /**
     * Horizontal wind term on the same 100000 scale as velocityX, added to it in every position
     * step. tick sets it to 0 for the enemy's turn, and applyWind restores it afterwards.
     */
    private int windForce;
    /**
     * Launch velocity components, each a table value times power, so 100000 units equal one pixel
     * per tick.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Ticks since launch; tick adds one before updateProjectile uses it.
     */
    private int flightTime;
    /**
     * Replaced by each level setup method. enemyX, enemyY and enemyState are indexed together, and
     * paint loops over enemyState.length.
     */
    int enemyX[] = {130, 300};
    int enemyY[] = {156, 156};
    /**
     * Level 3 units. Index 0 is the flag, drawn with enemySprite, and losing it ends the level;
     * indices 1 and 2 are soldiers counted as kills.
     */
    int startEnemyX[] = {223, 197, 245};
    int startEnemyY[] = {68, 63, 63};
    int enemyState[] = {1, 1, 1};
    int startEnemyState[] = {1, 1, 1};
    /**
     * World x of the two topBlock walls used in the level 3 wall hit test.
     */
    int castleXs[] = {197, 254};
    /**
     * Results of the most recent hit tests, read only right after they are set.
     */
    boolean collision;
    boolean enemyTurn;
    boolean hitWall;
    boolean hitGround;
    boolean hitCastle;

    /**
     * Keeps the midlet for its display, canvas size, menu canvas and progress saving, and centres
     * the player on the canvas.
     */
    public BattleCanvas(GenghisKhan_N40 midlet) {
        this.midlet = midlet;
        width = midlet.canvasWidth;
        height = midlet.canvasHeight;
        barrierX = width / 2;
        barrierY = height / 2;
    }

    /**
     * Loads the current level's images once; imagesLoaded makes later calls do nothing until
     * unloadImages clears it. menuCanvas.releaseImages runs first. Inside each try block a failed
     * load skips the remaining loads of that block, but imagesLoaded still becomes true, so no
     * retry happens.
     */
    public void loadImages() {
        if (!imagesLoaded) {
            midlet.menuCanvas.releaseImages();
            switch (level) {
                case 1:
                    try {
                        // Six frames, matched by frame 0 to 5 in the level 1 paint.
                        enemyBlocks = new Image[6];
                        enemyBlocks[0] = Image.createImage("/h11.png");
                        enemyBlocks[1] = Image.createImage("/h12.png");
                        enemyBlocks[2] = Image.createImage("/h13.png");
                        enemyBlocks[3] = Image.createImage("/h14.png");
                        enemyBlocks[4] = Image.createImage("/h15.png");
                        enemyBlocks[5] = Image.createImage("/h16.png");
                        fortSprite = Image.createImage("/mt.png");
                        enemySprite = Image.createImage("/en1.png");
                        deadEnemyImage = Image.createImage("/en1d.png");
                        fireEffect = Image.createImage("/efire1.png");
                        arrowImage = Image.createImage("/ear1.png");
                        playerArrowImage = Image.createImage("/ear2.png");
                    } catch (Exception e) {
                        System.out.println("Error in image loading" + e);
                    }
                    break;
                case 2:
                    try {
                        enemySprite = Image.createImage("/en2.png");
                        deadEnemyImage = Image.createImage("/en2d.png");
                        fireEffect = Image.createImage("/efire2.png");
                        fortSprite = Image.createImage("/castle22.png");
                        midBlock = Image.createImage("/castle23.png");
                        bottomBlock = Image.createImage("/castle24.png");
                        arrowImage = Image.createImage("/ear1.png");
                        playerArrowImage = Image.createImage("/ear2.png");
                    } catch (Exception e) {
                        System.out.println("Error in image loading" + e);
                    }
                    break;
                case 3:
                    try {
                        cannonBall = Image.createImage("/paodan3.png");
                        enemySoldier = Image.createImage("/en3.png");
                        deadEnemyImage = Image.createImage("/en3d.png");
                        topBlock = Image.createImage("/castle31.png");
                        fortSprite = Image.createImage("/castle32.png");
                        midBlock = Image.createImage("/mt.png");
                        weaponImage = Image.createImage("/weapon3.png");
                        enemySprite = Image.createImage("/flag3.png");
                        // Four poses, matched by frame 0 to 3 in the level 3 firing sequence.
                        playerFrames = new Image[4];
                        playerFrames[0]=Image.createImage("/ps0.png");
                        playerFrames[1]=Image.createImage("/ps1.png");
                        playerFrames[2]=Image.createImage("/ps2.png");
                        playerFrames[3]=Image.createImage("/ps3.png");
                        explosionImages = new Image[2];
                        explosionImages[0] = Image.createImage("/bx0.png");
                        explosionImages[1] = Image.createImage("/bx1.png");
                        enemyWeaponImage = Image.createImage("/eweapon3.png");
                        // Opponent poses for level 3, drawn as enemyBlocks[frame] during the
                        // enemy's shot and as index 3 otherwise.
                        enemyBlocks = new Image[4];
                        enemyBlocks[0]=Image.createImage("/eps0.png");
                        enemyBlocks[1]=Image.createImage("/eps1.png");
                        enemyBlocks[2]=Image.createImage("/eps2.png");
                        enemyBlocks[3]=Image.createImage("/eps3.png");
                        windLeftImage = Image.createImage("/w0.png");
                        windCalmImage = Image.createImage("/w1.png");
                        windRightImage = Image.createImage("/w2.png");
                    } catch (Exception e) {
                        System.out.println("Error in image loading" + e);
                    }
                    break;
            }
            // Every level draws the ground and player images, so they load outside the level
            // switch.
            try {
                groundImage = Image.createImage("/gd.png");
                playerSprite = Image.createImage("/zx.png");
            } catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
            imagesLoaded = true;
        }
    }

    /**
     * Drops every image reference and requests a collection, then clears imagesLoaded so the next
     * showNotify reloads the images of whatever level is current.
     */
    public void unloadImages() {
        if (imagesLoaded) {
            try {
                cannonBall = null;
                enemySoldier = null;
                playerSprite = null;
                enemySprite = null;
                deadEnemyImage = null;
                groundImage = null;
                topBlock = null;
                fortSprite = null;
                midBlock = null;
                bottomBlock = null;
                weaponImage = null;
                enemyWeaponImage = null;
                fireEffect = null;
                arrowImage = null;
                playerArrowImage = null;
                windLeftImage = null;
                windCalmImage = null;
                windRightImage = null;
                playerFrames = null;
                enemyBlocks = null;
                explosionImages = null;
                System.gc();
                imagesLoaded = false;
            } catch (Exception e) {
                System.out.println("Error in image loading" + e);
            }
        }
    }

    // Overlap test of two image bounding boxes
    private static boolean boxesOverlap(Image a, Image b, int x, int y, int x2, int y2) {
        // Tests a's box at (x, y) against b's box at (x2, y2), with sizes taken from the images.
        // Each of the fourteen checks pairs a horizontal relation (a straddles b's left edge, lies
        // within b, straddles b's right edge, or spans b) with a vertical one of the same four
        // kinds. The result is true only when one of these listed pairings holds. Most comparisons
        // use <= and >=, so touching edges count. Example: a 5x5 box at (10, 10) inside a 20x20
        // box at (8, 8) matches the within/within check.
        int width1 = a.getWidth();
        int height1 = a.getHeight();
        int width2 = b.getWidth();
        int height2 = b.getHeight();
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x > x2 && x < x2 + width2 && x + width1 < x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        // Collision could not occur
        return false;
    }

    // Same test with the first box shrunk slightly
    private static boolean boxesOverlapTrimmed(Image a, Image b, int x, int y, int x2, int y2) {
        // Uses the same pairings as boxesOverlap, but a's box is first moved in by 1 pixel at the
        // left and top and 2 at the right and bottom, so contact with a sprite's outer rim does
        // not count. Example: a 10-wide image at x 20 is tested as spanning 21 to 28 instead of 20
        // to 30.
        int width1 = a.getWidth();
        int height1 = a.getHeight();
        int width2 = b.getWidth();
        int height2 = b.getHeight();
        x++;
        width1 -= 3;
        y++;
        height1 -= 3;
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x > x2 && x < x2 + width2 && x + width1 < x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        // Collision could not occur
        return false;
    }

    // Same test with both boxes trimmed at their edges
    private static boolean boxesOverlapBothTrimmed(Image a, Image b, int x, int y, int x2, int y2) {
        // Uses the same pairings, with a shrunk by 1 pixel on every side. b is moved in by 2 at
        // the left, 3 at the top and 5 at the bottom, with its right edge unchanged. Example: b 20
        // pixels high at y2 50 is tested from 53 to 65.
        int width1 = a.getWidth();
        int height1 = a.getHeight();
        int width2 = b.getWidth();
        int height2 = b.getHeight();
        x += 1;
        width1 -= 2;
        y += 1;
        height1 -= 2;
        x2 += 2;
        width2 -= 2;
        y2 += 3;
        height2 -= 8;
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x > x2 && x < x2 + width2 && x + width1 < x2 + width2 && y >= y2 && y <= y2 + height2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 <= y2 + height2) {
            return true;
        }
        if (x <= x2 && x + width1 >= x2 && x + width1 <= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        if (x >= x2 && x <= x2 + width2 && x + width1 >= x2 + width2 && y <= y2 && y + height1 >= y2 && y + height1 >= y2 + height2) {
            return true;
        }
        // Collision could not occur
        return false;
    }

    /**
     * Runs whenever the canvas becomes visible; loadImages does nothing if the images are already
     * loaded.
     */
    public void showNotify() {
        loadImages();
    }

    /**
     * One call is one game step for levels 1 and 2: positions, timers, enemy states, hits and
     * scores all change inside the drawing code. The order of the steps below therefore decides
     * what a given paint shows and tests.
     */
    public void paint(Graphics g) {
        if (!paused) {
            int i;
            g.setColor(0x0);
            // Clears a fixed 250 by 250 area to black before the current state is drawn.
            g.fillRect(0, 0, 250, 250);
            switch (state) {
                case 0:
                    switch (level) {
                        // Level 1: the player moves freely in a fixed frame while riders cross
                        // from right to left.
                        case 1:
                            // Check if intro screen is done
                            if (!started) {
                                // draw briefing
                                drawBriefing(g);
                            } else {
                                // Compute player movement
                                switch (heldDirection) {
                                    // Each branch checks its limit before moving 8 pixels, so the
                                    // player can end up to 7 pixels past the limit. Example:
                                    // barrierY 20 passes the check against 15 and moves to 12.
                                    case 2:
                                        if (barrierY > 15) {
                                            barrierY -= 8;
                                        }
                                        break;
                                    case 4:
                                        if (barrierX > 0) {
                                            barrierX -= 8;
                                        }
                                        break;
                                    case 6:
                                        if (barrierX < 120) {
                                            barrierX += 8;
                                        }
                                        break;
                                    case 8:
                                        if (barrierY < 104) {
                                            barrierY += 8;
                                        }
                                        break;
                                }
                                // Animate the player
                                timing++;
                                // frame cycles 0 to 5, one step per paint, matching the six
                                // enemyBlocks images. timing also rises by one per paint here, and
                                // the modulo tests below use it to space out events.
                                if (frame < 5) {
                                    frame++;
                                } else {
                                    frame = 0;
                                }
                                // Offsets depend on the animation frame
                                switch (frame) {
                                    // offsetX and offsetY move the player, and bobOffsetX and
                                    // bobOffsetY move each rider image relative to its enemyBlocks
                                    // image for this frame.
                                    case 0:
                                        offsetX = 0;
                                        offsetY = 0;
                                        bobOffsetX = 7;
                                        bobOffsetY = -8;
                                        break;
                                    case 1:
                                        offsetX = 2;
                                        offsetY = 2;
                                        bobOffsetX = 6;
                                        bobOffsetY = -8;
                                        break;
                                    case 2:
                                        offsetX = 2;
                                        offsetY = 4;
                                        bobOffsetX = 6;
                                        bobOffsetY = -9;
                                        break;
                                    case 3:
                                        offsetX = 2;
                                        offsetY = 2;
                                        bobOffsetX = 4;
                                        bobOffsetY = -8;
                                        break;
                                    case 4:
                                        offsetX = 2;
                                        offsetY = 4;
                                        bobOffsetX = 5;
                                        bobOffsetY = -8;
                                        break;
                                    case 5:
                                        offsetX = 2;
                                        offsetY = 2;
                                        bobOffsetX = 5;
                                        bobOffsetY = -8;
                                        break;
                                }
                                // Animate terrain
                                if (cloudScroll < 128) {
                                    cloudScroll++;
                                } else {
                                    cloudScroll = 0;
                                }
                                if (grassScroll < 128) {
                                    // grassScroll takes five steps of 32 before wrapping. The two
                                    // groundImage copies are drawn 128 pixels apart and shifted
                                    // together.
                                    grassScroll += 32;
                                } else {
                                    grassScroll = 0;
                                }
                                // Terrain sky
                                g.setColor(100, 184, 216);
                                g.fillRect(0, 0, 128, 160);
                                // Ground
                                g.setColor(189, 199, 3);
                                g.fillRect(0, 24, 128, 136);
                                // The second copy sits 128 pixels to the right, so as cloudScroll
                                // runs from 0 to 128 the pair slides left by one full copy before
                                // the offset wraps.
                                g.drawImage(fortSprite, 0 - cloudScroll, 15, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(fortSprite, 128 - cloudScroll, 15, Graphics.TOP | Graphics.LEFT);
                                // The enemyBlocks image is drawn before the rider moves, while the
                                // rider image and the hit tests below use the moved x.
                                for (i = 0; i < enemyState.length; i++) {
                                    g.drawImage(enemyBlocks[frame], enemyX[i], enemyY[i], Graphics.TOP | Graphics.LEFT);
                                    // A rider moves left by its enemyOffset each paint until it is
                                    // past x -24. It then restarts at the right edge (128) with a
                                    // new state of 1 or 2 from Math.abs(nextInt() % 2) + 1, and
                                    // keeps its speed.
                                    if (enemyX[i] > -24) {
                                        enemyX[i] -= enemyOffset[i];
                                    } else {
                                        enemyX[i] = 128;
                                        enemyState[i] = Math.abs(random.nextInt() % 2) + 1;
                                    }
                                    // Fresh-rider check. It fires on the first paint after
                                    // resetGame, because the -40 offset has just pushed x from 128
                                    // to 168, and it picks a speed of 2 to 5 and a state of 1 or
                                    // 2. A rider killed on screen stays in state 0 until it wraps,
                                    // and the wrap gives it a state without a new speed.
                                    if (enemyState[i] == 0 && enemyX[i] >= 128) {
                                        enemyOffset[i] = 2 + Math.abs(random.nextInt() % 4);
                                        enemyState[i] = Math.abs(random.nextInt() % 2) + 1;
                                    }
                                    // State 1: the rider is drawn and can be hit by the player's
                                    // shot.
                                    if (enemyState[i] == 1) {
                                        // Draw enemy
                                        g.drawImage(enemySprite, enemyX[i] + bobOffsetX + enemyOffset[i], enemyY[i] + bobOffsetY, Graphics.TOP | Graphics.LEFT);
                                        // Player shoots
                                        collision = boxesOverlapBothTrimmed(playerSprite, enemySprite, barrierX + offsetX, barrierY + offsetY, enemyX[i] + bobOffsetX + enemyOffset[i], enemyY[i] + bobOffsetY);
                                        // Riders are handled before burstState advances later in
                                        // this paint, so this test sees 5 two paints after the
                                        // arrow is drawn at 4. Both boxes are trimmed by
                                        // boxesOverlapBothTrimmed.
                                        if (collision && burstState == 5) {
                                            enemyState[i] = 3;
                                        }
                                    }
                                    // State 2: the rider shoots. It can still be hit, with its hit
                                    // box shifted 4 pixels right and 1 down.
                                    if (enemyState[i] == 2) {
                                        // Enemy shoots
                                        g.drawImage(midlet.menuCanvas.arrowImage, enemyX[i] + bobOffsetX + 4 + enemyOffset[i] + 6, enemyY[i] + bobOffsetY + 2, Graphics.BOTTOM | Graphics.HCENTER);
                                        g.drawImage(fireEffect, enemyX[i] + bobOffsetX + 4 + enemyOffset[i], enemyY[i] + bobOffsetY + 1, Graphics.TOP | Graphics.LEFT);
                                        collision = boxesOverlapBothTrimmed(playerSprite, enemySprite, barrierX + offsetX, barrierY + offsetY, enemyX[i] + bobOffsetX + enemyOffset[i] + 4, enemyY[i] + bobOffsetY + 1);
                                        if (collision && burstState == 5) {
                                            enemyState[i] = 3;
                                        }
                                        // Player hit
                                        if (timing % 20 == 0) {
                                            // Every 20th paint, each shooting rider adds one
                                            // damage, so several shooting riders add up in the
                                            // same paint.
                                            g.drawImage(arrowImage, enemyX[i] + bobOffsetX + enemyOffset[i] + 5, enemyY[i] + bobOffsetY + 10, Graphics.TOP | Graphics.RIGHT);
                                            damage++;
                                        }
                                        // Every 30th paint the rider stops shooting. When timing
                                        // is a multiple of 60, this and the damage step both run
                                        // in the same paint.
                                        if (timing % 30 == 0) {
                                            enemyState[i] = 1;
                                        }
                                    }
                                    // State 3 lasts one paint: the kill is counted once, and the
                                    // rider drops to state 0, leaving only its enemyBlocks image
                                    // until it wraps.
                                    if (enemyState[i] == 3) {
                                        g.drawImage(deadEnemyImage, enemyX[i] + bobOffsetX + 2 + enemyOffset[i], enemyY[i] + bobOffsetY - 1, Graphics.TOP | Graphics.LEFT);
                                        killed++;
                                        totalKilled++;
                                        enemyState[i] = 0;
                                    }
                                }
                                // Player shot animation
                                if (burstState >= 1 && burstState < 8) {
                                    // The counter runs from 1 to 8, one step per paint, and the
                                    // paint after it reaches 8 resets it to 0. A shot therefore
                                    // takes eight paints after the key press before the next is
                                    // accepted.
                                    burstState++;
                                    if (burstState == 4) {
                                        g.drawImage(playerArrowImage, barrierX + 4, barrierY + 10, Graphics.TOP | Graphics.RIGHT);
                                    }
                                } else if (burstState == 8) {
                                    burstState = 0;
                                }
                                // Reduce time left
                                if (timing % 20 == 0 && timeRemaining > 0) {
                                    // With one decrement per 20 paints, the starting 99 runs out
                                    // after 1980 paints.
                                    timeRemaining--;
                                }
                                // Drawn after the riders so it appears over them; the grass,
                                // header and footer strips are drawn over it.
                                g.drawImage(playerSprite, barrierX + offsetX, barrierY + offsetY, Graphics.TOP | Graphics.LEFT);
                                // Grass
                                g.drawImage(groundImage, 0 - grassScroll, 104, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(groundImage, 128 - grassScroll, 104, Graphics.TOP | Graphics.LEFT);
                                // Screen header
                                g.setColor(212, 198, 150);
                                g.fillRect(0, 0, 128, 15);
                                // Screen footer
                                g.fillRect(0, 113, 128, 57);
                                TextUtil.drawText(g, "health", 7, 115, 0);
                                TextUtil.drawText(g, "time:" + timeRemaining, 64, 115, 0);
                                TextUtil.drawText(g, "killed:" + killed, 5, 5, 0);
                                // Draw health bar
                                g.setColor(0xFF, 0xFF, 0xFF);
                                g.fillRect(5, 121, 80, 5);
                                g.setColor(0xFF, 0x0, 0x0);
                                // The red part is damage scaled to the 80-pixel bar for the level
                                // 1 limit of 150. Example: damage 75 fills 40 pixels.
                                g.fillRect(5, 121, damage * 80 / 150, 5);
                                g.setColor(0x0, 0x0, 0x0);
                                g.drawRect(5, 121, 80, 5);
                                // Is the health empty?
                                if (damage >= 150) {
                                    // Health empty: the score is stored before returning to menu
                                    // screen 17.
                                    updateScore();
                                    returnToMenu();
                                }
                                // Is time out?
                                if (timeRemaining == 0) {
                                    updateScore();
                                    // Time out: the score is stored and the results screen follows
                                    // on the next paint.
                                    state = 1;
                                }
                            }
                            break;
                        // Level 2: the player walks over a scene whose camera offset stays between
                        // 0 and 128, while 15 soldiers appear, shoot and respawn on timers.
                        case 2:
                            // Check if intro screen is done
                            if (!started) {
                                // draw briefing
                                drawBriefing(g);
                            } else {
                                // Compute player movement
                                switch (heldDirection) {
                                    // Vertical limits are 0 and 192; as in level 1, the test comes
                                    // before the 8-pixel step.
                                    case 2:
                                        if (barrierY > 0) {
                                            barrierY -= 8;
                                        }
                                        break;
                                    case 4:
                                        // Moving left: the player walks while the camera is at
                                        // either end, right of x 64 at the right end and down to x
                                        // 0 at the left end. Otherwise, with the player at or
                                        // right of x 64, the camera scrolls left by 8. Example: at
                                        // scroll 128 and x 80 the player walks to 72 and then 64,
                                        // and further presses scroll to 120, 112 and so on.
                                        if ((scroll >= 128 && barrierX > 64) || (scroll <= 0 && barrierX > 0)) {
                                            barrierX -= 8;
                                        } else if (barrierX >= 64 && scroll <= 128) {
                                            scroll = scroll - 8;
                                        }
                                        break;
                                    case 6:
                                        // Moving right mirrors this: at x 64 or more, the camera
                                        // scrolls first until scroll reaches 128, and only then
                                        // does the player walk on, up to x 120. Example: x 64 and
                                        // scroll 0 scroll to 8, 16 and so on up to 128, then x
                                        // goes from 72 to 120.
                                        if (barrierX >= 64 && scroll < 128) {
                                            scroll = scroll + 8;
                                        } else if ((barrierX < 64 && scroll <= 0) || (scroll >= 128 && barrierX < 120)) {
                                            barrierX += 8;
                                        }
                                        break;
                                    case 8:
                                        if (barrierY < 192) {
                                            barrierY += 8;
                                        }
                                        break;
                                }
                                // timing counts paints here too and spaces out the soldiers' state
                                // changes and their damage.
                                timing++;
                                // Terrain sky
                                g.setColor(100, 184, 216);
                                g.fillRect(0, 15, 176, 113);
                                // Castle
                                g.drawImage(fortSprite, 98 - scroll, 36, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(midBlock, 88 - scroll, 50, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(bottomBlock, 0 - scroll, 38, Graphics.TOP | Graphics.LEFT);
                                // Enemies
                                for (i = 0; i < enemyState.length; i++) {
                                    // State 0, hidden: every 20th paint the soldier becomes 0 or 1
                                    // at random, so a hidden soldier may stay hidden on such a
                                    // paint.
                                    if (enemyState[i] == 0) {
                                        if (timing % 20 == 0) {
                                            enemyState[i] = Math.abs(random.nextInt() % 2);
                                        }
                                    } else if (enemyState[i] == 1) {
                                        // State 1, visible: the soldier is drawn and open to the
                                        // player's shot.
                                        g.drawImage(enemySprite, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                        // Player shoots
                                        collision = boxesOverlapTrimmed(playerSprite, enemySprite, barrierX, barrierY, enemyX[i] - scroll, enemyY[i]);
                                        // Here the shot registers when burstState is 4, one paint
                                        // after the arrow is drawn, since soldiers are handled
                                        // before burstState advances.
                                        if (collision && burstState == 4) {
                                            enemyState[i] = 3;
                                        }
                                        // Every 70th paint a visible soldier re-rolls to hidden,
                                        // visible or shooting. This runs after the hit test, so on
                                        // such a paint it overwrites a state 3 set just above.
                                        if (timing % 70 == 0) {
                                            enemyState[i] = Math.abs(random.nextInt() % 3);
                                        }
                                    } else if (enemyState[i] == 2) {
                                        // Enemy shoots while on screen
                                        if (enemyX[i] - scroll > 0 && enemyX[i] - scroll <= 160) {
                                            // State 2, shooting: the soldier is drawn and deals
                                            // damage only while its screen x is between 1 and 160.
                                            g.drawImage(midlet.menuCanvas.arrowImage, enemyX[i] - scroll + 7, enemyY[i] - 2, Graphics.BOTTOM | Graphics.HCENTER);
                                            g.drawImage(fireEffect, enemyX[i] - scroll, enemyY[i] + 1, Graphics.TOP | Graphics.LEFT);
                                            // Player hit
                                            if (timing % 30 == 0) {
                                                g.drawImage(arrowImage, enemyX[i] - scroll + 8, enemyY[i] + 10, Graphics.TOP | Graphics.RIGHT);
                                                // One damage per 30 paints for each shooting soldier
                                                // on screen. With the limit of 80, one soldier alone
                                                // needs 2400 paints to finish the player.
                                                damage++;
                                            }
                                        }
                                        // This hit test uses fireEffect's size and position, and
                                        // it runs whether or not the soldier is on screen.
                                        collision = boxesOverlapTrimmed(playerSprite, fireEffect, barrierX, barrierY, enemyX[i] - scroll, enemyY[i] + 1);
                                        if (collision && burstState == 4) {
                                            enemyState[i] = 3;
                                        }
                                        // Every 50th paint a shooter returns to hidden or visible.
                                        if (timing % 50 == 0) {
                                            enemyState[i] = Math.abs(random.nextInt() % 2);
                                        }
                                    } else if (enemyState[i] == 3) {
                                        // State 3 lasts one paint, so each kill is counted once.
                                        g.drawImage(deadEnemyImage, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                        killed++;
                                        totalKilled++;
                                        enemyState[i] = 4;
                                    } else if (enemyState[i] == 4) {
                                        // State 4 waits; every 40th paint the soldier returns to
                                        // hidden or visible. Soldiers therefore respawn, and
                                        // killed can keep rising past 50.
                                        if (timing % 40 == 0) {
                                            enemyState[i] = Math.abs(random.nextInt() % 2);
                                        }
                                    }
                                }
                                g.drawImage(playerSprite, barrierX, barrierY, Graphics.TOP | Graphics.LEFT);
                                // Player shot animation
                                if (burstState >= 1 && burstState < 8) {
                                    burstState++;
                                    if (burstState == 4) {
                                        g.drawImage(playerArrowImage, barrierX + 4, barrierY + 10, Graphics.TOP | Graphics.RIGHT);
                                    }
                                } else if (burstState == 8) {
                                    burstState = 0;
                                }
                                // Reduce time left
                                if (timing % 20 == 0 && timeRemaining > 0) {
                                    timeRemaining--;
                                }
                                // Header
                                g.setColor(212, 198, 150);
                                g.fillRect(0, 0, 128, 15);
                                // Footer
                                g.fillRect(0, 113, 128, 57);
                                TextUtil.drawText(g, "health", 7, 115, 0);
                                TextUtil.drawText(g, "time:" + timeRemaining, 64, 115, 0);
                                TextUtil.drawText(g, "killed:" + killed, 5, 5, 0);
                                // Draw health bar
                                g.setColor(0xFF, 0xFF, 0xFF);
                                g.fillRect(5, 121, 80, 5);
                                g.setColor(0xFF, 0x0, 0x0);
                                // Drawn damage pixels wide, so the bar is full at the level 2
                                // limit of 80.
                                g.fillRect(5, 121, damage, 5);
                                g.setColor(0x0, 0x0, 0x0);
                                g.drawRect(5, 121, 80, 5);
                                // Is the health empty?
                                if (damage >= 80) {
                                    // Health empty: the score is stored, then menu screen 17 is
                                    // shown.
                                    updateScore();
                                    returnToMenu();
                                }
                                // Is time out?
                                if (timeRemaining == 0) {
                                    // Time out: the score is stored, and the results screen
                                    // follows.
                                    updateScore();
                                    state = 1;
                                }
                            }
                            break;
                        // Level 3, a turn-based duel. On the player's turn, angle and power are
                        // swept and the player fires; tick and updateProjectile move the ball. A
                        // hit, or the ball leaving the field, leads through tick to the enemy's
                        // turn, which fires back at 45 degrees.
                        case 3:
                            // Check if intro screen is done
                            if (!started) {
                                // draw briefing
                                drawBriefing(g);
                                // Leaves the level switch early, so the shared level 3 ground and
                                // HUD below are not drawn over the briefing.
                                break;
                            }
                            // When enemyTurn is false it is the player's turn; when true, the
                            // enemy's.
                            if (!enemyTurn) {
                                // Player's turn
                                timing++;
                                // The time limit runs only during the player's turn.
                                if (timing % 20 == 0 && timeRemaining > 0) {
                                    timeRemaining--;
                                }
                                // Terrain sky
                                g.setColor(100, 184, 216);
                                g.fillRect(0, 0, 128, 128);
                                // Background moves more slowly than the foreground
                                g.drawImage(midBlock, 0 - scroll / 3, 96, Graphics.TOP | Graphics.LEFT);
                                // Two copies 128 pixels apart shift by scroll / 3. Example: at
                                // scroll 128 the layer is shifted 42 pixels.
                                g.drawImage(midBlock, 128 - scroll / 3, 96, Graphics.TOP | Graphics.LEFT);
                                // Firing countdown, started by key 5 setting frame to 1. On the
                                // next paint frame becomes 2 and the launch velocity is computed;
                                // one paint later it becomes 3, and the ball is drawn and tested.
                                if (frame <= 2 && frame > 0) {
                                    frame++;
                                    if (frame == 2) {
                                        shooting = true;
                                        // Both components are a table value times power, in
                                        // hundred-thousandths of a pixel per tick. Example: angle
                                        // 45 and power 20 give 70711 * 20 = 1414220 for each,
                                        // about 14 pixels per tick.
                                        velocityY = sineOf(angle) * power;
                                        velocityX = cosOf(angle) * power;
                                    }
                                }
                                if (frame > 2) {
                                    // Only shotState 0 tests for hits; 1 and 2 play an explosion
                                    // and then clean up.
                                    switch (shotState) {
                                        case 0:
                                            // Draw missile
                                            g.drawImage(cannonBall, barrierX, barrierY, Graphics.TOP | Graphics.LEFT);
                                            // Only live units (state 1) are tested. Index 0 is
                                            // drawn with the flag image but tested with the
                                            // soldier image's size.
                                            for (i = 0; i < enemyState.length; i++) {
                                                if (enemyState[i] == 1) {
                                                    collision = boxesOverlap(cannonBall, enemySoldier, barrierX, barrierY, enemyX[i] - scroll, enemyY[i]);
                                                    if (i == 0) {
                                                        g.drawImage(enemySprite, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                    } else {
                                                        g.drawImage(enemySoldier, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                    }
                                                    if (collision) {
                                                        // The unit is marked as hit and the explosion phase
                                                        // starts, but the tests below still run. A wall,
                                                        // ground or castle hit in the same paint turns
                                                        // shotState to 2, whose cleanup drops the unit
                                                        // without counting a kill.
                                                        enemyState[i] = 2;
                                                        shotState = 1;
                                                    }
                                                }
                                            }
                                            for (i = 0; i < castleXs.length; i++) {
                                                hitWall = boxesOverlap(cannonBall, topBlock, barrierX, barrierY, castleXs[i] - scroll, 72);
                                                // offsetX and offsetY record where the ball struck,
                                                // so the explosion stays at that point.
                                                if (hitWall) {
                                                    offsetX = barrierX;
                                                    offsetY = barrierY;
                                                    shotState = 2;
                                                }
                                            }
                                            // During the player's turn the ground strip is tested
                                            // at y 103.
                                            hitGround = boxesOverlap(cannonBall, groundImage, barrierX, barrierY, 0, 103);
                                            if (hitGround) {
                                                offsetX = barrierX;
                                                offsetY = barrierY;
                                                shotState = 2;
                                            }
                                            // A castle hit ends the shot like a wall or ground
                                            // hit, with no change to any unit.
                                            hitCastle = boxesOverlap(cannonBall, fortSprite, barrierX, barrierY, 208 - scroll, 75);
                                            if (hitCastle) {
                                                offsetX = barrierX;
                                                offsetY = barrierY;
                                                shotState = 2;
                                            }
                                            // Enemy castle
                                            g.drawImage(topBlock, 194 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(topBlock, 242 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(fortSprite, 208 - scroll, 73, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        // shotState 1: the hit unit explodes over two paints, and
                                        // the cleanup runs on the third.
                                        case 1:
                                            for (i = 0; i < enemyState.length; i++) {
                                                if (enemyState[i] == 1) {
                                                    if (i == 0) {
                                                        g.drawImage(enemySprite, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                    } else {
                                                        g.drawImage(enemySoldier, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                    }
                                                } else if (enemyState[i] == 2) {
                                                    // Enemy explodes
                                                    if (i > 0) {
                                                        // Only soldiers (index above 0) get the dead image;
                                                        // the flag shows just the explosion.
                                                        g.drawImage(deadEnemyImage, enemyX[i] - scroll, enemyY[i] + 3, Graphics.TOP | Graphics.LEFT);
                                                    }
                                                    switch (explosionFrame) {
                                                        case 0:
                                                            g.drawImage(explosionImages[0], enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                            explosionFrame = 1;
                                                            break;
                                                        case 1:
                                                            g.drawImage(explosionImages[1], enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                            explosionFrame = 2;
                                                            break;
                                                        case 2:
                                                            // Only soldiers count as kills. The flag dropping to
                                                            // state 0 instead ends the level through the check
                                                            // near the end of this case.
                                                            if (i > 0) {
                                                                killed++;
                                                                totalKilled++;
                                                            }
                                                            enemyState[i] = 0;
                                                            shotState = 0;
                                                            explosionFrame = 0;
                                                            // The unit and the ball are moved to -5000, far off
                                                            // screen, so the unit is never drawn or tested
                                                            // again.
                                                            enemyX[i] = -5000;
                                                            enemyY[i] = -5000;
                                                            barrierX = -5000;
                                                            barrierY = -5000;
                                                            break;
                                                    }
                                                }
                                            }
                                            g.drawImage(topBlock, 194 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(topBlock, 242 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(fortSprite, 208 - scroll, 73, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        // shotState 2: the explosion plays at the recorded impact
                                        // point, shifted back by the last scrollStep.
                                        case 2:
                                            g.drawImage(topBlock, 194 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(topBlock, 242 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                            g.drawImage(fortSprite, 208 - scroll, 73, Graphics.TOP | Graphics.LEFT);
                                            // Draw enemies
                                            for (i = 0; i < enemyState.length; i++) {
                                                if (enemyState[i] == 1) {
                                                    if (i == 0) {
                                                        g.drawImage(enemySprite, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                    } else {
                                                        g.drawImage(enemySoldier, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                                    }
                                                }
                                            }
                                            // Explosion where the missile landed
                                            switch (explosionFrame) {
                                                case 0:
                                                    // Drawn 15 pixels up and left of the impact point.
                                                    g.drawImage(explosionImages[0], offsetX - scrollStep - 15, offsetY - 15, Graphics.TOP | Graphics.LEFT);
                                                    explosionFrame = 1;
                                                    break;
                                                case 1:
                                                    g.drawImage(explosionImages[1], offsetX - scrollStep - 15, offsetY - 15, Graphics.TOP | Graphics.LEFT);
                                                    explosionFrame = 2;
                                                    break;
                                                case 2:
                                                    // Cleanup clears any unit still marked as hit,
                                                    // without counting it.
                                                    for (i = 0; i < enemyState.length; i++) {
                                                        if (enemyState[i] == 2) {
                                                            enemyState[i] = 0;
                                                        }
                                                    }
                                                    // 5000 is past both exit limits tested in tick (y
                                                    // 113 and x 128), so tick hands over the turn once
                                                    // it sees these values with shotState back at 0.
                                                    offsetX = 5000;
                                                    offsetY = 5000;
                                                    barrierX = 5000;
                                                    barrierY = 5000;
                                                    shotState = 0;
                                                    explosionFrame = 0;
                                                    break;
                                            }
                                            break;
                                    }
                                }
                                // The player's pose follows frame 0 to 3 through the firing
                                // sequence; the player and the weapon stand at the left end of the
                                // world, near x 0 to 20.
                                g.drawImage(playerFrames[frame], 20 - scroll, 105, Graphics.BOTTOM | Graphics.RIGHT);
                                g.drawImage(weaponImage, 0 - scroll, 93, Graphics.TOP | Graphics.LEFT);
                                // Draw opponent
                                g.drawImage(enemyBlocks[3], 256 - scroll, 85, Graphics.TOP | Graphics.RIGHT);
                                // The opponent stands at world x 256, right-aligned, in pose 3
                                // during the player's turn.
                                g.drawImage(enemyWeaponImage, 256 - scroll, 93, Graphics.TOP | Graphics.RIGHT);
                                if (timeRemaining == 0) {
                                    updateScore();
                                    state = 1;
                                }
                                g.setColor(0x0, 0x0, 0x0);
                                // Blacks out a width-wide band starting at world x 256.
                                g.fillRect(256 - scroll, 0, width, 340);
                            } else {
                                // Enemy's turn
                                g.setColor(100, 184, 216);
                                // Enemy's turn: the same scene, with the camera at the enemy's end
                                // and the player drawn in pose 3.
                                g.fillRect(0, 15, 128, 113);
                                g.drawImage(midBlock, 0 - scroll / 3, 96, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(midBlock, 128 - scroll / 3, 96, Graphics.TOP | Graphics.LEFT);
                                // Draw enemies
                                for (i = 0; i < enemyState.length; i++) {
                                    if (enemyState[i] == 1) {
                                        if (i == 0) {
                                            g.drawImage(enemySprite, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawImage(enemySoldier, enemyX[i] - scroll, enemyY[i], Graphics.TOP | Graphics.LEFT);
                                        }
                                    }
                                }
                                g.drawImage(topBlock, 194 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(topBlock, 242 - scroll, 72, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(fortSprite, 208 - scroll, 73, Graphics.TOP | Graphics.LEFT);
                                g.drawImage(playerFrames[3], 0 - scroll, 85, Graphics.BOTTOM | Graphics.RIGHT);
                                g.drawImage(weaponImage, 0 - scroll, 93, Graphics.TOP | Graphics.LEFT);
                                // Enemy countdown: frame 0 to 1 picks the power, 1 to 2 launches
                                // at a fixed 45 degrees, and 2 to 3 starts the flight phase. tick
                                // set frame to 0 when the turn began.
                                if (frame <= 2) {
                                    frame++;
                                    switch (frame) {
                                        case 1:
                                            // Enemy picks its shot power at random
                                            // Example: power 21 gives velocityX 70711 * 21 =
                                            // 1484931, about 14 px per tick toward the player.
                                            switch (Math.abs(random.nextInt() % 3)) {
                                                case 0:
                                                    power = 17;
                                                    break;
                                                case 1:
                                                    power = 21;
                                                    break;
                                                case 2:
                                                    power = 19;
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            // Launches with the enemy's power; windForce is 0 on
                                            // this turn, so the shot flies without wind.
                                            shooting = true;
                                            velocityY = sineOf(45) * power;
                                            velocityX = cosOf(45) * power;
                                            break;
                                    }
                                } else {
                                    switch (shotState) {
                                        case 0:
                                            // Draw missile
                                            g.drawImage(cannonBall, barrierX, barrierY, Graphics.TOP | Graphics.LEFT);
                                            // The player's weapon image is the only target. A hit
                                            // adds 20 damage, so four hits reach the limit of 80.
                                            collision = boxesOverlap(cannonBall, weaponImage, barrierX, barrierY, 0 - scroll, 93);
                                            if (collision) {
                                                offsetX = barrierX;
                                                offsetY = barrierY;
                                                damage += 20;
                                                shotState = 1;
                                            }
                                            // During the enemy's turn the ground is tested at y
                                            // 113 rather than 103.
                                            hitGround = boxesOverlap(cannonBall, groundImage, barrierX, barrierY, 0, 113);
                                            if (hitGround) {
                                                offsetX = barrierX;
                                                offsetY = barrierY;
                                                shotState = 2;
                                            }
                                            break;
                                        case 1:
                                            switch (explosionFrame) {
                                                case 0:
                                                    // Player hit: the explosion is drawn 5 pixels right
                                                    // of and 15 above the impact, without the scrollStep
                                                    // shift used for ground hits.
                                                    g.drawImage(explosionImages[0], offsetX + 5, offsetY - 15, Graphics.TOP | Graphics.LEFT);
                                                    explosionFrame = 1;
                                                    break;
                                                case 1:
                                                    g.drawImage(explosionImages[1], offsetX + 5, offsetY - 15, Graphics.TOP | Graphics.LEFT);
                                                    explosionFrame = 2;
                                                    break;
                                                case 2:
                                                    // Parks everything at 5000, as after the player's
                                                    // shot. tick then returns the turn once it sees the
                                                    // ball past y 113 with shotState 0.
                                                    offsetX = 5000;
                                                    offsetY = 5000;
                                                    barrierX = 5000;
                                                    barrierY = 5000;
                                                    shotState = 0;
                                                    explosionFrame = 0;
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            switch (explosionFrame) {
                                                case 0:
                                                    g.drawImage(explosionImages[0], offsetX - scrollStep - 15, offsetY - 15, Graphics.TOP | Graphics.LEFT);
                                                    explosionFrame = 1;
                                                    break;
                                                case 1:
                                                    g.drawImage(explosionImages[1], offsetX - scrollStep - 15, offsetY - 15, Graphics.TOP | Graphics.LEFT);
                                                    explosionFrame = 2;
                                                    break;
                                                case 2:
                                                    offsetX = 5000;
                                                    offsetY = 5000;
                                                    barrierX = 5000;
                                                    barrierY = 5000;
                                                    shotState = 0;
                                                    explosionFrame = 0;
                                                    break;
                                            }
                                            break;
                                    }
                                }
                                // Draw opponent
                                g.drawImage(enemyBlocks[frame], 256 - scroll, 85, Graphics.TOP | Graphics.RIGHT);
                                // The opponent's pose, drawn just above, follows frame 0 to 3
                                // during its shot.
                                g.drawImage(enemyWeaponImage, 256 - scroll, 93, Graphics.TOP | Graphics.RIGHT);
                            }
                            // Draw ground
                            g.drawImage(groundImage, 0 - scroll, 103, Graphics.TOP | Graphics.LEFT);
                            // Ground, header, footer and gauges are drawn on both turns.
                            g.drawImage(groundImage, 128 - scroll, 103, Graphics.TOP | Graphics.LEFT);
                            // Screen header
                            g.setColor(212, 198, 150);
                            g.fillRect(0, 0, 128, 15);
                            // Screen footer
                            g.fillRect(0, 113, 128, 57);
                            // The angle and power labels sit beside the two gauge bars drawn
                            // below.
                            TextUtil.drawText(g, "angle", 5, 2, 0);
                            TextUtil.drawText(g, "power", 5, 8, 0);
                            // Draw wind
                            if (wind < 0) {
                                // The icon follows the sign of wind, and the printed number is its
                                // magnitude.
                                g.drawImage(windLeftImage, 115, 0, Graphics.TOP | Graphics.LEFT);
                                TextUtil.drawText(g, "" + Math.abs(wind), 120, 8, 0);
                            } else if (wind == 0) {
                                g.drawImage(windCalmImage, 115, 0, Graphics.TOP | Graphics.LEFT);
                                TextUtil.drawText(g, "" + Math.abs(wind), 120, 8, 0);
                            } else if (wind > 0) {
                                g.drawImage(windRightImage, 115, 0, Graphics.TOP | Graphics.LEFT);
                                TextUtil.drawText(g, "" + Math.abs(wind), 120, 8, 0);
                            }
                            TextUtil.drawText(g, "damage", 5, 115, 0);
                            TextUtil.drawText(g, "time:" + timeRemaining, 64, 115, 0);
                            // Draw damage bar
                            g.setColor(0xFF, 0xFF, 0xFF);
                            g.fillRect(5, 121, 80, 5);
                            g.setColor(0xFF, 0x0, 0x0);
                            // Drawn damage pixels wide, so the bar is full at the level 3 limit of
                            // 80.
                            g.fillRect(5, 121, damage, 5);
                            g.setColor(0x0, 0x0, 0x0);
                            g.drawRect(5, 121, 80, 5);
                            // Angle and power bars
                            g.setColor(255, 255, 0);
                            // Both gauges are 34 pixels wide from x 35. The markers map angles 0
                            // to 90 and powers 10 to 28 onto x 35 to 65.
                            g.fillRect(35, 2, 34, 4);
                            g.setColor(0, 0, 0);
                            g.drawRect(35, 2, 34, 4);
                            g.setColor(255, 0, 0);
                            g.fillRect(35, 8, 34, 4);
                            g.setColor(0, 0, 0);
                            g.drawRect(35, 8, 34, 4);
                            // Mark on angle control
                            g.setColor(0, 0, 255);
                            // Example: angle 45 gives 37 + 15 - 2 = 50, the middle of the gauge.
                            g.fillRect(37 + angle / 3 - 2, 2, 4, 4);
                            // Mark on power control
                            if (!enemyTurn) {
                                // Example: power 19 gives 37 + 15 - 2 = 50, and power 28 gives 65.
                                g.fillRect(37 + (power - 10) * 5 / 3 - 2, 8, 4, 4);
                            } else {
                                // During the enemy's turn the marker shows firedPower, since power
                                // then holds the enemy's value.
                                g.fillRect(37 + (firedPower - 10) * 5 / 3 - 2, 8, 4, 4);
                            }
                            // Sweeps run only while frame is 0, before firing. Key 5 moves
                            // burstState from 0 to 1, which stops the angle sweep and starts the
                            // power sweep.
                            switch (burstState) {
                                // Increase/decrease angle
                                case 0:
                                    if (frame == 0) {
                                        switch (angleMode) {
                                            case 0:
                                                // The angle moves 3 per paint, and at 90 one paint
                                                // only flips the direction, so the sweep pauses for
                                                // a paint at each end. Starting at 45 and stepping
                                                // by 3 keeps it a multiple of 3.
                                                if (angle < 90) {
                                                    angle += 3;
                                                } else {
                                                    angleMode = 1;
                                                }
                                                break;
                                            case 1:
                                                if (angle > 0) {
                                                    angle -= 3;
                                                } else {
                                                    angleMode = 0;
                                                }
                                                break;
                                        }
                                    }
                                    break;
                                // Increase or decrease the power
                                case 1:
                                    if (frame == 0) {
                                        switch (powerMode) {
                                            case 0:
                                                // power - 10 below 18 lets power climb to 28 before
                                                // turning; the falling branch stops at 10.
                                                if (power - 10 < 18) {
                                                    power++;
                                                } else {
                                                    powerMode = 1;
                                                }
                                                break;
                                            case 1:
                                                if (power - 10 > 0) {
                                                    power--;
                                                } else {
                                                    powerMode = 0;
                                                }
                                                break;
                                        }
                                    }
                                    break;
                            }
                            // Too much damage taken
                            if (damage >= 80) {
                                // Damage limit for level 3; the game returns to menu screen 17.
                                returnToMenu();
                            }
                            // Enemy flag destroyed
                            if (enemyState[0] == 0) {
                                // Flag destroyed: a 50-point bonus goes into scoreThree before
                                // updateScore adds this level's kills on top.
                                scoreThree += 50;
                                updateScore();
                                state = 1;
                            }
                            break;
                    }
                    g.setColor(0x0, 0x0, 0x0);
                    // Fills a width-wide black band that ends at world x 0.
                    g.fillRect(0 - width - scroll, 0, width, 340);
                    break;
                case 1:
                    // Level results
                    g.setColor(132, 106, 66);
                    // The results screen uses the text of the level just played, with totalScore
                    // below.
                    g.fillRect(0, 0, 340, 340);
                    switch (level) {
                        case 1:
                            TextUtil.drawText(g, "Killed:" + killed, width / 2, height / 2 - 20, 20);
                            TextUtil.drawText(g, "Level Score:" + scoreOne, width / 2, height / 2 - 10, 20);
                            break;
                        case 2:
                            TextUtil.drawText(g, "Killed:" + killed, width / 2, height / 2 - 20, 20);
                            TextUtil.drawText(g, "Level Score:" + scoreTwo, width / 2, height / 2 - 10, 20);
                            break;
                        case 3:
                            // In level 3 killed is shown as the bonus count, while scoreThree
                            // already includes it.
                            TextUtil.drawText(g, "Bonus Score:" + killed, width / 2, height / 2 - 20, 20);
                            TextUtil.drawText(g, "Level Score:" + scoreThree, width / 2, height / 2 - 10, 20);
                            break;
                    }
                    TextUtil.drawText(g, "Total Score:" + totalScore, width / 2, height / 2, 20);
                    g.drawImage(midlet.menuCanvas.footerImage, midlet.canvasWidth / 2, midlet.canvasHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
                    break;
                case 2:
                    // Hand-over state: this paint only switches to play. The next paint shows the
                    // new level's briefing, because the setup method's resetState cleared started.
                    state = 0;
                    break;
            }
        } else {
            // Pause Screen
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            // Only the banner is drawn. Since the logic of levels 1 and 2 lives in the unpaused
            // branch, they stay frozen until the game is unpaused.
            g.setColor(132, 106, 66);
            g.fillRect(0, height / 2 - 10, width, 20);
            g.setColor(0, 0, 0);
            g.drawString("PAUSED", width / 2, height / 2 - 8, Graphics.TOP | Graphics.HCENTER);
        }
        // Cover up any graphics drawn off the screen
        g.setColor(0x0, 0x0, 0x0);
        g.fillRect(midlet.canvasWidth, midlet.canvasHeight, 250, 250);
    }

    public void keyPressed(int keyCode) {
        // Each case pairs a negative key code with a keypad key, and both do the same thing.
        switch (keyCode) {
            // The pause toggle is the only key handled while paused.
            case -7:
            case KEY_POUND:
                // If game isn't paused pause the game, if the game is paused resume it
                paused = !paused;
                repaint();
                break;
            case -6:
            case KEY_STAR:
                if (!paused) {
                    // Return to menu
                    GenghisKhan_N40.screen = 15;
                    // Leaves the game for menu screen 15 without resetting any level state.
                    midlet.display.setCurrent(midlet.menuCanvas);
                }
                break;
            // Key 5 dismisses the briefing, shoots in levels 1 and 2, fixes the angle and then
            // fires in level 3, or continues from the results screen.
            case -5:
            case KEY_NUM5:
                if (!paused) {
                    switch (state) {
                        case 0:
                            if (started) {
                                switch (level) {
                                    case 1:
                                    case 2:
                                        // Shoot
                                        if (burstState == 0) {
                                            // A new shot starts only when the previous shot
                                            // animation has finished.
                                            burstState = 1;
                                        }
                                        break;
                                    case 3:
                                        // Aiming keys are ignored during the enemy's turn.
                                        if (!enemyTurn) {
                                            switch (burstState) {
                                                case 0:
                                                    // Fix the angle
                                                    burstState = 1;
                                                    break;
                                                case 1:
                                                    // Fix the power and fire
                                                    if (frame == 0) {
                                                        // frame 1 starts the countdown that paint turns into
                                                        // a launch, and firedPower keeps this power for the
                                                        // marker during the enemy's turn. The frame 0 check
                                                        // ignores presses while a shot is in progress.
                                                        frame = 1;
                                                        firedPower = power;
                                                    }
                                                    break;
                                            }
                                        }
                                        break;
                                }
                            } else {
                                // The first press only dismisses the briefing.
                                started = true;
                            }
                            break;
                        case 1:
                            // level complete, continue game
                            switch (level) {
                                case 1:
                                    // Levels 1 and 2 need 50 kills to continue. resetLevelTwo or
                                    // startLevelThree loads the next level's images itself; level
                                    // and state then change, so the next paint runs the hand-over.
                                    if (killed >= 50) {
                                        resetLevelTwo();
                                        level = 2;
                                        state = 2;
                                    } else {
                                        // Too few kills: menu screen 19 instead of the next level.
                                        GenghisKhan_N40.screen = 19;
                                        midlet.display.setCurrent(midlet.menuCanvas);
                                    }
                                    break;
                                case 2:
                                    if (killed >= 50) {
                                        startLevelThree();
                                        level = 3;
                                        state = 2;
                                    } else {
                                        GenghisKhan_N40.screen = 19;
                                        midlet.display.setCurrent(midlet.menuCanvas);
                                    }
                                    break;
                                case 3:
                                    // After level 3's results, menu screen 18 is shown.
                                    GenghisKhan_N40.screen = 18;
                                    midlet.display.setCurrent(midlet.menuCanvas);
                                    break;
                            }
                            break;
                    }
                    // This runs after every unpaused key 5 press, in any state. lastUnlockedChapter
                    // only grows here, and progress is saved only when it does. Example: reaching
                    // level 3 raises it to 2.
                    if (level - 1 > midlet.menuCanvas.lastUnlockedChapter) {
                        midlet.menuCanvas.lastUnlockedChapter = level - 1;
                        midlet.saveProgress();
                    }
                }
                break;
            case -4:
            case KEY_NUM6:
                if (!paused) {
                    switch (state) {
                        case 0:
                            if (started) {
                                switch (level) {
                                    case 1:
                                    case 2:
                                        if (burstState == 0) {
                                            // Direction keys take effect only between shots, but a
                                            // direction set before a shot stays in force until its
                                            // key is released.
                                            heldDirection = 6;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
            case -3:
            case KEY_NUM4:
                if (!paused) {
                    switch (state) {
                        case 0:
                            if (started) {
                                switch (level) {
                                    case 1:
                                    case 2:
                                        if (burstState == 0) {
                                            heldDirection = 4;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
            case -2:
            case KEY_NUM8:
                if (!paused) {
                    switch (state) {
                        case 0:
                            if (started) {
                                switch (level) {
                                    case 1:
                                    case 2:
                                        if (burstState == 0) {
                                            heldDirection = 8;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
            case -1:
            case KEY_NUM2:
                if (!paused) {
                    switch (state) {
                        case 0:
                            if (started) {
                                switch (level) {
                                    case 1:
                                    case 2:
                                        if (burstState == 0) {
                                            heldDirection = 2;
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    public void keyReleased(int keyCode) {
        // Releasing any direction key clears the direction, even if another direction key is still
        // held. Releases during pause are ignored, so such a key's direction stays set after
        // unpausing.
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
            case -3:
            case KEY_NUM4:
            case -2:
            case KEY_NUM8:
            case -1:
            case KEY_NUM2:
                if (!paused) {
                    switch (state) {
                        case 0:
                            if (started) {
                                switch (level) {
                                    case 1:
                                    case 2:
                                        heldDirection = 0;
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Sets up level 2. It drops all images, lays out the 15 soldiers from startX, startY and
     * startState, loads what level 2 draws, as loadImages does for level 2 with the ground and
     * player images of every level, and clears per-level state. The caller sets level to 2
     * afterwards.
     */
    public void resetLevelTwo() {
        // Releases the menu canvas images first, as loadImages does.
        midlet.menuCanvas.releaseImages();
        cannonBall = null;
        enemySoldier = null;
        playerSprite = null;
        enemySprite = null;
        deadEnemyImage = null;
        groundImage = null;
        topBlock = null;
        fortSprite = null;
        midBlock = null;
        bottomBlock = null;
        weaponImage = null;
        enemyWeaponImage = null;
        fireEffect = null;
        arrowImage = null;
        playerArrowImage = null;
        windLeftImage = null;
        windCalmImage = null;
        windRightImage = null;
        playerFrames = null;
        enemyBlocks = null;
        explosionImages = null;
        System.gc();
        // Reposition the player
        barrierX = width / 2;
        barrierY = height / 2;
        // The arrays are replaced by fresh ones sized from startX, so their 15 entries line up for
        // paint's loop.
        enemyX = new int[startX.length];
        enemyY = new int[startY.length];
        enemyState = new int[startState.length];
        for (int j = 0; j < startX.length; j++) {
            enemyX[j] = startX[j];
            enemyY[j] = startY[j];
            enemyState[j] = startState[j];
        }
        try {
            enemySprite = Image.createImage("/en2.png");
            deadEnemyImage = Image.createImage("/en2d.png");
            fireEffect = Image.createImage("/efire2.png");
            fortSprite = Image.createImage("/castle22.png");
            midBlock = Image.createImage("/castle23.png");
            bottomBlock = Image.createImage("/castle24.png");
            arrowImage = Image.createImage("/ear1.png");
            playerArrowImage = Image.createImage("/ear2.png");
            groundImage = Image.createImage("/gd.png");
            playerSprite = Image.createImage("/zx.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
        // resetState clears started, so the level 2 briefing is shown first.
        resetState();
    }

    /**
     * Sets up level 3. It resets the shot and aiming fields, builds the sine table, copies the
     * three units from startEnemyX, startEnemyY and startEnemyState, loads the level 3 images,
     * draws the wind and finally runs resetState. It is the only caller of fillAngleTable, so
     * sineOf and cosOf need it to have run.
     */
    public void startLevelThree() {
        shooting = false;
        enemyTurn = false;
        // The ball starts at (15, 100), and power starts at 10, the low end of the player's sweep.
        barrierY = 100;
        // Reset the shot variables
        velocityX = 0;
        velocityY = 0;
        flightTime = 0;
        power = 10;
        scrollStep = 0;
        barrierX = 15;
        scroll = 0;
        lockCount = 0;
        frame = 0;
        shotState = 0;
        burstState = 0;
        angle = 45;
        // Rebuilding the table here makes it available before the first shot of the level.
        fillAngleTable();
        enemyX = new int[startEnemyX.length];
        enemyY = new int[startEnemyY.length];
        enemyState = new int[startEnemyState.length];
        for (int j = 0; j < startEnemyX.length; j++) {
            enemyX[j] = startEnemyX[j];
            enemyY[j] = startEnemyY[j];
            enemyState[j] = startEnemyState[j];
        }
        try {
            cannonBall = Image.createImage("/paodan3.png");
            enemySoldier = Image.createImage("/en3.png");
            deadEnemyImage = Image.createImage("/en3d.png");
            topBlock = Image.createImage("/castle31.png");
            fortSprite = Image.createImage("/castle32.png");
            midBlock = Image.createImage("/mt.png");
            weaponImage = Image.createImage("/weapon3.png");
            enemySprite = Image.createImage("/flag3.png");
            playerFrames = new Image[4];
            playerFrames[0]=Image.createImage("/ps0.png");
            playerFrames[1]=Image.createImage("/ps1.png");
            playerFrames[2]=Image.createImage("/ps2.png");
            playerFrames[3]=Image.createImage("/ps3.png");
            explosionImages = new Image[2];
            explosionImages[0] = Image.createImage("/bx0.png");
            explosionImages[1] = Image.createImage("/bx1.png");
            enemyWeaponImage = Image.createImage("/eweapon3.png");
            enemyBlocks = new Image[4];
            enemyBlocks[0]=Image.createImage("/eps0.png");
            enemyBlocks[1]=Image.createImage("/eps1.png");
            enemyBlocks[2]=Image.createImage("/eps2.png");
            enemyBlocks[3]=Image.createImage("/eps3.png");
            windLeftImage = Image.createImage("/w0.png");
            windCalmImage = Image.createImage("/w1.png");
            windRightImage = Image.createImage("/w2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
        // Each level 3 draws one wind (0..7) before the shared reset.
        windIndex = Math.abs(random.nextInt() % 8);
        applyWind();
        // resetState runs last and repeats some of the resets above; it also clears started, so
        // the briefing shows.
        resetState();
    }

    /**
     * Clears the per-level counters, flags and timers used by level 2 and level 3 setup. It leaves
     * scores, totalKilled, level, state, barrierX, barrierY, angle, power and wind untouched.
     */
    void resetState() {
        frame = 0;
        scroll = 0;
        collision = false;
        shooting = false;
        enemyTurn = false;
        started = false;
        damage = 0;
        lockedX = 0;
        lockCount = 0;
        heldDirection = 0;
        shotState = 0;
        offsetX = 0;
        offsetY = 0;
        explosionFrame = 0;
        bobOffsetX = 0;
        bobOffsetY = 0;
        timing = 0;
        burstState = 0;
        scrollStep = 0;
        timeRemaining = 99;
        killed = 0;
    }

    /**
     * Builds a 31-entry table keyed by the decimal string of each multiple of 3 from 0 to 90. A
     * lookup for any other angle finds no entry, so callers must pass multiples of 3.
     */
    private static void fillAngleTable() {
        angles = new Hashtable();
        angles.put(String.valueOf(0), new Integer(0));
        angles.put(String.valueOf(3), new Integer(5236));
        angles.put(String.valueOf(6), new Integer(10453));
        angles.put(String.valueOf(9), new Integer(15643));
        angles.put(String.valueOf(12), new Integer(20791));
        angles.put(String.valueOf(15), new Integer(25882));
        angles.put(String.valueOf(18), new Integer(30902));
        angles.put(String.valueOf(21), new Integer(35837));
        angles.put(String.valueOf(24), new Integer(40674));
        angles.put(String.valueOf(27), new Integer(45400));
        // Example: key "30" holds 50000, half of the full-scale 100000.
        angles.put(String.valueOf(30), new Integer(50000));
        angles.put(String.valueOf(33), new Integer(54464));
        angles.put(String.valueOf(36), new Integer(58779));
        angles.put(String.valueOf(39), new Integer(62932));
        angles.put(String.valueOf(42), new Integer(66913));
        angles.put(String.valueOf(45), new Integer(70711));
        angles.put(String.valueOf(48), new Integer(74314));
        angles.put(String.valueOf(51), new Integer(77715));
        angles.put(String.valueOf(54), new Integer(80902));
        angles.put(String.valueOf(57), new Integer(83867));
        angles.put(String.valueOf(60), new Integer(86603));
        angles.put(String.valueOf(63), new Integer(89101));
        angles.put(String.valueOf(66), new Integer(91355));
        angles.put(String.valueOf(69), new Integer(93358));
        angles.put(String.valueOf(72), new Integer(95106));
        angles.put(String.valueOf(75), new Integer(96593));
        angles.put(String.valueOf(78), new Integer(97815));
        angles.put(String.valueOf(81), new Integer(98769));
        angles.put(String.valueOf(84), new Integer(99452));
        angles.put(String.valueOf(87), new Integer(99863));
        angles.put(String.valueOf(90), new Integer(100000));
    }

    /**
     * Sets the wind force and the displayed wind value from the wind index.
     */
    private void applyWind() {
        // Cases 0 and 7 both give calm, so two of the eight indices are calm and each other wind
        // has one. windForce is 200000 per wind unit. Example: wind 2 adds 400000 to velocityX,
        // shifting the ball 40 pixels by flight tick 10.
        switch (windIndex) {
            case 0:
            case 7:
                windForce = 0;
                wind = 0;
                break;
            case 1:
                windForce = 200000;
                wind = 1;
                break;
            case 2:
                windForce = -200000;
                wind = -1;
                break;
            case 3:
                windForce = 400000;
                wind = 2;
                break;
            case 4:
                windForce = -400000;
                wind = -2;
                break;
            case 5:
                windForce = 600000;
                wind = 3;
                break;
            case 6:
                windForce = -600000;
                wind = -3;
                break;
        }
    }

    /**
     * Draws the level's title and story lines over a plain box. Level 3 passes 20 and 10 to
     * drawPagedText where the other levels pass 30 and 9, and its list has ten lines instead of
     * nine.
     */
    private void drawBriefing(Graphics g) {
        // Intro dialog box
        g.setColor(212, 198, 150);
        g.fillRect(0, 0, 128, 170);
        // Draw the text for each level
        switch (level) {
            case 1:
                TextUtil.drawText(g, "Battle", width / 2, height / 2 - 55, 20);
                TextUtil.drawText(g, "on the Steppes", width / 2, height / 2 - 47, 20);
                // The array is rebuilt on every briefing paint.
                briefingLines = new String[]{"Mongol horsemen",
                        "are most feared",
                        "for the accuracy",
                        "of their arrows",
                        "and the stamina",
                        "of their horses.",
                        "Shoot 50 enemies",
                        "to prove yourself",
                        "to the great Khan."};
                midlet.menuCanvas.drawPagedText(g, briefingLines, 30, 9);
                break;
            case 2:
                TextUtil.drawText(g, "The Siege", width / 2, height / 2 - 55, 20);
                briefingLines = new String[]{"The fortress has",
                        "been besieged,",
                        "but is yet",
                        "well defended.",
                        "Kill 50 soldiers",
                        "to weaken the enemy",
                        "before you can",
                        "attempt to destroy",
                        "the fortress."};
                midlet.menuCanvas.drawPagedText(g, briefingLines, 30, 9);
                break;
            case 3:
                TextUtil.drawText(g, "Final Conquest", width / 2, height / 2 - 55, 20);
                briefingLines = new String[]{"The fortress",
                        "walls may seem",
                        "impregnable,",
                        "but the enemies",
                        "morale is low.",
                        "Destroy the enemies",
                        "flag with a well",
                        "placed shot and",
                        "the garrison commander",
                        "will capitulate."};
                midlet.menuCanvas.drawPagedText(g, briefingLines, 20, 10);
                break;
        }
        // Draw footer
        g.drawImage(midlet.menuCanvas.footerImage, width / 2, 128, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Returns the sine in hundred-thousandths, using sin(d) = sin(180 - d) to fold 91 to 180
     * degrees into the table. Example: 120 looks up 60 and returns 86603. The input must be a
     * multiple of 3 from 0 to 180, and the table must already be filled.
     */
    private static int sineOf(int degrees) {
        int lookupAngle = degrees > 90 ? 180 - degrees : degrees;
        return (Integer) angles.get(String.valueOf(lookupAngle));
    }

    /**
     * Returns the cosine from the same table: for d up to 90 it returns sin(90 - d), and above 90
     * it returns minus sin(d - 90). Example: 45 gives 70711, and 120 gives -50000.
     */
    private static int cosOf(int degrees) {
        int lookupAngle;
        if (degrees > 90) {
            lookupAngle = degrees - 90;
        } else {
            lookupAngle = 90 - degrees;
        }
        int lookupValue = (Integer) angles.get(String.valueOf(lookupAngle));
        if (degrees <= 90) {
            return lookupValue;
        }
        return -lookupValue;
    }

    /**
     * Sets up level 1 and a new game. It copies the five riders, loads the level 1 images, and
     * zeroes every score and totalKilled. It neither sets level nor calls resetState, and it
     * leaves the other image slots as they are.
     */
    void resetGame() {
        enemyX = new int[initialX.length];
        enemyY = new int[initialY.length];
        enemyState = new int[initialState.length];
        // enemyOffset is refreshed too, so the first paint again pushes each rider to 168 and
        // rolls a new speed.
        enemyOffset = new int[initialOffset.length];
        for (int i = 0; i < initialState.length; i++) {
            enemyX[i] = initialX[i];
            enemyY[i] = initialY[i];
            enemyState[i] = initialState[i];
            enemyOffset[i] = initialOffset[i];
        }
        try {
            enemyBlocks = new Image[6];
            enemyBlocks[0] = Image.createImage("/h11.png");
            enemyBlocks[1] = Image.createImage("/h12.png");
            enemyBlocks[2] = Image.createImage("/h13.png");
            enemyBlocks[3] = Image.createImage("/h14.png");
            enemyBlocks[4] = Image.createImage("/h15.png");
            enemyBlocks[5] = Image.createImage("/h16.png");
            fortSprite = Image.createImage("/mt.png");
            groundImage = Image.createImage("/gd.png");
            playerSprite = Image.createImage("/zx.png");
            enemySprite = Image.createImage("/en1.png");
            deadEnemyImage = Image.createImage("/en1d.png");
            fireEffect = Image.createImage("/efire1.png");
            arrowImage = Image.createImage("/ear1.png");
            playerArrowImage = Image.createImage("/ear2.png");
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }
        totalKilled = 0;
        totalScore = 0;
        scoreOne = 0;
        scoreTwo = 0;
        scoreThree = 0;
        barrierX = width / 2;
        barrierY = height / 2;
    }

    /**
     * Leaves for menu screen 17, reached when the player's damage limit is hit.
     */
    private void returnToMenu() {
        GenghisKhan_N40.screen = 17;
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /**
     * Levels 1 and 2 overwrite their score with killed. Level 3 adds killed to scoreThree, which
     * may already hold the 50-point flag bonus. totalScore is the sum of the scores up to the
     * current level. Example: 55 and 60 in levels 1 and 2, then the flag and 2 soldiers in level
     * 3, give scoreThree 52 and totalScore 167.
     */
    private void updateScore() {
        switch (level) {
            case 1:
                scoreOne = killed;
                totalScore = scoreOne;
                break;
            case 2:
                scoreTwo = killed;
                totalScore = scoreOne + scoreTwo;
                break;
            case 3:
                scoreThree = killed + scoreThree;
                totalScore = scoreOne + scoreTwo + scoreThree;
                break;
        }
    }

    /**
     * Moves the level 3 ball one step per tick. The horizontal motion comes from (velocityX +
     * windForce) * flightTime / 100000, used as the ball's screen x or, once the ball reaches its
     * lock point, turned into scroll steps. The height follows a parabola in flightTime, and the
     * method always ends with a repaint.
     */
    private void updateProjectile() {
        if (shooting) {
            if (!enemyTurn) {
                // Moving right
                if (barrierX >= 64 && scroll < 128) {
                    // On the first tick past x 64, the ball's screen x is recorded. From then on
                    // the ball stays there and the background scrolls instead. lockCount makes the
                    // capture happen once per shot.
                    if (lockCount == 0) {
                        // Example: angle 45 and power 20 with no wind put the ball at x 42 at tick
                        // 3 and at x 70 at tick 5; tick 6 locks x at 70 and scrolls by 84 - 70 =
                        // 14.
                        lockedX = barrierX;
                        lockCount++;
                    }
                    barrierX = lockedX;
                    // Taking the difference of two truncated positions, instead of truncating a
                    // per-tick speed, makes the steps add up exactly to the total distance, so no
                    // rounding error builds up.
                    scrollStep = (velocityX + windForce) * flightTime / 100000 - (velocityX + windForce) * (flightTime - 1) / 100000;
                    // Scroll the background
                    scroll += scrollStep;
                } else if (barrierX < 64 && scroll <= 0) {
                    // Before the ball reaches x 64 with the camera at 0, x is measured from 0
                    // rather than from the starting x of 15.
                    barrierX = (velocityX + windForce) * flightTime / 100000;
                } else if (scroll >= 120 && barrierX < 128) {
                    // Once scroll has reached 128, the ball moves on screen by the last scrollStep
                    // each tick until tick sees it past x 128.
                    barrierX = barrierX + scrollStep;
                }
            } else {
                // Moving left
                if (barrierX > 88 && scroll > 0) {
                    // The enemy's ball starts at x 112 and moves left on screen until it is at or
                    // below x 88, where it locks.
                    barrierX = 112 - (velocityX + windForce) * flightTime / 100000;
                } else if (barrierX <= 88 && scroll > 0) {
                    if (lockCount == 0) {
                        lockedX = barrierX;
                        lockCount++;
                    }
                    barrierX = lockedX;
                    // The difference is taken the other way round here, so scrollStep is negative
                    // and the camera moves left. Example: power 21 gives x 98 at tick 1 and x 83
                    // at tick 2; tick 3 locks at 83 and scrolls by 29 - 44 = -15, from 128 to 113.
                    scrollStep = (velocityX + windForce) * (flightTime - 1) / 100000 - (velocityX + windForce) * flightTime / 100000;
                    scroll += scrollStep;
                } else if (scroll <= 0 && barrierX >= 0) {
                    // With the camera back at 0, the ball keeps moving left on screen by the size
                    // of the last step until tick sees x at or below 0.
                    barrierX = barrierX - Math.abs(scrollStep);
                }
            }
            // Height follows a parabola over the flight time
            int adjustedY = flightTime * 400000;
            // adjustedY lifts the ball 4 pixels per tick on top of the launch velocity: 2.8 pixels
            // when velocityY is negative, and none when it is 0.
            if (velocityY == 0) {
                adjustedY = 0;
            } else if (velocityY < 0) {
                adjustedY = 280000 * flightTime;
            }
            // In pixels this is y = 90 - (velocityY * t / 100000 - t * t + adjustedY / 100000).
            // Example: velocityY 1414220 at tick 1 gives (9000000 - 1714220) / 100000 = 72. The
            // product 100000 * t * t leaves int range after 146 ticks; for any player shot, y is
            // at least 113 by tick 33.
            barrierY = (9000000 - (velocityY * flightTime - 100000 * flightTime * flightTime + adjustedY)) / 100000;
        }
        repaint();
    }

    /**
     * Each call repaints the canvas. In level 3 play it also advances the flight clock, hands over
     * the turn when the ball has left the field, and then moves the ball.
     */
    public void tick() {
        repaint(0, 0, width, height);
        // Level 3 shot handling
        if (shooting && level == 3 && state == 0) {
            // The exit test below uses the position from the previous call, since updateProjectile
            // runs after it.
            flightTime++;
            if (!enemyTurn) {
                // Player's missile left the field: enemy's turn
                if ((barrierY >= 113 || barrierX > 128) && shotState == 0) {
                    // The player's ball left through the bottom (y 113, where the footer starts)
                    // or the right screen edge: set up the enemy's turn with the ball at (112, 90)
                    // and the camera at 128.
                    barrierY = 90;
                    shooting = false;
                    velocityX = 0;
                    velocityY = 0;
                    flightTime = 0;
                    // power stays 0 until the enemy's countdown picks its own; windForce 0 makes
                    // the enemy's shot fly without wind.
                    power = 0;
                    scrollStep = 0;
                    enemyTurn = true;
                    barrierX = 112;
                    scroll = 128;
                    lockCount = 0;
                    frame = 0;
                    windForce = 0;
                    shotState = 0;
                }
            } else if ((barrierY >= 113 || barrierX <= 0) && shotState == 0) {
                // Enemy's missile left the field: player's turn
                barrierY = 90;
                // The enemy's ball left through the bottom or the left edge: restore the player's
                // turn, with the aim back at 45 degrees, power 10, and burstState 0 so the angle
                // sweep restarts.
                shooting = false;
                velocityX = 0;
                velocityY = 0;
                flightTime = 0;
                power = 10;
                scrollStep = 0;
                enemyTurn = false;
                barrierX = 15;
                scroll = 0;
                lockCount = 0;
                frame = 0;
                shotState = 0;
                burstState = 0;
                angle = 45;
                // Re-applies the same windIndex, so the wind removed for the enemy's shot comes
                // back unchanged.
                applyWind();
            }
        }
        // Runs on every tick, but moves the ball only while shooting is true.
        updateProjectile();
    }
}

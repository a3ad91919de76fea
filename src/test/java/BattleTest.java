/*
 * Drives the real MIDlet through GameHarness, which stops the game loop so each test presses keys
 * and paints frames itself, then checks the static screen number, fields of the menu and battle
 * canvases and painted pixels. Every test starts with startAtMenu, and most reach a level through
 * playChapter, which walks the story and chapter select by key presses. Fixed Random seeds replace
 * the battle canvas's random so its draws repeat from run to run. Loops that play a level stop
 * after a set number of frames or ticks, so a level that never ends fails an assertion instead of
 * hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The story, the three levels, defeat and pause, through the real MIDlet. */
public class BattleTest {
    /**
     * Key codes as the harness sends them; tests also pass digit, '*' and '#' chars, whose char
     * values are the MIDP KEY_NUM, KEY_STAR and KEY_POUND codes.
     */
    private static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN;

    /** Level 1 with the sight held down to the lowest row of riders, firing whenever it can. */
    private static void winLevelOne(BattleCanvas battle) {
        // Seed 1 makes every draw from random the same on each run, so the kill count this loop
        // reaches does not vary.
        battle.random = new Random(1);
        // Each level these tests play opens with one '5' press and a frame before any steering or
        // firing.
        GameHarness.press(battle, '5');
        // Two painted frames with DOWN held, then a release, leave the sight at row 80, which is
        // checked before firing starts.
        GameHarness.hold(battle, DOWN);
        GameHarness.frames(2);
        GameHarness.release(battle, DOWN);
        GameHarness.frames(1);
        assertEquals(80, battle.barrierY);
        // State 0 is play; the loop ends when state changes or after 2500 frames, and the caller
        // then asserts the result.
        for (int frame = 0; battle.state == 0 && frame < 2500; frame++) {
            // Fire is held again only on frames where burstState reads 0; on other frames the loop
            // only paints.
            if (battle.burstState == 0) {
                GameHarness.hold(battle, '5');
            }
            GameHarness.frames(1);
        }
    }

    @Test
    public void storyIsPagedThenChapterSelectOffersOnlyUnlockedChaptersAndFireStartsTheLevel() {
        // startAtMenu leaves the main menu at screen 2 with item 0 selected, so FIRE opens the
        // story at screen 20.
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        GameHarness.press(menu, FIRE);
        assertEquals(20, GenghisKhan_N40.screen);
        assertEquals(4, menu.pageCount);
        // pageIndex counts from 1 and stops at pageCount: four DOWNs on four pages end on 4, not
        // 5; FIRE on that page opens chapter select at screen 3.
        GameHarness.press(menu, DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, menu.pageIndex);
        GameHarness.press(menu, FIRE);
        assertEquals(3, GenghisKhan_N40.screen);
        // With lastUnlockedChapter still 0 the selection stays at 0; once it is 1 the selection
        // moves between 0 and 1.
        GameHarness.press(menu, DOWN);
        assertEquals(0, menu.chapterSelection);
        // Setting the field unlocks chapter index 1 in memory without winning level 1.
        menu.lastUnlockedChapter = 1;
        GameHarness.press(menu, UP);
        assertEquals(1, menu.chapterSelection);
        GameHarness.press(menu, DOWN);
        assertEquals(0, menu.chapterSelection);
        // The chosen chapter index plus one is the level played: chapter 0 here is level 1, and
        // chapters 1 and 2 in later tests are levels 2 and 3.
        GameHarness.press(menu, FIRE);
        assertSame(midlet.battleCanvas, midlet.display.getCurrent());
        assertEquals(1, midlet.battleCanvas.level);
        assertEquals(0, midlet.battleCanvas.state);
    }

    @Test
    public void levelOneWithFiftyKillsGoesOnToLevelTwoAndUnlocksChapterTwo() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        BattleCanvas battle = GameHarness.playChapter(midlet, 0);
        winLevelOne(battle);
        // State 1 with timeRemaining 0 means level 1 ended on its clock; with 50 kills or more it
        // goes on, and totalScore equals the kill count.
        assertEquals(1, battle.state);
        assertEquals(0, battle.timeRemaining);
        assertTrue("killed " + battle.killed, battle.killed >= 50);
        assertTrue(battle.damage > 0);
        assertEquals(battle.killed, battle.totalScore);
        // '5' on the result opens level 2 and raises lastUnlockedChapter to 1.
        GameHarness.press(battle, '5');
        assertEquals(2, battle.level);
        assertEquals(1, midlet.menuCanvas.lastUnlockedChapter);
        // Level 2 draws its first frames with the images resetLevelTwo loaded
        GameHarness.press(battle, '5');
        GameHarness.frames(2);
        assertEquals(0, battle.state);
    }

    @Test
    public void levelTwoScrollsTheFortressAndFiftyKillsGoOnToLevelThree() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        // Unlocking index 1 lets playChapter pick it with one DOWN.
        midlet.menuCanvas.lastUnlockedChapter = 1;
        BattleCanvas battle = GameHarness.playChapter(midlet, 1);
        assertEquals(2, battle.level);
        // Reseeds after the level has opened, so the draws during play start from seed 1 again.
        battle.random = new Random(1);
        GameHarness.press(battle, '5');
        // Right scrolls the view to its end, then moves the player on over the right half
        GameHarness.hold(battle, GameHarness.RIGHT);
        // Eighteen frames of RIGHT reach scroll 128 and barrierX 80; twenty-one frames of LEFT
        // bring them back to 0 and 40.
        GameHarness.frames(18);
        GameHarness.release(battle, GameHarness.RIGHT);
        assertEquals(128, battle.scroll);
        assertEquals(80, battle.barrierX);
        GameHarness.hold(battle, GameHarness.LEFT);
        GameHarness.frames(21);
        GameHarness.release(battle, GameHarness.LEFT);
        assertEquals(0, battle.scroll);
        assertEquals(40, battle.barrierX);
        // The sight moves between the soldiers at (49, 53) and (49, 81), to whichever shows
        int[] soldiers = {3, 4};
        // sightY[i] is the barrierY that aims at soldiers[i]; at picks which of the two is the
        // target.
        int[] sightY = {48, 80};
        int at = 0;
        for (int frame = 0; battle.state == 0 && frame < 2500; frame++) {
            int here = battle.enemyState[soldiers[at]];
            int there = battle.enemyState[soldiers[1 - at]];
            // The target switches only when the current soldier's enemyState is 0 or 4 and the
            // other's is 1 or 2; otherwise the sight stays put.
            if ((here == 0 || here == 4) && (there == 1 || there == 2)) {
                at = 1 - at;
            }
            // Steering and firing are kept apart: UP or DOWN is held only while burstState is 0
            // and the sight is off its row.
            if (battle.barrierY != sightY[at] && battle.burstState == 0) {
                GameHarness.hold(battle, battle.barrierY < sightY[at] ? DOWN : UP);
            } else if (battle.barrierY == sightY[at]) {
                // On the row the held direction is let go, and fire is held whenever burstState is
                // 0.
                GameHarness.release(battle, UP);
                if (battle.burstState == 0) {
                    GameHarness.hold(battle, '5');
                }
            }
            GameHarness.frames(1);
        }
        // Same end rule as level 1: state 1 with at least 50 kills, after which '5' opens level 3
        // and unlocks index 2.
        assertEquals(1, battle.state);
        assertTrue("killed " + battle.killed, battle.killed >= 50);
        GameHarness.press(battle, '5');
        assertEquals(3, battle.level);
        assertEquals(2, midlet.menuCanvas.lastUnlockedChapter);
    }

    @Test
    public void levelThreeShotWithLockedAngleAndPowerHitsTheFlagAndWins() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        // Index 2 unlocked lets playChapter reach chapter 3 with two DOWN presses.
        midlet.menuCanvas.lastUnlockedChapter = 2;
        BattleCanvas battle = GameHarness.playChapter(midlet, 2);
        assertEquals(3, battle.level);
        // The shot's angle 54 and power 15 hit only with the wind seed 1 gives, which playChapter
        // sets before the level opens.
        GameHarness.winLevelThree(battle);
        assertEquals(1, battle.state);
        assertEquals(0, battle.enemyState[0]);
        assertEquals(50, battle.totalScore);
        GameHarness.press(battle, '5');
        // After the last level '5' goes to screen 10 and FIRE to screen 13, the score prompt that
        // precedes name entry.
        assertEquals(10, GenghisKhan_N40.screen);
        GameHarness.press(midlet.menuCanvas, FIRE);
        assertEquals(13, GenghisKhan_N40.screen);
    }

    @Test
    public void healthGoneShowsGameOverThenTheFinalTallyThenTheScorePrompt() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        midlet.menuCanvas.lastUnlockedChapter = 2;
        BattleCanvas battle = GameHarness.playChapter(midlet, 2);
        // Seed 5 fixes the enemy's return fire for this run.
        battle.random = new Random(5);
        GameHarness.press(battle, '5');
        // Every shot is fired at once, short of the castle; the enemy shoots back on its turn
        for (int i = 0; midlet.display.getCurrent() == battle && i < 2000; i++) {
            // Fire is held twice only on the player's turn at frame 0; the loop ends once the
            // battle canvas is no longer shown, or after 2000 ticks.
            if (!battle.enemyTurn && battle.frame == 0) {
                GameHarness.hold(battle, '5');
                GameHarness.hold(battle, '5');
            }
            // tick is the same call the MIDlet's run loop makes for the battle canvas each 50 ms.
            GameHarness.tick(battle);
        }
        // Damage of 80 or more is the lost-health case; one more frame then shows the menu at
        // screen 9.
        assertTrue(battle.damage >= 80);
        GameHarness.frames(1);
        assertEquals(9, GenghisKhan_N40.screen);
        // Once a game has ended item 0 reads Play Again; from screen 9 FIRE goes to 555 and then
        // to the score prompt at 13.
        assertEquals("Play Again", midlet.menuCanvas.mainMenuItems[0]);
        GameHarness.press(midlet.menuCanvas, FIRE);
        assertEquals(555, GenghisKhan_N40.screen);
        GameHarness.press(midlet.menuCanvas, FIRE);
        assertEquals(13, GenghisKhan_N40.screen);
    }

    @Test
    public void pauseShowsPausedAndThePauseMenuItemsDoWhatTheySay() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        BattleCanvas battle = GameHarness.playChapter(midlet, 0);
        GameHarness.press(battle, '5');
        GameHarness.press(battle, '#');
        assertTrue(battle.paused);
        assertEquals(0x846A42, GameHarness.pixel(5, 64));
        // timing stays the same over five paused frames, so the clock stops while paused; the
        // right soft key then resumes play.
        int time = battle.timing;
        GameHarness.frames(5);
        assertEquals(time, battle.timing);
        GameHarness.press(battle, GameHarness.RIGHT_SOFT);
        assertFalse(battle.paused);
        // Pause menu: Continue
        GameHarness.press(battle, '*');
        // '*' opens the pause menu at screen 100 on the menu canvas; FIRE on its first item,
        // Continue, shows the same battle canvas again.
        assertEquals(100, GenghisKhan_N40.screen);
        GameHarness.press(menu, FIRE);
        assertSame(battle, midlet.display.getCurrent());
        // Main Menu, whose first item then reads Continue and resumes the same game
        GameHarness.frames(3);
        // timing is read before leaving, so the later check shows the clock runs on from where it
        // stopped rather than from 0.
        time = battle.timing;
        // The left soft key opens the same pause menu; its third item is Main Menu.
        GameHarness.press(battle, GameHarness.LEFT_SOFT);
        GameHarness.press(menu, DOWN, DOWN, FIRE);
        assertEquals(2, GenghisKhan_N40.screen);
        assertEquals("Continue", menu.mainMenuItems[0]);
        GameHarness.press(menu, FIRE);
        assertSame(battle, midlet.display.getCurrent());
        GameHarness.frames(1);
        assertTrue(battle.timing > time);
        // New Game goes back through the story
        GameHarness.press(battle, '*');
        GameHarness.press(menu, DOWN, FIRE);
        assertEquals(20, GenghisKhan_N40.screen);
        // timing back at 0 and gameInProgress false show New Game drops the paused game.
        assertEquals(0, battle.timing);
        assertFalse(menu.gameInProgress);
        // Exit
        GameHarness.press(menu, FIRE, FIRE);
        // Back in a level, '5' opens it and '*' brings up the pause menu again.
        GameHarness.press(battle, '5', '*');
        // UP from the first pause item lands on Exit, the last item, so this menu wraps as the
        // main menu does.
        GameHarness.press(menu, UP);
        // Held rather than pressed: press would paint a frame through the display the Exit screen
        // ends.
        GameHarness.hold(menu, FIRE);
        assertEquals(26, GenghisKhan_N40.screen);
        // Painting the Exit screen ends the MIDlet, and with it the display the harness uses
        menu.paint(GameHarness.screen.getGraphics());
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void playAgainAfterAGameEndsStartsAFreshGameThroughTheStory() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        BattleCanvas battle = GameHarness.playChapter(midlet, 0);
        GameHarness.press(battle, '5');
        // With no input, 2000 painted frames run the level 1 clock to its end.
        GameHarness.frames(2000);
        assertEquals(1, battle.state);
        assertTrue(battle.damage > 0);
        // Time out under 50 kills: Game Over, the score prompt, name entry, Top Score, the menu
        GameHarness.press(battle, '5');
        // Under 50 kills '5' goes to the Game Over screen 444 instead of level 2.
        assertEquals(444, GenghisKhan_N40.screen);
        GameHarness.press(menu, FIRE);
        assertEquals(13, GenghisKhan_N40.screen);
        // '#' on the score prompt leads to name entry with sendScore off, so commandAction shows
        // the menu at Top Score, screen 23, instead of the info form, and FIRE there returns to
        // screen 2.
        GameHarness.press(menu, '#');
        // commandAction puts ZED's score in slot 5, bubbles it up the local table and saves it.
        GameHarness.enterName(midlet, "ZED");
        GameHarness.press(menu, FIRE);
        assertEquals(2, GenghisKhan_N40.screen);
        assertEquals("Play Again", menu.mainMenuItems[0]);
        GameHarness.press(menu, FIRE);
        assertEquals(20, GenghisKhan_N40.screen);
        GameHarness.press(menu, FIRE, FIRE);
        assertSame(battle, midlet.display.getCurrent());
        assertEquals(1, battle.level);
        assertEquals(0, battle.damage);
        assertEquals(0, battle.killed);
        // 99 is level 1's starting clock, so the new game begins with time, damage and kills
        // reset.
        assertEquals(99, battle.timeRemaining);
    }
}

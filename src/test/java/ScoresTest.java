/*
 * Plays the game through the harness to a won level three worth 50 points and the score prompt,
 * then checks name entry, where the score lands in the top five, and that the table survives a
 * restart. winGame sets the menu canvas's names, scores and unlocked chapter before play, so each
 * test knows the table the win is ranked against.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Name entry, the local top five and the saved record. */
public class ScoresTest {
    private static final int FIRE = GameHarness.FIRE;

    /** Level 3 won for 50 points, then You Win and the score prompt. */
    private static GenghisKhan_N40 winGame(String[] names, int[] scores) {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        midlet.menuCanvas.playerNames = names;
        midlet.menuCanvas.highScores = scores;
        midlet.menuCanvas.lastUnlockedChapter = 2;
        BattleCanvas battle = GameHarness.playChapter(midlet, 2);
        GameHarness.winLevelThree(battle);
        GameHarness.press(battle, '5');
        GameHarness.press(midlet.menuCanvas, FIRE);
        // Screen 13 must be current after the '5' and FIRE presses, and each test starts from it.
        assertEquals(13, GenghisKhan_N40.screen);
        return midlet;
    }

    @Test
    public void aQualifyingScoreTakesItsPlaceInTheTopFive() {
        // 50 falls below 70 and above 40, so ZED takes third place and the later entries shift
        // down one, dropping "U" and 0 from the six slots.
        GenghisKhan_N40 midlet = winGame(new String[] {"P", "Q", "R", "S", "T", "U"}, new int[] {90, 70, 40, 20, 10, 0});
        MenuCanvas menu = midlet.menuCanvas;
        GameHarness.press(menu, '#');
        GameHarness.enterName(midlet, "ZED");
        assertSame(menu, midlet.display.getCurrent());
        assertEquals(23, GenghisKhan_N40.screen);
        assertArrayEquals(new String[] {"P", "Q", "ZED", "R", "S", "T"}, menu.playerNames);
        assertArrayEquals(new int[] {90, 70, 50, 40, 20, 10}, menu.highScores);
    }

    @Test
    public void noWithAScoreBelowTheFiveGoesBackToTheMenu() {
        // 50 is below the fifth score of 55, so '#' returns to menu screen 2 and the table is
        // unchanged.
        GenghisKhan_N40 midlet = winGame(new String[] {"P", "Q", "R", "S", "T", "U"}, new int[] {90, 80, 70, 60, 55, 0});
        GameHarness.press(midlet.menuCanvas, '#');
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
        assertEquals(2, GenghisKhan_N40.screen);
        assertEquals(55, midlet.menuCanvas.highScores[4]);
    }

    @Test
    public void theTableAndUnlockedChaptersAreReadBackWhenTheGameStartsAgain() {
        // With every score zero, 50 ranks first and the rest shift down one.
        GenghisKhan_N40 midlet = winGame(new String[] {"A", "B", "C", "D", "E", "F"}, new int[] {0, 0, 0, 0, 0, 0});
        GameHarness.press(midlet.menuCanvas, '#');
        GameHarness.enterName(midlet, "ZED");
        // Leave by the menu's Exit, then start again
        GameHarness.press(midlet.menuCanvas, FIRE, GameHarness.UP);
        GameHarness.hold(midlet.menuCanvas, FIRE);
        midlet.menuCanvas.paint(GameHarness.screen.getGraphics());
        GenghisKhan_N40 again = GameHarness.restart();
        assertArrayEquals(new String[] {"ZED", "A", "B", "C", "D", "E"}, again.menuCanvas.playerNames);
        assertArrayEquals(new int[] {50, 0, 0, 0, 0, 0}, again.menuCanvas.highScores);
        // Chapter 2 was set before play and is expected back after restart.
        assertEquals(2, again.menuCanvas.lastUnlockedChapter);
    }
}

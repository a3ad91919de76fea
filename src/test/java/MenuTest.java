/*
 * Checks the loading bar, the intro and the main menu and the screens it opens, pressing keys and
 * painting frames through GameHarness. Results are read from the static screen number, MenuCanvas
 * fields and pixels of the harness's 128 by 128 image.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start and the main menu, driven through the real MIDlet. */
public class MenuTest {
    /**
     * Colours as GameHarness.pixel returns them, with alpha masked off.
     */
    private static final int RED = 0xFF0000, WHITE = 0xFFFFFF;

    @Test
    public void startFillsTheLoadingBarThenIntroThenFireOpensTheMenu() {
        GenghisKhan_N40 midlet = GameHarness.start();
        // The loop may have painted a frame or two before the harness stopped it
        midlet.menuCanvas.loadProgress = 0;
        // Ten frames fill half the bar: 50 of its 100 px from x 14 end at x 64, so x 60 is red and
        // x 70 still white; ten more reach the intro, screen 1, which is why startAtMenu paints
        // 20.
        GameHarness.frames(10);
        // Half the 100 px bar, which starts at x 14 and y 113, is filled
        assertEquals(RED, GameHarness.pixel(60, 116));
        assertEquals(WHITE, GameHarness.pixel(70, 116));
        assertEquals(0, GenghisKhan_N40.screen);
        GameHarness.frames(10);
        assertEquals(1, GenghisKhan_N40.screen);
        GameHarness.press(midlet.menuCanvas, GameHarness.FIRE);
        assertEquals(2, GenghisKhan_N40.screen);
    }

    @Test
    public void menuMovesOverSevenItemsWrapsAtBothEndsAndFireOpensTheItem() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        // Six '8' presses from item 0 reach item 6, the last of seven; DOWN then wraps to 0 and
        // '2' wraps back to 6, and two UPs land on item 4, screen 24.
        GameHarness.press(menu, '8', '8', '8', '8', '8', '8');
        assertEquals(6, menu.menuSelection);
        GameHarness.press(menu, GameHarness.DOWN);
        assertEquals(0, menu.menuSelection);
        GameHarness.press(menu, '2');
        assertEquals(6, menu.menuSelection);
        GameHarness.press(menu, GameHarness.UP, GameHarness.UP, GameHarness.FIRE);
        assertEquals(24, GenghisKhan_N40.screen);
    }

    @Test
    public void fireOnTheThirdItemFlipsTheSoundLabel() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        // Item 2 flips its label each time and stays on screen 2.
        GameHarness.press(midlet.menuCanvas, '8', '8', GameHarness.FIRE);
        assertEquals("Sound Off", midlet.menuCanvas.mainMenuItems[2]);
        assertEquals(2, GenghisKhan_N40.screen);
        GameHarness.press(midlet.menuCanvas, GameHarness.FIRE);
        assertEquals("Sound On", midlet.menuCanvas.mainMenuItems[2]);
    }

    @Test
    public void instructionsListOpensEachTutorialWhosePagesTurnAndFireReturns() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        GameHarness.press(menu, '8', GameHarness.FIRE);
        assertEquals(21, GenghisKhan_N40.screen);
        // UP from the first tutorial wraps to index 2, the last of three; two DOWNs wrap through 0
        // to index 1, which FIRE opens as screen 211 with two pages.
        GameHarness.press(menu, GameHarness.UP);
        assertEquals(2, menu.tutorialSelection);
        GameHarness.press(menu, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
        assertEquals(211, GenghisKhan_N40.screen);
        assertEquals(2, menu.pageCount);
        // pageIndex stops at pageCount, so the second DOWN leaves it at 2.
        GameHarness.press(menu, GameHarness.DOWN, GameHarness.DOWN);
        assertEquals(2, menu.pageIndex);
        GameHarness.press(menu, GameHarness.UP);
        assertEquals(1, menu.pageIndex);
        GameHarness.press(menu, GameHarness.FIRE);
        assertEquals(2, GenghisKhan_N40.screen);
    }

    @Test
    public void aboutIsPagedAndFireReturns() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        // Two '2' presses wrap from item 0 to item 5, which opens About at screen 25.
        GameHarness.press(menu, '2', '2', GameHarness.FIRE);
        assertEquals(25, GenghisKhan_N40.screen);
        GameHarness.press(menu, GameHarness.DOWN);
        assertEquals(2, menu.pageIndex);
        GameHarness.press(menu, GameHarness.FIRE);
        assertEquals(2, GenghisKhan_N40.screen);
    }

    @Test
    public void topScoreShowsTheLocalFiveAndFireReturns() {
        GenghisKhan_N40 midlet = GameHarness.startAtMenu();
        MenuCanvas menu = midlet.menuCanvas;
        // Three '8' presses reach item 3, the local Top Score table at screen 23.
        GameHarness.press(menu, '8', '8', '8', GameHarness.FIRE);
        assertEquals(23, GenghisKhan_N40.screen);
        // The table is drawn over the menu background
        assertEquals(0x000000, GameHarness.pixel(64, 52));
        GameHarness.press(menu, GameHarness.FIRE);
        assertEquals(2, GenghisKhan_N40.screen);
    }
}

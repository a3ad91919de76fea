import static org.junit.Assert.assertSame;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless launcher and stops its game loop. The tests
 * then press keys and paint frames themselves, on the display's event thread, as the phone does.
 */
final class GameHarness {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Image screen;
    static GenghisKhan_N40 current;

    static GenghisKhan_N40 start(String... extra) {
        String[] args = {"--rms", "memory", "--resizableDevice", "128", "128", "--appclassloader", "system"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "GenghisKhan_N40";
        Headless.main(all);
        return started();
    }

    /** Starts the MIDlet again in the same emulator, on the same record store. */
    static GenghisKhan_N40 restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    private static GenghisKhan_N40 started() {
        current = (GenghisKhan_N40) MIDletBridge.getCurrentMIDlet();
        current.pauseApp();
        screen = Image.createImage(128, 128);
        onDisplay(() -> { });
        return current;
    }

    /**
     * Runs the action on the display's event thread, then lets the display finish what it set off
     * (a screen switch shows the new screen and paints it).
     */
    static void onDisplay(Runnable action) {
        Throwable[] failure = new Throwable[1];
        for (int round = 0; round < 3; round++) {
            Runnable step = round == 0 ? action : () -> { };
            CountDownLatch done = new CountDownLatch(1);
            current.display.callSerially(() -> {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Paints frames of whatever screen is shown. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            onDisplay(() -> {
                Displayable shown = current.display.getCurrent();
                if (shown instanceof MenuCanvas) {
                    ((MenuCanvas) shown).paint(screen.getGraphics());
                } else if (shown instanceof BattleCanvas) {
                    ((BattleCanvas) shown).paint(screen.getGraphics());
                }
            });
        }
    }

    /** Each key is followed by one frame of the screen then shown. */
    static void press(Canvas canvas, int... keys) {
        for (int key : keys) {
            hold(canvas, key);
            frames(1);
        }
    }

    /** A key pressed and left down, with no frame after it. */
    static void hold(Canvas canvas, int key) {
        if (canvas instanceof BattleCanvas) {
            onDisplay(() -> ((BattleCanvas) canvas).keyPressed(key));
        } else if (canvas instanceof ScorecardCanvas) {
            onDisplay(() -> ((ScorecardCanvas) canvas).keyPressed(key));
        } else {
            onDisplay(() -> ((MenuCanvas) canvas).keyPressed(key));
        }
    }

    static void release(BattleCanvas battle, int key) {
        onDisplay(() -> battle.keyReleased(key));
    }

    /** The game loop's step: tick asks for a frame, which the emulator paints after it. */
    static void tick(BattleCanvas battle) {
        onDisplay(battle::tick);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** From the start to the main menu: the loading bar fills, then fire on the intro. */
    static GenghisKhan_N40 startAtMenu() {
        GenghisKhan_N40 midlet = start();
        frames(20);
        press(midlet.menuCanvas, FIRE);
        return midlet;
    }

    /**
     * Level 3's first shot, at angle 54 and power 15, hits the flag with the wind of 3 to the right
     * that playChapter's seed gives (in calm it falls short); the results then show.
     */
    static void winLevelThree(BattleCanvas battle) {
        // The angle swings up by 3 a frame from 45, the power by 1 from 10
        press(battle, '5');
        frames(2);
        press(battle, '5');
        frames(4);
        press(battle, '5');
        for (int i = 0; battle.state == 0 && i < 200; i++) {
            tick(battle);
        }
    }

    /** Name entry done with OK. */
    static void enterName(GenghisKhan_N40 midlet, String name) {
        assertSame(midlet.nameEntry, midlet.display.getCurrent());
        midlet.nameEntry.setString(name);
        onDisplay(() -> midlet.commandAction(null, midlet.nameEntry));
    }

    /** From the main menu through the story and chapter select into the given chapter (0-2). */
    static BattleCanvas playChapter(GenghisKhan_N40 midlet, int chapter) {
        press(midlet.menuCanvas, FIRE, FIRE);
        for (int i = 0; i < chapter; i++) {
            press(midlet.menuCanvas, DOWN);
        }
        // Level 3 draws its wind from random: seed 1 gives 3 to the right
        midlet.battleCanvas.random = new Random(1);
        press(midlet.menuCanvas, FIRE);
        return midlet.battleCanvas;
    }
}

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless launcher, stops its game loop, and lets the
 * tests press keys and paint frames themselves.
 */
final class GameHarness {
    static Image SCREEN;

    static GenghisKhan_N40 start(String... extra) {
        String[] args = {"--rms", "memory", "--resizableDevice", "128", "128", "--appclassloader", "system"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "GenghisKhan_N40";
        Headless.main(all);
        GenghisKhan_N40 midlet = (GenghisKhan_N40) MIDletBridge.getCurrentMIDlet();
        midlet.pauseApp();
        SCREEN = Image.createImage(128, 128);
        return midlet;
    }

    static void paint(MenuCanvas canvas, int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.paint(SCREEN.getGraphics());
        }
    }

    static void paint(BattleCanvas canvas, int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.paint(SCREEN.getGraphics());
        }
    }

    /** Each key is followed by one painted frame, as on the phone. */
    static void press(MenuCanvas canvas, int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            paint(canvas, 1);
        }
    }

    static void press(BattleCanvas canvas, int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            paint(canvas, 1);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        SCREEN.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** From the start to the main menu: the loading bar fills, then fire on the intro. */
    static GenghisKhan_N40 startAtMenu() {
        GenghisKhan_N40 midlet = start();
        paint(midlet.menuCanvas, 20);
        press(midlet.menuCanvas, FIRE);
        return midlet;
    }

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
}

/*
 * Runs the MIDlet against a local HTTP score server from ScoreServer, whose address reaches the
 * MIDlet through the Score-Server-URL line of a JAD written for the run. It checks the score
 * posted after name entry and the ranked page the scorecard fetches, and the scorecard's message
 * when nothing answers. Answers arrive on the MIDlet's own threads, so the tests poll the fields
 * those threads set instead of painting frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Score submission and the global scorecard, with the stand-in server. */
public class GlobalScorecardTest {
    private static final int FIRE = GameHarness.FIRE;

    /** Starts the MIDlet with a JAD whose score server URL is on this machine at the port. */
    private static GenghisKhan_N40 startWithServerAt(int port) throws IOException {
        // FileWriter truncates the file, so each run writes a fresh JAD under target before
        // GameHarness.start passes it with --propertiesjad.
        File jad = new File("target/test.jad");
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-Name: Genghis Khan\nScore-Server-URL: http://localhost:" + port + "/\n");
        }
        GenghisKhan_N40 midlet = GameHarness.start("--propertiesjad", jad.getPath());
        GameHarness.frames(20);
        GameHarness.press(midlet.menuCanvas, FIRE);
        return midlet;
    }

    /** The server's answer comes on a thread of the MIDlet's own. */
    private static void awaitAnswer(BooleanSupplier answered) throws InterruptedException {
        // Polls every 20 ms up to 500 times, about ten seconds, then asserts so a missing answer
        // fails the test.
        for (int i = 0; !answered.getAsBoolean() && i < 500; i++) {
            Thread.sleep(20);
        }
        assertTrue(answered.getAsBoolean());
    }

    private static void openGlobalScorecard(GenghisKhan_N40 midlet) {
        // Four '8' presses reach main menu item 4, screen 24; '*' there shows the scorecard
        // canvas, whose showNotify starts the page fetch.
        GameHarness.press(midlet.menuCanvas, '8', '8', '8', '8', FIRE);
        assertEquals(24, GenghisKhan_N40.screen);
        GameHarness.press(midlet.menuCanvas, '*');
        assertSame(midlet.scorecardCanvas, midlet.display.getCurrent());
        assertEquals(1, midlet.scorecardCanvas.page);
    }

    @Test
    public void aScoreSentAfterNameEntryComesBackRankedOnPageOne() throws Exception {
        // Port 0 lets the system choose a free port, read back from the server's address.
        HttpServer server = ScoreServer.start(0);
        int port = server.getAddress().getPort();
        // Posts ACE 90 in the same name, newline, score body commandAction sends, so the board
        // already holds one score before the MIDlet plays.
        HttpURLConnection earlier = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        earlier.setDoOutput(true);
        try (OutputStream out = earlier.getOutputStream()) {
            out.write("ACE\n90".getBytes("UTF-8"));
        }
        assertEquals(200, earlier.getResponseCode());
        GenghisKhan_N40 midlet = startWithServerAt(port);
        midlet.menuCanvas.lastUnlockedChapter = 2;
        BattleCanvas battle = GameHarness.playChapter(midlet, 2);
        GameHarness.winLevelThree(battle);
        GameHarness.press(battle, '5');
        // FIRE leaves screen 10 for the prompt at 13, and '*' there turns sending on before name
        // entry.
        GameHarness.press(midlet.menuCanvas, FIRE, '*');
        GameHarness.enterName(midlet, "ZED");
        assertSame(midlet.infoForm, midlet.display.getCurrent());
        // Item 0 is "Sending score..."; the sending thread's deleteAll and append put a new item
        // there, so a changed object at index 0 marks the answer.
        StringItem answer = (StringItem) midlet.infoForm.get(0);
        awaitAnswer(() -> answer != midlet.infoForm.get(0));
        assertEquals("Ranked 2 of 2", ((StringItem) midlet.infoForm.get(0)).getText());
        GameHarness.onDisplay(() -> midlet.commandAction(null, midlet.infoForm));
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
        GameHarness.press(midlet.menuCanvas, FIRE);
        openGlobalScorecard(midlet);
        // status becomes null only when a page arrives holding at least one line; each line reads
        // rank, name and score.
        awaitAnswer(() -> midlet.scorecardCanvas.status == null);
        assertArrayEquals(new String[] {"1. ACE 90", "2. ZED 50"}, midlet.scorecardCanvas.lines);
        // Held rather than pressed, since frames paints only the menu and battle canvases; '#'
        // returns to the menu at screen 2.
        GameHarness.hold(midlet.scorecardCanvas, '#');
        assertEquals(2, GenghisKhan_N40.screen);
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
        server.stop(0);
    }

    @Test
    public void theScorecardSaysSoWhenNoServerListens() throws Exception {
        int port;
        // Closing the socket frees the port it was given, so the connection askServer opens there
        // fails and it returns null.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GenghisKhan_N40 midlet = startWithServerAt(port);
        openGlobalScorecard(midlet);
        awaitAnswer(() -> !"Loading...".equals(midlet.scorecardCanvas.status));
        assertEquals("Server not reached", midlet.scorecardCanvas.status);
    }
}

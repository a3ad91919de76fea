import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It builds both canvases, shows the menu canvas at screen 0 and runs the game loop
 * that advances whichever canvas is shown.
 */
public class GenghisKhan_N40 extends MIDlet implements Runnable, CommandListener
{
	// Picks what the menu canvas paints; the battle canvas sets it before handing back
	static int screen;
	Display display;
	MenuCanvas menuCanvas;
	BattleCanvas battleCanvas;
	Font font, loadingFont;
	int canvasWidth, canvasHeight;
	TextBox nameEntry;
	ScorecardCanvas scorecardCanvas;
	Form infoForm;
	String saveData;
	private volatile Thread loop;

	public void startApp()
	{
		// A resume after pauseApp only restarts the loop
		if(display == null)
		{
			display = Display.getDisplay(this);
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			menuCanvas = new MenuCanvas(this);
			canvasWidth = menuCanvas.getWidth();
			canvasHeight = menuCanvas.getHeight();
			battleCanvas = new BattleCanvas(this);
			scorecardCanvas = new ScorecardCanvas(this);
			nameEntry = new TextBox("Enter your name", "", 10, TextField.ANY);
			nameEntry.addCommand(new Command("OK", Command.OK, 1));
			nameEntry.setCommandListener(this);
			infoForm = new Form("Global Scorecard");
			infoForm.addCommand(new Command("OK", Command.OK, 1));
			infoForm.setCommandListener(this);
			// The saved top five and unlocked chapters
			try
			{
				RecordStore store = RecordStore.openRecordStore("GenghisKhan", true);
				if(store.getNumRecords() > 0)
					menuCanvas.parseSaveData(new String(store.getRecord(1), "UTF-8"));
				store.closeRecordStore();
				if(saveData != null)
					menuCanvas.lastUnlockedChapter = Integer.parseInt(saveData);
			}
			catch (Exception ex) { ex.printStackTrace(); }	// print error if any
			screen = 0;
			display.setCurrent(menuCanvas);
		}
		loop = new Thread(this);
		loop.start();
	}
	public void pauseApp()
	{
		loop = null;
	}
	public void destroyApp(boolean unconditional)
	{
		loop = null;
	}
	// Game loop: about 20 frames a second for whichever canvas is shown
	public void run()
	{
		while(loop == Thread.currentThread())
		{
			if(display.getCurrent() == menuCanvas)
				menuCanvas.advanceFrame();
			else if(display.getCurrent() == battleCanvas)
				battleCanvas.tick();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ex) { }
		}
	}
	/**
	 * OK on the score server's answer returns to the menu. OK on name entry puts the finished
	 * game's score in slot 5 and moves it up past every score it reaches, so the table stays
	 * highest first; after a Yes the score also goes to the score server. Then the top score screen
	 * shows.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if(displayable == infoForm)
		{
			display.setCurrent(menuCanvas);
			return;
		}
		final String entry = nameEntry.getString() + "\n" + battleCanvas.totalScore;
		menuCanvas.playerNames[5] = nameEntry.getString();
		menuCanvas.highScores[5] = battleCanvas.totalScore;
		for(int i = 5; i > 0 && menuCanvas.highScores[i] >= menuCanvas.highScores[i-1]; i--)
		{
			String name = menuCanvas.playerNames[i];
			menuCanvas.playerNames[i] = menuCanvas.playerNames[i-1];
			menuCanvas.playerNames[i-1] = name;
			int score = menuCanvas.highScores[i];
			menuCanvas.highScores[i] = menuCanvas.highScores[i-1];
			menuCanvas.highScores[i-1] = score;
		}
		saveProgress();
		screen = 23;
		if(!menuCanvas.sendScore)
		{
			display.setCurrent(menuCanvas);
			return;
		}
		infoForm.deleteAll();
		infoForm.append("Sending score...");
		display.setCurrent(infoForm);
		new Thread()
		{
			public void run()
			{
				String answer = askServer("", entry);
				infoForm.deleteAll();
				infoForm.append(answer != null ? answer : "Sending failed");
			}
		}.start();
	}
	/**
	 * Sends a request to the score server, whose URL is the JAD's Score-Server-URL, posting the
	 * body when there is one. Returns its answer, or null when it can't be reached.
	 */
	String askServer(String query, String body)
	{
		HttpConnection connection = null;
		try
		{
			connection = (HttpConnection) Connector.open(getAppProperty("Score-Server-URL") + query);
			if(body != null)
			{
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if(connection.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for(int b = in.read(); b != -1; b = in.read())
				answer.write(b);
			in.close();
			return new String(answer.toByteArray(), "UTF-8");
		}
		catch (Exception ex)
		{
			return null;
		}
		finally
		{
			try
			{
				if(connection != null)
					connection.close();
			}
			catch (Exception ex) { }
		}
	}
	// Writes the six names and scores and the unlocked chapters as the one record parseSaveData reads
	void saveProgress()
	{
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < 6; i++)
			text.append(menuCanvas.playerNames[i]).append("@/*~^()!#%&$".charAt(2*i)).append(menuCanvas.highScores[i]).append("@/*~^()!#%&$".charAt(2*i+1));
		text.append(menuCanvas.lastUnlockedChapter);
		try
		{
			byte[] data = text.toString().getBytes("UTF-8");
			RecordStore store = RecordStore.openRecordStore("GenghisKhan", true);
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception ex) { ex.printStackTrace(); }	// print error if any
	}
}

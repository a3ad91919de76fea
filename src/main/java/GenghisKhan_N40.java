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
	TextBox confirmScreen;
	HelpForm helpForm;
	Form infoForm;
	String saveData;
	private Thread loop;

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
			helpForm = new HelpForm();
			confirmScreen = new TextBox("Enter your name", "", 10, TextField.ANY);
			confirmScreen.addCommand(new Command("OK", Command.OK, 1));
			confirmScreen.setCommandListener(this);
			// The saved top five and unlocked chapters
			try
			{
				RecordStore store = RecordStore.openRecordStore("GenghisKhan", true);
				if(store.getNumRecords() > 0)
					menuCanvas.parseSaveData(new String(store.getRecord(1), "UTF-8"));
				store.closeRecordStore();
				if(saveData != null)
					menuCanvas.optionCount = Integer.parseInt(saveData);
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
	 * Name entry done: the finished game's score takes slot 5 and moves up past every score it
	 * reaches, so the table stays highest first, then the top score screen shows.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		menuCanvas.playerNames[5] = confirmScreen.getString();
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
		display.setCurrent(menuCanvas);
	}
	// Writes the six names and scores and the unlocked chapters as the one record parseSaveData reads
	void saveProgress()
	{
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < 6; i++)
			text.append(menuCanvas.playerNames[i]).append("@/*~^()!#%&$".charAt(2*i)).append(menuCanvas.highScores[i]).append("@/*~^()!#%&$".charAt(2*i+1));
		text.append(menuCanvas.optionCount);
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

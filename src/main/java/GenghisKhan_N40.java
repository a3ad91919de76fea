import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds both canvases, shows the menu canvas at screen 0 and runs the game loop
 * that advances whichever canvas is shown.
 */
public class GenghisKhan_N40 extends MIDlet implements Runnable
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
	void saveProgress()
	{
	}
}

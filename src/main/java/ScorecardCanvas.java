import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The global scorecard. Each time it is shown, or its page turns, it asks the score server for
 * that page on a thread of its own and draws the ranked lines it gets back.
 */
final class ScorecardCanvas extends FullCanvas implements Runnable
{
	GenghisKhan_N40 midlet;
	int page;
	String lines[] = {};
	String status;
	public ScorecardCanvas(GenghisKhan_N40 midlet)
	{
		this.midlet = midlet;
	}
	protected void showNotify()
	{
		fetchPage();
	}
	private void fetchPage()
	{
		status = "Loading...";
		lines = new String[0];
		repaint();
		new Thread(this).start();
	}
	public void run()
	{
		int asked = page;
		String answer = midlet.askServer("?page=" + asked, null);
		if(asked != page) // a newer page was asked for meanwhile
			return;
		if(answer == null)
			status = "Server not reached";
		else
		{
			Vector found = new Vector();
			for(int start = 0, end; start < answer.length(); start = end + 1)
			{
				end = answer.indexOf('\n', start);
				if(end == -1)
					end = answer.length();
				found.addElement(answer.substring(start, end));
			}
			String text[] = new String[found.size()];
			found.copyInto(text);
			lines = text;
			status = text.length == 0 ? "No scores" : null;
		}
		repaint();
	}
	public void paint(Graphics graphics)
	{
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);
		TextUtil.drawText(graphics, "Global Scorecard", midlet.canvasWidth/2, 5, Graphics.TOP | Graphics.LEFT);
		TextUtil.drawText(graphics, "Page " + page, midlet.canvasWidth/2, 15, Graphics.TOP | Graphics.LEFT);
		if(status != null)
			TextUtil.drawText(graphics, status, midlet.canvasWidth/2, midlet.canvasHeight/2, Graphics.TOP | Graphics.LEFT);
		for(int i = 0; i < lines.length; i++)
			TextUtil.drawText(graphics, lines[i], 5, 28 + i*10, 0);
		TextUtil.drawText(graphics, "Back(#)", midlet.canvasWidth-25, midlet.canvasHeight-15, Graphics.TOP | Graphics.LEFT);
	}
	public void keyPressed(int keyCode)
	{
		switch(keyCode)
		{
		case -2: // Down joystick
		case KEY_NUM8:
			page++;
			fetchPage();
			break;
		case -1: // Up joystick
		case KEY_NUM2:
			if(page > 1)
			{
				page--;
				fetchPage();
			}
			break;
		case -7: // Right soft key
		case KEY_POUND:
			GenghisKhan_N40.screen = 2;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;
		}
	}
}

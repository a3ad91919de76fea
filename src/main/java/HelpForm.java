import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The global scorecard screen, opened on its first page from the menu.
 */
final class HelpForm extends FullCanvas
{
	int page;
	public void paint(Graphics graphics)
	{
	}
}

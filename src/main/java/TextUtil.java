import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font text drawer. A font strip holds ASCII 32-126 in one row of fixed cells; the '{'
 * and '}' cells are the up and down arrows the menus draw.
 */
final class TextUtil
{
	static Image plainImage, highlightImage;
	static
	{
		try
		{
			plainImage = Image.createImage( "/font.png" );
			highlightImage = Image.createImage( "/fonth.png" );
		}
		catch (Exception ex) { ex.printStackTrace(); }	// print error if any
	}
	// Draws with the plain strip and no extra spacing
	static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		drawText(g, text, x, y, anchor, 0, plainImage);
	}
	/**
	 * Anchor 0 puts the left edge at x; any other anchor centres the text on x. Each character is
	 * its strip cell, shown through a clip that is restored afterwards.
	 */
	static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, Image font)
	{
		int cellWidth = font.getWidth() / 95;
		int cellHeight = font.getHeight();
		int step = cellWidth + spacing;
		if(anchor != 0)
			x -= (text.length() * step - spacing) / 2;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for(int i = 0; i < text.length(); i++)
		{
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.clipRect(x + i * step, y, cellWidth, cellHeight);
			g.drawImage(font, x + i * step - (text.charAt(i) - 32) * cellWidth, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}

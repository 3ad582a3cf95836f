/*
 * A focusable element that paints its label and, below it, an optional image, then returns the
 * painted height for layout. The fire key, or 5 under digit navigation, sends defaultCommand to
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with its label above it. Select (5 when DisplayManager.isDigitNavigation()) fires the default
 * command.
 */
public final class IconTextItem extends Widget
{
	private Image image;
	private StringItem label;
	private ScreenTheme theme;

	public IconTextItem(String label, Image image, int layout, int appearance)
	{
		super(label);
		this.image = image;
		this.label = new StringItem(label);
		theme = DisplayManager.getTheme();
	}

	public final void setContent(Image image)
	{
		this.image = image;
	}

	final int paintItem(Graphics g, int x, int y, int w, int h, boolean focused)
	{
		// The label is painted unfocused; its returned height places the image 2 pixels below it.
		int height = label.paintItem(g, x + 1, y + 2, w, h, false);
		if (image != null)
		{
			TextDraw.drawImage(g, image, x + 3, y + 2 + height, Graphics.TOP | Graphics.LEFT);
			height += image.getHeight() + 2;
		}
		if (focused)
		{
			g.setColor(theme.colorText);
			// The two rectangles extend 5 pixels past the returned height so they enclose both
			// label and image.
			g.drawRect(x, y, w - 1, height + 5);
			g.drawRect(x + 1, y + 1, w - 3, height + 3);
		}
		return height;
	}

	final void keyPressed(int key)
	{
		if (listener != null && (key == DisplayManager.keyCodeFire || DisplayManager.isDigitNavigation() && key == Canvas.KEY_NUM5))
			listener.commandAction(defaultCommand, this);
	}

	final int getExtraHeight()
	{
		return 0;
	}

	final String getTypeName()
	{
		return "ImageItem";
	}
}

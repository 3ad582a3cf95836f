/*
 * Static wrappers over Graphics that skip the draw when the string or image is null, plus a shared
 * gradient flag and an RGB inverter; drawString only forwards to drawText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers of the toolkit. enabled switches the gradient on equal colours.
 */
public final class TextDraw
{
	/**
	 * Static, so setEnabled changes it for every caller at once.
	 */
	public static boolean enabled = true;

	public static void setEnabled(boolean on)
	{
		enabled = on;
	}

	public static boolean isGradientSupported()
	{
		return enabled;
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		if (s != null)
			g.drawString(s, x, y, anchor);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		drawText(g, s, x, y, anchor);
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		if (img != null)
			g.drawImage(img, x, y, anchor);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	/** The RGB inverse, alpha kept. */
	public static int contrastColor(int color)
	{
		// For 0x80123456 the alpha byte 0x80 stays and 0x123456 flips to 0xEDCBA9, giving
		// 0x80EDCBA9.
		return (color & 0xFF000000) | (~color & 0xFFFFFF);
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An alert: its text in a box over a snapshot of the screen it was opened from. OK_COMMAND goes
 * on the left soft key.
 */
public class TextDialog extends MenuScreen
{
	public static ScreenCommand OK_COMMAND = new ScreenCommand("OK", 1);

	private StringItem text;
	private Image snapshot;
	private int type;
	private int boxHeight;

	public TextDialog(String title, String text, int type)
	{
		setTitle(title);
		this.text = new StringItem(text);
		this.type = type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/** snapshot is the screen that the alert covers; back is that screen. */
	public void setTransition(Image snapshot, MenuScreen back)
	{
		this.snapshot = snapshot;
	}

	void drawContent(Graphics g, int clipW, int clipH)
	{
		if (snapshot != null)
			g.drawImage(snapshot, 0, -softkeyHeight, Graphics.TOP | Graphics.LEFT);
		int w = canvasWidth - 16;
		int y = (contentHeight - boxHeight) / 2;
		theme.fillGradient(g, 8, y, w, boxHeight, true, ScreenTheme.colorBackgroundStart, ScreenTheme.colorBackgroundEnd);
		g.setColor(theme.colorText);
		g.drawRect(8, y, w, boxHeight);
		boxHeight = text.paintItem(g, 12, y + 4, w - 8, contentHeight, false) + 8;
	}

	void onKey(int key)
	{
	}

	void onUpdate()
	{
	}

	void onShow()
	{
	}

	void onHide()
	{
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form: a column of Widgets under the title bar. Up and down move the focus (2 and 8 when
 * DisplayManager.isDigitNavigation()), and the view scrolls to keep the focused item in sight. Other keys
 * go to the focused item.
 */
public class ConsoleScreen extends MenuScreen
{
	private Vector items = new Vector();
	private int focus = 0;
	private int scrollY = 0;
	private int[] tops = new int[0];
	private int[] heights = new int[0];

	public ConsoleScreen(String title)
	{
		setTitle(title);
	}

	public void append(String text)
	{
		append(new StringItem(text));
	}

	public void append(Image image)
	{
		append(new IconTextItem("", image, 0, 0));
	}

	public void append(Widget item)
	{
		items.addElement(item);
	}

	/** Replaces the item at index. */
	public void setItem(int index, Widget item)
	{
		items.setElementAt(item, index);
	}

	public int size()
	{
		return items.size();
	}

	public void deleteAll()
	{
		items.removeAllElements();
		focus = 0;
		scrollY = 0;
	}

	void drawContent(Graphics g, int clipW, int clipH)
	{
		int n = items.size();
		if (focus >= n)
			focus = Math.max(0, n - 1);
		int[] t = new int[n];
		int[] h = new int[n];
		int y = 2;
		for (int i = 0; i < n; i++)
		{
			Widget w = (Widget) items.elementAt(i);
			t[i] = y;
			int ih = w.paintItem(g, 2, y - scrollY, canvasWidth - 6, contentHeight, i == focus);
			if (ih > 0)
				ih += w.getExtraHeight() + 8;
			h[i] = ih;
			y += ih;
		}
		tops = t;
		heights = h;
	}

	void onKey(int key)
	{
		int n = items.size();
		if (n == 0)
			return;
		boolean down = key == DisplayManager.keyCodeDown || DisplayManager.isDigitNavigation() && key == KEY_NUM8;
		boolean up = key == DisplayManager.keyCodeUp || DisplayManager.isDigitNavigation() && key == KEY_NUM2;
		Widget w = (Widget) items.elementAt(focus);
		if (!up && !down)
		{
			w.keyPressed(key);
			return;
		}
		if (w instanceof ChoiceGroup)
		{
			// A list-type group moves its own focus first and hands on at its ends.
			ChoiceGroup cg = (ChoiceGroup) w;
			int before = cg.getSelectedIndex();
			cg.keyPressed(key);
			if (cg.getSelectedIndex() != before)
				return;
		}
		int step = theme.smallLineHeight;
		int old = focus;
		if (down)
		{
			// A focused item taller than the view scrolls before the focus moves on.
			if (focus < tops.length && tops[focus] + heights[focus] > scrollY + contentHeight)
				scrollY += step;
			else if (focus < n - 1)
				focus++;
		} else
		{
			if (focus < tops.length && tops[focus] < scrollY)
				scrollY = Math.max(0, scrollY - step);
			else if (focus > 0)
				focus--;
		}
		// Brings the newly focused item into view, using the positions of the last paint.
		if (focus != old && focus < tops.length)
		{
			if (tops[focus] < scrollY || heights[focus] > contentHeight && tops[focus] > scrollY + contentHeight)
				scrollY = tops[focus];
			else if (tops[focus] + heights[focus] > scrollY + contentHeight && heights[focus] <= contentHeight)
				scrollY = tops[focus] + heights[focus] - contentHeight;
		}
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

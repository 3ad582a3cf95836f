/*
 * Keeps a menu's texts and icons in two parallel Vectors and copies them into an ItemList after
 * each append or clear. The ItemList paints the rows and moves the selection on key presses, and a
 * select goes to the listener through the shared selectCommand.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list screen drawn by ItemList. Up and down move the selection (2 and 8 when
 * DisplayManager.isDigitNavigation()); select (5) sends selectCommand to the listener.
 */
public class MainMenu extends MenuScreen
{
	/**
	 * One instance is shared by every MainMenu, so a listener tells menus apart by the screen
	 * argument, not by the command.
	 */
	public static ScreenCommand selectCommand = new ScreenCommand("", 3);

	/**
	 * Parallel to images: index i of both is row i, and a null icon is still added so that the
	 * indices stay aligned.
	 */
	private Vector strings = new Vector();
	private Vector images = new Vector();
	private ItemList list;

	public MainMenu(String title, int type)
	{
		setTitle(title);
		list = new ItemList(null, null, canvasWidth, contentHeight);
	}

	public MainMenu(String title, int type, String[] items, Image[] icons)
	{
		this(title, type);
		// When icons is null or shorter than items, the remaining rows get no icon.
		for (int i = 0; items != null && i < items.length; i++)
			append(items[i], icons != null && i < icons.length ? icons[i] : null);
	}

	public void append(String text, Image icon)
	{
		strings.addElement(text);
		images.addElement(icon);
		update();
	}

	/** Removes the rows and keeps the commands. */
	public void clear()
	{
		strings.removeAllElements();
		images.removeAllElements();
		update();
	}

	public int getSelectedIndex()
	{
		// With no rows this returns -1, whatever index the list still holds.
		return strings.size() == 0 ? -1 : list.getSelectedIndex();
	}

	public String getString(int index)
	{
		return (String) strings.elementAt(index);
	}

	private void update()
	{
		// Each change rebuilds the list's arrays from both Vectors, so appending n rows one by one
		// copies about n squared elements.
		String[] s = new String[strings.size()];
		Image[] im = new Image[s.length];
		strings.copyInto(s);
		images.copyInto(im);
		list.setItems(s, im);
		list.setY(-4000);
	}

	void drawContent(Graphics g, int clipW, int clipH)
	{
		list.paint(g);
	}

	void onKey(int key)
	{
		if (key == DisplayManager.keyCodeDown || DisplayManager.isDigitNavigation() && key == KEY_NUM8)
			list.scrollDown();
		if (key == DisplayManager.keyCodeUp || DisplayManager.isDigitNavigation() && key == KEY_NUM2)
			list.scrollUp();
		// The fire key does nothing on an empty menu, so the listener never gets a select while
		// getSelectedIndex() is -1.
		if ((key == DisplayManager.keyCodeFire || DisplayManager.isDigitNavigation() && key == KEY_NUM5) && listener != null && strings.size() > 0)
			listener.commandAction(selectCommand, this);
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

/*
 * Base for screen items that keep a title, description, two fonts, a spacing value, a list of
 * commands and a listener, leaving type name, extra height, painting and key handling to
 * subclasses.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	private String title;
	private String description;
	
	/**
	 * Starts as an OK command that is not in the commands list; setDefaultCommand both replaces it
	 * and appends the new one to the list.
	 */
	public ScreenCommand defaultCommand = new ScreenCommand("OK", 1);
	private Vector commands = new Vector();
	
	public Listener listener;
	private Font font;
	private Font boldFont;

	private int spacing = 4;		//расстояние между объектами
	
	public Widget(String title)
	{
		setTitle(title);
		boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void setFont(Font font)
	{
		if (font != null) { this.font = font; }
	}
	public final Font getFont()
	{
		return font;
	}
	
	public final Font getBoldFont()
	{
		return boldFont;
	}	

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		// A null title becomes an empty string, so getTitle never returns null.
		if (title != null) { this.title = title; }else if (title == null) { this.title = ""; }
	}


	/*
	 * @spacing- расстояние между объектами
	 */
	public final void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}
	
	public final int getSpacing()
	{
		return spacing;
	}
	
	
	public void setDescription(String description)
	{
		if (description != null) { this.description = description; }else if (description == null) { this.description = ""; }
	}

	/**
	 * Returns null until setDescription has been called; after that it is never null.
	 */
	public String getDescription()
	{
		return description;
	}

	public final void addCommand(ScreenCommand cmd)
	{
		commands.addElement(cmd);
	}

	public final void setDefaultCommand(ScreenCommand cmd)
	{
		defaultCommand = cmd;
		// Calling this twice with one command adds it twice, and removeCommand removes only its
		// first occurrence.
		commands.addElement(cmd);
	}

	public final void removeCommand(ScreenCommand cmd)
	{
		// Clears defaultCommand when it is the command removed.
		if (defaultCommand == cmd) defaultCommand = null;
		commands.removeElement(cmd);
	}

	public final void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	abstract String getTypeName();
	abstract int getExtraHeight();
	abstract int paintItem(Graphics g, int x, int y, int w, int h, boolean focused);
	
	abstract void keyPressed(int key);
	
	
	
	
}

package unnamed;

import com.fenlabex.HelloWorld;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A text field: its label, and its text in a box. Select (5 when DisplayManager.isDigitNavigation()) edits the
 * text in a native TextBox, which returns to DisplayManager's current screen, as ChoiceListScreen
 * does for choices.
 */
public final class TextInputField extends Widget implements CommandListener
{
	private StringItem label;
	private StringItem value;
	private int maxSize;
	private int constraints;
	private ScreenTheme theme;
	private TextBox editor;
	private Command ok;
	private int boxH;

	public TextInputField(String label, String text, int maxSize, int constraints)
	{
		super(label);
		this.label = new StringItem(label);
		this.value = new StringItem(text);
		this.maxSize = maxSize;
		this.constraints = constraints;
		theme = DisplayManager.getTheme();
		value.textColor = theme.colorText;
	}

	public final String getString()
	{
		return value.getDescription();
	}

	public final void setString(String text)
	{
		value.setText(text);
	}

	public final int getMaxSize()
	{
		return maxSize;
	}

	final int paintItem(Graphics g, int x, int y, int w, int h, boolean focused)
	{
		int height = label.paintItem(g, x + 1, y + 2, w, h, false);
		int boxY = y + height + 2;
		// The box takes the height that the text needed in the last paint.
		g.setColor(0xFFFFFF);
		g.fillRect(x + 3, boxY, w - 7, boxH);
		g.setColor(theme.colorText);
		g.drawRect(x + 3, boxY, w - 7, boxH);
		boxH = Math.max(value.getFont().getHeight(), value.paintItem(g, x + 5, boxY + 2, w - 8, h, false)) + 4;
		g.setColor(theme.colorText);
		height += boxH + 2;
		if (focused)
		{
			g.drawRect(x, y, w - 1, height + 5);
			g.drawRect(x + 1, y + 1, w - 3, height + 3);
		}
		return height;
	}

	final void keyPressed(int key)
	{
		if (key == DisplayManager.keyCodeFire || DisplayManager.isDigitNavigation() && key == Canvas.KEY_NUM5)
		{
			editor = new TextBox(getTitle(), getString(), maxSize, constraints);
			ok = new Command("OK", Command.OK, 1);
			editor.addCommand(ok);
			editor.addCommand(new Command(HelloWorld.hw.locale("\u041d\u0430\u0437\u0430\u0434"), Command.BACK, 2));
			editor.setCommandListener(this);
			DisplayManager.display.setCurrent(editor);
		}
	}

	/**
	 * OK keeps the edited text; either command returns to DisplayManager's current screen.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if (c == ok)
			setString(editor.getString());
		DisplayManager.display.setCurrent(DisplayManager.getCurrentScreen());
	}

	final int getExtraHeight()
	{
		return 0;
	}

	final String getTypeName()
	{
		return "TextField";
	}
}

/*
 * Provides a full-screen canvas base for menu-driven screens. It paints a gradient title bar and a
 * soft-key bar, and lets a subclass draw the band between them through drawContent. Key presses
 * are routed to ScreenCommand objects registered with addCommand, which are kept in one list plus
 * left and right soft-key lists. A soft key with one command fires it directly, while more than
 * one opens an ItemList popup whose selected name is matched back to a command. Touch taps and
 * drags are turned into phone key codes and fed through keyPressed, and a held key is replayed
 * every 50 ms by a second thread until release.
 */
package unnamed;

import com.fenlabex.HelloWorld;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Subclasses supply drawContent, onKey, onUpdate, onShow and onHide. Commands are delivered to the
 * listener from setListener, which is called without a null check, so it must be set before any
 * command can fire.
 */
public abstract class MenuScreen extends GameCanvas implements Runnable
{
	public MenuScreen()
	{
		// Passing false keeps key events flowing to keyPressed, keyRepeated and keyReleased.
		super(false);
		setFullScreenMode(true);
		theme = DisplayManager.getTheme();
		title = "";
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		titleFont = theme.mediumFont;
		menuFont = theme.smallFont;
		softkeyHeight = theme.mediumLineHeight;
		margin = theme.smallLineHeight;
		// Two bar heights are taken off the canvas height, since softkeyHeight << 1 doubles it.
		// With a 320-pixel canvas and 20-pixel bars, content gets 280.
		contentHeight = (canvasHeight - (softkeyHeight << 1));
		popup = new ItemList(null, null, getWidth(), getHeight());
		screenWidth = getWidth();
		screenHeight = getHeight();
		columnWidth = screenWidth / 3;
		rowHeight = screenHeight / 4;
		// The twelve grid cells in row order, left to right. The bottom row maps to left soft key,
		// '0' and right soft key, matching a phone keypad.
		keyCodes = (new int[] {KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, DisplayManager.keyCodeLeftSoft, KEY_NUM0, DisplayManager.keyCodeRightSoft});
	}

	public final void setListener(ScreenListener listener)
	{
		this.listener = listener;
	}

	public void setTitle(String s)
	{
		// A null title becomes empty, so drawFrame never hands null to drawString.
		if(s == null)
		{
			title = "";
			return;
		} else
		{
			title = s;
			return;
		}
	}

	public String getTitle()
	{
		return title;
	}

	public final void addCommand(ScreenCommand command)
	{
		// Duplicates are skipped by equals. Type 1 goes on the left soft key and type 2 on the
		// right. Any other type sits only in commands and is reached through findCommandIndex.
		if(!contains(commands, command))
		{
			commands = append(commands, command);
			if(command.getType() == 1)
			{
				leftCommands = append(leftCommands, command);
			} else if(command.getType() == 2)
			{
				rightCommands = append(rightCommands, command);
			}
		}
	}

	public final void removeCommand(ScreenCommand command)
	{
		// A command leaves its soft-key list by type and then leaves commands. remove yields null
		// once a list empties, which append, contains and the null checks in drawFrame and
		// keyPressed all treat as empty.
		if(command.getType() == 1)
		{
			leftCommands = remove(leftCommands, command);
		} else
		{
			if(command.getType() == 2)
				rightCommands = remove(rightCommands, command);
		}
		commands = remove(commands, command);
	}

	private static void drawText(Graphics g, String s, int x, int y, int anchor, int color)
	{
		g.setColor(color);
		TextDraw.drawString(g, s, x, y, anchor);
	}

	public void paint(Graphics g)
	{
		// Sizes are recomputed on every paint, so the layout, the touch grid and the popup bounds
		// follow the current canvas size. When the menu is open the popup is painted over the
		// frame, and the grid overlay is painted last, over both.
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		contentHeight = (canvasHeight - (softkeyHeight << 1));
		screenWidth = getWidth();
		screenHeight = getHeight();
		columnWidth = screenWidth / 3;
		rowHeight = screenHeight / 4;
		popup.setSize(canvasWidth, canvasHeight);
		if(menuOpen)
		{
			drawFrame(g);
			popup.paint(g);
		} else
		{
			drawFrame(g);
		}
		if(DisplayManager.isPointerEventsEnabled())
		{
			// touch grid overlay: 3 columns by 4 rows of virtual keys
			g.setColor(theme.colorText);
			g.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
			g.drawLine(screenWidth - 1, 0, screenWidth - 1, screenHeight);
			// Lines start at 0, so the left and top edges are drawn here. The right and bottom
			// edges were drawn above at width-1 and height-1, so they stay inside the canvas.
			for(int i = 0; i < 3; i++)
				g.drawLine(i * columnWidth, 0, i * columnWidth, screenHeight);
			for(int j = 0; j < 4; j++)
				g.drawLine(0, j * rowHeight, screenWidth, j * rowHeight);

			for(int k = 0; k < 3; k++)
				for(int l = 0; l < 4; l++)
				{
					// keyImages is indexed [row][column], so the outer column loop k and inner row
					// loop l read keyImages[l][k]. Each image is centred in its cell.
					if(DisplayManager.keyImages != null)
						cellImage = DisplayManager.keyImages[l][k];
					if(cellImage != null)
						g.drawImage(cellImage, k * columnWidth + columnWidth / 2, l * rowHeight + rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}

		}
	}

	private void drawFrame(Graphics g)
	{
		// The clip size is read from the incoming Graphics before the clip is narrowed below.
		// drawContent therefore receives the clip seen at paint entry, not the size of the content
		// band.
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		int w = canvasWidth;
		int barHeight = softkeyHeight;
		// The DisplayManager background, when present, replaces the full-canvas theme gradient.
		// Both bars are painted over it either way.
		if(DisplayManager.getBackground() != null)
		{
			DisplayManager.getBackground().draw();
		} else
		{
			theme.fillGradient(g, 0, 0, w, canvasHeight, true, ScreenTheme.colorBackgroundStart, ScreenTheme.colorBackgroundEnd);
		}
		theme.fillGradient(g, 0, 0, w, barHeight, true, theme.colorBarStart, theme.colorBarEnd);
		g.setColor(theme.colorBarBorder);
		g.drawRect(0, 0, w - 1, barHeight - 1);
		g.setFont(titleFont);
		// Any titleAlign other than LEFT or HCENTER right-aligns the title at x = w.
		if(titleAlign == Graphics.LEFT)
			drawText(g, title, 2, 1, Graphics.TOP | Graphics.LEFT, theme.colorBarText);
		else
		if(titleAlign == Graphics.HCENTER)
			drawText(g, title, w / 2, 1, Graphics.TOP | Graphics.HCENTER, theme.colorBarText);
		else
			drawText(g, title, w, 1, Graphics.TOP | Graphics.RIGHT, theme.colorBarText);
		int bottomBarY = canvasHeight - barHeight;
		theme.fillGradient(g, 0, bottomBarY, w, barHeight, true, theme.colorBarStart, theme.colorBarEnd);
		g.setColor(theme.colorBarBorder);
		g.drawRect(0, bottomBarY, w - 1, barHeight - 1);
		// One command on a side shows its own name. More than one shows a localized label from the
		// locale lookup instead, and pressing that key opens the popup. A null list draws nothing.
		if(commands != null && commands.length > 0)
		{
			if(leftCommands != null && leftCommands.length == 1)
				drawText(g, ((ScreenCommand)leftCommands[0]).getName(), 1, bottomBarY + 1, 0, theme.colorBarText);
			else
			if(leftCommands != null && leftCommands.length > 1)
				drawText(g, HelloWorld.hw.locale("\u041C\u0435\u043D\u044E"), 1, bottomBarY + 1, 0, theme.colorBarText);
			if(rightCommands != null && rightCommands.length == 1)
				drawText(g, ((ScreenCommand)rightCommands[0]).getName(), w - 1, bottomBarY + 1, Graphics.TOP | Graphics.RIGHT, theme.colorBarText);
			else
			if(rightCommands != null && rightCommands.length > 1)
				drawText(g, HelloWorld.hw.locale("\u0415\u0449\u0435"), w - 1, bottomBarY + 1, Graphics.TOP | Graphics.RIGHT, theme.colorBarText);
		}
		// The clip starts below the top bar, so translating by the clip origin moves (0, 0) to (0,
		// barHeight). The later translate by -barHeight undoes this before the clip is reset to
		// the whole canvas.
		g.setClip(0, barHeight, w - 2, contentHeight - 1);
		g.translate(g.getClipX(), g.getClipY());
		drawContent(g, clipWidth, clipHeight);
		g.translate(0, -barHeight);
		g.setClip(0, 0, w, canvasHeight);
	}

	protected void handleKey(int keyCode)
	{
		// Synthesized touch keys take the same path as real keys. The code is also recorded in
		// lastKey with keyPending set.
		keyPressed(keyCode);
		lastKey = keyCode;
		keyPending = true;
	}
	
	// maps a tap on the 3x4 screen grid to the matching phone key
	protected void pointerPressed(int x, int y)
	{
		int w = getWidth();
		int h = getHeight();
		this.pressX = x;
		this.pressY = y;

		// Shift binds looser than division, so w / 3 << 1 is (w / 3) * 2. Example: 240x320 splits
		// columns at 80 and 160, and rows at 80, 160 and 240. The last column and row take any
		// remainder.
		if (y < h / 4)
		{
			if (x < w / 3)
			{
				handleKey(this.keyCodes[0]);
				return;
			}

			if (x < w / 3 << 1)
			{
				handleKey(this.keyCodes[1]);
				return;
			} else
			{
				handleKey(this.keyCodes[2]);
				return;
			}

		} else if (y < h / 4 << 1)
		{
			if (x < w / 3)
			{
				handleKey(this.keyCodes[3]);
				return;
			}

			if (x < w / 3 << 1)
			{
				handleKey(this.keyCodes[4]);
				return;
			} else
			{
				handleKey(this.keyCodes[5]);
				return;
			}

		} else if (y < h / 4 * 3)
		{
			if (x < w / 3)
			{
				handleKey(this.keyCodes[6]);
				return;
			}

			if (x < w / 3 << 1)
			{
				handleKey(this.keyCodes[7]);
				return;
			} else
			{
				handleKey(this.keyCodes[8]);
				return;
			}

		} else if (x < w / 3)
		{
			handleKey(this.keyCodes[9]);
			return;
		}
		// Only bottom-row taps outside the first column reach here. Example: on 240x320, a tap at
		// (200, 300) has 300 >= 240 and 200 >= 160, so it gives keyCodes[11], the right soft key.
		if (x < w / 3 << 1)
		{
			handleKey(this.keyCodes[10]);

		} else
		{
			handleKey(this.keyCodes[11]);

		}

	}

	public int abs(int value)
	{
		// Integer.MIN_VALUE negates to itself, so it stays negative.
		if (value < 0)
			value = -value;
		return value;
	}

	// turns swipes into direction keys (diagonal, horizontal, vertical)
	protected void pointerDragged(int x, int y)
	{

		// Distances are measured from the anchor pressX/pressY. pointerPressed sets the anchor,
		// and each recognized swipe moves it to the current point, so one long drag can fire
		// several keys. threshold is a tenth of the width, 24 on a 240-wide screen.
		this.deltaX = abs(this.pressX - x);
		this.deltaY = abs(this.pressY - y);
		this.threshold = (getWidth() / 10);

		// This is the diagonal test: the two distances differ by at most 7 and their mean exceeds
		// threshold - threshold/2, which is 12 when the width is 240. Example: a drag 20 left and
		// 18 up gives difference 2 and mean 19, so keyCodes[0], the '1' key, fires. The four
		// corners map to '1', '3', '7' and '9'.
		if ((abs(this.deltaX - this.deltaY) <= 7) & (
				(this.deltaX + this.deltaY) / 2 > this.threshold - this.threshold / 2))
		{

			if ((this.pressX > x) & (this.pressY > y))
			{
				handleKey(this.keyCodes[0]);

			} else if ((this.pressX < x) & (this.pressY > y))
			{
				handleKey(this.keyCodes[2]);

			} else if ((this.pressX > x) & (this.pressY < y))
			{
				handleKey(this.keyCodes[6]);

			} else if ((this.pressX < x) & (this.pressY < y))
			{
				handleKey(this.keyCodes[8]);

			}

			this.pressX = x;
			this.pressY = y;
			this.swipeLock = 0;

			// Returning here keeps a diagonal swipe from also being tested as horizontal or
			// vertical.
			return;
		}

		// A horizontal swipe needs dx above the threshold with dy within half of it. Left gives
		// '4' and right gives '6'. This test and the vertical one below need dx > dy and dx < dy,
		// so at most one fires per call.
		if ((this.deltaX > this.deltaY) & (this.deltaX > this.threshold) & (this.deltaY <= this.threshold / 2))
		{
			if (this.pressX > x)
			{
				handleKey(this.keyCodes[3]);

			} else if (this.pressX < x)
			{
				handleKey(this.keyCodes[5]);

			}

			this.pressX = x;

			this.pressY = y;

			this.swipeLock = 0;
		}

		// A vertical swipe works the same way: up gives '2' and down gives '8'.
		if ((this.deltaX < this.deltaY) & (this.deltaY > this.threshold) & (this.deltaX <= this.threshold / 2))
		{
			if (this.pressY > y)
			{
				handleKey(this.keyCodes[1]);

			} else if (this.pressY < y)
			{
				handleKey(this.keyCodes[7]);

			}

			this.pressX = x;
			this.pressY = y;
			this.swipeLock = 0;
		}

	}

	protected void pointerReleased(int x, int y)
	{
		int w = getWidth();
		int h = getHeight();
		// Signed distances are stored unless the release lands in the bottom seventh. With h =
		// 320, h / 7 * 6 is 270, so a release at y >= 270 leaves deltaX and deltaY as they were.
		if (y < h / 7 * 6)
		{
			this.deltaX = (this.pressX - x);
			this.deltaY = (this.pressY - y);
		}

	}

	public void keyPressed(int keyCode)
	{
		// Returns early for '#', and for any call while '*' is the held repeat key. A screenshot
		// is saved, with a 300 ms vibration when the save does not report -1.
		if(keyCode == KEY_POUND || repeatKey == KEY_STAR)
		{
			if(DisplayManager.saveScreenshot() != -1)
				DisplayManager.display.vibrate(300);
			return;
		}
		// '0' toggles pointer events when the device supports them and then carries on, so it
		// still reaches the type 8 command lookup below.
		if(keyCode == KEY_NUM0 && hasPointerEvents())
			DisplayManager.setPointerEventsEnabled(!DisplayManager.isPointerEventsEnabled());
		if(menuOpen)
		{
			// A command is found by comparing its name with the selected popup text. Two commands
			// with the same name therefore resolve to the first in commands. Matching also closes
			// the menu before the listener is called.
			if(keyCode == DisplayManager.keyCodeLeftSoft || keyCode == DisplayManager.keyCodeFire || DisplayManager.isDigitNavigation() && keyCode == KEY_NUM5)
			{
				String s = popup.getItem(popup.getSelectedIndex());
				for(int j = 0; j < commands.length; j++)
				{
					ScreenCommand command = (ScreenCommand)commands[j];
					String s2 = command.getName();
					if(s2.equals(s))
					{
						menuOpen = false;
						listener.commandAction(command, this);
						break;
					}
				}

			}
			// The right soft key closes the popup without firing, whichever side opened it.
			if(keyCode == DisplayManager.keyCodeRightSoft)
				menuOpen = false;
			if(keyCode == DisplayManager.keyCodeDown || DisplayManager.isDigitNavigation() && keyCode == KEY_NUM8)
				popup.scrollDown();
			if(keyCode == DisplayManager.keyCodeUp || DisplayManager.isDigitNavigation() && keyCode == KEY_NUM2)
				popup.scrollUp();
		} else
		{
			int k;
			if(keyCode == DisplayManager.keyCodeLeftSoft)
			{
				if(leftCommands != null && leftCommands.length == 1)
				{
					ScreenCommand command1 = (ScreenCommand)leftCommands[0];
					listener.commandAction(command1, this);
				} else
				if(leftCommands != null && leftCommands.length > 1)
				{
					// Returning right after the repaint skips onKey for the key that opens the
					// menu. While the menu stays open, onKey is never reached.
					menuOpen = true;
					showMenu(leftCommands, 1);
					repaint();
					return;
				}
			} else
			if(keyCode == DisplayManager.keyCodeRightSoft)
			{
				if(rightCommands != null && rightCommands.length == 1)
				{
					ScreenCommand command2 = (ScreenCommand)rightCommands[0];
					listener.commandAction(command2, this);
				} else
				if(rightCommands != null && rightCommands.length > 1)
				{
					menuOpen = true;
					showMenu(rightCommands, -1);
					repaint();
					return;
				}
			} else
			if(keyCode == DisplayManager.keyCodeLeft)
			{
				// Other keys look up a command by type: left 3, right 4, up 5, down 6, select 7, '0'
				// 8, '1'-'9' 9-17, '*' 18, '#' 19.
				k = findCommandIndex(3);
				if(findCommandIndex(3) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == DisplayManager.keyCodeRight)
			{
				if((k = findCommandIndex(4)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == DisplayManager.keyCodeUp)
			{
				if((k = findCommandIndex(5)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == DisplayManager.keyCodeDown)
			{
				if((k = findCommandIndex(6)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == DisplayManager.keyCodeFire)
			{
				if((k = findCommandIndex(7)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM0)
			{
				if((k = findCommandIndex(8)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM1)
			{
				if((k = findCommandIndex(9)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM2)
			{
				if((k = findCommandIndex(10)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM3)
			{
				if((k = findCommandIndex(11)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM4)
			{
				if((k = findCommandIndex(12)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM5)
			{
				if((k = findCommandIndex(13)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM6)
			{
				if((k = findCommandIndex(14)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM7)
			{
				if((k = findCommandIndex(15)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM8)
			{
				if((k = findCommandIndex(16)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_NUM9)
			{
				if((k = findCommandIndex(17)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_POUND)
			{
				if((k = findCommandIndex(19)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(keyCode == KEY_STAR && (k = findCommandIndex(18)) != -1)
				listener.commandAction((ScreenCommand)commands[k], this);
			// Every key that gets this far with the menu closed reaches the subclass, after any
			// matching command has fired.
			onKey(keyCode);
		}
		repaint();
	}

	public void keyRepeated(int keyCode)
	{
		repeatKey = keyCode;
		// At most one repeat thread runs. The first repeat event sets repeating and starts run,
		// and later events only update repeatKey. keyReleased clears all three fields, which ends
		// the loop at its next check.
		if(repeatThread == null && !repeating && repeatKey != 0)
		{
			repeating = true;
			repeatThread = new Thread(this);
			repeatThread.start();
		}
	}

	public void keyReleased(int keyCode)
	{
		repeatKey = 0;
		repeating = false;
		repeatThread = null;
	}

	public void run()
	{
		// keyPressed runs on this thread rather than the event thread, every 50 ms. An interrupted
		// sleep is ignored.
		while(repeating) 
		{
			keyPressed(repeatKey);
			try
			{
				Thread.sleep(50L);
			}
			catch(Exception _ex)
			{ }
		}
	}

	private void showMenu(Object items[], int side)
	{
		// Names come from the commands in list order, and every icon is null.
		String names[] = new String[items.length];
		Image icons[] = new Image[items.length];
		for(int j = 0; j < items.length; j++)
		{
			ScreenCommand command = (ScreenCommand)items[j];
			names[j] = command.getName();
			icons[j] = null;

		}

		popup.setItems(names, icons);
		// The x values are set by side. y puts the popup's bottom on the top edge of the soft-key
		// bar, for example 320 - 20 - 100 = 200 for a 100-pixel popup. A side other than 1 or -1
		// leaves the position unchanged.
		if(side == 1)
		{
			popup.setX(-2000);
			popup.setY(getHeight() - softkeyHeight - popup.computeHeight());
		} else
		if(side == -1)
		{
			popup.setX(-3000);
			popup.setY(getHeight() - softkeyHeight - popup.computeHeight());
		}
	}

	static boolean contains(Object array[], Object element)
	{
		// A null array or element counts as absent. Equality uses the stored element's equals.
		if(element != null && array != null)
		{
			int i = array.length;
			if(i > 0)
			{
				for(int j = 0; j < i; j++)
					if(array[j].equals(element))
						return true;

				return false;
			}
		}
		return false;
	}

	static Object[] append(Object array[], Object element)
	{
		// The result is a new array one longer, and the input is left unchanged. A null element
		// yields null rather than the original array.
		if(element != null)
		{
			if(array != null)
			{
				int i = array.length;
				Object longer[] = new Object[i + 1];
				System.arraycopy(array, 0, longer, 0, i);
				longer[i] = element;
				return longer;
			} else
			{
				Object single[] = new Object[1];
				single[0] = element;
				return single;
			}
		} else
		{
			return null;
		}
	}

	// removes the first entry equal to element; yields null when nothing would remain
	private Object[] remove(Object array[], Object element)
	{
		if(array != null)
		{
			int j = array.length;
			for(int k = 0; k < j; k++)
			{
				// The match uses array[k].equals(element), and the same array comes back when
				// nothing matches. Example: removing B from [A, B, C] copies A and C into a
				// two-slot array.
				if(!array[k].equals(element))
					continue;
				int l = k;
				Object source[] = array;
				Object shorter[];
				if(array != null)
				{
					int i1 = source.length;
					if(l >= 0 && l < i1 && i1 > 1)
					{
						shorter = new Object[i1 - 1];
						int j1 = 0;
						for(int k1 = 0; k1 < i1; k1++)
						{
							if(k1 == l)
								continue;
							shorter[j1] = source[k1];
							j1++;
						}

					} else
					{
						shorter = null;
					}
				} else
				{
					shorter = null;
				}
				array = shorter;
				break;
			}

			return array;
		} else
		{
			return null;
		}
	}

	/**
	 * Returns the first command whose type equals i, or -1 if none or no commands.
	 */
	private int findCommandIndex(int type)
	{
		if(commands != null)
		{
			int j = commands.length;
			for(int k = 0; k < j; k++)
			{
				ScreenCommand command = (ScreenCommand)commands[k];
				if(command.getType() == type)
					return k;
			}

		}
		return -1;
	}

	protected void hideNotify()
	{
		// Clearing repaintTimer lets the next showNotify create a fresh RepaintThread.
		visible = false;
		repaintTimer = null;
		onHide();
	}

	protected void showNotify()
	{
		visible = true;
		// A low-priority RepaintThread is started only when none is held, before onShow runs.
		if(repaintTimer == null)
		{
			repaintTimer = new RepaintThread(this);
			repaintTimer.setPriority(Thread.MIN_PRIORITY);
			repaintTimer.start();
		}
		onShow();
	}

	ScreenTheme theme;
	ScreenListener listener;
	int canvasHeight;
	Font titleFont;
	Font menuFont;
	int softkeyHeight;
	int margin;
	boolean visible;
	private int lastKey;
	private boolean keyPending;
	private boolean ready;
	int contentHeight;
	private ScreenBackground overlay;
	private ItemList popup;
	private Image backdrop;
	private RepaintThread repaintTimer;
	private int titleAlign;
	/**
	 * Holds every registered command in insertion order, and is null when empty. Its indices are
	 * what findCommandIndex returns.
	 */
	private Object commands[];
	/**
	 * Holds the type 1 and type 2 subsets of commands, kept in step by addCommand and
	 * removeCommand.
	 */
	Object leftCommands[];
	Object rightCommands[];
	private int clipWidth;
	private int clipHeight;
	int canvasWidth;
	String title;
	/**
	 * While true, keyPressed drives the popup instead of looking up commands.
	 */
	private boolean menuOpen;

	/**
	 * Drawn with the origin at the top-left of the content band and the clip set to that band.
	 */
	abstract void drawContent(Graphics g, int clipW, int clipH);

	abstract void onKey(int key);

	abstract void onUpdate();

	abstract void onShow();

	abstract void onHide();

	private int keyCodes[];
	/**
	 * The swipe anchor, set on press and moved after each recognized swipe.
	 */
	private int pressX;
	private int pressY;
	private int swipeLock;
	private int deltaX;
	private int deltaY;
	private int threshold;
	private int screenWidth;
	private int screenHeight;
	private int columnWidth;
	private int rowHeight;
	private Image cellImage;
	/**
	 * Zero means no key is held. keyRepeated will not start the thread for zero.
	 */
	private int repeatKey;
	private Thread repeatThread;
	private boolean repeating;

	{
		// Runs after super(false) and before the rest of the constructor body. titleAlign
		// therefore starts as HCENTER and every command list starts null.
		lastKey = 0;
		ready = false;
		overlay = null;
		backdrop = null;
		titleAlign = Graphics.HCENTER;
		commands = null;
		leftCommands = null;
		rightCommands = null;
		menuOpen = false;
		visible = true;
		screenWidth = 0;
		screenHeight = 0;
		columnWidth = 0;
		rowHeight = 0;
		cellImage = null;
		clipWidth = 0;
		clipHeight = 0;
		repeatKey = 0;
		repeatThread = null;
		repeating = false;
	}
}

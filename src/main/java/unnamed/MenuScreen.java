package unnamed;

import com.fenlabex.HelloWorld;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class MenuScreen extends GameCanvas implements Runnable
{
	public MenuScreen()
	{
		// false keeps the normal key events, which keyPressed and keyRepeated depend on.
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
		// Title bar and soft key bar are both softkeyHeight tall. Example: height 320 and bar 20
		// leave 280.
		contentHeight = (canvasHeight - (softkeyHeight << 1));
		popup = new ItemList(null, null, getWidth(), getHeight());
		screenWidth = getWidth();
		screenHeight = getHeight();
		columnWidth = screenWidth / 3;
		rowHeight = screenHeight / 4;
		// Order matters: pointerPressed and pointerDragged index this row by row over a 3x4 grid.
		// Indices 0-8 are keys 1-9, 9 is the left soft key, 10 is key 0, and 11 is the right soft
		// key.
		keyCodes = (new int[] {49, 50, 51, 52, 53, 54, 55, 56, 57, DisplayManager.keyCodeLeft, 48, DisplayManager.keyCodeRight});
	}

	public final void setListener(ScreenListener commandlistener)
	{
		listener = commandlistener;
	}

	public void setTitle(String s)
	{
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

	private static void drawText(Graphics g, String s, int i, int j, int k, int l)
	{
		g.setColor(l);
		TextDraw.drawString(g, s, i, j, k);
	}

	public void paint(Graphics g)
	{
		// Geometry is recomputed every paint so a size change is picked up. The popup is resized
		// to match.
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
			for(int i = 0; i < 3; i++)
				g.drawLine(i * columnWidth, 0, i * columnWidth, screenHeight);
			for(int j = 0; j < 4; j++)
				g.drawLine(0, j * rowHeight, screenWidth, j * rowHeight);

			for(int k = 0; k < 3; k++)
				for(int l = 0; l < 4; l++)
				{
					// keyImages is indexed [row][column].
					if(DisplayManager.keyImages != null)
						cellImage = DisplayManager.keyImages[l][k];
					if(cellImage != null)
						g.drawImage(cellImage, k * columnWidth + columnWidth / 2, l * rowHeight + rowHeight / 2, 3);
				}

		}
	}

	private void drawFrame(Graphics g)
	{
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		int i = canvasWidth;
		int j = softkeyHeight;
		if(DisplayManager.getScreenState() != null)
		{
			DisplayManager.getScreenState().draw();
		} else
		{
			theme.fillGradient(g, 0, 0, i, canvasHeight, true, ScreenTheme.defaultColor, ScreenTheme.bestDistance);
		}
		theme.fillGradient(g, 0, 0, i, j, true, theme.colorTextDark, theme.colorLink);
		g.setColor(theme.colorFrame);
		g.drawRect(0, 0, i - 1, j - 1);
		g.setFont(titleFont);
		// 20, 17 and 24 are the Graphics anchors TOP|LEFT, TOP|HCENTER and TOP|RIGHT.
		if(titleAlign == 4)
			drawText(g, title, 2, 1, 20, theme.colorShadow);
		else
		if(titleAlign == 1)
			drawText(g, title, i / 2, 1, 17, theme.colorShadow);
		else
			drawText(g, title, i, 1, 24, theme.colorShadow);
		int k = canvasHeight - j;
		theme.fillGradient(g, 0, k, i, j, true, theme.colorTextDark, theme.colorLink);
		g.setColor(theme.colorFrame);
		g.drawRect(0, k, i - 1, j - 1);
		// A single command shows its own name. Several show a localized label, and pressing the
		// key opens the popup.
		if(commands != null && commands.length > 0)
		{
			if(leftCommands != null && leftCommands.length == 1)
				drawText(g, ((ScreenCommand)leftCommands[0]).getName(), 1, k + 1, 0, theme.colorShadow);
			else
			if(leftCommands != null && leftCommands.length > 1)
				drawText(g, HelloWorld.hw.locale("\u041C\u0435\u043D\u044E"), 1, k + 1, 0, theme.colorShadow);
			if(rightCommands != null && rightCommands.length == 1)
				drawText(g, ((ScreenCommand)rightCommands[0]).getName(), i - 1, k + 1, 24, theme.colorShadow);
			else
			if(rightCommands != null && rightCommands.length > 1)
				drawText(g, HelloWorld.hw.locale("\u0415\u0449\u0435"), i - 1, k + 1, 24, theme.colorShadow);
		}
		// Clip to the strip between the two bars, minus 2 px on the right and 1 px at the bottom.
		// The translate then moves the origin to (0, softkeyHeight), so drawContent draws from
		// 0,0. It receives the clip size captured on entry, not this strip's size.
		g.setClip(0, j, i - 2, contentHeight - 1);
		g.translate(g.getClipX(), g.getClipY());
		drawContent(g, clipWidth, clipHeight);
		// Undoes the translate above. This relies on the clip origin being (0, softkeyHeight), as
		// just set.
		g.translate(0, -j);
		g.setClip(0, 0, i, canvasHeight);
	}

	/**
	 * Synthetic keys from touch go through the same path as real keys.
	 */
	protected void handleKey(int keyCode)
	{
		keyPressed(keyCode);
		lastKey = keyCode;
		keyPending = true;
	}
	
	// maps a tap on the 3x4 screen grid to the matching phone key
	protected void pointerPressed(int paramInt1, int paramInt2)
	{
		int i = getWidth();
		int j = getHeight();
		this.pressX = paramInt1;
		this.pressY = paramInt2;

		// Shift binds looser than division, so i / 3 << 1 is (i / 3) * 2. Example: 240x320 splits
		// columns at 80 and 160, and rows at 80, 160 and 240. The last column and row take any
		// remainder.
		if (paramInt2 < j / 4)
		{
			if (paramInt1 < i / 3)
			{
				handleKey(this.keyCodes[0]);
				return;
			}

			if (paramInt1 < i / 3 << 1)
			{
				handleKey(this.keyCodes[1]);
				return;
			} else
			{
				handleKey(this.keyCodes[2]);
				return;
			}

		} else if (paramInt2 < j / 4 << 1)
		{
			if (paramInt1 < i / 3)
			{
				handleKey(this.keyCodes[3]);
				return;
			}

			if (paramInt1 < i / 3 << 1)
			{
				handleKey(this.keyCodes[4]);
				return;
			} else
			{
				handleKey(this.keyCodes[5]);
				return;
			}

		} else if (paramInt2 < j / 4 * 3)
		{
			if (paramInt1 < i / 3)
			{
				handleKey(this.keyCodes[6]);
				return;
			}

			if (paramInt1 < i / 3 << 1)
			{
				handleKey(this.keyCodes[7]);
				return;
			} else
			{
				handleKey(this.keyCodes[8]);
				return;
			}

		} else if (paramInt1 < i / 3)
		{
			handleKey(this.keyCodes[9]);
			return;
		}
		if (paramInt1 < i / 3 << 1)
		{
			handleKey(this.keyCodes[10]);

		} else
		{
			handleKey(this.keyCodes[11]);

		}

	}

	public int abs(int paramInt)
	{
		if (paramInt < 0)
			paramInt = -paramInt;
		return paramInt;
	}

	// turns swipes into direction keys (diagonal, horizontal, vertical)
	protected void pointerDragged(int paramInt1, int paramInt2)
	{

		this.deltaX = abs(this.pressX - paramInt1);
		this.deltaY = abs(this.pressY - paramInt2);
		// Swipe threshold is a tenth of the width. Example: width 240 gives 24. A diagonal needs
		// |dx-dy| <= 7 and an average travel over 12. A straight swipe needs over 24 on its main
		// axis and at most 12 on the other.
		this.threshold = (getWidth() / 10);

		if ((abs(this.deltaX - this.deltaY) <= 7) & (
				(this.deltaX + this.deltaY) / 2 > this.threshold - this.threshold / 2))
		{

			// Diagonals map to the corner keys: up-left to index 0, up-right to 2, down-left to 6,
			// down-right to 8.
			if ((this.pressX > paramInt1) & (this.pressY > paramInt2))
			{
				handleKey(this.keyCodes[0]);

			} else if ((this.pressX < paramInt1) & (this.pressY > paramInt2))
			{
				handleKey(this.keyCodes[2]);

			} else if ((this.pressX > paramInt1) & (this.pressY < paramInt2))
			{
				handleKey(this.keyCodes[6]);

			} else if ((this.pressX < paramInt1) & (this.pressY < paramInt2))
			{
				handleKey(this.keyCodes[8]);

			}

			// Moving the anchor to the current point lets one long drag fire repeated keys, one
			// per threshold of further travel.
			this.pressX = paramInt1;
			this.pressY = paramInt2;
			this.swipeLock = 0;

			return;
		}

		// Left swipe goes to index 3 and right to 5. The vertical test below sends up to 1 and
		// down to 7. At most one of the two tests can match, since dx > dy and dx < dy exclude
		// each other.
		if ((this.deltaX > this.deltaY) & (this.deltaX > this.threshold) & (this.deltaY <= this.threshold / 2))
		{
			if (this.pressX > paramInt1)
			{
				handleKey(this.keyCodes[3]);

			} else if (this.pressX < paramInt1)
			{
				handleKey(this.keyCodes[5]);

			}

			this.pressX = paramInt1;

			this.pressY = paramInt2;

			this.swipeLock = 0;
		}

		if ((this.deltaX < this.deltaY) & (this.deltaY > this.threshold) & (this.deltaX <= this.threshold / 2))
		{
			if (this.pressY > paramInt2)
			{
				handleKey(this.keyCodes[1]);

			} else if (this.pressY < paramInt2)
			{
				handleKey(this.keyCodes[7]);

			}

			this.pressX = paramInt1;
			this.pressY = paramInt2;
			this.swipeLock = 0;
		}

	}

	protected void pointerReleased(int paramInt1, int paramInt2)
	{
		int i = getWidth();
		int j = getHeight();
		// Only releases above the bottom seventh count. Example: height 320 gives 45 * 6 = 270.
		if (paramInt2 < j / 7 * 6)
		{
			this.deltaX = (this.pressX - paramInt1);
			this.deltaY = (this.pressY - paramInt2);
		}

	}

	public void keyPressed(int i)
	{
		// The # key, or a held * key being repeated, saves a screenshot. It vibrates 300 ms on
		// success and skips all other handling.
		if(i == 35 || repeatKey == 42)
		{
			if(DisplayManager.saveScreenshot() != -1)
				DisplayManager.display.vibrate(300);
			return;
		}
		if(i == 48 && hasPointerEvents())
			DisplayManager.setPointerEventsEnabled(!DisplayManager.isPointerEventsEnabled());
		if(menuOpen)
		{
			// A selection is matched by name, so the first command whose name equals the selected
			// text is run.
			if(i == DisplayManager.keyCodeLeft || i == DisplayManager.keyCodeHash || DisplayManager.isDigitNavigation() && i == 53)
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
			if(i == DisplayManager.keyCodeRight)
				menuOpen = false;
			if(i == DisplayManager.keyCodeDown || DisplayManager.isDigitNavigation() && i == 56)
				popup.scrollDown();
			if(i == DisplayManager.keyCodeUp || DisplayManager.isDigitNavigation() && i == 50)
				popup.scrollUp();
		} else
		{
			int k;
			// One command on a soft key runs directly. Several open the popup and return before
			// onKey.
			if(i == DisplayManager.keyCodeLeft)
			{
				if(leftCommands != null && leftCommands.length == 1)
				{
					ScreenCommand command1 = (ScreenCommand)leftCommands[0];
					listener.commandAction(command1, this);
				} else
				if(leftCommands != null && leftCommands.length > 1)
				{
					menuOpen = true;
					showMenu(leftCommands, 1);
					repaint();
					return;
				}
			} else
			if(i == DisplayManager.keyCodeRight)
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
			if(i == DisplayManager.keyCodeFire)
			{
				// Other keys look up a command by type: fire 3, star 4, up 5, down 6, hash 7, '0'
				// 8, '1'-'9' 9-17, '*' 18, '#' 19.
				k = findCommandIndex(3);
				if(findCommandIndex(3) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == DisplayManager.keyCodeStar)
			{
				if((k = findCommandIndex(4)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == DisplayManager.keyCodeUp)
			{
				if((k = findCommandIndex(5)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == DisplayManager.keyCodeDown)
			{
				if((k = findCommandIndex(6)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == DisplayManager.keyCodeHash)
			{
				if((k = findCommandIndex(7)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 48)
			{
				if((k = findCommandIndex(8)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 49)
			{
				if((k = findCommandIndex(9)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 50)
			{
				if((k = findCommandIndex(10)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 51)
			{
				if((k = findCommandIndex(11)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 52)
			{
				if((k = findCommandIndex(12)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 53)
			{
				if((k = findCommandIndex(13)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 54)
			{
				if((k = findCommandIndex(14)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 55)
			{
				if((k = findCommandIndex(15)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 56)
			{
				if((k = findCommandIndex(16)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 57)
			{
				if((k = findCommandIndex(17)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 35)
			{
				if((k = findCommandIndex(19)) != -1)
					listener.commandAction((ScreenCommand)commands[k], this);
			} else
			if(i == 42 && (k = findCommandIndex(18)) != -1)
				listener.commandAction((ScreenCommand)commands[k], this);
			// Reached for every key while no menu is open, whether or not a command ran.
			onKey(i);
		}
		repaint();
	}

	/**
	 * Starts one thread per hold. It re-sends repeatKey every 50 ms until keyReleased clears
	 * repeating.
	 */
	public void keyRepeated(int i)
	{
		repeatKey = i;
		if(repeatThread == null && !repeating && repeatKey != 0)
		{
			repeating = true;
			repeatThread = new Thread(this);
			repeatThread.start();
		}
	}

	public void keyReleased(int i)
	{
		// The repeat thread exits after at most one more 50 ms sleep.
		repeatKey = 0;
		repeating = false;
		repeatThread = null;
	}

	public void run()
	{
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

	private void showMenu(Object aobj[], int i)
	{
		String as[] = new String[aobj.length];
		Image aimage[] = new Image[aobj.length];
		for(int j = 0; j < aobj.length; j++)
		{
			ScreenCommand command = (ScreenCommand)aobj[j];
			as[j] = command.getName();
			ScreenCommand item = command;
			aimage[j] = null;

		}

		popup.setItems(as, aimage);
		if(i == 1)
		{
			popup.setX(-2000);
			// Sits the popup's bottom on the top of the soft key bar. Example: 320 - 20 - 100 =
			// 200.
			popup.setY(getHeight() - softkeyHeight - popup.computeHeight());
		} else
		if(i == -1)
		{
			popup.setX(-3000);
			popup.setY(getHeight() - softkeyHeight - popup.computeHeight());
		}
	}

	/**
	 * A null array or null object yields false, and entries are compared with equals.
	 */
	static boolean contains(Object aobj[], Object obj)
	{
		if(obj != null && aobj != null)
		{
			int i = aobj.length;
			if(i > 0)
			{
				for(int j = 0; j < i; j++)
					if(aobj[j].equals(obj))
						return true;

				return false;
			}
		}
		return false;
	}

	/**
	 * Builds a new array one longer, and the given array is left as is.
	 */
	static Object[] append(Object aobj[], Object obj)
	{
		if(obj != null)
		{
			if(aobj != null)
			{
				int i = aobj.length;
				Object aobj1[] = new Object[i + 1];
				System.arraycopy(aobj, 0, aobj1, 0, i);
				aobj1[i] = obj;
				return aobj1;
			} else
			{
				Object aobj2[] = new Object[1];
				aobj2[0] = obj;
				return aobj2;
			}
		} else
		{
			return null;
		}
	}

	// removes the first element equal to obj; yields null when nothing would remain
	private Object[] remove(Object aobj[], Object obj)
	{
		if(aobj != null)
		{
			int j = aobj.length;
			for(int k = 0; k < j; k++)
			{
				if(!aobj[k].equals(obj))
					continue;
				int l = k;
				Object aobj1[] = aobj;
				Object aobj2[];
				if(aobj != null)
				{
					int i1 = aobj1.length;
					if(l >= 0 && l < i1 && i1 > 1)
					{
						aobj2 = new Object[i1 - 1];
						int j1 = 0;
						for(int k1 = 0; k1 < i1; k1++)
						{
							if(k1 == l)
								continue;
							aobj2[j1] = aobj1[k1];
							j1++;
						}

					} else
					{
						aobj2 = null;
					}
				} else
				{
					aobj2 = null;
				}
				aobj = aobj2;
				break;
			}

			return aobj;
		} else
		{
			return null;
		}
	}

	/**
	 * Returns the first command whose type equals i, or -1 if none or no commands.
	 */
	private int findCommandIndex(int i)
	{
		if(commands != null)
		{
			int j = commands.length;
			for(int k = 0; k < j; k++)
			{
				ScreenCommand command = (ScreenCommand)commands[k];
				int l = command.getType();
				if(l == i)
					return k;
			}

		}
		return -1;
	}

	protected void hideNotify()
	{
		visible = false;
		repaintTimer = null;
		onHide();
	}

	protected void showNotify()
	{
		visible = true;
		if(repaintTimer == null)
		{
			// Started once per show at the lowest thread priority. hideNotify drops the reference.
			repaintTimer = new RepaintThread(this);
			repaintTimer.setPriority(1);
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
	private ScreenState overlay;
	private ItemList popup;
	private Image backdrop;
	private RepaintThread repaintTimer;
	private int titleAlign;
	private Object commands[];
	Object leftCommands[];
	Object rightCommands[];
	private int clipWidth;
	private int clipHeight;
	int canvasWidth;
	String title;
	private boolean menuOpen;

	abstract void drawContent(Graphics g, int i, int j);

	abstract void onKey(int i);

	abstract void onUpdate();

	abstract void onShow();

	abstract void onHide();

	private int keyCodes[];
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
	private int repeatKey;
	private Thread repeatThread;
	private boolean repeating;

	{
		lastKey = 0;
		ready = false;
		overlay = null;
		backdrop = null;
		// 1 centers the title.
		titleAlign = 1;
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

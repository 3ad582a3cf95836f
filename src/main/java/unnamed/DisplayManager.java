/*
 * Holds the MIDlet's display state in static fields: current and previous screens, theme, icon and
 * keypad images, the pointer-support flag and the key codes the UI compares against. start must
 * run first with the MIDlet, since it sets display and theme. The screen-switching and alert
 * methods then go through display. saveScreenshot renders the current MenuScreen into a GIF and
 * writes it through the file system layer, and every screen change records the outgoing screen as
 * the previous one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class DisplayManager {
	/**
	 * Created by start, which also asks it whether the device delivers pointer events.
	 */
	public static KeypadCanvas waitCanvas;
	private static ScreenTheme theme;
	public static Display display;
	private static Displayable previousScreen;
	private static Displayable currentScreen;
	private static Image[] icons;
	private static ScreenBackground background = null;

	private static boolean digitNavigation = false;
	private static volatile boolean pointerEventsEnabled = false;

	/**
	 * Stays null unless start finds pointer support and every keypad image loads; the grid is four
	 * rows of three, the last row holding only the 0 key in its middle slot.
	 */
	public static Image[][] keyImages = null;

	private static FileSystem fileWriter = FileConnectionManager
			.getFileSystem();

	/**
	 * Defaults kept when start can load none of the probed file connection classes; otherwise the
	 * first class that loads decides the values.
	 */
	public static int leftSoftKeyCode = -8;
	public static int rightSoftKeyCode = -10;
	public static int keyCodeLeftSoft = -6;
	public static int keyCodeRightSoft = -7;
	public static int keyCodeUp = -1;
	public static int keyCodeDown = -2;
	public static int keyCodeLeft = -3;
	public static int keyCodeRight = -4;
	public static int keyCodeFire = -5;

	private static boolean initialized = false;
	public static MIDlet midlet = null;
	private static String screenshotPrefix = "";

	public static void start(MIDlet midlet) {
		try {
			// Only the first call does any work; later calls return at once.
			if (initialized) {
				return;
			}

			initialized = true;
			if (midlet == null) {
				throw new IllegalArgumentException();
			}

			DisplayManager.midlet = midlet;
			display = Display.getDisplay(midlet);
			try {
				// If any icon fails to load, the whole array is dropped to null, so getIcons
				// callers must handle null.
				icons = new Image[6];
				icons[0] = Image.createImage("/lavax/microedition/lcdui/res/mn.png");

				icons[1] = Image.createImage("/lavax/microedition/lcdui/res/my.png");
				icons[2] = Image.createImage("/lavax/microedition/lcdui/res/en.png");

				icons[3] = Image.createImage("/lavax/microedition/lcdui/res/ey.png");
				icons[4] = Image.createImage("/lavax/microedition/lcdui/res/cl.png");
				icons[5] = Image.createImage("/lavax/microedition/lcdui/res/op.png");
			} catch (Exception ignored) {
				icons = null;
			}

			waitCanvas = new KeypadCanvas();
			theme = new ScreenTheme();

			pointerEventsEnabled = waitCanvas.hasPointerEvents();

			if ((keyImages == null) && (waitCanvas.hasPointerEvents()))
				try {
					// The array is assigned only after every image has loaded, so a single failure
					// leaves keyImages null.
					keyImages = new Image[][] {
							{ Image.createImage("/lavax/microedition/lcdui/key/1.png"),
									Image.createImage("/lavax/microedition/lcdui/key/2.png"),
									Image.createImage("/lavax/microedition/lcdui/key/3.png") },
							{ Image.createImage("/lavax/microedition/lcdui/key/4.png"),
									Image.createImage("/lavax/microedition/lcdui/key/5.png"),
									Image.createImage("/lavax/microedition/lcdui/key/6.png") },
							{ Image.createImage("/lavax/microedition/lcdui/key/7.png"),
									Image.createImage("/lavax/microedition/lcdui/key/8.png"),
									Image.createImage("/lavax/microedition/lcdui/key/9.png") },
							{ null, Image.createImage("/lavax/microedition/lcdui/key/0.png"),
									null } };
				} catch (Throwable ignored) {
				}
			// Pick the key code layout from whichever vendor file API is present
			try {
				// Each branch returns once its codes are set, so the first class that loads wins;
				// only the third and fourth branches also change leftSoftKeyCode and
				// rightSoftKeyCode.
				Class.forName("com.motorola.io.file.FileConnection");
				keyCodeLeftSoft = 21;
				keyCodeRightSoft = 22;
				keyCodeUp = 1;
				keyCodeDown = 6;
				keyCodeLeft = 2;
				keyCodeRight = 5;
				keyCodeFire = 20;
				return;
			} catch (Throwable ignored) {
				try {
					Class.forName("com.motorola.io.FileConnection");
					keyCodeLeftSoft = -21;
					keyCodeRightSoft = -22;
					keyCodeUp = -1;
					keyCodeDown = -6;
					keyCodeLeft = -2;
					keyCodeRight = -5;
					keyCodeFire = -20;
					return;
				} catch (Throwable ignored1) {
					try {
						Class.forName("com.siemens.mp.io.file.FileConnection");
						keyCodeLeftSoft = -1;
						keyCodeRightSoft = -4;
						keyCodeUp = -59;
						keyCodeDown = -60;
						keyCodeLeft = -61;
						keyCodeRight = -62;
						keyCodeFire = -26;
						leftSoftKeyCode = rightSoftKeyCode = -11;
						return;
					} catch (Throwable ignored2) {
						try {
							Class.forName("javax.microedition.io.file.FileConnection");
							keyCodeLeftSoft = -6;
							keyCodeRightSoft = -7;
							keyCodeUp = -1;
							keyCodeDown = -2;
							keyCodeLeft = -3;
							keyCodeRight = -4;
							keyCodeFire = -5;
							leftSoftKeyCode = -8;
							rightSoftKeyCode = -10;
							return;
						} catch (Throwable ignored3) {
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats null, the literal strings "null", "0" and "0.0", and whitespace-only text as empty.
	 */
	private static boolean isEmptyValue(String value) {
		if (value == null) {
			return true;
		}
		try {
			if (value.equals("null")) {
				return true;
			}
		} catch (Exception ignored) {
		}
		try {
			if (value.equals("0")) {
				return true;
			}
		} catch (Exception ignored) {
		}
		try {
			if (value.equals("0.0")) {
				return true;
			}
		} catch (Exception ignored) {
		}
		try {
			if (value.trim().length() == 0) {
				return true;
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	/**
	 * Prepends one zero to a single-character string, so "7" becomes "07"; longer strings pass
	 * through unchanged.
	 */
	private static String padTwoDigits(String digits) {
		if (digits.length() < 2) {
			digits = new StringBuffer().append("0").append(digits).toString();
		}
		return digits;
	}

	/**
	 * Returns 0 when the current screen is not a MenuScreen, -1 when the prefix counts as empty or
	 * any step throws, and 1 once the GIF file is written.
	 */
	public static int saveScreenshot() {
		if ((currentScreen instanceof MenuScreen)) {
			try {

				if (isEmptyValue(screenshotPrefix)) {
					return -1;
				}

				// For 9:05:03 the time part comes out as 09.05.03, and the month index 0 becomes
				// 01.
				Calendar now = Calendar.getInstance();
				// Month is 0-based, hence the +1. The format is HH.mm.ss_dd.MM.yyyy.
				String timestamp = new StringBuffer()
						.append(padTwoDigits(new StringBuffer().append("").append(now.get(Calendar.HOUR_OF_DAY)).toString()))
						.append(".").append(padTwoDigits(new StringBuffer().append("").append(now.get(Calendar.MINUTE)).toString()))
						.append(".").append(padTwoDigits(new StringBuffer().append("").append(now.get(Calendar.SECOND)).toString()))
						.append('_').append(padTwoDigits(new StringBuffer().append("").append(now.get(Calendar.DAY_OF_MONTH)).toString()))
						.append(".").append(padTwoDigits(new StringBuffer().append("").append(now.get(Calendar.MONTH) + 1).toString()))
						.append(".").append(padTwoDigits(new StringBuffer().append("").append(now.get(Calendar.YEAR)).toString())).toString();

				String title = ((MenuScreen) currentScreen).getTitle();

				// Path separators become hyphens and colons become dots before the title goes into
				// the file name, so a title A/B:C yields A-B.C.
				title = StringUtils.replace(title, "/", "-");
				title = StringUtils.replace(title, "\\", "-");
				title = StringUtils.replace(title, ":", ".");

				// The name is the prefix, the MIDlet-Name property, an underscore, the title,
				// another underscore, the timestamp and .gif.
				String filePart = new StringBuffer().append(screenshotPrefix).append(midlet.getAppProperty("MIDlet-Name")).append("_").append(title).append("_").append(timestamp).append(".gif").toString();

				System.out.println(new StringBuffer().append("'").append(filePart).append("'").toString());

				// The image is fully encoded in memory before the file is opened, so an encoding
				// failure never touches an existing file.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				GifEncoder enc = new GifEncoder();
				enc.start(baos);

				Image image = captureImage((MenuScreen) currentScreen, false);

				enc.addFrame(image);
				enc.finish();

				// Fetched again here if the static initializer produced null.
				if (fileWriter == null) {
					fileWriter = FileConnectionManager.getFileSystem();
				}

				fileWriter.open(filePart, Connector.READ_WRITE);

				// An existing file is deleted and recreated so the new GIF fully replaces it.
				if (fileWriter.exists()) {
					fileWriter.delete();
					fileWriter.create();
				} else {
					fileWriter.create();
				}

				OutputStream os = fileWriter.openOutput();

				os.write(baos.toByteArray());
				os.close();
				fileWriter.close();

				return 1;
			} catch (Throwable t) {
				System.out.println(t.toString());
				t.printStackTrace();

				return -1;
			}
		}
		return 0;
	}

	public static ScreenTheme getTheme() {
		return theme;
	}

	/**
	 * Repaints the MenuScreen before handing it to the display, whereas setScreen repaints Canvas
	 * screens after setCurrent.
	 */
	public static void setMenuScreen(MenuScreen nextScreen) {
		previousScreen = currentScreen;
		currentScreen = nextScreen;
		try {
			if ((nextScreen instanceof MenuScreen)) {
				nextScreen.repaint();
			}
		} catch (Exception ignored) {
		}
		display.setCurrent(nextScreen);
	}

	public static void setScreen(Displayable v) {
		previousScreen = currentScreen;
		currentScreen = v;
		display.setCurrent(v);
		if ((v instanceof Canvas)) {
			((Canvas) v).repaint();
		}
	}

	/**
	 * Repaints the target first so the snapshot passed to setTransition shows its current state;
	 * the alert takes over the target's listener only when it has none, then is shown with the
	 * platform's info sound.
	 */
	public static void showAlert(TextDialog alert, MenuScreen toMenuScreen) {
		toMenuScreen.repaint();

		alert.setTransition(captureImage(toMenuScreen,false),
				toMenuScreen);

		if (alert.listener == null) {
			alert.listener = toMenuScreen.listener;
		}

		display.setCurrent(alert);
		alert.repaint();
		AlertType.INFO.playSound(display);
	}

	public static Displayable getCurrentScreen() {
		return currentScreen;
	}

	public static Displayable getPreviousScreen() {
		return previousScreen;
	}

	static Image[] getIcons() {
		return icons;
	}

	public static void clearBackground(ScreenBackground state) {
		background = null;
	}

	public static ScreenBackground getBackground() {
		return background;
	}

	/**
	 * Overrides the value start read from the wait canvas; the field is volatile, so other threads
	 * see the change.
	 */
	public static void setPointerEventsEnabled(boolean eventsEnabled) {
		pointerEventsEnabled = eventsEnabled;
	}

	public static boolean isPointerEventsEnabled() {
		return pointerEventsEnabled;
	}

	public static void setDigitNavigation(boolean value) {
		digitNavigation = value;
	}

	public static boolean isDigitNavigation() {
		return digitNavigation;
	}
	
	/**
	 * Paints the screen into an off-screen image of the same size, which saveScreenshot encodes
	 * and showAlert uses as the transition picture.
	 */
	private static Image captureImage(MenuScreen canvas, boolean fullscreen) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight()); 

		if(canvas!=null)
		  canvas.paint(image.getGraphics());
		
		return image;   
	}
}

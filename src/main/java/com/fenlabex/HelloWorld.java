/*
 * A MIDlet that runs a translation app on small-screen devices, from startup and screen commands
 * to persisted settings and debounced translation. startApp picks a language, shows a progress
 * form and loads language names from a resource, then hands the rest of startup to StartupThread.
 * Screen commands are stored in fields such as lastCommand, command and currentItem and then
 * handled on new CommandThread or ButtonActionTask threads. run loops forever, every 500 ms: it
 * polls the speech form to start a translation once the text stops changing, checks the promo
 * code, and updates the ticker and recording timer. locale translates the Russian UI strings
 * through Translator and caches them, and destroyApp saves that cache and the form settings as
 * TtsPlayer records.
 */
package com.fenlabex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

import unnamed.IconTextItem;
import unnamed.Translator;
import unnamed.ChoiceGroup;
import unnamed.BarcodeFormat;
import unnamed.BitMatrix;
import com.google.zxing.WriterException;
import unnamed.DisplayManager;
import unnamed.Listener;
import unnamed.Widget;
import unnamed.MenuScreen;
import unnamed.GaugeItem;
import unnamed.TextInputField;
import unnamed.ConsoleScreen;
import unnamed.ScreenListener;
import unnamed.TextDraw;
import unnamed.TextDialog;
import unnamed.ScreenCommand;
import unnamed.TtsPlayer;
import unnamed.VoiceRecorder;
import unnamed.ScrollTicker;
import unnamed.StringItem;
import unnamed.StringUtils;
import unnamed.MainMenu;
import unnamed.MatrixEncoder;

/**
 * Acts as its own screen and widget listener, and as the Runnable whose run method holds the
 * polling loop.
 */
public class HelloWorld extends MIDlet implements ScreenListener, Listener, Runnable {

	public ScreenCommand CMD_CONTEXT;
	public ScreenCommand CMD_SELECT = new ScreenCommand("OK", Command.SCREEN);
	public ScreenCommand save, translate, speakTranslation, console, log,
			stop, checkPronunciation, fileManager, lastCommand;
	/**
	 * Set to this in the constructor, so the helper threads and the static methods reach the
	 * single running instance through it.
	 */
	public static HelloWorld hw = null;
	String text = "";
	String sourceText = "", resultText = "";
	public boolean dolog = false;
	public static String test = "";
	public TextInputField destination, speakField;
	public TextInputField message, feedback;
	public MenuScreen alertReturnScreen;
	StringItem recordInfo;
	public StringItem recordStatus;
	public ScreenCommand toSpeak, reverseTranslate, clear, toRecord, toBrowser,
			clearcache, shareBack, back, history, send, feed;
	IconTextItem imageButton, recordIcon, recordButton, spareButton, awardImage;
	StringItem infoItem;
	public ScreenCommand command;
	public TextInputField workfolder, start, recognizedField, abbyyLogin, abbyyKey;
	public MainMenu historyList, menu;
	public Hashtable langList;
	public StringBuffer langs;
	public OcrScreen fb;
	ConsoleScreen pronunciationForm, helpForm, historyForm, recordScreen;
	Widget currentItem;
	/**
	 * run adds 500 to time on each pass while it is nonzero, and the recording display subtracts
	 * recordStart from it.
	 */
	public long time2 = 0, time = 0;
	long recordStart = 0;
	public MenuScreen lastCommandScreen;
	/**
	 * translatePending is set by itemStateChanged and cleared by run just before it starts a
	 * delayed translation.
	 */
	boolean alertShown = false, checked = false,
			translating = false, translatePending = false;
	private boolean started = false;
	Display display;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
			Font.SIZE_MEDIUM);
	ChoiceGroup toList, interactiveList;
	ConsoleScreen alertScreen, speechForm;
	ChoiceGroup fromList, speakLanguageList, recordLanguageList;
	/**
	 * Last seen selected indexes of toList and fromList, which run compares against so that it can
	 * notice a change.
	 */
	int lastFrom = 0, lastTo = 0;
	ConsoleScreen initForm;
	TextDialog alertForm = null;
	/**
	 * Read cursor into langs, moved forward by nextLine and shared by loadList and
	 * loadEnglishList.
	 */
	public int langsIndex;
	int imageSize = 14;
	private boolean firstRun = true;
	private GaugeItem progressBar;
	int progress = 0;
	private StringItem progressLabel;
	/**
	 * Cache of Russian source string to translated UI string. destroyApp writes it to a record,
	 * one per lang.
	 */
	Hashtable localization = new Hashtable();
	private InputStream socketIn;
	private OutputStream socketOut;
	private SocketConnection socket;
	String lang = "en";
	String lastText = "";
	/**
	 * Time of the last text change or translation start, used by run for the 1.5 s wait.
	 */
	long lastTranslateTime = System.currentTimeMillis();
	boolean pending2 = false;
	boolean dirty = false;
	String state = "";
	ConsoleScreen speakForm, feedbackForm;
	IconTextItem examplesItem, qrCodeItem, speechItem;
	StringItem alternativesItem, variantsItem;
	boolean recording = false, examplesShown = false, checkingPronunciation = false;
	public ScreenCommand CMD_UPDATE, share, sendsms, toTextBox;
	public Command backToPrevious = new Command("Back", Command.BACK, 0);
	TextInputField phone, shortmessage, promoField, feedbackField;
	MenuScreen returnScreen;
	String platform = "someplatform";
	ChoiceGroup langPicker, feedbackChoices;
	String lastPromo = "";
	boolean[] lastChecked;
	public Hashtable englishLangList;
	int screenWidth, screenHeight;
	boolean hasPointer = false, bannerPending = false;
	Displayable lastDisplayable;
	unnamed.AdForm banner;

	/**
	 * Pads to two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	public static String fixTime(int time) {
		if (time < 10)
			return "0" + Integer.toString(time);
		return Integer.toString(time);
	}

	boolean busy = false;

	/**
	 * Treats null, the literal strings "null", "0" and "0.0", and whitespace-only text all as
	 * empty.
	 */
	public static boolean reallyNull(String str) {
		if (str == null)
			return true;
		try {
			if (str.equals("null"))
				return true;

		} catch (Exception e) {
		}
		try {
			if (str.equals("0"))
				return true;
		} catch (Exception e) {
		}
		try {
			if (str.equals("0.0"))
				return true;
		} catch (Exception e) {
		}

		try {
			if (str.trim().length() == 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public HelloWorld() {
		// hw has to be set before DisplayManager.start(hw) and anything else that reaches the
		// instance through the static field.
		hw = this;
		// The recorder and player are constructed only for their side effects; the results are not
		// kept.
		new VoiceRecorder();
		new TtsPlayer();
		try {
			DisplayManager.start(hw);
			DisplayManager.setDigitNavigation(true);
			TextDraw.setEnabled(false);
			TextDraw.enabled = false;

			// Any failure in this setup is only printed, so initForm can still be null when
			// startApp runs.
			initForm = new ConsoleScreen(this.getAppProperty("MIDlet-Name"));

		} catch (Exception e) {
			System.out.println("" + this.getClass().getName() + ": "
					+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Gives an approximate size with a comma and the thousandths of a kB. 2048 gives "2" and px
	 * 2000, and cutting off the integer digits leaves "2,000". 512 gives "0,500", and 50 gives px
	 * 48 and so "0,048".
	 */
	public String getKBytes(long b) {
		String result = "";
		try {
			result = Long.toString(b / 1024l);
			if (b > 1024) {
				String px = Long.toString((b * 1000l) / 1024l);
				result = result + ","
						+ px.substring(Long.toString(b / 1024l).length());
			} else {
				String px = Long.toString((b * 1000l) / 1024l);
				if (b < 100) {
					result = result + ",0" + px;
				} else
					result = result + "," + px;
			}
		} catch (Exception e) {
			hw.print("getKBytes " + e.toString());

		}
		return result;
	}

	private void launchAlert() {

		// Every alert starts its own DelayedSwitchThread on this instance.
		DelayedSwitchThread at = new DelayedSwitchThread(HelloWorld.this);
		at.start();
	}

	/**
	 * Stores the return screen in alertReturnScreen and starts a DelayedSwitchThread. The overload below also adds
	 * CMD_CONTEXT, while the four-argument one starts no thread.
	 */
	public void alert(String title, String text, MenuScreen returnScreen) {
		this.alertReturnScreen = returnScreen;
		alertShown = true;
		alertForm = null;

		// A new dialog is built on each call, and the alertForm field always refers to the latest
		// one.
		alertForm = new TextDialog(title, text, 0);
		alertForm.setType(0);
		alertForm.addCommand(TextDialog.OK_COMMAND);

		alertForm.setListener(hw);
		DisplayManager.showAlert(this.alertForm, returnScreen);
		launchAlert();
	}

	public void alert(String text, MenuScreen returnScreen) {
		this.alertReturnScreen = returnScreen;
		alertShown = true;
		alertForm = null;
		alertForm = new TextDialog("", text, 0);
		alertForm.setType(0);
		alertForm.addCommand(TextDialog.OK_COMMAND);
		alertForm.addCommand(CMD_CONTEXT);

		alertForm.setListener(hw);
		DisplayManager.showAlert(this.alertForm, returnScreen);
		launchAlert();
	}

	public void alert(String title, String text, MenuScreen returnScreen, int type) {
		this.alertReturnScreen = returnScreen;
		alertShown = true;
		alertForm = null;

		alertForm = new TextDialog("", text, type);
		alertForm.setType(type);
		alertForm.addCommand(TextDialog.OK_COMMAND);
		alertForm.setListener(hw);
		DisplayManager.showAlert(this.alertForm, returnScreen);
	}

	public void beep() {
		// display is taken from DisplayManager in startApp, so this needs startApp to have run.
		display.vibrate(100);
		AlertType.CONFIRMATION.playSound(display);

	}

	/**
	 * Stops playback and rebuilds the record button on whichever form lastCommandScreen holds. On
	 * speechForm the button sits at index 2; on recordScreen it is the second-to-last item.
	 */
	public void endRecording() {
		TtsPlayer.instance.stopPlayback();
		busy = false;
		if (lastCommandScreen == this.speechForm) {
			Image icon = null;
			try {

				icon = hw.loadimage("/res/speech.png");
			} catch (Exception e) {
			}
			// CMD_SELECT is removed from the old item and from the form before the new item takes
			// its place, so that only the new button carries it.
			recordIcon.removeCommand(this.CMD_SELECT);
			speechForm.removeCommand(this.CMD_SELECT);
			recordIcon = null;

			recordIcon = new IconTextItem(
					hw.locale("Начать запись"),
					icon,
					17, Item.HYPERLINK);
			recordIcon.addCommand(this.CMD_SELECT);
			recordIcon.setDefaultCommand(this.CMD_SELECT);

			recordIcon.listener = hw;

			// Replaces the item in place, so the form keeps its layout.
			speechForm.setItem(2, recordIcon);
		}
		if (lastCommandScreen == this.recordScreen) {
			recordButton.removeCommand(this.CMD_SELECT);
			recordScreen.removeCommand(this.CMD_SELECT);
			recordButton = null;

			Image icon = null;
			try {

				icon = hw.loadimage("/res/speech.png");
			} catch (Exception e) {
			}
			recordButton = new IconTextItem(
					hw.locale("Начать запись"),
					icon,
					17, Item.HYPERLINK);
			recordButton.addCommand(this.CMD_SELECT);
			recordButton.setDefaultCommand(this.CMD_SELECT);
			recordButton.listener = hw;
			// Writes over the item at that position instead of appending a new one.
			recordScreen.setItem(recordScreen.size() - 2,
					recordButton);
		}

	};

	/**
	 * The command and screen are handed over through lastCommand and lastCommandScreen rather than
	 * as arguments, so the handler thread sees the most recent command.
	 */
	public void commandAction(ScreenCommand c, MenuScreen d) {
		this.lastCommand = c;
		this.lastCommandScreen = d;
		CommandThread ch = new CommandThread(hw);
		ch.start();
	}

	/**
	 * The command and item go into fields for ButtonActionTask, which runs on a new thread so that
	 * this listener returns at once.
	 */
	public void commandAction(ScreenCommand c, Widget f) {
		System.out.println("item pressed");
		try {
			this.command = c;
			this.currentItem = f;
			ButtonActionTask ma = new ButtonActionTask(hw);
			new Thread(ma).start();

		}

		catch (Exception e) {
			e.printStackTrace();
			hw.print("item " + e.toString());
		}
	}

	/**
	 * Opens one socket and keeps its two streams for the life of the app. If Connector.open
	 * throws, socket stays null and a later call tries again, since every exception is swallowed.
	 */
	public void connect() {
		if (socket != null)
			return;

		try {

			socket = (SocketConnection) Connector
					.open("socket://server4.operamini.com:1080");
			socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
			socketIn = socket.openInputStream();
			socketOut = socket.openOutputStream();
		} catch (Exception e) {
		}

	}

	public void destroyApp(boolean unconditional) {

		// The streams are closed before the socket, and each close failure is ignored, so one
		// failure does not stop the rest.
		try {

			if (socketOut != null) {
				try {
					socketOut.close();
				} catch (IOException ex) {
				}
				socketOut = null;
			}
			if (socketIn != null) {
				try {
					socketIn.close();
				} catch (IOException ex) {
				}
				socketIn = null;
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ex) {
				}
				socket = null;
			}

			// The old localization record is deleted first so that the next write replaces it and
			// does not add to it.
			if (TtsPlayer.hasRecord("localization_" + lang))
				TtsPlayer.deleteRecord("localization_" + lang);

			// Each cache entry is stored as key<<||>>value<<>>, e.g. one entry A→B gives
			// "A<<||>>B<<>>".
			Enumeration enumeration = localization.keys();
			String translationsString = new String("");
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				translationsString = translationsString + key + "<<||>>"
						+ (String) localization.get(key) + "<<>>";

			}
			TtsPlayer.instance.writeRecord("localization_" + lang,
					translationsString);
			TtsPlayer.instance.writeRecord("folder", ""
					+ workfolder.getString());
			TtsPlayer.instance.writeRecord("abbylogin", ""
					+ abbyyLogin.getString());
			TtsPlayer.instance.writeRecord("abbykey",
					"" + abbyyKey.getString());

			TtsPlayer.instance.writeRecord("folder", ""
					+ workfolder.getString());

			TtsPlayer.instance.writeRecord("promo", promoField.getString());
			String checked = "";
			// Stores one digit per feedback choice, e.g. three choices with only the second
			// selected give "010".
			for (int i = 0; i < feedbackChoices.size(); i++)
				checked = checked + (feedbackChoices.isSelected(i) ? 1 : 0);
			TtsPlayer.instance.writeRecord("ccg", checked);
			TtsPlayer.instance.writeRecord("start", start.getString());
			TtsPlayer.instance.writeRecord("end", destination.getString());
			boolean flags[] = new boolean[2];
			flags[0] = interactiveList.isSelected(0);
			flags[1] = interactiveList.isSelected(1);

			interactiveList.getSelectedFlags(flags);
			// Saved as two digits, e.g. first option on and second off gives "10".
			TtsPlayer.instance.writeRecord("interactive", "" + (flags[0] ? 1 : 0) + "" + (flags[1] ? 1 : 0));
			// Stores the index of the selected entry. If more than one were selected, the last one
			// written would win.
			for (int i = 0; i < fromList.size(); i++) {
				if (fromList.isSelected(i)) {
					System.out.println("from setted " + i);
					TtsPlayer.instance.writeRecord("from", "" + i);
				}
			}
			for (int i = 0; i < toList.size(); i++) {
				if (toList.isSelected(i)) {
					System.out.println("to setted " + i);
					TtsPlayer.instance.writeRecord("to", "" + i);
				}
			}

			TtsPlayer.instance.writeRecord("start2", recognizedField.getString());
			TtsPlayer.instance.writeRecord("end2", speakField.getString());

			for (int i = 0; i < recordLanguageList.size(); i++) {
				if (recordLanguageList.isSelected(i)) {
					System.out.println("from2 setted " + i);
					TtsPlayer.instance.writeRecord("from2", "" + i);
				}
			}
			for (int i = 0; i < speakLanguageList.size(); i++) {
				if (speakLanguageList.isSelected(i)) {
					System.out.println("to2 setted " + i);
					TtsPlayer.instance.writeRecord("to2", "" + i);
				}
			}

		} catch (Exception e) {
			print(e.toString());
			e.printStackTrace();
		}
		// Sits after the catch, so the MIDlet ends even if saving the settings throws.
		notifyDestroyed();
	}

	/**
	 * Only the day is left unpadded, e.g. (2012, 3, 5, 9, 7, 0) gives "5.03.2012 09:07:00".
	 */
	public String formatDate(int year, int month, int day, int hour, int minute,
			int second) {
		return Integer.toString(day) + "." + fixTime(month) + "."
				+ Integer.toString(year) + " " + fixTime(hour) + ":"
				+ fixTime(minute) + ":" + fixTime(second);
	}

	public String formatDate(int[] date, int[] time) {
		return formatDate(date[0], date[1], date[2], time[0], time[1], time[2]);
	}

	/**
	 * Uses elements 1 to 3 and ignores element 0, e.g. {x, 9, 5, 30} gives "09:05:30".
	 */
	public String formatTime(int[] timex) {
		String result = "";
		result = fixTime(timex[1]) + ":" + fixTime(timex[2]) + ":"
				+ fixTime(timex[3]);
		return result;
	}

	/**
	 * Names come out in Hashtable enumeration order, which is not sorted; getSortedKeys sorts
	 * them.
	 */
	public String[] getKeys() {
		String keys[] = null;
		int i = 0;
		Enumeration enumeration = langList.keys();
		keys = new String[langList.size()];
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			keys[i] = key;
			i++;
		}
		return keys;
	}

	public Hashtable getList() {
		return langList;
	}

	// Shell sort of the lang names
	public final String[] getSortedKeys() {
		String[] list = getKeys();

		// The gap halves on each pass, e.g. 5 names use gaps 2 and then 1. The last pass is a
		// plain insertion sort, so the result is in ascending compareTo order.
		for (int i = list.length / 2; i > 0; i = i >> 1) {
			for (int j = i; j < list.length; j++) {
				int k = j;
				String temp = list[k];
				for (; k >= i && list[k - i].compareTo(temp) > 0; k -= i) {
					list[k] = list[k - i];
				}
				list[k] = temp;
			}
		}
		return list;
	}

	/**
	 * values[i] is the code for the name at keys[i] from getKeys, as long as langList does not
	 * change between the two calls, since both walk the same key enumeration.
	 */
	public String[] getValues() {
		String values[] = null;
		int i = 0;
		Enumeration enumeration = langList.keys();
		values = new String[langList.size()];
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			values[i] = (String) langList.get(key);
			i++;
		}
		return values;
	}

	public String[] getEnglishKeys() {
		Enumeration enum1 = englishLangList.keys();
		String[] ss = new String[englishLangList.size()];
		int i = 0;
		while (enum1.hasMoreElements()) {
			ss[i] = (String) enum1.nextElement();
			i++;
		}
		return ss;
	}

	public Hashtable getEnglishList() {
		return englishLangList;
	}

	// Shell sort of the English language names
	public final String[] getSortedEnglishKeys() {
		String a[] = getEnglishKeys();
		for (int gap = a.length / 2; gap > 0; gap /= 2) {
			for (int i = gap; i < a.length; i++) {
				int j = i;
				String t = a[j];
				while (j >= gap && a[j - gap].compareTo(t) > 0) {
					a[j] = a[j - gap];
					j -= gap;
				}
				a[j] = t;
			}
		}
		return a;
	}

	/**
	 * Like loadList, but the names are kept as they are, without locale().
	 */
	public void loadEnglishList() {
		while (langsIndex <= langs.length()) {
			String s = nextLine();
			StringBuffer name = new StringBuffer();
			StringBuffer code = new StringBuffer();
			int i;
			char ch;
			for (i = 0; i < s.length() && (ch = s.charAt(i)) != ' '; i++) {
				code.append(ch);
			}
			// Starting from i++ skips the space after the code, e.g. "en English" gives code "en"
			// and name "English".
			for (i++; i < s.length(); i++) {
				name.append(s.charAt(i));
			}
			englishLangList.put(name.toString(), code.toString());
		}
	}

	/**
	 * Looks up the index of code s among the sorted English names. Like pos, it returns 0 both
	 * when the code is not found and when it is first.
	 */
	public int englishPos(String s) {
		try {
			String[] list = getSortedEnglishKeys();
			for (int i = 0; i < list.length; i++) {
				if (((String) getEnglishList().get(list[i])).equals(s)) {
					return i;
				}
			}
		} catch (Exception e) {
			print("pos2 " + e.toString());
		}
		return 0;
	}

	public String getKey() {
		// Hashes the app name, the version and the platform string together, so the same app gives
		// a different key on each platform.
		return Math.abs((getAppProperty("MIDlet-Name") + getAppProperty("MIDlet-Version") + System.getProperty("microedition.platform")).hashCode()) + "";
	}

	/**
	 * Accepts key only when it equals getKey() / 24 + 21031988. For example, a getKey of "2400"
	 * gives 100 and so expects 21032088. Text that does not parse returns false.
	 */
	public boolean checkKey(String key) {
		try {
			long t1 = Integer.parseInt(key);
			long t2 = Integer.parseInt(getKey());
			return (t2 / 24 + 21031988) == t1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * QR code of s as a size x size image, black on white; null when encoding fails.
	 */
	public Image encode(String s, int size) {
		try {
			BitMatrix bitMatrix = (new MatrixEncoder()).encode(s, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < bitMatrix.height; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major fill. 0xFF000000 is opaque black for a set module and 0xFFFFFFFF
					// is opaque white.
					pixels[y * size + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			return Image.createRGBImage(pixels, size, size, false);
		} catch (WriterException exp) {
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * Scales to an imageSize square and returns null on any failure, so callers must accept null.
	 */
	public Image loadimage(String path) {
		try {
			Image temporaryImage = Image.createImage(path);
			Image s = StringUtils.scaleImage(temporaryImage, imageSize,
					imageSize);
			return s;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Twice the size of loadimage, so 28 px square with imageSize at 14, and null on any failure.
	 */
	public Image loadLargeImage(String path) {
		try {
			return StringUtils.scaleImage(Image.createImage(path), imageSize << 1, imageSize << 1);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each line is "code name", split at the first space. The name is localized and used as the
	 * key, with the code as the value. Reading starts at the field langsIndex, which is not reset here.
	 * A line with no space gives an empty name.
	 */
	public void loadList() {
		while (langsIndex <= langs.length()) {
			String s = nextLine();
			StringBuffer key = new StringBuffer();
			StringBuffer code = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ' ')
					break;
				code.append(c);
			}
			// Starts one character after the code to skip the separating space.
			for (int i = code.length() + 1; i < s.length(); i++) {
				char c = s.charAt(i);
				key.append(c);
			}
			// Each name goes through locale, so the list must be loaded after progressLabel exists
			// and the language is known.
			langList.put(locale(key.toString()), code.toString());
		}
	}

	public void loadText(String path) {
		langs = new StringBuffer();
		// Reads the resource one byte at a time and builds langs from it, replacing any earlier
		// buffer.
		InputStream is = getClass().getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		try {
			int ch;
			while ((ch = dis.read()) != -1) {
				// map single-byte Cyrillic (0xC0-0xFF) to its Unicode range
				if (ch >= 192 && ch <= 255)
					ch += 848;
				// Bytes outside 0xC0 to 0xFF are kept as they are, while for example 192 becomes
				// 192 + 848 = 1040, U+0410.
				langs.append((char) ch);
			}
			dis.close();
		}

		catch (IOException e) {
			System.out.println("Error loading langs" + e);
		}
	}

	/**
	 * Always moves langsIndex past the newline, even at the end of the buffer.
	 */
	public String nextLine() {
		StringBuffer s = new StringBuffer();
		// Stops at '\n' or at the end of langs. A '\r' before the newline stays in the returned
		// line.
		while (langsIndex < langs.length() && langs.charAt(langsIndex) != '\n') {
			char ch = langs.charAt(langsIndex);
			s.append(ch);
			langsIndex++;
		}
		langsIndex++;
		return s.toString();
	}

	public void pauseApp() {
	}

	public void print(String txt) {
		// All app logging, including the error messages in run, goes through
		// Translator.logMessage.
		Translator.logMessage(txt);
	}

	public void run() {
		// The detected charset is saved once, on the first run, and never written over afterwards.
		if (!TtsPlayer.hasRecord("charset")) {
			TtsPlayer.instance.writeRecord("charset", Translator.detectCharset());
		}

		while (true) {
			System.gc();
			try {
				Thread.sleep(500);

			} catch (Exception e) {
				print("ruuuuuuuunnn1111 " + e.toString());
			}
			try {
				// Connects only once, after Translator has first received data; firstRun stops any
				// retry from this loop.
				if (Translator.bytesReceived > 0 && firstRun) {
					connect();
					firstRun = false;
				}

			} catch (Exception e) {
				print("ruuuuuuuunnn33333 " + e.toString());
			}

			// Fires once per new valid code. lastPromo remembers the accepted text, so the alert
			// does not repeat on later passes.
			if (DisplayManager.getCurrentScreen() == alertScreen
					&& !lastPromo.equalsIgnoreCase(promoField.getString()) && checkKey(promoField.getString())) {
				lastPromo = promoField.getString();
				alert("", hw.locale("Промо-код верный"), alertScreen);
				TtsPlayer.instance.mode = 0;
				Translator.logEnabled = true;
				TtsPlayer.instance.writeRecord("pro", "" + System.currentTimeMillis());
			}
			if (DisplayManager.getCurrentScreen() == speechForm) {
				try {
					// Selection changes are found by polling and then passed to itemStateChanged
					// as if the list had reported them.
					if (lastTo != toList.getSelectedIndex()) {
						lastTo = toList.getSelectedIndex();
						itemStateChanged(toList);
					}
					if (lastFrom != fromList.getSelectedIndex()) {
						lastFrom = fromList.getSelectedIndex();
						itemStateChanged(fromList);
					}
					// translate once the text has stayed unchanged for 1.5 s
					if (translatePending
							&& Math.abs(System.currentTimeMillis() - lastTranslateTime) > 1500
							&& sourceText.trim().equals(start.getString().trim())) {
						translatePending = false;
						lastTranslateTime = System.currentTimeMillis();
						print("translate");
						startTranslation();
					}
					// Each text change resets the 1.5 s wait and lets itemStateChanged decide
					// whether a translation is pending.
					if (!sourceText.trim().equals(start.getString().trim())) {
						sourceText = start.getString().trim();
						lastTranslateTime = System.currentTimeMillis();
						itemStateChanged(start);
					}
				} catch (Exception e) {
					print("ruuuuuuuunnn22222 " + e.toString());
				}

			}

			StringBuffer tickerText = new StringBuffer("");
			try {

				// The ticker shows the translated character count and the data received in kB,
				// using getKBytes.
				if (Translator.bytesReceived > 0) {
					tickerText.append(hw.locale("Обработано"));
					tickerText.append(": ").append(Translator.charsTranslated).append(" ").append(hw.locale("символов")).append("/")
							.append(hw.getKBytes(Translator.bytesReceived)).append(" kB");

					try {

						new ScrollTicker(tickerText.toString());
					} catch (Exception e) {
						try {
							new ScrollTicker("");
						} catch (Exception e2) {
						}
					}
				}
			} catch (Exception e) {
				print("ruuuuuuuunnn444444 " + tickerText.toString() + " " + e.toString());
			}
			try {
				// time grows by 500 each loop of 500 ms, so dividing by 1000 gives the seconds since
				// recording started.
				if (time != 0) {
					time = time + 500;
					if (DisplayManager.getCurrentScreen() == recordScreen)
						recordStatus.setText(hw.locale("Записано") + " "
								+ (Math.abs((time - recordStart))) / 1000
								+ " " + hw.locale("секунд"));
					else if (DisplayManager.getCurrentScreen() == pronunciationForm) {
						recordInfo.setText(hw.locale("Записано") + " "
								+ (Math.abs((time - recordStart))) / 1000
								+ " " + hw.locale("секунд"));
					}
				}
			} catch (Exception e) {
				print("ruuuuuuuunnn55555 " + e.toString());
			}
		}
	}

	public void setCurrent(Displayable screenToSet) {
		// A null screen is ignored; otherwise the title is logged before the switch.
		if (screenToSet == null)
			return;
		print("" + screenToSet.getTitle());
		DisplayManager.setScreen(screenToSet);
	}

	/**
	 * The gauge runs to 38 steps, so the label is truncated progress × 100 / 38, e.g. 19 gives 50%
	 * and 1 gives 2%.
	 */
	final void updateProgress() {
		progress++;
		progressBar.setValue(progress);
		progressLabel.setText(""
				+ ((int) ((((double) progress) * 100.0d) / 38)) + "%");
	}

	/**
	 * Position of a lang code in the sorted name list. Returns 0 when not found, the same as
	 * the first entry.
	 */
	public int pos(String locale) {
		try {
			String[] list = getSortedKeys();
			for (int i = 0; i < list.length; i++) {
				if (((String) getList().get(list[i])).equals(locale)) {
					return i;
				}
			}
		} catch (Exception e) {
			print("pos " + e.toString());
		}
		return 0;
	}

	/**
	 * Source strings are Russian. Results are cached in localization, and Russian maps to itself.
	 * Languages missing from the list fall back to English. progressLabel must already exist, so
	 * this works only after startApp.
	 */
	public String locale(String text) {
		String result = text.trim();
		// Blank text and the "0"/"null" cases are returned as they are, without a translation
		// request.
		if (reallyNull(result)) {
			progressLabel.setText(""
					+ ((int) ((((double) progress) * 100.0d) / 38)) + "% "
					+ result + "-OK");
			return result;
		}
		if (localization.containsKey(result)) {
			String cached = (String) localization.get(result);
			progressLabel.setText(""
					+ ((int) ((((double) progress) * 100.0d) / 38)) + "% " + cached
					+ "-OK");
			return cached;
		}
		if (lang.equals("ru")) {
			localization.put(result, result);
			progressLabel.setText(""
					+ ((int) ((((double) progress) * 100.0d) / 38)) + "% "
					+ result + "-OK");
			return result;
		}

		String source = result;
		// Hashtable.contains searches the values, which are the language codes, so this tests
		// whether lang is a listed code.
		if (getList().contains(lang)) {
			result = translateText(source, "ru", lang);
		} else
			result = translateText(source, "ru", "en");
		// Keeps a leading capital, e.g. a source starting in upper case gets the first letter of
		// its result upper-cased. source cannot be empty here because reallyNull has already
		// caught that case.
		if (source.substring(0, 1).equals(
				StringUtils.toUpperCase(source.substring(0, 1)))) {
			result = StringUtils.toUpperCase(result.substring(0, 1))
					+ result.substring(1, result.length());
		}
		localization.put(source, result);
		progressLabel.setText(""
				+ ((int) ((((double) progress) * 100.0d) / 38)) + "% " + result
				+ "-OK");
		return result;
	}

	public void startApp() {
		// Guards against startApp being called again after a pause, which would rebuild the init
		// form.
		if (started)
			return;
		started = true;
		display = DisplayManager.display;
		String locale = System.getProperty("microedition.locale");
		// Chinese locales keep their full tag, e.g. "zh-CN". Other tags are cut at the first '-',
		// e.g. "en-US" gives "en", and then lower-cased.
		if (locale.startsWith("zh-")) {
			lang = locale;
		} else {
			if (locale.indexOf('-') == -1) {
				lang = locale;
			} else {
				lang = lang.replace('_', '-');
				lang = locale.substring(0, locale.indexOf('-'));
			}
			lang = StringUtils.toLowerCase(lang).trim();
		}
		// A saved "lang" record takes priority over the device locale.
		if (TtsPlayer.hasRecord("lang"))
			lang = TtsPlayer.readRecord("lang");
		setCurrent(initForm);
		initForm.append("\"Peregrinae linguae pro singulis\" (Latin)\n");
		initForm.append("Loading localization '" + lang + "'"
				+ " for " + System.getProperty("microedition.platform")
				+ ". It may take several minutes....");
		// The gauge maximum of 38 matches the divisor used in updateProgress and locale.
		progressBar = new GaugeItem("", false, 38, 0);

		progressLabel = new StringItem("", "0%");
		initForm.append(progressBar);
		initForm.append(progressLabel);
		try {
			Image award = Image.createImage("/res/award.png");
			awardImage = new IconTextItem("", award, 17, Item.HYPERLINK);
			initForm.append(awardImage);
			initForm.append("SKL-HelloWorld, is the winner of the Opera Top Apps Award 2012 in the Languages & Translators category.");
			awardImage.addCommand(this.CMD_SELECT);
			awardImage.setDefaultCommand(this.CMD_SELECT);
			awardImage.listener = hw;
		} catch (Exception e) {
		}
		// Only the English names are loaded here. StartupThread carries on with the rest of the
		// startup.
		loadText("/countries/langs_en.txt");
		englishLangList = new Hashtable();
		loadEnglishList();
		StartupThread startUpThread = new StartupThread(HelloWorld.this);
		startUpThread.start();
	}

	/**
	 * Reads the result from the static Translator.translated after the call. Empty text returns ""
	 * without calling Translator.
	 */
	public String translateText(String text, String from, String to) {

		if (text.length() > 0) {
			Translator.translateText(text, from, to);
			return Translator.translated;
		} else
			return "";
	}

	/**
	 * Appends from>>to::text>>result to the "history" store, with entries separated by |||. It
	 * skips results equal to the input (ignoring case) and entries already present. Empty input
	 * returns "" without calling Translator.
	 */
	public String translate(String text, String from, String to) {

		if (text.length() > 0) {
			Translator.translate(text, from, to);
			if (!text.equalsIgnoreCase(Translator.translated)) {
				// The duplicate test is a substring search over the whole stored history string.
				if (TtsPlayer.hasRecord("history")
						&& (TtsPlayer.readRecord("history").indexOf(
								from + ">>" + to + "::" + text + ">>"
										+ Translator.translated) == -1)) {
					TtsPlayer.instance.writeRecord("history", TtsPlayer
							.readRecord("history")
							+ "|||"
							+ from
							+ ">>"
							+ to
							+ "::"
							+ text + ">>" + Translator.translated);
				} else if (!TtsPlayer.hasRecord("history")) {
					TtsPlayer.instance.writeRecord("history", from + ">>"
							+ to + "::" + text + ">>" + Translator.translated);
				}
			}
			return Translator.translated;
		} else
			return "";
	}

	/**
	 * Builds a web translation URL with from as source and UI language and to as target, and the
	 * URL-encoded text as the page address. If the encoding throws, the text is returned as it
	 * came in.
	 */
	public String translatedPageLink(String text, String from, String to) {
		try {
			text = "http://translate.google.com/translate?sl=" + from + "&tl="
					+ to + "&js=n&prev=_t&hl=" + from + "&ie=UTF-8&layout=2&"
					+ "eotf=1&u=" + unnamed.Translator.urlEncode(text);
		} catch (Exception e) {
			print("translatedPageLink() " + e.toString());
		}
		print(text);
		return text;
	}

	/**
	 * Acts only while speechForm is shown. A failed parse leaves 0, so "0" and non-numeric text skip
	 * the numeral branch.
	 */
	public void itemStateChanged(Widget formItem) {
		if (DisplayManager.getCurrentScreen() == speechForm) {
			if (formItem == start) {
				int numval = 0;
				try {
					numval = Integer.parseInt(sourceText);
				} catch (Exception ex) {
				}
				// a number from 1 to 3999 typed in is shown as a Roman numeral
				if (numval > 0 && numval < 4000)
					destination.setString(toRoman(numval));
				else if (sourceText.toLowerCase().equals(
						"Я Нина".toLowerCase())
						|| sourceText.toLowerCase().equals(
								"Я-Нина".toLowerCase())
						|| sourceText.toLowerCase().equals(
								"Я Вера".toLowerCase())
						|| sourceText.toLowerCase().equals(
								"Я-Вера".toLowerCase())
						|| sourceText.toLowerCase().equals(
								"Я Валерия".toLowerCase())
						|| sourceText.toLowerCase().equals(
								"Я-Валерия".toLowerCase())) {
					String vals[] = {
							"Я люблю тебя.",
							"Люблю тебя, не смотря ни на что.",
							"Я люблю тебя, даже когда ты злишься на меня.",
							"Я люблю тебя, даже когда я злюсь на тебя.",
							"Я люблю тебя, даже когда ты далеко от меня. Моя любовь всегда с тобой.",
							"Если бы я мог выбрать любую девушку на Земле, я бы все равно выбрал тебя.",
							"Люблю тебя как до луны, вокруг звезд и обратно." };
					// The index comes from Random.nextInt over the array, and the chosen line
					// becomes the alert text.
					int index = new Random().nextInt(vals.length - 1);

					// The title is sourceText without its first two characters.
					alert(sourceText.substring(2, sourceText.length()), vals[Math
							.abs(index)], speechForm);
				} else if (sourceText.equals("!")) {
					alert("",
							hw.locale(fb.readResource("res/help.txt")),
							speechForm);
				} else if (interactiveList.isSelected(0)) {
					// When the first interactive option is on, the text is not translated here;
					// run starts it after the text has stayed unchanged for 1.5 s.
					translatePending = true;
				}
			} else if (formItem == hw.toList || formItem == hw.fromList) {
				// A language change translates at once, with no waiting.
				if (interactiveList.isSelected(0))
					startTranslation();
			}
		}
	};

	/**
	 * Static entry point so that other classes can start a translation on a given instance.
	 */
	static void runTranslation(HelloWorld h) {
		h.startTranslation();
	}

	private void startTranslation() {

		// Each call starts its own TranslateThread.
		TranslateThread tt = new TranslateThread(HelloWorld.this);
		tt.start();

	}

	/**
	 * Peels off 1000, 900 or 500, 100, 90 or 50 and 10 in turn, e.g. 1666 gives M, D, C, L, X, VI, i.e.
	 * MDCLXVI. A units digit of 0 appends a space, e.g. 10 gives "X ".
	 */
	public static String toRoman(int number) {
		String result = "";

		int tmp = number / 1000;
		String s0 = romanThousands(tmp);
		result = result + s0;
		number = number % 1000;

		tmp = number / 500;
		// For 900 to 999, 4 is passed to get CM. For example, 1994 gives M, then CM for 994, then
		// XC for 94, then IV, i.e. MCMXCIV.
		String s1 = romanFives(number >= 900 ? 4 : tmp);
		result = result + s1;
		// Taking away 900 leaves 0 to 99. Otherwise % 500 leaves below 500, and 400 to 499 give CD
		// through romanHundreds.
		number = number >= 900 ? number - 900 : number % 500;

		tmp = number / 100;
		String s2 = romanHundreds(tmp);
		result = result + s2;
		number = number % 100;

		tmp = number / 50;
		String s3 = romanFifties(number >= 90 ? 4 : tmp);
		result = result + s3;
		// As with 900, 90 to 99 leave 0 to 9 after XC, and otherwise % 50 leaves below 50.
		number = number >= 90 ? number - 90 : number % 50;

		tmp = number / 10;
		String s4 = romanTens(tmp);
		result = result + s4;
		number = number % 10;

		String[] ss = { " ", "I", "II", "III", "IV", "V", "VI", "VII", "VIII",
				"IX" };
		String s5 = ss[number];
		result = result + s5;

		return result;
	}

	/**
	 * Appends n M's. toRoman passes 0 to 3, since it is only given numbers below 4000.
	 */
	private static String romanThousands(int n) {
		int i = 0;
		String tmp = "";
		String s = "";
		while (i < n) {
			tmp = tmp + "M";
			i++;
			s = tmp;
		}
		return s;
	}

	/**
	 * toRoman passes 0 to 4, since the remainder after 500 is below 500.
	 */
	private static String romanHundreds(int n) {
		String s = "";
		if (n == 4) {
			s = "CD";
		} else if (n == 0) {
			s = "";
		} else if (n < 4) {
			int i = 0;
			String tmp = "";
			while (i < n) {
				tmp = tmp + "C";
				i++;
				s = tmp;
			}
		}
		return s;
	}

	/**
	 * toRoman passes 0 to 4 here, since the remainder after 50 is below 50.
	 */
	private static String romanTens(int n) {
		String s = "";
		if (n == 4) {
			s = "XL";
		} else if (n == 0) {
			s = "";
		} else if (n < 4) {
			int i = 0;
			String tmp = "";
			while (i < n) {
				tmp = tmp + "X";
				i++;
				s = tmp;
			}
		}
		return s;
	}

	/**
	 * toRoman passes 0, 1 or 4 (for a 9 in this place) here.
	 */
	private static String romanFives(int n) {
		String s = "";
		if (n >= 4) {
			s = "CM";
		} else if (n == 0) {
			s = "";
		} else if (n > 1 && n < 4) {
			int i = 0;
			String tmp = "D";
			while (i < n) {
				tmp = tmp + "C";
				i++;
				s = tmp;
			}
		} else if (n == 1) {
			s = "D";
		}
		return s;
	}

	/**
	 * toRoman passes 0, 1 or 4 (for a 9 in this place) here.
	 */
	private static String romanFifties(int n) {
		String s = "";
		if (n >= 4) {
			s = "XC";
		} else if (n == 0) {
			s = "";
		} else if (n > 1 && n < 4) {
			int i = 0;
			String tmp = "L";
			while (i < n) {
				tmp = tmp + "X";
				i++;
				s = tmp;
			}
		} else if (n == 1) {
			s = "L";
		}
		return s;
	}
}

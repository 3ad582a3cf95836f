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
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AlertScreen;
import unnamed.AppLog;
import unnamed.ChoiceGroupItem;
import unnamed.DisplayManager;
import unnamed.FormCommandListener;
import unnamed.FormScreen;
import unnamed.GameCanvas;
import unnamed.GaugeItem;
import unnamed.InputField;
import unnamed.ItemList;
import unnamed.ListCommandListener;
import unnamed.Painter;
import unnamed.Screen;
import unnamed.Screen2;
import unnamed.SpeechPlayer;
import unnamed.SpeechRecognizer;
import unnamed.StatusPanel;
import unnamed.StringItem2;
import unnamed.StringUtils;
import unnamed.TranslateController;

/**
 * MIDlet entry point that also receives list and form commands; each command is handled on a new
 * thread, so UI callbacks return at once.
 */
public class HelloWorld extends MIDlet implements ListCommandListener, FormCommandListener, Runnable {

	public Screen2 CMD_CONTEXT;
	public Screen2 CMD_SELECT = new Screen2("OK", 1);
	public Screen2 save, translate, voicetranslate, consol, log,
			stop, speechtranslate, browser, tmpc;
	/**
	 * Set in the constructor; other classes reach the running app through this static.
	 */
	public static HelloWorld hw = null;
	String text = "";
	String startText = "", endText = "";
	public boolean dolog = false;
	public static String test = "";
	public InputField destination, destination2;
	public InputField message, feedback;
	public GameCanvas di;
	StringItem2 speechLabel;
	public StringItem2 w;
	public Screen2 togen, replace, clear, torec, tobroser,
			clearcache, back2, back, history, send, feed;
	AlertScreen imageButton, recordButton, recordButton2, spareButton, awardImage;
	StringItem2 infoItem;
	public Screen2 c;
	public InputField workfolder, start, start2, abbylogin, abbykey;
	public TranslateController my, menu;
	public Hashtable langList;
	public StringBuffer langs;
	public DocumentProcessor fb;
	ItemList speechForm, helpForm, historyForm, recordingForm;
	FormScreen lastItem;
	public long time2 = 0, time = 0;
	long recordStartTime = 0;
	public GameCanvas tmpd;
	boolean alertShown = false, checked = false,
			translating = false, translatePending = false;
	private boolean started = false;
	Display display;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
			Font.SIZE_MEDIUM);
	ChoiceGroupItem toChoice, interactiveOptions;
	ItemList secondaryForm, mainForm;
	ChoiceGroupItem fromChoice, toChoice2, fromChoice2;
	int lastFromIndex = 0, lastToIndex = 0;
	ItemList splashForm;
	Screen alertBox = null;
	public int index;
	int iconSize = 14;
	private boolean firstRun = true;
	private GaugeItem progressBar;
	int progress = 0;
	private StringItem2 progressLabel;
	Hashtable translations = new Hashtable();
	private InputStream socketIn;
	private OutputStream socketOut;
	private SocketConnection socket;
	String language = "en";
	String lastText = "";
	long lastEditTime = System.currentTimeMillis();
	boolean pending2 = false;
	boolean dirty = false;

	public static String fixTime(int time) {
		if (time < 10)
			return "0" + Integer.toString(time);
		return Integer.toString(time);
	}

	public byte[] get(String data) {
		return AppLog.encode(data, language);
	}

	boolean busy = false;

	/**
	 * Treats null, "null", "0", "0.0" and blank strings alike as empty. The null test comes first,
	 * so the later equals calls never see null.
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
		hw = this;
		new SpeechRecognizer();
		new SpeechPlayer();
		try {
			DisplayManager.init(hw);
			DisplayManager.markDone(true);
			Painter.setEnabled(false);
			Painter.enabled = false;

			splashForm = new ItemList(this.getAppProperty("MIDlet-Name"));

		} catch (Exception e) {
			System.out.println("" + this.getClass().getName() + ": "
					+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Builds kilobytes with a decimal comma from integer arithmetic, e.g. 1536 gives "1,500", 512
	 * gives "0,500" and 50 gives "0,048".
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

		AlertThread at = new AlertThread(HelloWorld.this);
		at.start();
	}

	/**
	 * Stores the return screen in di and starts an AlertThread. The overload below also adds
	 * CMD_CONTEXT, while the four-argument one sets no listener and starts no thread.
	 */
	public void alert(String msg, String msg2, GameCanvas returnScreen) {
		this.di = returnScreen;
		alertShown = true;
		alertBox = null;

		alertBox = new Screen(msg, msg2, 0);
		alertBox.setType(0);
		alertBox.addCommand(Screen.OK_COMMAND);

		alertBox.setListener(hw);
		DisplayManager.showWithSnapshot(this.alertBox, returnScreen);
		launchAlert();
	}

	public void alert(String msg, GameCanvas returnScreen) {
		this.di = returnScreen;
		alertShown = true;
		alertBox = null;
		alertBox = new Screen("", msg, 0);
		alertBox.setType(0);
		alertBox.addCommand(Screen.OK_COMMAND);
		alertBox.addCommand(CMD_CONTEXT);

		alertBox.setListener(hw);
		DisplayManager.showWithSnapshot(this.alertBox, returnScreen);
		launchAlert();
	}

	public void alert(String msg, String msg2, GameCanvas returnScreen, int type) {
		this.di = returnScreen;
		alertShown = true;
		alertBox = null;

		alertBox = new Screen("", msg2, type);
		alertBox.setType(type);
		alertBox.addCommand(Screen.OK_COMMAND);
		DisplayManager.showWithSnapshot(this.alertBox, returnScreen);
	}

	public void beep_xDDD() {
		display.vibrate(100);
		AlertType.CONFIRMATION.playSound(display);

	}

	/**
	 * Stops playback and rebuilds the record button on whichever form tmpd holds. On mainForm the
	 * button sits at index 2; on recordingForm it is the second-to-last item.
	 */
	public void end() {
		SpeechPlayer.instance.stopPlayer();
		busy = false;
		if (tmpd == this.mainForm) {
			Image rbi = null;
			try {

				rbi = hw.loadimage("/res/speech.png");
			} catch (Exception e) {
			}
			recordButton.removeCommand(this.CMD_SELECT);
			mainForm.removeCommand(this.CMD_SELECT);
			recordButton = null;

			recordButton = new AlertScreen(
					hw.locale("Начать запись"),
					rbi,
					17, 1);
			recordButton.addCommand(this.CMD_SELECT);
			recordButton.setDefaultCommand(this.CMD_SELECT);

			recordButton.listener = hw;

			mainForm.setItem(2, recordButton);
		}
		if (tmpd == this.recordingForm) {
			recordButton2.removeCommand(this.CMD_SELECT);
			recordingForm.removeCommand(this.CMD_SELECT);
			recordButton2 = null;

			Image rbi = null;
			try {

				rbi = hw.loadimage("/res/speech.png");
			} catch (Exception e) {
			}
			recordButton2 = new AlertScreen(
					hw.locale("Начать запись"),
					rbi,
					17, 1);
			recordButton2.addCommand(this.CMD_SELECT);
			recordButton2.setDefaultCommand(this.CMD_SELECT);
			recordButton2.listener = hw;
			recordingForm.setItem(recordingForm.getItemCount() - 2,
					recordButton2);
		}

	};

	/**
	 * The command and screen are handed over through tmpc and tmpd rather than as arguments, so
	 * the handler thread sees the most recent command.
	 */
	public void commandAction(Screen2 c, GameCanvas d) {
		this.tmpc = c;
		this.tmpd = d;
		CommandHandler ch = new CommandHandler(hw);
		ch.start();
	}

	public void commandAction(Screen2 c, FormScreen f) {
		System.out.println("item pressed");
		try {
			this.c = c;
			this.lastItem = f;
			MenuActionListener ma = new MenuActionListener(hw);
			new Thread(ma).start();

		}

		catch (Exception e) {
			e.printStackTrace();
			hw.print("item " + e.toString());
		}
	}

	/**
	 * Opens the connection at most once. If opening fails, socket stays null and the next call
	 * tries again; other failures are ignored.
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

	/**
	 * Streams are closed before the socket. The old localization store is deleted, so the write
	 * below replaces it rather than adding to it.
	 */
	public void destroyApp(boolean unconditional) {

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

			if (SpeechPlayer.recordExists("localization_" + language))
				SpeechPlayer.deleteStore("localization_" + language);

			Enumeration enumeration = translations.keys();
			String translationsString = new String("");
			// The cache is saved as key<<||>>value<<>> pairs, one after another.
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				translationsString = translationsString + key + "<<||>>"
						+ (String) translations.get(key) + "<<>>";

			}
			SpeechPlayer.instance.writeStore("localization_" + language,
					translationsString);
			SpeechPlayer.instance.writeStore("***folder", ""
					+ workfolder.getText());
			SpeechPlayer.instance.writeStore("***abbylogin", ""
					+ abbylogin.getText());
			SpeechPlayer.instance.writeStore("***abbykey",
					"" + abbykey.getText());

			SpeechPlayer.instance.writeStore("***folder", ""
					+ workfolder.getText());

			SpeechPlayer.instance.writeStore("***start", start.getText());
			SpeechPlayer.instance.writeStore("***end", destination.getText());
			// Saved as two digits, one per option, e.g. "10" means only the first option was
			// selected.
			boolean zz[] = new boolean[2];
			zz[0] = interactiveOptions.isSelected(0);
			zz[1] = interactiveOptions.isSelected(1);

			interactiveOptions.getSelectedFlags(zz);
			SpeechPlayer.instance.writeStore("***interactive", "" + (zz[0] ? 1 : 0) + "" + (zz[1] ? 1 : 0));
			// Every selected index is written to the same key, so the last one wins.
			for (int i = 0; i < fromChoice.size(); i++) {
				if (fromChoice.isSelected(i)) {
					System.out.println("from setted " + i);
					SpeechPlayer.instance.writeStore("***from", "" + i);
				}
			}
			for (int i = 0; i < toChoice.size(); i++) {
				if (toChoice.isSelected(i)) {
					System.out.println("to setted " + i);
					SpeechPlayer.instance.writeStore("***to", "" + i);
				}
			}

			SpeechPlayer.instance.writeStore("***start2", start2.getText());
			SpeechPlayer.instance.writeStore("***end2", destination2.getText());

			for (int i = 0; i < fromChoice2.size(); i++) {
				if (fromChoice2.isSelected(i)) {
					System.out.println("from2 setted " + i);
					SpeechPlayer.instance.writeStore("***from2", "" + i);
				}
			}
			for (int i = 0; i < toChoice2.size(); i++) {
				if (toChoice2.isSelected(i)) {
					System.out.println("to2 setted " + i);
					SpeechPlayer.instance.writeStore("***to2", "" + i);
				}
			}

		} catch (Exception e) {
			print(e.toString());
			e.printStackTrace();
		}
		// Runs even when a save above threw and skipped the remaining writes.
		notifyDestroyed();
	}

	/**
	 * The day is not padded; month, hour, minute and second are padded to two digits.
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
	 * Reads indices 1 to 3 only, e.g. {x, 9, 5, 30} gives "09:05:30".
	 */
	public String formatTime(int[] timex) {
		String result = "";
		result = fixTime(timex[1]) + ":" + fixTime(timex[2]) + ":"
				+ fixTime(timex[3]);
		return result;
	}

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

	// Shell sort of the language names
	public final String[] getSortedKeys() {
		String[] list = getKeys();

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

	/**
	 * Scales to an iconSize square and returns null on any failure, so callers must accept null.
	 */
	public Image loadimage(String path) {
		try {
			Image temporaryImage = Image.createImage(path);
			Image s = StringUtils.scaleImage(temporaryImage, iconSize,
					iconSize);
			return s;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Each line is "code name", split at the first space. The name is localized and used as the
	 * key, with the code as the value. Reading starts at the field index, which is not reset here.
	 * A line with no space gives an empty name.
	 */
	public void loadList() {
		while (index <= langs.length()) {
			String s = nextLine();
			StringBuffer key = new StringBuffer();
			StringBuffer code = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ' ')
					break;
				code.append(c);
			}
			for (int i = code.length() + 1; i < s.length(); i++) {
				char c = s.charAt(i);
				key.append(c);
			}
			langList.put(locale(key.toString()), code.toString());
		}
	}

	public void loadText(String path) {
		langs = new StringBuffer();
		InputStream is = getClass().getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(is);
		try {
			int ch;
			while ((ch = dis.read()) != -1) {
				// map single-byte Cyrillic (0xC0-0xFF) to its Unicode range
				if (ch >= 192 && ch <= 255)
					ch += 848;
				langs.append((char) ch);
			}
			dis.close();
		}

		catch (IOException e) {
			System.out.println("Error loading langs" + e);
		}
	}

	/**
	 * Always moves index past the newline, even at the end of the buffer.
	 */
	public String nextLine() {
		StringBuffer s = new StringBuffer();
		while (index < langs.length() && langs.charAt(index) != '\n') {
			char ch = langs.charAt(index);
			s.append(ch);
			index++;
		}
		index++;
		return s.toString();
	}

	public void pauseApp() {
	}

	public void print(String txt) {
		AppLog.log(txt);
	}

	/**
	 * Background loop that polls every 500 ms. The charset is stored only on the first launch, and
	 * the connection opens once, after AlertLog first counts bytes.
	 */
	public void run() {
		if (!SpeechPlayer.recordExists("charset")) {
			SpeechPlayer.instance.writeStore("charset", AppLog.getCharset());
		}

		while (true) {
			System.gc();
			try {
				Thread.sleep(500);

			} catch (Exception e) {
				print("ruuuuuuuunnn1111 " + e.toString());
			}
			try {
				if (AppLog.byteCount > 0 && firstRun) {
					connect();
					firstRun = false;
				}

			} catch (Exception e) {
				print("ruuuuuuuunnn33333 " + e.toString());
			}

			if (DisplayManager.getCurrentScreen() == mainForm) {
				try {
					// Selection changes are found by comparing against the last seen index rather
					// than through a listener.
					if (lastToIndex != toChoice.getSelectedIndex()) {
						lastToIndex = toChoice.getSelectedIndex();
						itemStateChanged(toChoice);
					}
					if (lastFromIndex != fromChoice.getSelectedIndex()) {
						lastFromIndex = fromChoice.getSelectedIndex();
						itemStateChanged(fromChoice);
					}
					// translate once the text has stayed unchanged for 1.5 s
					if (translatePending
							&& Math.abs(System.currentTimeMillis() - lastEditTime) > 1500
							&& startText.trim().equals(start.getText().trim())) {
						translatePending = false;
						lastEditTime = System.currentTimeMillis();
						print("translate");
						startTranslation();
					}
					if (!startText.trim().equals(start.getText().trim())) {
						startText = start.getText().trim();
						lastEditTime = System.currentTimeMillis();
						itemStateChanged(start);
					}
				} catch (Exception e) {
					print("ruuuuuuuunnn22222 " + e.toString());
				}

			}

			StringBuffer tt = new StringBuffer("");
			try {

				if (AppLog.byteCount > 0) {
					tt.append(hw.locale("Обработано"));
					tt.append(": ").append(AppLog.charCount).append(" ").append(hw.locale("символов")).append("/")
							.append(hw.getKBytes(AppLog.byteCount)).append(" kB");

					try {

						new StatusPanel(tt.toString());
					} catch (Exception e) {
						try {
							new StatusPanel("");
						} catch (Exception e2) {
						}
					}
				}
			} catch (Exception e) {
				print("ruuuuuuuunnn444444 " + tt.toString() + " " + e.toString());
			}
			try {
				// time grows by 500 each loop, so dividing by 500 gives the number of loops since
				// recording started.
				if (time != 0) {
					time = time + 500;
					if (DisplayManager.getCurrentScreen() == recordingForm)
						w.setText(hw.locale("Записано") + " "
								+ (Math.abs((time - recordStartTime))) / 500
								+ " " + hw.locale("секунд"));
					else if (DisplayManager.getCurrentScreen() == speechForm) {
						speechLabel.setText(hw.locale("Записано") + " "
								+ (Math.abs((time - recordStartTime))) / 500
								+ " " + hw.locale("секунд"));
					}
				}
			} catch (Exception e) {
				print("ruuuuuuuunnn55555 " + e.toString());
			}
		}
	}

	public void setCurrent(Displayable screenToSet) {
		if (screenToSet == null)
			return;
		print(screenToSet.getTitle());
		DisplayManager.showDisplayable(screenToSet);
	}

	/**
	 * 38 steps match the gauge maximum set in startApp. The int cast truncates, e.g. step 1 shows
	 * 2% and step 19 shows 50%.
	 */
	final void advanceProgress() {
		progress++;
		progressBar.setValue(progress);
		progressLabel.setText(""
				+ ((int) ((((double) progress) * 100.0d) / 38)) + "%");
	}

	/**
	 * Position of a language code in the sorted name list. Returns 0 when not found, the same as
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
	 * Source strings are Russian. Results are cached in translations, and Russian maps to itself.
	 * Languages missing from the list fall back to English. progressLabel must already exist, so
	 * this works only after startApp.
	 */
	public String locale(String m_bag) {
		String result = m_bag.trim();
		if (reallyNull(result)) {
			progressLabel.setText(""
					+ ((int) ((((double) progress) * 100.0d) / 38)) + "% "
					+ result + "-OK");
			return result;
		}
		if (translations.containsKey(result)) {
			String ww = (String) translations.get(result);
			progressLabel.setText(""
					+ ((int) ((((double) progress) * 100.0d) / 38)) + "% " + ww
					+ "-OK");
			return ww;
		}
		if (language.equals("ru")) {
			translations.put(result, result);
			progressLabel.setText(""
					+ ((int) ((((double) progress) * 100.0d) / 38)) + "% "
					+ result + "-OK");
			return result;
		}

		String source = result;
		if (getList().contains(language)) {
			result = translate2(source, "ru", language);
		} else
			result = translate2(source, "ru", "en");
		// Safe to index because reallyNull above rejected blank text. An uppercase first letter is
		// copied to the result.
		if (source.substring(0, 1).equals(
				StringUtils.toUpper(source.substring(0, 1)))) {
			result = StringUtils.toUpper(result.substring(0, 1))
					+ result.substring(1, result.length());
		}
		translations.put(source, result);
		progressLabel.setText(""
				+ ((int) ((((double) progress) * 100.0d) / 38)) + "% " + result
				+ "-OK");
		return result;
	}

	/**
	 * Guarded because the platform calls startApp again after a pause.
	 */
	public void startApp() {
		if (started)
			return;
		started = true;
		display = DisplayManager.display;
		String locale = System.getProperty("microedition.locale");
		// Chinese locales keep their region, e.g. "zh-TW"; others are cut at the dash, e.g.
		// "en-US" becomes "en".
		if (locale.startsWith("zh-")) {
			language = locale;
		} else {
			if (locale.indexOf('-') == -1) {
				language = locale;
			} else {
				language = language.replace('_', '-');
				language = locale.substring(0, locale.indexOf('-'));
			}
			language = StringUtils.normalizeLocale(language).trim();
		}
		setCurrent(splashForm);
		splashForm.appendText("\"Peregrinae linguae pro singulis\" (Latin)\n");
		splashForm.appendText("Loading localization '" + language + "'"
				+ " for " + System.getProperty("microedition.platform")
				+ ". It may take several minutes....");
		progressBar = new GaugeItem("", false, 38, 0);

		progressLabel = new StringItem2("", "0%");
		splashForm.appendItem(progressBar);
		splashForm.appendItem(progressLabel);
		try {
			Image aw = Image.createImage("/res/award.png");
			awardImage = new AlertScreen("", aw, 17, 1);
			splashForm.appendItem(awardImage);
			splashForm.appendText("SKL-HelloWorld, is the winner of the Opera Top Apps Award 2012 in the Languages & Translators category.");
			awardImage.addCommand(this.CMD_SELECT);
			awardImage.setDefaultCommand(this.CMD_SELECT);
			awardImage.listener = hw;
		} catch (Exception e) {
		}
		StartupThread startUpThread = new StartupThread(HelloWorld.this);
		startUpThread.start();
	}

	/**
	 * Like translate, but records no history.
	 */
	public String translate2(String m_bag, String from, String to) {

		if (m_bag.length() > 0) {
			AppLog.translateSilent(m_bag, from, to);
			return AppLog.result;
		} else
			return "";
	}

	/**
	 * Appends from>>to::text>>result to the "history" store, with entries separated by |||. It
	 * skips results equal to the input (ignoring case) and entries already present. Empty input
	 * returns "" without calling AppLog.
	 */
	public String translate(String m_bag, String from, String to) {

		if (m_bag.length() > 0) {
			AppLog.translate(m_bag, from, to);
			if (!m_bag.equalsIgnoreCase(AppLog.result)) {
				if (SpeechPlayer.recordExists("history")
						&& (SpeechPlayer.readStore("history").indexOf(
								from + ">>" + to + "::" + m_bag + ">>"
										+ AppLog.result) == -1)) {
					SpeechPlayer.instance.writeStore("history", SpeechPlayer
							.readStore("history")
							+ "|||"
							+ from
							+ ">>"
							+ to
							+ "::"
							+ m_bag + ">>" + AppLog.result);
				} else {
					SpeechPlayer.instance.writeStore("history", from + ">>"
							+ to + "::" + m_bag + ">>" + AppLog.result);
				}
			}
			return AppLog.result;
		} else
			return "";
	}

	/**
	 * Builds a Google Translate page URL; if encoding fails, the text is returned unchanged.
	 */
	public String linkoshrinker(String m_bag, String from, String to) {
		try {
			m_bag = "http://translate.google.com/translate?sl=" + from + "&tl="
					+ to + "&js=n&prev=_t&hl=" + from + "&ie=UTF-8&layout=2&"
					+ "eotf=1&u=" + StringUtils.urlEncode(m_bag);
		} catch (Exception e) {
			print("linkoshrinker() " + e.toString());
		}
		print(m_bag);
		return m_bag;
	}

	/**
	 * Acts only while mainForm is shown. A failed parse leaves 0, so "0" and non-numeric text skip
	 * the numeral branch.
	 */
	public void itemStateChanged(FormScreen formItem) {
		if (DisplayManager.getCurrentScreen() == mainForm) {
			if (formItem == start) {
				int numval = 0;
				try {
					numval = Integer.parseInt(startText);
				} catch (Exception ex) {
				}
				// a number typed in is shown as a Roman numeral
				if (numval != 0)
					destination.setText(convert(numval));
				else if (startText.toLowerCase().equals(
						"Я Нина".toLowerCase())
						|| startText.toLowerCase().equals(
								"Я-Нина".toLowerCase())
						|| startText.toLowerCase().equals(
								"Я Вера".toLowerCase())
						|| startText.toLowerCase().equals(
								"Я-Вера".toLowerCase())
						|| startText.toLowerCase().equals(
								"Я Валерия".toLowerCase())
						|| startText.toLowerCase().equals(
								"Я-Валерия".toLowerCase())) {
					String vals[] = {
							"Я люблю тебя.",
							"Люблю тебя, не смотря ни на что.",
							"Я люблю тебя, даже когда ты злишься на меня.",
							"Я люблю тебя, даже когда я злюсь на тебя.",
							"Я люблю тебя, даже когда ты далеко от меня. Моя любовь всегда с тобой.",
							"Если бы я мог выбрать любую девушку на Земле, я бы все равно выбрал тебя.",
							"Люблю тебя как до луны, вокруг звезд и обратно." };
					int index = new Random().nextInt(vals.length - 1);

					// substring(2) drops the two-character prefix, leaving the name for the title.
					alert(startText.substring(2, startText.length()), vals[Math
							.abs(index)], mainForm);
				} else if (startText.equals("!")) {
					alert("",
							hw.locale(fb.readResourceText("res/help.txt")),
							mainForm);
				} else if (interactiveOptions.isSelected(0)) {
					translatePending = true;
				}
			} else if (formItem == hw.toChoice || formItem == hw.fromChoice) {
				if (interactiveOptions.isSelected(0))
					startTranslation();
			}
		}
	};

	/**
	 * Each call starts a separate thread.
	 */
	private void startTranslation() {

		TranslationThread tt = new TranslationThread(HelloWorld.this);
		tt.start();

	}

	/**
	 * Peels off 1000, 500, 100, 50 and 10 in turn, e.g. 1666 gives M, D, C, L, X, VI, i.e.
	 * MDCLXVI. A units digit of 0 appends a space, e.g. 10 gives "X ".
	 */
	public static String convert(int number) {
		String result = "";

		int tmp = number / 1000;
		String s0 = romanThousands(tmp);
		result = result + s0;
		number = number % 1000;

		tmp = number / 500;
		String s1 = romanFives(tmp);
		result = result + s1;
		number = number % 500;

		tmp = number / 100;
		String s2 = romanHundreds(tmp);
		result = result + s2;
		number = number % 100;

		tmp = number / 50;
		String s3 = romanFifties(tmp);
		result = result + s3;
		number = number % 50;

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
	 * Unbounded: 3000 gives "MMM".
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
	 * convert passes 0 to 4, since the remainder after 500 is below 500.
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
	 * convert passes only 0 or 1 here.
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
	 * convert passes only 0 or 1 here.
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

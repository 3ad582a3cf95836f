/*
 * Runs once on a background thread to build every screen, command and list the application shows,
 * and to restore saved values into them. Each stage first sets the midlet's state text and then
 * calls updateProgress, and the outer catch reports that state, so a failure can be traced to the
 * stage it happened in. Saved values come from TtsPlayer records, checked with hasRecord and read
 * with readRecord, and each one overrides a default set just before it. The run ends by showing
 * the menu, starting a thread on HelloWorld.hw and, on the first start of a given name and
 * version, writing an install record and starting a diagnostic mailer.
 */
package com.fenlabex;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import unnamed.ChoiceGroup;
import unnamed.ConsoleScreen;
import unnamed.AbbyyCredentials;
import unnamed.IconTextItem;
import unnamed.ScreenCommand;
import unnamed.MainMenu;
import unnamed.ScrollTicker;
import unnamed.StringUtils;
import unnamed.StringItem;
import unnamed.TextInputField;
import unnamed.Translator;
import unnamed.TtsPlayer;

/** Background thread that builds the application's screens and restores the saved settings. */
final class StartupThread extends Thread
{

	/**
	 * Midlet whose fields this thread fills in; labels and listeners come from the static
	 * HelloWorld.hw instead.
	 */
	private final HelloWorld midlet;

	StartupThread(HelloWorld midlet)
	{
		this.midlet = midlet;
	}

	public final void run()
	{
		try
		{

			midlet.langsIndex = 0;
			midlet.state = "init voice";
			midlet.updateProgress();

			// The localization record holds entries separated by "<<>>", each split at "<<||>>"
			// into key and value. For example, "a<<||>>b<<>>c<<||>>d" puts a→b and c→d. An entry
			// without the inner separator is skipped, and any parts after the second are ignored.
			// The map is filled before the first locale call in this method.
			if (TtsPlayer.hasRecord("localization_" + midlet.lang))
			{
				String localiz = TtsPlayer.readRecord("localization_" + midlet.lang);
				String[] values = StringUtils.split(localiz, "<<>>");
				for (int i = 0; i < values.length; i++)
				{
					if (values[i].indexOf("<<||>>") != -1)
					{
						String[] pair = StringUtils.split(values[i], "<<||>>");
						midlet.localization.put(pair[0], pair[1]);
					}

				}
			}

			midlet.state = "init lang";
			midlet.loadText("/countries/langs.txt");
			midlet.updateProgress();

			// The language table is reset to an empty Hashtable after langs.txt is loaded and
			// before loadList runs.
			midlet.langList = new Hashtable();

			midlet.state = "load lisst";
			midlet.loadList();
			midlet.updateProgress();

			midlet.state = "init context command";

			midlet.CMD_CONTEXT = new ScreenCommand(HelloWorld.hw.locale("\u0417\u0430\u043a\u043e\u043d\u0447\u0438\u0442\u044c"), Command.SCREEN);
			midlet.CMD_UPDATE = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c"), Command.SCREEN);

			midlet.state = "init ticker";
			midlet.updateProgress();

			midlet.time2 = System.currentTimeMillis();

			// The ticker text shows characters translated and kilobytes received. If building it
			// throws, an empty ticker is tried instead, and a second failure is swallowed so
			// startup goes on. The instance is not kept in a variable here.
			try
			{
				new ScrollTicker(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043e") + ": " + Translator.charsTranslated + " " + HelloWorld.hw.locale("\u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432") + "/" + midlet.getKBytes(Translator.bytesReceived) + " kB");
			}
			catch (Exception e)
			{

				try
				{
					new ScrollTicker("");
				}
				catch (Exception e2)
				{
				}
			}

			midlet.updateProgress();

			midlet.state = "init speech";
			midlet.updateProgress();

			midlet.state = "init broser";
			// The OCR screen is created early because the folder setup further down calls its
			// initFolder when no folder record exists.
			midlet.fb = new OcrScreen();

			midlet.state = "init menu";

			midlet.menu = null;
			// Menu entries are appended in a fixed order, so each entry's index follows from this
			// sequence. Before each append, an icon is loaded into the shared im. When a load
			// throws, im is set to null and the entry is added without an image.
			midlet.menu = new MainMenu(HelloWorld.hw.locale("\u041c\u0435\u043d\u044e"), Choice.IMPLICIT);

			Image im = null;

			try
			{
				im = midlet.loadimage("/res/translate.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.menu.append(HelloWorld.hw.locale("\u041f\u0435\u0440\u0435\u0432\u043e\u0434\u0447\u0438\u043a"), im);

			midlet.updateProgress();

			try
			{
				im = midlet.loadimage("/res/speech.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.menu.append(HelloWorld.hw.locale("\u0420\u0430\u0431\u043e\u0442\u0430 \u0441 \u0433\u043e\u043b\u043e\u0441\u043e\u043c"), im);

			try
			{
				im = midlet.loadimage("/res/media.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.updateProgress();

			midlet.menu.append(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u043c\u0435\u0434\u0438\u0430\u0444\u0430\u0439\u043b\u043e\u0432"), im);

			try
			{
				im = midlet.loadimage("/res/settings.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.menu.append(HelloWorld.hw.locale("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438"), im);

			try
			{
				im = midlet.loadimage("/res/about.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.updateProgress();

			midlet.menu.append(HelloWorld.hw.locale("\u041e\u0442 \u0430\u0432\u0442\u043e\u0440\u0430"), im);

			try
			{
				im = midlet.loadimage("/res/exit.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.menu.append(HelloWorld.hw.locale("\u0417\u0430\u043a\u0440\u044b\u0442\u044c"), im);

			// The purchase entry is appended last, and only when the TTS mode is nonzero at this
			// moment. The promo check further down can set the mode to 0, but that happens after
			// the menu is built, so it does not remove the entry in this run.
			if (TtsPlayer.instance.mode != 0)
			{

				try
				{
					im = midlet.loadimage("/res/buy.png");
				}
				catch (Exception e)
				{
					im = null;
				}
				midlet.menu.append(HelloWorld.hw.locale("\u041a\u0443\u043f\u0438\u0442\u044c \u043f\u043e\u043b\u043d\u0443\u044e \u0432\u0435\u0440\u0441\u0438\u044e"), im);
			}

			// This single back command is added to the menu, the record, speak, translator,
			// settings and feedback screens, and the console view.
			midlet.back = new ScreenCommand(HelloWorld.hw.locale("\u041d\u0430\u0437\u0430\u0434"), Command.BACK);

			midlet.menu.addCommand(midlet.back);

			midlet.menu.setListener(HelloWorld.hw);

			midlet.updateProgress();

			midlet.recordInfo = new StringItem("", HelloWorld.hw.locale("\u0417\u0430\u043f\u0438\u0441\u0430\u043d\u043e 0 \u0441\u0435\u043a\u0443\u043d\u0434"));

			midlet.toRecord = new ScreenCommand(HelloWorld.hw.locale("\u0417\u0430\u043f\u0438\u0441\u0430\u0442\u044c"), Command.SCREEN);
			midlet.toSpeak = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0437\u0432\u0443\u0447\u0438\u0442\u044c"), Command.SCREEN);

			midlet.updateProgress();

			midlet.clearcache = new ScreenCommand(HelloWorld.hw.locale("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u0432\u0441\u0451"), Command.SCREEN);

			midlet.save = new ScreenCommand(HelloWorld.hw.locale("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c"), Command.SCREEN);

			midlet.share = new ScreenCommand(HelloWorld.hw.locale("\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f"), Command.SCREEN);

			midlet.sendsms = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c"), Command.SCREEN);

			midlet.shareBack = new ScreenCommand(HelloWorld.hw.locale("\u041d\u0430\u0437\u0430\u0434"), Command.BACK);

			midlet.updateProgress();

			midlet.fileManager = new ScreenCommand(HelloWorld.hw.locale("\u0424\u0430\u0439\u043b\u043c\u0435\u043d\u0435\u0434\u0436\u0435\u0440"), Command.SCREEN);

			midlet.translate = new ScreenCommand(HelloWorld.hw.locale("\u041f\u0435\u0440\u0435\u0432\u0435\u0441\u0442\u0438"), Command.SCREEN);

			midlet.stop = new ScreenCommand(HelloWorld.hw.locale("\u041a\u043e\u043d\u0435\u0446"), Command.SCREEN);

			midlet.clear = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c"), Command.SCREEN);

			midlet.history = new ScreenCommand(HelloWorld.hw.locale("\u0418\u0441\u0442\u043e\u0440\u0438\u044f"), Command.SCREEN);

			midlet.reverseTranslate = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0434"), Command.SCREEN);

			midlet.updateProgress();

			midlet.toBrowser = new ScreenCommand(HelloWorld.hw.locale("\u0412 \u0431\u0440\u0430\u0443\u0437\u0435\u0440"), Command.SCREEN);

			midlet.speakTranslation = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0437\u0432\u0443\u0447\u0438\u0442\u044c"), Command.SCREEN);

			midlet.checkPronunciation = new ScreenCommand(HelloWorld.hw.locale("\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043f\u0440\u043e\u0438\u0437\u043d\u043e\u0448\u0435\u043d\u0438\u0435"), Command.SCREEN);

			midlet.updateProgress();

			midlet.feed = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0442\u043d\u0430\u044f \u0441\u0432\u044f\u0437\u044c"), Command.SCREEN);
			midlet.console = new ScreenCommand(HelloWorld.hw.locale("\u041a\u043e\u043d\u0441\u043e\u043b\u044c"), Command.SCREEN);

			midlet.send = new ScreenCommand(HelloWorld.hw.locale("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c"), Command.SCREEN);

			midlet.toTextBox = new ScreenCommand(HelloWorld.hw.locale("\u0421\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c"), Command.SCREEN);

			// Logging is turned on only by the presence of the "log" record; its contents are
			// never read. The command label reflects that state.
			if (TtsPlayer.hasRecord("log"))
			{
				midlet.log = new ScreenCommand(HelloWorld.hw.locale("\u0416\u0443\u0440\u043d\u0430\u043b \u0432\u043a\u043b\u044e\u0447\u0435\u043d"), Command.SCREEN);
				midlet.dolog = true;
			}
			else
			{
				midlet.log = new ScreenCommand(HelloWorld.hw.locale("\u0416\u0443\u0440\u043d\u0430\u043b \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d"), Command.SCREEN);
				midlet.dolog = false;
			}

			//================= Translate Form ==========================
			midlet.updateProgress();

			midlet.speechForm = new ConsoleScreen(HelloWorld.hw.locale("\u041f\u0435\u0440\u0435\u0432\u043e\u0434\u0447\u0438\u043a"));
			midlet.alertScreen = new ConsoleScreen(HelloWorld.hw.locale("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438"));

			midlet.updateProgress();

			midlet.state = "restore";

			// Flag images are indexed like the sorted keys. Each key maps to a code that is
			// upper-cased into a file name, so a code "en" gives "/countries/EN.png". A failed
			// load, or a missing entry that throws, leaves that slot null.
			String sorted[] = midlet.getSortedKeys();

			Image[] images = new Image[sorted.length];

			for (int i = 0; i < images.length; i++)
			{
				try
				{
					images[i] = midlet.loadimage("/countries/" + ((String) midlet.getList().get(sorted[i])).toUpperCase() + ".png");
				}
				catch (Exception e)
				{
				}
			}

			midlet.updateProgress();

			midlet.state = "restorehvgjgvgvgvhgtcvcv";
			// Both interactive options start selected. The "interactive" record can override them
			// below.
			midlet.interactiveList = new ChoiceGroup("", Choice.MULTIPLE, new String[]{HelloWorld.hw.locale("\u0418\u043d\u0442\u0435\u0440\u0430\u043a\u0442\u0438\u0432\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0434"), HelloWorld.hw.locale("\u0421\u0440\u0430\u0437\u0443 \u0441\u043a\u0430\u0437\u0430\u0442\u044c")}, null);

			midlet.interactiveList.setSelectedFlags(new boolean[]{true, true});

			midlet.updateProgress();

			midlet.state = "123";

			// The source list defaults to the app language's position and the target list to
			// English's position. Saved indices may replace both below.
			midlet.fromList = new ChoiceGroup(HelloWorld.hw.locale("\u0421"), Choice.POPUP, sorted, images);

			midlet.fromList.setSelected(midlet.pos(midlet.lang), true);

			midlet.state = "987";
			midlet.toList = new ChoiceGroup(HelloWorld.hw.locale("\u041d\u0430"), Choice.POPUP, sorted, images);

			midlet.toList.setSelected(midlet.pos("en"), true);

			midlet.updateProgress();


			midlet.state = "restore to & from";

			// Indices are stored as decimal strings, and a one-hot flag array selects the saved
			// entry; "3" sets flags[3]. A parse error, an out-of-range index or a short
			// "interactive" string throws. That skips the rest of this block and is only printed,
			// so the defaults stay in place.
			try
			{
				System.out.println("from available " + TtsPlayer.hasRecord("from"));
				if (TtsPlayer.hasRecord("from"))
				{
					String saved = TtsPlayer.readRecord("from");
					int index = Integer.parseInt(saved);

					midlet.lastFrom = index;
					boolean[] flags = new boolean[midlet.toList.size()];

					flags[index] = true;

					midlet.fromList.setSelectedFlags(flags);
				}

				System.out.println("to available " + TtsPlayer.hasRecord("to"));

				System.out.println("to available " + TtsPlayer.hasHashedRecord("to"));

				if (TtsPlayer.hasRecord("to"))
				{
					String saved = TtsPlayer.readRecord("to");
					int index = Integer.parseInt(saved);

					midlet.lastTo = index;

					boolean[] flags = new boolean[midlet.toList.size()];

					flags[index] = true;

					midlet.toList.setSelectedFlags(flags);
				}

				// Character i of the record drives option i: '1' selects it and any other
				// character clears it. So "10" turns the first option on and the second off.
				if (TtsPlayer.hasRecord("interactive"))
				{
					String interac = TtsPlayer.readRecord("interactive");

					for (int i = 0; i < midlet.interactiveList.size(); i++)
					{

						if (interac.charAt(i) == '1')
						{
							midlet.interactiveList.setSelected(i, true);
						}
						else
						{
							midlet.interactiveList.setSelected(i, false);
						}
					}

				}
			}
			catch (Exception e)
			{
				midlet.print("restore " + getClass().getName() + ":" + e.toString());
				e.printStackTrace();
			}



			midlet.updateProgress();
			midlet.state = "init textfield";

			// Text fields accept up to 5000 characters when logEnabled is set, otherwise 100. The
			// promo check that can set logEnabled runs later, so fields built here use the value
			// it has at this point.
			midlet.start = new TextInputField(HelloWorld.hw.locale("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0442\u0435\u043a\u0441\u0442") + ":", HelloWorld.hw.locale(""), Translator.logEnabled ? 5000 : 100, TextField.ANY);

			if (TtsPlayer.hasRecord("start"))
			{
				// sourceText is assigned only when a saved "start" record exists; otherwise it
				// keeps whatever value it already had.
				midlet.sourceText = TtsPlayer.readRecord("start");
				midlet.start.setString(midlet.sourceText);
			}

			midlet.destination = new TextInputField(HelloWorld.hw.locale("\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);

			if (TtsPlayer.hasRecord("end"))
			{
				midlet.destination.setString(TtsPlayer.readRecord("end"));
			}

			midlet.updateProgress();

			// The order of appends sets the translator form's layout from top to bottom: hint,
			// options, record icon, source list, target list, input, alternatives, result,
			// variants. The QR and examples items are added at the end further down.
			midlet.speechForm.append(HelloWorld.hw.locale("\u0427\u0442\u043e\u0431\u044b \u0443\u0437\u043d\u0430\u0442\u044c \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u0438, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0438\u043c\u0432\u043e\u043b ") + " '!'");

			midlet.speechForm.append(midlet.interactiveList);

			try
			{
				im = midlet.loadLargeImage("/res/speech.png");
			}
			catch (Exception e)
			{
				im = null;
			}
			HelloWorld.hw.locale("\u041d\u0430\u0447\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c");
			midlet.recordIcon = new IconTextItem(HelloWorld.hw.locale("\u041d\u0430\u0447\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"), im, 17, Item.HYPERLINK);

			// CMD_SELECT is read but never assigned in this method, so it has to be set on the
			// midlet before this thread runs.
			midlet.recordIcon.addCommand(midlet.CMD_SELECT);

			midlet.recordIcon.setDefaultCommand(midlet.CMD_SELECT);
			midlet.recordIcon.listener = HelloWorld.hw;
			midlet.speechForm.append(midlet.recordIcon);

			midlet.speechForm.append(midlet.fromList);

			midlet.speechForm.append(midlet.toList);

			midlet.speechForm.append(midlet.start);

			midlet.alternativesItem = new StringItem("", "");

			midlet.variantsItem = new StringItem("", "");

			midlet.speechForm.append(midlet.alternativesItem);

			midlet.speechForm.append(midlet.destination);

			midlet.speechForm.append(midlet.variantsItem);

			midlet.updateProgress();

			midlet.recordScreen = new ConsoleScreen(HelloWorld.hw.locale("\u0417\u0430\u043f\u0438\u0441\u0430\u0442\u044c"));
			midlet.speakForm = new ConsoleScreen(HelloWorld.hw.locale("\u041e\u0437\u0432\u0443\u0447\u0438\u0442\u044c"));

			midlet.infoItem = new StringItem("", HelloWorld.hw.locale("\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u0430\u043d\u043e 0 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432"));

			midlet.state = "init langssss";

			// The key list is fetched again, and the record and speak screens get their own images
			// array built the same way as above.
			sorted = midlet.getSortedKeys();

			midlet.updateProgress();
			images = new Image[midlet.getSortedKeys().length];

			for (int i = 0; i < images.length; i++)
			{
				try
				{
					images[i] = midlet.loadimage("/countries/" + ((String) midlet.getList().get(sorted[i])).toUpperCase() + ".png");
				}
				catch (Exception e)
				{
				}
			}

			midlet.recordLanguageList = new ChoiceGroup(HelloWorld.hw.locale("\u0421"), Choice.POPUP, sorted, images);

			midlet.recordLanguageList.setSelected(midlet.pos(midlet.lang), true);

			midlet.speakLanguageList = new ChoiceGroup(HelloWorld.hw.locale("\u041d\u0430"), Choice.POPUP, sorted, images);
			midlet.updateProgress();
			midlet.speakLanguageList.setSelected(midlet.pos("en"), true);

			// Restores the record and speak languages with the same one-hot scheme. Any failure is
			// ignored silently and leaves the defaults. If "from2" fails, "to2" is not tried.
			try
			{
				if (TtsPlayer.hasRecord("from2"))
				{
					String saved = TtsPlayer.readRecord("from2");
					int index = Integer.parseInt(saved);
					boolean[] flags = new boolean[midlet.recordLanguageList.size()];
					flags[index] = true;
					midlet.recordLanguageList.setSelectedFlags(flags);
				}

				if (TtsPlayer.hasRecord("to2"))
				{
					String saved = TtsPlayer.readRecord("to2");
					int index = Integer.parseInt(saved);
					boolean[] flags = new boolean[midlet.speakLanguageList.size()];
					flags[index] = true;
					midlet.speakLanguageList.setSelectedFlags(flags);
				}
			}
			catch (Exception e)
			{
			}

			midlet.updateProgress();
			midlet.recognizedField = new TextInputField(HelloWorld.hw.locale("\u0420\u0430\u0441\u043f\u043e\u0437\u043d\u0430\u043d\u044b\u0439 \u0442\u0435\u043a\u0441\u0442") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);

			midlet.speakField = new TextInputField(HelloWorld.hw.locale("\u0427\u0442\u043e \u0441\u043a\u0430\u0437\u0430\u0442\u044c") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);

			if (TtsPlayer.hasRecord("start2"))
			{
				midlet.recognizedField.setString(TtsPlayer.readRecord("start2"));
			}
			if (TtsPlayer.hasRecord("end2"))
			{
				midlet.speakField.setString(TtsPlayer.readRecord("end2"));
			}

			midlet.recordScreen.append(midlet.infoItem);

			midlet.state = "init rec";

			midlet.recordScreen.append(midlet.recordLanguageList);

			midlet.updateProgress();



			try
			{
				// The speech icon is loaded again at large size for the record screen's button.
				im = midlet.loadLargeImage("/res/speech.png");
			}
			catch (Exception e)
			{
				im = null;
			}

			midlet.recordStatus = new StringItem("", HelloWorld.hw.locale("\u041e\u0436\u0438\u0434\u0430\u043d\u0438\u0435") + "...");




			midlet.recordScreen.append(midlet.recordStatus);

			midlet.recordButton = new IconTextItem(HelloWorld.hw.locale("\u041d\u0430\u0447\u0430\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c"), im, 17, Item.HYPERLINK);
			midlet.recordButton.addCommand(midlet.CMD_SELECT);
			midlet.recordButton.setDefaultCommand(midlet.CMD_SELECT);
			midlet.recordScreen.append(midlet.recordButton);

			midlet.updateProgress();

			midlet.recordButton.listener = HelloWorld.hw;

			midlet.recordScreen.append(midlet.recognizedField);

			midlet.speakForm.append(midlet.speakLanguageList);

			midlet.speakForm.append(midlet.speakField);

			// im is cleared so that a failed sound.png load leaves the speak item without an icon,
			// rather than reusing the speech icon from above.
			im = null;
			try
			{
				im = midlet.loadLargeImage("/res/sound.png");
			}
			catch (Exception e)
			{
			}
			midlet.speechItem = new IconTextItem(HelloWorld.hw.locale("\u041e\u0437\u0432\u0443\u0447\u0438\u0442\u044c"), im, 17, Item.HYPERLINK);
			midlet.updateProgress();
			midlet.speechItem.addCommand(midlet.CMD_SELECT);
			midlet.speechItem.setDefaultCommand(midlet.CMD_SELECT);

			midlet.speakForm.append(midlet.speechItem);
			midlet.speechItem.listener = HelloWorld.hw;

			// The record and speak screens each get back and clear, plus a command that switches
			// to the other screen.
			midlet.recordScreen.addCommand(midlet.back);

			midlet.speakForm.addCommand(midlet.back);

			midlet.recordScreen.addCommand(midlet.toSpeak);

			midlet.updateProgress();
			midlet.speakForm.addCommand(midlet.toRecord);

			midlet.speakForm.addCommand(midlet.clear);

			midlet.recordScreen.addCommand(midlet.clear);

			midlet.recordScreen.setListener(HelloWorld.hw);

			midlet.speakForm.setListener(HelloWorld.hw);


			midlet.state = "init folder";
			midlet.workfolder = new TextInputField(HelloWorld.hw.locale("\u041f\u0430\u043f\u043a\u0430 \u0416\u0443\u0440\u043d\u0430\u043b\u0430") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
			midlet.updateProgress();
			// A saved folder takes priority. Otherwise the OCR screen computes its output folder,
			// which is used as the default.
			if (TtsPlayer.hasRecord("folder"))
			{
				midlet.workfolder.setString(TtsPlayer.readRecord("folder"));
			}
			else
			{
				midlet.fb.initFolder();
				midlet.workfolder.setString(midlet.fb.outputFolder);
			}

			midlet.abbyyLogin = new TextInputField("ABBYY applicationId:", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
			// Saved credentials take priority over the defaults in AbbyyCredentials. The same applies to
			// the key below.
			if (TtsPlayer.hasRecord("abbylogin"))
			{
				midlet.abbyyLogin.setString(TtsPlayer.readRecord("abbylogin"));
			}
			else
			{
				midlet.abbyyLogin.setString(AbbyyCredentials.applicationId);
			}

			midlet.abbyyKey = new TextInputField("ABBYY " + HelloWorld.hw.locale("\u043f\u0430\u0440\u043e\u043b\u044c") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
			midlet.updateProgress();
			if (TtsPlayer.hasRecord("abbykey"))
			{
				midlet.abbyyKey.setString(TtsPlayer.readRecord("abbykey"));
			}
			else
			{
				midlet.abbyyKey.setString(AbbyyCredentials.password);
			}

			// The translator form's commands are added here, after all of its items have been
			// appended.
			midlet.speechForm.addCommand(midlet.back);


			midlet.speechForm.addCommand(midlet.translate);
			midlet.updateProgress();

			midlet.speechForm.addCommand(midlet.speakTranslation);
			midlet.speechForm.addCommand(midlet.checkPronunciation);

			midlet.speechForm.addCommand(midlet.clear);


			midlet.speechForm.addCommand(midlet.reverseTranslate);




			midlet.speechForm.addCommand(midlet.share);

			midlet.speechForm.addCommand(midlet.save);



			midlet.speechForm.addCommand(midlet.history);


			// A separate variable holds the examples icon; if loading it fails, the item has no
			// image.
			Image im2 = null;

			try
			{
				im2 = midlet.loadLargeImage("/res/example.png");
			}
			catch (Exception e)
			{
			}

			midlet.examplesItem = new IconTextItem(HelloWorld.hw.locale("\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0435 \u0443\u043f\u043e\u0442\u0440\u0435\u0431\u043b\u0435\u043d\u0438\u044f:\n"), im2, 17, Item.HYPERLINK);
			// The QR item starts with no text and no image and is appended ahead of the examples
			// item.
			midlet.qrCodeItem = new IconTextItem("", null, 17, Item.HYPERLINK);

			midlet.examplesItem.addCommand(midlet.CMD_SELECT);
			midlet.examplesItem.setDefaultCommand(midlet.CMD_SELECT);

			midlet.updateProgress();
			midlet.speechForm.append(midlet.qrCodeItem);
			midlet.speechForm.append(midlet.examplesItem);
			midlet.examplesItem.listener = HelloWorld.hw;


			midlet.state = "init settings";


			// The settings screen gets its commands first, then the folder field, the OCR
			// credential fields and the language picker.
			midlet.alertScreen.addCommand(midlet.back);

			midlet.alertScreen.addCommand(midlet.console);

			midlet.alertScreen.addCommand(midlet.clearcache);

			midlet.alertScreen.addCommand(midlet.fileManager);

			midlet.alertScreen.addCommand(midlet.feed);

			midlet.alertScreen.addCommand(midlet.log);

			midlet.alertScreen.append(midlet.workfolder);

			midlet.alertScreen.append("ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)");
			midlet.alertScreen.append(midlet.abbyyLogin);
			midlet.alertScreen.append(midlet.abbyyKey);

			// The language picker uses the English key list and englishPos, not the lists used for
			// translation.
			sorted = midlet.getSortedEnglishKeys();

			// The images array is rebuilt to match the English key list, because its length and
			// order can differ from the lists used for translation.
			images = new Image[sorted.length];

			for (int i = 0; i < images.length; i++)
			{
				try
				{
					images[i] = midlet.loadimage("/countries/" + ((String) midlet.getEnglishList().get(sorted[i])).toUpperCase() + ".png");
				}
				catch (Exception e)
				{
				}
			}

			midlet.langPicker = new ChoiceGroup(HelloWorld.hw.locale("\u042f\u0437\u044b\u043a") + ":", Choice.POPUP, sorted, images);
			midlet.langPicker.setSelected(midlet.englishPos(midlet.lang), true);

			midlet.alertScreen.append(midlet.langPicker);

			// An exception anywhere in this block prints a stack trace and skips the rest of it,
			// including the feedback choices and contacts field. The listeners and later setup
			// still run.
			try
			{


				midlet.alertScreen.append("Promo-code activation, key " + midlet.getKey() + "");

				// The promo field is numeric, and its maximum length is the digit count of
				// Integer.MAX_VALUE (2147483647), which is 10.
				midlet.promoField = new TextInputField("", "", Integer.toString(Integer.MAX_VALUE).length(), TextField.NUMERIC);

				if (TtsPlayer.hasRecord("pro"))
				{
					// The stored "pro" time in ms plus one week (604800000 ms) is the expiry. When
					// that moment, read as a Date time, is before now, the "pro" and "promo"
					// records are both deleted, so the promo field below starts empty and the key
					// check fails.
					long installdate = Long.parseLong(TtsPlayer.readRecord("pro"));
					long expdate = installdate + 60 * 60 * 24 * 7 * 1000L;

					Calendar currentdate = Calendar.getInstance(TimeZone.getDefault());
					Calendar promodate = Calendar.getInstance(TimeZone.getDefault());

					// The expiry in milliseconds reaches the Calendar through a Date taken from
					// it, so the two Calendars can be compared with before.
					Date promodate2 = promodate.getTime();

					promodate2.setTime(expdate);
					promodate.setTime(promodate2);

					if (promodate.before(currentdate))
					{
						System.out.println("before");
						TtsPlayer.deleteRecord("pro");
						TtsPlayer.deleteRecord("promo");
					}

				}

				if (TtsPlayer.hasRecord("promo"))
				{
					midlet.promoField.setString(TtsPlayer.readRecord("promo"));
				}
				midlet.alertScreen.append(midlet.promoField);
				// lastPromo keeps the promo text as it was at startup.
				midlet.lastPromo = midlet.promoField.getString();

				// A valid key switches the TTS mode to 0 and sets logEnabled. That affects the
				// full-version alert below and anything that reads these values later, but not the
				// fields and menu already built.
				if (midlet.checkKey(midlet.promoField.getString()))
				{
					TtsPlayer.instance.mode = 0;
					Translator.logEnabled = true;
					System.out.println("fullll");
				}




				// The ten names and the ten icon paths are paired by position. These image loads
				// are not guarded one by one, so an exception from any of them jumps to the catch
				// below.
				midlet.feedbackChoices = new ChoiceGroup(HelloWorld.hw.locale("\u0412\u0430\u0448\u0438 \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435") + ":", Choice.MULTIPLE,
					new String[]
					{
						"Facebook",
						"GMail",
						"Google+",
						"ICQ",
						"E-Mail",
						"Mail.Ru",
						"Skype",
						"Twitter",
						"VK",
						"Yandex"
					},
					new Image[]
					{
						midlet.loadimage("/res/social/facebook.png"),
						midlet.loadimage("/res/social/gmail.png"),
						midlet.loadimage("/res/social/google-plus.png"),
						midlet.loadimage("/res/social/icq.png"),
						midlet.loadimage("/res/social/mail.png"),
						midlet.loadimage("/res/social/mail_ru.png"),
						midlet.loadimage("/res/social/skype.png"),
						midlet.loadimage("/res/social/twitter.png"),
						midlet.loadimage("/res/social/vk.png"),
						midlet.loadimage("/res/social/yandex.png"),
					});
				// The "ccg" record uses the same per-character scheme as "interactive": '1'
				// selects choice i. A string shorter than ten characters throws, and the catch
				// below handles it.
				if (TtsPlayer.hasRecord("ccg"))
				{
					String contactFlags = TtsPlayer.readRecord("ccg");

					for (int i = 0; i < midlet.feedbackChoices.size(); i++)
					{

						if (contactFlags.charAt(i) == '1')
						{
							midlet.feedbackChoices.setSelected(i, true);
						}
						else
						{
							midlet.feedbackChoices.setSelected(i, false);
						}
					}

				}
				midlet.alertScreen.append(midlet.feedbackChoices);

				// lastChecked is a snapshot of the contact selection as restored at startup.
				midlet.lastChecked = new boolean[midlet.feedbackChoices.size()];
				midlet.feedbackChoices.getSelectedFlags(midlet.lastChecked);

				midlet.feedbackField = new TextInputField("", "", 5000, TextField.ANY);
				if (TtsPlayer.hasRecord("contacts"))
				{
					midlet.feedbackField.setString(TtsPlayer.readRecord("contacts"));
				}

				midlet.alertScreen.append(midlet.feedbackField);
				midlet.alertScreen.append(new StringItem("Happy day ;)", "\u00aeJohn Doe (aka Example-Dev) " + Calendar.getInstance().get(Calendar.YEAR)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			midlet.alertScreen.setListener(HelloWorld.hw);

			midlet.updateProgress();

			midlet.speechForm.setListener(HelloWorld.hw);

			// The menu becomes the current screen before the feedback form and the console view
			// are wired up, so those steps finish while the menu is already visible.
			midlet.setCurrent(midlet.menu);

			// The alert appears only when logEnabled is set and the TTS mode is still 1, so a
			// promo unlock, which sets the mode to 0, does not trigger it.
			if (Translator.logEnabled)
			{
				if (TtsPlayer.instance.mode == 1)
					midlet.alert("", HelloWorld.hw.locale("\u0421\u0435\u0439\u0447\u0430\u0441 \u0432\u044b \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0435 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443 \u0432 \u0440\u0435\u0436\u0438\u043c\u0435 \u043f\u043e\u043b\u043d\u043e\u0439 \u0432\u0435\u0440\u0441\u0438\u0438"), midlet.menu);
			}


			midlet.feedbackForm = new ConsoleScreen(HelloWorld.hw.locale("\u041d\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u0430\u0432\u0442\u043e\u0440\u0443"));


			midlet.feedbackForm.addCommand(midlet.back);
			midlet.feedbackForm.addCommand(midlet.send);


			midlet.feedbackForm.setListener(HelloWorld.hw);

			midlet.updateProgress();

			// The console view takes its title from the console command's label and gets back,
			// send and copy commands.
			Translator.consoleView.setTitle(midlet.console.getName());

			Translator.consoleView.addCommand(midlet.back);

			Translator.consoleView.addCommand(midlet.send);

			Translator.consoleView.addCommand(midlet.toTextBox);

			Translator.consoleView.setListener(HelloWorld.hw);

			midlet.state = "init log";

			// The last target and source indices are set from the lists' current selections. This
			// overrides the values assigned during the restore above, and it also covers the case
			// where that restore failed.
			midlet.lastTo = midlet.toList.getSelectedIndex();
			midlet.lastFrom = midlet.fromList.getSelectedIndex();

			// A separate thread is started on HelloWorld.hw only after all screens and fields
			// exist.
			new Thread(HelloWorld.hw).start();


			midlet.updateProgress();
			midlet.state = "init instal";

			// The install key joins "install", the MIDlet-Name property, a space and the
			// MIDlet-Version property; name N and version V give "installN V". The first run for
			// each name and version pair stores the current time in milliseconds and starts the
			// diagnostic mailer once.
			if (!TtsPlayer.hasRecord("install" + HelloWorld.hw.getAppProperty("MIDlet-Name") + " " + HelloWorld.hw.getAppProperty("MIDlet-Version")))
			{
				TtsPlayer.instance.writeRecord("install" + HelloWorld.hw.getAppProperty("MIDlet-Name") + " " + HelloWorld.hw.getAppProperty("MIDlet-Version"), Calendar.getInstance().getTime().getTime() + "");
				com.hello.ConsoleLog diagnosticMailer = new com.hello.ConsoleLog();
				diagnosticMailer.startSending();
			}



		}
		catch (Exception e)
		{
			// The message combines the progress count, the last state label, the class name and
			// the exception. The diagnostic mailer is started, and the init form is cleared to
			// show only this message.
			midlet.print("startapp " + midlet.progress + " " + midlet.state + " " + getClass().getName() + ":" + e.toString());
			com.hello.ConsoleLog diagnosticMailer = new com.hello.ConsoleLog();
			diagnosticMailer.startSending();
			midlet.initForm.deleteAll();
			midlet.initForm.append("startapp " + midlet.progress + " " + midlet.state + " " + getClass().getName() + ":" + e.toString());
			e.printStackTrace();
		}

	}
}

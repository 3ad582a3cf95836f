/*
 * Runs a translator application on the mobile UI profile. startApp sizes icons and fonts, works
 * out the user language and loads the English language list, then shows either a first-run demo or
 * init, which shows a loading form with a progress gauge, checks the network in connect and starts
 * StartupListThread. Commands are handed to worker threads through shared fields such as
 * lastCommand, lastCommandScreen, itemCommand and currentItem. run polls the current form every
 * 500 ms and calls itemStateChanged itself when it sees changes, including a delayed translation
 * while the user types. locale translates Russian interface strings and caches them, and
 * destroyApp writes that cache and the form state to records through TtsPlayer.
 */
package com.hello;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import unnamed.AdForm;
import unnamed.VoiceRecorder;
import unnamed.BannerListener;
import unnamed.BarcodeFormat;
import unnamed.BitMatrix;
import com.google.zxing.WriterException;
import unnamed.MatrixEncoder;
import unnamed.NetClient;
import unnamed.NetSession;
import unnamed.OcrTask;
import unnamed.StringUtils;
import unnamed.TtsPlayer;

/**
 * The single application object, reached elsewhere through the static hw. It is its own screen and
 * item command listener, banner listener and the Runnable behind the polling loop in run. It does
 * not implement ItemStateListener, so run detects field changes and calls itemStateChanged
 * directly.
 */
public class HelloWorld extends MIDlet implements Runnable, CommandListener, ItemCommandListener, BannerListener {
    /**
     * The user's language code, which locale translates into and which names the cache record.
     * startApp derives it from the device locale and init replaces it with the stored "lang"
     * record.
     */
    String langCode = "en";
    String platform = "someplatform";

    /**
     * Set in the constructor and used as the command listener and for locale calls throughout.
     */
    public static HelloWorld hw = null;

    /**
     * Treats as empty a null reference, the literal "null", "0", "0.0", or text that is blank
     * after trimming. For example " " and "0" give true, while "00" and "0.00" give false. locale
     * uses this to pass such keys through untranslated.
     */
    public static boolean reallyNull(String s) {
        if (s == null) {
            return true;
        }
        try {
            if (s.equals("null")) {
                return true;
            }
        } catch (Exception e) {
        }
        try {
            if (s.equals("0")) {
                return true;
            }
        } catch (Exception e) {
        }
        try {
            if (s.equals("0.0")) {
                return true;
            }
        } catch (Exception e) {
        }
        try {
            if (s.trim().length() == 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static String test = "";

    StringItem infoItem;
    public Command fileManager;
    public Command itemCommand;
    public Command console;
    public TextField destination;
    public TextField speakField;
    Form speechForm;
    public Command send;
    public Command toTextBox;
    ImageItem examplesItem;
    /**
     * Used by itemStateChanged to read the help text resource.
     */
    public OcrScreen fb;
    public Command feed;
    public TextField feedback;
    private boolean started = false;
    boolean examplesShown = false;
    Form translateForm;
    ChoiceGroup fromLangGroup;
    ChoiceGroup recordLangGroup;
    ChoiceGroup interactiveGroup;
    Form speakForm;
    private SocketConnection socket;
    /**
     * Read position in langs, shared by nextLine and both list loaders. loadText does not reset
     * it, so it must point at the start of the text before a loader runs.
     */
    public int langsIndex;
    ImageItem recordItem;
    ImageItem speakItem;
    ImageItem qrItem;
    StringItem speechStatus;
    /**
     * Cleared by endRecording.
     */
    boolean recording = false;
    private InputStream socketIn;
    private OutputStream socketOut;
    /**
     * Localized language name mapped to language code, filled by loadList.
     */
    public Hashtable langList;
    /**
     * English language name mapped to language code, filled by loadEnglishList at startup. It
     * backs setLang, englishPos and the language check in locale.
     */
    public Hashtable englishLangList;
    /**
     * Raw text of the language list resource, one "<code> <name>" entry per line.
     */
    public StringBuffer langs;
    public List menu;
    Form feedbackForm;
    public TextField message;
    public List historyList;
    Displayable lastDisplayable;
    boolean waiting = false;
    public TextField start;
    public TextField recognizedField;
    /**
     * Subtracted from time in run to show the seconds recorded so far.
     */
    long recordStart = 0;
    public Command stop;
    /**
     * The trimmed text of the start field as last seen by run. It is also the text that
     * itemStateChanged parses.
     */
    String lastInput = "";
    String lastOutput = "";
    /**
     * While nonzero, run adds 500 to it on each pass, giving a coarse clock for the recording
     * display.
     */
    public long time = 0;
    public long time2 = 0;
    public Command lastCommand;
    public Displayable lastCommandScreen;
    ChoiceGroup toLangGroup;
    ChoiceGroup speakLangGroup;
    public Command cont;
    public Command translate;
    public Command speakTranslation;
    public StringItem recordStatus;
    public TextField workfolder;
    public String analytics = "UA-00000000-0";
    public StringItem alternativesItem;
    public StringItem variantsItem;
    ChoiceGroup langChoice;
    ChoiceGroup checkGroup;
    TextField checkedNames;
    TextField promoField;
    ImageItem startItem;
    /**
     * Counted in dispatchNewBanner. Only the fifth banner also has its URL fetched.
     */
    private int bannerCount = 0;
    /**
     * Set by itemStateChanged in interactive mode. run clears it and translates once the input has
     * been quiet for 1500 ms.
     */
    boolean pendingTranslate = false;
    /**
     * The last checkGroup flags seen by run. A difference from the fresh flags makes run call
     * itemStateChanged(checkGroup).
     */
    boolean[] lastChecked;
    /**
     * The last promo code accepted, so the same code does not raise the alert again on every 500
     * ms pass.
     */
    String lastPromo = "";
    /**
     * Italic system font applied to choice elements by prefItem. startApp may switch it to the
     * large size.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    String status = "";
    ImageItem awardItem;
    Form demoForm;
    /**
     * Starts at 1, so the first demo page shows demoTexts[1] and /demo/1.png.
     */
    int demoIndex = 1;
    String[] demoTexts = {"Select Interface", "Wait a few minutes to boot your language",
        "Select a menu item, for example Translator", "Choose a language",
        "You now have a translation of multiple-choice", "There will also be examples of use"};
    Command nextCommand;
    Command skipCommand;
    /**
     * Time of the last change to the input text, measured by the debounce in run.
     */
    long lastChange = System.currentTimeMillis();
    boolean translating = false;

    /**
     * Sets hw first so every later use of the static reference sees this instance, then creates
     * the recorder and player before any lifecycle call.
     */
    public HelloWorld() {
        hw = this;
        new VoiceRecorder();
        new TtsPlayer();
    }

    private NetClient netClient = null;
    private NetSession netSession = null;

    /**
     * Creates the client once, on the session from getNetSession, with this object as banner
     * listener and a 60000 ms refresh interval. Any exception is swallowed and leaves null, which
     * run checks before calling start.
     */
    private NetClient getNetClient() {
        try {
            if (netClient == null) {
                netClient = new NetClient(getNetSession());
                netClient.setBannerListener(this);
                netClient.setRefreshInterval(60000);
            }
        } catch (Exception ex) {
        }

        return netClient;
    }

    /**
     * Builds the session once. Random.nextInt(2) chooses port 7862 or 7303 with equal odds, and
     * the chained setKey and setPort result is kept. An exception leaves the field null, and
     * getNetClient then receives null.
     */
    private NetSession getNetSession() {
        try {
            if (netSession == null) {
                int port = 7862;
                if (new Random().nextInt(2) == 0) {
                    port = 7303;
                }

                NetSession session = NetSession.getInstance();
                netSession = session.setKey(OcrTask.encode("user@mail.example".getBytes())).setPort(port);
            }
        } catch (Exception ex) {
        }
        return netSession;
    }

    /**
     * The alert last built by any alert overload or by connect. Each build replaces it.
     */
    Alert alertBox = null;

    /**
     * Shows a modal alert with a dismiss command routed to this object's commandAction, and also
     * starts an AlertTimeoutThread. returnScreen must not be null, because its title is read for
     * the log line.
     */
    public void alert(String title, String message, Displayable returnScreen) {
        this.alertReturnScreen = returnScreen;
        alertShown = true;
        alertBox = null;
        alertBox = new Alert(title, message, null, AlertType.INFO);
        alertBox.setTimeout(Alert.FOREVER);
        alertBox.addCommand(Alert.DISMISS_COMMAND);
        alertBox.setCommandListener(hw);
        display.setCurrent(alertBox, this.alertReturnScreen);
        print("alert>>" + this.alertReturnScreen.getTitle());
        new AlertTimeoutThread(this).start();
    }

    public Command back;
    boolean alertShown = false;

    /**
     * Like the titled overload, but with an empty title, CMD_CONTEXT in place of the dismiss
     * command, and no timeout thread.
     */
    public void alert(String message, Displayable returnScreen) {
        this.alertReturnScreen = returnScreen;
        alertShown = true;
        alertBox = null;
        alertBox = new Alert("", message, null, AlertType.INFO);
        alertBox.setTimeout(Alert.FOREVER);
        alertBox.addCommand(CMD_CONTEXT);
        alertBox.setCommandListener(hw);
        display.setCurrent(alertBox, this.alertReturnScreen);
        print(alertBox.getTitle() + ">>" + this.alertReturnScreen.getTitle());
    }

    /**
     * Timed alert: duration is in milliseconds and goes straight to setTimeout. The title shown is
     * always the empty temp, and no command or listener is added, so the display returns to
     * returnScreen when the time runs out.
     */
    public void alert(String title, String message, Displayable returnScreen, int duration) {
        this.alertReturnScreen = returnScreen;
        String temp = "";
        print("'" + temp + ":" + message + "'");
        alertShown = true;
        alertBox = null;
        alertBox = new Alert(temp, message, null, AlertType.INFO);
        alertBox.setTimeout(duration);
        display.setCurrent(alertBox, this.alertReturnScreen);
        print(alertBox.getTitle() + ">>" + this.alertReturnScreen.getTitle());
    }

    /**
     * Gives feedback with a 100 ms vibration and the info alert sound.
     */
    public void beep() {
        display.vibrate(100);
        AlertType.INFO.playSound(display);
    }
    /**
     * Shared item command that makes image items act as buttons (award, record and start items).
     */
    public Command CMD_SELECT = new Command("OK", Command.ITEM, 1);
    public Command CMD_CONTEXT;
    /**
     * The screen last passed to setCurrent.
     */
    public Displayable disp = null;
    Display display;
    /**
     * The screen the display returns to after the current alert. Each alert overload and the
     * update alert in connect set it.
     */
    public Displayable alertReturnScreen;

    /**
     * Stops playback and rebuilds the "start recording" button on whichever form sent the last
     * command. On translateForm it replaces item 2; on recordForm it replaces the second-to-last
     * item. A missing image leaves a null picture, and ImageItem accepts null, so the button still
     * appears with its text.
     */
    public void endRecording() {
        TtsPlayer.instance.stopPlayback();
        recording = false;

        if (lastCommandScreen == translateForm) {
            Image image;
            try {
                image = loadLargeImage("/res/speech.png");
            } catch (Exception e) {
                image = null;
            }
            // The old item's command is removed before the new item takes its slot.
            startItem.removeCommand(CMD_SELECT);
            translateForm.removeCommand(CMD_SELECT);
            startItem = null;
            startItem = new ImageItem(hw.locale("Начать запись"), image, Item.LAYOUT_CENTER, hw.locale("Начать запись"), Item.BUTTON);
            startItem.setDefaultCommand(CMD_SELECT);
            startItem.addCommand(CMD_SELECT);
            startItem.setItemCommandListener(this);
            // Relies on the record button being the third item of translateForm.
            translateForm.set(2, startItem);
        }
        if (lastCommandScreen == recordForm) {
            recordItem.removeCommand(CMD_SELECT);
            recordForm.removeCommand(CMD_SELECT);
            recordItem = null;
            Image image;
            try {
                image = loadLargeImage("/res/speech.png");
            } catch (Exception e) {
                image = null;
            }
            recordItem = new ImageItem(hw.locale("Начать запись"), image, Item.LAYOUT_CENTER, hw.locale("Начать запись"), Item.BUTTON);
            recordItem.setDefaultCommand(CMD_SELECT);
            recordItem.addCommand(CMD_SELECT);
            recordItem.setItemCommandListener(hw);
            // recordForm.size() - 2 is the second-to-last item. A form with five items, for
            // example, gets index 3 replaced.
            recordForm.set(recordForm.size() - 2, recordItem);
        }
    }

    Form resultForm;

    /**
     * Turns the demo form into a language chooser. It builds a popup of English language names in
     * sorted order with flag icons and preselects langCode through englishPos, which falls back to
     * entry 0 for an unknown code. It then replaces Next and Skip with Continue. It needs demoForm
     * and cont, which only the first-run branch of startApp creates. Any exception is printed and
     * leaves the current screen as it was.
     */
    public void setLang() {
        try {
            status = "restore";

            String[] sortedKeys = getSortedEnglishKeys();
            Image[] images = new Image[sortedKeys.length];
            for (int pos1 = 0; pos1 < images.length; pos1++) {
                try {
                    // The flag file is named after the upper-cased code, so a name mapped to "de"
                    // loads /countries/DE.png. A missing file leaves a null image in that slot.
                    images[pos1] = loadimage("/countries/" + ((String) getEnglishList().get(sortedKeys[pos1])).toUpperCase() + ".png");
                } catch (Exception e) {
                }
            }

            langChoice = new ChoiceGroup("", ChoiceGroup.POPUP, sortedKeys, images);
            langChoice.setSelectedIndex(englishPos(langCode), true);

            ConsoleLog consoleLog = new ConsoleLog();
            Hashtable ht = consoleLog.getCountryTable();
            // An empty country code means none was stored, so it is detected now. The guess only
            // adds a line of text when the country table knows that code.
            if (consoleLog.countryCode.equals("")) {
                consoleLog.countryCode = ConsoleLog.detectCountryCode();
                print(consoleLog.countryCode);
            }

            demoForm.deleteAll();
            demoForm.removeCommand(nextCommand);
            demoForm.removeCommand(skipCommand);
            demoForm.addCommand(cont);
            demoForm.setCommandListener(this);

            if (ht.containsKey(consoleLog.countryCode)) {
                demoForm.append("I think you're somewhere here: " + (String) ht.get(consoleLog.countryCode) + "\n");
                demoForm.append("So, choose your language");
            } else {
                demoForm.append("Choose your language");
            }
            demoForm.append("\n");
            demoForm.append(langChoice);
            demoForm.append("\n");

            display.setCurrent(demoForm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Command toRecord;
    public Command toSpeak;

    /**
     * Stores the command and its screen in shared fields and lets a CommandHandler thread act on
     * them, so slow work does not run on the UI event thread.
     */
    public void commandAction(Command c, Displayable d) {
        lastCommand = c;
        lastCommandScreen = d;
        new CommandHandler(this).start();
    }
    Item currentItem;

    /**
     * Same hand-off for item commands: itemCommand and currentItem are read by ItemActionTask on
     * its own thread.
     */
    public void commandAction(Command command, Item item) {
        System.out.println("item pressed");
        try {
            itemCommand = command;
            currentItem = item;
            new Thread(new ItemActionTask(this)).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            print("item " + this.getClass().getName() + ":" + ex.toString());
        }
    }
    public boolean dolog = false;

    /**
     * Formats a byte count as kilobytes with a comma. The integer part is s / 1024 and the
     * decimals come from s * 1000 / 1024. For example, 1536 gives b "1" and s2 "1500", cut after
     * b's length to "500", so the result is "1,500". For s below 100 a zero is inserted, so 50
     * gives "0,048".
     */
    public String getKBytes(long s) {
        String b = "";
        try {
            b = Long.toString(s / 1024);
            if (s > 1024) {
                String s2 = Long.toString((s * 1000) / 1024);
                s2 = s2.substring(b.length());
                b = b + "," + s2;
            } else {
                String s2 = Long.toString((s * 1000) / 1024);
                if (s < 100) {
                    b = b + ",0" + s2;
                } else {
                    b = b + "," + s2;
                }
            }
        } catch (Exception ex) {
            print("getKBytes " + this.getClass().getName() + ":" + ex.toString());
        }
        return b;
    }
    public Command checkPronunciation;

    /**
     * Called by NetClient with a new banner. It does nothing while a banner form is already
     * showing. Otherwise it remembers the covered screen, keeps the banner, builds a new form from
     * it with a Back command handled by BannerCommandListener, and shows it. bannerPending is
     * cleared once the form is up.
     */
    public void dispatchNewBanner(AdForm banner) {
        print(banner.getTitle());


        if (display.getCurrent() == bannerForm) {
            print("banner return");
            return;
        } else {
            print("banner !return");
        }


        if (bannerForm != display.getCurrent()) {
            bannerPending = true;
            // Remembers the screen the banner is about to cover.
            previousDisplay = display.getCurrent();
        }

        if (!bannerPending) {
            print("sho2 return");
            return;
        } else {
            this.banner = banner;
            print("sho2 !return");
        }


        bannerCount++;
        // The URL fetch happens only when the count is exactly 5, not on later banners.
        if (bannerCount == 5) {
            get(banner.getUrl());
        }

        try {
            print("create f2");
            bannerForm = null;

            bannerForm = banner.createForm(true);
            bannerForm.addCommand(backToPrevious);
            bannerForm.setCommandListener(new BannerCommandListener(this));
            bannerPending = false;
            display.setCurrent(bannerForm);
            print("setcurrent f2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public TextField abbyyKey;
    public TextField abbyyLogin;
    public Command clearcache;
    public Command CMD_UPDATE;
    public Command clear;
    public Command history;
    public Command save;
    public Command share;
    public Command sendsms;
    public TextField phone;
    public TextField shortmessage;
    /**
     * Back command placed on each banner form.
     */
    public Command backToPrevious = new Command("Back", Command.BACK, 0);

    /**
     * Opens the keep-alive socket once; later calls return true while the socket exists. A failure
     * stores the message in err and returns false, and init then shows the exit alert. After that
     * the published JAD is fetched and its MIDlet-Version compared with the installed one. Any
     * error in that check is swallowed and the result is still true.
     */
    public boolean connect() {
        if (socket != null) {
            return true;
        }
        try {
            err = "";
            socket = (SocketConnection) Connector.open("socket://server4.operamini.com:1080");
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socketIn = socket.openInputStream();
            socketOut = socket.openOutputStream();
        } catch (Exception ex) {
            err = ex.getMessage();
            return false;
        }
        try {
            HttpConnection httpCon = (HttpConnection) Connector.open(host + "/SKL-HelloWorld.jad");
            httpCon.setRequestMethod(HttpConnection.GET);
            // User-Agent is the platform property, a slash and a random number, so requests do not
            // share one fixed agent string.
            httpCon.setRequestProperty("User-Agent", System.getProperty("microedition.platform") + "/" + Math.abs(new Random().nextInt()));
            httpCon.setRequestProperty("Accept-Language", "ru-ru,ru;");
            if (httpCon.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream in = httpCon.openInputStream();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                int ch;
                while ((ch = in.read()) >= 0) {
                    bs.write(ch);
                }
                in.close();
                httpCon.close();
                String jad = StringUtils.decode(bs.toByteArray(), "UTF-8");
                String lines[] = StringUtils.split(jad, "\n");
                for (int i = 0; i < lines.length; i++) {
                    if (lines[i].startsWith("MIDlet-Version")) {
                        // Splitting on ":" puts the version text in entry[1]. "MIDlet-Version:
                        // 1.3" gives " 1.3", trimmed to 1.3 and compared as a double against the
                        // installed value, so 1.2 against 1.3 raises the alert.
                        String entry[] = StringUtils.split(lines[i], ":");
                        // offer an update when the published version is newer
                        if (Double.parseDouble(getAppProperty("MIDlet-Version").trim()) < Double.parseDouble(entry[1].trim())) {
                            alertShown = true;
                            alertBox = null;
                            alertBox = new Alert("", hw.locale("Информация о версиях") + ":\n" + hw.locale("Ваша версия") + ": " + getAppProperty("MIDlet-Version").trim() + "\n" + hw.locale("Последняя версия") + ": " + entry[1].trim(), null, AlertType.INFO);
                            alertBox.setTimeout(Alert.FOREVER);
                            alertBox.addCommand(Alert.DISMISS_COMMAND);
                            alertBox.addCommand(CMD_UPDATE);
                            alertBox.setCommandListener(hw);
                            // The screen being covered becomes the return screen in the same call.
                            display.setCurrent(alertBox, alertReturnScreen = display.getCurrent());
                        }

                        // Only the first MIDlet-Version line is examined.
                        return true;
                    }
                }
            }
            return true;
        } catch (Throwable t) {
        }
        return true;
    }

    /**
     * Closes the streams and socket, each in its own try so one failed close does not stop the
     * others. It then saves state as records: the localization cache for langCode, the text
     * fields, the check groups as strings of 0 and 1, and the selected indexes of the language
     * groups. Any exception, such as a form not yet built on a first run, skips the remaining
     * saves, but notifyDestroyed still runs.
     */
    public void destroyApp(boolean b) {

        try {

            if (socketOut != null) {
                try {
                    socketOut.close();
                } catch (IOException e) {
                }
                socketOut = null;
            }

            if (socketIn != null) {
                try {
                    socketIn.close();
                } catch (IOException e) {
                }
                socketIn = null;
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                socket = null;
            }

            // localization cache
            if (TtsPlayer.hasRecord("localization_" + langCode)) {
                TtsPlayer.deleteRecord("localization_" + langCode);
            }
            Enumeration enum1 = localeCache.keys();
            String cache = new String("");
            while (enum1.hasMoreElements()) {
                String key = (String) enum1.nextElement();
                // Each cache entry is written as key<<||>>value<<>> and the entries are
                // concatenated, so key "A" with value "B" becomes "A<<||>>B<<>>".
                String value = key + "<<||>>" + (String) localeCache.get(key) + "<<>>";
                cache = cache + value;
            }
            TtsPlayer.instance.writeRecord("localization_" + langCode, cache);
            TtsPlayer.instance.writeRecord("folder", "" + workfolder.getString());

            TtsPlayer.instance.writeRecord("promo", promoField.getString());

            {
                TtsPlayer.instance.writeRecord("abbylogin", "" + abbyyLogin.getString()); //поле логин в аббии
                TtsPlayer.instance.writeRecord("abbykey", "" + abbyyKey.getString()); //поле пасворд в аббии
                TtsPlayer.instance.writeRecord("folder", "" + workfolder.getString()); //поле рабочая папка
            }

            TtsPlayer.instance.writeRecord("start", start.getString());
            TtsPlayer.instance.writeRecord("end", destination.getString());
            {
                String checked = "";
                // One digit per element in index order; selecting elements 0 and 2 of three gives
                // "101".
                for (int i = 0; i < interactiveGroup.size(); i++) {
                    checked = checked + (interactiveGroup.isSelected(i) ? 1 : 0);
                }
                TtsPlayer.instance.writeRecord("interactive", checked);
            }
            {
                String checked = "";
                for (int i = 0; i < checkGroup.size(); i++) {
                    checked = checked + (checkGroup.isSelected(i) ? 1 : 0);
                }
                print("ccg " + checked);
                TtsPlayer.instance.writeRecord("ccg", checked);
            }

            // Writes the index of each selected element. An exclusive group has one, so a single
            // "from" record results.
            for (int i = 0; i < fromLangGroup.size(); i++) {
                if (fromLangGroup.isSelected(i)) {
                    System.out.println("from setted " + i);
                    TtsPlayer.instance.writeRecord("from", "" + i);
                }
            }
            for (int i = 0; i < toLangGroup.size(); i++) {
                if (toLangGroup.isSelected(i)) {
                    System.out.println("to setted " + i);
                    TtsPlayer.instance.writeRecord("to", "" + i);
                }
            }

            TtsPlayer.instance.writeRecord("start2", recognizedField.getString());
            TtsPlayer.instance.writeRecord("end2", speakField.getString());
            for (int i = 0; i < recordLangGroup.size(); i++) {
                if (recordLangGroup.isSelected(i)) {
                    System.out.println("from2 setted " + i);
                    TtsPlayer.instance.writeRecord("from2", "" + i);
                }
            }
            for (int i = 0; i < speakLangGroup.size(); i++) {
                if (speakLangGroup.isSelected(i)) {
                    System.out.println("to2 setted " + i);
                    TtsPlayer.instance.writeRecord("to2", "" + i);
                }
            }


        } catch (Exception ex) {
        }

        if (System.getProperty("microedition.platform").startsWith("BlackBerry")) {
        }

        notifyDestroyed();
    }
    public Command shareBack;
    public Command back22 = new Command("Back", Command.BACK, 0);
    public Command log;
    public AdForm banner = null;
    private Form bannerForm = null;
    boolean bannerPending = true;
    Displayable previousDisplay;
    public String host = "http://app.example";
    public Command toBrowser;
    public String err = "";

    /**
     * The day is not padded, but the other fields are padded by fixTime, so (2012, 3, 5, 9, 7, 0)
     * gives "5.03.2012 09:07:00".
     */
    public String formatDate(int year, int month, int day, int hour, int minute, int second) {
        return Integer.toString(day) + "." + fixTime(month) + "." + Integer.toString(year) + " " + fixTime(hour) + ":" + fixTime(minute) + ":" + fixTime(second);
    }

    /**
     * date holds year, month and day in that order, and clock holds hour, minute and second.
     */
    public String formatDate(int[] date, int[] clock) {
        return formatDate(date[0], date[1], date[2], clock[0], clock[1], clock[2]);
    }

    /**
     * Reads clock[1] to clock[3], skipping index 0, so the array needs at least four elements. {0,
     * 9, 5, 30} gives "09:05:30".
     */
    public String formatTime(int[] clock) {
        return fixTime(clock[1]) + ":" + fixTime(clock[2]) + ":" + fixTime(clock[3]);
    }

    /**
     * Keys come out in Hashtable enumeration order, which is not sorted. getSortedKeys orders
     * them.
     */
    public String[] getKeys() {
        Enumeration enum1 = langList.keys();
        String[] ss = new String[langList.size()];
        int i = 0;
        while (enum1.hasMoreElements()) {
            ss[i] = (String) enum1.nextElement();
            i++;
        }
        return ss;
    }

    public Hashtable getList() {
        return langList;
    }

    /**
     * Gaps halve from length/2 down to 1, so ten keys are sorted with gaps 5, 2 and 1.
     * String.compareTo orders by character code, so uppercase names sort before lowercase ones.
     * pos depends on this order to find a code's index.
     */
    public final String[] getSortedKeys() {
        // shell sort
        String a[] = getKeys();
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
     * Returns the language codes from one fresh enumeration of langList.
     */
    public String[] getValues() {
        Enumeration enum1 = langList.keys();
        String[] values = new String[langList.size()];
        int i = 0;
        while (enum1.hasMoreElements()) {
            values[i] = (String) langList.get((String) enum1.nextElement());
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

    /**
     * Same shell sort over the English names. Its order decides both the choice list in setLang
     * and the indexes returned by englishPos.
     */
    public final String[] getSortedEnglishKeys() {
        // shell sort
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

    public String[] getEnglishValues() {
        Enumeration enum1 = englishLangList.keys();
        String[] values = new String[englishLangList.size()];
        int i = 0;
        while (enum1.hasMoreElements()) {
            values[i] = (String) englishLangList.get((String) enum1.nextElement());
            i++;
        }
        return values;
    }

    /**
     * Scales the resource to an iconSize square. Any failure, including a missing resource,
     * returns null, so callers must handle null.
     */
    public Image loadimage(String path) {
        try {
            return StringUtils.scaleImage(Image.createImage(path), iconSize, iconSize);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shift doubles the icon size, so an iconSize of 16 gives a 32 by 32 image.
     */
    public Image loadLargeImage(String path) {
        try {
            return StringUtils.scaleImage(Image.createImage(path), iconSize << 1, iconSize << 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses langs from langsIndex onward. The code is the text before the first space and the
     * name is everything after it, so "pt Portuguese (Brazil)" gives code "pt" and name
     * "Portuguese (Brazil)". Each name goes through locale, so the keys are in the user's
     * language, and a repeated name overwrites the earlier code.
     */
    public void loadList() {
        while (langsIndex <= langs.length()) {
            String line = nextLine();
            StringBuffer name = new StringBuffer();
            StringBuffer code = new StringBuffer();
            int i;
            char ch;
            // each line is "<code> <name>"
            for (i = 0; i < line.length() && (ch = line.charAt(i)) != ' '; i++) {
                code.append(ch);
            }
            while (true) {
                i++;
                if (i >= line.length()) {
                    break;
                }
                name.append(line.charAt(i));
            }
            // locale may call the translation service for each name and updates the loading
            // percentage as it goes.
            langList.put(locale(name.toString()), code.toString());
        }
    }

    /**
     * Same parse as loadList, but the English name is stored unchanged as the key.
     */
    public void loadEnglishList() {
        while (langsIndex <= langs.length()) {
            String line = nextLine();
            StringBuffer name = new StringBuffer();
            StringBuffer code = new StringBuffer();
            int i;
            char ch;
            // each line is "<code> <name>"
            for (i = 0; i < line.length() && (ch = line.charAt(i)) != ' '; i++) {
                code.append(ch);
            }
            while (true) {
                i++;
                if (i >= line.length()) {
                    break;
                }
                name.append(line.charAt(i));
            }
            englishLangList.put(name.toString(), code.toString());
        }
    }

    /**
     * Replaces langs with the resource's characters read byte by byte, with no line splitting.
     * Bytes 192 to 255 are shifted by 848, so 192 becomes character 1040; other bytes are kept as
     * their own values. Read errors are printed and keep whatever was read so far.
     */
    public void loadText(String path) {
        langs = new StringBuffer();
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        try {
            int ch;
            while ((ch = in.read()) != -1) {
                // map windows-1251 Cyrillic bytes to Unicode
                langs.append((char) (ch >= 192 && ch <= 255 ? ch + 848 : ch));
            }
            in.close();
        } catch (IOException e) {
            System.out.println("Error loading langs" + e);
        }
    }

    /**
     * Returns the characters up to the next '\n', not including it, and steps langsIndex past that
     * newline; a '\r' before it stays in the line. At the end of the text it returns "" and still
     * increments the index, which is what lets the loaders' <= length loops finish.
     */
    public String nextLine() {
        StringBuffer line = new StringBuffer();
        char ch;
        while (langsIndex < langs.length() && (ch = langs.charAt(langsIndex)) != '\n') {
            line.append(ch);
            langsIndex++;
        }
        langsIndex++;
        return line.toString();
    }

    /**
     * Pads single digits, so 7 becomes "07" and 12 stays "12".
     */
    public static String fixTime(int n) {
        String text = "";
        if (n < 10) {
            text = "0" + Integer.toString(n);
        } else {
            text = Integer.toString(n);
        }
        return text;
    }
    /**
     * Returns the index, in sorted name order, of the first name whose code equals s. When no name
     * matches or an error occurs it returns 0, so an unknown code selects the first entry.
     */
    public int pos(String s) {
        try {
            String[] list = getSortedKeys();
            for (int pos1 = 0; pos1 < list.length; pos1++) {
                if (((String) getList().get(list[pos1])).equals(s)) {
                    return pos1;
                }
            }
        } catch (Exception ex) {
            print("pos " + this.getClass().getName() + ":" + ex.toString());
        }
        return 0;
    }

    /**
     * The same search over the English list, whose index matches the choice built in setLang.
     */
    public int englishPos(String s) {
        try {
            String[] list = getSortedEnglishKeys();
            for (int pos1 = 0; pos1 < list.length; pos1++) {
                if (((String) getEnglishList().get(list[pos1])).equals(s)) {
                    return pos1;
                }
            }
        } catch (Exception ex) {
            print("pos " + this.getClass().getName() + ":" + ex.toString());
        }
        return 0;
    }

// Локаль
    Hashtable localeCache = new Hashtable<String, String>();

    /**
     * Translates a Russian interface string into langCode and caches it. Blank-like keys (see
     * reallyNull) and cached keys return at once. For any language other than ru, the key is
     * translated into langCode when that code is one of the English list's codes, and into English
     * otherwise. Each path writes the progress percentage to progressText, so progressText must
     * exist first (init creates it). With ru, the key caches itself.
     */
    public String locale(String key) {
        key = key.trim();
        if (reallyNull(key)) {
            progressText.setText(Integer.toString(progress * 100 / 38) + "% " + key + "-OK");

            return key;
        }
        if (localeCache.containsKey(key)) {
            progressText.setText(Integer.toString(progress * 100 / 38) + "% " + (String) localeCache.get(key) + "-OK");
            return (String) localeCache.get(key);
        } else {
            if (!langCode.equals("ru")) {
                String temp = "";
                // Hashtable.contains searches the values, which are the codes, not the names.
                if (getEnglishList().contains(langCode)) {
                    temp = translateText(key, "ru", langCode);
                } else {
                    temp = translateText(key, "ru", "en");
                }
                // A key that starts with an uppercase letter gets its translation's first
                // character upper-cased too, so capitalized labels stay capitalized.
                if (key.substring(0, 1).equals(StringUtils.toUpperCase(key.substring(0, 1)))) {
                    String first = temp.substring(0, 1);
                    first = StringUtils.toUpperCase(first);
                    temp = first + temp.substring(1, temp.length());
                }
                localeCache.put(key, temp);
                progressText.setText(Integer.toString(progress * 100 / 38) + "% " + temp + "-OK");
                return temp;
            } else {
                localeCache.put(key, key);
            }
            progressText.setText(Integer.toString(progress * 100 / 38) + "% " + key + "-OK");
            return key;
        }
    }
    /**
     * The last selected language indexes on translateForm that run has seen. run compares them on
     * each pass to detect a change.
     */
    int fromIndex = 0;
    int toIndex = 0;

    /**
     * All diagnostic output goes through the Translator log.
     */
    public void print(String s) {
        unnamed.Translator.logMessage(s);
    }

    /**
     * Stores the detected charset once. When TtsPlayer.instance.mode is nonzero and a client could
     * be built, it starts banner fetching. It then loops forever, sleeping 500 ms per pass, and
     * polls whichever form is showing: checkbox and promo changes on resultForm, and language and
     * text changes plus the delayed translation on translateForm. It also keeps the recording
     * seconds up to date.
     */
    public void run() {
        try {
            if (!TtsPlayer.hasRecord("charset")) {
                TtsPlayer.instance.writeRecord("charset", unnamed.Translator.detectCharset());
            }
            NetClient client;
            if (TtsPlayer.instance.mode != 0 && (client = getNetClient()) != null) {
                client.start();
            }
            while (true) {
                System.gc();
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                    print("ruuuuuuuunnn1111 " + this.getClass().getName() + ":" + ex.toString());
                }
                if (display.getCurrent() == resultForm) {
                    boolean[] flags = new boolean[checkGroup.size()];
                    checkGroup.getSelectedFlags(flags);
                    if (!StringUtils.arraysEqual(lastChecked, flags)) {
                        lastChecked = flags;
                        itemStateChanged(checkGroup);
                    }
                    // A new code that passes checkKey shows a confirmation, sets mode 0, turns
                    // logging on and stores the current time in the "pro" record. lastPromo stops
                    // this from repeating.
                    if (!lastPromo.equalsIgnoreCase(promoField.getString()) && checkKey(promoField.getString())) {
                        lastPromo = promoField.getString();
                        alert("", hw.locale("Промо-код верный"), resultForm);
                        TtsPlayer.instance.mode = 0;
                        unnamed.Translator.logEnabled = true;
                        System.out.println("set promo");
                        TtsPlayer.instance.writeRecord("pro", "" + Calendar.getInstance(TimeZone.getDefault()).getTime().getTime());
                    }
                }
                if (display.getCurrent() == translateForm) {
                    try {
                        if (toIndex != toLangGroup.getSelectedIndex()) {
                            toIndex = toLangGroup.getSelectedIndex();
                            itemStateChanged(toLangGroup);
                        }
                        if (fromIndex != fromLangGroup.getSelectedIndex()) {
                            fromIndex = fromLangGroup.getSelectedIndex();
                            itemStateChanged(fromLangGroup);
                        }
                        // translate once the input has been unchanged for a while
                        if (pendingTranslate && Math.abs(System.currentTimeMillis() - lastChange) > 1500 && lastInput.trim().equals(start.getString().trim())) {
                            // Clearing the flag and resetting lastChange gives one translation per
                            // pause. Text last changed at 10,000 ms is translated on the first
                            // pass after 11,500 ms.
                            pendingTranslate = false;
                            lastChange = System.currentTimeMillis();
                            print("translate");
                            startTranslation();
                        }
                        // This change check runs after the quiet check, so text that changed in
                        // this pass moves lastChange and delays any pending translation.
                        if (!lastInput.trim().equals(start.getString().trim())) {
                            lastInput = start.getString().trim();
                            lastChange = System.currentTimeMillis();
                            itemStateChanged(start);
                        }
                    } catch (Exception ex) {
                        print("ruuuuuuuunnn22222 " + this.getClass().getName() + ":" + ex.toString());
                    }
                }
                StringBuffer info = new StringBuffer("");
                try {
                    if (unnamed.Translator.bytesReceived > 0) {
                        info.append(hw.locale("Обработано"));
                        info.append(": " + unnamed.Translator.charsTranslated);
                        info.append(" " + hw.locale("символов"));
                        info.append("/" + getKBytes(unnamed.Translator.bytesReceived));
                        info.append(" kB");
                        try {
                            new Ticker(info.toString());
                        } catch (Exception ex) {
                            try {
                                new Ticker("");
                            } catch (Exception ex2) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    print("ruuuuuuuunnn444444 " + info.toString() + " " + this.getClass().getName() + ":" + ex.toString());
                }
                try {
                    if (time != 0) {
                        // Adds one sleep interval per pass, so elapsed time ignores the loop's own
                        // work. A difference of 3500 ms from recordStart shows "3".
                        time += 500;
                        if (display.getCurrent() == recordForm) {
                            recordStatus.setText(hw.locale("Записано") + " " + Math.abs(time - recordStart) / 1000 + " " + hw.locale("секунд"));
                        } else if (display.getCurrent() == speechForm) {
                            speechStatus.setText(hw.locale("Записано") + " " + Math.abs(time - recordStart) / 1000 + " " + hw.locale("секунд"));
                        }
                    }
                } catch (Exception ex) {
                    print("ruuuuuuuunnn55555 " + this.getClass().getName() + ":" + ex.toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            print("ruuuuuuuunnn1111 " + this.getClass().getName() + ":" + ex.toString());
        }
    }

    /**
     * Ignores null. It also re-arms bannerPending, so the next banner may cover the new screen,
     * and calls setCurrent even when the screen is already shown.
     */
    public void setCurrent(Displayable disp) {
        if (disp == null) {
            return;
        }
        bannerPending = true;
        this.disp = disp;
        try {
            if (display.getCurrent() == this.disp) {
                display.setCurrent(this.disp);
                return;
            }
            display.setCurrent(this.disp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Form loadingForm;
    private Gauge progressGauge;
    /**
     * Count of loading steps. The gauge built in init runs from 0 to 38.
     */
    int progress = 0;

    /**
     * Advances the gauge one step and shows progress * 100 / 38 percent, so step 19 shows "50%".
     * The gauge and text from init must exist.
     */
    final void advanceProgress() {
        progress++;
        progressGauge.setValue(progress);
        progressText.setText(Integer.toString(progress * 100 / 38) + "%");
    }
    private StringItem progressText;

    /**
     * On platforms whose name starts with the prefix checked here, text fields get the preferred
     * size from fieldWidth and fieldHeight. Every ChoiceGroup is laid out top-left, and each of
     * its elements gets the shared font.
     */
    public void prefItem(Item field) {
        if (field instanceof TextField && System.getProperty("microedition.platform").startsWith("BlackBerry")) {
            field.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
            field.setPreferredSize(fieldWidth, fieldHeight);
        }
        if (field instanceof ChoiceGroup) {
            field.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_TOP);
            for (int i = 0; i < ((ChoiceGroup) field).size(); i++) {
                ((ChoiceGroup) field).setFont(i, font);
            }
        }
    }
    /**
     * Preferred text field size used by prefItem. startApp sets the height to three lines of the
     * chosen font.
     */
    int fieldWidth = 240;
    int fieldHeight = 22;
    boolean smallIcons = false;

    /**
     * The started flag makes later calls, such as a resume after pauseApp, return at once. A probe
     * "W" entry in the list measures the list font, so iconSize is at least that tall; the probe
     * is then removed. The medium font is kept when the folder icon is at least iconSize high and
     * smallIcons is off, otherwise the large font is used. Either way iconSize grows to the font
     * height if needed.
     */
    public void startApp() {
        if (started) {
            return;
        }
        started = true;

        display = Display.getDisplay(hw);

        try {
            menu = new List("", List.IMPLICIT);
            iconSize = display.getBestImageHeight(Display.LIST_ELEMENT);
            menu.append("W", null);
            if (iconSize < menu.getFont(menu.size() - 1).getHeight()) {
                iconSize = menu.getFont(menu.size() - 1).getHeight();
            }
            menu.deleteAll();
            Image img = loadimage("/fs/img_small/folder.png");
            if (iconSize <= img.getHeight() && !smallIcons) {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
            } else {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
            }
            if (iconSize < font.getHeight()) {
                iconSize = font.getHeight();
            }
            fieldHeight = font.getHeight() * 3;

            print(iconSize + "");
        } catch (Exception ex) {
        }

        String lang = System.getProperty("microedition.locale");
        // Chinese locales keep region and case, as in "zh-CN". Others keep only the part before
        // '-' and are lower-cased, so "en-US" gives "en" and "fr" stays "fr".
        if (lang.startsWith("zh-")) {
            langCode = lang;
        } else {
            if (lang.indexOf('-') == -1) {
                langCode = lang;
            } else {
                langCode = langCode.replace('_', '-');
                langCode = lang.substring(0, lang.indexOf('-'));
            }
            langCode = StringUtils.toLowerCase(langCode).trim();
        }

        // Loads the English list now, starting with langsIndex at its initial 0, because both
        // setLang and locale use it.
        loadText("/countries/langs_en.txt");
        //getting languages list
        englishLangList = new Hashtable<String, String>();
        loadEnglishList();

        // A first run is detected by a missing record "install" + name + " " + version, for
        // example "installApp 1.2", or a missing "lang" record. Either case shows the demo instead
        // of init.
        if (!TtsPlayer.hasRecord("install" + hw.getAppProperty("MIDlet-Name") + " " + hw.getAppProperty("MIDlet-Version")) || !TtsPlayer.hasRecord("lang")) {
            demoForm = new Form("Demo");
            skipCommand = new Command("Skip", Command.BACK, 1);
            nextCommand = new Command("Next", Command.OK, 0);
            cont = new Command("Continue", Command.OK, 1);
            demoForm.addCommand(skipCommand);
            demoForm.addCommand(nextCommand);
            demoForm.setCommandListener(this);
            display.setCurrent(demoForm);
            try {
                demoForm.append(demoTexts[demoIndex]);
                Image image1 = Image.createImage("/demo/" + demoIndex + ".png");
                ImageItem imageItem = new ImageItem("", image1, Item.LAYOUT_CENTER, "", Item.BUTTON);
                demoForm.append(imageItem);
            } catch (Exception ex) {
            }
        } else {
            init();
        }

    }

    /**
     * Replaces langCode with the stored "lang" record, then shows the loading form with a 0 to 38
     * gauge and percentage text that locale and advanceProgress update. Next comes the network
     * check; only if it passes does StartupListThread continue loading.
     */
    public void init() {
        langCode = TtsPlayer.readRecord("lang");
        new FullScreenCanvas(this);

        loadingForm = new Form(getAppProperty("MIDlet-Name"));
        setCurrent(loadingForm);
        loadingForm.append("\"Peregrinae linguae pro singulis\" (Latin)\n");
        loadingForm.append("Loading localization '" + langCode + "' for " + System.getProperty("microedition.platform") + ". It may take several minutes....");
        progressGauge = new Gauge("", false, 38, 0);
        progressText = new StringItem("", "0%");
        loadingForm.append(progressGauge);
        loadingForm.append(progressText);
        try {
            Image img1 = Image.createImage("/res/award.png");
            awardItem = new ImageItem("", img1, Item.LAYOUT_CENTER, "Click", Item.BUTTON);
            loadingForm.append(awardItem);
            loadingForm.append("SKL-HelloWorld, is the winner of the Opera Top Apps Award 2012 in the Languages & Translators category.");

            awardItem.setDefaultCommand(CMD_SELECT);
            awardItem.addCommand(CMD_SELECT);
            awardItem.setItemCommandListener(hw);

        } catch (Exception ex) {
        }


        // the update check in connect() offers this command
        CMD_UPDATE = new Command(locale("Обновить"), Command.OK, 0);
        // When the socket cannot open, an alert with an Exit command covers the loading form and
        // init returns without starting the loader thread.
        if (!connect()) {
            alertShown = true;
            alertBox = null;
            alertBox = new Alert("", "Network error (" + err + "). Check your internet connection settings and permission. Application must be closed.", null, AlertType.INFO);
            alertBox.setTimeout(Alert.FOREVER);
            back = new Command("Exit", Command.BACK, 1);
            alertBox.addCommand(back);
            alertBox.setCommandListener(hw);
            display.setCurrent(alertBox, loadingForm);
            return;
        }
        new StartupListThread(this).start();
    }

    /**
     * Returns the absolute hash code of name, version and platform joined together, as decimal
     * text. The value is fixed for a given build and device.
     */
    public String getKey() {
        return Math.abs((getAppProperty("MIDlet-Name") + getAppProperty("MIDlet-Version") + System.getProperty("microedition.platform")).hashCode()) + "";
    }

    /**
     * Accepts a key equal to getKey() / 24 + 21031988, using integer division. A getKey of "2400"
     * expects "21032088". Non-numeric input or any parse error returns false.
     */
    public boolean checkKey(String key) {
        long t1 = 0;
        long t2 = 0;
        try {
            t1 = Integer.parseInt(key);
            t2 = Integer.parseInt(getKey());
            if ((t2 / 24 + 21031988) == t1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    int iconSize = 14;

    public void pauseApp() {
    }

    /**
     * Empty input returns "" without a call. Otherwise the result is read from the static
     * Translator.translated after the call.
     */
    public String translateText(String toTranslate, String from, String to) {
        String result = "";
        if (toTranslate.length() > 0) {
            unnamed.Translator.translateText(toTranslate, from, to);
            result = unnamed.Translator.translated;
        }
        return result;
    }

    /**
     * Fetches the URL's bytes through Translator, passing the user's language code.
     */
    public byte[] get(String url) {
        return unnamed.Translator.fetchUrl(url, langCode);
    }

    /**
     * Translates like translateText and also appends to the "history" record. Entries look like
     * "en>>de::cat>>Katze" and are joined by "|||". An entry is skipped when the result equals the
     * input ignoring case, or when that exact entry is already stored.
     */
    public String translate(String toTranslate, String from, String to) {
        String result = "";
        if (toTranslate.length() > 0) {
            unnamed.Translator.translate(toTranslate, from, to);
            if (!toTranslate.equalsIgnoreCase(unnamed.Translator.translated)) {
//add to translation history
                if (TtsPlayer.hasRecord("history") && TtsPlayer.readRecord("history").indexOf(from + ">>" + to + "::" + toTranslate + ">>" + unnamed.Translator.translated) == -1) {
                    TtsPlayer.instance.writeRecord("history", TtsPlayer.readRecord("history") + "|||" + from + ">>" + to + "::" + toTranslate + ">>" + unnamed.Translator.translated);
                } else if (!TtsPlayer.hasRecord("history")) {
                    TtsPlayer.instance.writeRecord("history", from + ">>" + to + "::" + toTranslate + ">>" + unnamed.Translator.translated);
                }
            }

            result = unnamed.Translator.translated;
        }
        return result;
    }

    /**
     * Builds a web page translation URL with source, target and interface language plus the
     * encoded page address. If building it throws, the original address is returned.
     */
    public String translatedPageLink(String s, String from, String to) {
        String link = s;
        try {
            link = "http://translate.google.com/translate?sl=" + from + "&tl=" + to + "&js=n&prev=_t&hl=" + from + "&ie=UTF-8&layout=2&eotf=1&u=" + unnamed.Translator.urlEncode(s);
        } catch (Exception ex) {
            print("translatedPageLink() " + ex.toString());
        }

        print(link);
        return link;
    }
    public Command reverseTranslate;

    /**
     * Handles changes that run reports. On resultForm, checkedNames lists each selected checkbox
     * label followed by ":" and a newline, so "A" and "C" give "A:\nC:\n". On translateForm, input
     * in the range 1 to 3999 is shown in Roman numerals, a few fixed inputs clear the field and
     * show an alert, and otherwise interactive mode marks a translation as pending. A language
     * change translates at once in interactive mode.
     */
    public void itemStateChanged(Item item) {
        if (display.getCurrent() == resultForm) {
            try {

                if (item == checkGroup) {
                    String checked = "";
                    for (int i = 0; i < checkGroup.size(); i++) {
                        if (checkGroup.isSelected(i)) {
                            checked = checked + checkGroup.getString(i) + ":" + "\n";
                        }
                    }
                    checkedNames.setString(checked);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (display.getCurrent() == translateForm) {
            if (item == start) {
                int n = 0;
                try {
                    // Parses lastInput, which run has just set to the trimmed text. Non-numeric
                    // input leaves n at 0, so input "14" shows "XIV".
                    n = Integer.parseInt(lastInput);
                } catch (Exception e) {
                }
                if (n > 0 && n < 4000) {
                    destination.setString(toRoman(n));
                } else {
                    // Six fixed phrases, compared case-insensitively, clear the input and show one
                    // random entry from the message array. The alert title is the phrase without
                    // its first two characters.
                    if (lastInput.toLowerCase().equals("Я Ника".toLowerCase()) || lastInput.toLowerCase().equals("Я-Ника".toLowerCase()) || lastInput.toLowerCase().equals("Я Оля".toLowerCase()) || lastInput.toLowerCase().equals("Я-Оля".toLowerCase()) || lastInput.toLowerCase().equals("Я Ольга".toLowerCase()) || lastInput.toLowerCase().equals("Я-Ольга".toLowerCase())) {
                        start.setString("");
                        String[] smenshnie = {"Я люблю тебя.", "Люблю тебя, не смотря ни на что.", "Я люблю тебя, даже когда ты злишься на меня.", "Я люблю тебя, даже когда я злюсь на тебя.", "Я люблю тебя, даже когда ты далеко от меня. Моя любовь всегда с тобой.", "Если бы я мог выбрать любую девушку на Земле, я бы все равно выбрал тебя.", "Люблю тебя как до луны, вокруг звезд и обратно."};
                        alert(lastInput.substring(2, lastInput.length()), smenshnie[Math.abs(new Random().nextInt(smenshnie.length))], translateForm);
                        return;
                    }
                    // A lone "!" clears the field and shows the localized help text.
                    if (lastInput.equals("!")) {
                        start.setString("");
                        alert("", hw.locale(fb.readResourceText("res/help.txt")), translateForm);
                        return;
                    }
                    if (interactiveGroup.isSelected(0)) {
                        pendingTranslate = true;
                        return;
                    }
                }
            }
            if (item == hw.toLangGroup || item == hw.fromLangGroup) {
                if (interactiveGroup.isSelected(0)) {
                    startTranslation();
                }
                return;
            }
        }
    }

    /**
     * Each call starts its own TranslateThread.
     */
    void startTranslation() {
        new TranslateThread(this).start();
    }

    /**
     * Encodes s as a QR code into a size by size image, with opaque black for set modules and
     * opaque white elsewhere. Rows run to the matrix height while columns run to size, so the
     * matrix must be size by size. An encoding failure is printed and gives null.
     */
    public Image encode(String s, int size) {
        try {
            BitMatrix bitMatrix = (new MatrixEncoder()).encode(s, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < bitMatrix.height; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Image.createRGBImage(pixels, size, size, false);
        } catch (WriterException exp) {
            exp.printStackTrace();

        }
        return null;
    }
    Form recordForm;

    /**
     * Builds the numeral from the highest place down; callers keep the input between 1 and 3999.
     * Tracing 1994: 1 thousand gives "M", the remaining 994 is at least 900 so "CM", 94 gives no
     * hundreds, 94 is at least 90 so "XC", leaving 4 for "IV", which makes "MCMXCIV". 600 gives
     * "D" and then "C".
     */
    public static String toRoman(int ii) {
        String rez = "";
        int thou = 0, five = 0, hun = 0, fifty = 0, ten = 0, one = 0;
        String[] ones = {" ", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};

        thou = ii / 1000;//выделяем тысячи
        rez += romanThousands(thou);//записываем тысячи

        int t = ii % 1000;//убираем тысячи

        five = t / 500;
        // five is 0 or 1 here, so romanFives only ever receives 0, 1 or 4.
        rez += romanFives(t >= 900 ? 4 : five);

        t = t >= 900 ? t - 900 : t % 500;//убираем пятьсот (или девятьсот)

        hun = t / 100;//сотни
        rez += romanHundreds(hun);//записываем сотни

        t = t % 100;//убираем сотни

        fifty = t / 50;
        // As with the fives, romanFifties receives only 0, 1 or 4. The remainder left for tens is
        // always below 50, so romanTens gets 0 to 4.
        rez += romanFifties(t >= 90 ? 4 : fifty);

        t = t >= 90 ? t - 90 : t % 50;
        
        ten = t / 10;//круглые десятки
        rez += romanTens(ten);

        one = t % 10;
        rez += ones[one];//круглые единицы записываем
        return rez;
    }

    /**
     * One "M" per thousand, so 3 gives "MMM".
     */
    private static String romanThousands(int amnt) {
        String str = "";
        for (int i = 0; i < amnt; i++) {
            str += "M";
        }
        return str;
    }

    /**
     * Receives 0 to 4 from toRoman: 1 to 3 repeat "C", 4 gives "CD", and 0 gives "".
     */
    private static String romanHundreds(int amnt) {
        if (amnt < 4 && amnt != 0) {
            String str = "";
            for (int i = 0; i < amnt; i++) {
                str += "C";
            }
            return str;
        } else if (amnt == 4) {
            return "CD";
        }
        return "";
    }

    /**
     * 1 to 3 repeat "X", 4 gives "XL", and 0 gives "".
     */
    private static String romanTens(int amnt) {
        if (amnt < 4 && amnt != 0) {
            String str = "";
            for (int i = 0; i < amnt; i++) {
                str += "X";
            }
            return str;
        } else if (amnt == 4) {
            return "XL";
        }
        return "";
    }

    /**
     * 4 or more stands for 900 and gives "CM", 1 gives "D", and 0 gives "".
     */
    private static String romanFives(int amnt) {
        if (amnt >= 4) {
            return "CM";
        } else if (amnt > 1 && amnt < 4) {
            String str = "D";
            for (int i = 0; i < amnt; i++) {
                str += "C";
            }
            return str;
        } else if (amnt == 1) {
            return "D";
        }
        return "";
    }

    /**
     * 4 or more stands for 90 and gives "XC", 1 gives "L", and 0 gives "".
     */
    private static String romanFifties(int amnt) {
        if (amnt >= 4) {
            return "XC";
        } else if (amnt > 1 && amnt < 4) {
            String str = "L";
            for (int i = 0; i < amnt; i++) {
                str += "X";
            }
            return str;
        } else if (amnt == 1) {
            return "L";
        }
        return "";
    }

}

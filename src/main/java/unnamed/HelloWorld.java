/*
 * Builds and runs a phone app whose main menu leads to a text translator form, a pair of voice
 * record and speak forms, a file manager screen and a settings form. startApp runs its body once:
 * it loads cached interface-string translations from record storage, parses a bundled language
 * list into languageCodes, creates every command and form, restores saved field values and checks
 * a one-week trial window. It then starts a background thread that updates the shared ticker and
 * counters once a second. Command callbacks store the command and its source in fields before
 * starting a worker thread. destroyApp writes the translation cache and form state back to storage
 * so the next start can restore them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the listener for every screen and item it builds, and as the Runnable body of the
 * once-a-second status thread. Much of its state, such as the forms, the fields and the last
 * command, is held in package or public fields rather than passed as arguments.
 */
public class HelloWorld extends MIDlet implements Segment, Runnable, CommandListener, ItemCommandListener {

    /**
     * Set to the running MIDlet at the start of startApp and stays null before that; run and
     * setCurrent reach the ticker and translate through it.
     */
    public static HelloWorld instance = null;


    /**
     * Added to the translator, record, speak and settings forms; it is a separate object from
     * formBackCommand, so handlers that compare by identity can tell the two apart even though
     * both carry the same label.
     */
    public Command backCommand;

    /**
     * Added only to the form built by showTranslatedScreen.
     */
    public Command formBackCommand;
    /**
     * ITEM-type command set as the default command of each of the three image buttons, so
     * activating an image delivers it through commandAction(Command, Item).
     */
    public Command okCommand = new Command("OK", Command.ITEM, 0);


    /**
     * The screen made current before an alert; dismissing the alert returns to it, or to mainMenu
     * when it is null.
     */
    public Displayable returnScreen;

    /**
     * Set by connect once its socket is open; the next showTranslatedScreen call consumes it by
     * downloading the content link and returning without building a form.
     */
    private boolean fetchPending = false;

    /**
     * True from the moment showAlert builds an alert until its DISMISS command is handled.
     */
    boolean alertShowing = false;
    Alert alert = null;

    /**
     * Treats as blank: null, the literal strings "null", "0" and "0.0", and any text that is empty
     * after trimming. Numeric zero therefore counts as blank, but "0.00" or "00" does not. An
     * exception inside the checks makes it return false, not true.
     */
    public static boolean isBlank(String s) {
        try {
            if (s == null) {
                return true;
            }
            if (s.equals("null")) {
                return true;
            }
            if (s.equals("0")) {
                return true;
            }
            if (s.equals("0.0")) {
                return true;
            }
            if (s.trim().length() == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a content item on its own form. On the first call after connect it only starts a
     * download of content.link and clears fetchPending. After that it builds a form only when
     * trialExpired is set; otherwise it returns after printing the title.
     */
    public final void showTranslatedScreen(TranslatableContent content) {
        print(content.title);
        if (fetchPending) {
            downloadBytes(content.link);
            fetchPending = false;
            return;
        }
        if (!trialExpired) {
            return;
        }
        // previousScreen is updated only when translatedForm isn't already the current screen, so
        // a second call while that form is showing keeps the original screen as the return target
        // instead of the form itself.
        if (translatedForm != display.getCurrent()) {
            previousScreen = display.getCurrent();
        }
        translatedForm = null;
        // The title and description are translated in place, so the passed object keeps the
        // translated text after the call.
        content.title = translate(content.title);
        content.description = translate(content.description);
        Form form = new Form("Реклама plus1");
        content.appendTo(form);
        form.setCommandListener(null);
        translatedForm = form;
        translatedForm.addCommand(formBackCommand);
        translatedForm.setCommandListener(this);
        setCurrent(translatedForm);
    }

    /**
     * Makes the given screen current first, so it is what the user returns to and also what stays
     * visible on a platform reporting "j2me", where the alert is only printed. Otherwise it shows
     * an info alert with a single dismiss command handled by this class, and starts an
     * AlertTimeoutThread for it.
     */
    public final void showAlert(String title, String text, Displayable displayable) {
        returnScreen = displayable;
        setCurrent(returnScreen);
        if (System.getProperty("microedition.platform").equals("j2me")) {
            print("'" + title + ":" + text + "'");
            return;
        }
        // Any previous alert reference is replaced; only the most recent alert is tracked.
        alertShowing = true;
        alert = null;
        alert = new Alert(title, text, null, AlertType.INFO);
        // The alert stays until dismissed, and commandAction then returns to returnScreen.
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(Alert.DISMISS_COMMAND);
        alert.setCommandListener(this);
        setCurrent(alert);
        (new AlertTimeoutThread(this)).start();
    }

    /**
     * Skipped on a platform reporting "j2me"; elsewhere it vibrates for 100 ms and plays the
     * confirmation sound.
     */
    public final void vibrateAlert() {
        if (System.getProperty("microedition.platform").equals("j2me")) {
            return;
        } else {
            display.vibrate(100);
            AlertType.CONFIRMATION.playSound(display);
            return;
        }
    }

    /**
     * Fetches a URL by HTTP GET and returns its body, or null on any failure; a returned array is
     * never empty, because an empty body is turned into an exception. Redirects are followed by
     * calling itself on the new location. If an error message contains "port", the whole sequence
     * is repeated once on the same address with ":80" written after the host.
     */
    private static byte[] downloadBytes(String link) {
        String url = StringUtils.normalizeUrl(link);
        byte data[] = null;
        try {
            HttpConnection httpconnection = null;
            // A first request reads only the response code and closes. If that throws, the
            // connection is closed and opened once more without reading anything. Neither
            // attempt's result is used; the download itself uses the new connection opened below.
            try {
                httpconnection = (HttpConnection) Connector.open(url);
                httpconnection.setRequestMethod("GET");
                httpconnection.getResponseCode();
                httpconnection.close();
            } catch (Exception e) {
                try {
                    if (httpconnection != null) {
                        httpconnection.close();
                    }
                    httpconnection = (HttpConnection) Connector.open(url);
                    httpconnection.setRequestMethod("GET");
                    httpconnection.close();
                } catch (Exception _ex) {

                }
            }
            HttpConnection httpconnection2 = (HttpConnection) Connector.open(url);
            httpconnection2.setRequestMethod("GET");
            // Header choice by host: URLs containing the first host name get no extra headers,
            // URLs containing the second get a browser-style User-Agent plus language and no-cache
            // headers, and all others send the platform name as User-Agent.
            if (url.indexOf("worldweatheronline.com") == -1) {
                if (url.indexOf("www.emsc-csem.org") != -1) {
                    httpconnection2.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                    httpconnection2.setRequestProperty("Accept-Language", "en");
                    httpconnection2.setRequestProperty("Cache-Control", "no-cache");
                } else {
                    httpconnection2.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                }
            }
            int responseCode = httpconnection2.getResponseCode();
            System.out.println("__url " + url);
            System.out.println("__resp code " + responseCode);
            // Only 301 and 302 count as redirects; other 3xx codes fall to the non-200 branch and
            // fail.
            if (responseCode == 302 || responseCode == 301) {
                String location = httpconnection2.getHeaderField("Location");
                if (location.startsWith("/")) {
                    location = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) + location;
                }
                url = location;
                httpconnection2.close();
                System.out.println(location);
                return downloadBytes(url);
            }
            // The error body is read into data before throwing, so the catch below can append it
            // to its log text.
            if (responseCode != 200) {
                InputStream inputstream = httpconnection2.openInputStream();
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                int b = 0;
                while ((b = inputstream.read()) >= 0) {
                    bytearrayoutputstream.write(b);
                }
                bytearrayoutputstream.flush();
                data = bytearrayoutputstream.toByteArray();
                inputstream.close();
                throw new Exception("Invalid response code " + responseCode + " from url " + url);
            }
            // The body is copied one byte at a time into a growing buffer until read returns -1;
            // no Content-Length is used.
            InputStream inputstream1 = httpconnection2.openInputStream();
            ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
            int b = 0;
            while ((b = inputstream1.read()) >= 0) {
                bytearrayoutputstream1.write(b);
            }
            bytearrayoutputstream1.flush();
            data = bytearrayoutputstream1.toByteArray();
            inputstream1.close();
            httpconnection2.close();
            // A 200 response with no body counts as a failure, so a caller receives either null or
            // at least one byte.
            if (data.length == 0) {
                throw new Exception("file not loaded");
            }
            return data;
        } catch (Exception exception) {
            // retry the same address with the port forced to 80
            if (exception.toString().indexOf("port") != -1) {
                try {
                    String host = url.substring(url.indexOf("http://") + 7, url.indexOf("/", url.indexOf("http://") + 7 + 1));
                    String portUrl = "http://" + host + ":80" + url.substring(host.length() + 7, url.length());
                    System.out.println(portUrl);
                    HttpConnection httpconnection3 = null;
                    try {
                        httpconnection3 = (HttpConnection) Connector.open(portUrl);
                        httpconnection3.setRequestMethod("GET");
                        httpconnection3.getResponseCode();
                        httpconnection3.close();
                    } catch (Exception e1) {
                        try {
                            if (httpconnection3 != null) {
                                httpconnection3.close();
                            }
                            httpconnection3 = (HttpConnection) Connector.open(portUrl);
                            httpconnection3.setRequestMethod("GET");
                            httpconnection3.close();
                        } catch (Exception _ex) {
                        }
                    }
                    // The same header rules, redirect handling and body reading as the first
                    // attempt, applied to the URL with the explicit port.
                    HttpConnection httpconnection4 = (HttpConnection) Connector.open(portUrl);
                    httpconnection4.setRequestMethod("GET");
                    if (portUrl.indexOf("worldweatheronline.com") == -1) {
                        if (portUrl.indexOf("www.emsc-csem.org") != -1) {
                            httpconnection4.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                            httpconnection4.setRequestProperty("Accept-Language", "en");
                            httpconnection4.setRequestProperty("Cache-Control", "no-cache");
                        } else {
                            httpconnection4.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                        }
                    }
                    int portResponseCode = httpconnection4.getResponseCode();
                    System.out.println("__url " + portUrl);
                    System.out.println("__resp code " + portResponseCode);
                    if (portResponseCode == 302 || portResponseCode == 301) {
                        String location = httpconnection4.getHeaderField("Location");
                        if (location.startsWith("/")) {
                            location = portUrl.substring(0, portUrl.indexOf('/', portUrl.indexOf("//") + 2)) + location;
                        }
                        httpconnection4.close();
                        System.out.println(location);
                        // Here the redirect target is passed straight to the recursive call; the
                        // recursion starts over from normalizeUrl and may try the port rewrite
                        // again.
                        return downloadBytes(location);
                    }
                    if (portResponseCode != 200) {
                        InputStream inputstream2 = httpconnection4.openInputStream();
                        ByteArrayOutputStream bytearrayoutputstream2 = new ByteArrayOutputStream();
                        int b = 0;
                        while ((b = inputstream2.read()) >= 0) {
                            bytearrayoutputstream2.write(b);
                        }
                        bytearrayoutputstream2.flush();
                        data = bytearrayoutputstream2.toByteArray();
                        inputstream2.close();
                        throw new Exception("Invalid response code " + portResponseCode + " from url " + portUrl);
                    }
                    InputStream inputstream3 = httpconnection4.openInputStream();
                    ByteArrayOutputStream bytearrayoutputstream3 = new ByteArrayOutputStream();
                    int b = 0;
                    while ((b = inputstream3.read()) >= 0) {
                        bytearrayoutputstream3.write(b);
                    }
                    bytearrayoutputstream3.flush();
                    data = bytearrayoutputstream3.toByteArray();
                    inputstream3.close();
                    httpconnection4.close();
                    if (data.length == 0) {
                        throw new Exception("file not loaded");
                    }
                    return data;
                } catch (Exception exception1) {
                    System.out.println("__get file " + exception1.toString());
                    String logText = "__get file " + exception1.toString() + " ";
                    try {
                        logText = new StringBuffer().append(logText).append(StringUtils.decode(data, "UTF-8")).toString();
                    } catch (Exception exception3) {
                    }
                }

            } else {
                System.out.println("__get file " + exception.toString());
                String logText = "__get file " + exception.toString() + " ";
                try {
                    logText = new StringBuffer().append(logText).append(StringUtils.decode(data, "UTF-8")).toString();
                } catch (Exception exception2) {
                }

            }
            // Reached for any failure: the first attempt failing without "port" in its message, or
            // the port attempt failing in any way.
            return null;
        }
    }


    /**
     * Guards startApp so its setup runs only on the first call; later calls, such as after a
     * resume from pause, return at once.
     */
    private boolean started = false;
    private SocketConnection socket;
    private InputStream socketInput;
    private OutputStream socketOutput;
    /**
     * Cleared by run after its first connect call, so connect is tried at most once from that
     * loop.
     */
    private boolean needsConnect = true;

    /**
     * Opens a keep-alive socket connection to a fixed host and port, then lazily builds the
     * service client and schedules its timer task. The socket is assigned before any other step,
     * so once it is open every later call returns at the top, whatever happened after. Any
     * exception during setup starts a ConnectErrorThread instead of propagating.
     */
    public final void connect() {
        if (socket != null) {
            return;
        }
        try {
            socket = (SocketConnection) Connector.open("socket://server4.operamini.com:1080");
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socketInput = socket.openInputStream();
            socketOutput = socket.openOutputStream();
            // Set only after both socket streams are open, so a failed open leaves
            // showTranslatedScreen behaving normally.
            fetchPending = true;
            // The client is created once and reused; it takes this object as its listener and a
            // 60000 ms interval, so the task below repeats once a minute.
            if (serviceClient == null) {
                if (serviceConfig == null) {
                    // The config is built once and kept. Its key comes from OcrTask.encode
                    // applied to a fixed string.
                    serviceConfig = ServiceConfig.create().setKey(OcrTask.encode("user@mail.example".getBytes())).setApplicationId(serviceId);
                }
                serviceClient = new ServiceClient(serviceConfig);
                serviceClient.listener = this;
                serviceClient.interval = 60000;
            }
            ServiceClient client = serviceClient;
            // Both checks raise IllegalStateException, which the catch at the end turns into a
            // ConnectErrorThread start.
            if (client.listener == null) {
                throw new IllegalStateException("Listener is not defined");
            }
            if (client.config.getApplicationId() <= 0) {
                throw new IllegalStateException("Set application id before init");
            }
            // The task starts at once (delay 0) and then repeats every interval milliseconds on a
            // Timer stored in the static ServiceClient.timer; a non-positive interval schedules
            // nothing.
            if (client.interval > 0) {
                ServiceClient.timer = new Timer();
                client.timerTask = new OwnerTimerTask(client);
                ServiceClient.timer.schedule(client.timerTask, 0L, client.interval);
            }
        } catch (Exception _ex) {
            (new ConnectErrorThread(this)).start();
        }
    }

    /**
     * Every log line goes through StringUtils.formatLog before reaching standard output.
     */
    public static void print(String s) {
        System.out.println(StringUtils.formatLog(s));
    }

    boolean examplesShown = false;
    /**
     * Despite the type name, this class uses it only as key-value record storage: hasRecord,
     * readRecord, writeRecord, deleteRecord and hasHashedRecord.
     */
    public TtsPlayer settings;
    public SpeechRecognizer speechRecognizer;

    /**
     * Elapsed-time clock in milliseconds. While non-zero, run adds 1000 on each pass, and the
     * shown seconds are the distance from recordStartTime divided by 1000.
     */
    public long time = 0L;

    /**
     * Endless status loop, started as its own thread at the end of startApp. It sleeps one second
     * per pass, and an interrupted sleep is ignored, so the loop keeps running until the MIDlet is
     * destroyed.
     */
    public void run() {
        do {
            // The first pass that sees a positive WebTranslator.byteCount triggers connect;
            // needsConnect stops later passes from calling it again.
            if (WebTranslator.byteCount > 0 && needsConnect) {
                connect();
                needsConnect = false;
            }
            if (WebTranslator.byteCount > 0) {
                StringBuffer stringbuffer = new StringBuffer();
                long bytes = WebTranslator.byteCount;
                String kilobytes = Long.toString(bytes / 1024L);
                String text;
                // Formats the byte count as kilobytes with a comma and the thousandths digits. For
                // 1536 bytes, kilobytes is "1" and 1536*1000/1024 is 1500, so the text after the
                // first character gives "1,500 kB". For 512 bytes the fraction is 500, giving
                // "0,500 kB".
                if (bytes > 1024L) {
                    String fraction = Long.toString(bytes * 1000L / 1024L);
                    text = kilobytes + "," + fraction.substring(kilobytes.length());
                } else {
                    String fraction = Long.toString(bytes * 1000L / 1024L);
                    // Below 100 bytes a zero is added after the comma: 50 bytes gives a fraction
                    // of 48 and the text "0,048 kB".
                    if (bytes < 100L) {
                        text = kilobytes + ",0" + fraction;
                    } else {
                        text = kilobytes + "," + fraction;
                    }
                }
                ticker.setString(stringbuffer.append(text).append(" kB").toString());
                processedCountItem.setText(new StringBuffer().append(instance.translate("Обработано ")).append(" ").append(WebTranslator.charCount).append(" ").append(instance.translate(" символов")).toString());

            }
            // recordingMode chooses the target label: recordStatusItem, which sits on recordForm,
            // while it is set, and recordTimeItem otherwise. Both show the same whole-second
            // count.
            if (time != 0) {
                time += 1000;
                if (recordingMode) {
                    recordStatusItem.setText(new StringBuffer().append(instance.translate("Записано ")).append(" ").append(Math.abs(time - recordStartTime) / 1000).append(" ").append(instance.translate(" секунд")).toString());

                } else {
                    recordTimeItem.setText(new StringBuffer().append(instance.translate("Записано ")).append(" ").append(Math.abs(time - recordStartTime) / 1000).append(" ").append(instance.translate(" секунд")).toString());

                }
            }
            try {
                Thread.sleep(1000L);
            } catch (Exception _ex) {
            }
        } while (true);
    }


    private Displayable currentScreen = null;

    Display display;
    /**
     * Set in startApp when more than a week has passed since the stored first-start time;
     * showTranslatedScreen builds its form only when this is true.
     */
    private boolean trialExpired = false;


    /**
     * All screen changes in this class go through here. A null screen is ignored, every element of
     * a List gets listFont, and every screen except a Canvas gets the shared ticker, so the byte
     * counter stays visible on forms, lists and alerts.
     */
    public final void setCurrent(Displayable displayable) {
        if (displayable == null) {
            return;
        }
        currentScreen = displayable;


        if (currentScreen instanceof List) {
            List list = (List) currentScreen;
            for (int i = 0; i < list.size(); i++) {
                list.setFont(i, listFont);
            }
            currentScreen = list;
        }
        if (!(currentScreen instanceof Canvas)) {
            currentScreen.setTicker(instance.ticker);
        }
        display.setCurrent(currentScreen);
    }


    /**
     * Runs the whole UI setup under a single outer catch, so an exception part way through leaves
     * the remaining screens unbuilt without any report. The inner try covers storage, locale and
     * language loading; a failure there is swallowed and setup continues.
     */
    public void startApp() {
        try {
            if (started) {
                return;
            }
            started = true;

            display = Display.getDisplay(this);
            try {
                instance = this;
                // Resets the cursor that parseLanguageFile advances through langFileText.
                index = 0;
                locale = "";
                String property = System.getProperty("microedition.locale");
                // Only the part before the first '-' is kept and then lower-cased, so a locale of
                // "en-US" becomes "en".
                if (property.indexOf('-') == -1) {
                    locale = property;

                } else {
                    locale = property.substring(0, property.indexOf('-'));

                }
                locale = StringUtils.toLowerCase(locale);

                settings = new TtsPlayer();

                // The stored table is split into entries on "<<>>" and each entry into key and
                // value on "<<||>>". An entry without that separator, such as the empty text after
                // the final "<<>>", is skipped, and only the first two parts of a pair are used.
                if (settings.hasRecord(new StringBuffer("localization_").append(locale).toString())) {
                    Form form = new Form("");
                    display.setCurrent(form);
                    form.append("Loading localization....");
                    String entries[] = StringUtils.split(settings.readRecord(new StringBuffer("localization_").
                            append(locale).toString()), "<<>>");
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].indexOf("<<||>>") != -1) {
                            String pair[] = StringUtils.split(entries[i], "<<||>>");
                            translationCache.put(pair[0], pair[1]);
                        }
                    }

                } else {
                    Form form = new Form("");
                    display.setCurrent(form);
                    form.append("Loading localization....");
                }
                ticker = new Ticker("0,0 kB");
                // The file must be read before parsing, and languageCodes must exist before
                // parseLanguageFile adds entries to it.
                loadLanguageFile("/res/langs.txt");
                languageCodes = new Hashtable();
                parseLanguageFile();

                speechRecognizer = new SpeechRecognizer();


                folderManager = new OcrScreen();

            } catch (Exception _ex) {
            }


            // An implicit list, so a selection fires SELECT_COMMAND at once.
            mainMenu = new List(instance.translate("Меню"), List.IMPLICIT);
            // Measures the list font height with a dummy "W" entry, which is deleted at once.
            // loadIcon scales icons to height by height, so this has to run before the icon loads
            // below; if it doesn't run, height stays at 14.
            mainMenu.append("W", null);
            height = mainMenu.getFont(mainMenu.size() - 1).getHeight();
            mainMenu.deleteAll();

            Image translateIcon;
            try {
                // loadIcon already returns null on failure, so each icon may be null and its entry
                // is then shown as text only.
                translateIcon = loadIcon("/res/translate.png");
            } catch (Exception e) {
                translateIcon = null;
            }
            // Append order fixes the indexes used in commandAction: 0 translatorForm, 1 recordForm, 2
            // folderManager, 3 settingsForm, 4 about alert, 5 exit.
            mainMenu.append(instance.translate("Переводчик"), translateIcon);

            Image speechIcon;
            try {
                speechIcon = loadIcon("/res/speech.png");
            } catch (Exception e) {
                speechIcon = null;
            }
            mainMenu.append(instance.translate("Работа с голосом"), speechIcon);

            Image mediaIcon;
            try {
                mediaIcon = loadIcon("/res/media.png");
            } catch (Exception e) {
                mediaIcon = null;
            }
            mainMenu.append(instance.translate("Обработка медиафайлов"), mediaIcon);
            Image settingsIcon;
            try {
                settingsIcon = loadIcon("/res/settings.png");
            } catch (Exception e) {
                settingsIcon = null;
            }

            mainMenu.append(instance.translate("Настройки"), settingsIcon);

            Image aboutIcon;
            try {
                aboutIcon = loadIcon("/res/about.png");
            } catch (Exception e) {
                aboutIcon = null;
            }
            mainMenu.append(instance.translate("О программе"), aboutIcon);

            Image exitIcon;
            try {
                exitIcon = loadIcon("/res/exit.png");
            } catch (Exception e) {
                exitIcon = null;
            }
            mainMenu.append(instance.translate("Выход"), exitIcon);

            mainMenu.setCommandListener(this);


            processedCountItem = new StringItem("", instance.translate("Обработано 0 символов"));
            recordTimeItem = new StringItem("", instance.translate("Записано 0 секунд"));

            recordSpeechCommand = new Command(instance.translate("Записать"), Command.SCREEN, 1);


            speakCommand = new Command(instance.translate("Озвучить"), Command.SCREEN, 1);
            resetCacheCommand = new Command(instance.translate("Сброс кеша"), Command.SCREEN, 1);

            backCommand = new Command(instance.translate("Назад"), Command.SCREEN, 0);

            formBackCommand = new Command(instance.translate("Назад"), Command.SCREEN, 0);

            fileManagerCommand = new Command(instance.translate("Файлменеджер"), Command.SCREEN, 1);


            translateCommand = new Command(instance.translate("Перевести"), Command.SCREEN, 1);
            endCommand = new Command(instance.translate("Конец"), Command.SCREEN, 1);
            clearCommand = new Command(instance.translate("Очистить"), Command.SCREEN, 1);
            reverseTranslateCommand = new Command(instance.translate("Обратный перевод"), Command.SCREEN, 1);
            speakTranslationCommand = new Command(instance.translate("Озвучить"), Command.SCREEN, 1);

            checkCommand = new Command(instance.translate("Проверить"), Command.SCREEN, 1);


            translatorRecordCommand = new Command(instance.translate("Записать"), Command.SCREEN, 1);

            // The mere presence of a "***log" record means logging is on; the command label
            // reflects the state read here.
            if (settings.hasRecord("***log")) {
                logToggleCommand = new Command(instance.translate("Журнал включен"), Command.SCREEN, 1);
                logEnabled = true;
            } else {
                logToggleCommand = new Command(instance.translate("Журнал отключен"), Command.SCREEN, 1);
                logEnabled = false;
            }


            translatorForm = new Form(getAppProperty("MIDlet-Name"));
            settingsForm = new Form(getAppProperty("MIDlet-Name"));
            // Flag images come from "/countries/<code>.png", where the code is looked up by
            // language name. On failure "/countries/null.png" is tried, and if that also fails the
            // entry stays null. Both arrays line up by index with the sorted names.
            String languageNames[] = getSortedLanguageNames();
            Image flags[] = new Image[getSortedLanguageNames().length];
            for (int i = 0; i < flags.length; i++) {
                try {
                    flags[i] = Image.createImage(new StringBuffer("/countries/").append(getLanguageCodes().get(languageNames[i])).append(".png").toString());

                } catch (Exception e) {
                    try {
                        flags[i] = Image.createImage("/countries/null.png");
                    } catch (Exception _ex) {
                    }
                }
            }
            fromLanguageGroup = new ChoiceGroup(instance.translate("С"), Choice.POPUP, languageNames, flags);
            toLanguageGroup = new ChoiceGroup(instance.translate("На"), Choice.POPUP, languageNames, flags);
            // Saved selections are stored as decimal indexes into the sorted name list. A missing,
            // non-numeric or out-of-range value throws and leaves the default selection; because
            // both reads share one catch, a failure on "***from" also skips restoring "***to".
            try {
                if (settings.hasRecord("***from")) {
                    int fromIndex = Integer.parseInt(settings.readRecord("***from"));
                    boolean fromSelected[] = new boolean[fromLanguageGroup.size()];
                    fromSelected[fromIndex] = true;
                    fromLanguageGroup.setSelectedFlags(fromSelected);

                }
                if (settings.hasRecord("***to")) {
                    int toIndex = Integer.parseInt(settings.readRecord("***to"));
                    boolean toSelected[] = new boolean[toLanguageGroup.size()];
                    toSelected[toIndex] = true;
                    toLanguageGroup.setSelectedFlags(toSelected);

                }
            } catch (Exception _ex) {
            }
            // At most 5000 chars, any text.
            inputField = new TextField(instance.translate("Введите текст"), instance.translate("Привет Мир"), 5000, TextField.ANY);
            // Saved text from the last destroyApp replaces the default sample text.
            if (settings.hasRecord("***start")) {
                inputField.setString(settings.readRecord("***start"));
            }
            resultField = new TextField(instance.translate("Результат"), "", 5000, TextField.ANY);
            if (settings.hasRecord("***end")) {
                resultField.setString(settings.readRecord("***end"));
            }
            translatorForm.append(processedCountItem);
            translatorForm.append(fromLanguageGroup);
            translatorForm.append(inputField);
            translatorForm.append(toLanguageGroup);

            translatorForm.append(resultField);


            recordForm = new Form(getAppProperty("MIDlet-Name"));
            speakForm = new Form(getAppProperty("MIDlet-Name"));

            charCountItem = new StringItem("", instance.translate("Обработано 0 символов"));

            String voiceLanguageNames[] = getSortedLanguageNames();
            Image voiceFlags[] = new Image[getSortedLanguageNames().length];
            for (int i = 0; i < voiceFlags.length; i++) {
                try {
                    voiceFlags[i] = Image.createImage(new StringBuffer("/countries/").append(getLanguageCodes().get(voiceLanguageNames[i])).append(".png").toString());

                } catch (Exception e) {
                    try {
                        voiceFlags[i] = Image.createImage("/countries/null.png");
                    } catch (Exception _ex) {
                    }
                }
            }
            recordLanguageGroup = new ChoiceGroup(instance.translate("С"), Choice.POPUP, voiceLanguageNames, voiceFlags);
            speakLanguageGroup = new ChoiceGroup(instance.translate("На"), Choice.POPUP, voiceLanguageNames, voiceFlags);
            // Same restore rule as for the translator groups, using the "2" keys; a failure on the
            // first record skips the second.
            try {
                if (settings.hasRecord("***from2")) {
                    int recordIndex = Integer.parseInt(settings.readRecord("***from2"));
                    boolean recordSelected[] = new boolean[recordLanguageGroup.size()];
                    recordSelected[recordIndex] = true;
                    recordLanguageGroup.setSelectedFlags(recordSelected);

                }
                if (settings.hasRecord("***to2")) {
                    int speakIndex = Integer.parseInt(settings.readRecord("***to2"));
                    boolean speakSelected[] = new boolean[speakLanguageGroup.size()];
                    speakSelected[speakIndex] = true;
                    speakLanguageGroup.setSelectedFlags(speakSelected);

                }
            } catch (Exception _ex) {
            }
            recognizedField = new TextField(instance.translate("Распознаный текст"), "", 5000, TextField.ANY);
            speakField = new TextField(instance.translate("Результат"), "", 5000, TextField.ANY);
            if (settings.hasRecord("***start2")) {
                recognizedField.setString(settings.readRecord("***start2"));
            }
            if (settings.hasRecord("***end2")) {
                speakField.setString(settings.readRecord("***end2"));
            }

            recordForm.append(charCountItem);
            recordForm.append(recordLanguageGroup);
            Image recordIcon;
            try {
                recordIcon = Image.createImage("/res/wait.png");
            } catch (Exception _ex) {
                recordIcon = null;
            }

            recordStatusItem = new StringItem("", instance.translate("Ожидание..."));
            recordForm.append(recordStatusItem);
            // A BUTTON-appearance image whose default command is okCommand, with this class as
            // item listener, so activating the image arrives in commandAction(Command, Item) with
            // this item.
            recordImageItem = new ImageItem(instance.translate("Пожалуйста, нажмите на иконку"), recordIcon, Item.LAYOUT_CENTER, null, Item.BUTTON);
            recordImageItem.addCommand(okCommand);
            recordImageItem.setDefaultCommand(okCommand);

            recordForm.append(recordImageItem);
            recordImageItem.setItemCommandListener(this);

            recordForm.append(recognizedField);
            speakForm.append(speakLanguageGroup);
            speakForm.append(speakField);
            Image speakIcon;
            try {
                speakIcon = Image.createImage("/res/balloon-gray.png");
            } catch (Exception _ex) {
                speakIcon = null;
            }
            speakImageItem = new ImageItem(instance.translate("Пожалуйста, нажмите на иконку"), speakIcon, Item.LAYOUT_CENTER, null, Item.BUTTON);
            speakImageItem.addCommand(okCommand);
            speakImageItem.setDefaultCommand(okCommand);

            speakForm.append(speakImageItem);
            speakImageItem.setItemCommandListener(this);
            recordForm.addCommand(backCommand);
            speakForm.addCommand(backCommand);
            recordForm.addCommand(speakCommand);
            speakForm.addCommand(recordSpeechCommand);
            speakForm.addCommand(clearCommand);
            recordForm.addCommand(clearCommand);

            recordForm.setCommandListener(this);
            speakForm.setCommandListener(this);
            folderField = new TextField(instance.translate("Папка Журнала"), "", 5000, TextField.ANY);
            // Without a saved folder, the file manager's folder is created or looked up and
            // written to storage at once, so the next start takes the saved branch.
            if (settings.hasRecord("***folder")) {
                folderField.setString(settings.readRecord("***folder"));
            } else {
                folderManager.ensureSaveFolder();
                folderField.setString(folderManager.saveFolder);
                settings.writeRecord("***folder", new StringBuffer().append(folderField.getString()).toString());
            }


            abbyyLoginField = new TextField("ABBYY applicationId", "", 5000, TextField.ANY);
            // A saved value wins; otherwise the default from AbbyyCredentials is shown. Both
            // fields are saved again in destroyApp.
            if (settings.hasRecord("***abbylogin")) {
                abbyyLoginField.setString(settings.readRecord("***abbylogin"));

            } else {
                abbyyLoginField.setString(AbbyyCredentials.applicationId);
            }
            abbyyPasswordField = new TextField(instance.translate("ABBYY пароль"), "", 5000, TextField.ANY);
            if (settings.hasRecord("***abbykey")) {
                abbyyPasswordField.setString(settings.readRecord("***abbykey"));

            } else {
                abbyyPasswordField.setString(AbbyyCredentials.password);
            }
            translatorForm.addCommand(backCommand);

            translatorForm.addCommand(translateCommand);
            translatorForm.addCommand(translatorRecordCommand);
            translatorForm.addCommand(speakTranslationCommand);
            translatorForm.addCommand(checkCommand);
            translatorForm.addCommand(clearCommand);
            translatorForm.addCommand(reverseTranslateCommand);
            Image exampleIcon;
            try {
                exampleIcon = Image.createImage("/res/example.png");
            } catch (Exception _ex) {
                exampleIcon = null;
            }

            exampleImageItem = new ImageItem(instance.translate("Последние употребления:\n"), exampleIcon, Item.LAYOUT_CENTER, null, Item.BUTTON);
            exampleImageItem.addCommand(okCommand);
            exampleImageItem.setDefaultCommand(okCommand);

            translatorForm.append(exampleImageItem);
            exampleImageItem.setItemCommandListener(this);

            settingsForm.addCommand(backCommand);
            settingsForm.addCommand(resetCacheCommand);
            settingsForm.addCommand(fileManagerCommand);
            settingsForm.append(folderField);
            settingsForm.append("ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)");
            settingsForm.append(abbyyLoginField);
            settingsForm.append(abbyyPasswordField);
            settingsForm.addCommand(logToggleCommand);
            translatorForm.setCommandListener(this);
            settingsForm.setCommandListener(this);

            // The main menu becomes current before the status thread starts and before the trial
            // checks below, so it shows even if those checks throw.
            setCurrent(mainMenu);


            (new Thread(this)).start();
            // the trial ends one week after the first start
            if (HelloWorld.instance.settings.hasHashedRecord("***install")) {
                // The first-start time is stored under the decimal hashCode of "***install".
                // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week; if that moment lies before
                // now, trialExpired is set.
                long l2 = Long.parseLong(HelloWorld.instance.settings.readRecord("" + "***install".hashCode())) + (long) 604800000;

                Calendar calendar = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                Date date2 = calendar2.getTime();
                date2.setTime(l2);
                calendar2.setTime(date2);
                if (calendar2.before(calendar)) {
                    trialExpired = true;
                }

            } else if (!HelloWorld.instance.settings.hasHashedRecord("***install")) {
                // With no stored record, the current time in milliseconds is written as the
                // first-start time, so the week counts from the first run.
                settings.writeRecord("" + "***install".hashCode(), new StringBuffer().append(Calendar.getInstance().getTime().getTime()).toString());
                print("install");
            }
            // A separate record keyed by the hashCode of "***install" plus the app name and
            // version is written the first time each name-and-version pair starts, and only then
            // is FirstRunTask executed.
            if (!HelloWorld.instance.settings.hasHashedRecord("***install" + HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version"))) {
                settings.writeRecord("" + ("***install" + HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version")).hashCode(), new StringBuffer().append(Calendar.getInstance().getTime().getTime()).toString());
                new FirstRunTask().execute();
            }

        } catch (Exception _ex) {
        }
    }

    /**
     * Item commands are recorded in lastItemCommand and lastItem before an ItemCommandThread is
     * started with this instance, so the callback itself returns at once.
     */
    public void commandAction(Command command, Item item) {
        lastItemCommand = command;
        lastItem = item;
        (new ItemCommandThread(this)).start();
    }

    boolean checkRecording = false;

    /**
     * The dismiss command is handled here and returns early. All other commands, main menu
     * selections included, end by setting lastCommand and lastDisplayable and starting an
     * ActionThread.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == Alert.DISMISS_COMMAND) {
            if (returnScreen != null) {
                setCurrent(returnScreen);
            } else {
                setCurrent(mainMenu);
            }
            alertShowing = false;
            alert = null;
            return;
        }
        // Menu indexes follow the append order in startApp; changing that order or adding an entry
        // means updating these comparisons.
        if ((command == List.SELECT_COMMAND) && displayable == mainMenu) {
            int selectedIndex = mainMenu.getSelectedIndex();
            if (selectedIndex == 4) {
                instance.showAlert(instance.translate("О программе"), instance.translate("Разработчик: Иван Петров (developer@mail.example). Спасибо Анне за идею и вдохновение на написание этого проекта. Программа использует для работы сервисы GoogleTranslate, GoogleSpeech, ABBYY OCR SDK Online"), mainMenu);

            } else if (selectedIndex == 0) {
                setCurrent(translatorForm);
            } else if (selectedIndex == 1) {
                setCurrent(recordForm);
            } else if (selectedIndex == 2) {
                // The file manager opens only if the folder field holds a value; otherwise an
                // error alert shows over the menu and the method returns before starting
                // ActionThread.
                boolean folderMissing = OcrScreen.isBlank(folderField.getString());
                if (folderMissing) {
                    instance.showAlert(instance.translate("Ошибка"), instance.translate("Сначала установите рабочую папку в Настройках"), mainMenu);
                    return;

                }
                folderManager.open(mainMenu);

            } else if (selectedIndex == 3) {
                setCurrent(settingsForm);
            } else if (selectedIndex == 5) {
                // Exit saves state and ends the app through destroyApp.
                destroyApp(true);
            }
        }



        lastCommand = command;
        lastDisplayable = displayable;
        (new ActionThread(this)).start();
    }


    private static String translateText(String inputText, String sourceLang, String targetLang) {
        // Empty input returns "" without a request. Otherwise the text is whatever WebTranslator.translatedText
        // holds after the call.
        if (inputText.length() > 0) {
            WebTranslator.translate(inputText, sourceLang, targetLang);
            return WebTranslator.translatedText;
        }
        return "";
    }

    /**
     * Same contract as translateText, but goes through WebTranslator.translateAndTrim; an empty
     * input returns "" without a request.
     */
    public static String translateTextOnce(String inputText, String sourceLang, String targetLang) {
        if (inputText.length() > 0) {
            WebTranslator.translateAndTrim(inputText, sourceLang, targetLang);
            return WebTranslator.translatedText;
        }
        return "";
    }

    /**
     * Translates a Russian interface string into the device locale, caching by trimmed text. For a
     * "ru" locale the text is returned as is. The text must not be empty after trimming, since its
     * first character is read below.
     */
    public final String translate(String text) {
        text = text.trim();
        if (locale.equals("ru")) {
            return text;
        }
        if (translationCache.containsKey(text)) {
            return (String) translationCache.get(text);
        }
        String translated = "";
        // Hashtable.contains checks values, and the values of languageCodes are language codes, so
        // this asks whether the locale is a supported code; otherwise English is used. For locale
        // "de" with "de" in the table, the request is from "auto" to "de".
        if (languageCodes.contains(locale)) {
            translated = translateText(text, "auto", locale);
        } else {
            translated = translateText(text, "auto", "en");
        }

        // keep the capital first letter of the source text
        if (text.substring(0, 1).equals(StringUtils.toUpperCase(text.substring(0, 1)))) {
            // The result's first character is upper-cased when the source's first character equals
            // its own upper case, which includes digits and punctuation as well as capital
            // letters.
            translated = new StringBuffer().append(StringUtils.toUpperCase(translated.substring(0, 1))).append(translated.substring(1, translated.length())).toString();
        }
        // Stored even after a failed request, so the same result is reused until destroyApp saves
        // the cache and the next start reloads it.
        translationCache.put(text, translated);
        return translated;
    }

    /**
     * Matches the presence of the "***log" record at startup.
     */
    public boolean logEnabled = false;


    /**
     * Closes the output stream, input stream and socket in that order, ignoring close errors and
     * nulling each field. It then saves state and calls notifyDestroyed; that call sits outside
     * the try, so it runs even if saving fails part way.
     */
    public void destroyApp(boolean unconditional) {
        try {
            if (socketOutput != null) {
                try {
                    socketOutput.close();
                } catch (IOException e) {
                }
                socketOutput = null;
            }
            if (socketInput != null) {
                try {
                    socketInput.close();
                } catch (IOException e) {
                }
                socketInput = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                socket = null;
            }
            // The old table is deleted and rewritten from the whole cache in the format startApp
            // reads back. A cache holding A→B and C→D gives "A<<||>>B<<>>C<<||>>D<<>>", in
            // Hashtable key order.
            if (settings.hasRecord(new StringBuffer("localization_").append(locale).toString())) {
                settings.deleteRecord(new StringBuffer("localization_").append(locale).toString());
            }
            Enumeration enumeration = translationCache.keys();
            String table = "";
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                table = new StringBuffer().append(table).append(key).append("<<||>>").append(translationCache.get(key)).append("<<>>").toString();
            }
            settings.writeRecord(new StringBuffer("localization_").append(locale).toString(), table);
            // All saves share one try, so the first failing write skips every later one.
            settings.writeRecord("***abbylogin", new StringBuffer().append(abbyyLoginField.getString()).toString());
            settings.writeRecord("***abbykey", new StringBuffer().append(abbyyPasswordField.getString()).toString());
            settings.writeRecord("***folder", new StringBuffer().append(folderField.getString()).toString());
            settings.writeRecord("***start", inputField.getString());
            settings.writeRecord("***end", resultField.getString());
            // Selections are saved as decimal indexes, matching the Integer.parseInt reads in
            // startApp.
            settings.writeRecord("***from", new StringBuffer().append(fromLanguageGroup.getSelectedIndex()).toString());
            settings.writeRecord("***to", new StringBuffer().append(toLanguageGroup.getSelectedIndex()).toString());
            settings.writeRecord("***start2", recognizedField.getString());
            settings.writeRecord("***end2", speakField.getString());
            settings.writeRecord("***from2", new StringBuffer().append(recordLanguageGroup.getSelectedIndex()).toString());
            settings.writeRecord("***to2", new StringBuffer().append(speakLanguageGroup.getSelectedIndex()).toString());
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    /**
     * Reads the resource one byte at a time into langFileText. Bytes 192 to 255 are moved up by
     * 848, so 192 becomes U+0410 and 255 becomes U+044F; all other bytes keep their value as a
     * char.
     */
    private void loadLanguageFile(String filePath) {
        langFileText = new StringBuffer();
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(filePath));
        int c = 0;
        try {
            while ((c = dataInputStream.read()) != -1) {
                // single-byte Cyrillic letters are shifted to their Unicode range
                if (c >= 192 && c <= 255) {
                    c += 848;
                }
                langFileText.append((char) c);
            }
            dataInputStream.close();
        } catch (IOException e) {
            System.out.println("Error loading langs" + e);
        }
    }

    // each line holds "<code> <name>"
    private void parseLanguageFile() {
        // Splits langFileText into lines on '\n'. In each line, the characters before the first
        // space are the code and everything after it is the name, stored as name to code; a line
        // without a space gives an empty name. The <= bound lets an empty text or a trailing
        // newline run one more pass, which maps an empty name to an empty code, and a repeated
        // name keeps the last code.
        String tempStr;
        StringBuffer nameBuf, codeBuf;
        char c;
        while (index <= langFileText.length()) {
            nameBuf = new StringBuffer();
            while (index < langFileText.length() && (c = langFileText.charAt(index)) != '\n') {
                nameBuf.append(c);
                index++;
            }
            index++;
            tempStr = nameBuf.toString();
            nameBuf = new StringBuffer();
            codeBuf = new StringBuffer();
            int i;
            for (i = 0; i < tempStr.length(); i++) {
                c = tempStr.charAt(i);
                if (c == ' ') {
                    break;
                }
                codeBuf.append(c);
            }
            for (i = i + 1; i < tempStr.length(); i++) {
                c = tempStr.charAt(i);
                nameBuf.append(c);
            }
            languageCodes.put(nameBuf.toString(), codeBuf.toString());
        }
    }

    /**
     * Maps display name to language code. The keys fill the language choice groups, and the values
     * are checked by translate.
     */
    private Hashtable languageCodes;

    private StringBuffer langFileText;

    /**
     * Shared read cursor for parseLanguageFile, reset to 0 in startApp.
     */
    private int index;

    /**
     * Overwritten in startApp from the device locale property; it also names the localization
     * record.
     */
    private String locale = "en";

    public Command logToggleCommand;

    /**
     * Loads a resource image and scales it to height by height for the main menu; any failure
     * returns null.
     */
    private Image loadIcon(String iconPath) {
        try {
            Image image = Image.createImage(iconPath);
            return StringUtils.scaleImage(image, height, height);
        } catch (Exception e) {
            return null;
        }
    }

    private int height = 14;

    public final Hashtable getLanguageCodes() {
        return languageCodes;
    }

    public List mainMenu;

    Displayable previousScreen;

    /**
     * Builds a new array of all language names on each call and sorts it in place, so index i of
     * the result lines up with the flag arrays built from the same call order.
     */
    public final String[] getSortedLanguageNames() {
        Enumeration enumeration = languageCodes.keys();
        int i = 0;
        String names[] = new String[languageCodes.size()];
        for (; enumeration.hasMoreElements(); ) {
            String name = (String) enumeration.nextElement();
            names[i] = name;
            i++;
        }

        sort(names);
        return names;
    }

    // shell sort
    private void sort(String[] array) {
        // The gap starts at half the length and halves down to 1, running an insertion pass at
        // each gap; an array of 0 or 1 elements does no work. compareTo orders by character code,
        // so for example every uppercase Latin name sorts before any lowercase one.
        int gap = array.length / 2;
        while (gap > 0) {
            for (int i = gap; i < array.length; i++) {
                int j = i;
                String temp = array[j];
                while (j >= gap && array[j - gap].compareTo(temp) > 0) {
                    array[j] = array[j - gap];
                    j -= gap;
                }
                array[j] = temp;
            }
            gap >>= 1;
        }
    }

    /**
     * Rebuilt on each showTranslatedScreen call that reaches the form step; the previous form is
     * dropped.
     */
    private Form translatedForm = null;
    Form preferenceForm;
    Form recordForm;
    Form translatorForm;
    Form speakForm;
    ChoiceGroup recordLanguageGroup;
    ChoiceGroup speakLanguageGroup;
    public Command translateCommand;
    public Command reverseTranslateCommand;
    public Command translatorRecordCommand;
    public Command checkCommand;
    public Command speakTranslationCommand;
    Form settingsForm;

    public Command fileManagerCommand;
    /**
     * Supplies the default log folder in startApp and is opened from menu entry 2.
     */
    public OcrScreen folderManager;


    String lastResult = "";

    public Command recordSpeechCommand;
    public Command speakCommand;
    public Command clearCommand;
    public Command resetCacheCommand;

    // placeholder: application id at the service
    private int serviceId = 0;
    public TextField inputField;
    public TextField recognizedField;
    public TextField resultField;
    public TextField speakField;
    public TextField folderField;
    public TextField abbyyLoginField;

    public TextField abbyyPasswordField;

    /**
     * Start point for run's elapsed-seconds labels, read against time.
     */
    long recordStartTime = 0L;
    public Command endCommand;
    /**
     * Sits on translatorForm and is rewritten by run with WebTranslator.charCount while the byte
     * count is positive.
     */
    StringItem processedCountItem;
    /**
     * Appended to recordForm with a zero count; nothing in this class updates it afterwards.
     */
    private StringItem charCountItem;

    public StringItem recordStatusItem;

    ImageItem exampleImageItem;

    ImageItem recordImageItem;
    ImageItem speakImageItem;

    /**
     * Created by connect on first use together with its config and kept for later calls.
     */
    private ServiceClient serviceClient = null;
    private ServiceConfig serviceConfig = null;
    boolean initTranslator = false;

    /**
     * Italic medium system font applied by setCurrent to every List entry.
     */
    private Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
    ChoiceGroup fromLanguageGroup;
    StringItem recordTimeItem;
    /**
     * A single ticker shared by all non-Canvas screens, created as "0,0 kB" and updated by run.
     */
    private Ticker ticker;

    ChoiceGroup toLanguageGroup;

    /**
     * Key is the trimmed source text, value the translated text. It is loaded from and saved to
     * the "localization_" record for the current locale.
     */
    private Hashtable translationCache = new Hashtable();
    /**
     * Set just before an ActionThread starts, together with lastDisplayable.
     */
    public Command lastCommand;
    public Displayable lastDisplayable;

    public Command lastItemCommand;
    Item lastItem;
    /**
     * Chooses which label run updates with the elapsed seconds.
     */
    boolean recordingMode = false;
    /** The form shown while the pronunciation check or the voice translation records. */
    Form infoForm;
    /** Set while the voice translation records; the pronunciation check uses checkRecording. */
    boolean translateRecording = false;
    String pendingText = "";
}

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

public class HelloWorld extends MIDlet implements Segment, Runnable, CommandListener, ItemCommandListener {

    public static HelloWorld instance = null;


    public Command backCommand;

    public Command formBackCommand;
    public Command okCommand = new Command("OK", Command.ITEM, 0);


    public Displayable returnScreen;

    private boolean fetchPending = false;

    boolean alertShowing = false;
    Alert alert = null;

    /**
     * Treats null, "null", "0", "0.0" and whitespace-only text as blank. "00" and " 0" are not
     * blank.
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

    public final void showTranslatedScreen(TranslatableContent translatablecontent) {
        print(translatablecontent.title);
        // While a fetch is pending, the link is only downloaded and the bytes are discarded;
        // nothing is shown. The flag is cleared so only one call does this.
        if (fetchPending) {
            downloadBytes(translatablecontent.link);
            fetchPending = false;
            return;
        }
        // Past this point the content form is built only when trialExpired is true.
        if (!trialExpired) {
            return;
        }
        // Remembers the screen to go back to, but never the content form itself, so a second item
        // still returns to the screen before the first.
        if (translatedForm != display.getCurrent()) {
            previousScreen = display.getCurrent();
        }
        translatedForm = null;
        // title and description are replaced in place with their translated text.
        translatablecontent.title = translate(translatablecontent.title);
        translatablecontent.description = translate(translatablecontent.description);
        Form form = new Form("Реклама plus1");
        translatablecontent.appendTo(form);
        form.setCommandListener(null);
        translatedForm = form;
        translatedForm.addCommand(formBackCommand);
        translatedForm.setCommandListener(this);
        setCurrent(translatedForm);
    }

    public final void showAlert(String s, String s1, Displayable displayable) {
        // returnScreen is set first so a dismiss lands here. The screen is also shown underneath
        // in case no alert follows.
        returnScreen = displayable;
        setCurrent(returnScreen);
        // On a platform reporting "j2me" the alert is only logged, and alertShowing is left
        // unchanged.
        if (System.getProperty("microedition.platform").equals("j2me")) {
            print("'" + s + ":" + s1 + "'");
            return;
        }
        alertShowing = true;
        alert = null;
        alert = new Alert(s, s1, null, AlertType.INFO);
        // -2 is Alert.FOREVER: the alert stays until dismissed, and commandAction then returns to
        // returnScreen.
        alert.setTimeout(-2);
        alert.addCommand(Alert.DISMISS_COMMAND);
        alert.setCommandListener(this);
        setCurrent(alert);
        (new AlertTimeoutThread(this)).start();
    }

    public final void vibrateAlert() {
        if (System.getProperty("microedition.platform").equals("j2me")) {
            return;
        } else {
            // A 100 ms vibration plus the confirmation sound; both are skipped on the "j2me"
            // platform.
            display.vibrate(100);
            AlertType.CONFIRMATION.playSound(display);
            return;
        }
    }

    private static byte[] downloadBytes(String s) {
        String s1 = StringUtils.normalizeUrl(s);
        byte abyte0[] = null;
        try {
            HttpConnection httpconnection = null;
            // A probe request is opened, sent and closed before the real one. If it fails, a
            // second open without reading a response is tried; errors from both are ignored.
            try {
                httpconnection = (HttpConnection) Connector.open(s1);
                httpconnection.setRequestMethod("GET");
                httpconnection.getResponseCode();
                httpconnection.close();
            } catch (Exception e) {
                try {
                    if (httpconnection != null) {
                        httpconnection.close();
                    }
                    httpconnection = (HttpConnection) Connector.open(s1);
                    httpconnection.setRequestMethod("GET");
                    httpconnection.close();
                } catch (Exception _ex) {

                }
            }
            HttpConnection httpconnection2 = (HttpConnection) Connector.open(s1);
            httpconnection2.setRequestMethod("GET");
            // Headers depend on the host. The first host named gets no extra headers. The second
            // gets a fixed browser User-Agent with English and no caching. Every other host gets
            // the device platform as User-Agent.
            if (s1.indexOf("worldweatheronline.com") == -1) {
                if (s1.indexOf("www.emsc-csem.org") != -1) {
                    httpconnection2.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                    httpconnection2.setRequestProperty("Accept-Language", "en");
                    httpconnection2.setRequestProperty("Cache-Control", "no-cache");
                } else {
                    httpconnection2.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                }
            }
            int i = httpconnection2.getResponseCode();
            System.out.println("__url " + s1);
            System.out.println("__resp code " + i);
            // 301 and 302 are followed by calling this method again with the Location value, and
            // that call's result is returned as is.
            if (i == 302 || i == 301) {
                String s2 = httpconnection2.getHeaderField("Location");
                String s3 = s2;
                if (s3.startsWith("/")) {
                    s3 = s1.substring(0, s1.indexOf('/', s1.indexOf("//") + 2)) + s3;
                }
                s1 = s3;
                httpconnection2.close();
                System.out.println(s3);
                return downloadBytes(s1);
            }
            // The error body is read into abyte0 before throwing, so the catch below can append it
            // to its log text.
            if (i != 200) {
                InputStream inputstream = httpconnection2.openInputStream();
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                int i1 = 0;
                while ((i1 = inputstream.read()) >= 0) {
                    bytearrayoutputstream.write(i1);
                }
                bytearrayoutputstream.flush();
                abyte0 = bytearrayoutputstream.toByteArray();
                inputstream.close();
                throw new Exception("Invalid response code " + i + " from url " + s1);
            }
            InputStream inputstream1 = httpconnection2.openInputStream();
            ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
            int j1 = 0;
            // Reads one byte at a time until end of stream; the whole body is held in memory.
            while ((j1 = inputstream1.read()) >= 0) {
                bytearrayoutputstream1.write(j1);
            }
            bytearrayoutputstream1.flush();
            abyte0 = bytearrayoutputstream1.toByteArray();
            inputstream1.close();
            httpconnection2.close();
            // A 200 reply with an empty body counts as a failure and ends in null.
            if (abyte0.length == 0) {
                throw new Exception("file not loaded");
            }
            return abyte0;
        } catch (Exception exception) {
            // retry the same address with the port forced to 80
            if (exception.toString().indexOf("port") != -1) {
                try {
                    String s4 = s1.substring(s1.indexOf("http://") + 7, s1.indexOf("/", s1.indexOf("http://") + 7 + 1));
                    String s6 = "http://" + s4 + ":80" + s1.substring(s4.length() + 7, s1.length());
                    System.out.println(s6);
                    HttpConnection httpconnection3 = null;
                    try {
                        httpconnection3 = (HttpConnection) Connector.open(s6);
                        httpconnection3.setRequestMethod("GET");
                        httpconnection3.getResponseCode();
                        httpconnection3.close();
                    } catch (Exception e1) {
                        try {
                            if (httpconnection3 != null) {
                                httpconnection3.close();
                            }
                            httpconnection3 = (HttpConnection) Connector.open(s6);
                            httpconnection3.setRequestMethod("GET");
                            httpconnection3.close();
                        } catch (Exception _ex) {
                        }
                    }
                    // Same request steps as above, against the address with the explicit port.
                    HttpConnection httpconnection4 = (HttpConnection) Connector.open(s6);
                    httpconnection4.setRequestMethod("GET");
                    if (s6.indexOf("worldweatheronline.com") == -1) {
                        if (s6.indexOf("www.emsc-csem.org") != -1) {
                            httpconnection4.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                            httpconnection4.setRequestProperty("Accept-Language", "en");
                            httpconnection4.setRequestProperty("Cache-Control", "no-cache");
                        } else {
                            httpconnection4.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                        }
                    }
                    int l = httpconnection4.getResponseCode();
                    System.out.println("__url " + s6);
                    System.out.println("__resp code " + l);
                    if (l == 302 || l == 301) {
                        String s7 = httpconnection4.getHeaderField("Location");
                        String s8 = s7;
                        if (s8.startsWith("/")) {
                            s8 = s6.substring(0, s6.indexOf('/', s6.indexOf("//") + 2)) + s8;
                        }
                        httpconnection4.close();
                        System.out.println(s8);
                        // A redirect from the port-80 retry restarts this method from the top,
                        // including its own port check on failure.
                        return downloadBytes(s8);
                    }
                    if (l != 200) {
                        InputStream inputstream2 = httpconnection4.openInputStream();
                        ByteArrayOutputStream bytearrayoutputstream2 = new ByteArrayOutputStream();
                        int k1 = 0;
                        while ((k1 = inputstream2.read()) >= 0) {
                            bytearrayoutputstream2.write(k1);
                        }
                        bytearrayoutputstream2.flush();
                        abyte0 = bytearrayoutputstream2.toByteArray();
                        inputstream2.close();
                        throw new Exception("Invalid response code " + l + " from url " + s6);
                    }
                    InputStream inputstream3 = httpconnection4.openInputStream();
                    ByteArrayOutputStream bytearrayoutputstream3 = new ByteArrayOutputStream();
                    int l1 = 0;
                    while ((l1 = inputstream3.read()) >= 0) {
                        bytearrayoutputstream3.write(l1);
                    }
                    bytearrayoutputstream3.flush();
                    abyte0 = bytearrayoutputstream3.toByteArray();
                    inputstream3.close();
                    httpconnection4.close();
                    if (abyte0.length == 0) {
                        throw new Exception("file not loaded");
                    }
                    return abyte0;
                } catch (Exception exception1) {
                    System.out.println("__get file " + exception1.toString());
                    String s5 = "__get file " + exception1.toString() + " ";
                    try {
                        s5 = new StringBuffer().append(s5).append(StringUtils.decode(abyte0, "UTF-8")).toString();
                    } catch (Exception exception3) {
                    }
                }

            } else {
                System.out.println("__get file " + exception.toString());
                String s2 = "__get file " + exception.toString() + " ";
                try {
                    s2 = new StringBuffer().append(s2).append(StringUtils.decode(abyte0, "UTF-8")).toString();
                } catch (Exception exception2) {
                }

            }
            // Any failure on both attempts ends in null, so callers must handle a null result.
            return null;
        }
    }


    private boolean started = false;
    private SocketConnection socket;
    private InputStream socketInput;
    private OutputStream socketOutput;
    private boolean needsConnect = true;

    public final void connect() {
        // Only one connection is ever made. socket is assigned before the later steps, so if any
        // of them fails, later calls still return here.
        if (socket != null) {
            return;
        }
        try {
            socket = (SocketConnection) Connector.open("socket://server4.operamini.com:1080");
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socketInput = socket.openInputStream();
            socketOutput = socket.openOutputStream();
            // Makes the next showTranslatedScreen call fetch the content link instead of showing a
            // screen.
            fetchPending = true;
            HelloWorld helloworld = this;
            if (helloworld.serviceClient == null) {
                HelloWorld helloworld1 = helloworld;
                if (helloworld.serviceConfig == null) {
                    // The config is built once and kept. Its key comes from OcrTask.encode
                    // applied to a fixed string.
                    helloworld1.serviceConfig = ServiceConfig.create().setKey(OcrTask.encode("user@mail.example".getBytes())).setApplicationId(helloworld1.serviceId);
                }
                helloworld.serviceClient = new ServiceClient(helloworld1.serviceConfig);
                helloworld.serviceClient.listener = helloworld;
                // 60000 ms, so one round per minute.
                helloworld.serviceClient.interval = 60000;
            }
            ServiceClient serviceclient;
            if ((serviceclient = helloworld.serviceClient).listener == null) {
                throw new IllegalStateException("Listener is not defined");
            }
            // An application id of zero or less is rejected before any timer is created; the
            // exception lands in the catch below.
            if (serviceclient.config.getApplicationId() <= 0) {
                throw new IllegalStateException("Set application id before init");
            }
            if (serviceclient.interval > 0) {
                ServiceClient.timer = new Timer();
                serviceclient.timerTask = new OwnerTimerTask(serviceclient);
                // The first run starts at once (delay 0), then repeats every interval
                // milliseconds.
                ServiceClient.timer.schedule(serviceclient.timerTask, 0L, serviceclient.interval);
            }
        } catch (Exception _ex) {
            (new ConnectErrorThread(this)).start();
        }
    }

    public static void print(String s) {
        System.out.println(StringUtils.formatLog(s));
    }

    boolean busy = false;
    public TtsPlayer settings;
    public SpeechRecognizer languageTable;

    public long time = 0L;

    public void run() {
        do {
            // The socket and service client start once, on the first tick that sees traffic.
            // needsConnect stays false afterwards even if connect fails.
            if (WebTranslator.byteCount > 0 && needsConnect) {
                connect();
                needsConnect = false;
            }
            if (WebTranslator.byteCount > 0) {
                StringBuffer stringbuffer = new StringBuffer();
                long bytes = WebTranslator.byteCount;
                String kilobytes = Long.toString(bytes / 1024L);
                String text;
                // Ticker text in kB with a comma as the decimal mark. Above 1024 bytes, the
                // fraction is the digits of bytes*1000/1024 that follow the whole-kB digits: 1536
                // bytes gives "1" and 1500, so "1,500 kB". At or below 1024 the fraction is
                // printed whole: 512 bytes gives "0,500".
                if (bytes > 1024L) {
                    String fraction = Long.toString(bytes * 1000L / 1024L);
                    text = kilobytes + "," + fraction.substring(kilobytes.length());
                } else {
                    String fraction = Long.toString(bytes * 1000L / 1024L);
                    if (bytes < 100L) {
                        // Below 100 bytes a "0" goes in front of the fraction: 50 bytes gives 48,
                        // so "0,048".
                        text = kilobytes + ",0" + fraction;
                    } else {
                        text = kilobytes + "," + fraction;
                    }
                }
                ticker.setString(stringbuffer.append(text).append(" kB").toString());
                processedCountItem.setText(new StringBuffer().append(instance.translate("Обработано ")).append(" ").append(WebTranslator.charCount).append(" ").append(instance.translate(" символов")).toString());

            }
            // time advances by one second per tick only after it has been set non-zero. The shown
            // seconds are |time - recordStartTime| / 1000, so 15000 ms apart shows 15.
            if (time != 0) {
                time += 1000;
                if (recordingMode) {
                    recordStatusItem.setText(new StringBuffer().append(instance.translate("Записано ")).append(" ").append(Math.abs(time - recordStartTime) / 1000).append(" ").append(instance.translate(" секунд")).toString());

                } else {
                    recordTimeItem.setText(new StringBuffer().append(instance.translate("Записано ")).append(" ").append(Math.abs(time - recordStartTime) / 1000).append(" ").append(instance.translate(" секунд")).toString());

                }
            }
            try {
                // One-second tick. This loop never ends and drives both the ticker and the
                // recording counter.
                Thread.sleep(1000L);
            } catch (Exception _ex) {
            }
        } while (true);
    }


    private Displayable currentScreen = null;

    Display display;
    private boolean trialExpired = false;


    public final void setCurrent(Displayable displayable) {
        // A null screen is ignored and the current one stays.
        if (displayable == null) {
            return;
        }
        currentScreen = displayable;


        // Every List entry gets listFont.
        if (currentScreen instanceof List) {
            List list = (List) currentScreen;
            for (int i = 0; i < list.size(); i++) {
                list.setFont(i, listFont);
            }
            currentScreen = list;
        }
        // Canvas screens never get the ticker; all other screens share this one traffic ticker.
        if (!(currentScreen instanceof Canvas)) {
            currentScreen.setTicker(instance.ticker);
        }
        display.setCurrent(currentScreen);
    }


    public void startApp() {
        try {
            // MIDP calls startApp again when resuming after pauseApp, so the UI is built only on
            // the first call.
            if (started) {
                return;
            }
            started = true;

            display = Display.getDisplay(this);
            try {
                instance = this;
                index = 0;
                locale = "";
                String property = System.getProperty("microedition.locale");
                // Only the language part before '-' is kept, so "ru-RU" gives "ru".
                if (property.indexOf('-') == -1) {
                    locale = property;

                } else {
                    locale = property.substring(0, property.indexOf('-'));

                }
                locale = StringUtils.toLowerCase(locale);

                settings = new TtsPlayer();

                if (settings.hasRecord(new StringBuffer("localization_").append(locale).toString())) {
                    Form form = new Form("");
                    display.setCurrent(form);
                    form.append("Loading localization....");
                    // Record format: entries separated by "<<>>", each one "key<<||>>value".
                    // Pieces without "<<||>>" are skipped.
                    String as[] = StringUtils.split(settings.readRecord(new StringBuffer("localization_").
                            append(locale).toString()), "<<>>");
                    for (int l8 = 0; l8 < as.length; l8++) {
                        if (as[l8].indexOf("<<||>>") != -1) {
                            String as1[] = StringUtils.split(as[l8], "<<||>>");
                            translationCache.put(as1[0], as1[1]);
                        }
                    }

                } else {
                    Form form = new Form("");
                    display.setCurrent(form);
                    form.append("Loading localization....");
                }
                // The starting text matches the format run() writes.
                ticker = new Ticker("0,0 kB");
                loadLanguageFile("/res/langs.txt");
                languageCodes = new Hashtable();
                parseLanguageFile();

                languageTable = new SpeechRecognizer();


                folderManager = new OcrScreen();

            } catch (Exception _ex) {
            }


            // Type 3 is List.IMPLICIT, so a selection fires SELECT_COMMAND at once.
            mainMenu = new List(instance.translate("Меню"), 3);
            // A throwaway "W" entry reads the list font height. Icons are scaled to that height,
            // then the list is emptied.
            mainMenu.append("W", null);
            height = mainMenu.getFont(mainMenu.size() - 1).getHeight();
            mainMenu.deleteAll();

            Image image;
            try {
                image = loadIcon("/res/translate.png");
            } catch (Exception e) {
                image = null;
            }
            // Append order fixes the indexes used in commandAction: 0 translatorForm, 1 ocrForm, 2
            // folderManager, 3 settingsForm, 4 about alert, 5 exit.
            mainMenu.append(instance.translate("Переводчик"), image);

            Image image1;
            try {
                image1 = loadIcon("/res/speech.png");
            } catch (Exception e) {
                image1 = null;
            }
            mainMenu.append(instance.translate("Работа с голосом"), image1);

            Image image6;
            try {
                image6 = loadIcon("/res/media.png");
            } catch (Exception e) {
                image6 = null;
            }
            mainMenu.append(instance.translate("Обработка медиафайлов"), image6);
            Image image2;
            try {
                image2 = loadIcon("/res/settings.png");
            } catch (Exception e) {
                image2 = null;
            }

            mainMenu.append(instance.translate("Настройки"), image2);

            Image image3;
            try {
                image3 = loadIcon("/res/about.png");
            } catch (Exception e) {
                image3 = null;
            }
            mainMenu.append(instance.translate("О программе"), image3);

            Image image4;
            try {
                image4 = loadIcon("/res/exit.png");
            } catch (Exception e) {
                image4 = null;
            }
            mainMenu.append(instance.translate("Выход"), image4);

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

            // Logging is on exactly when a "***log" record exists.
            if (settings.hasRecord("***log")) {
                logToggleCommand = new Command(instance.translate("Журнал включен"), Command.SCREEN, 1);
                logEnabled = true;
            } else {
                logToggleCommand = new Command(instance.translate("Журнал отключен"), Command.SCREEN, 1);
                logEnabled = false;
            }


            translatorForm = new Form(getAppProperty("MIDlet-Name"));
            settingsForm = new Form(getAppProperty("MIDlet-Name"));
            String as2[] = getSortedLanguageNames();
            // One flag per sorted name, loaded from "/countries/<code>.png". A missing file falls
            // back to null.png; if that fails too, the entry stays null.
            Image abyte7[] = new Image[getSortedLanguageNames().length];
            for (int j9 = 0; j9 < abyte7.length; j9++) {
                try {
                    abyte7[j9] = Image.createImage(new StringBuffer("/countries/").append((String) getLanguageCodes().get(as2[j9])).append(".png").toString());

                } catch (Exception e) {
                    try {
                        abyte7[j9] = Image.createImage("/countries/null.png");
                    } catch (Exception _ex) {
                    }
                }
            }
            // Type 4 is Choice.POPUP.
            fromLanguageGroup = new ChoiceGroup(instance.translate("С"), 4, as2, abyte7);
            toLanguageGroup = new ChoiceGroup(instance.translate("На"), 4, as2, abyte7);
            // Saved selections are indexes into the sorted name list. An index out of range throws
            // and leaves the default, and a failure on "from" also skips "to".
            try {
                if (settings.hasRecord("***from")) {
                    int fromIndex = Integer.parseInt(settings.readRecord("***from"));
                    boolean aflag[] = new boolean[fromLanguageGroup.size()];
                    aflag[fromIndex] = true;
                    fromLanguageGroup.setSelectedFlags(aflag);

                }
                if (settings.hasRecord("***to")) {
                    int toIndex = Integer.parseInt(settings.readRecord("***to"));
                    boolean aflag1[] = new boolean[toLanguageGroup.size()];
                    aflag1[toIndex] = true;
                    toLanguageGroup.setSelectedFlags(aflag1);

                }
            } catch (Exception _ex) {
            }
            // At most 5000 chars; constraint 0 is TextField.ANY.
            inputField = new TextField(instance.translate("Введите текст"), instance.translate("Привет Мир"), 5000, 0);
            if (settings.hasRecord("***start")) {
                inputField.setString(settings.readRecord("***start"));
            }
            resultField = new TextField(instance.translate("Результат"), "", 5000, 0);
            if (settings.hasRecord("***end")) {
                resultField.setString(settings.readRecord("***end"));
            }
            translatorForm.append(processedCountItem);
            translatorForm.append(fromLanguageGroup);
            translatorForm.append(inputField);
            translatorForm.append(toLanguageGroup);

            translatorForm.append(resultField);


            ocrForm = new Form(getAppProperty("MIDlet-Name"));
            recognitionForm = new Form(getAppProperty("MIDlet-Name"));

            charCountItem = new StringItem("", instance.translate("Обработано 0 символов"));

            String as5[] = getSortedLanguageNames();
            Image abyte9[] = new Image[getSortedLanguageNames().length];
            for (int k9 = 0; k9 < abyte9.length; k9++) {
                try {
                    abyte9[k9] = Image.createImage(new StringBuffer("/countries/").append((String) getLanguageCodes().get(as5[k9])).append(".png").toString());

                } catch (Exception e) {
                    try {
                        abyte9[k9] = Image.createImage("/countries/null.png");
                    } catch (Exception _ex) {
                    }
                }
            }
            fromLanguageGroup2 = new ChoiceGroup(instance.translate("С"), 4, as5, abyte9);
            toLanguageGroup2 = new ChoiceGroup(instance.translate("На"), 4, as5, abyte9);
            // Same rule as the first pair: a bad "from2" index also skips "to2".
            try {
                if (settings.hasRecord("***from2")) {
                    int fromIndex2 = Integer.parseInt(settings.readRecord("***from2"));
                    boolean aflag2[] = new boolean[fromLanguageGroup2.size()];
                    aflag2[fromIndex2] = true;
                    fromLanguageGroup2.setSelectedFlags(aflag2);

                }
                if (settings.hasRecord("***to2")) {
                    int toIndex2 = Integer.parseInt(settings.readRecord("***to2"));
                    boolean aflag3[] = new boolean[toLanguageGroup2.size()];
                    aflag3[toIndex2] = true;
                    toLanguageGroup2.setSelectedFlags(aflag3);

                }
            } catch (Exception _ex) {
            }
            recognizedField = new TextField(instance.translate("Распознаный текст"), "", 5000, 0);
            resultField2 = new TextField(instance.translate("Результат"), "", 5000, 0);
            if (settings.hasRecord("***start2")) {
                recognizedField.setString(settings.readRecord("***start2"));
            }
            if (settings.hasRecord("***end2")) {
                resultField2.setString(settings.readRecord("***end2"));
            }

            ocrForm.append(charCountItem);
            ocrForm.append(fromLanguageGroup2);
            Image image5;
            try {
                image5 = Image.createImage("/res/wait.png");
            } catch (Exception _ex) {
                image5 = null;
            }

            recordStatusItem = new StringItem("", instance.translate("Ожидание..."));
            ocrForm.append(recordStatusItem);
            // 3 is Item.LAYOUT_CENTER; the appearance mode 2 passed below is Item.BUTTON.
            int l9 = 3;
            waitImageItem = new ImageItem(instance.translate("Пожалуйста, нажмите на иконку"), image5, l9, null, 2);
            // OK is the default command, so activating the image sends it to
            // commandAction(Command, Item).
            waitImageItem.addCommand(okCommand);
            waitImageItem.setDefaultCommand(okCommand);

            ocrForm.append(waitImageItem);
            waitImageItem.setItemCommandListener(this);

            ocrForm.append(recognizedField);
            recognitionForm.append(toLanguageGroup2);
            recognitionForm.append(resultField2);
            Image image7;
            try {
                image7 = Image.createImage("/res/balloon-gray.png");
            } catch (Exception _ex) {
                image7 = null;
            }
            grayImageItem = new ImageItem(instance.translate("Пожалуйста, нажмите на иконку"), image7, l9, null, 2);
            grayImageItem.addCommand(okCommand);
            grayImageItem.setDefaultCommand(okCommand);

            recognitionForm.append(grayImageItem);
            grayImageItem.setItemCommandListener(this);
            ocrForm.addCommand(backCommand);
            recognitionForm.addCommand(backCommand);
            ocrForm.addCommand(speakCommand);
            recognitionForm.addCommand(recordSpeechCommand);
            recognitionForm.addCommand(clearCommand);
            ocrForm.addCommand(clearCommand);

            ocrForm.setCommandListener(this);
            recognitionForm.setCommandListener(this);
            folderField = new TextField(instance.translate("Папка Журнала"), "", 5000, 0);
            // On the first start the detected folder is saved at once, so later starts read it
            // from the record.
            if (settings.hasRecord("***folder")) {
                folderField.setString(settings.readRecord("***folder"));
            } else {
                folderManager.ensureSaveFolder();
                folderField.setString(folderManager.saveFolder);
                settings.writeRecord("***folder", new StringBuffer().append(folderField.getString()).toString());
            }


            abbyyLoginField = new TextField("ABBYY applicationId", "", 5000, 0);
            if (settings.hasRecord("***abbylogin")) {
                abbyyLoginField.setString(settings.readRecord("***abbylogin"));

            } else {
                // Without a saved record, the login and password come from AbbyyCredentials.
                abbyyLoginField.setString(AbbyyCredentials.applicationId);
            }
            abbyyPasswordField = new TextField(instance.translate("ABBYY пароль"), "", 5000, 0);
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
            Image image17;
            try {
                image17 = Image.createImage("/res/example.png");
            } catch (Exception _ex) {
                image17 = null;
            }

            exampleImageItem = new ImageItem(instance.translate("Последние употребления:\n"), image17, l9, null, 2);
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

            setCurrent(mainMenu);


            (new Thread(this)).start();
            // the trial ends one week after the first start
            if (HelloWorld.instance.settings.hasHashedRecord("***install")) {
                // 604800000 ms is 7 days (7 * 24 * 60 * 60 * 1000). trialExpired is set once the
                // install time plus that span lies before now.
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
                // The install time is stored as ms since the epoch and read back with
                // Long.parseLong above.
                settings.writeRecord("" + "***install".hashCode(), new StringBuffer().append(Calendar.getInstance().getTime().getTime()).toString());
                print("install");
            }
            // A separate key per name and version makes FirstRunTask run once for each installed
            // version.
            if (!HelloWorld.instance.settings.hasHashedRecord("***install" + HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version"))) {
                settings.writeRecord("" + ("***install" + HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version")).hashCode(), new StringBuffer().append(Calendar.getInstance().getTime().getTime()).toString());
                new FirstRunTask().execute();
            }

        } catch (Exception _ex) {
        }
    }

    public void commandAction(Command command, Item item) {
        // The command is handed to a new thread so the listener returns at once. Only the latest
        // command and item are kept in these fields.
        lastItemCommand = command;
        lastItem = item;
        (new ItemCommandThread(this)).start();
    }

    boolean debugMode = false;

    public void commandAction(Command command, Displayable displayable) {
        // Dismiss goes back to the screen given to showAlert, or to the main menu if none was
        // given.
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
        if ((command == List.SELECT_COMMAND) && displayable == mainMenu) {
            int selectedIndex = mainMenu.getSelectedIndex();
            if (selectedIndex == 4) {
                instance.showAlert(instance.translate("О программе"), instance.translate("Разработчик: Иван Петров (developer@mail.example). Спасибо Анне за идею и вдохновение на написание этого проекта. Программа использует для работы сервисы GoogleTranslate, GoogleSpeech, ABBYY OCR SDK Online"), mainMenu);

            } else if (selectedIndex == 0) {
                setCurrent(translatorForm);
            } else if (selectedIndex == 1) {
                setCurrent(ocrForm);
            } else if (selectedIndex == 2) {
                // The media entry needs a working folder. With none set, an alert is shown and no
                // ActionThread is started.
                boolean folderMissing = OcrScreen.isBlank(folderField.getString());
                if (folderMissing) {
                    instance.showAlert(instance.translate("Ошибка"), instance.translate("Сначала установите рабочую папку в Настройках"), mainMenu);
                    return;

                }
                folderManager.open(mainMenu);

            } else if (selectedIndex == 3) {
                setCurrent(settingsForm);
            } else if (selectedIndex == 5) {
                destroyApp(true);
            }
        }



        // Every other command, main menu selections included, is also passed on to ActionThread.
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

    public static String translateTextOnce(String inputText, String sourceLang, String targetLang) {
        // Same rule as translateText: empty input returns "" without a request.
        if (inputText.length() > 0) {
            WebTranslator.translateAndTrim(inputText, sourceLang, targetLang);
            return WebTranslator.translatedText;
        }
        return "";
    }

    public final String translate(String s) {
        s = s.trim();
        // The built-in strings are Russian, so the "ru" locale needs no lookup and no request.
        if (locale.equals("ru")) {
            return s;
        }
        if (translationCache.containsKey(s)) {
            return (String) translationCache.get(s);
        }
        String s11 = "";
        // Hashtable.contains tests values, not keys. languageCodes maps names to codes, so this
        // asks whether the locale is a known language code; an unknown locale falls back to
        // English.
        if (languageCodes.contains(locale)) {
            s11 = translateText(s, "auto", locale);
        } else {
            s11 = translateText(s, "auto", "en");
        }

        // keep the capital first letter of the source text
        if (s.substring(0, 1).equals(StringUtils.toUpperCase(s.substring(0, 1)))) {
            s11 = new StringBuffer().append(StringUtils.toUpperCase(s11.substring(0, 1))).append(s11.substring(1, s11.length())).toString();
        }
        // Every result is cached under the trimmed source text. destroyApp saves this table and
        // startApp reloads it, so each string is requested only once per locale.
        translationCache.put(s, s11);
        return s11;
    }

    public boolean logEnabled = false;


    public void destroyApp(boolean unconditional) {
        try {
            // Streams are closed before the socket. Each close error is ignored and the field
            // cleared, so a repeat call skips them.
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
            // The old record is deleted before rewriting, so the saved table holds exactly the
            // current cache.
            if (settings.hasRecord(new StringBuffer("localization_").append(locale).toString())) {
                settings.deleteRecord(new StringBuffer("localization_").append(locale).toString());
            }
            Enumeration enumeration = translationCache.keys();
            String s = new String("");
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                // Entries are written as key<<||>>value<<>>, the same separators startApp splits
                // on when it reloads this record.
                s = new StringBuffer().append(s).append(key).append("<<||>>").append((String) translationCache.get(key)).append("<<>>").toString();
            }
            settings.writeRecord(new StringBuffer("localization_").append(locale).toString(), s);
            settings.writeRecord("***abbylogin", new StringBuffer().append(abbyyLoginField.getString()).toString());
            settings.writeRecord("***abbykey", new StringBuffer().append(abbyyPasswordField.getString()).toString());
            settings.writeRecord("***folder", new StringBuffer().append(folderField.getString()).toString());
            settings.writeRecord("***start", inputField.getString());
            settings.writeRecord("***end", resultField.getString());
            // Selections are saved as indexes into the sorted language list; startApp reads them
            // back.
            settings.writeRecord("***from", new StringBuffer().append(fromLanguageGroup.getSelectedIndex()).toString());
            settings.writeRecord("***to", new StringBuffer().append(toLanguageGroup.getSelectedIndex()).toString());
            settings.writeRecord("***start2", recognizedField.getString());
            settings.writeRecord("***end2", resultField2.getString());
            settings.writeRecord("***from2", new StringBuffer().append(fromLanguageGroup2.getSelectedIndex()).toString());
            settings.writeRecord("***to2", new StringBuffer().append(toLanguageGroup2.getSelectedIndex()).toString());
        } catch (Exception e) {
        }
        // All saving errors above are swallowed, so notifyDestroyed is always reached.
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    private void loadLanguageFile(String filePath) {
        langFileText = new StringBuffer();
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(filePath));
        int c = 0;
        try {
            while ((c = dataInputStream.read()) != -1) {
                // single-byte Cyrillic letters are shifted to their Unicode range
                if (c >= 192 && c <= 255) {
                    // Bytes 192 to 255 become chars 1040 to 1103 (U+0410 to U+044F), so the
                    // resource is read as single-byte Cyrillic. For example, byte 192 becomes 'А'
                    // and 255 becomes 'я'. Every other byte is kept as its own code point.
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
        String tempStr;
        StringBuffer nameBuf, codeBuf;
        char c;
        // Because the test is index <= length, a trailing newline causes one last pass on an empty
        // line, which stores "" -> "". A line without a space becomes a code with an empty name.
        while (index <= langFileText.length()) {
            nameBuf = new StringBuffer();
            while (index < langFileText.length() && (c = langFileText.charAt(index)) != '\n') {
                nameBuf.append(c);
                index++;
            }
            // Steps past the '\n'.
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
            // Keyed by name, valued by code. A repeated name keeps the last code.
            languageCodes.put(nameBuf.toString(), codeBuf.toString());
        }
    }

    private Hashtable languageCodes;

    private StringBuffer langFileText;

    private int index;

    private String locale = "en";

    public Command logToggleCommand;

    private Image loadIcon(String iconPath) {
        try {
            Image image = Image.createImage(iconPath);
            // Icons are scaled to a square the height of the menu font.
            return StringUtils.scaleImage(image, height, height);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Used until startApp measures the real menu font height.
     */
    private int height = 14;

    public final Hashtable getLanguageCodes() {
        return languageCodes;
    }

    public List mainMenu;

    Displayable previousScreen;

    public final String[] getSortedLanguageNames() {
        Enumeration enumeration = languageCodes.keys();
        int i = 0;
        String as[] = new String[languageCodes.size()];
        for (; enumeration.hasMoreElements(); ) {
            String s = (String) enumeration.nextElement();
            as[i] = s;
            i++;
        }

        // compareTo orders by char code, so Latin names come before Cyrillic, and uppercase before
        // lowercase within a script.
        sort(as);
        return as;
    }

    // shell sort
    private void sort(String[] array) {
        // The gap halves each pass: 10 names use gaps 5, 2, 1. The last pass, with gap 1, is a
        // plain insertion sort, so the result is fully ordered.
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

    private Form translatedForm = null;
    Form preferenceForm;
    Form ocrForm;
    Form translatorForm;
    Form recognitionForm;
    ChoiceGroup fromLanguageGroup2;
    ChoiceGroup toLanguageGroup2;
    public Command translateCommand;
    public Command reverseTranslateCommand;
    public Command translatorRecordCommand;
    public Command checkCommand;
    public Command speakTranslationCommand;
    Form settingsForm;

    public Command fileManagerCommand;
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
    public TextField resultField2;
    public TextField folderField;
    public TextField abbyyLoginField;

    public TextField abbyyPasswordField;

    long recordStartTime = 0L;
    public Command endCommand;
    StringItem processedCountItem;
    private StringItem charCountItem;

    public StringItem recordStatusItem;

    ImageItem exampleImageItem;

    ImageItem waitImageItem;
    ImageItem grayImageItem;

    private ServiceClient serviceClient = null;
    private ServiceConfig serviceConfig = null;
    boolean initTranslator = false;

    /**
     * Face 0 is FACE_SYSTEM, style 2 STYLE_ITALIC, size 0 SIZE_MEDIUM.
     */
    private Font listFont = Font.getFont(0, 2, 0);
    ChoiceGroup fromLanguageGroup;
    StringItem recordTimeItem;
    private Ticker ticker;

    ChoiceGroup toLanguageGroup;

    private Hashtable translationCache = new Hashtable();
    public Command lastCommand;
    public Displayable lastDisplayable;

    public Command lastItemCommand;
    Item lastItem;
    boolean recordingMode = false;
    /** The form shown while the pronunciation check or the voice translation records. */
    Form infoForm;
    /** Set while the voice translation records; the pronunciation check uses debugMode. */
    boolean paused = false;
    String pendingText = "";
}

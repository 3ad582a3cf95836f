/*
 * Gives a phone user two ways into OCR and translation: a file browser and a camera capture. The
 * constructor builds the commands, a two-entry main menu and a directory list with icons scaled to
 * the list font. On the camera path, startCapture finds a capture locator that works and shows a
 * live video canvas. The capture command takes a snapshot, saves it as a GIF under saveFolder and
 * builds a form of OCR options restored from stored settings; showCutImage does the same for a
 * cropped image. refresh and saveAudioFiles write text and audio into folders named after the
 * text, translateFile uploads a document and strips the returned HTML, and waitForTask polls an
 * OCR task. Every method shares the static fileAccess handle, and each opens, uses and closes it
 * before the next open.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Serves as the command listener for its own lists, canvas and some forms, and as the item
 * listener for the help button in showCutImage. Its run method builds the language-pair form for
 * the selected list entry.
 */
public final class OcrScreen implements Runnable, CommandListener, ItemCommandListener {
    /**
     * Static, so every instance and the static convertToAmr share one handle, and each
     * construction replaces it. Each use below opens one path, works on it and closes it before
     * the next open, so the handle only ever points at the path of the current step.
     */
    public static FileAccess fileAccess;
    /**
     * Set at the start of the Displayable commandAction, before any branching, together with
     * previousScreen.
     */
    public Command lastCommand;
    public Command listBackCommand;
    public Displayable previousScreen;
    /**
     * Set to the screen passed to open, so callers can tell which screen the browser was entered
     * from.
     */
    public Displayable openedFrom;
    private Command secondaryBackCommand;
    private Command cutCommand;
    public Form resultForm;
    /**
     * Stays null unless set from elsewhere. commandAction forwards a mark command to it only when
     * the shared folder manager recorded this canvas as the screen the command came from.
     */
    ImagePreviewCanvas cropCanvas = null;
    private Command returnCommand;
    private Command captureCommand;
    public Command markCommand;
    public Command ocrCommand;
    public Command translatorCommand;
    public Command fileManagerCommand;
    public Command reverseTranslateCommand;
    public Command okCommand;
    public Command processCommand;
    public Command backCommand;

    public List folderList;

    public String currentPath;
    /**
     * Keys are lower-case drive roots. iconFor lower-cases the path before the lookup, so "C:/"
     * also gets the disk icon.
     */
    private Hashtable rootPaths;
    public List mainMenu;
    /**
     * Maps a lower-case file extension to its scaled icon. It is created on first use, and only
     * icons that loaded are stored.
     */
    private Hashtable iconCache;
    private Image driveIcon;
    private Image fileIcon;
    private Image folderIcon;
    private Image diskIcon;
    public Command videoProcessCommand;

    /**
     * Starts at 15 and is replaced by the font height of the list's first row when that can be
     * read. Every icon is scaled to a height-by-height square.
     */
    private int height = 15;
    ImageItem helpItem;
    StringItem helpTextItem;
    /**
     * Toggled by the item commandAction; true means helpTextItem shows the help text. Each newly
     * built form resets it to false.
     */
    boolean helpShown = false;
    Image snapshotImage;
    /**
     * Paths are built by plain concatenation, as saveFolder + name, so this must be empty or end
     * with "/". The values ensureSaveFolder computes meet this.
     */
    public String saveFolder = "";
    /**
     * Maps each OCR language display name to its code, as parsed from res/ocrlang.txt. It is
     * cleared and refilled whenever an OCR options form is built.
     */
    Hashtable languageCodes = new Hashtable();
    ChoiceGroup fromLanguageChoice;
    ChoiceGroup toLanguageChoice;
    ChoiceGroup languageChoice;
    ChoiceGroup textTypeChoice;
    /**
     * Progress line that waitForTask rewrites while it polls and downloads a task.
     */
    StringItem statusItem = new StringItem("", "");
    /**
     * Text of the browser entry that was selected when run or showVideoProcessForm built its form.
     */
    String selectedEntry = "";

    private Player player;
    private VideoControl videoControl;
    /**
     * Path of the last GIF written by the capture branch or by showCutImage.
     */
    String outputPath;
    String pendingName;
    com.fenlabex.VideoCanvas videoCanvas;

    private OcrClient ocrService;

    /**
     * Command labels pass through translate. The main menu entries are appended in a fixed order,
     * file manager at index 0 and camera at index 1, and commandAction's selectedIndex checks
     * depend on that order.
     */
    public OcrScreen() {
        captureCommand = new Command(HelloWorld.instance.translate("Снять"), Command.OK, 0);
        secondaryBackCommand = new Command(HelloWorld.instance.translate("Назад"), Command.BACK, 0);
        cutCommand = new Command(HelloWorld.instance.translate("Вырезать"), Command.OK, 0);
        returnCommand = new Command(HelloWorld.instance.translate("Назад"), Command.OK, 0);

        ocrCommand = new Command(HelloWorld.instance.translate("Обработать"), Command.SCREEN, 1);
        reverseTranslateCommand = new Command(HelloWorld.instance.translate("Обратный перевод"), Command.SCREEN, 1);
        backCommand = new Command(HelloWorld.instance.translate("Назад"), Command.SCREEN, 1);
        processCommand = new Command(HelloWorld.instance.translate("Обработать"), Command.SCREEN, 1);
        markCommand = new Command(HelloWorld.instance.translate("Отметить"), Command.SCREEN, 1);
        translatorCommand = new Command(HelloWorld.instance.translate("В переводчик"), Command.SCREEN, 1);
        fileManagerCommand = new Command(HelloWorld.instance.translate("В файлменеджер"), Command.SCREEN, 1);
        new Command(HelloWorld.instance.translate("Обработать"), Command.SCREEN, 1);
        listBackCommand = new Command(HelloWorld.instance.translate("Назад"), Command.OK, 0);
        // An ITEM command that becomes the default command of the help image button, so selecting
        // the button raises it.
        okCommand = new Command("OK", Command.ITEM, 0);
        pendingName = "";
        outputPath = "";

        mainMenu = new List("", List.IMPLICIT);
        mainMenu.addCommand(listBackCommand);
        mainMenu.append(HelloWorld.instance.translate("Файлменеджер"), null);
        mainMenu.append(HelloWorld.instance.translate("Камера"), null);
        mainMenu.setCommandListener(this);

        // "/" is the sentinel for the virtual root. At "/", refreshFileList lists the drive roots,
        // and navigateTo replaces the path with the chosen entry instead of appending to it.
        currentPath = "/";

        rootPaths = new Hashtable();
        rootPaths.put("0:/", "0:/");
        rootPaths.put("a:/", "a:/");
        rootPaths.put("b:/", "b:/");
        rootPaths.put("c:/", "c:/");
        rootPaths.put("1:/", "1:/");
        rootPaths.put("2:/", "2:/");
        rootPaths.put("3:/", "3:/");

        folderList = new List("", List.IMPLICIT);
        // Until refreshFileList runs, the list holds only the root path as a placeholder row.
        folderList.append(currentPath, null);
        folderList.addCommand(listBackCommand);
        folderList.setCommandListener(this);

        // All four icons load in one try block. If the font height cannot be read, height stays 15
        // and no icon loads; if one image fails, the icons after it stay null and iconFor may
        // return null.
        try {
            height = folderList.getFont(0).getHeight();
            folderIcon = StringUtils.scaleImage(Image.createImage("/fs/img/folder.png"), height, height);
            fileIcon = StringUtils.scaleImage(Image.createImage("/fs/img/file.png"), height, height);
            diskIcon = StringUtils.scaleImage(Image.createImage("/fs/img/disk.png"), height, height);
            driveIcon = StringUtils.scaleImage(Image.createImage("/fs/img/disk1.png"), height, height);
        } catch (Exception ex) {
        }

        // Taken after the icons so that a failed icon load cannot keep the handle from being set.
        fileAccess = FileAccessFactory.getInstance();

        videoProcessCommand = new Command(HelloWorld.instance.translate("Обработать"), Command.SCREEN, 1);
        new Command(HelloWorld.instance.translate("Очистить"), Command.SCREEN, 1);
    }

    /**
     * Handles capture, mark and main-menu selection. Any other command, including the capture
     * command once its branch has finished, goes on to a ScreenEventThread built on this screen.
     * The mark and menu checks read the command and screen recorded by the shared folder manager,
     * not the fields set just below.
     */
    public final void commandAction(Command command, Displayable displayable) {
        lastCommand = command;
        previousScreen = displayable;

        if (command == captureCommand) {
            // Runs first so that saveFolder is final before the GIF path is built from it.
            ensureSaveFolder();
            resultForm = null;
            resultForm = new Form("ABBYY OCR SDK");
            resultForm.addCommand(secondaryBackCommand);
            resultForm.addCommand(cutCommand);
            resultForm.setCommandListener(this);

            try {
                byte[] snapshot = null;

                try {
                    // A null encoding asks the video control for its default format. If
                    // getSnapshot or the image decode throws, snapshot is reset to null so that
                    // the fallbacks below run.
                    snapshot = videoControl.getSnapshot(null);
                    snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
                } catch (Exception ex) {
                    snapshot = null;
                }

                // Fall back to the encodings the device reports as supported
                if (snapshot == null || snapshot.length == 0) {
                    // The property is a space-separated list. One value is tried trimmed as it
                    // stands. A null property throws here and lands in the outer handler, which
                    // appends "12 " and the exception text to the form.
                    String snapshotProperty = System.getProperty("video.snapshot.encodings");
                    int index = snapshotProperty.indexOf(" ");

                    if (index == -1) {
                        try {
                            snapshot = videoControl.getSnapshot(snapshotProperty.trim());
                            snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
                        } catch (Exception ex) {
                            snapshot = null;
                        }
                    } else {
                        String[] encodings = StringUtils.split(snapshotProperty, " ");

                        // Stops at the first encoding that gives non-empty bytes that also decode.
                        // A decode failure resets snapshot to null and moves on to the next
                        // encoding.
                        for (int i = 0; i < encodings.length; i++) {
                            try {
                                snapshot = videoControl.getSnapshot(encodings[i]);

                                if (snapshot != null && snapshot.length != 0) {
                                    snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
                                    break;
                                }
                            } catch (Exception ex) {
                                snapshot = null;
                            }
                        }
                    }
                }

                // The player is closed whether or not a snapshot was taken. Clearing both fields
                // makes startCapture build a fresh player for the next capture.
                player.close();
                player = null;
                videoControl = null;

                if (snapshot != null && snapshot.length != 0) {
                    try {
                        // isBlank also treats "0", "null" and a lone newline as blank, so the GIF
                        // is saved only to a real folder path. The snapshot still goes on the form
                        // either way.
                        if (!isBlank(saveFolder)) {
                            Calendar calendar = Calendar.getInstance();
                            // Gives HH.mm.ss_dd.MM.yyyy, each field padded to two digits, so hour
                            // 7 becomes "07". Calendar.MONTH counts from zero, hence the + 1.
                            String dateString = padTwoDigits("" + calendar.get(Calendar.HOUR_OF_DAY)) + "."
                                    + padTwoDigits("" + calendar.get(Calendar.MINUTE)) + "."
                                    + padTwoDigits("" + calendar.get(Calendar.SECOND)) + '_'
                                    + padTwoDigits("" + calendar.get(Calendar.DAY_OF_MONTH))
                                    + "." + padTwoDigits("" + (calendar.get(Calendar.MONTH) + 1))
                                    + "." + padTwoDigits("" + calendar.get(Calendar.YEAR));

                            // The name is the MIDlet-Name property, then "_", the time stamp and
                            // ".gif", placed directly after saveFolder.
                            outputPath = saveFolder
                                    + HelloWorld.instance.getAppProperty("MIDlet-Name")
                                    + "_" + dateString + ".gif";

                            System.out.println("'" + outputPath + "'");

                            // The whole GIF is encoded in memory before the file is opened, so an
                            // encoding failure never leaves a half-written file behind.
                            ByteArrayOutputStream gifBuffer = new ByteArrayOutputStream();
                            GifEncoder gifEncoder = new GifEncoder();
                            gifEncoder.start(gifBuffer);
                            gifEncoder.addFrame(snapshotImage);
                            gifEncoder.finish();

                            if (fileAccess == null) {
                                fileAccess = FileAccessFactory.getInstance();
                            }

                            fileAccess.open(outputPath, Connector.READ_WRITE);

                            // An existing file is deleted and recreated, so the new GIF never
                            // lands on top of older, longer contents.
                            if (fileAccess.exists()) {
                                fileAccess.delete();
                                fileAccess.create();
                            } else {
                                fileAccess.create();
                            }

                            OutputStream fileOutput = fileAccess.openOutputStream();
                            fileOutput.write(gifBuffer.toByteArray());
                            fileOutput.close();
                            fileAccess.close();
                        }
                    } catch (Exception ex1) {
                        // The numeric prefixes on the appended messages ("1", "12", "13", "14")
                        // tell which stage of the capture failed.
                        resultForm.append("1 " + ex1.toString());
                    }
                }
            } catch (Exception ex) {
                resultForm.append("12 " + ex.toString());
            }

            try {
                try {
                    // Appends whatever snapshotImage holds. A capture where every attempt failed
                    // leaves the image from the previous capture in place.
                    resultForm.append(snapshotImage);

                    String content = readResourceText("res/ocrlang.txt");
                    String[] languageList = StringUtils.split(content, "\n");
                    Vector languageNames = new Vector();
                    languageCodes.clear();

                    // Each line is "<code> <name>"
                    for (int i = 0; i < languageList.length; i++) {
                        // Splits each line at its first space into a code and a name. Lines
                        // without a space are skipped. For a line "abc Some Name", the name is
                        // "Some Name" and the code is "abc". When two lines share a name, the
                        // later code wins in the map, but both names are listed.
                        int separator = languageList[i].indexOf(" ");

                        if (separator != -1) {
                            languageNames.addElement(languageList[i].substring(separator, languageList[i].length()).trim());
                            languageCodes.put(languageList[i].substring(separator, languageList[i].length()).trim(), languageList[i].substring(0, separator).trim());
                        }
                    }

                    // The names keep the file's line order, so popup index i is the i-th line that
                    // parsed. The stored language index is read against this order.
                    String[] languageEntries = new String[languageNames.size()];
                    languageNames.copyInto(languageEntries);
                    languageNames.removeAllElements();

                    languageChoice = null;
                    languageChoice = new ChoiceGroup(HelloWorld.instance.translate("Язык на изображении"), ChoiceGroup.POPUP, languageEntries, null);
                    resultForm.append(languageChoice);

                    String[] countryNameArray = HelloWorld.instance.getSortedLanguageNames();
                    Image[] flagImages = new Image[HelloWorld.instance.getSortedLanguageNames().length];

                    // For each sorted language name, loads /countries/<code>.png. If that fails it
                    // falls back to /countries/null.png, and it leaves the slot null if that fails
                    // too.
                    for (int i = 0; i < flagImages.length; i++) {
                        try {
                            flagImages[i] = Image.createImage("/countries/" + HelloWorld.instance.getLanguageCodes().get(countryNameArray[i]) + ".png");
                        } catch (Exception ex) {
                            try {
                                flagImages[i] = Image.createImage("/countries/null.png");
                            } catch (Exception ex2) {
                            }
                        }
                    }

                    textTypeChoice = null;
                    // Ten text types in a fixed order. The stored text-type record is read by
                    // position against this order.
                    textTypeChoice = new ChoiceGroup(HelloWorld.instance.translate("Тип текста"), ChoiceGroup.MULTIPLE, new String[]{"normal", "typewriter", "matrix", "index", "handprinted", "ocrA", "ocrB", "e13b", "cmc7", "gothic"}, null);
                    Image helpIcon = null;

                    try {
                        helpIcon = Image.createImage("/res/help.png");
                    } catch (Exception ex) {
                        helpIcon = null;
                    }

                    // A button-style image item. Its OK command goes to the folder manager's item
                    // listener here, while showCutImage routes it to this object.
                    helpItem = new ImageItem(HelloWorld.instance.translate("Помощь") + "\n", helpIcon, Item.LAYOUT_CENTER, null, Item.BUTTON);
                    helpItem.addCommand(okCommand);
                    helpItem.setDefaultCommand(okCommand);
                    resultForm.append(helpItem);
                    helpItem.setItemCommandListener(HelloWorld.instance.folderManager);
                    helpShown = false;
                    helpTextItem = new StringItem("", "");
                    resultForm.append(helpTextItem);
                    resultForm.append(textTypeChoice);

                    try {
                        if (HelloWorld.instance.settings.hasRecord("***texttype")) {
                            // The record is a comma list read by position, where only the exact
                            // "true" selects; "true,x,true" selects types 0 and 2. More than ten
                            // entries throw, and the empty catch then also skips the language
                            // restore.
                            String[] selectedFlags = StringUtils.split(HelloWorld.instance.settings.readRecord("***texttype"), ",");
                            boolean[] flags = new boolean[textTypeChoice.size()];

                            for (int i = 0; i < selectedFlags.length; i++) {
                                if (selectedFlags[i].equals("true")) {
                                    flags[i] = true;
                                }
                            }

                            textTypeChoice.setSelectedFlags(flags);
                        }

                        if (HelloWorld.instance.settings.hasRecord("***cg123")) {
                            // Builds a flag array with only the stored index set. A non-numeric or
                            // out-of-range value throws and leaves the popup at its default.
                            int index = Integer.parseInt(HelloWorld.instance.settings.readRecord("***cg123"));
                            boolean[] flags = new boolean[languageChoice.size()];

                            flags[index] = true;
                            languageChoice.setSelectedFlags(flags);
                        }
                    } catch (Exception ex) {
                    }

                    resultForm.addCommand(ocrCommand);
                    // Replaces the listener set when the form was created, so the OCR and other
                    // form commands now reach the folder manager.
                    resultForm.setCommandListener(HelloWorld.instance.folderManager);
                } catch (Exception ex1) {
                    resultForm.append("13 " + ex1.toString());
                }

                // The form is shown even when building it failed partway; the error line appended
                // above says where it stopped.
                HelloWorld.instance.display.setCurrent(resultForm);
            } catch (Exception ex) {
                resultForm.append("14 " + ex.toString());
            }
        }

        if (HelloWorld.instance.folderManager.lastCommand == markCommand && HelloWorld.instance.folderManager.previousScreen == cropCanvas) {
            // A mark command from the crop canvas becomes a KEY_NUM5 key press on that canvas.
            cropCanvas.keyPressed(Canvas.KEY_NUM5);
        }

        // A main-menu selection opens the file list (index 0) or starts the camera (index 1). The
        // return keeps the event thread from starting for this command.
        if (HelloWorld.instance.folderManager.lastCommand == List.SELECT_COMMAND && HelloWorld.instance.folderManager.previousScreen == mainMenu) {
            int selectedIndex = mainMenu.getSelectedIndex();

            if (selectedIndex == 0) {
                HelloWorld.instance.display.setCurrent(folderList);
            }

            if (selectedIndex == 1) {
                startCapture();
            }

            return;
        } else {
            new ScreenEventThread(this).start();
        }
    }

    /**
     * The help button toggles helpTextItem between the translated contents of res/types_ru.txt and
     * an empty string. Other items are ignored.
     */
    public final void commandAction(Command command, Item item) {
        if (helpItem == item) {
            helpShown = !helpShown;

            if (helpShown) {
                helpTextItem.setText(HelloWorld.instance.translate(HelloWorld.instance.folderManager.readResourceText("res/types_ru.txt")));
            } else {
                helpTextItem.setText("");
            }
        }
    }

    /**
     * Parses the container at path, collects audio samples from getSamples(2) and writes the AMR
     * header followed by each frame into memory. The result goes beside the source with its last
     * four characters replaced, so "dir/rec.mp4" becomes "dir/rec.amr". Any exception ends the
     * method silently.
     */
    public static void convertToAmr(String path) {
        try {
            FileSource audioData = new FileSource(path);
            IsoFile audioReader = new IsoFile(audioData);
            audioReader.parse();
            audioReader.readMediaData();

            ByteArrayOutputStream amrBuffer = new ByteArrayOutputStream();
            // "#!AMR\n" file header
            byte[] amrHeader = new byte[]{35, 33, 65, 77, 82, 10};
            amrBuffer.write(amrHeader);
            BigEndianOutputStream amrWriter = new BigEndianOutputStream(amrBuffer, true);

            // Each element is a track's Vector of AmrFrame objects. Frames are written track by
            // track, in list order, through the big-endian stream.
            Vector audioTracks = (Vector) audioReader.getSamples(2);

            for (int i = 0; i < audioTracks.size(); i++) {
                Vector frames = (Vector) audioTracks.elementAt(i);
                for (int j = 0; j < frames.size(); j++) {
                    ((AmrFrame) frames.elementAt(j)).writeTo(amrWriter);
                }
            }

            amrWriter.close();
            audioData.close();

            byte[] amrData = amrBuffer.toByteArray();

            // Output under 2048 bytes, such as a header with no frames, is dropped, and no file is
            // created or replaced.
            if (amrData.length < 2048) {
                return;
            } else {
                fileAccess.open(path.substring(0, path.length() - 4) + ".amr", Connector.READ_WRITE);

                if (fileAccess.exists()) {
                    fileAccess.delete();
                }

                fileAccess.create();
                OutputStream outputStream = fileAccess.openOutputStream();
                outputStream.write(amrData);
                outputStream.flush();
                outputStream.close();
                fileAccess.close();
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Stops and closes any current player first. A failure there is only logged, and creation
     * still goes ahead. Returns true once the new player is realized. If realize fails, the
     * unrealized player stays in the field until the next call closes it.
     */
    private boolean createPlayer(String source) {
        try {
            try {
                if (player != null) {
                    player.stop();
                    player.close();
                    player = null;
                }
            } catch (Exception ex) {
                WebTranslator.add(ex.toString());
            }

            player = Manager.createPlayer(source);
            player.realize();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Does for a cropped image what the capture branch does for a snapshot. The GIF name has no
     * MIDlet-Name prefix but ends in the image size. The whole form build sits in one try block,
     * so a failure stops it early, but the commands are still added and the form still shown.
     */
    public final void showCutImage(Image image) {
        ensureSaveFolder();
        resultForm = null;
        resultForm = new Form("ABBYY OCR SDK");

        try {
            Calendar calendar = Calendar.getInstance();

            // Same padded stamp as the capture branch, followed by _<width>x<height>, so a 320 by
            // 240 crop ends in "_320x240".
            String dateString = padTwoDigits("" + calendar.get(Calendar.HOUR_OF_DAY)) + "."
                    + padTwoDigits("" + calendar.get(Calendar.MINUTE)) + "."
                    + padTwoDigits("" + calendar.get(Calendar.SECOND)) + '_'
                    + padTwoDigits("" + calendar.get(Calendar.DAY_OF_MONTH)) + "."
                    + padTwoDigits("" + (calendar.get(Calendar.MONTH) + 1)) + "."
                    + padTwoDigits("" + calendar.get(Calendar.YEAR)) + '_'
                    + image.getWidth() + "x"
                    + image.getHeight();

            outputPath = saveFolder
                    + dateString + ".gif";

            System.out.println("cut'" + outputPath + "'");
            ByteArrayOutputStream gifBuffer = new ByteArrayOutputStream();
            GifEncoder gifEncoder = new GifEncoder();

            gifEncoder.start(gifBuffer);
            // The cropped image becomes the current snapshot, so later steps work on the crop and
            // not on the earlier capture.
            snapshotImage = image;
            gifEncoder.addFrame(snapshotImage);
            gifEncoder.finish();

            if (fileAccess == null) {
                fileAccess = FileAccessFactory.getInstance();
            }

            fileAccess.open(outputPath, Connector.READ_WRITE);

            if (fileAccess.exists()) {
                fileAccess.delete();
                fileAccess.create();
            } else {
                fileAccess.create();
            }

            OutputStream fileOutput = fileAccess.openOutputStream();
            fileOutput.write(gifBuffer.toByteArray());
            fileOutput.close();
            fileAccess.close();

            System.out.println("cut999999999'" + outputPath + "'");
            resultForm.deleteAll();
            resultForm.append(snapshotImage);
            System.out.println(StringUtils.formatLog("100500 image created"));

            String ocrContent = readResourceText("res/ocrlang.txt");
            String[] ocrLabels = StringUtils.split(ocrContent, "\n");
            System.out.println(StringUtils.formatLog("100500 list loaded"));
            Vector labelNames = new Vector();

            if (languageCodes == null) {
                languageCodes = new Hashtable();
            }

            languageCodes.clear();
            System.out.println(StringUtils.formatLog("100500 list parsed " + ocrLabels.length));

            // Same parse as the capture branch: code before the first space, display name after
            // it, and lines without a space skipped.
            for (int i = 0; i < ocrLabels.length; i++) {
                int spaceIndex = ocrLabels[i].indexOf(" ");

                if (spaceIndex != -1) {
                    labelNames.addElement(ocrLabels[i].substring(spaceIndex, ocrLabels[i].length()).trim());
                    languageCodes.put(ocrLabels[i].substring(spaceIndex, ocrLabels[i].length()).trim(), ocrLabels[i].substring(0, spaceIndex).trim());
                }
            }

            System.out.println(StringUtils.formatLog("100500 list loaded done"));

            String[] pickerOptions = new String[labelNames.size()];
            labelNames.copyInto(pickerOptions);
            labelNames.removeAllElements();
            System.out.println(StringUtils.formatLog("100500 lang created"));

            languageChoice = new ChoiceGroup(HelloWorld.instance.translate("Язык на изображении"), ChoiceGroup.POPUP, pickerOptions, null);
            resultForm.append(languageChoice);

            String[] countryNameArray = HelloWorld.instance.getSortedLanguageNames();
            Image[] flagImages = new Image[HelloWorld.instance.getSortedLanguageNames().length];

            for (int i = 0; i < flagImages.length; i++) {
                try {
                    flagImages[i] = Image.createImage("/countries/" + HelloWorld.instance.getLanguageCodes().get(countryNameArray[i]) + ".png");
                } catch (Exception ex) {
                    try {
                        flagImages[i] = Image.createImage("/countries/null.png");
                    } catch (Exception ex2) {
                    }
                }
            }

            System.out.println(StringUtils.formatLog("100500 type created"));
            textTypeChoice = new ChoiceGroup(HelloWorld.instance.translate("Тип текста"), ChoiceGroup.MULTIPLE, new String[]{"normal", "typewriter", "matrix", "index", "handprinted", "ocrA", "ocrB", "e13b", "cmc7", "gothic"}, null);
            Image helpIcon = null;

            try {
                helpIcon = Image.createImage("/res/help.png");
            } catch (Exception ex3) {
                helpIcon = null;
            }

            helpItem = new ImageItem(HelloWorld.instance.translate("Помощь") + "\n", helpIcon, Item.LAYOUT_CENTER, null, Item.BUTTON);
            helpItem.addCommand(okCommand);
            helpItem.setDefaultCommand(okCommand);
            resultForm.append(helpItem);
            // Unlike the capture branch, help toggling here goes to this object's item
            // commandAction.
            helpItem.setItemCommandListener(this);
            helpShown = false;
            helpTextItem = new StringItem("", "");
            resultForm.append(helpTextItem);
            resultForm.append(textTypeChoice);
            System.out.println(StringUtils.formatLog("100500 restore created"));

            // Positional flags, as in the capture branch, but an exception here jumps to the outer
            // catch and skips the rest of the form.
            if (HelloWorld.instance.settings.hasRecord("***texttype")) {
                String[] flagKeys = StringUtils.split(HelloWorld.instance.settings.readRecord("***texttype"), ",");
                boolean[] flagValues = new boolean[textTypeChoice.size()];

                for (int i = 0; i < flagKeys.length; i++) {
                    if (flagKeys[i].equals("true")) {
                        flagValues[i] = true;
                    }
                }

                textTypeChoice.setSelectedFlags(flagValues);
            }

            System.out.println("pinnnnn1233  ");
            if (HelloWorld.instance.settings.hasRecord("***cg123")) {
                int selectedLanguage = Integer.parseInt(HelloWorld.instance.settings.readRecord("***cg123"));
                boolean[] languageFlags = new boolean[languageChoice.size()];
                languageFlags[selectedLanguage] = true;
                languageChoice.setSelectedFlags(languageFlags);
            }

            System.out.println("donnnnnneee  ");
        } catch (Exception ex) {
            System.out.println("pinnnnn  " + ex.toString());
        }
        // Runs after the try block, so OCR, back and cut are on the form even when building it
        // failed. All three go to the folder manager.
        resultForm.addCommand(ocrCommand);
        resultForm.addCommand(backCommand);
        resultForm.addCommand(cutCommand);
        resultForm.setCommandListener(HelloWorld.instance.folderManager);
        HelloWorld.instance.display.setCurrent(resultForm);
    }

    /**
     * Checks in order: drive root, any path ending ":/", any path ending "/", then the file
     * extension. For "Photo.JPG" the extension is "jpg" and /fs/img/jpg.png is tried. A name
     * without a dot uses the whole lower-cased name. Icons that fail to load are not cached, so
     * they are tried again each time and fileIcon is returned.
     */
    private Image iconFor(String path) {
        if (path == null) {
            return null;
        } else if (rootPaths.containsKey(path.toLowerCase())) {
            return diskIcon;
        } else if (path.endsWith(":/")) {
            return driveIcon;
        } else if (path.endsWith("/")) {
            return folderIcon;
        } else {
            if (iconCache == null) {
                iconCache = new Hashtable();
            }

            Image resultIcon = null;
            path = path.toLowerCase();
            String extension = "";

            try {
                extension = path.substring(path.lastIndexOf('.') + 1, path.length());
            } catch (Exception ex) {
            }

            if (iconCache.containsKey(extension)) {
                return (Image) iconCache.get(extension);
            } else {
                try {
                    resultIcon = Image.createImage("/fs/img/" + extension + ".png");
                    resultIcon = StringUtils.scaleImage(resultIcon, height, height);
                    iconCache.put(extension, resultIcon);
                } catch (Exception ex2) {
                }

                if (resultIcon == null) {
                    resultIcon = fileIcon;
                }

                return resultIcon;
            }
        }
    }

    /**
     * Uses the stored folder if it is non-empty and can be opened or created. Otherwise it derives
     * a default from device properties, adds a MIDlet-Name subfolder and stores the result. Any
     * exception in the stored-folder branch falls through to the default, which then overwrites
     * the stored record.
     */
    public final void ensureSaveFolder() {
        if (HelloWorld.instance.settings.hasRecord("***folder") && !HelloWorld.instance.settings.readRecord("***folder").equals("")) {
            saveFolder = HelloWorld.instance.settings.readRecord("***folder");

            try {
                fileAccess.open(saveFolder, Connector.READ_WRITE);

                if (fileAccess.exists() && fileAccess.isDirectory()) {
                    fileAccess.close();
                    return;
                } else {
                    fileAccess.close();
                    String buildingPath = "";

                    // Create every missing directory along the stored path
                    while (!buildingPath.equals(saveFolder)) {
                        // Builds ever longer prefixes ending at each "/". For "c:/a/b/" the
                        // prefixes are "c:/", then "c:/a/", then "c:/a/b/", where the loop stops.
                        // This needs the stored path to end with "/" so that the last prefix
                        // equals it.
                        int nextSeparator = saveFolder.indexOf("/", buildingPath.length() + 1);
                        buildingPath = saveFolder.substring(0, nextSeparator) + "/";
                        fileAccess.open(buildingPath, Connector.READ_WRITE);

                        if (!fileAccess.exists()) {
                            fileAccess.mkdir();
                        }

                        fileAccess.close();
                    }
                    return;
                }
            } catch (Exception ex) {
            }
        }

        // A vendor-specific property naming the voice memo folder. When it is set, the same folder
        // is tried on drive 4:, so "0:/Audio" becomes "4:/Audio". If that doesn't exist, the raw
        // property value is kept.
        String voiceMemoPath = System.getProperty("com.siemens.mp.systemfolder.voicememo");
        String recordingsPath = voiceMemoPath;
        if (!HelloWorld.isBlank(voiceMemoPath)) {
            try {
                fileAccess.open("4:/" + voiceMemoPath.substring(voiceMemoPath.indexOf('/') + 1, voiceMemoPath.length()), Connector.READ);
                if (fileAccess.exists()) {
                    recordingsPath = "4:/" + voiceMemoPath.substring(voiceMemoPath.indexOf('/') + 1, voiceMemoPath.length());
                }
                fileAccess.close();
            } catch (Exception ex2) {
                System.out.println("error3 '" + ex2.toString() + "'");
            }
        } else {
            recordingsPath = System.getProperty("fileconn.dir.recordings");
            if (!HelloWorld.isBlank(recordingsPath)) {
                if (recordingsPath.startsWith("file:///")) {
                    recordingsPath = recordingsPath.substring(8, recordingsPath.length());
                }

                String mediaDirectory = System.getProperty("fileconn.dir.memorycard");
                if (!HelloWorld.isBlank(mediaDirectory)) {
                    mediaDirectory = mediaDirectory.substring(8, mediaDirectory.length());

                    try {
                        fileAccess.open(mediaDirectory + recordingsPath.substring(recordingsPath.indexOf('/') + 1, recordingsPath.length()));
                        if (fileAccess.exists()) {

                            recordingsPath = mediaDirectory + recordingsPath.substring(recordingsPath.indexOf('/') + 1, recordingsPath.length());
                        }

                        fileAccess.close();
                    } catch (Exception ex2) {
                        System.out.println("error2 '" + ex2.toString() + "'");
                    }
                }
            } else {
                recordingsPath = "";
            }
        }

        // Adds a trailing slash so that names can be appended directly. A blank value, which
        // includes "0" or "null", becomes "".
        if (!HelloWorld.isBlank(recordingsPath)) {
            if (!recordingsPath.endsWith("/")) {
                recordingsPath = recordingsPath + "/";
            }
        } else {
            recordingsPath = "";
        }

        if (!HelloWorld.isBlank(recordingsPath)) {
            try {
                // Adds a MIDlet-Name subfolder and creates it if it is absent or is not a
                // directory.
                recordingsPath = recordingsPath + HelloWorld.instance.getAppProperty("MIDlet-Name") + "/";

                fileAccess.open(recordingsPath, Connector.READ_WRITE);
                if (fileAccess.exists() && fileAccess.isDirectory()) {
                    fileAccess.close();
                } else {
                    fileAccess.mkdir();
                    fileAccess.close();
                }
            } catch (Exception ex) {
                System.out.println("error123 '" + ex.toString() + "'");
            }
        }

        // An empty result is stored too. Because the first branch needs a non-empty record, the
        // next call derives the default again.
        saveFolder = recordingsPath;
        HelloWorld.instance.settings.writeRecord("***folder", saveFolder);
    }

    /**
     * The folder is named after the input text and the file after the result text; pendingText
     * stands in for either when it is empty. Both names are cut to 32 characters. The audio buffer
     * is written as "0_<name>.mp3" only when it holds bytes. Every exception is swallowed.
     */
    private void saveAudioFiles() {
        try {
            String sourceText = HelloWorld.instance.inputField.getString();
            String baseName = sourceText;

            // The input length is checked untrimmed, while the result text below is trimmed first.
            // If both the field and pendingText are empty, nothing is saved.
            if (sourceText.length() == 0) {
                if (HelloWorld.instance.pendingText.trim().length() == 0) {
                    return;
                }

                baseName = HelloWorld.instance.pendingText;
            }

            if (baseName.length() > 32) {
                baseName = baseName.substring(0, 32);
            }

            String outputText = HelloWorld.instance.resultField.getString().trim();
            String fileName = outputText;

            if (outputText.length() == 0) {
                if (HelloWorld.instance.pendingText.trim().length() == 0) {
                    return;
                }

                fileName = HelloWorld.instance.pendingText;
            }

            if (fileName.length() > 32) {
                fileName = fileName.substring(0, 32);
            }

            // Makes text usable as a path part: ":" becomes ".", "/" becomes "_", newline becomes
            // space, and carriage returns are dropped. "a:b/c" becomes "a.b_c".
            String safeFolderName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(baseName, ":", "."), "/", "_"), "\n", " "), "\r", "");
            String safeFileName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(fileName, ":", "."), "/", "_"), "\n", " "), "\r", "");
            fileAccess.open(saveFolder + safeFolderName + "/", Connector.READ_WRITE);

            if (fileAccess.exists() && fileAccess.isDirectory()) {
                fileAccess.close();
            } else {
                fileAccess.mkdir();
                fileAccess.close();
            }

            // One buffer only, so the index prefix is always 0.
            byte[][] recordings = {HelloWorld.instance.settings.audioBuffer.toByteArray()};
            for (int i = 0; i < recordings.length; i++) {
                if (recordings[i].length != 0) {
                    System.out.println(saveFolder + safeFolderName + "/" + i + "_" + safeFileName + ".mp3");
                    fileAccess.open(saveFolder + safeFolderName + "/" + i + "_" + safeFileName + ".mp3", Connector.READ_WRITE);
                    if (fileAccess.exists()) {
                        fileAccess.delete();
                    }

                    fileAccess.create();
                    OutputStream fileOutput = fileAccess.openOutputStream();
                    fileOutput.write(recordings[i]);
                    fileOutput.flush();
                    fileOutput.close();
                    fileAccess.close();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Left-pads a single character with "0", so "7" becomes "07". Longer values such as a
     * four-digit year pass through unchanged.
     */
    private static String padTwoDigits(String value) {
        if (value.length() < 2) {
            value = "0" + value;
        }

        return value;
    }

    /**
     * Reads the classpath resource "/" + resourcePath one byte at a time, decodes it as UTF-8 and
     * trims it. A missing resource or a read error gives "".
     */
    public final String readResourceText(String resourcePath) {
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/" + resourcePath);
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

            int character;
            while ((character = inputStream.read()) >= 0) {
                outputBuffer.write(character);
            }

            inputStream.close();

            String result = StringUtils.decode(outputBuffer.toByteArray(), "UTF-8");
            return result.trim();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * True for null, "null", a lone "\n", "0", "0.0" or text that is only whitespace. Callers
     * therefore treat a zero value or the text "null" as absent. " 0 " is not blank, since only
     * the exact "0" matches.
     */
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        } else {
            try {
                if (value.equals("null")) {
                    return true;
                }
            } catch (Exception ex) {
            }

            try {
                if (value.equals("\n")) {
                    return true;
                }
            } catch (Exception ex) {
            }

            try {
                if (value.equals("0")) {
                    return true;
                }
            } catch (Exception ex) {
            }

            try {
                if (value.equals("0.0")) {
                    return true;
                }
            } catch (Exception ex) {
            }

            try {
                return value.trim().length() == 0;
            } catch (Exception ex2) {
                return false;
            }
        }
    }

    /**
     * Builds the "VoiceProcess" form: source and target language popups with flags, restored from
     * the stored indices, plus back, process and reverse-translate commands. The commands go to
     * the folder manager. The selected browser entry is captured first, so later handlers know
     * which file the form refers to.
     */
    public final void run() {
        resultForm = null;
        resultForm = new Form("VoiceProcess");
        resultForm.addCommand(backCommand);
        resultForm.addCommand(processCommand);
        int selectedIndex = folderList.getSelectedIndex();
        selectedEntry = folderList.getString(selectedIndex);
        String[] countryNames = HelloWorld.instance.getSortedLanguageNames();
        Image[] flagImages = new Image[HelloWorld.instance.getSortedLanguageNames().length];

        for (int i = 0; i < flagImages.length; i++) {
            try {
                flagImages[i] = Image.createImage("/countries/" + HelloWorld.instance.getLanguageCodes().get(countryNames[i]) + ".png");
            } catch (Exception ex) {
                try {
                    flagImages[i] = Image.createImage("/countries/null.png");
                } catch (Exception ex2) {
                }
            }
        }

        fromLanguageChoice = new ChoiceGroup(HelloWorld.instance.translate("С"), ChoiceGroup.POPUP, countryNames, flagImages);
        toLanguageChoice = new ChoiceGroup(HelloWorld.instance.translate("На"), ChoiceGroup.POPUP, countryNames, flagImages);
        try {
            if (HelloWorld.instance.settings.hasRecord("***from123")) {
                int fromIndex = Integer.parseInt(HelloWorld.instance.settings.readRecord("***from123"));
                // Selection is restored by setting a one-hot flag array. One try block covers both
                // popups, so a bad source index also skips restoring the target.
                boolean[] selectedFlags = new boolean[fromLanguageChoice.size()];
                selectedFlags[fromIndex] = true;
                fromLanguageChoice.setSelectedFlags(selectedFlags);
            }

            if (HelloWorld.instance.settings.hasRecord("***to123")) {
                int toIndex = Integer.parseInt(HelloWorld.instance.settings.readRecord("***to123"));
                boolean[] selectedFlags = new boolean[toLanguageChoice.size()];
                selectedFlags[toIndex] = true;
                toLanguageChoice.setSelectedFlags(selectedFlags);
            }
        } catch (Exception ex) {
        }

        resultForm.append(fromLanguageChoice);
        resultForm.append(toLanguageChoice);
        resultForm.addCommand(reverseTranslateCommand);
        resultForm.setCommandListener(HelloWorld.instance.folderManager);
        HelloWorld.instance.display.setCurrent(resultForm);
    }

    /**
     * Takes saveFolder from the settings folder field, which overrides any earlier value, and
     * relists currentPath. Entry from the settings form goes straight to the directory list; any
     * other caller gets the main menu.
     */
    public final void open(Displayable displayable) {
        saveFolder = HelloWorld.instance.folderField.getString();
        openedFrom = displayable;
        refreshFileList();

        if (displayable == HelloWorld.instance.settingsForm) {
            HelloWorld.instance.display.setCurrent(folderList);
        } else {
            HelloWorld.instance.display.setCurrent(mainMenu);
        }
    }

    private void startCapture() {
        try {
            Vector candidateSources = new Vector();
            String activeSource;

            if (createPlayer("capture://image")) {
                activeSource = "capture://image";
            } else if (createPlayer("capture://video")) {
                activeSource = "capture://video";
            } else {
                String snapshotProperty = System.getProperty("video.snapshot.encodings");
                int spaceIndex = snapshotProperty.indexOf(" ");

                if (spaceIndex == -1) {
                    candidateSources.addElement(snapshotProperty.trim());
                } else {
                    String[] encodings = StringUtils.split(snapshotProperty, " ");

                    for (int i = 0; i < encodings.length; i++) {
                        candidateSources.addElement("capture://video?" + encodings[i]);
                        candidateSources.addElement("capture://image?" + encodings[i]);
                    }
                }

                activeSource = null;

                for (int i = 0; i < candidateSources.size(); i++) {
                    if (createPlayer((String) candidateSources.elementAt(i))) {
                        activeSource = (String) candidateSources.elementAt(i);
                        break;
                    }
                }
            }

            // Logs the locator that worked, or null. If none worked, the getControl call below
            // fails, and the catch logs the exception instead of showing the canvas.
            WebTranslator.add(activeSource);
            // Makes the folder manager record its own main menu as the screen the browser was
            // entered from.
            HelloWorld.instance.folderManager.openedFrom = HelloWorld.instance.folderManager.mainMenu;
            videoControl = (VideoControl) player.getControl("VideoControl");
            // The canvas gets the video control and both commands, and its commands come back to
            // this object. The player starts only after the canvas is current, so the preview has
            // a surface to draw on.
            videoCanvas = new com.fenlabex.VideoCanvas(null, videoControl, captureCommand, secondaryBackCommand) {};
            videoCanvas.addCommand(captureCommand);
            videoCanvas.addCommand(secondaryBackCommand);
            videoCanvas.setCommandListener(this);
            HelloWorld.instance.display.setCurrent(videoCanvas);
            player.start();
        } catch (Exception ex) {
            WebTranslator.add(ex.toString());
        }
    }

    /**
     * Clears the list and fills it for currentPath. The root shows the drive roots with no ".."
     * entry, and any other directory shows ".." first, then every entry from list("*"). Each row
     * gets an icon from iconFor. Errors are printed, leaving a partial list.
     */
    private void refreshFileList() {
        try {
            folderList.deleteAll();
            String[] listing;

            if ("/".equals(currentPath)) {
                listing = fileAccess.listRoots();
            } else {
                String targetPath = currentPath;
                fileAccess.open(targetPath, Connector.READ);
                listing = fileAccess.list("*");
                folderList.append("..", null);
            }

            folderList.setTitle(currentPath);

            for (int i = 0; i < listing.length; i++) {
                String entryName = listing[i];
                Image entryIcon = iconFor(entryName);
                folderList.append(entryName, entryIcon);
            }

            // Also runs after listRoots, where nothing was opened, so the handle is closed on
            // every path that gets this far.
            if (fileAccess != null) {
                fileAccess.close();
            }
        } catch (Exception ex) {
            HelloWorld.print("create list " + ex.toString());
        }
    }

    /**
     * Same as run, except for the "VideoProcess" title and the video process command, and its
     * commands go to this object instead of the folder manager.
     */
    public final void showVideoProcessForm() {
        resultForm = null;
        resultForm = new Form("VideoProcess");
        resultForm.addCommand(backCommand);
        resultForm.addCommand(videoProcessCommand);
        int selectedIndex = folderList.getSelectedIndex();
        selectedEntry = folderList.getString(selectedIndex);
        String[] countryNames = HelloWorld.instance.getSortedLanguageNames();
        Image[] flagImages = new Image[HelloWorld.instance.getSortedLanguageNames().length];

        for (int i = 0; i < flagImages.length; i++) {
            try {
                flagImages[i] = Image.createImage("/countries/" + HelloWorld.instance.getLanguageCodes().get(countryNames[i]) + ".png");
            } catch (Exception ex) {
                try {
                    flagImages[i] = Image.createImage("/countries/null.png");
                } catch (Exception ex2) {
                }
            }
        }

        fromLanguageChoice = new ChoiceGroup(HelloWorld.instance.translate("С"), ChoiceGroup.POPUP, countryNames, flagImages);
        toLanguageChoice = new ChoiceGroup(HelloWorld.instance.translate("На"), ChoiceGroup.POPUP, countryNames, flagImages);

        try {
            if (HelloWorld.instance.settings.hasRecord("***from123")) {
                int fromIndex = Integer.parseInt(HelloWorld.instance.settings.readRecord("***from123"));
                boolean[] fromFlags = new boolean[fromLanguageChoice.size()];
                fromFlags[fromIndex] = true;
                fromLanguageChoice.setSelectedFlags(fromFlags);
            }

            if (HelloWorld.instance.settings.hasRecord("***to123")) {
                int toIndex = Integer.parseInt(HelloWorld.instance.settings.readRecord("***to123"));
                boolean[] toFlags = new boolean[toLanguageChoice.size()];
                toFlags[toIndex] = true;
                toLanguageChoice.setSelectedFlags(toFlags);
            }
        } catch (Exception ex) {
        }

        resultForm.append(fromLanguageChoice);
        resultForm.append(toLanguageChoice);
        resultForm.addCommand(reverseTranslateCommand);
        resultForm.setCommandListener(this);
        HelloWorld.instance.display.setCurrent(resultForm);
    }

    /**
     * Runs only when logging is enabled. It saves the source text and the translation as .txt
     * files, renames the speech recording to .amr and writes the audio buffer, then clears
     * pendingText and lastResult. Each labelled block is separate, so a break or an exception in
     * one still lets the next one run.
     */
    public final void refresh() {
        if (HelloWorld.instance.logEnabled) {
            ensureSaveFolder();

            // Source text, named after the source text
            saveSource:
            try {
                String sourceText = HelloWorld.instance.inputField.getString();
                String baseName = sourceText;

                if (sourceText.length() == 0) {
                    if (HelloWorld.instance.pendingText.trim().length() == 0) {
                        break saveSource;
                    }

                    baseName = HelloWorld.instance.pendingText;
                }

                if (baseName.length() > 32) {
                    baseName = baseName.substring(0, 32);
                }

                // The file name comes from the trimmed input, or from pendingText when that is
                // empty, and is cut to 32 characters like the folder name.
                String trimmedSource = sourceText.trim();
                String fileName = trimmedSource;

                if (trimmedSource.length() == 0) {
                    if (HelloWorld.instance.pendingText.trim().length() == 0) {
                        break saveSource;
                    }

                    fileName = HelloWorld.instance.pendingText;
                }

                if (fileName.length() > 32) {
                    fileName = fileName.substring(0, 32);
                }

                String safeFolderName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(baseName, ":", "."), "/", "_"), "\n", " "), "\r", "");
                String safeFileName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(fileName, ":", "."), "/", "_"), "\n", " "), "\r", "");
                fileAccess.open(saveFolder + safeFolderName + "/", Connector.READ_WRITE);

                if (fileAccess.exists() && fileAccess.isDirectory()) {
                    fileAccess.close();
                } else {
                    fileAccess.mkdir();
                    fileAccess.close();
                }

                fileAccess.open(saveFolder + safeFolderName + "/" + safeFileName + ".txt", Connector.READ_WRITE);

                if (fileAccess.exists()) {
                    fileAccess.delete();
                }

                fileAccess.create();
                OutputStream outputStream = fileAccess.openOutputStream();

                // Writes the raw input text when there is any, otherwise pendingText, always as
                // UTF-8.
                if (HelloWorld.instance.inputField.getString().length() != 0) {
                    outputStream.write(HelloWorld.instance.inputField.getString().getBytes("UTF-8"));
                } else {
                    outputStream.write(HelloWorld.instance.pendingText.getBytes("UTF-8"));
                }

                outputStream.flush();
                outputStream.close();
                fileAccess.close();
            } catch (Exception ex) {
            }

            // Translated text, named after the translation
            saveTranslation:
            try {
                String sourceText = HelloWorld.instance.inputField.getString();
                String baseName = sourceText;

                if (sourceText.length() == 0) {
                    if (HelloWorld.instance.pendingText.trim().length() == 0) {
                        break saveTranslation;
                    }

                    baseName = HelloWorld.instance.pendingText;
                }

                if (baseName.length() > 32) {
                    baseName = baseName.substring(0, 32);
                }

                // The translation file is named after the trimmed result text and shares the
                // source text's folder.
                String outputText = HelloWorld.instance.resultField.getString().trim();
                String fileName = outputText;

                if (outputText.length() == 0) {
                    if (HelloWorld.instance.pendingText.trim().length() == 0) {
                        break saveTranslation;
                    }

                    fileName = HelloWorld.instance.pendingText;
                }

                if (fileName.length() > 32) {
                    fileName = fileName.substring(0, 32);
                }

                String safeFolderName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(baseName, ":", "."), "/", "_"), "\n", " "), "\r", "");
                String safeFileName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(fileName, ":", "."), "/", "_"), "\n", " "), "\r", "");
                fileAccess.open(saveFolder + safeFolderName + "/", Connector.READ_WRITE);

                if (fileAccess.exists() && fileAccess.isDirectory()) {
                    fileAccess.close();
                } else {
                    fileAccess.mkdir();
                    fileAccess.close();
                }

                fileAccess.open(saveFolder + safeFolderName + "/" + safeFileName + ".txt", Connector.READ_WRITE);

                if (fileAccess.exists()) {
                    fileAccess.delete();
                }

                fileAccess.create();
                OutputStream outputStream = fileAccess.openOutputStream();

                // Writes the result field when the input field has text; otherwise it writes
                // lastResult, the stored result of an earlier run.
                if (HelloWorld.instance.inputField.getString().length() != 0) {
                    outputStream.write(HelloWorld.instance.resultField.getString().getBytes("UTF-8"));
                } else {
                    outputStream.write(HelloWorld.instance.lastResult.getBytes("UTF-8"));
                }

                outputStream.flush();
                outputStream.close();
                fileAccess.close();
            } catch (Exception ex) {
            }

            // Recording, renamed after the source text
            moveRecording:
            try {
                String sourceText = HelloWorld.instance.inputField.getString();
                String baseName = sourceText;

                if (sourceText.length() == 0) {
                    if (HelloWorld.instance.pendingText.trim().length() == 0) {
                        break moveRecording;
                    }

                    baseName = HelloWorld.instance.pendingText;
                }

                if (baseName.length() > 32) {
                    baseName = baseName.substring(0, 32);
                }

                String trimmedSource = sourceText.trim();
                String fileName = trimmedSource;

                if (trimmedSource.length() == 0) {
                    if (HelloWorld.instance.pendingText.trim().length() == 0) {
                        break moveRecording;
                    }

                    fileName = HelloWorld.instance.pendingText;
                }

                if (fileName.length() > 32) {
                    fileName = fileName.substring(0, 32);
                }

                String safeFolderName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(baseName, ":", "."), "/", "_"), "\n", " "), "\r", "");
                String safeFileName = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(fileName, ":", "."), "/", "_"), "\n", " "), "\r", "");
                fileAccess.open(saveFolder + safeFolderName + "/", Connector.READ_WRITE);

                if (fileAccess.exists() && fileAccess.isDirectory()) {
                    fileAccess.close();
                } else {
                    fileAccess.mkdir();
                    fileAccess.close();
                }

                // The recording file named by the speech recognizer gets the source-derived name
                // with an .amr extension.
                fileAccess.open(HelloWorld.instance.speechRecognizer.fileName, Connector.READ_WRITE);
                fileAccess.rename(safeFileName + ".amr");
                fileAccess.close();
            } catch (Exception ex) {
            }

            saveAudioFiles();
            // Cleared so that the next refresh with empty fields finds nothing to save and breaks
            // out of each block.
            HelloWorld.instance.pendingText = "";
            HelloWorld.instance.lastResult = "";
        }
    }

    /**
     * Reads the whole file, posts it as a multipart upload with the language fields, and returns
     * the plain text of the response body. Progress lines are appended to resultForm, so that form
     * must exist. Any exception returns its text in place of a translation.
     */
    public final String translateFile(String filePath, String sourceLanguage, String targetLanguage) {
        System.out.println(filePath + " : " + targetLanguage);
        byte[] fileContent = null;

        try {
            String translateUrl = "http://translate.googleusercontent.com/translate_f";
            fileAccess.open(filePath, Connector.READ_WRITE);
            long fileSize;

            // Rejects files of 2097152 bytes or more, or files of at least three quarters of free
            // memory. With 1,000,000 bytes free, a 750,000-byte file is refused. The alert returns
            // to resultForm and the method returns "".
            if ((fileSize = fileAccess.fileSize()) >= 2097152L || fileSize >= Runtime.getRuntime().freeMemory() * 3L / 4L) {
                fileAccess.close();
                HelloWorld.instance.showAlert(HelloWorld.instance.translate("Внимание"), HelloWorld.instance.translate("Слишком большой файл"), resultForm);
                return "";
            }

            InputStream fileInput = fileAccess.openInputStream();
            // The file size is added to the shared byte counter before the contents are read.
            WebTranslator.byteCount += (int) fileAccess.fileSize();
            ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[128];
            int bytesRead = 0;

            // Copies in 128-byte chunks until read returns -1. A zero-length read just loops
            // again.
            do {
                bytesRead = fileInput.read(chunk, 0, 128);

                if (bytesRead != -1) {
                    fileBuffer.write(chunk, 0, bytesRead);
                }
            } while (bytesRead != -1);

            fileBuffer.flush();
            fileBuffer.close();
            fileInput.close();
            fileAccess.close();
            fileContent = fileBuffer.toByteArray();
            resultForm.append(HelloWorld.instance.translate("Файл успешно прочитан...") + "\n");

            String contentType;
            String sanitizedPath = StringUtils.toLowerCase(filePath);
            // The MIME type is chosen from the lower-cased extension; anything unknown is sent as
            // application/octet-stream.
            if (sanitizedPath.endsWith(".ppt")) {
                contentType = "application/vnd.ms-powerpoint";
            } else if (sanitizedPath.endsWith(".pdf")) {
                contentType = "application/pdf";
            } else if (sanitizedPath.endsWith("doc")) {
                contentType = "application/msword";
            } else if (sanitizedPath.endsWith(".txt")) {
                contentType = "text/plain";
            } else if (sanitizedPath.endsWith(".rtf")) {
                contentType = "application/rtf";
            } else if (sanitizedPath.endsWith(".xls")) {
                contentType = "application/vnd.ms-excel";
            } else {
                contentType = "application/octet-stream";
            }

            Hashtable formFields = new Hashtable();
            formFields.put("old_sl", sourceLanguage);
            formFields.put("old_tl", targetLanguage);
            formFields.put("sl", sourceLanguage);
            formFields.put("tl", targetLanguage);
            resultForm.append(HelloWorld.instance.translate("Отправка данных....") + "\n");
            // The upload name starts at the last "/", so it includes that slash, as in "/doc.pdf".
            MultipartUpload multipartRequest = new MultipartUpload(translateUrl, formFields, "file", sanitizedPath.substring(sanitizedPath.lastIndexOf('/')), contentType, fileContent);
            byte[] responseData = multipartRequest.send();
            resultForm.append(HelloWorld.instance.translate("Чтение ответа...") + "\n");
            String responseText = StringUtils.decode(responseData, "UTF-8");
            resultForm.append(HelloWorld.instance.translate("Обработка ответа...") + "\n");

            // Skip to the content of the innermost <body>
            while (responseText.indexOf("<body>") != -1) {
                responseText = responseText.substring(responseText.indexOf("<body>") + 6);
            }

            // Keeps the text up to the first "</body>" after the last "<body>". A response without
            // "</body>" throws here, and its text is returned.
            String translatedText = responseText.substring(0, responseText.indexOf("</body>"));
            String plainText = stripHtmlTags(translatedText);
            return plainText;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Walks the input from one ">" to the next. The text before each ">", cut at any later "<", is
     * appended with a space. Segments that begin with "<" are dropped, except that one containing
     * "style=" adds a single line break. "Hi<br>there<b>x</b>" gives "Hi there x". Text after the
     * last ">" is dropped, so input without any ">" returns "".
     */
    private static String stripHtmlTags(String html) {
        if (isBlank(html)) {
            return html;
        } else {
            String result = new String("");
            String closeTag = ">";
            String textSegment;
            int tagEnd = html.indexOf(closeTag);

            while (tagEnd != -1) {
                tagEnd = html.indexOf(closeTag);
                textSegment = html.substring(0, tagEnd).trim();

                if (textSegment.indexOf("<", 1) != -1) {
                    textSegment = textSegment.substring(0, textSegment.indexOf("<", 1)).trim();
                }

                html = html.substring(tagEnd + closeTag.length(), html.length());
                tagEnd = html.indexOf(closeTag);

                if (textSegment.trim().indexOf("style=") != -1 && !result.trim().endsWith("\n")) {
                    result = result + "\n";
                } else if (!textSegment.trim().startsWith("<") && !isBlank(textSegment)) {
                    result = result + textSegment + " ";
                }
            }

            return result.trim();
        }
    }

    /**
     * Static accessors expose the private commands, player, video control and OCR client to other
     * classes in this package.
     */
    static Command getCutCommand(OcrScreen ocrScreen) {
        return ocrScreen.cutCommand;
    }

    static Command getReturnCommand(OcrScreen ocrScreen) {
        return ocrScreen.returnCommand;
    }

    static Command getSecondaryBackCommand(OcrScreen ocrScreen) {
        return ocrScreen.secondaryBackCommand;
    }

    static Player getPlayer(OcrScreen ocrScreen) {
        return ocrScreen.player;
    }

    /**
     * Only clears the field; the player is not stopped or closed here.
     */
    static Player clearPlayer(OcrScreen ocrScreen) {
        ocrScreen.player = null;
        return null;
    }

    static VideoControl clearVideoControl(OcrScreen ocrScreen) {
        ocrScreen.videoControl = null;
        return null;
    }

    static OcrClient getOcrService(OcrScreen ocrScreen) {
        return ocrScreen.ocrService;
    }

    static OcrClient setOcrService(OcrScreen ocrScreen, OcrClient ocrService) {
        ocrScreen.ocrService = ocrService;
        return ocrService;
    }

    /**
     * Polls every two seconds while the task is queued or in progress, updating statusItem each
     * time. A completed task is downloaded to resultPath. Other states show an alert over
     * resultForm, with a longer message for missing credits. The OCR client must already be set
     * through setOcrService. Any Throwable, including an interrupted sleep, is rethrown as a
     * RuntimeException carrying only its text.
     */
    static void waitForTask(OcrScreen ocrScreen, OcrTask ocrResult, String resultPath) {
        try {
            // Poll the task until it leaves the queue
            while (ocrResult.status.equals("Queued") || ocrResult.status.equals("InProgress")) {
                Thread.sleep(2000L);
                ocrScreen.statusItem.setText(HelloWorld.instance.translate("Ждем...") + "\n");
                ocrResult = ocrScreen.ocrService.getTaskStatus(ocrResult.taskId);
            }

            if (ocrResult.status.equals("Completed")) {
                ocrScreen.statusItem.setText(HelloWorld.instance.translate("Загрузка...") + "\n");
                ocrScreen.ocrService.downloadResult(ocrResult, resultPath);
                ocrScreen.statusItem.setText(HelloWorld.instance.translate("Готово") + "\n");
                try {
                    Thread.sleep(2000L);
                } catch (Exception ex) {
                }
            } else {
                if (ocrResult.status.equals("NotEnoughCredits")) {
                    ocrScreen.statusItem.setText(HelloWorld.instance.translate("Не хватает кредитов для обработки документов. Пожалуйста, добавьте больше страниц на счет вашего приложения на") + " ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)\n");
                    HelloWorld.instance.showAlert("OCR Error", HelloWorld.instance.translate("Не хватает кредитов для обработки документов. Пожалуйста, добавьте больше страниц на счет вашего приложения на") + " ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)\n", ocrScreen.resultForm);
                } else {
                    ocrScreen.statusItem.setText(HelloWorld.instance.translate("Task failed " + ocrResult.status) + "\n");
                    HelloWorld.instance.showAlert("OCR Error", HelloWorld.instance.translate("Task failed " + ocrResult.status) + "\n", ocrScreen.resultForm);
                }
            }
        } catch (Throwable thrown) {
            throw new RuntimeException(thrown.toString());
        }
    }

    /**
     * Only updates currentPath; refreshBrowser must then relist it. At the root, the entry becomes
     * the path. ".." cuts back to the parent, so "c:/a/b/" becomes "c:/a/" and "c:/" becomes "/".
     * Any other entry is appended, so directory entries need their trailing "/".
     */
    static void navigateTo(OcrScreen ocrScreen, String entry) {
        if (!ocrScreen.currentPath.equals("/")) {
            if (entry.equals("..")) {
                int parentEnd = ocrScreen.currentPath.lastIndexOf('/', ocrScreen.currentPath.length() - 2);
                if (parentEnd != -1) {
                    ocrScreen.currentPath = ocrScreen.currentPath.substring(0, parentEnd + 1);
                } else {
                    ocrScreen.currentPath = "/";
                }
            } else {
                ocrScreen.currentPath = ocrScreen.currentPath + entry;
            }
        } else {
            ocrScreen.currentPath = entry;
        }
    }

    static void refreshBrowser(OcrScreen ocrScreen) {
        ocrScreen.refreshFileList();
    }

}

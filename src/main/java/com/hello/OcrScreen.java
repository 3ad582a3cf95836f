/*
 * Drives a phone's camera, file browser and file-based text processing: it lists storage roots and
 * folders, captures a snapshot and saves it as a GIF, builds a form of OCR options, and reads text
 * files to speak or translate them piece by piece. The form builders (takeSnapshot,
 * showSnapshotForm, run, showVideoForm) each replace resultForm. The work methods (translateFile,
 * textToSpeech, translateTextFile) append progress to that same form and read the language choices
 * a builder created, so a builder must run first. All file work goes through the one static
 * fileAccess handle, opened and closed in strict sequence, so overlapping calls would share its
 * open file. The output folder, the camera locator and the last language and text-type choices
 * persist as TtsPlayer records under the keys shown.
 */
package com.hello;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import unnamed.FileSource;
import unnamed.StringUtils;
import unnamed.TtsPlayer;
import unnamed.FileAccess;
import unnamed.OcrClient;
import unnamed.GifEncoder;
import unnamed.FileAccessFactory;
import unnamed.MultipartUpload;
import unnamed.IsoFile;
import unnamed.BigEndianOutputStream;
import unnamed.AmrFrame;
import unnamed.Translator;
import unnamed.OcrTask;
import unnamed.VoiceRecorder;

public final class OcrScreen implements Runnable, CommandListener, ItemCommandListener, PlayerListener {
  boolean enabled = true;
  /**
   * Static, so every instance shares one handle. The constructor replaces it, and the snapshot
   * methods fetch a new one when it is null; initFolder and the save methods use it without that
   * check.
   */
  public static FileAccess fileAccess;
  public Command processCommand = new Command(HelloWorld.hw.locale("Обработать"), Command.SCREEN, 1);

  /**
   * backCommand is put on the image-snapshot, voice and video forms, and returnCommand on the
   * camera snapshot form; both carry the same label but are separate objects.
   */
  public Command backCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);
  public Command returnCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);

  Command backToListCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 0);
  Command backToFormCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 0);

  public List fileList;
  CursorPad mediaPreview = null;
  Command snapshotCommand = new Command(HelloWorld.hw.locale("Снимок"), Command.SCREEN, 0);


  /**
   * OCR language popup filled from res/ocrlang.txt; its labels are the keys of languageMap, which
   * gives the code for each one.
   */
  ChoiceGroup languageChoice;
  public Command okCommand = new Command("OK", Command.SCREEN, 0);
  /**
   * "/" is the virtual root where refreshFileList lists storage roots; any other value is a
   * directory path that refreshFileList opens, built up by changeDirectory.
   */
  public String currentPath;
  public Displayable currentDisplay;

  Command cutCommand = new Command(HelloWorld.hw.locale("Вырезать"), Command.SCREEN, 0);
  /**
   * trimCommand is the one added to the snapshot forms; cutCommand has the same label but is a
   * separate object.
   */
  Command trimCommand = new Command(HelloWorld.hw.locale("Вырезать"), Command.SCREEN, 0);
  Command speakCommand = new Command(HelloWorld.hw.locale("Озвучить"), Command.SCREEN, 0);
  private Image folderIcon = null;
  private Image diskIcon = null;
  ImageItem helpItem;
  public Command returnToStartCommand;

 
  private Image fileIcon = null;
  /**
   * Output folder for snapshots and saved texts, normally ending in "/" as initFolder builds it;
   * takeSnapshot skips saving while it is blank in the isBlank sense.
   */
  public String baseFolder = "";
  private Image largeFolderIcon = null;
  public Form resultForm;

  ChoiceGroup fromLanguage;
  /**
   * Icon cache keyed by lower-case file extension, created on the first call to getFileIcon; only
   * icons that loaded are stored.
   */
  private Hashtable extensionIcons = null;
  /**
   * Drive roots that get folderIcon in getFileIcon; the keys are lower case and the path is
   * lowered before lookup, so "C:/" matches too.
   */
  private Hashtable rootPaths = new Hashtable();
  private int iconSize = 15;
  boolean textTypesShown = false;
  Image snapshotImage;

  StringItem statusItem = new StringItem("", "");
  /**
   * OCR language display name mapped to the code in front of it in res/ocrlang.txt; cleared and
   * refilled each time a snapshot form is built.
   */
  Hashtable languageMap = new Hashtable();
  public List mediaList;
  public int logIndex = 0;
  String selectedName = "";
  Player player;
  public Command qrCommand = new Command(HelloWorld.hw.locale("QR"), Command.SCREEN, 1);
  public Command processAllCommand = new Command(HelloWorld.hw.locale("Обработать"), Command.SCREEN, 1);
  public Command startCommand = new Command(HelloWorld.hw.locale("Запустить"), Command.SCREEN, 1);
  public Command markCommand;
  public Command reverseTranslateCommand;
  /**
   * Client that waitForOcrTask asks for task status and uses to download the result.
   */
  OcrClient ocrTaskClient;
  String selectedEntry;
  ChoiceGroup textTypeChoice;
  ChoiceGroup toLanguage;
  public Command translatorCommand;
  public Command fileManagerCommand;

  /**
   * Full path of the last GIF written by takeSnapshot or showSnapshotForm.
   */
  String outputFileName;
  public Command processVideoCommand;
  StringItem textTypeInfo;
  /**
   * Set by openPlayer from the realized camera player and cleared by releasePlayer; takeSnapshot
   * reads snapshots through it.
   */
  private VideoControl videoControl;
  boolean languagesShown;
  /**
   * Written by commandAction just before it starts the thread given this screen; a later command
   * overwrites both fields.
   */
  public Command lastCommand;
  public Displayable lastDisplayable;

  private CameraCanvas cameraCanvas;

  /**
   * Created anew by textToSpeech and translateTextFile; writeSpeechChunk and translateChunk write
   * to progressText, so they can run only after one of those has created it.
   */
  private Gauge progressGauge;
  private StringItem progressText;

  /**
   * Lines of the file being spoken or translated. Entries are nulled once handled and the whole
   * array after the loop, to release memory on large files.
   */
  public String[] textLines;

  /**
   * "stoppedAtTime" is the value of STOPPED_AT_TIME, which the host's PlayerListener lacks.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    if (event.equals(END_OF_MEDIA) || event.equals(STOPPED) || event.equals("stoppedAtTime")) {
      // End of media, stop and stop-at-time events all end TTS playback; any other event, such as
      // a start, is ignored.
      TtsPlayer.instance.stopPlayback();
    }
  }


  public OcrScreen() {
    new Command(HelloWorld.hw.locale("Обработать"), Command.SCREEN, 1);
    markCommand = new Command(HelloWorld.hw.locale("Отметить"), Command.SCREEN, 1);
    selectedEntry = "";
    translatorCommand = new Command(HelloWorld.hw.locale("В переводчик"), Command.SCREEN, 1);
    fileManagerCommand = new Command(HelloWorld.hw.locale("В файлменеджер"), Command.SCREEN, 1);

    outputFileName = "";
    processVideoCommand = new Command(HelloWorld.hw.locale("Обработать"), Command.SCREEN, 1);


    languagesShown = false;

    // Browsing starts at the virtual root, where the list shows storage roots.
    currentPath = "/";
    iconSize = HelloWorld.hw.iconSize;
    enabled = Translator.logEnabled;
    // Each root is stored as both key and value; only the keys are read, in getFileIcon.
    rootPaths.put("0:/", "0:/");
    rootPaths.put("a:/", "a:/");
    rootPaths.put("b:/", "b:/");
    rootPaths.put("c:/", "c:/");
    rootPaths.put("1:/", "1:/");
    rootPaths.put("2:/", "2:/");
    rootPaths.put("3:/", "3:/");

    this.returnToStartCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 0);
    fileList = new List(HelloWorld.hw.locale("Файлменеджер"), List.IMPLICIT);
    // The list starts with a single entry, the root path; refreshFileList replaces the whole list
    // later.
    fileList.append(currentPath, null);
    fileList.addCommand(this.returnToStartCommand);
    fileList.setCommandListener(this);
    // Entry order is file manager first and camera second, each with its own icon.
    this.mediaList = new List(HelloWorld.hw.locale("Медиа"), List.IMPLICIT, new String[] { HelloWorld.hw.locale("Файлменеджер"), HelloWorld.hw.locale("Камера") }, new Image[] { HelloWorld.hw.loadimage("/res/fm.png"), HelloWorld.hw.loadimage("/res/camera.png") });
    mediaList.addCommand(this.returnToStartCommand);
    mediaList.setCommandListener(this);
    iconSize = HelloWorld.hw.iconSize;
    try {
      // The small file icon's height decides the icon set. If iconSize is no more than that
      // height, the small set is used: largeFolderIcon gets folder.png, folderIcon gets disk.png
      // and diskIcon gets disk1.png, after the chained assignment is overwritten. Otherwise all
      // three folder icons share the large folder.png. Example: with iconSize 15 and a 16-pixel
      // small icon, the small set is chosen.
      this.fileIcon = Image.createImage("/fs/img_small/file.png");
      if (iconSize <= this.fileIcon.getHeight()) {
        this.folderIcon = this.diskIcon = this.largeFolderIcon = HelloWorld.hw.loadimage("/fs/img_small/folder.png");
        this.fileIcon = HelloWorld.hw.loadimage("/fs/img_small/file.png");
        this.folderIcon = HelloWorld.hw.loadimage("/fs/img_small/disk.png");
        this.diskIcon = HelloWorld.hw.loadimage("/fs/img_small/disk1.png");
      }
      else {
        this.folderIcon = this.diskIcon = this.largeFolderIcon = HelloWorld.hw.loadimage("/fs/img_large/folder.png");
        this.fileIcon = HelloWorld.hw.loadimage("/fs/img_large/file.png");
      }

    }
    catch (Exception ex) {

    }
    fileAccess = FileAccessFactory.getInstance();

    new Command(HelloWorld.hw.locale("Очистить"), Command.SCREEN, 1);
    reverseTranslateCommand = new Command(HelloWorld.hw.locale("Обратный перевод"), Command.SCREEN, 1);
  }

  public final void takeSnapshot() {
    // initFolder runs first so baseFolder holds a usable folder before the file name is built.
    initFolder();
    resultForm = null;
    resultForm = new Form("ABBYY OCR SDK");
    resultForm.addCommand(this.returnCommand);
    resultForm.addCommand(this.trimCommand);
    // This listener lasts only while the form is built; once the options are added it is replaced
    // by HelloWorld.hw.fb.
    resultForm.setCommandListener(this);

    try {

      byte[] imageData;
      try {
        // A null encoding asks the device for its default snapshot format.
        imageData = this.videoControl.getSnapshot(null);
        snapshotImage = Image.createImage(imageData, 0, imageData.length);
      }
      catch (Exception ex) {
        // the default snapshot failed, retry with the encodings the device reports
        imageData = null;
        Translator.logMessage("step1 " + ex.toString());
        String encoding = System.getProperty("video.snapshot.encodings");

        Translator.logMessage("snapshots " + encoding);
        // Several space-separated encodings are tried in order, stopping at the first one that
        // gives non-empty data that decodes as an image. A single value is tried trimmed. When the
        // property is null, trim throws inside the inner try, imageData stays null and the error
        // branch below runs.
        if (encoding != null && encoding.indexOf(" ") != -1) {

          String[] encodings = StringUtils.split(encoding, " ");
          for (int i = 0; i < encodings.length; i++) {
            try {
              Translator.logMessage("try snapshot " + encodings[i]);
              imageData = this.videoControl.getSnapshot(encodings[i]);
              if (imageData != null && imageData.length != 0) {
                Translator.logMessage("snapshot size " + imageData.length);
                snapshotImage = Image.createImage(imageData, 0,
                    imageData.length);
                Translator.logMessage(encodings[i]);
                break;
              }
            }
            catch (Exception retryEx) {
              imageData = null;
              Translator.logMessage("sss1 " + retryEx.toString());
            }
          }
        }
        else {
          try {
            Translator.logMessage("try snapshot " +
                                  encoding.trim());
            imageData = this.videoControl.getSnapshot(encoding.trim());
            Translator.logMessage("snapshot size " + imageData.length);
            snapshotImage = Image.createImage(imageData, 0, imageData.length);
            Translator.logMessage(encoding.trim());
          }
          catch (Exception retryEx) {
            Translator.logMessage("step19999 " + retryEx.toString());
            imageData = null;
          }
        }
      }
      // TTS playback is stopped whether or not the snapshot worked.
      TtsPlayer.instance.stopPlayback();
      // Without image data or a decoded image the camera flow ends here: the media list comes back
      // with an error alert, and nothing is saved and no form is built.
      if (imageData == null || imageData.length == 0 || snapshotImage == null) {
        HelloWorld.hw.setCurrent(this.mediaList);
        HelloWorld.hw.alert("", HelloWorld.hw.locale("Произошла ошибка"), mediaList);
        return;
      }
      if (imageData != null && imageData.length != 0 &&
          snapshotImage != null) {
        try {
          // Saving is skipped when no output folder is known; the OCR form is still built below.
          if (!isBlank(baseFolder)) {

            Calendar c = Calendar.getInstance();

            // Fields come out as HH.MM.SS_DD.MM.YYYY; pad makes each one two digits, so 9:05:07
            // becomes "09.05.07", and the four-digit year is left as it is.
            String time = pad("" + c.get(Calendar.HOUR_OF_DAY)) + "." + pad("" + c.get(Calendar.MINUTE)) + "." +
                pad("" + c.get(Calendar.SECOND)) + '_' + pad("" + c.get(Calendar.DATE)) + "." +
                pad("" + (c.get(Calendar.MONTH) + 1)) + "." + pad("" + c.get(Calendar.YEAR));
            String checkFolder = "";
            if (fileAccess == null) {
              fileAccess = FileAccessFactory.getInstance();
            }
            // Creates each ancestor of baseFolder in turn. For "e:/a/b/" the loop visits "e:/",
            // "e:/a/" and "e:/a/b/", searching for each next "/" after the previous one.
            // baseFolder must end with "/": otherwise indexOf returns -1, substring throws, and
            // the catch below skips the save.
            while (!checkFolder.equals(baseFolder)) {
              checkFolder = baseFolder.substring(0,
                  baseFolder.indexOf("/", checkFolder.length() + 1)) + "/";
              fileAccess.open(checkFolder, Connector.READ_WRITE);
              if (!fileAccess.exists()) {
                Translator.logMessage("folder created " + checkFolder);
                fileAccess.mkdir();
              }
              fileAccess.close();
            }

            // Name is the folder, then the MIDlet-Name application property, then "_", the time
            // stamp and ".gif".
            outputFileName = baseFolder + HelloWorld.hw.getAppProperty("MIDlet-Name") +
                "_" + time + ".gif";

            // The GIF is encoded fully in memory before the file is touched, so an encoder failure
            // leaves no half-written file.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder();
            encoder.start(buffer);
            encoder.addFrame(snapshotImage);
            encoder.finish();

            if (fileAccess == null) {
              fileAccess = FileAccessFactory.getInstance();
            }
            fileAccess.open(outputFileName, Connector.READ_WRITE);
            // Delete then create gives an empty file, so a shorter GIF cannot leave bytes of an
            // older one past its end.
            if (fileAccess.exists()) {
              fileAccess.delete();
              fileAccess.create();
            }
            else {
              fileAccess.create();
            }
            OutputStream fileOut = fileAccess.openOutputStream();
            fileOut.write(buffer.toByteArray());
            fileOut.close();
            fileAccess.close();
          }

        }
        catch (Exception saveEx) {
          Translator.logMessage("123 " + saveEx.toString());
          saveEx.printStackTrace();
        }

      }
    }
    catch (Exception e) {
      Translator.logMessage("12666 " + e.toString());
    }
    try {

      try {
        this.resultForm.append(snapshotImage);
        // Each line reads "code name", split at the first space: the trimmed rest is shown and
        // mapped to the code before it. Lines without a space are skipped. With a duplicate name
        // the popup shows both entries, but the map keeps the later code.
        String[] items = StringUtils.split(readResourceText("res/ocrlang.txt"), "\n");
        Vector languageNames = new Vector();
        languageMap.clear();
        for (int i = 0; i < items.length; i++) {
          int spacePos = items[i].indexOf(" ");
          if (spacePos != -1) {
            languageNames.addElement(items[i].substring(spacePos,
                                             items[i].length()).trim());
            languageMap.put(items[i].substring(spacePos,
                                               items[i].length()).trim(),
                            items[i].substring(0, spacePos).trim());
          }
        }
        String[] langs = new String[languageNames.size()];
        languageNames.copyInto(langs);
        languageNames.removeAllElements();
        languageChoice = null;
        languageChoice = new ChoiceGroup(HelloWorld.hw.locale("Язык на изображении"), ChoiceGroup.POPUP, langs, null);
        resultForm.append(languageChoice);
        String[] sortedKeys = HelloWorld.hw.getSortedKeys();
        Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
        for (int i = 0; i < images.length; i++) {
          try {
            images[i] = HelloWorld.hw.loadimage("/countries/" + ( (String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
          }
          catch (Exception e) {

          }

        }
        textTypeChoice = null;
        // Multiple-choice text types in a fixed order; the saved "***texttype" flags are matched
        // against these positions.
        textTypeChoice = new ChoiceGroup(HelloWorld.hw.locale("Тип текста"), ChoiceGroup.MULTIPLE,
                                         new String[] {
                                         "normal",
                                         "typewriter", "matrix", "index",
                                         "handprinted", "ocrA", "ocrB",
                                         "e13b", "cmc7", "gothic"}, null);
        Image helpImage = null;
        try {
          // If the help image fails to load, the button is shown with its label only.
          helpImage = HelloWorld.hw.loadLargeImage("/res/help.png");
        }
        catch (Exception imageEx) {
          helpImage = null;
        }
        helpItem = new ImageItem(HelloWorld.hw.locale("Помощь") + "\n", helpImage,
            ImageItem.LAYOUT_CENTER, null,
            Item.BUTTON);

        helpItem.setDefaultCommand(this.okCommand);
        helpItem.addCommand(this.okCommand);
        resultForm.append(helpItem);
        // Item commands from the help button go to HelloWorld.hw.fb here, while showSnapshotForm
        // registers this screen instead.
        helpItem.setItemCommandListener(HelloWorld.hw.fb);
        textTypesShown = false;
        textTypeInfo = new StringItem("", "");
        resultForm.append(textTypeInfo);
        resultForm.append(textTypeChoice);
        try {
          // The record is a comma-separated list with one value per text type in order; only
          // "true" selects, and missing values stay unselected. More values than types throws, the
          // catch swallows it, and the language restore below is skipped.
          if (TtsPlayer.hasRecord("***texttype")) {
            String data = TtsPlayer.readRecord("***texttype");

            String[] values = StringUtils.split(data, ",");
            boolean[] bValues = new boolean[textTypeChoice.size()];
            for (int i = 0; i < values.length; i++) {
              if (values[i].equals("true")) {
                bValues[i] = true;
              }
            }

            textTypeChoice.setSelectedFlags(bValues);
          }
          // Holds the index of the last chosen OCR language; an index past the popup's size throws
          // and the default choice stays.
          if (TtsPlayer.hasRecord("***cg123")) {
            int index = Integer.parseInt(
                TtsPlayer.readRecord("***cg123"));

            boolean[] bValues = new boolean[languageChoice.size()];
            bValues[index] = true;

            languageChoice.setSelectedFlags(bValues);
          }

        }
        catch (Exception ex) {
        }
        resultForm.addCommand(qrCommand);
        resultForm.addCommand(processAllCommand);
        // Set after the options are added, replacing the listener set when the form was created.
        resultForm.setCommandListener(HelloWorld.hw.fb);

      }
      catch (Exception ex) {
        Translator.logMessage("13 " +
                              this.getClass().getName() + ":" + ex.toString());
      }
      // The form is shown even if building stopped partway, holding whatever items were appended
      // before the error.
      HelloWorld.hw.setCurrent(this.resultForm);
      return;
    }
    catch (Exception showEx) {
      Translator.logMessage("1445 " + showEx.toString());
      // Only an error while showing the form gets here; the alert then returns to the translate
      // form rather than the media list.
      HelloWorld.hw.alert("", HelloWorld.hw.locale("Произошла ошибка"),
                          HelloWorld.hw.translateForm);
    }
  }

  public final void commandAction(Command c, Displayable d) {
    // Returns at once without doing the command's work, so the event thread is not held. The
    // command and screen stay in fields for the thread started below.
    this.lastCommand = c;
    lastDisplayable = d;
    try {
      CommandThread t = new CommandThread(this);
      t.start();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  public final void commandAction(Command c, Item item) {
    // Only the help button reacts: each press toggles the text-type description, loaded from
    // res/types_ru.txt and localized, on or off.
    if (helpItem == item) {
      textTypesShown = !textTypesShown;
      if (textTypesShown) {
        textTypeInfo.setText(HelloWorld.hw.locale(HelloWorld.hw.fb.readResourceText("res/types_ru.txt")));
      }
      else {
        textTypeInfo.setText("");
      }
    }
  }

  public final void releasePlayer() {
    try {
      // stop comes before close, and the field is cleared so a later showCamera builds a new
      // player. If stop throws, the rest is skipped, the exception is logged, and the player stays
      // assigned.
      if (player != null) {
        player.stop();
        player.close();
        player = null;
      }
      // The video control belonged to the player just closed, so it is dropped as well.
      videoControl = null;
    }
    catch (Exception ex) {
      Translator.logMessage(ex.toString());
    }

  }

  /**
   * Saves the given image as a GIF named by time and size, then builds the same OCR options form
   * as takeSnapshot.
   */
  public final void showSnapshotForm(Image snapshot) {
    initFolder();
    resultForm = null;
    resultForm = new Form("ABBYY OCR SDK");

    try {
      try {

        Calendar c = Calendar.getInstance();

        String time = pad("" + c.get(Calendar.HOUR_OF_DAY)) + "." + pad("" + c.get(Calendar.MINUTE)) + "." +
            pad("" + c.get(Calendar.SECOND)) + '_' + pad("" + c.get(Calendar.DATE)) + "." +
            pad("" + (c.get(Calendar.MONTH) + 1)) + "." + pad("" + c.get(Calendar.YEAR)) +
            '_' + snapshot.getWidth() + "x" + snapshot.getHeight();

        // Unlike takeSnapshot, no MIDlet name is used and no ancestor folders are created; for a
        // 640x480 image the name ends in "_640x480.gif". A missing folder makes the open or create
        // throw, and the catch below swallows it.
        outputFileName = baseFolder + time + ".gif";

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(buffer);
        // The field is set before encoding, so the form shows the image even when saving fails.
        this.snapshotImage = snapshot;
        encoder.addFrame(this.snapshotImage);
        encoder.finish();

        if (fileAccess == null) {
          fileAccess = FileAccessFactory.getInstance();
        }
        fileAccess.open(outputFileName, Connector.READ_WRITE);
        if (fileAccess.exists()) {
          fileAccess.delete();
          fileAccess.create();
        }
        else {
          fileAccess.create();
        }
        OutputStream fileOut = fileAccess.openOutputStream();
        fileOut.write(buffer.toByteArray());
        fileOut.close();
        fileAccess.close();
      }
      catch (Exception saveEx) {
      }

        try {
          resultForm.deleteAll();
          resultForm.append(snapshotImage);
          String[] items = StringUtils.split(readResourceText("res/ocrlang.txt"), "\n");
          Vector languageNames = new Vector();
          // Kept for safety; languageMap is normally already created where it is declared.
          if (languageMap == null) {
            languageMap = new Hashtable();
          }
          languageMap.clear();
          for (int i = 0; i < items.length; i++) {
            int spacePos = items[i].indexOf(" ");
            if (spacePos != -1) {
              languageNames.addElement(items[i].substring(spacePos,
                                               items[i].length()).trim());
              languageMap.put(items[i].substring(spacePos,
                  items[i].length()).trim(),
                              items[i].substring(0, spacePos).trim());
            }
          }
          String[] langs = new String[languageNames.size()];
          languageNames.copyInto(langs);

          languageNames.removeAllElements();
          languageChoice = new ChoiceGroup(HelloWorld.hw.locale("Язык на изображении"), ChoiceGroup.POPUP, langs, null);
          resultForm.append(languageChoice);
          String[] sortedKeys = HelloWorld.hw.getSortedKeys();
          Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
          for (int i = 0; i < images.length; i++) {
            try {
              images[i] = HelloWorld.hw.loadimage("/countries/" + ( (String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
            }
            catch (Exception e) {

            }

          }
          textTypeChoice = new ChoiceGroup(HelloWorld.hw.locale("Тип текста"),
                                           ChoiceGroup.MULTIPLE,
                                           new String[] {
                                           "normal",
                                           "typewriter", "matrix", "index",
                                           "handprinted", "ocrA", "ocrB",
                                           "e13b", "cmc7", "gothic"}, null);
          Image helpImage = null;
          try {
            helpImage = Image.createImage("/res/help.png");
          }
          catch (Exception imageEx) {
            helpImage = null;
          }
          helpItem = new ImageItem(HelloWorld.hw.locale("Помощь") + "\n", helpImage,
                                   ImageItem.LAYOUT_CENTER, null,
                                   Item.BUTTON);

          helpItem.setDefaultCommand(this.okCommand);
          helpItem.addCommand(this.okCommand);
          resultForm.append(helpItem);
          // Here the help button reports to this screen, so commandAction(Command, Item) toggles
          // the text-type description.
          helpItem.setItemCommandListener(this);
          textTypesShown = false;
          textTypeInfo = new StringItem("", "");
          resultForm.append(textTypeInfo);
          resultForm.append(textTypeChoice);
          // Restores the saved choices the same way as takeSnapshot. Because one catch wraps the
          // whole build, a bad record only stops the remaining restore, since every item is
          // already appended.
          if (TtsPlayer.hasRecord("***texttype")) {
            String data = TtsPlayer.readRecord("***texttype");

            String[] values = StringUtils.split(data, ",");
            boolean[] bValues = new boolean[textTypeChoice.size()];
            for (int i = 0; i < values.length; i++) {
              if (values[i].equals("true")) {
                bValues[i] = true;
              }
            }

            textTypeChoice.setSelectedFlags(bValues);
          }
          if (TtsPlayer.hasRecord("***cg123")) {
            int index = Integer.parseInt(
                TtsPlayer.readRecord("***cg123"));
            boolean[] bValues = new boolean[languageChoice.size()];
            bValues[index] = true;

            languageChoice.setSelectedFlags(bValues);
          }
        }
        catch (Exception ex) {
        }

    }
    catch (Exception e) {
    }
    // Commands are added outside the try blocks, so the form is shown with them even if saving or
    // building failed. A failed save does not skip building the controls.
    resultForm.addCommand(processAllCommand);
    resultForm.addCommand(backCommand);
    resultForm.addCommand(this.trimCommand);

    resultForm.setCommandListener(HelloWorld.hw.fb);
    HelloWorld.hw.setCurrent(resultForm);

  }

  public final boolean convertAmr(String path) {
    try {
      FileAccess file = FileAccessFactory.getInstance();
      // The output sits beside the input, with ".3gp" replaced by ".amr" in the path.
      String origin = StringUtils.replace(path, ".3gp", ".amr");
      file.open(origin, Connector.READ_WRITE);
      // An existing .amr file is left as it is and the method reports success without reading the
      // source.
      if (!file.exists()) {
        file.create();
        OutputStream fos = file.openOutputStream();
        FileSource afs = new FileSource(path);
        try {
          // The whole container is parsed and its media data read before any frame is written.
          IsoFile isoFile = new IsoFile(afs);
          isoFile.parse();
          isoFile.readMediaData();

          byte[] AMRHeader = { 0x23, 0x21, 0x41, 0x4d, 0x52, 0x0a }; // #!AMR\n

          fos.write(AMRHeader);
          BigEndianOutputStream out = new BigEndianOutputStream(fos, true);
          // The result is a vector of tracks, each a vector of AmrFrame; the frames are written
          // track by track in stored order after the header.
          Vector tracks = (Vector) isoFile.getSamples(2);
          for (int i = 0; i < tracks.size(); i++) {
            Vector track = (Vector) tracks.elementAt(i);
            for (int j = 0; j < track.size(); j++) {
              AmrFrame frame = (AmrFrame) track.elementAt(j);
              frame.writeTo(out);
            }
          }
          out.close();
        }
        catch (Exception ex) {
          ex.printStackTrace();
          Translator.logMessage("extractAMR " + ex.toString());
        }
        fos.close();
        // If parsing failed before the header was written, the file is empty and is removed; a
        // file holding only the 6-byte header is kept.
        if (file.fileSize() < 6) {
          file.delete();
        }
        afs.close();
      }
      file.close();
      // True also when frame extraction failed and was only logged; false only when opening,
      // creating or closing the output throws.
      return true;
    }
    catch (Exception ex) {
      Translator.logMessage("convertAMR " + ex.toString());
    }
    return false;
  }

  /**
   * Picks an icon by path shape, in this order: a known root, any path ending ":/", any path
   * ending "/", then the file extension. A name with no dot uses the whole lower-cased name as its
   * extension.
   */
  private Image getFileIcon(String path) {
    Image fileIcon = null;
    if (path == null) {
      return null;
    }
    if (this.rootPaths.containsKey(path.toLowerCase())) {
      return this.folderIcon;
    }
    if (path.endsWith(":/")) {
      return this.diskIcon;
    }
    if (path.endsWith("/")) {
      return this.largeFolderIcon;
    }
    if (this.extensionIcons == null) {
      this.extensionIcons = new Hashtable();
    }
    String fullPath = path.toLowerCase();
    String extension = "";
    try {
      // Text after the last dot; "Photo.JPG" gives "jpg" and looks for "/fs/img_small/jpg.png".
      extension = fullPath.substring(fullPath.lastIndexOf('.') + 1,
                                     fullPath.length());
    }
    catch (Exception ex) {

    }
    if (this.extensionIcons.containsKey(extension)) {
      fileIcon = (Image) this.extensionIcons.get(extension);
    }
    else {
      try {
        // The small icon proves the extension is known. When iconSize is at least its height the
        // large variant is loaded; otherwise the small one is reloaded through loadimage. Example:
        // iconSize 20 with a 16-pixel small icon picks the large one.
        fileIcon = Image.createImage("/fs/img_small/" + extension + ".png");
        if (iconSize >= fileIcon.getHeight()) {
          fileIcon = HelloWorld.hw.loadimage("/fs/img_large/" + extension +
                                             ".png");
        }
        else {
          fileIcon = HelloWorld.hw.loadimage("/fs/img_small/" + extension +
                                             ".png");
        }
        extensionIcons.put(extension, fileIcon);
      }
      catch (Exception ex) {}

      // Extensions without an icon fall back to the generic file icon. They are not cached, so
      // each later lookup tries the resource again.
      if (fileIcon == null) {
        fileIcon = this.fileIcon;
      }
    }
    return fileIcon;
  }

  public final void initFolder() {
    // A saved, non-empty "***folder" record is preferred. An empty record, for example one written
    // when no default could be found, leads to a fresh derivation below.
    if (TtsPlayer.hasRecord("***folder") &&
        !TtsPlayer.readRecord("***folder").equals("")) {
      baseFolder = TtsPlayer.readRecord("***folder");
      try {

        fileAccess.open(this.baseFolder, Connector.READ_WRITE);
        if (fileAccess.exists() && fileAccess.isDirectory()) {
          fileAccess.close();
          // An existing directory ends the method here, and so does one made again below. A failed
          // check or mkdir continues to the derived default below and overwrites the saved folder.
          return;
        }
        else {
          fileAccess.close();
          String checkFolder = "";
          // Creates every missing ancestor, as in takeSnapshot. For "e:/a/" it checks "e:/" and
          // then "e:/a/". A saved path without a trailing "/" makes substring throw, and control
          // falls through to the default.
          while (!checkFolder.equals(this.baseFolder)) {
            checkFolder = this.baseFolder.substring(0,
                this.baseFolder.indexOf("/", checkFolder.length() + 1)) + "/";
            fileAccess.open(checkFolder, Connector.READ_WRITE);
            if (!fileAccess.exists()) {
              fileAccess.mkdir();
            }
            fileAccess.close();
          }
          return;
        }
      }
      catch (Exception ex) {

      }
    }
    // no saved folder: derive one from the device's recordings folder
    String path = "";

    String voiceMemoFolder = System.getProperty(
        "com.siemens.mp.systemfolder.voicememo");
    // A device-specific voice-memo folder property wins when set. Its part after the first "/" is
    // tried under "4:/" and used only if that folder exists; for "c:/Voice/" the candidate is
    // "4:/Voice/".
    if (!HelloWorld.reallyNull(voiceMemoFolder)) {
       path = voiceMemoFolder;
       try {
         this.fileAccess.open("4:/" + voiceMemoFolder.substring(voiceMemoFolder.indexOf('/') + 1,
                                          voiceMemoFolder.length()), Connector.READ);
         if (this.fileAccess.exists()) {
           path = "4:/" + voiceMemoFolder.substring(voiceMemoFolder.indexOf('/') + 1,
               voiceMemoFolder.length());
         }
         this.fileAccess.close();
       }
       catch (Exception ex) {

       }
    }
    else {
      path = System.getProperty("fileconn.dir.recordings");
      if (HelloWorld.reallyNull(path)) path = "";
      else {
        if (path.startsWith("file:///")) {
          path = path.substring("file:///".length(), path.length());

        }
        String base = System.getProperty("fileconn.dir.memorycard");
        if (!HelloWorld.reallyNull(base)) {
          base = base.substring("file:///".length(), base.length());
          try {
            this.fileAccess.open(base +
                                  path.substring(path.indexOf('/') + 1,
                path.length()));
            if (this.fileAccess.exists()) {
              path = base +
                  path.substring(path.indexOf('/') + 1, path.length());
            }
            this.fileAccess.close();
          }
          catch (Exception ex) {

          }
        }

      }

    }

    // reallyNull decides emptiness; anything else gets a trailing "/" so names can be appended
    // directly.
    if (HelloWorld.reallyNull(path)) {
      path = "";
    }
    else {
      if (!path.endsWith("/")) {
        path += "/";
      }
    }

    if (!HelloWorld.reallyNull(path)) {
      try {

        // The working folder is an application-named subfolder. It is created when missing, and a
        // failed mkdir is ignored while the path is still kept.
        path = path + HelloWorld.hw.getAppProperty("MIDlet-Name") + "/";
        this.fileAccess.open(path, Connector.READ_WRITE);
        if (this.fileAccess.exists() && this.fileAccess.isDirectory()) {
          this.fileAccess.close();
        }
        else {
          this.fileAccess.mkdir();
          this.fileAccess.close();
        }

      }
      catch (Exception ex) {

      }
    }
    // The result is stored even when it is empty, so the next call derives it again instead of
    // trusting the record.
    baseFolder = path;

    TtsPlayer.instance.writeRecord("***folder", baseFolder);
  }

  public final void saveAmrRecording() {
    try {

      String text = HelloWorld.hw.start.getString();
      String src = text;
      // src takes the raw start text, so whitespace-only input still counts here. dst below is
      // trimmed, so the same input makes dst fall back to lastInput. Both give up only when
      // lastInput is blank as well.
      if (src.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          src = HelloWorld.hw.lastInput;
        }
      }
      if (src.length() > 32) {
        src = src.substring(0, 32);
      }
      // Cleans a name: at most 32 characters, ":" becomes ".", "/" becomes "_", line feeds become
      // spaces and carriage returns are removed. "a/b:c\nd" becomes "a_b.c d". The second pass
      // repeats the first two replacements.
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\n", " ");
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\r", "");

      String dst = text.trim();
      if (dst.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          dst = HelloWorld.hw.lastInput;
        }
      }
      if (dst.length() > 32) {
        dst = dst.substring(0, 32);
      }
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\n", " ");
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\r", "");
      // The per-text folder under baseFolder is created when it is missing or is not a directory.
      fileAccess.open("" + baseFolder + src + "/", Connector.READ_WRITE);
      if (fileAccess.exists() && fileAccess.isDirectory()) {
        fileAccess.close();
      }
      else {
        fileAccess.mkdir();
        fileAccess.close();
      }
      // The recorder's current file is renamed to the cleaned destination name plus ".amr"; any
      // failure, including a missing recording, is swallowed.
      fileAccess.open(VoiceRecorder.instance.filePath, Connector.READ_WRITE);
      fileAccess.rename(dst + ".amr");
      fileAccess.close();

    }
    catch (Exception ex) {

    }

  }

  public final void saveTextFile() {
    try {

      String text = HelloWorld.hw.start.getString();
      String src = text;
      if (src.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          src = HelloWorld.hw.lastInput;
        }
      }
      if (src.length() > 32) {
        src = src.substring(0, 32);
      }
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\n", " ");
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\r", "");

      String dst = text.trim();
      if (dst.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          dst = HelloWorld.hw.lastInput;
        }
      }
      if (dst.length() > 32) {
        dst = dst.substring(0, 32);
      }
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\n", " ");
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\r", "");
      fileAccess.open("" + baseFolder + src + "/", Connector.READ_WRITE);
      if (fileAccess.exists() && fileAccess.isDirectory()) {
        fileAccess.close();
      }
      else {
        fileAccess.mkdir();
        fileAccess.close();
      }
      // Any existing file of that name is replaced; the text is written as UTF-8 from the start
      // field, or from lastInput when that field is empty.
      fileAccess.open("" + baseFolder + src + "/" + dst + ".txt", Connector.READ_WRITE);
      if (fileAccess.exists()) {
        fileAccess.delete();
      }
      fileAccess.create();

      OutputStream fileout = fileAccess.openOutputStream();
      if (HelloWorld.hw.start.getString().length() != 0) {
        fileout.write(HelloWorld.hw.start.getString().getBytes("UTF-8"));
      }
      else {
        fileout.write(HelloWorld.hw.lastInput.getBytes("UTF-8"));
      }
      fileout.close();
      // A file that ended up with no bytes is removed rather than left behind.
      if (fileAccess.fileSize() < 1) {
        fileAccess.delete();
      }
      fileAccess.close();

    }
    catch (Exception ex) {

    }

  }

  public final void saveMp3File() {
    try {

      // The folder is named from the source field and the file from the destination field; only a
      // blank lastInput stops the save.
      String src = HelloWorld.hw.start.getString();
      if (src.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          src = HelloWorld.hw.lastInput;
        }
      }
      if (src.length() > 32) {
        src = src.substring(0, 32);
      }
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\n", " ");
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\r", "");

      // The folder name comes from the source text and the file name from the destination text.
      // Both fall back to lastInput.
      String dst = HelloWorld.hw.destination.getString().trim();
      if (dst.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          dst = HelloWorld.hw.lastInput;
        }
      }
      if (dst.length() > 32) {
        dst = dst.substring(0, 32);
      }
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\n", " ");
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\r", "");
      fileAccess.open("" + baseFolder + src + "/", Connector.READ_WRITE);
      if (fileAccess.exists() && fileAccess.isDirectory()) {
        fileAccess.close();
      }
      else {
        fileAccess.mkdir();
        fileAccess.close();
      }
      fileAccess.open("" + baseFolder + src + "/" + dst + ".mp3", Connector.READ_WRITE);
      if (fileAccess.exists()) {
        fileAccess.delete();
      }
      fileAccess.create();
      OutputStream fileout = fileAccess.openOutputStream();
      // The MP3 bytes are whatever TtsPlayer holds in its audio buffer at this moment; an empty
      // buffer still leaves an empty file.
      fileout.write(TtsPlayer.instance.audioBuffer.toByteArray());
      fileout.close();
      fileAccess.close();

    }
    catch (Exception ex) {

    }

  }

  public final void saveTextAndImage() {

    try {

      String src = HelloWorld.hw.start.getString();
      if (src.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          src = HelloWorld.hw.lastInput;
        }
      }
      if (src.length() > 32) {
        src = src.substring(0, 32);
      }
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\n", " ");
      src =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(src, ":", "."),
                                      "/", "_"), "\r", "");

      String dst = HelloWorld.hw.destination.getString().trim();
      if (dst.length() == 0) {
        if (HelloWorld.hw.lastInput.trim().length() == 0) {
          return;
        }
        else {
          dst = HelloWorld.hw.lastInput;
        }
      }
      if (dst.length() > 32) {
        dst = dst.substring(0, 32);
      }
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\n", " ");
      dst =
          StringUtils.replace(StringUtils.replace(StringUtils.replace(dst, ":", "."),
                                      "/", "_"), "\r", "");
      fileAccess.open("" + baseFolder + src + "/", Connector.READ_WRITE);
      if (fileAccess.exists() && fileAccess.isDirectory()) {
        fileAccess.close();
      }
      else {
        fileAccess.mkdir();
        fileAccess.close();
      }

      fileAccess.open("" + baseFolder + src + "/" + dst + ".txt", Connector.READ_WRITE);
      if (fileAccess.exists()) {
        fileAccess.delete();
      }
      fileAccess.create();
      OutputStream fileout = fileAccess.openOutputStream();
      // The text content comes from the destination field, or from lastOutput when that is
      // empty, even though the name fell back to lastInput.
      if (HelloWorld.hw.destination.getString().length() != 0) {
        fileout.write(HelloWorld.hw.destination.getString().getBytes("UTF-8"));
      }
      else {
        fileout.write(HelloWorld.hw.lastOutput.getBytes("UTF-8"));
      }
      fileout.close();
      fileAccess.close();

      // A GIF with the same base name sits beside the .txt file in the same folder.
      fileAccess.open("" + baseFolder + src + "/" + dst + ".gif", Connector.READ_WRITE);
      if (fileAccess.exists()) {
        fileAccess.delete();
      }
      fileAccess.create();
      fileout = fileAccess.openOutputStream();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GifEncoder encoder = new GifEncoder();
      encoder.start(bos);

      // The picture renders the destination text at the current screen width, or lastInput when
      // the destination is empty, so it can differ from the saved text, which falls back to
      // lastOutput.
      if (HelloWorld.hw.destination.getString().length() != 0) {
        encoder.addFrame(HelloWorld.hw.encode(HelloWorld.hw.destination.getString(),
                                       HelloWorld.hw.display.getCurrent().getWidth()));
      }
      else {
        encoder.addFrame(HelloWorld.hw.encode(HelloWorld.hw.lastInput,
                                       HelloWorld.hw.display.getCurrent().getWidth()));
      }

      encoder.finish();
      fileout.write(bos.toByteArray());
      fileout.close();
      // An empty GIF is removed; the .txt written above is kept either way.
      if (fileAccess.fileSize() < 1) {
        fileAccess.delete();
      }
      fileAccess.close();

    }
    catch (Exception ex) {

    }
  }

  /**
   * Adds one leading zero to values shorter than two characters: "7" becomes "07", "12" is
   * unchanged and "" becomes "0".
   */
  private static String pad(String s) {
    if (s.length() < 2) {
      s = "0" + s;
    }
    return s;
  }

  public final String readResourceText(String resource) {
    try {
      // The name is resolved from the root of the JAR. A missing resource gives a null stream, the
      // read throws, and the method returns "".
      InputStream is = this.getClass().getResourceAsStream("/" + resource);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int c;
      // Reads byte by byte, then decodes the whole buffer as UTF-8, so multi-byte characters are
      // never split.
      while ( (c = is.read()) >= 0) {
        bos.write(c);
      }
      is.close();
      return StringUtils.decode(bos.toByteArray(), "UTF-8").trim();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Blank means null, "null", a single "\n", "0", "0.0", or whitespace only. stripHtml relies on
   * this, so a text piece that is just "0" is dropped there.
   */
  public static boolean isBlank(String s) {
    if (s == null) {
      return true;
    }
    try {
      if (s.equals("null")) {
        return true;
      }
    }
    catch (Exception ex) {

    }
    try {
      if (s.equals("\n")) {
        return true;
      }
    }
    catch (Exception ex) {
    }
    try {
      if (s.equals("0")) {
        return true;
      }
    }
    catch (Exception ex) {
    }
    try {
      if (s.equals("0.0")) {
        return true;
      }
    }
    catch (Exception ex) {
    }
    try {
      if (s.trim().length() == 0) {
        return true;
      }
    }
    catch (Exception ex) {
    }

    return false;
  }

  public final void run() {
    resultForm = null;
    resultForm = new Form("VoiceProcess");
    resultForm.addCommand(backCommand);
    resultForm.addCommand(this.processCommand);
    // The voice form works on the item selected in the file list at the moment it is built.
    int index = fileList.getSelectedIndex();
    this.selectedName = fileList.getString(index);

    String[] sortedKeys = HelloWorld.hw.getSortedKeys();
    Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
    for (int i = 0; i < images.length; i++) {
      try {
        // A flag image comes from the uppercased code for each language name, so a code "de" loads
        // "/countries/DE.png". Failures leave null entries, and the popup accepts those as no
        // image.
        images[i] = HelloWorld.hw.loadimage("/countries/" + ( (String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
      }
      catch (Exception e) {

      }

    }
    fromLanguage = new ChoiceGroup(HelloWorld.hw.locale("С"), ChoiceGroup.POPUP,
                                   sortedKeys, images);
    // Defaults are the application's language for "from" and "en" for "to"; saved indices override
    // them below.
    fromLanguage.setSelectedIndex(HelloWorld.hw.pos(HelloWorld.hw.langCode), true);

    toLanguage = new ChoiceGroup(HelloWorld.hw.locale("На"), ChoiceGroup.POPUP,
                                 sortedKeys, images);
    toLanguage.setSelectedIndex(HelloWorld.hw.pos("en"), true);
    try {
      // The saved "from" and "to" indices are restored. An out-of-range or unparsable value
      // throws, leaves the defaults, and also skips any restore still to come.
      if (TtsPlayer.hasRecord("***from123")) {
        int selected = Integer.parseInt(
            TtsPlayer.readRecord("***from123"));
        boolean[] sel = new boolean[fromLanguage.size()];
        sel[selected] = true;
        fromLanguage.setSelectedFlags(sel);
      }
      if (TtsPlayer.hasRecord("***to123")) {
        int selected = Integer.parseInt(
            TtsPlayer.readRecord("***to123"));
        boolean[] sel = new boolean[toLanguage.size()];
        sel[selected] = true;
        toLanguage.setSelectedFlags(sel);
      }
    }
    catch (Exception e) {

    }
    resultForm.append(fromLanguage);
    resultForm.append(toLanguage);

    resultForm.addCommand(this.reverseTranslateCommand);
    // Commands on this form go to HelloWorld.hw.fb, whereas showVideoForm keeps this screen as the
    // listener.
    resultForm.setCommandListener(HelloWorld.hw.fb);
    HelloWorld.hw.setCurrent(resultForm);

  }

  /**
   * The work folder text becomes baseFolder on every call. The settings form opens the file manager
   * at the root; any other screen goes to the media list.
   */
  public final void handleDisplayChange(Displayable d) {
    this.baseFolder = HelloWorld.hw.workfolder.getString();
    currentDisplay = d;
    if (d == HelloWorld.hw.resultForm) {
      currentPath = "/";
      // Browsing restarts at the root each time the file manager is opened from the settings form.
      changeDirectory("/");
      this.refreshFileList();
      HelloWorld.hw.setCurrent(fileList);
    }
    else {
      HelloWorld.hw.setCurrent(this.mediaList);
    }
  }

  private boolean openPlayer(String url) {
    System.out.println(url);
    try {
      // TTS playback is stopped before the camera player is created.
      TtsPlayer.instance.stopPlayback();

      player = Manager.createPlayer(url);

      // The player must be realized before getControl can return its video control.
      player.realize();

      videoControl = (VideoControl) player.getControl(
          "javax.microedition.media.control.VideoControl");
      // True once realize succeeds, even if the device returns no VideoControl; any exception
      // gives false.
      return true;

    }
    catch (Exception ex) {
    }
    return false;
  }

  public final void showCamera() {
    try {
        if (!TtsPlayer.hasRecord("image.encodings")) {
          // try the usual capture locators, then every reported snapshot encoding
          Vector encodings = new Vector();
          encodings.addElement("capture://image");
          encodings.addElement("capture://video");
          String[] encList;
          encodings.addElement("capture://devcam0");
          String encoding = System.getProperty("video.snapshot.encodings");
          Translator.logMessage("encoding " + encoding);
          try {
            if(!isBlank(encoding)) {
              if (encoding.indexOf(" ") != -1) {
                encList = StringUtils.split(encoding, " ");
                for (int i = 0; i < encList.length; i++) {
                  Translator.logMessage("capture://image?" + encList[i]);
                  Translator.logMessage("capture://video?" + encList[i]);
                  Translator.logMessage(encList[i]);
                  encodings.addElement("capture://video?" + encList[i]);
                  encodings.addElement("capture://image?" + encList[i]);
                  encodings.addElement(encList[i]);
                }
              }
              else {
                encodings.addElement("capture://image?" + encoding);
                encodings.addElement("capture://video?" + encoding);
                encodings.addElement(encoding);
                Translator.logMessage("capture://image?" + encoding);
                Translator.logMessage("capture://video?" + encoding);
                Translator.logMessage(encoding);
              }
            }
          }
          catch (Exception ex) {
            Translator.logMessage("showCamera123() " + ex.toString());
          }
          for (int i = 0; i < encodings.size(); i++) {
            Translator.logMessage(i+"-"+(String)encodings.elementAt(i));
            if(openPlayer((String)encodings.elementAt(i))) {
              String enc = (String)encodings.elementAt(i);

              Translator.logMessage(enc+"-OK");
              System.out.println(enc+"-OK");
              TtsPlayer.instance.writeRecord("image.encodings",enc);
              break;
            }
          }

        }
      else {
        // A saved locator is trusted as it is; if it no longer opens, the null check below raises
        // the camera alert.
        openPlayer(TtsPlayer.readRecord("image.encodings"));
      }

      // player is still null here when every candidate failed to be created.
      if (player == null) {
        throw new Exception("Player is null");

      }
      else {
        Translator.logMessage("Player OK");
      }

      // The media list is recorded as fb's current display before the camera canvas takes the
      // screen.
      HelloWorld.hw.fb.currentDisplay = HelloWorld.hw.fb.mediaList;
      cameraCanvas = new CameraCanvas(this, videoControl);

      if (cameraCanvas == null) {
        throw new Exception("Canvas is null");
      }
      else {
        Translator.logMessage("Canvas OK");
      }

      // The canvas built around the video control is made current, and only then is the player
      // started.
      HelloWorld.hw.display.setCurrent(cameraCanvas);
      player.start();

    }
    catch (Exception ex) {
      TtsPlayer.instance.stopPlayback();
      ex.printStackTrace();
      Translator.logMessage("showCamera() " + ex.toString());

      HelloWorld.hw.alert(HelloWorld.hw.locale(""),
                          HelloWorld.hw.
                          locale("Не удалось запустить камеру "),
                          this.mediaList);
    }

  }

  void refreshFileList() {
    try {
      // A new List replaces the field on every refresh, so code holding the old one does not see
      // the change. The initial entry is removed again by deleteAll, and the title shows the path
      // instead.
      fileList = new List("", List.IMPLICIT);
      fileList.append(currentPath, null);
      fileList.addCommand(returnToStartCommand);
      fileList.setCommandListener(this);
      fileList.deleteAll();
      String[] fileNames;
      if ("/".equals(currentPath)) {
        // At the root the storage roots are listed and no ".." entry is added.
        fileNames = fileAccess.listRoots();
      }
      else {
        String path = currentPath;
        System.out.println("path " + path);
        fileAccess.open(path, Connector.READ);
        fileNames = fileAccess.list("*");
        // Inside a folder, ".." comes first, then the names the listing returned, each with an
        // icon chosen by getFileIcon.
        fileList.append("..", null);
        if (fileAccess != null) {
          fileAccess.close();
        }
      }

      fileList.setTitle(currentPath);

      for (int i = 0; i < fileNames.length; i++) {
        String fileName = fileNames[i];
        fileList.append(fileName, getFileIcon(fileName));
      }
      HelloWorld.hw.setCurrent(fileList);

    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("create list " + ex.toString());
      HelloWorld.hw.print("create list " + ex.toString());

    }
  }

  void changeDirectory(String fileName) {
    // At the root the chosen root name, such as "e:/", becomes the whole path.
    if (currentPath.equals("/")) {
      currentPath = fileName;
    }
    else {
      if (fileName.equals("..")) {
        // Steps back to the parent by finding the "/" before the trailing one: "e:/a/b/" becomes
        // "e:/a/". From "e:/" no earlier "/" exists, so the path returns to the root.
        int pos = currentPath.lastIndexOf(
            '/', currentPath.length() - 2);
        if (pos == -1) {
          currentPath = "/";
        }
        else {
          currentPath = currentPath.substring(
              0, pos + 1);
        }

      }
      else {
        // Directory names from the listing end in "/", so appending keeps the path ending in "/".
        currentPath += fileName;
      }
    }
  }

  public final void showVideoForm() {
    resultForm = null;
    resultForm = new Form("VideoProcess");
    resultForm.addCommand(backCommand);
    // Same layout as run, but with processVideoCommand, and this screen stays the form's listener.
    resultForm.addCommand(this.processVideoCommand);
    int index = fileList.getSelectedIndex();
    this.selectedName = fileList.getString(index);

    String[] sortedKeys = HelloWorld.hw.getSortedKeys();
    Image[] images = new Image[HelloWorld.hw.getSortedKeys().length];
    for (int i = 0; i < images.length; i++) {
      try {
        images[i] = HelloWorld.hw.loadimage("/countries/" + ( (String) HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase() + ".png");
      }
      catch (Exception e) {

      }

    }
    fromLanguage = new ChoiceGroup(HelloWorld.hw.locale("С"), ChoiceGroup.POPUP,
                                   sortedKeys, images);
    fromLanguage.setSelectedIndex(HelloWorld.hw.pos(HelloWorld.hw.langCode), true);

    toLanguage = new ChoiceGroup(HelloWorld.hw.locale("На"), ChoiceGroup.POPUP,
                                 sortedKeys, images);
    toLanguage.setSelectedIndex(HelloWorld.hw.pos("en"), true);
    try {
      if (TtsPlayer.hasRecord("***from123")) {
        int selected = Integer.parseInt(
            TtsPlayer.readRecord("***from123"));
        boolean[] sel = new boolean[fromLanguage.size()];
        sel[selected] = true;
        fromLanguage.setSelectedFlags(sel);
      }
      if (TtsPlayer.hasRecord("***to123")) {
        int selected = Integer.parseInt(
            TtsPlayer.readRecord("***to123"));
        boolean[] sel = new boolean[toLanguage.size()];
        sel[selected] = true;
        toLanguage.setSelectedFlags(sel);
      }
    }
    catch (Exception e) {

    }
    resultForm.append(fromLanguage);
    resultForm.append(toLanguage);
    resultForm.addCommand(this.reverseTranslateCommand);
    resultForm.setCommandListener(this);
    HelloWorld.hw.setCurrent(resultForm);

  }

  public final void saveAllOutputs() {
    // Runs only with logging on. The folder is worked out first, then the text, text-plus-image,
    // recording and MP3 outputs are written in that order, and each one returns quietly when its
    // input is empty.
    if (HelloWorld.hw.dolog) {
      initFolder();
      logIndex = 0;

      saveTextFile();
      saveTextAndImage();
      saveAmrRecording();
      saveMp3File();
    }
  }

  public final String translateFile(String fileName,String lang,String toLang) {
    try {

	  String src =  "http://translate.googleusercontent.com/translate_f";
      this.fileAccess.open(fileName, Connector.READ_WRITE);
      long size = this.fileAccess.fileSize();
      // Files of 2 MiB or more, or of at least three quarters of free memory, are refused. With
      // 800,000 free bytes the limit is 600,000 bytes.
      if (size >= 1024 * 1024*2 ||
          size >= (Runtime.getRuntime().freeMemory()) * 3 / 4) {
        this.fileAccess.close();
        HelloWorld.hw.alert(HelloWorld.hw.
                            locale("Внимание"),
                            HelloWorld.hw.
                            locale(
            "Слишком большой файл"),
                            this.resultForm);
        return "";
      }
      InputStream is = this.fileAccess.openInputStream();
      // Bytes read from local files are added to the same traffic counter that Translator keeps.
      Translator.bytesReceived += (int)this.fileAccess.fileSize();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[128];
      int bytesRead = 0;
      // Copies in 128-byte blocks until read returns -1, keeping the whole file in memory for the
      // upload.
      do {
        bytesRead = is.read(buffer, 0, 128);
        if (bytesRead != -1) {
          bos.write(buffer, 0, bytesRead);
        }
      }
      while (bytesRead != -1);
      bos.close();
      is.close();
      this.fileAccess.close();

      byte[] source = bos.toByteArray();
      resultForm.append(HelloWorld.hw.
                                 locale(
                                     "Файл успешно прочитан") +
                                 "...\n");

      String name = StringUtils.toLowerCase(fileName);
      String mimeType;

      // The MIME type follows the lower-cased extension; the doc check has no dot, so any name
      // ending in "doc" matches it. Unknown types go as octet-stream.
      if (name.endsWith(".ppt")) {
        mimeType = "application/vnd.ms-powerpoint";
      }
      else if (name.endsWith(".pdf")) {
        mimeType = "application/pdf";
      }
      else if (name.endsWith("doc")) {
        mimeType = "application/msword";
      }
      else if (name.endsWith(".txt")) {
        mimeType = "text/plain";
      }
      else if (name.endsWith(".rtf")) {
        mimeType = "application/rtf";
      }
      else if (name.endsWith(".xls")) {
        mimeType = "application/vnd.ms-excel";
      }
      else {
        mimeType = "application/octet-stream";
      }
      // The source and target codes are sent both as sl/tl and as old_sl/old_tl.
      Hashtable params = new Hashtable();
      params.put("old_sl",lang);
      params.put("old_tl",toLang);
      params.put("sl",lang);
      params.put("tl",toLang);
      resultForm.append(HelloWorld.hw.locale("Отправка данных")+"....\n");
      // The upload's file name keeps the leading slash: "e:/docs/a.pdf" is sent as "/a.pdf".
      MultipartUpload mu = new MultipartUpload(src,
                                               params,
                                               "file",
                                               name.substring(name.lastIndexOf(
            '/')),
                                               mimeType,
                                               source);
      byte[] res = mu.send();
      resultForm.append(HelloWorld.hw.locale("Чтение ответа")+"...\n");
      String responseText = StringUtils.decode(res, "UTF-8");
      
      resultForm.append(HelloWorld.hw.locale("Обработка ответа")+"...\n");
       // keep only the innermost body, without scripts and styles
       int btpos = responseText.indexOf("<body>");
       while(btpos != -1) {
        responseText = responseText.substring(responseText.indexOf("<body>")+"<body>".length(),responseText.length());
        btpos = responseText.indexOf("<body>");
       }
       responseText = responseText.substring(0, responseText.indexOf("</body>"));
       // Each script block is cut from "<script" through its following "</script>":
       // "a<script>x</script>b" becomes "ab". Style blocks are then cut the same way.
       btpos = responseText.indexOf("<script");
       while(btpos != -1) {
         int etpos = responseText.indexOf("</script>",btpos)+"</script>".length();
         responseText = responseText.substring(0,btpos)+responseText.substring(etpos,responseText.length());
         btpos = responseText.indexOf("<script");
       }
       btpos = responseText.indexOf("<style");
       while(btpos != -1) {
         int etpos = responseText.indexOf("</style>",btpos)+"</style>".length();
         responseText = responseText.substring(0,btpos)+responseText.substring(etpos,responseText.length());
         btpos = responseText.indexOf("<style");
       }
      responseText =  stripHtml(responseText);
      return responseText;

    }
    catch (Exception e) {
      e.printStackTrace();
      // On failure the exception text is returned in place of a translation.
      return e.toString();
    }

  }

  private String stripHtml(String source) {
    if (isBlank(source)) {
        return source;
    }
    String result = new String("");
    String str = ">";
    // Walks from one ">" to the next. The text before each ">" is cut at any "<" after its first
    // character, so for "<p>Hi<b>there</b>" the pieces are "<p", "Hi" and "there", giving "Hi
    // there". Pieces that start with "<" are dropped, and so is any text after the last ">".
    for (int i = source.indexOf(str); i != -1; i = source.indexOf(str)) {
        int k = source.indexOf(str);
        String s1 = source.substring(0, k).trim();
        if (s1.indexOf("<", "<".length()) != -1) {
            s1 = s1.substring(0,
                              s1.indexOf("<", "<".length())).trim();
        }
        source = source.substring(k + str.length(),
                                  source.length());
        // A tag with a style attribute starts a new line, unless the result already ends with one.
        if (s1.trim().indexOf("style=") != -1 &&
            !result.trim().endsWith("\n")) {
            result = result + "\n";

        }
        else {
            if (!s1.trim().startsWith("<") &&
                !isBlank(s1)) {
                result = result + s1 + " ";

            }
        }
    }
    // Runs of line breaks are collapsed until no "\n\n" is left, so paragraphs are separated by
    // single newlines.
    int dpos = result.indexOf("\n\n");

    while (dpos != -1) {
        result = StringUtils.replace(result, "\n\n", "\n");
        dpos = result.indexOf("\n\n");
    }
    return result.trim();

  }
  private void writeSpeechChunk(String chunk,String lang,OutputStream os) throws IOException {
    progressText.setText("Next: "+chunk);
    int sCount = 0;
    byte[] voice = null;
    // Tries the download up to 12 times, about a second apart. After the twelfth null result the
    // chunk is skipped without error, and the file simply lacks that speech.
    while(true) {
      voice = TtsPlayer.instance.downloadSpeech(chunk,
                                                lang);
      if(voice != null) {
        os.write(voice);
        voice = null;
        // Each audio chunk is dropped and gc is asked to run right after writing, to keep memory
        // low on long files.
        System.gc();
        return;
      }
                                                  
      if(sCount > 10) {
         return;
      }
      try {
        Thread.sleep(1000);

      } catch (Exception ex) {}
      sCount ++;
    }
  }
  public final void textToSpeech() {
    try {
      // The file comes from the current folder plus the selected list entry, so this must run
      // while that entry is still selected.
      String cItem = fileList.getString(fileList.getSelectedIndex());
      String fileName = this.currentPath+cItem;
        this.fileAccess.open(fileName, Connector.READ_WRITE);
        long size = this.fileAccess.fileSize();
        if (size >= 1024 * 1024*2 ||
            size >= (Runtime.getRuntime().freeMemory()) * 3 / 4) {
          this.fileAccess.close();
          HelloWorld.hw.alert(HelloWorld.hw.
                              locale("Внимание"),
                              HelloWorld.hw.
                              locale(
              "Слишком большой файл"),
                              resultForm);
          return;
        }
        InputStream is = this.fileAccess.openInputStream();
        Translator.bytesReceived += (int)this.fileAccess.fileSize();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int bytesRead = 0;
        do {
          bytesRead = is.read(buffer, 0, 128);
          if (bytesRead != -1) {
            bos.write(buffer, 0, bytesRead);
          }
        }
        while (bytesRead != -1);
        bos.close();
        is.close();
        this.fileAccess.close();

        byte[] source = bos.toByteArray();
        String text = StringUtils.decode(source,"UTF-8");
        textLines = StringUtils.split(text,"\n");
        resultForm.append(HelloWorld.hw.
                                   locale(
                                       "Файл успешно прочитан") +
                                   "...\n");
        resultForm.removeCommand(speakCommand);
        

        // The last four characters are replaced, so "e:/a.txt" is spoken into "e:/a.mp3"; an
        // existing MP3 of that name is replaced.
        fileName = fileName.substring(0,fileName.length() - 4) + ".mp3";
        this.fileAccess.open(fileName, Connector.READ_WRITE);
        if(this.fileAccess.exists()) {
          this.fileAccess.delete();
        }
        this.fileAccess.create();
        OutputStream os = this.fileAccess.openOutputStream();
        // The language code is looked up by the selected "from" label; that index is saved for the
        // next form.
        String lang = (String)HelloWorld.hw.getList().get(this.fromLanguage.getString(this.fromLanguage.getSelectedIndex()));
        TtsPlayer.instance.writeRecord("***from123",""+fromLanguage.getSelectedIndex());
        // The gauge counts lines, so its maximum is the number of lines in the file.
        this.progressGauge = new Gauge("0%",false,this.textLines.length,0);
        this.progressText = new StringItem("","");
        resultForm.append(progressGauge);
        resultForm.append(progressText);
        progressText.setText("");
         // long lines are split into sentences, long sentences into comma parts
         for(int i = 0;i < textLines.length&&HelloWorld.hw.display.getCurrent() != fileList;i ++) {
           if(textLines[i].trim().equals(""))  {

           }
           else if(textLines[i].trim().length() < 1500) {
             this.writeSpeechChunk(textLines[i].trim()+"\n",lang,os);
             textLines[i] = null;

           }
           else {
             String[] in = StringUtils.split(textLines[i].trim(),". ");
             for(int j = 0;j < in.length&&HelloWorld.hw.display.getCurrent() != fileList;j ++) {
               if(in[j].trim().equals("")) {

               }
               else if(in[j].trim().length() < 1500) {
                 this.writeSpeechChunk(in[j].trim()+". ",lang,os);
                 in[j] = null;
               }
               else {
                 String[] s = StringUtils.split(in[j].trim(),",");
                 for(int k=0;k < s.length&&HelloWorld.hw.display.getCurrent() != fileList;k ++) {
                   if(s[k].trim().equals("")) {

                   }
                   else {
                    this.writeSpeechChunk(s[k].trim()+" ",lang,os);
                   }
                   s[k] = null;
                 }
               }

             }
           }
           // The label shows the share of lines done before the current one, and the last line
           // gets no update. With 4 lines it reads 0%, 25% and 50%, then 100% after the loop.
           if(i < this.textLines.length-1) {
             progressGauge.setLabel((i*100/this.textLines.length)+"%");
             progressGauge.setValue(i);
           }
        }
        textLines = null;
        os.close();
        // An empty MP3, for example when every download failed, is removed.
        if(this.fileAccess.fileSize() == 0) {
          this.fileAccess.delete();
        }
        this.fileAccess.close();
        progressGauge.setLabel("100%");
        progressText.setText("Done!");
        // startCommand is added only after a successful run.
        resultForm.addCommand(startCommand);
        resultForm.setCommandListener(HelloWorld.hw.fb);
        HelloWorld.hw.alert("",HelloWorld.hw.locale("Файл успешно озвучен"),resultForm,Alert.FOREVER);


    }
    catch (Exception e) {
      Translator.logMessage("text2speech "+e.toString());
      e.printStackTrace();

      HelloWorld.hw.alert("",HelloWorld.hw.locale("Не удалось озвучить"),resultForm,Alert.FOREVER);
    }
  }
  
  /**
   * Same retry rule as writeSpeechChunk: up to 12 calls about a second apart. The result is read
   * from the static Translator.translated after each call, and a chunk that never translates is
   * skipped.
   */
  private void translateChunk(String chunk,String from,String to,DataOutputStream os) throws IOException {
    progressText.setText("Next: "+chunk);
    int sCount = 0;
    String voice = null;
    while(true) {
      Translator.translate(chunk,from,to);
      voice = Translator.translated;
      if(voice != null) {
        os.write(voice.getBytes("UTF-8"));
        voice = null;
        System.gc();
        return;
      }
                                                  
      if(sCount > 10) {
         return;
      }
      try {
        Thread.sleep(1000);
      } catch (Exception ex) {}
      sCount ++;
    }
  }
  
  public final void translateTextFile() {
    try {
      String cItem = fileList.getString(fileList.getSelectedIndex());
      String fileName = this.currentPath+cItem;
        this.fileAccess.open(fileName, Connector.READ_WRITE);
        long size = this.fileAccess.fileSize();
        if (size >= 1024 * 1024*2 ||
            size >= (Runtime.getRuntime().freeMemory()) * 3 / 4) {
          this.fileAccess.close();
          HelloWorld.hw.alert(HelloWorld.hw.
                              locale("Внимание"),
                              HelloWorld.hw.
                              locale(
              "Слишком большой файл"),
                              resultForm);
          return;
        }
        InputStream is = this.fileAccess.openInputStream();
        Translator.bytesReceived += (int)this.fileAccess.fileSize();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int bytesRead = 0;
        do {
          bytesRead = is.read(buffer, 0, 128);
          if (bytesRead != -1) {
            bos.write(buffer, 0, bytesRead);
          }
        }
        while (bytesRead != -1);
        bos.close();
        is.close();
        this.fileAccess.close();

        byte[] source = bos.toByteArray();
        String text = StringUtils.decode(source,"UTF-8");
        textLines = StringUtils.split(text,"\n");
        resultForm.append(HelloWorld.hw.
                                   locale(
                                       "Файл успешно прочитан") +
                                   "...\n");
        // The translate command is taken off the form before processing starts.
        resultForm.removeCommand(HelloWorld.hw.translate);
        

        // Both codes are looked up from the selected labels; both indices are saved for the next
        // form.
        String from = (String)HelloWorld.hw.getList().get(this.fromLanguage.getString(this.fromLanguage.getSelectedIndex()));
        String to = (String)HelloWorld.hw.getList().get(this.toLanguage.getString(this.toLanguage.getSelectedIndex()));
        // The output sits next to the source, with the target code before ".txt": "e:/a.txt"
        // (or "e:/a.TXT") becomes "e:/a_xx.txt" for code "xx".
        fileName = fileName.substring(0,fileName.length() - 4) + "_"+to+".txt";
        this.fileAccess.open(fileName, Connector.READ_WRITE);
        if(this.fileAccess.exists()) {
          this.fileAccess.delete();
        }
        this.fileAccess.create();
        // The translated chunks are written as UTF-8 bytes in the order they arrive, with the
        // newline, ". " or space added to each chunk kept.
        DataOutputStream dos = new DataOutputStream(this.fileAccess.openOutputStream());
        TtsPlayer.instance.writeRecord("***from123",""+fromLanguage.getSelectedIndex());
        TtsPlayer.instance.writeRecord("***to123",""+toLanguage.getSelectedIndex());
      
         this.progressGauge = new Gauge("0%",false,this.textLines.length,0);
         this.progressText = new StringItem("","");
         resultForm.append(progressGauge);
         resultForm.append(progressText);
         progressText.setText("");
         // long lines are split into sentences, long sentences into comma parts
         for(int i = 0;i < textLines.length&&HelloWorld.hw.display.getCurrent() != fileList;i ++) {
           if(textLines[i].trim().equals(""))  {

           }
           else if(textLines[i].trim().length() < 1500) {
             this.translateChunk(textLines[i].trim()+"\n",from,to,dos);
             textLines[i] = null;

           }
           else {
             String[] in = StringUtils.split(textLines[i].trim(),". ");
             for(int j = 0;j < in.length&&HelloWorld.hw.display.getCurrent() != fileList;j ++) {
               if(in[j].trim().equals("")) {

               }
               else if(in[j].trim().length() < 1500) {
                 this.translateChunk(in[j].trim()+". ",from,to,dos);
                 in[j] = null;
               }
               else {
                 String[] s = StringUtils.split(in[j].trim(),",");
                 for(int k=0;k < s.length&&HelloWorld.hw.display.getCurrent() != fileList;k ++) {
                   if(s[k].trim().equals("")) {

                   }
                   else {
                    this.translateChunk(s[k].trim()+" ",from,to,dos);
                   }
                   s[k] = null;
                 }
               }

             }
           }
          if(i < this.textLines.length-1) {
            progressGauge.setLabel((i*100/this.textLines.length)+"%");
            progressGauge.setValue(i);
          }
        }
        textLines = null;
        dos.close();
        // An empty output, for example when no chunk translated, is removed.
        if(this.fileAccess.fileSize() == 0) {
          this.fileAccess.delete();
        }
        this.fileAccess.close();
        progressGauge.setLabel("100%");
        progressText.setText("Done!");
        resultForm.setCommandListener(HelloWorld.hw.fb);

        HelloWorld.hw.alert("",HelloWorld.hw.locale("Файл успешно переведен"),resultForm,Alert.FOREVER);


    }
    catch (Exception e) {
      Translator.logMessage("text2text "+e.toString());
      e.printStackTrace();
      HelloWorld.hw.alert("",HelloWorld.hw.locale("Не удалось перевести"),resultForm,Alert.FOREVER);
    }
  }

  // polls the OCR task until it finishes, then downloads the result or reports the failure
  void waitForOcrTask(OcrTask task, String resultPath) throws Exception {
    // The state of the given task is checked first. While it runs, the loop waits two seconds and
    // shows the waiting text before asking the client for a fresh status by task id. Network
    // errors are not caught here, so they reach the caller.
    for (; task.isRunning(); task = ocrTaskClient.getTaskStatus(task.taskId)) {
      Thread.sleep(2000L);
      statusItem.setText(HelloWorld.hw.locale("Ждем...") + "\n");
    }
    // A completed task is downloaded to resultPath, and "done" stays on screen for two seconds
    // before returning.
    if (task.status.equals("Completed")) {
      statusItem.setText(HelloWorld.hw.locale("Загрузка...") + "\n");
      ocrTaskClient.downloadResult(task, resultPath);
      statusItem.setText(HelloWorld.hw.locale("Готово") + "\n");
      try {
        Thread.sleep(2000L);
        return;
      }
      catch (Exception ex) {
        return;
      }
    }
    // Running out of credits gets its own message on the status line and in an alert that returns
    // to resultForm.
    if (task.status.equals("NotEnoughCredits")) {
      statusItem.setText(HelloWorld.hw.locale("Не хватает кредитов для обработки документов. Пожалуйста, добавьте больше страниц на счет вашего приложения на")
          + " ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)" + "\n");
      HelloWorld.hw.alert("OCR Error",
          HelloWorld.hw.locale("Не хватает кредитов для обработки документов. Пожалуйста, добавьте больше страниц на счет вашего приложения на")
          + " ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)" + "\n", resultForm);
      return;
    }
    // Any other final status is shown as a failure, with the status text both on the status line
    // and in an alert.
    statusItem.setText(HelloWorld.hw.locale("Task failed " + task.status) + "\n");
    HelloWorld.hw.alert("OCR Error",
        HelloWorld.hw.locale("Task failed " + task.status) + "\n", resultForm);
  }

}

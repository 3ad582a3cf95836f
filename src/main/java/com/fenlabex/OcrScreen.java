/*
 * Runs a phone app's media screens: a file browser over drive roots, a camera preview whose
 * snapshot is saved as a GIF and shown on a recognition form, AMR audio extraction from .3gp
 * files, and text-to-speech or translation of a chosen text file, one chunk at a time. List and
 * form commands arrive in commandAction, which records the command and screen and starts
 * ActionDispatchThread on this instance. currentPath, fileList, mainForm, outputFolder and the
 * language lists are shared between methods. initFolder must set outputFolder before any save, and
 * run or showVideoProcess must build fromLanguageList before textToSpeech or translateTextFile
 * read it. Choices are kept between runs as TtsPlayer records.
 */
package com.fenlabex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import unnamed.AmrFrame;
import unnamed.BigEndianOutputStream;
import unnamed.ChoiceGroup;
import unnamed.ConsoleScreen;
import com.google.zxing.WriterException;
import unnamed.FileAccess;
import unnamed.FileAccessFactory;
import unnamed.FileConnectionManager;
import unnamed.FileSource;
import unnamed.FileSystem;
import unnamed.GaugeItem;
import unnamed.GifEncoder;
import unnamed.IconTextItem;
import unnamed.IsoFile;
import unnamed.ScreenCommand;
import unnamed.Listener;
import unnamed.MainMenu;
import unnamed.MenuScreen;
import unnamed.MultipartUpload;
import unnamed.OcrClient;
import unnamed.OcrTask;
import unnamed.ScreenListener;
import unnamed.StringUtils;
import unnamed.StringItem;
import unnamed.Translator;
import unnamed.TtsPlayer;
import unnamed.VoiceRecorder;
import unnamed.Widget;

/**
 * Listens to its own menus and widgets and serves as the Runnable body that builds the voice form.
 * As a PlayerListener, it halts TtsPlayer playback when media ends or stops.
 */
public final class OcrScreen implements Listener, ScreenListener, Runnable, PlayerListener
{
	
	/**
	 * Starts true but is replaced in the constructor by Translator.logEnabled.
	 */
	boolean logEnabled = true;
	/**
	 * Static, so every instance shares it, and each constructor assigns it again. One handle is
	 * opened on a path, used and closed before the next path is opened, so methods that open it
	 * must not run at the same time.
	 */
	public static FileSystem fileStore;
	public static FileAccess fileAccess;
	public ScreenCommand processItem = new ScreenCommand(
		HelloWorld.hw.locale("Обработать"), Command.SCREEN);
	public ScreenCommand backItem = new ScreenCommand(HelloWorld.hw.locale("Назад"), Command.BACK);
	public ScreenCommand backAltItem = new ScreenCommand(HelloWorld.hw.locale("Назад"),
		Command.BACK);
	private Command backCommand =
		new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 0);
	private Command menuBackCommand =
			new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 0);
	public MainMenu fileList;
	WriterException ocrTask = null;
	private Command cutCommand =
		new Command(HelloWorld.hw.locale("Вырезать"), Command.SCREEN, 0);
	private Command snapshotCommand =
		 new Command(HelloWorld.hw.locale("Снимок"), Command.SCREEN, 0);
	ChoiceGroup languageList;
	public ScreenCommand okItem = new ScreenCommand("OK", Command.SCREEN);
	/**
	 * "/" means the list of drive roots; any other value ends with "/" so that appending an entry
	 * name gives a child path.
	 */
	public String currentPath;
	public MenuScreen lastSelected;
	private ScreenCommand cutItem = new ScreenCommand(HelloWorld.hw.locale("Вырезать"),
			Command.SCREEN);
	private ScreenCommand speakItem = new ScreenCommand(HelloWorld.hw.locale("Озвучить"),
			Command.SCREEN);

	private Image rootIcon = null;
	private Image driveIcon = null;
	IconTextItem helpButton;

	public ScreenCommand upItem;
	private Image fileIcon = null;
	/**
	 * Either empty or a folder path ending in "/", because file names are appended to it directly.
	 * It is set by initFolder and overwritten by handleSelection from the work-folder field.
	 */
	public String outputFolder = "";

	private Image folderIcon = null;
	public ConsoleScreen mainForm;
	ChoiceGroup fromLanguageList;
	/**
	 * Created on first use by getFileIcon and keyed by lowercase extension; only successful loads
	 * are stored, so a missing icon is looked up again on each call.
	 */
	private Hashtable extensionIconCache = null;
	/**
	 * Keys are lowercase because getFileIcon lowercases the path before the lookup; an entry found
	 * here gets the root icon.
	 */
	private Hashtable rootPaths = new Hashtable();

	private int iconSize = 15;
	boolean helpVisible = false;
	Image snapshotImage;
	StringItem logArea = new StringItem("", "");
	/**
	 * Maps a language display name to the code in front of it on its line of res/ocrlang.txt; it
	 * is cleared and refilled each time a recognition form is built.
	 */
	Hashtable languageNames = new Hashtable();

	public MainMenu mainScreen;
	private int processedCount = 0;

	String selectedFileName = "";
	private Player player;

	public ScreenCommand qrItem = new ScreenCommand(HelloWorld.hw.locale("QR"), Command.SCREEN);
	public ScreenCommand recognizeItem = new ScreenCommand(
			HelloWorld.hw.locale("Обработать"), Command.SCREEN);

	public ScreenCommand startItem = new ScreenCommand(HelloWorld.hw.locale("Запустить"),
			Command.SCREEN);
	public Command markCommand;
	public ScreenCommand reverseTranslateItem ;
	private OcrClient ocrClient;

	String entryName;
	ChoiceGroup textTypeList;

	ChoiceGroup toLanguageList;
	public ScreenCommand translatorItem;
	public ScreenCommand fileManagerItem;
	StringItem outputArea;

	String outputFile; 
	public ScreenCommand processTextItem;
	private VideoControl videoControl;
	boolean cameraReady;
	boolean languagesShown = false;
	ImageViewer imageViewer;
	/**
	 * Written together with selectedScreen just before ActionDispatchThread starts, so they
	 * describe the latest command when that thread begins.
	 */
	public ScreenCommand selectedCommand;
	public MenuScreen selectedScreen;
	private VideoCanvas cameraCanvas;

	private GaugeItem progressBar;
	private StringItem statusArea;
	/**
	 * Holds the lines of the file being spoken or translated; entries are set to null once their
	 * chunk is written, and the whole array is dropped at the end.
	 */
	public String[] textLines;

	// Access for ActionDispatchThread, VideoCanvas and ImageViewer to the private members.
	static ScreenCommand getViewImageCommand(OcrScreen o) {
		return o.cutItem;
	}

	static ScreenCommand getSpeakCommand(OcrScreen o) {
		return o.speakItem;
	}

	static Command getSnapshotCommand(OcrScreen o) {
		return o.snapshotCommand;
	}

	static Command getBackCommand(OcrScreen o) {
		return o.menuBackCommand;
	}

	static Command getCutCommand(OcrScreen o) {
		return o.cutCommand;
	}

	static Command getFormBackCommand(OcrScreen o) {
		return o.backCommand;
	}

	static Player getPlayer(OcrScreen o) {
		return o.player;
	}

	static void setPlayer(OcrScreen o, Player p) {
		o.player = p;
	}

	static OcrClient getOcrClient(OcrScreen o) {
		return o.ocrClient;
	}

	static void setOcrClient(OcrScreen o, OcrClient c) {
		o.ocrClient = c;
	}

	static void changeDirectory(OcrScreen o, String fileName) {
		o.changePath(fileName);
	}

	static void listDirectory(OcrScreen o) {
		o.showFileList();
	}

	/**
	 * "stoppedAtTime" is the string value of PlayerListener.STOPPED_AT_TIME, so all three ways
	 * playback can finish lead to the same stop call.
	 */
	public final void playerUpdate(Player player1, String event, Object evd) {
		if (event.equals(PlayerListener.END_OF_MEDIA)
				|| event.equals(PlayerListener.STOPPED)
				|| event.equals("stoppedAtTime"))
			TtsPlayer.instance.stopPlayback();
	}

	/**
	 * Builds the file list (holding only "/") and the two-item media menu (file manager, camera).
	 * Both use upItem as back and this object as listener. It then picks an icon set and binds the
	 * shared file-system handles.
	 */
	public OcrScreen() {
		new ScreenCommand(HelloWorld.hw.locale("Обработать"), Command.SCREEN);
		markCommand = new Command(HelloWorld.hw.locale("Отметить"), Command.SCREEN, 1);
		entryName = "";
		translatorItem = new ScreenCommand(HelloWorld.hw.locale("В переводчик"),
				Command.SCREEN);
		fileManagerItem = new ScreenCommand(
				HelloWorld.hw.locale("В файлменеджер"), Command.SCREEN);
		outputFile = "";
		processTextItem = new ScreenCommand(HelloWorld.hw.locale("Обработать"), Command.SCREEN);
		cameraReady = false;
		currentPath = "/";
		
		this.iconSize = HelloWorld.hw.imageSize;	
		logEnabled = Translator.logEnabled;

		// These are drive roots shown by the file list; a matching entry is drawn with rootIcon
		// rather than the generic drive icon.
		rootPaths.put("0:/", "0:/");
		rootPaths.put("a:/", "a:/");
		rootPaths.put("b:/", "b:/");
		rootPaths.put("c:/", "c:/");
		rootPaths.put("1:/", "1:/");
		rootPaths.put("2:/", "2:/");
		rootPaths.put("3:/", "3:/");

        upItem = new ScreenCommand(HelloWorld.hw.locale("Назад"),
                Command.BACK);

        fileList = new MainMenu(HelloWorld.hw.locale("Файлменеджер"), Choice.IMPLICIT);
        this.fileList.append(currentPath, null);
        fileList.addCommand(upItem);
        fileList.setListener(this);
        
        mainScreen = new MainMenu(HelloWorld.hw.locale("Медиа"),
        		Choice.IMPLICIT,
        		new String[]{HelloWorld.hw.locale("Файлменеджер"),HelloWorld.hw.locale("Камера")},
        		new Image[]{
      				  HelloWorld.hw.loadimage("/res/fm.png"),
      				  HelloWorld.hw.loadimage("/res/camera.png")
      			  });
        mainScreen.addCommand(upItem);
        mainScreen.setListener(this);
        
        this.iconSize = HelloWorld.hw.imageSize;

        // The small file icon's height decides the icon set. With iconSize 15 and a 16-pixel small
        // icon, 15 <= 16 picks the small set, which has its own disk icons. Otherwise the large
        // folder icon also stands in for roots and drives. Any load failure is swallowed and
        // leaves the icons not yet set as null.
        try {
            this.fileIcon = Image.createImage("/fs/img_small/file.png");
            if (this.iconSize <= this.fileIcon.getHeight()) {
                this.folderIcon = HelloWorld.hw.loadimage("/fs/img_small/folder.png");
                this.rootIcon = this.folderIcon;
                this.driveIcon = this.folderIcon;
                this.fileIcon = HelloWorld.hw.loadimage("/fs/img_small/file.png");
                this.rootIcon = HelloWorld.hw.loadimage("/fs/img_small/disk.png");
                this.driveIcon = HelloWorld.hw.loadimage("/fs/img_small/disk1.png");
            }
            else {
                this.folderIcon = HelloWorld.hw.loadimage("/fs/img_large/folder.png");
                this.rootIcon = this.folderIcon;
                this.driveIcon = this.folderIcon;
                this.fileIcon = HelloWorld.hw.loadimage("/fs/img_large/file.png");
            } 
        } catch (Exception ex) {}

		// Assigned to the static fields, so the latest construction wins for all instances.
		fileStore = FileConnectionManager.getFileSystem();
		fileAccess = FileAccessFactory.getInstance();
		new ScreenCommand(HelloWorld.hw.locale("Очистить"), Command.SCREEN);
		reverseTranslateItem = new ScreenCommand(HelloWorld.hw.locale("Обратный перевод"),
				Command.SCREEN);
	}

	/**
	 * Captures a frame from the running camera and builds the recognition form around it.
	 * initFolder runs first so outputFolder is known before the GIF is written. The first try
	 * block obtains and saves the image; the second fills the form. A failed capture returns to
	 * mainScreen with an alert and builds no form.
	 */
	public final void takeSnapshot() {
		initFolder();
		mainForm = null;
		mainForm = new ConsoleScreen("ABBYY OCR SDK");
		mainForm.addCommand(backAltItem);
		mainForm.addCommand(cutItem);
		mainForm.setListener(this);
		try {
			byte[] data = null;
			try {
				// A null encoding asks the VideoControl for its default snapshot format; if that
				// throws, the encodings the device reports are tried one by one.
				data = videoControl.getSnapshot(null);
				this.snapshotImage =
						Image.createImage(data, 0, data.length);
			}
			catch (Exception e5) {
				Translator.logMessage("step1 " + e5.toString());
				data = null;
				String encodings = System.getProperty("video.snapshot.encodings");
				Translator.logMessage("snapshots " + encodings);
				// A property holding several space-separated encodings is tried in order. The loop
				// stops at the first one that gives non-empty bytes that also decode to an Image,
				// so a later encoding is used only when the earlier ones fail.
				if (encodings != null && encodings.indexOf(" ") != -1) {
					String[] encodingList = StringUtils.split(encodings, " ");
					for (int i = 0; i < encodingList.length; i++) {
						
						try {
							Translator.logMessage("try snapshot " + encodingList[i]);
							data = videoControl.getSnapshot(encodingList[i]);
							if ((data != null) && (data.length != 0)) {
								Translator.logMessage("snapshot size " + data.length);
								this.snapshotImage =
									Image.createImage(data, 0, data.length);
								Translator.logMessage(encodingList[i]);
								break;
							}
						} catch (Exception e) {
							data = null;
							Translator.logMessage("sss1 " + e.toString());
						}
					}
				}
				else {
					try {
						Translator.logMessage("try snapshot " + encodings.trim());
						data = videoControl.getSnapshot(encodings.trim());
						Translator.logMessage("snapshot size " + data.length);
						this.snapshotImage =
							Image.createImage(data, 0, data.length);
						Translator.logMessage(encodings.trim());
					} catch (Exception e) {
						Translator.logMessage("step19999 " + e.toString());
						data = null;
					}
				}
			}
			TtsPlayer.instance.stopPlayback();
			// All three conditions are needed because bytes may arrive but fail to decode, which
			// leaves snapshotImage unset.
			if ((data == null) || (data.length == 0) || (this.snapshotImage == null)) {
				
				HelloWorld.hw.setCurrent(mainScreen);
				HelloWorld.hw.alert("",
						HelloWorld.hw.locale("Произошла ошибка"),
						mainScreen);
				return;
			}
			if ((data != null) && (data.length != 0) && (this.snapshotImage != null)) {
				
				try {

					// The GIF is written only when isBlank rejects outputFolder, so an empty, "0"
					// or "null" folder skips saving but still builds the form.
					if (!isBlank(outputFolder)) {
						Calendar today = Calendar.getInstance();
						// Time and date fields are joined as hour.minute.second_day.month.year.
						// Each one goes through padTwoDigits, so 7 seconds becomes "07". MONTH
						// gets +1 because Calendar counts months from 0.
						String sdate =
								padTwoDigits("" + today.get(Calendar.HOUR_OF_DAY)) + "."
										+ padTwoDigits("" + today.get(Calendar.MINUTE)) + "."
										+ padTwoDigits("" + today.get(Calendar.SECOND)) + "_"
										+ padTwoDigits("" + today.get(Calendar.DATE)) + "."
										+ padTwoDigits("" + (today.get(Calendar.MONTH) + 1)) + "."
										+ padTwoDigits("" + today.get(Calendar.YEAR));
						int p;
						String folder = "";
					
						if (fileStore == null)
							fileStore = FileConnectionManager.getFileSystem();
						// Walks outputFolder one level at a time and creates each missing level.
						// With "e:/Pics/App/", folder becomes "e:/", then "e:/Pics/", then
						// "e:/Pics/App/", and the loop stops when it equals outputFolder. A folder
						// without a trailing "/" makes indexOf return -1 and substring throw,
						// which the catch below logs.
						while (!folder.equals(outputFolder)) {
							p = outputFolder.indexOf("/", folder.length() + 1);
							folder = outputFolder.substring(0, p) + "/";
	
							fileStore.open(folder, Connector.READ_WRITE);
							if (!fileStore.exists()) {
								Translator.logMessage("folder created " + folder);
								fileStore.mkdir();
							}
							fileStore.close();
						}
						// The name is the folder, then the MIDlet-Name application property, "_",
						// the timestamp and ".gif".
						outputFile =
								outputFolder + HelloWorld.hw.getAppProperty("MIDlet-Name") +
								"_" +
								sdate + ".gif";
	
						// The GIF is encoded fully in memory first, so an encoder failure throws
						// before the target file is opened.
						ByteArrayOutputStream os =
								new ByteArrayOutputStream();
						GifEncoder encoder =
								new GifEncoder();
						encoder.start(os);
						encoder.addFrame(snapshotImage);
	
						encoder.finish();
						if (fileStore == null)
							fileStore = FileConnectionManager.getFileSystem();
						// Write
						fileStore.open(outputFile, Connector.READ_WRITE);
						// An existing file with the same name is deleted and created again, so its
						// old bytes are replaced rather than added to.
						if (fileStore.exists()) {
							fileStore.delete();
							fileStore.create();
						} else
							fileStore.create();
						OutputStream dos = fileStore.openOutput();
						dos.write(os.toByteArray());
						dos.close();
						fileStore.close();
					}
				} catch (Exception e) {
					Translator.logMessage("123 " + e.toString());
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			Translator.logMessage("12666 " + e.toString());
		}
		// Builds the form even when saving failed. Any exception here is logged, and the form is
		// shown with whatever items were appended so far.
		try {
			
			try {
				mainForm.append(this.snapshotImage);
				// Each resource line is read as "code name": text before the first space is the
				// code, and the trimmed rest is the shown name. For "en English", "English" is
				// listed and mapped to "en". A line with no space is skipped.
				String[] data = StringUtils.split(readResource("res/ocrlang.txt"),
						"\n");
				String[] names;
				Vector list = new Vector();
				int p;
				languageNames.clear();
				for (int i = 0; i < data.length; i++) {
					p = data[i].indexOf(" ");
					if (p != -1) {
						list.addElement(data[i].substring(p,
						data[i].length())
								.trim());
						languageNames.put(data[i].substring(p,
								data[i].length())
								.trim(),
								data[i].substring(0, p).trim());
					}
				}
				names = new String[list.size()];
				list.copyInto(names);
				list.removeAllElements();
				languageList = null;
				languageList =
					new ChoiceGroup(
					HelloWorld.hw.locale("Язык на изображении"), Choice.POPUP, names,
								null);
				mainForm.append(languageList);
			
				String[] keys = HelloWorld.hw.getSortedKeys();
				Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];

				for (int i = 0; i < flags.length; i++)
					try {
						flags[i] =
							HelloWorld.hw.loadimage("/countries/"
								+ ((String) HelloWorld.hw.getList().get(keys[i]))
									.toUpperCase() +
								".png");
					} catch (Exception e) {
					}

				// A multiple-choice list of ten text types; their order matters, because the saved
				// "***texttype" flags are matched to it by index.
				textTypeList = null;
				textTypeList =
					new ChoiceGroup(
						HelloWorld.hw.locale("Тип текста"),
						Choice.MULTIPLE,
						new String[] { "normal", "typewriter", "matrix", "index",
							"handprinted", "ocrA", "ocrB", "e13b", "cmc7",
							"gothic"}, null);
				Image helpIcon;
				try
				{helpIcon =
					HelloWorld.hw.loadLargeImage("/res/help.png");
				} catch (Exception e) {
					helpIcon =
						null;
				}
				// The help item uses okItem as its default command and HelloWorld.hw.fb as
				// listener. In this class, commandAction(ScreenCommand, Widget) toggles the help
				// text in outputArea.
				helpButton =
					 new IconTextItem(HelloWorld.hw.locale("Помощь") +
						"\n", helpIcon, 17,
							Item.HYPERLINK);
				helpButton.addCommand(okItem);
				helpButton.setDefaultCommand(okItem);
				mainForm.append(helpButton);
				helpButton.listener = HelloWorld.hw.fb;
				helpVisible = false;
				outputArea = new StringItem("", "");
				mainForm.append(outputArea);
				mainForm.append(textTypeList);
			
				// "***texttype" holds comma-separated flags matched by position, so
				// "true,false,true" selects the first and third types. "***cg123" holds one index
				// of the language list. A bad number or an index out of range throws, and the
				// catch leaves the defaults in place.
				try {
					if (TtsPlayer.hasRecord("***texttype")) {
						data = StringUtils.split(TtsPlayer.readRecord("***texttype"),
								",");
						boolean[] selection = new boolean[textTypeList.size()];
						for (int i = 0; i < data.length; i++)
							if (data[i].equals("true"))
								selection[i] = true;
						textTypeList.setSelectedFlags(selection);
					}
					if (TtsPlayer.hasRecord("***cg123")) {
						p = Integer.parseInt(TtsPlayer.readRecord("***cg123"));
						boolean[] selection = new boolean[languageList.size()];

						selection[p] = true;
						languageList.setSelectedFlags(selection);
					}
				} catch (Exception e) {}
				mainForm.addCommand(qrItem);
				mainForm.addCommand(recognizeItem);
				mainForm.setListener(HelloWorld.hw.fb);
			} catch (Exception ex) {
					Translator.logMessage("13 " + this.getClass().getName() + ":"
						+ ex.toString());
			}
			// Shown even when building the form failed part way; only an exception outside the
			// inner block leads to the error alert.
			HelloWorld.hw.setCurrent(mainForm);
		} catch (Exception ex) {
			Translator.logMessage("1445 " + ex.toString());
			HelloWorld.hw.alert("",
					HelloWorld.hw.locale("Произошла ошибка"),
					HelloWorld.hw.speechForm);
		}
	}

	/**
	 * Stores the command and its screen before starting a new ActionDispatchThread with this
	 * instance, so the work runs off the event thread and this call returns at once.
	 */
	public final void commandAction(final ScreenCommand c, final MenuScreen d) {
		this.selectedCommand = c;
		this.selectedScreen = d;
		try {
			new ActionDispatchThread(this).start();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the help item reacts. Each activation flips helpVisible, loading the localized
	 * res/types_ru.txt into outputArea or clearing it.
	 */
	public final void commandAction(ScreenCommand com, Widget wid) {
		if (helpButton == wid) {
			this.helpVisible = !this.helpVisible;
			if (this.helpVisible)
				outputArea.setText(HelloWorld.hw
						.locale(HelloWorld.hw.fb
								.readResource("res/types_ru.txt")));
			else
				outputArea.setText("");
		}
	}

	/**
	 * The player is stopped before it is closed and then dropped. videoControl is cleared even
	 * when no player existed, so takeSnapshot must not run after this without showCamera.
	 */
	public final void stopPlayer() {
		try {
			if (this.player != null) {
				this.player.stop();
				this.player.close();
				player = null;
			}
			videoControl= null;
		} catch (Exception ex) {
			Translator.logMessage(ex.toString());
		}

	}

	/**
	 * Unlike takeSnapshot, this always tries to write the GIF. Its name has no MIDlet name but
	 * ends with the image size, e.g. "_240x320". A failed save still builds the rest of the form;
	 * any other exception leaves it unbuilt, but the buttons below are still added and the form
	 * shown.
	 */
	public final void saveSnapshot(Image img) {

		initFolder();
		mainForm = null;
		mainForm =
				new ConsoleScreen("ABBYY OCR SDK");

		try {
			
			Calendar today = Calendar.getInstance();
			String sdate =
					padTwoDigits("" + today.get(Calendar.HOUR_OF_DAY)) + "."
							+ padTwoDigits("" + today.get(Calendar.MINUTE)) + "."
							+ padTwoDigits("" + today.get(Calendar.SECOND)) + "_"
							+ padTwoDigits("" + today.get(Calendar.DATE)) + "."
							+ padTwoDigits("" + (today.get(Calendar.MONTH) + 1)) + "."
							+ padTwoDigits("" + today.get(Calendar.YEAR)) + 
							"_" + img.getWidth() + "x" + img.getHeight();
		
			outputFile =
					outputFolder + sdate + ".gif";

			ByteArrayOutputStream os =
					new ByteArrayOutputStream();
			GifEncoder encoder =
					new GifEncoder();
			encoder.start(os);
			this.snapshotImage = img;
			encoder.addFrame(this.snapshotImage);

			encoder.finish();
			// The static handle is fetched again if it was never set; the same open,
			// delete-if-present, create, write order as takeSnapshot follows.
			if (fileStore == null)
				fileStore = FileConnectionManager.getFileSystem();
			// Write
			fileStore.open(outputFile, Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
				fileStore.create();
			} else
				fileStore.create();
			OutputStream dos = fileStore.openOutput();
			dos.write(os.toByteArray());
			dos.close();
			fileStore.close();
		} catch (Exception ex) {
		}
		try {
			
			mainForm.deleteAll();

			mainForm.append(this.snapshotImage);
			String[] data = StringUtils.split(readResource("res/ocrlang.txt"), "\n");
			Vector list = new Vector();
			int p;
			// The map is rebuilt if null so the clear and puts below cannot fail on it.
			if (languageNames == null)
				languageNames = new Hashtable();
			languageNames.clear();
			for (int i = 0; i < data.length; i++) {
				p = data[i].indexOf(" ");
				if (p != -1) {
					list.addElement(data[i].substring(p,
							data[i].length())
							.trim());
					languageNames.put(data[i].substring(p, data[i].length()).trim(),
							data[i].substring(0, p).trim());
				}
			}
			String[] names = new String[list.size()];
			list.copyInto(names);
			list.removeAllElements();
			languageList =
				new ChoiceGroup(HelloWorld.hw
						.locale("Язык на изображении"), Choice.POPUP,
						names,
						null);
			mainForm.append(languageList);
			String[] keys = HelloWorld.hw.getSortedKeys();
			Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];

			for (int i = 0; i < flags.length; i++)
				try {
					flags[i] =
						HelloWorld.hw.loadimage("/countries/"
							+ ((String) HelloWorld.hw.getList().get(keys[i]))
								.toUpperCase() +
							".png");
				} catch (Exception e) {
				}

			textTypeList =
					new ChoiceGroup(
							HelloWorld.hw.locale("Тип текста"),
							Choice.MULTIPLE,
							new String[] { "normal", "typewriter", "matrix", "index",
								"handprinted", "ocrA", "ocrB", "e13b", "cmc7",
								"gothic"
							}, null);
			Image helpIcon;
			try {
				helpIcon = Image.createImage("/res/help.png");
			}
				catch (Exception e) {
					helpIcon = null;

				}
			helpButton = new IconTextItem(HelloWorld.hw.locale("Помощь") +
					"\n", helpIcon, 17,
							Item.HYPERLINK);
			helpButton.addCommand(okItem);
			helpButton.setDefaultCommand(okItem);
			mainForm.append(helpButton);
			// Unlike takeSnapshot, this form's help item reports to this object, so the local
			// commandAction(ScreenCommand, Widget) handles the toggle.
			helpButton.listener = this;
			helpVisible = false;

			outputArea = new StringItem("", "");
			mainForm.append(outputArea);

			mainForm.append(textTypeList);
			if (TtsPlayer.hasRecord("***texttype")) {
				data = StringUtils.split(TtsPlayer.readRecord("***texttype"), ",");
				boolean[] selection = new boolean[textTypeList.size()];
				for (int i = 0; i < data.length; i++)
					if (data[i].equals("true"))
						selection[i] = true;
				textTypeList.setSelectedFlags(selection);
			}
			// A stored index beyond the list size throws here, which the outer catch swallows. The
			// commands below are still added.
			if (TtsPlayer.hasRecord("***cg123")) {
				p = Integer.parseInt(TtsPlayer.readRecord("***cg123"));
				boolean[] selection = new boolean[languageList.size()];
				selection[p] = true;
				languageList.setSelectedFlags(selection);
			}

		} catch (Exception ex) {
		}

		// This form gets recognize, back and cut commands and no QR command; commands go to
		// HelloWorld.hw.fb.
		mainForm.addCommand(recognizeItem);
		mainForm.addCommand(backItem);
		mainForm.addCommand(cutItem);
		mainForm.setListener(HelloWorld.hw.fb);
		HelloWorld.hw.setCurrent(mainForm);
	}

    /**
     * Writes an .amr file next to the .3gp, starting with the 6-byte "#!AMR\n" header. Returns
     * false only if the outer block throws. A parse
     * failure inside still returns true and leaves a header-only or shorter file.
     */
    public final boolean convertAmr(final String _3gp)
    {
        try// extractAMR
        {
            FileSystem outputFile = FileConnectionManager.getFileSystem();
            // Mode 3 equals Connector.READ_WRITE; the target is the same path with ".3gp" replaced
            // by ".amr".
            outputFile.open(StringUtils.replace(_3gp, ".3gp", ".amr"), 3);
            
            // An existing .amr is left untouched and the method still returns true, so a repeat
            // call does no work.
            if (!outputFile.exists())
            {
                outputFile.create();
                OutputStream amrOut = outputFile.openOutput();

                FileSource input = new FileSource(_3gp);

                try
                {
                    IsoFile isofile;
                    isofile = new IsoFile(input);

                    isofile.parse();

                    isofile.readMediaData();

                    amrOut.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});

                    BigEndianOutputStream outputStream = new BigEndianOutputStream(amrOut, true);

                    // The samples come as a Vector of Vectors of AmrFrame. Each frame is written
                    // in order after the header through a big-endian stream wrapping the file
                    // output.
                    Vector tableSamples = (Vector) isofile.getSamples(2);

                    for (int i = 0; i < tableSamples.size(); i++)
                    {
                        Vector frames = (Vector) tableSamples.elementAt(i);

                        for (int j = 0; j < frames.size(); j++)
                        {
                            AmrFrame frame = (AmrFrame) frames.elementAt(j);

                            frame.writeTo(outputStream);
                        }
                    }

                    outputStream.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    Translator.logMessage("extractAMR " + ex.toString());
                }
                amrOut.close();
                // A file shorter than the 6-byte header means parsing failed before anything was
                // written, so it is removed. A file holding only the header stays.
                if (outputFile.getSize() < 6)
                {
                    outputFile.delete();
                }
                
                input.close();
            }
            outputFile.close();
        }
        catch (Exception ex)
        {
            Translator.logMessage("convertAMR " + ex.toString());
            return false;
        }

        return true;
    }
	
    /**
     * Chooses an icon by kind in a fixed order: null path, known root, any "x:/" drive, folder
     * ending in "/", then file extension. A file with no usable icon gets fileIcon.
     */
    private Image getFileIcon(final String fileLocation) {
        if (fileLocation == null)
            return null;
        
    	Image icon = null;
        // Roots are matched before the ":/" test so listed drives like "c:/" get rootIcon while
        // other drives get driveIcon.
        if (rootPaths.containsKey(fileLocation.toLowerCase()))
            return this.rootIcon;
    	if (fileLocation.endsWith(":/"))
			return this.driveIcon;
		if (fileLocation.endsWith("/"))
			return this.folderIcon;
	    if (this.extensionIconCache==null)
	    	this.extensionIconCache = new Hashtable();
		String loc=fileLocation.toLowerCase();
		
		String ext = "";
		try{
			// Without a dot, lastIndexOf gives -1 and the whole lowercase name becomes the
			// extension. "readme" looks for "readme.png", and "Notes.TXT" looks for "txt.png".
			ext = loc.substring(loc.lastIndexOf('.')+1,loc.length());
		}catch(Exception e){}
		
		if(this.extensionIconCache.containsKey(ext)) {
			icon = (Image) this.extensionIconCache.get(ext);
		}
		else	{
			// The small icon is loaded first only to measure it. If iconSize is at least its
			// height, the large icon is loaded instead. A missing icon throws, is not cached, and
			// falls back to fileIcon.
			try	{
	            icon = Image.createImage("/fs/img_small/" + ext + ".png");
	            if (this.iconSize >= icon.getHeight())
	            	icon = HelloWorld.hw.loadimage("/fs/img_large/" + ext + ".png");
	            else  
	            	icon = HelloWorld.hw.loadimage("/fs/img_small/" + ext + ".png");
	            this.extensionIconCache.put(ext,icon);
           	}catch(Exception e){}
		}
		if (icon == null)
			icon = this.fileIcon;
    	return icon;
    	
    }
    

	public final void initFolder() {
		// A stored non-empty folder is used as is when it exists, or is made again when it does
		// not. An empty record falls through to the search below.
		if (TtsPlayer.hasRecord("***folder")
				&& !TtsPlayer.readRecord("***folder").equals("")
		) {
			this.outputFolder = TtsPlayer.readRecord("***folder");
			try {
				fileStore.open(this.outputFolder, Connector.READ_WRITE);
				if (!fileStore.exists() || !fileStore.isDirectory()) {
					fileStore.close();
					String folder = "";
					int p;
					// Same prefix walk as in takeSnapshot, with the same trailing-slash rule. A
					// stored folder made again by this walk is kept; only a failed walk goes on
					// below, which derives outputFolder again and overwrites the record.
					while (!folder.equals(outputFolder)) {
						p = outputFolder.indexOf("/", folder.length() + 1);
						folder = outputFolder.substring(0, p) + "/";

						fileStore.open(folder, Connector.READ_WRITE);
						if (!fileStore.exists()) {
							fileStore.mkdir();
						}
						fileStore.close();
					}
					return;
				}
				else {
					fileStore.close();
					return;
				}
			} catch (Exception e) {}
			
		}
		String localFolder;
		if (HelloWorld.reallyNull(localFolder = System.getProperty("com.siemens.mp.systemfolder.voicememo"))) {
			if(!HelloWorld.reallyNull(localFolder = System.getProperty("fileconn.dir.recordings"))) {
				if(localFolder.startsWith("file:///")) {
					localFolder = localFolder.substring("file:///".length(), localFolder.length());
				} 
				// тут экспериментируем с картой памяти
				String tmpRoot;
				if(!HelloWorld.reallyNull(tmpRoot=System.getProperty("fileconn.dir.memorycard"))) {
					tmpRoot = tmpRoot.substring("file:///".length(), tmpRoot.length());
					try {
						String tmpName = localFolder.substring(localFolder.indexOf('/')+1, localFolder.length());
						fileStore.open(tmpRoot + tmpName);
						if(fileStore.exists())
							localFolder = tmpRoot + tmpName;
						fileStore.close();
					}catch(Exception e){}
				}
			} else {
				localFolder = "";
			}
		} else {
			// For the vendor property, the part after the first "/" is tried on drive "4:/", and
			// used only when that folder exists.
			try{
				String tmpName = localFolder.substring(localFolder.indexOf('/')+1,localFolder.length());
				fileStore.open("4:/"+tmpName, Connector.READ);
				if(fileStore.exists())
					localFolder = "4:/"+tmpName;
				fileStore.close();
			}catch(Exception e){}
		}

        String result;
        // A trailing "/" is added so the MIDlet-Name subfolder can be appended directly.
        if(!HelloWorld.reallyNull(result = localFolder)) {
	        if(!result.endsWith("/"))
	            result = result + "/";
	    } else {
	    	result = "";
	    }
        
        // The application's own subfolder is created under the chosen base. A failure is
        // swallowed, and the path is still kept.
        if(!HelloWorld.reallyNull(result)) {
        	try{
                result = result + HelloWorld.hw.getAppProperty("MIDlet-Name")+"/";
                fileStore.open(result, Connector.READ_WRITE);
            	if (!fileStore.exists() || !fileStore.isDirectory())
            		fileStore.mkdir();
                fileStore.close();
        	}catch(Exception ee){}
        }
        // Save it
        outputFolder = result;
		// Stored even when empty; the next call then searches the device again.
		TtsPlayer.instance.writeRecord("***folder", this.outputFolder);
	}

	/**
	 * Names the recorded AMR after the current text and the recording file of VoiceRecorder. The
	 * folder name comes from the text field and the file name from its trimmed copy, each falling
	 * back to sourceText and cut to 32 characters. It returns without action when both sources are
	 * blank.
	 */
	private void saveAmrAudio() {
		try {
			String text = HelloWorld.hw.start.getString();
			String subj = text;
			if (subj.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				subj = HelloWorld.hw.sourceText;
			}
			if (subj.length() > 32) {
				subj = subj.substring(0, 32);
			}

			String msg = text.trim();
			if (msg.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				msg = HelloWorld.hw.sourceText;
			}
			if (msg.length() > 32) {
				msg = msg.substring(0, 32);
			}

			// ':' becomes '.', '/' becomes '_', line feeds become spaces and carriage returns are
			// dropped. "Time: 10/12" becomes "Time. 10_12".
			String toDir = StringUtils.replace(subj, ":", ".");
			toDir = StringUtils.replace(toDir, "/", "_");
			toDir = StringUtils.replace(toDir, "\n", " ");
			toDir = StringUtils.replace(toDir, "\r", "");
			String toFileName = StringUtils.replace(msg, ":", ".");
			toFileName = StringUtils.replace(toFileName, "/", "_");
			toFileName = StringUtils.replace(toFileName, "\n", " ");
			toFileName = StringUtils.replace(toFileName, "\r", "");
			// The per-text folder is created under outputFolder, but the rename below receives
			// only the bare name, so the recording is renamed, not moved there.
			fileStore.open(outputFolder + toDir + "/", Connector.READ_WRITE);
			if (!fileStore.exists() || !fileStore.isDirectory())
				fileStore.mkdir();
			fileStore.close();
			// Opens VoiceRecorder.instance.filePath, the recording to rename.
			fileStore.open(VoiceRecorder.instance.filePath, Connector.READ_WRITE);
			fileStore.rename(toFileName + ".amr");
			fileStore.close();
		} catch (Exception ex) {
		}

	}

	/**
	 * Writes the source text as UTF-8 to outputFolder/<folder>/<name>.txt. Naming and fallbacks
	 * match saveAmrAudio.
	 */
	private void saveTextFile() {
		try {
			String text = HelloWorld.hw.start.getString();
			String subj = text;
			if (subj.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				subj = HelloWorld.hw.sourceText;
			}
			if (subj.length() > 32) {
				subj = subj.substring(0, 32);
			}

			String msg = text.trim();
			if (msg.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				msg = HelloWorld.hw.sourceText;
			}
			if (msg.length() > 32) {
				msg = msg.substring(0, 32);
			}

			String toDir = StringUtils.replace(subj, ":", ".");
			toDir = StringUtils.replace(toDir, "/", "_");
			toDir = StringUtils.replace(toDir, "\n", " ");
			toDir = StringUtils.replace(toDir, "\r", "");
			String toFileName = StringUtils.replace(msg, ":", ".");
			toFileName = StringUtils.replace(toFileName, "/", "_");
			toFileName = StringUtils.replace(toFileName, "\n", " ");
			toFileName = StringUtils.replace(toFileName, "\r", "");
			fileStore.open(outputFolder + toDir + "/", Connector.READ_WRITE);
			if (!fileStore.exists() || !fileStore.isDirectory())
				fileStore.mkdir();
			fileStore.close();
			fileStore.open(outputFolder + toDir + "/" + toFileName + ".txt",
					Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
			}
			// Any previous file is deleted before create, so the new text replaces it.
			fileStore.create();
			OutputStream dos = fileStore.openOutput();
			if (HelloWorld.hw.start.getString().length() != 0)
				dos.write(HelloWorld.hw.start.getString().getBytes("UTF-8"));
			else
			{
				dos.write(HelloWorld.hw.sourceText.getBytes("UTF-8"));
			}
			dos.close();
			// An empty result is deleted so no zero-byte file remains.
			if (fileStore.getSize() < 1)
				fileStore.delete();
			fileStore.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Saves the audio buffered by TtsPlayer as an .mp3. The folder name comes from the source
	 * field and the file name from the destination field, each with sourceText as fallback.
	 */
	private void saveMp3File() {
		try {
			String subj = HelloWorld.hw.start.getString();
			if (subj.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				subj = HelloWorld.hw.sourceText;
			}
			if (subj.length() > 32) {
				subj = subj.substring(0, 32);
			}

			// The file name comes from the destination field, so source and translation make the
			// folder and file names.
			String msg = HelloWorld.hw.destination.getString().trim();
			if (msg.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				msg = HelloWorld.hw.sourceText;
			}
			if (msg.length() > 32) {
				msg = msg.substring(0, 32);
			}

			String toDir = StringUtils.replace(subj, ":", ".");
			toDir = StringUtils.replace(toDir, "/", "_");
			toDir = StringUtils.replace(toDir, "\n", " ");
			toDir = StringUtils.replace(toDir, "\r", "");
			String toFileName = StringUtils.replace(msg, ":", ".");
			toFileName = StringUtils.replace(toFileName, "/", "_");
			toFileName = StringUtils.replace(toFileName, "\n", " ");
			toFileName = StringUtils.replace(toFileName, "\r", "");
			fileStore.open(outputFolder + toDir + "/", Connector.READ_WRITE);
			if (!fileStore.exists() || !fileStore.isDirectory())
				fileStore.mkdir();
			fileStore.close();
			fileStore.open(outputFolder + toDir + "/" + toFileName + ".mp3",
					Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
			}
			fileStore.create();
			OutputStream dos = fileStore.openOutput();
			// Writes whatever audioBuffer holds now; an empty buffer leaves an empty file, since
			// no size check follows.
			dos.write(TtsPlayer.instance.audioBuffer.toByteArray());
			dos.close();
			fileStore.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Writes the destination text (or resultText when that field is empty) to a .txt file. It also
	 * writes a GIF that renders the same text at the current screen width; that GIF falls back to
	 * sourceText instead.
	 */
	private void saveTextAndImage() {
		try {
			String subj = HelloWorld.hw.start.getString();
			if (subj.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				subj = HelloWorld.hw.sourceText;
			}
			if (subj.length() > 32) {
				subj = subj.substring(0, 32);
			}

			String msg = HelloWorld.hw.destination.getString().trim();
			if (msg.length() == 0) {
				if (HelloWorld.hw.sourceText.trim().length() == 0) {
					return;
				}
				msg = HelloWorld.hw.sourceText;
			}
			if (msg.length() > 32) {
				msg = msg.substring(0, 32);
			}

			String toDir = StringUtils.replace(subj, ":", ".");
			toDir = StringUtils.replace(toDir, "/", "_");
			toDir = StringUtils.replace(toDir, "\n", " ");
			toDir = StringUtils.replace(toDir, "\r", "");
			String toFileName = StringUtils.replace(msg, ":", ".");
			toFileName = StringUtils.replace(toFileName, "/", "_");
			toFileName = StringUtils.replace(toFileName, "\n", " ");
			toFileName = StringUtils.replace(toFileName, "\r", "");
			fileStore.open(outputFolder + toDir + "/", Connector.READ_WRITE);
			if (!fileStore.exists() || !fileStore.isDirectory())
				fileStore.mkdir();
			fileStore.close();
			fileStore.open(outputFolder + toDir + "/" + toFileName + ".txt",
					Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
			}
			fileStore.create();
			OutputStream dos = fileStore.openOutput();
			// The text file falls back to resultText when the destination field is empty.
			if (HelloWorld.hw.destination.getString().length() != 0)
				dos.write(HelloWorld.hw.destination.getString().getBytes("UTF-8"));
			else
				dos.write(HelloWorld.hw.resultText.getBytes("UTF-8"));
			dos.close();
			fileStore.close();

			fileStore.open(outputFolder + toDir + "/" + toFileName + ".gif",
					Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
			}
			fileStore.create();
			dos = fileStore.openOutput();

			ByteArrayOutputStream os =
				new ByteArrayOutputStream();
			GifEncoder encoder =
				new GifEncoder();
			encoder.start(os);
			// The image is drawn by HelloWorld.hw.encode at the width of the screen now shown.
			if (HelloWorld.hw.destination.getString().length() != 0)
			{
				encoder.addFrame(HelloWorld.hw.encode(HelloWorld.hw.destination
						.getString(), HelloWorld.hw.display.getCurrent().getWidth()));
			}
			else
			{
				encoder.addFrame(HelloWorld.hw.encode(HelloWorld.hw.sourceText,
						HelloWorld.hw.display.getCurrent().getWidth()));
			}

			encoder.finish();
			dos.write(os.toByteArray());
			dos.close();
			if (fileStore.getSize() < 1)
				fileStore.delete();
			fileStore.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Pads only one-character strings with a leading zero: "7" becomes "07", while "12" and "123"
	 * are returned unchanged.
	 */
	private static String padTwoDigits(String str) {
		if (str.length() < 2) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Reads a bundled resource byte by byte, decodes it as UTF-8 and trims it. The leading "/"
	 * makes the name absolute within the application archive. A missing resource or any read
	 * failure returns "", so callers get an empty list rather than an exception.
	 */
	public final String readResource(final String fileName) {
		try {
			InputStream is =
					getClass().getResourceAsStream(
							"/" + fileName);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			int ch;

			do {
				ch = is.read();
				if (ch >= 0)
					text.write(ch);
			} while (ch >= 0);
			is.close();
			String result =
				StringUtils.decode(text.toByteArray(), "UTF-8").trim();
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

	}

	/**
	 * Treats null, "null", "\n", "0", "0.0" and whitespace-only strings as blank. Only the last
	 * test trims, so " 0" is not blank while "  " is.
	 */
	public static boolean isBlank(String s) {
		if (s == null) {
			return true;
		}
		try {
			if (s.equals("null"))
				return true;
		} catch (Exception e) {
		}
		try {
			if (s.equals("\n"))
				return true;
		} catch (Exception e) {
		}
		try {
			if (s.equals("0"))
				return true;
		} catch (Exception e) {
		}
		try {
			if (s.equals("0.0"))
				return true;
		} catch (Exception e) {
		}
		try {

			if (s.trim().length() == 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Builds the voice form for the file selected in fileList. Source language starts at the app
	 * language and target at "en", then the indices saved as "***from123" and "***to123" override
	 * them; a bad saved index is ignored. Commands go to HelloWorld.hw.fb.
	 */
	public final void run() {
		this.mainForm = null;
		this.mainForm = new ConsoleScreen("VoiceProcess");
		this.mainForm.addCommand(backItem);
		this.mainForm.addCommand(processItem);
		int p = this.fileList.getSelectedIndex();
		this.selectedFileName = (this.fileList.getString(p));
		String[] keys = HelloWorld.hw.getSortedKeys();
		Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];

		for (int i = 0; i < flags.length; i++)
			try {
				flags[i] =
						HelloWorld.hw.loadimage("/countries/"
								+ ((String) HelloWorld.hw.getList().get(keys[i]))
										.toUpperCase() +
										".png");
			} catch (Exception e) {
			}
		this.fromLanguageList =
				new ChoiceGroup(HelloWorld.hw.locale("С"),
						Choice.POPUP, keys, flags);
		
		// pos maps a language code to its index in the sorted keys that fill both lists.
		this.fromLanguageList
				.setSelected(HelloWorld.hw.pos(HelloWorld.hw.lang), true);
		
		this.toLanguageList =
				new ChoiceGroup(HelloWorld.hw.locale("На"),
						Choice.POPUP, keys, flags);
		
		this.toLanguageList.setSelected(HelloWorld.hw.pos("en"), true);
		try {

			// A stored index must be within the list; otherwise the array write throws and the
			// catch keeps the defaults.
			if (TtsPlayer.hasRecord("***from123")) {
				p = Integer.parseInt(TtsPlayer.readRecord("***from123"));
				boolean[] selection = new boolean[this.fromLanguageList.size()];
				selection[p] = true;
				this.fromLanguageList.setSelectedFlags(selection);
			}
			if (TtsPlayer.hasRecord("***to123")) {
				p = Integer.parseInt(TtsPlayer.readRecord("***to123"));
				boolean[] selection = new boolean[this.toLanguageList.size()];

				selection[p] = true;
				this.toLanguageList.setSelectedFlags(selection);
			}

		} catch (Exception e) {}
		this.mainForm.append(this.fromLanguageList);
		this.mainForm.append(this.toLanguageList);
		this.mainForm.addCommand(this.reverseTranslateItem);
		
		this.mainForm.setListener(HelloWorld.hw.fb);
		HelloWorld.hw.setCurrent(this.mainForm);
	}

	/**
	 * Reads outputFolder from the work-folder field on every selection. Selecting the alert screen
	 * resets browsing to the drive roots and shows the file list; any other screen shows the media
	 * menu.
	 */
	public final void handleSelection(MenuScreen screen) {
		this.outputFolder =
				HelloWorld.hw.workfolder.getString();
		this.lastSelected = screen;
		if (screen == HelloWorld.hw.alertScreen) {
			this.currentPath="/";
			changePath(this.currentPath);
			showFileList();
			HelloWorld.hw.setCurrent(fileList);
			return;
		} 
		else {
			HelloWorld.hw.setCurrent(mainScreen);
			return;
		}

	}

	/**
	 * Stops speech playback first so the audio device is free, then creates and realizes a player
	 * for the locator and asks it for a VideoControl. Any exception gives false, which showCamera
	 * uses to move to the next locator.
	 */
	private boolean initPlayer(String locator) {
		System.out.println(locator);
		try {
			TtsPlayer.instance.stopPlayback();
			player = Manager.createPlayer(locator);
			player.realize();
			videoControl = (VideoControl) player.getControl(
					"javax.microedition.media.control.VideoControl");
		}
		catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Finds a working camera locator, shows the preview canvas and starts the player. Any failure
	 * stops playback, logs, and returns to mainScreen with an alert.
	 */
	public final void showCamera() {
		try {
			// The first locator that works is stored as "image.encodings" and used directly on
			// later calls, without probing the list again.
			if (!TtsPlayer.hasRecord("image.encodings")) {
				Vector locators = new Vector();
				locators.addElement("capture://image");
				locators.addElement("capture://video");
				locators.addElement("capture://devcam0");
				String encodings = System.getProperty("video.snapshot.encodings");
				Translator.logMessage("encoding " + encodings);
				try {
					if (!isBlank(encodings)) {
						if (encodings.indexOf(" ") != -1) {
							String[] encodingList = StringUtils.split(encodings, " ");
							for (int i = 0; i < encodingList.length; i++) {
								Translator.logMessage("capture://image?" + encodingList[i]);
								Translator.logMessage("capture://video?" + encodingList[i]);
								Translator.logMessage(encodingList[i]);
								locators.addElement("capture://video?" + encodingList[i]);
								locators.addElement("capture://image?" + encodingList[i]);
								locators.addElement(encodingList[i]);
							}
						} else {
							locators.addElement("capture://image?" + encodings);
							locators.addElement("capture://video?" + encodings);
							locators.addElement(encodings);
							Translator.logMessage("capture://image?" + encodings);
							Translator.logMessage("capture://video?" + encodings);
							Translator.logMessage(encodings);
						}
					}
				} catch (Exception e) {
					Translator.logMessage("showCamera123() " + e.toString());
				}
				// try each locator until a player can be realized
				for (int i = 0; i < locators.size(); i++) {
					Translator.logMessage(i + "-" + (String) locators.elementAt(i));
					if (initPlayer((String) locators.elementAt(i))) {
						String locator = (String) locators.elementAt(i);
						Translator.logMessage(locator + "-OK");
						System.out.println(locator + "-OK");
						TtsPlayer.instance.writeRecord("image.encodings", locator);
						break;
					}
				}
			} else {
				initPlayer(TtsPlayer.readRecord("image.encodings"));
			}
			// Without a player no preview can run, so this jumps to the alert below.
			if (player == null) {
				throw new Exception("Player is null");
			}
			Translator.logMessage("Player OK");
			HelloWorld.hw.fb.lastSelected = HelloWorld.hw.fb.mainScreen;
			cameraCanvas = new VideoCanvas(this, videoControl);
			if (cameraCanvas == null) {
				throw new Exception("Canvas is null");
			}
			Translator.logMessage("Canvas OK");
			// The canvas is made current before start so the preview has a surface when frames
			// begin.
			HelloWorld.hw.display.setCurrent(cameraCanvas);
			player.start();
		} catch (Exception ex) {
			TtsPlayer.instance.stopPlayback();
			ex.printStackTrace();
			Translator.logMessage("showCamera() " + ex.toString());
			HelloWorld.hw.alert(HelloWorld.hw.locale(""),
					HelloWorld.hw.locale("Не удалось запустить камеру "),
					mainScreen);
		}
	}

	/**
	 * Rebuilds the file list on every call. Away from the root, it shows ".." and then the entries
	 * of currentPath; at "/" it shows the drive roots. Each entry gets its icon from getFileIcon.
	 * Errors are printed and leave the previous screen showing.
	 */
	private void showFileList()
        {
		try {
			fileList =
				new MainMenu("", Choice.IMPLICIT);

	        this.fileList.append(currentPath, null);
	        fileList.addCommand(this.upItem);
	        fileList.setListener(this);
	        // Clearing removes the currentPath entry just appended, so the list holds only the
	        // items added below.
	        fileList.clear();
            
            String[] aList;
            
            // The folder is opened only to list it and is closed before any icon lookup.
            if (!"/".equals(this.currentPath)) {
                    StringBuffer path = new StringBuffer();
                    path.append(this.currentPath);
                    
                    String str = path.toString();
                    System.out.println("path " + str);
            		fileStore.open(str, Connector.READ);
                    aList = fileStore.listEntries("*", true);        
                    fileList.append("..", null);
                    if (fileStore != null)	
                    	fileStore.close();
            }
            else aList = fileStore.listRoots();

            fileList.setTitle(this.currentPath);
            String fileName;
            
            for (int i = 0; i < aList.length; i++)
            {
                fileName = aList[i];
                fileList.append(fileName, getFileIcon(fileName));
            }
            HelloWorld.hw.setCurrent(this.fileList);
        } catch (Exception ex) {
        	ex.printStackTrace();
			System.out.println("create list " + ex.toString());
			HelloWorld.hw.print("create list " + ex.toString());
		}
    }
	
	/**
	 * Keeps currentPath ending in "/" as entries are picked. At the root the picked root replaces
	 * it, and ".." drops the last segment. Any other name is appended, so folder entries must end
	 * in "/".
	 */
	private void changePath(String fileName)
    {
        if (currentPath.equals("/"))
        {
            currentPath = fileName;
            return;
        }

        // For "c:/Docs/Work/", lastIndexOf from length-2 finds the "/" after Docs, giving
        // "c:/Docs/". For "c:/" it finds none, so the path returns to "/".
        if (fileName.equals(".."))
        {
            // Просто почикаем конечный слеш
            // Необходим для определения новой позиции для поиска
            int pos = currentPath.lastIndexOf('/', currentPath.length() - 2);

            if (pos == -1)
            {
                currentPath = "/";
                return;
            }

            currentPath = currentPath.substring(0, pos + 1);
        }
        else
            currentPath += fileName;
    }

	/**
	 * Same form as run, but with processTextItem as the action and this object as listener, so
	 * textToSpeech and translateTextFile later read its language lists.
	 */
	public final void showVideoProcess() {
		this.mainForm = null;
		mainForm =
				new ConsoleScreen("VideoProcess");
		mainForm.addCommand(backItem);
		mainForm.addCommand(processTextItem);
		int p = fileList.getSelectedIndex();
		selectedFileName = (fileList.getString(p));
		String[] keys = HelloWorld.hw.getSortedKeys();
		Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];

		for (int i = 0; i < flags.length; i++)
			try {
				flags[i] =
						HelloWorld.hw.loadimage("/countries/"
								+ ((String)HelloWorld.hw.getList().get(keys[i]))
										.toUpperCase() +
										".png");
			} catch (Exception e) {
			}
		fromLanguageList =
				new ChoiceGroup(HelloWorld.hw.locale("С"),
						Choice.POPUP, keys, flags);
		
		fromLanguageList
				.setSelected(HelloWorld.hw.pos(HelloWorld.hw.lang), true);
		
		toLanguageList =
				new ChoiceGroup(HelloWorld.hw.locale("На"),
						Choice.POPUP, keys, flags);
	
		toLanguageList.setSelected(HelloWorld.hw.pos("en"), true);

		try {

			if (TtsPlayer.hasRecord("***from123")) {
				p = Integer.parseInt(TtsPlayer.readRecord("***from123"));
				boolean[] selection = new boolean[fromLanguageList.size()];
				selection[p] = true;
				fromLanguageList.setSelectedFlags(selection);
			}
			if (TtsPlayer.hasRecord("***to123")) {
				p = Integer.parseInt(TtsPlayer.readRecord("***to123"));
				boolean[] selection = new boolean[toLanguageList.size()];

				selection[p] = true;
				toLanguageList.setSelectedFlags(selection);
			}

		} catch (Exception e) {}
		mainForm.append(fromLanguageList);
		mainForm.append(toLanguageList);
		mainForm.addCommand(this.reverseTranslateItem);
		
		// This form reports to this object, unlike the one built by run.
		mainForm.setListener(this);
		HelloWorld.hw.setCurrent(mainForm);
	}

	/**
	 * Runs the four saves only when HelloWorld.hw.dolog is set. initFolder goes first because each
	 * save appends to outputFolder.
	 */
	public final void runLoggedSteps() {

		if (HelloWorld.hw.dolog) {
			initFolder();
			processedCount = 0;
			saveTextFile();
			saveTextAndImage();
			saveAmrAudio();
			saveMp3File();
		}

	}

	/**
	 * The same sequence as runLoggedSteps without the logging check: text, text with image, AMR
	 * rename, then MP3.
	 */
	public final void runAllSteps() {

		initFolder();
		processedCount = 0;
		saveTextFile();
		saveTextAndImage();
		saveAmrAudio();
		saveMp3File();
	}

	/**
	 * Uploads a local document to the translation endpoint as multipart form data and returns the
	 * page text as plain text. It returns "" when the file is too large. Any exception returns its
	 * toString() as the result, so callers cannot tell an error from text by type.
	 */
	public final String translateFile(String fileName, String from, String to) {

		try {

			String address = "http://translate.googleusercontent.com/translate_f";
			InputStream input;
			ByteArrayOutputStream bos;
			byte[] buf;
			int bRead;
			int maxSize = 128;
			fileStore.open(fileName, Connector.READ_WRITE);

			long size = fileStore.getSize();

			// Rejects files of 2 MiB (2097152 bytes) or more, or of three quarters of free memory
			// or more. With 1 MiB free, the limit is 786432 bytes, so a 1.5 MiB file is refused.
			if (size >= 2097152L
					|| size >= Runtime.getRuntime().freeMemory() * 3l / 4l) {
				fileStore.close();
				HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"),
						HelloWorld.hw.locale("Слишком большой файл"), mainForm);
				return "";
			}
			input = fileStore.openInput();
			Translator.bytesReceived +=
					(int) fileStore.getSize();
			bos = new ByteArrayOutputStream();
			buf = new byte[maxSize];
			do {
				bRead = input.read(buf, 0, maxSize);

				if (bRead != -1) {
					bos.write(buf, 0, bRead);
				}

			} while (bRead != -1);
			bos.close();

			input.close();
			fileStore.close();
			byte[] data = bos.toByteArray();
			mainForm.append(HelloWorld.hw.locale("Файл успешно прочитан")
					+ "...\n");
			fileName = StringUtils.toLowerCase(fileName);
			String fileType;
			// The content type is chosen from the lowercase file name's ending; an unknown ending
			// is sent as application/octet-stream.
			if (fileName.endsWith(".ppt"))
				fileType = "application/vnd.ms-powerpoint";
			else if (fileName.endsWith(".pdf"))
				fileType = "application/pdf";
			else if (fileName.endsWith("doc"))
				fileType = "application/msword";
			else if (fileName.endsWith(".txt"))
				fileType = "text/plain";
			else if (fileName.endsWith(".rtf"))
				fileType = "application/rtf";
			else if (fileName.endsWith(".xls"))
				fileType = "application/vnd.ms-excel";
			else
				fileType = "application/octet-stream";

			// Source and target codes are sent under both the current and "old_" field names.
			Hashtable keyValues = new Hashtable();
			keyValues.put("old_sl",from);
			keyValues.put("old_tl",to);
			keyValues.put("sl",from);
			keyValues.put("tl",to);
			mainForm.append(HelloWorld.hw.locale("Отправка данных") + "....\n");

			// The upload name is the part from the last "/" on.
			MultipartUpload mu =
					new MultipartUpload(address, keyValues, "file", fileName
							.substring(fileName.lastIndexOf('/')),
							fileType, data);

			byte[] response = mu.send();

			mainForm.append(HelloWorld.hw.locale("Чтение ответа") + "...\n");

			String text = "";
			text = StringUtils.decode(response, "UTF-8");

			mainForm.append(HelloWorld.hw.locale("Обработка ответа") +
				"...\n");

            int index;
            String node = "";
            // keep only the content after the last <body> tag
            for(index = text.indexOf("<body>"); index != -1; index = text.indexOf("<body>")) {
                text = text.substring(
                		text.indexOf("<body>")+"<body>".length());
            }
            // Keeps the text up to "</body>"; the response must contain it, or substring throws
            // and the error string is returned.
            node = text.substring(0,text.indexOf("</body>"));
            // Cuts each script block, tag and content, from its opening to the next closing tag;
            // the style loop below does the same for style blocks.
            while((index = node.indexOf("<script"))!=-1) {
            	node = node.substring(0, 
            			node.indexOf("<script"))
            			+node.substring(
            	node.indexOf("</script>",
            			node.indexOf("<script"))+"</script>".length(), 
            	node.length());
            }
            while((index = node.indexOf("<style"))!=-1) {
            	node = node.substring(0, 
            			node.indexOf("<style"))
            			+node.substring(
            		node.indexOf("</style>",
            				node.indexOf("<style"))+"</style>".length(), 
            		node.length());
            }
            // Plain text comes from htmlToText once scripts and styles are gone.
            text = htmlToText(node);
			response = null;
			return text;

		} catch (Exception ex) {
			ex.printStackTrace();

			return ex.toString();
		}
	}
	/**
	 * Strips tags by reading the text between '>' marks. Blank or isBlank input comes back
	 * unchanged, and text after the last '>' is dropped. "Hi <b>there</b>" gives "Hi <b" then
	 * "there</b"; each is cut at its '<' to "Hi" and "there", and the result is "Hi there".
	 */
	private String htmlToText(String html)
	{
		
		if(isBlank(html)) return html;
		
		
		String newText = new String("");
		int index;
		
		String symbol = ">";
		// Each pass takes the piece up to the next '>' and then removes it from html, so the loop
		// ends when no '>' remains.
		while((index = html.indexOf(symbol)) !=-1) {
			index = html.indexOf(symbol);
			String node = html.substring(0, index).trim();
			// Searching from index 1 keeps a piece that starts with '<' whole, so it is recognized
			// below as a bare tag; text before an inner tag is kept.
			if(node.indexOf("<",symbol.length())!=-1) {
				node = node.substring(0,node.indexOf("<",symbol.length())).trim();
			}
			
			html = html.substring(index+symbol.length(), html.length());
			index = html.indexOf(symbol);
			// A tag with a style attribute adds one line break unless the text already ends in
			// one. Other pieces are kept only when they are not tags and isBlank rejects them, so
			// a lone "0" is dropped.
			if(node.trim().indexOf("style=")!=-1 && !newText.trim().endsWith("\n")) {
				newText += "\n";
			}
			else	if(!node.trim().startsWith("<") && !isBlank(node)) {
				newText += node+ " ";
			} 
		}
		// Repeated passes shrink any run of blank lines to single line breaks.
		while(newText.indexOf("\n\n") !=-1) {
			newText = StringUtils.replace(newText, "\n\n", "\n");
		}
		
		return newText.trim(); 
	}
	
	/**
	 * Fetches speech audio for one chunk and appends it to os. A null result is retried after
	 * one-second pauses, for 12 attempts in all (cycle 0 to 11). The chunk is then skipped without
	 * an error, so the output can lack parts.
	 */
	private void writeTextChunk(String text,String lang,OutputStream os) throws IOException {
		statusArea.setText("Next: " + text);
		int cycle = 0;
		byte[] buf;
		while (true) {
			// The status line shows the chunk now being fetched.
			buf =  TtsPlayer.instance.downloadSpeech(text,lang);
			if(buf!=null) {
				os.write(buf);
				System.gc();
				return;
			}
			if (cycle > 10)
				return;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			cycle++;
		}
		
	}
	/**
	 * Speaks the selected text file into an .mp3 beside it, using the language chosen in
	 * fromLanguageList. The file must pass the same size limit as translateFile. It is split into
	 * lines, and each line is sent in pieces to writeTextChunk. Leaving for the file list stops
	 * the loop early, and the partial output is kept.
	 */
	public final void textToSpeech() {

		try {
			String fileName = this.fileList.getString(
					this.fileList.getSelectedIndex());
			fileName = 
				this.currentPath + fileName;
			// The path is currentPath plus the selected entry, which relies on currentPath ending
			// in "/".
			this.fileStore.open(fileName, Connector.READ_WRITE);

			long size =this.fileStore.getSize();

			if (size >= 2097152L
					|| size >= Runtime.getRuntime().freeMemory() * 3l / 4l) {
				fileStore.close();
				HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"),
						HelloWorld.hw.locale("Слишком большой файл"), mainForm);
				return;
			}
			
			InputStream input = this.fileStore.openInput();
			Translator.bytesReceived +=
					(int)this.fileStore.getSize();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[128];
			int bRead;
			do {
				bRead = input.read(buf, 0, 128);

				if (bRead != -1) {
					bos.write(buf, 0, bRead);
				}

			} while (bRead != -1);
			bos.close();

			input.close();
			fileStore.close();
			byte[] data = bos.toByteArray();
			// Lines are split on "\n" only, so a "\r" before each break stays in the line until
			// trim removes it.
			this.textLines = StringUtils.split(StringUtils.decode(data, "UTF-8"), "\n");
			mainForm.append(HelloWorld.hw.locale("Файл успешно прочитан")
					+ "...\n");
			mainForm.addCommand(speakItem);
			
			// The extension (".txt" in any case) is replaced by ".mp3".
			String mp3Name = fileName.substring(0, fileName.length() - 4) + ".mp3";
			
			fileStore.open(mp3Name, Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
			}
			fileStore.create();
			OutputStream dos = fileStore.openOutput();

			// getList maps the shown language name to its code for the speech request; the chosen
			// index is saved so the next form starts on it.
			String lang = (String) HelloWorld.hw.getList().get(fromLanguageList.getItem(
					fromLanguageList.getSelectedIndex()));
			TtsPlayer.instance.writeRecord("***from123", "" + fromLanguageList.getSelectedIndex());
	        // The gauge's maximum is the line count, so its value tracks the line index.
	        this.progressBar = new GaugeItem("0%", false, 
	        		textLines.length, 0);
			statusArea = new StringItem("", "");
			mainForm.append(progressBar);
			mainForm.append(statusArea);
			statusArea.setText("");
			
			// long lines are split into sentences, long sentences into comma parts
			for (int i = 0; i < textLines.length 
					&& 
			HelloWorld.hw.display.getCurrent() != this.fileList; i++) {
				// Blank lines are skipped. A line under 1500 characters is sent whole with "\n". A
				// longer one is split on ". " and each sentence is sent with ". " added. A
				// sentence of 1500 or more is split on commas. A single comma part is not limited.
				if(!textLines[i].trim().equals("")) {
					if(textLines[i].trim().length()<1500) {
						writeTextChunk(textLines[i].trim()+"\n",lang, dos);
						textLines[i] = null;
					} else {
						String line = textLines[i].trim();
						String sentences[] = StringUtils.split(line,
								". ");
						for (int j = 0; j < sentences.length && HelloWorld.hw.display.getCurrent() != this.fileList; j++) {
							if (sentences[j].trim().equals(""))
								continue;
							if(sentences[j].trim().length()<1500) { 
								writeTextChunk(sentences[j].trim()+". ",lang, dos);
								sentences[j] = null;
								continue;
							}
							String sentence = sentences[j].trim();
							String[] parts = StringUtils.split(sentence,
									",");
							for (int k = 0; k < parts.length  && HelloWorld.hw.display.getCurrent() != this.fileList; k++) {
								if (!parts[k].trim().equals(""))
									writeTextChunk(parts[k].trim()+" ",lang, dos);
								parts[k] = null;
							}
							
						}
					}
				}
				// The title is i*100/length: line index 3 of 8 gives 37%. The last line is not
				// shown this way because "100%" is set after the loop.
				if(i<textLines.length-1) {
			        this.progressBar.setTitle(""+(i*100/textLines.length)+"%");
			        this.progressBar.setValue(i);
				}
			}
			textLines = null;
			dos.close();
			// Nothing was written when every chunk failed or was skipped, so the empty .mp3 is
			// removed.
			if (fileStore.getSize()==0)
				fileStore.delete();
			fileStore.close();
		    
		        this.progressBar.setTitle("100%");
		        statusArea.setText("Done!");
		        mainForm.addCommand(startItem);
		        mainForm.setListener(HelloWorld.hw.fb);
		        
			HelloWorld.hw.alert("", 
					HelloWorld.hw.locale("Файл успешно озвучен"), mainForm,0);
		        
		} catch (Exception ex) {
			Translator.logMessage("text2speech " + ex.toString());
			ex.printStackTrace();
			HelloWorld.hw.alert("",
					HelloWorld.hw.locale("Не удалось озвучить"), mainForm,0);
		}
	}
	
	/**
	 * Translates one chunk through Translator's static result and writes it as UTF-8. The retry
	 * count and the silent skip after 12 failed attempts match writeTextChunk.
	 */
	private void writeTranslatedChunk(String text,String from,String to,DataOutputStream os) throws IOException {
		statusArea.setText("Next: " + text);
		int cycle = 0;
		while (true) {
			Translator.translateText(text, from, to);
			if(Translator.translated!=null) {
				os.write(Translator.translated.getBytes("UTF-8"));
				System.gc();
				return;
			}
			if (cycle > 10)
				return;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			cycle++;
		}
		
	}
	/**
	 * Translates the selected text file line by line into a new UTF-8 file. The chunking, progress
	 * and early-stop rules are the same as textToSpeech, and both the source and target language
	 * indices are saved for the next form.
	 */
	public final void translateTextFile() {

		try {
			String fileName = this.fileList.getString(
					this.fileList.getSelectedIndex());
			fileName = 
				this.currentPath + fileName;
			this.fileStore.open(fileName, Connector.READ_WRITE);

			long size =this.fileStore.getSize();

			if (size >= 2097152L
					|| size >= Runtime.getRuntime().freeMemory() * 3l / 4l) {
				fileStore.close();
				HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"),
						HelloWorld.hw.locale("Слишком большой файл"), mainForm);
				return;
			}
			InputStream input = this.fileStore.openInput();
			Translator.bytesReceived +=
					(int)this.fileStore.getSize();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[128];
			int bRead;
			do {
				bRead = input.read(buf, 0, 128);

				if (bRead != -1) {
					bos.write(buf, 0, bRead);
				}

			} while (bRead != -1);
			bos.close();

			input.close();
			fileStore.close();
			byte[] data = bos.toByteArray();
			this.textLines = StringUtils.split(StringUtils.decode(data, "UTF-8"), "\n");
			mainForm.append(HelloWorld.hw.locale("Файл успешно прочитан")
					+ "...\n");
			mainForm.addCommand(HelloWorld.hw.translate);
			
			// Both language names are mapped to codes; the target code also makes the output
			// file's suffix.
			String fromLang = (String) HelloWorld.hw.getList().get(fromLanguageList.getItem(
					fromLanguageList.getSelectedIndex()));
			String toLang = (String) HelloWorld.hw.getList().get(toLanguageList.getItem(
					toLanguageList.getSelectedIndex()));
			// "notes.txt" (or "notes.TXT") translated to "de" is written as "notes_de.txt".
			String translationName = fileName.substring(0, fileName.length() - 4) + "_"+toLang+".txt";
			
			fileStore.open(translationName, Connector.READ_WRITE);
			if (fileStore.exists()) {
				fileStore.delete();
			}
			fileStore.create();
			DataOutputStream dos = fileStore.openDataOutput();

			
			// Both indices are saved so run and showVideoProcess restore them as the next
			// selection.
			TtsPlayer.instance.writeRecord("***from123", "" + fromLanguageList.getSelectedIndex());
			TtsPlayer.instance.writeRecord("***to123", "" + toLanguageList.getSelectedIndex());
	        this.progressBar = new GaugeItem("0%", false, 
	        		textLines.length, 0);
			statusArea = new StringItem("", "");
			mainForm.append(progressBar);
			mainForm.append(statusArea);
			statusArea.setText("");
			
			// long lines are split into sentences, long sentences into comma parts
			for (int i = 0; i < textLines.length 
					&& 
			HelloWorld.hw.display.getCurrent() != this.fileList; i++) {
				if(!textLines[i].trim().equals("")) {
					if(textLines[i].trim().length()<1500) {
						writeTranslatedChunk(textLines[i].trim()+"\n",fromLang,toLang, dos);
						textLines[i] = null;
					} else {
						String line = textLines[i].trim();
						String sentences[] = StringUtils.split(line,
								". ");
						for (int j = 0; j < sentences.length && HelloWorld.hw.display.getCurrent() != this.fileList; j++) {
							if (sentences[j].trim().equals(""))
								continue;
							if(sentences[j].trim().length()<1500) { 
								writeTranslatedChunk(sentences[j].trim()+". ",fromLang,toLang, dos);
								sentences[j] = null;
								continue;
							}
							String sentence = sentences[j].trim();
							String[] parts = StringUtils.split(sentence,
									",");
							for (int k = 0; k < parts.length  && HelloWorld.hw.display.getCurrent() != this.fileList; k++) {
								if (!parts[k].trim().equals(""))
									writeTranslatedChunk(parts[k].trim()+" ",fromLang,toLang, dos);
								parts[k] = null;
							}
							
						}
					}
				}
				if(i<textLines.length-1) {
			        this.progressBar.setTitle(""+(i*100/textLines.length)+"%");
			        this.progressBar.setValue(i);
				}
			}
			textLines = null;
			dos.close();
			if (fileStore.getSize()==0)
				fileStore.delete();
			fileStore.close();
			    
		        this.progressBar.setTitle("100%");
		        statusArea.setText("Done!");
		        mainForm.setListener(HelloWorld.hw.fb);
		        
			HelloWorld.hw.alert("", 
					HelloWorld.hw.locale("Файл успешно переведен"), mainForm,0);
		        
		} catch (Exception ex) {
			Translator.logMessage("text2text " + ex.toString());
			ex.printStackTrace();
			HelloWorld.hw.alert("",
					HelloWorld.hw.locale("Не удалось перевести"), mainForm,0);
		}
	}

	/**
	 * Waits for an OCR task to finish and reports the outcome in logArea. A task already finished
	 * at the first check gets no pause. Otherwise the status is fetched again every 2 seconds by
	 * task id.
	 */
	static void waitForTask(OcrScreen screen, OcrTask task, String fileName) throws Exception {
		// poll the OCR service until the task is no longer running
		for (; task.isRunning(); task = screen.ocrClient.getTaskStatus(task.taskId)) {
			Thread.sleep(2000L);
			screen.logArea.setText(HelloWorld.hw.locale("Ждем...") + "\n");
		}
		// Only "Completed" downloads the result to fileName. A 2-second pause after "Готово" keeps
		// the message visible before returning.
		if (task.status.equals("Completed")) {
			screen.logArea.setText(HelloWorld.hw.locale("Загрузка...") + "\n");
			screen.ocrClient.downloadResult(task, fileName);
			screen.logArea.setText(HelloWorld.hw.locale("Готово") + "\n");
			try {
				Thread.sleep(2000L);
				return;
			} catch (Exception e) {
				return;
			}
		}
		// A lack of credits gets its own message in logArea and an alert over mainForm.
		if (task.status.equals("NotEnoughCredits")) {
			screen.logArea.setText(HelloWorld.hw.locale("Не хватает кредитов для обработки документов. Пожалуйста, добавьте больше страниц на счет вашего приложения на")
					+ " ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)" + "\n");
			HelloWorld.hw.alert("OCR Error",
					HelloWorld.hw.locale("Не хватает кредитов для обработки документов. Пожалуйста, добавьте больше страниц на счет вашего приложения на")
					+ " ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)" + "\n", screen.mainForm);
			return;
		}
		// Any other final status is shown as a failure naming that status.
		screen.logArea.setText(HelloWorld.hw.locale("Task failed " + task.status) + "\n");
		HelloWorld.hw.alert("OCR Error",
				HelloWorld.hw.locale("Task failed " + task.status) + "\n", screen.mainForm);
	}

}

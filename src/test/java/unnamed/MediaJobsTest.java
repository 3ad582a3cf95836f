/*
 * Drives the media menu of the MIDlet in the emulator end to end, checking results both on screen
 * and in the host folder that backs drive c. The class setup starts the MIDlet once and writes the
 * input files, and the tests run in name order because they build on each other: b makes the work
 * folder, d deletes it and expects the snapshot to remake it, and e opens the GIF that d left
 * there. The helpers move through lists by calling the list's own command listener, use each file
 * list's title as its path, and poll in 100 ms steps with a bounded number of tries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The media menu of unnamed.HelloWorld (Обработка медиафайлов): file manager, camera, OCR, recordings, documents. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaJobsTest {

    /**
     * Host folder behind the emulator's root "c/"; the tests read and write the emulated files
     * through it directly.
     */
    static File c;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("unnamed.HelloWorld");
        // The main menu title has to be up before any later step touches the MIDlet's fields.
        Emulator.waitFor("Переводчик", 30);
        c = new File(Emulator.run, "home/.microemulator/filesystem/c");
        // the inputs, in a folder that the app has not listed yet (its file access caches listings)
        File media = new File(c, "media");
        media.mkdirs();
        // Files.copy without options fails when the target exists, so setup expects a run folder
        // without an earlier media folder.
        copy(new File("stubs/microphone.amr"), new File(media, "voice.amr"));
        // a video with the recording, looped once, as its AMR track (tracks under 2 kB are not extracted)
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
            "testsrc=size=176x144:rate=15", "-stream_loop", "1", "-i", "stubs/microphone.amr", "-shortest", "-c:v", "h263",
            "-c:a", "copy", new File(media, "clip.3gp").getPath()).inheritIO().start();
        // A nonzero exit means ffmpeg wrote no usable clip, and the video test would fail later
        // for an unclear reason.
        assertEquals(0, ffmpeg.waitFor());
        // The RTF body is "Good morning.", which h expects back as "Buenos días.".
        write(new File(media, "letter.rtf"), "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Good morning.\\par}");
        write(new File(media, "note.txt"), "Hello world.");
        // Only the AMR header and no audio frames, so j can expect recognition to fail.
        write(new File(media, "silence.amr"), "#!AMR\n");
    }

    static void copy(File from, File to) throws Exception {
        java.nio.file.Files.copy(from.toPath(), to.toPath());
    }

    static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Chooses the entry of the list on show, as the select key does (waits for it to be shown). */
    static void select(String entry) throws Exception {
        // The newline prefix makes the wait match the entry only where it starts a line of the
        // shown text, not inside the title.
        Emulator.waitFor("\n" + entry, 10);
        List l = (List) Emulator.current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(entry)) {
                l.setSelectedIndex(i, true);
                // getCommandListener is not public on Displayable, so reflection reaches it;
                // passing SELECT_COMMAND with the list does what the select key does.
                java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
                m.setAccessible(true);
                ((CommandListener) m.invoke(l, new Object[0])).commandAction(List.SELECT_COMMAND, l);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + Emulator.text(l));
    }

    /** Picks the language with this code in a language choice. */
    static void choose(ChoiceGroup g, String code) {
        for (int i = 0; i < g.size(); i++) {
            // The entry's shown name is mapped to its code through getLanguageCodes, so the match
            // does not depend on the names shown in the UI language.
            if (code.equals(HelloWorld.instance.getLanguageCodes().get(g.getString(i)))) {
                g.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no language " + code);
    }

    static void home() throws Exception {
        // Setting the main menu directly works from any screen, with no back commands to follow.
        HelloWorld.instance.display.setCurrent(HelloWorld.instance.mainMenu);
        Emulator.waitFor("Переводчик", 5);
    }

    static Displayable openMedia() throws Exception {
        home();
        // The third main menu entry is chosen by its own text, and the media menu is recognized by
        // its Камера entry.
        select(HelloWorld.instance.mainMenu.getString(2));
        return Emulator.waitFor("Камера", 10);
    }

    /** Opens the media menu's file manager at this folder (e.g. "c/media/"), going up to the roots first. */
    static void browse(String path) throws Exception {
        openMedia();
        select("Файлменеджер");
        waitForFileList();
        // "/" is the title of the roots list, so this goes up one level at a time until it reaches
        // it.
        while (!"/".equals(Emulator.current().getTitle())) {
            enter("..");
        }
        // "c/media/" splits into "c" and "media", because split drops the trailing empty string,
        // and each part is entered with "/" added back.
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i++) {
            enter(parts[i] + "/");
        }
        assertEquals(path, Emulator.current().getTitle());
    }

    static void waitForFileList() throws Exception {
        // Gives up after about 10 s without failing; the title checks in the callers catch a list
        // that never came up.
        for (int i = 0; i < 100 && Emulator.current() != HelloWorld.instance.folderManager.folderList; i++) {
            Thread.sleep(100);
        }
    }

    /** Chooses a folder entry of the file list and waits until the list shows that folder. */
    static void enter(String entry) throws Exception {
        waitForFileList();
        String at = Emulator.current().getTitle();
        // The expected title after the step: entering "work/" at "c/" gives "c/work/"; ".." at
        // "c/media/" cuts after the '/' found at index 1, giving "c/"; ".." at "c/" finds no '/'
        // and gives "", which becomes "/".
        String to = !entry.equals("..") ? (at.equals("/") ? "" : at) + entry
            : at.substring(0, at.lastIndexOf('/', at.length() - 2) + 1);
        to = to.length() == 0 ? "/" : to;
        select(entry);
        for (int i = 0; i < 100 && !to.equals(Emulator.current().getTitle()); i++) {
            Thread.sleep(100);
        }
        assertEquals(to, Emulator.current().getTitle());
    }

    @Test
    public void a_mediaMenuNeedsAWorkFolder() throws Exception {
        // The folder is kept aside and cleared so that the media entry shows the alert, then put
        // back before the menu is opened again.
        String folder = HelloWorld.instance.folderField.getString();
        HelloWorld.instance.folderField.setString("");
        home();
        select(HelloWorld.instance.mainMenu.getString(2));
        Displayable alert = Emulator.waitFor("Сначала установите рабочую папку", 10);
        // The alert is dismissed through the MIDlet's own command handler.
        HelloWorld.instance.commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert);
        HelloWorld.instance.folderField.setString(folder);
        Displayable menu = openMedia();
        assertTrue(Emulator.text(menu).indexOf("Файлменеджер") >= 0);
    }

    @Test
    public void b_workFolderPickedInSettings() throws Exception {
        new File(c, "work").mkdirs();
        home();
        // The fourth main menu entry is settings, known by its Папка Журнала field.
        select(HelloWorld.instance.mainMenu.getString(3));
        Emulator.waitFor("Папка Журнала", 10);
        Emulator.press("Файлменеджер");
        enter("c/");
        enter("work/");
        Emulator.press("Назад");
        Emulator.waitFor("Папка Журнала", 10);
        // Picking c/work/ adds the SKL-HelloWorld subfolder to the setting, and the host folder
        // shows that it is created as well.
        assertEquals("c/work/SKL-HelloWorld/", HelloWorld.instance.folderField.getString());
        assertTrue(new File(c, "work/SKL-HelloWorld").isDirectory());
    }

    @Test
    public void c_fileManagerBrowses() throws Exception {
        browse("c/media/");
        // the list takes its title before its entries
        Emulator.waitFor("voice.amr", 10);
        enter("..");
        // The parent c/ lists work/, which b created.
        Emulator.waitFor("work/", 10);
    }

    @Test
    public void d_cameraSnapshotToGif() throws Exception {
        // the work folder picked in settings has gone since: the snapshot makes it again
        assertTrue(new File(c, "work/SKL-HelloWorld").delete());
        openMedia();
        select("Камера");
        // The camera canvas needs up to 10 s before the snapshot command can be pressed.
        for (int i = 0; i < 100 && !(Emulator.current() instanceof com.fenlabex.VideoCanvas); i++) {
            Thread.sleep(100);
        }
        Emulator.press("Снять");
        Emulator.waitFor("Язык на изображении", 20);
        File[] gifs = new File(c, "work/SKL-HelloWorld").listFiles();
        // Exactly one file, since the folder was deleted and remade by this snapshot.
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName().endsWith(".gif"));
        assertEquals(320, javax.imageio.ImageIO.read(gifs[0]).getWidth());
        // The work folder is also kept in the record store under "***folder", so the snapshot
        // stores it again when it remakes the folder.
        assertEquals("c/work/SKL-HelloWorld/", TtsPlayer.readRecord("***folder"));
    }

    @Test
    public void e_imageOcrToTranslator() throws Exception {
        browse("c/work/SKL-HelloWorld/");
        List l = (List) Emulator.waitFor(".gif", 10);
        // The GIF is picked by its position in the list, which relies on d leaving a single GIF in
        // this folder.
        select(l.getString(1));
        Form f = (Form) Emulator.waitFor("Язык на изображении", 20);
        // This choose goes by the item's label prefix and the shown name, unlike the code-based
        // one used for the recordings.
        choose(f, "Язык на изображении", "Английский");
        Emulator.press("Обработать");
        Emulator.waitFor("Hello world", 60);
        assertTrue(HelloWorld.instance.inputField.getString().indexOf("Hello world.") >= 0);
    }

    @Test
    public void f_amrRecordingTranslated() throws Exception {
        browse("c/media/");
        select("voice.amr");
        Form f = (Form) Emulator.waitFor("VoiceProcess", 20);
        // The first choice group takes the spoken language and the second takes the target
        // language.
        choose((ChoiceGroup) f.get(0), "en");
        choose((ChoiceGroup) f.get(1), "es");
        Emulator.press("Обработать");
        File media = new File(c, "media");
        // The MP3 lies one folder down, in a folder named after the translated text, which
        // waitForFile searches.
        File mp3 = waitForFile(media, ".mp3");
        assertEquals("hello world", read(new File(media, "voice_en.txt")).trim());
        assertEquals("hola mundo", read(new File(media, "voice_es.txt")).trim().toLowerCase());
        assertEquals(new File(media, "hola Mundo"), mp3.getParentFile());
        assertTrue(mp3.length() > 1000);
    }

    @Test
    public void g_videoRecordingTranslated() throws Exception {
        browse("c/media/");
        select("clip.3gp");
        Form f = (Form) Emulator.waitFor("VideoProcess", 20);
        choose((ChoiceGroup) f.get(0), "en");
        choose((ChoiceGroup) f.get(1), "es");
        Emulator.press("Обработать");
        // Extracting, recognizing, translating and speaking the clip can take up to 60 s before
        // the player canvas shows.
        for (int i = 0; i < 600 && !(Emulator.current() instanceof VideoPlayerCanvas); i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.current() instanceof VideoPlayerCanvas);
        File media = new File(c, "media");
        File amr = new File(media, "clip.amr");
        // Decoding the extracted clip.amr into the null output makes ffmpeg exit 0 only if the
        // track is a readable AMR stream.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "fatal", "-f", "amr", "-i", amr.getPath(),
            "-f", "null", "-").inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Two "hello world"s, since setup looped the recording once into the clip.
        assertEquals("hello world hello world", read(new File(media, "clip_en.txt")).trim());
        assertTrue(read(new File(media, "clip_es.txt")).toLowerCase().startsWith("hola mund"));
        Emulator.press("Назад");
        // Back returns to the file list at the folder the clip came from.
        Emulator.waitFor("c/media/", 10);
    }

    @Test
    public void h_documentToTranslator() throws Exception {
        browse("c/media/");
        select("letter.rtf");
        Form f = (Form) Emulator.waitFor("GoogleTranslate", 20);
        choose((ChoiceGroup) f.get(0), "es");
        Emulator.press("В переводчик");
        for (int i = 0; i < 600 && Emulator.current() != HelloWorld.instance.translatorForm; i++) {
            Thread.sleep(100);
        }
        assertEquals("Buenos días.", HelloWorld.instance.inputField.getString());
    }

    @Test
    public void i_textFileTranslated() throws Exception {
        browse("c/media/");
        select("note.txt");
        Form f = (Form) Emulator.waitFor("GoogleTranslate", 20);
        choose((ChoiceGroup) f.get(0), "es");
        Emulator.press("В файлменеджер");
        // The output is named after the whole source name, so note.txt becomes note.txt_es.txt.
        File out = waitForFile(new File(c, "media"), ".txt_es.txt");
        assertEquals("hola mundo.", read(out).toLowerCase());
    }

    @Test
    public void j_unrecognizedRecordingAlerts() throws Exception {
        browse("c/media/");
        select("silence.amr");
        Form f = (Form) Emulator.waitFor("VoiceProcess", 20);
        choose((ChoiceGroup) f.get(0), "en");
        Emulator.press("Обработать");
        Emulator.waitFor("Не удалось распознать голос", 60);
        // The wait a second later checks that the alert is still showing and was not replaced.
        Thread.sleep(1000);
        assertTrue(Emulator.text(Emulator.current()).indexOf("Не удалось распознать голос") >= 0);
        // A failed recognition must leave no transcript behind.
        assertTrue(!new File(c, "media/silence_en.txt").exists());
    }

    /** Waits for a file whose name ends so, in this folder or one below it. */
    static File waitForFile(File dir, String end) throws Exception {
        // Up to 60 s, at most one folder level down, and an empty file is not returned, so one
        // that has only just been created is skipped.
        for (int i = 0; i < 600; i++) {
            File[] files = dir.listFiles();
            for (int j = 0; j < files.length; j++) {
                File[] inner = files[j].isDirectory() ? files[j].listFiles() : new File[] {files[j]};
                for (int k = 0; k < inner.length; k++) {
                    if (inner[k].getName().endsWith(end) && inner[k].length() > 0) {
                        return inner[k];
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + end + " in " + dir);
    }

    static void choose(Form f, String label, String entry) {
        for (int i = 0; i < f.size(); i++) {
            // Items without a label are skipped, and the first labeled item whose label starts
            // with the text must hold the entry.
            if (f.get(i).getLabel() != null && f.get(i).getLabel().startsWith(label)) {
                ChoiceGroup g = (ChoiceGroup) f.get(i);
                for (int j = 0; j < g.size(); j++) {
                    if (g.getString(j).equals(entry)) {
                        g.setSelectedIndex(j, true);
                        return;
                    }
                }
            }
        }
        // Reached when no matching item holds the entry, whether or not a matching label was
        // found.
        throw new AssertionError("no " + entry);
    }
}

/*
 * Drives the MIDlet's file jobs through the emulator and checks both the screens shown and the
 * files left in the emulated card's e/media folder. The setup writes the inputs, and the tests
 * then run in name order on a shared MIDlet. Most tests after a1 use hw, which only a1 sets after
 * restarting into full mode. Most tests reach a file through open, which walks the menu to the
 * file manager, and read results back through text and folder. Each wait is a poll of a screen, a
 * file or a field with a fixed bound.
 */
package com.fenlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import unnamed.MainMenu;

/**
 * The media jobs on files (text, document, picture OCR, QR and crop, AMR, 3GP video), the camera, and
 * the translation's QR image. Files open in full mode only, which a new install gets at random from the
 * app itself (TtsPlayer), else the free version's message: the MIDlet is started again until its own
 * roll refuses, then until it grants.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaFilesTest {

    /**
     * Set by a1 from the start that was granted full mode; later tests read its fb form and work
     * folder through it, so they need a1 to have run first.
     */
    static HelloWorld hw;
    /**
     * Host folder behind the phone's e:/media/, where the inputs are written and where each job's
     * output is looked for.
     */
    static File media;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("com.fenlabex.HelloWorld");
        // Lives under the emulator's run folder, so it maps the phone's e/media onto a host path;
        // mkdirs makes the tree on a fresh run.
        media = new File(Emulator.run, "home/.microemulator/filesystem/e/media");
        media.mkdirs();
        // Writes the inputs the tests open (pictures, recordings, documents, v.3gp); it must come
        // before the clip cut below, which reads v.3gp from this folder.
        Emulator.writeMediaInputs(media);
        // Plain UTF-8 text for a1, whose Spanish translation must contain "hola".
        Files.write(new File(media, "note.txt").toPath(), "Hello world.".getBytes("UTF-8"));
        // Same kind of file with an upper-case extension, used in a1 to check that outputs take
        // the base name and that the source is left as it was.
        Files.write(new File(media, "d.TXT").toPath(), "Good morning.".getBytes("UTF-8"));
        // a TIFF scan (the phone cannot show it), and a half-second clip with a long English text for its sound
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", "stubs/camera.png",
            new File(media, "scan.tif").getPath()).inheritIO().start().waitFor());
        // Copies the first half second of v.3gp without re-encoding (-c copy); each ffmpeg call
        // must exit with 0, else the setup fails before any test runs.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", new File(media, "v.3gp").getPath(), "-t", "0.5",
            "-c", "copy", new File(media, "w.3gp").getPath()).inheritIO().start().waitFor());
        // Named as the jobs name a clip's English transcript (as m_en.txt for m.amr), it gives
        // w.3gp a text long enough for f1 to scroll its translation.
        Files.write(new File(media, "w_en.txt").toPath(), ("Hello world. This is my first program. Today the weather is good and"
            + " the cat is sleeping on the sofa. Good morning to all my friends and to my family.").getBytes("UTF-8"));
        // Waits for the first start's menu before any test restarts the MIDlet.
        Jobs.menu();
    }

    @Test
    public void a0_theFreeVersionOnlyListsFiles() throws Exception {
        // Restarts until the app's own roll refuses full mode; opening a file must then give only
        // the free-version message.
        Emulator.restartUntil(false, Jobs::menu);
        open("note.txt");
        Emulator.waitForScreen("Недоступно в бесплатной версии", 5);
    }

    @Test
    public void a1_aTextFileIsSpokenAndTranslated() throws Exception {
        // Restarts until full mode is granted and keeps that MIDlet in hw for the later tests.
        hw = (HelloWorld) Emulator.restartUntil(true, Jobs::menu);
        open("note.txt");
        Emulator.waitForScreen("TextProcessor\n note.txt", 5);
        Emulator.command("Озвучить");
        // Speaking first asks for the text's language; the second Озвучить, with English picked,
        // writes the speech beside the file as note.mp3.
        Emulator.waitForScreen("Язык текста [", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Английский");
        Emulator.command("Озвучить");
        Emulator.waitForScreen("Файл успешно озвучен", 20);
        // A length over 1000 bytes rules out an empty or cut-short output; the same threshold is
        // used for every speech file checked here.
        assertTrue(new File(media, "note.mp3").length() > 1000);
        Emulator.command("OK");
        Emulator.waitForScreen("Done!", 5);
        Emulator.command("Назад");
        // Back returns to the listing of e/media/; choosing its selected row reopens note.txt, so
        // the listing must still have that row selected.
        Emulator.waitForScreen("e/media/", 5);
        Emulator.choose(((MainMenu) Emulator.current()).getSelectedIndex());
        Emulator.waitForScreen("TextProcessor\n note.txt", 5);
        Emulator.command("Перевести");
        // The target still shows English at this point, so Spanish is picked before translating.
        Emulator.waitForScreen("На [Английский]", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Английский");
        Emulator.select(hw.fb.toLanguageList);
        Emulator.pick("Испанский");
        Emulator.command("Перевести");
        File out = new File(media, "note_es.txt");
        // Polls up to 20 s (200 × 100 ms) by length, so a file that exists but is still empty
        // keeps the loop waiting.
        for (int i = 0; i < 200 && out.length() == 0; i++) {
            Thread.sleep(100);
        }
        // Lower-casing lets a capitalised "Hola" pass; the file's text is the failure message.
        assertTrue(text("note_es.txt"), text("note_es.txt").toLowerCase().indexOf("hola") >= 0);
        Emulator.waitForScreen("Файл успешно переведен", 20);
        Emulator.command("OK");
        Emulator.waitForScreen("TextProcessor", 5);
        // a name in capitals: the speech and the translation go beside the file, which stays
        open("d.TXT");
        Emulator.waitForScreen("TextProcessor\n d.TXT", 5);
        Emulator.command("Озвучить");
        Emulator.waitForScreen("Язык текста [", 5);
        // No language is picked this time: the choice made for note.txt is taken as it stands.
        Emulator.command("Озвучить");
        Emulator.waitForScreen("Файл успешно озвучен", 20);
        Emulator.command("OK");
        Emulator.waitForScreen("Done!", 5);
        // Запустить plays the new speech; the loop waits up to 5 s for the form's player to exist.
        Emulator.command("Запустить");
        for (int i = 0; i < 50 && OcrScreen.getPlayer(hw.fb) == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(OcrScreen.getPlayer(hw.fb) != null);
        open("d.TXT");
        Emulator.waitForScreen("TextProcessor\n d.TXT", 5);
        Emulator.command("Перевести");
        // The target is still Spanish from the note.txt translation, so it is confirmed as shown.
        Emulator.waitForScreen("На [Испанский]", 5);
        Emulator.command("Перевести");
        Emulator.waitForScreen("Файл успешно переведен", 20);
        // The source keeps its text, and the outputs take the base name without the capital
        // extension: d.TXT gives d.mp3 and d_es.txt.
        assertEquals("Good morning.", text("d.TXT"));
        assertTrue(new File(media, "d.mp3").length() > 1000);
        assertTrue(text("d_es.txt"), text("d_es.txt").indexOf("Buenos días.") >= 0);
        Emulator.command("OK");
        Emulator.waitForScreen("TextProcessor", 5);
    }

    /**
     * Under name order this runs after a1, because '_' sorts after the digits, so hw is already
     * set.
     */
    @Test
    public void a_aRussianDocumentGoesToTheTranslator() throws Exception {
        // Each document pairs by index with the Ukrainian sentence it should become; the saved
        // text keeps the full file name, so b.rtf gives b.rtf_uk.txt.
        String[] files = {"b.rtf", "c.pdf"}, ukrainian = {"Кішка спить на диване.", "Сьогодні хороша погода."};
        for (int i = 0; i < files.length; i++) {
            open(files[i]);
            Emulator.waitForScreen("DocTranslate", 5);
            Emulator.select(hw.fb.toLanguageList);
            Emulator.pick("Украинский");
            Emulator.command("В переводчик");
            // The trailing newline makes the input hold exactly this sentence and not a longer
            // text that starts with it; 30 s allows for reading the document and translating it.
            Emulator.waitForScreen("Введите текст: " + ukrainian[i] + "\n", 30);
            assertEquals(ukrainian[i], text(files[i] + "_uk.txt"));
        }
    }

    @Test
    public void b_aPictureIsRecognized() throws Exception {
        open("cam.png");
        // A picture opens the OCR form, where English is picked as the language to recognise.
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        Emulator.select(hw.fb.languageList);
        Emulator.pick("Английский");
        Emulator.command("Обработать");
        // The recognised lines, joined by a newline, land in the translator's input.
        Emulator.waitForScreen("Введите текст: Hello world.\nGood morning.", 30);
    }

    @Test
    public void c_aQrCodeIsReadIntoTheTranslator() throws Exception {
        open("qr.png");
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        Emulator.command("QR");
        // qr.png holds a code whose text goes into the translator input; cam.png then has no code,
        // and the Not QR message's OK returns to the OCR form.
        Emulator.waitForScreen("Введите текст: Good morning\n", 10);
        open("cam.png");
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        Emulator.command("QR");
        Emulator.waitForScreen("Not QR", 10);
        Emulator.command("OK");
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        // a picture the phone cannot show offers no QR (which read the last picture shown)
        open("scan.tif");
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        // A picture that cannot be shown opens the same form; its private command array, read by
        // reflection from MenuScreen, must not hold the QR command (indexOf gives -1).
        java.lang.reflect.Field commands = unnamed.MenuScreen.class.getDeclaredField("commands");
        commands.setAccessible(true);
        assertEquals(-1, java.util.Arrays.asList((Object[]) commands.get(Emulator.current())).indexOf(hw.fb.qrItem));
    }

    @Test
    public void d_aCropIsSavedAndOpensTheOcrForm() throws Exception {
        open("cam.png");
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        // Вырезать opens the crop view; the loop waits up to 5 s for it to become current.
        Emulator.command("Вырезать");
        for (int i = 0; i < 50 && !(Emulator.current() instanceof unnamed.ImagePreviewCanvas); i++) {
            Thread.sleep(100);
        }
        unnamed.ImagePreviewCanvas pad = (unnamed.ImagePreviewCanvas) Emulator.current();
        // Отметить fixes the first corner; twenty presses each of 6 and 8 then move the other
        // corner right and down, so the marked rectangle is not empty.
        Emulator.press("Отметить");
        for (int i = 0; i < 20; i++) {
            pad.keyPressed(Canvas.KEY_NUM6);
            pad.keyPressed(Canvas.KEY_NUM8);
        }
        // Half a second for the key moves to take effect before Вырезать cuts.
        Thread.sleep(500);
        Emulator.press("Вырезать");
        Emulator.waitForScreen("Язык на изображении", 5);
        // Exactly one crop is expected in the form's output folder, named with its size
        // (cam_120x80.gif would match) and starting with the GIF89a header.
        File[] gifs = folder(hw.fb.outputFolder).listFiles();
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName(), gifs[0].getName().matches(".*_[0-9]+x[0-9]+\\.gif"));
        assertEquals("GIF89a", new String(Files.readAllBytes(gifs[0].toPath()), 0, 6, "ISO-8859-1"));
        // Removed so the folder holds no crop afterwards.
        gifs[0].delete();
    }

    @Test
    public void e_aVoiceRecordingIsRecognizedTranslatedAndSpoken() throws Exception {
        // An AMR recording is recognised in the source language, translated and spoken, and the
        // job then returns to the listing; 30 s covers all three steps.
        open("m.amr");
        Emulator.waitForScreen("VoiceProcess", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Английский");
        Emulator.select(hw.fb.toLanguageList);
        Emulator.pick("Испанский");
        Emulator.command("Обработать");
        Emulator.waitForScreen("e/media/", 30);
        // Outputs take the recording's base name plus a language code: m_en.txt for what was
        // heard, m_es.txt and m_es.mp3 for the translation.
        assertEquals("hello world", text("m_en.txt"));
        assertEquals("hola Mundo", text("m_es.txt"));
        assertTrue(new File(media, "m_es.mp3").length() > 1000);
    }

    @Test
    public void f_aVideoIsShownWithItsTranslation() throws Exception {
        // speech that is not heard leaves no transcript, so that a later run tries again
        open("v.3gp");
        // Russian is picked first because the clip is recognised only in English below, so this
        // run must fail.
        Emulator.waitForScreen("VideoProcess", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Русский");
        Emulator.command("Обработать");
        Emulator.waitForScreen("Не удалось распознать голос", 30);
        // The failed run must leave no v_ru.txt, so a later run tries recognition again.
        assertFalse(new File(media, "v_ru.txt").exists());
        Emulator.command("OK");
        Emulator.waitForScreen("VideoProcess", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Английский");
        Emulator.command("Обработать");
        // Waits up to 30 s for recognition, translation and speech before the video screen shows;
        // if it does not show, the assertion message names the screen reached.
        for (int i = 0; i < 300 && !(Emulator.current() instanceof VideoScreen); i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.screen(Emulator.current()), Emulator.current() instanceof VideoScreen);
        // The sound taken from the clip is stored as v.amr and must start with the AMR file
        // header.
        assertEquals("#!AMR\n", new String(Files.readAllBytes(new File(media, "v.amr").toPath()), 0, 6, "ISO-8859-1"));
        assertEquals("hola Mundo", text("v_es.txt"));
        assertTrue(new File(media, "v_es.mp3").length() > 1000);
        // Play again: the close of the run before, coming late as on a phone, does not end the new one
        VideoScreen video = (VideoScreen) Emulator.current();
        // mainPlayer is private, so it is read by reflection.
        java.lang.reflect.Field player = VideoScreen.class.getDeclaredField("mainPlayer");
        player.setAccessible(true);
        // The loop below waits up to 10 s until a player exists and has started or already closed;
        // || binds looser than &&, so a null player always keeps it waiting.
        Player first = null;
        // the job shows the screen, then starts its player
        for (int i = 0; i < 100 && (first == null || first.getState() != Player.STARTED && first.getState() != Player.CLOSED); i++) {
            Thread.sleep(100);
            first = (Player) player.get(video);
        }
        // Играть makes a new player; a CLOSED event from the first player, sent afterwards, must
        // leave the new one STARTED.
        Emulator.press("Играть");
        video.playerUpdate(first, PlayerListener.CLOSED, null);
        assertEquals(Player.STARTED, ((Player) player.get(video)).getState());
        Emulator.press("Назад");
        Emulator.waitForScreen("e/media/", 5);
    }

    /**
     * Under name order this runs before f_, because '1' sorts before '_'.
     */
    @Test
    public void f1_aLongTranslationIsShownWholeAndMovedByKeysAndDrags() throws Exception {
        // w.3gp is shorter than a second, a clip without whole seconds: keys 4 and 6 (and drags) move the title
        open("w.3gp");
        Emulator.waitForScreen("VideoProcess", 5);
        // No language is picked: the English left as source by e_ is kept.
        Emulator.command("Обработать");
        for (int i = 0; i < 300 && !(Emulator.current() instanceof VideoScreen); i++) {
            Thread.sleep(100);
        }
        VideoScreen video = (VideoScreen) Emulator.current();
        // The translation must be over 100 characters and is first shown in full within 5 s.
        String whole = text("w_es.txt");
        assertTrue(whole, whole.length() > 100);
        Emulator.waitFor(whole, 5);
        // Twenty presses of key 6 move the title, so it then shows a shorter end of the same text.
        for (int i = 0; i < 20; i++) {
            video.keyPressed(Canvas.KEY_NUM6);
        }
        String moved = waitForShorterTitle(video, whole);
        // a drag to the right is key 6
        video.pointerPressed(video.getWidth() / 2, video.getHeight() / 2);
        video.pointerDragged(video.getWidth() / 2 + video.getWidth() / 5, video.getHeight() / 2);
        waitForShorterTitle(video, moved);
        Emulator.press("Назад");
        Emulator.waitForScreen("e/media/", 5);
    }

    /** Waits until the video's title shows a shorter end of the text than this. */
    private static String waitForShorterTitle(VideoScreen video, String text) throws Exception {
        // Polls up to 3 s (30 × 100 ms) for a title that is shorter than text and ends it: for
        // text "abcdef", "def" passes and "abc" does not. If none comes, the assertion shows the
        // last title.
        for (int i = 0; i < 30 && !(video.getTitle().length() < text.length() && text.endsWith(video.getTitle())); i++) {
            Thread.sleep(100);
        }
        assertTrue(video.getTitle(), video.getTitle().length() < text.length() && text.endsWith(video.getTitle()));
        // Returns that title so that a further move can be checked against it.
        return video.getTitle();
    }

    @Test
    public void g_aCameraSnapshotIsSavedAndOpensTheOcrForm() throws Exception {
        // Opens the camera from the menu; Снимок saves a snapshot and opens the OCR form.
        Jobs.camera(hw);
        Emulator.press("Снимок");
        Emulator.waitForScreen("ABBYY OCR SDK", 10);
        // The work folder must then hold only this snapshot, a GIF whose name starts with the
        // app's prefix.
        File[] gifs = folder(hw.workfolder.getString()).listFiles();
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName(), gifs[0].getName().startsWith("SKL-HelloWorld_") && gifs[0].getName().endsWith(".gif"));
        assertEquals("GIF89a", new String(Files.readAllBytes(gifs[0].toPath()), 0, 6, "ISO-8859-1"));
    }

    @Test
    public void h_aTranslationShowsItsQrCodeAndSavesItAsAGif() throws Exception {
        hw.setCurrent(hw.menu);
        Emulator.waitForScreen("Закрыть", 10);
        Emulator.choose(0);
        Emulator.waitForScreen("Введите текст", 10);
        // a translation of the text left by the jobs above shows the form again, over an open picker
        Emulator.command("Очистить");
        Thread.sleep(2000);
        Emulator.select(hw.fromList);
        Emulator.pick("Английский");
        Emulator.select(hw.toList);
        Emulator.pick("Испанский");
        Emulator.type(hw.start, "hello world");
        Emulator.waitForScreen("Результат: hola Mundo", 20);
        // The result's QR image is drawn after the text; the item's private image field is polled
        // for up to 10 s.
        java.lang.reflect.Field shown = unnamed.IconTextItem.class.getDeclaredField("image");
        shown.setAccessible(true);
        for (int i = 0; i < 100 && shown.get(hw.qrCodeItem) == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(shown.get(hw.qrCodeItem) != null);
        Emulator.command("Сохранить");
        Emulator.waitForScreen("Сохранено", 10);
        Emulator.command("OK");
        // Saving puts the QR under a folder named after the source text, in a file named after the
        // translation.
        File gif = new File(folder(hw.workfolder.getString()), "hello world/hola Mundo.gif");
        final BufferedImage image = ImageIO.read(gif);
        // Gives ZXing the GIF's luminance by taking each pixel's lowest byte, its blue channel, as
        // the grey level, which holds for a black-and-white code.
        LuminanceSource source = new LuminanceSource(image.getWidth(), image.getHeight()) {
            public byte[] getRow(int y, byte[] row) {
                // The row passed in is not reused: each call fills a fresh array as wide as the
                // image.
                row = new byte[getWidth()];
                for (int x = 0; x < row.length; x++) {
                    row[x] = (byte) (image.getRGB(x, y) & 0xFF);
                }
                return row;
            }

            public byte[] getMatrix() {
                // Rows are laid end to end, with row y starting at y times the width; for example,
                // row 3 of an image 100 pixels wide starts at offset 300.
                byte[] m = new byte[getWidth() * getHeight()];
                for (int y = 0; y < getHeight(); y++) {
                    System.arraycopy(getRow(y, null), 0, m, y * getWidth(), getWidth());
                }
                return m;
            }
        };
        // Decoding the saved code must give back the translation itself.
        assertEquals("hola Mundo", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    /** Opens the media menu's file manager at e:/media/ and chooses a file there. */
    private static void open(String name) throws Exception {
        // Starts from the main menu, so it works from whatever screen a test left; it reads the
        // app's static hw rather than this class's field, so a0 can use it before that field is
        // set.
        HelloWorld.hw.setCurrent(HelloWorld.hw.menu);
        Emulator.waitForScreen("Закрыть", 10);
        // Menu row 2 is media and row 0 there is the file manager; the two choices of row 1 then
        // pick e/ from the root and media/ past e/'s "..".
        Emulator.choose(2);
        Emulator.waitForScreen("Медиа\nФайлменеджер\nКамера", 5);
        Emulator.choose(0);
        Emulator.waitForScreen("/\nc/\ne/", 5);
        Emulator.choose(1);
        Emulator.waitForScreen("e/\n..\nmedia/", 5);
        Emulator.choose(1);
        MainMenu list = (MainMenu) Emulator.waitForScreen("e/media/\n..", 5);
        // The name must be in the listing, because the search from the top stops only on an exact
        // match.
        int row = 0;
        while (!name.equals(list.getString(row))) {
            row++;
        }
        Emulator.choose(row);
    }

    private static File folder(String path) {
        // Maps a phone path such as c/recordings/SKL-HelloWorld/ onto the host folder behind the
        // emulator's file system.
        return new File(Emulator.run, "home/.microemulator/filesystem/" + path);
    }

    private static String text(String name) throws Exception {
        // Reads a whole file from e/media as UTF-8.
        return new String(Files.readAllBytes(new File(media, name).toPath()), "UTF-8");
    }
}

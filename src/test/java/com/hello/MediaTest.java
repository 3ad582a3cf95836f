package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


/**
 * Job 15 of com.hello.HelloWorld: the media menu's file manager and camera. A new install runs in demo
 * mode, which at each start draws whether the file jobs are open (the "full version" alert) or refused
 * with the demo's message: the MIDlet starts again until its draw refuses, then until it opens them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaTest {

    /**
     * Replaced in a_ and b_ with what each restart returns, so later steps use the latest MIDlet.
     */
    static HelloWorld hw;
    static File docs;

    @BeforeClass
    public static void start() throws Exception {
        hw = Menu.open();
        docs = new File(Emulator.run, "home/.microemulator/filesystem/c/docs");
        docs.mkdirs();
        // a.txt has two lines so the translation can be checked line by line; d.TXT has an
        // upper-case extension for the naming case in b_.
        write("a.txt", "Good morning.\nHello world.\n".getBytes("UTF-8"));
        write("d.TXT", "Good morning.\n".getBytes("UTF-8"));
        Emulator.writeMediaInputs(docs);
    }

    @Test
    public void a_theDemoBrowsesTheFoldersButOpensNoFile() throws Exception {
        // false asks for a start whose draw refuses the file jobs, so the list can be browsed but
        // a.txt does not open.
        hw = (HelloWorld) Emulator.restartUntil(false, Menu::menu);
        toDocs();
        String list = Emulator.text(Emulator.current());
        // The list begins with the folder path and the parent entry, with a.txt before b.rtf,
        // which writeMediaInputs supplied.
        assertTrue(list, list.startsWith("c/docs/\n..\na.txt\nb.rtf"));
        Menu.select("..");
        Menu.await("recordings/", 5);
        Menu.select("docs/");
        Menu.await("v.3gp", 5);
        Menu.select("a.txt");
        Menu.await("Недоступно в бесплатной версии", 5);
    }

    @Test
    public void b_aTextFileIsSpokenAndTranslated() throws Exception {
        // true asks for a start whose draw opens the file jobs, which the following steps rely on.
        hw = (HelloWorld) Emulator.restartUntil(true, Menu::menu);
        toDocs();
        open("a.txt", "TextProcessor");
        Menu.press("Озвучить");
        Menu.await("Язык текста", 5);
        Menu.pick(hw.fb.fromLanguage, "Английский");
        Menu.press("Озвучить");
        Menu.await("Файл успешно озвучен", 30);
        // The speech is written as a.mp3 beside the source; more than 1000 bytes rules out an
        // empty or header-only file.
        assertTrue(new File(docs, "a.mp3").length() > 1000);
        Menu.dismiss();
        Menu.press("Запустить");
        Menu.press("Назад");
        open("a.txt", "TextProcessor");
        Menu.press("Перевести");
        Menu.await("На", 5);
        Menu.pick(hw.fb.fromLanguage, "Английский");
        Menu.pick(hw.fb.toLanguage, "Испанский");
        Menu.press("Перевести");
        Menu.await("Файл успешно переведен", 30);
        // each line goes to the translator alone, which trims it
        assertEquals("Buenos días.Hola Mundo.", text("a_es.txt"));
        Menu.dismiss();
        Menu.press("Назад");
        // a name in capitals: the speech and the translation go beside the file, which stays
        open("d.TXT", "TextProcessor");
        Menu.press("Озвучить");
        Menu.await("Язык текста", 5);
        Menu.press("Озвучить");
        Menu.await("Файл успешно озвучен", 30);
        Menu.dismiss();
        // Keeping the player held before Launch lets the loop see when Launch replaces it, polling
        // up to 50 times 100 ms apart.
        Object spoken = hw.fb.player;
        Menu.press("Запустить");
        for (int i = 0; i < 50 && hw.fb.player == spoken; i++) {
            Thread.sleep(100);
        }
        assertTrue(hw.fb.player != spoken);
        Menu.press("Назад");
        open("d.TXT", "TextProcessor");
        Menu.press("Перевести");
        Menu.await("На", 5);
        Menu.press("Перевести");
        Menu.await("Файл успешно переведен", 30);
        // d.TXT yields d.mp3 and d_es.txt, its base name with each job's own lower-case ending.
        assertEquals("Good morning.\n", text("d.TXT"));
        assertTrue(new File(docs, "d.mp3").length() > 1000);
        assertEquals("Buenos días.", text("d_es.txt"));
        Menu.dismiss();
        Menu.press("Назад");
    }

    @Test
    public void c_aRussianDocumentGoesToTheTranslator() throws Exception {
        // Each document is paired by index with the Ukrainian text it should give, checked both in
        // the translator's start field and in a file named after the whole source name, e.g.
        // b.rtf_uk.txt.
        String[] files = {"b.rtf", "c.pdf"}, ukrainian = {"Кішка спить на диване.", "Сьогодні хороша погода."};
        for (int i = 0; i < files.length; i++) {
            open(files[i], "DocTranslate");
            Menu.pick(hw.fb.toLanguage, "Украинский");
            Menu.press("В переводчик");
            Menu.await("Переводчик", 30);
            assertEquals(ukrainian[i], hw.start.getString());
            assertEquals(ukrainian[i], text(files[i] + "_uk.txt"));
            Menu.press("Назад");
            toDocs();
        }
    }

    @Test
    public void d_aPictureIsRecognizedReadAsQrAndCropped() throws Exception {
        open("cam.png", "ABBYY OCR SDK");
        // Confirming the help item brings up the text-type descriptions awaited next.
        Emulator.pressItem(hw.fb.helpItem, "OK");
        Menu.await("typewriter - текст пишущей машинки", 5);
        Menu.pick(hw.fb.languageChoice, "Английский");
        Menu.press("Обработать");
        Menu.await("Переводчик", 30);
        assertEquals("Hello world.\nGood morning.", hw.start.getString().trim());
        Menu.press("Назад");
        toDocs();
        open("qr.png", "ABBYY OCR SDK");
        Menu.press("QR");
        Menu.await("Переводчик", 10);
        assertEquals("Good morning", hw.start.getString());
        Menu.press("Назад");
        toDocs();
        // cam.png holds no QR code, so QR here ends in the error alert and then returns to the
        // form.
        open("cam.png", "ABBYY OCR SDK");
        Menu.press("QR");
        Menu.await("Not QR", 10);
        Menu.dismiss();
        Menu.await("ABBYY OCR SDK", 5);
        Menu.press("Вырезать");
        // The crop pad is matched by the text "null" and cast to CursorPad so keys can be sent to
        // it directly.
        CursorPad pad = (CursorPad) Menu.await("null", 5);
        Menu.press("Отметить");
        // After Mark, twenty presses each of keys 6 and 8 span the selection before the second
        // Cut.
        for (int i = 0; i < 20; i++) {
            pad.keyPressed(Canvas.KEY_NUM6);
            pad.keyPressed(Canvas.KEY_NUM8);
        }
        Thread.sleep(500);
        Menu.press("Вырезать");
        Menu.await("Язык на изображении", 5);
        // The cut is saved under the folder that fb.baseFolder names; exactly one GIF named with
        // _WIDTHxHEIGHT must be there, and it is deleted so the next cut is counted alone.
        File[] gifs = new File(hw.fb.baseFolder.length() > 0 ? new File(Emulator.run, "home/.microemulator/filesystem/" + hw.fb.baseFolder).getPath() : "").listFiles();
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName(), gifs[0].getName().matches(".*_[0-9]+x[0-9]+\\.gif"));
        gifs[0].delete();
        // a cut whose left edge equals its width
        Menu.press("Вырезать");
        pad = (CursorPad) Menu.await("null", 5);
        // Press at (4,2) and drag to (7,4) give the _4x3 cut checked below, counting both end
        // pixels: 7-4+1 = 4 wide, 4-2+1 = 3 high.
        pad.pointerPressed(4, 2);
        pad.pointerDragged(7, 4);
        Thread.sleep(500);
        Menu.press("Вырезать");
        // Waiting for the pad to leave the screen makes sure the cut is saved before the folder is
        // listed.
        for (int i = 0; i < 50 && Emulator.current() == pad; i++) {
            Thread.sleep(100);
        }
        // Lists the same folder again through the first cut's parent.
        gifs = gifs[0].getParentFile().listFiles();
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName(), gifs[0].getName().endsWith("_4x3.gif"));
        gifs[0].delete();
        Menu.press("Назад");
        Menu.await("Камера", 5);
        hw.setCurrent(hw.menu);
        // a picture the phone cannot show (a TIFF scan) offers no QR (which read the last picture shown)
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", "stubs/camera.png",
            new File(docs, "scan.tif").getPath()).inheritIO().start().waitFor());
        toDocs();
        open("scan.tif", "ABBYY OCR SDK");
        // The form's commands are read through Displayable.getCommands by reflection to check that
        // no QR command was added for scan.tif.
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertFalse(((java.util.Vector) commands.invoke(Emulator.current())).contains(hw.fb.qrCommand));
        Menu.press("Назад");
    }

    @Test
    public void e_aVoiceRecordingIsRecognizedTranslatedAndSpoken() throws Exception {
        // Results go beside the recording: m_en.txt with the recognized text, m_es.txt with its
        // translation and m_es.mp3 with the translation spoken; the list (shown by v.3gp) comes
        // back when done.
        open("m.amr", "VoiceProcess");
        Menu.pick(hw.fb.fromLanguage, "Английский");
        Menu.pick(hw.fb.toLanguage, "Испанский");
        Menu.press("Обработать");
        Menu.await("v.3gp", 30);
        assertEquals("hello world", text("m_en.txt"));
        assertEquals("hola Mundo", text("m_es.txt"));
        assertTrue(new File(docs, "m_es.mp3").length() > 1000);
    }

    @Test
    public void f_aVideoIsShownWithItsTranslation() throws Exception {
        open("v.3gp", "VideoProcess");
        Menu.press("Обработать");
        // Polls up to 300 times (30 s) for the video screen.
        for (int i = 0; i < 300 && !(Emulator.current() instanceof VideoCanvas); i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.current() instanceof VideoCanvas);
        byte[] amr = Files.readAllBytes(new File(docs, "v.amr").toPath());
        // v.amr must begin with the six-byte AMR header.
        assertEquals("#!AMR\n", new String(amr, 0, 6, "ISO-8859-1"));
        assertEquals("hola Mundo", text("v_es.txt"));
        assertTrue(new File(docs, "v_es.mp3").length() > 1000);
        // Play again: the close of the run before, coming late as on a phone, does not end the new one
        VideoCanvas canvas = (VideoCanvas) Emulator.current();
        Player first = null;
        // the job shows the canvas, then starts its player
        for (int i = 0; i < 100 && (first == null || first.getState() != Player.STARTED && first.getState() != Player.CLOSED); i++) {
            Thread.sleep(100);
            first = (Player) field(canvas, "player");
        }
        Menu.press("Играть");
        // Delivering the old player's CLOSED event after Play stands for the late close; the
        // assert reads the player now in the field.
        canvas.playerUpdate(first, PlayerListener.CLOSED, null);
        assertEquals(Player.STARTED, ((Player) field(canvas, "player")).getState());
        // a drag is measured from where the touch began: to the right is key 6
        canvas.pointerPressed(canvas.getWidth() / 2, canvas.getHeight() / 2);
        // E.g. on a 240-pixel width the press is at x 120 and the drag ends at 120 + 24 + 2 = 146,
        // 26 pixels right; the key it gives is read from pendingKey.
        canvas.pointerDragged(canvas.getWidth() / 2 + canvas.getWidth() / 10 + 2, canvas.getHeight() / 2);
        assertEquals(new Integer(Canvas.KEY_NUM6), field(canvas, "pendingKey"));
        Menu.press("Назад");
    }

    @Test
    public void f_bSpeechNotHeardIsNotKeptAndALongTranslationIsShownWhole() throws Exception {
        open("v.3gp", "VideoProcess");
        // With Russian chosen recognition fails, and the step checks that no v_ru.txt is kept.
        Menu.pick(hw.fb.fromLanguage, "Русский");
        Menu.press("Обработать");
        Menu.await("Не удалось распознать голос", 30);
        assertFalse(new File(docs, "v_ru.txt").exists());
        Menu.dismiss();
        Menu.await("VideoProcess", 5);
        Menu.press("Назад");
        Menu.await("Камера", 5);
        hw.setCurrent(hw.menu);
        // shorter than a second, a clip without whole seconds: keys 4 and 6 move the title
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-i", new File(docs, "v.3gp").getPath(), "-t", "0.5",
            "-c", "copy", new File(docs, "w.3gp").getPath()).inheritIO().start().waitFor());
        // A five-sentence w_en.txt beside the clip supplies the long text for this case.
        write("w_en.txt", ("Good morning. Hello world. The cat sleeps on the sofa. Today the weather is good. "
            + "This is my first program.").getBytes("UTF-8"));
        toDocs();
        open("w.3gp", "VideoProcess");
        Menu.pick(hw.fb.fromLanguage, "Английский");
        Menu.press("Обработать");
        for (int i = 0; i < 600 && !(Emulator.current() instanceof VideoCanvas); i++) {
            Thread.sleep(100);
        }
        // The title field must hold the whole of w_es.txt.
        assertEquals(text("w_es.txt"), field(Emulator.current(), "titleStr"));
        VideoCanvas canvas = (VideoCanvas) Emulator.current();
        // Twenty presses of key 6 move the title; the wait then accepts any shorter title that is
        // a tail of w_es.txt, polling up to 30 times.
        for (int i = 0; i < 20; i++) {
            canvas.keyPressed(Canvas.KEY_NUM6);
        }
        for (int i = 0; i < 30 && !(canvas.getTitle().length() < text("w_es.txt").length() && text("w_es.txt").endsWith(canvas.getTitle())); i++) {
            Thread.sleep(100);
        }
        assertTrue(canvas.getTitle(), canvas.getTitle().length() < text("w_es.txt").length() && text("w_es.txt").endsWith(canvas.getTitle()));
        Menu.press("Назад");
    }

    @Test
    public void g_aCameraSnapshotIsSavedAndOpensTheOcrForm() throws Exception {
        // f_b ended with Back, so the menu is set directly before going to the camera.
        hw.setCurrent(hw.menu);
        Menu.await("Меню", 5);
        Menu.select("Обработка медиафайлов");
        Menu.await("Камера", 5);
        Menu.select("Камера");
        for (int i = 0; i < 50 && !(Emulator.current() instanceof CameraCanvas); i++) {
            Thread.sleep(100);
        }
        Menu.press("Снимок");
        Menu.await("Язык на изображении", 10);
        // The snapshot goes to the folder named by workfolder, which must then hold exactly one
        // file: an SKL-HelloWorld_ GIF starting with the GIF89a signature.
        File[] gifs = new File(Emulator.run, "home/.microemulator/filesystem/" + hw.workfolder.getString()).listFiles();
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].getName().startsWith("SKL-HelloWorld_") && gifs[0].getName().endsWith(".gif"));
        assertEquals("GIF89a", new String(Files.readAllBytes(gifs[0].toPath()), 0, 6, "ISO-8859-1"));
    }

    /** Chooses a file in the list and waits for its form. */
    private static void open(String name, String form) throws Exception {
        // Polls up to 10 s for the list titled c/docs/, so the name is chosen from the docs list
        // and not another screen.
        for (int i = 0; i < 100 && !"c/docs/".equals(Emulator.current().getTitle()); i++) {
            Thread.sleep(100);
        }
        Menu.select(name);
        Menu.await(form, 5);
    }

    /**
     * Walks from the main menu through the media menu and the file manager's roots into c/docs;
     * each await waits for an entry of the next screen, and v.3gp shows the docs listing has
     * loaded.
     */
    private static void toDocs() throws Exception {
        Menu.await("Меню", 5);
        Menu.select("Обработка медиафайлов");
        Menu.await("Камера", 5);
        Menu.select("Файлменеджер");
        Menu.await("e/", 5);
        Menu.select("c/");
        Menu.await("docs/", 5);
        Menu.select("docs/");
        Menu.await("v.3gp", 5);
    }

    /**
     * Reads a docs file as UTF-8; a missing file throws.
     */
    private static String text(String name) throws Exception {
        return new String(Files.readAllBytes(new File(docs, name).toPath()), "UTF-8");
    }

    /**
     * Looks only at fields declared by the object's own class, not its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Overwrites any file of that name already in docs.
     */
    private static void write(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(docs, name));
        out.write(data);
        out.close();
    }
}

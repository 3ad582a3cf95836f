/*
 * Drives one HelloWorld MIDlet through a fixed sequence of user jobs in the emulator, from the
 * first-run screens to saving files. Each test starts from the screen and state the one before it
 * left, so NAME_ASCENDING with the jobNN prefixes is what keeps the order, and a renamed or
 * reordered test can break the ones after it. The shared helpers wrap the emulator's presses and
 * waits so that the demo's ad banner is closed first. They also poll the app's own fields
 * (destination text, translating flag, last alert) every 100 ms, and turn screen images or GIF
 * files back into text with a QR decoder. A message listener collects every emulator message text
 * into opened, which waitForOpened searches.
 */
package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import unnamed.TtsPlayer;

/**
 * The translator's jobs of com.hello.HelloWorld, from one start on a new install: the first-run
 * demo and language choice, the loading form, then translate, history, swap and clear, speak,
 * voice translation, pronunciation check, usage examples, SMS and save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TranslatorJobsTest {

    /**
     * The running MIDlet, read from HelloWorld.hw once the emulator has started it; every helper
     * reaches screens and fields through it.
     */
    static HelloWorld app;
    /** The URLs the MIDlet asked the emulator to open (platformRequest). */
    static final Vector opened = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        // Registered before the MIDlet starts, so messages from startup are kept as well; it
        // stores every message text, not only URL requests, so waitForOpened matches by substring.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                opened.addElement(text);
            }
        });
        // Emulator.start polls for up to 30 s until a screen is on show, and only then is hw read.
        Emulator.start("com.hello.HelloWorld");
        app = HelloWorld.hw;
    }

    @Test
    public void job01FirstRunDemoThenLanguage() throws Exception {
        // The first-run screens come in this order: the demo notice, the menu tour that Skip
        // leaves, then the language chooser. Continue is pressed without picking a language, so
        // the record check expects the chooser's own selection to be ru.
        Emulator.waitFor("Wait a few minutes", 30);
        Emulator.press("Next");
        Emulator.waitFor("Select a menu item", 10);
        Emulator.press("Skip");
        Emulator.waitFor("Choose your language", 10);
        Emulator.press("Continue");
        // The wait is up to 60 s because the menu follows the loading form.
        Emulator.waitFor("Меню", 60);
        assertEquals("ru", TtsPlayer.readRecord("lang"));
    }

    @Test
    public void job02LoadingFormReachesTheMenu() throws Exception {
        // Read after job01 has reached the menu. The loading form must list the ru localization
        // and no startapp line, and progress must be past 30.
        String loading = Emulator.text(app.loadingForm);
        assertTrue(loading, loading.indexOf("Loading localization 'ru'") >= 0 && loading.indexOf("startapp") < 0);
        assertTrue(loading, app.progress > 30);
        // The local waitFor closes an ad banner over the menu before matching.
        String menu = Emulator.text(waitFor("Меню", 10));
        assertTrue(menu, menu.indexOf("Переводчик") >= 0 && menu.indexOf("Купить полную версию") >= 0);
    }

    @Test
    public void job03KeypadTypingGoesOnAfterATranslation() throws Exception {
        openTranslator();
        // Item.hasFocus is reached by reflection with setAccessible, to learn whether the start
        // field holds the keypad's focus.
        java.lang.reflect.Method hasFocus = Item.class.getDeclaredMethod("hasFocus");
        hasFocus.setAccessible(true);
        // Presses DOWN up to 20 times, 300 ms apart, until the start field has the focus;
        // otherwise the letter keys would go to another item.
        for (int i = 0; i < 20 && !((Boolean) hasFocus.invoke(app.start)).booleanValue(); i++) {
            key(ButtonName.DOWN, '\0');
            Thread.sleep(300);
        }
        // With a null name, key finds the button by the character it gives in the current input
        // mode.
        key(null, 'h');
        // the interactive translation sets the form on show again when it ends
        waitForTranslation("h");
        // The pause lets the form come on show again before the next letter. The assertion then
        // checks that typing extended the text to ho instead of starting over.
        Thread.sleep(1000);
        key(null, 'o');
        assertEquals("ho", app.start.getString());
        waitForTranslation("ho");
    }

    @Test
    public void job04TranslateText() throws Exception {
        openTranslator();
        // interactive: typing alone translates, and the QR code of the translation is shown
        app.start.setString("hello world");
        waitForTranslation("hola Mundo");
        // Polls up to 30 s for the QR image, which may come later than the text.
        for (int i = 0; i < 300 && app.qrItem.getImage() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("hola Mundo", decodeQr(app.qrItem.getImage()));
        // Перевести, the interactive mode off
        app.interactiveGroup.setSelectedFlags(new boolean[] {false, false});
        app.start.setString("good morning");
        Thread.sleep(1000);
        press("Перевести");
        waitForTranslation("buenos días");
        // a link becomes a link to the translated page, which the browser opens; in the demo the
        // fields hold 100 characters, too few for it, and the app says so
        app.start.setString("http://example.com/");
        press("Перевести");
        // Branches on the destination field's capacity. Above 100 characters the link to the
        // translated page fits and is opened with В браузер; at 100 or less the app raises an
        // alert instead.
        if (app.destination.getMaxSize() > 100) {
            waitForTranslation("http://translate.google.com/translate?sl=en&tl=es");
            dismiss();
            press("В браузер");
            waitForOpened("http://translate.google.com/translate?sl=en&tl=es");
        } else {
            waitForAlert("Текст был помещен в оперативную память", 10);
            dismiss();
        }
        // a number becomes Roman numerals
        app.start.setString("1987");
        // Expected from setString alone: 1987 = M + CM + LXXX + VII.
        waitForTranslation("MCMLXXXVII");
        // Roman numerals end at 3999: a larger number is left as it is, and the next one shows
        app.start.setString("2000000000");
        // 2000000000 is over 3999, so no Roman text is expected; the loop only waits up to 5 s for
        // lastInput to show the input was taken, so 12 below is a fresh change.
        for (int i = 0; i < 50 && !"2000000000".equals(app.lastInput); i++) {
            Thread.sleep(100);
        }
        app.start.setString("12");
        // 12 gives X + II = XII, showing that translation still works after the oversized number.
        waitForTranslation("XII");
        // "!" shows the help
        app.start.setString("!");
        // A lone ! brings up the help alert, matched here by one of its lines.
        waitForAlert("Перевести - перевести текст", 10);
        dismiss();
    }

    @Test
    public void job05HistoryRestoresTextAndLanguages() throws Exception {
        // The languages and the empty text are set away from the history entry, so restoring it
        // must change all three.
        select(app.fromLangGroup, "ru");
        select(app.toLangGroup, "de");
        app.start.setString("");
        press("История");
        // Entries read from>>to::text>>translation; this one was written by job04's first
        // translation.
        List history = (List) waitFor("en>>es::hello world>>hola Mundo", 10);
        for (int i = 0; i < history.size(); i++) {
            if (history.getString(i).equals("en>>es::hello world>>hola Mundo")) {
                history.setSelectedIndex(i, true);
            }
        }
        // Sends SELECT_COMMAND straight to the app's listener, as choosing the entry would.
        app.commandAction(List.SELECT_COMMAND, history);
        waitFor("Введите текст", 10);
        waitForTranslation("hola Mundo");
        assertEquals("hello world", app.start.getString());
        assertEquals("en", selected(app.fromLangGroup));
        assertEquals("es", selected(app.toLangGroup));
    }

    @Test
    public void job06SwapAndClear() throws Exception {
        // Swap must turn job05's restored pair en, es into es, en.
        press("Обратный перевод");
        Thread.sleep(500);
        assertEquals("es", selected(app.fromLangGroup));
        assertEquals("en", selected(app.toLangGroup));
        press("Очистить");
        Thread.sleep(500);
        // Joining both fields checks with one assertion that each is empty.
        assertEquals("", app.start.getString() + app.destination.getString());
    }

    @Test
    public void job07SpeakTheTranslation() throws Exception {
        select(app.fromLangGroup, "en");
        select(app.toLangGroup, "es");
        app.start.setString("good morning");
        app.destination.setString("buenos días");
        // Cleared first, so a buffer from an earlier speech cannot end the wait.
        TtsPlayer.instance.audioBuffer = null;
        press("Озвучить");
        // Waits up to 30 s for both the new audio and the return to the translator form.
        for (int i = 0; i < 300 && (TtsPlayer.instance.audioBuffer == null || Emulator.current() != app.translateForm); i++) {
            Thread.sleep(100);
        }
        byte[] mp3 = TtsPlayer.instance.audioBuffer.toByteArray();
        assertTrue("speech of " + mp3.length + " bytes", mp3.length > 1000);
        // After playing, the player's status must be the empty string.
        assertEquals("", TtsPlayer.instance.status);
    }

    @Test
    public void job08VoiceTranslation() throws Exception {
        app.start.setString("");
        app.destination.setString("");
        // Only the second option of the group is set before recording; the first stays off.
        app.interactiveGroup.setSelectedFlags(new boolean[] {false, true});
        TtsPlayer.instance.audioBuffer = null;
        // The first OK starts recording, and app.time turning non-zero marks that it began; a
        // second of recording follows before the label check.
        Emulator.pressItem(app.startItem, "OK");
        for (int i = 0; i < 100 && app.time == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        assertEquals("Закончить запись", app.startItem.getLabel());
        // The second OK stops recording. The recognized hello world is expected in the start
        // field, then its translation, then speech audio.
        Emulator.pressItem(app.startItem, "OK");
        waitForTranslation("hola Mundo");
        assertEquals("hello world", app.start.getString());
        for (int i = 0; i < 300 && TtsPlayer.instance.audioBuffer == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(TtsPlayer.instance.audioBuffer.size() > 1000);
    }

    @Test
    public void job09PronunciationCheck() throws Exception {
        // the timer of an alert before this one leaves the check's screen on show
        Thread timer = new AlertTimeoutThread(app);
        app.interactiveGroup.setSelectedFlags(new boolean[] {false, false});
        select(app.fromLangGroup, "es");
        select(app.toLangGroup, "en");
        app.start.setString("hola mundo");
        press("Перевести");
        waitForTranslation("hello World");
        waitFor("Введите текст", 10);
        press("Проверить произношение");
        waitFor("Проверка произношения", 10);
        // Start, interrupt and join run the timer to its end at once, while the check's screen is
        // already on show and before Конец is pressed.
        timer.start();
        timer.interrupt();
        timer.join();
        Thread.sleep(1000);
        press("Конец");
        // Up to 60 s for the result; the alert must quote hello world, the translated text apart
        // from case.
        waitForAlert("Поздравляю!!!\nВы правильно произнесли:hello world", 60);
        dismiss();
    }

    @Test
    public void job10UsageExamples() throws Exception {
        select(app.fromLangGroup, "en");
        select(app.toLangGroup, "es");
        app.start.setString("hello world");
        press("Перевести");
        waitForTranslation("hola Mundo");
        // a pair translated before keeps the rest of the history
        assertTrue(TtsPlayer.readRecord("history").indexOf("es>>en::hola mundo>>hello World") >= 0);
        // The first OK adds example pairs as << source and >> target lines; the second OK removes
        // them, checked by the >> marker leaving the translator form within 10 s.
        Emulator.pressItem(app.examplesItem, "OK");
        String form = Emulator.text(waitFor("<< «Hola» «mundo», este es mi primer programa.", 30));
        assertTrue(form, form.indexOf(">> «Hello world», this is my first program.") >= 0);
        Emulator.pressItem(app.examplesItem, "OK");
        for (int i = 0; i < 100 && Emulator.text(app.translateForm).indexOf(">> ") >= 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.text(app.translateForm).indexOf(">> ") < 0);
    }

    @Test
    public void job11ShareBySms() throws Exception {
        press("Поделиться");
        waitFor("Поделиться", 10);
        // with Кому empty the message has no number: the phone refuses it and nothing is written
        press("Отправить");
        waitForAlert("Не удалось отправить сообщение", 10);
        dismiss();
        // OK goes back to the screen the alert was given: the share form, or the translator
        if (Emulator.current() == app.translateForm) {
            press("Поделиться");
        }
        waitFor("Поделиться", 10);
        // With a number in Кому, the second send is expected to succeed.
        app.phone.setString("+34600000000");
        // chosen on the display's event thread, as a phone calls a command, which stays busy until the
        // app asks for its alert: the alert comes on show after the screen asked for before it
        final Alert before = app.alertBox;
        // callSerially runs the press on the display's event thread; the inner loop keeps that
        // thread busy, up to 10 s, until alertBox differs from the one saved before.
        app.display.callSerially(new Runnable() {
            public void run() {
                try {
                    Emulator.press("Отправить");
                    for (int i = 0; i < 100 && app.alertBox == before; i++) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        waitForAlert("Сообщение отправлено", 10);
        // Waits until the alert itself is on show, not a screen set after it.
        for (int i = 0; i < 50 && Emulator.current() != app.alertBox; i++) {
            Thread.sleep(100);
        }
        assertSame(app.alertBox, Emulator.current());
        dismiss();
        assertEquals("+34600000000\thola Mundo\n", read(new File(Emulator.run, "sms.txt")).replaceFirst("^sms://", ""));
    }

    @Test
    public void job12Save() throws Exception {
        // with the log on (Settings), the app saves by itself after each translation, and a
        // recording goes to a file in the work folder
        app.menu.setSelectedIndex(3, true);
        app.commandAction(List.SELECT_COMMAND, app.menu);
        waitFor("Папка Журнала", 10);
        // the work folder on the card, which is then removed: a save makes it again and keeps it
        press("Файлменеджер");
        waitFor("e/", 10);
        // Choosing e/ in the file manager and going back is expected to point the work folder
        // inside e/, as the workfolder assertion later checks.
        Emulator.select("e/");
        waitFor("..", 10);
        press("Назад");
        waitFor("Папка Журнала", 10);
        File card = new File(Emulator.run, "home/.microemulator/filesystem/e/SKL-HelloWorld");
        // File.delete returns true only for an existing, empty folder, so this also checks that
        // browsing created it with nothing inside.
        assertTrue(card.delete());
        // This command turns the log on; dolog is polled for up to 5 s.
        press("Журнал отключен");
        for (int i = 0; i < 50 && !app.dolog; i++) {
            Thread.sleep(100);
        }
        openTranslator();
        app.interactiveGroup.setSelectedFlags(new boolean[] {false, true});
        select(app.fromLangGroup, "es");
        select(app.toLangGroup, "en");
        app.start.setString("hola mundo");
        press("Перевести");
        waitForTranslation("hello World");
        // With the log on, the folder is expected to come back by itself after the translation,
        // within 10 s.
        for (int i = 0; i < 100 && !card.isDirectory(); i++) {
            Thread.sleep(100);
        }
        press("Проверить произношение");
        waitFor("Проверка произношения", 10);
        Thread.sleep(1000);
        press("Конец");
        waitForAlert("Поздравляю", 60);
        dismiss();
        assertEquals("e/SKL-HelloWorld/", app.workfolder.getString());
        File work = new File(Emulator.run, "home/.microemulator/filesystem/" + app.workfolder.getString().replaceFirst("^file:///", ""));
        File saved = new File(work, "hola mundo");
        // Removes the files the app saved by itself, so the files checked below can only come from
        // Сохранить; listFiles gives null for a missing folder, which the loop allows.
        File[] auto = saved.listFiles();
        for (int i = 0; auto != null && i < auto.length; i++) {
            auto[i].delete();
        }
        press("Сохранить");
        waitForAlert("Сохранено", 30);
        // The save puts text, translation, a GIF QR code and the speech in a folder named after
        // the text, while the .amr recording stays directly in the work folder.
        assertEquals("hola mundo", read(new File(saved, "hola mundo.txt")));
        assertEquals("hello World", read(new File(saved, "hello World.txt")));
        assertEquals("hello World", decodeQr(new File(saved, "hello World.gif")));
        assertTrue(new File(saved, "hello World.mp3").length() > 1000);
        assertTrue(new File(work, "hola mundo.amr").length() > 1000);
    }

    /** Dismisses the alert on show, if an ad banner has not covered it. */
    static void dismiss() throws Exception {
        // Waits up to 2 s for an alert, closing any banner meanwhile; if none comes, nothing is
        // pressed and no error is raised.
        for (int i = 0; i < 20 && !(Emulator.current() instanceof Alert); i++) {
            closeBanner();
            Thread.sleep(100);
        }
        if (Emulator.current() instanceof Alert) {
            Emulator.press(Alert.DISMISS_COMMAND.getLabel());
        }
        // Waits up to 2 s for the alert to leave, so the next step sees the screen under it.
        for (int i = 0; i < 20 && Emulator.current() instanceof Alert; i++) {
            Thread.sleep(100);
        }
    }

    /** The demo shows an ad banner every minute over the screen on show: back from it. */
    static void closeBanner() throws Exception {
        Displayable d = Emulator.current();
        // Only a screen titled Реклама is left with Back; the 200 ms pause lets the covered screen
        // return.
        if (d != null && "Реклама".equals(d.getTitle())) {
            Emulator.press("Back");
            Thread.sleep(200);
        }
    }

    static void press(String label) throws Exception {
        // Closes a banner first, because Emulator.press searches only the screen on show.
        closeBanner();
        Emulator.press(label);
    }

    /** Waits for the app's last alert to say this (an ad banner may have covered it since). */
    static void waitForAlert(String part, int seconds) throws Exception {
        // Reads app.alertBox instead of the screen on show, so an alert already covered or gone
        // still matches. Title and text are joined with a newline so that a part can span both.
        for (int i = 0; i < seconds * 10; i++) {
            closeBanner();
            Alert alert = app.alertBox;
            if (alert != null && (alert.getTitle() + "\n" + alert.getString()).indexOf(part) >= 0) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(part + " not alerted; " + (app.alertBox == null ? null : app.alertBox.getString()));
    }

    static Displayable waitFor(String part, int seconds) throws Exception {
        // Polls seconds * 10 rounds of 100 ms, closing banners; on a miss, Emulator.waitFor gets
        // one more second and throws its AssertionError describing the screen.
        for (int i = 0; i < seconds * 10; i++) {
            closeBanner();
            if (Emulator.text(Emulator.current()).indexOf(part) >= 0) {
                return Emulator.current();
            }
            Thread.sleep(100);
        }
        return Emulator.waitFor(part, 1);
    }

    static String selected(ChoiceGroup group) {
        // Looks up the selected entry's text in app.getList() and returns what it maps to, the
        // same code that select compares.
        return (String) app.getList().get(group.getString(group.getSelectedIndex()));
    }

    /** Selects the translator in the main menu. */
    static void openTranslator() throws Exception {
        // Opens the translator only if it is not already on show, then always sets en to es.
        if (Emulator.current() != app.translateForm) {
            app.menu.setSelectedIndex(0, true);
            app.commandAction(List.SELECT_COMMAND, app.menu);
            waitFor("Введите текст", 10);
        }
        select(app.fromLangGroup, "en");
        select(app.toLangGroup, "es");
    }

    static void select(ChoiceGroup group, String code) {
        for (int i = 0; i < group.size(); i++) {
            // Matches through app.getList(), not the visible name, and selects the first entry
            // mapping to the code; throws if none does.
            if (code.equals(app.getList().get(group.getString(i)))) {
                group.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no language " + code);
    }

    /** Presses and releases the device's button, through its input method, as the emulator's window does. */
    static void key(ButtonName name, char c) {
        // Each device button is tried in order: by functional name when one is given, otherwise by
        // whether it gives c in the current input mode; the first match is pressed and released.
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (name != null ? button.getFunctionalName() == name : button.isChar(c, input.getInputMode())) {
                input.buttonPressed(button, c);
                input.buttonReleased(button, c);
                return;
            }
        }
        throw new AssertionError("no button " + name + " " + c);
    }

    static void waitForTranslation(String part) throws InterruptedException {
        // Keeps waiting while a translation runs or the text is missing, up to 30 s; on failure
        // the assertion reports the destination text.
        for (int i = 0; i < 300 && (app.translating || app.destination.getString().indexOf(part) < 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(app.destination.getString(), app.destination.getString().indexOf(part) >= 0);
    }

    static void waitForOpened(String part) throws InterruptedException {
        // Rescans every collected message up to 100 times, 100 ms apart.
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < opened.size(); j++) {
                if (((String) opened.elementAt(j)).indexOf(part) >= 0) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(part + " not opened: " + opened);
    }

    static String decodeQr(Image image) throws Exception {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        // getRGB fills argb row by row with scan length w, the layout the shared decoder reads.
        image.getRGB(argb, 0, w, 0, 0, w, h);
        return decodeQr(argb, w, h);
    }

    static String decodeQr(File gif) throws Exception {
        BufferedImage image = ImageIO.read(gif);
        int w = image.getWidth();
        int h = image.getHeight();
        // getRGB with scan width w gives the same row-major ARGB array as the Image overload.
        return decodeQr(image.getRGB(0, 0, w, h, null, 0, w), w, h);
    }

    static String decodeQr(final int[] argb, final int w, final int h) throws Exception {
        LuminanceSource source = new LuminanceSource(w, h) {
            public byte[] getRow(int y, byte[] row) {
                byte[] m = getMatrix();
                // Reuses the caller's row array when it is long enough; getMatrix rebuilds the
                // whole matrix on every row call.
                byte[] r = row != null && row.length >= w ? row : new byte[w];
                System.arraycopy(m, y * w, r, 0, w);
                return r;
            }

            public byte[] getMatrix() {
                byte[] m = new byte[w * h];
                for (int i = 0; i < m.length; i++) {
                    int p = argb[i];
                    // Luminance is the plain mean of red, green and blue: white gives
                    // (255+255+255)/3 = 255, stored as byte -1, and black gives 0.
                    m[i] = (byte) (((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) / 3);
                }
                return m;
            }
        };
        // HybridBinarizer turns the gray levels into black and white for the reader; decode throws
        // when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static String read(File f) throws Exception {
        // Decodes the whole file as UTF-8, so Spanish and Russian text compares correctly.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}

/*
 * Checks the settings screen and what it keeps, on a shared MIDlet start with the tests in name
 * order, each leaving the screen the next one expects. Changes are read back from the app's stored
 * records through TtsPlayer, mails from the emulator's mail folder, and platform requests through
 * the harness. The exit test starts the MIDlet again to see the saved language, contact, promo
 * code and last translation restored, and the last test deletes the records.
 */
package com.fenlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.DisplayManager;
import unnamed.TtsPlayer;

/** Settings, about, buy and exit, one after another on one start; then the next start restores the state. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("com.fenlabex.HelloWorld");
        hw = Jobs.menu();
        Emulator.choose(3);
        // Menu row 3 opens the settings, which show the default log folder on drive c.
        Emulator.waitForScreen("Папка Журнала: c/recordings/SKL-HelloWorld/", 10);
    }

    /** The text of the mails received after the first n. */
    static String mailsAfter(int n, int seconds) throws Exception {
        // Polls up to seconds × 10 steps of 100 ms until the mail folder holds more than n files;
        // a missing folder counts as none.
        File dir = new File(Emulator.run, "mail");
        for (int i = 0; i < seconds * 10 && (dir.list() == null || dir.list().length <= n); i++) {
            Thread.sleep(100);
        }
        StringBuffer sb = new StringBuffer();
        // Reads mails from number n + 1 upward until one is missing: with 3 mails before, it reads
        // mail-4.eml, then mail-5.eml and so on. It returns an empty text if none arrived.
        for (int i = n + 1; new File(dir, "mail-" + i + ".eml").exists(); i++) {
            sb.append(new String(java.nio.file.Files.readAllBytes(new File(dir, "mail-" + i + ".eml").toPath()), "UTF-8"));
        }
        return sb.toString();
    }

    static int mails() {
        String[] names = new File(Emulator.run, "mail").list();
        // A missing mail folder means no mail has been sent yet.
        return names == null ? 0 : names.length;
    }

    @Test
    public void a0_theWorkFolderPickerCreatesTheChosenFolder() throws Exception {
        // Row 1 of the root listing is e/; Back from there takes that card as the work folder.
        Emulator.command("Файлменеджер");
        Emulator.waitForScreen("/\nc/\ne/", 5);
        Emulator.choose(1);
        Emulator.waitForScreen("e/\n..", 5);
        Emulator.command("Назад");
        Emulator.waitForScreen("Папка Журнала: e/SKL-HelloWorld/", 5);
        assertTrue(new File(Emulator.run, "home/.microemulator/filesystem/e/SKL-HelloWorld").isDirectory());
        // The choice is stored in the ***folder record as well as created as a directory.
        assertEquals("e/SKL-HelloWorld/", TtsPlayer.readRecord("***folder"));
    }

    @Test
    public void a1_theOcrUsesTheAbbyyPasswordAndShowsTheServiceRefusal() throws Exception {
        // A wrong OCR password, so the service refuses below with HTTP 401.
        Emulator.type(hw.abbyyKey, "wrong");
        Jobs.camera(hw);
        // the chosen work folder, removed from the card: the snapshot makes it again and keeps it
        File card = new File(Emulator.run, "home/.microemulator/filesystem/e/SKL-HelloWorld");
        // Deleting works only on an empty directory; the snapshot must then create it again, keep
        // the stored choice and put exactly one file in it.
        assertTrue(card.delete());
        Emulator.press("Снимок");
        Emulator.waitForScreen("ABBYY OCR SDK", 10);
        assertEquals("e/SKL-HelloWorld/", TtsPlayer.readRecord("***folder"));
        assertEquals(1, card.list().length);
        Emulator.command("Обработать");
        Emulator.waitForScreen("HTTP 401", 15);
        // Returns to the settings through menu row 3 for the next test.
        hw.setCurrent(hw.menu);
        Emulator.waitForScreen("Закрыть", 5);
        Emulator.choose(3);
        Emulator.waitForScreen("Папка Журнала", 5);
    }

    @Test
    public void a_logToggle() throws Exception {
        // The command names the current state, off here, so pressing it turns logging on and the
        // log record must appear within 3 s.
        Emulator.command("Журнал отключен");
        for (int i = 0; i < 30 && !TtsPlayer.hasRecord("log"); i++) {
            Thread.sleep(100);
        }
        assertTrue(hw.dolog);
        Emulator.command("Журнал включен");
        // Gives the record one second to be removed after logging is turned off again.
        Thread.sleep(1000);
        assertTrue(!TtsPlayer.hasRecord("log"));
    }

    @Test
    public void b_consoleViewCopyAndSend() throws Exception {
        Emulator.command("Консоль");
        Emulator.waitForScreen("Консоль\n SKL-HelloWorld", 5);
        Emulator.command("Скопировать");
        Emulator.waitFor("Скопируйте текст", 5);
        // The copy view holds the console text, which includes the app's name.
        assertTrue(Emulator.text(Emulator.current()).indexOf("SKL-HelloWorld") >= 0);
        Emulator.press("Back");
        Emulator.waitForScreen("Консоль\n SKL-HelloWorld", 5);
        int before = mails();
        Emulator.command("Отправить");
        Emulator.waitForScreen("Папка Журнала", 5);
        // The subject is quoted-printable in the mail, so its underscores read =5F; "demo" appears
        // in it while the app runs as the demo.
        assertTrue(mailsAfter(before, 10).indexOf("SKL-HelloWorld=5Fdemo_1.0_console") >= 0);
    }

    @Test
    public void c_feedbackMail() throws Exception {
        Emulator.command("Обратная связь");
        Emulator.waitForScreen("Написать автору\nВаш E-mail: @", 5);
        Emulator.type(hw.message, "hola amigo");
        int before = mails();
        Emulator.command("Отправить");
        // Feedback waits up to 15 s; the body prefixes the message with the interface language,
        // (ru) here.
        String mail = mailsAfter(before, 15);
        assertTrue(mail, mail.indexOf("SKL-HelloWorld_1.0=5FFeedback") >= 0 && mail.indexOf("(ru) hola amigo") >= 0);
    }

    @Test
    public void d_aWrongPromoCodeKeepsTheDemo() throws Exception {
        Emulator.waitForScreen("Папка Журнала", 5);
        // After 1.5 s, a wrong code must leave the mode at 1 and show no acceptance text.
        Emulator.type(hw.promoField, "12345");
        Thread.sleep(1500);
        assertEquals(1, TtsPlayer.instance.mode);
        assertTrue(Emulator.screen(Emulator.current()).indexOf("Промо-код верный") < 0);
    }

    @Test
    public void e_contactsAndLanguageAreKeptOnBack() throws Exception {
        // The contact type is moved on and a contact is typed; both, and the language, are stored
        // on Back.
        Emulator.select(hw.feedbackChoices);
        Emulator.type(hw.feedbackField, "me@example.org");
        Emulator.select(hw.langPicker);
        Emulator.pick("Ukrainian");
        Emulator.waitForScreen("Язык: [Ukrainian]", 5);
        Emulator.command("Назад");
        Emulator.waitForScreen("Вы сменили язык", 5);
        assertEquals("uk", TtsPlayer.readRecord("lang"));
        assertEquals("me@example.org", TtsPlayer.readRecord("contacts"));
        Emulator.command("OK");
    }

    @Test
    public void f_about() throws Exception {
        Emulator.waitForScreen("Закрыть", 5);
        Emulator.choose(4);
        Emulator.waitForScreen("Разработчик:", 5);
        Emulator.command("OK");
    }

    @Test
    public void g_buyIsOfferedInTheDemo() throws Exception {
        Emulator.waitForScreen("Купить полную версию", 5);
        Emulator.watchPlatformRequests();
        Emulator.choose(6);
        Emulator.waitForPlatformRequest("http://apps.example/translator.html", 5);
    }

    @Test
    public void h_exitSavesWhatTheNextStartRestores() throws Exception {
        // A translation done before exit must come back in the form after the next start.
        Emulator.choose(0);
        Emulator.waitForScreen("Введите текст", 5);
        Emulator.select(hw.fromList);
        Emulator.pick("Английский");
        Emulator.select(hw.toList);
        Emulator.pick("Испанский");
        Emulator.type(hw.start, "hello world");
        Emulator.waitForScreen("Результат: hola", 20);
        Emulator.command("Назад");
        Emulator.waitForScreen("Закрыть", 5);
        Emulator.choose(5);
        // a new run has fresh classes, as on the phone: the toolkit takes the new display
        java.lang.reflect.Field f = DisplayManager.class.getDeclaredField("initialized");
        f.setAccessible(true);
        f.setBoolean(null, false);
        Emulator.restart();
        Emulator.waitForScreen("Loading localization 'uk'", 30);
        Emulator.waitForScreen("Купити", 60);
        // A mode notice shows first only when Translator.logEnabled is set; its OK leads on to the
        // menu.
        if (unnamed.Translator.logEnabled) {
            Emulator.waitForScreen("режим", 10);
            Emulator.command("OK");
        }
        Emulator.waitForScreen("Закрити", 10);
        Emulator.choose(0);
        // The restored form, now in the Ukrainian interface, holds the last input and its result.
        String s = Emulator.screen(Emulator.waitForScreen("Введіть текст: hello world", 10));
        assertTrue(s, s.indexOf("Результат: hola") >= 0);
        Emulator.command("Назад");
        Emulator.waitForScreen("Закрити", 5);
        Emulator.choose(3);
        // The settings show the kept contact type and address and the promo code typed earlier,
        // with the mode still at 1.
        Emulator.waitForScreen("дані: [Facebook]\n me@example.org", 10);
        assertEquals("12345", HelloWorld.hw.promoField.getString());
        assertEquals(1, TtsPlayer.instance.mode);
    }

    @Test
    public void i_resetAllDeletesTheRecordsAndExits() throws Exception {
        // Сбросить все removes the records and ends the app; 2.5 s later the start record must be
        // gone.
        Emulator.command("Сбросить все");
        Emulator.waitForScreen("Удалено", 5);
        Thread.sleep(2500);
        assertTrue(!TtsPlayer.hasRecord("start"));
    }
}

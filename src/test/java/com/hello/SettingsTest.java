/*
 * Walks the settings and other menu entries of one HelloWorld in name order, checking their
 * effects through record stores, platform requests and mail received by the local servers. start()
 * opens the menu and begins watching platform requests so the link steps can assert on them. The
 * last step resets everything and ends the MIDlet, so the z_ prefix keeps it after all others.
 */
package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;

import javax.mail.internet.MimeMessage;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.LocalServers;
import unnamed.Translator;
import unnamed.TtsPlayer;

/** Jobs 16-23 of com.hello.HelloWorld: settings, promo code, store link, feedback, console, about, award, banners. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        hw = Menu.open();
        Emulator.watchPlatformRequests();
    }

    @Test
    public void a_demoModeShowsBannersThatOpenTheirLink() throws Exception {
        // The 70 s wait outlasts the minute between banners.
        Emulator.waitFor("Реклама", 70);
        Emulator.press("Открыть");
        Emulator.waitForPlatformRequest("http://app.example/", 5);
        Emulator.press("Back");
        Emulator.waitFor("Меню", 5);
    }

    @Test
    public void b_settingsPickTheWorkFolderAndKeepLanguageContactsAndLog() throws Exception {
        Menu.select("Настройки");
        Menu.await("Папка Журнала", 5);
        Menu.press("Файлменеджер");
        Menu.await("e/", 5);
        Menu.select("e/");
        Menu.await("..", 5);
        Menu.press("Назад");
        Menu.await("Настройки", 5);
        // Choosing e/ sets the work folder to an SKL-HelloWorld subfolder there and creates it on
        // the host disk.
        assertEquals("e/SKL-HelloWorld/", hw.workfolder.getString());
        assertTrue(new File(Emulator.run, "home/.microemulator/filesystem/e/SKL-HelloWorld").isDirectory());

        // Checking the first box adds the Facebook: line awaited next; the log command then turns
        // logging on, which creates the log record.
        hw.checkGroup.setSelectedIndex(0, true);
        Menu.await("Facebook:", 5);
        Menu.press("Журнал отключен");
        for (int i = 0; i < 50 && !TtsPlayer.hasRecord("log"); i++) {
            Thread.sleep(100);
        }
        assertTrue(hw.dolog);
        assertTrue(TtsPlayer.hasRecord("log"));

        Menu.pick(hw.langChoice, "English");
        Menu.backFromSettings();
        // Polls up to 5 s for the lang record after leaving the settings.
        for (int i = 0; i < 50 && !"en".equals(TtsPlayer.readRecord("lang")); i++) {
            Thread.sleep(100);
        }
        assertEquals("en", TtsPlayer.readRecord("lang"));
        assertEquals("Facebook:\n", TtsPlayer.readRecord("contacts"));
    }

    @Test
    public void c_aWrongPromoCodeChangesNothing() throws Exception {
        Menu.select("Настройки");
        Menu.await("Promo-code", 5);
        // The code is set straight into the field; 1.5 s later the screen must be unchanged, mode
        // must still be 1 and no pro record may exist.
        hw.promoField.setString("21031988");
        Thread.sleep(1500);
        assertEquals(hw.resultForm, Emulator.current());
        assertEquals(1, TtsPlayer.instance.mode);
        assertFalse(TtsPlayer.hasRecord("pro"));
        Menu.backFromSettings();
        assertTrue(Emulator.text(Emulator.current()).indexOf("Купить полную версию") >= 0);
    }

    @Test
    public void d_buyingTheFullVersionOpensTheStore() throws Exception {
        Menu.select("Купить полную версию");
        Emulator.waitForPlatformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld.html", 5);
    }

    @Test
    public void e_feedbackIsMailedToTheDeveloper() throws Exception {
        Menu.select("Настройки");
        Menu.await("Папка Журнала", 5);
        Menu.press("Обратная связь");
        Menu.await("Написать автору", 5);
        assertEquals("Facebook:\n", hw.feedback.getString());
        hw.message.setString("Hello from the test");
        Menu.press("Отправить");
        // With carriage returns stripped, the body holds the contacts, the message tagged (ru),
        // then the message again.
        MimeMessage mail = mail("SKL-HelloWorld 1.0_Feedback");
        assertEquals("quoted-printable", mail.getEncoding());
        assertEquals("Facebook:\n\n(ru) Hello from the test\nHello from the test", ((String) mail.getContent()).replace("\r", "").trim());
    }

    @Test
    public void f_theConsoleShowsCopiesAndMailsTheLog() throws Exception {
        Menu.await("Настройки", 5);
        Menu.press("Консоль");
        Menu.await("Консоль", 5);
        assertTrue(Translator.consoleForm.size() > 0);
        Menu.press("Скопировать");
        TextBox copy = (TextBox) Menu.await("Скопируйте текст", 5);
        assertTrue(copy.getString().startsWith((String) Translator.log.elementAt(0)));
        Menu.press("Back");
        Menu.await("Консоль", 5);
        Menu.press("Отправить");
        mail("SKL-HelloWorld_demo 1.0 console");
        Menu.await("Настройки", 5);
        Menu.backFromSettings();
    }

    @Test
    public void g_aboutAndTheAwardLink() throws Exception {
        Menu.select("От автора");
        assertTrue(Menu.await("Разработчик", 5) instanceof Alert);
        Menu.dismiss();
        Menu.await("Меню", 5);
        Emulator.pressItem(hw.awardItem, "OK");
        Emulator.waitForPlatformRequest("http://apps.opera.com/awards/", 5);
    }

    @Test
    public void z_resetAllDeletesEveryStoreAndExits() throws Exception {
        Menu.select("Настройки");
        Menu.await("Папка Журнала", 5);
        // Reset ends the MIDlet, which is why this step is named to run last.
        Menu.press("Сбросить всё");
        // the MIDlet ends, and the emulator's launcher shows
        Emulator.waitFor("Launcher", 10);
        assertFalse(TtsPlayer.hasRecord("lang"));
        assertFalse(TtsPlayer.hasRecord("installSKL-HelloWorld 1.0"));
    }

    /**
     * Polls the received mail up to 100 times, 100 ms apart, for the first message whose trimmed
     * subject equals the given one, and fails after about 10 s.
     */
    private static MimeMessage mail(String subject) throws Exception {
        for (int i = 0; i < 100; i++) {
            MimeMessage[] all = LocalServers.receivedMail();
            for (int j = 0; j < all.length; j++) {
                if (subject.equals(all[j].getSubject().trim())) {
                    return all[j];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no mail " + subject);
    }
}

/*
 * Runs the MIDlet in the emulator, drives it by its on-screen labels and reads its state through
 * the fields of HelloWorld.instance. The tests run in name order on one shared start and depend on
 * each other. b sets the log folder to e/ and turns logging on. c fills fields, exits and
 * restarts, then checks that b's values and its own came back. d presses a command on the settings
 * screen that c leaves open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** About, settings and exit, from the main menu, on one start of the MIDlet and the start after it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {

    /**
     * Replaced after the restart in c, because the restarted MIDlet has its own instance.
     */
    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("unnamed.HelloWorld");
        Emulator.waitFor("Переводчик", 30);
        hw = HelloWorld.instance;
    }

    @Test
    public void a_showsAbout() throws Exception {
        Emulator.select("О программе");
        assertTrue(Emulator.text(Emulator.waitFor("Разработчик", 10)).startsWith("О программе"));
        Emulator.press("OK");
        Emulator.waitFor("Переводчик", 10);
    }

    @Test
    public void b_logsRecordingsInTheWorkFolder() throws Exception {
        Emulator.select("Настройки");
        Emulator.waitFor("Папка Журнала c/recordings/SKL-HelloWorld/", 10);
        Emulator.press("Журнал отключен");
        // Gives the toggle's press half a second to be handled before the folder field is written.
        Thread.sleep(500);
        // The log must land in e/, the folder the later listing counts, so one file there means
        // one recording was logged.
        hw.folderField.setString("e/");
        Emulator.press("Назад");
        Emulator.waitFor("Переводчик", 10);
        Emulator.select("Работа с голосом");
        Jobs.choose(hw.recordLanguageGroup, "Английский");
        Emulator.pressItem(hw.recordImageItem, "OK");
        // The first press starts recording, and the second stops it and sends it for recognition,
        // which is awaited for up to 60 seconds.
        Emulator.waitFor("Записано 1 секунд", 10);
        Emulator.pressItem(hw.recordImageItem, "OK");
        Emulator.waitFor("Распознаный текст hello world", 60);
        File[] logged = new File(Emulator.run, "home/.microemulator/filesystem/e").listFiles();
        assertEquals(1, logged.length);
        assertTrue(logged[0].getName().endsWith(".amr"));
        // The logged file must have the same byte count as stubs/microphone.amr.
        assertEquals(new File("stubs/microphone.amr").length(), logged[0].length());
        Emulator.press("Назад");
    }

    @Test
    public void c_exitSavesWhatTheNextStartRestores() throws Exception {
        Emulator.waitFor("Переводчик", 10);
        hw.abbyyLoginField.setString("my-app");
        hw.abbyyPasswordField.setString("my-key");
        hw.inputField.setString("hello world");
        Jobs.choose(hw.toLanguageGroup, "Испанский");
        Emulator.select("Выход");
        // Gives the exit a second to save before the emulator restarts.
        Thread.sleep(1000);
        Emulator.restart();
        Emulator.waitFor("Переводчик", 30);
        hw = HelloWorld.instance;
        Emulator.select("Настройки");
        Emulator.waitFor("Папка Журнала e/", 10);
        assertEquals("my-app", hw.abbyyLoginField.getString());
        assertEquals("my-key", hw.abbyyPasswordField.getString());
        assertEquals("hello world", hw.inputField.getString());
        assertEquals("Испанский", hw.toLanguageGroup.getString(hw.toLanguageGroup.getSelectedIndex()));
        // This field is not set here: it holds the text recognized in b, which is expected back
        // after the restart.
        assertEquals("hello world", hw.recognizedField.getString());
        assertTrue(hw.logEnabled);
    }

    @Test
    public void d_resetsTheCache() throws Exception {
        // Runs on the settings screen that c opened. The localization_ru store must exist before
        // the reset and be gone after it, and the store named ***folder must remain.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("localization_ru"));
        Emulator.press("Сброс кеша");
        Emulator.waitFor("Удалено 1 записей", 10);
        assertTrue(!Arrays.asList(RecordStore.listRecordStores()).contains("localization_ru"));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("***folder"));
    }
}

/*
 * Exercises the voice screens on one shared MIDlet start, with tests run in name order. a records
 * speech into recognized text, b switches to the speaking form and speaks, and c clears the
 * speaking form, returns to the recording form and clears that too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import harness.Emulator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The voice forms' jobs, from the main menu, on one start of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceJobsTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("unnamed.HelloWorld");
        Emulator.waitFor("Переводчик", 30);
        hw = HelloWorld.instance;
        Emulator.select("Работа с голосом");
        Emulator.waitFor("Распознаный текст", 10);
    }

    @Test
    public void a_recordsSpeechToText() throws Exception {
        Jobs.choose(hw.recordLanguageGroup, "Английский");
        Emulator.pressItem(hw.recordImageItem, "OK");
        // The first press starts recording. After two seconds, the second press stops it and
        // recognition is awaited for up to 60 seconds.
        Emulator.waitFor("Записано 2 секунд", 10);
        Emulator.pressItem(hw.recordImageItem, "OK");
        Emulator.waitFor("Распознаный текст hello world", 60);
    }

    @Test
    public void b_switchesToSpeakingAndSpeaks() throws Exception {
        Emulator.press("Озвучить");
        Thread.sleep(500);
        // The speak command must make the speaking form current.
        assertSame(hw.speakForm, Emulator.current());
        Jobs.choose(hw.speakLanguageGroup, "Испанский");
        hw.speakField.setString("hola Mundo");
        Emulator.pressItem(hw.speakImageItem, "OK");
        Jobs.waitSpoken(30);
    }

    @Test
    public void c_clearsBothForms() throws Exception {
        Emulator.press("Очистить");
        Thread.sleep(500);
        assertEquals("", hw.speakField.getString());
        // Switching back to the recording form makes the second clear act on the recognized text.
        Emulator.press("Записать");
        Thread.sleep(500);
        assertSame(hw.recordForm, Emulator.current());
        Emulator.press("Очистить");
        Thread.sleep(500);
        assertEquals("", hw.recognizedField.getString());
    }
}

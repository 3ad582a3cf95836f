/*
 * Runs the translator form's features on a shared start, English to Spanish, in name order, with
 * each test leaving the form for the next. Results are read from the screen, from the app's
 * history record and audio buffer, and from files the emulator writes for saves and SMS. Several
 * tests depend on what earlier ones typed or translated, as the history in k_ lists entries from
 * a_ and e_.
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

import unnamed.TtsPlayer;

/** The translator form's jobs, one after another on one start (English to Spanish). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TranslatorTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the MIDlet and opens the form with English to Spanish picked.
        hw = Jobs.translator();
    }

    @Test
    public void a_typedTextIsTranslatedWhenTypingStops() throws Exception {
        Emulator.type(hw.start, "hello world");
        Emulator.waitForScreen("Результат: hola", 20);
        // Each translation is added to the history record as from>>to::source>>result.
        assertTrue(TtsPlayer.readRecord("history").indexOf("en>>es::hello world>>hola") >= 0);
    }

    @Test
    public void b_aNumberShowsRomanNumerals() throws Exception {
        // Pairs of input and expected result. 1990 gives MCMXC (M + CM + XC), and its space and
        // newline make the wait match the whole result line.
        String[] r = {"1987", "MCMLXXXVII", "1990", "MCMXC \n", "944", "CMXLIV"};
        for (int i = 0; i < r.length; i += 2) {
            Emulator.type(hw.start, r[i]);
            Emulator.waitForScreen("Результат: " + r[i + 1], 5);
        }
        // Roman numerals end at 3999: a larger number is translated as it is
        Emulator.type(hw.start, "2000000000");
        // A number past 3999 goes to translation, which may take up to 20 s.
        Emulator.waitForScreen("Результат: 2000000000", 20);
    }

    @Test
    public void c_anExclamationMarkShowsTheHelp() throws Exception {
        Emulator.type(hw.start, "!");
        assertTrue(Emulator.screen(Emulator.waitForScreen("Перевести - перевести текст", 5)).indexOf("Обратный перевод") >= 0);
        Emulator.command("OK");
        Emulator.waitForScreen("Введите текст", 5);
    }

    @Test
    public void d_aLinkBecomesATranslatedPageForTheBrowser() throws Exception {
        // A link becomes the address of a translation page built from the form's languages, with
        // the link percent-encoded in u.
        Emulator.type(hw.start, "http://example.org/");
        Emulator.waitForScreen("Результат: http://translate", 10);
        Emulator.watchPlatformRequests();
        Emulator.command("В браузер");
        Emulator.waitForPlatformRequest("http://translate.google.com/translate?sl=en&tl=es&js=n&prev=_t&hl=en&ie=UTF-8&layout=2&eotf=1&u=http%3A%2F%2Fexample.org%2F", 5);
    }

    @Test
    public void e_translateCommand() throws Exception {
        // Both interactive flags are off, so typing does not translate and the Перевести command
        // has to; flag 0 is set again afterwards for the later tests.
        hw.interactiveList.setSelectedFlags(new boolean[] {false, false});
        Emulator.type(hw.start, "good morning");
        Emulator.command("Перевести");
        Emulator.waitForScreen("Результат: buen", 20);
        hw.interactiveList.setSelected(0, true);
    }

    @Test
    public void f_usageExamplesAndBack() throws Exception {
        Emulator.type(hw.start, "hello world");
        Emulator.waitForScreen("Результат: hola", 20);
        Emulator.select(hw.examplesItem);
        // The examples item toggles: the first selection shows source and translated example
        // lines, and the second hides them.
        Emulator.waitForScreen(">> «Hello world», this is my first program.", 10);
        assertTrue(Emulator.screen(Emulator.current()).indexOf("<< «Hola» «mundo», este es mi primer programa.") >= 0);
        Emulator.select(hw.examplesItem);
        Thread.sleep(1000);
        assertEquals(-1, Emulator.screen(Emulator.current()).indexOf(">> "));
    }

    @Test
    public void g_speakPlaysTheTranslation() throws Exception {
        // Clearing the buffer makes the poll see only this speech; it waits up to 10 s for more
        // than 1000 bytes.
        TtsPlayer.instance.audioBuffer = null;
        Emulator.command("Озвучить");
        for (int i = 0; i < 100 && (TtsPlayer.instance.audioBuffer == null || TtsPlayer.instance.audioBuffer.size() < 1000); i++) {
            Thread.sleep(100);
        }
        assertTrue(TtsPlayer.instance.audioBuffer.size() > 1000);
    }

    @Test
    public void h_saveWritesTheTextsToTheWorkFolder() throws Exception {
        Emulator.command("Сохранить");
        Emulator.waitForScreen("Сохранено", 10);
        Emulator.command("OK");
        // Save writes under the default work folder, in a folder named after the source text: the
        // text itself and the translation's QR as a GIF.
        File dir = new File(Emulator.run, "home/.microemulator/filesystem/c/recordings/SKL-HelloWorld/hello world");
        assertTrue(new File(dir, "hello world.txt").length() > 0);
        assertTrue(new File(dir, "hola Mundo.gif").length() > 0);
    }

    @Test
    public void i_shareSendsTheTranslationBySms() throws Exception {
        Emulator.waitForScreen("Введите текст", 5);
        Emulator.command("Поделиться");
        Emulator.waitForScreen("Сообщение: hola", 5);
        Emulator.type(hw.phone, "+100200");
        Emulator.command("Отправить");
        Emulator.waitForScreen("Сообщение отправлено", 10);
        Emulator.command("OK");
        // The emulator logs a sent SMS to sms.txt, which must hold the number and the translation.
        String sms = new String(java.nio.file.Files.readAllBytes(new File(Emulator.run, "sms.txt").toPath()), "UTF-8");
        assertTrue(sms, sms.indexOf("+100200") >= 0 && sms.indexOf("hola") >= 0);
    }

    @Test
    public void j_reverseSwapsTheLanguages() throws Exception {
        Emulator.waitForScreen("Введите текст", 5);
        Emulator.command("Обратный перевод");
        Emulator.waitForScreen("С [Испанский]", 5);
        // After the swap, the form translates the input back to English on its own.
        assertTrue(Emulator.screen(Emulator.current()).indexOf("На [Английский]") >= 0);
        // the interactive translation follows the swap
        Emulator.waitForScreen("Результат: hello", 20);
        Thread.sleep(1000);
    }

    @Test
    public void k_historyRestoresAnEntryWithItsLanguages() throws Exception {
        Emulator.command("Очистить");
        // Clear empties the result; the history still lists earlier entries, and choosing row 0
        // restores its text and languages.
        Emulator.waitForScreen("Результат: \n", 5);
        Emulator.command("История");
        Emulator.waitForScreen("en>>es::hello world>>hola", 5);
        // translating "hello world" again (f_) kept the other entries
        assertTrue(Emulator.screen(Emulator.current()).indexOf("en>>es::good morning>>") >= 0);
        Emulator.choose(0);
        Emulator.waitForScreen("С [Английский]", 5);
        String s = Emulator.screen(Emulator.current());
        assertTrue(s, s.indexOf("На [Испанский]") >= 0 && s.indexOf("Введите текст: hello world") >= 0);
        // the interactive translation follows the languages' change
        Thread.sleep(3000);
    }

    @Test
    public void l_recordButtonTranslatesWhatWasSaid() throws Exception {
        // The record icon starts a recording, and Закончить stops it a second later; the
        // recognised speech fills the input, which is then translated.
        Emulator.select(hw.recordIcon);
        Emulator.waitForScreen("Закончить запись", 5);
        Thread.sleep(1000);
        Emulator.command("Закончить");
        Emulator.waitForScreen("Введите текст: hello world", 20);
        Emulator.waitForScreen("Результат: hola", 20);
    }
}

/*
 * Drives HelloWorld through voice recognition, then speaking typed text, then a close that must
 * store the translator's state, in the order of the a_, b_, c_ prefixes under NAME_ASCENDING. Each
 * test starts on the screen the previous one left, and hw comes from Menu.open once for all three.
 */
package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.TtsPlayer;

/** Jobs 13, 14 and 24 of com.hello.HelloWorld: voice to text, speak typed text, exit keeps the state. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceAndExitTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        hw = Menu.open();
    }

    @Test
    public void a_theVoiceFormWritesWhatTheMicrophoneHeard() throws Exception {
        Menu.select("Работа с голосом");
        Menu.await("Распознаный текст", 5);
        Menu.pick(hw.recordLangGroup, "Английский");
        // The first OK starts recording; a second later the next OK stops it, and hello world is
        // expected within 20 s.
        Emulator.pressItem(hw.recordItem, "OK");
        Menu.await("Закончить запись", 5);
        Thread.sleep(1000);
        Emulator.pressItem(hw.recordItem, "OK");
        Menu.await("Распознаный текст: hello world", 20);
    }

    @Test
    public void b_typedTextIsSpoken() throws Exception {
        Menu.press("Озвучить");
        Menu.await("Что сказать", 5);
        hw.speakField.setString("Good morning");
        Emulator.pressItem(hw.speakItem, "OK");
        // Waits up to 20 s for audio that is present and not empty.
        for (int i = 0; i < 200 && (TtsPlayer.instance.audioBuffer == null || TtsPlayer.instance.audioBuffer.size() == 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(TtsPlayer.instance.audioBuffer.size() > 1000);
        assertEquals("", TtsPlayer.instance.status);
        Menu.await("Good morning", 5);
        Menu.press("Назад");
        Menu.await("Меню", 5);
    }

    @Test
    public void c_exitSavesWhatTheNextStartRestores() throws Exception {
        Menu.select("Переводчик");
        Menu.await("Введите текст", 5);
        hw.start.setString("Good morning");
        Menu.pick(hw.toLangGroup, "Испанский");
        hw.abbyyLogin.setString("my-ocr-app");
        Menu.press("Назад");
        Menu.await("Меню", 5);
        // Closing from the menu ends the MIDlet, which must have written the records below by the
        // time the launcher is on show.
        Menu.select("Закрыть");
        Emulator.waitFor("Launcher", 10);
        // the names that StartupListThread reads at the next start
        assertEquals("Good morning", TtsPlayer.readRecord("start"));
        // The to record holds the selected index as text, not a language code.
        assertEquals(String.valueOf(hw.toLangGroup.getSelectedIndex()), TtsPlayer.readRecord("to"));
        assertEquals("my-ocr-app", TtsPlayer.readRecord("abbylogin"));
        assertEquals(hw.workfolder.getString(), TtsPlayer.readRecord("folder"));
        assertEquals("11", TtsPlayer.readRecord("interactive"));
    }
}

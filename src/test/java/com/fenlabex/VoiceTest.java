/*
 * Drives the translator screens through the emulator in three steps that share one HelloWorld and
 * run in name order, each starting on the screen the step before left: a Spanish-to-English
 * translation whose pronunciation is checked against the microphone, a recording turned into text,
 * and typed text spoken into the player's audio buffer.
 */
package com.fenlabex;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.TtsPlayer;

/** The pronunciation check of the translator form and the voice form (the microphone says "hello world"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        // The HelloWorld set once here is shared by all three steps, so no step starts the MIDlet
        // again.
        hw = Jobs.translator();
    }

    @Test
    public void a_pronunciationCheckComparesWhatWasSaidWithTheResult() throws Exception {
        Emulator.select(hw.fromList);
        Emulator.pick("Испанский");
        Emulator.select(hw.toList);
        Emulator.pick("Английский");
        Emulator.type(hw.start, "hola mundo");
        Emulator.waitForScreen("Результат: hello", 20);
        Jobs.waitSpoken();
        Emulator.command("Проверить произношение");
        Emulator.waitForScreen("Проверка произношения\n Записано", 5);
        Emulator.command("Конец");
        Emulator.waitForScreen("Вы правильно произнесли:hello world", 20);
        Emulator.command("OK");
        Emulator.waitForScreen("Введите текст", 5);
        // Going back leaves the screen that b_ waits for first.
        Emulator.command("Назад");
    }

    @Test
    public void b_voiceFormRecordsToText() throws Exception {
        Emulator.waitForScreen("Закрыть", 5);
        Emulator.choose(1);
        Emulator.waitForScreen("Ожидание", 5);
        Emulator.select(hw.recordLanguageList);
        Emulator.pick("Английский");
        Emulator.select(hw.recordButton);
        Emulator.waitForScreen("Закончить запись", 5);
        Thread.sleep(1000);
        Emulator.command("Закончить");
        Emulator.waitForScreen("Распознаный текст: hello world", 20);
    }

    @Test
    public void c_voiceFormSpeaksTypedText() throws Exception {
        Emulator.command("Озвучить");
        Emulator.waitForScreen("Что сказать", 5);
        Emulator.type(hw.speakField, "buenos dias");
        // Clearing the buffer first means the wait below sees only audio from this request; it
        // polls up to 100 times, 100 ms apart (about 10 s), until more than 1000 bytes arrive.
        TtsPlayer.instance.audioBuffer = null;
        Emulator.select(hw.speechItem);
        for (int i = 0; i < 100 && (TtsPlayer.instance.audioBuffer == null || TtsPlayer.instance.audioBuffer.size() < 1000); i++) {
            Thread.sleep(100);
        }
        assertTrue(TtsPlayer.instance.audioBuffer.size() > 1000);
    }
}

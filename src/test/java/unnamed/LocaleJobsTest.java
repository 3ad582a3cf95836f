package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The MIDlet on a phone whose locale is not ru: its UI text goes through translate() (the local
 * server has no Russian pair, so the text comes back as it was sent), and the exit keeps the
 * translations for the next start.
 */
public class LocaleJobsTest {

    @Test
    public void translatesTheUiOnceAndKeepsItForTheNextStart() throws Exception {
        System.setProperty("microedition.locale", "es-ES");
        Emulator.start("unnamed.HelloWorld");
        Emulator.waitFor("Переводчик", 120);
        // the ticker's own strings go through translate() on its first tick
        for (int i = 0; i < 300 && HelloWorld.instance.processedCountItem.getText().indexOf(" 0 ") >= 0; i++) {
            Thread.sleep(100);
        }
        int translated = Screens.charCount;
        assertTrue(translated > 0);
        Emulator.select("Выход");
        Thread.sleep(1000);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("localization_es"));
        Emulator.restart();
        Emulator.waitFor("Переводчик", 10);
        assertEquals(translated, Screens.charCount);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The MIDlet on a phone whose locale is uk-UA: its UI text goes through translate() (the local
 * server's apertium gives Ukrainian, words it does not know stay Russian), and the exit keeps the
 * translations for the next start.
 */
public class LocaleJobsTest {

    @Test
    public void translatesTheUiOnceAndKeepsItForTheNextStart() throws Exception {
        System.setProperty("microedition.locale", "uk-UA");
        Emulator.start("unnamed.HelloWorld");
        Emulator.waitFor("Перекладач", 120);
        // the ticker's own strings go through translate() on its first tick
        for (int i = 0; i < 300 && HelloWorld.instance.processedCountItem.getText().indexOf(" 0 ") >= 0; i++) {
            Thread.sleep(100);
        }
        int translated = Screens.charCount;
        assertTrue(translated > 0);
        Emulator.select("Вихід");
        Thread.sleep(1000);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("localization_uk"));
        Emulator.restart();
        Emulator.waitFor("Перекладач", 10);
        assertEquals(translated, Screens.charCount);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.util.Arrays;
import java.util.TimeZone;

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
        int translated = WebTranslator.charCount;
        assertTrue(translated > 0);
        Emulator.select("Вихід");
        Thread.sleep(1000);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("localization_uk"));
        Emulator.restart();
        Emulator.waitFor("Перекладач", 10);
        assertEquals(translated, WebTranslator.charCount);
    }

    /** A mail's Date header gives the zone's offset on the day it is written, with or without summer time. */
    @Test
    public void datesAMailWithTheOffsetOfTheDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            String[] zones = {"Europe/Berlin", "Australia/Sydney", "America/New_York"};
            for (int i = 0; i < zones.length; i++) {
                TimeZone.setDefault(TimeZone.getTimeZone(zones[i]));
                int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                String date = new MailHeaders("me@mail.example", "you@mail.example", "Hi").getHeader("Date");
                assertTrue(date, date.endsWith(String.format(" GMT%+03d%02d", minutes / 60, Math.abs(minutes % 60))));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Emulator;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The video job's canvas under touch: the keys that swipes send (MediaJobsTest's inputs and steps). */
public class ToolkitTest {

    @BeforeClass
    public static void start() throws Exception {
        MediaJobsTest.start();
    }

    /** A short swipe up and right, from the 5 key's cell (a tap there does nothing), sends 3 (faster titles). */
    @Test
    public void aSwipeOnTheVideoSendsItsKey() throws Exception {
        MediaJobsTest.browse("c/media/");
        MediaJobsTest.select("clip.3gp");
        Form f = (Form) Emulator.waitFor("VideoProcess", 20);
        MediaJobsTest.choose((ChoiceGroup) f.get(0), "en");
        MediaJobsTest.choose((ChoiceGroup) f.get(1), "es");
        Emulator.press("Обработать");
        for (int i = 0; i < 600 && !(Emulator.current() instanceof VideoPlayerCanvas); i++) {
            Thread.sleep(100);
        }
        VideoPlayerCanvas video = (VideoPlayerCanvas) Emulator.current();
        int x = video.getWidth() / 2, y = video.getHeight() * 3 / 8, d = video.getWidth() / 10;
        video.pointerPressed(x, y);
        video.pointerDragged(x + d, y - d);
        video.pointerReleased(x + d, y - d);
        Field key = VideoPlayerCanvas.class.getDeclaredField("key");
        key.setAccessible(true);
        assertEquals('3', key.getInt(video));
        Emulator.press("Назад");
    }
}

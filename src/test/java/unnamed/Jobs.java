package unnamed;

import harness.Emulator;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;

/** What the unnamed MIDlet's job tests share: choosing a language, waiting for a title or for speech. */
final class Jobs {

    private Jobs() {
    }

    /** Chooses the language with this name in a language group, as the user does on the popup. */
    static void choose(ChoiceGroup g, String name) {
        for (int i = 0; i < g.size(); i++) {
            if (g.getString(i).equals(name)) {
                g.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no language " + name);
    }

    /** Waits until the screen on show has this title. */
    static Displayable waitTitle(String title, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (title.equals(Emulator.current().getTitle())) {
                return Emulator.current();
            }
            Thread.sleep(100);
        }
        throw new AssertionError(title + " not shown; on show: " + Emulator.text(Emulator.current()));
    }

    /** Waits until the MIDlet's speech player starts, then until it ends and is released. */
    static void waitSpoken(int seconds) throws Exception {
        Field f = TtsPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        TtsPlayer tts = HelloWorld.instance.settings;
        int i = 0;
        for (; i < seconds * 50 && f.get(tts) == null; i++) {
            Thread.sleep(20);
        }
        if (f.get(tts) == null) {
            throw new AssertionError("nothing spoken; status " + tts.status);
        }
        for (; i < seconds * 50 && f.get(tts) != null; i++) {
            Thread.sleep(20);
        }
        if (f.get(tts) != null) {
            throw new AssertionError("the speech player was never released");
        }
    }
}

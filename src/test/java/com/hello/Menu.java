package com.hello;

import harness.Emulator;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;

/**
 * Starts com.hello.HelloWorld as a new install and passes its first-run demo to the main menu; in
 * demo mode the ad banner comes every minute, and these steps close it as a user would (Back).
 */
final class Menu {

    private Menu() {
    }

    static HelloWorld open() throws Exception {
        Emulator.start("com.hello.HelloWorld");
        Emulator.waitFor("Demo", 30);
        Emulator.press("Skip");
        Emulator.waitFor("Choose", 30);
        Emulator.press("Continue");
        return menu();
    }

    /** Waits for the menu of a start that has passed the first run. */
    static HelloWorld menu() throws Exception {
        await("Меню", 60);
        // the feedback and console forms are built just after the menu shows
        for (int i = 0; i < 100 && HelloWorld.hw.feedbackForm == null; i++) {
            Thread.sleep(100);
        }
        // a start that the demo mode runs with the full features says so first
        if (Emulator.current() instanceof Alert) {
            dismiss();
            Emulator.waitFor("Меню", 5);
        }
        return HelloWorld.hw;
    }

    /** Waits for the text, closing the ad banner if it comes first. */
    static Displayable await(String part, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            closeBanner();
            if (Emulator.text(Emulator.current()).indexOf(part) >= 0) {
                return Emulator.current();
            }
            Thread.sleep(100);
        }
        return Emulator.waitFor(part, 1);
    }

    /** Chooses the command, waiting a little for a screen that the MIDlet is still building. */
    static void press(String label) throws Exception {
        for (int i = 0; ; i++) {
            closeBanner();
            try {
                Emulator.press(label);
                return;
            } catch (AssertionError e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    static void select(String entry) throws Exception {
        closeBanner();
        Emulator.select(entry);
    }

    /**
     * Back from the settings to the menu; a change of the UI language is told in an alert, which
     * the emulator may show or not (its setCurrent(Displayable) is queued, setCurrent(Alert, next) is not).
     */
    static void backFromSettings() throws Exception {
        press("Назад");
        Thread.sleep(500);
        if (Emulator.current() instanceof Alert) {
            dismiss();
        }
        Emulator.waitFor("Меню", 5);
    }

    /** Dismisses the alert on show. */
    static void dismiss() throws Exception {
        press(Alert.DISMISS_COMMAND.getLabel());
    }

    static void pick(ChoiceGroup group, String name) {
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(name)) {
                group.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static void closeBanner() throws Exception {
        if ("Реклама".equals(String.valueOf(Emulator.current() == null ? null : Emulator.current().getTitle()))) {
            Emulator.press("Back");
            Thread.sleep(300);
        }
    }
}

package com.fenlabex;

import harness.Emulator;

/** Starts the MIDlet as a new install and brings up its main menu, drawn by the toolkit. */
final class Jobs {

    private Jobs() {
    }

    /** Waits for the menu; a new install may first tell, at random, that it runs in full mode (OK closes it). */
    static HelloWorld menu() throws Exception {
        Emulator.waitForScreen("Купить полную версию", 60);
        if (Emulator.current() instanceof unnamed.TextDialog) {
            Emulator.command("OK");
        }
        Emulator.waitForScreen("Закрыть", 10);
        return HelloWorld.hw;
    }

    /** The translator form, translating English to Spanish. */
    static HelloWorld translator() throws Exception {
        Emulator.start("com.fenlabex.HelloWorld");
        HelloWorld hw = menu();
        Emulator.choose(0);
        Emulator.waitForScreen("Введите текст", 10);
        Emulator.select(hw.fromList);
        Emulator.pick("Английский");
        Emulator.select(hw.toList);
        Emulator.pick("Испанский");
        Emulator.waitForScreen("На [Испанский]", 5);
        return hw;
    }

    /** From any screen, opens the camera through the menu's media entry. */
    static void camera(HelloWorld hw) throws Exception {
        hw.setCurrent(hw.menu);
        Emulator.waitForScreen("Закрыть", 10);
        Emulator.choose(2);
        Emulator.waitForScreen("Медиа\nФайлменеджер\nКамера", 5);
        Emulator.choose(1);
        for (int i = 0; i < 50 && !(Emulator.current() instanceof VideoCanvas); i++) {
            Thread.sleep(100);
        }
    }

    /** Waits until the speech that follows a translation has played and its player is released. */
    static void waitSpoken() throws Exception {
        java.lang.reflect.Field f = unnamed.TtsPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        int i = 0;
        for (; i < 250 && f.get(unnamed.TtsPlayer.instance) == null; i++) {
            Thread.sleep(20);
        }
        for (; i < 1500 && f.get(unnamed.TtsPlayer.instance) != null; i++) {
            Thread.sleep(20);
        }
    }
}

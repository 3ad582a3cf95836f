package com.fenlabex;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.DisplayManager;
import unnamed.MainMenu;

/**
 * The media menu's file manager and text files. Opening a file is for the full mode only: a new
 * install gets it at random from the app itself (TtsPlayer), else the free version's message.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MediaTest {

    static File media;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("com.fenlabex.HelloWorld");
        media = new File(Emulator.run, "home/.microemulator/filesystem/e/media");
        media.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(media, "note.txt"));
        out.write("Hello world.".getBytes("UTF-8"));
        out.close();
    }

    /** Opens the media menu's file manager at e:/media/ and chooses a file there. */
    static void open(String name) throws Exception {
        Emulator.choose(2);
        Emulator.waitForScreen("Медиа\nФайлменеджер\nКамера", 5);
        Emulator.choose(0);
        Emulator.waitForScreen("/\nc/\ne/", 5);
        Emulator.choose(1);
        Emulator.waitForScreen("e/\n..\nmedia/", 5);
        Emulator.choose(1);
        Emulator.waitForScreen("e/media/\n..", 5);
        MainMenu list = (MainMenu) Emulator.current();
        int row = 0;
        while (!name.equals(list.getString(row))) {
            row++;
        }
        Emulator.choose(row);
    }

    @Test
    public void a_theFreeVersionOnlyListsFiles() throws Exception {
        HelloWorld hw = Jobs.menu();
        open("note.txt");
        Emulator.waitForScreen(hw.fb.logEnabled ? "TextProcessor\n note.txt" : "Недоступно в бесплатной версии", 5);
    }

    @Test
    public void b_aTextFileIsSpokenAndTranslated() throws Exception {
        HelloWorld hw = HelloWorld.hw;
        for (int i = 0; i < 12 && !hw.fb.logEnabled; i++) {
            // a new run of the MIDlet, with fresh classes as on the phone, rolls the app's own dice again
            java.lang.reflect.Field f = DisplayManager.class.getDeclaredField("initialized");
            f.setAccessible(true);
            f.setBoolean(null, false);
            hw.destroyApp(true);
            Emulator.restart();
            hw = Jobs.menu();
            open("note.txt");
        }
        Emulator.waitForScreen("TextProcessor\n note.txt", 5);
        Emulator.command("Озвучить");
        Emulator.waitForScreen("Язык текста [", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Английский");
        Emulator.command("Озвучить");
        Emulator.waitForScreen("Файл успешно озвучен", 20);
        assertTrue(new File(media, "note.mp3").length() > 1000);
        Emulator.command("OK");
        Emulator.waitForScreen("Done!", 5);
        Emulator.command("Назад");
        Emulator.waitForScreen("e/media/", 5);
        Emulator.choose(((MainMenu) Emulator.current()).getSelectedIndex());
        Emulator.waitForScreen("TextProcessor\n note.txt", 5);
        Emulator.command("Перевести");
        Emulator.waitForScreen("На [Английский]", 5);
        Emulator.select(hw.fb.fromLanguageList);
        Emulator.pick("Английский");
        Emulator.select(hw.fb.toLanguageList);
        Emulator.pick("Испанский");
        Emulator.command("Перевести");
        File out = new File(media, "note_es.txt");
        for (int i = 0; i < 200 && out.length() == 0; i++) {
            Thread.sleep(100);
        }
        String s = new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(s, s.toLowerCase().indexOf("hola") >= 0);
    }
}

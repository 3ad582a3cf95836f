package com.hello;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 3: the update check at start reads the served JAD; a newer MIDlet-Version there is offered
 * with Обновить, which opens the store page. Ukrainian chosen at the first start: the UI text comes
 * from apertium (words it does not know stay Russian).
 */
public class UpdateCheckTest {

    @Test
    public void newerServedVersionIsOffered() throws Exception {
        File dir = Files.createTempDirectory("jad").toFile();
        Files.write(new File(dir, "SKL-HelloWorld.jad").toPath(),
                "MIDlet-Name: SKL-HelloWorld\nMIDlet-Version: 2.0\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.jad.dir", dir.getPath());
        final Vector opened = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                opened.addElement(text);
            }
        });
        Emulator.start("com.hello.HelloWorld");
        Emulator.press("Skip");
        Emulator.waitFor("Choose your language", 10);
        Menu.pick(HelloWorld.hw.langChoice, "Ukrainian");
        Emulator.press("Continue");
        // the offer shows over the loading form until the menu is ready
        Alert offer = null;
        for (int i = 0; i < 3000 && offer == null; i++) {
            Alert a = HelloWorld.hw.alertBox;
            if (a != null && a.getString().indexOf("версія: 2.0") >= 0) {
                offer = a;
            }
            Thread.sleep(10);
        }
        assertTrue("no update offer", offer != null && offer.getString().indexOf("Ваша версія: 1.0") >= 0);
        Command update = HelloWorld.hw.CMD_UPDATE;
        assertTrue("Оновити".equals(update.getLabel()));
        HelloWorld.hw.commandAction(update, offer);
        for (int i = 0; i < 100 && opened.toString().indexOf("samplehelloworld_ui.html") < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(opened.toString(), opened.toString().indexOf("http://mobilestore.opera.com/ru_ua/samplehelloworld_ui.html") >= 0);
        assertTrue(Emulator.text(HelloWorld.hw.loadingForm).indexOf("Loading localization 'uk'") >= 0);
        Menu.await("Робота з голосом", 120);
    }
}

package harness;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import stubs.LocalServers;
import unnamed.AbbyyCredentials;

/**
 * Runs one MIDlet of the suite in MicroEmulator (headless, in the test's JVM, as stubs/start.sh does
 * in a window) with the local servers of stubs/, and drives it as a user would: through the commands
 * of the screen on show. Each test class runs in a JVM of its own (see the pom), on a new install.
 */
public final class Emulator {

    /** Where this run's files go: the emulator's home (file system, record stores), mail, SMS. */
    public static File run;

    private Emulator() {
    }

    /** Starts the local servers, then the MIDlet, and waits for its first screen. */
    public static MIDlet start(final String midletClass) throws Exception {
        run = new File("target/run/" + midletClass + "-" + System.currentTimeMillis()).getAbsoluteFile();
        new File(run, "home/.microemulator/filesystem/c/recordings").mkdirs();
        new File(run, "home/.microemulator/filesystem/e").mkdirs();
        LocalServers.start(0, run, AbbyyCredentials.applicationId, AbbyyCredentials.password);
        System.setProperty("http.proxyHost", LocalServers.LOOPBACK);
        System.setProperty("http.proxyPort", String.valueOf(LocalServers.proxyPort()));
        System.setProperty("user.home", new File(run, "home").getPath());
        System.setProperty("stub.sms.file", new File(run, "sms.txt").getPath());
        System.setProperty("java.awt.headless", "true");
        final String[] args = {"--propertiesjad", "src/main/jad/SKL-HelloWorld.jad", "--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", midletClass};
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        });
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 300 && current() == null; i++) {
            Thread.sleep(100);
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The screen on show. */
    public static Displayable current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Display.getDisplay makes the MIDlet's display on its first call, unsynchronized: leave that
        // call to the MIDlet, or it may draw on another display than the one read here.
        if (m == null || MIDletBridge.getMIDletAccess(m) == null || MIDletBridge.getMIDletAccess(m).getDisplayAccess() == null) {
            return null;
        }
        return Display.getDisplay(m).getCurrent();
    }

    /** Chooses the command with this label on the screen on show (waiting up to 10 s for a screen that has it). */
    public static void press(String label) throws Exception {
        Displayable d = null;
        for (int t = 0; t < 100; t++) {
            d = current();
            Vector commands = d == null ? new Vector() : (Vector) call(Displayable.class, d, "getCommands");
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                    ((CommandListener) call(Displayable.class, d, "getCommandListener")).commandAction(c, d);
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no command " + label + " on " + text(d));
    }

    /** Chooses the item command with this label on an item of the form on show. */
    public static void pressItem(Item item, String label) throws Exception {
        Field f = Item.class.getDeclaredField("commands");
        f.setAccessible(true);
        Vector commands = (Vector) f.get(item);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                ((ItemCommandListener) call(Item.class, item, "getItemCommandListener")).commandAction(c, item);
                return;
            }
        }
        throw new AssertionError("no item command " + label);
    }

    /** What the screen shows as text: its title, then each item's label and text, or each list entry. */
    public static String text(Displayable d) {
        if (d == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(String.valueOf(d.getTitle()));
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item it = f.get(i);
                sb.append('\n').append(it.getLabel() == null ? "" : it.getLabel());
                if (it instanceof StringItem) {
                    sb.append(' ').append(((StringItem) it).getText());
                } else if (it instanceof TextField) {
                    sb.append(' ').append(((TextField) it).getString());
                }
            }
        } else if (d instanceof List) {
            List l = (List) d;
            for (int i = 0; i < l.size(); i++) {
                sb.append('\n').append(l.getString(i));
            }
        } else if (d instanceof Alert) {
            sb.append('\n').append(((Alert) d).getString());
        } else if (d instanceof TextBox) {
            sb.append('\n').append(((TextBox) d).getString());
        }
        return sb.toString();
    }

    /** Waits until the screen on show holds this text; returns that screen. */
    public static Displayable waitFor(String part, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Displayable d = current();
            if (text(d).indexOf(part) >= 0) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("\"" + part + "\" not shown; on show: " + text(current()) + " midlet " + MIDletBridge.getCurrentMIDlet());
    }

    private static Object call(Class c, Object o, String name) throws Exception {
        Method m = c.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(o, new Object[0]);
    }

    /** Chooses the entry with this text on the implicit list on show, as the select key does. */
    public static void select(String entry) throws Exception {
        List l = (List) waitFor(entry, 10);
        for (int i = 0; i < l.size(); i++) {
            if (entry.equals(l.getString(i))) {
                l.setSelectedIndex(i, true);
                ((CommandListener) call(Displayable.class, l, "getCommandListener")).commandAction(List.SELECT_COMMAND, l);
                // the chosen screen comes through the display's queue: wait until the list has gone
                for (int t = 0; t < 100 && current() == l; t++) {
                    Thread.sleep(100);
                }
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " on " + text(l));
    }

    /** Starts the MIDlet again after it exited, in the same emulator with its record stores, as the phone's menu does. */
    public static MIDlet restart() throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        Method m = org.microemu.app.Common.class.getDeclaredMethod("getInstance", new Class[0]);
        m.setAccessible(true);
        ((org.microemu.app.Common) m.invoke(null, new Object[0])).initMIDlet(true);
        for (int i = 0; i < 300 && (MIDletBridge.getCurrentMIDlet() == old || MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher || current() == null); i++) {
            Thread.sleep(100);
        }
        return MIDletBridge.getCurrentMIDlet();
    }
    /**
     * Starts the MIDlet again, as a new run on the phone with fresh classes, until the app's own roll at
     * its start (TtsPlayer) grants the full features (files open) or, for full false, refuses them;
     * menu waits for each new start's menu. Returns the MIDlet of that start.
     */
    public static MIDlet restartUntil(boolean full, java.util.concurrent.Callable<?> menu) throws Exception {
        for (int i = 0; i < 12 && unnamed.Translator.logEnabled != full; i++) {
            Field f = unnamed.DisplayManager.class.getDeclaredField("initialized");
            f.setAccessible(true);
            f.setBoolean(null, false);
            MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
            restart();
            menu.call();
        }
        if (unnamed.Translator.logEnabled != full) {
            throw new AssertionError("12 starts rolled no " + (full ? "full" : "demo") + " mode");
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    /** What a toolkit screen (package unnamed, a canvas) shows as text: title, then its items, rows or alert text. */
    public static String screen(Object d) throws Exception {
        if (!(d instanceof unnamed.MenuScreen)) {
            return text((Displayable) d);
        }
        StringBuffer sb = new StringBuffer(((unnamed.MenuScreen) d).getTitle());
        if (d instanceof unnamed.ConsoleScreen) {
            Vector items = (Vector) field(d, "items");
            for (int i = 0; i < items.size(); i++) {
                sb.append('\n').append(widget(items.elementAt(i)));
            }
        } else if (d instanceof unnamed.MainMenu) {
            Vector rows = (Vector) field(d, "strings");
            for (int i = 0; i < rows.size(); i++) {
                sb.append('\n').append(rows.elementAt(i));
            }
        } else if (d instanceof unnamed.TextDialog) {
            sb.append('\n').append(widget(field(d, "text")));
        }
        return sb.toString();
    }

    /** A toolkit item's label and what it shows (text, field value, selected choices). */
    public static String widget(Object o) {
        unnamed.Widget w = (unnamed.Widget) o;
        StringBuffer sb = new StringBuffer(w.getTitle());
        if (w instanceof unnamed.StringItem) {
            sb.append(' ').append(w.getDescription());
        } else if (w instanceof unnamed.TextInputField) {
            sb.append(' ').append(((unnamed.TextInputField) w).getString());
        } else if (w instanceof unnamed.ChoiceGroup) {
            unnamed.ChoiceGroup c = (unnamed.ChoiceGroup) w;
            if (c.getChoiceType() == javax.microedition.lcdui.Choice.POPUP) {
                return sb.append(" [").append(c.getItem(c.getSelectedIndex())).append(']').toString();
            }
            for (int i = 0; i < c.size(); i++) {
                if (c.isSelected(i)) {
                    sb.append(" [").append(c.getItem(i)).append(']');
                }
            }
        }
        return sb.toString();
    }

    /** Waits until the screen on show (toolkit or native) holds this text; returns that screen. */
    public static Displayable waitForScreen(String part, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Displayable d = current();
            if (screen(d).indexOf(part) >= 0) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("\"" + part + "\" not shown; on show: " + screen(current()));
    }

    /** Presses a key on the toolkit screen on show, as the phone's keypad does. */
    public static void key(int keyCode) throws Exception {
        for (int i = 0; i < 50 && !(current() instanceof unnamed.MenuScreen); i++) {
            Thread.sleep(100);
        }
        ((unnamed.MenuScreen) current()).keyPressed(keyCode);
    }

    /** Chooses the command with this label on the toolkit screen on show, as its soft key menu does. */
    public static void command(String label) throws Exception {
        for (int i = 0; i < 50 && !(current() instanceof unnamed.MenuScreen); i++) {
            Thread.sleep(100);
        }
        Object d = current();
        Object[] commands = (Object[]) field(d, "commands");
        for (int i = 0; commands != null && i < commands.length; i++) {
            unnamed.ScreenCommand c = (unnamed.ScreenCommand) commands[i];
            if (label.equals(c.getName())) {
                ((unnamed.ScreenListener) field(d, "listener")).commandAction(c, (unnamed.MenuScreen) d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen(d));
    }

    /** Moves the focus of the toolkit form on show to this item and presses select on it. */
    public static void select(unnamed.Widget item) throws Exception {
        for (int i = 0; i < 50 && !(current() instanceof unnamed.ConsoleScreen); i++) {
            Thread.sleep(100);
        }
        Object d = current();
        Vector items = (Vector) field(d, "items");
        Field f = unnamed.ConsoleScreen.class.getDeclaredField("focus");
        f.setAccessible(true);
        f.setInt(d, items.indexOf(item));
        key(unnamed.DisplayManager.keyCodeFire);
    }

    /** Chooses row i of the toolkit list on show, with the down and select keys. */
    public static void choose(int row) throws Exception {
        unnamed.MainMenu m = (unnamed.MainMenu) current();
        while (m.getSelectedIndex() != row) {
            key(unnamed.DisplayManager.keyCodeDown);
        }
        key(unnamed.DisplayManager.keyCodeFire);
    }

    /** Types text into a toolkit text field of the form on show, through its native editor. */
    public static void type(unnamed.Widget field, String text) throws Exception {
        select(field);
        for (int i = 0; i < 50 && !(current() instanceof TextBox); i++) {
            Thread.sleep(100);
        }
        ((TextBox) current()).setString(text);
        press("OK");
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Picks the entry with this text in the native list on show (a toolkit choice group's popup). */
    public static void pick(String entry) throws Exception {
        for (int i = 0; i < 50 && !(current() instanceof List); i++) {
            Thread.sleep(100);
        }
        List l = (List) current();
        for (int i = 0; i < l.size(); i++) {
            if (entry.equals(l.getString(i))) {
                l.setSelectedIndex(i, true);
                ((CommandListener) call(Displayable.class, l, "getCommandListener")).commandAction(List.SELECT_COMMAND, l);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + text(l));
    }

    private static final Vector requests = new Vector();

    /** From now on, records the URLs that the MIDlet asks the phone to open (platformRequest). */
    public static void watchPlatformRequests() {
        synchronized (requests) {
            if (requests.isEmpty()) {
                requests.addElement("");
                org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
                    public void showMessage(int level, String title, String text, Throwable throwable) {
                        String head = "MIDlet requests that the device handle the following URL: ";
                        if (text != null && text.startsWith(head)) {
                            requests.addElement(text.substring(head.length()));
                        }
                    }
                });
            }
        }
    }

    /** Waits until the MIDlet has asked the phone to open this URL (see watchPlatformRequests). */
    public static void waitForPlatformRequest(String url, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !requests.contains(url); i++) {
            Thread.sleep(100);
        }
        if (!requests.contains(url)) {
            throw new AssertionError("no platform request " + url + "; requests: " + requests);
        }
    }

    /**
     * Writes the media files the tests open into dir: b.rtf and c.pdf (Russian documents in windows-1251,
     * "Кошка спит на диване." and "Сегодня хорошая погода."), cam.png (the camera's picture), m.amr (the
     * microphone's recording), qr.png (a QR code of "Good morning") and v.3gp (a video with m.amr as its
     * sound, made with ffmpeg).
     */
    public static void writeMediaInputs(File dir) throws Exception {
        dir.mkdirs();
        StringBuffer rtf = new StringBuffer("{\\rtf1\\ansi\\ansicpg1251{\\fonttbl\\f0\\fcharset204 Arial;}\\f0 ");
        byte[] cp1251 = "Кошка спит на диване.".getBytes("windows-1251");
        for (int i = 0; i < cp1251.length; i++) {
            rtf.append(cp1251[i] < 0 ? "\\'" + Integer.toHexString(cp1251[i] & 0xFF) : String.valueOf((char) cp1251[i]));
        }
        write(new File(dir, "b.rtf"), rtf.append("\\par}").toString().getBytes("ISO-8859-1"));
        // a page in Helvetica whose codes 192-255 are the Cyrillic letters of windows-1251, by glyph name
        StringBuffer font = new StringBuffer("<</Type/Font/Subtype/Type1/BaseFont/Helvetica/FirstChar 32/LastChar 255/Widths[");
        for (int c = 32; c < 256; c++) {
            font.append("600 ");
        }
        font.append("]/Encoding<</Differences[192");
        for (int c = 0x410; c < 0x450; c++) {
            font.append(" /uni0").append(Integer.toHexString(c).toUpperCase());
        }
        String page = "BT /F1 12 Tf 40 800 Td (" + new String("Сегодня хорошая погода.".getBytes("windows-1251"), "ISO-8859-1") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
            font + "]>>>>", "<</Length " + page.length() + ">>stream\n" + page + "\nendstream"};
        StringBuffer pdf = new StringBuffer("%PDF-1.4\n");
        StringBuffer xref = new StringBuffer("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(pdf.length()).append("\n%%EOF\n");
        write(new File(dir, "c.pdf"), pdf.toString().getBytes("ISO-8859-1"));
        write(new File(dir, "cam.png"), java.nio.file.Files.readAllBytes(new File("stubs/camera.png").toPath()));
        write(new File(dir, "m.amr"), java.nio.file.Files.readAllBytes(new File("stubs/microphone.amr").toPath()));
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode("Good morning",
            com.google.zxing.BarcodeFormat.QR_CODE, 120, 120);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        javax.imageio.ImageIO.write(image, "png", new File(dir, "qr.png"));
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
            "testsrc=size=176x144:rate=15", "-i", "stubs/microphone.amr", "-shortest", "-c:v", "h263", "-c:a", "copy",
            new File(dir, "v.3gp").getPath()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new AssertionError("ffmpeg could not make v.3gp");
        }
    }

    private static void write(File f, byte[] data) throws Exception {
        java.io.FileOutputStream out = new java.io.FileOutputStream(f);
        out.write(data);
        out.close();
    }
}

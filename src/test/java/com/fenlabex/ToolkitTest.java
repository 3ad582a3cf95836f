package com.fenlabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.DisplayManager;
import unnamed.ImagePreviewCanvas;
import unnamed.MainMenu;
import unnamed.MenuScreen;
import unnamed.StringItem;

/** The toolkit under the MIDlet's screens: a touch swipe on the menu, a focused text's frame, the crop view. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolkitTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("com.fenlabex.HelloWorld");
        hw = Jobs.menu();
    }

    /** A short swipe down, from the 4 key's cell (a tap there does nothing on the menu), moves the menu down a row. */
    @Test
    public void a_aSwipeMovesTheMenu() throws Exception {
        MainMenu menu = (MainMenu) Emulator.current();
        int x = menu.getWidth() / 6, y = menu.getHeight() * 3 / 8, row = menu.getSelectedIndex();
        touch(menu, "pointerPressed", x, y);
        touch(menu, "pointerDragged", x, y + menu.getWidth() / 10 + 5);
        touch(menu, "pointerReleased", x, y + menu.getWidth() / 10 + 5);
        assertEquals(row + 1, menu.getSelectedIndex());
        Emulator.key(DisplayManager.keyCodeUp);
    }

    /** The settings' closing text has two lines; focused, its frame starts at its top, not at its last line. */
    @Test
    public void b_aFocusedTextIsFramedFromItsTop() throws Exception {
        Emulator.choose(3);
        Emulator.waitForScreen("Happy day ;)", 10);
        Field f = unnamed.ConsoleScreen.class.getDeclaredField("items");
        f.setAccessible(true);
        StringItem text = (StringItem) ((Vector) f.get(Emulator.current())).lastElement();
        Image image = Image.createImage(200, 100);
        Method paint = unnamed.Widget.class.getDeclaredMethod("paintItem", Graphics.class, int.class, int.class, int.class, int.class, boolean.class);
        paint.setAccessible(true);
        paint.invoke(text, image.getGraphics(), 0, 0, 200, 100, true);
        int[] rgb = new int[1];
        // the frame's right edge, on the first line
        image.getRGB(rgb, 0, 1, 200 - text.getFont().charWidth('O') - 1, 2, 1, 1);
        assertEquals(DisplayManager.getTheme().colorText & 0xFFFFFF, rgb[0] & 0xFFFFFF);
    }

    /**
     * The crop view: a corner moved back onto the first corner's row marks nothing, so Вырезать cuts no
     * earlier rectangle; and its worker thread ends when the view is left.
     */
    @Test
    public void c_theCropView() throws Exception {
        Jobs.camera(hw);
        Emulator.press("Снимок");
        Emulator.waitForScreen("ABBYY OCR SDK", 10);
        Emulator.command("Вырезать");
        for (int i = 0; i < 50 && !(Emulator.current() instanceof ImagePreviewCanvas); i++) {
            Thread.sleep(100);
        }
        ImagePreviewCanvas pad = (ImagePreviewCanvas) Emulator.current();
        assertTrue(cropWorkerRuns());
        Emulator.press("Отметить");
        for (int i = 0; i < 20; i++) {
            pad.keyPressed(Canvas.KEY_NUM6);
            pad.keyPressed(Canvas.KEY_NUM8);
        }
        Thread.sleep(500);
        for (int i = 0; i < 20; i++) {
            pad.keyPressed(Canvas.KEY_NUM2);
        }
        Thread.sleep(500);
        Emulator.press("Вырезать");
        Thread.sleep(1000);
        assertSame(pad, Emulator.current());
        Emulator.press("Назад");
        Emulator.waitForScreen("ABBYY OCR SDK", 5);
        Thread.sleep(500);
        assertFalse(cropWorkerRuns());
    }

    /** Delivers a touch event to the toolkit screen, as the emulator does. */
    private static void touch(MenuScreen screen, String event, int x, int y) throws Exception {
        Method m = MenuScreen.class.getDeclaredMethod(event, int.class, int.class);
        m.setAccessible(true);
        m.invoke(screen, x, y);
    }

    private static boolean cropWorkerRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals(ImagePreviewCanvas.class.getName()) && stack[i].getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}

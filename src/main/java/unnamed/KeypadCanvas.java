/*
 * Full-screen wait screen. It draws a rotating gradient ring, the message and cancelText over a
 * gradient panel, and, while pointer events are enabled, a 3-by-4 keypad grid with optional key
 * images. A tap becomes the key code of the grid cell under it. A drag becomes the code of the key
 * lying in that direction around 5 (2, 4, 6, 8 or the diagonals 1, 3, 7, 9). Both are fed through
 * keyPressed, the same path hardware keys take, and keyPressed toggles pointer mode or returns to
 * the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeypadCanvas extends Canvas implements Runnable {
    /**
     * Indices into keyCodes in row-major order of a 3-column, 4-row keypad, so the pointer
     * handlers can name a cell rather than an array position.
     */
    private static final int ONE   = 0;
    private static final int TWO   = 1;
    private static final int THREE = 2;
    private static final int FOUR  = 3;
    private static final int FIVE  = 4;
    private static final int SIX   = 5;
    private static final int SEVEN = 6;
    private static final int EIGHT = 7;
    private static final int NINE  = 8;
    private static final int STAR  = 9;
    private static final int ZERO  = 10;
    private static final int HASH  = 11;

    private String message;
    boolean finished = false;

    private int    counter         = 0;
    private int    backgroundColor = 0xFFFFFF;
    /**
     * Set once, in the constructor, to ten times the frame rate that updateFps reports at that
     * moment.
     */
    private long   sleep;
    private int    width;
    private int    height;
    private int[]   keyCodes;
    private int xCurrent;
    private int yCurrent;
    private int dragCounter;
    private int xDiff;
    private int yDiff;
    private int dragThreshold;
    private int lastKey;
    private boolean sending;
    private int canvasWidth  = 0;
    private int canvasHeight = 0;
    private int cellWidth    = 0;
    private int cellHeight   = 0;
    private Image cellimage  = null;
    private ScreenTheme theme      = null;

    /**
     * Frame timing is static, so every KeypadCanvas shares one running count, which only updateFps
     * changes.
     */
    private static long previousTime   = 0;
    private static long frameTimeTotal = 0;
    private static int  frameCounter   = 0;
    private static int  avgFps         = 0;

    /**
     * Start angle of the spinner in degrees. paint raises it by one for every wedge it draws and
     * resets it to 0 once it passes 360.
     */
    private int dashOffset  = 0;
    private int color;
    private String cancelText;

    public KeypadCanvas() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        message = "\u0416\u0434\u0438\u0442\u0435...";
        finished = false;
        counter = 0;

        backgroundColor = 0xFFFFFF;
        canvasWidth = 0;
        canvasHeight = 0;
        cellWidth = 0;
        cellHeight = 0;
        cellimage = null;
        theme = null;

        dashOffset = 0;
        color = 0x000000;
        cancelText = "\u041e\u0442\u043c\u0435\u043d\u0430 - 5";
        // Full-screen mode is set before measuring because getWidth and getHeight report the
        // drawable area, which changes when full-screen mode is switched.
        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Keypad cells are a third of the width and a quarter of the height; on a 240x320 canvas
        // each cell is 80x80.
        cellWidth = canvasWidth / 3;
        cellHeight = canvasHeight / 4;

        for (int i = 0; i < 4; i++) {
            updateFps();
            // repaint only queues a paint request, so these four passes mainly advance the frame
            // counter.
            repaint();
        }
        // Trace for the first instance: previousTime starts at 0, so the first updateFps call sees
        // the whole clock value as its delta and sets avgFps to 1. The quick calls after it stay
        // under 1000 ms, so this returns 1 and sleep becomes 10.
        sleep = updateFps() * 10L;
        // The star and hash slots take DisplayManager.keyCodeLeftSoft and keyCodeRightSoft instead.
        keyCodes = new int[] { KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, DisplayManager.keyCodeLeftSoft, KEY_NUM0, DisplayManager.keyCodeRightSoft };

    }

    public final void run() {
    }

    /**
     * Counts calls per second. Each call adds the time since the previous call. Once the total
     * reaches 1000 ms, the call count becomes avgFps and both counters reset. Between those
     * points, it returns the last published value.
     */
    private static int updateFps() {
        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - previousTime;
        previousTime = currentTime;
        frameTimeTotal += timeDelta;
        frameCounter++;
        if (frameTimeTotal >= 1000) {
            frameTimeTotal = 0;
            avgFps = frameCounter;
            frameCounter = 0;
        }
        return avgFps;
    }

    public final void paint(Graphics g) {
        // Size and theme are read again on every paint, so the grid and spinner follow any change
        // in canvas size.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        cellWidth = canvasWidth / 3;
        cellHeight = canvasHeight / 4;
        theme = DisplayManager.getTheme();
        g.setFont(theme.getLargeFont());
        g.setColor(ScreenTheme.colorBackgroundStart);
        g.fillRect(0, 0, width, height);

        try {
            int centerX;
            int centerY;
            int size;
            int offsetY;
            int offsetX;
            final int degrees = 10;
            int ringWidth;
            // Portrait draws the ring half the width across; landscape halves that and the ring
            // thickness. Example: at 240x320, centerX is 120 and size is 120, so the ring's box is
            // 120x120 at (60, 80).
            if (width < height) {
                centerX = width / 2;
                centerY = height / 2;
                size = centerX;
                offsetY = centerY / 2;
                offsetX = centerX / 2;
                ringWidth = theme.getLargeFont().getHeight() + 2;
            } else {
                centerX = width / 2;
                centerY = height / 2;
                size = centerX / 2;
                offsetY = centerY / 2;
                offsetX = centerX / 4;
                ringWidth = (theme.getLargeFont().getHeight() + 2) / 2;
            }
            // spinner: segments fade from black towards the background colour
            for (int i = 0; i < 360; i += degrees) {
                final int c0 = 0x000000;
                final int c1 = backgroundColor;
                // k falls from 360 at i = 0 to 9 at i = 350, so the first wedge is pure c0 and
                // later wedges blend towards the background. With a white background, i = 180
                // gives k = 179 and each channel (255 * 181) / 360 = 128, i.e. 0x808080.
                final int k = (360 * (359 - i)) / 359;

                final int r = ((c0 >> 16) & 0xff);
                final int g0 = ((c0 >> 8) & 0xff);
                final int b0 = ((c0) & 0xff);

                final int r1 = ((c1 >> 16) & 0xff);
                final int g1 = ((c1 >> 8) & 0xff);
                final int b1 = ((c1) & 0xff);

                final int r2 = (r * k + r1 * (360 - k)) / 360;
                final int g2 = (g0 * k + g1 * (360 - k)) / 360;
                final int b2 = (b0 * k + b1 * (360 - k)) / 360;
                final int colorGradient = (r2 << 16) | (g2 << 8) | b2;
                g.setColor(colorGradient);
                // Each wedge spans 15 degrees, so neighbouring wedges overlap.
                g.fillArc(centerX - offsetX, centerY - offsetY, size, size, dashOffset + i, degrees + 5);
                g.setColor(ScreenTheme.colorBackgroundStart);
                // A background-coloured disc inset by ringWidth on each side turns the filled wedges
                // into a ring. degrees * 36 is a full 360.
                g.fillArc(centerX - offsetX + ringWidth, centerY - offsetY + ringWidth, size - 2 * ringWidth, size - 2 * ringWidth, 0, degrees * 36);
                // Because dashOffset rises once per wedge inside the loop, consecutive wedges
                // start 11 degrees apart, and each paint leaves the next one starting 36 degrees
                // further round.
                dashOffset++;
                if (dashOffset > 360) {
                    dashOffset = 0;
                }
            }
        } catch (final Exception err) {
        }

        // Gradient panel behind the two text lines, starting at three quarters of the height. Its
        // horizontal arguments are width/20 and width minus width/20, which on a 240-wide canvas
        // are 12 and 228.
        theme.fillGradient(g,
                        width / 10 / 2,
                        height * 3 / 4,
                        width - width / 10 / 2,
                        theme.getLargeFont().getHeight() * 3 + 2,
                        true,
                        ScreenTheme.colorBackgroundStart,
                        TextDraw.contrastColor(ScreenTheme.colorBackgroundEnd));

        g.setColor(TextDraw.contrastColor(ScreenTheme.colorItemText));

        TextDraw.drawText(g, message, width / 2, height * 3 / 4, Graphics.HCENTER | Graphics.TOP);
        // The cancel line sits two large-font lines below the message.
        TextDraw.drawText(g, cancelText, width / 2, height * 3 / 4 + theme.getLargeFont().getHeight() * 2, Graphics.HCENTER | Graphics.TOP);

        // The touch grid and key images are drawn only while DisplayManager.isPointerEventsEnabled() is true.
        if (DisplayManager.isPointerEventsEnabled()) {
            g.setColor(theme.colorText);
            // The right and bottom borders are drawn one pixel in, at width - 1 and height - 1,
            // because lines at width or height would fall outside the canvas.
            g.drawLine(0, canvasHeight - 1, canvasWidth, canvasHeight - 1);
            g.drawLine(canvasWidth - 1, 0, canvasWidth - 1, canvasHeight);

            for (int i = 0; i < 3; i++) {
                g.drawLine(i * cellWidth, 0, i * cellWidth, canvasHeight);
            }
            for (int i = 0; i < 4; i++) {
                g.drawLine(0, i * cellHeight, canvasWidth, i * cellHeight);
            }
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 4; y++) {
                    if (DisplayManager.keyImages != null) {
                        // keyImages is indexed row first, then column, while the loops run column
                        // first.
                        cellimage = DisplayManager.keyImages[y][x];
                    }
                    if ( cellimage != null) {
                        g.drawImage(cellimage,
                                        x * cellWidth + cellWidth / 2,
                                        y * cellHeight + cellHeight / 2,
                                        Graphics.VCENTER | Graphics.HCENTER
                                        );
                    }
                }
            }
        }
    }

    /**
     * Feeds a synthetic key into keyPressed exactly as a hardware press would arrive, and records
     * it in lastKey and sending.
     */
    private void sendKey(final int key) {
        keyPressed(key);
        lastKey = key;
        sending = true;
    }

    /**
     * Maps the touch point to one of 12 cells using the same thirds and quarters as the grid, and
     * stores it as the anchor for pointerDragged. Trace on 240x320: a tap at (130, 250) fails y <
     * 80, y < 160 and y < 240, so it lands in the bottom row. There x < 80 fails and x < 160
     * holds, so it is the ZERO slot, and KEY_NUM0 is sent.
     */
    protected final void pointerPressed(final int x, final int y) {
        final int width = getWidth();
        final int height = getHeight();
        xCurrent = x;
        yCurrent = y;

        if (y < height / 4) {
            if (x < width / 3) {
                sendKey(keyCodes[ONE]);
            } else if (x < (width / 3) * 2) {
                sendKey(keyCodes[TWO]);
            } else {
                sendKey(keyCodes[THREE]);
            }
        } else if (y < (height / 4) * 2) {
            if (x < width / 3) {
                sendKey(keyCodes[FOUR]);
            } else if (x < (width / 3) * 2) {
                sendKey(keyCodes[FIVE]);
            } else {
                sendKey(keyCodes[SIX]);
            }
        } else if (y < (height / 4) * 3) {
            if (x < width / 3) {
                sendKey(keyCodes[SEVEN]);
            } else if (x < (width / 3) * 2) {
                sendKey(keyCodes[EIGHT]);
            } else {
                sendKey(keyCodes[NINE]);
            }
        } else {
            if (x < width / 3) {
                sendKey(keyCodes[STAR]);
            } else if (x < (width / 3) * 2) {
                sendKey(keyCodes[ZERO]);
            } else {
                sendKey(keyCodes[HASH]);
            }
        }
    }

    private static int absValue(final int a) {
        if (a < 0) {
            return -a;
        } else {
            return a;
        }
    }

    /**
     * The threshold is a tenth of the width; on a 240-wide canvas it is 24, so a diagonal needs a
     * mean offset above 12. Trace: a drag from (100, 100) to (85, 86) gives xDiff 15 and yDiff 14,
     * which differ by 1 (no more than 7) and have a mean of 14, so it counts as up-left and sends
     * the ONE key. Every recognised gesture moves the anchor to the current point, so a long drag
     * can repeat keys.
     */
    protected final void pointerDragged(final int x, final int y) {

        xDiff = absValue(xCurrent - x);
        yDiff = absValue(yCurrent - y);

        final int THRESHOLD = 10;
        dragThreshold = getWidth() / THRESHOLD;
        boolean isDiagonal = absValue(xDiff - yDiff) <= 7 &
                        (xDiff + yDiff) / 2 > (dragThreshold - (dragThreshold / 2));
        if (isDiagonal) {
            if (xCurrent > x & yCurrent > y) {
                sendKey(keyCodes[ONE]);
            } else if (xCurrent < x & yCurrent > y) {

                sendKey(keyCodes[THREE]);
            } else if (xCurrent > x & yCurrent < y) {
                sendKey(keyCodes[SEVEN]);
            } else if (xCurrent < x & yCurrent < y) {
                sendKey(keyCodes[NINE]);
            }
            xCurrent = x;
            yCurrent = y;
            dragCounter = 0;
            return;
        }

        // A horizontal swipe must move more than the threshold in x and at most half of it in y:
        // left sends 4, right sends 6. The vertical check below needs the opposite ordering of
        // xDiff and yDiff, so at most one of the two fires per event.
        boolean isHorizontal = (xDiff > yDiff) & (xDiff > dragThreshold) & (yDiff <= dragThreshold / 2);
        if (isHorizontal) {
            if (xCurrent > x) {
                sendKey(keyCodes[FOUR]);
            } else if (xCurrent < x) {
                sendKey(keyCodes[SIX]);
            }
            xCurrent = x;
            yCurrent = y;
            dragCounter = 0;
        }

        boolean isVertical = (xDiff < yDiff) & (yDiff > dragThreshold) & (xDiff <= dragThreshold / 2);
        if (isVertical) {
            if (yCurrent > y) {
                sendKey(keyCodes[TWO]);
            } else if (yCurrent < y) {
                sendKey(keyCodes[EIGHT]);
            }
            xCurrent = x;
            yCurrent = y;
            dragCounter = 0;
        }
    }

    /**
     * Stores the signed offset from the last anchor, but only for releases above six sevenths of
     * the height; on a 320-high canvas, that is y below 270.
     */
    protected final void pointerReleased(final int x, final int y) {

        getWidth();
        int height = getHeight();

        if (y < height / 7 * 6) {
            xDiff = xCurrent - x;
            yDiff = yCurrent - y;
        }
    }

    /**
     * Receives hardware keys and the synthetic ones from sendKey, so taps and drags pass through
     * the same checks; codes other than these are ignored.
     */
    public final void keyPressed(final int key) {
        // KEY_NUM0 toggles pointer handling, but only on devices that report pointer events.
        // Tapping the zero cell sends KEY_NUM0, so it toggles as well.
        if (key == KEY_NUM0 && hasPointerEvents()) {
            DisplayManager.setPointerEventsEnabled(!DisplayManager.isPointerEventsEnabled());
        }
        // KEY_NUM5 or select leaves for the previous screen, so tapping the centre cell
        // also leaves.
        if ( key == KEY_NUM5 || key == DisplayManager.keyCodeFire) {
            finished = false;
            DisplayManager.setScreen(DisplayManager.getPreviousScreen());
        }
    }
}

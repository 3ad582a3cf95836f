/*
 * Plays the video at HelloWorld.hw.fb.outputFile on this canvas and scrolls the title through
 * setTitle while it plays. When the platform reports mixing, a second player carries a separate
 * audio track. The constructor paints a gradient back buffer, adds Play, Stop and Back, and starts
 * a thread that loops in run() until Back clears running. Play calls playVideo, which builds the
 * players and derives scrollSpeed from the title width and the video length; playerUpdate places
 * the video when playback starts and stops and closes the current players on any terminating
 * event. Taps and swipes become keypad codes through pressKey and keyPressed, which change the
 * speed and offset that run() reads; the command handler, player events and that thread share
 * these fields, and only playVideo and playerUpdate are synchronized.
 */
package com.fenlabex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import unnamed.StringUtils;

public final class VideoScreen extends Canvas implements Runnable,
        CommandListener, PlayerListener {

    private boolean scrolling = true; // pause scrolling in case user pressed "stop" button and resume when user
                                      // pressed the "play" button

    private int dragStartX;

    /**
     * Drag origin. It is set on press and moved to the current point after each recognised swipe,
     * so one long drag can fire several keys.
     */
    private int dragStartY;

    /**
     * A tenth of the canvas width, recomputed on every drag event.
     */
    private int swipeThreshold;

    /**
     * Absolute distance from the drag origin while dragging; pointerReleased overwrites it with a
     * signed value.
     */
    private int dragDeltaX;

    private int dragDeltaY;

    /**
     * Measures the title width in pixels for the scroll calculations.
     */
    private Font font;

    /**
     * Loop condition of run(); only the Back command clears it.
     */
    private boolean running;

    /**
     * Canvas-sized image filled once in the constructor; paint only copies it.
     */
    private Image frameBuffer;

    private int pendingKey;

    /**
     * Key code being held down, or 0. run() applies it every 100 ms.
     */
    private int repeatKey;

    private boolean keyPending;

    private boolean seekEnabled; // flag to enable/disable seek ( <<,>> keys ) if video duration not available

    private Command playCommand;

    private Command stopCommand;

    private Command backCommand;

    /**
     * Video player; its duration drives the scroll speed.
     */
    private Player mainPlayer;

    /**
     * Separate audio track used on the mixing path; it is null after the single-player path closes
     * a leftover one.
     */
    private Player audioPlayer;

    /**
     * Unit by which keys 1, 3 and 0 change scrollSpeed; playVideo sets it to the initial speed.
     */
    private int scrollStep;

    /**
     * Pixels subtracted from scrollOffset on each scroll tick, or added and subtracted by keys 4
     * and 6 in seek mode.
     */
    private int scrollSpeed;

    private Thread scrollThread;

    private int gestureState;

    private String title;

    /**
     * Keypad codes for the 3x4 touch grid, in row-major order; index = row * 3 + column.
     */
    private int[] keyCodes;

    private VideoControl videoControl;

    private int canvasWidth;

    private int canvasHeight;

    /**
     * Pixel offset of the title, zero or negative while scrolling; run() turns it into a character
     * index.
     */
    private int scrollOffset;

    /**
     * Cleared when the mixed setup throws, so later plays go straight to the single-player path;
     * set again after a mixed setup succeeds.
     */
    private boolean mixingSupported;

    public VideoScreen(final String aTitle) {
        font = Font.getDefaultFont();
        scrollSpeed = 0;
        scrollStep = 0;
        scrollOffset = 0;
        canvasHeight = 0;
        canvasWidth = 0;
        dragDeltaY = 0;
        dragDeltaX = 0;
        scrolling = true;
        scrollThread = new Thread(this);
        running = true;
        keyPending = false;
        repeatKey = 0;
        seekEnabled = false;
        mixingSupported = true;

        title = aTitle;

        final int w = getWidth();
        final int h = getHeight();

        // Sized to the canvas at construction and never resized, so a later size change is not
        // reflected on screen.
        frameBuffer = Image.createImage(w, h);

        // Fills the buffer with a vertical gradient from black at the top to white at the bottom.
        drawGradient(frameBuffer.getGraphics(), 0, 0, w, h, true, 0, 0xffffff);

        playCommand = new Command(HelloWorld.hw.locale("Играть"), Command.SCREEN, 1);
        addCommand(playCommand);
        stopCommand = new Command(HelloWorld.hw.locale("Стоп"), Command.SCREEN, 1);
        addCommand(stopCommand);
        backCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);
        addCommand(backCommand);

        setCommandListener(this);

        // The loop starts at once and repaints even before any video plays.
        scrollThread.start();

        canvasWidth = getWidth();
        canvasHeight = getHeight();

        // Grid cells in keypad layout: 1-2-3, 4-5-6, 7-8-9, then 0 in the middle of the bottom
        // row. The two bottom corners map to 0, which keyPressed only repaints.
        keyCodes = new int[] { Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5,
                Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, 0, Canvas.KEY_NUM0,
                0

        };
    }

    /**
     * Stop and Back both stop the players before closing them. Closing fires CLOSED events that
     * make playerUpdate repeat the calls on the closed players; those calls throw, and the
     * exceptions are ignored.
     */
    public final void commandAction(final Command c, final Displayable s) {
        if (c == playCommand) {
            scrolling = false;
            playVideo();
        } else if (c == stopCommand) {
            scrolling = false;
            try {
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    audioPlayer.stop();
                }
            } catch (final Exception e) {

            }
            try {
                if (mainPlayer != null) {
                    mainPlayer.close();
                    audioPlayer.close();
                }
            } catch (final Exception e) {

            }
        } else if (c == backCommand) {
            scrolling = false;
            try {
                if (mainPlayer != null) {
                    mainPlayer.stop();
                    audioPlayer.stop();
                }
            } catch (final Exception e) {

            }
            try {
                if (mainPlayer != null) {
                    mainPlayer.close();
                    audioPlayer.close();
                }
            } catch (final Exception e) {

            }
            // Ends the run() loop; a new VideoScreen is needed to scroll again.
            running = false;
            HelloWorld.hw.setCurrent(HelloWorld.hw.fb.fileList);
        }
    }

    private void drawGradient(final Graphics g, final int x, final int y, final int w, final int h, final boolean horz,
            final int c1, final int c2) {
        final int r1 = (c1 >> 16) & 0xff;
        final int g1 = (c1 >> 8) & 0xff;
        final int b1 = (c1) & 0xff;

        final int r2 = (c2 >> 16) & 0xff;
        final int g2 = (c2 >> 8) & 0xff;
        final int b2 = (c2) & 0xff;

        // rows blend from c1 at the top to c2 at the bottom
        for (int j = 0; j < h; j++) {
            // k is the weight of c1. It falls from h on the first row to 0 on the last, so h must
            // exceed 1. Example h = 3: j = 0 gives k = 3 (pure c1), j = 1 gives k = 1 (one third
            // c1, two thirds c2), j = 2 gives k = 0 (pure c2).
            final int k = (h * (h - 1 - j)) / (h - 1);

            final int red = ((r1 * k) + (r2 * (h - k))) / h;
            final int green = ((g1 * k) + (g2 * (h - k))) / h;
            final int blue = ((b1 * k) + (b2 * (h - k))) / h;

            g.setColor((red << 16) | (green << 8) | blue);

            // The line runs from x to x + w inclusive, one pixel past the width.
            g.drawLine(x, y + j, x + w, y + j);
        }
    }

    /**
     * Routes touch input through keyPressed so taps, swipes and physical keys share one code path.
     */
    private void pressKey(final int key) {
        keyPressed(key);
        keyPending = true;
        pendingKey = key;
    }

    /**
     * Keys 1 and 3 slow down and speed up the scroll by scrollStep, with scrollStep as the lower
     * bound. Example: with step 2 and speed 6, key 1 gives 4, then 2, then 2 again. Keys 4 and 6
     * move the title back or forward by one speed unit, but only in seek mode. Key 0 resets the
     * speed to scrollStep. Any other key only repaints.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
        case KEY_NUM1:
            scrollSpeed -= scrollStep;
            if (scrollSpeed <= 0) {
                scrollSpeed = scrollStep;
            }
            break;
        case KEY_NUM2:
            // up
            break;
        case KEY_NUM3:
            scrollSpeed += scrollStep;
            break;
        case KEY_NUM4:
            // left
            if (seekEnabled) {
                scrollOffset += scrollSpeed;
            }
            break;
        case KEY_NUM5:
            // center
            break;
        case KEY_NUM6:
            // right
            if (seekEnabled) {
                scrollOffset -= scrollSpeed;
            }
            break;
        case KEY_NUM7:
            break;
        case KEY_NUM8:
            // down
            break;
        case KEY_NUM9:
            break;
        case KEY_NUM0:
            scrollSpeed = scrollStep;
            break;
        }
        repaint();
    }

    public final void keyReleased(final int keyCode) {
        repeatKey = 0;
    }

    /**
     * Only records the key; run() applies it, not this method.
     */
    public final void keyRepeated(final int keyCode) {
        repeatKey = keyCode;
    }

    private static int abs(int a) {
        if (a < 0) {
            a = -a;
        }
        return a;
    }

    /**
     * Copies only the gradient buffer. The video is drawn by VideoControl in direct mode, and the
     * title appears through setTitle.
     */
    public final void paint(final Graphics g) {
        // anchors the back buffer at the top-left corner
        g.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Synchronized with playVideo, so an event cannot interleave with the replacement of the
     * players.
     */
    public final synchronized void playerUpdate(final Player player, final String event, final Object eventData) {
        try {
            // Any terminating event on either current player shuts down both, so the video and
            // its audio track end together; a replaced player's late events are ignored.
            if ((event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.END_OF_MEDIA)
                    || event.equals(PlayerListener.CLOSED) || event.equals("stoppedAtTime")
                    || event.equals(PlayerListener.ERROR)) && (player == mainPlayer || player == audioPlayer)) {
                try {
                    if (mainPlayer != null) {
                        mainPlayer.stop();
                        audioPlayer.stop();
                    }
                } catch (final Exception e) {

                }
                try {
                    if (mainPlayer != null) {
                        mainPlayer.close();
                        audioPlayer.close();
                    }
                } catch (final Exception e) {

                }
            }
            if (event.equals(PlayerListener.STARTED)) {
                // Once the audio track starts, the video's own sound is muted and the audio player
                // is set to full volume.
                if (player == audioPlayer) {
                    VolumeControl volumeControl = (VolumeControl) mainPlayer
                            .getControl("javax.microedition.media.control.VolumeControl");
                    volumeControl.setLevel(0);

                    volumeControl = (VolumeControl) audioPlayer
                            .getControl("javax.microedition.media.control.VolumeControl");
                    volumeControl.setLevel(100);
                }
                // MMAPI treats a control name without a package as one in
                // javax.microedition.media.control, so this matches the fully qualified names used
                // for VolumeControl.
                videoControl = (VideoControl) mainPlayer.getControl("VideoControl");

                if (videoControl != null) {

                    repaint();
                    // Direct mode draws the video straight onto this canvas, above the painted
                    // buffer.
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

                    final int sw = getWidth();
                    final int sh = getHeight();
                    try {
                        // Scales the video to the full screen width and keeps its aspect ratio,
                        // then centres it vertically with a 2-pixel inset. Example: a 240x320
                        // screen and a 176x144 source give newHeight 196, location (2, 62) and
                        // size 236x192. A source width of 0 throws here; the error is printed and
                        // the video is still made visible.
                        final int newHeight = (sw * videoControl.getSourceHeight()) / videoControl.getSourceWidth();
                        videoControl.setDisplayLocation(2, (sh / 2) - (newHeight / 2));
                        videoControl.setDisplaySize(sw - 4, newHeight - 4);

                    } catch (final Exception e) {
                        System.out.println("player1Update123 " + e.toString());
                    }
                    videoControl.setVisible(true);

                }
                repaint();

            }
        } catch (final Exception ex) {
            System.out.println("player1Update " + ex.toString());
        }
    }

    /**
     * Tries the mixed path first and falls back to the single player in the same call when it
     * throws. Both paths set scrolling and seekEnabled from the video duration, and these decide
     * how run() moves the title.
     */
    public final synchronized void playVideo() {
        scrolling = false;
        System.out.println("playVideo");
        // The mixed path runs only when the platform reports mixing and no earlier mixed attempt
        // failed.
        if (System.getProperty("supports.mixing").equalsIgnoreCase("true") && mixingSupported) {
            try {
                try {
                    if (mainPlayer != null) {
                        mainPlayer.stop();
                        audioPlayer.stop();
                    }
                } catch (final Exception e) {

                }
                try {
                    if (mainPlayer != null) {
                        mainPlayer.close();
                        audioPlayer.close();
                    }
                } catch (final Exception e) {

                }
                mainPlayer = Manager.createPlayer("file:///" + HelloWorld.hw.fb.outputFile);
                mainPlayer.addPlayerListener(this);
                // The audio track is a separate file whose name is built from entryName and
                // the entry selected in toLanguageList.
                audioPlayer = Manager.createPlayer("file:///"
                        + StringUtils.replace(HelloWorld.hw.fb.currentPath + HelloWorld.hw.fb.entryName, ".3gp", "_"
                        + (String) HelloWorld.hw.getList().get(HelloWorld.hw.fb.toLanguageList.getItem(HelloWorld.hw.fb.toLanguageList.getSelectedIndex())) + ".mp3"));
                // Both players are realized and prefetched before either starts, which keeps the
                // gap between the audio and video starts short. The audio player starts first.
                mainPlayer.realize();
                audioPlayer.realize();
                mainPlayer.prefetch();
                audioPlayer.prefetch();

                VolumeControl volumeControl = (VolumeControl) mainPlayer
                        .getControl("javax.microedition.media.control.VolumeControl");
                volumeControl.setLevel(100);

                scrollSpeed = 0;
                scrollOffset = 0;
                final int sw = getWidth();

                final int strw = font.stringWidth(title); // text scroller
                final int scrollLen = strw - sw;
                // getDuration is in microseconds. TIME_UNKNOWN (-1) truncates to 0 seconds, which
                // selects seek mode.
                final int duration = (int) (mainPlayer.getDuration() / (float) 1000000);
                if (duration > 0) {
                    // Example: a title 400 px wide on a 240 px screen gives scrollLen 160. A 60 s
                    // video gives 160 / 60 + 1 = 3 px per one-second tick, so the title reaches
                    // its end after about 54 s. The +1 keeps the speed above 0 when scrollLen is
                    // less than the duration.
                    scrollSpeed = (scrollLen / duration) + 1;
                    scrolling = true;
                    seekEnabled = false;
                } else {
                    scrolling = false;
                    seekEnabled = true;
                    // With no duration the title stays still, and keys 4 and 6 move it. Example: a
                    // 720 px title on a 240 px screen gives a step of 480 / 240 = 2 px.
                    scrollSpeed = scrollLen / sw;
                }
                scrollStep = scrollSpeed;
                audioPlayer.start();
                mainPlayer.start();
                mixingSupported = true;
                return;

            } catch (final Exception ex) {
                // The exception is not rethrown; control falls through to the single-player path
                // below.
                mixingSupported = false;
                ex.printStackTrace();
                System.out.println("player2 " + ex.toString());
            }

        }

        // single player without a separate audio track
        try {
            try {
                if (mainPlayer != null) {
                    mainPlayer.stop();
                }
            } catch (final Exception e) {

            }
            try {
                if (mainPlayer != null) {
                    mainPlayer.close();
                }
                // a failed mixed attempt may have left its audio player prefetched; once closed,
                // its late events must not count as the current player's
                if (audioPlayer != null) {
                    audioPlayer.close();
                    audioPlayer = null;
                }
            } catch (final Exception e) {

            }
            mainPlayer = Manager.createPlayer("file:///" + HelloWorld.hw.fb.outputFile);
            mainPlayer.addPlayerListener(this);
            mainPlayer.realize();
            mainPlayer.prefetch();

            final VolumeControl volumeControl = (VolumeControl) mainPlayer
                    .getControl("javax.microedition.media.control.VolumeControl");
            volumeControl.setLevel(100);

            scrollSpeed = 0;
            scrollOffset = 0;
            final int sw = getWidth();

            final int strw = font.stringWidth(title); // text scroller
            final int scrollLen = strw - sw;
            final int duration = (int) (mainPlayer.getDuration() / (float) 1000000);
            // Plays the video once.
            mainPlayer.setLoopCount(1);

            if (duration > 0) {
                scrollSpeed = (scrollLen / duration) + 1;
                scrolling = true;
                seekEnabled = false;
            } else {
                scrolling = false;
                seekEnabled = true;
                scrollSpeed = scrollLen / sw;
            }
            scrollStep = scrollSpeed;
            mainPlayer.start();

        } catch (final Exception ex) {
            ex.printStackTrace();
            System.out.println("player1 " + ex.toString());
        }

    }

    /**
     * Recognises diagonal, horizontal and vertical swipes and maps them to keypad codes. After
     * each recognised swipe the origin moves to the current point.
     */
    protected final void pointerDragged(final int x, final int y) {

        dragDeltaX = VideoScreen.abs(dragStartX - x);
        dragDeltaY = VideoScreen.abs(dragStartY - y);
        swipeThreshold = getWidth() / 10;

        // diagonal key handling

        if (((VideoScreen.abs(dragDeltaX - dragDeltaY) <= 7) & ((dragDeltaX + dragDeltaY) / 2 > (swipeThreshold - (swipeThreshold / 2))))) {
            if ((dragStartX > x) & (dragStartY > y)) {
                pressKey(keyCodes[0]);
            } else if ((dragStartX < x) & (dragStartY > y)) {
                pressKey(keyCodes[2]);
            } else if ((dragStartX > x) & (dragStartY < y)) {
                pressKey(keyCodes[6]);
            } else if ((dragStartX < x) & (dragStartY < y)) {
                pressKey(keyCodes[8]);
            }
            dragStartX = x;
            dragStartY = y;
            gestureState = 0;
        } else {

            // horizontal key handling
            if ((dragDeltaX > dragDeltaY) & (dragDeltaX > swipeThreshold) & (dragDeltaY <= (swipeThreshold / 2))) {
                if (dragStartX > x) {
                    pressKey(keyCodes[3]);
                } else if (dragStartX < x) {
                    pressKey(keyCodes[5]);
                }
                dragStartX = x;
                dragStartY = y;
                gestureState = 0;
            }

            // vertical key handling
            if ((dragDeltaX < dragDeltaY) & (dragDeltaY > swipeThreshold) & (dragDeltaX <= (swipeThreshold / 2))) {
                if (dragStartY > y) {
                    pressKey(keyCodes[1]);
                } else if (dragStartY < y) {
                    pressKey(keyCodes[7]);
                }
                dragStartX = x;
                dragStartY = y;
                gestureState = 0;
            }

        }

    }

    /**
     * Splits the screen into three columns and four rows like a phone keypad. Pixels past 3 * (sw
     * / 3) fall into the right column, and the same holds for rows at the bottom. A drag is
     * measured from the press point.
     */
    protected final void pointerPressed(final int x, final int y) {
        final int sw = getWidth();
        final int sh = getHeight();
        // The origin is stored before dispatch, so a drag that follows is measured from this tap,
        // and the tapped cell's key has already fired.
        dragStartX = x;
        dragStartY = y;
        // Example: on a 240x320 screen the columns split at 80 and 160 and the rows at 80, 160 and
        // 240. A tap at (100, 250) lands in the bottom-middle cell, giving KEY_NUM0, which resets
        // the speed.
        if (y < (sh / 4)) {
            if (x < (sw / 3)) {
                pressKey(keyCodes[0]);
            } else if (x < ((sw / 3) << 1)) {
                pressKey(keyCodes[1]);
            } else {
                pressKey(keyCodes[2]);
            }
        } else if (y < ((sh / 4) << 1)) {
            if (x < (sw / 3)) {
                pressKey(keyCodes[3]);
            } else if (x < ((sw / 3) << 1)) {
                pressKey(keyCodes[4]);
            } else {
                pressKey(keyCodes[5]);
            }
        } else if (y < ((sh / 4) * 3)) {
            if (x < (sw / 3)) {
                pressKey(keyCodes[6]);
            } else if (x < ((sw / 3) << 1)) {
                pressKey(keyCodes[7]);
            } else {
                pressKey(keyCodes[8]);
            }
        } else {
            if (x < (sw / 3)) {
                pressKey(keyCodes[9]);
            } else if (x < ((sw / 3) << 1)) {
                pressKey(keyCodes[10]);
            } else {
                pressKey(keyCodes[11]);
            }
        }

    }

    protected final void pointerReleased(final int x, final int y) {
        final int sh = getHeight();

        // A release in the bottom seventh leaves the deltas unchanged. Example: sh = 320 gives 6 *
        // 45 = 270. Otherwise the deltas are signed, positive when the finger moved left or up.
        if (y < (6 * (sh / 7))) {
            dragDeltaX = dragStartX - x;
            dragDeltaY = dragStartY - y;
        }
    }

    /**
     * Loops until Back clears running. Each pass repaints, applies a held key every 100 ms and,
     * while scrolling, moves the title once a second; in seek mode it shows the title at the
     * offset that keys 4 and 6 set, every 100 ms.
     */
    public final void run() {
        while (running) {
            repaint();
            // The held key is applied here. Unlike keyPressed, key 0 changes nothing while held.
            if (repeatKey != 0) {
                switch (repeatKey) {
                case KEY_NUM1:
                    scrollSpeed -= scrollStep;
                    if (scrollSpeed <= 0) {
                        scrollSpeed = scrollStep;
                    }
                    break;
                case KEY_NUM2:
                    // up
                    break;
                case KEY_NUM3:
                    scrollSpeed += scrollStep;
                    break;
                case KEY_NUM4:
                    // left
                    if (seekEnabled) {
                        scrollOffset += scrollSpeed;
                    }
                    break;
                case KEY_NUM5:
                    break;
                case KEY_NUM6:
                    // right
                    if (seekEnabled) {
                        scrollOffset -= scrollSpeed;
                    }
                    break;
                case KEY_NUM7:
                    break;
                case KEY_NUM8:
                    break;
                case KEY_NUM9:
                    break;
                case KEY_NUM0:
                    break;
                }
                // Paces the held key to one step every 100 ms.
                try {
                    Thread.sleep(100);
                } catch (final Exception e) {

                }
            }

            if (scrolling || seekEnabled) {
                if (scrolling) {
                    scrollOffset -= scrollSpeed;
                }
                // Scrolling stops once the offset passes -(titleWidth - screenWidth), which is
                // where the title's end is reached. Example: with 400 and 240 it stops below -160.
                if (scrollOffset < (-font.stringWidth(title) + getWidth())) {
                    scrolling = false;
                }
                try {
                    // Maps the pixel offset to a starting character. Example: offset -80, 40
                    // characters and a span of 160 give -20, so the title is shown from character
                    // 20. Any exception here, such as a zero span when the title is exactly screen
                    // width, stops scrolling.
                    final int in = (scrollOffset * title.length()) / (font.stringWidth(title) - getWidth());
                    if (in <= title.length()) {
                        System.out.println(Math.abs(in) + "  /// " + title.length());
                        setTitle(title.substring(Math.abs(in), title.length()));
                    }
                } catch (final Exception e) {
                    scrolling = false;
                }
                try {
                    // Scrolling ticks once a second; seek mode refreshes every 100 ms.
                    Thread.sleep(scrolling ? 1000 : 100);
                } catch (final Exception ex) {

                }
            }

        }

    }
}

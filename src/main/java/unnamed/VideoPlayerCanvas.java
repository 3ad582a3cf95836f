/*
 * Plays the file selected in the folder manager through MMAPI while two text lines scroll over a
 * gradient, the top one at x offset posX and the bottom one at posY. startPlayback, run on the
 * Play command, derives scroll speeds from the media duration; a thread started by the constructor
 * repaints, repeats held keys every 100 ms and moves the lines once a second while playing is set.
 * Keys 1/3 change speed, 4/6 step position and 0 resets; taps on a 3x4 grid and swipes become
 * those key codes. playerUpdate closes the player on terminal events and lays out video.
 */
package unnamed;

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

public final class VideoPlayerCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {
    // полоса текста
    private static void drawOutlinedText(Graphics g, String txt, int x, int y,
                                         int clrNormal,
                                         int clrOutline)
    {
        // The outline is drawn only at the two upper diagonal offsets, then the fill on top, so
        // the text reads on either end of the gradient.
        g.setColor(clrOutline);
        g.drawString(txt, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(txt, x + 1, y - 1, Graphics.LEFT | Graphics.TOP);

        g.setColor(clrNormal);
        g.drawString(txt, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private Font font = Font.getDefaultFont();
    private Image backBuffer;

    // вертикальный градиент от чёрного к белому
    private static void drawGradient(Graphics g, int w, int h) {
        for (int y = 0; y < h; y++) {
            // t falls from h at the top row to 0 at the bottom, so each channel rises from 0 to
            // 255; with h = 101 and y = 50, t = 50 and the gray is 255*51/101 = 128. h must be at
            // least 2, since h - 1 is a divisor.
            int t = h * (h - 1 - y) / (h - 1);
            int r = (0 * t + 255 * (h - t)) / h;
            int gr = (0 * t + 255 * (h - t)) / h;
            int b = (0 * t + 255 * (h - t)) / h;

            g.setColor((r << 16) | (gr << 8) | b);
            g.drawLine(0, y, w, y);
        }
    }

    private int key;
    /**
     * Nonzero while a key is held; run() repeats its action every 100 ms.
     */
    private int repeatKey;

    /**
     * Start of the current touch, moved to the latest point after each recognized gesture so a
     * long drag fires repeatedly.
     */
    private int anchorY;
    private int anchorX;
    private int deltaX, deltaY;
    private int swipeThreshold;
    /**
     * Indexed row * 3 + column of the touch grid; holds '1'..'9', 0, '0', 0, which equal the
     * Canvas KEY_NUM codes, so the two bottom corners yield 0 and trigger no action.
     */
    private int keyCodes[];

    /**
     * Touch input goes through keyPressed like a real key, then the code is recorded.
     */
    private void handleKey(int key) {
        keyPressed(key);

        this.key = key;
        keyPending = true;
    }

    // обрабатываем нажатие клавиш
    public final void keyPressed(int code) {
        // 0 restores the speeds computed by startPlayback and puts both lines back at offset 0.
        if(code == Canvas.KEY_NUM0){
            speedX = baseSpeedX;
            speedY = baseSpeedY;
            posX = posY = 0;
        } else if(code == Canvas.KEY_NUM6){
            // non-scrollable
            if (continuous) {
                // 6 and 4 move the lines by one speed step only in continuous mode, which
                // startPlayback sets when the duration is unusable.
                posX -= speedX;
                posY -= speedY;
            }
        } else if(code == Canvas.KEY_NUM2){
            // non-scrollable
        } else if(code == Canvas.KEY_NUM4) {
            // non-scrollable
            if (continuous) {
                posX += speedX;
                posY += speedY;
            }
        } else if(code == Canvas.KEY_NUM1){
            // 1 slows by one base step and 3 speeds up by one; a result of 0 or less snaps back to
            // the base, so with base 5 the keys 3, 1, 1 give 10, 5, 5.
            speedX -= baseSpeedX;
            speedY -= baseSpeedY;
            if(speedX <= 0)
                speedX = baseSpeedX;
            if(speedY <= 0) {
                speedY = baseSpeedY;
            }
        } else if(code == Canvas.KEY_NUM5){
            // non-scrollable
        } else if(code == Canvas.KEY_NUM3){
            speedX += baseSpeedX;
            speedY += baseSpeedY;

        }

        repaint();
    }

    public final void keyReleased(int code) {

        repeatKey = 0;
    }

    public final void keyRepeated(int key) {
        repeatKey = key;
    }

    private static int abs(int a) {
        return a < 0 ? -a : a;
    }

    // рисуем полосу текста
    public final void paint(Graphics g) {
        int h = getHeight();

        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

        drawOutlinedText(g, "1/4 speed, 4/6 pos, 0 reset", 3, 3, 0xFFFFFF, 0x000000);
        // Readouts show the negated offset, so a line scrolled 40 px left shows Pos: 40.
        drawOutlinedText(g, "Pos: " + (0 - posX) + " Speed:" + speedX, 3, 2 + font.getHeight(), 0xFFFFFF, 0x000000);
        drawOutlinedText(g, topText, posX, 4 + (font.getHeight() << 1), 0xFFFFFF, 0x000000);
        drawOutlinedText(g, "Pos: " + (0 - posY) + " Speed:" + speedY, 3, h - font.getHeight() * 3 - 4, 0x000000, 0xFFFFFF);
        // The bottom rows use black text with a white outline to stand out against the light end
        // of the gradient.
        drawOutlinedText(g, bottomText, posY, h - (font.getHeight() << 1) - 2, 0x000000, 0xFFFFFF);
    }

    private boolean running = true;
    /**
     * Set when the duration is unusable; enables manual stepping with 4 and 6 instead of auto
     * scrolling.
     */
    private boolean continuous = false;
    /**
     * Drives auto scrolling in run(); cleared when both lines reach their ends or a command stops
     * playback.
     */
    private boolean playing = true;

    // нажатие на экран: сетка 3x4 соответствует цифровой клавиатуре
    protected final void pointerPressed(int x, int y) {
        int w = getWidth();
        int h = getHeight();
        anchorX = x;
        anchorY = y;
        // The screen is split into four rows of h/4 and three columns of w/3; on 240x320 a tap at
        // (100, 200) lands in row 3, column 2 and sends keyCodes[7], which is '8'.
        if (y < h / 4) {
            if (x < w / 3) {
                handleKey(keyCodes[0]);
            } else if (x < (w / 3) << 1) {
                handleKey(keyCodes[1]);
            } else {
                handleKey(keyCodes[2]);
            }
        } else if (y < (h / 4) << 1) {
            if (x < w / 3) {
                handleKey(keyCodes[3]);
            } else if (x < (w / 3) << 1) {
                handleKey(keyCodes[4]);
            } else {
                handleKey(keyCodes[5]);
            }
        } else if (y < (h / 4) * 3) {
            if (x < w / 3) {
                handleKey(keyCodes[6]);
            } else if (x < (w / 3) << 1) {
                handleKey(keyCodes[7]);
            } else {
                handleKey(keyCodes[8]);
            }
        } else {
            if (x < w / 3) {
                handleKey(keyCodes[9]);
            } else if (x < (w / 3) << 1) {
                handleKey(keyCodes[10]);
            } else {
                handleKey(keyCodes[11]);
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        int h = getHeight();

        // Releases in the bottom seventh of the screen leave the earlier deltas untouched; above
        // it, signed distances from the anchor are stored.
        if (y < (h / 7 * 6) ) {
            deltaX = anchorX - x;
            deltaY = anchorY - y;
        }
    }

    // жесты: диагональ, горизонталь, вертикаль
    protected final void pointerDragged(int x, int y) {
        deltaX = abs(anchorX - x);
        deltaY = abs(anchorY - y);
        
        // One tenth of the width: 24 px on a 240 px screen.
        swipeThreshold = getWidth() / 10;
        // Diagonal when both distances are within 7 px of each other and their mean exceeds the
        // threshold minus half of it; on 240 px, dx 15 and dy 13 qualify, and an up-left drag
        // sends '1', up-right '3', down-left '7', down-right '9'.
        if (abs(deltaX - deltaY) <= 7 & (deltaX + deltaY) / 2 > (swipeThreshold - swipeThreshold / 2)) {
            if (anchorX > x & anchorY > y) {
                handleKey(keyCodes[0]);
            } else if (anchorX < x & anchorY > y) {
                handleKey(keyCodes[2]);
            } else if (anchorX > x & anchorY < y) {
                handleKey(keyCodes[6]);
            } else if (anchorX < x & anchorY < y) {
                handleKey(keyCodes[8]);
            }

            anchorX = x;
            anchorY = y;
            
            // Returning keeps a diagonal from also being taken as a straight swipe.
            return;
        }
        
        // Horizontal when dx dominates, passes the threshold and dy stays within half of it; a
        // leftward drag sends '4', a rightward one '6'.
        if (deltaX > deltaY & deltaX > swipeThreshold & deltaY <= swipeThreshold / 2) {
            if (anchorX > x) {
                handleKey(keyCodes[3]);
            } else if (anchorX < x) {
                handleKey(keyCodes[5]);
            }
            
            anchorX = x;
            anchorY = y;
        }
        // The vertical case mirrors it with '2' for up and '8' for down, which keyPressed answers
        // only with a repaint.
        if (deltaX < deltaY & deltaY > swipeThreshold & deltaX <= swipeThreshold / 2) {
            if (anchorY > y) {
                handleKey(keyCodes[1]);
            } else if (anchorY < y) {
                handleKey(keyCodes[7]);
            }
            
            anchorX = x;
            anchorY = y;
        }
    }

    /**
     * x offsets of the top and bottom lines; they decrease while playing, moving the text left.
     */
    private int posX = 0;
    private int posY = 0;

    // скорость движения
    private int baseSpeedX = 0;
    private int baseSpeedY = 0;

    private int speedX = 0;
    private int speedY = 0;

    public final void run() {
        while (running) {
            repaint();

            // Held keys repeat every action of keyPressed except the reset on 0, with a 100 ms
            // pause per repeat.
            if (repeatKey != 0) {
                int code = repeatKey;
                // повтор клавиши: те же действия, что и при нажатии, кроме сброса
                if (code != Canvas.KEY_NUM0) {
                    if (code == Canvas.KEY_NUM6) {
                        if (continuous) {
                            posX -= speedX;
                            posY -= speedY;
                        }
                    } else if (code == Canvas.KEY_NUM4) {
                        if (continuous) {
                            posX += speedX;
                            posY += speedY;
                        }
                    } else if (code == Canvas.KEY_NUM1) {
                        speedX -= baseSpeedX;
                        speedY -= baseSpeedY;
                        if (speedX <= 0)
                            speedX = baseSpeedX;
                        if (speedY <= 0) {
                            speedY = baseSpeedY;
                        }
                    } else if (code == Canvas.KEY_NUM3) {
                        speedX += baseSpeedX;
                        speedY += baseSpeedY;
                    }
                }

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

            if (playing) {
                posX -= speedX;
                posY -= speedY;
                // Stops once both lines have scrolled their overflow off screen: with text 600 px
                // wide on a 240 px screen posX must pass -360.
                if (posX < -font.stringWidth(topText) + getWidth() && posY < -font.stringWidth(bottomText) + getWidth()) {
                    playing = false;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    // команды
    private Command playCommand;
    private Command stopCommand;
    private Command backCommand;
    // первая строка полоса текста
    private String topText = "";
    // вторая строка в виде полосы текста
    private String bottomText = "";

    // проигрываем файл
    private Player player;

    // конструктор: 2 строки текста
    public VideoPlayerCanvas(String topText, String bottomText) {
        this.topText = topText;
        this.bottomText = bottomText;


        // создаем фоновое изображение
        int w = this.getWidth();
        int h = this.getHeight();

        // The gradient is drawn once into an image the size of the canvas at construction time and
        // reused by every paint.
        backBuffer = Image.createImage(w, h);

        Graphics g = backBuffer.getGraphics();

        drawGradient(g, w, h);

        // задаем команды
        playCommand = new Command(HelloWorld.instance.translate("Играть"), Command.SCREEN, 1);
        stopCommand = new Command(HelloWorld.instance.translate("Стоп"), Command.SCREEN, 1);
        backCommand = new Command("Назад", Command.SCREEN, 1);

        addCommand(playCommand);
        addCommand(stopCommand);
        addCommand(backCommand);

        // The run thread, created by its field initializer before this body runs, starts right
        // after this and repaints at once, so the back buffer must already exist.
        setCommandListener(this);

        // запускаем
        thread.start();

        screenWidth = getWidth();
        screenHeight = getHeight();

        w = screenWidth;
        h = screenHeight;

        // коды клавиш для сенсорного управления
        keyCodes = new int[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', 0, '0', 0};
    }

    public final void commandAction(Command c, Displayable s) {
        // Play stops and closes any current player before building a new one, so playback restarts
        // from the beginning.
        if ( c == playCommand ){
            playing = false;

            // трек стоп
            try{
                if(player != null)player.stop();
            } catch(Exception e) {
            }
            // закрываем обьекты
            try{
                if(player != null)player.close();
            } catch(Exception e) {
            }
            // опять запускаем

            try {
                startPlayback();
            } catch(Exception e) {
            }
        } else if ( c == stopCommand ){
            playing = false;

            try{
                if(player != null)player.stop();
            } catch(Exception e) {
            }
            
            try{
                if(player != null)player.close();
            } catch(Exception e) {
            }
        } else if(c == backCommand) {
            playing = false;
            // трек стоп

            try{
                if(player != null)player.stop();
            } catch(Exception e) {
            }

            try{
                if(player != null)player.close();
            } catch(Exception e) {
            }

            // Ends the run loop after its current pass before returning to the folder list.
            running = false;

            HelloWorld.instance.setCurrent(HelloWorld.instance.folderManager.folderList);
        }
    }

    // устанавливаем размер экрана
    private int screenWidth = 0;
    private int screenHeight = 0;

    private Thread thread = new Thread(this);
    private VideoControl videoControl;
    private VolumeControl volumeControl;

    public final void startPlayback() {
        try {
                // источник
                player = Manager.createPlayer("file:///" + HelloWorld.instance.folderManager.outputPath);
            // Registering the listener before start lets playerUpdate see STARTED and place the
            // video.
            player.addPlayerListener(this);

            // realize and prefetch come before getDuration so it can report a length when speeds
            // are computed.
            player.realize();
            player.prefetch();

            speedX = 0;
            speedY = 0;
            posX = 0;
            posY = 0;

            int w = getWidth();
            // Overflow in pixels each line must travel: text width minus screen width.
            int textLength = font.stringWidth(topText) - w, textLength2 = font.stringWidth(bottomText) - w;
            // Получаем duration.
            int duration = (int) (player.getDuration() / 1000000f);
            player.setLoopCount(1);
            // The duration is whole seconds from microseconds; TIME_UNKNOWN (-1) or less than one
            // second truncates to 0. Otherwise speed = overflow / seconds + 1, e.g. 360 px over
            // 120 s gives 4 px per tick, so the line ends after about 90 ticks.
            if(duration > 0){
                speedX = (textLength / duration) + 1;
                speedY = (textLength2 / duration) + 1;
                playing = true;
                continuous = false;
            } else {
                // Without a usable duration auto scrolling is off and 4/6 step by overflow /
                // width, e.g. 360 / 240 = 1 px.
                playing = false;
                continuous = true;
                speedX = textLength / w;
                speedY = textLength2 / w;
            }

            // These become the step sizes that keys 1, 3 and 0 work with.
            baseSpeedX = speedX;
            baseSpeedY = speedY;

            player.start();
        } catch (Exception e) {
            System.out.println("player " + e.toString());
        }
    }

    public final void playerUpdate(Player p, String event, Object eventData) {
        try{
            // Any terminal event, including the string "stoppedAtTime", stops and closes the
            // player; each call has its own catch so a failed stop still attempts close.
            if (event.equals(PlayerListener.STOPPED)
                    || event.equals(PlayerListener.END_OF_MEDIA)
                    || event.equals(PlayerListener.CLOSED)
                    || event.equals("stoppedAtTime")
                    || event.equals(PlayerListener.ERROR)) {
                try{
                    if(p != null)p.stop();
                } catch(Exception e) {
                }
                try{
                    if(p != null)p.close();
                } catch(Exception e) {
                }

            }

            // Only media exposing a VideoControl get the volume set to 100 and a display area;
            // audio-only media skip this.
            if (event.equals(PlayerListener.STARTED)) {
                videoControl = (VideoControl) p.getControl("VideoControl");
                if (videoControl != null) {
                    volumeControl = (VolumeControl) p.getControl("VolumeControl");

                    if (volumeControl != null) volumeControl.setLevel(100);
                    repaint();

                    // Associate the control with our Canvas using USE_DIRECT_VIDEO
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                    int y = 0;
                    int w = getWidth();
                    int h = getHeight();
                    // center the video
                    try{
                        // Fills the width keeping the source aspect and centers vertically with a
                        // 2 px inset: on 240x320 a 320x240 source gives displayH 180, y 70 and
                        // size 236x176.
                        int displayH = (w *  videoControl.getSourceHeight()) /videoControl.getSourceWidth();
                        y = (h / 2) - (displayH / 2);
                        videoControl.setDisplayLocation(2, y);
                        videoControl.setDisplaySize(w - 4, displayH - 4);
                    } catch(Exception e) {
                    }
                    // Made visible after layout, even if the layout step fell into the catch
                    // above.
                    videoControl.setVisible(true);

                }
                repaint();
            }
        } catch(Exception e) {
            System.out.println("playerUpdate " + e.toString());
        }
    }

    private boolean keyPending;
}

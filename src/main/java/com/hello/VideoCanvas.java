/*
 * Plays a video file on a full-screen Canvas and scrolls an over-long title through setTitle while
 * it plays. When the platform reports mixing support, playVideo pairs the video with a separate
 * MP3 soundtrack; otherwise it plays the video alone. playerUpdate mutes the video track once the
 * soundtrack starts, fits the video to the screen, and closes both players on a terminal event. A
 * background thread started by the constructor runs run(), which repeats held keys and advances
 * the title offset. Touch input becomes keypad codes, taps through a 3x4 grid and drags by
 * direction, so both reach keyPressed.
 */
package com.hello;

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

public final class VideoCanvas extends Canvas implements Runnable, CommandListener, PlayerListener
{
  /**
   * While true, run() moves the title left by scrollStep each second; it is cleared once the title
   * end is reached or a title update throws.
   */
  private boolean playing;
  /**
   * startX and startY hold the point the current drag is measured from; threshold, dx and dy are
   * recomputed on every drag or release.
   */
  private int startX, startY, threshold, dx, dy;

  private Font font;
  private boolean running;
  private Image backBuffer = null;
  /**
   * key holds the code that run() repeats while it is held; 0 means none.
   */
  private int pendingKey, key;
  private boolean keyPending;
  /**
   * Set when the video's duration is unknown; the title then moves only through keys 4 and 6.
   */
  private boolean slowMode;
  private Command playCommand;
  private Command stopCommand;
  private Command backCommand;
  private Player player;
  private Player audioPlayer;
  /**
   * step is the base increment set by playVideo; scrollStep is the current one, changed in
   * multiples of step by keys 1, 3 and 0.
   */
  private int step;
  private int scrollStep;
  private Thread scrollThread;
  private int counter;
  private String titleStr;
  private int[] keys;
  private VideoControl videoControl;
  private int w, h;
  /**
   * Horizontal title position in pixels: playVideo resets it to 0, and it goes negative as the
   * title scrolls left.
   */
  private int offset;
  /**
   * Cleared after a mixed audio/video attempt throws, so later playVideo calls go straight to
   * video-only playback.
   */
  private boolean audioVideoMixingSupported;

  public VideoCanvas(String title)
  {
    playing = true;
    this.step = 0;
    this.scrollStep = 0;
    this.scrollThread = new Thread(this);
    this.counter = 0;
    this.titleStr = "";
    this.w = 0;
    this.h = 0;
    this.offset = 0;
    this.audioVideoMixingSupported = true;

    this.font = Font.getDefaultFont();
    this.running = true;
    backBuffer = null;
    this.key = 0;
    this.slowMode = false;
    this.titleStr = title;

    int w1 = getWidth();
    int h1 = getHeight();
    // The back buffer is filled once with a top-to-bottom gradient from black to white and is all
    // that paint() draws; the video itself is shown through VideoControl.
    backBuffer = Image.createImage(w1, h1);
    drawGradient(backBuffer.getGraphics(), 0, 0, w1, h1, true, 0, 16777215);

    this.playCommand = new Command(HelloWorld.hw.locale("Играть"), Command.SCREEN, 1);
    this.stopCommand = new Command(HelloWorld.hw.locale("Стоп"), Command.SCREEN, 1);
    this.backCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);
    addCommand(this.playCommand);
    addCommand(this.stopCommand);
    addCommand(this.backCommand);
    setCommandListener(this);

    // run() loops until the back command clears running; nothing here starts the thread again
    // afterwards.
    this.scrollThread.start();

    this.w = getWidth();
    this.h = getHeight();

    // Key codes for a 4x3 keypad grid; indices 9 and 11 stay unassigned
    int[] keyCodes = new int[12];
    keyCodes[0] = KEY_NUM1;
    keyCodes[1] = KEY_NUM2;
    keyCodes[2] = KEY_NUM3;
    keyCodes[3] = KEY_NUM4;
    keyCodes[4] = KEY_NUM5;
    keyCodes[5] = KEY_NUM6;
    keyCodes[6] = KEY_NUM7; keyCodes[7] = KEY_NUM8; keyCodes[8] = KEY_NUM9; keyCodes[10] = KEY_NUM0;
    this.keys = keyCodes;
  }
  public final void commandAction(Command cmd, Displayable d) { if (cmd == this.playCommand)
    {
      this.playing = false;
      playVideo();
    }
    else if (cmd == this.stopCommand)
    {
      // Only the playing flag and the players are touched; slowMode and offset stay as they are,
      // so in slow mode keys 4 and 6 can still move the title.
      this.playing = false;
      try {
        if (this.player != null) {
          this.player.stop();
          this.audioPlayer.stop();
        }

      }
      catch (Exception e)
      {
      }

      try
      {
        if (this.player != null) {
          this.player.close();
          this.audioPlayer.close();
        }

      }
      catch (Exception ee)
      {
      }

    } else if (cmd == this.backCommand)
    {
      this.playing = false;
      try {
        if (this.player != null) {
          this.player.stop();
          this.audioPlayer.stop();
        }

      }
      catch (Exception e)
      {
      }

      try
      {
        if (this.player != null) {
          this.player.close();
          this.audioPlayer.close();
        }

      }
      catch (Exception e)
      {
      }

      // Ending the loop stops the scroll thread, and the display is handed back to the file
      // browser's list.
      this.running = false;
      HelloWorld.hw.setCurrent(HelloWorld.hw.fb.fileList);
    }
  }

  /**
   * Each row i gets a single colour. Per channel, the weight a = height*(height-1-i)/(height-1)
   * goes to color1 and height-a goes to color2, and the sum is divided by height. Row 0 is
   * therefore color1 and the last row is color2. Example: with height 5, black to white, row 2
   * gives a = 2 and red (0*2 + 255*3)/5 = 153.
   */
  private void drawGradient(Graphics g, int x, int y, int width, int height, boolean vertical, int color1, int color2) {
    for (int i = 0; i < height; i++) {
      g.setColor(((color1 >> 16 & 0xFF) * (height * (height - 1 - i) / (height - 1)) + (color2 >> 16 & 0xFF) * (height - height * (height - 1 - i) / (height - 1))) / height << 16 | (((color1 >> 8 & 0xFF) * (height * (height - 1 - i) / (height - 1)) + (color2 >> 8 & 0xFF) * (height - height * (height - 1 - i) / (height - 1))) / height << 8) | (((color1 >> 0 & 0xFF) * (height * (height - 1 - i) / (height - 1)) + (color2 >> 0 & 0xFF) * (height - height * (height - 1 - i) / (height - 1))) / height));

      g.drawLine(x + 0, y + i, x + width, y + i);
    }
  }

  /**
   * Lets taps and drags act like key presses: the key's action runs at once, and the code is also
   * recorded in pendingKey and keyPending.
   */
  private void pressKey(int keyCode) {
    keyPressed(keyCode);
    this.pendingKey = keyCode;
    this.keyPending = true;
  }

  /**
   * 0 resets scrollStep to step, 1 lowers it by step but never below step, and 3 raises it by
   * step. 4 and 6 move the title right or left by scrollStep, but only in slow mode. Other codes
   * only repaint. Example: with step 3 and scrollStep 6, pressing 1 gives 3, and pressing 1 again
   * gives 0, which resets to 3.
   */
  public final void keyPressed(int keyCode) {
    if (keyCode == KEY_NUM0) {
      this.scrollStep = this.step;
    } else if (keyCode == KEY_NUM6) {
      if (this.slowMode)
        this.offset -= this.scrollStep; 
    } else if (keyCode != KEY_NUM2)
    {
      if (keyCode == KEY_NUM4) {
        if (this.slowMode)
          this.offset += this.scrollStep;
      }
      else if (keyCode == KEY_NUM1) {
        this.scrollStep -= this.step;
        if (this.scrollStep <= 0) {
          this.scrollStep = this.step;
        }
      }
      else if (keyCode != KEY_NUM5) {
        if (keyCode == KEY_NUM3) {
          this.scrollStep += this.step;
        }
      }
    }repaint();
  }

  public final void keyReleased(int keyCode) {
    this.key = 0;
  }

  /**
   * run() repeats the held key's action every 100 ms until keyReleased clears key.
   */
  public final void keyRepeated(int keyCode) {
    this.key = keyCode;
  }

  private static int absValue(int i) {
    if (i < 0) {
      i = -i;
    }

    return i;
  }

  public final void paint(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Synchronized with playVideo, so teardown on a terminal event does not interleave with players
   * being built.
   */
  public final synchronized void playerUpdate(Player player1, String event, Object eventData)
  {
    try
    {
      // Any terminal event of the current players tears down both; a replaced player's late events
      // are ignored. Stop and close are tried separately, so one failure does not skip the other.
      if (((event.equals(STOPPED)) || (event.equals(END_OF_MEDIA)) || (event.equals(CLOSED)) || (event.equals("stoppedAtTime")) || (event.equals(ERROR))) && (player1 == this.player || player1 == this.audioPlayer))
      {
        try
        {
          if (this.player != null) {
            this.player.stop();
            this.audioPlayer.stop();
          }

        }
        catch (Exception e)
        {
        }

        try
        {
          if (this.player != null) {
            this.player.close();
            this.audioPlayer.close();
          }

        }
        catch (Exception e)
        {
        }

      }

      // Once the soundtrack starts, the video player is muted and the soundtrack is set to full
      // volume, so only the separate MP3 is heard.
      if (event.equals(STARTED)) {
        if (player1 == this.audioPlayer)
        {
          VolumeControl vc = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");

          vc.setLevel(0);

          vc = (VolumeControl)this.audioPlayer.getControl("javax.microedition.media.control.VolumeControl");

          vc.setLevel(100);
        }

        this.videoControl = ((VideoControl)this.player.getControl("VideoControl"));

        if (this.videoControl != null) {
          repaint();
          // USE_DIRECT_VIDEO takes this Canvas as the container.
          this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
          int displayWidth = getWidth();
          int displayHeight = getHeight();
          try {
            // Scales the source to the screen width with its aspect ratio kept, centres it
            // vertically and leaves a 2 px margin. Example: a 240x320 screen and a 176x144 source
            // give h = 196, a top of 62 and a size of 236x192.
            int h = displayWidth * this.videoControl.getSourceHeight() / this.videoControl.getSourceWidth();
            this.videoControl.setDisplayLocation(2, displayHeight / 2 - h / 2);
            this.videoControl.setDisplaySize(displayWidth - 4, h - 4);
          }
          catch (Exception ee)
          {
            System.out.println("player1Update123 " + ee.toString());
          }
          this.videoControl.setVisible(true);
        }
        repaint();
      }
    } catch (Exception e)
    {
      System.out.println("player1Update " + e.toString());
    }
  }

  public final synchronized void playVideo() {
    this.playing = false;
    System.out.println("playVideo");
    // The mixed path runs only when the platform property reports mixing support and no earlier
    // mixed attempt has failed.
    if ((System.getProperty("supports.mixing").equalsIgnoreCase("true")) && (this.audioVideoMixingSupported))
    {
        try {
      try {
        if (this.player != null) {
          this.player.stop();
          this.audioPlayer.stop();
        }
      } catch (Exception e) {
      }
      try {
        if (this.player != null) {
          this.player.close();
          this.audioPlayer.close();
        }
      } catch (Exception e) {
      }

        // The video comes from the file browser's output file. The soundtrack path is the selected
        // entry's path with .3gp replaced by an underscore, the value getList() maps the chosen
        // target language to, and .mp3. Example: clip.3gp with value en gives clip_en.mp3.
        this.player = Manager.createPlayer("file:///" + HelloWorld.hw.fb.outputFileName);
        this.player.addPlayerListener(this);

        this.audioPlayer = Manager.createPlayer("file:///" + StringUtils.replace(HelloWorld.hw.fb.currentPath + HelloWorld.hw.fb.selectedEntry, ".3gp", new StringBuffer().append("_").append((String)HelloWorld.hw.getList().get(HelloWorld.hw.fb.toLanguage.getString(HelloWorld.hw.fb.toLanguage.getSelectedIndex()))).append(".mp3").toString()));

        // Both players are realized and prefetched here, so duration and controls can be read
        // before either starts.
        this.player.realize();
        this.audioPlayer.realize();

        this.player.prefetch();
        this.audioPlayer.prefetch();


        VolumeControl vc = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");

        vc.setLevel(100);

        this.scrollStep = 0;
        this.offset = 0;
        int display = getWidth();
        int textWidth = this.font.stringWidth(this.titleStr);

        // Overflow is how many pixels of title exceed the screen width. getDuration is in
        // microseconds, so time is whole seconds, and an unknown duration gives 0 or less.
        // Example: a 400 px title on a 240 px screen over 20 s gives overflow 160 and scrollStep
        // 160/20 + 1 = 9 px per second.
        int overflow = textWidth - display;
        int time = (int)(this.player.getDuration() / 1000000.0F);
        if (time > 0) {
          this.scrollStep = (overflow / time + 1);
          this.playing = true;
          this.slowMode = false;
        } else {
          this.playing = false;
          this.slowMode = true;
          this.scrollStep = (overflow / display);
        }

        this.step = this.scrollStep;

        // The soundtrack starts first; its STARTED event is what mutes the video in playerUpdate.
        this.audioPlayer.start();
        this.player.start();
        this.audioVideoMixingSupported = true;
        return;
      }
      catch (Exception mediaException)
      {
        this.audioVideoMixingSupported = false;
        mediaException.printStackTrace();
        System.out.println(new StringBuffer().append("player2 ").append(mediaException.toString()).toString());
      }
    }

    try {
      try {
        if (this.player != null) {
          this.player.stop();
        }
      }
      catch (Exception e) {
      }

      try {
        if (this.player != null) {
          this.player.close();
        }
        // a failed mixed attempt may have left its audio player prefetched; once closed, its late
        // events must not count as the current player's
        if (this.audioPlayer != null) {
          this.audioPlayer.close();
          this.audioPlayer = null;
        }
      }
      catch (Exception e) {
      }

      this.player = Manager.createPlayer(new StringBuffer().append("file:///").append(HelloWorld.hw.fb.outputFileName).toString());
      this.player.addPlayerListener(this);

      this.player.realize();
      this.player.prefetch();

      VolumeControl vc = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");

      vc.setLevel(100);

      this.scrollStep = 0;
      this.offset = 0;
      int displayWidth = getWidth();
      int overflow = this.font.stringWidth(this.titleStr) - displayWidth;

      int videoTime = (int)(this.player.getDuration() / 1000000.0F);

      this.player.setLoopCount(1);

      // Same timing rule as the mixed path: seconds known means auto-scroll, otherwise slow mode.
      if (videoTime > 0) {
        this.scrollStep = (overflow / videoTime + 1);
        this.playing = true;
        this.slowMode = false;
      } else {
        this.playing = false;
        this.slowMode = true;
        this.scrollStep = (overflow / displayWidth);
      }

      this.step = this.scrollStep;

      this.player.start();
    } catch (Exception mediaException) {
      mediaException.printStackTrace();
      System.out.println(new StringBuffer().append("player1 ").append(mediaException.toString()).toString());
    }
  }

  protected final void pointerDragged(int x, int y)
  {
    // threshold is a tenth of the width. A move counts as diagonal when dx and dy are within 7 px of
    // each other and their mean exceeds about threshold/2. It counts as straight when one axis passes
    // threshold and the other stays within threshold/2. Example: a 240 px width gives threshold 24,
    // so a straight drag needs over 24 px along and at most 12 px across.
    this.dx = absValue(this.startX - x);
    this.dy = absValue(this.startY - y);
    this.threshold = (getWidth() / 10);
    boolean farEnough = (this.dx + this.dy) / 2 > this.threshold - this.threshold / 2;

    boolean diagonalMove = absValue(this.dx - this.dy) <= 7;

    boolean horizontalMove = (this.dx > this.dy) && (this.dx > this.threshold) && (this.dy <= this.threshold / 2);

    boolean verticalMove = (this.dx < this.dy) && (this.dy > this.threshold) && (this.dx <= this.threshold / 2);

    // Diagonals map to the keypad corners: up-left to 1, up-right to 3, down-left to 7 and
    // down-right to 9. Straight drags map left to 4, right to 6, up to 2 and down to 8.
    if ((diagonalMove & farEnough))
    {
      if ((this.startX > x & this.startY > y))
        pressKey(this.keys[0]);
      else if ((this.startX < x & this.startY > y))
        pressKey(this.keys[2]);
      else if ((this.startX > x & this.startY < y))
        pressKey(this.keys[6]);
      else if ((this.startX < x & this.startY < y)) {
        pressKey(this.keys[8]);
      }

      // Each recognised step re-anchors the drag at the current point, so one long drag fires a
      // press for every stretch that passes the thresholds.
      this.startX = x;
      this.startY = y;
      this.counter = 0;
      return;
    }
    else if (horizontalMove)
      if (this.startX > x)
        pressKey(this.keys[3]);
      else if (this.startX < x) {
        pressKey(this.keys[5]);
      }

    if (horizontalMove) {
      this.startX = x;
      this.startY = y;
      this.counter = 0;
    }

    if (verticalMove)
    {
      if (this.startY > y)
        pressKey(this.keys[1]);
      else if (this.startY < y) {
        pressKey(this.keys[7]);
      }

      this.startX = x;
      this.startY = y;
      this.counter = 0;
    }
  }

  protected final void pointerPressed(int x, int y)
  {
      // A drag that follows is measured from here.
      this.startX = x;
      this.startY = y;
      int w1 = getWidth();
      int h1 = getHeight();

      // The screen is split into 3 columns and 4 rows laid out like a keypad. The bottom row gives
      // code 0, key 0 and code 0, so its outer cells only repaint. Example: on a 240x320 screen, a
      // tap at (200, 10) lands in the top-right cell, key 3, which raises scrollStep.
      if (y < h1 / 4) {
          if (x < w1 / 3) {
              pressKey(this.keys[0]);
          } else if (x < (w1 / 3 << 1)) {
              pressKey(this.keys[1]);
          } else {
              pressKey(this.keys[2]);
          }
      } else if (y < (h1 / 4 << 1)) {
          if (x < w1 / 3) {
              pressKey(this.keys[3]);
          } else if (x < (w1 / 3 << 1)) {
              pressKey(this.keys[4]);
          } else {
              pressKey(this.keys[5]);
          }
      } else if (y < (h1 / 4 * 3)) {
          if (x < w1 / 3) {
              pressKey(this.keys[6]);
          } else if (x < (w1 / 3 << 1)) {
              pressKey(this.keys[7]);
          } else {
              pressKey(this.keys[8]);
          }
      } else {
          if (x < w1 / 3) {
              pressKey(this.keys[9]);
          } else if (x < (w1 / 3 << 1)) {
              pressKey(this.keys[10]);
          } else {
              pressKey(this.keys[11]);
          }
      }
  }

  /**
   * dx and dy keep the signed drag vector unless the release falls in the bottom seventh; with
   * height 320 that is y 270 or more.
   */
  protected final void pointerReleased(int x, int y) {
    getWidth();
    int h = getHeight();
    if (y < h / 7 * 6) {
      this.dx = (this.startX - x);
      this.dy = (this.startY - y);
    }
  }

  /**
   * Each pass repaints and applies any held key; the scroll block runs only while playing or in
   * slow mode.
   */
  public final void run()
  {
    while (this.running) {
      repaint();

      if (this.key != 0) {
        switch (this.key) {
        case KEY_NUM0:
          break;
        case KEY_NUM6:
          if (this.slowMode)
            this.offset -= this.scrollStep; break;
        case KEY_NUM2:
          break;
        case KEY_NUM4:
          if (this.slowMode)
            this.offset += this.scrollStep; break;
        case KEY_NUM1:
          this.scrollStep -= this.step;
          if (this.scrollStep <= 0)
            this.scrollStep = this.step; break;
        case KEY_NUM5:
          break;
        case KEY_NUM3:
          this.scrollStep += this.step;
        }

        try
        {
          Thread.sleep(100L);
        }
        catch (Exception e)
        {
        }
      }

      if (this.playing || this.slowMode) {
        // Scrolls left once per second until the title's right edge reaches the screen edge; in
        // slow mode it shows the title at the offset that keys 4 and 6 set, every 100 ms.
        if (this.playing) {
          this.offset -= this.scrollStep;
        }

        if (this.offset < -this.font.stringWidth(this.titleStr) + getWidth()) {
          this.playing = false;
        }
        try
        {
          // Maps the pixel offset to a starting character in proportion to the overflow. Example:
          // a 40-character, 400 px title on a 240 px screen at offset -80 gives -80*40/160 = -20,
          // so the title shows from character 20. A title exactly as wide as the screen divides by
          // zero, and the catch stops scrolling.
          int charIndex = this.offset * this.titleStr.length() / (this.font.stringWidth(this.titleStr) - getWidth());

          // A charIndex above the length skips the update; a negative one whose absolute value
          // passes the length throws in substring, and the catch stops scrolling.
          if (charIndex <= this.titleStr.length()) {
            System.out.println(new StringBuffer().append(Math.abs(charIndex)).append("  /// ").append(this.titleStr.length()).toString());

            setTitle(this.titleStr.substring(Math.abs(charIndex), this.titleStr.length()));
          }

        }
        catch (Exception ee)
        {
          this.playing = false;
        }

        try
        {
          Thread.sleep(this.playing ? 1000L : 100L);
        }
        catch (Exception e) {
        }
      }
    }        
  }
}

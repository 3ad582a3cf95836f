package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas created only to read the screen resolution; it must never be painted.
 */
public final class ResolutionCanvas extends Canvas {

  /**
   * Painting always throws, so only query the size and never show this canvas.
   */
  protected final void paint(Graphics g) {
    throw new IllegalStateException("This canvas is only for detecting resolution of screen");
  }

}

package com.fenlabex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Measures the full-screen size into imageWidth and lineHeight. verbose is set when pointer input
 * exists, and paint draws nothing.
 */
public final class FullScreenCanvas extends Canvas{
  public FullScreenCanvas(HelloWorld world) {
    setFullScreenMode( true );
    world.imageWidth = getWidth();
    world.lineHeight = getHeight();
    if(hasPointerEvents()||hasPointerMotionEvents())
      world.verbose = true;
    world.print(world.imageWidth+"x"+world.lineHeight+"x"+world.verbose);
  }

  @Override
  public final void paint(Graphics g) {
  }
}

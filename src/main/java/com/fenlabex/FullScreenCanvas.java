package com.fenlabex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Measures the full-screen size into screenWidth and screenHeight. hasPointer is set when pointer
 * input exists, and paint draws nothing.
 */
public final class FullScreenCanvas extends Canvas{
  public FullScreenCanvas(HelloWorld world) {
    setFullScreenMode( true );
    world.screenWidth = getWidth();
    world.screenHeight = getHeight();
    if(hasPointerEvents()||hasPointerMotionEvents())
      world.hasPointer = true;
    world.print(world.screenWidth+"x"+world.screenHeight+"x"+world.hasPointer);
  }

  @Override
  public final void paint(Graphics g) {
  }
}

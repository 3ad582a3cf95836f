/*
 * Measures the screen. The constructor switches to full-screen mode first, so the width and height
 * stored in the HelloWorld instance are full-screen sizes; it then sets smallIcons on pointer
 * devices and logs all three values.
 */
package com.hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class FullScreenCanvas extends Canvas {

	public FullScreenCanvas(HelloWorld world) {
		setFullScreenMode(true);
		world.fieldWidth = this.getWidth();
		world.fieldHeight = this.getHeight();
		if (this.hasPointerEvents() || this.hasPointerMotionEvents()) {
			world.smallIcons = true;
		}
		world.print(world.fieldWidth + "x" + world.fieldHeight + "x" + world.smallIcons);
	}

	public final void paint(Graphics graphics) {
	}
}

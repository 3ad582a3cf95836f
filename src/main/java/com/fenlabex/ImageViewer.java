package com.fenlabex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.ImagePreviewCanvas;

/**
 * Crop view of the OCR image: unnamed.ImagePreviewCanvas with the mark, cut and back commands.
 * Cut sends the marked rectangle to a new OCR form, back returns to the OCR form.
 */
final class ImageViewer implements CommandListener {
	final ImagePreviewCanvas canvas;
	private final OcrScreen owner;

	ImageViewer(OcrScreen owner, Image image) {
		this.owner = owner;
		canvas = new ImagePreviewCanvas(image);
		canvas.addCommand(owner.markCommand);
		canvas.addCommand(OcrScreen.getCutCommand(owner));
		canvas.addCommand(OcrScreen.getFormBackCommand(owner));
		canvas.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == owner.markCommand) {
			// the same as pressing 5, which toggles the second corner
			canvas.keyPressed(Canvas.KEY_NUM5);
		} else if (c == OcrScreen.getCutCommand(owner)) {
			// nothing is marked until a rectangle has been drawn
			if (canvas.selectionWidth <= 0 || canvas.selectionHeight <= 0)
				return;
			owner.saveSnapshot(canvas.cropSelection());
		} else if (c == OcrScreen.getFormBackCommand(owner)) {
			HelloWorld.hw.setCurrent(owner.mainForm);
		}
	}
}

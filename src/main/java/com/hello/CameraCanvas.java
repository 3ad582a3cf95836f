/*
 * Routes the viewfinder's two commands to the owning OcrScreen: a snapshot command hands off to
 * screen.takeSnapshot(), and the back command stops speech playback and shows screen.mediaList.
 */
package com.hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.control.VideoControl;

import unnamed.TtsPlayer;

/**
 * The camera viewfinder of this MIDlet: com.fenlabex.VideoCanvas with this screen's snapshot and
 * back commands.
 */
public final class CameraCanvas extends com.fenlabex.VideoCanvas
{
	private final OcrScreen screen;

	public CameraCanvas(OcrScreen screen, VideoControl vc)
	{
		super(null, vc, screen.snapshotCommand, screen.backToListCommand);
		this.screen = screen;
	}

	/**
	 * Each command is tested on its own, without an else.
	 */
	public void commandAction(Command com, Displayable d)
	{
		if (com == screen.snapshotCommand)
		{
			screen.takeSnapshot();
		}
		if (com == screen.backToListCommand)
		{
			// Playback is stopped before mediaList is shown.
			TtsPlayer.instance.stopPlayback();
			HelloWorld.hw.setCurrent(screen.mediaList);
		}
	}
}

/*
 * Shows a live camera preview: the constructor binds the VideoControl to draw straight onto this
 * canvas, inset two pixels, and asks for full screen. The snapshot command asks the host OcrScreen
 * for a picture, and back stops text-to-speech playback and returns to the main screen.
 */
package com.fenlabex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import unnamed.TtsPlayer;

public class VideoCanvas extends Canvas implements CommandListener
{
	private final OcrScreen menu;
	
	public VideoCanvas(OcrScreen hostMenu, VideoControl vc)
	{
		this(hostMenu, vc, OcrScreen.getSnapshotCommand(hostMenu), OcrScreen.getBackCommand(hostMenu));
	}

	/**
	 * Also the viewfinder of com.hello.CameraCanvas, which passes its own commands.
	 */
	protected VideoCanvas(OcrScreen hostMenu, VideoControl vc, Command snapshot, Command back)
	{
		menu = hostMenu;
		
		int w = getWidth();
		int h = getHeight();
		
		vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
		
		try
		{
			// The two-pixel inset leaves room for the frame paint draws; if the player refuses,
			// the error is ignored and it keeps its own placement.
			vc.setDisplayLocation(2, 2);
			vc.setDisplaySize(w - 4, h - 4);
		}
		catch (MediaException e) {;}
		
		try
		{
			vc.setDisplayFullScreen(true);
		}
		catch (MediaException e){;}
		
		vc.setVisible(true);
		
		this.addCommand(snapshot);
		this.addCommand(back);
		
		this.setCommandListener(this);
		
	}

	public void commandAction(Command com, Displayable displayable) 
	{
		// Commands are matched by identity with the objects OcrScreen returns for menu.
		if (com == OcrScreen.getSnapshotCommand(menu))
		{
			menu.takeSnapshot();
		}
		if (com == OcrScreen.getBackCommand(menu))
		{
			TtsPlayer.instance.stopPlayback();
			HelloWorld.hw.setCurrent(HelloWorld.hw.fb.mainScreen);
		}
	}
	
	public void paint(Graphics g)
	{
		int color = 0x00FF00;
		
		int w = getWidth();
		int h = getHeight();
		
		g.setColor(color);
		
		// Two nested one-pixel rectangles make a two-pixel green frame.
		g.drawRect(0, 0, w - 1, h - 1);
		g.drawRect(1, 1, w - 3, h - 3);
	}
}

/*
 * Lets the user mark a rectangle on a still image with keys or touch, then crop it. An anchor and
 * a cursor point move together until drag mode is on; after that only the cursor moves, and paint
 * stores the rectangle between them. A key press steps one pixel, and a thread started by the
 * constructor steps two pixels every 20 ms while a key auto-repeats.
 */
package com.hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.StringUtils;

public final class CursorPad extends Canvas implements Runnable, CommandListener
{
	private Image cursorImage;
	
	/**
	 * Moving corner of the selection; anchorX and anchorY are the fixed corner in drag mode and
	 * equal the cursor otherwise.
	 */
	private int cursorX;
	private int cursorY;
	private int anchorX;
	private int anchorY;
	
	private final OcrScreen screen;
	
	private boolean dragMode;
	
	/**
	 * Selection written by paint in background-image pixels; zero until a rectangle with distinct
	 * corners is drawn.
	 */
	private int rectX;
	private int rectY;
	private int rectW;
	private int rectH;
	
	private Image background = null;
	
	private int heldKey = 0;
	
	/**
	 * Arrow and fire codes, checked alongside the digit keys and replaced in the constructor by
	 * those of the first vendor file API found.
	 */
	private int upKey = -1;
	private int downKey = -2;
	private int leftKey = -3;
	private int rightKey = -4;
	private int fireKey = -5;
	
	public CursorPad(OcrScreen ocrScreen, Image img)
	{	
		dragMode = false;
		
		screen = ocrScreen;
		
		background = img;
		
		int w = getWidth();
		int h = getHeight();
		
		cursorX = w / 2;
		cursorY = h / 2;
		anchorX = cursorX;
		anchorY = cursorY;
		
		try
		{
			Image cursorBase = HelloWorld.hw.loadimage("/res/cursor.png");
			
			// Scales the cursor against a 240x320 screen: a 16x16 cursor on a 480x640 screen
			// becomes 32x32.
			cursorImage = StringUtils.scaleImage(cursorBase, (cursorBase.getWidth() * getWidth() / 240), (cursorBase.getHeight() * getHeight() / 320));
		}
		catch(Exception e) {;}
		
		new Thread(this).start();
		
		this.addCommand(ocrScreen.markCommand);
		this.addCommand(ocrScreen.cutCommand);
		this.addCommand(ocrScreen.backToFormCommand);
		
		this.setCommandListener(this);
		
		// Soft key codes depend on the handset vendor, detected by its file API
		try
		{
			// Each probe returns once its class loads, so later probes never run; if none loads,
			// the field defaults remain.
			Class.forName("com.motorola.io.file.FileConnection");
			upKey = 1;
			downKey = 6;
			leftKey = 2;
			rightKey = 5;
			fireKey = 20;
			return;
		}
		catch (Throwable t) {;}
		
		try
		{
			Class.forName("com.motorola.io.FileConnection");
			upKey = -1;
			downKey = -6;
			leftKey = -2;
			rightKey = -5;
			fireKey = -20;
			return;
		}
		catch (Throwable t) {;}
		
		try
		{
			Class.forName("com.siemens.mp.io.file.FileConnection");
			upKey = -59;
			downKey = -60;
			leftKey = -61;
			rightKey = -62;
			fireKey = -26;
			return;
		}
		catch (Throwable t) {;}
		
		try
		{
			Class.forName("javax.microedition.io.file.FileConnection");
			upKey = -1;
			downKey = -2;
			leftKey = -3;
			rightKey = -4;
			fireKey = -5;
		}
		catch (Throwable t) {;}
	}

	public void commandAction(Command com, Displayable d) 
	{
		if (com == screen.markCommand)
		{
			// Forwards the 5 key to mediaPreview, toggling drag mode there as a key press would.
			int key = KEY_NUM5;
			
			screen.mediaPreview.keyPressed(key);
		}
		
		if (com == screen.cutCommand)
		{
			// mediaPreview must be a CursorPad because its private fields are read; zero width or
			// height means no selection yet, which createImage would reject.
			if (screen.mediaPreview.rectW == 0 || screen.mediaPreview.rectH == 0)
			{
				return;
			}
			
			final int x = screen.mediaPreview.rectX;
			final int y = screen.mediaPreview.rectY;
			final int w = screen.mediaPreview.rectW;
			final int h = screen.mediaPreview.rectH;
			
			final Image onScreen = screen.mediaPreview.background;
			
			Image cropped = Image.createImage(onScreen, x, y, w, h, Sprite.TRANS_NONE);
			
			HelloWorld.hw.fb.showSnapshotForm(cropped);
		}
		
		if (com == screen.backToFormCommand)
		{
			HelloWorld.hw.setCurrent(screen.resultForm);
		}
	}
	

	/**
	 * Outside drag mode the anchor moves and the cursor follows; in drag mode only the cursor
	 * moves. Digits 1, 3, 7 and 9 step diagonally, and bounds are left to paint.
	 */
	public void keyPressed(int key)
	{		
		if ((key == KEY_NUM8)||(key == downKey))
		{
			if (!dragMode)
			{
				anchorY += 1;
				cursorY = anchorY;
			}
			else
			{
				cursorY += 1;
			}
		}
		else if ((key == KEY_NUM4)||(key == leftKey))
		{
			if (!dragMode)
			{
				anchorX -= 1;
				cursorX = anchorX;
			}
			else
			{
				cursorX -= 1;
			}
		}
		else if ((key == KEY_NUM6)||(key == rightKey))
		{
			if (!dragMode)
			{
				anchorX += 1;
				cursorX = anchorX;
			}
			else
			{
				cursorX += 1;
			}
		}
		else if ((key == KEY_NUM2)||(key == upKey))
		{
			if (!dragMode)
			{
				anchorY -= 1;
				cursorY = anchorY;
			}
			else
			{
				cursorY -= 1;
			}
		}
		else if (key == KEY_NUM9)
		{
			if (!dragMode)
			{
				anchorX += 1;
				anchorY += 1;
				
				cursorX = anchorX;
				cursorY = anchorY;
			}
			else
			{
				cursorX += 1;
				cursorY += 1;
			}
		}
		else if (key == KEY_NUM7)
		{
			if (!dragMode)
			{
				anchorX -= 1;
				anchorY += 1;
				
				cursorX = anchorX;
				cursorY = anchorY;
			}
			else
			{
				cursorX -= 1;
				cursorY += 1;
			}
		}
		else if (key == KEY_NUM3)
		{
			if (!dragMode)
			{
				anchorX += 1;
				anchorY -= 1;
				
				cursorX = anchorX;
				cursorY = anchorY;
			}
			else
			{
				cursorX += 1;
				cursorY -= 1;
			}
		}
		else if (key == KEY_NUM1)
		{
			if (!dragMode)
			{
				anchorX -= 1;
				anchorY -= 1;
				
				cursorX = anchorX;
				cursorY = anchorY;
			}
			else
			{
				cursorX -= 1;
				cursorY -= 1;
			}
		}
		else if ((key == KEY_NUM5)||(key == fireKey))
		{
			// Toggling pins the anchor at the cursor, so the selection starts at the current
			// point; leaving drag mode moves the anchor to where the cursor ended.
			dragMode = !dragMode;
			
			anchorX = cursorX;
			anchorY = cursorY;
		}
		
		repaint();	
	}
	
	public void keyReleased(int key) 
	{
		heldKey = 0;
	}
	
	/**
	 * Only repeats set heldKey, so a single press moves one pixel through keyPressed and run adds
	 * steps just while the key repeats.
	 */
	public void keyRepeated(int key) 
	{
		heldKey = key;
	}
	
	/**
	 * paint also changes state: it clamps both points and, in drag mode, stores the selection, so
	 * those fields are current only after a repaint.
	 */
	public void paint(Graphics g)
	{
		int color = 0xFFFFFF;
		
		int w = getWidth();
		int h = getHeight();
		
		g.setColor(0x00);
		
		g.fillRect(0, 0, w, h);
		
		g.setColor(color);
		
		g.drawRect(0, 0, w - 1, h - 1);
		g.drawRect(1, 1, w - 3, h - 3);
		
		g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
		
		int rw = background.getWidth();
		int rh = background.getHeight();
		
		g.setStrokeStyle(Graphics.DOTTED);
		
		// Keeps both points within 1..width-2 and 1..height-2 of the background.
		if (anchorX >= rw - 1) anchorX = rw - 2;
		if (cursorX >= rw - 1) cursorX = rw - 2;
		
		if (anchorY >= rh - 1) anchorY = rh - 2;
		if (cursorY >= rh - 1) cursorY = rh - 2;
		
		if (anchorX <= 0) anchorX = 1;
		if (cursorX <= 0) cursorX = 1;
		
		if (anchorY <= 0) anchorY = 1;
		if (cursorY <= 0) cursorY = 1;
		
		if (dragMode)
		{				
			// If the points share a row or column no branch applies and the stored rectangle keeps
			// its old values. Example: anchor (10,20) and cursor (15,18) take the last branch,
			// giving rectX 10, rectY 18, rectW 6, rectH 3.
			if ((anchorX < cursorX) && (anchorY < cursorY))
			{				
				rectX = anchorX;
				rectY = anchorY;		
				
				rectW = cursorX - anchorX + 1;
				rectH = cursorY - anchorY + 1;
				
				// White dotted box, then a black dotted one a pixel outside it.
				g.drawRect(rectX, rectY, rectW, rectH);
				
				g.setColor(0x00);
				
				g.drawRect(rectX - 1, rectY - 1, rectW + 2, rectH + 2);
			}
			
			if ((anchorX > cursorX) && (anchorY > cursorY))
			{	
				rectX = cursorX;
				rectY = cursorY;		
				
				rectW = anchorX - cursorX + 1;
				rectH = anchorY - cursorY + 1;
				
				g.drawRect(rectX, rectY, rectW, rectH);
				
				g.setColor(0x00);
				
				g.drawRect(rectX - 1, rectY - 1, rectW + 2, rectH + 2);
			}
			
			if ((anchorX > cursorX) && (anchorY < cursorY))
			{
				rectX = cursorX;
				rectY = anchorY;		
				
				rectW = anchorX - cursorX + 1;
				rectH = cursorY - anchorY + 1;
				
				g.drawRect(rectX, rectY, rectW, rectH);
				
				g.setColor(0x00);
				
				g.drawRect(rectX - 1, rectY - 1, rectW + 2, rectH + 2);
			}
			
			if ((anchorX < cursorX) && (anchorY > cursorY))
			{		
				rectX = anchorX;
				rectY = cursorY;		
				
				rectW = cursorX - anchorX + 1;
				rectH = anchorY - cursorY + 1;
				
				g.drawRect(rectX, rectY, rectW, rectH);
				
				g.setColor(0x00);
				
				g.drawRect(rectX - 1, rectY - 1, rectW + 2, rectH + 2);
			}
			
			g.drawImage(cursorImage, anchorX - cursorImage.getWidth() / 2, anchorY - cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			// The moving corner's cursor is drawn one pixel right and down of its point.
			g.drawImage(cursorImage, cursorX - cursorImage.getWidth() / 2 + 1, cursorY - cursorImage.getHeight() / 2 + 1, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			// Outside drag mode the cursor is snapped back onto the anchor, so both images land on
			// one spot.
			cursorX = anchorX;
			cursorY = anchorY;
			
			g.drawImage(cursorImage, anchorX - cursorImage.getWidth() / 2, anchorY - cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			g.drawImage(cursorImage, cursorX - cursorImage.getWidth() / 2, cursorY - cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * A drag begun outside drag mode enters it with the anchor fixed where the drag began.
	 */
	protected void pointerDragged(int x, int y) 
	{		
		if (!dragMode)
		{
			dragMode = true;
			
			cursorX = x;
			anchorX = x;
			
			cursorY = y;
			anchorY = y;
		}
		
		cursorX = x;
		cursorY = y;
		
		repaint();
	}

	/**
	 * Each tap toggles drag mode and resets both points, so two taps start and then end a
	 * selection.
	 */
	protected void pointerPressed(int x, int y) 
	{
		dragMode = !dragMode;
		
		cursorX = x;
		anchorX = x;
		
		cursorY = y;
		anchorY = y;
		
		repaint();
	}
	
	protected void pointerReleased(int x, int y) 
	{
		cursorX = x;
		cursorY = y;
		
		repaint();
	} 

    private boolean running = true;
	/**
	 * Repeats the keyPressed moves at two pixels per step, reading heldKey once per pass.
	 */
	public void run() 
	{
		
        while (running) 
        {
			int key = heldKey;
			
			if ((key == KEY_NUM8)||(key == downKey))
			{
				if (!dragMode)
				{
					anchorY += 2;
					cursorY = anchorY;
				}
				else
				{
					cursorY += 2;
				}
			}
			else if ((key == KEY_NUM4)||(key == leftKey))
			{
				if (!dragMode)
				{
					anchorX -= 2;
					cursorX = anchorX;
				}
				else
				{
					cursorX -= 2;
				}
			}
			else if ((key == KEY_NUM6)||(key == rightKey))
			{
				if (!dragMode)
				{
					anchorX += 2;
					cursorX = anchorX;
				}
				else
				{
					cursorX += 2;
				}
			}
			else if ((key == KEY_NUM2)||(key == upKey))
			{
				if (!dragMode)
				{
					anchorY -= 2;
					cursorY = anchorY;
				}
				else
				{
					cursorY -= 2;
				}
			}
			else if (key == KEY_NUM9)
			{
				if (!dragMode)
				{
					anchorX += 2;
					anchorY += 2;
					
					cursorX = anchorX;
					cursorY = anchorY;
				}
				else
				{
					cursorX += 2;
					cursorY += 2;
				}
			}
			else if (key == KEY_NUM7)
			{
				if (!dragMode)
				{
					anchorX -= 2;
					anchorY += 2;
					
					cursorX = anchorX;
					cursorY = anchorY;
				}
				else
				{
					cursorX -= 2;
					cursorY += 2;
				}
			}
			else if (key == KEY_NUM3)
			{
				if (!dragMode)
				{
					anchorX += 2;
					anchorY -= 2;
					
					cursorX = anchorX;
					cursorY = anchorY;
				}
				else
				{
					cursorX += 2;
					cursorY -= 2;
				}
			}
			else if (key == KEY_NUM1)
			{
				if (!dragMode)
				{
					anchorX -= 2;
					anchorY -= 2;
					
					cursorX = anchorX;
					cursorY = anchorY;
				}
				else
				{
					cursorX -= 2;
					cursorY -= 2;
				}
			}
			
			repaint();
				
			// About 50 passes a second at most, so up to roughly 100 pixels per second while a key
			// is held.
			try { Thread.sleep(20); } catch (Exception e) {;}
		}
	}	
}

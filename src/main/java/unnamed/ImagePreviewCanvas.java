/*
 * Shows an image at the canvas's top-left and lets the user mark a rectangle on it with two corner
 * cursors. In single mode both corners move together; fire, key 5 or a tap switches to dual mode,
 * where the first corner stays put and only the second moves. Keys move the cursor 1 pixel per
 * press, and a worker thread moves it 2 pixels every 20 ms while a key auto-repeats; pointer
 * events place the corners directly. paint clamps the corners to the image and, in dual mode,
 * stores the rectangle in x, y, selectionWidth and selectionHeight, which cropSelection then cuts
 * from the image, so a paint must run between the last move and the crop.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImagePreviewCanvas
extends Canvas
implements Runnable
{
    /**
     * Drawn centred on each corner; it is scaled to the screen size in the constructor.
     */
    private Image cursorImage;
    /**
     * These default key codes are replaced by the vendor probe in the constructor.
     */
    private int keyDown = -2;
    private int keyFire = -5;
    /**
     * Volatile because showNotify and hideNotify write it on the UI thread while the worker loop
     * reads it.
     */
    private volatile boolean running = true;
    private Image mapImage = null;
    /**
     * Set only by keyRepeated and cleared by keyReleased, so the worker moves the cursor only
     * during auto-repeat and not on a single press; 0 means no key and matches none of the
     * worker's branches.
     */
    private int heldKey = 0;
    private int keyLeft = -3;
    private int keyRight = -4;
    /**
     * False moves both corners together; true keeps the first corner fixed and moves only the
     * second.
     */
    private boolean dualCursor = false;
    private int firstX;
    private int firstY;
    private int secondX;
    private int secondY;
    private int keyUp = -1;
    /**
     * x, y, selectionWidth and selectionHeight are written only by paint in dual mode and read by
     * cropSelection.
     */
    public int x;
    public int y;
    public int selectionWidth;
    public int selectionHeight;
    
    public ImagePreviewCanvas(final Image map) {
        this.mapImage = map;
        final int canvasW = this.getWidth();
        final int canvasH = this.getHeight();
        // Both corners start at the centre of the canvas.
        this.firstX = (this.secondX = canvasW / 2);
        this.firstY = (this.secondY = canvasH / 2);
        try {
            final Image loaded = Image.createImage("/res/cursor.png");
            // The cursor is scaled by the canvas size relative to 240x320: a 16x16 image on a
            // 480x640 canvas becomes 32x32.
            this.cursorImage = StringUtils.scaleImage(loaded, loaded.getWidth() * this.getWidth() / 240, loaded.getHeight() * this.getHeight() / 320);
        }
        catch (Exception ignored) {}
        // The worker starts while running is already true, so the first showNotify does not start
        // a second one.
        new Thread(this).start();
        // pick the key codes of the vendor whose file API is present
        try {
            Class.forName("com.motorola.io.file.FileConnection");
            this.keyUp = 1;
            this.keyDown = 6;
            this.keyLeft = 2;
            this.keyRight = 5;
            this.keyFire = 20;
            // The return skips the remaining probes, so the first vendor class that loads decides
            // the key codes.
            return;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
        try {
            Class.forName("com.motorola.io.FileConnection");
            this.keyUp = -1;
            this.keyDown = -6;
            this.keyLeft = -2;
            this.keyRight = -5;
            this.keyFire = -20;
            return;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            this.keyUp = -59;
            this.keyDown = -60;
            this.keyLeft = -61;
            this.keyRight = -62;
            this.keyFire = -26;
            return;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
        try {
            // If this class is absent too, the defaults from the field declarations stay, and they
            // match these values.
            Class.forName("javax.microedition.io.file.FileConnection");
            this.keyUp = -1;
            this.keyDown = -2;
            this.keyLeft = -3;
            this.keyRight = -4;
            this.keyFire = -5;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
    }
    
    public final Image cropSelection() {
        // Canvas and image pixels match because paint draws the image at 0,0. When no rectangle
        // was drawn the width and height are 0, and Image.createImage then throws
        // IllegalArgumentException.
        return Image.createImage(this.mapImage, this.x, this.y, this.selectionWidth, this.selectionHeight, Sprite.TRANS_NONE);
    }
    
    public final void keyPressed(int keyCode) {
        // KEY_NUM0 moves nothing but still repaints.
        if (keyCode != KEY_NUM0) {
            // Keypad layout: 2 is up, 8 down, 4 left, 6 right and 1, 3, 7, 9 the diagonals, with y
            // growing downward. In single mode each move sets first and second together; in dual
            // mode only the second corner moves.
            if (keyCode == KEY_NUM6 || keyCode == this.keyRight) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX + 1;
                }
                else {
                    ++this.secondX;
                }
            }
            else if (keyCode == KEY_NUM2 || keyCode == this.keyUp) {
                if (!this.dualCursor) {
                    this.firstY = this.secondY = this.firstY - 1;
                }
                else {
                    --this.secondY;
                }
            }
            else if (keyCode == KEY_NUM4 || keyCode == this.keyLeft) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX - 1;
                }
                else {
                    --this.secondX;
                }
            }
            else if (keyCode == KEY_NUM1) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX - 1;
                    this.firstY = this.secondY = this.firstY - 1;
                }
                else {
                    --this.secondX;
                    --this.secondY;
                }
            }
            else if (keyCode == KEY_NUM5 || keyCode == this.keyFire) {
                // toggle between moving both corners and only the second one
                this.dualCursor = !this.dualCursor;
                // Moving the first corner onto the second means entering dual mode anchors the
                // rectangle at the cursor, and leaving it keeps the cursor where the second corner
                // was.
                this.firstX = this.secondX;
                this.firstY = this.secondY;
            }
            else if (keyCode == KEY_NUM7) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX - 1;
                    this.firstY = this.secondY = this.firstY + 1;
                }
                else {
                    --this.secondX;
                    ++this.secondY;
                }
            }
            else if (keyCode == KEY_NUM3) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX + 1;
                    this.firstY = this.secondY = this.firstY - 1;
                }
                else {
                    ++this.secondX;
                    --this.secondY;
                }
            }
            else if (keyCode == KEY_NUM8 || keyCode == this.keyDown) {
                if (!this.dualCursor) {
                    this.firstY = this.secondY = this.firstY + 1;
                }
                else {
                    ++this.secondY;
                }
            }
            else if (keyCode == KEY_NUM9) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX + 1;
                    this.firstY = this.secondY = this.firstY + 1;
                }
                else {
                    ++this.secondX;
                    ++this.secondY;
                }
            }
        }
        this.repaint();
    }
    
    protected final void showNotify() {
        // the worker stops while the canvas is hidden, and starts again when it is shown
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }
    
    protected final void hideNotify() {
        this.running = false;
    }
    
    public final void keyReleased(final int keyCode) {
        // Any release clears the held key, even if it is a different key from the one repeating.
        this.heldKey = 0;
    }
    
    public final void keyRepeated(final int keyCode) {
        this.heldKey = keyCode;
    }
    
    public final void paint(final Graphics g) {
        final int w = this.getWidth();
        final int h = this.getHeight();
        // Clears the canvas to black and then draws a white frame two pixels thick.
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(16777215);
        g.drawRect(0, 0, w - 1, h - 1);
        g.drawRect(1, 1, w - 3, h - 3);
        // The image is drawn with a top-left anchor, so canvas coordinates are image coordinates.
        g.drawImage(this.mapImage, 0, 0, 0);
        final int sw = this.mapImage.getWidth();
        final int sh = this.mapImage.getHeight();
        g.setStrokeStyle(Graphics.DOTTED);
        // keep both corners inside the image
        if (this.firstX >= sw - 1) {
            this.firstX = sw - 2;
        }
        if (this.secondX >= sw - 1) {
            this.secondX = sw - 2;
        }
        if (this.firstY >= sh - 1) {
            this.firstY = sh - 2;
        }
        if (this.secondY >= sh - 1) {
            this.secondY = sh - 2;
        }
        // Together these clamps keep every coordinate within 1 to size minus 2: on a 100 px wide
        // image firstX 150 becomes 98 and -3 becomes 1.
        if (this.firstX <= 0) {
            this.firstX = 1;
        }
        if (this.secondX <= 0) {
            this.secondX = 1;
        }
        if (this.firstY <= 0) {
            this.firstY = 1;
        }
        if (this.secondY <= 0) {
            this.secondY = 1;
        }
        if (this.dualCursor) {
            // no rectangle is drawn while the corners share a row or a column: nothing is marked
            this.selectionWidth = this.selectionHeight = 0;
            // The four tests cover the four relative positions of the corners, and at most one can
            // match. Each puts the top-left corner in x, y and counts both ends: first (10,20)
            // with second (40,25) gives x 10, y 20, width 31, height 6.
            if (this.firstX < this.secondX && this.firstY < this.secondY) {
                g.drawRect(this.x = this.firstX, this.y = this.firstY, this.selectionWidth = this.secondX - this.firstX + 1, this.selectionHeight = this.secondY - this.firstY + 1);
                // A black rectangle one pixel outside the dotted white one frames it; the colour
                // setting does not affect the drawImage calls that follow.
                g.setColor(0);
                g.drawRect(this.x - 1, this.y - 1, this.selectionWidth + 2, this.selectionHeight + 2);
            }
            if (this.firstX > this.secondX && this.firstY > this.secondY) {
                g.drawRect(this.x = this.secondX, this.y = this.secondY, this.selectionWidth = this.firstX - this.secondX + 1, this.selectionHeight = this.firstY - this.secondY + 1);
                g.setColor(0);
                g.drawRect(this.x - 1, this.y - 1, this.selectionWidth + 2, this.selectionHeight + 2);
            }
            if (this.firstX > this.secondX && this.firstY < this.secondY) {
                g.drawRect(this.x = this.secondX, this.y = this.firstY, this.selectionWidth = this.firstX - this.secondX + 1, this.selectionHeight = this.secondY - this.firstY + 1);
                g.setColor(0);
                g.drawRect(this.x - 1, this.y - 1, this.selectionWidth + 2, this.selectionHeight + 2);
            }
            if (this.firstX < this.secondX && this.firstY > this.secondY) {
                g.drawRect(this.x = this.firstX, this.y = this.secondY, this.selectionWidth = this.secondX - this.firstX + 1, this.selectionHeight = this.firstY - this.secondY + 1);
                g.setColor(0);
                g.drawRect(this.x - 1, this.y - 1, this.selectionWidth + 2, this.selectionHeight + 2);
            }
            g.drawImage(this.cursorImage, this.firstX - this.cursorImage.getWidth() / 2, this.firstY - this.cursorImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            // The second cursor is drawn one pixel right of and below its corner.
            g.drawImage(this.cursorImage, this.secondX - this.cursorImage.getWidth() / 2 + 1, this.secondY - this.cursorImage.getHeight() / 2 + 1, Graphics.TOP | Graphics.LEFT);
        }
        else {
            // In single mode the second corner follows the first, so both images land on the same
            // spot; x, y and the sizes keep their values from the last dual-mode paint.
            this.secondX = this.firstX;
            this.secondY = this.firstY;
            g.drawImage(this.cursorImage, this.firstX - this.cursorImage.getWidth() / 2, this.firstY - this.cursorImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.cursorImage, this.secondX - this.cursorImage.getWidth() / 2, this.secondY - this.cursorImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    protected final void pointerDragged(final int x, final int y) {
        // A drag that starts in single mode switches to dual mode, anchored at the first drag
        // point; later drag events move only the second corner.
        if (!this.dualCursor) {
            this.dualCursor = true;
            this.secondX = x;
            this.firstX = x;
            this.secondY = y;
            this.firstY = y;
        }
        this.secondX = x;
        this.secondY = y;
        this.repaint();
    }
    
    protected final void pointerPressed(final int x, final int y) {
        // Each tap toggles the mode: from single mode it anchors a new rectangle at the tap, and
        // from dual mode it returns to one cursor at the tap.
        this.dualCursor = !this.dualCursor;
        this.secondX = x;
        this.firstX = x;
        this.secondY = y;
        this.firstY = y;
        this.repaint();
    }
    
    protected final void pointerReleased(final int x, final int y) {
        // Release puts the second corner at the release point; in single mode paint then puts it
        // back on the first.
        this.secondX = x;
        this.secondY = y;
        this.repaint();
    }
    
    public final void run() {
        System.out.println("run000000000000000000000");
        // moves the cursor by 2 pixels per tick while a key is held
        while (this.running) {
            final int k;
            // heldKey is read once per tick into k, so a keyReleased during the tick cannot change
            // the branch taken. The mapping matches keyPressed but moves 2 pixels, so holding 6
            // for 0.5 s is about 25 ticks, or roughly 50 px.
            if ((k = this.heldKey) != KEY_NUM0) {
                if (k == KEY_NUM6 || k == this.keyRight) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX + 2;
                    }
                    else {
                        this.secondX += 2;
                    }
                }
                else if (k == KEY_NUM2 || k == this.keyUp) {
                    if (!this.dualCursor) {
                        this.firstY = this.secondY = this.firstY - 2;
                    }
                    else {
                        this.secondY -= 2;
                    }
                }
                else if (k == KEY_NUM4 || k == this.keyLeft) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX - 2;
                    }
                    else {
                        this.secondX -= 2;
                    }
                }
                else if (k == KEY_NUM1) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX - 2;
                        this.firstY = this.secondY = this.firstY - 2;
                    }
                    else {
                        this.secondX -= 2;
                        this.secondY -= 2;
                    }
                }
                else if (k == KEY_NUM5 || k == this.keyFire) {
                    // holding fire does not move the cursor
                }
                else if (k == KEY_NUM7) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX - 2;
                        this.firstY = this.secondY = this.firstY + 2;
                    }
                    else {
                        this.secondX -= 2;
                        this.secondY += 2;
                    }
                }
                else if (k == KEY_NUM3) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX + 2;
                        this.firstY = this.secondY = this.firstY - 2;
                    }
                    else {
                        this.secondX += 2;
                        this.secondY -= 2;
                    }
                }
                else if (k == KEY_NUM8 || k == this.keyDown) {
                    if (!this.dualCursor) {
                        this.firstY = this.secondY = this.firstY + 2;
                    }
                    else {
                        this.secondY += 2;
                    }
                }
                else if (k == KEY_NUM9) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX + 2;
                        this.firstY = this.secondY = this.firstY + 2;
                    }
                    else {
                        this.secondX += 2;
                        this.secondY += 2;
                    }
                }
            }
            // The worker repaints every tick even with no key held, which also reapplies the
            // clamps in paint.
            this.repaint();
            try {
                // The 20 ms sleep gives at most 50 ticks per second.
                Thread.sleep(20L);
            }
            catch (Exception ignored) {}
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePreviewCanvas
extends Canvas
implements Runnable
{
    private Image cursorImage;
    private int DOWN = -2;
    private int FIRE = -5;
    private volatile boolean running = true;
    private Image mapImage = null;
    private int heldKey = 0;
    private int LEFT = -3;
    private int RIGHT = -4;
    private boolean dualCursor = false;
    private int firstX;
    private int firstY;
    private int secondX;
    private int secondY;
    private int UP = -1;
    public int x;
    public int y;
    public int selectionWidth;
    public int selectionHeight;
    
    public ImagePreviewCanvas(final Image map) {
        this.mapImage = map;
        final int canvasW = this.getWidth();
        final int canvasH = this.getHeight();
        this.firstX = (this.secondX = canvasW / 2);
        this.firstY = (this.secondY = canvasH / 2);
        try {
            final Image loaded = Image.createImage("/res/cursor.png");
            this.cursorImage = StringUtils.scaleImage(loaded, loaded.getWidth() * this.getWidth() / 240, loaded.getHeight() * this.getHeight() / 320);
        }
        catch (Exception ignored) {}
        new Thread(this).start();
        // pick the key codes of the vendor whose file API is present
        try {
            Class.forName("com.motorola.io.file.FileConnection");
            this.UP = 1;
            this.DOWN = 6;
            this.LEFT = 2;
            this.RIGHT = 5;
            this.FIRE = 20;
            return;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
        try {
            Class.forName("com.motorola.io.FileConnection");
            this.UP = -1;
            this.DOWN = -6;
            this.LEFT = -2;
            this.RIGHT = -5;
            this.FIRE = -20;
            return;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            this.UP = -59;
            this.DOWN = -60;
            this.LEFT = -61;
            this.RIGHT = -62;
            this.FIRE = -26;
            return;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            this.UP = -1;
            this.DOWN = -2;
            this.LEFT = -3;
            this.RIGHT = -4;
            this.FIRE = -5;
        }
        catch (Exception ignored) {}
        catch (Throwable ignored) {}
    }
    
    public final Image cropSelection() {
        return Image.createImage(this.mapImage, this.x, this.y, this.selectionWidth, this.selectionHeight, 0);
    }
    
    public final void keyPressed(int keyCode) {
        if (keyCode != 48) {
            if (keyCode == 54 || keyCode == this.RIGHT) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX + 1;
                }
                else {
                    ++this.secondX;
                }
            }
            else if (keyCode == 50 || keyCode == this.UP) {
                if (!this.dualCursor) {
                    this.firstY = this.secondY = this.firstY - 1;
                }
                else {
                    --this.secondY;
                }
            }
            else if (keyCode == 52 || keyCode == this.LEFT) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX - 1;
                }
                else {
                    --this.secondX;
                }
            }
            else if (keyCode == 49) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX - 1;
                    this.firstY = this.secondY = this.firstY - 1;
                }
                else {
                    --this.secondX;
                    --this.secondY;
                }
            }
            else if (keyCode == 53 || keyCode == this.FIRE) {
                // toggle between moving both corners and only the second one
                this.dualCursor = !this.dualCursor;
                this.firstX = this.secondX;
                this.firstY = this.secondY;
            }
            else if (keyCode == 55) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX - 1;
                    this.firstY = this.secondY = this.firstY + 1;
                }
                else {
                    --this.secondX;
                    ++this.secondY;
                }
            }
            else if (keyCode == 51) {
                if (!this.dualCursor) {
                    this.firstX = this.secondX = this.firstX + 1;
                    this.firstY = this.secondY = this.firstY - 1;
                }
                else {
                    ++this.secondX;
                    --this.secondY;
                }
            }
            else if (keyCode == 56 || keyCode == this.DOWN) {
                if (!this.dualCursor) {
                    this.firstY = this.secondY = this.firstY + 1;
                }
                else {
                    ++this.secondY;
                }
            }
            else if (keyCode == 57) {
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
        this.heldKey = 0;
    }
    
    public final void keyRepeated(final int keyCode) {
        this.heldKey = keyCode;
    }
    
    public final void paint(final Graphics g) {
        final int w = this.getWidth();
        final int h = this.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(16777215);
        g.drawRect(0, 0, w - 1, h - 1);
        g.drawRect(1, 1, w - 3, h - 3);
        g.drawImage(this.mapImage, 0, 0, 0);
        final int sw = this.mapImage.getWidth();
        final int sh = this.mapImage.getHeight();
        g.setStrokeStyle(1);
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
            if (this.firstX < this.secondX && this.firstY < this.secondY) {
                g.drawRect(this.x = this.firstX, this.y = this.firstY, this.selectionWidth = this.secondX - this.firstX + 1, this.selectionHeight = this.secondY - this.firstY + 1);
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
            g.drawImage(this.cursorImage, this.firstX - this.cursorImage.getWidth() / 2, this.firstY - this.cursorImage.getHeight() / 2, 0x14);
            g.drawImage(this.cursorImage, this.secondX - this.cursorImage.getWidth() / 2 + 1, this.secondY - this.cursorImage.getHeight() / 2 + 1, 0x14);
        }
        else {
            this.secondX = this.firstX;
            this.secondY = this.firstY;
            g.drawImage(this.cursorImage, this.firstX - this.cursorImage.getWidth() / 2, this.firstY - this.cursorImage.getHeight() / 2, 0x14);
            g.drawImage(this.cursorImage, this.secondX - this.cursorImage.getWidth() / 2, this.secondY - this.cursorImage.getHeight() / 2, 0x14);
        }
    }
    
    protected final void pointerDragged(final int x, final int y) {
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
        this.dualCursor = !this.dualCursor;
        this.secondX = x;
        this.firstX = x;
        this.secondY = y;
        this.firstY = y;
        this.repaint();
    }
    
    protected final void pointerReleased(final int x, final int y) {
        this.secondX = x;
        this.secondY = y;
        this.repaint();
    }
    
    public final void run() {
        System.out.println("run000000000000000000000");
        // moves the cursor by 2 pixels per tick while a key is held
        while (this.running) {
            final int k;
            if ((k = this.heldKey) != 48) {
                if (k == 54 || k == this.RIGHT) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX + 2;
                    }
                    else {
                        this.secondX += 2;
                    }
                }
                else if (k == 50 || k == this.UP) {
                    if (!this.dualCursor) {
                        this.firstY = this.secondY = this.firstY - 2;
                    }
                    else {
                        this.secondY -= 2;
                    }
                }
                else if (k == 52 || k == this.LEFT) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX - 2;
                    }
                    else {
                        this.secondX -= 2;
                    }
                }
                else if (k == 49) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX - 2;
                        this.firstY = this.secondY = this.firstY - 2;
                    }
                    else {
                        this.secondX -= 2;
                        this.secondY -= 2;
                    }
                }
                else if (k == 53 || k == this.FIRE) {
                    // holding fire does not move the cursor
                }
                else if (k == 55) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX - 2;
                        this.firstY = this.secondY = this.firstY + 2;
                    }
                    else {
                        this.secondX -= 2;
                        this.secondY += 2;
                    }
                }
                else if (k == 51) {
                    if (!this.dualCursor) {
                        this.firstX = this.secondX = this.firstX + 2;
                        this.firstY = this.secondY = this.firstY - 2;
                    }
                    else {
                        this.secondX += 2;
                        this.secondY -= 2;
                    }
                }
                else if (k == 56 || k == this.DOWN) {
                    if (!this.dualCursor) {
                        this.firstY = this.secondY = this.firstY + 2;
                    }
                    else {
                        this.secondY += 2;
                    }
                }
                else if (k == 57) {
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
            this.repaint();
            try {
                Thread.sleep(20L);
            }
            catch (Exception ignored) {}
        }
    }
}

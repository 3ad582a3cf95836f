/*
 * Keeps a MenuScreen in step with its theme fonts and redraws it about every 50 ms until its
 * visible flag goes false.
 */
package unnamed;

final class RepaintThread
  extends Thread
{
  private final MenuScreen canvas;
  
  RepaintThread(MenuScreen canvas)
  {
    this.canvas = canvas;
  }
  
  public final void run()
  {
	while(canvas.visible) {
      try
      {
        canvas.canvasWidth = canvas.getWidth();
        canvas.canvasHeight = canvas.getHeight();
        
        if (!canvas.titleFont.equals(canvas.theme.mediumFont)) {
          canvas.titleFont = canvas.theme.mediumFont;
          canvas.softkeyHeight = canvas.theme.mediumLineHeight;
          // Recomputed only when the title font changes; a height of 320 with softkey height 20
          // gives 280.
          canvas.contentHeight = (canvas.canvasHeight - (canvas.softkeyHeight << 1));
          canvas.onUpdate();
        }
        
        if (!canvas.menuFont.equals(canvas.theme.smallFont))
        {
          canvas.menuFont = canvas.theme.smallFont;
          canvas.margin = canvas.theme.smallLineHeight;
          canvas.onUpdate();
        }
        
        canvas.repaint();
        // Exceptions, including an interrupted sleep, are swallowed, so only visible going false
        // ends the loop.
        Thread.sleep(50L);
      }
      catch (Exception localException) {}
	}
  }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * ScreenTheme holds the colors and fonts used on screen and draws gradients.
 * Fonts are chosen by the height of the display.
 */
public final class ScreenTheme {
    
    /**
     * These statics are shared by every instance and reset by each constructor call.
     */
    public static int colorBackgroundStart = 0;
    public static int colorBackgroundEnd = 0;
    public int colorText = 0x7F000066;
    public int colorBarStart = 0x7F000066;
    public int colorBarEnd = 0x7F0000AA;
    public int colorBarBorder = 0x7F000066;
    public int colorBarText = 0x7FEAEAEA;
    public int colorListText = 0x7F666666;
    public int colorListSelectedText = 0x7FEAEAEA;
    public int colorPopupFill = 0x7FEAEAEA;
    public int colorListSelectionStart = 0x7F0000FF;
    public int colorListSelectionEnd = 0x7F00BFFF;
    public int colorListSelectionBorder = 0x7fffffff;
    public int colorScrollThumbStart = 0x7F000066;
    public int colorScrollThumbEnd = 0x7F00BFFF;
    public int colorScrollThumbBorder = 0x7F000066;
    public int colorScrollTrackStart = 0x7fffffff;
    public int colorScrollTrackEnd = 0x7F00BFFF;
	public static int colorItemText = 0;
	public static int colorItemLabel = 0;
    public int colorTitle = 0x7fffffff;
    public int colorChoiceFocusStart = 0x7F00BFFF;
    public int colorPopupText = 0x7F666666;
    public int colorGaugeBackground = 0x7fffffff;
    public int colorGaugeBorder = 0x7F00BFFF;
    public int colorGaugeFillStart = 0x7F0000FF;
    public int colorGaugeFillEnd = 0x7F00BFFF;
    public int colorGaugeText = 0x7F666666;
    public int colorInputBorder = 0x7fffffff;
    public int colorInputText = 0x7fffffff;
    public int colorCaret = 0x7fffffff;
    public int colorPopupBorder = 0x7F0000FF;
    public int colorChoiceText = 0x7F666666;
    public int colorProgressBar = 0x7FEAEAEA;
    public int colorChoiceFocusedText = 0x7F000066;
    public int colorError = 0x7F00BFFF;
    public int colorSuccess = 0x7F000066;
    public int colorChoiceFocusEnd = 0x7fffffff;
    public int colorOverlay = 0x7F00BFFF;
    public Font smallFont;
    public Font mediumFont;
    private Font largeFont;
	public int smallLineHeight;
	public int mediumLineHeight;

	private int[] sequence = {0,1,2,3,4,5};

    /**
     * Creates a new ScreenTheme instance with default settings
     */
    public ScreenTheme() {
        colorBackgroundStart = 0x7F00BFFF;
        colorBackgroundEnd = 0x7fffffff;
        colorItemText = 0x7F666666;
        colorItemLabel = 0x7F333333;
        // Any failure here is ignored so font setup still runs.
        try {
        	DisplayManager.clearBackground(null);
        } catch (Throwable e) {
        	
        }

        // Initialize fonts
       if (DisplayManager.waitCanvas.getHeight() < 320) {
    	   // Three height bands: under 320, 320 to 399, and 400 or more. They do not overlap, so
    	   // exactly one band sets the fonts.
    	   setMediumFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
          setSmallFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
          setLargeFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        }
        if (DisplayManager.waitCanvas.getHeight() < 400 && DisplayManager.waitCanvas.getHeight() >= 320) {
      	   setMediumFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE));
            setSmallFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
            setLargeFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
          }
        if (DisplayManager.waitCanvas.getHeight() >= 400) {
     	   setMediumFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE));
           setSmallFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE));
           setLargeFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE));
        }
       
      }

	private void setMediumFont(Font font) {
		mediumFont = font;
		// Each line height adds 2 pixels of spacing to the font height.
		mediumLineHeight = font.getHeight()+2;
	}

	private void setSmallFont(Font font) {
		smallFont = font;
		smallLineHeight = font.getHeight()+2;
	}
	
	private void setLargeFont(Font font) {
		largeFont = font;
		int largeLineHeight = font.getHeight()+2;
	}

    /**
     * Gets the small font
     * @return The small font
     */
    public final Font getSmallFont() {
        return smallFont;
    }

    /**
     * Gets the large font
     * @return The large font
     */
    public final Font getLargeFont() {
        return largeFont;
    }

    /**
     * Draws a gradient background
     * @param g Graphics context
     * @param x Start X coordinate
     * @param y Start Y coordinate
     * @param width Width of gradient
     * @param height Height of gradient
     * @param vertical True for vertical gradient, false for horizontal
     * @param color1 Start color
     * @param color2 End color
     */
    public final void fillGradient(Graphics g, int x, int y, int width, int height, 
                           boolean vertical, int color1, int color2) {
    	// When gradients are supported, two equal colors are turned into a real gradient by
    	// swapping the end for a contrast color. Otherwise equal colors just fill a rectangle.
    	if (TextDraw.isGradientSupported() && color1 == color2) {
    		color2 = toContrastColor(color1);
		}
        // if colors are the same, simply fill rect
        if (color1 == color2) {
            g.setColor(color1);
            TextDraw.fillRect(g, x, y, width, height);
            return;
        }

        int cStart = color1;
        int cEnd = color2;

        // One line is drawn per pixel along the gradient direction; a zero or negative size draws
        // nothing.
        int steps = vertical ? height : width;
        for (int i = 0; i < steps; i++) {
            // calculate intermediate color in RGB space
            int x2 = steps > 1 ? (steps - 1 - i) * steps / (steps - 1) : steps;
            int y2 = steps - x2;
            int r = (((cStart >> 16) & 0xff) * x2 + ((cEnd >> 16) & 0xff) * y2) / steps;
            int gc = (((cStart >> 8) & 0xff) * x2 + ((cEnd >> 8) & 0xff) * y2) / steps;
            int b = ((cStart & 0xff) * x2 + (cEnd & 0xff) * y2) / steps;
            // Alpha is dropped, so the line color is plain 24-bit RGB.
            int c = (r << 16) | (gc << 8) | b;
            g.setColor(c);
            if (vertical) {
                // vertical gradient: draw line across
                g.drawLine(x, y + i, x + width, y + i);
            } else {
                // horizontal gradient: draw line down
                g.drawLine(x + i, y, x + i, y + height);
            }
        }
    }

	/**
	 * Picks a color that contrasts with the given color.
	 * 
	 * @param color
	 *            The color to convert
	 * @return The converted color
	 */
	private int toContrastColor(int color) {
		// The unsigned shift keeps alpha within 0 to 255 even when the top bit is set.
		int a = color >>> 24;
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = color & 0xFF;

		// perceived lightness/luminance formula
		float lum = 0.30f * r + 0.59f * g + 0.11f * b;

		// The thresholds are 0.4 and 0.75 of 255.
		if (lum < 102) { // if the color is already dark enough, return white
			return 0x00ffffff;
		} else if (lum > 191.25f) { // if the color is very light, return black
			return 0x00000000;
		} else { // otherwise we would like to convert to the best looking contrast
					// color
			// if the color is almost grayscale, return black or white
			if (isNeutralChannel(r) && isNeutralChannel(g) && isNeutralChannel(b)) {
				// 0x99 is 153.
				if (lum > 0x99) { // for very light gray, yield black
					return 0x00000000;
				} else { // for the darker shades - white works
					return 0x00ffffff;
				}
			}

			// This is an RGB to hue/saturation/brightness conversion, with hue in [0, 1).
			float h, s, B;
			float min = Math.min(r, Math.min(g, b));
			float max = Math.max(r, Math.max(g, b));
			B = max / 255.0f;
			s = max != 0 ? (max - min) / max : 0;

			if (s == 0) {
				h = 0;
			} else {
				float rc = (max - r) / (max - min);
				float gc = (max - g) / (max - min);
				float bc = (max - b) / (max - min);
				float H;

				if (r == max) {
					H = bc - gc;
				} else if (g == max) {
					H = 2 + rc - bc;
				} else { // if (b == max)
					H = 4 + gc - rc;
				}

				H /= 6;
				if (H < 0) {
					H += 1;
				}

				h = H;
			}

			// Hue is scaled to degrees and the others to percent; only the hue is used below.
			int[] rgb = { (int) (h * 360), (int) (s * 100), (int) (B * 100) };
			h = rgb[0];

			// Reds (hue above 340 or below 20) and blues (220 to 260) give yellow; greens (100 to
			// 140) give dark cyan.
			if (h > 340 || (h >= 0 && h < 20)) {
				return 0x00ffff00;
			} else if (h > 100 && h < 140) {
				return 0x00008b8b;
			} else if (h > 220 && h < 260) {
				return 0x00ffff00;
			}

			// Only this branch keeps the input alpha. Every other branch returns alpha 0.
			return (a << 24)
					| ((0xff ^ r) << 16)
					| ((0xff ^ g) << 8)
					| (0xff ^ b);
		}
	}

	/**
	 * Calculates the power of a number.
	 * 
	 * @param a
	 *            The base
	 * @param b
	 *            The exponent
	 * @return The result
	 */
	private static double power(double a, int b) {
		// The result is the base multiplied by itself b times; b of 0 or less returns 1.
		double resultPow = 1;
		for (int i = 0; i < b; i++) {
			resultPow *= a;
		}
		return resultPow;
	}

	/**
	 * Checks if a color channel is neutral.
	 * 
	 * @param c
	 *            The color channel value
	 * @return True if the channel is neutral, false otherwise
	 */
	private static boolean isNeutralChannel(int c) {
		// A channel is neutral when strictly between 100 and 156 (0x9c).
		return (c > 100 && c < 0x9c);
	}
}

/*
 * Converts an LCDUI Image into 8-bit gray values for LuminanceSource, one row at a time or as a
 * whole matrix. Both use gray = (R + 2G + B) / 4.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Supplies 8-bit luminance rows of an Image. The screen that holds the image is passed by both
 * MIDlets' QR commands and not used.
 */
public final class ImageLuminanceSource extends LuminanceSource {

    private final Image image;

    private int[] rgb;

    public ImageLuminanceSource(final Object ocrScreen, final Image image) {
        super(image.getWidth(), image.getHeight());
        rgb = null;
        this.image = image;
    }

    /**
     * Throws for a row outside the image. A caller's destination array is reused when it is long
     * enough, and the pixel array is cached across calls.
     */
    public final byte[] getRow(int index, byte[] destination) {
        if ((index < 0) || (index >= getHeight())) {
            throw new IllegalArgumentException("Requested row is outside the image: " + index);
        }

        final int width = getWidth();
        if ((destination == null) || (destination.length < width)) {
            destination = new byte[width];
        }

        if ((rgb == null) || (rgb.length < width)) {
            rgb = new int[width];
        }

        image.getRGB(rgb, 0, width, 0, index, width, 1);
        for (int j = 0; j < width; j++) {
            final int pixel = rgb[j];

            final int red = (pixel >> 16) & 0xff;
            // Shifting by 7 instead of 8 doubles the green value. Example: white gives 255 + 510 +
            // 255 = 1020, and 1020 >> 2 = 255.
            final int green = (pixel & 0xff00) >> 7;
            final int blue = pixel & 0xff;
            destination[j] = (byte) ((red + green + blue) >> 2);
        }

        return destination;
    }

    /**
     * Returns a row-major array of width * height bytes. All pixels are read in one getRGB call
     * into a fresh array, not the row cache.
     */
    public final byte[] getMatrix() {
        final int width = getWidth();
        final int height = getHeight();
        final byte[] buffer = new byte[width * height];
        final int[] rgb = new int[width * height];
        this.image.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            final int offset = y * width;
            for (int x = 0; x < width; x++) {
                final int pixel = rgb[offset + x];
                final int red = (pixel >> 16) & 0xff;
                final int green = (pixel & 0xff00) >> 7;
                final int blue = pixel & 0xff;
                buffer[offset + x] = (byte) ((red + green + blue) >> 2);
            }

        }

        return buffer;
    }
}

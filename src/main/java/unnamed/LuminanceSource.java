package unnamed;

/**
 * Base class for sources of 8-bit luminance values, one byte per pixel.
 */
public abstract class LuminanceSource
{

  /**
   * One row of luminance values.
   * @param y row index
   * @param row buffer to reuse, or null
   */
	public abstract byte[] getRow(int y, byte[] row);

	/**
       * The luminance of the whole image, row by row.
       */
	public abstract byte[] getMatrix();

	private final int width;
	private final int height;

	/**
	 * Width and height are fixed here and are read only through the final getters.
	 */
	protected LuminanceSource(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

}

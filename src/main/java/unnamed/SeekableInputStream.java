package unnamed;

import java.io.InputStream;

/**
 * InputStream that allows to seek to arbitrary positions.
 */
public abstract class SeekableInputStream extends InputStream
{
	
	/**
	 * Seek to the given offset.
	 * 
	 * @param offset the position to seek to
	 */
	public abstract void seek (long offset);
}

package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that allows to seek to arbitrary positions.
 */
public abstract class DataSource extends InputStream
{
	
	/**
	 * Seek to the given offset.
	 * 
	 * @param offset the position to seek to
	 */
	public abstract void seek (long offset) throws IOException;
}

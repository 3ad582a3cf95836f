package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads big-endian box fields from a DataSource and counts the position in the file.
 */
public final class BoxReader {
	private final DataSource source;
	private long position;

	public BoxReader(DataSource source) {
		this.source = source;
	}

	public final long getPosition() {
		return position;
	}

	/**
	 * Returns the next byte, or -1 at the end of the file.
	 */
	public final int read() throws IOException {
		int b = source.read();
		if (b >= 0)
			position++;
		return b;
	}

	public final void readFully(byte[] buffer) throws IOException {
		int done = 0;
		while (done < buffer.length) {
			int n = source.read(buffer, done, buffer.length - done);
			if (n < 0)
				throw new EOFException();
			done += n;
		}
		position += done;
	}

	public final int readInt() throws IOException {
		byte[] b = new byte[4];
		readFully(b);
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public final long readUnsignedInt() throws IOException {
		return readInt() & 0xFFFFFFFFL;
	}

	public final long readLong() throws IOException {
		return (readUnsignedInt() << 32) | readUnsignedInt();
	}

	/**
	 * Skips up to n bytes and returns how many were skipped.
	 */
	public final long skip(long n) throws IOException {
		long skipped = source.skip(n);
		if (skipped > 0)
			position += skipped;
		return skipped;
	}
}

/*
 * Reads a file as a seekable stream by counting the bytes consumed. Forward seeks skip ahead, and
 * a backward seek reopens the file and skips from its start, because the stream cannot rewind.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A file read through a FileConnection. Seeking back opens the file again.
 */
public final class FileSource extends DataSource {
	private final String path;
	private FileConnection connection;
	private InputStream in;
	private long position;

	public FileSource(String path) throws IOException {
		this.path = path;
		open();
	}

	private void open() throws IOException {
		connection = (FileConnection) Connector.open("file:///" + path, Connector.READ);
		in = connection.openInputStream();
		position = 0;
	}

	public final void seek(long offset) throws IOException {
		if (offset < position) {
			close();
			open();
		}
		while (position < offset) {
			long skipped = in.skip(offset - position);
			// skip may return 0 before the end, so reading one byte tells a stall from end of
			// file.
			if (skipped <= 0) {
				if (in.read() < 0)
					throw new IOException("Seek past end of " + path);
				skipped = 1;
			}
			position += skipped;
		}
	}

	public final int read() throws IOException {
		int b = in.read();
		// At end of file read returns -1 and position stays put, keeping seek in step.
		if (b >= 0)
			position++;
		return b;
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0)
			position += n;
		return n;
	}

	public final void close() throws IOException {
		in.close();
		connection.close();
	}
}

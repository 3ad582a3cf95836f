/*
 * Describes one sample as the byte range offset to offset + size of a DataSource, and writeTo
 * copies exactly those bytes to the output stream.
 */
package unnamed;

import java.io.IOException;

/**
 * One AMR sample of a track, read from the media file when it is written out.
 */
public final class AmrFrame implements OffsetRange {
	private final long offset;
	private final long size;
	private final DataSource source;

	public AmrFrame(long offset, long size, ItemGroup chunk, DataSource source) {
		this.offset = offset;
		this.size = size;
		this.source = source;
	}

	public final long getOffset() {
		return offset;
	}

	public final long getStart() {
		return offset;
	}

	public final long getEnd() {
		return offset + size;
	}

	public final void writeTo(BigEndianOutputStream out) throws IOException {
		byte[] data = new byte[(int) size];
		source.seek(offset);
		int done = 0;
		// read may return fewer bytes than asked for, so the loop continues until data is full; a
		// negative count means the source ended before the sample did.
		while (done < data.length) {
			int n = source.read(data, done, data.length - done);
			if (n < 0)
				throw new IOException("Sample past end of file");
			done += n;
		}
		out.write(data);
	}

	public final String toString() {
		return "AmrFrame[offset=" + offset + ";size=" + size + "]";
	}
}

/*
 * Turns the box at the reader's position into a typed object: the header gives its size and
 * four-character type, createBox picks the class, and the new box's parse receives this parser
 * along with its content size.
 */
package unnamed;

import java.io.IOException;

/**
 * Reads one box header, makes the box of that type and lets it parse its content. Bytes that
 * the box does not read are kept as its trailing data.
 */
public final class BoxParser {

	/**
	 * Returns null at the end of the file.
	 */
	public final AbstractBox parseBox(BoxReader reader, Container parent) throws IOException {
		long start = reader.getPosition();
		int first = reader.read();
		if (first < 0)
			return null;
		// The first byte is widened to long, so a size with its top bit set stays positive; a size
		// of 1 means a 64-bit size follows the type.
		long size = ((long) first << 24) | (reader.read() << 16) | (reader.read() << 8) | reader.read();
		byte[] type = new byte[4];
		reader.readFully(type);
		if (size == 1)
			size = reader.readLong();
		byte[] uuid = null;
		if (ScreenCommand.equalBytes(type, IsoFile.fourccToBytes("uuid"))) {
			uuid = new byte[16];
			reader.readFully(uuid);
		}
		// The header is 8 bytes, 16 with a 64-bit size, plus 16 for a uuid, so size 100 with a
		// plain header leaves 92; a size below the header length, such as 0, throws.
		long contentSize = size - (reader.getPosition() - start);
		if (contentSize < 0)
			throw new IOException("Invalid box size: " + size);

		AbstractBox box = createBox(IsoFile.bytesToFourcc(type), type);
		box.setUuid(uuid);
		box.setParent(parent);
		long contentStart = reader.getPosition();
		box.parse(reader, contentSize, this);
		// rest is counted from the reader's position, so a parse that read beyond contentSize
		// gives a negative rest and no trailing data.
		long rest = contentSize - (reader.getPosition() - contentStart);
		if (rest > 0) {
			byte[] trailing = new byte[(int) rest];
			reader.readFully(trailing);
			box.setTrailingData(trailing);
		}
		return box;
	}

	private static AbstractBox createBox(String fourcc, byte[] type) {
		if (fourcc.equals("moov"))
			return new MovieBox();
		if (fourcc.equals("trak"))
			return new TrackBox();
		if (fourcc.equals("tkhd"))
			return new TrackHeaderBox();
		if (fourcc.equals("mdia"))
			return new MediaBox();
		if (fourcc.equals("minf"))
			return new MediaInformationBox();
		if (fourcc.equals("stbl"))
			return new SampleTableBox();
		if (fourcc.equals("stco"))
			return new StaticChunkOffsetBox();
		if (fourcc.equals("stsz"))
			return new SampleSizeBox();
		if (fourcc.equals("stsc"))
			return new SampleToChunkBox();
		if (fourcc.equals("mdat"))
			return new MediaDataBox();
		return new OpaqueBox(type);
	}
}

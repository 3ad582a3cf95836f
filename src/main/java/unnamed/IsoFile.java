/*
 * Represents the root of an ISO base media file. parse reads top-level boxes from the data source
 * through BoxReader and BoxParser into an array, and the lookup methods filter that array by
 * display name. getChildrenOfType returns a box-type array that readMediaData and getSamples cast
 * to MediaDataBox[] to load payloads or gather per-chunk samples. As the root it reports no
 * parent, no payload, zero offset, header size and modification time, and itself as its file.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class IsoFile implements Box, Container {
	/**
	 * Empty until parse runs, so lookups made before parsing find nothing.
	 */
	private AbstractBox[] boxes = new AbstractBox[0];

	private BoxParser boxParser = new BoxParser();

	private DataSource dataSource;

	public IsoFile(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public final DataSource getDataSource() {
		return this.dataSource;
	}

	public final Container getParent() {
		return null;
	}

	public final byte[] getPayload() {
		return new byte[0];
	}

	public final AbstractBox[] getChildren() {
		return this.boxes;
	}

	/**
	 * Returns the top-level boxes whose getDisplayName() equals name, in an array of the matching box
	 * type so callers can cast it. Any name outside the five handled here returns null, even if
	 * boxes matched. Vector.copyInto throws ArrayStoreException if a matched box is not of that
	 * type.
	 */
	public final AbstractBox[] getChildrenOfType(String name) {
		System.out.println("IsoFile.getBoxes()");

		Vector vector = new Vector();

		for (int i = 0; i < this.boxes.length; i++) {
			AbstractBox box = this.boxes[i];
			if (!box.getDisplayName().equals(name))
				continue;
			vector.addElement(box);

			System.out.println(new StringBuffer().append("name: ")
					.append(box.getDisplayName()).append(" | size: ")
					.append(box.getSize()).toString());
		}
	    if (name.equals("Media Data Box")) {
	    	MediaDataBox[] res = new MediaDataBox[vector.size()];
	    	vector.copyInto(res);
	    	return res;
	      }
	    else if (name.equals("Movie Box")) {
	          MovieBox[] res = new MovieBox[vector.size()];
	          vector.copyInto(res);
	          return res;
	        }
	    else if (name.equals("Track Box")) {
	          TrackBox[] res = new TrackBox[vector.size()];
	          vector.copyInto(res);
	          return res;
	        }
	    else if (name.equals("Media Information Box")) {
	          MediaInformationBox[] res = new MediaInformationBox[vector.size()];
	          vector.copyInto(res);
	          return res;
	        }
	    else if (name.equals("Sample Table Box")) {
	          SampleTableBox[] res = new SampleTableBox[vector.size()];
	          vector.copyInto(res);
	          return res;
	        }
	    else {
	      System.out.println("IsoFile.getBoxes() return null;");
	      return null;
	    }
	}

	/**
	 * Replaces any previously parsed boxes; readMediaData and getSamples see only the boxes stored
	 * here, so it has to run before them.
	 */
	public final void parse() throws IOException {
		BoxReader br = new BoxReader(this.dataSource);

		Vector vector = new Vector();
		boolean end = false;

		// Read top-level boxes until the parser reports none left or the stream ends
		while (!end) {
			try {
				AbstractBox box;

				if ((box = this.boxParser.parseBox(br, this)) != null) {
					vector.addElement(box);
				} else {
					end = true;
				}

			} catch (EOFException ee) {
				// End of stream counts as a normal finish and keeps the boxes read so far; any
				// other IOException propagates and leaves the old array in place.
				end = true;
			}

		}

		this.boxes = new AbstractBox[vector.size()];
		vector.copyInto(this.boxes);
	}

	public final void readMediaData() throws IOException {
		// The Media Data Box name maps to a MediaDataBox[] in getChildrenOfType, so this cast
		// succeeds and the array is never null.
		MediaDataBox[] mediaDataBoxes = (MediaDataBox[]) getChildrenOfType("Media Data Box");

		for (int i = 0; i < mediaDataBoxes.length; i++) {
			mediaDataBoxes[i].load();
		}
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("IsoFile[");

		if (this.boxes == null) {
			sb.append("unparsed");
		} else {
			for (int i = 0; i < this.boxes.length; i++) {
				if (i > 0) {
					sb.append(";");
				}
				sb.append(this.boxes[i].toString());
			}
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Needs a string of at least four characters; each char keeps only its low 8 bits.
	 */
	public static byte[] fourccToBytes(String fourcc) {
		byte[] result = new byte[4];

		for (int i = 0; i < 4; i++) {
			result[i] = (byte) fourcc.charAt(i);
		}

		return result;
	}

	/**
	 * Each byte is cast straight to char, so values from 0x80 up become characters from U+FF80 up.
	 */
	public static String bytesToFourcc(byte[] bytes) {
		StringBuffer buf = new StringBuffer(4);

		for (int i = 0; i < 4; i++)
			buf.append((char) bytes[i]);
		return buf.toString();
	}

	public final long getHeaderSize() {
		return 0L;
	}

	public final long getModificationTime() {
		return 0L;
	}

	public final IsoFile getFile() {
		return this;
	}

	public final long getOffset() {
		return 0L;
	}

	public final IsoFile asIsoFile() {
		return this;
	}

	/**
	 * Returns a Vector holding one getSamples() result per item group, across all media data
	 * boxes in order.
	 */
	public final Object getSamples(int trackno) {
		MediaDataBox[] mediaDataBoxes = (MediaDataBox[]) this
				.getChildrenOfType("Media Data Box");

		Vector vector = new Vector();

		for (int i = 0; i < mediaDataBoxes.length; i++) {
			MediaDataBox mediaDataBox = mediaDataBoxes[i];
			System.out.println(mediaDataBox.getTrack(trackno));

			// getTrack runs twice, once for the trace print and once for its chunks; every chunk
			// must be an ItemGroup or the cast throws.
			Vector chunks = (Vector) mediaDataBox.getTrack(trackno).getChunks();
			for (Enumeration e = chunks.elements(); e.hasMoreElements();)
				vector.addElement(((ItemGroup) e.nextElement()).getSamples());
		}

		return vector;
	}
}

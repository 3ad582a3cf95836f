/*
 * Represents a byte range (start, length) of a ByteArrayInputStream that belongs to a Container,
 * and can compute where that range sits in the output and copy it there. getOffset reads the
 * container's entries, the other containers of the same track and the parent's header and offset,
 * so those structures must be filled in before it is called.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class Chunk implements Resource {

    public final long start;
    private final Container track;
    private final long length;
    private final ByteArrayInputStream data;

    public Chunk(long start, long length, Container track, ByteArrayInputStream data) {
        this.data = data;
        this.start = start;
        this.length = length;
        this.track = track;
    }

    /**
     * Adds the sizes of every entry in the container except this one, then the parent's header
     * length, the sizes of every other container in the same track, and the parent's own offset.
     * Equality, not position, decides what is skipped, so every other entry counts whatever its
     * order.
     */
    public final long getOffset() {
        long offset = 0;

        for(Enumeration e = track.getEntries().elements(); e.hasMoreElements();) {
            Resource temp = (Resource) e.nextElement();

            if (!this.equals(temp))
                offset += temp.getSize();
        }

        // offset of the container: parent header plus the other containers of the same track
        long containerOffset = track.parent.getHeader().length;

        for(Enumeration e = track.track.chunks.elements(); e.hasMoreElements();) {
            Container other = (Container) e.nextElement();

            if (!track.equals(other))
                containerOffset += other.getSize();
        }

        return track.parent.getOffset() + containerOffset + offset;
    }

    /**
     * Skips to start, then copies exactly length bytes. The stream is reset to its beginning
     * first, so start counts from there whatever an earlier write read.
     */
    public final void writeTo(OutputSink out) throws IOException {
        data.reset();
        data.skip(start);
        byte[] buffer = new byte[1024];
        int read;
        
        // copied advances by what read actually returned; for length 2500 the reads ask for 1024,
        // 1024, then 452 bytes.
        for (long copied = 0; copied < length; copied += read) {
            if (buffer.length > length - copied) {
                read = data.read(buffer, 0, (int) (length - copied));
                out.write(buffer, 0, read);
            } else {
                read = data.read(buffer, 0, buffer.length);
                out.write(buffer, 0, read);
            }
        }
    }

    public final long getSize() {
        return length;
    }

    public final String toString() {
        return "Offset: " + getOffset() + " Size: " + length + " Chunk: " + new Long( ((ChunkRef)track.chunkRefs.elementAt(0)).chunk.getOffset() ).toString() + " Track: " + new Long(track.track.number).toString();
    }
}

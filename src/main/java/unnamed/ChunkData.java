/*
 * Stands for one chunk's bytes inside a shared in-memory stream and works out where that chunk
 * lands in the output. getOffset adds the sizes of the other entries in its group, the data source
 * header length, the sizes of the track's other groups and the data source offset. writeTo rewinds
 * the stream and copies size bytes starting at offset, in pieces of up to 1 KB.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

final public class ChunkData implements FileAccess {

final private long size;
final public long offset;
final private ChunkGroup chunkGroup;
final private ByteArrayInputStream input;

public ChunkData(final long offset, final long size, final ChunkGroup chunkGroup, final ByteArrayInputStream inputStream) {
this.input = inputStream;
this.offset = offset;
this.size = size;
this.chunkGroup = chunkGroup;
}

public final long getOffset() {

long offset = 0;
// The entries are the group's chunk messages; this chunk is left out of the sum by equals, and
// every other entry counts, not only those before it.
final Object entries = chunkGroup.getEntries();
for (final Enumeration e = ((Vector) entries).elements();
e.hasMoreElements();
) {
final FileAccess chunkEntry = (FileAccess) e.nextElement();
if (!this.equals(chunkEntry)) {
offset += chunkEntry.getSize();
}
}

// Worked case: header 8, other groups 100 and 50, data offset 0, other entries 20 gives 8 + 150 +
// 0 + 20 = 178.
long moofOffset = chunkGroup.data.getHeader().length ;
final Vector groups = chunkGroup.track.groups ;
for (final Enumeration e = groups.elements();
e.hasMoreElements();) {
final ChunkGroup cg = (ChunkGroup) e.nextElement();
if (!chunkGroup.equals(cg)) {
moofOffset += cg.getSize();
}
}
final long mdatOffset = chunkGroup.data.getOffset();
return moofOffset + mdatOffset + offset;
}

public final void writeTo(final DataWriter out) throws IOException {
long read = 0;
// reset goes back to the stream's mark, so each call copies from the same offset no matter what
// was read earlier.
input.reset();
input.skip(offset);
byte[] buffer = new byte[1024];
while (read < size) {
// At most 1024 bytes per pass; size 2500 is copied as 1024, 1024, then 452.
int nextRead = (buffer.length <= (size - read)) ? buffer.length : (int) (size - read);
nextRead = input.read(buffer, 0, nextRead);
read += nextRead;
out.write(buffer, 0, nextRead);
}
}

public final long getSize() {
return size;
}

public final String toString() {
return "Offset: " + getOffset() + " Size: " + size + " Chunk: " + ((ChunkEntry) chunkGroup.chunks.elementAt(0)).message.getOffset() + " Track: "
    + chunkGroup.track.trackId ;
}
}

/*
 * Collects chunk entries of one track that share a data source; ChunkData uses the group's
 * messages and total size to place each chunk.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ChunkGroup 
{

    Track track ;
DataSource data;
public Vector chunks = new Vector();
public ChunkGroup(final Track track, final DataSource data) {
this.track = track;
this.data = data;
}

/**
 * A new Vector of each entry's message in chunk order, typed as Object, so callers cast it.
 */
public final Object getEntries() {
final Vector v = new Vector(chunks.size());
for (final Enumeration e = chunks.elements();
e.hasMoreElements();) {
final ChunkEntry ce = (ChunkEntry) e.nextElement();
v.addElement(ce.message);
}
return v;
}

public final long getSize() {
long r = 0;
for (int i = 0, to = chunks.size(); i < to; i++) {
final ChunkEntry ce = (ChunkEntry) chunks.elementAt(i);
r += ce.message.getSize() ;
}
return r;
}
}

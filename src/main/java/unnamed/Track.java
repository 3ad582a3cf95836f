/*
 * Holds a track id and its chunk groups, which ChunkData adds up when placing chunks.
 */
package unnamed;

import java.util.Vector;

public final class Track 
{

public final long trackId;
public Vector groups = new Vector();

public Track(final long trackId) {
this.trackId = trackId;
}
}

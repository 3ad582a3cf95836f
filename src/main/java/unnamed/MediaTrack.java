package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MediaTrack {

  private final long trackId;
  private Vector chunks = new Vector();

  public MediaTrack(long trackId, TrackBox track, MediaDataBox mdat) {
    this.trackId = trackId;
  }

  public final long getTrackId() {
    return trackId;
  }

  /**
   * Returns the live Vector, so callers also see chunks added later.
   */
  public final Object getChunks() {
    return chunks;
  }

  public final void addChunk(ItemGroup group) {
    chunks.addElement(group);
  }

  /**
   * Sum of every added chunk's size; 0 when no chunk was added.
   */
  public final long getTotalSize() {
    long size = 0L;
    for (Enumeration chunksEnum = chunks.elements(); chunksEnum.hasMoreElements(); ) {
      ItemGroup group = (ItemGroup)chunksEnum.nextElement();
      size += group.totalSize();
    }

    return size;
  }

}

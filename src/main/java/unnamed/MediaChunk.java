package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MediaChunk {

  private final long trackId;
  private Vector samples = new Vector();

  public MediaChunk(long trackId, TrackBox track, MediaDataBox mdat) {
    this.trackId = trackId;
  }

  public final long getTrackId() {
    return trackId;
  }

  /**
   * Returns the live Vector, so callers also see samples added later.
   */
  public final Object getSamples() {
    return samples;
  }

  public final void addSample(ItemGroup group) {
    samples.addElement(group);
  }

  /**
   * Sum of every added group's size; 0 when no sample was added.
   */
  public final long getTotalSize() {
    long size = 0L;
    for (Enumeration samplesEnum = samples.elements(); samplesEnum.hasMoreElements(); ) {
      ItemGroup group = (ItemGroup)samplesEnum.nextElement();
      size += group.totalSize();
    }

    return size;
  }

}

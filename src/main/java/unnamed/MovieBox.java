/*
 * Models the "moov" container box and answers chunk queries. Each query walks every TrackBox child
 * down through MediaBox and MediaInformationBox to its SampleTableBox. getChunkOffsets merges
 * every track's chunk offsets into one ascending array. getChunkTrackId and getSampleSizes look
 * for the track whose chunk offset table holds a given offset. getCumulativeSampleOffsets turns
 * getSampleSizes into start positions of samples within that chunk.
 */
package unnamed;

import java.util.Vector;

public final class MovieBox extends ContainerBox {

  public MovieBox() {
    super(IsoFile.fourccToBytes("moov"));
  }

  public final String getDisplayName() {
    return "Movie Box";
  }

  /**
   * For each track, the descent keeps the last SampleTableBox found, so every track must hold one
   * with a chunk offset box. The offsets of all tracks are boxed as Long and collected in track
   * order, then ordered by toSortedList. Equal offsets from different tracks are all kept.
   */
  public final long[] getChunkOffsets() {
    AbstractBox child = null;
    Vector vector = new Vector();
    AbstractBox[] children = getChildren();
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      if ((child = children[i]) instanceof TrackBox) {
        TrackBox trackBox = (TrackBox)child;
        SampleTableBox sampleTableBox = null;
        AbstractBox[] trackChildren = trackBox.getChildren();
        int trackLength = trackChildren.length;
        for (int j = 0; j < trackLength; ++j) {
          AbstractBox trackChild = trackChildren[j];
          if (trackChild instanceof MediaBox) {
            AbstractBox[] mediaChildren = ((MediaBox)trackChild).getChildren();
            int mediaLength = mediaChildren.length;
            for (int k = 0; k < mediaLength; ++k) {
              AbstractBox mediaChild = mediaChildren[k];

              if (mediaChild instanceof MediaInformationBox) {
                AbstractBox[] infoChildren = ((MediaInformationBox)mediaChild).getChildren();
                int infoLength = infoChildren.length;
                for (int l = 0; l < infoLength; ++l) {
                  AbstractBox infoChild = infoChildren[l];
                  if (infoChild instanceof SampleTableBox)
                    sampleTableBox = (SampleTableBox)infoChild;
                }
              }
            }
          }
        }
        long[] chunkOffsets = sampleTableBox.getChunkOffsetBox().chunkOffsets();

        for (int offsetIndex = 0; offsetIndex < chunkOffsets.length; ++offsetIndex) {
          long theChunkOffset = chunkOffsets[offsetIndex];
          vector.addElement(new Long(theChunkOffset));
        }
      }
    }
    Vector sorted = toSortedList(vector);
    long[] wholeChunkOffsets = new long[sorted.size()];
    for (int index = 0; index < wholeChunkOffsets.length; ++index) {
      wholeChunkOffsets[index] = ((Long)sorted.elementAt(index)).longValue();
    }
    return wholeChunkOffsets;
  }

  // similar to getChunkOffsets()
  public final long getChunkTrackId(long chunkOffset) {
    // Uses the same descent as getChunkOffsets, then searches the track's chunk offsets for
    // chunkOffset. The first track whose search gives a non-negative index supplies its track id.
    // If no track matches, a RuntimeException is thrown.
    AbstractBox[] children = getChildren();
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      AbstractBox child = children[i];
      if (child instanceof TrackBox) {
        TrackBox trackBox = (TrackBox)child;
        SampleTableBox sampleTableBox = null;
        AbstractBox[] trackChildren = trackBox.getChildren();
        int trackLength = trackChildren.length;
        for (int j = 0; j < trackLength; ++j) {
          AbstractBox trackChild = trackChildren[j];
          if (trackChild instanceof MediaBox) {
            AbstractBox[] mediaChildren = ((MediaBox)trackChild).getChildren();
            int mediaLength = mediaChildren.length;
            for (int k = 0; k < mediaLength; ++k) {
              AbstractBox mediaChild = mediaChildren[k];

              if (mediaChild instanceof MediaInformationBox) {
                AbstractBox[] infoChildren = ((MediaInformationBox)mediaChild).getChildren();
                int infoLength = infoChildren.length;
                for (int l = 0; l < infoLength; ++l) {
                  AbstractBox infoChild = infoChildren[l];
                  if (infoChild instanceof SampleTableBox)
                    sampleTableBox = (SampleTableBox)infoChild;
                }
              }
            }
          }
        }
        long index = ScreenCommand.binarySearch(sampleTableBox.getChunkOffsetBox().chunkOffsets(), chunkOffset);
        if (index >= 0L)
          return trackBox.getTrackHeaderBox().getTrackId();        
      }
    }

    throw new RuntimeException("wrong chunkOffset, the chunk's offset is in no chunk offset box of no track box");
  }

  /**
   * Finds the track whose chunk offset table holds chunkOffset at position index. It expands that
   * track's sample-to-chunk runs into one sample count per chunk. It sums the counts of the chunks
   * before index to get the track-wide number of the chunk's first sample. Finally it reads that
   * many sizes from the sample size box.
   */
  public final long[] getSampleSizes(long chunkOffset) {
    AbstractBox child = null;
    AbstractBox[] children = getChildren();
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      if ((child = children[i]) instanceof TrackBox) {
        TrackBox trackBox = (TrackBox)child;
        SampleTableBox sampleTableBox = null;
        AbstractBox[] trackChildren = trackBox.getChildren();
        int trackLength = trackChildren.length;
        for (int j = 0; j < trackLength; ++j) {
          AbstractBox trackChild = trackChildren[j];
          if (trackChild instanceof MediaBox) {
            AbstractBox[] mediaChildren = ((MediaBox)trackChild).getChildren();
            int mediaLength = mediaChildren.length;
            for (int k = 0; k < mediaLength; ++k) {
              AbstractBox mediaChild = mediaChildren[k];

              if (mediaChild instanceof MediaInformationBox) {
                AbstractBox[] infoChildren = ((MediaInformationBox)mediaChild).getChildren();
                int infoLength = infoChildren.length;
                for (int l = 0; l < infoLength; ++l) {
                  AbstractBox infoChild = infoChildren[l];
                  if (infoChild instanceof SampleTableBox)
                    sampleTableBox = (SampleTableBox)infoChild;
                }
              }
            }
          }
        }

        long[] chunkOffsets = sampleTableBox.getChunkOffsetBox().chunkOffsets();
        long index = ScreenCommand.binarySearch(chunkOffsets, chunkOffset);
        if (index >= 0L) {
          // Sized by the track's chunk count, so every chunk receives exactly one sample count.
          long[] samplesForChunk = new long[sampleTableBox.getChunkOffsetBox().chunkOffsets().length];
          SampleSizeBox sampleSizeBox = sampleTableBox.getSampleSizeBox();
          SampleToChunkBox sampleToChunkBox = sampleTableBox.getSampleToChunkBox();
          long[] firstChunks = sampleToChunkBox.getFirstChunks();
          long[] samplesPerEntry = sampleToChunkBox.getSamplesPerChunk();
          int count = 0;
          // firstChunks are 1-based chunk numbers. Example: first chunks [1, 3], samples per entry
          // [4, 2], four chunks give [4, 4, 2, 2].
          for (int l = 0; l < samplesForChunk.length; ++l) {
            // Advances to the next run when the 1-based chunk number l + 1 reaches the next
            // entry's first chunk. The bounds checks keep count + 1 inside firstChunks. With a
            // single entry, every chunk gets samplesPerEntry[0].
            if ((firstChunks.length > 1) && (count < firstChunks.length) && (count + 1 < firstChunks.length) && (l + 1 == firstChunks[(count + 1)])) {
              ++count;
            }
            samplesForChunk[l] = samplesPerEntry[count];
          }
          int firstSample = 0;
          // Example: with counts [4, 4, 2, 2] and index 2, firstSample is 4 + 4 = 8. The chunk's
          // two sizes then come from samples 8 and 9.
          for (int chunk = 0; chunk < index; ++chunk) {
            firstSample = (int)(firstSample + samplesForChunk[chunk]);
          }
          // Sizes are looked up by sample index across the whole track.
          long[] sizes = new long[(int)samplesForChunk[(int)index]];
          for (int sample = 0; sample < samplesForChunk[(int)index]; ++sample) {
            sizes[sample] = sampleSizeBox.getSampleSize(sample + firstSample);
          }

          return sizes;
        }

      }
    }

    // Reached only when no track's chunk offset table yields a non-negative index for chunkOffset.
    throw new RuntimeException("wrong chunkOffset");
  }

  /**
   * Running starts: sizes [3, 5, 2] give [0, 3, 8]. The last size is never added, and an empty
   * input gives an empty array.
   */
  public final long[] getCumulativeSampleOffsets(long offset) {
    // The sizes are those of the samples inside the chunk at offset. An offset found in no track
    // makes getSampleSizes throw.
    long[] sizes = getSampleSizes(offset);

    long[] cumulativeOffsets = new long[sizes.length];

    for (int i = 1; i < sizes.length; ++i) {
      cumulativeOffsets[i] = (cumulativeOffsets[(i - 1)] + sizes[(i - 1)]);
    }
    return cumulativeOffsets;
  }

  /**
   * Returns a new Vector with the Long values of vector in ascending order.
   */
  private static Vector toSortedList(Vector vector) {
    // Insertion sort. Each value walks back past strictly larger ones and lands after equal ones,
    // so equal values keep their input order. Example: [5, 2, 5] gives [5], then [2, 5], then [2,
    // 5, 5].
    Vector sorted = new Vector(vector.size());
    for (int i = 0; i < vector.size(); ++i) {
      Long value = (Long)vector.elementAt(i);
      int at = sorted.size();
      while (at > 0 && ((Long)sorted.elementAt(at - 1)).longValue() > value.longValue()) {
        --at;
      }
      sorted.insertElementAt(value, at);
    }
    return sorted;
  }

  /**
   * Joins each child's toString with ";" inside "MovieBox[" and "]". Two children render as
   * "MovieBox[a;b]" and none as "MovieBox[]".
   */
  public final String toString() {
    StringBuffer sbf = new StringBuffer();
    sbf.append("MovieBox[");

    AbstractBox[] trackChildren = getChildren();
    for (int i = 0; i < trackChildren.length; ++i) {
      if (i > 0) {
        sbf.append(";");
      }
      sbf.append(trackChildren[i].toString());
    }
    sbf.append("]");
    return sbf.toString();
  }

}

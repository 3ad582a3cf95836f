package unnamed;

import java.util.Vector;

/**
 * The "moov" box. Each lookup walks TrackBox, MediaBox, MediaInformationBox and SampleTableBox. A
 * track without a sample table leaves sampleTableBox null and throws NullPointerException.
 */
public final class MovieBox extends ContainerBox {

  public MovieBox() {
    super(IsoFile.fourccToBytes("moov"));
  }

  public final String getDisplayName() {
    return "Movie Box";
  }

  /**
   * Collects the chunk offsets of every track into one sorted array.
   */
  public final long[] getChunkOffsets() {
    AbstractBox box2 = null;
    Vector vector = new Vector();
    AbstractBox[] children = getChildren();
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      if ((box2 = children[i]) instanceof TrackBox) {
        TrackBox trackBox = (TrackBox)box2;
        SampleTableBox sampleTableBox = null;
        AbstractBox[] children1 = trackBox.getChildren();
        int length1 = children1.length;
        for (int j = 0; j < length1; ++j) {
          AbstractBox box3 = children1[j];
          if (box3 instanceof MediaBox) {
            AbstractBox[] children2 = ((MediaBox)box3).getChildren();
            int length2 = children2.length;
            for (int k = 0; k < length2; ++k) {
              AbstractBox k1 = children2[k];

              if (k1 instanceof MediaInformationBox) {
                AbstractBox[] children4 = ((MediaInformationBox)k1).getChildren();
                int ki = children4.length;
                for (int l = 0; l < ki; ++l) {
                  AbstractBox l1 = children4[l];
                  // If a track holds several sample tables, the last one found is used.
                  if (l1 instanceof SampleTableBox)
                    sampleTableBox = (SampleTableBox)l1;
                }
              }
            }
          }
        }
        long[] values;
        long[] chunkOffsets = values = sampleTableBox.getChunkOffsetBox().chunkOffsets();

        int size2 = values.length;
        for (int offsetIndex = 0; offsetIndex < size2; ++offsetIndex) {
          long theChunkOffset = chunkOffsets[offsetIndex];
          // Boxed as Long because Vector holds only objects.
          vector.addElement(new Long(theChunkOffset));
        }
      }
    }
    Vector vectorMes1 = toSortedList(vector);
    long[] wholeChunkOffsets = new long[vectorMes1.size()];
    for (int index = 0; index < wholeChunkOffsets.length; ++index) {
      wholeChunkOffsets[index] = ((Long)vectorMes1.elementAt(index)).longValue();
    }
    return wholeChunkOffsets;
  }

  // similar to getChunkOffsets()
  public final long getChunkTrackId(long chunkOffset) {
    AbstractBox[] children = getChildren();
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      AbstractBox box2 = children[i];
      if (box2 instanceof TrackBox) {
        TrackBox trackBox = (TrackBox)box2;
        SampleTableBox sampleTableBox = null;
        AbstractBox[] children1 = trackBox.getChildren();
        int length1 = children1.length;
        for (int j = 0; j < length1; ++j) {
          AbstractBox box3 = children1[j];
          if (box3 instanceof MediaBox) {
            AbstractBox[] children2 = ((MediaBox)box3).getChildren();
            int length2 = children2.length;
            for (int k = 0; k < length2; ++k) {
              AbstractBox k1 = children2[k];

              if (k1 instanceof MediaInformationBox) {
                AbstractBox[] children4 = ((MediaInformationBox)k1).getChildren();
                int ki = children4.length;
                for (int l = 0; l < ki; ++l) {
                  AbstractBox l1 = children4[l];
                  if (l1 instanceof SampleTableBox)
                    sampleTableBox = (SampleTableBox)l1;
                }
              }
            }
          }
        }
        // A non-negative index is treated as an exact match; the id of the first track that lists
        // this offset is returned.
        long index = Item2.binarySearch(sampleTableBox.getChunkOffsetBox().chunkOffsets(), chunkOffset);
        if (index >= 0L)
          return trackBox.getTrackHeaderBox().getTrackId();        
      }
    }

    // Reached only when no track lists this offset.
    throw new RuntimeException("wrong chunkOffset, the chunk's offset is in no chunk offset box of no track box");
  }

  public final long[] getSampleSizes(long chunkOffset) {
    AbstractBox box2 = null;
    AbstractBox[] children = getChildren();
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      if ((box2 = children[i]) instanceof TrackBox) {
        TrackBox trackBox = (TrackBox)box2;
        SampleTableBox sampleTableBox = null;
        AbstractBox[] children1 = trackBox.getChildren();
        int length1 = children1.length;
        for (int j = 0; j < length1; ++j) {
          AbstractBox box3 = children1[j];
          if (box3 instanceof MediaBox) {
            AbstractBox[] children2 = ((MediaBox)box3).getChildren();
            int length2 = children2.length;
            for (int k = 0; k < length2; ++k) {
              AbstractBox k1 = children2[k];

              if (k1 instanceof MediaInformationBox) {
                AbstractBox[] children4 = ((MediaInformationBox)k1).getChildren();
                int ki = children4.length;
                for (int l = 0; l < ki; ++l) {
                  AbstractBox l1 = children4[l];
                  if (l1 instanceof SampleTableBox)
                    sampleTableBox = (SampleTableBox)l1;
                }
              }
            }
          }
        }

        long[] chunkOffsets = sampleTableBox.getChunkOffsetBox().chunkOffsets();
        long index = Item2.binarySearch(chunkOffsets, chunkOffset);
        if (index >= 0L) {
          // One entry per chunk, holding that chunk's sample count expanded from the run table.
          long[] samplesForChunk = new long[sampleTableBox.getChunkOffsetBox().chunkOffsets().length];
          SampleSizeBox sampleSizeBox = sampleTableBox.getSampleSizeBox();
          SampleToChunkBox sampleToChunkBox = sampleTableBox.getSampleToChunkBox();
          long[] entryNumbers = sampleToChunkBox.getFirstChunks();
          long[] samplesPerEntry = sampleToChunkBox.getSamplesPerChunk();
          int count = 0;
          // entryNumbers are 1-based first-chunk numbers. Example: values [1, 3], counts [4, 2],
          // four chunks give [4, 4, 2, 2].
          for (int l = 0; l < samplesForChunk.length; ++l) {
            if ((entryNumbers.length > 1) && (count < entryNumbers.length) && (count + 1 < entryNumbers.length) && (l + 1 == entryNumbers[(count + 1)])) {
              ++count;
            }
            samplesForChunk[l] = samplesPerEntry[count];
          }
          // Index of this chunk's first sample: the samples of all earlier chunks. With [4, 4, 2,
          // 2] and chunk 2 it is 8.
          int offset = 0;
          for (int l1 = 0; l1 < index; ++l1) {
            offset = (int)(offset + samplesForChunk[l1]);
          }
          // Values are looked up by sample index across the whole track.
          long[] offsets = new long[(int)samplesForChunk[(int)index]];
          for (int l11 = 0; l11 < samplesForChunk[(int)index]; ++l11) {
            offsets[l11] = sampleSizeBox.getSampleSize(l11 + offset);
          }

          return offsets;
        }

      }
    }

    throw new RuntimeException("wrong chunkOffset");
  }

  /**
   * Running starts: values [3, 5, 2] give [0, 3, 8]. The last value is never added, and an empty
   * input gives an empty array.
   */
  public final long[] getCumulativeSampleOffsets(long offset) {
    long[] delays = getSampleSizes(offset);

    long[] cumulativeOffsets = new long[delays.length];

    for (int i = 1; i < delays.length; ++i) {
      cumulativeOffsets[i] = (cumulativeOffsets[(i - 1)] + delays[(i - 1)]);
    }
    return cumulativeOffsets;
  }

  /**
   * Returns a new Vector with the Long values of vector in ascending order.
   */
  private static Vector toSortedList(Vector vector) {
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

  public final String toString() {
    StringBuffer sbf = new StringBuffer();
    sbf.append("MovieBox[");

    AbstractBox[] children1 = getChildren();
    for (int i = 0; i < children1.length; ++i) {
      if (i > 0) {
        sbf.append(";");
      }
      sbf.append(children1[i].toString());
    }
    sbf.append("]");
    return sbf.toString();
  }

}

package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An item that groups and holds together some SampleHolders.
 */
public class ItemGroup {

    /**
     * Holds SampleHolder elements in insertion order.
     */
    Vector   items;
    /**
     * The track whose samples this group holds.
     */
    private MediaTrack track;
    private MediaDataBox parent;

    public ItemGroup(MediaTrack track, MediaDataBox parent) {
        items = new Vector();
        this.track = track;
        this.parent = parent;
    }

    public final void addItem(SampleHolder sample) {
        items.addElement(sample);
    }

    /**
     * Returns a Vector of each holder's sample, in insertion order.
     */
    public final Object getSamples() {
        Vector samples = new Vector(items.size());
        for (Enumeration iter = items.elements(); iter.hasMoreElements(); ) {
            SampleHolder item = (SampleHolder) iter.nextElement();
            samples.addElement(item.getSample());
        }
        return samples;
    }

    /**
     * Sums the start offset of every sample in this group.
     */
    public final long totalSize() {
        long i = 0;
        for (int l = 0, s = items.size(); l < s; l++) {
            SampleHolder item = (SampleHolder) items.elementAt(l);
            OffsetRange sample = item.getSample();
            i += sample.getStart();
        }
        return i;
    }

    /**
     * Getter for property track.
     *
     * @return Value of property track.
     */
    public final MediaTrack getTrack() {
        return track;
    }

    /**
     * Adds the serialized length of parent, the totals of every other group in track's chunks,
     * and parent.getOffset(). This group is excluded by equals. The track's chunks must all be
     * ItemGroup.
     */
    public final long computeTotalCost() {
        long size = parent.toBytes().length;
        Vector v = (Vector) track.getChunks();
        for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
            ItemGroup itemGroup = (ItemGroup) e.nextElement();
            if(!this.equals(itemGroup)) {
            	size += itemGroup.totalSize();
            }
        }
    	return parent.getOffset() + size;
    }

    private ItemGroup() {
    }
    
    
  /**
   * Scores runs of equal modules: 3 for a run of five, 1 more for each further module.
   *
   * @param matrix  The input.
   * @param isHorizontal Whether penalty score is calculated horizontally or
   *                     vertically.
   * @return The penalty score.
   */
  private static int computeRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
    // A run of five equal modules adds 3, and each further module adds 1. Example: a run of 7
    // scores 3 + 1 + 1 = 5. The count resets at the end of each row, so runs never span rows.
    int sum = 0;
    int penalty = 0;
    byte previousValue = -1;

    // For the vertical pass the dimensions swap and cells are read as matrixArray[j][i].
    int height = isHorizontal ? matrix.getHeight() : matrix.getWidth();
    int width = isHorizontal ? matrix.getWidth() : matrix.getHeight();

    byte[][] matrixArray = matrix.getBits();

    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {

        byte value = isHorizontal ? matrixArray[i][j] : matrixArray[j][i];

        if (value == previousValue) {
          sum++;
          if (sum == 5) {
            penalty += 3;
          } else if (sum > 5) {
            penalty ++;
          }
        } else {
          sum = 1;
          previousValue = value;
        }
      }
      sum = 0;
    }

    return penalty;
  }

  /**
   * Run penalty over both rows and columns.
   */
  public static int computePenalty(ByteMatrix matrix) {
    int penalty = 0;

    // Horizontal run iteration.
    penalty += computeRunPenalty(matrix, true);

    // Vertical run iteration.
    penalty += computeRunPenalty(matrix, false);

    return penalty;
  }    
}

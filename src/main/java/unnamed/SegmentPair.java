package unnamed;

import java.util.Vector;

/**
 * This class encapsulates a pair of values that encode some portion of a value
 * in a particular encoding context.
 *
 */
class SegmentPair {

    private boolean flag;
    private DataCharacter left;
    private DataCharacter right;
    private DataContext context;

    /**
     * Constructs a row pair.
     *
     * @param leftChar left value
     * @param rightChar right value
     * @param con encoding context for these values
     * @param mustBeLast flag returned by getFlag()
     */
    SegmentPair(DataCharacter leftChar, DataCharacter rightChar,
                DataContext con, boolean mustBeLast) {
        left = leftChar;
        right = rightChar;
        context = con;
        flag = mustBeLast;
    }

    final boolean getFlag() {
        return flag;
    }

    final DataCharacter getLeft() {
        return left;
    }

    final DataCharacter getRight() {
        return right;
    }

    final DataContext getContext() {
        return context;
    }

    /**
     * Checks if this pair has no right value.
     *
     * @return true if the right value is missing
     */
    public final boolean isRightEmpty() {
        return right == null;
    }

    private SegmentPair() {
    }

    /**
     * Encodes a row of pairs of characters into a bit array.
     *
     * @param rowElements row pair elements
     * @return BitArray array of bits for this row
     */
    static BitArray encode(Vector rowElements) {
        // Every pair adds two values except the first, whose left value is not written. Three
        // pairs with no last right value give 4 chunks, which is 48 bits.
        int chunks = (rowElements.size() << 1) - 1;
        SegmentPair lastPair = (SegmentPair) rowElements.lastElement();
        // Only the last pair's missing right value is subtracted from the size.
        if (lastPair.right == null) {
            chunks -= 1;
        }

        BitArray binary = new BitArray(12 * chunks);
        int offset = 0;

        // The first pair must have a right value, and an empty vector makes lastElement throw.
        SegmentPair firstPair = (SegmentPair) rowElements.elementAt(0);
        int value = firstPair.right.getValue();
        // Only the low 12 bits of each value are written, most significant bit first.
        for (int i = 11; i >= 0; --i) {
            if ((value & (1 << i)) != 0) {
                binary.setBit(offset);
            }
            offset++;
        }

        for (int j = 1; j < rowElements.size(); ++j) {
            SegmentPair fragment = (SegmentPair) rowElements.elementAt(j);

            value = fragment.left.getValue();
            for (int i = 11; i >= 0; --i) {
                if ((value & (1 << i)) != 0) {
                    binary.setBit(offset);
                }
                offset++;
            }

            if (fragment.right != null) {
                value = fragment.right.getValue();
                for (int i = 11; i >= 0; --i) {
                    if ((value & (1 << i)) != 0) {
                        binary.setBit(offset);
                    }
                    offset++;
                }
            }
        }

        return binary;
    }
}

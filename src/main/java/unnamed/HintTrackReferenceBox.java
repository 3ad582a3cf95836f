/*
 * A box of type "hint" whose payload is a list of unsigned 32-bit track IDs. parse fills trackIds,
 * payloadSize reports 4 bytes per ID, and toString prints the list.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class HintTrackReferenceBox extends AbstractBox {
    private Vector trackIds;

    public HintTrackReferenceBox() {
        super(IsoFile.fourccToBytes("hint"));
    }

    protected final long payloadSize() {
        // trackIds stays null until parse runs, so calling this earlier throws
        // NullPointerException.
        return 4 * trackIds.size();
    }

    @Override
    public final void parse(final BoxReader in, final long contentSize, final BoxParser boxParser) throws IOException {
        trackIds = new Vector();

        long size = contentSize;
        Long trackNumber;
        // Reads whole 4-byte entries only. For example, contentSize 10 yields two IDs and leaves 2
        // bytes unread.
        while (size >= 4) {
            // Boxed as Long because Vector holds objects and an unsigned 32-bit value can exceed
            // the int range.
            trackNumber = new Long(in.readUnsignedInt());
            trackIds.addElement(trackNumber);
            size -= 4;
        }
    }

    public final String getDisplayName() {
        return "Hint Track Reference Box";
    }

    @Override
    public final String toString() {
        return new StringBuffer().append("HintTrackReferenceBox[tracks=").append(trackIds).append("]").toString();
    }
}

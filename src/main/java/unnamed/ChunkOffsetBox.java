/*
 * Abstract full box with the stco type; subclasses supply the offsets, and toString reports only
 * their count.
 */
package unnamed;

public abstract class ChunkOffsetBox extends FullBox {

    public abstract long[] chunkOffsets();

    public ChunkOffsetBox() {
        super(IsoFile.fourccToBytes("stco"));
    }

    public String getDisplayName() {
        return "Chunk Offset Box";
    }

    public String toString() {
        return
        new StringBuffer().append("StaticChunkOffsetBox[entryCount=").append(chunkOffsets().length).append("]").toString();
    }
}

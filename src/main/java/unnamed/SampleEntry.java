/*
 * Base for sample entry boxes: parse reads the shared 6 reserved bytes and the 16-bit data
 * reference index, and subclasses fill children.
 */
package unnamed;

import java.io.IOException;

public abstract class SampleEntry extends Box 
implements FileAccess 
{

protected Box[] children;

protected SampleEntry(final byte[] header) {
super(header);
}

/**
 * Total size minus the children's sizes, giving the bytes this entry itself occupies.
 */
public final long getOwnSize() {
long res = 0;
Box[] boxes = children ;
int count = boxes.length;
for (int i = 0; i < count; i++) {
Box b = boxes[i];
res += b.getSize();
}
return getSize() - res;
}

public void parse(final DataReader data, final long size, final BoxReader reader) throws IOException {
/* reserved = */ data.skip(6);
/* data_ref = */ data.readUInt16();
}
}

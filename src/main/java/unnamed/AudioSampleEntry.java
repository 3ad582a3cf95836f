/*
 * Parses an audio sample entry: after the base sample-entry fields it reads the fixed audio
 * fields, then reads child boxes until the declared length is used up, storing them in the
 * inherited children array. computeSize adds the child sizes to a fixed 28 bytes, and
 * getBoxesByName filters the children by display name.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class AudioSampleEntry extends SampleEntry 
implements FileAccess {

public AudioSampleEntry(byte[] header) {
super(header);
}

public final Box[] getBoxes() {
return children;
}

/**
 * Exact, case-sensitive match on each child's display name; returns an empty array when none match
 * and expects parse to have filled children.
 */
public final Box[] getBoxesByName(final String name) {
System.out.println("AudioSampleEntry.getBoxes()");
final Vector v = new Vector();
Box[] boxes = children ;
final int count = boxes.length;
for (int i = 0; i < count; i++) {
Box b = boxes[i];
final String displayName = b.getDisplayName();
if (displayName.equals(name)) {
v.addElement(b);
}
}
final Box[] result = new Box[v.size()];
v.copyInto(result);
return result;
}

protected final long computeSize() {
long size = 28;

final Box[] boxes = children ;
final int count = boxes.length;
for (int i = 0; i < count; i++) {
final Box box = boxes[i];
size = size + box.getSize();
}
return size;
}

public final String getDisplayName() {
return "Audio Sample Entry";
}

public final void parse(final DataReader data, final long length, final BoxReader reader) throws IOException {
super.parse(data, length, reader);
// fixed audio fields (28 bytes including the base sample entry), then the child boxes
data.readUInt32();
data.readUInt32();
data.readUInt16();
data.readUInt16();
data.readUInt16();
data.readUInt16();
/* samplerate    = */ data.readFixedPoint();

Vector list = new Vector();
// Remaining bytes after the fixed fields, e.g. length 64 leaves 36 for children; a child with a
// non-positive size throws instead of looping forever.
long len  = length - 28;
while (len > 0) {
Box b = reader.readBox(data, this);
if (b.getSize() <= 0) {
throw new IOException("Invalid box size in sample entry: " + b.getSize());
}
list.addElement(b);
len -= b.getSize();
}
children = new Box[list.size()];
list.copyInto(children);
}

public final String toString() {
return "AudioSampleEntry";
}
}

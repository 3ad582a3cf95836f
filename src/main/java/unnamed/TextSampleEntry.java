/*
 * Parses a text sample entry. After the base SampleEntry fields it consumes a fixed header, then
 * reads child boxes through the BoxParser until the declared length is used up. The children are
 * kept for lookup by display name. getContentSize rebuilds the length as the 18-byte header plus
 * the size of each child.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class TextSampleEntry extends SampleEntry implements BoxContainer {

  public TextSampleEntry(byte[] type) {
    super(type);
  }

  /**
   * After the base parse it consumes one skip, two single reads and four type bytes. The loop then
   * starts from length minus 18 and subtracts each parsed child's getSize, stopping once the
   * children cover the rest. Example: a length of 50 leaves 32 bytes, filled by children of 20 and
   * 12 bytes.
   */
  public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException {
    super.parse(reader, length, parser);

    reader.skip();
    reader.read();
    reader.read();
    byte[] firstChildType = new byte[4];
    firstChildType[0] = (byte)reader.read();
    firstChildType[1] = (byte)reader.read();
    firstChildType[2] = (byte)reader.read();
    firstChildType[3] = (byte)reader.read();
    Vector vector = new Vector();
    AbstractBox box;
    // Everything after the 18-byte entry header is a sequence of child boxes
    for (long remaining = length - 18L; remaining > 0L; remaining -= box.getSize()) {
      box = parser.parseBox(reader, this);

      vector.addElement(box);
    }
    children = new AbstractBox[vector.size()];
    vector.copyInto(children);
  }

  public final AbstractBox[] getChildrenOfType(String type) {
    System.out.println("TextSampleEntry.getBoxes()");
    Vector vector = new Vector();
    // Matches on getDisplayName() exactly; returns an empty array when no child matches.
    AbstractBox[] children = this.children;
    int length = children.length;

    for (int i = 0; i < length; ++i) {
      AbstractBox box2 = children[i];
      if (box2.getDisplayName().equals(type))
        vector.addElement(box2);
    }

    AbstractBox[] boxes = new AbstractBox[vector.size()];
    vector.copyInto(boxes);
    return boxes;
  }

  public final AbstractBox[] getChildren() {
    return children;
  }

  /**
   * Mirrors parse. Children of 20 and 12 bytes give 18 + 20 + 12 = 50, the length parse started
   * from.
   */
  protected final long getContentSize() {
    long size = 18L;
    AbstractBox[] children = this.children;

    for (int i = 0; i < children.length; ++i) {
      size += children[i].getSize();
    }

    return size;
  }

  public final String getDisplayName() {
    return "Text Sample Entry";
  }

  public final String toString() {
    return "TextSampleEntry";
  }

}

package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Sample entry that also holds the boxes parsed after its header as children.
 */
public final class TextSampleEntry extends SampleEntry implements BoxContainer {

  public TextSampleEntry(byte[] infq) {
    super(infq);
  }

  public final void parse(BoxReader bl, long tableCode, BoxParser instream) throws IOException {
    super.parse(bl, tableCode, instream);

    // These reads only move the reader past header fields; none of the values are kept on the
    // object.
    bl.skip();
    bl.read();
    bl.read();
    byte[] firstChildType = new byte[4];
    firstChildType[0] = (byte)bl.read();
    firstChildType[1] = (byte)bl.read();
    firstChildType[2] = (byte)bl.read();
    firstChildType[3] = (byte)bl.read();
    Vector vector = new Vector();
    AbstractBox list;
    // Everything after the 18-byte entry header is a sequence of child boxes
    for (long encodedDiffValues = tableCode - 18L; encodedDiffValues > 0L; encodedDiffValues -= list.getSize()) {
      list = instream.parse(bl, this);

      vector.addElement(list);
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

  protected final long getContentSize() {
    // Must agree with parse: 18 header bytes plus the size of every child.
    long size = 18L;
    AbstractBox[] children = this.children;

    for (int i = 0; i < children.length; ++i) {
      long index = children[i].getSize();
      size += index;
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

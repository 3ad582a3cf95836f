/*
 * Base for boxes whose payload is a sequence of other boxes. parse asks the BoxParser for one
 * child after another, subtracting each child's size from the content size, and stores them in
 * children. payloadSize then sums those children, and getChildrenOfType filters them by display
 * name into a typed array. Until parse runs, children is empty, so sizes are 0 and lookups find
 * nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public abstract class ContainerBox extends AbstractBox implements Container {

    /**
     * Starts as an empty array so that payloadSize, getChildren and toString work before parse.
     * parse replaces it wholesale and never appends to it.
     */
    protected AbstractBox[] children = new AbstractBox[0];

    /**
     * The sum of each child's getSize(). With no children it is 0, so an unparsed container
     * reports an empty payload.
     */
    protected final long payloadSize() {
        long size = 0;
        for (final AbstractBox box : children) {
            size += box.getSize();
        }
        return size;
    }

    public ContainerBox(final byte[] type) {
        super(type);
    }

    public final AbstractBox[] getChildren() {
        return children;
    }

    /**
     * Matches children by getDisplayName. Only four names yield a typed array, and any other name
     * returns null. copyInto throws ArrayStoreException if a matching box is not of that array's
     * class.
     */
    public final AbstractBox[] getChildrenOfType(final String type) {
        System.out.println("ConteinerBox.getBoxes()");
        final Vector boxes = new Vector();
        for (final AbstractBox box : children) {
            if (box.getDisplayName().equals(type)) {
                boxes.addElement(box);
                System.out.println("name: " + box.getDisplayName() +" | "
                        + "size: " + box.getSize());
             }
        }

        if (type.equals("Media Box")) {
            final MediaBox[] b = new MediaBox[boxes.size()];
            boxes.copyInto(b);
            return b;
        } else if (type.equals("Media Information Box")) {
            final MediaInformationBox[] c = new MediaInformationBox[boxes.size()];
            boxes.copyInto(c);
            return c;
        } else if (type.equals("Sample Table Box")) {
            final SampleTableBox[] d = new SampleTableBox[boxes.size()];
            boxes.copyInto(d);
            return d;
        } else if (type.equals("Track Box")) {
            final TrackBox[] e = new TrackBox[boxes.size()];
            boxes.copyInto(e);
            return e;
        }
        System.out.println("ConteinerBox.getBoxes() return null;");
        return null;
    }

    @Override
    public final void parse(BoxReader reader, final long contentSize, final BoxParser boxParser) throws IOException {
        Vector boxes = new Vector();
        long size = contentSize;
        // Stops once 8 bytes or fewer remain, so a remainder of up to 8 bytes is never handed to
        // the parser. Example: contentSize 100 with children of 40 and 52 leaves 8, and the loop
        // ends after two boxes.
        while (size > 8) {
            AbstractBox box = boxParser.parseBox(reader, this);
            final long boxSize = box.getSize();
            // A zero or negative size would leave size unchanged or growing, so the loop could
            // never end. Such a box aborts parsing instead.
            if (boxSize <= 0) {
                throw new IOException("Invalid box size: " + boxSize);
            }
            size -= boxSize;
            boxes.addElement(box);
        }
        // Builds a fresh array sized to what was read, replacing any children from an earlier
        // parse.
        children = new AbstractBox[boxes.size()];
        boxes.copyInto(children);
    }

    public String toString() {
        final StringBuffer toString = new StringBuffer();
        toString.append(getClass().getName()).append("[");
        int i;
        // Produces the class name followed by the children's own strings, separated by ';' inside
        // brackets, e.g. Name[a;b].
        for (i = 0; i < children.length; i++) {
            if (i > 0) {
                toString.append(";");
            }
            toString.append(children[i].toString());
        }
        toString.append("]");
        return toString.toString();
    }

    /**
     * Always 8, even where headerSize() is larger.
     */
    public final long getHeaderSize() {
        return 8;
    }
}

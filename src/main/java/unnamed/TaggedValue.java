/*
 * Pairs an id, handed to ValueHolder, with a text and an optional integer tag that only the
 * three-argument constructor sets.
 */
package unnamed;

/** An integer value with an associated text and optionally one additional
 * integer tag.
  */
final class TaggedValue extends ValueHolder {
    private final String text;
    private final boolean hasTag;
    private final int tag;


    final String getText() {
        return text;
    }

    final boolean isTagged() {
        return hasTag;
    }

    final int getTag() {
        return tag;
    }


    TaggedValue(int id, String value) {
        super(id);
        this.text = value;
        this.hasTag = false;
        // Untagged values also return 0 from getTag(), so only isTagged() tells them apart from a
        // real tag of 0.
        this.tag = 0;
    }

    TaggedValue(int id, 
                            String text, int tag) {
        super(id);
        this.hasTag = true;
        this.tag = tag;
        this.text = text;
    }
}

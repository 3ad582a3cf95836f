/*
 * Numeric field decoder that writes the GS1 identifier (3202) for values under 10000 and (3203)
 * otherwise, then removes that 10000 offset from the value.
 */
package unnamed;

final class Gs1Ai320xDecoder extends NumericFieldDecoder {
    Gs1Ai320xDecoder(final BitArray bits) {
        super(bits);
    }

    @Override
    protected final void appendCode(final StringBuffer sb, final int code) {
        if (code < 10000) {
            sb.append("(3202)");
        } else {
            sb.append("(3203)");
        }
    }

    @Override
    protected final int stripCodeOffset(final int value) {
        // Example: 12345 becomes 2345 under (3203), while 9999 stays 9999 under (3202).
        return value < 10000 ? value : value - 10000;
    }
}

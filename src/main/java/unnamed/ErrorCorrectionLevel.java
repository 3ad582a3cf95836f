/*
 * Defines four fixed levels, each with an ordinal, a code from 0 to 3 and a one-letter name, and
 * maps a code back to its level.
 */
package unnamed;

public final class ErrorCorrectionLevel {
   
    public static final ErrorCorrectionLevel LOW;
    private static ErrorCorrectionLevel MEDIUM;
    private static ErrorCorrectionLevel QUARTILE;
    private static ErrorCorrectionLevel HIGH;
    private final int ordinal;
    private final int bits;
    private final String name;
    private static final ErrorCorrectionLevel FOR_BITS[];


    private ErrorCorrectionLevel(int ordinal, int bits, String name)
    {
        this.ordinal = ordinal;
        this.bits = bits;
        this.name = name;
    }

    public final int getOrdinal()
    {
        return ordinal;
    }

    public final int getBits()
    {
        return bits;
    }

    public final String toString()
    {
        return name;
    }

    public static ErrorCorrectionLevel forBits(int bits)
    {
        // Codes outside 0 to 3 are rejected.
        if(bits < 0 || bits >= FOR_BITS.length)
            throw new IllegalArgumentException();
        else
            return FOR_BITS[bits];
    }

    static  {
        LOW = new ErrorCorrectionLevel(0, 1, "L");
        MEDIUM = new ErrorCorrectionLevel(1, 0, "M");
        QUARTILE = new ErrorCorrectionLevel(2, 3, "Q");
        HIGH = new ErrorCorrectionLevel(3, 2, "H");
        // Each level sits at the index equal to its bits, so forBits(getBits()) returns the same
        // level: forBits(2) gives HIGH, whose bits are 2.
        FOR_BITS = (new ErrorCorrectionLevel[] {
            MEDIUM, LOW, HIGH, QUARTILE
        });
    }
}

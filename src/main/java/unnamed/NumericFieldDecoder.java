package unnamed;

abstract class NumericFieldDecoder extends BitArrayDecoder
{

    NumericFieldDecoder(BitArray bits)
    {
        super(bits);
    }

    public final String decodeNumber()
        throws NotFoundException
    {
        // Only a 60-bit field is accepted. Any other size throws NotFoundException.
        if(bits.size != 60)
            throw NotFoundException.getInstance();
        StringBuffer alpha = new StringBuffer();
        appendDigits(alpha, 5);
        appendCheck(alpha, 45, 15);
        return alpha.toString();
    }
}

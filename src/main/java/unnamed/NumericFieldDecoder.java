/*
 * Accepts only bit arrays of exactly 60 bits, building the string with the inherited appendDigits
 * and appendCheck helpers; other sizes throw NotFoundException.
 */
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
        if(bits.size != 60)
            throw NotFoundException.getInstance();
        StringBuffer buf = new StringBuffer();
        appendDigits(buf, 5);
        appendCheck(buf, 45, 15);
        return buf.toString();
    }
}

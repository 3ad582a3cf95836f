/*
 * Validates the format and version data read by FormatReader from a bit matrix, throwing
 * FormatException2 on any inconsistency, and hands the format array to DataDecoder.decode.
 */
package unnamed;

public final class MatrixDecoder
{

    public static DecodeResult decode(BitMatrix bits)
        throws FormatException2
    {
        FormatReader parser = new FormatReader(bits);
        
        int formatInfo[];
        if((formatInfo = parser.readFormatInformation())==null || formatInfo.length==0) {
        	throw FormatException2.getInstance();
        }
        
        // Shift binds looser than addition, so this is 1 << (version + 1): version 3 gives 16.
        int dimension = 1 << parser.getVersion() + 1;
        int versionBits[] = parser.readVersionInformation();
        if(versionBits != null && versionBits.length > dimension / 2 + 3 || dimension < 0 || dimension > 512) {
            throw FormatException2.getInstance();
        }
        
        if(versionBits != null && versionBits.length > 3) {
            throw FormatException2.getInstance();
        }
        if(formatInfo.length < 4) {
            throw FormatException2.getInstance();
        }
        if(formatInfo[0] > formatInfo.length)
            throw FormatException2.getInstance();
        if(formatInfo[0] == 0)
        {
        	if(dimension>=formatInfo.length)
        		throw FormatException2.getInstance();
            // Zero is replaced by the array length minus dimension, kept positive by the check
            // above: length 40 and dimension 16 give 24.
            formatInfo[0] = formatInfo.length - dimension;
        }
        
        return DataDecoder.decode(formatInfo);
    }
}

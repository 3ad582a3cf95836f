/*
 * Reads digits from a row after a start guard: six digits matched against lAndGPatterns, where the
 * positions of matches with index 10 or more choose a leading digit, then a middle guard and six
 * digits matched against lPatterns.
 */
package unnamed;

public final class UpceReader extends OneDReader {
   
    private static int upceParityPatterns[] = {
        0, 11, 13, 14, 19, 25, 28, 21, 22, 26
    };
    private final int decodeCounters[] = new int[4];
    
    protected final int decodeUpceCode(BitArray row, int startGuard[], StringBuffer result)
        throws NotFoundException
    {
        final int counters[] = decodeCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.size;
        int rowOffset = startGuard[1];
        int lgPatternFound = 0;
        for(int x = 0; x < 6 && rowOffset < end; x++)
        {
            int bestMatch = decodeDigit(row, counters, rowOffset, lAndGPatterns);
            result.append((char)(48 + bestMatch % 10));
            for(int i = 0; i < counters.length; i++)
                rowOffset += counters[i];

            if(bestMatch >= 10)
                lgPatternFound |= 1 << 5 - x;
        }
        // the parity pattern of the first six digits gives the leading digit
        for(int d = 0; d < 10; d++)
        {
            // The index of the table entry equal to the mask becomes the leading digit; a mask
            // matching no entry throws NotFoundException.
            if(lgPatternFound == upceParityPatterns[d])
            {
                result.insert(0, (char)(d + 48));
                int middleRange[] = findGuardPattern(row, rowOffset, true, middlePattern);
                rowOffset = middleRange[1];
                for(int x = 0; x < 6 && rowOffset < end; x++)
                {
                    result.append((char)(decodeDigit(row, counters, rowOffset, lPatterns) + 48));
                    for(int i = 0; i < counters.length; i++)
                        rowOffset += counters[i];
                }
                // The offset returned is just past the last decoded digit.
                return rowOffset;
            }
        }
        throw NotFoundException.getInstance();
    }

    final BarcodeFormat getBarcodeFormat()
    {
        return BarcodeFormat.UPC_E;
    }
    
}

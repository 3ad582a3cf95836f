/*
 * Provides row scanning for one-dimensional readers: decodeInternal samples rows outward from the
 * image middle, tries each forward and then reversed, and returns the first result the subclass's
 * decodeRow produces. recordPattern and recordPatternInReverse measure runs of alternating pixels
 * into a counter array, and patternMatchVariance scores those runs against an expected pattern.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class OneDimensionalReader
    implements Reader
{

    public Result decode(BinaryBitmap image, Hashtable hints)
        throws FormatException2, NotFoundException
    {
        try
        {
            return decodeInternal(image, hints);
        }
        catch(NotFoundException nfe)
        {
            boolean tryHarder = hints != null && hints.containsKey(DecodeHint.TRY_HARDER);
            if(tryHarder)
            {
                BinaryBitmap source = image;
            }
            throw nfe;
        }
    }

    public void reset()
    {
    }

    private Result decodeInternal(BinaryBitmap image, Hashtable hints)
        throws NotFoundException
    {
        int width = image.getWidth();
        int height = image.getHeight();
        BitArray row = new BitArray(width);
        int middle = height >> 1;
        boolean tryHarder = hints != null && hints.containsKey(DecodeHint.TRY_HARDER);
        // Rows are height/32 apart, or height/256 with TRY_HARDER, but at least 1: height 480
        // gives 15, or 1.
        int rowStep = Math.max(1, height >> (tryHarder ? 8 : 5));
        int maxLines;
        if(tryHarder)
            maxLines = height;
        else
            maxLines = 15;
        for(int x = 0; x < maxLines; x++)
        {
            int rowStepsAboveOrBelow = x + 1 >> 1;
            boolean isAbove = (x & 1) == 0;
            // Offsets alternate below and above the middle: height 480 without TRY_HARDER gives
            // rows 240, 225, 255, 210, 270 and so on.
            int rowNumber = middle + rowStep * (isAbove ? rowStepsAboveOrBelow : -rowStepsAboveOrBelow);
            // The loop stops at the first row outside the image, even if the other side still has
            // rows.
            if(rowNumber < 0 || rowNumber >= height)
                break;
            try
            {
                row = image.getBlackRow(rowNumber, row);
            }
            catch(NotFoundException nfe) {
                continue;
            }
            for(int attempt = 0; attempt < 2; attempt++)
            {
                if(attempt == 1)
                {
                    row.reverse();
                    // The reversed attempt drops the CHARACTER_SET hint by copying the other hints
                    // into a new table, leaving the caller's table unchanged; the copy stays in
                    // use for later rows.
                    if(hints != null && hints.containsKey(DecodeHint.CHARACTER_SET))
                    {
                        Hashtable newHints = new Hashtable();
                        for(Enumeration e = hints.keys(); e.hasMoreElements();)
                        {
                            Object key = e.nextElement();
                            if(!key.equals(DecodeHint.CHARACTER_SET))
                                newHints.put(key, hints.get(key));
                        }

                        hints = newHints;
                    }
                }
                try
                {
                    Result result = decodeRow(rowNumber, row, hints);
                    if(attempt == 1)
                    {
                        result.putMetadata(ResultMetadataType.ORIENTATION, new Integer(180));
                        ResultPoint points[] = result.getResultPoints();
                        // A reversed decode reports mirrored x coordinates for the first two
                        // points: x becomes width - x - 1, so 100 in a 640-pixel row becomes 539.
                        points[0] = new ResultPoint((float)width - points[0].getX() - 1.0F, points[0].getY());
                        points[1] = new ResultPoint((float)width - points[1].getX() - 1.0F, points[1].getY());
                    }
                    return result;
                }
                catch(ReaderException re) { }
            }

        }

        throw NotFoundException.getInstance();
    }

    public abstract Result decodeRow(int rowNumber, BitArray row, Hashtable hints)
        throws FormatException2, NotFoundException;

    protected static void recordPattern(BitArray row, int start, int counters[])
        throws NotFoundException
    {
        int numCounters = counters.length;
        for(int i = 0; i < numCounters; i++)
            counters[i] = 0;

        // Each counter holds the length of one run of equal pixels, starting with the run at
        // start; the loop ends on the change that would open a run beyond the last counter.
        int end = row.size;
        if(start >= end)
            throw NotFoundException.getInstance();
        boolean isWhite = !row.getBit(start);
        int counterPosition = 0;
        int i = start;
        for(; i < end; i++)
        {
            boolean pixel = row.getBit(i);
            if(pixel ^ isWhite)
            {
                counters[counterPosition]++;
                continue;
            }
            counterPosition++;
            if(counterPosition == numCounters)
                break;
            counters[counterPosition] = 1;
            isWhite = !isWhite;
        }

        // A row that ends inside the final run is accepted: with three counters, bits 1 1 0 0 0 1
        // from start to the end give [2,3,1]; ending during the second run throws.
        if(counterPosition != numCounters && (counterPosition != numCounters - 1 || i != end))
            throw NotFoundException.getInstance();
        else
            return;
    }

    protected static void recordPatternInReverse(BitArray row, int start, int counters[])
        throws NotFoundException
    {
        int numTransitionsLeft = counters.length;
        boolean last = row.getBit(start);
        // Walks left from start until counters.length + 1 value changes are passed, so
        // recordPattern then measures the runs lying left of the run containing start; reaching
        // index 0 first throws.
        while(start > 0 && numTransitionsLeft >= 0)
        {
            start--;
            if(row.getBit(start) != last)
            {
                numTransitionsLeft--;
                last = !last;
            }
        }

        if(numTransitionsLeft >= 0)
            throw NotFoundException.getInstance();
        else
            recordPattern(row, start + 1, counters);
    }

    /**
     * Uses fixed point with 8 fractional bits and returns Integer.MAX_VALUE on rejection.
     * maxIndividualVariance is per unit of pattern width, scaled by 256.
     */
    protected static int patternMatchVariance(int counters[], int pattern[], int maxIndividualVariance)
    {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for(int i = 0; i < numCounters; i++)
        {
            total += counters[i];
            patternLength += pattern[i];
        }

        if(total < patternLength)
            return Integer.MAX_VALUE;
        int unitBarWidth = (total << 8) / patternLength;
        maxIndividualVariance = maxIndividualVariance * unitBarWidth >> 8;
        int totalVariance = 0;
        for(int x = 0; x < numCounters; x++)
        {
            int counter = counters[x] << 8;
            int scaledPattern = pattern[x] * unitBarWidth;
            int variance = counter <= scaledPattern ? scaledPattern - counter : counter - scaledPattern;
            if(variance > maxIndividualVariance)
                return Integer.MAX_VALUE;
            totalVariance += variance;
        }

        // Example: counters [3,2,3] against pattern [1,1,2] give unitBarWidth 512, variances 256,
        // 0 and 256 if each is within the scaled limit, and a result of 512 / 8 = 64.
        return totalVariance / total;
    }
}

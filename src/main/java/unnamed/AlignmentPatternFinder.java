/*
 * Searches a region of a BitMatrix for a pattern whose row and column both read unset, set, unset,
 * with each run near the expected module size. find scans rows outward from the middle,
 * handlePossibleCenter verifies each horizontal hit with crossCheckVertical, and a centre is
 * returned once a second sighting matches an earlier one. Single sightings wait in
 * possibleCenters; if the scan ends unmatched the earliest is returned, and with none
 * NotFoundException is thrown.
 */
package unnamed;

import java.util.Vector;

final class AlignmentPatternFinder
{

    private final BitMatrix image;
    private final Vector possibleCenters;
    private final int startX;
    private final int startY;
    private final int width;
    private final int height;
    private final float moduleSize;
    private final int crossCheckStates[];
    private final ResultPointCallback resultPointCallback;


    AlignmentPatternFinder(BitMatrix image, int startX, int startY,
            int width, int height, float moduleSize,
            ResultPointCallback resultPointCallback)
    {
        this.image = image;
        this.possibleCenters = new Vector(5);
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        // Scratch counts shared by every crossCheckVertical call and reset at its start, so that
        // method allocates nothing per call.
        this.crossCheckStates = new int[3];
        this.resultPointCallback = resultPointCallback;
    }

    final AlignmentPattern find()
        throws NotFoundException
    {
        int startX = this.startX;
        int height = this.height;
        int maxJ = startX + width;

        int middleI = startY + (height >> 1);
        int stateCount[] = new int[3];
        for(int iGen = 0; iGen < height; iGen++)
        {
            // Visits rows alternately around the middle: with startY 10 and height 6, middleI is
            // 13 and the order is 13, 12, 14, 11, 15, 10.
            int i = middleI + ((iGen & 1) != 0 ? -(iGen + 1 >> 1) : iGen + 1 >> 1);
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int j = startX;
            for(; j < maxJ && !image.get(j, i); j++) { }
            int currentState = 0;
            for(; j < maxJ; j++)
                if(image.get(j, i))
                {
                    // Index 0 holds the leading unset run, 1 the set run and 2 the trailing unset
                    // run; a set pixel in state 0 moves straight to state 1.
                    if(currentState == 1)
                        stateCount[currentState]++;
                    else
                    if(currentState != 2)
                    {
                        stateCount[++currentState]++;
                    } else
                    {
                        if(checkRatio(stateCount))
                        {
                            AlignmentPattern confirmed = handlePossibleCenter(stateCount, i, j);
                            if(confirmed != null)
                                return confirmed;
                        }
                        // Slides the window by one pair of runs: the trailing unset run becomes
                        // the leading one and the new set run starts at 1, so [4,4,3] becomes
                        // [3,1,0].
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    }
                } else
                {
                    if(currentState == 1)
                        currentState++;
                    stateCount[currentState]++;
                }

            if(checkRatio(stateCount))
            {
                AlignmentPattern confirmed = handlePossibleCenter(stateCount, i, maxJ);
                if(confirmed != null)
                    return confirmed;
            }
        }

        if(!possibleCenters.isEmpty())
            return (AlignmentPattern)possibleCenters.elementAt(0);
        else
            throw NotFoundException.getInstance();
    }

    private static float centerFromEnd(int stateCount[], int end)
    {
        // The set run ends stateCount[2] pixels before end, so its centre is half its length
        // further back: end 20 with [4,4,4] gives 20 - 4 - 2 = 14.
        return end - stateCount[2] - stateCount[1] / 2.0F;
    }

    private boolean checkRatio(int stateCount[])
    {
        float moduleSize = this.moduleSize;
        // Each run must differ from moduleSize by strictly less than half of it: with moduleSize
        // 4, runs of 3 to 5 pass, while 2 and 6 fail.
        float maxVariance = moduleSize / 2.0F;
        for(int i = 0; i < 3; i++)
            if(Math.abs(moduleSize - stateCount[i]) >= maxVariance)
                return false;

        return true;
    }

    private AlignmentPattern handlePossibleCenter(int stateCount[], int i, int j)
    {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        float centerJ = AlignmentPatternFinder.centerFromEnd(stateCount, j);
        float centerI = crossCheckVertical(i, (int)centerJ, stateCount[1] << 1, stateCountTotal);
        if(!Float.isNaN(centerI))
        {
            float estimatedModuleSize = (stateCount[0] + stateCount[1] + stateCount[2]) / 3.0F;
            int max = possibleCenters.size();
            for(int index = 0; index < max; index++)
            {
                AlignmentPattern center = (AlignmentPattern)possibleCenters.elementAt(index);
                // A match confirms the pattern, and the returned object carries the new
                // coordinates and estimate, not the stored ones.
                if(center.aboutEquals(estimatedModuleSize, centerI, centerJ))
                    return new AlignmentPattern(centerJ, centerI, estimatedModuleSize);
            }

            AlignmentPattern point = new AlignmentPattern(centerJ, centerI, estimatedModuleSize);
            possibleCenters.addElement(point);
        }
        return null;
    }

    private float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal)
    {
        BitMatrix image = this.image;
        int imageHeight = image.height;

        int stateCount[] = crossCheckStates;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        int i = startI;
        for(; i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount; i--)
            stateCount[1]++;

        if(i < 0 || stateCount[1] > maxCount)
            return Float.NaN;
        for(; i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount; i--)
            stateCount[0]++;

        if(stateCount[0] > maxCount)
            return Float.NaN;
        // The downward scan starts at startI + 1 because startI was already counted in the upward
        // set run.
        for(i = startI + 1; i < imageHeight && image.get(centerJ, i) && stateCount[1] <= maxCount; i++)
            stateCount[1]++;

        if(i == imageHeight || stateCount[1] > maxCount)
            return Float.NaN;
        for(; i < imageHeight && !image.get(centerJ, i) && stateCount[2] <= maxCount; i++)
            stateCount[2]++;

        if(stateCount[2] > maxCount)
            return Float.NaN;
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        // The vertical total must differ from the horizontal one by less than 40%: with 12
        // horizontally, 16 passes (5*4 = 20 < 24) and 17 fails (25 >= 24).
        if(5 * Math.abs(stateCountTotal - originalStateCountTotal) >= 2 * originalStateCountTotal)
            return Float.NaN;
        else
            return checkRatio(stateCount) ? AlignmentPatternFinder.centerFromEnd(stateCount, i) : Float.NaN;
    }
}

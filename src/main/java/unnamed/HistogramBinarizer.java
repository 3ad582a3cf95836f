/*
 * Turns grayscale luminance into black and white bits by building a 32-bucket histogram, picking a
 * black point in the valley between its two main peaks, and marking pixels darker than that point.
 * getBlackRow thresholds one row against that row's own histogram after a small sharpening filter.
 * getBlackMatrix samples the middle of the image once and applies one global threshold to every
 * pixel. Both share the buffer and buckets fields, which ensureCapacity sizes and zeroes before
 * each histogram, so one instance must not serve two threads at once.
 */
package unnamed;

public class HistogramBinarizer extends Binarizer
{
    /**
     * Dropping the low 3 bits maps 0..255 onto 32 buckets of 8 levels each, matching
     * LUMINANCE_BUCKETS.
     */
    private static final int LUMINANCE_SHIFT = 3;
    private static final int LUMINANCE_BUCKETS = 32;
    
    private byte[] buffer = null;
    private int[] buckets = null;
    
    public HistogramBinarizer(LuminanceSource source)
    {
        super(source);
    }

    @Override
    public final BitArray getBlackRow(int rowIndex, BitArray out) throws NotFoundException
    {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        // A caller's array is reused when it holds at least width bits; its words are zeroed so
        // bits from an earlier row do not survive.
        if (out == null || out.size < width)
            out = new BitArray(width);
        else
            for (int i = 0; i < out.bits.length; i++)
                out.bits[i] = 0;
        // Must run before counting: it zeroes the shared buckets, otherwise counts from the
        // previous call would add up.
        ensureCapacity(width);
        byte[] row = source.getRow(rowIndex, buffer);
        int[] buckets = this.buckets;
        for (int x = 0; x < width; x++)
        {
            buckets[(row[x] & 0xFF) >> LUMINANCE_SHIFT]++;
        }
        int blackPoint = estimateThreshold(buckets);
        // Reads row[1], so the row needs at least two pixels; the first and last pixels are never
        // set because the loop covers only 1 to width-2.
        int left = row[0] & 0xFF;
        int center = row[1] & 0xFF;
        for (int x = 1; x < width - 1; x++)
        {
            int right = row[x + 1] & 0xFF;
            // A simple 1-D edge detector. Note that coefficient for |center|
            // should be less than the sum of others or round-off leaves white
            // as darker.
            int luminance = (center << 2) - left - right >> 1;
            if (luminance < blackPoint)
            	out.setBit(x);
            // Slides the three-pixel window one step right, so each pixel is fetched once.
            left = center;
            center = right;
        }
        return out;
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException
    {
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        BitMatrix matrix = new BitMatrix(width, height);
        ensureCapacity(width);
        int[] buckets = this.buckets;
        // Samples only the rows at 1/5, 2/5, 3/5 and 4/5 of the height, and within them columns
        // from width/5 up to but not including 4*width/5; for a 100x100 image that is rows 20, 40,
        // 60, 80 and columns 20 to 79.
        for (int y = 1; y < 5; y++)
        {
            int row = height * y / 5;
            byte[] pixels = source.getRow(row, buffer);
            int right = (width << 2) / 5;
            for (int x = width / 5; x < right; x++)
            {
                int pixel = (pixels[x] & 0xff);
                buckets[pixel >> LUMINANCE_SHIFT]++;
            }
        }
        
        int blackPoint = estimateThreshold(buckets);
        // The whole image is read as one array in row-major order, y*width + x, and thresholded
        // without the sharpening filter used for single rows.
        byte[] pixels = source.getMatrix();
        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[offset + x] & 0xFF;
                if (pixel < blackPoint)
                	matrix.set(x, y);
            }
        }
        
        return matrix;
    }

    private void ensureCapacity(int newSize)
    {
        if (buffer == null || buffer.length < newSize)
            buffer = new byte[newSize];
        if (buckets == null)
            buckets = new int[LUMINANCE_BUCKETS];
        else
            for (int index = 0; index < LUMINANCE_BUCKETS; index++)
            	buckets[index] = 0;
    }

    private static int estimateThreshold(int[] buckets) throws NotFoundException
    {
        int length = buckets.length;
        
        // Finds the tallest bucket; with strict > the lowest index wins a tie.
        int maxMode = 0;
        int maxCount = 0;
        int maxBucketCount = 0;
        for (int i = 0; i < length; i++)
        {
            if (buckets[i] > maxCount)
            {
                maxCount = buckets[i];
                maxMode = i;
            }
            if (buckets[i] > maxBucketCount)
            {
                maxBucketCount = buckets[i];
            }
        }

        int secondMode = 0;
        int secondMax = 0;
        for (int i = 0; i < length; i++)
        {
            // Scores each bucket by count times squared distance from the first peak, so a second
            // peak wins when it is both tall and far away; the first peak itself scores 0.
            int newMax = buckets[i] * (i - maxMode) * (i - maxMode);
            if (newMax > secondMax)
            {
                secondMax = newMax;
                secondMode = i;
            }
        }

        int tmp;
        // Swapping puts the darker peak in maxMode so the valley scan runs upward from it to the
        // lighter one.
        if (maxMode > secondMode)
        {
            tmp = maxMode;
            maxMode = secondMode;
            secondMode = tmp;
        }

        // length >> 4 is 2 for 32 buckets, so peaks two or fewer buckets apart give no usable
        // split.
        if (secondMode - maxMode <= length >> 4) // Too close
        	throw NotFoundException.getInstance();
        
        int bestValley = secondMode - 1;
        int bestValleyScore = -1;
        // The score is squared distance from the dark peak, times distance to the light peak,
        // times how far the bucket falls below the tallest count. For equally filled buckets
        // between peaks 4 and 24, d squared times (20 - d) is largest at d = 13, giving bucket 17
        // and a black point of 17 << 3 = 136.
        for (int i = secondMode - 1; i > maxMode; i--)
        {
            tmp = i - maxMode;
            int newValleyScore = tmp * tmp * (secondMode - i) * (maxBucketCount - buckets[i]);
            if (newValleyScore > bestValleyScore)
            {
                bestValleyScore = newValleyScore;
                bestValley = i;
            }
        }
        
        return bestValley << LUMINANCE_SHIFT;
    }

}

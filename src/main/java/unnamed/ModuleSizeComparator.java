/*
 * Orders finder patterns so those with a higher count come first and, among equal counts, those
 * whose estimated module size is nearer the given size come first, with exact ties comparing
 * equal.
 */
package unnamed;

final class ModuleSizeComparator
    implements ObjectComparator
{

    private final float moduleSize;

    public ModuleSizeComparator(float moduleSize)
    {
        this.moduleSize = moduleSize;
    }

    public final int compare(Object center1, Object center2)
    {
        if(((FinderPattern)center2).getCount() != ((FinderPattern)center1).getCount())
            return ((FinderPattern)center2).getCount() - ((FinderPattern)center1).getCount();
        float value1 = Math.abs(((FinderPattern)center2).getEstimatedModuleSize() - moduleSize);
        float value2 = Math.abs(((FinderPattern)center1).getEstimatedModuleSize() - moduleSize);
        if(value1 < value2)
            return 1;
        return value1 != value2 ? -1 : 0;
    }
}

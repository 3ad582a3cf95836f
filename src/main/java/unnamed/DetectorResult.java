/*
 * Carries a sampled BitMatrix together with its ResultPoint array, and separately offers a static
 * pattern count built on a binomial helper. The count reads an array of widths, one per position,
 * and sums binomial counts of ways to split what remains after each smaller trial width.
 */
package unnamed;

public class DetectorResult {

  private BitMatrix matrix;
  private ResultPoint[] points;

  private DetectorResult()
  {
  }

  /**
   * Sums all widths into total, then for each position but the last tries every width nli below
   * parent[level]. For each trial it counts the ways to split the remaining sum over the later
   * positions. It subtracts arrangements in which a later width exceeds startIndex, and applies
   * the subTree correction only while indices is zero. After each position, remaining drops by
   * that position's full width.
   */
  public static int countPatterns(int[] parent, int startIndex, boolean subTree)
  {
    int positions = parent.length;
    int total = 0;
    for(int i = 0; i < positions; i++)
      total += parent[i];

    int remaining = total;
    int ret = 0;
    int indices = 0;
    for(int level = 0; level < positions - 1; level++)
    {
      int nli;
      indices = indices | 1 << level;
      for(nli = 1; nli < parent[level]; nli++)
      {
        int combinations = binomial((remaining - nli) - 1, (positions - level) - 1 - 1);
        if(subTree && indices == 0 && remaining - nli - (positions - level - 1) >= positions - level - 1)
          combinations -= binomial(remaining - nli - (positions - level), (positions - level) - 1 - 1);
        if(positions - level - 1 > 1)
        {
          int p = 0;
          for(int li = remaining - nli - (positions - level - 2); li > startIndex; li--)
            p += binomial((remaining - nli - li) - 1, (positions - level - 1) - 1 - 1);
  
          combinations -= p * (positions - 1 - level);
        } else
        if(remaining - nli > startIndex)
          combinations--;
        ret += combinations;
        indices &= ~(1 << level);
      }
      remaining -= nli;
    }
  
    return ret;
  }

  /**
   * Computes C(cardinality, num_letters) by multiplying downward from cardinality to the larger
   * part while dividing by 1, 2, ... up to the smaller part, which keeps the running product
   * small. Example C(5, 2): z1 = 2 and z2 = 3, so 5 / 1 = 5, then 5 * 4 = 20 and 20 / 2 = 10,
   * which is returned.
   */
  private static int binomial(int cardinality, int num_letters)
  {
    int z1;
    int z2;
    if(cardinality - num_letters > num_letters)
    {
      z1 = num_letters;
      z2 = cardinality - num_letters;
    } else
    {
      z1 = cardinality - num_letters;
      z2 = num_letters;
    }
    int lowerPart = 1;
    int upperPart = 1;
    int z;
    for(z = cardinality; z > z2; z--)
    {
      lowerPart *= z;
      if(upperPart <= z1)
      {
        lowerPart /= upperPart;
        upperPart++;
      }
    }
  
    while(upperPart <= z1) 
    {
      lowerPart /= upperPart;
      upperPart++;
    }
  
    return lowerPart;
  }

  public DetectorResult(BitMatrix matrix, ResultPoint points[])
  {
    this.matrix = matrix;
    this.points = points;
  }

  public BitMatrix getMatrix()
  {
    return matrix;
  }

  public ResultPoint[] getPoints()
  {
    return points;
  }

}

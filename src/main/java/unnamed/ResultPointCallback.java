package unnamed;

/**
 * Told of each possible finder pattern centre while a code is searched for.
 */
public interface ResultPointCallback {

  void foundPossibleResultPoint(ResultPoint point);
}

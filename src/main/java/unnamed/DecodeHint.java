package unnamed;

/**
 * Keys of the hints table passed to a reader.
 */
public final class DecodeHint {

  /**
   * The image holds only an upright code with its quiet zone; the value is ignored.
   */
  public static final DecodeHint PURE_BARCODE = new DecodeHint("PURE_BARCODE");

  /**
   * A ResultPointCallback told of each finder pattern centre found.
   */
  public static final DecodeHint RESULT_POINT_CALLBACK = new DecodeHint("RESULT_POINT_CALLBACK");

  private final String name;

  private DecodeHint(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}

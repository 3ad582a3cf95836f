package unnamed;

/**
 * Keys of a Result's metadata.
 */
public final class ResultMetadataType {

  /**
   * A Vector of the byte[] of each byte-mode segment.
   */
  public static final ResultMetadataType BYTE_SEGMENTS = new ResultMetadataType("BYTE_SEGMENTS");

  /**
   * The error correction level's name.
   */
  public static final ResultMetadataType ERROR_CORRECTION_LEVEL = new ResultMetadataType("ERROR_CORRECTION_LEVEL");

  private final String name;

  private ResultMetadataType(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}

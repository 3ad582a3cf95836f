package unnamed;

/**
 * Barcode formats that the readers and the encoder handle.
 */
public final class BarcodeFormat {

  public static final BarcodeFormat QR_CODE = new BarcodeFormat("QR_CODE");

  private final String name;

  private BarcodeFormat(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}

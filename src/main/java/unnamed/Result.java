/*
 * Only the metadata can change after construction, and its table is created on the first
 * putMetadata call, so a result without metadata holds no table.
 */
package unnamed;

import java.util.Hashtable;

/**
 * What a reader found: the text, the raw bytes, the points it located and extra metadata.
 */
public final class Result {

  private final String text;
  private final byte[] rawBytes;
  private final ResultPoint[] resultPoints;
  private final BarcodeFormat format;
  private Hashtable resultMetadata;

  public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
    // At least one of text and raw bytes must be given; points and format are not checked.
    if (text == null && rawBytes == null) {
      throw new IllegalArgumentException();
    }
    this.text = text;
    this.rawBytes = rawBytes;
    this.resultPoints = resultPoints;
    this.format = format;
  }

  public String getText() {
    return text;
  }

  public void putMetadata(ResultMetadataType type, Object value) {
    if (resultMetadata == null) {
      resultMetadata = new Hashtable(3);
    }
    resultMetadata.put(type, value);
  }
}

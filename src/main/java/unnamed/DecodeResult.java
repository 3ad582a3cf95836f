package unnamed;

import java.util.Vector;

/**
 * <p>Encapsulates the result of decoding a barcode within an image.</p>
 *
 */
public class DecodeResult {

	  private byte[] rawBytes;
	  private String text;
	  private Vector byteSegments;
	  private ErrorCorrectionLevel ecLevel;

	  public DecodeResult(byte[] rawBytes,
	                                    String text,
	                                    Vector byteSegments,
	                                    ErrorCorrectionLevel ecLevel) {
	    // At least one of rawBytes and text must be non-null.
	    if (rawBytes == null && text == null) {
	      throw new IllegalArgumentException();
	    }
	    this.rawBytes = rawBytes;
	    this.text = text;
	    this.byteSegments = byteSegments;
	    this.ecLevel = ecLevel;
	  }

	  /**
	   * @return raw bytes representing the result, or <code>null</code> if not applicable
	   */
	  public final byte[] getRawBytes() {
	    return rawBytes;
	  }

	  /**
	   * @return text representation of the result
	   */
	  public final String getText() {
	    return text;
	  }

	  /**
	   * @return the raw bytes of each byte-mode segment, or <code>null</code> if there are none
	   */
	  public final Vector getByteSegments() {
	    return byteSegments;
	  }

	  /**
	   * @return the error correction level
	   */
	  public final ErrorCorrectionLevel getECLevel() {
	    return ecLevel;
	  }

	  private DecodeResult() {
	  }
	
	/**
	 * In-place insertion sort. Only elements that compare strictly greater are shifted, so equal
	 * elements keep their order. Empty or one-element vectors are left unchanged.
	 */
	public static void sortWithComparator(Vector elements, ObjectComparator comparator)
	{
	    int N = elements.size();
	    for (int i = 1; i < N; i++)
	    {
	    	Object p = elements.elementAt(i);
	        int j = i - 1;
	        while ((j >= 0) && (comparator.compare(elements.elementAt(j), p) > 0))
	        {
	        	elements.setElementAt(elements.elementAt(j), j + 1);
	            j = j - 1;
	        }
	        elements.setElementAt(p, j + 1);
	    }
	}
 
}

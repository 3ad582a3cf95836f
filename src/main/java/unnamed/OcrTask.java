package unnamed;

/**
 * One task of the cloud OCR service as its XML reply describes it. Also holds the Base64
 * encoder that the service's Basic authorization, the SMTP login and the ad key use.
 */
public final class OcrTask {
	public String taskId;
	public String status;
	/** Set once the task is Completed: where the result text is downloaded from. */
	public String resultUrl;

	/** True while the service still has the task queued or in progress. */
	public final boolean isRunning() {
		return status.equals("Queued") || status.equals("InProgress");
	}

	/** Base64 (RFC 4648, with '=' padding) of data. */
	public static String encode(byte[] data) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xff;
			}
			sb.append(alphabet.charAt(n >> 18 & 63));
			sb.append(alphabet.charAt(n >> 12 & 63));
			sb.append(i + 1 < data.length ? alphabet.charAt(n >> 6 & 63) : '=');
			sb.append(i + 2 < data.length ? alphabet.charAt(n & 63) : '=');
		}
		return sb.toString();
	}
}

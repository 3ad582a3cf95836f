/*
 * Sends one file plus form fields as a multipart/form-data POST. The constructor builds the whole
 * request body in memory from the parameter parts, the file bytes and a closing boundary. send
 * then opens an HttpConnection to the stored url, writes that body and returns the response bytes,
 * or null if anything fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class allows upload multipart data from J2ME. Only one file can be uploaded in a time.
 */
public final class MultipartUpload {
	private byte[] body = null;
	private String url = null;

	public MultipartUpload(final String url, final Hashtable parameters, final String fileParamName, final String filename,
							final String contentType, final byte[] fileContent) throws IOException {

		this.url = url;
		// The same boundary literal is repeated in the Content-Type header set in send, so both
		// must change together.
		String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";

		String header = MultipartUpload.buildPartHeader(boundary, parameters, fileParamName, filename, contentType);
		// The leading CRLF ends the file content before the closing boundary.
		String footer = "\r\n--" + boundary + "--\r\n";

		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		// getBytes() uses the platform default encoding for field names, values and the filename.
		fos.write(header.getBytes());
		fos.write(fileContent);
		fos.write(footer.getBytes());

		body = fos.toByteArray();
		fos.close();

	}

	private static String buildPartHeader(final String boundary, final Hashtable parameters, final String fileParamName, final String filename, final String contentType) {
		StringBuffer header = new StringBuffer();
		header.append("--").append(boundary).append("\r\n");
		// parameters must be non-null and hold String values. The parts follow the Hashtable's key
		// order, which is unspecified.
		Enumeration e = parameters.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String value = (String) parameters.get(name);
			// Each field part ends with a fresh boundary line, so the file part starts directly
			// after the last one.
			header.append("Content-Disposition: form-data; name=\"").append(name)
					.append("\"\r\n").append("\r\n").append(value).append("\r\n")
					.append("--").append(boundary).append("\r\n");

		}

		header.append("Content-Disposition: form-data; name=\"").append(fileParamName)
				.append("\"; filename=\"").append(filename).append("\"\r\n")
				.append("Content-Type: ").append(contentType).append("\r\n\r\n");

		return header.toString();
	}


	public final byte[] send() {
		HttpConnection connection = null;
		OutputStream os = null;
		InputStream is = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] response = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.15) Gecko/20110304 Firefox/3.6.15");
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + "----------V2ymHFg03ehbqgZCaKO6jy");
			connection.setRequestMethod(HttpConnection.POST);
			os = connection.openOutputStream();

			// The counter grows by the size of both the request body and the response.
			Translator.bytesReceived += body.length;
			os.write(body);
			os.close();

			is = connection.openInputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}

			response = baos.toByteArray();
			
		} catch (Exception e) {
            // Any failure, including connection setup, leaves response null.
            e.printStackTrace();
	    } finally {
			try {
				baos.close();
				if (is != null) { is.close(); }
				if (connection != null) { connection.close(); }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		if (response != null) {
			Translator.bytesReceived += response.length;
		}
		return response;
	}

}

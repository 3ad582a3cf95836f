package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Client of the cloud OCR service's REST interface: process() uploads an image and returns the
 * task, getTaskStatus() asks for it again by id, downloadResult() fetches the text of a
 * Completed task. The service requests carry HTTP Basic authorization with applicationId and
 * password.
 */
public final class OcrClient {
	public String applicationId;
	public String password;
	private String resultText;

	private static final String SERVER = "http://cloud.ocrsdk.com";

	/**
	 * Uploads the image file at path (a file system path such as "/e:/scan.jpg") for plain text
	 * recognition with the language and text types of settings.
	 */
	public final OcrTask process(String path, LanguageQuery settings) throws IOException {
		FileConnection file = (FileConnection) Connector.open(fileUrl(path), Connector.READ);
		byte[] image;
		try {
			image = readAll(file.openInputStream());
		} finally {
			file.close();
		}
		return readTask(request(SERVER + "/processImage?" + settings.toQueryString() + "&exportFormat=txt", image, true));
	}

	public final OcrTask getTaskStatus(String taskId) throws IOException {
		return readTask(request(SERVER + "/getTaskStatus?taskId=" + taskId, null, true));
	}

	/**
	 * Saves the result text of a Completed task at path, replacing the file, and keeps it for
	 * getResultText().
	 */
	public final void downloadResult(OcrTask task, String path) throws IOException {
		// The result address is the service's own, so it gets no authorization.
		byte[] text = request(task.resultUrl, null, false);
		FileConnection file = (FileConnection) Connector.open(fileUrl(path), Connector.READ_WRITE);
		try {
			if (file.exists()) {
				file.truncate(0);
			} else {
				file.create();
			}
			OutputStream os = file.openOutputStream();
			os.write(text);
			os.close();
		} finally {
			file.close();
		}
		resultText = new String(text, "UTF-8");
	}

	/** The text of the last downloaded result, or null before one. */
	public final String getResultText() {
		return resultText;
	}

	private static String fileUrl(String path) {
		return (path.startsWith("/") ? "file://" : "file:///") + path;
	}

	/** POST of body when it is not null, else GET; the reply body of a 200 answer. */
	private byte[] request(String url, byte[] body, boolean authorize) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
		try {
			if (authorize) {
				connection.setRequestProperty("Authorization",
						"Basic " + OcrTask.encode((applicationId + ":" + password).getBytes("UTF-8")));
			}
			if (body != null) {
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream os = connection.openOutputStream();
				os.write(body);
				os.close();
			} else {
				connection.setRequestMethod(HttpConnection.GET);
			}
			int code = connection.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("OCR server: HTTP " + code + " " + connection.getResponseMessage());
			}
			return readAll(connection.openInputStream());
		} finally {
			connection.close();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			bos.write(buffer, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}

	/**
	 * The task element of a reply such as
	 * {@code <response><task id="1" status="Completed" resultUrl="http://..."/></response>}.
	 */
	private static OcrTask readTask(byte[] reply) throws IOException {
		String xml = new String(reply, "UTF-8");
		int start = xml.indexOf("<task ");
		if (start == -1) {
			throw new IOException("OCR server: no task in " + xml);
		}
		String element = xml.substring(start, xml.indexOf('>', start));
		OcrTask task = new OcrTask();
		task.taskId = attribute(element, "id");
		task.status = attribute(element, "status");
		task.resultUrl = attribute(element, "resultUrl");
		return task;
	}

	private static String attribute(String element, String name) {
		int start = element.indexOf(" " + name + "=\"");
		if (start == -1) {
			return null;
		}
		start += name.length() + 3;
		String value = element.substring(start, element.indexOf('"', start));
		int amp;
		while ((amp = value.indexOf("&amp;")) != -1) {
			value = value.substring(0, amp + 1) + value.substring(amp + 5);
		}
		return value;
	}
}

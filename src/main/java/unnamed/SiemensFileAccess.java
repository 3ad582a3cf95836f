package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

final class SiemensFileAccess implements FileAccess {	
	/**
	 * Null until open succeeds, and again after a failed open or a close.
	 */
	private FileConnection connection;
	/**
	 * Path of the last successful open, used only in log messages.
	 */
	private String path;

	/**
	 * A failing close logs, returns false and keeps the connection.
	 */
	public final boolean close() {
		boolean success = true;

		try {
			connection.close();
			connection = null;
		} catch (Exception e) {
			System.err.println("Close connection failed: " + e.getMessage());
			success = false;
		}

		return success;
	}

	public final boolean open(String url, int mode) {
		boolean success = true;
		try {
			connection = (FileConnection) Connector.open("file:///" + url, mode);
			path = url;
		} catch (Exception e) {
			connection = null;
			System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
			success = false;
		}
		return success;
	}

	public final boolean open(String url) {
		boolean success = true;
		try {
			connection = (FileConnection) Connector.open("file:///" + url);
			path = url;
		} catch (Exception e) {
			connection = null;
			System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Hidden entries are included. The array is built inside the try, so a failure partway returns
	 * an empty array rather than the names read so far.
	 */
	public final String[] list(String pattern) {
		String[] result = new String[0];
		if (connection != null) {
			Vector fileList = new Vector();

			try {
				Enumeration files = connection.list(pattern, true);

				while (files.hasMoreElements())
					fileList.addElement(files.nextElement());

				result = new String[fileList.size()];
				fileList.copyInto(result);
				fileList.removeAllElements();
			} catch (Exception e) {
				System.err.println("Can't list the directory: " + e.getMessage());
			}
		} else {
			System.err.println("List failed: connection is null ");
		}
		
		return StringUtils.sortStrings(result);
	}
	
	/**
	 * Roots are returned unsorted, and a failure yields those read before it, possibly none.
	 */
	public final String[] listRoots() {
		Vector fileList = new Vector();
		try {
			Enumeration files = FileSystemRegistry.listRoots();
			
			while (files.hasMoreElements())
				fileList.addElement((String) files.nextElement());
		} catch(Exception e) {
		}
		
		String[] result = new String[fileList.size()];
		fileList.copyInto(result);
		fileList.removeAllElements();
		
		return result;
	}
	
	public final boolean isDirectory() {
		boolean result = false;
		if (connection != null) {
			result = connection.isDirectory();
		}
		return result;
	}
	
	/**
	 * Null when nothing is open or opening the stream fails.
	 */
	public final InputStream openInputStream() {
		InputStream result = null;
		if (connection != null) {
			try {
				result = connection.openInputStream();
			} catch (Exception e) {
				result = null;
				System.out.println("openInputStream from '" + path + "' failed: " + e.getMessage());
			}
		}
		return result;
	}	

	public final OutputStream openOutputStream() {
		OutputStream result = null;
		if (connection != null) {
			try {
				result = connection.openOutputStream();
			} catch (Exception e) {
				result = null;
				System.out.println("openOutputStream from '" + path + "' failed: " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * True only when a missing file was made; mkdir follows the same rule for directories.
	 */
	public final boolean create() throws Exception {
		boolean result = false;
		if (connection != null && !connection.exists()) {
			connection.create();	
			result = true;
		}
		return result;
	}

	public final boolean mkdir() throws Exception {
		boolean result = false;
		if (connection != null && !connection.exists()) {
			connection.mkdir();
			result = true;
		}
		return result;
	}

	/**
	 * Only an existing target is deleted; false otherwise.
	 */
	public final boolean delete() throws Exception {
		boolean result = false;
		if (connection != null && connection.exists()) {
			connection.delete();
			result = true;
		}
		return result;
	}

	public final boolean exists() {
		boolean result = false;
		if (connection != null) {
			result = connection.exists();	
		}
		return result;
	}

	public final long fileSize() throws Exception {
		long result = -1;
		if (connection != null) {
			result = connection.fileSize();
		}
		return result;
	}

	/**
	 * A null connection and a failed rename both give false.
	 */
	public final boolean rename(String newName) {
		boolean ret = true;
		
		try {
			connection.rename(newName);
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
}

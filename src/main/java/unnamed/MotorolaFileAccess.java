package unnamed;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

final class MotorolaFileAccess implements FileAccess {
	/**
	 * Null before open, and after a failed open or a successful close.
	 */
	private FileConnection connection;
	/**
	 * Last path opened, used only in log messages.
	 */
	private String path;

	/**
	 * If close throws, false is returned and connection stays set.
	 */
	@Override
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

	@Override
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

	/**
	 * Same as the two-argument open, but with Connector's default mode.
	 */
	@Override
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
	 * The pattern filters entry names and true includes hidden ones; if the enumeration fails
	 * midway, the names gathered so far are still sorted and returned.
	 */
	@Override
	public final String[] list(String pattern) {
		String[] result = new String[0];
		if (connection != null) {
			Vector fileList = new Vector();

			try {
				Enumeration files = connection.list(pattern, true);

				while (files.hasMoreElements())
					fileList.addElement(files.nextElement());
			} catch (Exception e) {
				System.err.println("Can't list the directory: " + e.getMessage());
			}

			result = new String[fileList.size()];
			fileList.copyInto(result);
			fileList.removeAllElements();
		} else {
			System.err.println("List failed: connection is null ");
		}
		
		return StringUtils.sortStrings(result);
	}
	
	/**
	 * Errors are swallowed, giving the roots found so far or none; unlike list, the result is not
	 * sorted.
	 */
	@Override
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
	
	@Override
	public final boolean isDirectory() {
		boolean result = false;
		if (connection != null) {
			result = connection.isDirectory();
		}
		return result;
	}
	
	@Override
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
	
	@Override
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
	 * True only when the file was missing and is now made; an existing file gives false.
	 */
	@Override
	public final boolean create() throws Exception {
		boolean result = false;
		if (connection != null && !connection.exists()) {
			connection.create();	
			result = true;
		}
		return result;
	}

	@Override
	public final boolean mkdir() throws Exception {
		boolean result = false;
		if (connection != null && !connection.exists()) {
			connection.mkdir();
			result = true;
		}
		return result;
	}

	/**
	 * False when there is nothing to delete.
	 */
	@Override
	public final boolean delete() throws Exception {
		boolean result = false;
		if (connection != null && connection.exists()) {
			connection.delete();
			result = true;
		}
		return result;
	}

	@Override
	public final boolean exists() {
		boolean result = false;
		if (connection != null) {
			result = connection.exists();	
		}
		return result;
	}

	/**
	 * -1 when no connection is open.
	 */
	@Override
	public final long fileSize() throws Exception {
		long result = -1;
		if (connection != null) {
			result = connection.fileSize();
		}
		return result;
	}

	/**
	 * Any failure, including having no open connection, becomes false.
	 */
	@Override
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

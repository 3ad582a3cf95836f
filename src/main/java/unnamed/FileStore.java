package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileStore implements FileSystem {
	/**
	 * The target of every operation; null before the first open and after close.
	 */
	private FileConnection connection;

	/**
	 * Path last passed to open, used as the cache key in listEntries.
	 */
	private String currentPath = "/";

	private Hashtable listCache = new Hashtable();

	public final boolean close() throws IOException {
		this.connection.close();
		this.connection = null;
		return true;
	}

	/**
	 * Opens with access mode and replaces the current connection; failures surface as
	 * IOException.
	 */
	public final boolean open(final String currentPath, int mode) throws IOException {
		// listCache is kept here, so listings cached earlier for this path are still returned
		// after reopening it.
		this.connection = (FileConnection) Connector.open("file:///" + currentPath, mode);
		this.currentPath = currentPath;
		return true;
	}
	
	public final boolean open(final String currentPath) throws IOException {
		this.connection = (FileConnection) Connector.open("file:///" + currentPath);
		this.currentPath = currentPath;
		return true;
	}

	/**
	 * The cache key is only the current path, so a second call for the same path returns the first
	 * result whatever nameToMatch is; with no connection the empty array is sorted and cached too.
	 */
	public final String[] listEntries(final String nameToMatch, final boolean includeHiddenFiles) throws IOException {
	    String[] data = new String[0];
	    if (this.listCache.containsKey(this.currentPath)) {
	        return (String[]) this.listCache.get(this.currentPath);
	    }

	    if (this.connection != null) {
	        final Vector v = new Vector();
	        final Enumeration enumeration = this.connection.list(nameToMatch, true);
	        while (enumeration.hasMoreElements()) {
	            v.addElement(enumeration.nextElement());
	        }
	        data = new String[v.size()];
	        v.copyInto(data);
	        v.removeAllElements();
	    } else {
	        System.err.println("List failed: connection is null ");
	    }

	    final String[] sorted = StringUtils.sortStrings(data, false, true, true);
	    if (!this.listCache.containsKey(this.currentPath)) {
	        this.listCache.put(this.currentPath, sorted);
	    }
	    return sorted;
	}

	/**
	 * Roots come from FileSystemRegistry and stay cached under "roots" until a create, mkdir,
	 * delete or rename clears the cache.
	 */
	public final String[] listRoots() {
		if (this.listCache.containsKey("roots")) {
			return (String[]) this.listCache.get("roots");
		}
		final Vector vector = new Vector();
		final Enumeration listRoots = FileSystemRegistry.listRoots();
		while (listRoots.hasMoreElements()) {
			vector.addElement((String) listRoots.nextElement());
		}
		final String[] roots = new String[vector.size()];
		vector.copyInto(roots);
		vector.removeAllElements();
		final String[] sorted = StringUtils.sortStrings(roots, false, true, true);
		if (!this.listCache.containsKey("roots")) {
			this.listCache.put("roots", sorted);
		}
		return sorted;
	}

	public final boolean isDirectory() {
		boolean b = false;
		if (this.connection != null) {
			b = this.connection.isDirectory();
		}
		return b;
	}

	public final InputStream openInput() throws IOException {
		InputStream inputStream = null;
		if (this.connection != null) {
			inputStream = this.connection.openInputStream();
		}
		return inputStream;
	}

	public final OutputStream openOutput() throws IOException {
		OutputStream outputStream = null;
		if (this.connection != null) {
			outputStream = this.connection.openOutputStream();
		}
		return outputStream;
	}

	public final DataOutputStream openDataOutput() throws IOException {
		DataOutputStream openDataOutputStream = null;
		if (this.connection != null) {
			openDataOutputStream = this.connection.openDataOutputStream();
		}
		return openDataOutputStream;
	}

	/**
	 * Returns true only when a connection is open and nothing exists at the path yet; the cache is
	 * cleared because the parent listing changes.
	 */
	public final boolean create() throws IOException {
		boolean b = false;
		if (this.connection != null && !this.connection.exists()) {
			this.connection.create();
			this.listCache.clear();
			b = true;
		}
		return b;
	}

	public final boolean mkdir() throws IOException {
		boolean b = false;
		if (this.connection != null && !this.connection.exists()) {
			this.connection.mkdir();
			this.listCache.clear();
			b = true;
		}
		return b;
	}

	/**
	 * Succeeds only for a target that exists, and clears the cache for the same reason as create.
	 */
	public final boolean delete() throws IOException {

		boolean b = false;
		if (this.connection != null && this.connection.exists()) {
			this.connection.delete();
			this.listCache.clear();
			b = true;
		}
		return b;
	}

	public final boolean exists() {
		boolean b = false;
		if (this.connection != null) {
			b = this.connection.exists();
		}
		return b;
	}

	/**
	 * -1 means no connection is open; otherwise this is the FileConnection's fileSize result.
	 */
	public final long getSize() throws IOException {
		long fileSize = -1L;
		if (this.connection != null) {
			fileSize = this.connection.fileSize();
		}
		return fileSize;
	}

	public final boolean rename(final String s) throws IOException {
		this.connection.rename(s);
		this.listCache.clear();
		return true;
	}
}

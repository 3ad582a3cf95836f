package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Holds at most one FileConnection at a time. Each call to open replaces it.
 */
final class FileConnector implements FileSystem {
	private FileConnection connection;
	
	/**
	 * Requires a prior open, because a null connection throws NullPointerException
	 * here.
	 */
	public final boolean close() throws IOException {
		connection.close();
		connection = null;
		return true;
	}
	
	public final boolean open(String path, int mode) throws IOException {
		connection=(FileConnection)Connector.open("file:///"+path, mode);
		return true;
	}
	
	public final boolean open(String root) throws IOException {
		// Same as above but with Connector's default access mode.
		connection=(FileConnection)Connector.open("file:///"+root);
		return true;
	}
	
	public final String[] listEntries(String filter, boolean includeHidden) throws IOException {
		// Starts as an empty array so a missing connection still yields a sorted, empty listing.
		String[] s=new String[0];
		if(connection!=null) {
			Vector v=new Vector();
			// true includes hidden entries.
			Enumeration e=connection.list(filter, true);
			while(e.hasMoreElements())
				v.addElement(e.nextElement());
			s=new String[v.size()];
			v.copyInto(s);
			// copyInto has already copied the references into s, so clearing the vector leaves the
			// result intact.
			v.removeAllElements();
		} else {
			System.err.println("List failed: connection is null ");
		}
		return StringUtils.sortStrings(s, false, true, true);			
	}
	
	public final String[] listRoots() {
		Vector v=new Vector();
		Enumeration e=FileSystemRegistry.listRoots();
		while(e.hasMoreElements())
			v.addElement((String) e.nextElement());
		String[] s=new String[v.size()];
		v.copyInto(s);
		v.removeAllElements();
		return s;
	}
	
	public final boolean isDirectory() {
		boolean b=false;
		if(connection!=null)
			b = connection.isDirectory();
		return b;
	}
	
	public final InputStream openInput() throws IOException {
		InputStream in=null;
		if(connection!=null)
			in=connection.openInputStream();
		return in;
	}
	
	public final OutputStream openOutput() throws IOException {
		OutputStream out=null;
		if(connection!=null)
			out=connection.openOutputStream();
		return out;
	}
	
	public final DataOutputStream openDataOutput() throws IOException {
		DataOutputStream out=null;
		if(connection!=null)
			out=connection.openDataOutputStream();
		return out;
	}
	
	public final boolean create() throws IOException {
		boolean b=false;
		if(connection!=null) {
			// create, mkdir and delete return true only when they changed something: an existing
			// entry makes create and mkdir return false, a missing one makes delete return false.
			if(!connection.exists()) {
				connection.create();
				b=true;
			}
		}
		return b;
	}
	
	public final boolean mkdir() throws IOException {
		boolean b=false;
		if(connection!=null) {			
			if(!connection.exists()) {
				connection.mkdir();
				b=true;
			}
		}
		return b;
	}
	
	public final boolean delete() throws IOException {
		boolean b=false;
		if(connection!=null) {			
			if(connection.exists()) {
				connection.delete();
				b=true;
			}
		}
		return b;
	}
	
	public final boolean exists() {
		boolean b=false;
		if(connection!=null)			
			b=connection.exists();
		return b;
	}
	
	public final long getSize() throws IOException {
		// -1 marks that no connection is open; otherwise the size comes from fileSize.
		long l=-1;
		if(connection!=null)
			l=connection.fileSize();
		return l;
	}
	
	public final boolean rename(String path) throws IOException {
		connection.rename(path);
		return true;
	}
}

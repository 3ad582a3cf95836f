package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class JsrFileAccess implements FileAccess {
	/**
	 * Replaced by each open, and set to null by a failed open or a successful close.
	 */
	private FileConnection connection;
	/**
	 * Текущий путь
	 */
	private String currentPath = "/";
   /**
    * Кэш
    */
   private Hashtable listCache = new Hashtable();
	
	/**
	 * Открытие файлового соединения
	 * 
	 * @param url путь к файлу
	 * @param mode режим доступа
	 */
public final boolean open(final String url, final int mode) {
		boolean result = true;
		
		try {
			connection = (FileConnection) Connector
					.open("file:///" + url, mode);			
			// Set only on success; it is the key that list() caches under.
			currentPath = url;
		} catch (Exception e) {
			result = false;
			connection = null;
			System.err.println("Open connection '" + url + "' failed: " + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Открытие файлового соединения (только для чтения)
	 * 
	 * @param path путь к файлу
	 */
public final boolean open(final String path) {
		boolean result = true;
		
		try {
			connection = (FileConnection) Connector
					.open("file:///" + path);			
			currentPath = path;
		} catch (Exception e) {
			result = false;
			connection = null;
			System.err.println("Open connection '" + path + "' failed: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Закрытие файлового соединения
	 * 
	 */
public final boolean close(){
		boolean result = true;
		try {
			// With nothing open this throws NullPointerException, which the catch turns into
			// false.
			connection.close();
			connection = null;
		} catch (Exception e) {
			result = false;
			System.err.println("Close connection failed: " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Получение списка файлов в директории
	 * 
	 */
public final String[] list(final String filter) {
		String[] result = new String[0];
		Vector tmpvec;

      // The key is the path alone, so a later call with another filter for the same path gets the
      // first listing back until something clears the cache.
      if( listCache.containsKey( currentPath ) ){
      	return (String[]) listCache.get( currentPath );
      }
      
      if (connection != null) {			
			tmpvec = new Vector();
			try {
				// The true argument asks for hidden entries too; names gathered before an
				// exception are still returned.
				Enumeration list = connection.list(filter, true);
				
				while (list.hasMoreElements()) {
					tmpvec.addElement(list.nextElement());
				}
			} catch (Exception e) {
				System.err.println("Can't list the directory: " + e.getMessage());
			}
			result = new String[tmpvec.size()];
			tmpvec.copyInto(result);
			tmpvec.removeAllElements();
			

		} else {
			System.err.println("List failed: connection is null ");
		}
      
      // Sorting before caching keeps cached arrays ordered; an empty result from an error or a
      // missing connection is cached as well.
      result = StringUtils.sortStrings(result);
      if( !listCache.containsKey( currentPath ) ){
         listCache.put( currentPath, result );
      }

		return result;
	}
		
	/**
	 * Получение списка корневых файловых систем
	 * 
	 */
public final String[] listRoots() {
		
      // Roots share the path cache under the fixed key "roots".
      if( listCache.containsKey("roots")){
         return (String[]) listCache.get( "roots" );
      }
      
      Vector tmpvec = new Vector();
		String result[] = new String[0];
		try {
			Enumeration list = FileSystemRegistry.listRoots();

			while (list.hasMoreElements()) {
				tmpvec.addElement((String) list.nextElement());
			}
		} catch (Exception e) {
		}
		result = new String[tmpvec.size()];
		tmpvec.copyInto(result);
		tmpvec.removeAllElements();
		result = StringUtils.sortStrings(result);
		if( !listCache.containsKey("roots") ){
         listCache.put( "roots", result );
      }
		return result;
	}
	
	/**
	 * Является ли файл директорией?
	 * 
	 */
public final boolean isDirectory() {
		boolean result = false;
		if (connection != null) {
			result = connection.isDirectory();
		}
		return result;
	}
	
	/**
	 * Открытие потока для чтения
	 * 
	 */
public final InputStream openInputStream() {
		InputStream result = null;
		if (connection != null) {
			try {
				result = connection.openInputStream();
			} catch (Exception e) {
				result = null;
				System.out.println("openInputStream from '" + this.currentPath + "' failed: " + e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Открытие потока для записи
	 * 
	 */
public final OutputStream openOutputStream() {
		OutputStream result = null;
		if (connection != null) {
			try {
				result = connection.openOutputStream();
			} catch (Exception e) {
				result = null;
				System.out.println("openOutputStream from '" + this.currentPath + "' failed: " + e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Создание файла
	 * 
	 */
public final boolean create() throws Exception {
		boolean result = false;
		if ((connection != null) && (!connection.exists())) {
			connection.create();
			// The whole table is cleared, not just the parent, so no listing can come back stale
			// after the change.
			listCache.clear();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Создание папки
	 * 
	 */
public final boolean mkdir() throws Exception {
		boolean result = false;
		if ((connection != null) && (!connection.exists())) {
			connection.mkdir();
			listCache.clear();
			result = true;
		}
		
		return result;
	}

	/**
	 * Удаление файла
	 * 
	 */
public final boolean delete() throws Exception {
		boolean result = false;
		// Delete only acts when the target exists and otherwise gives false without throwing.
		if ((connection != null) && (connection.exists())) {
			connection.delete();
			listCache.clear();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Существует ли файл?
	 * 
	 */
public final boolean exists() {
		boolean result = false;
		if (connection != null) {
			result = connection.exists();
		}
		return result;
	}
	
	/**
	 * Получение размера файла
	 * 
	 */
public final long fileSize() throws Exception {
		// -1 tells the caller no connection is open.
		long result = -1;
		if (connection != null) {
			result = connection.fileSize();
		}
		return result;
	}
	
	/**
	 * Переименование
	 * 
	 * @param newname новое имя
	 */
public final boolean rename(final String newname) {
		boolean result = true;
		try{
			// A missing connection or a failed rename both land in the catch and give false; the
			// cache is cleared only on success.
			connection.rename(newname);
			listCache.clear();
		}catch (Exception e) {
			result = false;
		}
		return result;				
	}
	
	
	
}

/*
 * Provides the same FileAccess operations as the JSR-75 variant over the com.motorola.io
 * FileConnection and its registry. open stores one connection that the other members act on,
 * returning false, null, -1 or an empty array when none is open, while close and rename reach
 * false through their catch. Nothing is cached, so list and listRoots query the device on every
 * call and create, mkdir and delete need no invalidation.
 */
package unnamed;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

final class MotorolaLegacyFileAccess implements FileAccess {
	private String currentPath;
	/**
	 * Replaced by each open; null after a failed open or a successful close.
	 */
	private FileConnection connection;
	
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
			// Stored only on success and used just in the stream error messages.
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
			// Throws NullPointerException if nothing is open; the catch reports that as false.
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
		
		if (connection != null) {
			// The filter argument is not forwarded, so the result is whatever the vendor list()
			// returns for the opened directory, sorted afterwards.
			result = connection.list();
		}
		
		return StringUtils.sortStrings(result);
	}
		
	/**
	 * Получение списка корневых файловых систем
	 * 
	 */
	public final String[] listRoots() {
		// The registry's array is returned as is, without the sorting that list applies.
		return FileSystemRegistry.listRoots();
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
		// Only an absent target is created; an existing one gives false and is left alone.
		if ((connection != null) && (!connection.exists())) {
			connection.create();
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
		if ((connection != null) && (connection.exists())) {
			connection.delete();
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
		// -1 means no connection is open.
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
			// A null connection and a failed rename both end in the catch and give false.
			connection.rename(newname);
		}catch (Exception e) {
			result = false;
		}
		return result;				
	}
	
	
	
}

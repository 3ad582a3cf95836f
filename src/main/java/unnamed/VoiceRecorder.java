/*
 * Records microphone audio through a mobile media player, then uploads it as AMR over HTTP POST to
 * a speech recognition service and pulls the recognized text out of the reply. startCapture picks
 * a capture locator and calls startRecording, which writes either into an in-memory buffer or,
 * when fileMode is set, into the file at filePath. stopRecording must run next so the recording is
 * committed before recognizeRecording reads that same buffer or file. recognizeFile uploads an
 * existing file instead. Every public method clears status on entry; on failure it leaves a
 * user-facing message there, and the recognize methods return an empty string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class VoiceRecorder {
	private Player player;
	private RecordControl recordControl;
	/**
	 * In-memory sink for the recording when fileMode is false. It stays null until the first
	 * buffered startRecording, and recognizeRecording treats a null buffer as a failed recording.
	 */
	private ByteArrayOutputStream buffer;
	/**
	 * Target file for file-mode recording. startRecording creates any missing parent directories
	 * and replaces an existing file here; in buffer mode it resets this to empty.
	 */
	public String filePath;
	
	/**
	 * Set by the constructor, so it refers to the most recently created instance.
	 */
	public static VoiceRecorder instance;
	/**
	 * Empty after a successful call; otherwise it holds the last error message chosen from the
	 * caught exception's text.
	 */
	public String status = "";
	
	public VoiceRecorder()
	{
		buffer = null;
		filePath = "";
		instance = this;
		fileSystem = FileConnectionManager.getFileSystem();
	}
	
	public final void stopRecording() {
		status = "";
		try{
			if(player == null) return;
			// Teardown order: stop the player, then stop and commit the record control so captured
			// data is written to the stream, then release and close the player.
			player.stop();
			//остановка записи
			recordControl.stopRecord();
			recordControl.commit(); //завершение записи
			player.deallocate();
			player.close();
			player = null;
			recordControl = null;
			//выходной поток
			if(buffer != null){
				buffer.flush();
				buffer.close();
			}
			// In file mode the output stream and the file connection opened by startRecording are
			// closed here. The file at filePath stays in place for recognizeRecording to reopen.
			if(recordStream != null){
				recordStream.close();
				fileSystem.close();
			}
			}
			catch(Exception ex){
				// The default message is the class name plus the exception text. Each later
				// indexOf check that matches overwrites it, so the last matching check wins. An
				// IOException matches both the network and the I/O checks and ends with the I/O
				// message. Any exception whose text contains "String", such as a string index
				// exception, gets the overloaded-server message unless a later check matches.
				status = this.getClass().getName() +":"+ex.toString();
				if(ex.toString().indexOf("NullPointer") != -1) status="Невозможно закончить запись";
				if(ex.toString().indexOf("String")!=-1) status="Сервер временно перегружен, попробуйте позже";
				if(ex.toString().indexOf("IOException")!=-1) status="Ошибка сети. Попробуйте позже";
				if(ex.toString().indexOf("SecurityException")!=-1) status="Ошибка доступа пользователем";
				if(ex.toString().indexOf("User refused permission")!=-1) status="Пользователь отказался от разрешения";
				if(ex.toString().indexOf("Sounds not allowed")!=-1) status="В телефоне отключены звуки";
				if(ex.toString().indexOf("IOException")!=-1) status="Ошибка ввода/вывода";
				if(ex.toString().indexOf("Permission Denied")!=-1) status="Доступ запрещен";
			}
	}
	
	/**
	 * Returns true only if the player is realized, the stream is attached, and recording and
	 * playback both started. On any exception it closes the player, deletes the half-written file
	 * in file mode, fills status and returns false.
	 */
	private boolean startRecording(String strRecordMIMEType) {
		try {
			TtsPlayer.instance.stopPlayback();
			player = Manager.createPlayer(strRecordMIMEType);
			player.realize();
			// Start de record
			recordControl = (RecordControl)player
			.getControl("javax.microedition.media.control.RecordControl");
			
			if(fileMode)
			{
				// Walks the parent path one segment at a time and creates each missing directory.
				// For filePath "/root/a/b.amr", fn is "/root/a/". The first pass finds the slash
				// at index 5 and opens "/root/". The second finds index 7 and opens "/root/a/",
				// which equals fn and ends the loop.
				String fn = filePath.substring(0, filePath.lastIndexOf('/') + 1);
				String t = "";
				System.out.println(filePath+">>"+fn);
				while(!t.equals(fn))
				{
					t = fn.substring(0, fn.indexOf("/", t.length()+1)) + "/";
					fileSystem.open(t, Connector.READ_WRITE);
					if(!fileSystem.exists()) fileSystem.mkdir();
					fileSystem.close();
				}
				// Any existing file is deleted and recreated so the recording starts from an empty
				// file.
				fileSystem.open(filePath, Connector.READ_WRITE);
				if(fileSystem.exists()) fileSystem.delete();
				fileSystem.create();
				recordStream = fileSystem.openOutput();
				recordControl.setRecordStream(recordStream);
			} else
			{
				// Buffer mode clears filePath and allocates a fresh buffer, dropping any earlier
				// recording.
				filePath = "";
				buffer = new ByteArrayOutputStream();
				recordControl.setRecordStream(buffer);
			}
			// Recording is started on the control before the player, the reverse of the order used
			// in stopRecording.
			recordControl.startRecord();
			player.start();
			return true;
		} catch (Exception ex) {
			// No intentes mas...
			ex.printStackTrace();
			try{
			// Cleanup errors are ignored so the original exception still decides the status
			// message.
			if(player != null) player.close();
			player = null;
			if(fileMode)
			{
				if(recordStream != null) recordStream.close();
				fileSystem.open(filePath, Connector.READ_WRITE);
				if(fileSystem.exists()) fileSystem.delete();
			}
			}catch(Exception u){}
			TtsPlayer.instance.stopPlayback();
			status = this.getClass().getName() +":"+ex.toString();
			if(ex.toString().indexOf("NullPointer") != -1) status="Невозможно создать запись";
			if(ex.toString().indexOf("String")!=-1) status="Сервер временно перегружен, попробуйте позже";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка сети. Попробуйте позже";
			if(ex.toString().indexOf("SecurityException")!=-1) status="Ошибка доступа пользователем";
			if(ex.toString().indexOf("User refused permission")!=-1) status="Пользователь отказался от разрешения";
			if(ex.toString().indexOf("Sounds not allowed")!=-1) status="В телефоне отключены звуки";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка ввода/вывода";
			if(ex.toString().indexOf("Permission Denied")!=-1) status="Доступ запрещен";
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Without a stored locator it tries candidates in order and stores the first one that records.
	 * With a locator stored, it reuses that one directly.
	 */
	public final void startCapture() {
		status = "";
		try {
			if(!TtsPlayer.hasRecord("audio.encodings"))
			{
				String s = System.getProperty("audio.encodings");
				Translator.logMessage(s);
				// Candidate order is: the explicit amr locator, then any locator built from an
				// audio.encodings token that contains "amr" in any case and is not already listed,
				// then the plain capture locator. If the property splits into "encoding=pcm" and
				// "encoding=amr", the amr token duplicates the first entry and pcm has no amr, so
				// only two candidates are tried.
				Vector locators = new Vector();
				locators.addElement("capture://audio?encoding=amr");
				String[] encodings = StringUtils.split(s, " ");
				for(int i = 0; i<encodings.length; i++)
					if(!locators.contains("capture://audio?"+encodings[i]))
						if(("capture://audio?"+encodings[i]).toLowerCase().indexOf("amr")!=-1)
							locators.addElement("capture://audio?"+encodings[i]);
				locators.addElement("capture://audio");
				for(int i = 0; i<locators.size(); i++)
				{
					String locator = (String)locators.elementAt(i);
					System.out.println(locator);
					if(startRecording(locator)){
						TtsPlayer.instance.writeRecord("audio.encodings", locator);
						System.out.println(locator+"-OK!");
						break;
					}
				}
			} else
			{
				startRecording(TtsPlayer.readRecord("audio.encodings"));
			}
			// If no player is running after either path, one more attempt is made with whatever
			// readRecord returns for the stored key.
			if(player == null) startRecording(TtsPlayer.readRecord("audio.encodings"));
			// Clears any message left by a failed candidate once some attempt has succeeded.
			if(player != null) status = "";
		} catch (Exception ex) {
			status = this.getClass().getName() +":"+ex.toString();
			if(ex.toString().indexOf("NullPointer") != -1) status="Невозможно начать запись";
			if(ex.toString().indexOf("String")!=-1) status="Сервер временно перегружен, попробуйте позже";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка сети. Попробуйте позже";
			if(ex.toString().indexOf("SecurityException")!=-1) status="Ошибка доступа пользователем";
			if(ex.toString().indexOf("User refused permission")!=-1) status="Пользователь отказался от разрешения";
			if(ex.toString().indexOf("Sounds not allowed")!=-1) status="В телефоне отключены звуки";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка ввода/вывода";
			if(ex.toString().indexOf("Permission Denied")!=-1) status="Доступ запрещен";
			ex.printStackTrace();
		}
	}
	
	private static void log(String s)
	{
		System.out.println("'"+s+"'");
	}
	
	
	//запись через единый файл
	public boolean fileMode = false;
	/**
	 * File connection shared by recording and both recognize methods. Each method opens and closes
	 * it around its own use, so overlapping calls would share one connection.
	 */
	private FileSystem fileSystem;
	private OutputStream recordStream = null;
	
	/**
	 * Needs a prior startRecording/stopRecording cycle. It uploads the buffer or file, follows at
	 * most one redirect, and returns the utterance text, or an empty string with status set.
	 */
	public final String recognizeRecording(String strLang)
	{
		HttpConnection con = null;
		status = "";
		try {
			byte[] sound = null;
			// In buffer mode, a missing buffer, an empty buffer or an empty byte array returns an
			// empty string with status set, before any connection is opened.
			if(!fileMode)
			{
				//проверить на пустоту
				if(buffer == null)
				{
					status = "Не удалось записать";
					return "";
				}
				if(buffer.size() <= 0)
				{
					status = "Не удалось записать";
					return "";
				}
				sound = buffer.toByteArray();
				if(sound.length <= 0)
				{
					status = "Не удалось записать";
					return "";
				}
				//проверить на AMR
				String amr = new String(new byte[] {0x23, 0x21, 0x41, 0x4d, 0x52});
				// Reads as many leading bytes as the amr marker is long and compares them with the
				// AMR signature. A recording shorter than that throws and is reported through the
				// catch block. A RIFF header is reported as WAV; any other header is echoed in
				// status.
				String header = new String(sound, 0, amr.length()).trim();
				if(!header.startsWith("#!AMR"))
				{
					if (header.startsWith("RIFF")) {
						status = "File is not AMR. Detected format: WAV";
						return "";
					}
					status = "File is not AMR. Detected format: " + header;
					return "";
				}
			}
			// send to Google site
			String url_web = "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" + strLang;
			InputStream isOut;
			//лог в консоль
			log(url_web);
			// Each request is a POST carrying the raw audio with an AMR content type and an
			// explicit Content-Length, taken from the file size or the byte array length.
			con = (HttpConnection) Connector.open(url_web);
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestMethod(HttpConnection.POST);
			con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
			if (fileMode)
			{
				//передача файла
				//подключить входящий поток для потока чтения файла
				fileSystem.open(filePath, Connector.READ);
				if(fileSystem.getSize() <= 0)
				{
					status = "Не удалось прочитать файл";
					fileSystem.close();
					return "";
				}
				InputStream isIn = fileSystem.openInput();
				// bytesReceived grows by the uploaded audio size here and again by the response
				// size after reading, so it counts traffic in both directions.
				Translator.bytesReceived += (int)fileSystem.getSize();
				//определить размер
				con.setRequestProperty("Content-Length", Integer.toString((int)fileSystem.getSize()));
				//.. цикл отправки
				OutputStream iso = con.openOutputStream();
				// Copies the file in 128-byte chunks. read returns -1 at end of file, and the last
				// chunk may be shorter, so only l bytes are written each time.
				int size = 128; byte[] b = new byte[size];
				int l = -1;
				//запись в байтовый поток
				while((l = isIn.read(b, 0, size)) != -1)
				{
					iso.write(b, 0, l);
				}
				iso.flush(); iso.close();
				isIn.close();
				fileSystem.close();
			} else
			{
				//передача из буфера
				Translator.bytesReceived += sound.length;
				con.setRequestProperty("Content-Length", Integer.toString(sound.length));
				OutputStream out = con.openOutputStream();
				out.write(sound);
				out.close();
			}
			//проверка ответа
			System.out.println(con.getResponseCode()+ " "+ con.getResponseMessage());
			// Only one redirect is followed. The upload is repeated once on the new connection,
			// and a second redirect fails the HTTP_OK check below.
			if((con.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) || (con.getResponseCode() == HttpConnection.HTTP_MOVED_PERM))
			{
				//считать location
				String sLoc = con.getHeaderField("Location");
				// A relative Location is joined to the scheme and host of url_web, taken up to the
				// first slash after the double slash, so a path-only redirect goes to the same
				// host.
				if (sLoc.startsWith("/"))
					sLoc = url_web.substring(0, url_web.indexOf('/', url_web.indexOf("//") + 2)) + sLoc;
				//переоткрыть с новой ссылкой
				con.close();
				System.out.println(sLoc);
				con = (HttpConnection)Connector.open(sLoc);
				con.setRequestProperty("Accept-Charset", "utf-8");
				con.setRequestMethod(HttpConnection.POST);
				con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
				if (fileMode)
				{
					//передача файла (#2)
					//подключить входящий поток для потока чтения файла
					fileSystem.open(filePath, Connector.READ);
					if(fileSystem.getSize() <= 0)
					{
						status = "Не удалось прочитать файл";
						fileSystem.close();
						return "";
					}
					InputStream isIn = fileSystem.openInput();
					Translator.bytesReceived += (int)fileSystem.getSize();
					con.setRequestProperty("Content-Length", Integer.toString((int)fileSystem.getSize()));
					OutputStream iso = con.openOutputStream();
					int size = 128; byte[] b = new byte[size];
					int l = -1;
					//запись в байтовый поток
					while((l = isIn.read(b, 0, size)) != -1)
					{
						iso.write(b, 0, l);
					}
					iso.flush(); iso.close();
					isIn.close();
					fileSystem.close();
				} else
				{
					//передача из буфера (#2)
					Translator.bytesReceived += sound.length;
					con.setRequestProperty("Content-Length", Integer.toString(sound.length));
					OutputStream out = con.openOutputStream();
					out.write(sound);
					out.close();
				}
			}
			// Any final status other than HTTP_OK is reported as the server being overloaded.
			if (con.getResponseCode() != HttpConnection.HTTP_OK){
				status = "Сервер временно перегружен, попробуйте позже";
				con.close();
				return "";
			}
			// считывание
			isOut = con.openInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch;
			// Reads the whole body byte by byte until read returns a negative value.
			while ((ch = isOut.read()) >= 0) {
				baos.write(ch);
			}
			isOut.close();
			if (con != null) {
				con.close();
				con = null;
			}
			byte[] arr = baos.toByteArray();
			Translator.bytesReceived += arr.length;
			String result = StringUtils.decode(arr, "UTF-8");
			// A "status":5 field in the reply means no speech was recognized.
			int n = result.indexOf("\"status\":5");
			if (n != -1) {
				status = "Не удалось распознать голос";
				return "";
			}
			// Takes the first utterance by plain string search rather than JSON parsing. n2 is
			// searched from one character past the start of the text, so the result is the text
			// between the utterance marker and the following confidence field. If either marker is
			// missing, substring throws and the catch block sets status.
			int n1 = result.indexOf("[{\"utterance\":\"");
			int n2 = result.indexOf("\",\"confidence",n1 + "[{\"utterance\":\"".length() + 1);
			String output = result.substring(n1 + "[{\"utterance\":\"".length(), n2);
			if(output.equals("")) status = "Не удалось распознать голос";
			return output;

		} 
		catch (Exception ex) {
			// Uses the same message mapping as the other catch blocks, then closes the connection
			// quietly and returns an empty string.
			status = this.getClass().getName() +":"+ex.toString();
			if(ex.toString().indexOf("NullPointer") != -1) status="Невозможно распознать голос";
			if(ex.toString().indexOf("String")!=-1) status="Сервер временно перегружен, попробуйте позже";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка сети. Попробуйте позже";
			if(ex.toString().indexOf("SecurityException")!=-1) status="Ошибка доступа пользователем";
			if(ex.toString().indexOf("User refused permission")!=-1) status="Пользователь отказался от разрешения";
			if(ex.toString().indexOf("Sounds not allowed")!=-1) status="В телефоне отключены звуки";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка ввода/вывода";
			if(ex.toString().indexOf("Permission Denied")!=-1) status="Доступ запрещен";
			try {
				if (con != null) con.close();
			} catch (Exception e2) {}
			return "";
		}
	}
	
	/**
	 * Uploads the existing file sFile with the same request, redirect and parsing steps as
	 * recognizeRecording, without any header check and without using fileMode or filePath.
	 */
	public final String recognizeFile(String sFile, String strLang)
	{
		System.out.println(sFile+" : "+strLang);
		InputStream isOut = null;
		HttpConnection con = null;
		status = "";
		try {
			String result = null;
			String url_web = "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" + strLang;
			log(url_web+"::"+sFile+"::"+strLang);
			con = (HttpConnection)
			Connector.open(url_web);
			con.setRequestProperty("Accept-Charset", "utf-8");
			con.setRequestMethod(HttpConnection.POST);
			con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
			// Opened here with the one-argument open, but with Connector.READ on the redirect
			// path.
			fileSystem.open(sFile);
			if(fileSystem.getSize() <= 0)
			{
				status = "Не удалось прочитать файл";
				fileSystem.close();
				return "";
			}
			InputStream isIn = fileSystem.openInput();
			con.setRequestProperty("Content-Length", Integer.toString((int)fileSystem.getSize()));
			Translator.bytesReceived += (int)fileSystem.getSize();
			OutputStream iso = con.openOutputStream();
			int size = 128; byte[] b = new byte[size];
			int l = -1;
			while((l = isIn.read(b, 0, size)) != -1)
			{
				iso.write(b, 0, l);
			}
			iso.flush(); iso.close();
			isIn.close();
			fileSystem.close();
			
			System.out.println(con.getResponseCode()+ " "+ con.getResponseMessage());
			if((con.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) || (con.getResponseCode() == HttpConnection.HTTP_MOVED_PERM))
			{
				//считать location
				String sLoc = con.getHeaderField("Location");
				if (sLoc.startsWith("/"))
					sLoc = url_web.substring(0, url_web.indexOf('/', url_web.indexOf("//") + 2)) + sLoc;
				//переоткрыть с новой ссылкой
				con.close();
				System.out.println(sLoc);
				con = (HttpConnection)Connector.open(sLoc);
				con.setRequestProperty("Accept-Charset", "utf-8");
				con.setRequestMethod(HttpConnection.POST);
				con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
				fileSystem.open(sFile, Connector.READ);
				if(fileSystem.getSize() <= 0)
				{
					status = "Не удалось прочитать файл";
					fileSystem.close();
					return "";
				}
				InputStream isIn2 = fileSystem.openInput();
				con.setRequestProperty("Content-Length", Integer.toString((int)fileSystem.getSize()));
				Translator.bytesReceived += (int)fileSystem.getSize();
				OutputStream iso2 = con.openOutputStream();
				// The redirect upload reuses the 128-byte chunk size with a fresh buffer.
				byte[] b2 = new byte[size];
				int l2 = -1;
				while((l2 = isIn2.read(b2, 0, size)) != -1)
				{
					iso2.write(b2, 0, l2);
				}
				iso2.flush(); iso2.close();
				isIn2.close();
				fileSystem.close();
			}
			if (con.getResponseCode() != HttpConnection.HTTP_OK){
				status = "Сервер временно перегружен, попробуйте позже";
				con.close();
				return "";
			}
			// считывание
			isOut = con.openInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int ch;
			while ((ch = isOut.read()) >= 0) {
				baos.write(ch);
			}
			isOut.close();
			if (con != null) {
				con.close();
				con = null;
			}
			byte[] arr = baos.toByteArray();
			Translator.bytesReceived += arr.length;
			result = StringUtils.decode(arr, "UTF-8");
			int n = result.indexOf("\"status\":5");
			if (n != -1) {
				status = "Не удалось распознать голос";
				return "";
			}
			int n1 = result.indexOf("[{\"utterance\":\"");
			int n2 = result.indexOf("\",\"confidence",n1 + "[{\"utterance\":\"".length() + 1);
			String output = result.substring(n1 + "[{\"utterance\":\"".length(), n2);
			if(output.equals("")) status = "Не удалось распознать голос";
			return output;

		} catch (Exception ex) {
			// No intentes mas...
			ex.printStackTrace();
			status = this.getClass().getName() +":"+ex.toString();
			if(ex.toString().indexOf("NullPointer") != -1) status="Невозможно распознать голос";
			if(ex.toString().indexOf("String")!=-1) status="Сервер временно перегружен, попробуйте позже";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка сети. Попробуйте позже";
			if(ex.toString().indexOf("SecurityException")!=-1) status="Ошибка доступа пользователем";
			if(ex.toString().indexOf("User refused permission")!=-1) status="Пользователь отказался от разрешения";
			if(ex.toString().indexOf("Sounds not allowed")!=-1) status="В телефоне отключены звуки";
			if(ex.toString().indexOf("IOException")!=-1) status="Ошибка ввода/вывода";
			if(ex.toString().indexOf("Permission Denied")!=-1) status="Доступ запрещен";
			try {
				if (con != null) con.close();
			} catch (Exception e) {}
			return "";
		}
	}
}

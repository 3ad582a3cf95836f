/*
 * Records microphone audio through a Mobile Media API player, either into a file opened through
 * the FileAccess store or into an in-memory buffer, and posts it as AMR to a web
 * speech-recognition endpoint. start begins capture, end stops and commits it, recognize posts the
 * captured audio, and recognizeFile posts any given file. Both recognize methods pull the first
 * utterance out of the JSON-like reply. Nothing is thrown: failures go into the public error field
 * and an empty string is returned. useFile and fileName pick the destination and must stay the
 * same from start until recognize.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public final class DataHelper 
{

private FileAccess store;
public String error = "";
public boolean useFile = false;
private String locale = "en";
private OutputStream out = null;
private ByteArrayOutputStream buffer = null;
public String fileName = "";
private Player player;
private RecordControl recordControl;
/**
 * Keeps the platform locale up to its first hyphen and then lowercases it, e.g. "en-US" becomes
 * "en".
 */
public DataHelper() {
this.store = FileAccessFactory.getInstance(); 
{
final String tmp = System.getProperty("microedition.locale");
if (tmp.indexOf('-') == -1) {
locale = tmp;
} else {
locale = tmp.substring(0, tmp.indexOf('-'));
}
}
this.locale = StringUtils.toLowerCase(this.locale);
}

/**
 * Recording is stopped and committed before the player closes, so the captured data reaches the
 * record stream; the file stream and store are closed only when no buffer exists.
 */
public final void end() {
error = "";
try {
if (recordControl != null) {
recordControl.stopRecord();
recordControl.commit();
}

if (player != null) {
player.stop();
player.close();
}
if (buffer != null) {
buffer.flush();
buffer.close();
} else {
if (out != null) {
out.close();
store.close();
}
}
recordControl = null;
player = null;
} catch (Exception e) {
error = "GooleSpeech:end():" + e.toString();
}
}



private static void print(final String s) {
System.out.println("'" + StringUtils.formatLog(s) + "'");
}

/**
 * end runs first to release any earlier capture. If any step throws, the whole setup is retried
 * once with the plain capture locator, and only a second failure is written to error.
 */
public final void start() {
error = "";
try {
end();
player = Manager.createPlayer("capture://audio?encoding=amr");
player.realize();
recordControl = (RecordControl) player.getControl("RecordControl");
if (useFile) {
// An existing file at fileName is deleted and created again, so each recording starts empty.
store.open(fileName, Connector.READ_WRITE);
if (store.exists()) {
store.delete();
}
store.create();
out = store.openOutputStream();
recordControl.setRecordStream(out);
} else {
buffer = new ByteArrayOutputStream();
recordControl.setRecordStream(buffer);
}
recordControl.startRecord();
player.start();
} catch (Exception e) {
// try once more without the encoding parameter
try {
end();
player = Manager.createPlayer("capture://audio");
player.realize();
recordControl = (RecordControl) player.getControl("RecordControl");
if (useFile) {
store.open(fileName, Connector.READ_WRITE);
if (store.exists()) {
store.delete();
}
store.create();
out = store.openOutputStream();
recordControl.setRecordStream(out);
} else {
buffer = new ByteArrayOutputStream();
recordControl.setRecordStream(buffer);
}
recordControl.startRecord();
player.start();
} catch (Exception ex) {
error = "GooleSpeech:start():" + ex.toString() + " " + fileName;
}
}
}

/**
 * In buffer mode it sends the whole buffered recording at once. In file mode it streams the file
 * at fileName in 128-byte pieces, with Content-Length set to the file size.
 */
public final String recognize(final String locale) {
String retval = "";
HttpConnection httpCon = null;
error = "";
// phase marks how far the request got and appears in the fallback error text to show where it
// failed.
String phase = "";
try {
byte data[] = null;
phase = "0";
if (!useFile) {
if (buffer == null) {
error = "outputStream is null";
return "";
}
phase = "1";
data = buffer.toByteArray();
if (data == null) {
error = "data is null";
return "";
}
}
phase = "2";
final String urlString = "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" + locale;
httpCon = (HttpConnection) Connector.open(urlString);
httpCon.setRequestProperty("Accept-Charset", "utf-8");
httpCon.setRequestMethod(HttpConnection.POST);
httpCon.setRequestProperty("Content-Type", "audio/amr; rate=8000");
phase = "3";
if (useFile) {
store.open(fileName, Connector.READ);
final InputStream myInputStream = store.openInputStream();
// byteCount is a running total of bytes sent and received across all calls.
WebTranslator.byteCount += (int) store.fileSize();
httpCon.setRequestProperty("Content-Length", Integer.toString((int) store.fileSize()));
final OutputStream myOutputStream = httpCon.openOutputStream();
final byte[] buffer = new byte[128];
int bytesRead = 0;
do {
bytesRead = myInputStream.read(buffer, 0, buffer.length);
if (bytesRead != -1) {
myOutputStream.write(buffer, 0, bytesRead);
}
} while (bytesRead != -1);
myOutputStream.flush();
myOutputStream.close();
myInputStream.close();
store.close();
} else {
phase = "4";
WebTranslator.byteCount += data.length;
httpCon.setRequestProperty("Content-Length", Integer.toString(data.length));
final OutputStream myOutputStream = httpCon.openOutputStream();
myOutputStream.write(data);
myOutputStream.close();
}
phase = "5";
System.out.println(httpCon.getResponseCode() + " " + httpCon.getResponseMessage());
int chr;
final InputStream myInputStream = httpCon.openInputStream();
final ByteArrayOutputStream bios = new ByteArrayOutputStream();
// Reads the reply one byte at a time until end of stream, then decodes all of it as UTF-8.
while ((chr = myInputStream.read()) >= 0) {
bios.write(chr);
}
myInputStream.close();
if (httpCon != null) {
httpCon.close();
httpCon = null;
}
phase = "6";
final byte tmp[] = bios.toByteArray();
WebTranslator.byteCount += tmp.length;
retval = StringUtils.decode(tmp, "UTF-8");
print(retval);
phase = "6";
// A reply containing "status":5 is taken to mean no speech was recognized.
if (retval.indexOf("\"status\":5") != -1) {
error = "Не удалось распознать голос";
return "";
}
// Takes the text between [{"utterance":" and the next ","confidence, e.g.
// ...[{"utterance":"hello","confidence":0.9}] gives hello. If either marker is missing, substring
// throws and the catch handles it.
final String preStr = "[{\"utterance\":\"";
final int i = retval.indexOf(preStr);
final int i2 = retval.indexOf("\",\"confidence", i + preStr.length() + 1);
retval = retval.substring(i + preStr.length(), i2);
if (retval.equals("")) {
error = "Не удалось распознать голос";
}
return retval;
} catch (Exception e) {
// Errors are sorted by their text, in this order: any containing "String" (such as a failed
// substring) gets the server-overloaded message, any containing "IOException" gets the network
// message, and others get a diagnostic with phase, partial reply and exception.
if (e.toString().indexOf("String") != -1) {
error = "Сервер временно перегружен, попробуйте позже";
} else {
if (e.toString().indexOf("IOException") != -1) {
error = "Ошибка сети. Попробуйте позже";
} else {
error = "GooleSpeech:toText1():" + phase + "/" + retval + "/" + e.toString() + "/" + error;
}
}
// A failure while closing is ignored, so the caller always receives the empty string.
try {
if (httpCon != null) {
httpCon.close();
}
} catch (Exception e1) {
}
return "";
}
}

/**
 * Same request and reply parsing as file-mode recognize, but for a file named by the caller,
 * regardless of useFile and fileName. Its error prefix is different, so failures from the two
 * methods can be told apart.
 */
public final String recognizeFile(final String fileName, final String locale) {
System.out.println(fileName + " : " + locale);
String retval = "";
HttpConnection httpCon = null;
error = "";
String phase = "";
try {
final String urlString = "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" + locale;
phase = "0";
httpCon = (HttpConnection) Connector.open(urlString);
httpCon.setRequestProperty("Accept-Charset", "utf-8");
httpCon.setRequestMethod(HttpConnection.POST);
httpCon.setRequestProperty("Content-Type", "audio/amr; rate=8000");
phase = "1";
store.open(fileName, Connector.READ);
final InputStream myInputStream = store.openInputStream();
httpCon.setRequestProperty("Content-Length", Integer.toString((int) store.fileSize()));
WebTranslator.byteCount += (int) store.fileSize();
final OutputStream myOutputStream = httpCon.openOutputStream();
final byte[] buffer = new byte[128];
int bytesRead = 0;
do {
bytesRead = myInputStream.read(buffer, 0, buffer.length);
if (bytesRead != -1) {
myOutputStream.write(buffer, 0, bytesRead);
}
} while (bytesRead != -1);
myOutputStream.flush();
myOutputStream.close();
myInputStream.close();
store.close();
phase = "2";
final InputStream myInputStream2 = httpCon.openInputStream();
final ByteArrayOutputStream bios = new ByteArrayOutputStream();
int chr;
while ((chr = myInputStream2.read()) >= 0) {
bios.write(chr);
}
myInputStream2.close();
if (httpCon != null) {
httpCon.close();
httpCon = null;
}
phase = "3";
final byte tmp[] = bios.toByteArray();
WebTranslator.byteCount += tmp.length;
retval = StringUtils.decode(tmp, "UTF-8");
print(retval);
phase = "3";
if (retval.indexOf("\"status\":5") != -1) {
error = "Не удалось распознать голос";
return "";
}
phase = "4";
final String preStr = "[{\"utterance\":\"";
final int i = retval.indexOf(preStr);
final int i2 = retval.indexOf("\",\"confidence", i + preStr.length() + 1);
retval = retval.substring(i + preStr.length(), i2);
if (retval.equals("")) {
error = "Не удалось распознать голос";
}
return retval;
} catch (Exception e) {
if (e.toString().indexOf("String") != -1) {
error = "Сервер временно перегружен, попробуйте позже";
} else {
if (e.toString().indexOf("IOException") != -1) {
error = "Ошибка сети. Попробуйте позже";
} else {
error = "GooleSpeech:toText2():" + phase + "/" + retval + "/" + e.toString() + "/" + error;
}
}
try {
if (httpCon != null) {
httpCon.close();
}
} catch (Exception e1) {
}
return "";
}
}
}

/*
 * Records microphone audio as AMR through a Player and its RecordControl, either into an in-memory
 * buffer or into a file reached through FileAccess, and sends it by HTTP POST to a Google speech
 * recognition endpoint. Call start to begin capturing, end to stop and commit, then recognize to
 * upload the take; recognizeFile uploads any named file instead. The recognized text is cut from
 * the JSON reply by string search. Failures never throw: each public method clears error, stores a
 * message there on failure, and the recognizers return an empty string.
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

public final class SpeechRecognizer {
    
    private RecordControl recordControl;
    private Player player;
    /**
     * Holds the recording when recordToFile is false; start sets it to null before capturing into
     * a file.
     */
    private ByteArrayOutputStream buffer;
    /**
     * Stream onto the recording file when recordToFile is true; end closes it together with the
     * storage.
     */
    private OutputStream out = null;
    public String fileName;
    public boolean recordToFile;
    private FileAccess storage;
    /**
     * Language prefix of the device locale, set once in the constructor; recognize and
     * recognizeFile take their own language argument instead of reading it.
     */
    private String language;
    /**
     * Empty after a successful call; otherwise a message from the last failing start, end or
     * recognize call.
     */
    public String error = "";

    /**
     * Takes the part of microedition.locale before the first hyphen and lowercases it, e.g.
     * "en-US" gives "en" and "de" stays "de".
     */
    public SpeechRecognizer() {
        buffer = null;
        fileName = "";
        recordToFile = false;
        language = "en";
        storage = FileAccessFactory.getInstance();
        String locale = System.getProperty("microedition.locale");
        if (locale.indexOf('-') == -1) {
            language = locale;
        } else {
            language = locale.substring(0, locale.indexOf('-'));
        }
        language = StringUtils.toLowerCase(language);
    }

    /**
     * Stops and commits the recording first so the RecordControl finishes writing to its stream,
     * then releases the player. The memory buffer is closed but kept, and closing a
     * ByteArrayOutputStream leaves its bytes readable, so recognize can still use them afterwards;
     * in file mode the output stream and the storage are closed so the file can be reopened for
     * reading.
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
            } else if (out != null) {
                out.close();
                storage.close();
            }
            recordControl = null;
            player = null;
        } catch (Exception e) {
            error = "GooleSpeech:end():" + e.toString();
        }
    }

    private static void print(String message) {
        System.out.println(StringUtils.formatLog(message));
    }

    /**
     * Releases any earlier capture with end and drops the previous in-memory take before creating
     * a new player, so each start begins an empty recording.
     */
    public final void start() {
        error = "";
        try {
            end();
            buffer = null;
            player = Manager.createPlayer("capture://audio?encoding=amr");
            player.realize();
            recordControl = (RecordControl) player.getControl("RecordControl");

            // In file mode an existing file of the same name is deleted and recreated, so the
            // recording never appends to old data.
            if (recordToFile) {
                storage.open(fileName, Connector.READ_WRITE);
                
                if (storage.exists()) {
                    storage.delete();
                }
                
                storage.create();
                out = storage.openOutputStream();
                recordControl.setRecordStream(out);
            } else {
                buffer = new ByteArrayOutputStream();
                recordControl.setRecordStream(buffer);
            }
            recordControl.startRecord();
            player.start();
        } catch (Exception e) {
            try {
                end();
                player = Manager.createPlayer("capture://audio");
                player.realize();
                recordControl = (RecordControl) player.getControl("RecordControl");

                if (recordToFile) {
                    storage.open(fileName, Connector.READ_WRITE);

                    if (storage.exists()) {
                        storage.delete();
                    }

                    storage.create();

                    out = storage.openOutputStream();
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
     * The language parameter, not the field, picks the recognition language in the request URL.
     * step records how far the call got and appears in the fallback error message.
     */
    public final String recognize(String language) {
        String answer = "";
        HttpConnection con = null;
        error = "";
        String step = "";
        try {
            String url = "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" +
                         language;

            byte[] data = null;

            step = "0";
            // In memory mode the take must come from a prior start; without one no request is
            // made.
            if(recordToFile==false)
            {

                if (buffer == null) {
                    error = "outputStream is null";
                    return "";
                }

                step = "1";
                data = buffer.toByteArray();
                if (data == null) {
                    error = "data is null";
                    return "";
                }
            }
            step = "2";

            con = (HttpConnection) Connector.open(url);
            con.setRequestMethod(HttpConnection.POST);
            con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
            step = "3";
            // The recording file is reopened for reading and streamed in 128-byte blocks, with
            // Content-Length taken from its size before the body is written.
            if(recordToFile)
            {
                storage.open(fileName, Connector.READ);
                InputStream fileIn = storage.openInputStream();
                // WebTranslator.byteCount counts bytes both sent and received.
                WebTranslator.byteCount += (int) storage.fileSize();
                con.setRequestProperty("Content-Length", Integer.toString((int)storage.fileSize()));
                OutputStream outputStream = con.openOutputStream();

                byte[] buffer = new byte[128];
                while (true) {
                    int bytesRead = fileIn.read(buffer, 0, buffer.length);
                    if (bytesRead != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    if (bytesRead == -1) {
                        break;
                    }
                }
                outputStream.flush();
                outputStream.close();
                fileIn.close();
                storage.close();
            }
            else
            {
                step="4";

                WebTranslator.byteCount += data.length;
                con.setRequestProperty("Content-Length", Integer.toString(data.length));
                OutputStream outputStream = con.openOutputStream();
                outputStream.write(data);
                outputStream.close();
            }

            step = "5";


            // The status line is only printed; a non-200 reply is still read and parsed.
            int respCode = con.getResponseCode();
            String respMessage = con.getResponseMessage();

            System.out.println("" + respCode + " " + respMessage);
            InputStream responseStream = con.openInputStream();
            ByteArrayOutputStream bas = new ByteArrayOutputStream();

            int n = 0;
            // Reads the reply one byte at a time until end of stream, then decodes it as UTF-8.
            while ((n = responseStream.read()) >= 0) {
                bas.write(n);
            }
            responseStream.close();
            if (con != null) {
                con.close();
                con = null;
            }
            step = "6";
            byte[] d = bas.toByteArray();
            WebTranslator.byteCount += d.length;

            answer = StringUtils.decode(d, "UTF-8");
            print(answer);
            step = "6";
            // A reply containing "status":5 is treated as no speech recognized.
            int statusIdx = answer.indexOf("\"status\":5");
            if (statusIdx != -1) {
                error = "Не удалось распознать голос";
                return "";
            }


            // Adds 15, the length of the [{"utterance":" marker, to reach the text, then cuts up
            // to the following "," before confidence; for
            // {"status":0,"hypotheses":[{"utterance":"hello","confidence":0.9}]} the result is
            // hello, and only the first hypothesis is returned.
            int utteranceIdx = answer.indexOf("[{\"utterance\":\"");
            utteranceIdx += 15;
            String utterance = answer;
            int nextQuoteIdx = answer.indexOf("\",\"confidence", utteranceIdx + 1);
            utterance = answer.substring(utteranceIdx, nextQuoteIdx);
            answer = utterance;

            if (answer.equals("")) {
                error = "Не удалось распознать голос";
            }
        } catch (Exception e) {
            if (e.toString().indexOf("String") != -1) {
                error = "Сервер временно перегружен, попробуйте позже";
            } else if (e.toString().indexOf("IOException") != -1) {
                error = "Ошибка сети. Попробуйте позже";
            } else {
                error = "GooleSpeech:toText1():" + step + "/" + answer + "/" + e.toString() + "/" + error;
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e1) {
            }
            return "";
        }
        return answer;
    }

    /**
     * Does the same upload and parsing as recognize in file mode, but for the given file, without
     * touching the recording state or printing the HTTP status; its fallback error is tagged
     * toText2.
     */
    public final String recognizeFile(String file, String language) {
        System.out.println(file + " : " + language);
        String answer = "";
        HttpConnection con = null;
        error = "";
        String step = "";
        try {
            String url =
                "http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" +
                language;
            step = "0";

            con = (HttpConnection) Connector.open(url);
            con.setRequestMethod(HttpConnection.POST);
            con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
            
            step = "1";
            
            storage.open(file, Connector.READ);
            InputStream fileIn = storage.openInputStream();
            con.setRequestProperty("Content-Length", Integer.toString((int)storage.fileSize()));
            WebTranslator.byteCount += (int) storage.fileSize();
            OutputStream outputStream = con.openOutputStream();

            byte[] buffer = new byte[128];
            while (true) {
                int bytesRead = fileIn.read(buffer, 0, buffer.length);
                if (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                if (bytesRead == -1) {
                    break;
                }
            }
            outputStream.flush();
            outputStream.close();
            fileIn.close();
            storage.close();
            step = "2";
            InputStream responseStream = con.openInputStream();
            ByteArrayOutputStream bas = new ByteArrayOutputStream();

            int n = 0;
            while ((n = responseStream.read()) >= 0) {
                bas.write(n);
            }
            responseStream.close();
            if (con != null) {
                con.close();
                con = null;
            }
            step = "3";
            byte[] d = bas.toByteArray();
            WebTranslator.byteCount += d.length;
            answer = StringUtils.decode(d, "UTF-8");
            print(answer);
            step = "3";

            int x = answer.indexOf("\"status\":5");
            if (x != -1) {
                error = "Не удалось распознать голос";
                return "";
            }
            step = "4";
            int idx = answer.indexOf("[{\"utterance\":\"");
            idx += 15;
            String sub = answer;
            x = answer.indexOf("\",\"confidence", idx + 1);
            sub = answer.substring(idx, x);
            answer = sub;
            if (answer.equals("")) {
                error = "Не удалось распознать голос";
            }
        } catch (Exception e) {
            if (e.toString().indexOf("String") != -1) {
                error = "Сервер временно перегружен, попробуйте позже";
            } else if (e.toString().indexOf("IOException") != -1) {
                error = "Ошибка сети. Попробуйте позже";
            } else {
                error =
                    "GooleSpeech:toText2():" + step + "/" + answer + "/" + e.toString() + "/" +
                    error;
            }
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e1) {
            }
            return "";
        }
        return answer;
    }
}

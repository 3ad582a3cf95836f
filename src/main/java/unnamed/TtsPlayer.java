/*
 * Fetches spoken MP3 audio for a text from a remote text-to-speech service over HTTP, joins the
 * pieces in audioBuffer, and plays them through one MIDP Player. It also offers small helpers that
 * keep one UTF-8 string per record store. synthesize splits the text and calls downloadSpeech for
 * each piece; startPlayback then turns the buffer into a player, and playerUpdate releases that
 * player through stopPlayback when playback ends or stops. Download and playback errors are caught
 * inside these methods and reported by writing a user-facing message into status rather than
 * thrown.
 */
package unnamed;

import com.hello.HelloWorld;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

//************ PlayerListener *************

public final class TtsPlayer implements PlayerListener {

    /**
     * Set by the constructor to the most recently built object.
     */
    public static TtsPlayer instance = null;
    /**
     * User-facing message for the last failure; cleared by stopPlayback and by every player event.
     */
    public String status = "";
    public int mode = 1;
    /**
     * Holds the joined MP3 bytes of the last synthesize call; it becomes null when that call
     * fails, and startPlayback then reports a failure through status.
     */
    public ByteArrayOutputStream audioBuffer = null;
    /**
     * The one live player; startPlayback replaces it only after stopPlayback has closed the
     * previous one.
     */
    private Player player = null;

    private int counter = 0;

    //***************************************************************************************
    // Инициализация
    //***************************************************************************************
    public TtsPlayer() {
        instance = this;
        counter = 0;

        // Field initializers run before this body, so mode is still 1 here and logging starts off.
        if (0 == mode)
        {
            Translator.logEnabled = true;
        }
        else
        {
            Translator.logEnabled = false;
        }

        // nextInt(2) yields 0 or 1 with equal odds, so about half of the instances log; Math.abs
        // changes nothing for these values.
        if (!Translator.logEnabled)//если логи выключены, включаем их случайным образом
        {
            Random randomGenerator = new Random();
            int i = randomGenerator.nextInt(2);
            i = Math.abs(i);
            System.out.println("*******i=" + i);
            if (i == 0)
            {
                Translator.logEnabled = true;
            }
        }
    }

    //***************************************************************************************
    // константы и методы
    //***************************************************************************************

    public static boolean hasHashedRecord(String name) {
        boolean result = false;
        RecordStore r = null;
        try {
            // Looks up a store named by the decimal hash of the given name, for example "a"
            // becomes "97"; the result is true only if that store exists and record 1 can be read.
            name = "" + name.hashCode();
            r = RecordStore.openRecordStore(name, false);
            r.getRecord(1);
            r.closeRecordStore();
            result = true;
        } catch (Exception exc) {
        }
        return result;
    }

    public static boolean hasRecord(String name) {
        boolean result = false;
        RecordStore r = null;
        try {
            // Opened without create, so a missing store throws and the result stays false; a store
            // whose record 1 is gone also yields false.
            r = RecordStore.openRecordStore(name, false);
            r.getRecord(1);
            r.closeRecordStore();
            result = true;
        } catch (Exception exc) {
        }
        return result;
    }

    public static void deleteRecord(String name) {
        RecordStore r = null;
        try {
            // Opening with create makes a missing store exist before it is closed and deleted, so
            // the call ends with no store of that name either way; errors are ignored.
            r = RecordStore.openRecordStore(name, true);
            r.closeRecordStore();
            r.deleteRecordStore(name);
        } catch (Exception exc) {
        }
    }

    // загрузка озвученной фразы (mp3) через translate_tts
    public final byte[] downloadSpeech(String text, String language) {
        byte[] res = null;
        HttpConnection hc = null;
        InputStream ip = null;
        try {
            // The body is copied in chunks of this many bytes.
            int GSP_BUF_SIZE = 128;
            // The character count grows before the request is sent, so it counts failed downloads
            // too.
            Translator.charsTranslated += text.length();
            // The text is URL-encoded after trimming, and the language code goes both into tl and
            // into the Accept-Language header.
            String url = "http://translate.google.com/translate_tts?q=" + Translator.urlEncode(text.trim()) + "&ie=UTF-8&total=1&textlength=" + text.length() + "&tl=" + language;
            System.out.println(url);
            hc = (HttpConnection) Connector.open(url);
            hc.setRequestProperty("User-Agent", "Opera 9/0");
            hc.setRequestProperty("Accept-Language", language);
            hc.setRequestProperty("Accept-Charset", "utf-8");
            hc.setRequestProperty("Host", "translate.google.com");
            hc.setRequestMethod(HttpConnection.GET);

            Translator.logMessage("getmp3: " + hc.getResponseCode() + " " + hc.getResponseMessage());
            // Any status other than 200 sets a message and returns null; the finally block still
            // closes the connection.
            if (hc.getResponseCode() != HttpConnection.HTTP_OK) {
                status = "Озвучивание недоступно";
                return null;
            }
            ip = hc.openInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch = 0;
            byte[] dest = new byte[GSP_BUF_SIZE];
            // Reads until read returns -1; a read of 0 bytes just loops again.
            do {
                ch = ip.read(dest, 0, GSP_BUF_SIZE);
                if (ch != -1) {
                    bos.write(dest, 0, ch);
                }
            } while (ch != -1);
            res = bos.toByteArray();
            // An empty body returns null without adding to bytesReceived.
            if (res == null || res.length == 0) {
                return null;
            }
            Translator.bytesReceived += res.length;
            ip.close();
            ip = null;
            hc.close();
            hc = null;
        } catch (Exception e) {
            // Starts from the class name and exception text, then each matching substring test
            // overwrites status, so when several match, the last one in this list decides the
            // message.
            status = this.getClass().getName() + ":" + e.toString();
            if (e.toString().indexOf("NullPointer") != -1) {
                status = "Не удалось получить аудио";
            }
            if (e.toString().indexOf("String") != -1) {
                status = "Сервер временно перегружен, попробуйте позже";
            }
            if (e.toString().indexOf("IOException") != -1) {
                status = "Ошибка сети. Попробуйте позже";
            }
            if (e.toString().indexOf("SecurityException") != -1) {
                status = "Ошибка доступа пользователем";
            }
            if (e.toString().indexOf("User refused permission") != -1) {
                status = "Пользователь отказался от разрешения";
            }
            if (e.toString().indexOf("Sounds not allowed") != -1) {
                status = "В телефоне отключены звуки";
            }
            if (e.toString().indexOf("IOException") != -1) {
                status = "Ошибка ввода/вывода";
            }
            if (e.toString().indexOf("Permission Denied") != -1) {
                status = "Доступ запрещен";
            }
            e.printStackTrace();
            return null;
        } finally {
            // a reply that is not used is closed here
            try {
                if (ip != null) ip.close();
                if (hc != null) hc.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    public static String readRecord(String recordName) {
        // Returns the UTF-8 text of record 1, or an empty string if the store is missing,
        // unreadable or not decodable.
        String result = "";
        try {
            RecordStore r = RecordStore.openRecordStore(recordName, false);
            byte[] b = r.getRecord(1);
            if (r != null) {
                r.closeRecordStore();
            }
            result = new String(b, "UTF-8");
        } catch (Exception error) {
        }
        return result;
    }

    //##########################################################################
    //Остановка
    //##########################################################################
    public final synchronized void stopPlayback() {
        // Which HelloWorld class is used depends on whether DisplayManager.midlet is null.
        status = "";
        try {
            // Voice recording is stopped first, then the player held by the chosen HelloWorld
            // object, then this object's own player.
            if (VoiceRecorder.instance != null) VoiceRecorder.instance.stopRecording();//останавливаем захват голоса
            if (DisplayManager.midlet == null)
            {
                if (HelloWorld.hw != null) HelloWorld.hw.fb.releasePlayer();
            }
            else
            {
                com.fenlabex.HelloWorld.hw.fb.stopPlayer();
            }
            if (player != null) {
                // stop, deallocate and close take the player back through its lifecycle; clearing
                // the field afterwards means later events from it no longer match this.player in
                // playerUpdate.
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception exc) {
            // A failure is only printed; status was already cleared above.
            exc.printStackTrace();
        }
    }

    public final synchronized void startPlayback() {
        try {
            // Keeps at most one player alive at a time. A stop from another thread (synchronized
            // too) waits until this start is done, rather than closing the player half-made.
            stopPlayback();
            Translator.logMessage("baos.size() " + audioBuffer.size());
            // An empty buffer, for example after every piece failed to download, sets a message
            // and plays nothing.
            if (audioBuffer == null || audioBuffer.size() <= 0)//если не удалось получить аудио поток
            {
                status = "Не удалось запустить аудио";
                return;
            }
            // toByteArray hands the player a copy, so a later synthesize does not alter audio that
            // is already loaded.
            player = Manager.createPlayer(new ByteArrayInputStream(audioBuffer.toByteArray()), "audio/mpeg");
            // realize then prefetch acquire the player's resources before start; the listener is
            // attached before start so the end-of-media event reaches playerUpdate.
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
            player.start();
            VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
            // Level 100 is the top of the VolumeControl range of 0 to 100.
            vc.setLevel(100);
        } catch (Exception e) {
            e.printStackTrace();
            status = "Не удалось запустить аудио";
            // The generic message is replaced at once by the class name and exception text, and
            // then by the last matching substring test below.
            status = this.getClass().getName() + ":" + e.toString();
            if (e.toString().indexOf("NullPointer") != -1) {
                status = "Не удалось получить аудио";
            }
            if (e.toString().indexOf("String") != -1) {
                status = "Сервер временно перегружен, попробуйте позже";
            }
            if (e.toString().indexOf("IOException") != -1) {
                status = "Ошибка сети. Попробуйте позже";
            }
            if (e.toString().indexOf("SecurityException") != -1) {
                status = "Ошибка доступа пользователем";
            }
            if (e.toString().indexOf("User refused permission") != -1) {
                status = "Пользователь отказался от разрешения";
            }
            if (e.toString().indexOf("Sounds not allowed") != -1) {
                status = "В телефоне отключены звуки";
            }
            if (e.toString().indexOf("IOException") != -1) {
                status = "Ошибка ввода/вывода";
            }
            if (e.toString().indexOf("Permission Denied") != -1) {
                status = "Доступ запрещен";
            }
        }
    }

    //####################################################################################################################################################
//Обработчик
    //####################################################################################################################################################
    public final void playerUpdate(Player player, String eventType, Object eventData) {
        // Every event, not only the ones handled below, clears status.
        status = "";
        // End of media or any stop of the current player releases it through stopPlayback, which
        // also clears status (a replaced player's late stop must not release its successor).
        if (player == this.player && (eventType.equalsIgnoreCase(PlayerListener.END_OF_MEDIA.toLowerCase()) || eventType.equalsIgnoreCase(PlayerListener.STOPPED) || eventType.equalsIgnoreCase("stoppedAtTime"))) {
            stopPlayback();
        }
    }

    public final void writeRecord(String recordName, String value) {
        // Deleting the store first makes the new value the only record, and in a fresh store the
        // first record id is 1, which readRecord and hasRecord read back.
        deleteRecord(recordName);
        RecordStore r = null;
        try {
            // Errors, including a null value, are swallowed, leaving no store when the delete
            // succeeded.
            byte[] b = value.getBytes("UTF-8");
            r = RecordStore.openRecordStore(recordName, true);
            r.addRecord(b, 0, b.length);
            if (r != null) {
                r.closeRecordStore();
            }//if
        } catch (Exception e) {
        }
    }

    public final void synthesize(String text, String code) {
        try {
            // Each request carries at most 100 characters; longer text is cut at spaces into
            // pieces downloaded in order.
            int iMaxGoogleRequestLen = 100;//макимальная длина запроса к гуглу
            audioBuffer = null;
            audioBuffer = new ByteArrayOutputStream();
            if (text.length() > iMaxGoogleRequestLen)//если длина слова больше вохможной для запроса к гуглу и
            {
                //Разбиваем фразу на несколько слов и получаем звуковой поток
                while (text.length() > iMaxGoogleRequestLen)
                {
                    // Cuts at the last space at or before index 100, and that space is dropped from
                    // the remainder. If there is no such space, lastIndexOf gives -1, substring
                    // throws, and audioBuffer ends up null.
                    String substr = text.substring(0, text.lastIndexOf(' ', iMaxGoogleRequestLen));
                    // The remainder starts after the space: for 150 characters with the last
                    // suitable space at index 95, the first piece has 95 characters and the
                    // remainder 54, so the loop exits and the remainder is downloaded below.
                    text = text.substring(substr.length() + 1, text.length());//обрезаем строку
                    // A piece that fails to download is skipped, so the joined audio can lack a
                    // part while the rest still plays.
                    byte[] audiobyte = downloadSpeech(substr, code);
                    if (audiobyte != null) {
                        audioBuffer.write(audiobyte);
                    }
                }
                //остаток тоже получаем
                byte[] audiobyte = downloadSpeech(text, code);
                if (audiobyte != null) {
                    audioBuffer.write(audiobyte);
                }
            }
            else
            {
                byte[] audiobyte = downloadSpeech(text, code);
                if (audiobyte != null) {
                    audioBuffer.write(audiobyte);
                }
            }
        } catch (Exception exc) {
            // Any failure discards all audio gathered so far.
            audioBuffer = null;
        }
    }
}

/*
 * Speaks text aloud by splitting it into sentences, downloading one MP3 per sentence over HTTP and
 * playing the clips in order. speak() fills segments and audioChunks on the calling thread and
 * clears loading when it is done. play() waits for that flag and then starts a thread that plays
 * the chunk at index. playerUpdate, registered as each Player's listener, moves on to the next
 * chunk after a pause when a clip ends. The static helpers keep one UTF-8 string as the first
 * record of a named RecordStore, or read it back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class AudioPlayer
implements Runnable,
PlayerListener
{
    /**
     * segments and audioChunks are parallel arrays: chunk i holds the MP3 bytes for sentence i, or
     * null if its download failed, and index is the chunk now playing.
     */
    private String[] segments = null;
    public byte[][] audioChunks;
    private int index;
    /**
     * Starts true, so a play() call made before any speak() waits until one finishes; playerUpdate
     * ignores player events while it is true.
     */
    public boolean loading = true;
    private Player player;
    private String text = "";
    /**
     * Pause between two sentences, set to 1000 ms by the constructor.
     */
    private long delayMs;
    private Thread playThread;
    
    public AudioPlayer()
    {
        this.index = 0;
        this.delayMs = 1000L;
    }
    
    public static boolean recordStoreExists(String name) {
        // Opening with createIfNecessary false throws when no store of that name exists, and the
        // catch turns that into false.
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            if (rs == null) {
                return false;
            }
            rs.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public static void deleteStore(String name) {
        try {
            // Opening with create set to true first means deleteRecordStore always finds a store,
            // and it is closed first because an open store cannot be deleted; any failure is
            // swallowed.
            RecordStore.openRecordStore(name, true).closeRecordStore();
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ignored) {}
    }
    
    private static byte[] fetchSpeech(final String text, final String lang) {
        // step records how far the download got, for the error log
        int step = 0;
        String url = text;
        HttpConnection httpConn = null;
        try {
            // The length is added to WebTranslator.charCount before the request, so failed
            // requests are counted too.
            WebTranslator.charCount += text.length();
            url = "http://translate.google.com/translate_tts?q=" + WebTranslator.urlEncode(text);
            url = url + "&tl=" + lang;
            System.out.println(url);
            step = 1;
            httpConn = (HttpConnection)Connector.open(url);
            httpConn.setRequestProperty("User-Agent", "Opera 9/0");
            httpConn.setRequestProperty("Accept-Charset", "utf-8");
            httpConn.setRequestProperty("Host", "translate.google.com");
            httpConn.setRequestMethod(HttpConnection.GET);
            System.out.println(httpConn.getResponseCode() + " " + httpConn.getResponseMessage());
            final InputStream in = httpConn.openInputStream();
            step = 2;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] buf = new byte[128];
            // Reads in 128-byte blocks until read returns -1; the response code is only printed,
            // never checked, so whatever body arrives becomes the returned array.
            while (true) {
                int n;
                if ((n = in.read(buf, 0, buf.length)) != -1) {
                    baos.write(buf, 0, n);
                }
                if (n == -1) {
                    break;
                }
            }
            final byte[] audio = baos.toByteArray();
            WebTranslator.byteCount += audio.length;
            step = 3;
            in.close();
            httpConn.close();
            httpConn.close();
            step = 4;
            return audio;
        }
        catch (Exception ex) {
            // On any failure the message, the step reached and the URL go to WebTranslator.add,
            // and null is returned, which leaves that sentence's chunk null in speak.
            WebTranslator.add("getmp3 " + ex.toString() + " ||||||||||| " + step + "||||||||"
                + url);
            try {
                if (httpConn != null) {
                    httpConn.close();
                }
            }
            catch (Exception ignored) {}
            return null;
        }
    }
    
    public static String readStore(final String name) {
        String out = "";
        try {
            // Only record 1 is read, which is the single record saveText writes; a missing store
            // or record leaves the empty string.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            final byte[] data = rs.getRecord(1);
            if (rs != null) {
                rs.closeRecordStore();
            }
            out = new String(data, "UTF-8");
        }
        catch (Exception ignored) {}
        return out;
    }
    
    public final void play() {
        // wait until speak() has downloaded all segments
        while (this.loading) {
            try {
                Thread.sleep(1000L);
            }
            catch (Exception ignored) {}
        }
        this.playThread = new Thread(this);
        this.playThread.start();
    }
    
    public final void playerUpdate(final Player p, final String event, final Object data) {
        if (this.loading) {
            return;
        }
        // "stoppedAtTime" is the value of the STOPPED_AT_TIME event. With three sentences: chunk 0
        // ends, a 1000 ms pause follows, chunk 1 plays, and so on; when chunk 2 ends the else
        // branch runs.
        if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED) || event.equals("stoppedAtTime")) {
            if (this.index < this.segments.length - 1) {
                try {
                    // The pause happens inside the listener callback, before the next Player is
                    // created.
                    Thread.sleep(this.delayMs);
                }
                catch (Exception ignored) {}
                ++this.index;
                this.playAudio(this.audioChunks[this.index]);
            }
            else {
                // After the last sentence index goes back to 0 and the player is released, so a
                // later play() starts again from the first chunk.
                this.index = 0;
                this.player.close();
                this.player = null;
                this.loading = false;
            }
        }
    }
    
    public final void run() {
        // Runs on the thread that play() starts, beginning at index, which speak() leaves at 0.
        this.playAudio(this.audioChunks[this.index]);
    }
    
    public static void saveText(final String name, final String content) {
        // Deleting and then creating gives a fresh store whose first record ID is 1, the one
        // readStore reads.
        deleteStore(name);
        try {
            final byte[] data = content.getBytes("UTF-8");
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(data, 0, data.length);
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }
    
    private void playAudio(final byte[] audio) {
        final String type = "audio/mpeg";
        try {
            // Only one Player is kept at a time; the previous sentence's player is closed before
            // the next one is created.
            if (this.player != null) {
                this.player.close();
            }
            this.player = Manager.createPlayer(new ByteArrayInputStream(audio), type);
            this.player.realize();
            this.player.prefetch();
            // The listener is added before start, so this clip's end event reaches playerUpdate,
            // which starts the next clip.
            this.player.addPlayerListener(this);
            final Control[] controls = this.player.getControls();
            int i = 0;
            // Every VolumeControl the player reports is set to 100, the top of its 0 to 100 range.
            while (i < controls.length) {
                if (controls[i] instanceof VolumeControl) {
                    ((VolumeControl)controls[i]).setLevel(100);
                }
                ++i;
            }
            this.player.start();
        }
        catch (Exception ex) {
            // A null chunk from a failed download also ends up here, because the
            // ByteArrayInputStream constructor throws on null.
            WebTranslator.add("player " + ex.toString());
            // a segment that cannot play counts as ended, so the next one still plays
            if (this.index < this.segments.length - 1) {
                this.playerUpdate(this.player, PlayerListener.END_OF_MEDIA, null);
            }
        }
    }
    
    public final void speak(final String sourceText, final String targetLang) {
        this.text = sourceText;
        // loading stays true for the whole download, so a play() call on another thread keeps
        // waiting; the downloads run one after another and block the caller until all are done.
        this.loading = true;
        this.segments = null;
        try {
            // one speech request per sentence
            this.segments = StringUtils.split(this.text, ".");
            this.audioChunks = new byte[this.segments.length][];
            int i = 0;
            while (i < this.segments.length) {
                // Each segment is trimmed before it is sent.
                this.audioChunks[i] = fetchSpeech(this.segments[i].trim(), targetLang);
                ++i;
            }
            this.index = 0;
            this.loading = false;
        }
        catch (Exception ex) {
            WebTranslator.add("voice " + ex.toString());
        }
    }
}

/*
 * Stand-in for a device API: the JSR-135 players that Manager makes in place of a phone's.
 *   CAMERA      shows nothing in the viewfinder; getSnapshot returns the bytes of the picture file.
 *   MICROPHONE  commit writes the AMR file to the record stream.
 *   AUDIO       plays through Java Sound (MP3 with mp3spi on the class path). With no sound card
 *               the samples go to a null output at the same pace, so the player starts and ends.
 *   VIDEO       a .3gp: shows nothing and plays no sound for the duration in its movie header.
 * Events reach the listeners in order on a thread of their own, as on a phone.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays, records and takes snapshots according to kind. AUDIO is decoded to 16-bit PCM in realize,
 * and a playback thread writes it to a sound line or, with no line, sleeps at the same pace. VIDEO
 * only advances its clock in 20 ms steps up to the mvhd duration. Each stop or close bumps
 * generation, so a stale playback thread ends without posting END_OF_MEDIA.
 */
final class StandInPlayer implements Player, VideoControl, RecordControl, VolumeControl {
	static final int CAMERA = 0;
	static final int MICROPHONE = 1;
	static final int AUDIO = 2;
	static final int VIDEO = 3;

	private final int kind;
	private final String file;
	private final byte[] data;
	private final String type;
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private final Vector listeners = new Vector();
	private final Vector events = new Vector();
	private final Object playing = new Object();
	private int generation;
	private AudioInputStream pcm;
	private long playedBytes;
	private long mediaTime;
	private int level = 100;
	private boolean muted;
	private OutputStream recordStream;

	StandInPlayer(int kind, String file, byte[] data, String type) {
		this.kind = kind;
		this.file = file;
		this.data = data;
		this.type = type;
	}

	public synchronized void realize() throws MediaException {
		if (state == CLOSED)
			throw new IllegalStateException("closed");
		if (state != UNREALIZED)
			return;
		if (kind == AUDIO) {
			try {
				AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
				AudioFormat f = in.getFormat();
				pcm = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in);
				Object us = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data)).properties().get("duration");
				if (us instanceof Long)
					duration = ((Long) us).longValue();
			} catch (Exception e) {
				throw new MediaException("Cannot play " + type + ": " + e);
			}
		} else if (kind == VIDEO) {
			duration = movieDuration(data);
		}
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED)
			return;
		state = STARTED;
		post(PlayerListener.STARTED, new Long(mediaTime));
		if (kind == AUDIO || kind == VIDEO) {
			final int run = generation;
			new Thread() {
				public void run() {
					playback(run);
				}
			}.start();
		}
	}

	public synchronized void stop() {
		if (state == CLOSED)
			throw new IllegalStateException("closed");
		if (state != STARTED)
			return;
		state = PREFETCHED;
		generation++;
		post(PlayerListener.STOPPED, new Long(mediaTime));
	}

	public synchronized void deallocate() {
		if (state == STARTED)
			stop();
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public synchronized void close() {
		if (state == CLOSED)
			return;
		state = CLOSED;
		generation++;
		post(PlayerListener.CLOSED, null);
	}

	private void playback(int run) {
		synchronized (playing) {
			try {
				if (kind == AUDIO)
					play(run);
				else
					while (mediaTime < duration && isRunning(run)) {
						Thread.sleep(20);
						mediaTime += 20000;
					}
			} catch (Exception e) {
				synchronized (this) {
					if (state == STARTED)
						state = PREFETCHED;
				}
				post(PlayerListener.ERROR, e.toString());
				return;
			}
			synchronized (this) {
				if (state != STARTED || generation != run)
					return;
				state = PREFETCHED;
			}
			post(PlayerListener.END_OF_MEDIA, new Long(mediaTime));
		}
	}

	private void play(int run) throws Exception {
		AudioFormat format = pcm.getFormat();
		SourceDataLine line = null;
		try {
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
		} catch (Exception noSoundCard) {
			line = null;
		}
		long bytesPerSecond = (long) (format.getFrameRate() * format.getFrameSize());
		long begin = System.currentTimeMillis() - playedBytes * 1000 / bytesPerSecond;
		byte[] buffer = new byte[4096];
		int n;
		while (isRunning(run) && (n = pcm.read(buffer, 0, buffer.length)) > 0) {
			playedBytes += n;
			mediaTime = playedBytes * 1000000 / bytesPerSecond;
			if (line != null) {
				// Only mute and level 0 change the output, to silence. Other levels are stored but
				// do not scale the samples, unlike a JSR-135 VolumeControl.
				if (muted || level == 0)
					java.util.Arrays.fill(buffer, (byte) 0);
				line.write(buffer, 0, n);
			} else {
				long wait = begin + mediaTime / 1000 - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
			}
		}
		if (line != null) {
			if (isRunning(run))
				line.drain();
			line.close();
		}
	}

	private synchronized boolean isRunning(int run) {
		return state == STARTED && generation == run;
	}

	/** The duration in the "mvhd" box of a 3GP/MP4 file, in microseconds. */
	private static long movieDuration(byte[] d) {
		for (int i = 4; i + 32 < d.length; i++) {
			if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
				int at = d[i + 4] == 1 ? i + 24 : i + 16;
				long scale = number(d, at, 4);
				long length = d[i + 4] == 1 ? number(d, at + 4, 8) : number(d, at + 4, 4);
				return scale > 0 ? length * 1000000 / scale : TIME_UNKNOWN;
			}
		}
		return TIME_UNKNOWN;
	}

	private static long number(byte[] d, int at, int size) {
		long v = 0;
		for (int i = 0; i < size; i++)
			v = (v << 8) | (d[at + i] & 0xFF);
		return v;
	}

	/** Delivers events in order on one thread while any are queued. */
	private void post(String event, Object eventData) {
		synchronized (events) {
			events.addElement(new Object[] { event, eventData });
			if (events.size() > 1)
				return;
		}
		new Thread() {
			public void run() {
				Object[] e;
				synchronized (events) {
					e = (Object[]) events.elementAt(0);
				}
				while (true) {
					Object[] targets;
					synchronized (listeners) {
						targets = new Object[listeners.size()];
						listeners.copyInto(targets);
					}
					for (int i = 0; i < targets.length; i++) {
						try {
							((PlayerListener) targets[i]).playerUpdate(StandInPlayer.this, (String) e[0], e[1]);
						} catch (RuntimeException ex) {
							ex.printStackTrace();
						}
					}
					synchronized (events) {
						events.removeElementAt(0);
						if (events.isEmpty())
							return;
						e = (Object[]) events.elementAt(0);
					}
				}
			}
		}.start();
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("Not supported");
	}

	public long getMediaTime() {
		return kind == AUDIO || kind == VIDEO ? mediaTime : TIME_UNKNOWN;
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return type;
	}

	/**
	 * The count is ignored, so media plays once. In JSR-135 the media plays that many times, and
	 * -1 loops until stopped.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		if (listener != null)
			listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		Vector v = new Vector();
		String[] names = { "VideoControl", "RecordControl", "VolumeControl" };
		for (int i = 0; i < names.length; i++)
			if (getControl(names[i]) != null)
				v.addElement(this);
		Control[] controls = new Control[v.size()];
		v.copyInto(controls);
		return controls;
	}

	public Control getControl(String name) {
		String control = name.substring(name.lastIndexOf('.') + 1);
		if (control.equals("VideoControl") && (kind == CAMERA || kind == VIDEO))
			return this;
		if (control.equals("RecordControl") && kind == MICROPHONE)
			return this;
		if (control.equals("VolumeControl") && (kind == AUDIO || kind == VIDEO))
			return this;
		return null;
	}

	// VideoControl: the stand-in shows no picture.

	public Object initDisplayMode(int mode, Object arg) {
		// Returns null for every mode. JSR-135 returns null only for USE_DIRECT_VIDEO and a GUI
		// object for USE_GUI_PRIMITIVE.
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setDisplayFullScreen(boolean fullScreen) {
	}

	public void setVisible(boolean visible) {
	}

	public int getSourceWidth() {
		return pictureSize(true);
	}

	public int getSourceHeight() {
		return pictureSize(false);
	}

	private int pictureSize(boolean width) {
		try {
			java.awt.image.BufferedImage picture = kind == CAMERA ? ImageIO.read(new File(file)) : null;
			return picture == null ? 0 : width ? picture.getWidth() : picture.getHeight();
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * imageType is ignored: the file's bytes come back in their own encoding, where JSR-135
	 * encodes the snapshot as asked.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		if (kind != CAMERA || state == CLOSED)
			throw new MediaException("No camera");
		try {
			InputStream in = new FileInputStream(file);
			try {
				return Manager.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	// RecordControl

	public void setRecordStream(OutputStream stream) {
		recordStream = stream;
	}

	public void startRecord() {
	}

	public void stopRecord() {
	}

	/**
	 * Copies the whole file whether or not startRecord ran, unlike JSR-135, which commits only
	 * what was captured between startRecord and stopRecord.
	 */
	public void commit() throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			recordStream.write(Manager.readAll(in));
			recordStream.flush();
		} finally {
			in.close();
		}
	}

	// VolumeControl

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		return level;
	}

	public int getLevel() {
		return level;
	}
}

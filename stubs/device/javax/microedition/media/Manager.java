/*
 * Stand-in for a device API: JSR-135's Manager in place of MicroEmulator 2.0.4's, which creates
 * no player from a locator. It is compiled into target/classes, ahead of microemu-midp on the
 * class path. Players (see StandInPlayer):
 *   capture://video, capture://image  a camera whose snapshot is the picture file named by the
 *                                     system property standin.camera.file
 *   capture://audio                   a microphone that records the AMR file named by the
 *                                     system property standin.microphone.file
 *   file://....mp3, file://....3gp    the app's saved speech and its videos
 *   createPlayer(InputStream, type)   audio that Java Sound reads (MP3 with mp3spi)
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		String name = locator.toLowerCase();
		if (name.startsWith("capture://video") || name.startsWith("capture://image")) {
			return new StandInPlayer(StandInPlayer.CAMERA, deviceFile("standin.camera.file"), null, "image/png");
		}
		if (name.startsWith("capture://audio")) {
			return new StandInPlayer(StandInPlayer.MICROPHONE, deviceFile("standin.microphone.file"), null, "audio/amr");
		}
		if (name.startsWith("file://") && (name.endsWith(".mp3") || name.endsWith(".3gp"))) {
			// phones also take "file://c/..." for "file:///c/..."
			String url = locator.charAt(7) == '/' ? locator : "file:///" + locator.substring(7);
			FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
			try {
				InputStream in = file.openInputStream();
				byte[] data = readAll(in);
				in.close();
				return name.endsWith(".mp3") ? new StandInPlayer(StandInPlayer.AUDIO, null, data, "audio/mpeg")
						: new StandInPlayer(StandInPlayer.VIDEO, null, data, "video/3gpp");
			} finally {
				file.close();
			}
		}
		throw new MediaException("Cannot create a player for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return new StandInPlayer(StandInPlayer.AUDIO, null, readAll(stream), type);
	}

	private static String deviceFile(String property) throws MediaException {
		String path = System.getProperty(property);
		if (path == null || path.length() == 0) {
			throw new MediaException("No capture device: " + property + " is not set");
		}
		return path;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

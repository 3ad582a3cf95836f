/*
 * Stand-in for a device API: JSR-135's RecordControl, which MicroEmulator 2.0.4 lacks. Only the
 * members the app calls. The microphone of javax.microedition.media.Manager implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
	void setRecordStream(OutputStream stream);

	void startRecord();

	void stopRecord();

	void commit() throws IOException;
}

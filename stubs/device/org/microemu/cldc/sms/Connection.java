/*
 * Stand-in for a phone's SMS sending (JSR-120 sms://), which MicroEmulator 2.0.4 lacks; its
 * Connector finds this class by the scheme. Each sent text message is appended to the file named
 * by the system property stub.sms.file as one UTF-8 line: the address, a tab, then the text. A
 * message with no number after sms:// is refused with IllegalArgumentException, as a phone does,
 * and nothing is written.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		Message message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException {
		if (message.getAddress() == null || message.getAddress().length() <= "sms://".length()) {
			throw new IllegalArgumentException("no number in " + message.getAddress());
		}
		String outbox = System.getProperty("stub.sms.file");
		if (outbox == null) {
			throw new IOException("no SMS outbox: set -Dstub.sms.file=FILE");
		}
		OutputStream os = new FileOutputStream(outbox, true);
		try {
			os.write((message.getAddress() + "\t" + ((TextMessage) message).getPayloadText() + "\n").getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}

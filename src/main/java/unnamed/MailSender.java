package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * SMTP client over socket://. connect() greets the server and logs in with AUTH LOGIN, send()
 * hands over one message, disconnect() says QUIT. A reply with another code than the expected
 * one throws an IOException holding the server's line.
 */
public final class MailSender {
	private StreamConnection connection;
	private InputStream in;
	private OutputStream out;

	/**
	 * Quoted-printable form of the UTF-8 bytes of text. With header set, one or more RFC 2047
	 * encoded words "=?UTF-8?Q?...?=" for a header value (space as '_'); otherwise a body whose
	 * line breaks become CRLF and whose lines are cut by soft breaks at 76 characters.
	 */
	public static String encode(String text, boolean header) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		if (header) {
			sb.append("=?UTF-8?Q?");
			int word = 0;
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				// An encoded word stays within 75 characters and holds whole characters only.
				if (word >= 50 && (b & 0xc0) != 0x80) {
					sb.append("?= =?UTF-8?Q?");
					word = 0;
				}
				String piece;
				if (b == ' ') {
					piece = "_";
				} else if (b > 32 && b < 127 && b != '=' && b != '?' && b != '_') {
					piece = String.valueOf((char) b);
				} else {
					piece = hex(b);
				}
				sb.append(piece);
				word += piece.length();
			}
			return sb.append("?=").toString();
		}
		int lineLength = 0;
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if (b == '\r' || b == '\n') {
				if (b == '\r' && i + 1 < bytes.length && bytes[i + 1] == '\n') {
					i++;
				}
				sb.append("\r\n");
				lineLength = 0;
				continue;
			}
			// Spaces and tabs are kept except at the end of a line.
			boolean lineEnd = i + 1 == bytes.length || bytes[i + 1] == '\r' || bytes[i + 1] == '\n';
			String piece;
			if ((b > 32 && b < 127 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd)) {
				piece = String.valueOf((char) b);
			} else {
				piece = hex(b);
			}
			if (lineLength + piece.length() > 75) {
				sb.append("=\r\n");
				lineLength = 0;
			}
			sb.append(piece);
			lineLength += piece.length();
		}
		return sb.toString();
	}

	private static String hex(int b) {
		String digits = "0123456789ABCDEF";
		return "=" + digits.charAt(b >> 4) + digits.charAt(b & 15);
	}

	public final void connect(String host, int port, String user, String password) throws IOException {
		connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
		in = connection.openInputStream();
		out = connection.openOutputStream();
		reply(220);
		command("EHLO localhost", 250);
		command("AUTH LOGIN", 334);
		command(OcrTask.encode(user.getBytes("UTF-8")), 334);
		command(OcrTask.encode(password.getBytes("UTF-8")), 235);
	}

	/**
	 * Sends the message to every To, CC and Bcc address, each header value split at its commas.
	 */
	public final void send(MailHeaders headers) throws IOException {
		MailRecipients envelope = new MailRecipients(headers, false);
		command("MAIL FROM:<" + MailHeaders.extractAddress(envelope.getFrom()) + ">", 250);
		for (int i = 0; i < envelope.getRecipientCount(); i++) {
			String[] to = MailHeaders.split(envelope.getRecipient(i), ',');
			for (int j = 0; j < to.length; j++) {
				command("RCPT TO:<" + MailHeaders.extractAddress(to[j]) + ">", 250);
			}
		}
		command("DATA", 354);
		// A stored line may hold line breaks of its own; each piece goes out as one CRLF line,
		// and a piece that starts with '.' gets a second one.
		Vector lines = headers.getLines();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int start = 0;
			do {
				int end = line.indexOf('\n', start);
				String piece = end == -1 ? line.substring(start) : line.substring(start, end);
				if (piece.endsWith("\r")) {
					piece = piece.substring(0, piece.length() - 1);
				}
				if (piece.startsWith(".")) {
					data.append('.');
				}
				data.append(piece).append("\r\n");
				start = end == -1 ? line.length() + 1 : end + 1;
			} while (start < line.length());
		}
		data.append(".\r\n");
		out.write(data.toString().getBytes("UTF-8"));
		out.flush();
		reply(250);
	}

	public final void disconnect() throws IOException {
		try {
			command("QUIT", 221);
		} finally {
			in.close();
			out.close();
			connection.close();
		}
	}

	private void command(String line, int expected) throws IOException {
		out.write((line + "\r\n").getBytes("UTF-8"));
		out.flush();
		reply(expected);
	}

	/**
	 * Reads one reply, all of its continuation lines ("250-...") included, and checks its code.
	 */
	private void reply(int expected) throws IOException {
		String line;
		do {
			StringBuffer sb = new StringBuffer();
			int c;
			while ((c = in.read()) != '\n') {
				if (c == -1) {
					throw new IOException("SMTP connection closed");
				}
				if (c != '\r') {
					sb.append((char) c);
				}
			}
			line = sb.toString();
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(expected))) {
			throw new IOException("SMTP: " + line);
		}
	}
}

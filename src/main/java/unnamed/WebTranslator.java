/*
 * Sends text to an online translation endpoint over HTTP and turns the nested-array reply into
 * plain text, keeping all state in static fields. translate and translateAndTrim URL-encode the
 * input with urlEncode, POST it, and pass the decoded body to parseTranslation. parseTranslation
 * walks the reply with the shared cursor index and the isEndRecord flag, using readJsonString,
 * hasNext and checkDoubleComma. translate then starts an ExamplesFetcher thread, which reads
 * sourceText, sourceLang, targetLang and translatedText, so those must be set before it starts.
 * downloadBytes does GET requests for other callers, and add copies every log message to standard
 * output, the console form and log.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;

public final class WebTranslator {
	/**
	 * Result of the last translate call; when the request or parsing fails it holds the
	 * untranslated input instead.
	 */
	public static String translatedText;
	// Resources used by urlEncode
	private static boolean bufferInUse = false;
	/**
	 * Scratch array for urlEncode. 100 chars always holds one batch, because the output is flushed
	 * once it passes 90 and one input char adds at most 9.
	 */
	private static char[] sharedBuffer = new char[100];

	/**
	 * Running total of the source and translated characters handled by the two translate methods.
	 */
	public static int charCount = 0;
	/**
	 * Set by checkDoubleComma when the parser cursor reaches ",,", and cleared only at the start
	 * of parseTranslation.
	 */
	private static boolean isEndRecord;
	/**
	 * Filled by ExamplesFetcher with String arrays of exactly four fields.
	 */
	public static Vector results = new Vector();
	public static Vector log = new Vector();
	public static String sourceLang;
	private static char[] hex = {
		'0', '1', '2', '3',
		'4', '5', '6', '7',
		'8', '9', 'A', 'B',
		'C', 'D', 'E', 'F'
	};
	/**
	 * Maps a character code to its hex digit value, or -1 for any other code. 103 entries reach
	 * 'f' (102); for example 'c' (99) maps to 12.
	 */
	private static byte[] decoderArray = new byte[103];
	/**
	 * Shared read cursor into the reply being parsed. parseTranslation resets it and its helpers
	 * advance it, so two parses must not run at the same time.
	 */
	private static int index;

	/**
	 * True for ASCII codes that urlEncode must write as %XX; the static block clears the entries
	 * for unreservedChars.
	 */
	private static boolean[] doEscape = new boolean[127];

	public static Form console = new Form("Console");
	/**
	 * Code and message of the last translate reply, logged through add.
	 */
	private static int respCode = 0;
	private static String respMessage = "";
	public static String sourceText;
	public static Thread worker;
	public static String targetLang;
	/**
	 * Total bytes received by downloadBytes and the translate methods; downloadBytes also counts
	 * the bodies of non-200 replies.
	 */
	public static int byteCount = 0;
	/**
	 * Characters that are sent unescaped. The space is in the list so that urlEncode can write it
	 * as '+' rather than %20.
	 */
	private static String unreservedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*\'() ";

	static {
		// Build the "doEscape" array
		for (int i = 0; i < doEscape.length; i++) {
			doEscape[i] = true;
		}
		for (int i = 0; i < unreservedChars.length(); i++) {
			doEscape[unreservedChars.charAt(i)] = false;
		}

		// Every entry starts at -1 so that non-hex characters can be told apart from real digit
		// values.
		int i = 0;
		while (i < decoderArray.length) {
			decoderArray[i++] = -1;
		}

		for (i = '0'; i <= '9'; ++i) {
			decoderArray[i] = (byte) (i - '0');
		}

		for (i = 'A'; i <= 'F'; ++i) {
			decoderArray[i] = (byte) (i + 10 - 'A');
		}
		for (i = 'a'; i <= 'f'; ++i) {
			decoderArray[i] = (byte) (i + 10 - 'a');
		}
	}

	/**
	 * Logs one message to three places, adding a separator line to the console and log copies.
	 * Only the stdout copy goes through toPrintable.
	 */
	public static void add(String str) {
		System.out.println(StringUtils.formatLog(str));
		console.append(str + '\n' + "*********" + '\n');
		log.addElement(str + '\n' + "*********" + '\n');
	}

	/**
	 * Sets isEndRecord when the cursor sits on the first of two commas. It never clears the flag
	 * and does not move index.
	 */
	private static void checkDoubleComma(String str) {
		if (index < str.length()) {
			char ch = str.charAt(index);
			if (ch == ',' && index + 1 < str.length() && str.charAt(index + 1) == ',') {
				isEndRecord = true;
			}
		}
	}

	/**
	 * Deletes the letter 'n' from the text. The translate methods call it only for zh-CN sources
	 * translated into ru or uk.
	 */
	private static String removeLetterN(String trans) {
		StringBuffer buf = new StringBuffer(trans);
		for (int i = 0; i < buf.length(); i++) {
			if (buf.charAt(i) == 'n') {
				buf.deleteCharAt(i);
			}
		}
		return buf.toString();
	}

	/**
	 * Percent-encodes text in form style: unreserved ASCII is copied, space becomes '+', other
	 * ASCII becomes %XX, and a non-ASCII char becomes its two- or three-byte UTF-8 sequence. For
	 * example 'é' (0xE9) gives %C3%A9. A first pass sizes the StringBuffer; a second pass stages
	 * chars in a 100-char array and flushes them in batches.
	 */
	public static String urlEncode(String input) {
		// Compute how big the buffer needs to be
		int len = input.length();
		int size = 0;
		// Cost per char: 1 if plain, 3 for escaped ASCII, 6 for the two-byte range 0x80 to 0x7FF,
		// and 9 for 0x800 and above.
		for (int i = 0; i < len; ) {
			char ch = input.charAt(i++);
			if (ch >= 0x0000 && ch <= 0x007f) {
				if (doEscape[ch]) {
					size += 3;
				} else {
					size++;
				}
			} else if (ch >= 0x0800) {
				size += 9;
			} else {
				size += 6;
			}
		}
		StringBuffer output = new StringBuffer(size);

		// Allocate one of the two buffers, so this call is thread-safe.
		// Create a new buffer if this one is already in use.
		char[] chunk;
		synchronized (sharedBuffer) {
			bufferInUse = !bufferInUse;
			chunk = bufferInUse ? sharedBuffer : new char[100];
		}

		// Copy the string
		int j = 0;
		for (int i = 0; i < len; ) {
			char ch = input.charAt(i++);
			if (ch >= 0x0000 && ch <= 0x007f) {
				if (doEscape[ch]) {
					chunk[j++] = '%';
					chunk[j++] = hex[ch >> 4];
					chunk[j++] = hex[ch & 0x0F];
				} else {
					chunk[j++] = (ch == ' ')
									  ? '+' : ch;
				}
			} else if (ch >= 0x0800) {
				chunk[j++] = '%';
				// Three-byte form: 0xE0 with the top 4 bits, then two bytes of 0x80 with 6 bits
				// each. Each byte is written as two hex digits.
				chunk[j++] = hex[(0xE0 | ((ch >> 12) & 0x0F)) >> 4];
				chunk[j++] = hex[(0xE0 | ((ch >> 12) & 0x0F)) & 0x0F];
				chunk[j++] = '%';
				chunk[j++] = hex[(0x80 | ((ch >> 6) & 0x3F)) >> 4];
				chunk[j++] = hex[(0x80 | ((ch >> 6) & 0x3F)) & 0x0F];
				chunk[j++] = '%';
				chunk[j++] = hex[(0x80 | ((ch) & 0x3F)) >> 4];
				chunk[j++] = hex[(0x80 | ((ch) & 0x3F)) & 0x0F];
			} else {
				// Two-byte form: 0xC0 with the top 5 bits, then 0x80 with the low 6 bits.
				chunk[j++] = '%';
				chunk[j++] = hex[(0xC0 | ((ch >> 6) & 0x1F)) >> 4];
				chunk[j++] = hex[(0xC0 | ((ch >> 6) & 0x1F)) & 0x0F];
				chunk[j++] = '%';
				chunk[j++] = hex[(0x80 | ((ch) & 0x3F)) >> 4];
				chunk[j++] = hex[(0x80 | ((ch) & 0x3F)) & 0x0F];
			}
			// Flushing after 90 keeps j at 99 or less, inside the 100-char array.
			if (j > 90) {
				output.append(chunk, 0, j);
				j = 0;
			}
		}
		output.append(chunk, 0, j);

		// Mark this buffer as free for the next caller
		if (chunk == sharedBuffer) {
			bufferInUse = false;
		}
		return output.toString();
	}

	/**
	 * Fetches url with GET and returns the whole body, or null on any failure. Headers depend on
	 * the host found in url: one host gets only Accept-Language, another a fixed browser
	 * User-Agent with English and no-cache, and all others the platform name as User-Agent. Codes
	 * 301 and 302 recurse on the Location header. Other non-200 codes read the body, count it in
	 * byteCount and fail, and an empty 200 body also fails.
	 */
	public static byte[] downloadBytes(String url, String acceptLang) {
		byte[] resp = null;
		try {
			HttpConnection conn = null;
			// A throwaway connection is opened, queried and closed before the real request. If
			// that fails, one more open and close is tried and any error from it is ignored.
			try {
				conn = (HttpConnection) Connector.open(url);
				conn.setRequestMethod("GET");
				conn.getResponseCode();
				conn.close();
			} catch (Exception ert) {
				try {
					if (conn != null) {
						conn.close();
					}
					conn = (HttpConnection) Connector.open(url);
					conn.setRequestMethod("GET");
					conn.close();
				} catch (Exception err) {
				}
			}
			conn = (HttpConnection) Connector.open(url);
			conn.setRequestMethod("GET");
			if (url.indexOf("worldweatheronline.com") != -1) {
				conn.setRequestProperty("Accept-Language", acceptLang);
			} else if (url.indexOf("www.emsc-csem.org") != -1) {
				conn.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
				conn.setRequestProperty("Accept-Language", "en");
				conn.setRequestProperty("Cache-Control", "no-cache");
			} else {
				conn.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
				conn.setRequestProperty("Accept-Language", acceptLang);
			}
			int code = conn.getResponseCode();
			System.out.println("__url " + url);
			System.out.println("__resp code " + code);
			if (code == HttpConnection.HTTP_MOVED_TEMP || code == HttpConnection.HTTP_MOVED_PERM) {
				String newUrl = conn.getHeaderField("Location");
				if (newUrl.startsWith("/")) {
					newUrl = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) + newUrl;
				}
				url = newUrl;
				conn.close();
				System.out.println(newUrl);
				return downloadBytes(url, acceptLang);
			}
			// The error body is kept in resp so the catch block below can decode it into its
			// message.
			if (code != 200) {
				InputStream d = conn.openInputStream();
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				int b;
				while ((b = d.read()) >= 0) {
					bao.write(b);
				}
				bao.flush();
				resp = bao.toByteArray();
				d.close();
				byteCount += resp.length;
				throw new Exception("Invalid response code " + code + " from url " + url);
			}
			InputStream d = conn.openInputStream();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			int b;
			while ((b = d.read()) >= 0) {
				bao.write(b);
			}
			bao.flush();
			resp = bao.toByteArray();
			d.close();
			byteCount += resp.length;
			conn.close();
			// An empty body counts as a failure, so callers get either a non-empty array or null.
			if (resp.length == 0) {
				throw new Exception("file not loaded");
			}
			return resp;
		} catch (Exception e) {
			if (e.toString().indexOf("port") != -1) {

				try {
					// Retry with the default port written out explicitly
					String portUrl = "http://";
					String host = url.substring(url.indexOf("http://") + "http://".length(), url.indexOf("/", url.indexOf("http://") + "http://".length() + 1));
					portUrl += host + ":80";

					portUrl += url.substring(host.length() + "http://".length(), url.length());
					url = portUrl;
					System.out.println(url);
					HttpConnection conn = null;
					try {
						conn = (HttpConnection) Connector.open(url);
						conn.setRequestMethod("GET");
						conn.getResponseCode();
						conn.close();
					} catch (Exception ert) {
						try {
							if (conn != null) {
								conn.close();
							}
							conn = (HttpConnection) Connector.open(url);
							conn.setRequestMethod("GET");
							conn.close();
						} catch (Exception err) {
						}
					}

					conn = (HttpConnection) Connector.open(url);
					conn.setRequestMethod("GET");

					if (url.indexOf("worldweatheronline.com") != -1) {
						conn.setRequestProperty("Accept-Language", acceptLang);
					} else if (url.indexOf("www.emsc-csem.org") != -1) {
						conn.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
						conn.setRequestProperty("Accept-Language", "en");
						conn.setRequestProperty("Cache-Control", "no-cache");
					} else {
						conn.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
						conn.setRequestProperty("Accept-Language", acceptLang);
					}

					int code = conn.getResponseCode();
					System.out.println("__url " + url);
					System.out.println("__resp code " + code);

					if (code == HttpConnection.HTTP_MOVED_TEMP || code == HttpConnection.HTTP_MOVED_PERM) {
						String newUrl = conn.getHeaderField("Location");
						if (newUrl.startsWith("/")) {
							newUrl = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) + newUrl;
						}
						url = newUrl;
						conn.close();
						System.out.println(newUrl);
						return downloadBytes(url, acceptLang);
					}
					if (code != 200) {

						InputStream d = conn.openInputStream();
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						int b;
						while ((b = d.read()) >= 0) {
							bao.write(b);

						}
						bao.flush();
						resp = bao.toByteArray();
						d.close();

						byteCount += resp.length;
						throw new Exception("Invalid response code " + code + " from url " + url);
					}
					InputStream d = conn.openInputStream();

					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					int b;
					while ((b = d.read()) >= 0) {
						bao.write(b);

					}
					bao.flush();
					resp = bao.toByteArray();
					d.close();
					byteCount += resp.length;
					conn.close();
					if (resp.length == 0) {
						throw new Exception("file not loaded");
					}
					return resp;
				} catch (Exception ex) {
					System.out.println("__get file " + ex.toString());
					String s = "__get file " + ex.toString() + " ";
					try {
						s += StringUtils.decode(resp, "UTF-8");
					} catch (Exception err) {
					}
				}
			} else {
				System.out.println("__get file " + e.toString());
				String s = "__get file " + e.toString() + " ";
				try {
					s += StringUtils.decode(resp, "UTF-8");
				} catch (Exception err) {
				}
			}
		}
		return null;
	}

	private static String readJsonString(String str) {
		StringBuffer buf = new StringBuffer();
		while (index < str.length()) {
			char ch = str.charAt(index);
			if (ch == '\"') {
				break;
			} else if (ch == '\\') {
				if (++index < str.length()) {
					switch (ch = str.charAt(index)) {
						case 'n':
							buf.append("\n");
							break;
						case 'r':
							buf.append("\r");
							break;
						case 't':
							buf.append("\t");
							break;
						case 'b':
							buf.append("\b");
							break;
						case '\\':
							buf.append("\\");
							break;
						case '"':
							buf.append("\"");
							break;
						default:
							buf.append(ch);
					}
				} else {
					buf.append(ch);
				}
			} else {
				buf.append(ch);
			}
			index++;
		}
		return buf.toString();
	}

	/**
	 * Moves from the closing quote of one string to the first string of the next segment. It scans
	 * forward to a ']' and returns true only for the pattern ],[" , leaving index just past that
	 * quote. A ']]' or the end of the text returns false, and any other ']' is skipped.
	 */
	private static boolean hasNext(String str) {
		while (index < str.length()) {
			index++;
			if (index < str.length()) {
				if (str.charAt(index) == ']') {
					if (index + 1 < str.length() && str.charAt(index + 1) == ']') {
						return false;
					} else if (++index < str.length() && str.charAt(index) == ',' && ++index < str.length()) {
						if (str.charAt(index) == '[') {
							if (++index < str.length() && str.charAt(index) == '\"') {
								index++;
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds readable text from the reply array. The first string of each leading segment is
	 * joined with spaces to form the main translation. In the next field, strings at bracket depth
	 * 2 become headings followed by ":\n", and strings at depth 3 become numbered lines that
	 * restart at 1 under each heading. For example [["Hi","x"]],[["noun",["a","b"]]] yields
	 * "Hi\nnoun:\n1. a\n2. b\n"; parsing stops at ",," or the end of the text.
	 */
	private static String parseTranslation(String str) {
		index = 0;
		isEndRecord = false;
		StringBuffer buf = new StringBuffer();

		// Throws if the text has no quote at all; the translate methods catch that and fall back
		// to the source text.
		while (str.charAt(index) != '\"') {
			index++;
		}
		index++;
		buf.append(readJsonString(str));

		while (hasNext(str)) {
			buf.append(' ');
			buf.append(readJsonString(str));
		}
		// Walks from the ']' that ended the main list to the comma opening the next field, or
		// stops early if ",," is found first, there included.
		do {
			checkDoubleComma(str);
		}
		while (!isEndRecord && str.charAt(++index) != ',');
		checkDoubleComma(str);
		index++; // moved to ,[ or ," or ,]] or ,,

		int listDepth = 0;
		checkDoubleComma(str);
		int counter = 0; // 1. 2. ....

		while (index < str.length() && !isEndRecord) {
			char ch = str.charAt(index);
			switch (ch) {
				case '[':
					listDepth++;
					break;
				case ']':
					listDepth--;
					break;
				case '"':
					if (listDepth == 2) {
						index++;
						buf.append("\n");
						buf.append(readJsonString(str));
						buf.append(":\n");
						counter = 0;
					} else if (listDepth == 3) {
						counter++;
						index++;
						buf.append(counter).append(". ");
						buf.append(readJsonString(str));
						buf.append("\n");
					}
					break;
				case ',':
					break;
			}
			index++;
			checkDoubleComma(str);
		}
		return buf.toString();
	}

	/**
	 * Replaces Latin 'i' and 'I' with the chars 1110 and 1030 before encoding; it is applied only
	 * when the source language is uk.
	 */
	private static String mapIToUkrainian(String trans) {
		StringBuffer buf = new StringBuffer(trans);
		for (int i = 0; i < buf.length(); i++) {
			if (buf.charAt(i) == 'i') {
				buf.setCharAt(i, ((char) 1110));
			}
			if (buf.charAt(i) == 'I') {
				buf.setCharAt(i, ((char) 1030));
			}
		}
		return buf.toString();
	}

	/**
	 * Translates text from fromLang to toLang and stores the outcome in translatedText. Any failure,
	 * including a non-200 reply or a parse error, leaves the original text there instead. The
	 * source, languages and result are stored before ExamplesFetcher starts, because the thread
	 * reads them. The thread starts even after a failure.
	 */
	public static void translate(String text, String fromLang, String toLang) {
		add(fromLang + " " + toLang + " " + text);
		sourceText = text;
		sourceLang = fromLang;
		targetLang = toLang;
		try {
			charCount += text.length();
			String request = "";

			translatedText = "";
			if (fromLang.equals("uk")) {
				request = WebTranslator.urlEncode(mapIToUkrainian(text));
			} else {
				request = WebTranslator.urlEncode(text);
			}
			String url = "http://translate.google.ru/translate_a/t";
			// Opened read-write with timeouts enabled, because the form body is written before the
			// reply is read.
			HttpConnection c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Host", "translate.google.com");
			c.setRequestProperty("User-Agent", "Opera/9.64");
			c.setRequestProperty("Referer", "translate.google.com");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Accept", "*/*");
			c.setRequestProperty("Proxy-Connection", "close");
			c.setRequestProperty("Connection", "Keep-Alive");
			add(url + " POST");
			OutputStream dos = c.openOutputStream();

			// Only the text is URL-encoded; the language codes are sent exactly as given.
			dos.write(("sl=" + fromLang + "&tl=" + toLang + "&client=t&text=" + request).getBytes());
			add("sl=" + fromLang + "&tl=" + toLang + "&client=t&text=" + request);
			dos.close();
			respCode = c.getResponseCode();
			respMessage = c.getResponseMessage();

			System.out.println(respCode + " " + respMessage);
			add(respCode + " " + respMessage);

			if (respCode != 200) {
				c.close();
				throw new Exception("Invalid ResponseCode " + respCode + " " + respMessage);
			}
			InputStream is = c.openInputStream();

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) >= 0) {
				bo.write(b);
			}
			bo.flush();
			is.close();
			c.close();
			byteCount += bo.size();
			// The raw reply is logged before parsing, so it is visible even when parsing throws.
			add(translatedText = StringUtils.decode(bo.toByteArray(), "UTF-8"));
			translatedText = parseTranslation(translatedText);
			if (fromLang.equals("zh-CN") && toLang.equals("ru")) {
				translatedText = removeLetterN(translatedText);
			}
			if (fromLang.equals("zh-CN") && toLang.equals("uk")) {
				translatedText = removeLetterN(translatedText);
			}
			charCount += translatedText.length();
		} catch (Exception ex) {
			translatedText = text;
			add(text);
		}
		worker = null;
		worker = new ExamplesFetcher();
		worker.start();
	}

	/**
	 * Sends the same request and does the same parsing as translate, but starts no example fetch
	 * and keeps only the main translation. A failure in the trimming step is only logged; a
	 * failure before it sets translatedText back to the input.
	 */
	public static void translateAndTrim(String text, String fromLang, String toLang) {
		add(fromLang + " " + toLang + " " + text);
		sourceText = text;
		sourceLang = fromLang;
		targetLang = toLang;
		try {
			charCount += text.length();
			String request = "";

			translatedText = "";
			if (fromLang.equals("uk")) {
				request = WebTranslator.urlEncode(mapIToUkrainian(text));
			} else {
				request = WebTranslator.urlEncode(text);
			}

			String url = "http://translate.google.ru/translate_a/t";
			HttpConnection c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Host", "translate.google.com");
			c.setRequestProperty("User-Agent", "Opera/9.64");
			c.setRequestProperty("Referer", "translate.google.com");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Accept", "*/*");
			c.setRequestProperty("Proxy-Connection", "close");
			c.setRequestProperty("Connection", "Keep-Alive");
			add(url + " POST");
			OutputStream dos = c.openOutputStream();

			dos.write(("sl=" + fromLang + "&tl=" + toLang + "&client=t&text=" + request).getBytes());
			add("sl=" + fromLang + "&tl=" + toLang + "&client=t&text=" + request);
			dos.close();
			respCode = c.getResponseCode();
			respMessage = c.getResponseMessage();

			add(respCode + " " + respMessage);

			if (respCode != 200) {
				c.close();
				throw new Exception("Invalid ResponseCode " + respCode + " " + respMessage);
			}
			InputStream is = c.openInputStream();

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) >= 0) {
				bo.write(b);
			}
			bo.flush();

			is.close();
			c.close();
			byteCount += bo.size();
			add(translatedText = StringUtils.decode(bo.toByteArray(), "UTF-8"));
			translatedText = parseTranslation(translatedText);
			if (fromLang.equals("zh-CN") && toLang.equals("ru")) {
				translatedText = removeLetterN(translatedText);
			}
			if (fromLang.equals("zh-CN") && toLang.equals("uk")) {
				translatedText = removeLetterN(translatedText);
			}
			charCount += translatedText.length();
			try {
		// Keep only the main translation, dropping the numbered dictionary part
		if (translatedText.indexOf(":\n1.") != -1) {
			translatedText = translatedText.trim();
			// This local index hides the parser cursor field, so trimming leaves the parser state
			// alone.
			int index = translatedText.indexOf(":\n1.");
			if (index != -1) {
				translatedText = translatedText.substring(0, index);
			}
			translatedText = translatedText.trim();

			// Drops the heading line that comes before the first numbered entry. For example
			// "Hello\nnoun:\n1. hi" is cut to "Hello\nnoun" and then to "Hello".
			index = translatedText.lastIndexOf('\n');
			if (index != -1) {
				translatedText = translatedText.substring(0, index);
			}
			translatedText = translatedText.trim();
		}
			} catch (Exception ex) {
				add("**** " + translatedText);
				System.out.println("**** " + ex.toString());
			}
		} catch (Exception ex) {
			translatedText = text;
			add("#### " + translatedText);
			System.out.println("#### " + ex.toString());
		}
	}

}

/*
 * Sends text to an online translation endpoint over MIDP HTTP, parses the array-shaped reply by
 * hand, and publishes the results through public static fields. translate drives the flow: it
 * settles the reply charset (from a stored record or from detectCharset), encodes the text with
 * urlEncode, POSTs it, decodes the bytes and hands the string to parseResponse. The parse helpers
 * readQuoted, hasNextItem and checkDoubleComma share the static cursor pos and the doubleComma
 * flag. Callers then read translated, alternatives, meanings and suggestionText. fetchExamples
 * reuses the language pair of the last translate call and fetches through fetchUrl; logMessage
 * prints, keeps and displays each diagnostic line.
 */
package unnamed;

import com.hello.ConsoleLog;
import com.fenlabex.HelloWorld;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;

/**
 * All state and methods are static, so one set of result fields and one parse cursor serve every
 * caller, and each translate call overwrites the results of the one before.
 */
public final class Translator {

    /**
     * Reply charset name; the empty string means it is not yet known, which makes translate load
     * it from the record store or probe for it with detectCharset.
     */
    private static String charset = "";
    /**
     * Result of the last translate call; it is set to the empty string whenever a request, the
     * reply check or parsing fails.
     */
    public static String translated;

    /**
     * bufferInUse and sharedBuffer let urlEncode borrow one scratch array; a call made while the
     * array is taken gets a fresh 100-char array instead.
     */
    private static boolean bufferInUse = false;
    private static char[] sharedBuffer = new char[100];

    /**
     * Running char count: translate adds the input length and, on success, the output length;
     * detectCharset adds the length of its probe phrase.
     */
    public static int charsTranslated = 0;

    /**
     * Set by checkDoubleComma when the cursor sits on ",,"; parseResponse clears it at its start
     * and ends its dictionary walk once it is set.
     */
    private static boolean doubleComma;
    /**
     * Filled by fetchExamples with String[4] rows, one for each usage example.
     */
    public static Vector exampleRows = new Vector();

    /**
     * Holds the text of each logMessage call, each followed by a separator line.
     */
    public static Vector log = new Vector();

    /**
     * Scratch list used only while translate builds suggestionText; it is emptied before and after
     * use.
     */
    private static Vector suggestions = new Vector();
    /**
     * sourceLang and targetLang hold the language pair of the last translate call, which
     * fetchExamples reuses.
     */
    private static String sourceLang;
    /**
     * Upper-case hex digits indexed by nibble value, used by urlEncode.
     */
    private static char[] hexDigits = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
        'D', 'E', 'F'
    };
    private static byte[] hexValues = new byte[103];

    /**
     * Read cursor into the reply string shared by parseResponse and its helpers; each helper reads
     * and advances it, so they only work in the order parseResponse calls them.
     */
    private static int pos;

    /**
     * True marks an ASCII char that urlEncode must percent-escape; the static block clears it
     * only for the chars in safeChars.
     */
    private static boolean[] mustEscape = new boolean[127];

    /**
     * consoleForm and consoleView: only the one that matches consoleMode is created, on the first
     * logMessage call.
     */
    public static Form consoleForm;
    public static ConsoleScreen consoleView;
    /**
     * Status code and message of the last POST made by translate or detectCharset.
     */
    private static int responseCode = 0;
    private static String responseMessage = "";
    private static String targetLang;

    /**
     * Total body bytes read by fetchUrl, translate and detectCharset.
     */
    public static int bytesReceived = 0;
    /**
     * Chars that urlEncode copies without escaping; space is in this set but is written as '+'.
     */
    private static String safeChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*'() ";

    public static boolean logEnabled = true;
    /**
     * 1 selects consoleView and 0 selects consoleForm; set by initConsole.
     */
    private static int consoleMode = 0;

    /**
     * alternatives, meanings and suggestionText are extra results of the last translate call,
     * reset to empty at its start.
     */
    public static String alternatives = "";
    public static String meanings = "";
    public static String suggestionText = "";

    static {
        for (int i = 0; i < mustEscape.length; ++i) mustEscape[i] = true;
        for (int i = 0; i < safeChars.length(); ++i) mustEscape[safeChars.charAt(i)] = false;
        for (int i = 0; i < hexValues.length; ++i) hexValues[i] = -1;
        for (int i = '0'; i <= '9'; ++i) hexValues[i] = (byte)(i - '0');
        for (int i = 'A'; i <= 'F'; ++i) hexValues[i] = (byte)(10 + i - 'A');
        for (int i = 'a'; i <= 'f'; ++i) hexValues[i] = (byte)(10 + i - 'a');
    }

    /**
     * Creates a ConsoleScreen for mode 1 or a Form for any other mode, and records the mode so
     * logMessage appends to the matching view.
     */
    private static void initConsole(int mode) {
        consoleMode = mode;
        if(mode == 1)
            consoleView = new ConsoleScreen("Console");
        else
            consoleForm = new Form("Console");
    }

    /**
     * On first use it picks the console kind: a ConsoleScreen when DisplayManager.midlet is set,
     * otherwise a Form. Each message is printed to standard out, stored in log and appended to the
     * view, each time with a separator line. A message that contains "Exception" or "Error" also
     * creates a ConsoleLog, titles it with the MIDlet name and version from the app properties,
     * and calls startSending on it.
     */
    public static void logMessage(String message) {
        if (DisplayManager.midlet == null) {
            if (consoleForm == null) {
                initConsole(0);
            }
        } else {
            if (consoleView == null) {

                initConsole(1);
            }
        }
        System.out.println(message);
        log.addElement(message+"\n*********\n");

        if(consoleMode == 1) {
            consoleView.append(message+"\n*********\n");
            if((message.indexOf("Exception") != -1) ||(message.indexOf("Error") != -1)) {
                ConsoleLog consoleLog = new ConsoleLog();
                consoleLog.appTitle = HelloWorld.hw.getAppProperty("MIDlet-Name")+" "+HelloWorld.hw.getAppProperty("MIDlet-Version")+" console";
                consoleLog.startSending();
            }
        } else {
            consoleForm.append(message+"\n*********\n");
            if((message.indexOf("Exception") != -1) ||(message.indexOf("Error") != -1)) {
                ConsoleLog consoleLog = new ConsoleLog();
                consoleLog.appTitle = com.hello.HelloWorld.hw.getAppProperty("MIDlet-Name")+" "+com.hello.HelloWorld.hw.getAppProperty("MIDlet-Version")+" console";
                consoleLog.startSending();
            }
        }
    }

    /**
     * Sets doubleComma when the chars at pos and pos+1 are both ','; it never clears the flag and
     * never moves pos, and the bounds checks keep it false at the end of the string.
     */
    private static void checkDoubleComma(String s) {
        if(pos < s.length() &&s.charAt(pos) == ',' &&pos + 1 < s.length() &&s.charAt(pos + 1) == ',') {
            doubleComma = true;
        }
    }

    /**
     * Deletes every 'n' char; i steps back after each deletion so the char that slides into
     * position i is checked too, e.g. "nna" becomes "a".
     */
    private static String removeN(String s) {
        StringBuffer sb = new StringBuffer(s);
        for(int i = 0; i < sb.length(); i++) {
            if(sb.charAt(i) == 'n') {
                sb.deleteCharAt(i);
                i--;
            }
        }
        return sb.toString();
    }

    /**
     * Percent-encodes s as UTF-8 in form style. The first loop sizes the StringBuffer: 9 output
     * chars for a char from 2048 up (three %XX groups), 6 for one above 127 but below 2048, 3 for
     * an escaped ASCII char and 1 for any other.
     */
    public static String urlEncode(String s) {
        int len = s.length();
        int bytes = 0;
        for (int i = 0; i < len; ) {
            char c = s.charAt(i++);
            if (c < 0 || c > 127) {
                if (c >= (char)2048) {
                    bytes += 9;
                } else {
                    bytes += 6;
                }
            } else {
                if (mustEscape[c]) {
                    bytes += 3;
                } else {
                    bytes += 1;
                }
            }
        }

        StringBuffer sb = new StringBuffer(bytes);

        char[] buf = null;
        int pos = 0;
        // Takes sharedBuffer when no other call holds it, else a private array; the flag is set
        // only when the shared array was taken, and cleared again after the last append.
        synchronized(sharedBuffer) {
            if (!bufferInUse) {
                buf = sharedBuffer;
            } else {
                buf = new char[100];
            }
            bufferInUse = buf==sharedBuffer;
        }

        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (c < 0 || c > 127) {
                // Example: U+20AC gives 0xE0|2 = E2, 0x80|0x02 = 82 and 0x80|0x2C = AC, so
                // "%E2%82%AC"; & binds tighter than |, so only the masked bits are OR-ed into each
                // lead pattern.
                if (c >= (char)2048) { // 3 bytes.
                    buf[pos++] = '%';
                    buf[pos++] = hexDigits[ ( 0xE0 | (c>>12)&0xF ) >> 4 ];
                    buf[pos++] = hexDigits[ ( 0xE0 | (c>>12)&0xF ) & 0x0F ];
                    buf[pos++] = '%';
                    buf[pos++] = hexDigits[ ( 0x80 | (c>>6)&0x3f ) >> 4 ];
                    buf[pos++] = hexDigits[ ( 0x80 | (c>>6)&0x3f ) & 0x0F ];
                    buf[pos++] = '%';
                    buf[pos++] = hexDigits[ ( 0x80 | (c)&0x3f ) >> 4 ];
                    buf[pos++] = hexDigits[ ( 0x80 | (c)&0x3f ) & 0x0F ];
                } else { // 2 bytes.
                    // Example: U+00E9 (233) gives 0xC0|3 = C3 and 0x80|0x29 = A9, so "%C3%A9".
                    buf[pos++] = '%';
                    buf[pos++] = hexDigits[ ( 0xC0 | (c>>6)&0x1f ) >> 4 ];
                    buf[pos++] = hexDigits[ ( 0xC0 | (c>>6)&0x1f ) & 0x0F ];
                    buf[pos++] = '%';
                    buf[pos++] = hexDigits[ ( 0x80 | (c)&0x3f ) >> 4 ];
                    buf[pos++] = hexDigits[ ( 0x80 | (c)&0x3f ) & 0x0F ];
                }
            } else {
                // The escape uses the char code directly, e.g. '&' (38) becomes "%26".
                if (mustEscape[c]) {
                    buf[pos++] = '%';
                    buf[pos++] = hexDigits[c >> 4];
                    buf[pos++] = hexDigits[c & 0x0F];
                } else {
                    buf[pos++] = c == ' ' ? '+' : c;
                }
            }
            // Flushes to sb once past 90 chars; one input char adds at most 9, so pos stays at or
            // below 99 and the 100-char buffer always has room.
            if (pos > 90) {
                sb.append(buf, 0, pos);
                pos = 0;
            }
        }
        // Appends the tail; this pos is the local counter, not the static parse cursor of the same
        // name.
        sb.append(buf, 0, pos);
        if (buf==sharedBuffer) {
            bufferInUse = false;
        }

        return sb.toString();
    }

    /**
     * Fetches url by HTTP GET and returns the whole body, or null on any failure. Before the real
     * request it opens, queries and closes one connection; if that throws, it opens and closes a
     * second one and ignores its errors. Request headers depend on which host text the URL
     * contains. A 301 or 302 recurses on the Location target, and any other non-200 status reads
     * the body, counts it in bytesReceived and throws. An exception whose text contains "port"
     * makes the catch block repeat the steps with an explicit ":80".
     */
    public static byte[] fetchUrl(String url, String language) {
        byte[] file = null;
        try {
            HttpConnection hc = null;
            try {
                hc = (HttpConnection)Connector.open(url);
                hc.setRequestMethod(HttpConnection.GET);
                hc.getResponseCode();
                hc.close();
            }
            catch (Exception e)
            { try { if(hc != null) hc.close();
            hc = (HttpConnection)Connector.open(url); //secondary call
            hc.setRequestMethod(HttpConnection.GET);
            hc.close();
                }
                catch(Exception e2) {
                }
            }

            hc = (HttpConnection)Connector.open(url); //real call
            hc.setRequestMethod(HttpConnection.GET);
                            
            // Headers by host: one host gets only Accept-Language from language; a second gets a
            // fixed User-Agent, English and no-cache; any other URL sends the device platform
            // property as User-Agent plus language.
            if(url.indexOf("worldweatheronline.com") != -1)
                hc.setRequestProperty("Accept-Language", language);
            else if(url.indexOf("www.emsc-csem.org") != -1) {
                hc.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                hc.setRequestProperty("Accept-Language", "en");
                hc.setRequestProperty("Cache-Control", "no-cache");
            }
            else {
                hc.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                hc.setRequestProperty("Accept-Language", language);
            }

            int resp = hc.getResponseCode();
            System.out.println("__url "+url);
            System.out.println("__resp code "+resp);
            String location = null;
            if((resp == HttpConnection.HTTP_MOVED_TEMP) || (resp == HttpConnection.HTTP_MOVED_PERM)) {
                location = hc.getHeaderField("Location");
                if(location.startsWith("/")) {
                    location = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) +location;
                }
                url = location;
                hc.close();
                System.out.println(location);
                // Each redirect is a fresh recursive call, so the probe connections and the port
                // retry apply to it again.
                return fetchUrl(url, language);
            }
            // The error body is still read and counted before the throw, so bytesReceived includes
            // it; the catch below then returns null.
            if(resp != HttpConnection.HTTP_OK) {
                InputStream is = hc.openInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b;
                while ((b = is.read()) >= 0) {
                    baos.write(b);
                }
                baos.flush();
                file = baos.toByteArray();
                is.close();
                bytesReceived += file.length;

                throw new Exception("Invalid response code " + resp +" from url " + url);
            }

            InputStream is = hc.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) >= 0) {
                baos.write(b);
            }
            baos.flush();
            file = baos.toByteArray();
            is.close();
            bytesReceived += file.length;
            hc.close();
            // An empty 200 body counts as a failure and also ends as null through the catch.
            if(file.length == 0) {
                throw new Exception("file not loaded");
            }
            return file;
        } catch (Exception error) {
            if(error.toString().indexOf("port") != -1) {
                try {
                    String host = url.substring(url.indexOf("http://")+"http://".length(), url.indexOf("/", url.indexOf("http://")+"http://".length()+1));
                    url = "http://"+host+":"+80+url.substring(host.length() + "http://".length(), url.length());
                    System.out.println(url);
                    HttpConnection hc = null;
                    try {
                        hc = (HttpConnection)Connector.open(url);
                        hc.setRequestMethod(HttpConnection.GET);
                        hc.getResponseCode();
                        hc.close();
                    }
                    catch (Exception e)
                    { try { if(hc != null) hc.close();
                    hc = (HttpConnection)Connector.open(url); //secondary call
                    hc.setRequestMethod(HttpConnection.GET);
                    hc.close();
                        }
                        catch(Exception e2) {
                        }
                    }

                    hc = (HttpConnection)Connector.open(url); //real call
                    hc.setRequestMethod(HttpConnection.GET);
                            
                    if(url.indexOf("worldweatheronline.com") != -1)
                        hc.setRequestProperty("Accept-Language", language);
                    else if(url.indexOf("www.emsc-csem.org") != -1) {
                        hc.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                        hc.setRequestProperty("Accept-Language", "en");
                        hc.setRequestProperty("Cache-Control", "no-cache");
                    }
                    else {
                        hc.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                        hc.setRequestProperty("Accept-Language", language);
                    }

                    int resp = hc.getResponseCode();
                    System.out.println("__url "+url);
                    System.out.println("__resp code "+resp);
                    String location = null;
                    if((resp == HttpConnection.HTTP_MOVED_TEMP) || (resp == HttpConnection.HTTP_MOVED_PERM)) {
                        location = hc.getHeaderField("Location");
                        if(location.startsWith("/")) {
                            location = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) +location;
                        }
                        url = location;
                        hc.close();
                        System.out.println(location);
                        return fetchUrl(url, language);
                    }
                    if(resp != HttpConnection.HTTP_OK) {
                        InputStream is = hc.openInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int b;
                        while ((b = is.read()) >= 0) {
                            baos.write(b);
                        }
                        baos.flush();
                        file = baos.toByteArray();
                        is.close();
                        bytesReceived += file.length;

                        throw new Exception("Invalid response code " + resp +" from url " + url);
                    }

                    InputStream is = hc.openInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int b;
                    while ((b = is.read()) >= 0) {
                        baos.write(b);
                    }
                    baos.flush();
                    file = baos.toByteArray();
                    is.close();
                    bytesReceived += file.length;
                    hc.close();
                    if(file.length == 0) {
                        throw new Exception("file not loaded");
                    }
                    return file;
                } catch (Exception ex) {
                    // Any failure of the port-80 attempt ends here with null.
                    System.out.println("__get file "+ex.toString());
                    String res = "__get file "+ex.toString()+" ";
                    try { res += StringUtils.decode(file, "UTF-8");} catch(Exception e2) {}
                    return null;
                }
            } else {
                // A failure whose text does not mention "port" returns null after the error text
                // is printed.
                System.out.println("__get file "+error.toString());
                String res = "__get file "+error.toString()+" ";
                try { res += StringUtils.decode(file, "UTF-8");} catch(Exception e2) {}
                return null;
            }
                        
        }
    }

    /**
     * Reads from pos up to, but not including, the next unescaped '"' and leaves pos on that
     * quote. The escapes n, r, t, b, quote and backslash map to their chars; any other escaped
     * char is kept without its backslash, and a backslash at the very end is kept as is. With no
     * closing quote it reads to the end of s.
     */
    private static String readQuoted(String s) {
        StringBuffer sb = new StringBuffer();
        while(pos < s.length()) {
            char ch = s.charAt(pos);
            if(ch == '\"') {
                break;
            }
            if(ch == '\\') {
                pos++;
                if(pos < s.length()) {
                    ch = s.charAt(pos);
                    switch(ch) {
                        case 'n':
                            sb.append("\n");
                            break;
                        case 'r':
                            sb.append("\r");
                            break;
                        case 't':
                            sb.append("\t");
                            break;
                        case 'b':
                            sb.append("\b");
                            break;
                        case '\"':
                            sb.append("\"");
                            break;
                        case '\\':
                            sb.append("\\");
                            break;
                        default:
                            sb.append(ch);
                            break;
                    }
                } else {
                    sb.append(ch);
                }
            } else {
                sb.append(ch);
            }
            pos++;
        }
        return sb.toString();
    }
    /**
     * Looks past pos for the sequence ],[" that opens the next segment, and on success leaves pos
     * just after that quote, ready for readQuoted; it returns false on "]]" or at the end.
     * Example: from the quote closing "a" in [["a","b"],["c"]] it stops on 'c'; after "c" is read
     * it meets "]]" and returns false.
     */
    private static boolean hasNextItem(String s) {
        while(pos < s.length()) {
            pos++;
            if(pos < s.length() &&s.charAt(pos) == ']') {
                if(pos + 1 < s.length() &&s.charAt(pos + 1) == ']') {
                    return false;
                }
                pos++;
            } else continue;
            if(pos < s.length() &&s.charAt(pos) == ',') {
                pos++;
            } else continue;
            if(pos < s.length() &&s.charAt(pos) == '[') {
                pos++;
            } else continue;
            if(pos < s.length() &&s.charAt(pos) == '\"') {
                pos++;
            } else continue;
            return true;
        }
        return false;
    }
    /**
     * Turns the reply array into display text. It first joins the first quoted string of each
     * top-level segment with spaces, giving the main translation. It then skips to the next ','
     * and walks the brackets: a string at depth 2 adds a heading line ending in ":" and resets the
     * numbering, and a string at depth 3 adds a numbered line such as "1. hi". The walk ends at
     * the end of s or at the first ",,". Example result: "hello world\nnoun:\n1. hi\n2. hey\n".
     */
    private static String parseResponse(String s) {
        pos = 0;
        doubleComma = false;
        StringBuffer xlat = new StringBuffer();
        while(s.charAt(pos) != '\"')pos++;
        pos++;
        xlat.append(readQuoted(s));
        while(hasNextItem(s)) {
            xlat.append(' ');
            xlat.append(readQuoted(s));
        }
        checkDoubleComma(s);
        // The ++pos moves to the next ',' unless a ",," is seen first; doubleComma stays set once
        // found, also at that ','.
        while(!doubleComma &&s.charAt(++pos) != ',') {
            checkDoubleComma(s);
        }
        checkDoubleComma(s);
        // Steps past the ',' so the depth walk starts on the next part; level starts at 0 here, so
        // depths count only brackets opened after this point.
        pos++;
        int level = 0;
        checkDoubleComma(s);
        int nalt = 0;
        while(pos < s.length() &&!doubleComma) {
            char what = s.charAt(pos);
            switch(what) {
                case '\"':
                    // Strings at other depths are not read as strings; the walk passes over their
                    // chars one at a time.
                    if(level == 2) {
                        pos++;
                        xlat.append("\n");
                        xlat.append(readQuoted(s));
                        xlat.append(":\n");
                        nalt = 0;
                    } else if(level == 3) {
                        nalt++;
                        pos++;
                        xlat.append(nalt).append(". ");
                        xlat.append(readQuoted(s));
                        xlat.append("\n");
                    }
                    break;
                case '[':
                    level++;
                    break;
                case ']':
                    level--;
                    break;
            }
            pos++;
            checkDoubleComma(s);
        }
        return xlat.toString();
    }//parseResponse

    /**
     * Replaces each 'i' and 'I' with the look-alike chars in the literals below; translate applies
     * it only when the source language is "uk".
     */
    private static String replaceLatinI(String s) {
        StringBuffer sb = new StringBuffer(s);
        for(int i = 0; i < sb.length(); i++) {
            if(sb.charAt(i) == 'i')
                sb.setCharAt(i, 'і');
            if(sb.charAt(i) == 'I')
                sb.setCharAt(i, 'І');
        }
        return sb.toString();
    }

    /**
     * Translates original from language from to language to and stores the outcome in the static
     * fields; it returns nothing, and any failure leaves translated empty. Steps in order: settle
     * the charset, clean the input, POST the form, decode and check the reply, parse it, then take
     * alternatives, meanings and suggestions out of the raw reply text.
     */
    public static void translate(String original, String from, String to) {
        alternatives = "";
        meanings = "";
        suggestionText = "";

        // The charset is probed at most once per stored record: it is kept under the key
        // "charset", so later runs read it from TtsPlayer's store instead of making an extra
        // request.
        if(charset.equals("")) {
            if(TtsPlayer.hasRecord("charset")) {
                charset = TtsPlayer.readRecord("charset");
            } else {
                charset = detectCharset();
                TtsPlayer.instance.writeRecord("charset", charset);
            }
        }

        // Repeats the replacement until no double space is left, then trims.
        while(original.indexOf("  ") != -1) {
            original = StringUtils.replace(original, "  ", " ");
        }
        original = original.trim();

        logMessage(from + ">>" +to+"::"+original);

        // Kept for fetchExamples, which builds its URL from this pair.
        sourceLang = from;
        targetLang = to;
        try {
            charsTranslated += original.length();
            translated = "";

            String text;
            if(from.equals("uk")) {
                text = urlEncode(replaceLatinI(original));
            }
            else {
                text = urlEncode(original);
            }

            String url = "http://translate.google.com/translate_a/t";
            HttpConnection hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("Host", "translate.google.com");
            hc.setRequestProperty("User-Agent", "Opera/9.64");
            hc.setRequestProperty("Referer", "translate.google.com");
            hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            hc.setRequestProperty("Accept", "*/*");
            hc.setRequestProperty("Proxy-Connection", "close");
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("Accept-Charset", "utf-8");

            // Accept-Language comes from the device locale: one starting with "zh-" is sent as is,
            // any other is cut before its first '-' and lower-cased, e.g. "en-US" becomes "en".
            String locale = System.getProperty("microedition.locale");
            if(!locale.startsWith("zh-")) {
                if(locale.indexOf('-') != -1) {
                    locale.replace('_', '-');
                    locale = locale.substring(0, locale.indexOf('-'));
                }
                locale = StringUtils.toLowerCase(locale).trim();
            }
            hc.setRequestProperty("Accept-Language", locale);

            logMessage(url + " POST");
            OutputStream os = hc.openOutputStream();
            // Form body; only text is percent-encoded, and the language codes are sent as given.
            String data = "sl=" +from+"&tl=" +to+"&ie=UTF-8&client=t&text=" +text;
            os.write(data.getBytes());
            logMessage(data);
            os.close();
            responseCode = hc.getResponseCode();
            responseMessage = hc.getResponseMessage();
            System.out.println(responseCode + " " +responseMessage);
            logMessage(responseCode + " " +responseMessage);

            if(responseCode != HttpConnection.HTTP_OK) {
                hc.close();
                throw new Exception("Invalid ResponseCode " + responseCode +" "+responseMessage);
            }

            InputStream is = hc.openInputStream();//read input stream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) >= 0) {
                baos.write(b);
            }
            baos.flush();
            is.close();
            hc.close();
            bytesReceived += baos.size();
            byte[] reply = baos.toByteArray();

            translated = StringUtils.decode(reply, charset);
            // The decoded reply must contain the input up to its first '.'; if it does not, the
            // charset is probed again and the reply decoded once more. A second miss returns with
            // translated empty and skips the final log line.
            if(translated.indexOf(StringUtils.split(original, ".")[0]) == -1) {
                charset = detectCharset();
                translated = StringUtils.decode(reply, charset);
            }
            if(translated.indexOf(StringUtils.split(original, ".")[0]) == -1) {
                translated = "";
                return;
            }

            logMessage(charset + ":" +translated);

            // The raw reply is kept because the alternatives and suggestions parsers below read
            // it, not the parsed text.
            String response = translated;
            translated = parseResponse(translated);

            // For a zh- source into ru or uk, every 'n' char is removed from the result.
            if(from.startsWith("zh-") &&to.equals("ru")) {
                translated = removeN(translated);
            }
            if(from.startsWith("zh-") &&to.equals("uk")) {
                translated = removeN(translated);
            }
            try {
                // When a dictionary block follows, only the main translation is kept: the text is
                // cut before the first ":\n1.", then its last line, the heading, is dropped.
                // Example: "hello\nnoun:\n1. hi" becomes "hello\nnoun", then "hello".
                if(translated.indexOf(":\n1.") != -1) {
                    translated = translated.trim();
                    int pos = translated.indexOf(":\n1.");
                    if(pos != -1) {
                        translated = translated.substring(0, pos);
                    }
                    translated = translated.trim();
                    pos = translated.lastIndexOf('\n');
                    if(pos != -1) {
                        translated = translated.substring(0, pos);
                    }
                    translated = translated.trim();
                }
            } catch(Exception m) {
                System.out.println("* "+m.toString());
            }

            // Takes the span from the first [[" to the following "]], and splits it at "] into
            // entries; each entry split at "," into more than three fields adds field 3 to
            // alternatives and field 2 to meanings when it is non-blank and not already contained,
            // so repeats are dropped.
            try { //parse alternatives
                int from2 = response.indexOf("[[\"");
                int to2 = response.indexOf("\"]],", from2);
                if(to2 >= 0) {
                    if(from2 >= 0) {
                        String sub = response.substring(from2, to2+"\"]],".length());
                        String values[] = StringUtils.split(sub, "\"]");
                        for(int i = 0; i < values.length; i++) {
                            String next = values[i];
                            String[] fields = StringUtils.split(next, "\",\"");
                            if(fields.length > 3) {
                                String newalts = fields[3];
                                if(!newalts.trim().equals("")) {
                                    if(alternatives.indexOf(newalts) == -1) {
                                        alternatives += newalts;
                                    }
                                }
                                String newmeanings = fields[2];
                                if(!newmeanings.trim().equals("")) {
                                    if(meanings.indexOf(newmeanings) == -1) {
                                        meanings += newmeanings;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
                            
            try {
                suggestions.removeAllElements();

                // Rewrites ",[" as ":" so that a word and its list form one span, then takes each
                // [" ... "] span in turn. A span is kept when a ":" marker comes before its end;
                // quotes are removed and separators spaced, giving lines such as "word : a, b".
                // The string is then cut at the span end before the next search.
                String suggest = StringUtils.replace(response, "\",[\"", "\":\"");
                while(suggest.indexOf("[\"") >= 0) {
                    int from2 = suggest.indexOf("[\"");
                    int to2 = suggest.indexOf("\"]", from2);
                    int next;
                    if((next = suggest.indexOf("\":\"")) >= 0 && next < to2) {
                        String one = suggest.substring(from2+"[\"".length(), to2);
                        one = StringUtils.replace(one, "\":\"", "\" : \"");
                        one = StringUtils.replace(one, "\",\"", "\", \"");
                        one = StringUtils.replace(one, "\"", "");
                        System.out.println(one);
                        suggestions.addElement(one);
                    }
                    suggest = suggest.substring(to2, suggest.length());
                }
                for(int i1 = 0; i1 < suggestions.size(); i1++)
                    suggestionText += (String)suggestions.elementAt(i1)+"\n";
                suggestions.removeAllElements();
            } catch(Exception m) {
                m.printStackTrace();
            }

            // Unescapes \" in all four outputs only now, so the parsers above still see the
            // escaped form.
            meanings = StringUtils.replace(meanings, "\\\"", "\"");
            alternatives = StringUtils.replace(alternatives, "\\\"", "\"");
            suggestionText = StringUtils.replace(suggestionText, "\\\"", "\"");
            translated = StringUtils.replace(translated, "\\\"", "\"");

            // Adds the output length to the counter that already got the input length.
            charsTranslated += translated.length();
        } catch (Exception x) {
            x.printStackTrace();
            translated = "";
            logMessage("Translator: "+x.toString());
            System.out.println(x.toString());
        }
        // Logs the final result in quotes; the early return after a failed reply check skips this.
        logMessage("*** '" +translated+"'");
    }//translate

    /**
     * Requests usage examples for question in context, using sourceLang and targetLang from the
     * last translate call, and fills exampleRows. Bold tags in the reply become « and », &quot;
     * entities and backslashes are removed, and the text is split into records at ",1]". Only
     * records that split at ", into exactly four fields are kept, each with quotes and newlines
     * removed and one leading comma cut. A failed fetch gives null from fetchUrl; any exception is
     * logged and exampleRows keeps the rows added so far.
     */
    public static void fetchExamples(String question, String context) {
        exampleRows.removeAllElements();
        try {
            String url = "http://translate.google.com/translate_a/ex?sl=" +sourceLang+"&tl=" +targetLang+"&q=" +urlEncode(question)+"&utrans=" +urlEncode(context);
            logMessage(url);
            String file = StringUtils.decode(fetchUrl(url, sourceLang), "UTF-8");
            logMessage(file);
            String marked = StringUtils.replace(file, "<b>", "«");
            String strs[] = StringUtils.split(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(marked, "</b>", "»"), "[", "\n["), "&quot;", ""), "\\", ""), "[", ""), ",1]");

            for(int i = 0; i < strs.length; i ++) {
                strs[i] = StringUtils.replace(strs[i], "]", "");

                String[] fields = StringUtils.split(strs[i], "\",");
                if(fields.length == 4) {

                    for(int j = 0; j < fields.length; j++) {
                        fields[j] = StringUtils.replace(fields[j], "\"", "");
                        fields[j] = StringUtils.replace(fields[j], "\n", "");
                        if(!fields[j].equals("") &&fields[j].startsWith(",")) {
                            fields[j] = fields[j].substring(1, fields[j].length());
                        }
                    }
                    exampleRows.addElement(fields);
                }
            }
        } catch(Exception m) {
            logMessage("Translator.use: "+m.toString());
            System.out.println(m.toString());
        }
    }

    /**
     * Delegates directly to translate with the same arguments.
     */
    public static void translateText(String original, String from, String to) {
        translate(original, from, to);
    }

    /**
     * Probes the reply charset by translating a fixed Cyrillic phrase from "ru" to "en" with the
     * same request headers as translate, then passes the reply bytes and the phrase to
     * StringUtils.detectEncoding. An empty detection result, a non-200 status or any exception
     * yields "UTF-8". As side effects it empties translated and adds to charsTranslated and
     * bytesReceived.
     */
    public static String detectCharset() {
        try {
            String original = "привет моя любимая";

            charsTranslated += original.length();
            translated = "";
            String text = urlEncode(original);
            String url = "http://translate.google.com/translate_a/t";
            HttpConnection hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("Host", "translate.google.com");
            hc.setRequestProperty("User-Agent", "Opera/9.64");
            hc.setRequestProperty("Referer", "translate.google.com");
            hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            hc.setRequestProperty("Accept", "*/*");
            hc.setRequestProperty("Proxy-Connection", "close");
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("Accept-Charset", "utf-8");

            String locale = System.getProperty("microedition.locale");
            if(!locale.startsWith("zh-")) {
                if(locale.indexOf('-') != -1) {
                    locale.replace('_', '-');
                    locale = locale.substring(0, locale.indexOf('-'));
                }
                locale = StringUtils.toLowerCase(locale).trim();
            }
            hc.setRequestProperty("Accept-Language", locale);

            OutputStream os = hc.openOutputStream();
            String data = "sl=ru&tl=en&ie=UTF-8&client=t&text=" +text;
            os.write(data.getBytes());
            os.close();
            responseCode = hc.getResponseCode();
            responseMessage = hc.getResponseMessage();

            if(responseCode != HttpConnection.HTTP_OK) {
                hc.close();
                throw new Exception("Invalid ResponseCode " + responseCode +" "+responseMessage);
            }

            InputStream is = hc.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) >= 0) {
                baos.write(b);
            }
            baos.flush();
            is.close();
            hc.close();
            bytesReceived += baos.size();
            byte[] reply = baos.toByteArray();

            String detected = StringUtils.detectEncoding(reply, original);
            if(detected.equals("")) {
                return "UTF-8";
            } else {
                logMessage(detected);
                return detected;
            }
        } catch (Exception x) {
            System.out.println("#### " +x.toString());
        }
        return "UTF-8";
    }
}

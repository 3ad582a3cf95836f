/*
 * Stand-in (part of the local replacement servers, see LocalServers): the translation server.
 * POST /translate_a/t (sl, tl, text) translates with Debian's apertium; a pair without apertium data comes
 * back untranslated. GET /translate_a/ex (sl, tl, q, utrans) picks usage examples from the bilingual
 * sentence list stubs/examples.txt. POST /translate_f (multipart: sl, tl, file) extracts the text of the
 * document (pdftotext, catdoc, xls2csv, catppt, unrtf's HTML by type), translates it with apertium and returns it
 * in the <body> of an HTML page.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TranslateService {
    private static final int MAX_EXAMPLES = 10;
    private final File examples;
    private List<String> modes;

    TranslateService(File examples) {
        this.examples = examples;
    }

    // ---- /translate_a/t ----

    /**
     * Reply: [[["translation","source","",""]],,"sl"]. The source is echoed as the app's parser requires
     * (it looks for the sent text in the reply), with only quotes and backslashes escaped so that it
     * is found verbatim.
     */
    void translate(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServers.params(new String(LocalServers.body(ex), StandardCharsets.UTF_8));
        String text = p.getOrDefault("text", "");
        String[] result = translate(text, p.getOrDefault("sl", "auto"), p.getOrDefault("tl", "en"));
        String echo = text.replace("\\", "\\\\").replace("\"", "\\\"");
        String reply = "[[[" + LocalServers.json(result[0]) + ",\"" + echo + "\",\"\",\"\"]],,"
                + LocalServers.json(result[1]) + "]";
        LocalServers.reply(ex, 200, "text/javascript; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** {translation, source language}; "auto" picks the installed pair into tl that knows most words. */
    String[] translate(String text, String sl, String tl) throws IOException {
        if (text.trim().isEmpty() || base(sl).equals(base(tl))) {
            return new String[] {text, sl};
        }
        if (!sl.equals("auto")) {
            String mode = mode(sl, tl);
            return new String[] {mode == null ? text : apertium(mode, text, true), sl};
        }
        String best = null;
        int fewest = Integer.MAX_VALUE;
        for (String mode : modes()) {
            if (mode.indexOf('_') < 0 && mode.endsWith("-" + iso3(tl))) {
                String out = apertium(mode, text, false);
                int unknown = out.trim().isEmpty() ? Integer.MAX_VALUE : count(out, '*');
                if (unknown < fewest) {
                    fewest = unknown;
                    best = mode;
                }
            }
        }
        if (best == null || fewest >= text.trim().split("\\s+").length) {
            return new String[] {text, sl};
        }
        return new String[] {apertium(best, text, true), iso2(best.substring(0, best.indexOf('-')))};
    }

    private String apertium(String mode, String text, boolean dropUnknownMarks) throws IOException {
        byte[] out = dropUnknownMarks
                ? LocalServers.run(text.getBytes(StandardCharsets.UTF_8), "apertium", "-u", mode)
                : LocalServers.run(text.getBytes(StandardCharsets.UTF_8), "apertium", mode);
        String s = new String(out, StandardCharsets.UTF_8);
        if (dropUnknownMarks && s.trim().isEmpty()) {
            // apertium prints nothing for some inputs of a pair (rus-ukr): the text comes back untranslated
            return text;
        }
        // a text without outer blanks gets none back (apertium leaves a blank where it drops a pronoun)
        return text.equals(text.trim()) ? s.trim() : s;
    }

    /** The apertium mode for the two app language codes (e.g. en, es gives eng-spa), or null. */
    private String mode(String sl, String tl) throws IOException {
        for (String m : new String[] {iso3(sl) + "-" + iso3(tl), base(sl) + "-" + base(tl)}) {
            if (modes().contains(m)) {
                return m;
            }
        }
        return null;
    }

    private synchronized List<String> modes() throws IOException {
        if (modes == null) {
            modes = new ArrayList<>();
            for (String line : new String(LocalServers.run(null, "apertium", "-l"), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().isEmpty()) {
                    modes.add(line.trim());
                }
            }
        }
        return modes;
    }

    private static String base(String code) {
        return code.split("[-_]")[0].toLowerCase(Locale.ROOT);
    }

    private static String iso3(String code) {
        try {
            return new Locale(base(code)).getISO3Language();
        } catch (MissingResourceException e) {
            return base(code);
        }
    }

    private static String iso2(String code3) {
        for (String code : Locale.getISOLanguages()) {
            if (iso3(code).equals(code3)) {
                return code;
            }
        }
        return code3;
    }

    private static int count(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }

    // ---- /translate_a/ex ----

    /**
     * Reply: [[["source with <b>q</b>","","","target",1],...]], from the lines of the sentence list whose
     * sl side holds the phrase q (or else all its words); the words of utrans are marked in the target.
     */
    void examples(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServers.params(ex.getRequestURI().getRawQuery());
        String sl = base(p.getOrDefault("sl", "")), tl = base(p.getOrDefault("tl", ""));
        String q = p.getOrDefault("q", "").trim(), utrans = p.getOrDefault("utrans", "").trim();
        List<String[]> pairs = new ArrayList<>();
        for (String line : Files.readAllLines(examples.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 4 && f[0].equals(sl) && f[1].equals(tl)) {
                pairs.add(new String[] {f[2], f[3]});
            } else if (f.length == 4 && f[1].equals(sl) && f[0].equals(tl)) {
                pairs.add(new String[] {f[3], f[2]});
            }
        }
        List<String> rows = new ArrayList<>();
        if (!q.isEmpty()) {
            String[][] tries = {{q}, q.split("\\s+")};
            for (int t = 0; t < tries.length && rows.isEmpty(); t++) {
                for (String[] pair : pairs) {
                    String source = mark(pair[0], tries[t]);
                    if (source != null && rows.size() < MAX_EXAMPLES) {
                        String target = mark(pair[1], utrans.split("\\s+"));
                        rows.add("[" + LocalServers.json(source) + ",\"\",\"\","
                                + LocalServers.json(target == null ? pair[1] : target) + ",1]");
                    }
                }
            }
        }
        String reply = "[[" + String.join(",", rows) + "]]";
        LocalServers.reply(ex, 200, "text/javascript; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The sentence with every one of the phrases in <b></b> (case ignored, whole words), or null. */
    private static String mark(String sentence, String[] phrases) {
        String s = sentence;
        for (String phrase : phrases) {
            if (phrase.isEmpty()) {
                return null;
            }
            Matcher m = Pattern.compile("(?<!\\p{L})" + Pattern.quote(phrase) + "(?!\\p{L})",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(s);
            if (!m.find()) {
                return null;
            }
            s = m.replaceAll("<b>$0</b>");
        }
        return s;
    }

    // ---- /translate_f ----

    void translateFile(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> parts = Part.parse(type, LocalServers.body(ex));
        Part file = parts.get("file");
        if (file == null) {
            LocalServers.reply(ex, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = extract(file);
        if (text == null) {
            LocalServers.reply(ex, 415, "text/plain", ("cannot read " + file.filename).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String sl = parts.containsKey("sl") ? parts.get("sl").text() : "auto";
        String tl = parts.containsKey("tl") ? parts.get("tl").text() : "en";
        String translated = translate(text, sl, tl)[0];
        StringBuilder html = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" "
                + "content=\"text/html; charset=UTF-8\"></head><body>");
        for (String line : translated.split("\n")) {
            if (!line.trim().isEmpty()) {
                html.append("<div style=\"\">").append(escapeHtml(line.trim())).append("</div>\n");
            }
        }
        html.append("</body></html>");
        LocalServers.reply(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The document's text by its type (or its name's ending), or null for a type that has no tool. */
    private static String extract(Part file) throws IOException {
        String name = file.filename.toLowerCase(Locale.ROOT);
        String type = file.type.toLowerCase(Locale.ROOT);
        if (type.equals("text/plain") || name.endsWith(".txt")) {
            return new String(file.data, StandardCharsets.UTF_8);
        }
        String[] command;
        if (type.equals("application/pdf") || name.endsWith(".pdf")) {
            command = new String[] {"pdftotext", "-enc", "UTF-8", "IN", "-"};
        } else if (type.equals("application/msword") || name.endsWith("doc")) {
            command = new String[] {"catdoc", "-d", "utf-8", "IN"};
        } else if (type.equals("application/rtf") || name.endsWith(".rtf")) {
            // the text output has '?' for each Cyrillic letter; the HTML output keeps them as &#N;
            command = new String[] {"unrtf", "--quiet", "--html", "IN"};
        } else if (type.equals("application/vnd.ms-excel") || name.endsWith(".xls")) {
            command = new String[] {"xls2csv", "-d", "utf-8", "IN"};
        } else if (type.equals("application/vnd.ms-powerpoint") || name.endsWith(".ppt")) {
            command = new String[] {"catppt", "-d", "utf-8", "IN"};
        } else {
            return null;
        }
        File dir = LocalServers.tempDir();
        try {
            File in = new File(dir, "in" + name.replaceAll("^.*?(\\.\\w+)?$", "$1"));
            Files.write(in.toPath(), file.data);
            command[java.util.Arrays.asList(command).indexOf("IN")] = in.getPath();
            String text = new String(LocalServers.run(null, command), StandardCharsets.UTF_8);
            return command[0].equals("unrtf") ? htmlText(text) : text;
        } finally {
            LocalServers.delete(dir);
        }
    }

    /** The text of an HTML page's body: tags dropped, <br> as a line break, entities decoded. */
    private static String htmlText(String html) {
        String body = html.replaceAll("(?is)^.*?<body[^>]*>|</body>.*$", "").replace("\n", "")
                .replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        Matcher m = Pattern.compile("&(#(\\d+)|#x(\\p{XDigit}+)|amp|lt|gt|quot|nbsp);").matcher(body);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String c = m.group(2) != null ? new String(Character.toChars(Integer.parseInt(m.group(2))))
                    : m.group(3) != null ? new String(Character.toChars(Integer.parseInt(m.group(3), 16)))
                    : e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : " ";
            m.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        return m.appendTail(sb).toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename = "";
        String type = "";
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new HashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (!b.find()) {
                return parts;
            }
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                Part part = new Part();
                int dataStart = headersEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2);
                part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                Matcher name = Pattern.compile("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                Matcher type = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(headers);
                if (filename.find()) {
                    part.filename = filename.group(1);
                }
                if (type.find()) {
                    part.type = type.group(1);
                }
                if (name.find()) {
                    parts.put(name.group(1), part);
                }
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}

package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Text, byte and image helpers shared by the three MIDlets. Phones differ in which charsets
 * String(byte[], String) knows and in how far String.toLowerCase goes beyond Latin letters, so
 * UTF-8, windows-1251 and the Cyrillic case mapping are done here.
 */
public final class StringUtils {

    /** Chars for bytes 0x80..0xBF of windows-1251; 0xC0..0xFF are U+0410..U+044F. */
    private static final String CP1251_HIGH =
            "\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F"
          + "\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\uFFFD\u2122\u0459\u203A\u045A\u045C\u045B\u045F"
          + "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407"
          + "\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

    /** Charsets that detectEncoding tries, in this order. */
    private static final String[] CHARSETS = { "UTF-8", "windows-1251", "KOI8-R" };

    private static final String HEX = "0123456789ABCDEF";

    private StringUtils() {
    }

    /**
     * Decodes bytes in the given charset. UTF-8 and windows-1251 are decoded here; any other
     * charset goes to the platform, and one the platform does not know is read as UTF-8.
     */
    public static String decode(byte[] data, String encoding) {
        if (encoding == null || encoding.equalsIgnoreCase("UTF-8") || encoding.equalsIgnoreCase("UTF8")) {
            return decodeUtf8(data);
        }
        if (encoding.equalsIgnoreCase("windows-1251") || encoding.equalsIgnoreCase("cp1251")) {
            StringBuffer sb = new StringBuffer(data.length);
            for (int i = 0; i < data.length; i++) {
                int b = data[i] & 0xFF;
                if (b < 0x80) {
                    sb.append((char) b);
                } else if (b < 0xC0) {
                    sb.append(CP1251_HIGH.charAt(b - 0x80));
                } else {
                    sb.append((char) (0x0410 + b - 0xC0));
                }
            }
            return sb.toString();
        }
        try {
            return new String(data, encoding);
        } catch (UnsupportedEncodingException e) {
            return decodeUtf8(data);
        }
    }

    /** Malformed sequences give U+FFFD; four-byte sequences give a surrogate pair. */
    private static String decodeUtf8(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length);
        int len = data.length;
        int i = 0;
        while (i < len) {
            int b = data[i++] & 0xFF;
            int more;
            int code;
            if (b < 0x80) {
                sb.append((char) b);
                continue;
            } else if (b >= 0xC2 && b < 0xE0) {
                more = 1;
                code = b & 0x1F;
            } else if (b >= 0xE0 && b < 0xF0) {
                more = 2;
                code = b & 0x0F;
            } else if (b >= 0xF0 && b < 0xF5) {
                more = 3;
                code = b & 0x07;
            } else {
                sb.append('\uFFFD');
                continue;
            }
            int j = 0;
            while (j < more && i < len && (data[i] & 0xC0) == 0x80) {
                code = (code << 6) | (data[i++] & 0x3F);
                j++;
            }
            if (j < more) {
                sb.append('\uFFFD');
            } else if (code >= 0x10000) {
                code -= 0x10000;
                sb.append((char) (0xD800 + (code >> 10)));
                sb.append((char) (0xDC00 + (code & 0x3FF)));
            } else {
                sb.append((char) code);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first charset under which data decodes to text that contains probe, or "" if
     * none does.
     */
    public static String detectEncoding(byte[] data, String probe) {
        for (int i = 0; i < CHARSETS.length; i++) {
            try {
                if (decode(data, CHARSETS[i]).indexOf(probe) != -1) {
                    return CHARSETS[i];
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /** Replaces every occurrence of from in s by to. */
    public static String replace(String s, String from, String to) {
        if (from.length() == 0) {
            return s;
        }
        int pos = s.indexOf(from);
        if (pos == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int start = 0;
        while (pos != -1) {
            sb.append(s.substring(start, pos)).append(to);
            start = pos + from.length();
            pos = s.indexOf(from, start);
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    /**
     * Splits s at every occurrence of the delimiter, which may be several chars long. Empty parts
     * are kept, so "a||b|" split on "|" gives "a", "", "b" and "".
     */
    public static String[] split(String s, String delim) {
        Vector parts = new Vector();
        int start = 0;
        int pos = delim.length() == 0 ? -1 : s.indexOf(delim);
        while (pos != -1) {
            parts.addElement(s.substring(start, pos));
            start = pos + delim.length();
            pos = s.indexOf(delim, start);
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Lower-cases Latin and Cyrillic letters. */
    public static String toLowerCase(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\u0410' && c <= '\u042F') {
                chars[i] = (char) (c + 0x20);
            } else if (c >= '\u0400' && c <= '\u040F') {
                chars[i] = (char) (c + 0x50);
            } else if (c == '\u0490') {
                chars[i] = '\u0491';
            } else if (c < '\u0100') {
                chars[i] = Character.toLowerCase(c);
            }
        }
        return new String(chars);
    }

    /** Upper-cases Latin and Cyrillic letters. */
    public static String toUpperCase(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\u0430' && c <= '\u044F') {
                chars[i] = (char) (c - 0x20);
            } else if (c >= '\u0450' && c <= '\u045F') {
                chars[i] = (char) (c - 0x50);
            } else if (c == '\u0491') {
                chars[i] = '\u0490';
            } else if (c < '\u0100' && c != '\u00DF' && c != '\u00FF') {
                chars[i] = Character.toUpperCase(c);
            }
        }
        return new String(chars);
    }

    /** Sorts a listing in ascending order, ignoring case, without repeated names. */
    public static String[] sortStrings(String[] items) {
        return sortStrings(items, false, true, true);
    }

    /**
     * Returns a sorted copy of items: in descending order if descending is set, compared
     * case-insensitively if ignoreCase is set, and with repeated entries left out if unique is set.
     */
    public static String[] sortStrings(String[] items, boolean descending, boolean ignoreCase, boolean unique) {
        Vector sorted = new Vector(items.length);
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (unique && sorted.contains(item)) {
                continue;
            }
            String key = ignoreCase ? toLowerCase(item) : item;
            int pos = 0;
            while (pos < sorted.size()) {
                String other = (String) sorted.elementAt(pos);
                int cmp = key.compareTo(ignoreCase ? toLowerCase(other) : other);
                if (descending ? cmp > 0 : cmp < 0) {
                    break;
                }
                pos++;
            }
            sorted.insertElementAt(item, pos);
        }
        String[] result = new String[sorted.size()];
        sorted.copyInto(result);
        return result;
    }

    /** Scales an image to width x height (nearest pixel), keeping its transparency. */
    public static Image scaleImage(Image source, int width, int height) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        if (srcWidth == width && srcHeight == height) {
            return source;
        }
        int[] src = new int[srcWidth * srcHeight];
        source.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (y * srcHeight / height) * srcWidth;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[row + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(dst, width, height, true);
    }

    /**
     * Makes a message safe for a console that shows only ASCII: other chars, line breaks and
     * tabs aside, are written as \\uXXXX.
     */
    public static String formatLog(String s) {
        if (s == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= ' ' && c < 127) || c == '\n' || c == '\r' || c == '\t') {
                sb.append(c);
            } else {
                sb.append("\\u");
                sb.append(HEX.charAt((c >> 12) & 15)).append(HEX.charAt((c >> 8) & 15));
                sb.append(HEX.charAt((c >> 4) & 15)).append(HEX.charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** True if both arrays hold the same flags; a null array equals only null. */
    public static boolean arraysEqual(boolean[] a, boolean[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a link usable for Connector.open: spaces and non-ASCII chars are percent-encoded as
     * UTF-8; every other char, including existing %XX escapes, stays as it is.
     */
    public static String normalizeUrl(String url) {
        StringBuffer sb = new StringBuffer(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c < 127) {
                sb.append(c);
            } else if (c < 0x80) {
                appendEscape(sb, c);
            } else if (c < 0x800) {
                appendEscape(sb, 0xC0 | (c >> 6));
                appendEscape(sb, 0x80 | (c & 0x3F));
            } else {
                appendEscape(sb, 0xE0 | (c >> 12));
                appendEscape(sb, 0x80 | ((c >> 6) & 0x3F));
                appendEscape(sb, 0x80 | (c & 0x3F));
            }
        }
        return sb.toString();
    }

    private static void appendEscape(StringBuffer sb, int b) {
        sb.append('%').append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
    }
}

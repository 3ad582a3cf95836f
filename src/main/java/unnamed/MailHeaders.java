package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/** Holds the header lines of a mail message, followed by its body lines.
  *  Header values are looked up by their names. addLine() inserts a header
  *  line, appendLine() adds a body line.
  */
public final class MailHeaders
{
    /**
     * Header lines sit at indices 0 to headerCount-1, followed by one empty separator line and then
     * the body lines. Every constructor adds the separator before anything else.
     */
    private Vector lines = new Vector();
    /**
     * Number of header lines. It is also the index of the separator, which is where addLine()
     * inserts.
     */
    private int headerCount = 0;

    /** Constructor. Constructs an empty message headers structure.
     */
    public MailHeaders()
    {

        // Separator between the headers and the body lines
        lines.addElement("");
    }

    /** Construct a message headers structure with From, Message-ID, To,
     *  Subject and Date headers. Body lines can be appended afterwards.
     @param from The sender of this message, or null.
     @param to The destinations of this message, or null.
     @param subject The subject of this message, or null.
      */
    public MailHeaders(String from, String to, String subject)
    {

        // Construct the header values
        lines.addElement("");
        // Without a sender, the Message-ID holds only the generated part.
        if (from != null)
        {
            this.addLine("From: " + from);
            addLine("Message-ID: <" + generateId()
                                    + "." + extractAddress(from) + ">");
        }
        else
        {
            addLine("Message-ID: <" + generateId() + ">");
        }
        if (to != null)
            addLine("To: " + to);
        if (subject != null)
            addLine("Subject: " + subject);
        StringBuffer date = new StringBuffer("Date: ");
        Calendar today;
        today = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        Calendar d = today;
        // Names are packed three letters each. Calendar.MONTH is 0-based, so month 2 takes
        // characters 6 to 9, "Mar".
        String monthNames = "JanFebMarAprMayJunJulAugSepOctNovDec";
        String dayNames = "SunMonTueWedThuFriSatSun";
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH);
        int day = d.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so weekday is 0 to 6 and the trailing "Sun" in
        // dayNames is never reached.
        int weekday = d.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = d.get(Calendar.HOUR_OF_DAY);
        int min = d.get(Calendar.MINUTE);
        int sec = d.get(Calendar.SECOND);
        // pad(7, 2) gives "07". pad needs the number to have at most the requested number of
        // digits, and that count must be at most four.
        String s1 = dayNames.substring(weekday * 3, weekday * 3 + 3)
                    + ", " + pad(day, 2) + " "
                    + monthNames.substring(month * 3, month * 3 + 3) + " "
                    + pad(year, 4) + " "
                    + pad(hour, 2) + ":" + pad(min, 2) + ":" + pad(sec, 2);
        if (tz != null)
        {
            // The offset is in seconds. In a zone with daylight saving, the offset of this date
            // and time is taken (era 1 is AD, DAY_OF_WEEK runs from 1).
            int tzoff = tz.getRawOffset() / 1000;
            if (tz.useDaylightTime())
                tzoff = tz.getOffset(1, year, month, day, weekday + 1, ((hour * 60 + min) * 60 + sec) * 1000) / 1000;
            // A raw offset of -5 hours gives -18000 s, sign " GMT-" and "05" + "00", so "
            // GMT-0500".
            String sign;
            if (tzoff >= 0)
                sign = " GMT+";
            else
            {
                sign = " GMT-";
                tzoff = -tzoff;
            }
            // Offset as hours and minutes
            s1 += sign + pad(tzoff / 3600, 2) + pad(tzoff % 3600 / 60, 2);
        }
        date.append(s1);
        addLine(date.toString());
    }

    /** Returns the indicated header line of this structure.
     @param line 0-based index of the header line.
     @return The contents of the requested line.
     @exception ArrayIndexOutOfBoundsException If the index is not the index
      *  of a header line.
      */
    private String getLine(int line)
    {

        // Handle invalid input
        if (line < 0 || line >= headerCount)
            throw new ArrayIndexOutOfBoundsException(line);

        // Find the data needed and return it
        return (String) this.lines.elementAt(line);
    }

    /** Extracts the value from the header line given. The value is the text
      *  to the right of the first colon on the line, with surrounding
      *  whitespace and quoting characters removed. The value returned is not
      *  decoded in any way.
      */
    private String getValue(int line)
    {
        String s, s2;
        int index;
        // Throws ArrayIndexOutOfBoundsException for the separator and for body lines.
        s = getLine(line);

        // Find the header value from the line
        if ((index = s.indexOf(':')) == -1)
            s2 = s;
        else
            s2 = s.substring(index + 1);
        // A line without a colon yields the whole line, trimmed. One pair of enclosing quotes is
        // removed, and only when both ends are quotes.
        s2 = s2.trim();
        if (s2.length() > 1 && s2.charAt(0) == '"'
                            && s2.charAt(s2.length() - 1) == '"')
            s2 = s2.substring(1, s2.length() - 1);
        return s2;
    }

    private int indexOfHeader(String hdr)
    {
        return this.findLine(hdr, 0);
    }

    private int findLine(String hdr, int start)
    {
        String lowerHeader = hdr.toLowerCase();
        // The name before the first colon is compared case-insensitively and untrimmed. Lines
        // without a colon never match. Returns -1 when nothing matches from start on.
        for (int i = start; i < this.headerCount; i++)
        {
            String s = this.getLine(i);
            int index = s.indexOf(':');
            s = (index == -1) ? null : s.substring(0, index);
            if (s != null && s.toLowerCase().equals(lowerHeader))
                return i;
        }
        return -1;
    }

    /**
     * Value of the first matching header, or null when there is none.
     */
    public final String getHeader(String hdr)
    {
        int i;

        // Check arguments
        if ((i = this.indexOfHeader(hdr)) == -1)
            return null;
        else
            return this.getValue(i);
    }

    /**
     * Values of all matching headers in line order, or an empty array when there are none.
     */
    public final String[] getHeaders(String hdr)
    {
        Vector h = new Vector();
        int index = indexOfHeader(hdr);
        while (index != -1)
        {
            h.addElement(getValue(index));
            index = this.findLine(hdr, index + 1);
        }
        String result[] = new String[h.size()];
        for (int i = 0; i < h.size(); i++)
        {
            result[i] = (String) h.elementAt(i);
        }
        return result;
    }

    /** Inserts a given header line after the existing header lines.
     @param line The line to be added to this structure.
     @return The number of the line that contains the inserted header. Follows
      *  the conventions of getLine() method.
      */
    public final int addLine(String line)
    {
        // Inserting at headerCount puts the line before the separator and shifts the separator and
        // body down by one.
        this.lines.insertElementAt(line, this.headerCount);
        return this.headerCount++;
    }

    /** Appends a given body line after all other lines of this object.
     @param line The line to be added to this structure.
     @return The 0-based index of the appended line among the body lines.
      */
    public final int appendLine(String line)
    {

        // Append the given new content line
        this.lines.addElement(line);
        // size - headerCount - 1 counts the body lines including the new one, and one less is its
        // index. Example: 2 headers, separator and one body line, then an append gives size 5 and
        // returns 1.
        return lines.size() - this.headerCount - 1 - 1;
    }

    /** Extracts an actual e-mail address from a composite string given.
     @param emailish What the called believes to contain the e-mail address.
     @return The e-mail address extracted from the string, in straight "xx@yy"
     *  format.
      */
    public static String extractAddress(String emailish)
    {
        // Checks in order for angle brackets, a parenthesised comment, then a quoted part. "Name
        // <a@b>" gives "a@b" and "a@b (Name)" gives "a@b".
        int index1, index2;

        // Is this an expression <---- > ?
        index1 = emailish.indexOf('<');
        index2 = emailish.indexOf('>', index1 + 1);
        if (index1 != -1 && index2 != -1)
        {

            // Yes, return the main delimited text only
            return emailish.substring(index1 + 1, index2);
        }

        // Is this an expression name (----) ?
        index1 = emailish.indexOf('(');
        index2 = emailish.indexOf(')', index1 + 1);
        if (index1 != -1 && index2 != -1)
        {

            // Yes, remove the comment part only
            return emailish.substring(0, index1).trim();
        }

        // Is this an expression ""qq""
        index1 = emailish.indexOf('"');
        // Only the text before the first quote is kept, so "a@b \"x\"" gives "a@b".
        index2 = emailish.indexOf('"', index1 + 1);
        if (index1 != -1 && index2 != -1)
        {

            // Yes, remove the quoted part
            return emailish.substring(0, index1).trim();
        }

        // Did not recognize a composite expression
        return emailish;
    }

    /** Like String.valueOf(), but pads the output with leading zeros to the
      *  specified length.

     @param val What is to be printed.
     @param digits How many digits to print, at most four.
     @return A string of digits representing the value, padded to take at least
      *  specified amount of digits.
      */
    private static String pad(int val, int digits)
    {

        // Convert the value first
        String part = Integer.toString(val);
        // Build up and return the padding
        return ("0000".substring(part.length(), digits) + part);
    }

    /** Splits the input at commas that are not inside double quotes; empty
      *  parts are dropped. The delimiter argument is not used.
      */
    public static String[] split(String input, char delim)
    {
        Vector line = new Vector();
        // The appended comma ends the last part, so the same loop handles it. Quotes stay in the
        // parts. Example: a, "b,c",,d gives a, "b,c" and d.
        String vals = input + ',';
        int valsLen = vals.length();
        int start, end;
        for (start = 0; start < valsLen; start = end + 1)
        {
            boolean quoted = false;
            for (end = start; end < valsLen && (
                            vals.charAt(end) != ',' || quoted); end++)
                if (vals.charAt(end) == '"')
                    quoted = !quoted;

            String value = vals.substring(start, end).trim();
            if (value.length() != 0)
                line.addElement(value);
        }
        String[] result = new String[line.size()];
        for (int i = 0; i < line.size(); i++)
            result[i] = (String) line.elementAt(i);
        return result;
    }

    private static String generateId()
    {
        // Base-36 milliseconds, a dot, then a base-36 random number.
        return (Long.toString(System.currentTimeMillis(), 36)
                + "." + Integer.toString(Math.abs((new Random()).nextInt()), 36));
    }

    final Vector getLines()
    {
        // Returns the live Vector itself. Changes made through it must keep the header, separator
        // and body layout in step with headerCount.
        return this.lines;
    }
}

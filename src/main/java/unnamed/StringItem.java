package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws its description as word-wrapped text. paintItem returns the height used.
 */
public final class StringItem extends Widget {

    /** The color to use for texts. Defaults to the theme property colorItemText. */
    int textColor = ScreenTheme.colorItemText;

    private ScreenTheme theme = null;

    public StringItem(String label)
    {
        // Empty label. The text is held as the description.
        super("");
        super.setDescription(label);
        theme = DisplayManager.getTheme();
    }

    /** A StringItem: the label is drawn as the first line, above the text. */
    public StringItem(String label, String text)
    {
        super(label);
        super.setDescription(text);
        theme = DisplayManager.getTheme();
    }

    public final void setText(String text)
    {
        super.setDescription(text);
    }

    final int paintItem(Graphics g, int clipX, int clipY, int clipWidth,
                        
            int clipHeight, boolean focused)
    {
        String s = super.getTitle().length() > 0 ? super.getTitle() + "\n" + super.getDescription() : super.getDescription();
        // When there is nothing to draw, the item takes no height.
        if (s == null || s.equals("")) return 0;

        Font font = super.getFont();
        g.setFont(font);
        g.setColor(textColor);

        int fontHeight = font.getHeight();
        int textY = clipY;

        // The anchor uses the horizontal spacing as set before any reset
        int spacing = super.getSpacing();
        int anchor = spacing | Graphics.TOP;
        int textX;

        // The spacing doubles as the horizontal anchor. Any value other than RIGHT or HCENTER is
        // reset to LEFT.
        if (spacing == Graphics.RIGHT)
            textX = clipX + clipWidth;
        else if (spacing == Graphics.HCENTER)
            textX = clipX + clipWidth / 2;
        else
        {
            textX = clipX;
            super.setSpacing(Graphics.LEFT);
        }
        // Print word and line wrapped text overriding the formatting prefs
        int z;
        int textLen = 0;
        int lastLetter = 0;
        int lastWord = 0;
        int wordStart = 0;

        // Consider borders for graphical reserve
        int maxWidth = clipWidth - font.charWidth('O');
        // linesAmount counts the final line too, so it starts at 1.
        int linesAmount = 1;

        char[] ta = s.toCharArray();
        int len = ta.length;
        for (z = 0; z < len; z++)
        {
            // Can the line be broken after this character?
            boolean isWordChar = (ta[z] == '-' || ta[z] == '/');

            // Is this a space character?
            boolean isSpace = (ta[z] == ' ');

            // Is a line break needed?
            boolean mustBreak = (ta[z] == '\n');

            // Calculate the width of the text from the line start up to this character
            textLen = font.charsWidth(ta, wordStart, z - wordStart);
            // The width covers wordStart up to z, excluding z. A newline ends the line at itself
            // and is skipped. Otherwise the line ends at the last break point after wordStart, or
            // one character before z when there is none.
            if (mustBreak || textLen > maxWidth)
            {

                // A line needs to be reported and made; find the end of line
                int lineEnd;
                if (mustBreak)
                    lineEnd = z;
                else if (lastWord > wordStart)
                    lineEnd = lastWord;
                else
                    lineEnd = z - 1;

                // Print the text part indicated to screen
                TextDraw.drawText(g, s.substring(wordStart, lineEnd).trim(), textX,
                               textY, anchor);
                // Prepare for the possible next line
                textY += fontHeight;
                linesAmount++;

                // Prepare for the next line
                if (mustBreak)
                    wordStart = lineEnd + 1;
                else
                    wordStart = lineEnd;
            }

            // A break after '-' or '/' keeps that character on the current line.
            if (isWordChar)
                lastWord = z + 1;

            // A space allows a break right after the last non-space character
            if (isSpace)
                lastWord = lastLetter + 1;
            else
                lastLetter = z;
        }

        // Print the (possible) terminating line
        TextDraw.drawText(g, s.substring(wordStart).trim(), textX, textY, anchor);

        if (focused) {
            g.setColor(theme.colorText);
            // The frame height is linesAmount lines plus 7 pixels. The inner rectangle is inset by
            // one pixel.
            g.drawRect(textX, clipY, maxWidth - 1, linesAmount * fontHeight + 5 + 2);
            g.drawRect(textX + 1, clipY + 1, maxWidth - 3, linesAmount * fontHeight - 2 + 5 +2);
        }
        
        // Frame pixels are not counted in the returned height.
        return fontHeight * linesAmount;
    }

    /**
     * Fires the default command on select, or on 5 when DisplayManager.isDigitNavigation() is true. Key
     * presses are ignored without a listener.
     */
    final void keyPressed(int keyCode) { 
       System.out.println("StringItemAlert");
       if (listener == null) return;
       if (keyCode == DisplayManager.keyCodeFire || 
            (DisplayManager.isDigitNavigation() && keyCode == Canvas.KEY_NUM5))
                listener.commandAction(defaultCommand, this);
    }


    /**
     * Adds no height beyond what paintItem returns.
     */
    final int getExtraHeight() {
        return 0;
    }

    final String getTypeName() {
        return "StringItemAlert";
    }


}

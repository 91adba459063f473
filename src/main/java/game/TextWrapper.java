package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text in the Graphics' current font, breaking at spaces, at '\n' or inside a word too wide
 * for the box.
 */
public final class TextWrapper
{
    private static Font smallBoldFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
    private static Font mediumFont = Font.getFont( Font.FACE_SYSTEM , Font.STYLE_PLAIN, Font.SIZE_MEDIUM); 
    private static Font largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
    public static Font headingFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );

     
    // query each font's height once when the class is loaded
    static
    {
        smallBoldFont.getHeight();
        mediumFont.getHeight();
        largeFont.getHeight();
        headingFont.getHeight();
    }

    /**
     * HCENTER, alone or with VCENTER, centres each line within width. Any other justifyMode is
     * passed on as the anchor. A null or empty message draws nothing. Drawing stops once y passes
     * the clip bottom.
     */
    public static void drawWrappedText( String message, Graphics g, int x, int y, int width, int justifyMode )
    {
        int startIndex = 0;                 // start index of the current line
        int endIndex = 0;                   // end index of the current line

        int cClipY = g.getClipY();
        int cClipH = g.getClipHeight();

        
        Font f = g.getFont();

        while( message != null && message.length() > 0 && startIndex < message.length() )
            {
            // index from which the next space is searched
            int searchIndex = startIndex;
            while( endIndex < message.length() )
                {
                    // keep the end of the line so far
                int previousEndIndex = endIndex;
                // Extends the candidate line to the next space. With no space left, it runs to the
                // end of the string.
                if( ( endIndex = message.indexOf( ' ', searchIndex ) ) == -1 )
                    endIndex = message.length();

                int newlineIndex = message.substring( startIndex, endIndex ).indexOf( '\n' );             
                int space = message.substring( startIndex, endIndex ).indexOf( ' ' );
                //If newline found push entire phrase back in order to print next line
                if( newlineIndex != -1 && ( space != -1 || f.substringWidth( message, startIndex, newlineIndex ) <= width ) )
                    {
                    // A newline ends the line there. If the text up to it is too wide, the line
                    // falls back to the previous word boundary. A first word too wide is cut below.
                    endIndex = startIndex + newlineIndex;
                    if( f.substringWidth( message, startIndex, endIndex - startIndex ) > width )
                        endIndex = previousEndIndex;
                    break;
                    }
                int textWidth = f.substringWidth( message, startIndex, endIndex - startIndex );
                // if the total length of the text so far is less than the editor's width, 
                // continue searching after this space
                if( textWidth <= width )
                    {
                    searchIndex = endIndex + 1;
                    }
                else
                    {
                        //Text is wider than the box. If there is no space present cut some letters off and draw them as a line
                        if( space == -1 )
                        {
                            int i;
                            // Counts characters until the prefix reaches width and keeps one
                            // fewer, but at least one. If 7 characters reach width, 6 are drawn.
                            for( i = 1; f.substringWidth( message, startIndex, i ) < width; i++ ) { continue; }
                            endIndex = startIndex + Math.max( i - 1, 1 );

                            if( justifyMode == ( Graphics.HCENTER | Graphics.VCENTER ) || justifyMode == Graphics.HCENTER )
                                {
                                g.drawSubstring( message, startIndex, endIndex - startIndex, x + ( ( width - f.substringWidth( message, startIndex, endIndex - startIndex ) ) >> 1 ), y, Graphics.TOP | Graphics.LEFT  );
                                // The mode is normalised so the following lines keep centring.
                                justifyMode = Graphics.HCENTER | Graphics.VCENTER;
                                }
                            else
                                {
                                g.drawSubstring( message, startIndex, endIndex - startIndex, x, y, justifyMode );
                                }

                            // No separator is consumed here, so the next line starts at the first
                            // character that did not fit.
                            startIndex = endIndex;
                            y += f.getHeight();
                            searchIndex = startIndex;
                        }
                        // width of the text is greater than the width of the editor here, so reset the end index
                        else
                        {
                            endIndex = previousEndIndex;
                            break;
                        }
                }
            }

            if( justifyMode == ( Graphics.HCENTER | Graphics.VCENTER ) || justifyMode == Graphics.HCENTER )
                {
                g.drawSubstring( message, startIndex, endIndex - startIndex, x + ( ( width - f.substringWidth( message, startIndex, endIndex - startIndex ) ) >> 1 ), y, Graphics.TOP | Graphics.LEFT  );
                justifyMode = Graphics.HCENTER | Graphics.VCENTER;
                }
            else
                {
                g.drawSubstring( message, startIndex, endIndex - startIndex, x, y, justifyMode );
                }

            // the next line starts one past the end index, after the separator
            startIndex = endIndex + 1;
            // increase y
            y += f.getHeight();
            // Lines below the clip are never drawn.
            if( y > ( cClipY + cClipH ) )
                return;
        }
    }
}

package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text in the Graphics' current font, breaking at spaces, at '\n' or inside a word too wide
 * for the box.
 */
public final class TextWrapper
{
    /**
     * Sizes 8, 0 and 16 are the MIDP values of SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE.
     */
    private static Font smallBoldFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, 8 );
    private static Font mediumFont = Font.getFont( Font.FACE_SYSTEM , Font.STYLE_PLAIN, 0); 
    private static Font largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, 16 );
    public static Font headingFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, 16 );

     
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
        int STARTING_INDEX = 0;                 // starting index
        int CARRIAGE_RETURN_INDEX = 0;          // end index of the current line

        int cClipY = g.getClipY();
        int cClipH = g.getClipHeight();

        
        Font f = g.getFont();

        while( message != null && message.length() > 0 && STARTING_INDEX < message.length() )
            {
            // index from which the next space is searched
            int LINE_START_INDEX = STARTING_INDEX;
            while( CARRIAGE_RETURN_INDEX < message.length() )
                {
                    // store current index
                int CURRENT_PHRASE_INDEX = CARRIAGE_RETURN_INDEX;
                // Extends the candidate line to the next space. With no space left, it runs to the
                // end of the string.
                if( ( CARRIAGE_RETURN_INDEX = message.indexOf( ' ', LINE_START_INDEX ) ) == -1 )
                    CARRIAGE_RETURN_INDEX = message.length();

                int carr = message.substring( STARTING_INDEX, CARRIAGE_RETURN_INDEX ).indexOf( '\n' );             
                int space = message.substring( STARTING_INDEX, CARRIAGE_RETURN_INDEX ).indexOf( ' ' );
                //If newline found push entire phrase back in order to print next line
                if( carr != -1 && ( space != -1 || f.substringWidth( message, STARTING_INDEX, carr ) <= width ) )
                    {
                    // A newline ends the line there. If the text up to it is too wide, the line
                    // falls back to the previous word boundary. A first word too wide is cut below.
                    CARRIAGE_RETURN_INDEX = STARTING_INDEX + carr;
                    if( f.substringWidth( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX ) > width )
                        CARRIAGE_RETURN_INDEX = CURRENT_PHRASE_INDEX;
                    break;
                    }
                int textWidth = f.substringWidth( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX );
                // if the total length of the text so far is less than the editor's width, 
                // continue searching after this space
                if( textWidth <= width )
                    {
                    LINE_START_INDEX = CARRIAGE_RETURN_INDEX + 1;
                    }
                else
                    {
                        //Text is wider than the box. If there is no space present cut some letters off and draw them as a line
                        if( space == -1 )
                        {
                            int i;
                            // Counts characters until the prefix reaches width and keeps one
                            // fewer, but at least one. If 7 characters reach width, 6 are drawn.
                            for( i = 1; f.substringWidth( message, STARTING_INDEX, i ) < width; i++ ) { continue; }
                            CARRIAGE_RETURN_INDEX = STARTING_INDEX + Math.max( i - 1, 1 );

                            if( justifyMode == ( Graphics.HCENTER | Graphics.VCENTER ) || justifyMode == Graphics.HCENTER )
                                {
                                g.drawSubstring( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX, x + ( ( width - f.substringWidth( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX ) ) >> 1 ), y, Graphics.TOP | Graphics.LEFT  );
                                // The mode is normalised so the following lines keep centring.
                                justifyMode = Graphics.HCENTER | Graphics.VCENTER;
                                }
                            else
                                {
                                g.drawSubstring( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX, x, y, justifyMode );
                                }

                            // No separator is consumed here, so the next line starts at the first
                            // character that did not fit.
                            STARTING_INDEX = CARRIAGE_RETURN_INDEX;
                            y += f.getHeight();
                            LINE_START_INDEX = STARTING_INDEX;
                        }
                        // width of the text is greater than the width of the editor here, so reset carriage return index
                        else
                        {
                            CARRIAGE_RETURN_INDEX = CURRENT_PHRASE_INDEX;
                            break;
                        }
                }
            }

            if( justifyMode == ( Graphics.HCENTER | Graphics.VCENTER ) || justifyMode == Graphics.HCENTER )
                {
                g.drawSubstring( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX, x + ( ( width - f.substringWidth( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX ) ) >> 1 ), y, Graphics.TOP | Graphics.LEFT  );
                justifyMode = Graphics.HCENTER | Graphics.VCENTER;
                }
            else
                {
                g.drawSubstring( message, STARTING_INDEX, CARRIAGE_RETURN_INDEX - STARTING_INDEX, x, y, justifyMode );
                }

            // STARTING_INDEX carriage return index PLUS one to take the next character into account
            STARTING_INDEX = CARRIAGE_RETURN_INDEX + 1;
            // increase y
            y += f.getHeight();
            // Lines below the clip are never drawn.
            if( y > ( cClipY + cClipH ) )
                return;
        }
    }
}

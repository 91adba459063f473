/*
 * Draws text with image fonts by clipping one glyph at a time out of a sprite image. The
 * constructor loads one letter sheet and three digit strips. drawWrapped fits letters from the
 * sheet into centered lines that break at spaces, line breaks and other separators. drawAligned
 * draws digits and colons from a chosen strip, either left-aligned, right-aligned or centered on
 * x. Both draw methods narrow the Graphics clip to a single glyph cell, draw the whole image
 * shifted so that glyph lands in the cell, and then restore the caller's clip before the next
 * glyph.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
    /**
     * Index 0 is the letter sheet that drawWrapped uses.
     */
    private Image [] fontImages;
    /**
     * One digit strip for each fontSize value from 0 to 2, indexed directly by drawAligned.
     */
    private Image [] numberImages;
    
    /**
     * A character's position in this string is both its glyph index in a digit strip and its
     * column in charWidths; drawAligned skips any character not found here without moving x.
     */
    private String charset = "0123456789:";
    
    /**
     * Advance widths, one row per digit strip and one column per charset character; drawAligned
     * adds 1 pixel of spacing to each, so '1' in fontSize 2 advances 9 pixels.
     */
    private byte[][] charWidths = 
    { 
        {20, 20,20,20,20,20,20,20,20,20,20}, 
        {23,23,23,23,23,23,23,23,23,23,23},
        {13,8,12,12,13,12,12,11,13,13,12},
    };
    // width and height of a digit cell for each number image
    private byte[] glyphSizes = 
    { 
        20,26,
        23,31,
        14,18   
    };

    /**
     * Letter widths indexed by character code minus 65, so only codes 65 to 96 (32 entries) count
     * as letters; each advances 31 pixels including spacing.
     */
    private static byte[][] letterWidths =
    {
    
        // ALPHABET
        {30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30},
        
    };

    /**
     * Width and height of one letter-sheet cell; wrapped lines are spaced cellSize[1] + 2 = 31
     * pixels apart.
     */
    private byte[] cellSize =
    {
        30,29
    };
    
    public BitmapFont()
    {
        // All four loads share one try block, so a failed load leaves that image and every later
        // one null and reports nothing.
        try
        {
            fontImages = new Image[1];
            fontImages[0] = Image.createImage("/res/drawstring/font0.png");
            
            numberImages = new Image[3];
            numberImages[0] = Image.createImage("/res/drawstring/number0.png");
            numberImages[1] = Image.createImage("/res/drawstring/number1.png");
            numberImages[2] = Image.createImage("/res/drawstring/number2.png");
        }
        catch( Exception e )
        { }
    }
    
    public final void drawWrapped( String message, Graphics g, int x, int y, int wrapWidth, int width, int justifyMode )
    {
        int textLength = message.length();         // number of characters in the text
        int scanIndex = 0;              // index of the first character of the line
    
        char[] str = message.toCharArray();
        
        int space = 0;
        
        // The caller's clip is saved because clipRect only narrows the current clip, so it must be
        // put back after each glyph.
        int cClipX = g.getClipX();
        int cClipY = g.getClipY();
        int cClipW = g.getClipWidth();
        int cClipH = g.getClipHeight();
        
        boolean splitWord = false;
        
        while( scanIndex < textLength )
        {
            // Measuring pass: lineWidth holds complete words already placed, pixelWidth holds the
            // word being measured plus the separator before it, and space becomes the index where
            // the drawn line stops.
            int i = scanIndex;
            int lineWidth = 0;
            int pixelWidth = 0;
        
            // find out if it is possible to fit more words within this line
            while( lineWidth + pixelWidth <= width )
            {
                // End of text or a newline closes the line with the current word included.
                if( i == str.length || str[i] == '\n' )
                {
                    lineWidth += pixelWidth;        // add the width of the last word
                    space = i;                      // position of the last space
                    break;
                }

                if( str[i] == ' ' || str[i] == '\u00A0' )   // reached a space?
                {
                    lineWidth += pixelWidth;        // add width of the word
                    space = i;                      // update last space position
                    
                    // The 5-pixel space stays in pixelWidth, so it joins lineWidth only together
                    // with a following word that fits.
                    pixelWidth = 5;                 // space width in pixels
                    i++;                            // increase counter
                }
                else if( str[i] >= 65 && str[i] - 65 < letterWidths[0].length )
                {
                    // A letter of the sheet
                    pixelWidth += letterWidths[0][ str[i] - 65 ] + 1;          // +1 spacing

                    // if single word width exceeds the wrap width then decide if we should split the word or not
                    if( lineWidth == 0 && pixelWidth > width )
                    {
                        // A lone word wider than the line stops before the overflowing letter, and
                        // splitWord makes that letter start the next line; with width 100, "ABCD"
                        // keeps A, B and C (93 pixels) and moves D on.
                        lineWidth += pixelWidth;
                        space = i;
                        splitWord = true;
                        break;
                    }

                    i++;
                }
                else
                {
                    // control or unsupported character: acts as a 3 pixel wide break point
                    lineWidth += pixelWidth;
                    space = i;
                    pixelWidth = 3;
                    i++;
                }
            }

            // Centers the measured line: width 80 and "AB CD" give lineWidth 62, so the line
            // starts at x + 9 and CD wraps; a split word's lineWidth exceeds width and shifts the
            // start left.
            int lineStart = x + ( ( width - lineWidth ) >> 1 );

            // check for vertical clipping here
            if( y >= ( cClipY - cellSize[ 1 ] ) )
            {
                // draw the line starting on line start
                for( int j = scanIndex; j < space; j++ )
                {
                    int curIndex = str[j] - 65;

                    // Codes up to 32, the newline among them, advance 5 pixels like a space.
                    if( str[j] <= 32 || str[j] == '\u00A0' )             // space or non-breaking space
                    {
                        lineStart += 5;                             // + 5 spaceWidth
                    }
                    else if( str[j] >= 65 && curIndex < letterWidths[0].length )
                    {
                        g.clipRect( lineStart, y, letterWidths[0][ curIndex ] + 1, cellSize[1] );
                        // Column is curIndex >> 4 and row is curIndex & 0x0f; for 'R' (curIndex
                        // 17) the sheet is drawn 30 pixels left and 29 up, so the cell at column
                        // 1, row 1 lands in the clip.
                        g.drawImage( fontImages[0], lineStart - ( curIndex >> 4 ) * cellSize[0], y - ( curIndex & 0x0f ) * cellSize[1], Graphics.LEFT | Graphics.TOP );

                        lineStart += letterWidths[0][ curIndex ] + 1;            // +1 spaceing
                    }
                    else
                    {
                        // =========================================================================
                        //Convert ' back and fourth
                        if( str[j] == '\u2019' || str[j] == '\u2018' || str[j] == '\u201B' )
                        {
                            str[j] = '\'';
                            int tcurIndex = str[j] - 65;
                    
                            g.clipRect( lineStart, y, letterWidths[0][ tcurIndex ] + 1, cellSize[1] );
                            g.drawImage( fontImages[0], lineStart - ( tcurIndex >> 4 ) * cellSize[0], y - ( tcurIndex & 0x0f ) * cellSize[1], Graphics.LEFT | Graphics.TOP );
                            
                            lineStart += letterWidths[0][ tcurIndex ] + 1;            // +1 spaceing
                        }
                        else
                        {
                            lineStart += 3;
                        }
                    }
                    // Restoring the full clip keeps the next glyph's clipRect from intersecting
                    // this glyph's rectangle.
                    g.setClip( cClipX, cClipY, cClipW, cClipH );
                }
            }

            // arrange the next line
            g.setClip( cClipX, cClipY, cClipW, cClipH );
            // Normally the next line begins one past the separator at space; after a split, the
            // decrement cancels the increment below, so the next line begins at the overflowing
            // letter.
            scanIndex = space - ( splitWord ? 1 : 0 );
            splitWord = false;
            
            y += ( cellSize[ 1 ] + 2 );
            scanIndex++;

            // Stops once the next line's top is below the clip area.
            if( y > ( cClipY + cClipH ) )
                return;
        }
    }
    
    /**
     * Draws the charset characters of message from digit strip fontSize: anchor 0 starts at x, 2
     * ends at x, 1 centers on x, and any other value draws nothing.
     */
    public final void drawAligned( String message, Graphics g, int x, int y, int fontSize, int anchor )
    {
        int cClipX = g.getClipX();
        int cClipY = g.getClipY();
        int cClipW = g.getClipWidth();
        int cClipH = g.getClipHeight();

        if( anchor == 0 )          // left aligned
        {
            for( byte i = 0; i < message.length(); i++ )
                {
                int num;
                if( ( num = charset.indexOf( message.charAt( i ) ) ) >= 0 )
                    {
                    // Cells in strip fontSize are glyphSizes[2*fontSize] wide and
                    // glyphSizes[2*fontSize+1] tall; for fontSize 2 and '3', a 14 by 18 clip at x
                    // shows the strip drawn 42 pixels left, and x then moves 13.
                    g.clipRect( x, y, glyphSizes[fontSize << 1], glyphSizes[ ( fontSize << 1 ) + 1 ] );
                    g.drawImage( numberImages[fontSize], x - ( num * glyphSizes[fontSize << 1] ), y, Graphics.LEFT | Graphics.TOP );
                    x += charWidths[fontSize][num] + 1;
                    }
                g.setClip( cClipX, cClipY, cClipW, cClipH );
            }
        }
        else if( anchor == 2 )     // right aligned
        {
            // Walks backwards and moves x left after each glyph, so the last character is drawn
            // first, at the passed x.
            for( int i = message.length() - 1; i >= 0; i-- )
                {
                int num;
                if( ( num = charset.indexOf( message.charAt( i ) ) ) >= 0 )
                    {
                    g.clipRect( x, y, glyphSizes[ ( fontSize << 1 ) ], glyphSizes[ ( fontSize << 1 ) + 1 ] );
                    g.drawImage( numberImages[ fontSize ], x - ( num * glyphSizes[fontSize << 1] ), y, Graphics.LEFT | Graphics.TOP );
                    if( anchor == 2 )
                        x -= ( charWidths[fontSize][num] + 1 );
                    }
                g.setClip( cClipX, cClipY, cClipW, cClipH );
                }
        }
        else if( anchor == 1 )     // centered
        {
            // The total advance of the drawable characters is measured first so that x can be
            // moved back by half of it.
            int totalWidth = 0;
            for( byte i = 0; i < message.length(); i++ )
                {
                int num = charset.indexOf( message.charAt( i ) );
                if( num >= 0 )
                        totalWidth += ( charWidths[fontSize][num] + 1 );
                }
            x -= ( totalWidth >> 1 );

            for( byte i = 0; i < message.length(); i++ )
                {
                int num;
                if( ( num = charset.indexOf( message.charAt( i ) ) ) >= 0 )
                    {
                    g.clipRect( x, y, glyphSizes[ ( fontSize << 1 ) ], glyphSizes[ ( fontSize << 1 ) + 1 ] );
                    g.drawImage( numberImages[ fontSize ], x - ( num * glyphSizes[fontSize << 1] ), y, Graphics.LEFT | Graphics.TOP );
                    x += ( charWidths[fontSize][num] + 1 );
                    }
                g.setClip( cClipX, cClipY, cClipW, cClipH );
                }
        }
        g.setClip( cClipX, cClipY, cClipW, cClipH );
    }
}

/*
 * Runs the menu as a small state machine: 0 is the splash, 1 the button list, 2 options, 3 help, 4
 * about, 5 the single or multiplayer choice, and 6 the choice between a linked and a same-phone
 * game. setState loads each screen's images and buttons the first time that screen is entered,
 * then stores the state. handlePointer and handleKey read state to decide which buttons or keys
 * apply. They then either move to another state or configure the canvas and hand control to it.
 * Returning to the list goes through layoutButtons, which places the buttons for the current
 * hasContinue and sets state to 1.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen 
{
    CowsAndBullsCanvas canvas;
    /**
     * Current menu screen, 0 to 6, which handlePointer and handleKey switch on.
     */
    int state;
    int screenWidth;
    int screenHeight;
    Image logoImage;
    Image backgroundImage;
    Image menuLogoImage;
    Image aboutLogoImage;
    Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );    
    /**
     * When set, the list gains a continue entry at selectedItem 0 and uses tighter spacing;
     * starting a linked or same-phone game clears it.
     */
    boolean hasContinue;
    boolean soundOn = true;
    boolean vibrateOn = true;
    
    // MENU BUTTONS
    Button continueButton;
    Button playButton;
    Button optionsButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;
    Button soundOnButton;
    Button soundOffButton;
    Button vibrateOnButton;
    Button vibrateOffButton;
    Button helpPanel;
    Button homeButton;
    Image helpTextImage;
    Image upArrowImage;
    Image downArrowImage;

    /**
     * Indexes the list as handled by activateSelection: 0 continue, 1 play, 2 options, 3 help, 4
     * about, 5 exit.
     */
    int selectedItem = 1;    // START SELECTED BY DEFAULT

    /**
     * Keyboard focus on the options screen: 0 sound, 1 vibrate, and 2 a third slot that NUM5
     * leaves alone.
     */
    byte optionFocus;
    
    Button singlePlayerButton;
    Button multiPlayerButton;
    Button nfcButton;
    Button samePhoneButton;
    
    Image aboutHeading;
    Image helpHeading;
    Image optionsHeading;
    
    /**
     * Only copies the canvas's screen size, so the canvas must know its size before this is built;
     * images and buttons come later through loadImages and setState.
     */
    public MenuScreen( CowsAndBullsCanvas canvas, BitmapFont bitmapFont ) 
    {
        this.canvas = canvas;
        
        screenWidth = canvas.screenWidth;
        screenHeight = canvas.screenHeight;
    }

    /**
     * Prepares the splash: loads its images and enters state 0; a failed load is printed and
     * leaves that image and the later ones null.
     */
    public final void loadImages()
    {
        try
        {
            logoImage = Image.createImage("/res/menu/logo.png");
            backgroundImage = Image.createImage("/res/menu/splash.jpg");
            aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
        state = 0;
    }

    private void layoutButtons()
    {
        // menuBg loads only when no background exists, so after a successful loadImages the splash
        // image stays the background.
        if( backgroundImage == null )
        {
          try
          {
            backgroundImage = Image.createImage("/res/menu/menuBg.jpg");
          }
          catch( Exception e)
          { }  
        }        
        
        // Buttons are created once, with continueButton as the marker; later calls only reposition
        // them.
        if( continueButton == null )
        {
            continueButton = new Button( 0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png" );
            playButton = new Button( 0, 0, "/res/menu/play0.png", "/res/menu/play1.png" );
            optionsButton = new Button( 0, 0, "/res/menu/option0.png", "/res/menu/option1.png" );
            helpButton = new Button( 0, 0, "/res/menu/help0.png", "/res/menu/help1.png" );
            aboutButton = new Button( 0, 0, "/res/menu/about0.png", "/res/menu/about1.png" );
            exitButton = new Button( 0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png" );
            
            // The option toggles center a 273-pixel span, so on a 360-pixel screen they sit at x
            // 43, with sound at y 340 and vibrate 80 below. Each on/off pair shares one position.
            soundOnButton = new Button( (screenWidth - 273) >> 1, 340, "/res/menu/soundon0.png", "/res/menu/soundon1.png" );
            soundOffButton = new Button( (screenWidth - 273) >> 1, soundOnButton.y, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png" );

            vibrateOnButton = new Button( (screenWidth - 273) >> 1, soundOnButton.y + 80, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png" );
            vibrateOffButton = new Button( (screenWidth - 273) >> 1, soundOnButton.y + 80, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png" );
            
            homeButton = new Button( screenWidth - 60, screenHeight - 60, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png" );
        }

        // With continue, the six buttons run from 210 to 560 in steps of 70; without it, the five
        // start at 232 and step 74, to 306, 380, 454 and 528.
        if( hasContinue )
        {
            continueButton.setPosition( (screenWidth - continueButton.width) >> 1, 210 );
            playButton.setPosition( (screenWidth - playButton.width) >> 1, continueButton.y + 70 );
            optionsButton.setPosition( (screenWidth - optionsButton.width) >> 1, playButton.y + 70 );
            helpButton.setPosition( (screenWidth - helpButton.width) >> 1, optionsButton.y + 70 );
            aboutButton.setPosition( (screenWidth - aboutButton.width) >> 1, helpButton.y + 70 );
            exitButton.setPosition( (screenWidth - exitButton.width) >> 1, aboutButton.y + 70 );
        }
        else
        {
            playButton.setPosition( (screenWidth - playButton.width) >> 1, 232 );
            optionsButton.setPosition( (screenWidth - optionsButton.width) >> 1, playButton.y + 74 );
            helpButton.setPosition( (screenWidth - helpButton.width) >> 1, optionsButton.y + 74 );
            aboutButton.setPosition( (screenWidth - aboutButton.width) >> 1, helpButton.y + 74 );
            exitButton.setPosition( (screenWidth - exitButton.width) >> 1, aboutButton.y + 74 );
        }
        
        // Every call lands on the list screen, which is how the home button and the right soft key
        // return there.
        state = 1;
     }

    public final void setState( int state )
    {
        // Each case loads its screen's resources only on first entry; the requested state is then
        // stored for every case.
        switch( state )
        {
            case 0:
                loadImages();
                break;
            case 1:
                // loadImages already fills backgroundImage with the splash, so menuBg and menuLogo
                // load here only when that did not happen.
                if( backgroundImage == null )
                {
                    try
                    {
                        backgroundImage = Image.createImage("/res/menu/menuBg.jpg");
                        menuLogoImage = Image.createImage("/res/menu/menuLogo.png");
                    }
                    catch( Exception e)
                    { e.printStackTrace(); }
                }
                layoutButtons();
                break;
            case 2:
                if( optionsHeading == null )
                    {
                    try
                        {
                        optionsHeading = Image.createImage("/res/menu/headingOptions.png");
                        }
                    catch( Exception e)
                        { }
                    }
                break;
            case 3:
                if( helpPanel == null )
                    {
                    try
                        {
                        helpTextImage = Image.createImage("/res/menu/helpText.png");
                        upArrowImage = Image.createImage("/res/menu/upArrow.png");
                        downArrowImage = Image.createImage("/res/menu/downArrow.png");
                        // The help panel is built once as a draggable Button as wide as the help
                        // text image, with its button images cleared, and its content starts at
                        // its own position.
                        helpPanel = new Button( ( screenWidth - helpTextImage.getWidth() ) >> 1, 266, helpTextImage.getWidth(), 288, -1, -1 );
                        helpPanel.draggable = true;
                        helpPanel.contentX = helpPanel.x;
                        helpPanel.contentY =helpPanel.y;
                        helpPanel.images[1] = null;
                        helpPanel.images[0] = null;
                        
                        helpHeading = Image.createImage("/res/menu/headingHelp.png");
                        }
                    catch( Exception e)
                        { }
                    }
                // Resetting contentY on every entry puts the help text back at its starting
                // position.
                helpPanel.contentY = helpPanel.y;
                break;
            case 4:
                if( aboutHeading == null )
                    {
                    try
                        {
                        aboutHeading = Image.createImage("/res/menu/headingAbout.png");
                        }
                    catch( Exception e)
                        { }
                    }                    
                break;
            case 5: // PLAY MODE (SINGLE PLAYER / MULTIPLAYER)
                if( singlePlayerButton == null )
                    {
                    // Centered the same way as the option toggles, 74 pixels apart.
                    singlePlayerButton = new Button( ( screenWidth - 273 ) >> 1, 285, "/res/menu/singleplayer0.png", "/res/menu/singleplayer1.png" );
                    multiPlayerButton = new Button( ( screenWidth - 273 ) >> 1, 359, "/res/menu/multiplayer0.png", "/res/menu/multiplayer1.png" );
                    }
                break;
            case 6: // LINKED VS SAME PHONE
                if( nfcButton == null )
                    {
                    // Reuses the y positions of the play-mode buttons, so state 5 must be entered
                    // first, and multiPlayerButton is only reachable there.
                    nfcButton = new Button( ( screenWidth - 273 ) >> 1, singlePlayerButton.y, "/res/menu/nfc0.png", "/res/menu/nfc1.png" );
                    samePhoneButton = new Button( ( screenWidth - 273 ) >> 1, multiPlayerButton.y, "/res/menu/samephone0.png", "/res/menu/samephone1.png" );
                    }
                break;
        }
        
        this.state = state;
    }
    
    /**
     * hit records whether a button took the press, so at most one action runs per touch.
     */
    protected final void handlePointer(int x, int y)
    {
        boolean hit;
        switch( state )
        {
            // Taps on the splash are ignored.
            case 0:
                break;
                
            case 1:
                if( hit = exitButton.release( x, y ) )
                {
                    activateSelection();
                }
                else
                {
                    // continueButton is tested only while the continue entry is shown.
                    if( hasContinue )
                    {
                        if( hit = continueButton.release( x, y ) )
                            activateSelection();
                    }

                    if( !hit )
                    {
                        if( hit = playButton.release( x, y ) )
                            activateSelection();
                        else if( hit = optionsButton.release( x, y ) )
                            activateSelection();
                        else if( hit = helpButton.release( x, y ) )
                            activateSelection();
                        else if( hit = aboutButton.release( x, y ) )
                            activateSelection();

                    }
                }

                break;
                
            case 2:
                // Only the toggle that matches the current flag is tested, because the on and off
                // images share a position; a hit flips the flag.
                if( soundOn )
                {
                    if( hit = soundOnButton.release( x, y ) )
                        soundOn = false;
                }
                else
                {
                    if( hit = soundOffButton.release( x, y ) )
                        soundOn = true;
                }
                        
                if( vibrateOn )
                {
                    if( hit = vibrateOnButton.release( x, y ) )
                        vibrateOn = false;
                }
                else
                {
                    if( hit = vibrateOffButton.release( x, y ) )
                        vibrateOn = true;
                }
                        
                // The home button goes through layoutButtons, which also sets state back to 1.
                if( !hit )
                    if( hit = homeButton.release( x, y ) )
                        layoutButtons();
                        
                break;
                
            case 3:
                // state is set directly, because the list buttons were already placed before the
                // menu was left for this screen.
                if( hit = homeButton.release( x, y ) )
                    state = 1;
                else
                    helpPanel.release( x, y );
                break;
                
            case 4:
                if( hit = homeButton.release( x, y ) )
                    state = 1;
                break;
                
            case 5: // PLAY MODE (SINGLE PLAYER / MULTIPLAYER)
                if( hit = singlePlayerButton.release( x, y ) )
                {
                    // Single player: offline and not same-phone, then the canvas restarts at phase
                    // 0 and switches to its state 1.
                    canvas.offline = true;
                    canvas.samePhone = false;

                    canvas.phase = 0;
                    canvas.changeState( 1 );
                }
                else if( hit = multiPlayerButton.release( x, y ) )
                {
                    setState( 6 );
                }
                else if( hit = homeButton.release( x, y ) )
                {
                    state = 1;
                }
                break;
                
            case 6: // LINKED VS SAME PHONE
                if( hit = nfcButton.release( x, y ) )
                {
                    // hasContinue is cleared so the menu next shows no continue entry;
                    // enterBluetoothMode then takes over with 10.
                    canvas.offline = false;
                    canvas.samePhone = false;
                    hasContinue = false;

                    canvas.enterBluetoothMode( (byte) 10 );
                }
                else if( hit = samePhoneButton.release( x, y ) )
                {
                    canvas.offline = false;
                    canvas.samePhone = true;
                    hasContinue = false;

                    // Any open link is dropped before the same-phone game starts at phase 0.
                    canvas.disconnect();
                    canvas.phase = 0;
                    canvas.changeState( 1 );
                }
                else if( hit = homeButton.release( x, y ) )
                {
                    state = 1;
                }
                
              break;
        }
    }

    private void activateSelection()
    {
        switch( selectedItem )
        {
            case 0: // CONTINUE
                // The prompt is loaded before the canvas moves to state 5; pendingKey is cleared
                // when isMyTurn is false, otherwise message 0 is sent.
                canvas.loadContinuePrompt();

                canvas.currentState = 5;

                if( !canvas.isMyTurn() )
                    canvas.pendingKey = 0;
                else
                    canvas.sendMessage(0);

                break;
            case 1:
                setState( 5 );
                break;
            case 2: // OPTIONS
                setState( 2 );
                break;
            case 3: // HELP
                setState( 3 );
                break;
            case 4: // ABOUT
                setState( 4 );
                break;
            case 5: // EXIT
                // Exit goes through the MIDlet, which closes any connection before destroying
                // itself.
                canvas.midlet.exit();
                break;
        }
    }
    
    public final void handleKey(int keyCode) 
    {
        // Left soft key or '*' only clears pendingKey.
        if( keyCode == canvas.leftKeyCode || keyCode == '*' )
        {
            canvas.pendingKey = 0;
        }
        else if( keyCode == canvas.rightKeyCode || keyCode == '#' )
        {
            // Right soft key or '#' returns to the list from options, help or about.
            switch( state )
            {
                case 2: 
                case 3: 
                case 4: 
                    layoutButtons();
                    break;
            }
        }
        else if( keyCode == Canvas.KEY_NUM1 ) 
        {
        }
        else if( keyCode == Canvas.KEY_NUM2 ) 
        {
            switch( state )
            {
                case 1:
                    // With continue the list cycles 0 to 5, so (0 + 5) % 6 moves up from 0 to 5;
                    // without it, stepping up from 1 wraps to 5.
                    if( hasContinue )
                        selectedItem = (selectedItem + 5) % 6;
                    else
                    {
                        selectedItem--;
                        
                        if( selectedItem == 0 )
                            selectedItem = 5;
                        
                        else if( selectedItem == 6 )
                            selectedItem = 5;
                    }
                    break;
                    
                case 2:
                    // Up moves focus 0 to 2, 2 to 1, and 1 to 0.
                    if( optionFocus == 0 )
                        optionFocus = 2;
                    else if( optionFocus == 1 )
                        optionFocus = 0;
                    else if( optionFocus == 2 )
                        optionFocus = 1;
                    break;        
            }

            canvas.pendingKey = 0;
        }
        else if( keyCode == Canvas.KEY_NUM5 ) 
        {
            switch( state )
            {
                case 1:
                    activateSelection();
                    break;

                case 2:
                    // NUM5 toggles the focused option; focus 2 changes nothing.
                    if( optionFocus == 0 )
                        soundOn = !soundOn;
                    else if( optionFocus == 1 )
                        vibrateOn = !vibrateOn;
                    break;
            }
        }
        else if( keyCode == Canvas.KEY_NUM8 ) // DOWN
        {
            switch( state )
            {
                case 1:
                    // Down mirrors up: 5 wraps to 0 with continue and to 1 without it.
                    if( hasContinue )
                        selectedItem = (selectedItem + 1) % 6;
                    else
                    {
                        selectedItem++;
                        
                        if( selectedItem == 6 )
                            selectedItem = 1;
                    }
                    break;
                    
                case 2:
                    if( optionFocus == 0 )
                        optionFocus = 1;
                    else if( optionFocus == 1 )
                        optionFocus = 2;
                    else if( optionFocus == 2 )
                        optionFocus = 0;
                    break;        
            }
        }
        
        // Every key path ends with pendingKey cleared.
        canvas.pendingKey = 0;        
    }
}

/*
 * Runs a full-screen MIDP canvas for a four-letter Cows and Bulls word game, played alone against
 * the phone or by two players on one phone or over Bluetooth. A thread started in the constructor
 * calls run() about every 35 ms. Each frame increments frameCounter, lets processInput consume the
 * one key queued in pendingKey, advances keyboard slides, message timers and the clock for the
 * current state, then repaints. Key and pointer callbacks mostly set fields or queue pendingKey,
 * and paint draws whatever currentState, and inside state 1 the phase, selects; changeState builds
 * images lazily and resets the board, so phase must be set before it is called. Two-player moves
 * travel as small byte messages built by sendMessage and decoded by handleServerMessage or
 * handleClientMessage, with the sending and receiving flags allowing one transfer at a time.
 * Offline wins go into a five-entry high score table kept in a record store.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import unnamed.BluetoothClient;
import unnamed.BluetoothServer;
import unnamed.ConnectionListener;
import unnamed.MessageListener;
import unnamed.ServerSession;

/**
 * Serves as the Runnable for its own frame thread and passes itself to BluetoothClient,
 * BluetoothServer and ServerSession when it builds them.
 */
public final class CowsAndBullsCanvas extends Canvas
		implements MessageListener, ConnectionListener, Runnable {

	/** The Bluetooth service UUID. */
	private static final String SERVICE_UUID = "4af244c22f8f46d6b8ba64595b0fd7e1";

	/**
	 * Message type codes, written as the first byte of every message by sendMessage and switched
	 * on by both handlers. Types 0 and 5 have no constant and appear as bare numbers: 0 carries a
	 * byte that must be 5 to open the get-ready screen, and 5 carries the phase the receiver
	 * returns to.
	 */
	static final byte MSG_EXIT = -1;
	/**
	 * Carries a key code as an int; the receiver runs it through processInput as if pressed
	 * locally, except that rightKeyCode during play means the opponent left.
	 */
	private static final byte MSG_KEY_PRESSED = 1;
	/**
	 * Carries either a submitted word for one row or the cow and bull counts of a checked row,
	 * followed by timeLeft, pendingKey and turnState.
	 */
	private static final byte MSG_TICK_CHANGED = 2;
	/**
	 * Carries a boolean that the receivers never read; the type alone makes them close every link
	 * and fall back to offline play.
	 */
	private static final byte MSG_DISCONNECT = 3;
	/**
	 * Carries firstPlayerTurn so both phones show the same player icons while one of them thinks
	 * of a word.
	 */
	private static final byte MSG_WAIT_PLAYER = 6;
	/**
	 * Carries the secret word and the minute count as two UTF strings; the receiver builds its own
	 * board from them.
	 */
	private static final byte MSG_REMEMBER_WORD = 7;
	/**
	 * Carries the guessed word so the thinking side can compare it with its secret and take a life
	 * on a miss.
	 */
	private static final byte MSG_GUESS_WORD = 8;
	/**
	 * Sent only by the server after its 30-frame wait and handled only in handleClientMessage.
	 */
	private static final byte MSG_NOTIFY_PLAYER = 9;

	/**
	 * Used here only to reach the display for vibration.
	 */
	public CowsAndBullsMidlet midlet;
	/**
	 * Static, so one bitmap font survives across canvas instances; the constructor creates it only
	 * while it is still null.
	 */
	private static BitmapFont bitmapFont;
	/**
	 * Menu drawn and driven in state 0; its state field picks the page that paint shows.
	 */
	MenuScreen homeScreen;
	/**
	 * run keeps looping only while this field still refers to the thread that is executing it.
	 */
	private Thread thread;
	/**
	 * Holds the frame start time, then is overwritten with the time the frame took, which decides
	 * the sleep.
	 */
	private long frameStartTime;

	/**
	 * 0 menu, 1 in game, 4 result screen, 5 get-ready countdown, 10 Bluetooth lobby; paint,
	 * processInput and the pointer handlers all switch on it.
	 */
	int currentState;
	/**
	 * Sub-screen of state 1: 0 choose who thinks of the word, 1 enter the word and minutes, 2
	 * guessing board, 3 high scores.
	 */
	int phase;
	/**
	 * Layout is computed against this fixed 360 by 640 design size, while homeButton, the device
	 * list and some text centring use the real screenWidth and screenHeight.
	 */
	private int designWidth;
	private int designHeight;
	/**
	 * This is the key queued for the frame loop, with 0 meaning none. Touch handlers queue
	 * KEY_NUM5 to act as select.
	 */
	int pendingKey = 0;
	/**
	 * keyPressed compares key codes to these by absolute value, so 6 and -6 both count as left and
	 * 7 and -7 both as right; rightKeyCode is the leave-game key during play.
	 */
	int leftKeyCode = 6;
	int rightKeyCode = 7;
	/**
	 * Incremented once per frame by run and reset to 0 by many actions, so it counts frames since
	 * the last event: messages close after 30 frames and result-screen taps count after 25.
	 */
	int frameCounter;
	int screenWidth;
	int screenHeight;
	/**
	 * Shared selection index, -1 for none: the touched keyboard key, the result choice (0 play
	 * again, 1 home), the lobby choice (0 join, 1 new game) or the chosen row of the device list.
	 */
	private int highlightIndex;
	private Random random;
	/**
	 * Opened and closed within each load or save, never held open between them.
	 */
	private RecordStore scoreStore;
	/**
	 * Used only to measure text for centring; the Graphics font itself is set in paint from
	 * TextWrapper.headingFont or the menu font.
	 */
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_LARGE);

	/**
	 * Created lazily the first time a game or the lobby is set up; resultHomeButton later refers
	 * to the same object.
	 */
	private Button homeButton;
	private Button backButton;
	/** backround for the game */
	private Image gameBackground;
	/**
	 * Two different prompt images are loaded into this one field, and callers tell which is
	 * present by its width, reloading only when the width does not match.
	 */
	private Image touchPrompt;
	private Button playAgainButton;
	private Button resultHomeButton;
	/**
	 * winImage is drawn under a player icon on the result screen; winImages holds two alternative
	 * pictures chosen by winImageIndex.
	 */
	private Image winImage;
	private Image[] winImages;
	/**
	 * Created the first time a row ends without ending the game, then reused.
	 */
	Player soundPlayer;
	/**
	 * 0 while the guessing side works on the left panel, 1 while the answering side works on the
	 * right panel; the clock runs only while it is 0, and offline play ignores touches while it is
	 * 1.
	 */
	private byte turnState;
	/**
	 * With either flag set sendMessage does nothing; offline also means the phone thinks of the
	 * word and counts cows and bulls itself.
	 */
	public boolean offline;
	public boolean samePhone;

	/** player icon images for 2 player game */
	private Image[] player1Images;
	private Image[] player2Images;

	/** canvas graphics for thinking a word */
	private Image thinkWordImage;
	private Button player1ThinkButton;
	private Button player2ThinkButton;

	/**
	 * True when player 1 was picked to think of the word; it selects which player icons are drawn
	 * on the board and on the result screen.
	 */
	private boolean firstPlayerTurn;
	/**
	 * True on the side whose opponent is thinking of the word, that is the guessing side; isMyTurn
	 * combines it with turnState.
	 */
	private boolean opponentThinking;
	private boolean gameWon;
	/**
	 * Set on the server after it picks a thinker and on a receiver of MSG_WAIT_PLAYER; run sends
	 * the server's deferred notice after 30 frames.
	 */
	private boolean waitingOpponent;
	/**
	 * pendingNotify and notifyValue hold the server's thinker choice until run sends it as
	 * MSG_NOTIFY_PLAYER.
	 */
	private boolean pendingNotify;
	private boolean notifyValue;
	/**
	 * 0 or 1, taken as the absolute value of a random int modulo 2.
	 */
	private byte winImageIndex;

	/**
	 * Heading images for the secret word and the minutes on the phase 1 screen.
	 */
	private Image feedImage;
	private Image timeTextImage0;
	private Image timeTextImage1;
	/**
	 * rememberBox.label holds the secret word the guesser must find, and timeBox.label the game
	 * length in minutes as text.
	 */
	private Button rememberBox, timeBox;
	private Button playButton;

	/** -1 hidden, 0 letters, 1 digits, 2 sliding out */
	private byte keyboardMode;
	/**
	 * Copy of keyboardMode taken while the keyboard is open; drawKeyboard indexes
	 * keyboardLetterImages with it, so it keeps the last 0 or 1 while keyboardMode is 2 and the
	 * keyboard slides out.
	 */
	private byte keyboardRow;
	/** Number of frames where the key is held (used for backspace) */
	private byte keyHoldCount;
	/** Slide offset for keyboard entry */
	private int keyboardSlide;

	/** canvas graphics for inputting a word */
	private Image keyboardImage;
	/**
	 * Row 0 holds the ten letter key images and row 1 the ten digit key images.
	 */
	private Image[][] keyboardLetterImages;

	/** Different alphabets assigned to the keyboard keys */
	private char[][] keyboardLetters = {
			{ 'A', 'B', 'C' },
			{ 'D', 'E', 'F' },
			{ 'G', 'H', 'I' },
			{ 'J', 'K', 'L' },
			{ 'M', 'N', 'O' },
			{ 'P', 'Q', 'R' },
			{ 'S', 'T' },
			{ 'U', 'V' },
			{ 'W', 'X' },
			{ 'Y', 'Z' } };

	/** Limit on number of frames to hold a key (used for fast backspace) */
	private byte keyHoldLimit = 15;
	/**
	 * 4 for words, 2 for minutes or a cow and bull pair; key releases stop appending at this
	 * length.
	 */
	private byte maxInputLength;
	/** Whether to backspace letter when releasing key */
	private boolean backspaceArmed;
	/**
	 * Position within the touched key's letter group that the next tap appends; it wraps at the
	 * group length.
	 */
	private int letterIndex;
	/**
	 * Text being edited on the keyboard; OK copies it into the selected field and close discards
	 * it.
	 */
	private String inputText;

	/** keyboard command buttons */
	private Button okButton, clearButton, closeButton, keyButton;

	/**
	 * keyboardY is the current top of the keyboard image; keyboardTargetY is the bottom of the
	 * field being edited, and paint shifts the screen up by their difference so the field stays
	 * visible.
	 */
	private int keyboardY;
	private int keyboardTargetY;

	/** variables for actual game play */
	private Image boxImage, boxFrameImage, cowImage, bullImage;
	/**
	 * Box at the top of the board where a whole-word guess is typed and submitted.
	 */
	private Button guessWordBox;
	/**
	 * Scrollable 15-row lists: leftPanel holds guessed words and their submit ticks, rightPanel
	 * the cow and bull counts and their confirm ticks; contentY is the scroll position.
	 */
	private Button leftPanel, rightPanel;
	/**
	 * One drawing button each, moved to every visible row in turn during drawGameplay.
	 */
	private Button wordInputField, cowBullInputField, tickField;
	/**
	 * Invisible hit boxes of the same sizes, moved to each row during pointer handling so hit
	 * tests leave the drawing buttons untouched.
	 */
	private Button letterHitArea, leftTickHitArea, cowBullHitArea, rightTickHitArea;
	private Button submitButton;
	/**
	 * Row indices, each -1 for none: the selected word row and its tick, the row waiting for
	 * counts (rightWordIndex), the last checked row (rightCheckIndex), and the selected count
	 * field and its tick.
	 */
	private byte leftWordIndex, leftTickIndex, rightWordIndex, rightCheckIndex,
			rightCowIndex, rightTickIndex;
	/**
	 * Per-row state for 15 rows, reset by changeState(1) whenever the board is prepared.
	 */
	private String[] wordRows;
	/**
	 * Set once a row's word is submitted; locked rows can no longer be edited.
	 */
	private boolean[] wordLocked;
	/**
	 * Set once a row's cow and bull counts are confirmed; calculateScore counts these.
	 */
	private boolean[] rowDone;
	/**
	 * [row][0] is the cow count and [row][1] the bull count, -1 while not entered; both must be 0
	 * or more before counts are drawn or confirmed.
	 */
	private byte[][] cowBullCounts;

	private Image tickMarkImage;
	/**
	 * Index 0 is the life frame; 1 to 3 show the number of lives remaining.
	 */
	private Image[] lifeImages;
	/**
	 * Set to 3 on each new board; each wrong guess takes one, and 0 ends the game.
	 */
	private byte livesLeft = 0;

	/** alert variables */
	private boolean messagePending;
	/**
	 * Chooses the text in drawMessage: 0 repeated letters, 1 bad time, 2 time up, 3 wrong clue, 4
	 * not a word, 5 wrong guess, 6 correct guess, 7 no lives left.
	 */
	private byte messageType;

	/**
	 * Set only by calculateScore, which runs only when a game is won.
	 */
	private int score;
	/** time variables */
	private int totalTime, timeLeft, tickCounter;
	/**
	 * Scratch mm:ss text rebuilt while painting.
	 */
	private String timeText;

	/**
	 * Offline-only button that opens the high score page from the board.
	 */
	private Button scoresButton;
	private Image[] turnImages, mobileTurnImages;
	private Image scoresHeadingImage;

	/** high score details */
	private String[] highScoreNames = { "None", "None", "None", "None", "None" };
	/**
	 * Parallel to highScoreNames and highScoreTimes, highest first after updateHighScores.
	 */
	private int[] highScores = { 0, 0, 0, 0, 0 };
	private String[] highScoreTimes = { "00:00", "00:00", "00:00", "00:00",
			"00:00" };

	/**
	 * Name and mm:ss time of the latest win, written into the high score table.
	 */
	private String winnerName = "";
	private String winnerTime = "";

	/** word list used for validating and picking words */
	private Vector wordList;

	/**
	 * Built on the new-game side; connect is given an entry of foundDevices.
	 */
	private BluetoothServer btServer;
	/**
	 * Chooses which link sendMessage uses: serverSession when true, btClient otherwise.
	 */
	private boolean isServer = false;
	private BluetoothClient btClient;
	private ServerSession serverSession;
	/**
	 * Device entries are added outside this class; the list draws each with toString and connects
	 * with the entry cast to String.
	 */
	public Vector foundDevices = new Vector();
	/**
	 * Set by setConnected; disconnect acts only while it is true, which is why the cancel buttons
	 * set it before leaving.
	 */
	public boolean connectionOpen;
	/**
	 * Re-entry guards: while either is true, sendMessage sends nothing and both handlers drop
	 * incoming messages.
	 */
	public boolean sending;
	private boolean receiving;
	/**
	 * Stored by setPlayerName, with NONAME in place of null.
	 */
	public String playerName;

	private Image phoneImage, bluetoothImage, playWithFriendImage;
	private Button joinButton;
	private Button newGameButton;
	private Button cancelButton;
	/**
	 * One drawing button reused for every device row, and an identical copy used only for hit
	 * tests.
	 */
	private Button deviceListItem;
	private Button deviceListItemHit;
	/**
	 * 0 shows the join and new-game choice, 1 the device search list; being static, it outlives a
	 * canvas.
	 */
	private static int bluetoothMode;

	/** Constructor */
	public CowsAndBullsCanvas(CowsAndBullsMidlet midlet) {
		// Full-screen mode is set before reading the size, so getWidth and getHeight report the
		// whole screen.
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();

		designWidth = 360;
		designHeight = 640;
		// homeScreen is always null in a new canvas; the static font is built only when no earlier
		// canvas built it.
		if (homeScreen == null) {
			if (bitmapFont == null) {
				bitmapFont = new BitmapFont();
			}
			homeScreen = new MenuScreen(this, bitmapFont);
		}

		homeScreen.loadImages();
		// The frame thread starts here with currentState still 0, so run begins driving the menu
		// splash at once.
		thread = new Thread(this);
		thread.start();
		random = new Random();
	}

	/** High Score logic determines whether player has set the new high score */
	private void updateHighScores() {
		// A score enters only when it is strictly greater than the fifth entry; it replaces that
		// entry and an exchange sort moves it up, carrying names and times along. Example: scores
		// 20, 15, 10, 8, 5 and a win of 12 end as 20, 15, 12, 10, 8.
		if (score > highScores[4]) // is the high score beaten?
		{
			// place the winner details at the 5th place
			highScores[4] = score;
			highScoreNames[4] = winnerName;
			highScoreTimes[4] = winnerTime;
			// move the winner to the correct placed based on result
			byte i, j;
			int tempValue;
			String tempNameOrTime;

			// For each place i every later place j is compared and swapped when larger, so place i
			// ends with the largest remaining score; equal scores are never swapped, so an older
			// entry stays ahead of a new equal one.
			for (i = 0; i < highScores.length; i++) {
				for (j = i; j < highScores.length; j++) {
					if (highScores[i] < highScores[j]) {
						tempValue = highScores[i];
						highScores[i] = highScores[j];
						highScores[j] = tempValue;
						// names
						tempNameOrTime = highScoreNames[i];
						highScoreNames[i] = highScoreNames[j];
						highScoreNames[j] = tempNameOrTime;
						// times
						tempNameOrTime = highScoreTimes[i];
						highScoreTimes[i] = highScoreTimes[j];
						highScoreTimes[j] = tempNameOrTime;
					}
				}
			}
		}
	}

	/**
	 * Loads the high score table from the record store "SCORE8", creating
	 * five empty records on the first run.
	 */
	private void loadScores() {
		// Any exception in here is ignored, so the table keeps whatever values it already had.
		try {
			// The back button and heading for the scores page are built once, on the first load.
			if (backButton == null) {
				backButton = new Button(designWidth - 134, designHeight - 50,
						"/res/back0.png", "/res/back1.png");
				scoresHeadingImage = Image.createImage("/res/headingHiScore.png");
			}
			int i;
			// The true argument creates the store when it does not exist yet.
			scoreStore = RecordStore.openRecordStore("SCORE8", true);
			// An empty store gets five identical default records, which take record IDs 1 to 5,
			// the same IDs saveScores later overwrites.
			if (scoreStore.getNumRecords() == 0) {
				ByteArrayOutputStream bArray = new ByteArrayOutputStream(60);
				DataOutputStream dOutStream = new DataOutputStream(bArray);
				dOutStream.writeInt(0);
				dOutStream.writeUTF("None");
				dOutStream.writeUTF("00:00");
				dOutStream.flush();
				dOutStream.close();

				byte[] btArray = bArray.toByteArray();
				bArray.close();
				for (i = 0; i < 5; i++) {
					highScores[i] = 0;
					highScoreNames[i] = "None";
					highScoreTimes[i] = "00:00";
					scoreStore.addRecord(btArray, 0, btArray.length);
				}
			} else {
				DataInputStream dataInput;
				// Record ID i is read into slot i-1, walking down from the highest ID to 1.
				for (i = scoreStore.getNextRecordID() - 1; i > 0; i--) {
					byte[] btArray = scoreStore.getRecord(i);
					dataInput = new DataInputStream(new ByteArrayInputStream(
							btArray, 0, btArray.length));
					highScores[i - 1] = dataInput.readInt();
					highScoreNames[i - 1] = dataInput.readUTF();
					highScoreTimes[i - 1] = dataInput.readUTF();
					dataInput.close();
				}
			}
			scoreStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Writes the high score table back to the record store. */
	private void saveScores() {
		try {
			scoreStore = RecordStore.openRecordStore("SCORE8", true);
			ByteArrayOutputStream bArray;
			DataOutputStream dOutStream;
			byte[] btArray;
			// Each slot i-1 is written as an int score, a UTF name and a UTF time over record ID
			// i; this needs records 1 to 5 to exist, which loadScores provides just before in
			// changeState(4).
			for (int i = 1; i < 6; i++) {
				bArray = new ByteArrayOutputStream(60);
				dOutStream = new DataOutputStream(bArray);
				dOutStream.writeInt(highScores[i - 1]);
				dOutStream.writeUTF(highScoreNames[i - 1]);
				dOutStream.writeUTF(highScoreTimes[i - 1]);
				dOutStream.flush();
				dOutStream.close();

				btArray = bArray.toByteArray();
				bArray.close();
				scoreStore.setRecord(i, btArray, 0, btArray.length);
			}
			scoreStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadContinuePrompt() {
		// Reloads the continue prompt unless touchPrompt already holds an image 316 wide, and
		// keeps the old image when loading fails.
		if (touchPrompt == null || touchPrompt.getWidth() != 316) {
			try {
				touchPrompt = Image.createImage("/res/touchToContinue.png");
			} catch (Exception e) {
			}
		}
	}

	/** Initialize all the settings required for the game */
	private void initGame() {
		System.out.println("initGame()");
		// The start prompt is loaded unless a 258-wide image is already present; drawGameplay
		// shows the GET READY box only when the prompt has that width.
		if (touchPrompt == null || touchPrompt.getWidth() != 258) {
			try {
				touchPrompt = Image.createImage("/res/touchToStart.png");
			} catch (Exception e) {
			}
		}
		// phase 2 is set first so changeState(1) prepares the guessing board; changeState(5) then
		// starts the countdown and leaves currentState at 5.
		phase = 2;
		changeState(1);
		changeState(5);
	}

	/** Make a transition from one state to the other */
	public final void changeState(int state) {
		// Each case builds what its screen needs on first use and resets the per-game values, then
		// currentState takes the new state; the offline branch of case 1 returns before that.
		switch (state) {
		case 0:
			/** reset the menu rendering to show its main menu */
			homeScreen.setState(1);
			break;
		case 1:
			// Phase 0 starts a new two-player round: the continue option and the turn and notify
			// flags are cleared.
			if (phase == 0) {
				homeScreen.hasContinue = false;
				turnState = 0;
				if (gameBackground == null) {
					try {
						gameBackground = Image.createImage("/res/gameBg.jpg");
						thinkWordImage = Image.createImage("/res/thinkofaword.png");
						player1ThinkButton = new Button(
								(designWidth - 273) >> 1, 330,
								"/res/player1Think_0.png",
								"/res/player1Think_1.png");
						player2ThinkButton = new Button(
								(designWidth - 273) >> 1, player1ThinkButton.y + 85,
								"/res/player2Think_0.png",
								"/res/player2Think_1.png");
					} catch (Exception e) {
					}
				}
				pendingNotify = false;
				notifyValue = false;
				keyboardMode = -1;
				firstPlayerTurn = false;
				opponentThinking = false;
				waitingOpponent = false;
			}
			// The setup assets are needed in phase 1, and offline already from phase 0, because
			// offline play goes straight to the board.
			if (phase == 1 || phase == 0 && offline) {
				/** Initialize Keyboard graphics for inputting word and numbers */
				byte index;

				keyboardMode = -1;

				if (player1Images == null) {
					try {
						player1Images = new Image[4];
						player2Images = new Image[4];

						player1Images[0] = Image.createImage("/res/player1_0.png");
						player1Images[1] = Image.createImage("/res/player1_1.png");
						player1Images[2] = Image.createImage("/res/player1_2.png");
						player1Images[3] = Image.createImage("/res/player1_3.png");

						player2Images[0] = Image.createImage("/res/player2_0.png");
						player2Images[1] = Image.createImage("/res/player2_1.png");
						player2Images[2] = Image.createImage("/res/player2_2.png");
						player2Images[3] = Image.createImage("/res/player2_3.png");

						/** other related images */
						feedImage = Image.createImage("/res/feed.png");
						timeTextImage0 = Image.createImage("/res/timeText0.png");
						timeTextImage1 = Image.createImage("/res/timeText1.png");

						rememberBox = new Button((designWidth - 211) >> 1, 320,
								"/res/rememberNameBox0.png",
								"/res/rememberNameBox1.png");
						rememberBox.label = "";
						timeBox = new Button((designWidth - 117) >> 1,
								designHeight - 196, "/res/timeBox0.png",
								"/res/timeBox1.png");
						timeBox.label = "";
						playButton = new Button((designWidth - 125) >> 1,
								designHeight - 108, "/res/play0.png",
								"/res/play1.png");

						/** Initialize all the keyboard related graphics */
						keyboardImage = Image.createImage("/res/keyBoard/keyBoard.png");

						if (keyboardLetterImages == null) {
							keyboardLetterImages = new Image[2][10];
						}
						for (index = 0; index < keyboardLetterImages[0].length; index++) {
							keyboardLetterImages[0][index] = Image
									.createImage("/res/keyBoard/alphabets"
											+ index + ".png");
							keyboardLetterImages[1][index] = Image
									.createImage("/res/keyBoard/numbers"
											+ index + ".png");
						}
						okButton = new Button(28, 0, "/res/keyBoard/ok0.png",
								"/res/keyBoard/ok1.png");
						clearButton = new Button(designWidth - 125, 0,
								"/res/keyBoard/clear0.png",
								"/res/keyBoard/clear1.png");
						closeButton = new Button(designWidth - 56, 0,
								"/res/keyBoard/close0.png",
								"/res/keyBoard/close1.png");
						keyButton = new Button(0, 0,
								"/res/keyBoard/button0.png",
								"/res/keyBoard/button1.png");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				/**
				 * Initialize outside the previous condition to handle
				 * possible repaint
				 */
				rememberBox.label = "";
				// The labels are reset even when the images already exist; the minutes start at 5.
				timeBox.label = "5";
			}
			// guessWordBox reuses rememberBox's images, so the phase 1 block above must have
			// created rememberBox before this block first runs.
			if (phase == 2 || (phase == 0 || phase == 1) && offline) {
				if (guessWordBox == null) {
					guessWordBox = new Button(46, 41, rememberBox.images[0],
							rememberBox.images[1]);
					scoresButton = new Button(5, designHeight - 45,
							"/res/scores0.png", "/res/scores1.png");

					try {
						boxImage = Image.createImage("/res/box.png");
						boxFrameImage = Image.createImage("/res/boxFrame.png");
						cowImage = Image.createImage("/res/cow.png");
						bullImage = Image.createImage("/res/bull.png");
						tickMarkImage = Image.createImage("/res/tick2.png");
						lifeImages = new Image[4];
						for (byte i = 0; i < lifeImages.length; i++) {
							lifeImages[i] = Image.createImage("/res/life" + i
									+ ".png");
						}
					} catch (Exception e) {
					}

					/** the two scrollable panels */
					leftPanel = new Button(
							(designWidth - boxImage.getWidth()) >> 1, 132,
							boxImage, null);
					// The panels scroll by dragging; contentX and contentY start at the panel
					// position, which is the top of the list.
					leftPanel.draggable = true;
					leftPanel.contentX = leftPanel.x;
					leftPanel.contentY = leftPanel.y;
					leftPanel.label = null;

					rightPanel = new Button(
							(designWidth - boxImage.getWidth()) >> 1, 373,
							boxImage, null);
					rightPanel.draggable = true;
					rightPanel.contentX = rightPanel.x;
					rightPanel.contentY = rightPanel.y;
					rightPanel.label = null;

					boxImage = null;

					wordInputField = new Button(0, 0,
							"/res/guessInputBox0.png",
							"/res/guessInputBox1.png");
					cowBullInputField = new Button(0, 0,
							"/res/cowandbullInput0.png",
							"/res/cowandbullInput1.png");
					tickField = new Button(0, 0, "/res/tick0.png",
							"/res/tick1.png");
					submitButton = new Button(guessWordBox.x + 237,
							guessWordBox.y + 5, "/res/submit0.png",
							"/res/submit1.png");

					// Hit areas are built from the drawing buttons' sizes, with colour arguments
					// of -1 and no images.
					letterHitArea = new Button(0, 0, wordInputField.width,
							wordInputField.height, -1, -1);
					letterHitArea.label = null;

					leftTickHitArea = new Button(0, 0, tickField.width,
							tickField.height, -1, -1);
					leftTickHitArea.label = null;

					cowBullHitArea = new Button(0, 0, cowBullInputField.width,
							cowBullInputField.height, -1, -1);
					cowBullInputField.label = null;

					rightTickHitArea = new Button(0, 0, tickField.width,
							tickField.height, -1, -1);
					rightTickHitArea.label = null;

					// 15 rows at 62 pixels each make about 930 pixels of list, which
					// pointerDragged clamps as 960.
					wordRows = new String[15];
					wordLocked = new boolean[wordRows.length];

					cowBullCounts = new byte[wordRows.length][2];

					rowDone = new boolean[wordRows.length];
				}
				/** Initializing the words for entry */
				leftPanel.contentY = leftPanel.y;
				// Each new board scrolls both lists back to the top.
				rightPanel.contentY = rightPanel.y;

				leftWordIndex = -1;
				leftTickIndex = -1;
				rightWordIndex = -1;
				rightCowIndex = -1;
				rightTickIndex = -1;
				rightCheckIndex = -1;
				// -1 counts mark a row without counts, which drawGameplay and the tick checks test
				// for.
				for (byte index = 0; index < wordRows.length; index++) {
					wordRows[index] = "";
					wordLocked[index] = false;
					rowDone[index] = false;
					cowBullCounts[index][0] = -1;
					cowBullCounts[index][1] = -1;
				}

				guessWordBox.label = "";
				livesLeft = 3;
			}
			// Placed 51 pixels from the real screen's bottom right corner rather than from the
			// design size.
			if (homeButton == null) {
				homeButton = new Button(screenWidth - 51, screenHeight - 51,
						"/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
			}

			if (offline) {
				// Offline play skips the setup screens: the phone picks the word and the time, the
				// board is prepared directly and the countdown starts.
				if (turnImages == null) {
					turnImages = new Image[2];
					try {
						turnImages[0] = Image
								.createImage("/res/playerTurn1.png");
						turnImages[1] = Image
								.createImage("/res/playerTurn0.png");

						mobileTurnImages = new Image[2];
						mobileTurnImages[0] = Image
								.createImage("/res/mobileTurn0.png");
						mobileTurnImages[1] = Image
								.createImage("/res/mobileTurn1.png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				/** Set the random word for the mobile to remember */
				rememberBox.label = pickRandomWord();
				/** Allow a maximum time of 5 to 14 minutes for the players */
				timeBox.label = String.valueOf(5 + Math.abs(random.nextInt()
						% 10));
				// Minutes are 5 plus the absolute value of a random int modulo 10, so 5 to 14; a
				// random int of -23 gives 5 + 3 = 8 minutes and totalTime 480 seconds.
				totalTime = Byte.parseByte(timeBox.label) * 60;
				timeLeft = totalTime;
				tickCounter = 0;

				firstPlayerTurn = false;
				turnState = 0;
				// phase is set before changeState(5) so the countdown and drawGameplay show the
				// board.
				phase = 2;
				/** Finally change state to the get ready screen */
				changeState(5);
				/** Draw touch to start instruction image */
				if (touchPrompt == null || touchPrompt.getWidth() != 236) {
					try {
						touchPrompt = Image.createImage("/res/touchToStart.png");
					} catch (Exception e) {
					}
				}
				// Returning here keeps currentState at 5, as the nested call set it, instead of
				// overwriting it with 1.
				return;
			}
			break;
		case 4:
			// Case 4 is the result screen; a win turns the elapsed seconds into mm:ss, so
			// totalTime 300 and timeLeft 185 give 115 seconds, written as 01:55.
			homeScreen.hasContinue = false;
			if (gameWon) {
				winnerName = "Player";
				/** 60 secs in 1 minute */
				if ((totalTime - timeLeft) / 60 < 10) {
					winnerTime = "0" + (totalTime - timeLeft) / 60;
				} else {
					winnerTime = "" + (totalTime - timeLeft) / 60;
				}
				if ((totalTime - timeLeft) % 60 < 10) {
					winnerTime += ":0" + (totalTime - timeLeft) % 60;
				} else {
					winnerTime += ":" + (totalTime - timeLeft) % 60;
				}

				calculateScore();

				// Only offline wins reach the stored table, which is loaded, merged and saved in
				// that order so saveScores finds the records loadScores created.
				if (offline) {
					loadScores();
					updateHighScores();
					saveScores();
				}

			}
			if (playAgainButton == null) {
				playAgainButton = new Button((designWidth - 273) >> 1,
						designHeight - 133, "/res/playAgain0.png",
						"/res/playAgain1.png");

				// The result screen shares the board's home button object.
				resultHomeButton = homeButton;
				try {
					winImage = Image.createImage("/res/win.png");
					winImages = new Image[2];
					winImages[0] = Image.createImage("/res/win0.png");
					winImages[1] = Image.createImage("/res/win1.png");

					Image.createImage("/res/lose.png");
				} catch (Exception e) {
				}
			}
			// Restarting the frame count lets paint show the board for 20 frames and holds back
			// taps for 25 frames and keys for 20.
			frameCounter = 0;
			break;
		case 5:
			// A key queued before the countdown cannot dismiss it.
			pendingKey = 0;
			new StartCountdown(this).start();
			break;
		default:
			break;
		}
		/** Set the new state to the current state */
		currentState = state;
	}

	/** Determine whether a row has unique letters */
	private boolean hasUniqueLetters(String word) {
		// The callers that check the player's word raise the repeated-letters alert (type 0), not
		// the word-list loaders that filter file entries through here. An empty string counts as
		// unique.
		boolean returnValue = true;
		// Every ordered pair of positions is compared and the loops stop at the first repeat; for
		// BOOK the O at positions 1 and 2 returns false.
		for (byte i = 0; i < word.length(); i++) {
			for (byte j = 0; j < word.length(); j++) {
				if (j != i) {
					if (word.charAt(i) == word.charAt(j)) {
						returnValue = false;
						break;
					}
				}
			}
			if (!returnValue) {
				break;
			}
		}
		return returnValue;
	}

	/** Check whether the entered cow and bull counts of a row are right */
	private boolean isRowSolved(byte index) {
		// Recounts the row against the secret word and returns true only when both entered counts
		// match. Example: secret WORD and row DROW have no bull, and every letter sits elsewhere
		// in the secret, so 4 cows and 0 bulls.
		boolean returnValue = false;
		byte cowCount = 0;
		byte bullCount = 0;
		/** 0 = cow, 1 = bull */
		for (byte i = 0; i < wordRows[index].length(); i++) {
			// A letter in the same position is a bull; otherwise each secret position holding that
			// letter adds a cow. Row and secret are both four letters here, because the ticks
			// require four letters before a row is submitted.
			if (wordRows[index].charAt(i) == rememberBox.label.charAt(i)) {
				bullCount++;
			} else {
				for (byte j = 0; j < wordRows[index].length(); j++) {
					if (wordRows[index].charAt(i) == rememberBox.label
							.charAt(j)) {
						cowCount++;
					}
				}
			}
		}
		if (cowCount == cowBullCounts[index][0]
				&& bullCount == cowBullCounts[index][1]) {
			returnValue = true;
		}
		return returnValue;
	}

	/** Submit guess word when submit is pressed */
	private void submitGuess() {
		// Guesses of another length are ignored; otherwise the letters must be distinct and the
		// word known before anything is sent or compared.
		if (guessWordBox.label.length() == 4) {
			if (hasUniqueLetters(guessWordBox.label)) {
				if (isValidWord(guessWordBox.label)) {

					// The guess goes to the peer before the local comparison; the peer repeats the
					// same comparison in its MSG_GUESS_WORD handler so both sides agree on lives.
					sendMessage(MSG_GUESS_WORD);

					// A match ends the game at once, and BINGO shows over the board during the
					// first frames of the result screen.
					if (guessWordBox.label.equals(rememberBox.label)) {
						gameWon = true;
						winImageIndex = (byte) Math.abs(random.nextInt() % 2);
						changeState(4);
						messagePending = true;
						messageType = 6;
						frameCounter = 0;
					} else {
						// A miss clears the box for the next guess and costs a life.
						guessWordBox.label = "";
						livesLeft--;
						messagePending = true;
						messageType = 5;
						frameCounter = 0;
					}
				}
			} else {
				/** repeated letters */
				messagePending = true;
				messageType = 0;
				frameCounter = 0;
			}
		}
		// Losing the last life hands over to checkGameOver, which opens the result screen with the
		// lost message.
		if (livesLeft == 0) {
			checkGameOver();
		}
	}

	/** Validates the entered word against the word lists */
	private boolean isValidWord(String word) {
		// Checks the lower-cased word against the per-letter lists A.txt to Z.txt one after
		// another, then against the upper-cased remember list, and raises the not-a-word message
		// when neither holds it.
		boolean returnValue = false;
		word = word.toLowerCase();
		if (wordList == null) {
			wordList = new Vector();
		}
		// Each pass refills wordList from one file and stops as soon as that list contains the
		// word, so a word found in A.txt needs one file while a miss reads all 26.
		for (byte i = 0; i < 26; i++) {
			wordList.removeAllElements();
			wordList.setSize(0);
			returnValue = false;
			try {
				/** Load the word list of one letter */
				InputStream is = getClass().getResourceAsStream(
						"/res/wordlist/" + (char) (65 + i) + ".txt");
				// A file that cannot be opened makes the reader throw, which the catch turns into
				// an empty list for that letter.
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				int ch = isr.read();
				StringBuffer wordBuffer = new StringBuffer();
				String tempString = "";
				/** Add the entire word one by one to the local vector */
				while (ch != -1) {
					// Newline, comma and space end a token, and trim removes a trailing carriage
					// return. Only four-character tokens with distinct letters are kept, and
					// characters after the last separator never form a token.
					if (ch == '\n' || ch == ',' || ch == ' ') {
						if ((tempString = wordBuffer.toString().trim()).length() == 4) {
							if (hasUniqueLetters(tempString)) {
								wordList.addElement(tempString);
							}
						}
						wordBuffer.delete(0, wordBuffer.length());
					} else {
						wordBuffer.append((char) ch);
					}
					ch = isr.read();
				}
				isr.close();
			} catch (Exception e) {
			}
			// check for the validity
			if (wordList.contains(word)) {
				returnValue = true;

				break;
			}
		}
		wordList.removeAllElements();
		wordList.setSize(0);
		// The remember list is compared in upper case, since Vector.contains uses String.equals
		// and is case-sensitive.
		if (!returnValue) {
			try {
				word = word.toUpperCase();
				/** Load the contents of the remember words list */
				InputStream is = getClass().getResourceAsStream(
						"/res/wordlist/rememberWords.txt");
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				int ch = isr.read();
				StringBuffer wordBuffer = new StringBuffer();
				String tempString = "";
				/** Add the entire word one by one to the local vector */
				while (ch != -1) {
					if (ch == '\n' || ch == ',' || ch == ' ') {
						if ((tempString = wordBuffer.toString().trim()).length() == 4) {
							if (hasUniqueLetters(tempString)) {
								wordList.addElement(tempString);
							}
						}
						wordBuffer.delete(0, wordBuffer.length());
					} else {
						wordBuffer.append((char) ch);
					}
					ch = isr.read();
				}
				isr.close();
			} catch (Exception e) {
			}
			if (wordList.contains(word)) {
				returnValue = true;
			}
			// The not-a-word message is raised here, for every caller.
			if (!returnValue) {
				messageType = 4;
				messagePending = true;
				frameCounter = 0;
			}
		}
		return returnValue;
	}

	/** Submit the word of a row when its tick is pressed */
	private void submitRow(byte index) {
		// Locks the row's word and marks the row as waiting for counts; the index passed in is
		// leftTickIndex, so both refer to the same row.
		if (hasUniqueLetters(wordRows[index])) {
			if (isValidWord(wordRows[index])) {
				wordLocked[leftTickIndex] = true;
				rightWordIndex = index;
				rightCheckIndex = -1;
				// Offline the phone answers at once with the same counting rule as isRowSolved and
				// finishes the row, keeping the turn with the player.
				if (offline) {
					/** the mobile counts cows and bulls itself */
					cowBullCounts[index][0] = 0;
					cowBullCounts[index][1] = 0;
					for (byte i = 0; i < wordRows[index].length(); i++) {
						if (wordRows[index].charAt(i) == rememberBox.label
								.charAt(i)) {
							cowBullCounts[index][1]++;
						} else {
							for (byte j = 0; j < wordRows[index].length(); j++) {
								if (wordRows[index].charAt(i) == rememberBox.label
										.charAt(j)) {
									cowBullCounts[index][0]++;
								}
							}
						}
					}
					finishRow(index);
					turnState = 0;
				} else {
					// In two-player play the turn passes to the answering side; over Bluetooth
					// MSG_TICK_CHANGED carries the word, because rightWordIndex is 0 or more at
					// this point.
					if (samePhone) {
						turnState = 1;
					} else {
						/** Pass the turn to the opponent */
						turnState = 1;
						sendMessage(MSG_TICK_CHANGED);
					}
				}
			}
		} else {
			/** repeated letters */
			messagePending = true;
			messageType = 0;
			frameCounter = 0;
		}
	}

	/**
	 * The calculation of the score is based on the number of correct rows
	 * and remaining lives.
	 */
	private void calculateScore() {
		// Counts confirmed rows, takes the first tier that matches and adds 5 when any life was
		// lost. Examples: 3 rows with 2 lives give 20 + 5 = 25; 7 rows with 3 lives give 3 + 7 =
		// 10; 12 rows with 1 life give 1 + 1 + 1 + 5 = 8; 15 rows match no tier and get only the
		// life bonus.
		score = 0;
		byte correctRows = 0;
		for (byte i = 0; i < rowDone.length; i++) {
			if (rowDone[i]) {
				correctRows++;
			}
		}
		/** Determine score based on correct rows and life left */
		if (correctRows < 5 && livesLeft == 3) {
			score += 13;
		} else if (correctRows < 5 && livesLeft == 2) {
			score += 20;
		} else if (correctRows < 5) {
			score += 10 + livesLeft;
		} else if (correctRows < 10 && livesLeft == 3) {
			score += 3 + correctRows;
		} else if (correctRows < 10 && livesLeft < 3) {
			score += correctRows + livesLeft;
		} else if (correctRows < 15 && livesLeft == 3) {
			score += 5;
		} else if (correctRows < 15 && livesLeft < 3) {
			score += 1 + 1 + livesLeft;
		}
		/** Add score if life is lost */
		if (livesLeft < 3) {
			score += 5;
		}
	}

	/** Check whether the game is over */
	private boolean checkGameOver() {
		boolean returnValue = false;
		// A win needs the last checked row to have 4 bulls and 0 cows, which means it is the
		// secret word itself; rightCheckIndex is -1 while no row has been checked.
		if (rightCheckIndex >= 0
				&& cowBullCounts[rightCheckIndex][1] == 4
				&& cowBullCounts[rightCheckIndex][0] == 0) {
			returnValue = true;

			gameWon = true;
			winImageIndex = (byte) Math.abs(random.nextInt() % 2);
			changeState(4);
		} else {
			// With no lives left the game is lost and the lost message shows over the board on the
			// result screen.
			if (livesLeft == 0) {
				returnValue = true;
				gameWon = false;
				changeState(4);
				messageType = 7;
				frameCounter = 0;
				messagePending = true;
			} else {
				/** play sound and vibrate while the game goes on */
				if (homeScreen.soundOn) {
					// Otherwise the game goes on and each call gives sound and vibration feedback,
					// as set in the menu options.
					try {
						// The player is created, realized and prefetched once; later calls start
						// it again only when it is not already in the started state.
						if (soundPlayer == null) {
							soundPlayer = Manager.createPlayer(getClass()
									.getResourceAsStream(
											"/res/sounds/iconCatched.wav"),
									"audio/X-wav");
							if (soundPlayer.getState() != Player.STARTED) {
								soundPlayer.realize();
								soundPlayer.prefetch();
								soundPlayer.start();
							}
						} else {
							if (soundPlayer.getState() != Player.STARTED) {
								soundPlayer.start();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (homeScreen.vibrateOn) {
					try {
						// Vibrates for 300 ms; failures are ignored.
						midlet.display.vibrate(300);
					} catch (Exception e) {
					}
				}
			}
		}
		return returnValue;
	}

	/** Finish the guess for the current row */
	private void finishRow(byte index) {
		// Marks the row done and clears rightWordIndex first, so any MSG_TICK_CHANGED sent next
		// carries the counts branch rather than a word.
		rightCheckIndex = index;
		rowDone[index] = true;
		rightWordIndex = -1;
		// When the game ends the counts still go to the peer; otherwise the turn returns to the
		// guessing side, with a message sent only over Bluetooth.
		if (checkGameOver()) {
			sendMessage(MSG_TICK_CHANGED);
		} else {

			if (samePhone) {
				turnState = 0;
			} else {
				turnState = 0;
				sendMessage(MSG_TICK_CHANGED);
			}
		}
	}

	/** Pick random word from the remember words list */
	private String pickRandomWord() {
		// Loads the remember list with the same tokenizing as isValidWord and returns one word in
		// upper case; wordList is emptied again afterwards.
		if (wordList == null) {
			wordList = new Vector();
		} else {
			wordList.removeAllElements();
			wordList.setSize(0);
		}
		try {
			/** Load the contents of the array */
			InputStream is = getClass().getResourceAsStream(
					"/res/wordlist/rememberWords.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			int ch = isr.read();
			StringBuffer wordBuffer = new StringBuffer();
			String tempString = "";
			/** Add the entire word one by one to the local vector */
			while (ch != -1) {
				if (ch == '\n' || ch == ',' || ch == ' ') {
					if ((tempString = wordBuffer.toString().trim()).length() == 4) {
						if (hasUniqueLetters(tempString)) {
							wordList.addElement(tempString);
						}
					}
					wordBuffer.delete(0, wordBuffer.length());
				} else {
					wordBuffer.append((char) ch);
				}
				ch = isr.read();
			}
			isr.close();
		} catch (Exception e) {
		}
		System.out.println("Mobile think wordlist size:" + wordList.size());
		// The index is the absolute remainder of a random int by the list size: with 200 words,
		// -1234567 gives 167. An empty list makes the remainder divide by zero and throw.
		String returnString = String.valueOf(wordList.elementAt(Math
				.abs(random.nextInt() % wordList.size()))).toUpperCase();
		System.out.println("think word:" + returnString);
		/** Clear the vector after selecting necessary words */
		wordList.removeAllElements();
		wordList.setSize(0);
		return returnString;
	}

	public final void run() {
		Thread t = Thread.currentThread();
		// Each frame counts up, consumes the queued key, updates the current state, repaints and
		// sleeps for the rest of 35 ms.
		while (t == thread) {
			frameStartTime = System.currentTimeMillis();
			try {
				frameCounter++;
				processInput();
				switch (currentState) {
					case 0: {
						/** leave the splash screen after a while */
						MenuScreen menu = homeScreen;
						// The splash lasts 60 frames, at least 2.1 seconds at 35 ms each; then the
						// logo and background references are dropped and the main menu page is
						// selected.
						if (menu.state == 0 && menu.canvas.frameCounter > 60) {
							menu.logoImage = null;
							menu.backgroundImage = null;
							menu.setState(1);
						}
						break;
					}
					case 1:
						// keyboardMode 0 or 1 slides the keyboard in and tracks how long a key is
						// held; 2 slides it out.
						if (keyboardMode >= 0) {
							if (keyboardMode < 2) {
								/** slide the keyboard in */
								if (keyboardSlide < keyboardImage.getHeight()) {
									// The step grows with frameCounter, which opening the keyboard
									// reset to 0: 25 pixels on the first frame, 40 on the second,
									// and so on until the full height.
									keyboardSlide += 10 + (frameCounter * 15);
									if (keyboardSlide > keyboardImage
											.getHeight()) {
										keyboardSlide = keyboardImage
												.getHeight();
									}
									// While sliding in, the highlight and letter cycle are reset,
									// so no key is active until the keyboard is in place.
									keyboardY = designHeight - keyboardSlide;
									/** reset high lighted key index to none */
									highlightIndex = -1;
									letterIndex = 0;
									if (keyboardY < designHeight
											- keyboardImage.getHeight()) {
										keyboardY = designHeight
												- keyboardImage.getHeight();
									}
								}

								/** Animate key input logic */
								keyboardRow = keyboardMode;
								// A key highlighted for more than keyHoldLimit (15) frames loses
								// its highlight, so the next tap on it starts a fresh letter
								// instead of replacing the last one.
								if (highlightIndex >= 0) {
									keyHoldCount++;
									if (keyHoldCount > keyHoldLimit) {
										highlightIndex = -1;
										letterIndex = 0;
									}
								}
							} else {
								/** slide the keyboard out */
								if (keyboardY < designHeight) {
									// Once fully off screen every field and row selection is
									// cleared and the keyboard is marked hidden.
									keyboardY += (frameCounter * 15);
									if (keyboardY >= designHeight) {
										if (rememberBox != null) {
											rememberBox.selected = 0;
											timeBox.selected = 0;
										}
										if (guessWordBox != null) {
											guessWordBox.selected = 0;
										}
										keyboardMode = -1;
										leftWordIndex = -1;
										leftTickIndex = -1;
										rightCowIndex = -1;
										rightTickIndex = -1;
										keyboardY = designHeight;
									}
								}
							}
						}
						// A message closes the keyboard and stays for 30 frames; a time-up message
						// ends the game as a loss when it closes.
						if (messagePending) {
							/** Hide keyboard because of the message pending */
							if (keyboardMode >= 0 && keyboardMode < 2) {
								keyboardMode = 2;
							}
							if (frameCounter > 30) {
								frameCounter = 0;
								messagePending = false;
								if (timeLeft == 0 && messageType == 2) {
									gameWon = false;
									changeState(4);
								}
							}
						}
						// The clock runs only on the board and only while turnState is 0: timeLeft
						// drops by one second every 16 frames, which is at least 560 ms because a
						// frame lasts at least 35 ms.
						if (phase == 2) {
							if (timeLeft > 0) {
								if (turnState == 0) {
									tickCounter++;
									if ((tickCounter & 0x000F) == 0) {
										timeLeft--;
									}
								}
								// Reaching 0 raises the time-up message; the loss follows once it
								// has shown for 30 frames.
								if (timeLeft == 0) {
									/** TIME'S UP! */
									messageType = 2;
									messagePending = true;
									frameCounter = 0;
								}
							}
						} else {
							// Outside the board the server sends its deferred thinker notice 30
							// frames after choosing.
							if (waitingOpponent) {
								if (isServer) {
									if (frameCounter > 30) {
										if (pendingNotify) {
											sendMessage(MSG_NOTIFY_PLAYER);
										}
										waitingOpponent = false;
									}
								}
							}
						}
						break;
					// The result screen only times out its message, after 25 frames.
					case 4:
						if (messagePending) {
							/** Hide keyboard because of the message pending */
							if (keyboardMode >= 0 && keyboardMode < 2) {
								keyboardMode = 2;
							}
							if (frameCounter > 25) {
								messagePending = false;
							}
						}
						break;
					default:
						break;
				}
				repaint();
				/** Determine required sleep time for mobile devices */
				frameStartTime = System.currentTimeMillis() - frameStartTime;
				// Example: a frame whose work took 12 ms sleeps 23 ms; a frame that took 35 ms or
				// more does not sleep.
				if (frameStartTime < 35L) {
					Thread.sleep(35L - frameStartTime);
				}
			} catch (Exception e) {
				// Errors in one frame are printed and the loop carries on with the next frame.
				e.printStackTrace();
			}
		}
	}

	private void processInput() {
		// Consumes pendingKey once per frame, and again when a peer's key arrives, then clears it,
		// so a queued key acts once.
		switch (currentState) {
			case 0:
				// In the menu every key, including 0 for none, is passed on to homeScreen.
				homeScreen.handleKey(pendingKey);
				pendingKey = 0;
				break;
			case 1:
				/** right soft key leaves the running game */
				if (phase == 2 && pendingKey == rightKeyCode) {
					// During play the right soft key leaves the game, online only on this side's
					// turn; the key is sent first so the peer also leaves, and the menu then
					// offers to continue.
					if (!isMyTurn()) {
						pendingKey = 0;
						break;
					}
					sendMessage(MSG_KEY_PRESSED);
					homeScreen.hasContinue = true;
					changeState(0);
				}
				pendingKey = 0;
				break;
			case 4:
				// KEY_NUM5 is the select key; pointer releases queue it as well.
				// highlightIndex 0 means play again and anything else goes home. Input is ignored
				// for the first 20 frames of the result screen.
				if (frameCounter > 20 && pendingKey == KEY_NUM5) {
					if (highlightIndex == 0) {
						if (offline) {
							// Play again: offline starts a new board straight away, online goes
							// back to choosing the thinker, and message 5 asks the peer to return
							// to phase 0.
							initGame();
						} else {
							phase = 0;
							changeState(1);
						}
						sendMessage(5);
					} else {
						disconnect();
						changeState(0);
					}
				}
				pendingKey = 0;
				break;
			case 5:
				// The countdown ignores select for its first 15 frames; after that play begins by
				// setting currentState directly, so the board prepared by changeState(1) is not
				// reset again.
				if (frameCounter > 15 && pendingKey == KEY_NUM5) {
					phase = 2;
					currentState = 1;
				}
				pendingKey = 0;
				break;
			case 10:
				if (pendingKey == KEY_NUM5) {
					// Mode 0: highlight 0 joins as client and 1 opens a new game as server; any
					// earlier link is closed first.
					switch (bluetoothMode) {
						case 0:
							if (highlightIndex >= 0) {
								if (highlightIndex == 0) {
									isServer = false;
								} else if (highlightIndex == 1) {
									isServer = true;
								}
								disconnect();
								// A cancel before this left the canvas offline.
								offline = false;
								// The server side starts a BluetoothServer for this service UUID
								// with general inquiry access and switches to the device list.
								if (isServer) {
									System.out
											.println("server sideeeeeeeeeeeeee newgame");

									foundDevices = new Vector();
									bluetoothMode = 1;
									btServer = new BluetoothServer(this,
											SERVICE_UUID,
											DiscoveryAgent.GIAC);
								} else {
									System.out
											.println("client sideeeeeeeeeeee join game");
									// The client side makes the phone discoverable with general
									// inquiry access, builds a btl2cap URL for this service with
									// authentication, authorization and encryption off, starts a
									// BluetoothClient and shows the waiting screen.
									try {
										LocalDevice.getLocalDevice()
												.setDiscoverable(
														DiscoveryAgent.GIAC);
									} catch (BluetoothStateException e) {
										new StringBuffer(
												"Error changing inquiry access type: ")
												.append(e.getMessage())
												.toString();
									}
									StringBuffer url = new StringBuffer(
											"btl2cap://localhost:").append(
											SERVICE_UUID).append(
											";authenticate=false");

									url.append(";authorize=false");

									url.append(";encrypt=false");

									url.append(";name=btl2capEcho");
									btClient = new BluetoothClient(this, url.toString());

									phase = 0;
									changeState(1);
								}
							}
							break;
						case 1:
							// Mode 1: select connects to the highlighted device; the pointer
							// handlers only set indices inside the list.
							System.out.println("selectIndex:" + highlightIndex);
							if (highlightIndex >= 0) {
								if (foundDevices.size() > 0) {
									btServer
											.connect((String) foundDevices
													.elementAt(highlightIndex));
								}
							}
							break;
						default:
							break;
					}
				}
				pendingKey = 0;
				break;
			default:
				break;
		}
	}

	/** Draw the alert messages on the canvas */
	private void drawMessage(Graphics g) {
		// Draws a white rounded box with a green box 2 pixels smaller on each side inside it,
		// giving a border; at 316 by 111 it sits at x 22, y 264 on the 360 by 640 design.
		if (messagePending) {
			g.setColor(0xFFFFFF);
			g.fillRoundRect((designWidth - 316) >> 1,
					(designHeight - 111) >> 1, 316, 111, 20, 20);
			g.setColor(0x065B2F);
			g.fillRoundRect((designWidth - (316 - 4)) >> 1,
					(designHeight - (111 - 4)) >> 1, 316 - 4, 111 - 4, 20, 20);
			g.setColor(0xFFFFFF);
			switch (messageType) {
				case 0:
					/** invalid remember word */
					TextWrapper.drawWrappedText("Sorry, the word has\nrepeated letters.",
							g, 0, (designHeight - (font.getHeight() << 1)) >> 1,
							designWidth, Graphics.HCENTER);
					break;
				case 1:
					/** invalid time */
					TextWrapper.drawWrappedText("Time should be\ngreater than a minute.",
							g, 0, (designHeight - (font.getHeight() << 1)) >> 1,
							designWidth, Graphics.HCENTER);
					break;
				case 2:
					/** time's up */
					TextWrapper.drawWrappedText("TIME'S UP!\nYour trying word is '"
							+ rememberBox.label + "'", g, 0,
							(designHeight - (font.getHeight() * 3)) >> 1,
							designWidth, Graphics.HCENTER);
					break;
				case 3:
					/** wrong clue */
					TextWrapper.drawWrappedText("Oh No! Wrong clue.\nCheck again.", g,
							0, (designHeight - (font.getHeight() << 1)) >> 1,
							designWidth, Graphics.HCENTER);
					break;
				case 4:
					/** word not in the dictionary */
					TextWrapper.drawWrappedText(
							"Sorry, this word does not exist in our dictionary", g,
							((designWidth - 316) >> 1) + 10,
							(designHeight - (font.getHeight() * 3)) >> 1, 316 - 20,
							Graphics.HCENTER);
					break;
				case 5:
					/** wrong guessing word */
					TextWrapper.drawWrappedText("Oops! wrong word.\nYou lose a life", g,
							((designWidth - 316) >> 1) + 10,
							(designHeight - (font.getHeight() << 1)) >> 1, 316 - 20,
							Graphics.HCENTER);
					break;
				case 6:
					/** correct guessing word */
					TextWrapper.drawWrappedText("BINGO", g,
							((designWidth - 316) >> 1) + 10,
							(designHeight - font.getHeight()) >> 1, 316 - 20,
							Graphics.HCENTER);
					break;
				case 7:
					/** all lives lost */
					TextWrapper.drawWrappedText(
							"You Lose all life, your trying word is '"
									+ rememberBox.label + "'", g,
							((designWidth - 316) >> 1) + 10,
							(designHeight - (font.getHeight() << 1)) >> 1, 316 - 20,
							Graphics.HCENTER);
					break;
				default:
					break;
			}
		}
	}

	/** Common game play panel */
	private void drawGameplay(Graphics g) {
		// Draws the whole board in order: background, guess box, both panels clipped to their
		// areas, turn icons, lives, the get-ready overlay, the clock and any pending message, so
		// the message stays on top.
		g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

		/** guess word box */
		guessWordBox.draw(g);

		byte k;
		// Guessed letters are placed in 46-pixel steps inside the guess box.
		for (k = 0; k < guessWordBox.label.length(); k++) {
			bitmapFont.drawWrapped("" + guessWordBox.label.charAt(k), g,
					guessWordBox.x + 17 + (k * 46), guessWordBox.y + 22, 0, 44,
					1);
		}
		submitButton.draw(g);

		/** draw the left and right to input words and count values */

		leftPanel.draw(g);
		// Clipping to the panel minus 5 pixels at top and bottom hides rows scrolled partly out of
		// view.
		g.setClip(leftPanel.x, leftPanel.y + 5, leftPanel.width,
				leftPanel.height - 10);
		for (byte index = 0; index < 15; index++) {
			int drawX = leftPanel.x + 3;
			// Rows are 62 pixels apart from contentY + 11; only rows overlapping the panel are
			// drawn and the loop stops at the first row below it. Example: scrolled up by 124
			// pixels, row 2 starts at the panel top + 11.
			int drawY = leftPanel.contentY + 11 + (index * 62);

			if (drawY + boxFrameImage.getHeight() > leftPanel.y
					&& drawY < leftPanel.y + leftPanel.height) {
				g.drawImage(boxFrameImage, drawX, drawY,
						Graphics.TOP | Graphics.LEFT);
				// Row numbers are shown with two digits, 01 to 15.
				if ((index + 1) < 10) {
					/** single digit number */
					bitmapFont.drawAligned("0" + (index + 1), g, drawX
							+ 29, drawY + 17, 1, 1);
				} else {
					/** double digit number */
					bitmapFont.drawAligned("" + (index + 1), g, drawX + 29,
							drawY + 17, 1, 1);
				}

				/** word input field */
				wordInputField.x = drawX + 58;
				// The single input field button is moved to this row, highlighted only for the
				// selected row, and its highlight is cleared again after drawing for the next row.
				wordInputField.y = drawY + 7;

				if (leftWordIndex == index) {
					/** highlight the current word field */
					wordInputField.selected = 1;
				}
				wordInputField.draw(g);
				wordInputField.selected = 0;

				if (wordRows[index] != null) {
					// The letters of a row are placed 53 pixels apart.
					for (byte j = 0; j < wordRows[index].length(); j++) {
						bitmapFont.drawWrapped("" + wordRows[index].charAt(j),
								g, wordInputField.x + (j * 53),
								wordInputField.y + 9, 0, 50, 1);
					}
				}

				/** tick field */
				tickField.x = drawX + 275;
				tickField.y = drawY + 4;

				// The tick shows highlighted while selected or once the word is locked.
				if (leftTickIndex == index) {
					/** highlight the current tick field */
					tickField.selected = 1;
				} else {
					if (wordLocked[index]) {
						tickField.selected = 1;
					}
				}
				tickField.draw(g);
				tickField.selected = 0;

			} else if (drawY > leftPanel.y + leftPanel.height) {
				break;
			}
		}
		// The clip is reset before the right panel, which clips to its own area.
		g.setClip(0, 0, designWidth, designHeight);

		rightPanel.draw(g);
		g.setClip(rightPanel.x, rightPanel.y + 5, rightPanel.width,
				rightPanel.height - 10);

		for (byte index = 0; index < 15; index++) {
			int drawX = rightPanel.x + 3;
			int drawY = rightPanel.contentY + 11 + (index * 62);

			if (drawY + boxFrameImage.getHeight() > rightPanel.y
					&& drawY < rightPanel.y + rightPanel.height) {
				g.drawImage(boxFrameImage, drawX, drawY,
						Graphics.TOP | Graphics.LEFT);
				if ((index + 1) < 10) {
					/** single digit number */
					bitmapFont.drawAligned("0" + (index + 1), g, drawX
							+ 29, drawY + 17, 1, 1);
				} else {
					/** double digit number */
					bitmapFont.drawAligned("" + (index + 1), g, drawX + 29,
							drawY + 17, 1, 1);
				}

				/** cow & bull input field */
				cowBullInputField.x = drawX + 106;
				cowBullInputField.y = drawY + 7;

				if (rightCowIndex == index) {
					/** highlight the current cowbullField field */
					cowBullInputField.selected = 1;
				}
				cowBullInputField.draw(g);
				cowBullInputField.selected = 0;
				// Counts appear only once both are entered: cows at +25 and bulls 72 pixels
				// further right.
				if (cowBullCounts[index][0] >= 0 && cowBullCounts[index][1] >= 0) {
					/** draw cow count input value */
					bitmapFont.drawAligned("" + cowBullCounts[index][0], g,
							cowBullInputField.x + 25, cowBullInputField.y + 11, 0,
							1);
					/** draw bull count input value */
					bitmapFont.drawAligned("" + cowBullCounts[index][1], g,
							cowBullInputField.x + 25 + 72, cowBullInputField.y + 11, 0,
							1);
				}

				/** tick field */
				tickField.x = drawX + 275;
				tickField.y = drawY + 4;

				// A selected tick is highlighted, the row waiting for counts shows a tick mark
				// image, and done rows show a highlighted tick.
				if (rightTickIndex == index) {
					/** highlight the current tick field */
					tickField.selected = 1;
					tickField.draw(g);
				} else if (rightWordIndex == index) {
					/** row waiting for its cow and bull counts */
					g.drawImage(tickMarkImage, tickField.x, tickField.y,
							Graphics.TOP | Graphics.LEFT);
				} else {
					/** draw tick mark if as per row status */
					if (rowDone[index]) {
						tickField.selected = 1;
					}
					tickField.draw(g);
				}

				tickField.selected = 0;
			} else if (drawY > leftPanel.y + leftPanel.height) {
				break;
			}
		}
		g.setClip(0, 0, designWidth, designHeight);

		/** cow and bull headings */
		g.drawImage(cowImage, rightPanel.x + 116, rightPanel.y - 29,
				Graphics.TOP | Graphics.LEFT);

		g.drawImage(bullImage, rightPanel.x + 189, rightPanel.y - 32,
				Graphics.TOP | Graphics.LEFT);

		// Offline the turn pictures are indexed directly by turnState, 0 or 1.
		if (offline) {
			g.drawImage(turnImages[turnState], leftPanel.x,
					leftPanel.y - 20, Graphics.TOP | Graphics.LEFT);
			g.drawImage(mobileTurnImages[turnState], rightPanel.x,
					rightPanel.y - 20, Graphics.TOP | Graphics.LEFT);
		} else {
			// Online the icons depend on who thinks and whose turn it is, and while connected the
			// active icon blinks by being redrawn on even frames only.
			if (firstPlayerTurn) {
				if (turnState == 0) {
					g.drawImage(player2Images[1], leftPanel.x,
							leftPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					g.drawImage(player1Images[0], rightPanel.x,
							rightPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					if (connectionOpen) {
						/** blink the current turn */
						if (opponentThinking) {
							if ((frameCounter & 1) == 0) {
								g.drawImage(player2Images[0], leftPanel.x,
										leftPanel.y - 20,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				} else {
					g.drawImage(player2Images[0], leftPanel.x,
							leftPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					g.drawImage(player1Images[1], rightPanel.x,
							rightPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					if (connectionOpen) {
						/** blink the current turn */
						if (!opponentThinking) {
							if ((frameCounter & 1) == 0) {
								g.drawImage(player1Images[0], rightPanel.x,
										rightPanel.y - 20,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
			} else {
				if (turnState == 0) {
					g.drawImage(player1Images[1], leftPanel.x,
							leftPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					g.drawImage(player2Images[0], rightPanel.x,
							rightPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					if (connectionOpen) {
						/** blink the current turn */
						if (opponentThinking) {
							if ((frameCounter & 1) == 0) {
								g.drawImage(player1Images[0], leftPanel.x,
										leftPanel.y - 20,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				} else {
					g.drawImage(player1Images[0], leftPanel.x,
							leftPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					g.drawImage(player2Images[1], rightPanel.x,
							rightPanel.y - 20, Graphics.TOP | Graphics.LEFT);
					if (connectionOpen) {
						/** blink the current opponent turn */
						if (!opponentThinking) {
							if ((frameCounter & 1) == 0) {
								g.drawImage(player2Images[0], rightPanel.x,
										rightPanel.y - 20,
										Graphics.TOP | Graphics.LEFT);
							}
						}
					}
				}
			}
		}
		homeButton.draw(g);

		// The life frame is always drawn; the count image only while lives remain, indexed 1 to 3.
		g.drawImage(lifeImages[0], 15, 3, Graphics.TOP | Graphics.LEFT);
		if (livesLeft > 0) {
			g.drawImage(lifeImages[livesLeft], 58, 13, Graphics.TOP
					| Graphics.LEFT);
		}

		/** get ready overlay */
		if (currentState == 5) {
			// Offline with the 258-wide start prompt, a GET READY box is drawn with the prompt at
			// its bottom; otherwise only the prompt is drawn, 44 pixels below the centre.
			if (offline && touchPrompt.getWidth() == 258) {
				g.setColor(0xFFFFFF);
				g.fillRoundRect((designWidth - 316) >> 1,
						(designHeight - 131) >> 1, 316, 131, 20, 20);
				g.setColor(0x065B2F);
				g.fillRoundRect((designWidth - (316 - 4)) >> 1,
						(designHeight - (131 - 4)) >> 1, 316 - 4, 131 - 4, 20,
						20);
				g.setColor(0xFFFFFF);
				TextWrapper.drawWrappedText("GET READY\nTO GUESS.", g, 0,
						((designHeight - 121) >> 1) + 10, designWidth,
						Graphics.HCENTER);
				g.drawImage(touchPrompt, designWidth >> 1,
						((designHeight - 121) >> 1) + 135
								- touchPrompt.getHeight(), Graphics.HCENTER
								| Graphics.VCENTER);
			} else {
				g.drawImage(touchPrompt, designWidth >> 1, (designHeight >> 1)
						+ 44, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		/** paint the time left */
		if (timeLeft / 60 < 10) {
			/** single digit */
			timeText = "0" + timeLeft / 60;
		} else {
			/** double digit */
			timeText = "" + timeLeft / 60;
		}
		// The clock shows timeLeft as mm:ss; 437 seconds become 07:17.
		if (timeLeft % 60 < 10) {
			timeText += ":0" + timeLeft % 60;
		} else {
			timeText += ":" + timeLeft % 60;
		}

		g.drawImage(timeTextImage1, designWidth - 78, 12, Graphics.TOP
				| Graphics.RIGHT);
		bitmapFont.drawAligned(timeText, g,
				designWidth - 20, 12, 2, 2);

		if (offline) {
			scoresButton.draw(g);
		}

		drawMessage(g);
	}

	/** Covers all the drawing task related to the keyboard */
	private void drawKeyboard(Graphics g) {
		g.setClip(0, 0, designWidth, designHeight);
		// Keys sit in three columns 105 pixels apart from x 28 and in rows 63 pixels apart from
		// keyboardY + 60; key 7 lands at x 133, y keyboardY + 186.
		if (keyboardMode >= 0) {
			g.drawImage(keyboardImage, (designWidth - keyboardImage.getWidth()) >> 1,
					keyboardY, Graphics.TOP | Graphics.LEFT);

			for (byte index = 0; index < keyboardLetterImages[0].length; index++) {
				// Key 9 uses column (9 + 1) % 3, which is 1, placing it alone in the middle of the
				// fourth row.
				if (index == 9) {
					/** the last key sits alone in the middle of its row */
					keyButton.x = 28 + (index + 1) % 3 * 105;
				} else {
					keyButton.x = 28 + (index % 3 * 105);
				}

				/** locate the keys in form of rows and columns */
				keyButton.y = keyboardY + 60 + ((index / 3) * 63);

				// The highlight goes back to 0 after drawing because the same button object is
				// drawn for every key.
				if (highlightIndex == index) {
					/** draw highlighted button */
					keyButton.selected = 1;
					keyButton.draw(g);
					keyButton.selected = 0;
				} else {
					/** draw normal button */
					keyButton.draw(g);
				}
				/** draw image on the keyButtons */
				g.drawImage(keyboardLetterImages[keyboardRow][index],
						keyButton.x + (keyButton.width >> 1), keyButton.y
								+ (keyButton.height >> 1),
						Graphics.HCENTER | Graphics.VCENTER);
			}
			// OK and clear share a row 244 pixels below the keyboard top; close sits 12 pixels
			// below the top.
			okButton.y = keyboardY + 244;
			clearButton.y = okButton.y;
			closeButton.y = keyboardY + 12;
			okButton.draw(g);
			clearButton.draw(g);
			closeButton.draw(g);

			/** for entering alphabets */
			if (keyboardMode == 0) {
				g.setColor(0xFFFFFF);
				// The white strip behind the text allows 32 pixels per character and is centred: 3
				// characters give a strip 98 wide starting at x 130.
				g.fillRect(((designWidth - (inputText.length() << 5)) >> 1) - 2,
						keyboardY + 8, (inputText.length() << 5) + 2, 39);
				bitmapFont.drawWrapped(inputText, g, 0, keyboardY + 14, 0,
						designWidth, 1);
			} else if (keyboardMode == 1) {
				g.setColor(0xFFFFFF);
				g.fillRect(((designWidth - (inputText.length() << 5)) >> 1) - 2,
						keyboardY + 8, (inputText.length() << 5) + 2, 39);
				bitmapFont.drawAligned(inputText, g, designWidth >> 1,
						keyboardY + 14, 0, 1);
			}
		}
	}

	/** paint the current screen based on the current state */
	public final void paint(Graphics g) {
		g.setFont(TextWrapper.headingFont);
		// Draws from currentState, and inside state 1 from phase; the menu pages read their images
		// and buttons from homeScreen.
		switch (currentState) {
			case 0: {
				MenuScreen menu = homeScreen;
				g.setFont(menu.font);
				switch (menu.state) {
					case 0:
						// The splash shows the logo on white for the first 40 frames, then the
						// plain background until run moves to the main menu at frame 60.
						if (menu.canvas.frameCounter < 40) {
							g.setColor(0xFFFFFF);
							g.fillRect(0, 0, menu.screenWidth, menu.screenHeight);
							g.drawImage(menu.logoImage, menu.screenWidth >> 1,
									menu.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
						} else {
							g.drawImage(menu.backgroundImage, 0, 0,
									Graphics.TOP | Graphics.LEFT);
						}
						break;
					case 1:
						g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						if (menu.hasContinue) {
							menu.continueButton.draw(g);
						}
						menu.playButton.draw(g);
						menu.optionsButton.draw(g);
						menu.helpButton.draw(g);
						menu.aboutButton.draw(g);
						menu.exitButton.draw(g);
						break;
					case 2:
						g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(menu.optionsHeading, menu.screenWidth >> 1, 240,
								Graphics.HCENTER | Graphics.VCENTER);
						if (menu.soundOn) {
							menu.soundOnButton.draw(g);
						} else {
							menu.soundOffButton.draw(g);
						}
						if (menu.vibrateOn) {
							menu.vibrateOnButton.draw(g);
						} else {
							menu.vibrateOffButton.draw(g);
						}
						menu.homeButton.draw(g);
						break;
					case 3:
						g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(menu.helpHeading, menu.screenWidth >> 1, 220,
								Graphics.HCENTER | Graphics.VCENTER);
						g.setClip(menu.helpPanel.x, menu.helpPanel.y,
								menu.helpPanel.width, menu.helpPanel.height);
						g.drawImage(menu.helpTextImage, menu.helpPanel.contentX,
								menu.helpPanel.contentY, Graphics.TOP | Graphics.LEFT);
						// Up and down arrows appear only when help text is scrolled out of view
						// above or below the panel.
						g.setClip(0, 0, menu.screenWidth, menu.screenHeight);
						/** scroll hints when more content is above or below */
						if (menu.helpPanel.contentY < menu.helpPanel.y) {
							g.drawImage(menu.upArrowImage, menu.screenWidth >> 1,
									menu.screenHeight - 44, Graphics.HCENTER | Graphics.VCENTER);
						}
						if (menu.helpPanel.contentY
								+ (menu.helpTextImage.getHeight() - menu.helpPanel.height) > menu.helpPanel.y) {
							g.drawImage(menu.downArrowImage, menu.screenWidth >> 1,
									menu.screenHeight - 31, Graphics.HCENTER | Graphics.VCENTER);
						}
						menu.homeButton.draw(g);
						break;
					case 4:
						g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(menu.aboutHeading, menu.screenWidth >> 1, 220,
								Graphics.HCENTER | Graphics.VCENTER);
						if (menu.aboutLogoImage != null) {
							g.drawImage(menu.aboutLogoImage, menu.screenWidth >> 1,
									(menu.screenHeight >> 1) + 90, Graphics.HCENTER | Graphics.VCENTER);
						}
						menu.homeButton.draw(g);
						break;
					case 5:
						g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						menu.singlePlayerButton.draw(g);
						menu.multiPlayerButton.draw(g);
						menu.homeButton.draw(g);
						break;
					case 6:
						g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(menu.menuLogoImage, menu.screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						menu.nfcButton.draw(g);
						menu.samePhoneButton.draw(g);
						menu.homeButton.draw(g);
						break;
					default:
						break;
				}
				break;
			}
			case 1:
				// While a keyboard is open the picture is shifted up so the edited field's bottom
				// meets the keyboard top; with keyboardTargetY 400 and keyboardY 330 everything
				// moves up 70 pixels.
				if (keyboardMode >= 0) {
					if (keyboardY < keyboardTargetY) {
						g.translate(0, -(keyboardTargetY - keyboardY));
					}
				}
				switch (phase) {
					case 0:
						// Online and not yet connected, phase 0 shows the waiting screen and
						// returns before the keyboard is drawn.
						if (!offline && !samePhone && !connectionOpen) {
							/** waiting for the opponent to connect */
							g.drawImage(homeScreen.backgroundImage, 0, 0,
									Graphics.TOP | Graphics.LEFT);
							g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
									Graphics.HCENTER | Graphics.VCENTER);
							g.drawImage(bluetoothImage, designWidth >> 1, 227,
									Graphics.HCENTER | Graphics.VCENTER);
							g.drawImage(playWithFriendImage, designWidth >> 1, 290,
									Graphics.HCENTER | Graphics.VCENTER);

							g.drawImage(phoneImage, 40, 318, Graphics.TOP
									| Graphics.LEFT);
							g.drawImage(phoneImage, designWidth - 40, 318, Graphics.TOP
									| Graphics.RIGHT);

							g.setColor(0xFF0000);
							g.drawString("WAITING", screenWidth
									- font.stringWidth("WAITING") >> 1,
									joinButton.y + 20, Graphics.TOP | Graphics.LEFT);
							cancelButton.draw(g);
							return;
						} else {
							g.drawImage(homeScreen.backgroundImage, 0, 0,
									Graphics.TOP | Graphics.LEFT);
							g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
									Graphics.HCENTER | Graphics.VCENTER);

							g.drawImage(thinkWordImage, designWidth >> 1, 250,
									Graphics.HCENTER | Graphics.VCENTER);

							player1ThinkButton.draw(g);
							player2ThinkButton.draw(g);

							homeButton.draw(g);
						}
						break;
					case 1:
						// While waiting for the opponent only PLEASE WAIT is drawn, and the method
						// returns.
						if (waitingOpponent) {
							g.setColor(0xFF0000);
							g.drawString("PLEASE WAIT", screenWidth
									- font.stringWidth("PLEASE WAIT") >> 1,
									player2ThinkButton.y + 80,
									Graphics.TOP | Graphics.LEFT);
							return;
						} else {
							g.drawImage(homeScreen.backgroundImage, 0, 0,
									Graphics.TOP | Graphics.LEFT);
							g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
									Graphics.HCENTER | Graphics.VCENTER);

							// The side whose opponent is thinking sees a wait text; the thinker
							// sees the word and minute fields.
							if (opponentThinking) {
								g.setColor(0xFF0000);

								g.drawString("OPPONENT THINKING A WORD", screenWidth
										- font.stringWidth("OPPONENT THINKING A WORD") >> 1,
										designHeight >> 1, Graphics.TOP | Graphics.LEFT);
								g.drawString("SO PLEASE WAIT", screenWidth
										- font.stringWidth("SO PLEASE WAIT") >> 1,
										(designHeight >> 1) + 30, Graphics.TOP | Graphics.LEFT);
								return;
							} else {

								if (firstPlayerTurn) {
									g.drawImage(player1Images[2], designWidth >> 1,
											228, Graphics.HCENTER | Graphics.VCENTER);
								} else {
									g.drawImage(player2Images[2], designWidth >> 1,
											228, Graphics.HCENTER | Graphics.VCENTER);
								}
								g.drawImage(feedImage, designWidth >> 1, rememberBox.y - 45,
										Graphics.HCENTER | Graphics.VCENTER);

								rememberBox.draw(g);
								// The secret word's letters are drawn 46 pixels apart, as in the
								// guess box.
								for (byte i = 0; i < rememberBox.label.length(); i++) {
									bitmapFont.drawWrapped(""
											+ rememberBox.label.charAt(i), g,
											rememberBox.x + 17 + (i * 46),
											rememberBox.y + 22, 0, 44, 1);
								}

								g.drawImage(timeTextImage0, designWidth >> 1, timeBox.y - 25,
										Graphics.HCENTER | Graphics.VCENTER);
								timeBox.draw(g);
								bitmapFont.drawAligned(timeBox.label,
										g, designWidth >> 1, timeBox.y + 22,
										0, 1);

								playButton.draw(g);

								homeButton.draw(g);

								drawMessage(g);
							}
						}
						break;
					case 2:
						/** draw the main game part */
						drawGameplay(g);

						break;
					// Phase 3 is the high score page; each heading is first drawn in a dark colour
					// 3 pixels lower and then in a lighter colour on top, as a shadow.
					case 3:
						g.drawImage(homeScreen.backgroundImage, 0, 0,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(scoresHeadingImage, screenWidth >> 1, 220,
								Graphics.HCENTER | Graphics.VCENTER);
						byte i;
						/* Headings shadowed */

						g.setColor(0x3D19);
						TextWrapper.drawWrappedText("SCORE", g, 0, 276, designWidth >> 1,
								Graphics.HCENTER);
						TextWrapper.drawWrappedText("TIME TAKEN", g, designWidth >> 1, 276,
								designWidth >> 1, Graphics.HCENTER);

						/* Heading */

						g.setColor(0xADE300);

						TextWrapper.drawWrappedText("SCORE", g, 0, 273, designWidth >> 1,
								Graphics.HCENTER);
						TextWrapper.drawWrappedText("TIME TAKEN", g, designWidth >> 1, 273,
								designWidth >> 1, Graphics.HCENTER);

						// Scores and times fill two half-width columns, 40 pixels per entry from
						// the vertical middle of the real screen.
						g.setColor(0xFFFFFF);
						/* Scores with times */
						for (i = 0; i < highScoreNames.length; i++) {
							if (highScoreNames[i] != null) {

								TextWrapper.drawWrappedText("" + highScores[i], g, 0,
										(screenHeight >> 1) + (i * 40), designWidth >> 1,
										Graphics.HCENTER);
								TextWrapper.drawWrappedText(highScoreTimes[i], g,
										designWidth >> 1, (screenHeight >> 1) + (i * 40),
										designWidth >> 1, Graphics.HCENTER);

							}
						}
						/** the back button for view part */
						backButton.draw(g);
						break;
					default:
						break;
				}
				// The shift is undone before drawKeyboard so the keyboard is drawn at its own
				// position.
				if (keyboardMode >= 0) {
					if (keyboardY < keyboardTargetY) {
						g.translate(0, keyboardTargetY - keyboardY);
					}
				}
				drawKeyboard(g);

				break;
			case 4:
				// For 20 frames the result screen still shows the board and its message; then the
				// outcome picture, score and buttons.
				if (frameCounter < 20) {
					drawGameplay(g);
				} else {
					g.drawImage(homeScreen.backgroundImage, 0, 0, Graphics.TOP
							| Graphics.LEFT);
					g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
							Graphics.HCENTER | Graphics.VCENTER);

					/** either draw player images or dancing ones if won */
					if (firstPlayerTurn) {
						// The picture depends on who thought of the word, whether this side won
						// and whether it was the guessing side; offline losses use a separate
						// player image.
						if (gameWon) {
							if (opponentThinking) {
								g.drawImage(winImages[winImageIndex], designWidth >> 1,
										(designHeight >> 1) - 25, Graphics.HCENTER
												| Graphics.VCENTER);
							} else {
								g.drawImage(player2Images[2], designWidth >> 1,
										(designHeight >> 1) - 25, Graphics.HCENTER
												| Graphics.VCENTER);
								g.drawImage(winImage, designWidth >> 1,
										(designHeight >> 1) + 50, Graphics.HCENTER
												| Graphics.VCENTER);
							}
						} else {
							g.drawImage(player1Images[2], designWidth >> 1,
									(designHeight >> 1) - 25, Graphics.HCENTER
											| Graphics.VCENTER);
							g.drawImage(winImage, designWidth >> 1,
									(designHeight >> 1) + 50, Graphics.HCENTER
											| Graphics.VCENTER);
						}
					} else {
						if (gameWon) {
							if (offline) {
								g.drawImage(winImages[winImageIndex], designWidth >> 1,
										(designHeight >> 1) - 25, Graphics.HCENTER
												| Graphics.VCENTER);
							} else {
								if (opponentThinking) {
									g.drawImage(winImages[winImageIndex], designWidth >> 1,
											(designHeight >> 1) - 25, Graphics.HCENTER
													| Graphics.VCENTER);
								} else {
									g.drawImage(player1Images[2], designWidth >> 1,
											(designHeight >> 1) - 25, Graphics.HCENTER
													| Graphics.VCENTER);
									g.drawImage(winImage, designWidth >> 1,
											(designHeight >> 1) + 50, Graphics.HCENTER
													| Graphics.VCENTER);
								}
							}
						} else {
							if (offline) {
								g.drawImage(player2Images[3], designWidth >> 1,
										(designHeight >> 1) - 25, Graphics.HCENTER
												| Graphics.VCENTER);
								g.drawImage(winImage, designWidth >> 1,
										(designHeight >> 1) + 50, Graphics.HCENTER
												| Graphics.VCENTER);
							} else {
								g.drawImage(player2Images[2], designWidth >> 1,
										(designHeight >> 1) - 25, Graphics.HCENTER
												| Graphics.VCENTER);
								g.drawImage(winImage, designWidth >> 1,
										(designHeight >> 1) + 50, Graphics.HCENTER
												| Graphics.VCENTER);
							}
						}
					}

					/** convert time taken into text string */
					if ((totalTime - timeLeft) / 60 < 10) {
						timeText = "0" + (totalTime - timeLeft) / 60;
					} else {
						timeText = "" + (totalTime - timeLeft) / 60;
					}
					// The time taken is formatted as in changeState(4).
					if ((totalTime - timeLeft) % 60 < 10) {
						timeText += ":0" + (totalTime - timeLeft) % 60;
					} else {
						timeText += ":" + (totalTime - timeLeft) % 60;
					}

					// The score line is drawn three times, at y 441, 442 and 440, all in the same
					// colour.
					g.setColor(0x3D19);
					/** draw the score */
					TextWrapper.drawWrappedText("Score: " + score + " - Time: "
							+ timeText, g, 10, 441, designWidth - 20,
							Graphics.HCENTER);
					TextWrapper.drawWrappedText("Score: " + score + " - Time: "
							+ timeText, g, 10, 442, designWidth - 20,
							Graphics.HCENTER);
					TextWrapper.drawWrappedText("Score: " + score + " - Time: "
							+ timeText, g, 10, 440, designWidth - 20,
							Graphics.HCENTER);
					/** draw play again and home options */
					playAgainButton.draw(g);
					resultHomeButton.draw(g);
				}
				break;
			case 5:
				drawGameplay(g);
				break;
			case 10:
				// Lobby: mode 0 shows join and new game; mode 1 shows SEARCHING until devices
				// arrive, then the list.
				switch (bluetoothMode) {
					case 0:
						g.drawImage(homeScreen.backgroundImage, 0, 0,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(bluetoothImage, designWidth >> 1, 227,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(playWithFriendImage, designWidth >> 1, 290,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(phoneImage, 40, 318, Graphics.TOP | Graphics.LEFT);
						g.drawImage(phoneImage, designWidth - 40, 318, Graphics.TOP
								| Graphics.RIGHT);
						joinButton.draw(g);
						newGameButton.draw(g);
						homeButton.draw(g);
						break;
					case 1:
						g.drawImage(homeScreen.backgroundImage, 0, 0,
								Graphics.TOP | Graphics.LEFT);
						g.drawImage(homeScreen.menuLogoImage, screenWidth >> 1, 100,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(bluetoothImage, designWidth >> 1, 227,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(playWithFriendImage, designWidth >> 1, 290,
								Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(phoneImage, 40, 318, Graphics.TOP | Graphics.LEFT);
						g.drawImage(phoneImage, designWidth - 40, 318, Graphics.TOP
								| Graphics.RIGHT);
						if (foundDevices != null) {
							if (foundDevices.size() <= 0) {
								g.setColor(0xFF0000);
								g.drawString("SEARCHING", screenWidth
										- font.stringWidth("SEARCHING") >> 1,
										joinButton.y + 20, Graphics.TOP | Graphics.LEFT);
								cancelButton.draw(g);
								break;
							}
							/** list of found devices */
							deviceListItem.y = designHeight - 135;
							// Device rows start at y 505 and step by the row height plus 2, 42
							// pixels, each label centred with the measuring font.
							for (byte i = 0; i < foundDevices.size(); i++) {
								deviceListItem.label = foundDevices.elementAt(i).toString();
								deviceListItem.y = designHeight - 135 + i
										* (deviceListItem.height + 2);
								deviceListItem.contentX = deviceListItem.x
										+ (deviceListItem.width
												- font.stringWidth(deviceListItem.label) >> 1);
								deviceListItem.contentY = deviceListItem.y
										+ (deviceListItem.height - font.getHeight() >> 1);
								if (highlightIndex == i) {
									deviceListItem.selected = 1;
								} else {
									deviceListItem.selected = 0;
								}
								deviceListItem.draw(g);
							}
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	protected final void keyPressed(int keyCode) {
		// In the game state, input is ignored during the offline opponent turn, while the opponent
		// thinks in phase 1, or under a message.
		if (currentState == 1) {
			if (offline) {
				if (turnState == 1) {
					return;
				}
			} else if (phase == 1 && opponentThinking) {
				return;
			}
			if (messagePending) {
				return;
			}
		}
		/** track key presses and validate over them */
		if (Math.abs(keyCode) == leftKeyCode) {
			// Soft keys are matched by absolute value, so either sign of leftKeyCode or
			// rightKeyCode is accepted.
			pendingKey = leftKeyCode;
		} else if (Math.abs(keyCode) == rightKeyCode) {
			pendingKey = rightKeyCode;
		} else if (keyCode == KEY_NUM2) {
			pendingKey = KEY_NUM2;
		} else if (keyCode == KEY_NUM4) {
			pendingKey = KEY_NUM4;
		} else if (keyCode == KEY_NUM5) {
			pendingKey = KEY_NUM5;
		} else if (keyCode == KEY_NUM6) {
			pendingKey = KEY_NUM6;
		} else if (keyCode == KEY_NUM8) {
			pendingKey = KEY_NUM8;
		} else if (keyCode == KEY_STAR) {
			pendingKey = KEY_STAR;
		} else if (keyCode == KEY_POUND) {
			pendingKey = KEY_POUND;
		} else {
			// Other keys are mapped through their game action to the numeric key that stands for
			// it; the recursive call lands in one of the branches above and stops there.
			switch (getGameAction(keyCode)) {
				case Canvas.UP: {
					/** Defaults to numeric 2 key */
					keyPressed(KEY_NUM2);
				}
					break;
				case Canvas.LEFT: {
					/** Defaults to numeric 4 key */
					keyPressed(KEY_NUM4);
				}
					break;
				case Canvas.RIGHT: {
					/** Defaults to numeric 6 key */
					keyPressed(KEY_NUM6);
				}
					break;
				case Canvas.DOWN: {
					/** Defaults to numeric 8 key */
					keyPressed(KEY_NUM8);
				}
					break;
				case Canvas.FIRE: {
					/** Defaults to numeric 5 key */
					keyPressed(KEY_NUM5);
				}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * When the canvas is hidden during play, the leave-game key runs through processInput at once,
	 * which leaves the game and, online on this side's turn, tells the peer.
	 */
	protected final void hideNotify() {
		/** leave a running game when the canvas gets hidden */
		if (currentState == 1) {
			switch (phase) {
				case 2:
					pendingKey = rightKeyCode;

					processInput();
					pendingKey = 0;

					break;
				default:
					break;
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		// Any release clears the queued key, even one that no frame has consumed yet.
		pendingKey = 0;
	}

	/**
	 * Repeat events do nothing; a held key is queued once by keyPressed.
	 */
	protected final void keyRepeated(int keyCode) {

	}

	protected final void pointerPressed(int x, int y) {
		// Presses mostly mark what was touched; the actions happen on release, which checks the
		// same target again.
		if (currentState == 1 && offline && turnState == 1) {
			return;
		}
		if (messagePending) {
			return;
		}
		switch (currentState) {
			case 0: {
				MenuScreen menu = homeScreen;
				boolean hit = false;
				switch (menu.state) {
					// Menu presses record the touched item in selectedItem; the release is passed
					// to homeScreen.handlePointer.
					case 1:
						if (menu.hasContinue
								&& (hit = menu.continueButton.press(x, y))) {
							menu.selectedItem = 0;
						}
						if (!hit) {
							if (menu.playButton.press(x, y)) {
								menu.selectedItem = 1;
							} else if (menu.optionsButton.press(x, y)) {
								menu.selectedItem = 2;
							} else if (menu.helpButton.press(x, y)) {
								menu.selectedItem = 3;
							} else if (menu.aboutButton.press(x, y)) {
								menu.selectedItem = 4;
							} else if (menu.exitButton.press(x, y)) {
								menu.selectedItem = 5;
							}
						}
						break;
					case 2:
						if (menu.soundOn) {
							if (menu.soundOnButton.press(x, y)) {
								menu.optionFocus = 0;
							}
						} else if (menu.soundOffButton.press(x, y)) {
							menu.optionFocus = 0;
						}
						if (menu.vibrateOn) {
							hit = menu.vibrateOnButton.press(x, y);
						} else {
							hit = menu.vibrateOffButton.press(x, y);
						}
						if (hit) {
							menu.optionFocus = 1;
						} else {
							menu.homeButton.press(x, y);
						}
						break;
					case 3:
						hit = menu.helpPanel.press(x, y);
						/** touching the right edge also starts scrolling */
						if (!hit && x > menu.screenWidth - 30 && y > menu.helpPanel.y
								&& y < menu.helpPanel.y + menu.helpPanel.height) {
							// A touch near the right edge inside the help panel records the start
							// height for scrolling.
							menu.helpPanel.lastTouchY = y;
						}
						if (!hit) {
							menu.homeButton.press(x, y);
						}
						break;
					case 4:
						menu.homeButton.press(x, y);
						break;
					case 5:
						if (!menu.singlePlayerButton.press(x, y)
								&& !menu.multiPlayerButton.press(x, y)) {
							menu.homeButton.press(x, y);
						}
						break;
					case 6:
						if (!menu.nfcButton.press(x, y)
								&& !menu.samePhoneButton.press(x, y)) {
							menu.homeButton.press(x, y);
						}
						break;
					default:
						break;
				}
				break;
			}
			case 1:
				// Keyboard presses test OK, clear and close first, then find the touched key with
				// the same layout as drawKeyboard.
				if (keyboardMode >= 0) {
					if (keyboardMode < 2) {
						if (okButton.press(x, y)) {
						} else if (clearButton.press(x, y)) {
						} else if (closeButton.press(x, y)) {
						} else {
							byte index = 0;
							for (index = 0; index < keyboardLetterImages[0].length; index++) {
								if (index == 9) {
									keyButton.x = 28
											+ (index + 1) % 3 * 105;
								} else {
									keyButton.x = 28 + (index % 3 * 105);
								}
								keyButton.y = keyboardY + 60 + ((index / 3) * 63);
								/** Deselect all */
								keyButton.selected = 0;
								/** choose either to highlight or backspace */
								if (keyButton.press(x, y)) {
									keyButton.selected = 0;
									// A different key starts fresh; the same key touched again
									// within keyHoldLimit frames arms backspace, so its release
									// replaces the last letter with the next one in the group.
									if (highlightIndex != index) {
										keyHoldCount = 0;
										letterIndex = 0;
										backspaceArmed = false;
									} else if (keyHoldCount < keyHoldLimit) {
										backspaceArmed = true;
									}
									/** store currently selected key index */
									highlightIndex = index;
									break;
								}
							}
						}
					}
				} else {
					switch (phase) {
						case 0:
							if (!offline && !samePhone
									&& !connectionOpen) {
								cancelButton.press(x, y);
							} else {
								if (player1ThinkButton.press(x, y)) {
								} else if (player2ThinkButton.press(x, y)) {
								} else {
									homeButton.press(x, y);
								}
							}
							break;
						case 1:
							if (opponentThinking) {
								/** waiting for the opponent's input */
								break;
							}
							if (keyboardMode == -1) {
								if (!rememberBox.press(x, y)) {
									timeBox.press(x, y);
									if (!playButton.press(x, y)) {
										homeButton.press(x, y);
									}
								}
							}
							break;
						case 2:
							if (guessWordBox.press(x, y)) {
							} else if (leftPanel.press(x, y)) {
								// Left rows can be picked only on the guessing turn by the side
								// allowed to guess; the row is remembered here and acted on in
								// pointerReleased only when the release lands on the same row.
								if (turnState == 0) {
									if (samePhone || opponentThinking
											|| offline) {

										for (byte index = 0; index < 15; index++) {
											int drawX = leftPanel.x + 3;
											int drawY = leftPanel.contentY + 11 + (index * 62);

											if (drawY + boxFrameImage.getHeight() > leftPanel.y
													&& drawY < leftPanel.y + leftPanel.height) {
												letterHitArea.x = drawX + 58;
												letterHitArea.y = drawY + 7;
												letterHitArea.selected = 0;

												if (letterHitArea.press(x, y)) {
													leftWordIndex = -1;
													if (!wordLocked[index]) {
														leftWordIndex = index;
													}
													break;
												} else {
													/** See if tick field was used or not */
													leftTickHitArea.x = drawX + 275;
													leftTickHitArea.y = drawY + 4;
													leftTickHitArea.selected = 0;
													if (leftTickHitArea.press(x, y)) {
														// A tick is selectable only for an unlocked row
														// holding four letters.
														leftTickIndex = -1;
														if (!wordLocked[index]
																&& wordRows[index] != null
																&& wordRows[index]
																		.length() == 4) {
															leftTickIndex = index;
														}
														break;
													}
												}

											} else if (y > leftPanel.y
													+ leftPanel.height) {
												break;
											}
										}

									}
								}
							} else if (rightPanel.press(x, y)) {
								// Right rows can be picked only on the answering turn, by the
								// answering side.
								if (turnState == 1) {
									if (samePhone || !opponentThinking) {
										for (byte index = 0; index < 15; index++) {
											int drawX = rightPanel.x + 3;
											int drawY = rightPanel.contentY + 11
													+ (index * 62);

											if (drawY
													+ boxFrameImage
															.getHeight() > rightPanel.y
													&& drawY < rightPanel.y
															+ rightPanel.height) {

												cowBullHitArea.x = drawX + 106;
												cowBullHitArea.y = drawY + 7;
												cowBullHitArea.selected = 0;
												if (cowBullHitArea.press(x, y)) {
													rightCowIndex = -1;
													// Only the row waiting for counts takes cow and bull
													// input.
													if (index == rightWordIndex) {
														rightCowIndex = index;
													}
													break;
												} else {
													/** See if tick field was used or not */
													rightTickHitArea.x = drawX + 275;
													rightTickHitArea.y = drawY + 4;
													rightTickHitArea.selected = 0;
													if (rightTickHitArea.press(x, y)) {
														rightTickIndex = -1;
														// A right tick is selectable only for an unfinished
														// row with both counts entered.
														if (!rowDone[index]
																&& cowBullCounts[index][0] >= 0
																&& cowBullCounts[index][1] >= 0) {
															rightTickIndex = index;
														}
														break;
													}
												}
											} else if (y > rightPanel.y
													+ rightPanel.height) {
												break;
											}
										}
									}
								}
							} else {
								if (homeButton.press(x, y)) {
								} else if (submitButton.press(x, y)) {

								} else if (offline) {
									scoresButton.press(x, y);
								}
							}
							break;
						case 3:
							backButton.press(x, y);
							break;
						default:
							break;
					}
				}
				break;
			case 4:
				// The result buttons answer only after 25 frames, when the result screen has
				// replaced the board.
				if (frameCounter > 25) {
					if (playAgainButton.press(x, y)) {
						highlightIndex = 0;
					} else if (resultHomeButton.press(x, y)) {
						highlightIndex = 1;
					}
				}
				break;
			case 5:
				break;
			case 10:
				switch (bluetoothMode) {
					case 0:
						// In the lobby each phone picture also acts as a button: the left one for
						// join, the right one for new game.
						if (joinButton.press(x, y)) {
							highlightIndex = 0;
							return;
						}
						/** the left phone image also selects joining */
						if (y > 318 && y < 318 + phoneImage.getHeight() && x > 52
								&& x < 52 + phoneImage.getWidth()) {
							highlightIndex = 0;
							joinButton.selected = 1;
							return;
						}
						if (newGameButton.press(x, y)) {
							highlightIndex = 1;
							return;
						}
						/** the right phone image also selects a new game */
						if (y > 318 && y < 318 + phoneImage.getHeight() && x > 208
								&& x < designWidth - 40) {
							highlightIndex = 1;
							newGameButton.selected = 1;
							return;
						}
						homeButton.press(x, y);
						break;
					case 1:
						// With devices listed, a press picks the row under the finger, or -1 when
						// none is hit; cancel does not respond while the list is shown.
						if (foundDevices.size() > 0) {
							highlightIndex = -1;
							deviceListItemHit.y = designHeight - 135;
							for (byte i = 0; i < foundDevices.size(); i++) {
								deviceListItemHit.y = designHeight - 135 + i
										* (deviceListItem.height + 2);
								if (deviceListItemHit.press(x, y)) {
									highlightIndex = i;
									break;
								}
							}
							System.out.println("pressed:" + highlightIndex);
							return;
						}
						cancelButton.press(x, y);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	protected final void pointerReleased(int x, int y) {
		// Same input guards as pointerPressed; releases carry out the action for the target the
		// press marked.
		if (currentState == 1 && offline && turnState == 1) {
			return;
		}
		if (messagePending) {
			return;
		}

		switch (currentState) {
			case 0:
				homeScreen.handlePointer(x, y);
				break;
			case 1:
				if (keyboardMode >= 0) {
					if (keyboardMode < 2) {
						if (okButton.release(x, y)) {
							// OK copies inputText into the field being edited, then slides the
							// keyboard out with the speed counter reset.
							switch (phase) {
								case 1:
									if (rememberBox.selected == 1) {
										rememberBox.label = inputText;
										rememberBox.selected = 0;
									} else if (timeBox.selected == 1) {
										timeBox.label = inputText;
										timeBox.selected = 0;
									}
									break;
								case 2:
									if (guessWordBox.selected == 1) {
										guessWordBox.label = inputText;
										guessWordBox.selected = 0;
									} else if (leftWordIndex >= 0) {
										wordRows[leftWordIndex] = inputText;
									} else if (rightCowIndex >= 0) {
										if (inputText.length() > 0) {
											// The first digit is the cow count and the second the
											// bull count, 0 when absent: 21 gives 2 cows and 1
											// bull, 3 gives 3 cows and 0 bulls.
											cowBullCounts[rightCowIndex][0] = Byte
													.parseByte(String
															.valueOf(inputText
																	.charAt(0)));
											if (inputText.length() > 1) {
												cowBullCounts[rightCowIndex][1] = Byte
														.parseByte(String
																.valueOf(inputText
																		.charAt(1)));
											} else {
												cowBullCounts[rightCowIndex][1] = 0;
											}
										}
									}
									break;
								default:
									break;
							}
							frameCounter = 0;
							keyboardMode = 2;
							highlightIndex = -1;
						} else if (clearButton.release(x, y)) {
							// Clear deletes one character and leaves the keyboard open.
							if (inputText.length() > 0) {
								inputText = inputText.substring(0,
										inputText.length() - 1);

							}
							highlightIndex = -1;
						} else if (closeButton.release(x, y)) {
							frameCounter = 0;
							keyboardMode = 2;
							highlightIndex = -1;
						} else {
							byte index = 0;
							for (index = 0; index < keyboardLetterImages[0].length; index++) {
								if (index == 9) {
									keyButton.x = 28
											+ (index + 1) % 3 * 105;
								} else {
									keyButton.x = 28 + (index % 3 * 105);
								}
								keyButton.y = keyboardY + 60 + ((index / 3) * 63);
								/** Deselect all */
								keyButton.selected = 0;
								if (keyButton.press(x, y)) {
									keyButton.selected = 0;
									// A release on the highlighted key types; a release on any
									// other key does nothing.
									if (index == highlightIndex) {
										/** alphabets entering logic */
										if (keyboardMode == 0) {
											// Letter mode steps through the key's group on
											// repeated taps: the S and T key gives S, then T, then
											// S again, each quick tap after the first replacing
											// the previous letter because backspace is armed.
											if (backspaceArmed
													&& inputText.length() > 0) {
												inputText = inputText.substring(
														0, inputText.length() - 1);
											}
											// At full length an unarmed tap adds nothing, while an
											// armed tap first removes a letter and so can still
											// change the last one.
											if (inputText.length() < maxInputLength) {
												inputText = inputText
														+ keyboardLetters[highlightIndex][letterIndex];
												letterIndex = (letterIndex + 1)
														% keyboardLetters[highlightIndex].length;
												keyHoldCount = 0;
											}
										}

										/** number keypad entering logic */
										else if (keyboardMode == 1) {
											// Digit mode appends the key index as a digit and
											// clears the highlight, so each tap adds one digit and
											// none replaces another.
											if (inputText.length() < maxInputLength) {
												inputText += highlightIndex;
												highlightIndex = -1;
											}
										}
									}
									break;
								}
							}
						}
					}
				} else {
					switch (phase) {
						case 0:

							if (!offline && !samePhone
									&& !connectionOpen) {
								// Leaving the waiting screen returns to the first lobby page.
								if (cancelButton.release(x, y)) {
									// As on the device list, so that the waiting service is closed.
									connectionOpen = true;
									enterBluetoothMode((byte) 10);
								}
							} else {
								if (player1ThinkButton.release(x, y)) {
									// Whoever is picked to think, the server delays telling the
									// client which player that is until run sends
									// MSG_NOTIFY_PLAYER; MSG_WAIT_PLAYER then tells the peer to
									// wait.
									firstPlayerTurn = true;
									opponentThinking = false;
									if (connectionOpen) {
										if (isServer) {
											waitingOpponent = true;
											frameCounter = 0;
											if (isServer) {
												pendingNotify = true;
												notifyValue = firstPlayerTurn;
											}
										}
									}
									// phase 1 is set before changeState(1) because that method
									// branches on phase.
									phase = 1;
									sendMessage(MSG_WAIT_PLAYER);
									changeState(1);
								} else if (player2ThinkButton.release(
										x, y)) {
									firstPlayerTurn = false;
									opponentThinking = false;
									if (connectionOpen) {
										if (isServer) {
											waitingOpponent = true;
											frameCounter = 0;
											if (isServer) {
												pendingNotify = true;
												notifyValue = firstPlayerTurn;
											}
										}
									}
									phase = 1;
									sendMessage(MSG_WAIT_PLAYER);
									changeState(1);
								} else if (homeButton.release(x, y)) {
									disconnect();
									changeState(0);
								}
							}
							break;
						case 1:
							if (opponentThinking) {
								/** waiting for the opponent's input */
								break;
							}
							if (keyboardMode == -1) {
								// Opening the keyboard for a field: select it, seed inputText,
								// reset the slide and the frame counter, start the keyboard below
								// the screen and aim the view at the field's bottom.
								if (rememberBox.release(x, y)) {
									/** activate rememberWord for input */
									rememberBox.selected = 1;
									inputText = rememberBox.label;
									maxInputLength = 4;
									frameCounter = 0;
									keyboardSlide = 0;
									keyboardY = designHeight;
									keyboardTargetY = rememberBox.y
											+ rememberBox.height;
									keyboardMode = 0;

								} else if (timeBox.release(x, y)) {
									/** activate timeTxtBox for input */
									timeBox.selected = 1;
									inputText = timeBox.label;
									maxInputLength = 2;
									frameCounter = 0;
									keyboardSlide = 0;
									keyboardY = designHeight;
									keyboardTargetY = timeBox.y
											+ timeBox.height;
									keyboardMode = 1;
								} else if (playButton.release(x, y)) {
									// Play needs four letters and some minutes; a minute text that
									// is not a number or exceeds 127 throws in parseByte and the
									// tap is ignored. Example: 12 minutes give totalTime 720
									// seconds.
									if (rememberBox.label.length() == 4
											&& timeBox.label.length() > 0) {
										try {
											// Checks run in order: minutes above 0, distinct
											// letters, then a known word, each failure raising its
											// own message.
											if (Byte.parseByte(timeBox.label) > 0) {
												if (hasUniqueLetters(rememberBox.label)) {
													if (isValidWord(rememberBox.label)) {
														totalTime = Byte
																.parseByte(timeBox.label) * 60;
														timeLeft = totalTime;
														tickCounter = 0;
														initGame();
														// This is sent after initGame has built this side's
														// board. The peer builds its own board from the word
														// and time it receives.
														sendMessage(MSG_REMEMBER_WORD);
													} else {
														/** word not in the dictionary */
														messagePending = true;
														messageType = 4;
														frameCounter = 0;
													}
												} else {
													/** repeated letters */
													messagePending = true;
													messageType = 0;
													frameCounter = 0;
												}
											} else {

												/** invalid time */
												messagePending = true;
												messageType = 1;
												frameCounter = 0;
											}
										} catch (Exception e) {
										}
									}
								} else if (homeButton.release(x, y)) {
									disconnect();
									changeState(0);
								}
							}
							break;
						case 2:
							if (guessWordBox.release(x, y)) {
								// The guess box opens only with lives left, on the guessing turn,
								// for the side allowed to guess.
								if (livesLeft > 0
										&& turnState == 0
										&& (samePhone || opponentThinking || offline)) {
									/** now activate guessWordBox for input */
									guessWordBox.selected = 1;
									inputText = guessWordBox.label;
									maxInputLength = 4;
									frameCounter = 0;
									keyboardSlide = 0;
									keyboardY = designHeight;
									keyboardTargetY = guessWordBox.y
											+ guessWordBox.height;
									keyboardMode = 0;
								}
							} else if (leftPanel.release(x, y)) {
								if (turnState == 0) {
									if (samePhone || opponentThinking || offline) {

										for (byte index = 0; index < 15; index++) {
											int drawX = leftPanel.x + 3;
											int drawY = leftPanel.contentY + 11 + (index * 62);

											if (drawY + boxFrameImage.getHeight() > leftPanel.y
													&& drawY < leftPanel.y + leftPanel.height) {
												/** See if the word field was used */
												letterHitArea.x = drawX + 58;
												letterHitArea.y = drawY + 7;
												letterHitArea.selected = 0;
												if (letterHitArea.press(x, y)) {
													letterHitArea.selected = 0;
													// A second tap on the already selected row opens the
													// keyboard for it; the first tap only selected it in
													// pointerPressed.
													if (leftWordIndex == index) {
														if (!wordLocked[leftWordIndex]) {
															if (wordRows[index] == null) {
																wordRows[index] = "";
															}

															inputText = wordRows[index];
															maxInputLength = 4;
															frameCounter = 0;
															keyboardSlide = 0;
															keyboardY = designHeight;
															keyboardTargetY = letterHitArea.y
																	+ letterHitArea.height;
															keyboardMode = 0;
														}
													}
													break;
												} else {
													/** See if tick field was used or not */
													leftTickHitArea.x = drawX + 275;
													leftTickHitArea.y = drawY + 4;
													leftTickHitArea.selected = 0;
													if (leftTickHitArea.press(x, y)) {
														leftTickHitArea.selected = 0;
														// A tick release submits the row only when the press
														// selected the same unlocked four-letter row.
														if (leftTickIndex == index
																&& wordRows[leftTickIndex] != null
																&& !wordLocked[leftTickIndex]
																&& wordRows[leftTickIndex]
																		.length() == 4) {
															submitRow(leftTickIndex);
														}
														break;
													}
												}

											} else if (y > leftPanel.y
													+ leftPanel.height) {
												break;
											}
										}
									}
								}
							} else if (rightPanel.release(x, y)) {
								if (turnState == 1) {
									if (samePhone || !opponentThinking) {
										for (byte index = 0; index < 15; index++) {
											int drawX = rightPanel.x + 3;
											int drawY = rightPanel.contentY + 11
													+ (index * 62);

											if (drawY
													+ boxFrameImage
															.getHeight() > rightPanel.y
													&& drawY < rightPanel.y
															+ rightPanel.height) {
												/** Check inside current row */
												cowBullHitArea.x = drawX + 106;
												cowBullHitArea.y = drawY + 7;
												cowBullHitArea.selected = 0;
												if (cowBullHitArea.press(x, y)) {
													cowBullHitArea.selected = 0;
													if (rightCowIndex == index
															&& !rowDone[rightCowIndex]) {
														// The count field starts from the stored pair only
														// when the cow count is above 0, so 0 cows and 2
														// bulls open empty.
														inputText = "";
														if (cowBullCounts[index][0] > 0) {
															inputText = ""
																	+ cowBullCounts[index][0]
																	+ cowBullCounts[index][1];
														}
														maxInputLength = 2;
														frameCounter = 0;
														keyboardSlide = 0;
														keyboardY = designHeight;
														keyboardTargetY = cowBullHitArea.y
																+ cowBullHitArea.height;
														keyboardMode = 1;
													}
													break;
												} else {
													/** See if tick field was used or not */
													rightTickHitArea.x = drawX + 275;
													rightTickHitArea.y = drawY + 4;
													rightTickHitArea.selected = 0;
													if (rightTickHitArea.press(x, y)) {
														rightTickHitArea.selected = 0;
														// Confirming checks the counts against the secret;
														// correct counts finish the row, wrong ones show the
														// wrong-clue message and keep the row open.
														if (cowBullCounts[index][0] >= 0
																&& cowBullCounts[index][1] >= 0
																&& rightTickIndex == index) {
															if (!rowDone[rightTickIndex]) {
																if (isRowSolved(rightTickIndex)) {
																	finishRow(rightTickIndex);
																} else {
																	/** show messages for invalid clues */
																	messagePending = true;
																	messageType = 3;
																	frameCounter = 0;
																}
															}
														}
														break;
													}
												}

											} else if (y > rightPanel.y
													+ rightPanel.height) {
												break;
											}
										}
									}
								}

							} else {
								if (homeButton.release(x, y)) {
									// Home during play leaves through processInput on the next
									// frame, online only on this side's turn.
									if (!isMyTurn()) {
										pendingKey = 0;
										return;
									}
									pendingKey = rightKeyCode;
									return;
								} else if (submitButton.release(x, y)) {
									if (turnState == 0) {
										if (samePhone
												|| opponentThinking
												|| offline) {
											submitGuess();
										}
									}
								} else {
									// Offline the scores button loads the table and opens the high
									// score page.
									if (offline) {
										if (scoresButton.release(x, y)) {
											loadScores();
											phase = 3;
										}
									}
								}
							}

							/** Deselect all panel items */
							if (keyboardMode == -1) {
								// Row selections survive only while a keyboard is editing them;
								// tick selections always end with the release, since a tick acts
								// at once.
								leftWordIndex = -1;
								rightCowIndex = -1;
							}

							leftTickIndex = -1;
							rightTickIndex = -1;
							break;
						case 3:
							if (backButton.release(x, y)) {
								phase = 2;
							}
							break;
						default:
							break;
					}
				}
				break;
			case 4:
				// Both result buttons queue select; when neither is hit the highlight is dropped.
				if (frameCounter > 25) {
					if (playAgainButton.release(x, y)) {
						// Both buttons queue KEY_NUM5; processInput tells them apart by the
						// highlightIndex set in pointerPressed.
						pendingKey = KEY_NUM5;
					} else {
						if (resultHomeButton.release(x, y)) {
							pendingKey = KEY_NUM5;
						}
					}
				}
				if (pendingKey == 0) {
					highlightIndex = -1;
				}
				break;
			case 5:
				// Any tap during the countdown queues select and sends it to the peer, online only
				// on this side's turn; pendingKey is set first because the message carries it.
				if (!isMyTurn()) {
					pendingKey = 0;
					return;
				}
				pendingKey = KEY_NUM5;
				sendMessage(MSG_KEY_PRESSED);
				break;
			case 10:
				switch (bluetoothMode) {
					case 0:
						if (joinButton.release(x, y)) {
							pendingKey = KEY_NUM5;
							return;
						}
						// A phone picture confirms only when its press chose the same option.
						if (y > 318 && y < 318 + phoneImage.getHeight() && x > 52
								&& x < 52 + phoneImage.getWidth()) {
							if (highlightIndex == 0) {
								pendingKey = KEY_NUM5;
							}
							joinButton.selected = 0;
							newGameButton.selected = 0;
							return;
						}
						if (newGameButton.release(x, y)) {
							pendingKey = KEY_NUM5;
							return;
						}
						if (y > 318 && y < 318 + phoneImage.getHeight() && x > 208
								&& x < designWidth - 40) {
							if (highlightIndex == 1) {
								pendingKey = KEY_NUM5;
							}
							newGameButton.selected = 0;
							return;
						}
						if (homeButton.release(x, y)) {
							changeState(0);
						}
						break;
					case 1:
						if (foundDevices.size() > 0) {
							deviceListItemHit.y = designHeight - 135;
							for (byte i = 0; i < foundDevices.size(); i++) {
								deviceListItemHit.y = designHeight - 135 + i
										* (deviceListItem.height + 2);
								deviceListItemHit.selected = 0;
								if (deviceListItemHit.press(x, y)) {
									/** a second tap on the same device connects */
									if (highlightIndex == i) {
										// A second tap on the same device row queues select, which
										// connects; a tap on another row clears the choice.
										pendingKey = KEY_NUM5;
									} else {
										highlightIndex = -1;
									}
									break;
								}
							}
							deviceListItemHit.selected = 0;
							return;
						}
						// Cancel during the search sets connectionOpen so the disconnect inside
						// enterBluetoothMode stops the server.
						if (cancelButton.release(x, y)) {
							connectionOpen = true;
							enterBluetoothMode((byte) 10);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	protected final void pointerDragged(int x, int y) {
		// Scrolls by the finger movement since the last event and clamps so the content never
		// moves past its top or bottom.
		if (messagePending) {
			return;
		}
		switch (currentState) {
			case 0: {
				MenuScreen menu = homeScreen;
				Button panel = menu.helpPanel;
				// The help panel stays between its own top and its top minus the part of the help
				// image that does not fit.
				if (menu.state == 3 && panel.draggable && panel.selected == 1) {
					panel.contentY += (y - panel.lastTouchY);
					panel.lastTouchY = y;
					if (panel.contentY > panel.y) {
						panel.contentY = panel.y;
					} else if (panel.contentY < panel.y
							- (menu.helpTextImage.getHeight() - panel.height)) {
						panel.contentY = panel.y
								- (menu.helpTextImage.getHeight() - panel.height);
					}
				}
				break;
			}
			case 1:
				switch (phase) {
					case 2:
						// Board lists are clamped to 960 pixels of content: with a panel 200 high,
						// contentY stays between y and y - 760. Dragging drops the row selection.
						if (leftPanel.draggable && leftPanel.selected == 1) {
							leftPanel.contentY += (y - leftPanel.lastTouchY);
							leftPanel.lastTouchY = y;
							leftWordIndex = -1;
							if (leftPanel.contentY > leftPanel.y) {
								leftPanel.contentY = leftPanel.y;
							} else {
								if (leftPanel.contentY < (leftPanel.y - (960 - leftPanel.height))) {
									leftPanel.contentY = (leftPanel.y - (960 - leftPanel.height));
								}
							}
						}
						if (rightPanel.draggable
								&& rightPanel.selected == 1) {
							rightPanel.contentY += (y - rightPanel.lastTouchY);
							rightPanel.lastTouchY = y;
							rightCowIndex = -1;
							if (rightPanel.contentY > rightPanel.y) {
								rightPanel.contentY = rightPanel.y;
							} else {
								if (rightPanel.contentY < (rightPanel.y - (960 - rightPanel.height))) {
									rightPanel.contentY = (rightPanel.y - (960 - rightPanel.height));
								}
							}

						}
						break;
					default:
						break;
				}

				break;
			default:
				break;
		}
	}

	/**
	 * This method is called when a message has been received by the server
	 * side.
	 * 
	 * @param message
	 *            the received message.
	 */
	public final void handleServerMessage(byte[] message) {
		// Messages arriving during a send or another receive are dropped, not queued.
		if (receiving) {
			return;
		}
		if (sending) {
			return;
		}
		receiving = true;

		try {
			DataInputStream dInputStream = new DataInputStream(
					new ByteArrayInputStream(message, 0, message.length));
			// The first byte is the type; the rest is read in the order sendMessage writes it.
			byte messageType = dInputStream.readByte();

			switch (messageType) {
				case MSG_EXIT:
					// MSG_EXIT switches this side to offline play.
					connectionOpen = false;
					offline = true;
					samePhone = false;
					isServer = false;
					break;
				case 0:
					// Type 0 opens the get-ready screen with the continue prompt when its byte is
					// 5.
					if (dInputStream.readByte() == 5) {
						loadContinuePrompt();
						currentState = 5;
					}
					break;
				case MSG_KEY_PRESSED:
					// A received key acts like a local one; during play the right soft key means
					// the opponent left, so this side goes to the menu with continue offered.
					pendingKey = dInputStream.readInt();
					if (currentState == 1) {
						if (phase == 2) {
							if (pendingKey == rightKeyCode) {
								/** the opponent left the game */
								homeScreen.hasContinue = true;
								changeState(0);
								pendingKey = 0;

								break;
							}
						}
					}
					processInput();
					pendingKey = 0;

					break;
				case MSG_TICK_CHANGED:
					// A row index of 0 or more carries a word to show and lock; a negative index
					// is followed by the checked row and its counts. readRowIndex rejects any row
					// outside the board, which ends the message in the catch.
					rightWordIndex = readRowIndex(dInputStream, true);
					if (rightWordIndex >= 0) {
						wordRows[rightWordIndex] = dInputStream.readUTF();
						wordLocked[rightWordIndex] = true;
						rightCheckIndex = -1;
					} else {
						rightCheckIndex = readRowIndex(dInputStream, false);
						cowBullCounts[rightCheckIndex][0] = dInputStream.readByte();
						cowBullCounts[rightCheckIndex][1] = dInputStream.readByte();
						rowDone[rightCheckIndex] = true;
						rightWordIndex = -1;
						checkGameOver();
					}
					// timeLeft is taken from the sender so both clocks agree, then the sender's
					// key is run and the new turn state is read last.
					timeLeft = dInputStream.readInt();
					pendingKey = dInputStream.readInt();

					processInput();
					pendingKey = 0;

					turnState = dInputStream.readByte();

					break;
				case MSG_DISCONNECT:
					// The peer left: every link is closed and this side goes offline; because
					// receiving is set, disconnect's own MSG_DISCONNECT is not sent back. Setup
					// screens and the result screen return to the menu, while a game in progress
					// stays.
					disconnect();
					if (btServer != null) {
						btServer.stop();
					}
					if (serverSession != null) {
						serverSession.close();
					}
					if (btClient != null) {
						btClient.close();
					}
					connectionOpen = false;
					isServer = false;
					offline = true;
					samePhone = false;
					if (currentState == 1) {
						switch (phase) {
							case 0:
							case 1:
								changeState(0);
								break;
							default:
								break;
						}
					} else if (currentState == 4) {
						changeState(0);
					}
					break;
				case 5:
					// Type 5 returns to the phase named by the sender and prepares that screen
					// again.
					phase = dInputStream.readByte();
					changeState(1);
					break;
				case MSG_WAIT_PLAYER:
					// The sender is thinking of the word, so this side waits as the guesser and
					// copies the sender's thinker choice.
					waitingOpponent = true;
					firstPlayerTurn = dInputStream.readBoolean();
					opponentThinking = true;
					phase = 1;
					changeState(1);
					break;
				case MSG_REMEMBER_WORD:
					// The thinker's word and minutes arrive; this side builds its board, guesses
					// first when its opponent is thinking, and sets the clock after initGame.
					rememberBox.label = dInputStream.readUTF();
					timeBox.label = dInputStream.readUTF();
					initGame();
					if (!opponentThinking) {
						turnState = 1;
					} else {
						turnState = 0;
					}
					totalTime = Byte.parseByte(timeBox.label) * 60;
					timeLeft = totalTime;
					System.out.println("server turn:" + turnState);

					break;
				case MSG_GUESS_WORD:
					// The opponent's guess is judged here against the secret, mirroring the
					// sender's own check so both sides lose a life on a miss.
					guessWordBox.label = dInputStream.readUTF();

					if (guessWordBox.label.equals(rememberBox.label)) {
						gameWon = true;
						winImageIndex = (byte) Math.abs(random.nextInt() % 2);
						changeState(4);
					} else {
						livesLeft--;
					}
					if (livesLeft == 0) {
						checkGameOver();
					}
					frameCounter = 0;
					break;
				default:
					break;
			}
			dInputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		receiving = false;

	}

	/** Set the name of the player */
	public final void setPlayerName(String playerName) {
		try {
			this.playerName = playerName;

		} catch (Exception e) {
		}
		// A null name becomes NONAME.
		if (this.playerName == null) {
			this.playerName = "NONAME";
		}
	}

	public final void setConnected(boolean b) {
		// Marks the connection open whatever the argument says.
		connectionOpen = true;
	}

	/** Reads a row index of a received message and checks its range */
	private byte readRowIndex(DataInputStream in, boolean allowNone)
			throws IOException {
		// Accepts 0 to 14, and negative values only when allowNone is set; anything else, or a
		// board not yet built, throws IOException. Example: 15 always fails, while -1 passes only
		// for the first read of MSG_TICK_CHANGED.
		byte index = in.readByte();
		if (wordRows == null || index >= wordRows.length
				|| (index < 0 && !allowNone)) {
			throw new IOException("Row index out of range: " + index);
		}
		return index;
	}

	/**
	 * This method is called when a message has been received by the client
	 * side.
	 * 
	 * @param message
	 *            the received message.
	 */
	public final void handleClientMessage(byte[] message) {
		// Same guards and decoding as handleServerMessage, plus MSG_NOTIFY_PLAYER, which only the
		// server sends.
		if (receiving) {
			return;
		}
		if (sending) {
			return;
		}
		receiving = true;

		try {
			DataInputStream dInputStream = new DataInputStream(
					new ByteArrayInputStream(message, 0, message.length));
			byte messageType = dInputStream.readByte();

			switch (messageType) {
				case MSG_EXIT:
					// MSG_EXIT drops to offline play without closing the links.
					connectionOpen = false;
					offline = true;
					samePhone = false;
					isServer = false;
					break;
				case 0:
					if (dInputStream.readByte() == 5) {
						loadContinuePrompt();
						currentState = 5;
					}
					break;
				case MSG_KEY_PRESSED:
					pendingKey = dInputStream.readInt();
					if (currentState == 1) {
						if (phase == 2) {
							if (pendingKey == rightKeyCode) {
								/** the opponent left the game */
								homeScreen.hasContinue = true;
								changeState(0);
								pendingKey = 0;

								break;
							}
						}
					}
					processInput();
					pendingKey = 0;

					break;
				case MSG_TICK_CHANGED:
					rightWordIndex = readRowIndex(dInputStream, true);
					if (rightWordIndex >= 0) {
						wordRows[rightWordIndex] = dInputStream.readUTF();
						wordLocked[rightWordIndex] = true;
						rightCheckIndex = -1;
					} else {
						rightCheckIndex = readRowIndex(dInputStream, false);
						cowBullCounts[rightCheckIndex][0] = dInputStream.readByte();
						cowBullCounts[rightCheckIndex][1] = dInputStream.readByte();
						rowDone[rightCheckIndex] = true;
						rightWordIndex = -1;
						checkGameOver();
					}
					timeLeft = dInputStream.readInt();
					pendingKey = dInputStream.readInt();

					processInput();
					pendingKey = 0;

					turnState = dInputStream.readByte();

					break;
				case MSG_DISCONNECT:
					/* the other player disconnected */
					System.out.println("recieve disconnect connection");
					disconnect();
					if (btServer != null) {
						btServer.stop();
					}
					if (serverSession != null) {
						serverSession.close();
					}
					if (btClient != null) {
						btClient.close();
					}
					connectionOpen = false;
					isServer = false;
					offline = true;
					samePhone = false;
					if (currentState == 1) {
						switch (phase) {
							case 0:
							case 1:
								changeState(0);
								break;
							default:
								break;
						}
					} else if (currentState == 4) {
						changeState(0);
					}
					break;
				case 5:
					phase = dInputStream.readByte();
					changeState(1);
					break;
				case MSG_WAIT_PLAYER:
					waitingOpponent = true;
					firstPlayerTurn = dInputStream.readBoolean();
					opponentThinking = true;
					phase = 1;
					changeState(1);
					break;
				case MSG_REMEMBER_WORD:
					rememberBox.label = dInputStream.readUTF();
					timeBox.label = dInputStream.readUTF();
					initGame();
					if (!opponentThinking) {
						turnState = 1;
					} else {
						turnState = 0;
					}
					totalTime = Byte.parseByte(timeBox.label) * 60;
					timeLeft = totalTime;
					System.out.println("client turn:" + turnState);

					break;
				case MSG_GUESS_WORD:
					guessWordBox.label = dInputStream.readUTF();

					if (guessWordBox.label.equals(rememberBox.label)) {
						gameWon = true;
						winImageIndex = (byte) Math.abs(random.nextInt() % 2);
						changeState(4);
					} else {
						livesLeft--;
					}
					if (livesLeft == 0) {
						checkGameOver();
					}
					frameCounter = 0;
					break;
				case MSG_NOTIFY_PLAYER:
					// The server's thinker choice arrives; the client becomes the guessing side
					// and stops waiting.
					firstPlayerTurn = dInputStream.readBoolean();
					opponentThinking = true;
					waitingOpponent = false;

					break;
				default:
					break;
			}
			dInputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		receiving = false;
	}

	public final void onServiceFound(ServiceRecord service) {
		// A found service gets a ServerSession opened to it, and the screen moves to the phase 0
		// waiting view.
		serverSession = new ServerSession(this);
		serverSession.open(service, 0);

		phase = 0;
		changeState(1);
	}

	/**
	 * Sends a message over the bluetooth connection.
	 * 
	 * @param messageType
	 *            the type of the message to send.
	 */
	public final void sendMessage(int messageType) {
		// Nothing is sent offline or while samePhone is set. Nothing is sent while another send
		// or a receive is in progress either; such a message is lost and never retried.
		if (offline || samePhone) {
			return;
		}
		if (sending) {
			return;
		}
		if (receiving) {
			return;
		}
		// The flag is set before building, so both handlers drop incoming messages until this send
		// is done.
		sending = true;
		byte[] message;
		DataOutputStream dOutputStream;
		ByteArrayOutputStream bOutputStream;
		try {
			bOutputStream = new ByteArrayOutputStream(60);
			dOutputStream = new DataOutputStream(bOutputStream);
			// The type byte comes first; each case then appends its payload.
			dOutputStream.writeByte(messageType);

			switch (messageType) {
				case MSG_EXIT:
					// Sending MSG_EXIT switches this side offline only after the type byte is written.
					connectionOpen = false;
					offline = true;
					samePhone = false;
					break;
				case 0:
					dOutputStream.writeByte(5);
					break;
				case MSG_KEY_PRESSED:
					dOutputStream.writeInt(pendingKey);
					break;
				case MSG_TICK_CHANGED:
					// Layout: row byte, then either the word or the checked row with cow and bull
					// bytes, then timeLeft as an int, pendingKey as an int and turnState as a
					// byte.
					dOutputStream.writeByte(rightWordIndex);
					if (rightWordIndex >= 0) {
						dOutputStream.writeUTF(wordRows[rightWordIndex]);
					} else {
						dOutputStream.writeByte(rightCheckIndex);
						dOutputStream.writeByte(cowBullCounts[rightCheckIndex][0]);
						dOutputStream.writeByte(cowBullCounts[rightCheckIndex][1]);
					}
					dOutputStream.writeInt(timeLeft);
					dOutputStream.writeInt(pendingKey);
					dOutputStream.writeByte(turnState);
					break;
				case MSG_DISCONNECT:
					/** tell the opponent that we disconnect */
					System.out.println("send disconnect connection");
					dOutputStream.writeBoolean(true);
					break;
				case 5:
					/** the opponent goes back to the think screen */
					dOutputStream.writeByte(0);
					break;
				case MSG_WAIT_PLAYER:
					if (firstPlayerTurn) {
						dOutputStream.writeBoolean(true);
					} else {
						dOutputStream.writeBoolean(false);
					}
					break;
				case MSG_REMEMBER_WORD:
					dOutputStream.writeUTF(rememberBox.label);
					dOutputStream.writeUTF(timeBox.label);
					break;
				case MSG_GUESS_WORD:
					dOutputStream.writeUTF(guessWordBox.label);
					break;
				case MSG_NOTIFY_PLAYER:
					// The thinker choice is written only while a notice is pending; either way
					// this side stops waiting.
					if (pendingNotify) {
						opponentThinking = false;
						if (notifyValue) {
							dOutputStream.writeBoolean(true);
						} else {
							dOutputStream.writeBoolean(false);
						}
					}
					waitingOpponent = false;
					break;
				default:
					break;
			}
			message = bOutputStream.toByteArray();
			// serverSession carries messages on the side that opened it, btClient on the other
			// side.
			if (isServer) {
				serverSession.send(message);
			} else {
				btClient.send(message);
			}

			bOutputStream.close();
		} catch (IOException ex) {
			// A failed send is only logged and not retried.
			System.out.println("Error on Sending data");
		}

		// isServer is cleared only after the send, so MSG_EXIT still goes out over the right
		// link.
		if (messageType == MSG_EXIT) {
			isServer = false;
		}
		sending = false;
	}

	public final void disconnect() {
		// Does nothing unless a connection is marked open. Outside the lobby it first tells the
		// peer and pauses 100 ms, then stops or closes each link that exists and returns to
		// offline play.
		if (connectionOpen) {
			foundDevices.setSize(0);
			if (currentState != 10) {
				sendMessage(MSG_DISCONNECT);

				try {
					Thread.sleep(100L);
				} catch (Exception e) {

				}
			}
			if (btServer != null) {
				btServer.stop();
			}
			if (serverSession != null) {
				serverSession.close();
			}
			if (btClient != null) {
				btClient.close();
			}
			connectionOpen = false;
			isServer = false;
			offline = true;
			samePhone = false;
		}
	}

	public final void enterBluetoothMode(byte mode) {
		// Closes any open link, builds the lobby images and buttons once, and shows lobby mode 0
		// with nothing highlighted.
		disconnect();
		if (joinButton == null) {
			try {
				phoneImage = Image.createImage("/res/new_phone.png");
				bluetoothImage = Image.createImage("/res/bluetooth.png");
				playWithFriendImage = Image.createImage("/res/playWithFriend.png");
			} catch (Exception e) {
			}
			joinButton = new Button(37, 500, "/res/join0.png", "/res/join1.png");
			newGameButton = new Button(197, joinButton.y, "/res/new0.png",
					"/res/new1.png");

			cancelButton = new Button((designWidth - 125) >> 1,
					designHeight - 55, "/res/cancel0.png", "/res/cancel1.png");
			// Device rows are 200 by 40, centred on the real screen width, with a separate
			// hit-test copy so presses do not change the drawn row's state.
			deviceListItem = new Button(
					(screenWidth - 200) >> 1, joinButton.y,
					200, 40, 0x445878, 0x424142);
			deviceListItem.textColor = 0xFFFFFF;
			deviceListItemHit = new Button(deviceListItem.x, deviceListItem.y,
					deviceListItem.width, deviceListItem.height,
					deviceListItem.colors[0], deviceListItem.colors[1]);
			deviceListItemHit.textColor = deviceListItem.textColor;
		}
		if (homeButton == null) {
			homeButton = new Button(screenWidth - 51, screenHeight - 51,
					"/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
		}
		highlightIndex = -1;
		System.out.println("resetBlueToothMode");
		currentState = 10;
		bluetoothMode = 0;
	}

	public final boolean isMyTurn() {
		/** Single player always does its own turn */

		if (!offline && !samePhone) {
			// Online, this side may act when turnState is 1 and its opponent is not thinking
			// (answering), or when turnState is 0 and its opponent is thinking (guessing), and
			// never while a message is being sent or received; offline and on one phone the answer
			// is true.
			boolean ok = true;
			if (turnState == 1) {
				if (!opponentThinking) {
					ok = true;
				} else {
					ok = false;
				}
			} else if (turnState == 0) {
				if (opponentThinking) {
					ok = true;
				} else {
					ok = false;
				}
			}
			if (sending || receiving) {
				ok = false;
			}
			return ok;
		}
		return true;
	}

}

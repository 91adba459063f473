/*
 * Starts phone a here and phone b in a second JVM, then drives both through the canvas by taps and
 * field reads: a cancelled search, a cancelled join, a tap on a phone no longer offering the game,
 * then a linked game with a's word, a home-and-continue, play again and a relink with b's word.
 * Each step waits on fields of both phones, so the order of taps across the two phones matters.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 11: two phones linked over BlueCove's emulated Bluetooth, as the README starts them. Phone
 * a, in this JVM, hosts the emulator registry on 127.0.0.1 and starts new games; phone b, a second
 * JVM, joins.
 */
public class LinkedPhonesTest {
	private static Phone a;
	private static Phone b;
	private static String port;

	@BeforeClass
	public static void startPhones() throws Exception {
		// Binding port 0 gets a free port from the system; it is closed again so the registry can
		// take it, and b is later told the same number.
		ServerSocket socket = new ServerSocket(0);
		port = String.valueOf(socket.getLocalPort());
		socket.close();
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		a = Phone.start();
	}

	@AfterClass
	public static void stopPhones() {
		// Only b is a separate process; a lives in this JVM.
		if (b != null) {
			b.stop();
		}
	}

	private static void linkScreen(Phone phone) {
		phone.menu(1);
		phone.tap("homeScreen.playButton");
		phone.menu(5);
		phone.tap("homeScreen.multiPlayerButton");
		phone.menu(6);
		phone.tap("homeScreen.nfcButton");
		// The link screen is reached once the canvas reports state 10.
		phone.waitFor("currentState", 10);
	}

	/** b joins and waits; a, on its link screen, starts a new game and lists b. */
	private static void link() {
		b.tap("joinButton");
		b.waitFor("currentState", 1);
		a.tap("newGameButton");
		a.waitFor("foundDevices.size()", 1);
		connect();
	}

	/** A tap on b in a's list connects the two. */
	private static void connect() {
		// 640 - 135 + 20 is y 525, where the first phone found is listed.
		a.tap(180, 640 - 135 + 20);
		a.waitFor("connectionOpen", true);
		b.waitFor("connectionOpen", true);
		a.waitFor("currentState", 1);
		a.waitFor("phase", 0);
		assertEquals("0", b.get("phase"));
	}

	private static void thinkOf(Phone phone, String word, String minutes) {
		phone.waitFor("waitingOpponent", false);
		phone.tap("rememberBox");
		phone.enter(word);
		phone.tap("timeBox");
		phone.enter(minutes);
		phone.tap("playButton");
	}

	/** The guesser touches the get-ready screen, which starts both phones. */
	private static void touchToStart(Phone guesser, Phone holder) {
		guesser.waitFor("currentState", 5);
		holder.waitFor("currentState", 5);
		// Sixteen frames pass the 15 that StartCountdown's restarted count requires before a touch
		// starts play.
		guesser.frames(16);
		holder.frames(16);
		// The holder's own touch leaves it on state 5; only the guesser's touch moves both to 1.
		holder.tap(180, 320);
		assertEquals("5", holder.get("currentState"));
		guesser.tap(180, 320);
		guesser.waitFor("currentState", 1);
		holder.waitFor("currentState", 1);
	}

	@Test
	public void twoLinkedPhonesPlayAcrossTheLink() throws Exception {
		// a search cancelled before any phone is found, and b's cancelled wait, leave both free
		linkScreen(a);
		a.tap("newGameButton");
		a.waitFor("bluetoothMode", 1);
		a.frames(10);
		assertEquals("0", a.get("foundDevices.size()"));
		a.tap("cancelButton");
		a.waitFor("bluetoothMode", 0);
		b = Phone.startProcess("bluecove.stack=emulator", "bluecove.emu.rmiRegistryHost=127.0.0.1",
				"bluecove.emu.rmiRegistryPort=" + port);
		linkScreen(b);
		b.tap("joinButton");
		b.waitFor("currentState", 1);
		b.tap("cancelButton");
		b.waitFor("currentState", 10);
		a.tap("newGameButton");
		a.waitFor("foundDevices.size()", 1);
		// b cancelled its wait at 637, so after 30 frames b is still unconnected and a has stayed
		// on state 10.
		a.tap(180, 640 - 135 + 20);
		a.frames(30);
		assertEquals("false", b.get("connectionOpen"));
		assertEquals("10", a.get("currentState"));
		b.tap("joinButton");
		b.waitFor("currentState", 1);
		connect();

		a.tap("player1ThinkButton");
		b.waitFor("opponentThinking", true);
		thinkOf(a, "CAKE", "7");
		b.waitFor("currentState", 5);
		assertEquals("CAKE", b.get("rememberBox.label"));
		// Seven minutes typed on a arrive as 420 on b.
		assertEquals("420", b.get("timeLeft"));
		touchToStart(b, a);

		b.enterRow(0, "BACK");
		a.waitFor("turnState", 1);
		assertEquals("BACK", a.get("wordRows.0"));
		// The row is answered twice: the first answer, 11, leaves messageType 3; once that message
		// clears, 21 is entered and ticked, and b reads 2 and 1 for row 0.
		a.tapRow("rightPanel", 0, 106 + 20, 7 + 20);
		a.enter("11");
		a.tapRow("rightPanel", 0, 275 + 20, 4 + 20);
		assertEquals("3", a.get("messageType"));
		a.waitFor("messagePending", false);
		a.tapRow("rightPanel", 0, 106 + 20, 7 + 20);
		a.enter("21");
		a.tapRow("rightPanel", 0, 275 + 20, 4 + 20);
		b.waitFor("rowDone.0", true);
		assertEquals("2 1", b.get("cowBullCounts.0.0") + " " + b.get("cowBullCounts.0.1"));
		b.waitFor("turnState", 0);

		b.guess("BACK");
		// A wrong guess by b shows up on a as two lives left.
		a.waitFor("livesLeft", 2);
		b.waitFor("messagePending", false);
		b.tap("homeButton");
		b.menu(1);
		a.menu(1);
		assertEquals("true", a.get("homeScreen.hasContinue"));
		// Continue from b's menu brings a back to state 5 as well, and b's touch after 16 frames
		// restarts play on both.
		b.tap("homeScreen.continueButton");
		a.waitFor("currentState", 5);
		b.frames(16);
		b.tap(180, 320);
		a.waitFor("currentState", 1);
		b.waitFor("currentState", 1);
		b.guess("CAKE");
		a.waitFor("currentState", 4);
		assertEquals("true", a.get("gameWon"));
		b.waitFor("currentState", 4);

		a.waitFor("messagePending", false);
		// Twenty-six frames pass before playAgainButton is tapped.
		a.frames(26);
		a.tap("playAgainButton");
		a.waitFor("phase", 0);
		b.waitFor("phase", 0);
		b.waitFor("currentState", 1);
		b.tap("homeButton");
		b.menu(1);
		a.menu(1);
		// After play again and a return home, a's link is no longer open, so the second game needs
		// a fresh link.
		assertEquals("false", a.get("connectionOpen"));

		linkScreen(b);
		linkScreen(a);
		link();
		b.tap("player2ThinkButton");
		a.waitFor("opponentThinking", true);
		thinkOf(b, "WORD", "5");
		touchToStart(a, b);
		assertEquals("WORD", a.get("rememberBox.label"));
		a.tap("homeButton");
		a.menu(1);
		b.menu(1);
		a.tap("homeScreen.exitButton");
		// a's exit is seen on b as a closed link and the offline flag.
		b.waitFor("connectionOpen", false);
		assertEquals("true", b.get("offline"));
	}
}

/*
 * Plays whole games against the phone and checks the result screen, the saved high scores, the
 * scores view, and leaving then continuing a game. The phone's word list is read once and is used
 * both to check the secret and to pick a valid guess that is not the secret. Expected cows and
 * bulls are computed here by cowsAndBulls rather than read from the game. Every test shares one
 * phone and starts with newGame from the menu; the result test also opens the record store the
 * game saved its table to.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 to 9: play against the phone, the result, the high scores, leave and continue. */
public class SinglePlayerTest {
	private static Phone phone;
	private static String rememberWords;

	@BeforeClass
	public static void startPhone() {
		phone = Phone.start();
		InputStream in = SinglePlayerTest.class.getResourceAsStream("/res/wordlist/rememberWords.txt");
		// The "\A" delimiter makes the scanner return the whole stream as one token.
		rememberWords = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** From the menu to the get-ready screen of a new game against the phone. */
	private static String newGame() {
		phone.menu(1);
		phone.tap("homeScreen.playButton");
		phone.menu(5);
		phone.tap("homeScreen.singlePlayerButton");
		phone.waitFor("currentState", 5);
		return phone.get("rememberBox.label");
	}

	private static void touchToStart() {
		phone.frames(16);
		phone.tap(180, 320);
		phone.waitFor("currentState", 1);
		phone.waitFor("phase", 2);
	}

	/** A word of the phone's list that is not the secret. */
	private static String otherWord(String secret) {
		// Relies on the list holding four-letter words, each followed by one newline character, so
		// characters 0–4 are the first word and 5–9 the second. The second word is taken when the
		// list begins with the secret.
		return rememberWords.startsWith(secret) ? rememberWords.substring(5, 9) : rememberWords.substring(0, 4);
	}

	/** Cows are letters of the secret in another place, bulls letters in the same place. */
	static String cowsAndBulls(String secret, String word) {
		int cows = 0;
		int bulls = 0;
		for (int i = 0; i < 4; i++) {
			if (word.charAt(i) == secret.charAt(i)) {
				bulls++;
			} else if (secret.indexOf(word.charAt(i)) >= 0) {
				cows++;
			}
		}
		return cows + " " + bulls;
	}

	private static void alertShown(int type) {
		assertEquals("true", phone.get("messagePending"));
		assertEquals(String.valueOf(type), phone.get("messageType"));
		phone.waitFor("messagePending", false);
	}

	@Test
	public void playAgainstThePhone() {
		String secret = newGame();
		assertTrue(secret, rememberWords.contains(secret + "\n"));
		// totalTime is in seconds; the chosen time must be 5 to 14 whole minutes and is shown in
		// minutes.
		int minutes = phone.num("totalTime") / 60;
		assertTrue(minutes >= 5 && minutes <= 14);
		assertEquals(String.valueOf(minutes), phone.get("timeBox.label"));
		assertEquals(258, phone.num("touchPrompt.getWidth()"));
		phone.frames(20);
		// After 20 frames on the get-ready screen, the clock is still full.
		assertEquals(minutes * 60, phone.num("timeLeft"));
		touchToStart();

		phone.enterRow(0, "BOOK");
		alertShown(0);
		phone.enterRow(1, "BCDF");
		alertShown(4);
		// Neither refused word locks its row.
		assertEquals("false", phone.get("wordLocked.0"));
		assertEquals("false", phone.get("wordLocked.1"));
		String word = otherWord(secret);
		phone.enterRow(2, word);
		assertEquals("true", phone.get("wordLocked.2"));
		assertEquals(cowsAndBulls(secret, word), phone.get("cowBullCounts.2.0") + " " + phone.get("cowBullCounts.2.1"));
		// The turn returns to 0 at once because the phone gives the counts itself; the clock only
		// starts falling after the touch.
		assertEquals("0", phone.get("turnState"));
		phone.frames(40);
		assertTrue(phone.num("timeLeft") < minutes * 60);

		phone.guess("BOOK");
		alertShown(0);
		phone.guess(word);
		// A refused word (alert 0) costs no life, but a wrong valid guess (alert 5) takes one of
		// the three.
		alertShown(5);
		assertEquals("2", phone.get("livesLeft"));
		phone.guess(secret);
		phone.waitFor("currentState", 4);
		assertEquals("true", phone.get("gameWon"));
		assertEquals("6", phone.get("messageType"));
	}

	@Test
	public void resultScoresTheWinThenPlaysAgainAndGoesHome() throws Exception {
		String secret = newGame();
		touchToStart();
		phone.enterRow(0, otherWord(secret));
		phone.guess(otherWord(secret));
		phone.waitFor("messagePending", false);
		phone.guess(secret);
		phone.waitFor("currentState", 4);
		// one row done and two lives left
		assertEquals("25", phone.get("score"));
		int taken = phone.num("totalTime") - phone.num("timeLeft");
		// Formats the seconds taken as zero-padded minutes and seconds, so 75 seconds gives
		// "01:15".
		String time = (taken / 60 < 10 ? "0" : "") + taken / 60 + (taken % 60 < 10 ? ":0" : ":") + taken % 60;
		assertEquals(time, phone.get("winnerTime"));
		RecordStore store = RecordStore.openRecordStore("SCORE8", false);
		assertEquals(5, store.getNumRecords());
		DataInputStream first = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(25, first.readInt());
		assertEquals("Player", first.readUTF());
		assertEquals(phone.get("highScoreTimes.0"), first.readUTF());

		phone.frames(26);
		phone.tap("playAgainButton");
		phone.waitFor("currentState", 5);
		// Play again restores three lives and empty, unlocked rows before a new secret is read.
		assertEquals("3", phone.get("livesLeft"));
		assertEquals("", phone.get("wordRows.0"));
		assertEquals("false", phone.get("wordLocked.0"));
		secret = phone.get("rememberBox.label");
		touchToStart();
		// Three wrong guesses spend every life, and the game is lost with message 7.
		for (int life = 0; life < 3; life++) {
			phone.waitFor("messagePending", false);
			phone.guess(otherWord(secret));
		}
		phone.waitFor("currentState", 4);
		assertEquals("false", phone.get("gameWon"));
		assertEquals("7", phone.get("messageType"));
		phone.waitFor("messagePending", false);
		phone.frames(26);
		phone.tap("resultHomeButton");
		phone.menu(1);
		// After a finished game the menu offers no continue.
		assertEquals("false", phone.get("homeScreen.hasContinue"));
	}

	@Test
	public void scoresButtonShowsTheTableAndBackReturns() {
		newGame();
		touchToStart();
		phone.tap("scoresButton");
		phone.waitFor("phase", 3);
		int time = phone.num("timeLeft");
		phone.frames(40);
		// While the scores view (phase 3) is open, the clock stands still.
		assertEquals(time, phone.num("timeLeft"));
		phone.tap("backButton");
		phone.waitFor("phase", 2);
		phone.tap("homeButton");
		phone.menu(1);
	}

	@Test
	public void leaveAndContinueTheSameGame() {
		String secret = newGame();
		touchToStart();
		phone.enterRow(0, otherWord(secret));
		phone.tap("homeButton");
		phone.menu(1);
		assertEquals("true", phone.get("homeScreen.hasContinue"));
		phone.tap("homeScreen.continueButton");
		phone.waitFor("currentState", 5);
		// Continuing shows a wider touch prompt than a new game (258), and the same secret and
		// locked row come back.
		assertEquals(316, phone.num("touchPrompt.getWidth()"));
		touchToStart();
		assertEquals(secret, phone.get("rememberBox.label"));
		assertEquals("true", phone.get("wordLocked.0"));

		// Key code -7 also leaves to the menu, from which the game can be continued again.
		phone.key(-7);
		phone.menu(1);
		phone.tap("homeScreen.continueButton");
		touchToStart();
		// After hiding, the menu still offers continue, and the entered row is kept.
		phone.hide();
		phone.menu(1);
		assertEquals("true", phone.get("homeScreen.hasContinue"));
		assertNotEquals("", phone.get("wordRows.0"));
	}
}

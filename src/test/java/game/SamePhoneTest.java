/*
 * Plays one two-player game on a single phone. Player one's secret is tested with three bad
 * entries, then accepted with seven minutes. The guesser enters a row, and the word holder answers
 * it twice: first with wrong counts, then with right ones. The game ends with a winning guess and
 * play again, which returns to choosing a secret. All steps share one phone started once, and each
 * waitFor keeps the next step from running before the screen reaches the state it needs.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: two players on one phone. */
public class SamePhoneTest {
	private static Phone phone;

	@BeforeClass
	public static void startPhone() {
		phone = Phone.start();
	}

	private static void play(String word, String minutes) {
		phone.tap("rememberBox");
		phone.enter(word);
		phone.tap("timeBox");
		phone.enter(minutes);
		phone.tap("playButton");
	}

	/**
	 * A refused entry keeps phase 1 and shows the given alert; waiting for it to clear lets the
	 * next entry be typed.
	 */
	private static void refused(int alert) {
		assertEquals("1", phone.get("phase"));
		assertEquals(String.valueOf(alert), phone.get("messageType"));
		assertEquals("true", phone.get("messagePending"));
		phone.waitFor("messagePending", false);
	}

	/** The word holder's cows and bulls for a row, as two digits, then its tick. */
	private static void clue(int row, String digits) {
		// The offsets are positions inside the row: first the counts field, then the tick.
		phone.tapRow("rightPanel", row, 106 + 20, 7 + 20);
		phone.enter(digits);
		phone.tapRow("rightPanel", row, 275 + 20, 4 + 20);
	}

	@Test
	public void twoPlayersOnOnePhone() {
		phone.menu(1);
		phone.tap("homeScreen.playButton");
		phone.menu(5);
		phone.tap("homeScreen.multiPlayerButton");
		phone.menu(6);
		phone.tap("homeScreen.samePhoneButton");
		phone.waitFor("currentState", 1);
		assertEquals("0", phone.get("phase"));
		phone.tap("player1ThinkButton");
		phone.waitFor("phase", 1);

		// A three-letter word neither starts the game nor raises an alert.
		play("CAT", "5");
		assertEquals("1", phone.get("phase"));
		assertEquals("false", phone.get("messagePending"));
		// BOOK is refused with alert 0, BCDF with alert 4, and a time of 0 with alert 1.
		play("BOOK", "5");
		refused(0);
		play("BCDF", "5");
		refused(4);
		play("CAKE", "0");
		refused(1);
		play("CAKE", "7");
		phone.waitFor("currentState", 5);
		// Seven minutes gives 7 × 60 = 420 seconds.
		assertEquals("420", phone.get("timeLeft"));
		phone.frames(16);
		phone.tap(180, 320);
		phone.waitFor("currentState", 1);

		phone.enterRow(0, "BACK");
		// After a row is locked, turn state 1 waits for the word holder's counts.
		assertEquals("1", phone.get("turnState"));
		assertEquals("true", phone.get("wordLocked.0"));
		int time = phone.num("timeLeft");
		// "11" does not match CAKE against BACK (2 cows, 1 bull). It raises alert 3, keeps the row
		// open and the turn waiting, and the clock has not moved.
		clue(0, "11");
		assertEquals("3", phone.get("messageType"));
		phone.waitFor("messagePending", false);
		assertEquals("false", phone.get("rowDone.0"));
		assertEquals("1", phone.get("turnState"));
		assertEquals(time, phone.num("timeLeft"));
		// The right counts finish the row and hand the turn back (state 0).
		clue(0, "21");
		assertEquals("true", phone.get("rowDone.0"));
		assertEquals("0", phone.get("turnState"));

		phone.guess("CAKE");
		phone.waitFor("currentState", 4);
		assertEquals("true", phone.get("gameWon"));
		phone.waitFor("messagePending", false);
		phone.frames(26);
		phone.tap("playAgainButton");
		phone.waitFor("currentState", 1);
		// Play again goes back to phase 0, where a new secret is chosen.
		phone.waitFor("phase", 0);
	}
}

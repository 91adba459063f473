/*
 * Checks the game's rules against one phone session that is started once and shared by every test.
 * Before each test, newGame opens a fresh single-player board. The test then plays rows, or writes
 * fields directly and calls a game method by name, and reads the fields back as strings. Each test
 * ends with leave, which returns to the menu from either the board or the result screen.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the games rest on: counts, a winning row, the score, the high-score table, the clock. */
public class RulesTest {
	private static Phone phone;

	@BeforeClass
	public static void startPhone() {
		phone = Phone.start();
	}

	/** Each rule starts on the board of a new game against the phone. */
	@Before
	public void newGame() {
		// Menu 1 leads to the play button and menu 5 to the single-player button; state 5 is the
		// get-ready screen, and state 1 is the board once it has been touched.
		phone.menu(1);
		phone.tap("homeScreen.playButton");
		phone.menu(5);
		phone.tap("homeScreen.singlePlayerButton");
		phone.waitFor("currentState", 5);
		// The touch in the middle of the screen comes only after 16 frames; touchToStart in
		// SinglePlayerTest waits the same count.
		phone.frames(16);
		phone.tap(180, 320);
		phone.waitFor("currentState", 1);
	}

	/**
	 * Waits for any alert to clear first. A finished game (state 4) leaves through the result's
	 * home button after 26 frames; a running one leaves through the board's own home button.
	 */
	private static void leave() {
		phone.waitFor("messagePending", false);
		if (phone.num("currentState") == 4) {
			phone.frames(26);
			phone.tap("resultHomeButton");
		} else {
			phone.tap("homeButton");
		}
		phone.menu(1);
	}

	@Test
	public void rowCountsCowsAndBullsAndARowOfFourBullsWins() {
		// Worked example: secret CAKE against BACK gives A in place (1 bull) and C, K elsewhere (2
		// cows), so "2 1"; against KALE it gives K elsewhere and A, E in place, so "1 2".
		phone.set("rememberBox.label", "CAKE");
		phone.enterRow(0, "BACK");
		assertEquals("2 1", phone.get("cowBullCounts.0.0") + " " + phone.get("cowBullCounts.0.1"));
		phone.enterRow(1, "KALE");
		assertEquals("1 2", phone.get("cowBullCounts.1.0") + " " + phone.get("cowBullCounts.1.1"));
		// Two rows without four bulls leave the game running.
		assertEquals("1", phone.get("currentState"));
		phone.enterRow(2, "CAKE");
		// The third row, four bulls, ends the game as won, and no life has been spent.
		phone.waitFor("currentState", 4);
		assertEquals("true", phone.get("gameWon"));
		assertEquals("3", phone.get("livesLeft"));
		leave();
	}

	@Test
	public void scoreForRowsDoneAndLivesLeft() {
		// rows done, lives left, score
		int[][] cases = { { 3, 3, 13 }, { 3, 2, 25 }, { 3, 1, 16 }, { 7, 3, 10 }, { 7, 2, 14 }, { 12, 3, 5 },
				{ 12, 1, 8 }, { 15, 3, 0 } };
		// Each case marks the first c[0] of the fifteen rows done, sets the lives, recomputes and
		// compares. For example, 3 rows and 2 lives must score 25 while 3 rows and 3 lives score
		// 13, so the score does not simply rise with lives.
		for (int[] c : cases) {
			for (int row = 0; row < 15; row++) {
				phone.set("rowDone." + row, row < c[0]);
			}
			phone.set("livesLeft", c[1]);
			phone.call("calculateScore");
			assertEquals(c[0] + " rows, " + c[1] + " lives", String.valueOf(c[2]), phone.get("score"));
		}
		phone.set("livesLeft", 3);
		leave();
	}

	@Test
	public void highScoreTableKeepsItsOrder() {
		// Five slots, best first, with times 00:00 to 04:00 so each entry can be told apart.
		int[] table = { 30, 20, 20, 10, 0 };
		for (int i = 0; i < 5; i++) {
			phone.set("highScores." + i, table[i]);
			phone.set("highScoreTimes." + i, "0" + i + ":00");
		}
		phone.set("winnerTime", "09:00");
		phone.set("score", 20);
		// A 20 goes in after the two existing 20s, so on a tie the older entry stays ahead; the 0
		// at the bottom drops out. The later 10 then ranks after the old 10 and falls off the five
		// slots.
		phone.call("updateHighScores");
		phone.set("score", 10);
		phone.call("updateHighScores");
		String order = "";
		for (int i = 0; i < 5; i++) {
			order += phone.get("highScores." + i) + " " + phone.get("highScoreTimes." + i) + ", ";
		}
		assertEquals("30 00:00, 20 01:00, 20 02:00, 20 09:00, 10 03:00, ", order);
		phone.set("score", 40);
		// A score above every entry takes the top slot.
		phone.call("updateHighScores");
		assertEquals("40 09:00", phone.get("highScores.0") + " " + phone.get("highScoreTimes.0"));
		leave();
	}

	@Test
	public void panelsScrollOverTheirFifteenRowsByDragging() {
		int top = phone.num("leftPanel.y");
		// The lowest content position is the panel's top minus how far 960 exceeds its height.
		int lowest = top - (960 - phone.num("leftPanel.height"));
		// Dragging from y 300 to 200 moves the content up by the same 100.
		phone.drag(180, 300, 200);
		assertEquals(top - 100, phone.num("leftPanel.contentY"));
		// Five drags of 180 each go well past the end, and the content stops at the lowest
		// position.
		for (int i = 0; i < 5; i++) {
			phone.drag(180, 320, 140);
		}
		assertEquals(lowest, phone.num("leftPanel.contentY"));
		phone.drag(180, 140, 330);
		assertEquals(lowest + 190, phone.num("leftPanel.contentY"));
		// Scrolling by drag leaves the keyboard closed.
		assertEquals("-1", phone.get("keyboardMode"));
		// Dragging down at the start cannot move the right panel above its top.
		phone.drag(180, 550, 580);
		assertEquals(phone.get("rightPanel.y"), phone.get("rightPanel.contentY"));
		phone.drag(180, 550, 450);
		assertEquals(phone.num("rightPanel.y") - 100, phone.num("rightPanel.contentY"));
		leave();
	}

	@Test
	public void clockRunningOutLoses() {
		// With two seconds left, the timeout alert (type 2) comes while the board is still in
		// state 1; the loss follows.
		phone.set("timeLeft", 2);
		phone.waitFor("timeLeft", 0);
		assertEquals("2", phone.get("messageType"));
		assertEquals("1", phone.get("currentState"));
		phone.waitFor("currentState", 4);
		assertEquals("false", phone.get("gameWon"));
		leave();
	}
}

/*
 * Drives one phone through the home menu: the splash and the score store made at start, each menu
 * by touch and by keypad, the two option toggles and the dragged help text. Each test begins and
 * ends on menu 1, so they may run in any order on the shared phone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 to 5: start, the menus by touch and by keypad, options, help and about. */
public class MenuTest {
	private static Phone phone;
	private static String stateAtStart;
	private static int logoWidthAtStart;

	@BeforeClass
	public static void startPhone() {
		phone = Phone.start();
		// The state and logo are read here, before any test waits, because after menu 1 the logo
		// image is null.
		stateAtStart = phone.get("homeScreen.state");
		logoWidthAtStart = phone.num("homeScreen.logoImage.getWidth()");
	}

	@Test
	public void startShowsSplashThenMenuAndCreatesTheScoreStore() throws Exception {
		assertEquals("0", stateAtStart);
		assertTrue(logoWidthAtStart > 0);
		phone.menu(1);
		assertEquals("null", phone.get("homeScreen.logoImage"));
		RecordStore store = RecordStore.openRecordStore("SCORE", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		// A fresh store holds one int, 0, in record 1.
		assertEquals(0, new DataInputStream(new ByteArrayInputStream(record)).readInt());
	}

	@Test
	public void menuByTouch() {
		phone.menu(1);
		assertEquals("false", phone.get("homeScreen.hasContinue"));
		phone.tap("homeScreen.playButton");
		phone.menu(5);
		phone.tap("homeScreen.multiPlayerButton");
		phone.menu(6);
		phone.tap("homeScreen.homeButton");
		phone.menu(1);
		phone.tap("homeScreen.optionsButton");
		phone.menu(2);
		phone.tap("homeScreen.homeButton");
		phone.menu(1);
		phone.tap("homeScreen.aboutButton");
		phone.menu(4);
		phone.tap("homeScreen.homeButton");
		phone.menu(1);
		// a press on help that is released on about does nothing
		phone.ask("press 180 " + (phone.num("homeScreen.helpButton.y") + 5));
		// Button.release counts only when the press and release both fall on the same button, so
		// help selected then released over about opens nothing and the menu stays on 1.
		phone.ask("release 180 " + (phone.num("homeScreen.aboutButton.y") + 5));
		phone.frames(3);
		phone.menu(1);
	}

	@Test
	public void menuByKeypad() {
		phone.menu(1);
		while (phone.num("homeScreen.selectedItem") != 1) {
			phone.key(Canvas.KEY_NUM8);
		}
		phone.key(Canvas.KEY_NUM2);
		// The selection wraps: key 2 from item 1 gives 5, and key 8 from 5 gives 1 again.
		assertEquals("5", phone.get("homeScreen.selectedItem"));
		phone.key(Canvas.KEY_NUM8);
		assertEquals("1", phone.get("homeScreen.selectedItem"));
		phone.key(Canvas.KEY_NUM8);
		// Key 8 moves to item 2 and key 5 opens it as menu 2.
		phone.key(Canvas.KEY_NUM5);
		phone.menu(2);
		while (phone.num("homeScreen.optionFocus") != 0) {
			phone.key(Canvas.KEY_NUM8);
		}
		phone.key(Canvas.KEY_NUM8);
		phone.key(Canvas.KEY_NUM5);
		assertEquals("false", phone.get("homeScreen.vibrateOn"));
		phone.key(Canvas.KEY_NUM2);
		phone.key(Canvas.KEY_NUM5);
		assertEquals("false", phone.get("homeScreen.soundOn"));
		// The second key 5 turns sound back on, and key 8 then 5 does the same for vibrate,
		// restoring both settings for later tests.
		phone.key(Canvas.KEY_NUM5);
		phone.key(Canvas.KEY_NUM8);
		phone.key(Canvas.KEY_NUM5);
		assertEquals("true", phone.get("homeScreen.soundOn"));
		assertEquals("true", phone.get("homeScreen.vibrateOn"));
		// Key -7 leaves the options for menu 1.
		phone.key(-7);
		phone.menu(1);
		// the arrow keys and fire go through their game actions
		phone.key(-2);
		phone.key(-2);
		// From item 2, two presses of -2 reach 4; -5 opens it as menu 4, and '#' goes back.
		assertEquals("4", phone.get("homeScreen.selectedItem"));
		phone.key(-5);
		phone.menu(4);
		phone.key('#');
		phone.menu(1);
		// Two presses of -1 bring item 4 back to 2.
		phone.key(-1);
		phone.key(-1);
		phone.key(Canvas.KEY_NUM5);
		phone.menu(2);
		phone.key('#');
		phone.menu(1);
	}

	@Test
	public void optionsByTouch() {
		phone.menu(1);
		phone.tap("homeScreen.optionsButton");
		phone.menu(2);
		phone.tap("homeScreen.soundOnButton");
		phone.tap("homeScreen.vibrateOnButton");
		// Tapping the two on buttons clears both settings, and the two off buttons set them again.
		assertEquals("false", phone.get("homeScreen.soundOn"));
		assertEquals("false", phone.get("homeScreen.vibrateOn"));
		phone.tap("homeScreen.soundOffButton");
		phone.tap("homeScreen.vibrateOffButton");
		assertEquals("true", phone.get("homeScreen.soundOn"));
		assertEquals("true", phone.get("homeScreen.vibrateOn"));
		phone.tap("homeScreen.homeButton");
		phone.menu(1);
	}

	@Test
	public void helpScrollsByDraggingWithinItsBounds() {
		phone.menu(1);
		phone.tap("homeScreen.helpButton");
		phone.menu(3);
		int top = phone.num("homeScreen.helpPanel.y");
		// hidden is how far the text image is taller than the panel, the most the content can
		// scroll.
		int hidden = phone.num("homeScreen.helpTextImage.getHeight()") - phone.num("homeScreen.helpPanel.height");
		assertTrue(hidden > 0);
		phone.drag(180, 400, 300);
		// Dragging from 400 to 300 moves the content up by 100.
		assertEquals(top - 100, phone.num("homeScreen.helpPanel.contentY"));
		phone.drag(180, 300, 500);
		// Dragging down by 200 would go 100 above the top, so contentY is held at top.
		assertEquals(top, phone.num("homeScreen.helpPanel.contentY"));
		phone.drag(180, 500, 280);
		phone.drag(180, 500, 280);
		phone.drag(180, 500, 280);
		// Three drags of 220 up ask for 660 in all, and contentY is held at top - hidden.
		assertEquals(top - hidden, phone.num("homeScreen.helpPanel.contentY"));
		phone.tap("homeScreen.homeButton");
		phone.menu(1);
		phone.tap("homeScreen.helpButton");
		phone.menu(3);
		// Reopening help starts the text at the top again.
		assertEquals(top, phone.num("homeScreen.helpPanel.contentY"));
		phone.tap("homeScreen.homeButton");
		phone.menu(1);
	}
}

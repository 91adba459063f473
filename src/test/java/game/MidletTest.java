/*
 * Checks the MIDlet's best score against record 1 of the score store, draws text in awkward boxes,
 * and ends by exiting the MIDlet. Ascending name order makes exitEndsTheMidlet run last, after the
 * other two have used the running MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Job 12, the best score calls on record 1 of "SCORE"; the text drawing the screens rest on; then
 * job 2's exit, which ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {
	private static Phone phone;

	@BeforeClass
	public static void startPhone() {
		phone = Phone.start();
	}

	private static int recordOne() throws Exception {
		RecordStore store = RecordStore.openRecordStore("SCORE", false);
		// Exactly one record is expected.
		assertEquals(1, store.getNumRecords());
		int score = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
		store.closeRecordStore();
		return score;
	}

	private static void writeRecordOne(int score) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeInt gives four big-endian bytes, the length written to record 1.
		new DataOutputStream(bytes).writeInt(score);
		RecordStore store = RecordStore.openRecordStore("SCORE", false);
		store.setRecord(1, bytes.toByteArray(), 0, 4);
		store.closeRecordStore();
	}

	@Test
	public void bestScoreCallsReadAndWriteRecordOne() throws Exception {
		CowsAndBullsMidlet midlet = CowsAndBullsMidlet.canvas.midlet;
		assertEquals(0, recordOne());
		writeRecordOne(42);
		// getHighScores reads the 42 written straight to the store.
		midlet.getHighScores();
		assertEquals(42, Phone.read(midlet, "highScore"));
		midlet.setHighScore(55);
		// setHighScore updates both the store and the field, and resetHighScore sets both to 0.
		assertEquals(55, recordOne());
		assertEquals(55, Phone.read(midlet, "highScore"));
		midlet.resetHighScore();
		assertEquals(0, recordOne());
		assertEquals(0, Phone.read(midlet, "highScore"));
	}

	/** The text the screens draw: a word too wide for its box, a box narrower than a letter, any character. */
	@Test(timeout = 10000)
	public void drawingTakesAnyText() {
		Graphics g = Image.createImage(360, 640).getGraphics();
		TextWrapper.drawWrappedText("A\nWONDERFULLY\nB", g, 0, 0, 40, Graphics.HCENTER);
		TextWrapper.drawWrappedText("WIDE", g, 0, 0, 1, Graphics.HCENTER);
		new BitmapFont().drawWrapped("Row 1: b", g, 0, 0, 0, 200, 1);
	}

	@Test
	public void exitEndsTheMidlet() {
		phone.menu(1);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof CowsAndBullsMidlet);
		phone.tap("homeScreen.exitButton");
		long end = System.currentTimeMillis() + 10000;
		// Polls every 10 ms for up to 10 s until the emulator's current MIDlet is no longer this
		// one.
		while (MIDletBridge.getCurrentMIDlet() instanceof CowsAndBullsMidlet && System.currentTimeMillis() < end) {
			Phone.pause(10);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof CowsAndBullsMidlet);
	}
}

package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Job 12, the best score calls on record 1 of "SCORE"; then job 2's exit, which ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {
	private static Phone phone;

	@BeforeClass
	public static void startPhone() {
		phone = Phone.start();
	}

	private static int recordOne() throws Exception {
		RecordStore store = RecordStore.openRecordStore("SCORE", false);
		assertEquals(1, store.getNumRecords());
		int score = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
		store.closeRecordStore();
		return score;
	}

	private static void writeRecordOne(int score) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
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
		midlet.getHighScores();
		assertEquals(42, Phone.read(midlet, "highScore"));
		writeRecordOne(7);
		midlet.setHighScore();
		assertEquals(42, recordOne());
		midlet.resetHighScore();
		assertEquals(0, recordOne());
		assertEquals(0, Phone.read(midlet, "highScore"));
	}

	@Test
	public void exitEndsTheMidlet() {
		phone.menu(1);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof CowsAndBullsMidlet);
		phone.tap("homeScreen.exitButton");
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() instanceof CowsAndBullsMidlet && System.currentTimeMillis() < end) {
			Phone.pause(10);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof CowsAndBullsMidlet);
	}
}

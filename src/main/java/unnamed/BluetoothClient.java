package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.microedition.io.Connector;

/**
 * The Join side of the link: offers the game's service and waits for the
 * other phone to connect to it.
 */
public final class BluetoothClient extends L2CAPLink implements Runnable {

	private L2CAPConnectionNotifier notifier;

	/**
	 * Opens the service and waits in a thread of its own for the other phone.
	 * Once it connects, the listener is told so with its name, and gets each
	 * packet received through handleClientMessage.
	 * 
	 * @param listener
	 *            gets the packets received. It must be a ConnectionListener
	 *            as well.
	 * @param url
	 *            a btl2cap://localhost: URL of the service.
	 */
	public BluetoothClient(MessageListener listener, String url) {
		super(listener);
		// Without a TransmitMTU, BlueCove's emulator fails every send from
		// this side. 672 is the L2CAP default MTU.
		url = url + ";TransmitMTU=672";
		try {
			notifier = (L2CAPConnectionNotifier) Connector.open(url);
		} catch (IOException e) {
			System.out.println("Error opening " + url + ": " + e.getMessage());
			return;
		}
		new Thread(this).start();
	}

	/**
	 * Closes the connection and the service. A wait for the other phone still
	 * running ends.
	 */
	public void close() {
		try {
			if (notifier != null) {
				notifier.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Waits for the other phone, then hands each packet received to the
	 * listener until the link breaks.
	 */
	public void run() {
		L2CAPConnection c;
		try {
			c = notifier.acceptAndOpen();
		} catch (IOException e) {
			// close was called while waiting.
			return;
		}
		opened(c);
		receive(c);
	}

	void deliver(byte[] message) {
		listener.handleClientMessage(message);
	}
}

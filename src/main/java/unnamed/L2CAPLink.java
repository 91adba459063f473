package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;

/**
 * What both ends of the link share: reporting the connection open, sending
 * packets and receiving them until the link breaks.
 */
abstract class L2CAPLink {

	final MessageListener listener;
	private final ConnectionListener connectionListener;
	L2CAPConnection connection;

	/**
	 * @param listener
	 *            gets the packets received. It must be a ConnectionListener
	 *            as well, which is told when the link is open.
	 */
	L2CAPLink(MessageListener listener) {
		this.listener = listener;
		connectionListener = (ConnectionListener) listener;
	}

	/**
	 * Keeps the connection and reports it open, with the other phone's name
	 * or null when it cannot be asked.
	 */
	void opened(L2CAPConnection c) {
		connection = c;
		connectionListener.setConnected(true);
		String name = null;
		try {
			name = RemoteDevice.getRemoteDevice(c).getFriendlyName(false);
		} catch (IOException e) {
		}
		connectionListener.setPlayerName(name);
	}

	/**
	 * Sends one packet to the other phone.
	 * 
	 * @throws IOException
	 *             when the link is not open, or is broken.
	 */
	public void send(byte[] message) throws IOException {
		L2CAPConnection c = connection;
		if (c == null) {
			throw new IOException("Not connected");
		}
		c.send(message);
	}

	/** Hands each packet received to deliver until the link breaks */
	void receive(L2CAPConnection c) {
		try {
			byte[] buffer = new byte[c.getReceiveMTU()];
			while (true) {
				int length = c.receive(buffer);
				byte[] message = new byte[length];
				System.arraycopy(buffer, 0, message, 0, length);
				deliver(message);
			}
		} catch (IOException e) {
			// The other phone closed the link, or close was called.
		}
	}

	/** Passes one packet, exactly as long as what the peer sent, on */
	abstract void deliver(byte[] message);
}

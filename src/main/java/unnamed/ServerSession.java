package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

/**
 * The New Game side of the link: an L2CAP connection to the service that
 * BluetoothServer found on the other phone.
 */
public final class ServerSession implements Runnable {

	private final MessageListener listener;
	private final ConnectionListener connectionListener;
	private L2CAPConnection connection;

	/**
	 * @param listener
	 *            gets each packet received through handleServerMessage. It
	 *            must be a ConnectionListener as well, which is told when the
	 *            link is open.
	 */
	public ServerSession(MessageListener listener) {
		this.listener = listener;
		connectionListener = (ConnectionListener) listener;
	}

	/**
	 * Opens the service's L2CAP connection, reports it open with the other
	 * phone's name and starts receiving. This blocks until the connection is
	 * made or has failed; a failure is only printed.
	 * 
	 * @param service
	 *            the record given to onServiceFound.
	 * @param security
	 *            one of the ServiceRecord security values, such as
	 *            NOAUTHENTICATE_NOENCRYPT (0).
	 */
	public void open(ServiceRecord service, int security) {
		String url = service.getConnectionURL(security, false);
		L2CAPConnection c;
		try {
			c = (L2CAPConnection) Connector.open(url);
		} catch (IOException e) {
			System.out.println("Error opening " + url + ": " + e.getMessage());
			return;
		}
		connection = c;
		connectionListener.setConnected(true);
		String name = null;
		try {
			name = RemoteDevice.getRemoteDevice(c).getFriendlyName(false);
		} catch (IOException e) {
		}
		connectionListener.setPlayerName(name);
		new Thread(this).start();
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

	/** Closes the connection. Nothing happens if it is not open. */
	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	/** Hands each packet received to the listener until the link breaks */
	public void run() {
		L2CAPConnection c = connection;
		try {
			byte[] buffer = new byte[c.getReceiveMTU()];
			while (true) {
				int length = c.receive(buffer);
				byte[] message = new byte[length];
				System.arraycopy(buffer, 0, message, 0, length);
				listener.handleServerMessage(message);
			}
		} catch (IOException e) {
			// The other phone closed the link, or close was called.
		}
	}
}

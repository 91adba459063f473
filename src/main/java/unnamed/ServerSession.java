package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

/**
 * The New Game side of the link: an L2CAP connection to the service that
 * BluetoothServer found on the other phone.
 */
public final class ServerSession extends L2CAPLink implements Runnable {

	/**
	 * @param listener
	 *            gets each packet received through handleServerMessage. It
	 *            must be a ConnectionListener as well, which is told when the
	 *            link is open.
	 */
	public ServerSession(MessageListener listener) {
		super(listener);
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
		opened(c);
		new Thread(this).start();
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
		receive(connection);
	}

	void deliver(byte[] message) {
		listener.handleServerMessage(message);
	}
}

package unnamed;

/**
 * Receives the packets that arrive over the Bluetooth link. Each method is
 * called on the receiving thread of the link, one packet at a time.
 */
public interface MessageListener {

	/**
	 * Called with each packet received by the side that started a new game,
	 * over the ServerSession it opened.
	 * 
	 * @param message
	 *            the packet, exactly as long as what the peer sent.
	 */
	void handleServerMessage(byte[] message);

	/**
	 * Called with each packet received by the side that joined, over its
	 * BluetoothClient.
	 * 
	 * @param message
	 *            the packet, exactly as long as what the peer sent.
	 */
	void handleClientMessage(byte[] message);
}

package unnamed;

import javax.bluetooth.ServiceRecord;

/** Is told how the Bluetooth link to the other phone comes up. */
public interface ConnectionListener {

	/**
	 * Called once the link to the other phone is open. The classes of this
	 * package only ever pass true.
	 */
	void setConnected(boolean connected);

	/**
	 * Called after setConnected with the other phone's friendly name, or null
	 * when it cannot be asked.
	 */
	void setPlayerName(String playerName);

	/**
	 * Called by BluetoothServer when the phone chosen with connect offers the
	 * game's service.
	 * 
	 * @param service
	 *            the service record found on that phone.
	 */
	void onServiceFound(ServiceRecord service);
}

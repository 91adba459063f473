package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import game.CowsAndBullsCanvas;

/**
 * The New Game side: looks for the phones around, then searches the one the
 * player picks for the game's service.
 */
public final class BluetoothServer implements DiscoveryListener {

	/** Gets the names of the phones found and the service found */
	private final CowsAndBullsCanvas listener;
	private final UUID uuid;
	private DiscoveryAgent agent;
	/** The phones found, by the name listed in foundDevices */
	private final Hashtable devices = new Hashtable();
	/** Set while a service search runs */
	private boolean searching;
	/** The transaction of the last service search */
	private int searchId;
	/** The first record found by the running service search */
	private ServiceRecord service;

	/**
	 * Starts a device inquiry. Each phone found is added to the listener's
	 * foundDevices as its friendly name, or its address when it has none.
	 * 
	 * @param listener
	 *            the canvas, whose foundDevices lists the phones found.
	 * @param uuid
	 *            the service UUID as 32 hex digits.
	 * @param accessCode
	 *            the inquiry access code, such as DiscoveryAgent.GIAC.
	 */
	public BluetoothServer(CowsAndBullsCanvas listener, String uuid,
			int accessCode) {
		this.listener = listener;
		this.uuid = new UUID(uuid, false);
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			agent.startInquiry(accessCode, this);
		} catch (BluetoothStateException e) {
			System.out.println("Error starting inquiry: " + e.getMessage());
		}
	}

	/**
	 * Searches a phone found by the inquiry for the service. The listener's
	 * onServiceFound gets the record once the search ends, and nothing happens
	 * when the phone does not offer it. A running inquiry is ended first.
	 * 
	 * @param name
	 *            one of the names put into foundDevices.
	 */
	public void connect(String name) {
		RemoteDevice device = (RemoteDevice) devices.get(name);
		// A search already running is left to finish.
		if (device == null || agent == null || searching) {
			return;
		}
		agent.cancelInquiry(this);
		service = null;
		searching = true;
		try {
			searchId = agent.searchServices(null, new UUID[] { uuid }, device,
					this);
		} catch (BluetoothStateException e) {
			searching = false;
			System.out.println("Error searching services: " + e.getMessage());
		}
	}

	/** Ends an inquiry or a service search still running */
	public void stop() {
		if (agent == null) {
			return;
		}
		agent.cancelInquiry(this);
		if (searching) {
			agent.cancelServiceSearch(searchId);
		}
	}

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		String name = null;
		try {
			name = btDevice.getFriendlyName(false);
		} catch (IOException e) {
		}
		// A phone without a name is listed by its address.
		if (name == null || name.length() == 0) {
			name = btDevice.getBluetoothAddress();
		}
		if (!devices.containsKey(name)) {
			devices.put(name, btDevice);
			listener.foundDevices.addElement(name);
		}
	}

	public void inquiryCompleted(int discType) {
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		if (service == null && servRecord.length > 0) {
			service = servRecord[0];
		}
	}

	public void serviceSearchCompleted(int transID, int respCode) {
		searching = false;
		// The connection is opened after the search has ended, not while it
		// runs.
		if (respCode == SERVICE_SEARCH_COMPLETED && service != null) {
			listener.onServiceFound(service);
		}
	}
}

/*
 * Static helpers that turn transport ids into display names, give null-safe strings and emptiness
 * checks, and build diagnostic message text.
 */
package talnolix.device;

class Logger {

	static String getTransportName(int transport) {
		// Covers ids 1, 2 and 128; any other id yields "Unknown Transport" rather than failing.
		switch (transport) {
		case 1:
			return "Bluetooth LE";
		case 2:
			return "Cloud Service";
		case 128:
			return "Simulated";
		default:
			return "Unknown Transport";
		}
	}

	/**
	 * Returns the result of calling toString() on obj,
	 * or "<null>" if obj is null.
	 */
	public static String toStringOrNull(Object obj) {
		return obj == null ? "<null>" : obj.toString();
	}

	private static void logMessage(String tag, String address, String msg) {
			new StringBuilder().append(address).append(":").append(msg);
	}

	static void logTiming(Device device, String msg) {
			logMessage("TIMING", device.getAddress(), msg);
	}

	static boolean isNotEmpty(String s) {
		// Both null and zero-length count as empty, while whitespace-only strings do not.
		return s != null && s.length() > 0;
	}

	static void logUnimplementedCall(Device device, String method) {
		// A null device is allowed and is noted in the text instead of being dereferenced.
		String.format("Call to method %s: unimplemented - %s",
				method, (device == null) ? "No associated device"
						: "Device: " + device.getAddress());
	}
}

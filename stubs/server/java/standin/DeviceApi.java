package standin;

/** The backend stand-in's endpoints for the parking meters and LED boards (D1-D6). */
final class DeviceApi {
	static void register(BackendServer s) {
	}
}

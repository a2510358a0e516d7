package standin;

/** The backend stand-in's endpoints for the charge tab (C1-C15). */
final class ChargeApi {
	static void register(BackendServer s) {
	}
}

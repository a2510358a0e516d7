package standin;

/** The backend stand-in's endpoints for the NFC card jobs (N1-N3). */
final class CardApi {
	static void register(BackendServer s) {
	}
}

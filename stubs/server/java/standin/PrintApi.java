package standin;

/** The backend stand-in's endpoints for receipt printing (P1, P2). */
final class PrintApi {
	static void register(BackendServer s) {
	}
}

package standin;

/** The backend stand-in's endpoints for the arrears, alarm and set tabs (A1, L1, T1-T16). */
final class SetApi {
	static void register(BackendServer s) {
	}
}

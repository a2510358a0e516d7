package standin;

/** The backend stand-in's endpoints for the photo jobs (F1-F4). */
final class PhotoApi {
	static void register(BackendServer s) {
	}
}

package com.selnoto.charge;

/**
 * Names shared by the card readers and their listeners.
 */
public final class SPEC {

	/**
	 * SPEC only holds the nested enums and is never instantiated.
	 */
	private SPEC() {
	}

	/** Progress of one read, reported to a ReaderListener. */
	public enum EVENT {
		/**
		 * With FINISHED, NfcPage reads objs[0] as the Card.
		 */
		IDLE, READING, ERROR, FINISHED
	}

	/** What a reader found on a card. */
	public enum PROP {
		/** tag UID, hex */
		ID,
		/** application serial number, hex */
		SERIAL,
		/** purse balance in fen (Integer) */
		BALANCE,
		/** transaction records, one line each (String[]) */
		TRANSLOG,
		/** FeliCa system code, hex */
		SYSTEM_CODE,
		/** the exception that stopped the read */
		EXCEPTION
	}
}

package com.selnoto.charge.util;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;

/**
 * The tags the card screens take in foreground dispatch: IsoDep (PBOC / CPU cards) or NfcF (FeliCa).
 */
public final class CardManager {

	/**
	 * Only TECH_DISCOVERED is filtered; TECHLISTS decides which tags match.
	 */
	public static final IntentFilter[] FILTERS = { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };

	/** each inner list is one alternative */
	public static final String[][] TECHLISTS = { { IsoDep.class.getName() }, { NfcF.class.getName() } };

	private CardManager() {
	}
}

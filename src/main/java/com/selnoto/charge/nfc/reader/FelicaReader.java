package com.selnoto.charge.nfc.reader;

import android.nfc.tech.NfcF;

import com.selnoto.charge.SPEC;
import com.selnoto.charge.nfc.Util;
import com.selnoto.charge.nfc.bean.Card;

/**
 * Reads what a FeliCa (NFC-F) tag tells about itself.
 */
final class FelicaReader {

	private FelicaReader() {
	}

	static void readCard(NfcF nfcf, Card card) {
		// The two-byte system code becomes four hex digits.
		card.setProperty(SPEC.PROP.SYSTEM_CODE, Util.toHexString(nfcf.getSystemCode()));
	}
}

package com.selnoto.charge.ui;

import android.app.Activity;
import android.nfc.NfcAdapter;

/**
 * The text shown while waiting for a card: what to do, or why NFC cannot be used.
 */
public final class MainPage {

	private MainPage() {
	}

	public static CharSequence getContent(Activity activity) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		// No adapter means no NFC hardware. This test must come before isEnabled, which would
		// otherwise be called on null.
		if (adapter == null) {
			return "本机不支持NFC";
		}
		if (!adapter.isEnabled()) {
			return "NFC未开启,请在设置中打开NFC";
		}
		return "请刷卡";
	}
}

package com.selnoto.charge.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.selnoto.charge.nfc.reader.ReaderListener;
import com.selnoto.charge.nfc.reader.ReaderManager;
import com.selnoto.charge.util.CardManager;

/**
 * Sends card taps to the activity (onNewIntent) while it is in front, and reads the tapped card.
 */
public final class NfcManager {

	private final Activity activity;
	private final NfcAdapter nfcAdapter;
	private final PendingIntent pendingIntent;

	public NfcManager(Activity activity) {
		this.activity = activity;
		// This is null on a device without NFC, and then onPause and onResume do nothing.
		nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// SINGLE_TOP makes a tap reach the running activity through onNewIntent instead of
		// starting another copy.
		pendingIntent = PendingIntent.getActivity(activity, 0,
				new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	public void onPause() {
		if (nfcAdapter != null) {
			// Dispatch is enabled in onResume and disabled in onPause because foreground dispatch
			// may only run while the activity is in front.
			nfcAdapter.disableForegroundDispatch(activity);
		}
	}

	public void onResume() {
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(activity, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

	/**
	 * Starts reading the tag the intent carries; false when it carries none.
	 */
	public boolean readCard(Intent intent, ReaderListener listener) {
		// There is no tag when the intent is not a tag discovery, for example the launch intent.
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			return false;
		}
		ReaderManager.readCard(tag, listener);
		return true;
	}
}

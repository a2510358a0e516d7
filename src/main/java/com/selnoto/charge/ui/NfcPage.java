/*
 * Serves as the ReaderListener for one card read. On FINISHED it turns the Card's properties into
 * lines of text and sets an intent carrying that text as the activity's intent. isSendByMe and
 * getContent then let the activity recognise that intent and read the text back.
 */
package com.selnoto.charge.ui;

import android.app.Activity;
import android.content.Intent;

import com.selnoto.charge.SPEC;
import com.selnoto.charge.nfc.bean.Card;
import com.selnoto.charge.nfc.reader.ReaderListener;

/**
 * Turns a finished card read into text and hands it to the activity through setIntent.
 */
public final class NfcPage implements ReaderListener {

	private static final String ACTION = "com.selnoto.charge.ui.NfcPage";
	private static final String EXTRA_CONTENT = "content";

	private final Activity activity;

	public NfcPage(Activity activity) {
		this.activity = activity;
	}

	public static boolean isSendByMe(Intent intent) {
		return ACTION.equals(intent.getAction());
	}

	/**
	 * Reads the text back from the EXTRA_CONTENT extra; an intent without that extra gives null.
	 */
	public static CharSequence getContent(Activity activity, Intent intent) {
		return intent.getStringExtra(EXTRA_CONTENT);
	}

	@Override
	public void onReadEvent(SPEC.EVENT event, Object... objs) {
		// IDLE, READING and ERROR are ignored here; FINISHED must carry the Card as its first
		// argument.
		if (event == SPEC.EVENT.FINISHED) {
			activity.setIntent(new Intent(ACTION).putExtra(EXTRA_CONTENT, describe((Card) objs[0])));
		}
	}

	/**
	 * The ID line is always written. The other properties get a line only when the reader set
	 * them, and the log only when it holds at least one record.
	 */
	private static String describe(Card card) {
		StringBuilder sb = new StringBuilder();
		sb.append("卡号:").append(card.getProperty(SPEC.PROP.ID));
		Object serial = card.getProperty(SPEC.PROP.SERIAL);
		if (serial != null) {
			sb.append("\n序列号:").append(serial);
		}
		Object balance = card.getProperty(SPEC.PROP.BALANCE);
		if (balance != null) {
			// BALANCE is in fen, so an Integer 1234 prints as "12.34元".
			sb.append("\n余额:").append(String.format("%.2f", (Integer) balance / 100.0)).append("元");
		}
		Object system = card.getProperty(SPEC.PROP.SYSTEM_CODE);
		if (system != null) {
			sb.append("\n系统代码:").append(system);
		}
		String[] log = (String[]) card.getProperty(SPEC.PROP.TRANSLOG);
		if (log != null && log.length > 0) {
			sb.append("\n交易记录:");
			for (String line : log) {
				sb.append('\n').append(line);
			}
		}
		Object error = card.getProperty(SPEC.PROP.EXCEPTION);
		if (error != null) {
			sb.append("\n读卡失败:").append(error);
		}
		return sb.toString();
	}
}

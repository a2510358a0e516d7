/*
 * Reads an NFC tag on a background thread and reports progress to a ReaderListener on the main
 * thread. doInBackground publishes READING, stores the tag ID, and runs the PBOC reader if the tag
 * supports IsoDep and the FeliCa reader if it supports NfcF. Both readers fill the same Card. IDLE
 * or ERROR follows, and the task ends with FINISHED carrying the Card.
 */
package com.selnoto.charge.nfc.reader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;

import com.selnoto.charge.SPEC;
import com.selnoto.charge.nfc.Util;
import com.selnoto.charge.nfc.bean.Card;
import com.selnoto.charge.nfc.reader.pboc.StandardPboc;

public final class ReaderManager extends AsyncTask<Tag, SPEC.EVENT, Card> {

	/**
	 * Creates a new task on every call, since an AsyncTask can be executed only once.
	 */
	public static void readCard(Tag tag, ReaderListener cb) {
		new ReaderManager(cb).execute(tag);
	}

	private ReaderListener realListener;

	private ReaderManager(ReaderListener listener) {
		realListener = listener;
	}

	@Override
	protected Card doInBackground(Tag... params) {
		return readCard(params[0]);
	}

	@Override
	protected void onProgressUpdate(SPEC.EVENT... values) {
		if (realListener!=null) {
			// Progress events are passed on without any payload.
			realListener.onReadEvent(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Card result) {
		if (realListener!=null) {
			// The result is the Card built in readCard, even after an error.
			realListener.onReadEvent(SPEC.EVENT.FINISHED,result);
		}
	}

	private Card readCard(Tag tag) {
		Card result = new Card();
		try {
			// 设置为阅读状态
			publishProgress(SPEC.EVENT.READING);
			// 读取ID
			String id = Util.toHexString(tag.getId());
			result.setProperty(SPEC.PROP.ID, id);
			IsoDep isodep = IsoDep.get(tag);
			if (isodep != null) {
				StandardPboc.readCard(isodep, result);
			}
			NfcF nfcf = NfcF.get(tag);
			if (nfcf != null) {
				FelicaReader.readCard(nfcf,result);
			}
			// 设置为空闲
			publishProgress(SPEC.EVENT.IDLE);
		} catch (Exception e) {
			// The exception is stored on the Card, so the listener can find it in the FINISHED
			// payload.
			result.setProperty(SPEC.PROP.EXCEPTION, e);
			publishProgress(SPEC.EVENT.ERROR);
		}
		return result;
	}

}

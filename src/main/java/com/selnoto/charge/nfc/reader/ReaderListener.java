/*
 * Callback that receives reader events, each with optional payload objects.
 */
package com.selnoto.charge.nfc.reader;

import com.selnoto.charge.SPEC;

public interface ReaderListener {
	
	public void onReadEvent(SPEC.EVENT event, Object... objs);
	
}

package com.selnoto.charge.nfc.bean;

import com.selnoto.charge.SPEC;

import java.util.EnumMap;
import java.util.Map;

/**
 * What the readers found on one NFC card, by property.
 */
public class Card {

	/**
	 * Each property holds one value; a later set replaces it, and a missing property reads as
	 * null.
	 */
	private final Map<SPEC.PROP, Object> properties = new EnumMap<SPEC.PROP, Object>(SPEC.PROP.class);

	public void setProperty(SPEC.PROP key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(SPEC.PROP key) {
		return properties.get(key);
	}
}

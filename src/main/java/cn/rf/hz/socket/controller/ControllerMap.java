/*
 * Process-wide registry from a session key string to its Controller, created lazily by the first
 * getInstance call. add overwrites any existing entry under the same key, remove ignores unknown
 * keys, and get returns null when nothing is registered. Callers change a Controller's fields and
 * then add it again under the same key.
 */
package cn.rf.hz.socket.controller;

import java.util.HashMap;

public class ControllerMap {

	private static ControllerMap clients = null;
	private HashMap<String, Controller> map = new HashMap<String, Controller>();

	private ControllerMap() {
	}

	/**
	 * 获取实例
	 */
	public static ControllerMap getInstance() {
		if (clients == null) {
			clients = new ControllerMap();
		}
		return clients;
	}

	/**
	 * Writes and lookups lock on this, but getMap hands out the HashMap without locking.
	 */
	public void add(String key, Controller controller) {
		synchronized (this) {
			if (map.containsKey(key)) {
				map.remove(key);
			}
			map.put(key, controller);
		}
	}

	public void remove(String key) {
		synchronized (this) {
			if (map.containsKey(key)) {
				map.remove(key);
			}
		}
	}

	public Controller get(String key) {
		synchronized (this) {
			return map.get(key);
		}
	}

	public Boolean isExistKey(String key) {
		synchronized (this) {
			return map.containsKey(key);
		}
	}

	public HashMap<String, Controller> getMap() {
		return this.map;
	}
}

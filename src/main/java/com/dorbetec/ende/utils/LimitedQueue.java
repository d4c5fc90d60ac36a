/*
 * Lazily created shared list whose add keeps at most two objects, dropping the oldest from the
 * head once the size passes the limit.
 */
package com.dorbetec.ende.utils;

import java.util.LinkedList;

public class LimitedQueue extends LinkedList<Object> {
	private static LimitedQueue instance = null;
	private static final int limit = 2;
	private static final long serialVersionUID = -2779040260537247314L;

	private LimitedQueue() {

	}

	public static LimitedQueue getInstance() {
		if (instance == null)
			instance = new LimitedQueue();
		return instance;
	}

	@Override
	public boolean add(Object e) {
		super.add(e);
		while (size() > limit) {
			super.remove();
		}
		return true;
	}
}

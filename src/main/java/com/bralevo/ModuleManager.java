/*
 * A process-wide holder that creates the single DialCall lazily on first request; the synchronized
 * getter keeps two threads from each creating one.
 */
package com.bralevo;

import com.bralevo.dial.DialCall;

public class ModuleManager {

	private static final ModuleManager instance = new ModuleManager();

	private DialCall dialCall;

	public static ModuleManager getInstance() {
		return instance;
	}

	public synchronized DialCall getDialCall() {
		if (dialCall == null) {
			dialCall = new DialCall();
		}
		return dialCall;
	}
}

/*
 * Callbacks telling a listener that a named link, such as a StreamBridge, has started or stopped.
 */
package com.calrovio.controller.util;

public interface UpDownNotifier {

	public void up(String name);
	public void down(String name);
}

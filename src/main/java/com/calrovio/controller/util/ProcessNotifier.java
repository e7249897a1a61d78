/*
 * Callbacks through which a listener learns of a new connection, a status or error text with its
 * code, a decoded message, or a message with a payload stream.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;

public interface ProcessNotifier {
	public void notify(String clientName, ProcessConnection connection);
	public void notify(String clientName, int messageNo, String value);
	public void notify(String clientName, int messageNo, MessageBuilder m);
	public void notify(String clientName, int messageNo, MessageBuilder m, DataInputStream dis);
}

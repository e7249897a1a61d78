/*
 * Holds a received message's number and raw body bytes. The stream hooks default to no stream,
 * zero length and a null input stream, so a subclass that carries a stream overrides them.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;
import java.io.InputStream;

public class BaseProcessMessage {
	protected byte[] buffer;
	protected int messageNo;

	public void set(int messageNo, byte[] buffer) {
		this.messageNo = messageNo;
		this.buffer = buffer;
	}

	/**
	 * No stream required.
	 */
	public boolean isMessageStream() {
		return false;
	}
	
	public void readStream(DataInputStream dis) throws Exception {
	}

	public final int getMessageNo() {
		return messageNo;
	}

	public final byte[] getData() {
		return buffer;
	}
	
	public long getStreamLength() {
		return 0;
	}
	
	public InputStream getInputStream() {
		return null;
	}
}

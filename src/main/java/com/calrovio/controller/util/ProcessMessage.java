/*
 * Base handler for an incoming frame: set records the dispatcher before passing the number and
 * payload on, and process does nothing.
 */
package com.calrovio.controller.util;

public class ProcessMessage extends BaseProcessMessage
{
	protected ProcessDispatcher dispatcher;
	
	/**
	 * These codes are negative, so they never collide with message numbers 1 to 65535.
	 */
	public static final int PS_SERVERFAILED = -1;
	public static final int PS_UNKNOWNCLIENT = -2;
	public static final int PS_FAILED2WRITE = -3;
	public static final int PS_CLOSING = -4;
	public static final int PS_NO_SERVICE = -5;
	public static final int PS_INVALID_HEADER = -6;

	public void set(ProcessDispatcher dispatcher, int messageNo, byte[] buffer)
	{
		this.dispatcher = dispatcher;
		set(messageNo, buffer);
	}
	
	public void process() { }
}

/*
 * Takes on the peer's announced name and confirms it with type 03.
 */
package com.calrovio.controller.util;

public class ProcessMessage02 extends ProcessMessage
{
	@Override
	public void process()
	{
		dispatcher.setClientName(new String(buffer));
		dispatcher.sendClientResponse();
	}
}

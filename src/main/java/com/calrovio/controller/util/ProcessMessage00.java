/*
 * Answers an echo request of type 00 with a type 01 reply.
 */
package com.calrovio.controller.util;

public class ProcessMessage00 extends ProcessMessage
{
	@Override
	public void process()
	{
		dispatcher.sendEchoReply();
	}
}

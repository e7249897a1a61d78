/*
 * An echo reply lowers the outstanding echo count by one.
 */
package com.calrovio.controller.util;

public class ProcessMessage01 extends ProcessMessage
{
	@Override
	public void process()
	{
		dispatcher.echoResponse();
	}
}

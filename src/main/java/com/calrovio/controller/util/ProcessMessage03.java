/*
 * Validates the link when the returned name equals this side's name and otherwise invalidates it,
 * which ends waitForStarted.
 */
package com.calrovio.controller.util;

public class ProcessMessage03 extends ProcessMessage
{
	@Override
	public void process()
	{
		String c = new String(buffer);
		if (dispatcher.getClientName().equals(c))
		{
			dispatcher.validated();
		}
		else
		{
			dispatcher.invalidated();
		}		
	}
}

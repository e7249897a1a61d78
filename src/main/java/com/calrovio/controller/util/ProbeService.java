/*
 * Runs on the dispatcher's pool and sends an echo once a full period in milliseconds passes with
 * no traffic; a period of zero or less turns probing off.
 */
package com.calrovio.controller.util;

public class ProbeService implements Runnable
{
	private ProcessDispatcher dispatcher;
	private long waitFor;
	
	public ProbeService(ProcessDispatcher dispatcher, long waitFor)
	{
		this.dispatcher = dispatcher;
		this.waitFor = waitFor;
	}

	@Override
	public void run()
	{
		while(dispatcher.serviceable())
		{
			if (waitFor <= 0)
				break;
			try
			{
				long w = dispatcher.getEchoWaitFor(waitFor);
				// Traffic was seen within the period, so it waits one whole period before checking
				// again.
				if (w > 0)
					Thread.sleep(waitFor);
				else
				{
					dispatcher.sendEcho();
					dispatcher.validateConnectionState();
				}
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}	
}

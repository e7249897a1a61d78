/*
 * Connects to a peer over TCP and runs a ProcessDispatcher for the connection on a cached thread
 * pool that the dispatcher shares. connect blocks until the name handshake settles, and
 * isConnected and stopService then query and stop that dispatcher.
 */
package com.calrovio.controller.util;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProcessClient
{
	private String clientName;
	private String host;
	private int port;
	private int echoPeriod;
	private ProcessNotifier notifier;
	private ProcessDispatcher dispatcher;
	private ExecutorService pool;
	@SuppressWarnings("unused")
	private Socket socket;
	
	/**
	 * @param clientName
	 * @param host
	 * @param port
	 * @param notifier
	 * @param echoPeriod Echo period in (seconds)
	 */
	public ProcessClient(String clientName, String host, int port, ProcessNotifier notifier, int echoPeriod)
	{
		this.clientName = clientName;
		this.host = host;
		this.port = port;
		this.notifier = notifier;
		this.echoPeriod = echoPeriod;
		pool = Executors.newCachedThreadPool();
		dispatcher = null;
	}
	
	public boolean connect() 
	{
		try
		{
			socket = new Socket(host, port);

			// force no delay for out-going messages
			socket.setTcpNoDelay(true);	
			
			try
			{
				// If the traffic class setting is refused, the connection still goes ahead.
				socket.setTrafficClass(12);
			}
			catch(Exception e) { }
			
			dispatcher = new ProcessDispatcher(clientName, socket, notifier, echoPeriod, pool);
			pool.execute(dispatcher);
			
			// Returns once the peer confirms the name or the service stops; connect still reports
			// true after a failed handshake, and isConnected then reports false.
			dispatcher.waitForStarted();
			
			return true;
		}
		catch(Exception e) 
		{ 
			dispatcher = null;
			return false;
		}
	}

	public boolean isConnected() 
	{
		if ((dispatcher != null) && (dispatcher.serviceable()))
			return true;
		return false;
	}
	
	public void stopService()
	{
		if (dispatcher != null)
			dispatcher.stopService();
	}

}

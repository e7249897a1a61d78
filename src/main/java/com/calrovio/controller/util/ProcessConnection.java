/*
 * Gives each outgoing message a number and passes it to the dispatcher, as command 10 for a plain
 * message and 11 when a stream follows.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;

public class ProcessConnection
{
	private ProcessDispatcher dispatcher;
	private int messageNo = 0;
	
	public ProcessConnection(ProcessDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}
	
	public void setProcessNotifier(ProcessNotifier notifier)
	{
		dispatcher.setProcessNotifier(notifier);
	}
	
	public boolean isConnected()
	{
		if ((dispatcher != null) && (dispatcher.serviceable()))
			return true;
		return false;
	}
	
	public int send(BuildMessage msg)
	{
		return send(0, msg);
	}
	
	public int send(int mno, BuildMessage msg)
	{
		mno = getMessageNumber(mno);
		
		if (mno < 0)
			return mno;

		dispatcher.send(mno, 10, msg.getMessage());
		
		return mno;
	}
	
	public int send(BuildMessage msg, long length, DataInputStream dis)
	{
		return send(0, msg, length, dis);
	}
	
	public int send(int mno, BuildMessage msg, long length, DataInputStream dis)
	{
		mno = getMessageNumber(mno);
		
		if (mno < 0)
			return mno;

		dispatcher.send(mno, 11, msg.getMessage(), length, dis);
		
		return mno;
	}
	
	/**
	 * Synchronized so concurrent senders get distinct numbers. Returns -6 above 65535 and -5 when
	 * there is no serviceable dispatcher. A positive caller number is kept; otherwise the next
	 * number is given out, and 65535 is followed by 1.
	 */
	private synchronized int getMessageNumber(int mno)
	{
		if (mno > 65535)
			return ProcessMessage.PS_INVALID_HEADER;
		
		if ((dispatcher == null) || (!dispatcher.serviceable()))
			return ProcessMessage.PS_NO_SERVICE;
		
		if (mno > 0)
			return mno;
		
		if (messageNo >= 65535)
			messageNo = 0;
		mno = ++messageNo;
			
		return mno;
	}

	public ProcessDispatcher getDispatcher()
	{
		return dispatcher;
	}
}

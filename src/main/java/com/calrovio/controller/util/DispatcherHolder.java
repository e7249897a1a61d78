/*
 * Pairs a ProcessDispatcher with a deadline set the given number of seconds after construction;
 * isExpired turns true once the clock passes that deadline.
 */
package com.calrovio.controller.util;

public class DispatcherHolder {
	private ProcessDispatcher pd;
	private long expires;
	
	public DispatcherHolder(ProcessDispatcher pd, int seconds){
		this.pd = pd;
		expires = System.currentTimeMillis() + seconds * 1000;
	}
	
	public boolean isExpired(){
		if(System.currentTimeMillis() > expires)
			return true;
		return false;
	}
	
	public ProcessDispatcher getDispatcher(){
		return pd;
	}
}
//end of file

/*
 * Worker that runs queued messages one at a time in first-in, first-out order. add appends under
 * the list lock, and getProcess removes the head or returns null when the list is empty. run polls
 * every 100 ms while idle, until stopService is set.
 */
package com.calrovio.controller.util;

import java.util.Vector;

public class ProcessProcessor implements Runnable
{
	private volatile boolean		stopService;
	private Vector<ProcessMessage>	processList;
	
	public ProcessProcessor(){
		this.stopService = false;
		this.processList = new Vector<ProcessMessage>();
	}

	@Override
	public void run() {
		while(!stopService){
			try{
				ProcessMessage p = getProcess();
				if(p == null){
					Thread.sleep(100);
					continue;
				}
				p.process();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopService() {
		this.stopService = true;
	}
	
	public void add(ProcessMessage p){
		synchronized (processList) {
			processList.addElement(p);
		}
	}
	
	public ProcessMessage getProcess(){
		synchronized (processList) {
			ProcessMessage p = null;
			if(processList.size() > 0){
				p = processList.elementAt(0);
				processList.removeElementAt(0);
			}
			return p;
		}
	}
}

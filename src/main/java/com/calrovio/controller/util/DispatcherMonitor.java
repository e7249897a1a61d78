/*
 * Runs a polling loop that watches pending dispatchers added through add until each one either
 * expires or reports a client name. Named dispatchers move to the running list and are announced
 * to the notifier. Running dispatchers are dropped once they stop being serviceable. The loop ends
 * after stopService.
 */
package com.calrovio.controller.util;

import java.util.Vector;

public class DispatcherMonitor implements Runnable {
	private ProcessNotifier notifier;
	private Vector<ProcessDispatcher> running;
	private Vector<DispatcherHolder> list;
	private volatile boolean stopService;
	private int period;
	
	public DispatcherMonitor(ProcessNotifier notifier, int period){
		this.notifier = notifier;
		this.period = period;
		list = new Vector<DispatcherHolder>();
		running = new Vector<ProcessDispatcher>();
		stopService = false;
	}
	
	public void run(){
		while(!stopService){
			try{
				// At most one pending holder changes per pass, because each removal breaks out so
				// the shifted indexes are never skipped.
				for(int i=0; i<list.size(); i++){
					DispatcherHolder dh = list.elementAt(i); 
					if(dh.isExpired()){
						dh.getDispatcher().stopService();
						list.removeElementAt(i);
						break;
					}
					ProcessDispatcher pd = dh.getDispatcher();
					// A non-empty client name moves the dispatcher to the running list before the
					// notifier hears of it.
					if(pd.getClientName().length()>0){
						list.removeElementAt(i);
						running.addElement(pd);
						notifier.notify(pd.getClientName(), new ProcessConnection(pd));
						break;
					}
				}
				
				for(int i=0; i<running.size(); i++){
					ProcessDispatcher pd = running.elementAt(i);
					if(!pd.serviceable()){
						running.removeElementAt(i);
						break;
					}
				}
				
				// Exceptions are swallowed so the loop keeps polling.
				Thread.sleep(100);
			}catch(Exception ex){}
		}
	}
	
	public void add(ProcessDispatcher pd){
		synchronized(list){
			list.add(new DispatcherHolder(pd, period));
		}
	}
	
	public void stopService(){
		stopService = true;
	}
	
	public boolean serviceable(){
		return !stopService;
	}
	
	public ProcessNotifier getNotifier(){
		return notifier;
	}
}
//end of file

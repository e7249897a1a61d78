/*
 * Server thread that opens the service port, retrying up to ten times a second apart, and reports
 * failure through the notifier if no attempt succeeds. Each accepted socket is checked against the
 * allowed host list. It is then wrapped in a ProcessDispatcher, run on a shared cached thread pool
 * and registered with a DispatcherMonitor. The constructor starts the thread at once. Validation
 * is on by default and the list starts empty, so every client is refused until addClient adds its
 * host or validation is switched off.
 */
package com.calrovio.controller.util;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProcessServer extends Thread	{

	private int							servicePort;
	private int							echoPeriod;
	private ProcessNotifier	notifier;
	private volatile boolean									stopService;
	private Vector<String>											list;
	private boolean									validateConnection;
	/**
	 * Shared by all servers; ProcessMessage11 sizes its payload read chunks from it.
	 */
	private static int                             bufferSize = 512;
	public static String								PACKAGENAME	= "com.calrovio.controller.util";
	
	public ProcessServer(int servicePort, ProcessNotifier notifier, int echoPeriod){
		this.servicePort = servicePort;
		this.notifier = notifier;
		this.echoPeriod = echoPeriod;
		this.list = new Vector<String>();
		this.validateConnection = true;
		this.stopService = false;
		start();
	}
	
	public void validateConnection(boolean validate){
		this.validateConnection = validate;
	}
	
	public static void setBufferSize(int bs) {
        bufferSize = bs;
    }
	
	public static int getBufferSize() {
        return bufferSize;
    }
	
	public void run(){
		ServerSocket server = null;
		
		int counter = 10;
		
		while(counter-- > 0) {
		    try {
                server = new ServerSocket(servicePort);
                // accept wakes every second, so a stop request is seen.
                server.setSoTimeout(1000);
            }
            catch (Exception e) {
                server = null;
            }
		    if (server != null) break;
		    try {
		        sleep(1000);
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		// After ten failed binds, the run ends with a PS_SERVERFAILED notice naming the port.
		if(server == null){
			notifier.notify("***SERVER***", ProcessMessage.PS_SERVERFAILED, "Unable to open the port " + servicePort);
			return;
		}
		ExecutorService pool = Executors.newCachedThreadPool();
		
		DispatcherMonitor dm = new DispatcherMonitor(this.notifier, 5);
		pool.execute(dm);
		
		while(!stopService){
			try{
				// The one-second accept timeout throws, and the empty catch below ignores it, so
				// stopService is checked again at least once per second.
				Socket s = server.accept();
				if(!validateConnection(s.getInetAddress().getHostAddress())){
					notifier.notify("***SERVER***", ProcessMessage.PS_UNKNOWNCLIENT, "Connecting from " + s.getInetAddress().getHostAddress());
					s.close();
					continue;
				}
				ProcessDispatcher pd = new ProcessDispatcher("", s, this.notifier, echoPeriod, pool);
				pool.execute(pd);
				dm.add(pd);
			}catch (Exception e) {
			}
		}
		
		stopService = true;
		dm.stopService();
		try{
			server.close();
		}catch (Exception e) {
		}
	}
	
	public void stopService(){
		stopService = true;
	}
	
	public boolean serviceable(){
		return !stopService;
	}
	
	public void addClient(String host){
		// While validation is off, hosts are dropped, not stored, so turning validation on later
		// leaves them unlisted.
		if(!this.validateConnection)
			return;
		list.addElement(host);
	}
	
	public boolean validateConnection(String host){
		if(!this.validateConnection)
			return true;
		for(int i=0; i<list.size(); i++){
			String h = list.elementAt(i);
			if(h.equals(host))
				return true;
		}
		return false;
	}
	
	public ProcessNotifier getNotifier(){
		return this.notifier;
	}
}

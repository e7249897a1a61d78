/*
 * Copies bytes one way from one socket to another on its own thread. It stops on end of stream, a
 * socket error or a stop request, then closes both sockets. An optional UpDownNotifier is told up
 * with the bridge name once the streams are open, and down after copying ends.
 */
package com.calrovio.controller.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Logger;

public class StreamBridge implements Runnable
{
	private Socket	inSocket;
	private Socket	outSocket;
	private InputStream in = null;
	private OutputStream out = null;
	private String name;
	private Logger logger;
	
	private UpDownNotifier notifier;
	
	private volatile boolean stopService;
	private boolean closed;
	
	public StreamBridge(String name, Socket inSocket, Socket outSocket, Logger logger){
		this.name = name;
		this.inSocket = inSocket;
		this.outSocket = outSocket;
		this.logger = logger;
		this.stopService = false;
		this.closed = false;
	}
	
	public StreamBridge(String name, Socket inSocket, Socket outSocket, Logger logger, UpDownNotifier notifier){
		this(name, inSocket, outSocket, logger);
		this.notifier = notifier;
	}
	
	public void run() {
	    System.out.println("Bridge Stream Started");
		if(logger != null)
			this.logger.severe("MLD : " + "Stream bridge processing start " + this);
		try {
			// No-delay sends each small write at once, and linger 30 lets close wait up to 30
			// seconds for unsent data.
			this.outSocket.setTcpNoDelay(true);
			this.outSocket.setSoLinger(true, 30);
			
			in = this.inSocket.getInputStream();
			out = this.outSocket.getOutputStream();
			if(notifier != null)
				notifier.up(name);
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure skips the copy loop, but close and the down notice below still run.
			this.stopService = true;
		}
		int b = 0;
		byte[] buffer = new byte[512];
		// Errors that are not socket errors are printed and copying resumes; a SocketException
		// ends the bridge.
		while(!stopService && b != -1){
			try{
				// stopService is checked only between reads, so setStopService(true) takes effect
				// only after the current blocking read returns.
				while(!stopService && (b = in.read(buffer)) != -1){
					out.write(buffer, 0, b);
					out.flush();
				}
			}catch (SocketException se) {
				this.stopService = true;
				se.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		stopService = true;
		this.close();
		if(this.logger != null)
			this.logger.severe("MLD : " + "Stream bridge processing end " + this);
		if(notifier != null)
			notifier.down(name);
	}
	
	/**
	 * Get the stopService
	 * @return the stopService
	 */
	public boolean isStopService() {
		return this.stopService;
	}

	/**
	 * Set the stopService to stopService
	 * @param stopService the stopService to set
	 */
	public void setStopService(boolean stopService) {
		this.stopService = stopService;
	}

	/**
	 * The closed flag makes a second call, such as from finalize after run, do nothing; each close
	 * is tried even if an earlier one fails.
	 */
	private void close(){
		if(this.closed)
			return;
		this.closed = true;
		try{this.in.close();}catch (Exception e) { }
		try{this.out.close();}catch (Exception e) { }
		try{this.outSocket.close();}catch (Exception e) { }
		try{this.inSocket.close();}catch (Exception e) { }
		if(this.logger != null)
			logger.info(this + "closed");
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return Util.buildToStringForObject(this, new String[] {"name", "stopped"}, new String[] {this.name, String.valueOf(stopService)});
	}
	
	/**
	 * Closes the sockets if the bridge is collected without run having closed them.
	 */
	protected void finalize() throws Throwable {
		try{
			this.close();
		}catch (Exception e) {
		}finally{
			super.finalize();
		}
	}
}

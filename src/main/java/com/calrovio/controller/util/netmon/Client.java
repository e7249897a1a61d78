/*
 * Sends status notifications to a monitoring server over one TCP connection, opened on the first
 * send. Each notification is five text fields: a kind code, two names, a status number and a
 * message. The fields are joined with "|" and written as one frame behind a two-byte length
 * prefix.
 */
package com.calrovio.controller.util.netmon;

import java.io.BufferedOutputStream;
import java.net.Socket;

public class Client {
	private String host;
	private String server;
	private int port;
	private Socket socket;
	private BufferedOutputStream os;
	
	/**
	 * Kind code sent as the first field: 0 marks a server-status notification, 1 a service-status
	 * one.
	 */
	private static final int M_SERVER = 0;
	private static final int M_SERVICE = 1;
	
	public Client(String host, int port, String server) {
		this.host = host;
		this.port = port;
		this.server = server;
	}
	
	/**
	 * Called only from send, and only while no socket exists, so the first notification opens the
	 * connection. Disabling Nagle makes each small frame leave at once, and closing lingers up to
	 * 30 seconds for unsent data.
	 */
	private void connect() throws Exception {
		socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		socket.setSoLinger(true, 30);
		
		os = new BufferedOutputStream(socket.getOutputStream());
	}
	
	private void send(String[] message) throws Exception {
		if(socket==null) {
			connect();
		}
		
		// An empty array still opens the connection but writes nothing.
		if(message.length==0) return;

		String sep = "|";
		
		// For example {"0","db","db","2","ok"} becomes "0|db|db|2|ok".
		StringBuffer sb = new StringBuffer(message[0]);
		int i, length;
		
		for(i=1;i<message.length;i++) {
			sb.append(sep);
			sb.append(message[i]);
		}
		
		// The prefix counts encoded bytes in the platform default charset, not characters.
		byte[] bytes = sb.toString().getBytes();
		length = bytes.length;
		
		// two-byte big-endian length prefix followed by the payload
		os.write((byte)((length >> 8) & 0x00FF));
		os.write((byte)(length & 0x00FF));
		os.write(bytes);
		os.flush();
	}
	
	public void notifyServerStatus(int status, String message) throws Exception {
		// The server name fills both name fields.
		send( new String[]{String.valueOf(M_SERVER), server, server, String.valueOf(status), message});
	}
	
	public void notifyServerStatus(String server, int status, String message) throws Exception {
		send( new String[]{String.valueOf(M_SERVER), server, server, String.valueOf(status), message});
	}
	
	public void notifyServiceStatus(String remote, int status, String message) throws Exception {
		// The service form puts this client's server name second and the remote third.
		send( new String[]{String.valueOf(M_SERVICE), server, remote, String.valueOf(status), message});
	}

	public void notifyServiceStatus(String server, String remote, int status, String message) throws Exception {
		send( new String[]{String.valueOf(M_SERVICE), server, remote, String.valueOf(status), message});
	}

	@Override
	protected void finalize() throws Throwable {
		try { os.close(); } catch(Exception e) { }
		try { socket.close(); } catch(Exception e) { }
		super.finalize();
	}
}

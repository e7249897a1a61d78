/*
 * Console test notifier for the server side. It keeps the connection from the connection callback
 * and prints every message. For messages with a payload stream, it sends back a reply: each item
 * with ten times its index and "reply" appended.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;

public class TestServerNotifier implements ProcessNotifier {

	private ProcessConnection	connection;
	
	public void notify(String clientName, ProcessConnection connection) {
		System.err.println("Server connection notified");
		this.connection = connection;
	}

	public void notify(String prefix, int reason, String msg) {
		System.err.println(prefix + ":" + reason + " : " + msg);
	}

	public void notify(String client, int messageNo, MessageBuilder m) {
		System.err.println("Client  : " + client);
		System.err.println("Message#: " + messageNo + " received.");
		BuildMessage bm = new BuildMessage();
		for(int i=0; i<m.getItemCount(); i++){
			System.err.println("Item " + i + " " + m.getItem(i));
			bm.add(m.getItem(i) + "" + (i*10) + "reply");
		}
	}

	public void notify(String client, int messageNo, MessageBuilder m, DataInputStream dis) {
		System.err.println("Client  : " + client);
		System.err.println("Message#: " + messageNo + " received.");
		BuildMessage bm = new BuildMessage();
		for(int i=0; i<m.getItemCount(); i++){
			System.err.println("Item " + i + " " + m.getItem(i));
			bm.add(m.getItem(i) + "" + (i*10) + "reply");
		}
		// connection is set only by the connection callback, which must come first; items "a" and
		// "b" come back as "a0reply" and "b10reply".
		connection.send(messageNo, bm);
	}

}

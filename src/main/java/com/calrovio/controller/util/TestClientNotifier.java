/*
 * Console test notifier for the client side. On a new connection, it sends t.txt from the working
 * directory, if present, as a message carrying the file length and name, followed by the file's
 * bytes. The other callbacks print the sender, message number and items.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class TestClientNotifier implements ProcessNotifier {

	private ProcessConnection	connection;
	
	public void notify(String clientName, ProcessConnection connection) {
		this.connection = connection;
		try{
			BuildMessage b = new BuildMessage();
			String fn = "t.txt";
			File f = new File(fn);
			if(f.exists()){
				b.add(f.length());
				b.add(fn);
				DataInputStream dis = new DataInputStream(new FileInputStream(f));
				// The length lets the receiver know how many payload bytes follow the message; if
				// the file is missing, nothing is sent.
				connection.send(b, f.length(), dis);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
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
	}

}

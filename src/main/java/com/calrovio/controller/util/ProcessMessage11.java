/*
 * Handles a message that is followed by a raw payload. The payload length is read as a long from
 * item 0 of the message buffer. That many bytes are copied from the connection into a temporary
 * file, and process() hands the message plus a stream over that file to the notifier.
 */
package com.calrovio.controller.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;

public class ProcessMessage11 extends ProcessMessage {

	private DataInputStream fdis;
	
	@Override
	public boolean isMessageStream() {
		return true;
	}

	/**
	 * Copies one byte per call; readByte throws EOFException if the connection ends before all
	 * bytes arrive.
	 */
	public void readStreamCurrent(DataInputStream dis) throws Exception {
		MessageBuilder mb = new MessageBuilder(this.buffer);
		long ml = mb.getLong(0);
		File file = File.createTempFile("pm_", "is");
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream dos = new DataOutputStream(fos);
		try {
			while(ml > 0){
				dos.writeByte(dis.readByte());
				ml--;
			}
			dos.flush();
		} finally {
			fos.close();
		}
		
		this.fdis = new DataInputStream(new ProcessInputStream(file));
	}
	
	@Override
	public void readStream(DataInputStream dis) throws Exception {
		MessageBuilder mb = new MessageBuilder(this.buffer);
		
		long ml = mb.getLong(0);
		File file = File.createTempFile("pm_", "is");
		FileOutputStream fos = new FileOutputStream(file);
		DataOutputStream dos = new DataOutputStream(fos);
		byte[] temp = new byte[ProcessServer.getBufferSize()];
		int read = 0;
		try {
			while(ml > 0){
				// Each read asks for at most one buffer or the bytes still owed, so nothing past
				// the payload is taken from the connection; with a 512-byte buffer and 1300 bytes
				// owed, the reads are 512, 512 and 276.
				read = dis.read(temp, 0, (int) Math.min(temp.length, ml));
				if(read == -1)
					throw new EOFException();
				dos.write(temp, 0, read);
				ml -= read;
			}
			dos.flush();
		} finally {
			fos.close();
		}
		
		this.fdis = new DataInputStream(new ProcessInputStream(file));
	}
	
	/**
	 * fdis is set only by readStream or readStreamCurrent, so one of them must run before this, or
	 * the notifier gets null.
	 */
	@Override
	public void process() {
		this.dispatcher.getNotifier().notify(this.dispatcher.getClientName(), this.messageNo, new MessageBuilder(this.buffer), this.fdis);
	}

}

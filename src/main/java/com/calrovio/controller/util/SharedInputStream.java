/*
 * Lets several named readers consume one source stream independently. When a fork has no buffered
 * data, it pulls a chunk from the source through the synchronized read. That chunk is pushed to
 * every fork registered at that moment, so each fork sees, in order, the bytes read after it was
 * created. Unread chunks stay in memory per fork until that fork reads them.
 */
package com.calrovio.controller.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SharedInputStream
{
	private InputStream is;
	private Vector<ForkInputStream>	share;
	private boolean eof;
	
	public SharedInputStream(InputStream is){
		this.is = is;
		this.share = new Vector<ForkInputStream>();
		this.eof = false;
	}
	
	/**
	 * Copies the actual count into an exact-size array so that every fork gets the same chunk. End
	 * of stream or any exception sets eof for good, and every later call returns -1.
	 */
	private synchronized int read(int length){
		if(eof)
			return -1;
		byte[] buf = new byte[length];
		try {
			int r = this.is.read(buf, 0, length);
			if(r == -1){
				eof = true;
				return r;
			}
			byte[] x = new byte[r];
			System.arraycopy(buf, 0, x, 0, r);
			synchronized (share) {
				for(ForkInputStream fis : share)
					fis.push(x);
				return r;
			}
		} catch (Exception e) {
			eof = true;
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Returns the fork with this name, or creates and registers one; a new fork gets only chunks
	 * read after it is added.
	 */
	public InputStream get(String name){
		synchronized (share) {
			for(ForkInputStream fis: share){
				if(fis.getName().equals(name))
					return fis;
			}
		}
		ForkInputStream fis = new ForkInputStream(this, name);
		this.share.add(fis);
		return fis;
	}
	
	public class ForkInputStream extends InputStream {
		private SharedInputStream sis;
		private String name;
		private Vector<byte[]> data;
		private byte[] current;
		private int pos;
		private boolean feof;
		
		public ForkInputStream(SharedInputStream sis, String name){
			this.sis = sis;
			this.name = name;
			this.data = new Vector<byte[]>();
			this.current = null;
			this.pos = -1;
			this.feof = false;
		}
		
		public String getName(){
			return this.name;
		}
		
		public void push(byte[] b){
			this.data.add(b);
		}
		
		/**
		 * Counts only the rest of the current chunk, or else the first queued chunk, never bytes
		 * still in the source.
		 */
		public int available(){
			if(pos > -1)
				return current.length - pos;
			if(data.size() > 0)
				return data.get(0).length;
			return 0;
		}
		
		public int read() throws IOException {
			byte[] b = new byte[1];
			int r = read(b);
			if(r == -1)
				return r;
			return b[0] & 0xFF;
		}
		
		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}
		
		/**
		 * Loops until it has a chunk: first a partly read current chunk, then the next queued one,
		 * and otherwise it pulls from the source, which also pushes into this fork's queue. It
		 * returns at most the rest of the current chunk, so a 5-byte chunk read with len 3 yields
		 * 3 and then 2; pos -1 means no current chunk.
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			len = Math.min(len, b.length - off);
			while(true){
				if(feof)
					return -1;
				if(pos >= 0)
					break;
				if(data.size() > 0){
					this.current = data.remove(0);
					this.pos = 0;
					break;
				}
				int r = this.sis.read(len);
				// End is recorded only when the source is exhausted and nothing is queued, so
				// chunks pushed earlier are still delivered.
				if(data.size() <= 0 && r == -1)
					this.feof = true;
			}
			int min = Math.min(current.length - pos, len);
			System.arraycopy(current, pos, b, off, min);
			pos += min;
			if(pos >= current.length)
				pos = -1;
			return min;
		}
	}
	
	/**
	 * Demo: s1 drains the file, and s2 then replays the same bytes from its own queue.
	 */
	public void main(String[] args) throws Exception {
		FileInputStream fis = new FileInputStream("/home/devuser/development/s.out");
		SharedInputStream sis = new SharedInputStream(fis);
		
		InputStream s1 = sis.get("First");
		InputStream s2 = sis.get("Second");
		
		int r = 0;
		byte[] b = new byte[10];
		try {
			while((r = s1.read(b)) > 0)
				System.err.println("R1 : " + new String(b, 0, r) + "::");
		} catch (Exception e) {
			e.printStackTrace();
		}
		while((r = s2.read(b)) > 0)
			System.err.println("R2 : " + new String(b, 0, r));
	}
}

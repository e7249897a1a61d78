package com.calrovio.controller.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Keeps "counter:max" as text in a file that is reread on every call, so the value survives
 * restarts.
 */
public class Counter {
	private String file;
	
	public Counter(String file) {
		this.file = file;
	}
	
	public synchronized void reset(long counterValue, long maxValue) {
		write(counterValue, maxValue);
	}
	
	public synchronized long get(){
		return getValue(1);
	}
	
	public synchronized long getMax(){
		return getValue(2);
	}
	
	public synchronized long getNext(){
		return getValue(3);
	}
	
	/**
	 * Type 1 returns the counter, type 2 the max, and any other type advances and saves it. With
	 * max above 0 the counter wraps to 1 after max, e.g. max 3 goes 3 to 1. Zero or less means no
	 * limit.
	 */
	private long getValue(int type){
		String value = read();
		long counter = Long.parseLong(value.substring(0, value.indexOf(':')).trim());
		long max = Long.parseLong(value.substring(value.indexOf(':')+1).trim());
		
		switch(type){
		case 1: 
			return counter;
		case 2:
			return max;
		default:
			counter = counter + 1;
			if(max > 0){
				if(counter > max){ // reset counter
					counter = 1;
				}
			}
			write(counter, max);
			return counter;
		}
	}
	
	/**
	 * A missing, unreadable or empty file reads as "0:0", and a value without its max as max 0.
	 */
	private String read() {
		String value = "0:0";
		try{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			String str = "";
			while (in.available() > 0) {
				str += (char) in.readByte();
			}
			in.close();
			
			if(str.length() > 0)
				value = str;
			if(value.indexOf(':')==-1){ 
				value += ":0";
			}
		}catch(Exception ex){
		}
		return value;
	}
	
	/**
	 * A value that can't be saved is not handed out: the failure is thrown. The value is written
	 * beside the file and then moved over it, so a failed write leaves the saved value whole.
	 */
	private void write(long counterValue, long maxValue) {
		File saved = new File(file + ".tmp");
		try{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(saved));
			out.writeBytes(String.valueOf(counterValue)+":"+String.valueOf(maxValue));
			out.flush();
			out.close();
			Files.move(saved.toPath(), new File(file).toPath(), StandardCopyOption.ATOMIC_MOVE);
		}catch(Exception ex){
			saved.delete();
			throw new IllegalStateException("Unable to save the counter in " + file, ex);
		}
	}
}
//end of file

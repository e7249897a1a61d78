/*
 * Collects message items as strings and joins them into one text, with the CharSet.FS character
 * between neighbours and none after the last. For example, items "10" and "ab" join as 10, FS, ab,
 * and numbers are added as their decimal text.
 */
package com.calrovio.controller.util;

import java.util.Vector;

public class BuildMessage {
	private Vector<String> items;

	public BuildMessage() {
		items = new Vector<String>();
	}

	public void add(String item) {
		items.add(item);
	}
	
	/**
	 * The byte becomes a one-character string through the platform default charset.
	 */
	public void add(byte b) {
		byte t[] = new byte[1];
		t[0] = b;
		add(new String(t));
	}

	public void add(int n) {
		add(String.valueOf(n));
	}
	
	public void add(long n) {
		add(String.valueOf(n));
	}

	public void add(double n) {
		add(String.valueOf(n));
	}

	public void add(byte[] b) {
		add(new String(b));
	}

	public String getMessage() {
		String msg = "";
		for (int i = 0; i < items.size(); i++) {
			msg += items.elementAt(i);
			if (i + 1 < items.size())
				msg += (char) CharSet.FS;
		}
		return msg;
	}

	public int getItemCount() {
		return items.size();
	}
}

/*
 * Splits a byte message into string fields at a separator byte and reads them back by position; a
 * missing or unparsable field yields "", 0 or 0L instead of an exception.
 */
package com.calrovio.controller.util;

import java.util.Vector;

public class MessageBuilder
{
	private Vector<String> items;
	
	public MessageBuilder(String msg)
	{
		this(msg.getBytes());
	}
	
	public MessageBuilder(byte[] msg)
	{
		this(msg, CharSet.FS);
	}

	public MessageBuilder(byte[] msg, byte separator)
	{
		items = createItems(msg, separator);		
	}
	
	public static Vector<String> createItems(byte[] b)
	{
		return createItems(b, CharSet.FS);
	}
	
	/**
	 * Each byte up to the next separator is widened to a char. Consecutive separators give an
	 * empty item, a trailing separator adds none, and an empty array gives no items. Example:
	 * "a,,b," with ',' as separator gives "a", "", "b".
	 */
	public static Vector<String> createItems(byte[] b, byte separator)
	{
		Vector<String> result = new Vector<String>();
		int i = 0;
		String t = "";
		while(i < b.length)
		{
			while(i < b.length)
			{
				byte c = b[i++];
				if (c == separator)
					break;
				t += (char) c;
			}
			result.addElement(t);
			t = "";
		}
		return result;
	}
	
	public String getItem(int index)
	{
		try 
		{ 
			return items.elementAt(index);
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	public int getInt(int index)
	{
		try
		{
			return Integer.parseInt(getItem(index));
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public long getLong(int index)
	{
		try
		{
			return Long.parseLong(getItem(index));
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	public int getItemCount()
	{
		if (items == null)
			return 0;
		return items.size();
	}
	
	public void show()
	{
		int i = 0;
		for(String x: items)
			System.out.println(i++ + ": " + x);
	}
}

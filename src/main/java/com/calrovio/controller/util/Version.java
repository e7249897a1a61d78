/*
 * Reports a fixed version number, which main prints on the console.
 */
package com.calrovio.controller.util;

public class Version
{

	public int version(){
		return 25;
	}
	
	public static void main(String[] args)
	{
		System.out.println("Version : " + new Version().version());

	}

}

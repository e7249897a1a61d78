/*
 * Converts single character codes between ASCII and EBCDIC through one lookup table indexed by
 * ASCII code, and offers packed-BCD, binary and hex helpers. getEBCDIC indexes the table directly,
 * while getASCII searches it in reverse. isAlpha, isNumeric and isSpecial take an EBCDIC code, map
 * it back through getASCII, then test the ASCII result.
 */
package com.calrovio.controller.util;

public class CharSet {
	public static final byte STX=2;
	public static final byte ETX=3;
	public static final byte XON=23;
	public static final byte XOFF=25;
	public static final byte NULL=0;
	public static final byte FS=28;
	public static final byte FF=12;
	public static final byte ESC=27;
	public static final byte GS=29;
	public static final byte RS=30;
	public static final byte SO=14;
	public static final byte SI=15;
	public static final byte HT=9;
	public static final byte VT=11;
	public static final byte LF=10;
	public static final byte CR=13;
	public static final byte DC1=17;
	public static final byte DC2=18;

	public static final byte[] specialChars = {
		':', '#', '@', '\'', '=', '"', '<', '(', '+', '|', 
		'&', '!', '$', '*', ')', ';', '-', '/', ',', '%', 
		'_', '>', '?', ' ', '.', '\\', '[', ']', '{', '}', 
		'~', '^', '`'
	};

	// ASCII code (index) to EBCDIC code
	private static int [] table = {
			0,1,2,3, 55,45,46, 47,8,5, 21,11,12,13, 14,15,
			16,17,18,19, 60,61,50,38, 24,25,63,39, 28,29,30, 31,
			64,79, 127, 123,91,            108,80,         125,77, 93,92,78, 107, 96,75,97,		// space ~ /
			240,241,242,243,244,245,246,247,248,249,       122,94, 76, 126,110,111,			// 0~?
			124,193,194,195,196,197,198,199,200,201,      209,210,211,212,213,214,215,216,217, 	// @,A~I,J~R
			226,227,228,229,230,231,232,233,74,224,90,      95,109,121,                     	// S~Z,[ \ ] ^ _ `
			129,130,131,132,133,134,135,136,137,145,	146,147,148,149,150,151,      	// a~i,j~p
			152,153,162,163,164,165,166,167,168,169,        192,106,208,161,7			// q,r,s~z,{ | } ~ DEL
	};  	

	/**
	 * Linear search, where the first index holding the code is its ASCII value. A code not found
	 * comes back unchanged, and the is* tests rely on that to reject it.
	 */
	public static int getASCII(int ebcdic){
		for(int i=0; i<table.length; i++)
			if (table[i]==ebcdic)
				return i;
		return ebcdic;
	}


	/**
	 * Prints every table entry as two uppercase hex digits beside its ASCII index.
	 */
	public static void getResult(){
		int [] hex;
		for(int i=0; i<128; i++){
			hex = getHex( table[i],2);
			System.out.println("Index "+i+" "+(char)hex[0]+(char)hex[1]);
		}
	}

	/**
	 * ascii must be a table index, 0 to 127, or the array access throws.
	 */
	public static int getEBCDIC(int ascii){
		return table[ascii];
	}

	public static boolean isAlpha(int b) {
		// A code not in the table comes back unchanged, and no letter maps to itself.
		if(getASCII(b) == b) return false;
		b = getASCII(b);
		if((b >= 'a' && b <= 'z') || (b >= 'A'  && b <= 'Z')) {
			return true;
		}else {
			return false;
		}
	}

	public static boolean isNumeric(int b){
		if(getASCII(b) == b) return false;
		b = getASCII(b);
		if(b >= '0' && b <= '9')
			return true;
		else
			return false;
	}

	public static boolean isBCD(int b){
		// Both nibbles must be decimal digits, so 0x47 passes and 0x4A fails on its low nibble.
		if((b&0x0F) > 9)return false;
		b = (byte)(b>>4);
		if(b > 9)return false;
		return true;
	}

	public static boolean isSpecial(int b){
		if(getASCII(b) == b) return false;
		b = getASCII(b);
		for(int i=0; i<specialChars.length; i++)
			if(b == specialChars[i])
				return true;
		return false;
	}

	public static int getInt(int bcd){
		// Packed BCD to decimal: 0x47 gives 7 + 4*10 = 47.
		return (bcd&0x0F)+(bcd>>4)*10;
	}

	public static int getBCD(int decimal){
		// Above 99 the value is returned unchanged; otherwise 47 becomes (4<<4)+7 = 0x47.
		if(decimal > 99)
			return decimal;
		return ((decimal/10%10)<<4)+decimal%10;
	}

	public static String getBinaryString(int b){
		String result = "";
		// Walks the low eight bits from 0x80 down, so 5 gives 00000101 and higher bits are
		// ignored.
		for(int i=0x80; i>0; i>>=1)
			result += ((b&i)>0)? "1" : "0";
		return result;
	}

	public static int[] getHex(int number, int length){
		int [] hex = new int[length];
		// Fills ASCII digit codes from the right, adding 48 for 0-9 and 55 for 10-15; getHex(60,2)
		// gives {'3','C'}, and digits beyond length are dropped.
		for(int i=length; i>0; ){
			--i;
			hex[i] = number%16;
			if(hex[i]<10)
				hex[i] += 48;
			else
				hex[i] += 55;
			number /= 16;
		}
		return hex;
	}
}
//end of file

/*
 * Holds a stored document's identifier, nature code, MIME type, length and content stream. The
 * stream is handed back exactly as given, so whoever reads it consumes it.
 */
package com.calrovio.controller.util;

import java.io.InputStream;

public class Document {
	private String dId, mime;
	private int nature;
	private long length;
	private InputStream is;
	
	public Document(String dId, int nature, String mime, long length, InputStream is){
		this.dId = dId;
		this.nature = nature;
		this.mime = mime;
		this.length = length;
		this.is = is;
	}
	
	public String getDId(){
		return dId;
	}
	
	public String getMime(){
		return mime;
	}
	
	public int getNature(){
		return nature;
	}
	
	public long getLength(){
		return length;
	}
	
	public InputStream getInputStream(){
		return is;
	}
}
//end of file

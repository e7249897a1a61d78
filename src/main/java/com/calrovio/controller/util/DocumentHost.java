/*
 * Describes one document server by id, host and port, plus a shadow flag that marks a non-primary
 * server. getSubnet returns the host up to its last dot, and toString prints primary as the
 * opposite of shadow.
 */
package com.calrovio.controller.util;

public class DocumentHost {
	private int id, port;
	private String host;
	private boolean shadow; // i.e. backup
	
	public DocumentHost(int id, String host, int port){
		this(id,host,port, false);
	}
	
	public DocumentHost(int id, String host, int port, boolean shadow){
		this.id = id;
		this.host = host;
		this.port = port;
		this.shadow = shadow;
	}
	
	public int getId(){
		return id;
	}
	
	public String getHost(){
		return host;
	}
	
	public int getPort(){
		return port;
	}
	
	public boolean isShadow(){
		return shadow;
	}
	
	public String getSubnet(){
		return host.substring(0, host.lastIndexOf("."));
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append("[id=");
		sb.append(id);
		sb.append(", host=");
		sb.append(host);
		sb.append(", port=");
		sb.append(port);
		sb.append(", primary=");
		sb.append(!shadow);
		sb.append("]");
		return sb.toString();
	}
}
//end of file.

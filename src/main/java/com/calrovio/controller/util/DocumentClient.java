/*
 * Builds the list of document hosts for this client from the database and retrieves documents
 * through a Process. Servers for the client's network and route costs go into a NetworkMap, which
 * picks hosts. Any client-specific servers replace that pick. retrieve uses the Process from the
 * latest createProcess call, so one must have been created first. registerAccess records a fresh
 * reference and checks that the database echoes it back.
 */
package com.calrovio.controller.util;

import comet.Application;
import comet.SQL;

import hplus.DocumentHolder;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

public class DocumentClient extends AbstractDocumentClient {
	private Random random;
	private Process process;
	
	public DocumentClient(){
		this(false);
	}
	
	public DocumentClient(boolean primaryOnly){
		this(primaryOnly, null);
	}
	
	protected DocumentClient(boolean primaryOnly, DocumentHost [] hl){
		super(primaryOnly, hl);
		this.random = new SecureRandom();
	}
	
	protected DocumentHost [] getDocumentHost(){
		NetworkMap nmap = new NetworkMap();
		SQL sql = new SQL("EXEC DS_GetServerList '"+getClientNetworkAddress()+"'");
		boolean status = sql.execute();
		while(status && !sql.eoq()){
			// Column 4 equal to 1 marks a primary server. In primary-only mode the other rows are
			// skipped, and each host kept is stored with shadow set to not primary.
			boolean primary = Integer.parseInt(sql.getColumn(4).trim())==1;
			if(isPrimaryOnly() && !primary){
				sql.skip();
				continue;
			}
			
			int id = Integer.parseInt(sql.getColumn(1).trim());
			String host = sql.getColumn(2).trim();
			int port = Integer.parseInt(sql.getColumn(3).trim());
			sql.skip();
			nmap.add(new DocumentHost(id,host,port,!primary));
		}
		// Route costs between client and server networks let NetworkMap choose hosts for this
		// client's network.
		sql.setSQL("SELECT ClientNetwork,ServerNetwork,Cost FROM RouteTable");
		status = sql.execute();
		while(status && !sql.eoq()){
			nmap.add(new NetworkCost(sql.getColumn(1).trim(),sql.getColumn(2).trim(),Integer.parseInt(sql.getColumn(3).trim())));
			sql.skip();
		}

		DocumentHost [] hl = nmap.getDocumentHost(getClientNetworkAddress());
		Vector<DocumentHost> vlist = new Vector<DocumentHost>();
				
		// Now check specific servers
		sql.setSQL(
			" SELECT A.ServerId, B.ServerAddress, B.ServerPort, B.PrimaryServer "+
			" FROM DocumentServerSpecific A, DocumentServer B "+
			" WHERE A. Client = '" + getClientAddress() + "' "  +
			" AND A.ServerId = B.DocumentServer "	
		);
		// hostSequential becomes true only when at least one client-specific server row is read.
		hostSequential = false;
		// Fails, or succeeds with no specific rows: keep the network-based list.
		if(!sql.execute() || sql.eoq()){
			sql.close();
			return hl;
		}
		while(!sql.eoq()){
			int id = Integer.parseInt(sql.getColumn(1).trim());
			String hostIP = sql.getColumn(2).trim();
			int hostPort = Integer.parseInt(sql.getColumn(3).trim());
			boolean primaryServer = (Integer.parseInt(sql.getColumn(4).trim())==1);
			DocumentHost h = new DocumentHost(id,hostIP, hostPort, !primaryServer);
			vlist.add(h);
			hostSequential = true;
			sql.skip();
		}
	
		// The specific servers replace the network-based list entirely rather than being merged
		// into it.
		DocumentHost [] list = new DocumentHost[vlist.size()];
		vlist.toArray(list);
		sql.close();
		
		return list;
	}
	
	protected void connected(Process p){}

	protected Process createProcess(String userName, String host, int port){
		process = new Process(userName, host, port);
		return process;
	}
	
	public synchronized DocumentHolder retrieve(String dId) throws Exception {
		return retrieve(dId, 0);
	}
	
	public synchronized DocumentHolder retrieve(String dId, int timeout) throws Exception {
		return process.retrieve(dId, timeout);
	}
	
	private String getClientAddress(){
		return Application.getIPAddress();
	}
	
	/**
	 * The network address is the client address up to, but not including, its last dot.
	 */
	private String getClientNetworkAddress(){
		String clientAddress = getClientAddress();  
		return clientAddress.substring(0, clientAddress.lastIndexOf("."));
	}
	
	protected String getUserName(){
		SQL sql = new SQL();
		try{
			// Returns null if the query fails, and the SQL is closed on every path.
			if(!sql.execute("SELECT suser_name()"))
				return null;
			return sql.getColumn(1);
		}finally{ sql.close(); }
	}
	
	public class Process extends AbstractDocumentClient.Process {
		public Process(String userName, String host, int port){
			super(userName, host, port);
		}
		
		public DocumentHolder retrieve(String dId, int timeout) throws Exception {
			Document d = retrieveInternal(dId, timeout);
			// Repackages the retrieved Document's length, stream, nature and MIME type as a
			// DocumentHolder.
			return new DocumentHolder(d.getLength(), d.getInputStream(), d.getNature(), d.getMime());
		}
	}
	
	protected String registerAccess() throws Exception {
		String reference = null;
		SQL sql = new SQL();
		try{	
			// The reference is the current time in hex followed by a SecureRandom long in hex,
			// which Long.toHexString prints unsigned.
			reference = Long.toHexString(System.currentTimeMillis()) + Long.toHexString(random.nextLong());
			if(!sql.execute("EXEC DS_AccessReference '"+reference+"'") || sql.eoq())
				throw new Exception("Unable to register");
			// The procedure must return the same reference in its first column, or registration
			// fails.
			if(!sql.getColumn(1).trim().equals(reference))
				throw new Exception("Invalid reference");
		}finally{ sql.close(); }
		
		return reference;
	}
}
//end of file.

/*
 * Receives length-framed text messages from permitted hosts, giving each accepted connection its
 * own pooled thread. Each thread decodes frames and appends them to a shared vector. One scheduled
 * thread drains that vector every 500 ms and prints each entry. main reads the port, the permitted
 * addresses and a numbered list of services from a properties file, registers the services with
 * the dashboard, then blocks in listen. The dashboard keys HostService entries by remote name, and
 * each entry keeps a bounded history of messages.
 */
package com.calrovio.controller.util.netmon;

import com.calrovio.controller.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class Server {
	private int port;
	private ServerSocket ss;
	private boolean stopService;
	private Vector<String> holder;
	private Dashboard dashboard;
	private String[] hostPermit;
	private ScheduledExecutorService scheduler;

	public Server(int port, String[] hostPermit) {
		this.port = port;
		this.hostPermit = hostPermit;
		stopService = false;
		holder = new Vector<String>();
		
		dashboard = new Dashboard();
		
		// A single thread with a fixed delay, so drain runs never overlap. It starts at
		// construction, before listen is called.
		scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				processHolder();
            }
		}, 500, 500, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * stopService is checked only between accepts, so a call to stopService takes effect after the
	 * next connection arrives or accept fails.
	 */
	public void listen() throws IOException {
		ss = new ServerSocket(port);

		ExecutorService pool = Executors.newCachedThreadPool();
		
		Socket socket;
		
		while(!stopService) {
			try {
				socket = ss.accept();
				socket.setTcpNoDelay(true);
				socket.setSoLinger(true, 30);

				String address = socket.getInetAddress().getHostAddress();
				// Matching is exact on the textual address, which is why main trims each permit
				// entry.
				if(isAllowed(address)) {
					pool.execute(new MessageDispatcher(socket));
				} else {
					System.err.println( "Denied : " + address);
					socket.close();
				}
			} catch(Exception e) {
				// Any failure while accepting or setting up a socket ends the whole accept loop,
				// not just that connection.
				stopService = true;
				e.printStackTrace();
			}
		}
		
		pool.shutdown();
		try { close(); } catch(Exception e) { }
	}
	
	private boolean isAllowed(String address) {
		for(String permitted : hostPermit) {
			if(permitted.equals(address))
				return true;
		}
		return false;
	}
	
	/**
	 * Swaps in a fresh vector under the server's lock so senders keep adding while the old batch
	 * is read.
	 */
	private void processHolder() {
		// This size check runs without the lock and only skips empty rounds. A message added just
		// after it is picked up on the next run.
		if(holder.size()==0) return;
		
		Vector<String> copy;
		synchronized(this) {
			copy = holder;
			holder = new Vector<String>();
		}
		
		StringTokenizer st;
		for(String s : copy) {
			st = new StringTokenizer(s, "||");
			System.err.println(s);
		}
	}
	
	private void addHostService(String local, String remote, int historyCount) {
		HostService hs = new HostService(local, remote, historyCount);
		System.err.println( "Host : " + hs);
		dashboard.setHostService(hs);
	}
	
	/**
	 * The connection pool is shut down by listen itself, so this stops only the drain thread and
	 * the listening socket.
	 */
	private void close() throws Exception {
		scheduler.shutdown();
		ss.close();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try { close(); } catch(Exception e) { }
		super.finalize();
	}
	
	public void stopService() {
		stopService = true;
	}
	
	/**
	 * Locks the same monitor as the swap in processHolder, so each add lands either in the batch
	 * being taken or in the fresh vector. Bytes are decoded with the platform default charset.
	 */
	public void addMessage(byte[] data) {
		synchronized(this) {
			holder.add(new String(data));
		}
	}
	
	public static void main(String[] args) throws Exception {
		if(args.length!=1) {
			System.err.println("Usage : java com.calrovio.controller.util.netmon.Server <config file>");
			return;
		}
		
		Properties p = new Properties();
		FileInputStream config = new FileInputStream(args[0]);
		try {
			p.load(config);
		} finally {
			config.close();
		}
		
		// Port is required, since a missing value makes parseInt fail before anything starts.
		int port = Integer.parseInt( p.getProperty("Port"));
		String s;
		StringTokenizer st;
		int sc=0;
		s = p.getProperty("Permit");
		st = new StringTokenizer(s, ",");
		String[] permit = new String[st.countTokens()];
		while(st.hasMoreTokens()) {
			permit[sc++] = st.nextToken().trim();
		}
		
		Server server = new Server( port, permit);
		sc=0;
		// Reads Service0, Service1 and so on, stopping at the first missing index, so Service0
		// plus Service2 registers only Service0. Each value is "local,remote,historyCount".
		while( (s=p.getProperty("Service"+sc++))!=null) {
			st = new StringTokenizer( s, ",");
			server.addHostService(st.nextToken(), st.nextToken(), Integer.parseInt(st.nextToken()));
		}
		
		server.listen();
	}
	
	public class Dashboard {
		public Hashtable<String,HostService> service = new Hashtable<String,HostService>();

		public void setHostService(HostService hs) {
			// A later service with the same remote replaces the earlier one.
			service.put(hs.getRemote(), hs);
		}
	}
	
	public class HostService {
		private String local;
		private String remote;
		private int historyCount;
		private Vector<String> message;
		
		public HostService(String local, String remote) {
			this(local, remote, 1);
		}
		
		public HostService(String local, String remote, int historyCount) {
			this.local = local;
			this.remote = remote;
			this.historyCount = historyCount;
			
			message = new Vector<String>();
		}

		/**
		 * Keeps only the newest historyCount messages. With 3, setting a, b, c and then d leaves
		 * b, c, d.
		 */
		public void set(String msg) {
			synchronized(message) {
				if( message.size() == historyCount) {
					message.remove(0);
				}
				message.add(msg);
			}
		}
		
		/**
		 * Brackets each stored message, oldest first, as in "[b][c][d]".
		 */
		public String get() {
			StringBuffer sb = new StringBuffer();
			for(String s: message) {
				sb.append("[");
				sb.append(s);
				sb.append("]");
			}
			return sb.toString();
		}
		
		public String getRemote() { return remote; }
		public String getLocal() { return local; }
		
		public String toString() {
			return Util.buildToStringForObject(this, 
					new String[]{"local",	"remote",	"hc"},
					new String[]{getLocal(), getRemote(),	String.valueOf(historyCount)}
					);
		}
	}

	public class MessageDispatcher implements Runnable {
		private Socket socket;
		private InputStream is;
		private OutputStream os;
		/**
		 * Stays true only if the constructor never runs its assignment. A live dispatcher starts
		 * with false.
		 */
		private boolean stopService = true;
		
		public MessageDispatcher(Socket socket) {
			this.socket = socket;
			stopService = false;
		}
		
		public final void run() {
			// If either stream cannot be obtained, the read loop is skipped and close runs
			// straight away.
			try {
				is = socket.getInputStream();
				os = socket.getOutputStream();
			} catch(Exception e) {
				stopService = true;
			}

			int messageLength;
			int read;
			byte[] data;
			
			while(!stopService) {
				try {
					// Two reads form a big-endian 16-bit length matching Client's prefix, so bytes
					// 0x01 and 0x2C give 300. If the first read returns -1, the sum is at most
					// -256 + 255 and so negative.
					messageLength = is.read();
					messageLength <<= 8;
					messageLength += is.read();

					// end of stream: the peer has closed the connection
					if(messageLength < 0) {
						stopService = true;
						continue;
					}

					// A zero length gives an empty array and queues an empty message.
					data = new byte[messageLength];
					// A message may come in several pieces; only the end of the stream leaves it short.
					read = is.readNBytes(data, 0, data.length);
					
					if(read!=data.length)
						throw new Exception("Invalid data received");
					
					process(data);
				} catch(SocketException e) {
					// A socket error ends this connection without a stack trace.
					stopService = true;
				} catch(Exception e) {
					// The rest of the stream can't be framed once a message is lost.
					e.printStackTrace();
					stopService = true;
				}
			}
			
			close();
		}
		
		private void process(byte[] data) {
			// Hands the bytes to the enclosing Server's shared queue.
			addMessage(data);
		}
		
		public final void close() {
			stopService = true;
			// Each close has its own try, so a null or failing stream does not skip closing the
			// socket.
			try { is.close(); } catch(Exception e) {}
			try { os.close(); } catch(Exception e) {}
			try { socket.close(); } catch(Exception e) {}
		}
		
		@Override
		protected void finalize() throws Throwable {
			try { close(); } catch(Exception e) { }
			super.finalize();
		}
	} 
}

/*
 * Client side of a framed socket protocol that stores, retrieves, marks and checks documents on
 * one host from a static host list. The constructor resolves the host list and connects through
 * initialize and connect. It then starts a timer that disconnects an idle session. Subclasses
 * supply the user name, the hosts, the access references and the Process to use. Each request in
 * Process sends a DataMessage under a fresh message number, polls until the reader thread fills
 * the shared received field, and checks that the reply carries the same number. Replies are parsed
 * by type into Data03, Data10 or Data11, and Data11 exposes a streamed document body.
 */
package com.calrovio.controller.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AbstractDocumentClient {
	private String userName;
	protected boolean hostSequential;
	private boolean primaryOnly;
	private boolean connected;
	/**
	 * Index into hostList of the host last tried by connect. It starts at -1, so the first
	 * increment in sequential mode lands on 0.
	 */
	private int serverIndex;
	/**
	 * Shared by every instance in the JVM. The first constructor that finds it null sets it from
	 * the passed array or from getDocumentHost, and later instances reuse it even if they pass
	 * other hosts.
	 */
	private static DocumentHost[] hostList;
	private Process process;
	/**
	 * Idle limit used by timeoutChecker, where 0 disables the check; the value is also sent to the
	 * server in the handshake.
	 */
	private int sessionTimeoutSecs = 3600;
	private Timer t;
	/**
	 * Static, so the five-minute finalization and gc task is scheduled only by the first instance
	 * that finds it null.
	 */
	private static ScheduledFuture gc;
	
	public static boolean debug = false;
	
	private final int ELAPSE_TIME_FOR_TIMEOUT_THREAD = 30 * 1000; //30 seconds
	
	public AbstractDocumentClient() {
		this(false);
	}
	
	public AbstractDocumentClient(boolean primaryOnly) {
		this(primaryOnly, null);
	}
	
	/**
	 * Order matters: the user name and host list must be set before initialize, because connect
	 * reads both. The timers start only after the connection attempts, and each attempt may block
	 * for up to the five-minute handshake wait.
	 */
	protected AbstractDocumentClient(boolean primaryOnly, DocumentHost[] documentHosts) {
		this.primaryOnly = primaryOnly;
		userName = getUserName();
		
		serverIndex = -1;
		hostSequential = false;
		connected = false;

		if (documentHosts != null && hostList == null)
			hostList = documentHosts;
		if (hostList == null)
			hostList = getDocumentHost();

		// Connection failures are logged, not thrown, so a constructed client may have no ready
		// connection. process then holds the last Process created, or stays null if the host list
		// was empty.
		initialize();
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
		
		if (gc == null)
			gc = scheduler.scheduleWithFixedDelay(new Runnable() {
				public void run() {
					System.runFinalization();
					System.gc();
				}
			}, 5, 5, TimeUnit.MINUTES);
		
		t = new Timer();
		// This task fires every 30 seconds from construction. Once the reader has stopped, the
		// timer is cancelled, but the check still runs this time.
		t.schedule(new TimerTask() {
			public void run() {
				if (process.stopService)
					t.cancel();
				timeoutChecker();
			}
		}, ELAPSE_TIME_FOR_TIMEOUT_THREAD, ELAPSE_TIME_FOR_TIMEOUT_THREAD);
	}
	
	protected abstract String getUserName();
	
	/**
	 * Measures idle time from the later of the last read and the last write by the process.
	 * Example: with a 3600 s limit and last traffic 3700 s ago, elapsed is 3700, so the client
	 * disconnects and cancels the timer.
	 */
	private void timeoutChecker() {
		if (sessionTimeoutSecs == 0)
			return;
		
		// Process not ready? Ignore check.
		if (process == null)
			return;
		
		long c = System.currentTimeMillis();
		int elapsed = (int) (c - Math.max(process.lastIn, process.lastOut)) / 1000; 
		if (elapsed > sessionTimeoutSecs) {
			disconnect();
			t.cancel();
		}
	}
	
	/**
	 * Set associated session timeout (in seconds)
	 * @param secs Session timeout (set to 0 for no timeout)
	 * @return Session timeout (in seconds)
	 */
	public int setSessionTimeoutSecs(int secs) {
		// A negative value is ignored and the current timeout is returned unchanged; a valid value
		// is also sent to the server through informTimeout.
		if (secs >= 0) {
			sessionTimeoutSecs = secs;
			informTimeout(secs);
		}
		return sessionTimeoutSecs;
	}
	
	/**
	 * Get session timeout (in seconds)
	 * @return Session timeout (in seconds)
	 */
	public int getSessionTimeoutSecs() {
		return sessionTimeoutSecs;
	}
	
	protected abstract DocumentHost[] getDocumentHost();

	protected boolean isPrimaryOnly() {
		return primaryOnly;
	}

	/**
	 * Makes up to 3 attempts on hosts picked by the clock, then one pass over every host in order
	 * starting at index 0. The first connect that does not throw sets connected and returns. Each
	 * failed attempt is followed by a 100 ms sleep.
	 */
	private void initialize() {
		connected = false;

		if (hostList == null || hostList.length == 0) {
			System.err.println("Empty document server(s) list!");
			return;
		}

		connected = false;
		int trial = 3;
		int times = 2;

		while (times-- > 0) {
			while (trial-- > 0 && !connected)
				try {
					connect();
					connected = true;
					return;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(100);
					} catch (Exception e2) {
					}
				}

			// Not connected. Set sequential reconnection for 2nd try.
			trial = hostList.length;
			serverIndex = -1;
			hostSequential = true;
		}
	}
	
	/**
	 * In sequential mode the index steps by one and wraps through the modulo; otherwise the clock
	 * picks it, so 1,000,001 ms with 4 hosts gives index 1.
	 */
	private void connect() throws Exception {
		if (hostSequential)
			serverIndex++;
		else
			// Pick a server based on the current time
			serverIndex = (int) (System.currentTimeMillis() % hostList.length);
		serverIndex %= hostList.length;
		DocumentHost h = hostList[serverIndex];
		// process is assigned before the handshake runs, so a failed attempt still leaves that
		// Process in the field.
		process = createProcess(userName, h.getHost(), h.getPort());
		process.connect();
		connected(process);
	}

	protected abstract Process createProcess(String userName, String host,
			int port);

	/**
	 * Hook for subclasses, called only after process.connect has returned without throwing.
	 */
	protected void connected(Process proc) {
	}

	/**
	 * Cancels the idle timer and sends a disconnect message to the server; the socket is closed
	 * later by the reader thread's close.
	 */
	public void disconnect() {
		t.cancel();
		process.disconnect();
	}
	
	public void informTimeout(int secs) {
		process.informTimeout(secs);
	}

	/**
	 * A timeout of 0 makes waitforResponse fall back to the Process default of five minutes.
	 */
	public int checkDocument(String dId) throws Exception {
		return checkDocument(dId, 0);
	}

	public int checkDocument(String dId, int timeout) throws Exception {
		return process.checkDocument(dId, timeout);
	}

	/**
	 * Delete and undelete send the same mark operation, with the flag sent as 1 or 0. A failed
	 * reply makes checkSequence throw, so a returned value always reports success.
	 */
	public boolean delete(String dId) throws Exception {
		return process.mark(dId, true, 0);
	}

	public boolean delete(String dId, int timeout) throws Exception {
		return process.mark(dId, true, timeout);
	}

	public boolean undelete(String dId) throws Exception {
		return process.mark(dId, false, 0);
	}

	public boolean undelete(String dId, int timeout) throws Exception {
		return process.mark(dId, false, timeout);
	}

	/**
	 * An unspecified nature is sent as -1 and an unspecified mime type as an empty string. These
	 * methods lock the client, and the Process methods they call also lock the Process.
	 */
	public synchronized String store(long length, InputStream is, String mime)
			throws Exception {
		return store(length, is, -1, mime, 0);
	}

	public synchronized String store(long length, InputStream is, String mime,
			int timeout) throws Exception {
		return store(length, is, -1, mime, timeout);
	}

	public synchronized String store(long length, InputStream is, int nature)
			throws Exception {
		return store(length, is, nature, "", 0);
	}

	public synchronized String store(long length, InputStream is, int nature,
			int timeout) throws Exception {
		return store(length, is, nature, "", timeout);
	}

	public synchronized String store(long length, InputStream is, int nature,
			String mime, int timeout) throws Exception {
		return process.store(length, is, nature, mime, timeout);
	}

	/**
	 * The last two ints here are the chunk size and the per-chunk delay, not mime and timeout; the
	 * reply timeout is fixed at 0.
	 */
	public synchronized String store(long length, InputStream is, int nature,
			int buffSize, int delay) throws Exception {
		return store(length, is, nature, "", 0, buffSize, delay);
	}

	public synchronized String store(long length, InputStream is, int nature,
			String mime, int timeout, int buffSize, int delay) throws Exception {
		return process.store(length, is, nature, mime, timeout, buffSize, delay);
	}

	/**
	 * Owns the socket and runs as the reader thread. run sends the handshake and then reads frames
	 * until an error or end of stream, storing each parsed reply in received, which the request
	 * methods poll.
	 */
	public class Process extends Thread {
		private BufferedInputStream bis;
		private BufferedOutputStream bos;
		private Socket socket;
		/**
		 * Volatile because the reader thread writes these fields while caller threads poll them in
		 * connect and waitforResponse.
		 */
		private volatile boolean ready, stopService;
		private String userName, clientName, host;
		private int port;
		/**
		 * Times of the last read and the last write, in ms, used by the outer timeoutChecker.
		 */
		private long lastIn, lastOut;
		/**
		 * Last message number sent; it wraps to stay within 0 to 64999.
		 */
		private int headerOut;
		/**
		 * Reply slot shared with request threads. It is cleared when a new message number is taken
		 * and when each frame starts, and it is set only after the frame has been processed.
		 */
		protected Data received;

		public static final int OP_PUT = 100;
		public static final int OP_GET = 101;
		public static final int OP_MARK = 102;
		public static final int OP_CHECK = 103;
		public static final int OP_DISCONNECT = 104;
		public static final int OP_TIMEOUT = 105;

		public static final int RS_SUCCESS = 200;
		public static final int RS_FAILURE = 201;

		/**
		 * Default wait in ms, used for a reply when the caller passes 0 and for the handshake in
		 * connect.
		 */
		private static final int TIMEOUT = 5 * 60 * 1000;

		public Process(String userName, String host, int port) {
			this.userName = userName;
			this.host = host;
			this.port = port;
			// Handshake name: the user name, a dash, the clock in hex, then the decimal hash of
			// the user name.
			clientName = userName + "-"
					+ Long.toHexString(System.currentTimeMillis())
					+ userName.hashCode();
			ready = false;
			headerOut = 0;
		}
		
		public void informTimeout(int secs) {
			TimeoutMessage tm = new TimeoutMessage(secs);
			tm.send(this);
		}

		private void check() throws Exception {
			if (!ready)
				throw new Exception("Client is not ready yet.");
		}

		/**
		 * Verifies the reply to the request just sent: it must exist, carry 200 in item 0 and have
		 * the request's message number. A late reply to an earlier request fails the last test.
		 */
		private void checkSequence(int header) throws Exception {
			if (received == null)
				throw new Exception("No data received.");
			if (!received.isSuccess())
				throw new Exception("Failed to receive the result.");
			if (received.getHeader() != header)
				throw new Exception("Data out of sync.");
		}

		/**
		 * Variant for replies whose success is judged by the request message itself, as in
		 * retrieve, where the status sits in item 1.
		 */
		private void checkSequence(int header, boolean success, Data r)
				throws Exception {
			if (r == null)
				throw new Exception("No data received.");
			if (!success)
				throw new Exception("Failed to receive the result.");
			if (r.getHeader() != header)
				throw new Exception("Data out of sync.");
		}

		public void disconnect() {
			DisconnectMessage dm = new DisconnectMessage();
			dm.send(this);
		}

		/**
		 * Every request follows the same order: readiness check, fresh access reference, send
		 * (which clears received), wait, number check, then the result read from received.
		 * Synchronized so that only one request per Process waits on the single reply slot at a
		 * time.
		 */
		public synchronized int checkDocument(String dId, int timeout)
				throws Exception {
			check();
			String reference = registerAccess();
			CheckMessage cm = new CheckMessage(reference, userName, dId);
			cm.send(this);
			waitforResponse(timeout);
			checkSequence(cm.getHeader());
			return cm.check(received);
		}

		public synchronized boolean mark(String dId, boolean delete, int timeout)
				throws Exception {
			check();
			String reference = registerAccess();
			MarkMessage mm = new MarkMessage(reference, userName, dId, delete);
			mm.send(this);
			waitforResponse(timeout);
			checkSequence(mm.getHeader());
			return received.isSuccess();
		}

		public String store(long length, InputStream is, int nature,
				String mime, int timeout) throws Exception {
			return store(length, is, nature, mime, timeout, null);
		}
		
		public String store(long length, InputStream is, int nature,
				String mime, int timeout, int buffSize, int delay) throws Exception {
			return store(length, is, nature, mime, timeout, null, buffSize, delay);
		}
		
		/**
		 * The body of length bytes is streamed from is inside the same frame, right after the
		 * header items. When dId is not null, it is added as an extra item.
		 */
		public synchronized String store(long length, InputStream is, int nature,
				String mime, int timeout, String dId) throws Exception {
			check();
			String reference = registerAccess();
			StoreMessage sm = new StoreMessage(reference, userName, length, is,
					nature, mime, dId);
			sm.send(this);
			waitforResponse(timeout);
			checkSequence(sm.getHeader());
			return sm.getDocumentId(received);
		}

		public synchronized String store(long length, InputStream is, int nature,
				String mime, int timeout, String dId, int buffSize, int delay)
				throws Exception {
			check();
			String reference = registerAccess();
			StoreMessage sm = new StoreMessage(reference, userName, length, is,
					nature, mime, dId);
			sm.send(this, buffSize, delay);
			waitforResponse(timeout);
			checkSequence(sm.getHeader());
			return sm.getDocumentId(received);
		}

		public synchronized Document retrieveInternal(String dId, int timeout)
				throws Exception {
			return retrieveMessage(dId, timeout).getDocument(received);
		}

		private RetrieveMessage retrieveMessage(String dId, int timeout)
				throws Exception {
			check();
			long current = System.currentTimeMillis();
			String reference = registerAccess();
			RetrieveMessage rm = new RetrieveMessage(reference, userName, dId);
			rm.send(this);
			waitforResponse(timeout);
			checkSequence(rm.getHeader(), rm.isSuccess(received), received);
			if (debug)
				System.err.println("Time taken "
						+ (System.currentTimeMillis() - current) + "ms");
			return rm;
		}

		private void waitforResponse(int timeout) throws Exception {
			int lt = timeout;
			if (lt == 0)
				lt = TIMEOUT;
			// Polls every 50 ms until the reader stops. For example, 120 gives 120, 70, 20, -30, and
			// then "Timeout" is thrown if no reply has arrived.
			while (lt > 0 && !stopService)
				try {
					if (received == null) {
						Thread.sleep(50);
						lt -= 50;
					} else
						break;
				} catch (Exception e) {
				}
			// Success needs a reply while lt is still positive; otherwise the message tells
			// whether the reader stopped or the time ran out.
			if (lt > 0 && received != null)
				return;

			throw new Exception(stopService ? "Connection closed" : "Timeout");
		}

		public boolean isReady() {
			return ready;
		}

		/**
		 * Starts the reader thread, which opens the streams and sends the handshake. The socket is
		 * closed here only if no handshake reply arrived.
		 */
		public void connect() throws Exception {
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			try {
				// 0x04 and 0x08 are the IP type-of-service bits for reliability and throughput; a
				// failure to set them is ignored.
				socket.setTrafficClass(0x04 | 0x08);
			} catch (Exception e) {
			}
			start();
			// Blocks until the handshake reply (Data03) marks this process ready, the reader stops
			// or TIMEOUT passes.
			long until = System.currentTimeMillis() + TIMEOUT;
			while (!isReady() && !stopService && System.currentTimeMillis() < until)
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			if (!isReady()) {
				socket.close();
				throw new Exception("No handshake reply");
			}
		}

		/**
		 * Clearing received before the request goes out keeps a stale reply from satisfying the
		 * next wait. Numbers run 1, 2, up to 64999, and then 65000 % 65000 gives 0, so each fits
		 * the two-byte field of a frame.
		 */
		private synchronized int getNextHeaderOut() {
			received = null;
			headerOut++;
			return headerOut %= 65000; // Short
		}
		
		private void markIn() {
			lastIn = System.currentTimeMillis(); 
		}
		
		private void markOut() {
			lastOut = System.currentTimeMillis(); 
		}

		/**
		 * Each incoming frame holds a two-byte big-endian length that counts the message number,
		 * the type and the body. Then come the two-byte message number, two ASCII digits for the
		 * type, and length minus 4 bytes of body.
		 */
		public void run() {
			ready = false;

			try {
				bis = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(socket.getOutputStream());
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				socket.setSoLinger(true, 300);
				stopService = false;
			} catch (Exception e) {
			}

			if (!stopService) {
				// The handshake carries the client name and the outer session timeout; its type 3
				// reply sets ready through Data03.
				HandshakeMessage hs = new HandshakeMessage(clientName, getSessionTimeoutSecs());
				hs.send(this);
			}
			
			while (!stopService)
				try {
					// A -1 on the first byte means the server closed the stream. Any exception,
					// including an unknown or non-numeric type, ends the loop and leads to close.
					int length = bis.read();
					if (length == -1)
						throw new Exception("End of Stream");
					length <<= 8;
					length += bis.read();

					int mno = bis.read();
					mno <<= 8;
					mno += bis.read();

					String mt = String.valueOf((char) bis.read())
							+ String.valueOf((char) bis.read());
					length -= 4;
					markIn();
					byte[] buffer = new byte[length];
					new DataInputStream(bis).readFully(buffer);

					Data data = null;
					// Cleared before parsing so pollers never see a half-built reply; the field is
					// set again only after process() has run.
					received = null;
					lastIn = System.currentTimeMillis();

					// Type 3 sets ready, type 10 carries only items, and type 11 is followed by a
					// streamed document body.
					switch (Integer.parseInt(mt)) {
					case 3:
						data = new Data03();
						break;
					case 10:
						data = new Data10();
						break;
					case 11:
						data = new Data11();
						break;
					default:
						throw new Exception("Unknown message type");
					}

					data.set(this, mno, buffer);
					// For a streaming reply, the body after the frame is consumed here on the
					// reader thread before the next frame header is read.
					if (data instanceof DataStream) {
						DataStream ds = (DataStream) data;
						ds.set(bis);
					}
					data.process();
					received = data;
					markIn();
				} catch (Exception e) {
					stopService = true;
				}
			close();
		}

		@Override
		protected void finalize() throws Throwable {
			close();
			super.finalize();
		}

		/**
		 * Runs when the reader loop ends. It marks the service stopped, calls the outer
		 * disconnect, then closes the socket and both streams, ignoring a failure from each.
		 */
		private void close() {
			stopService = true;
			AbstractDocumentClient.this.disconnect();
			try {
				socket.close();
			} catch (Exception e) {
			}
			;
			try {
				bis.close();
			} catch (Exception e) {
			}
			;
			try {
				bos.close();
			} catch (Exception e) {
			}
			;
		}

		/**
		 * Loads a class by name, creates it through Class.newInstance and returns it as Data.
		 */
		protected Data getClass(String className) throws Exception {
			Data m;
			m = (Data) Class.forName(className).newInstance();
			if (!(m instanceof Data))
				throw new Exception("Invalid function definition class : "
						+ className);
			return m;
		}

		public String getHostAddress() {
			return socket.getInetAddress().getHostAddress();
		}
		
		public String getClientName() {
			return userName;
		}

		public void send(int mno, byte[] b) {
			send2Client(mno, b, 0, null);
		}

		public void send(int mno, byte[] b, long length, InputStream is) {
			send2Client(mno, b, length, is);
		}
		
		public void send(int mno, byte[] b, long length, InputStream is, int buffSize, int delay) {
			send2Client(mno, b, length, is, buffSize, delay);
		}

		/**
		 * Writes one frame: a two-byte length covering the message number plus b, the two-byte
		 * number, b itself, then length bytes from is in 4096-byte chunks with a flush after each.
		 * The declared length leaves out the streamed body. Example: a 30-byte b is sent with
		 * length 32, as 0x00 0x20. Synchronized so that frames from different threads do not
		 * interleave.
		 */
		private synchronized void send2Client(int mno, byte[] b, long length,
				InputStream is) {
			try {
				markOut();
				int ml = b.length + 2;
				bos.write(ml >> 8 & 0xff);
				bos.write(ml & 0xff);

				bos.write(mno >> 8 & 0xff);
				bos.write(mno & 0xff);
				bos.write(b);
				byte temp[] = new byte[4096];
				int read = 0, len;
				while (length > 0) {
					len = Math.min(temp.length, (int) length);
					read = is.read(temp, 0, len);
					if (read == -1)
						throw new EOFException();
					bos.write(temp, 0, read);
					bos.flush();
					length -= read;
				}
				bos.flush();
				markOut();
			} catch (Exception e) {
				// A failed send stops the reader loop and closes the socket, so no partial frame
				// stays on the connection.
				stopService = true;
				try {
					socket.close();
				} catch (Exception e2) {
				}
			}
		}
		
		/**
		 * Same framing, but it copies in buffSize-byte chunks and sleeps delay ms after each chunk
		 * to pace the upload.
		 */
		private synchronized void send2Client(int mno, byte[] b, long length,
				InputStream is, int buffSize, int delay) {
			try {
				markOut();
				int ml = b.length + 2;
				bos.write(ml >> 8 & 0xff);
				bos.write(ml & 0xff);

				bos.write(mno >> 8 & 0xff);
				bos.write(mno & 0xff);
				bos.write(b);
				byte temp[] = new byte[buffSize];
				int read = 0, len;
				while (length > 0) {
					len = Math.min(temp.length, (int) length);
					read = is.read(temp, 0, len);
					if (read == -1)
						throw new EOFException();
					bos.write(temp, 0, read);
					bos.flush();
					length -= read;
					
					if (delay > 0)
						Thread.sleep(delay);
				}
				bos.flush();
				markOut();
			} catch (Exception e) {
				stopService = true;
				try {
					socket.close();
				} catch (Exception e2) {
				}
			}
		}

		/**
		 * Called by Data03 on the reader thread once the handshake reply is processed.
		 */
		public void setReady(boolean b) {
			ready = b;
		}
	}

	/**
	 * Parsed reply: set stores the owning Process and the frame's message number as header, and
	 * wraps the body in a MessageBuilder for item access.
	 */
	public abstract class Data {
		protected int header;
		protected MessageBuilder mb;
		protected Process process;
		public static final int RS_SUCCESS = 200;
		public static final int RS_FAILURE = 201;

		public void set(Process owner, int header, byte[] buffer) {
			this.process = owner;
			this.header = header;
			mb = new MessageBuilder(buffer);
		}

		public final int getHeader() {
			return header;
		}

		public abstract void process();

		/**
		 * Success means item 0 equals 200. If item 0 cannot be read, only a Data03 reply counts as
		 * success.
		 */
		public boolean isSuccess() {
			try {
				if (mb.getInt(0) == RS_SUCCESS)
					return true;
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				if (this instanceof Data03)
					return true;
				return false;
			}
		}

		public MessageBuilder get() {
			return mb;
		}
	}

	public class Data03 extends Data {
		@Override
		public void process() {
			process.setReady(true);
		}
	}

	public class Data10 extends Data {
		@Override
		public void process() {
		}
	}

	/**
	 * Type 11 reply whose document body follows the frame on the socket.
	 */
	public class Data11 extends Data implements DataStream {
		private InputStream dis;
		private File file;

		@Override
		public void process() {
		}

		/**
		 * Item 0 gives the body length. The stream is wrapped in a SharedInputStream, and two
		 * streams are taken from it by name: the client stream is kept for getInputStream, and the
		 * discard stream is read here until length bytes have passed or it ends.
		 */
		private void setShare(InputStream is) throws Exception {
			SharedInputStream sis = new SharedInputStream(is);
			long length = mb.getLong(0);
			dis = sis.get("client");
			InputStream discard = sis.get("discard");

			byte temp[] = new byte[4096];
			int len;
			int read;
			while (length > 0) {
				len = Math.min(temp.length, (int) length);
				read = discard.read(temp, 0, len);
				if (read == -1)
					break;
				length -= read;
			}
		}

		public void set(InputStream is) throws Exception {
			setShare(is);
		}

		public InputStream getInputStream() {
			return dis;
		}

		@Override
		protected void finalize() throws Throwable {
			if (file != null)
				file.delete();

			if (dis != null)
				dis.close();
			super.finalize();
		}
	}

	public interface DataStream {
		public void set(InputStream is) throws Exception;
	}

	public class DataMessage extends BuildMessage {
		private int command;
		protected int header;

		public DataMessage(int command) {
			this.command = command;
		}

		/**
		 * The command text from Util.getPadLeft(command, 2) is prepended before the items, with no
		 * separator.
		 */
		public String getMessage() {
			StringBuffer sb = new StringBuffer(Util.getPadLeft(command, 2));
			sb.append(super.getMessage());
			return sb.toString();
		}

		/**
		 * Takes a new message number, which also clears received, before sending; getHeader is
		 * meaningful only after send.
		 */
		public void send(Process p) {
			header = p.getNextHeaderOut();
			p.send(header, getMessage().getBytes());
		}

		public final int getHeader() {
			return header;
		}
	}

	public class HandshakeMessage extends DataMessage {
		public HandshakeMessage(String clientName, int sessionTimeout) {
			super(2);
			add(clientName);
			add(sessionTimeout);
		}
	}

	/**
	 * Command 10 carries requests whose first item is an OP_ code.
	 */
	public class DataMessage10 extends DataMessage {
		public DataMessage10() {
			super(10);
		}
	}

	public class DisconnectMessage extends DataMessage10 {
		public DisconnectMessage() {
			super();
			add(Process.OP_DISCONNECT);
		}
	}
	
	public class TimeoutMessage extends DataMessage10 {
		public TimeoutMessage(int sessionTimeout) {
			super();
			add(Process.OP_TIMEOUT);
			add(sessionTimeout);
		}
	}

	public class CheckMessage extends DataMessage10 {
		public CheckMessage(String reference, String userName, String dId) {
			super();
			add(Process.OP_CHECK);
			add(reference);
			add(userName);
			add(dId);
		}

		/**
		 * The check result is item 3 of the reply, read as an int.
		 */
		public int check(Data received) {
			return received.get().getInt(3);
		}

	}

	public class MarkMessage extends DataMessage10 {
		public MarkMessage(String reference, String userName, String dId,
				boolean delete) {
			super();
			add(Process.OP_MARK);
			add(reference);
			add(userName);
			add(dId);
			add(delete ? 1 : 0);
		}
	}

	/**
	 * Command 11: item 0 is the body length, and the body itself is streamed after the items by
	 * Process.send. The new document id is item 2 of the reply.
	 */
	public class StoreMessage extends DataMessage {
		private InputStream is;
		private long length;

		public StoreMessage(String reference, String userName, long length,
				InputStream is, int nature, String mime, String dId) {
			super(11);
			add(length);
			add(Process.OP_PUT);
			add(reference);
			add(userName);
			add(nature);
			add(mime);
			if (dId != null)
				add(dId);
			this.is = is;
			this.length = length;
		}

		public void send(Process p, int buffSize, int delay) {
			header = p.getNextHeaderOut();
			p.send(header, getMessage().getBytes(), length, is, buffSize, delay);
		}

		@Override
		public void send(Process p) {
			header = p.getNextHeaderOut();
			p.send(header, getMessage().getBytes(), length, is);
		}

		public String getDocumentId(Data received) {
			return received.get().getItem(2);
		}
	}

	public class RetrieveMessage extends DataMessage10 {
		private String dId;

		public RetrieveMessage(String reference, String userName, String dId) {
			super();
			add(Process.OP_GET);
			add(reference);
			add(userName);
			add(dId);
			this.dId = dId;
		}

		/**
		 * The status is read from item 1, because item 0 of a type 11 reply holds the body length.
		 */
		public boolean isSuccess(Data received) {
			if (received.get().getInt(1) == Process.RS_SUCCESS)
				return true;
			return false;
		}

		/**
		 * Item 0 gives the body length and items 5 and 6 give the nature and mime type; the body
		 * comes from the Data11 stream.
		 */
		public Document getDocument(Data received) {
			MessageBuilder m = received.get();

			long documentLength = m.getLong(0);
			Data11 ds = (Data11) received;

			int documentNature = m.getInt(5);
			String documentMime = m.getItem(6);

			return new Document(dId, documentNature, documentMime,
					documentLength, ds.getInputStream());
		}
	}

	/**
	 * Supplies the reference placed in each request; if it throws, the request stops before
	 * anything is sent.
	 */
	protected abstract String registerAccess() throws Exception;

}

/*
 * Runs one end of a framed TCP link. A reader loop decodes frames and creates one handler per
 * two-digit message type, while synchronized send methods write frames from any thread. run starts
 * a processor and a ProbeService on the shared pool and, when it has a name, opens the name
 * handshake with type 02. A type 03 answer carrying the same name validates the link. The volatile
 * stopService flag is shared by the reader loop, the probe and waitForStarted.
 */
package com.calrovio.controller.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessDispatcher implements Runnable
{
	private ProcessNotifier notifier;
	private volatile boolean stopService = false;
	private String clientName;
	private DataInputStream is;
	private DataOutputStream os;
	private Socket client;
	/**
	 * Echoes sent minus echo replies received; with more than 10 outstanding, the link is dropped.
	 */
	private AtomicInteger echoCount = new AtomicInteger();
	private int echoPeriod;
	/**
	 * Set while a frame is in flight, so that the probe does not echo in the middle of traffic.
	 */
	private volatile boolean reading, writing;
	private volatile long lastSent, lastRead;
	private volatile int processStatus;
	private ExecutorService pool;
	
	protected static final int PS_INIT = 0;
	protected static final int PS_VALIDATED = 1;
	protected static final int PS_INVALIDATED = 2;
		
	/**
	 * Prefix that takes the two-digit type to form a handler class name, so type 03 gives
	 * ProcessMessage03.
	 */
	private static String className = ProcessServer.PACKAGENAME + ".ProcessMessage";
	
	public ProcessDispatcher(String clientName, Socket client, ProcessNotifier notifier, int echoPeriod, ExecutorService pool)
	{
		this.notifier = notifier;
		this.clientName = clientName;
		this.client = client;
		this.echoPeriod = echoPeriod;
		this.pool = pool;
		processStatus = PS_INIT;
		
		try
		{
			is = new DataInputStream(new BufferedInputStream(client.getInputStream()));		
			os = new DataOutputStream(client.getOutputStream());		
			client.setTcpNoDelay(true);
			client.setKeepAlive(true);
			client.setSoLinger(true, 300);		
		}
		catch(Exception e)
		{
			// The streams could not be opened, so the dispatcher starts out unserviceable.
			stopService = true;
		}

		echoCount.set(0);		
	}
	
	/**
	 * Polls every 100 ms for the type 03 outcome; any outcome other than validated then stops the
	 * service.
	 */
	public void waitForStarted()
	{
		while((processStatus == PS_INIT) && (!stopService))
		{
			try { Thread.sleep(100); } catch(Exception e) { }
		}
		
		if (processStatus != PS_VALIDATED)
			stopService = true;
	}

	public String getHostAddress()
	{
		return client.getInetAddress().getHostAddress();
	}
	
	public String getClientName()
	{
		return clientName;
	}
	
	public void setProcessNotifier(ProcessNotifier notifier)
	{
		this.notifier = notifier;
	}

	/**
	 * The notifier gets the connection before the status changes, so waitForStarted stays blocked
	 * until notify returns.
	 */
	protected void validated()
	{
		notifier.notify(clientName, new ProcessConnection(this));
		processStatus = PS_VALIDATED;
	}
	
	protected void invalidated()
	{
		processStatus = PS_INVALIDATED;
	}
	
	protected boolean isValid()
	{
		if (processStatus == PS_VALIDATED)
			return true;
		return false;
	}
	
	@Override
	public void run()
	{
		ProcessProcessor processor = new ProcessProcessor();
		pool.execute(processor);		

		// An empty name skips sending type 02; it can still be set when the peer's 02 arrives.
		if (clientName.length() != 0)
			sendClient();
		
		// echoPeriod is in seconds, while the probe counts milliseconds.
		pool.execute(new ProbeService(this, echoPeriod * 1000));

		while(!stopService)
		{
			try
			{				
				if (is.available() == 0)
				{
					// Waits up to 100 ms for a byte and leaves it unread; the end of the stream or
					// a broken connection stops the service.
					client.setSoTimeout(100);
					is.mark(1);
					try
					{
						if (is.read() == -1)
							stopService = true;
						is.reset();
					}
					catch(SocketTimeoutException e) { }
					catch(IOException e) { stopService = true; }
					client.setSoTimeout(0);
					if ((client.isClosed()) || (client.isInputShutdown()) || (client.isOutputShutdown()))
					{
						System.out.println("Unknown state");
						stopService = true;
					}
					continue;			 
				}
				
				reading = true;
				// A frame holds a two-byte big-endian length covering the number, type and
				// payload, then a two-byte number, two ASCII type digits and the payload; a
				// three-byte payload arrives with length 7.
				int messageLength = is.readUnsignedByte();
				messageLength <<= 8;
				messageLength += is.readUnsignedByte();
				int mno = is.readUnsignedByte();
				mno <<= 8;
				mno += is.readUnsignedByte();
				String msgType = String.valueOf((char)is.readByte()) + String.valueOf((char)is.readByte());
				if (messageLength < 4)
					throw new IOException("Invalid message length : " + messageLength);
				messageLength -= 4;
				byte[] buffer = new byte[messageLength];
				for(int i = 0; i < messageLength; i++)
				{
					buffer[i] = is.readByte();
				}
				
				// An unknown type fails in Class.forName; that error, like every error here, is
				// printed and the loop carries on.
				if (!isMessageType(msgType))
					throw new Exception("Invalid message type : " + msgType);
				
				ProcessMessage process = getClass(className + msgType);
				process.set(this, mno, buffer);
				// Any stream data follows the payload and is not counted in the length, so the
				// handler has to consume it before the next frame is read.
				if (process.isMessageStream())
					process.readStream(is);
				
				// Echo types 00 and 01 are handled on the reader thread; all other handlers are
				// queued in the processor.
				if ((process instanceof ProcessMessage01) || (process instanceof ProcessMessage00))
					process.process();
				else
					processor.add(process);

				lastRead = System.currentTimeMillis();
			}
			catch(Exception e) { e.printStackTrace(); }
			reading = false;
		}
		stopService = true;
		processor.stopService();
		notifier.notify(clientName, ProcessMessage.PS_CLOSING, "Dispatcher is going down");
		try { client.close(); } catch(Exception e) { }
		try { is.close(); } catch(Exception e) { }
		try { os.close(); } catch(Exception e) { }
	}
	
	public void send(int header, int command, byte[] buf)
	{
		send(header, command, buf, 0, null);
	}
	
	/**
	 * Writes the same frame as send but copies the stream one byte at a time; a stream that ends
	 * early raises an EOFException, which is reported like any other write failure.
	 */
	public synchronized void sendCurrent(int header, int command, byte[] buf, long msgLength, DataInputStream dis)
	{
		try
		{
			// The length field has 16 bits, so buf.length + 4 must not exceed 65535.
			int length = buf.length + 4;
			if (os == null) System.err.println("os is null");
			writing = true;
			os.writeByte((byte)((length >> 8) & 0xff));
			os.writeByte((byte)(length & 0xff));
			os.writeByte((byte)((header >> 8) & 0xff));
			os.writeByte((byte)(header & 0xff));
			byte[] cmd = getPadLeft(String.valueOf(command), 2).getBytes();
			os.writeByte(cmd[0]);
			os.writeByte(cmd[1]);
			os.write(buf);
			while(msgLength > 0)
			{ 
				os.writeByte(dis.readByte()); 
				msgLength--;
			}
			os.flush();
			lastSent = System.currentTimeMillis();
		}
		catch(IOException e)
		{
			notifier.notify(clientName, ProcessMessage.PS_FAILED2WRITE, e.getMessage());
			stopService = true;
		}
		writing = false;
	}
	
	/**
	 * Shares the object lock with sendCurrent so that frames never interleave. The stream is
	 * copied in chunks of ProcessServer.getBufferSize() bytes, and a stream that ends before
	 * msgLength bytes is reported as PS_FAILED2WRITE and stops the service.
	 */
	public synchronized void send(int header, int command, byte[] buf, long msgLength, DataInputStream dis)
	{
		try
		{
			int length = buf.length + 4;
			if (os == null) System.err.println("os is null");
			writing = true;
			os.writeByte((byte)((length >> 8) & 0xff));
			os.writeByte((byte)(length & 0xff));
			os.writeByte((byte)((header >> 8) & 0xff));
			os.writeByte((byte)(header & 0xff));
			// The command is sent as two ASCII digits, so 2 becomes "02".
			byte[] cmd = getPadLeft(String.valueOf(command), 2).getBytes();
			os.writeByte(cmd[0]);
			os.writeByte(cmd[1]);
			os.write(buf);
			byte[] temp = new byte[ProcessServer.getBufferSize()];
			int read = 0;			
			while(msgLength > 0) 
			{ 
				read = dis.read(temp, 0, (int)Math.min(temp.length, msgLength));
				if (read == -1)
					throw new EOFException();
				os.write(temp, 0, read);
				msgLength -= read;
			}
			os.flush();
			lastSent = System.currentTimeMillis();
		}
		catch(IOException e)
		{
			notifier.notify(clientName, ProcessMessage.PS_FAILED2WRITE, e.getMessage());
			stopService = true;
		}
		writing = false;
	}
	
	public void send(int header, int command, String buf)
	{
		send(header, command, buf.getBytes());
	}
	
	public void send(int header, int command, String buf, long length, DataInputStream dis)
	{
		send(header, command, buf.getBytes(), length, dis);
	}
	
	/**
	 * Control frames 00 to 03 carry message number 0 and the client name as their payload.
	 */
	private void send(int command, String buf)
	{
		send(0, command, buf.getBytes());
	}
	
	/**
	 * Pads with zeros on the left and keeps the last padCount characters: ("7", 2) gives "07" and
	 * ("123", 2) gives "23".
	 */
	public static String getPadLeft(String v, int padCount)
	{
		StringBuffer padString = new StringBuffer();
		int pad = padCount;
		while(pad-- > 0)
			padString.append("0");
		padString.append(v);
		return padString.toString().substring(padString.length() - padCount);
	}
	
	public void sendEcho()
	{
		this.send(0, clientName);
		echoCount.incrementAndGet();
	}
	
	/**
	 * While a frame is in flight it returns the full waitFor; otherwise it returns what remains of
	 * waitFor after the later of the last read and the last send. With waitFor 30000, last traffic
	 * at 100000 and now 120000, it returns 10000; at 131000 it returns 0.
	 */
	public long getEchoWaitFor(long waitFor)
	{
		if ((reading) || (writing))
			return waitFor;
		
		long max = Math.max(lastRead, lastSent);
		long currentTime = System.currentTimeMillis();
		long nextProbe = waitFor + max;
		if (nextProbe > currentTime)
			return nextProbe - currentTime;
		return 0;
	}
	
	public void sendEchoReply()
	{
		this.send(1, clientName);
	}
	
	public void echoResponse()
	{
		echoCount.decrementAndGet();
	}
	
	public void validateConnectionState()
	{
		if (echoCount.get() > 10)
			stopService = true;
	}
	
	private void sendClient()
	{
		this.send(2, clientName);
	}

	public void setClientName(String name)
	{
		this.clientName = name;
	}
	
	public void sendClientResponse()
	{
		this.send(3, clientName);
	}
	
	private static boolean isMessageType(String msgType)
	{
		return (msgType.length() == 2)
			&& (msgType.charAt(0) >= '0') && (msgType.charAt(0) <= '9')
			&& (msgType.charAt(1) >= '0') && (msgType.charAt(1) <= '9');
	}
	
	/**
	 * Loads the class without initializing it, rejects any class that is not a ProcessMessage, and
	 * creates it through its no-argument constructor.
	 */
	@SuppressWarnings("unchecked")
	private ProcessMessage getClass(String className) throws Exception
	{
		@SuppressWarnings("rawtypes")
		Class cls = Class.forName(className, false, ProcessDispatcher.class.getClassLoader());
		if (!ProcessMessage.class.isAssignableFrom(cls))
			throw new Exception("Invalid function definition class : " + className);
		ProcessMessage process = (ProcessMessage) cls.newInstance();

		if (!(process instanceof ProcessMessage))
			throw new Exception("Invalid function definition class : " + className);
		
		return process;
	}

	public void stopService()
	{
		stopService = true;
	}
	
	public boolean serviceable()
	{
		return !stopService;
	}

	public ProcessNotifier getNotifier()
	{
		return notifier;
	}
}

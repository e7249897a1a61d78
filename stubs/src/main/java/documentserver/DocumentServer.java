/*
 * Stand-in for the document server that DocumentClient, DocumentStorage and DocumentStorageOld
 * talk to, which can't be had here. Built on the project's ProcessServer: documents are files in
 * a folder, <id> with its bytes and <id>.info with nature, MIME type and the deleted mark.
 * Start: java documentserver.DocumentServer <port> <folder>
 */
package documentserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.calrovio.controller.util.AbstractDocumentClient.Process;
import com.calrovio.controller.util.BuildMessage;
import com.calrovio.controller.util.MessageBuilder;
import com.calrovio.controller.util.ProcessConnection;
import com.calrovio.controller.util.ProcessMessage;
import com.calrovio.controller.util.ProcessNotifier;
import com.calrovio.controller.util.ProcessServer;

public class DocumentServer implements ProcessNotifier {
	private final File folder;
	private final ProcessServer server;
	private final Map<String, ProcessConnection> connections = new ConcurrentHashMap<String, ProcessConnection>();
	private final Map<String, Integer> timeouts = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Long> lastSeen = new ConcurrentHashMap<String, Long>();

	public DocumentServer(int port, File folder) {
		this.folder = folder;
		folder.mkdirs();
		server = new ProcessServer(port, this, 0);
		server.validateConnection(false);
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				dropIdle();
			}
		}, 1000, 1000);
	}

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage : java documentserver.DocumentServer <port> <folder>");
			return;
		}
		new DocumentServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Document server on port " + args[0] + ", documents in " + args[1]);
	}

	public void stopService() {
		server.stopService();
	}

	/** Ends the sessions idle past the timeout their client gave (0: none). */
	private void dropIdle() {
		long now = System.currentTimeMillis();
		for (Map.Entry<String, Integer> e : timeouts.entrySet()) {
			Long seen = lastSeen.get(e.getKey());
			if (e.getValue() > 0 && seen != null && now - seen > e.getValue() * 1000L)
				end(e.getKey());
		}
	}

	private void end(String client) {
		ProcessConnection c = connections.remove(client);
		timeouts.remove(client);
		lastSeen.remove(client);
		if (c != null)
			c.getDispatcher().stopService();
	}

	/** DocumentClient's handshake name carries its session timeout after a separator. */
	public void notify(String clientName, ProcessConnection connection) {
		connections.put(clientName, connection);
		lastSeen.put(clientName, System.currentTimeMillis());
		MessageBuilder name = new MessageBuilder(clientName);
		if (name.getItemCount() > 1)
			timeouts.put(clientName, name.getInt(1));
	}

	public void notify(String clientName, int messageNo, String value) {
		if (messageNo == ProcessMessage.PS_CLOSING)
			end(clientName);
	}

	public void notify(String clientName, int messageNo, MessageBuilder m) {
		reply(clientName, messageNo, m, null);
	}

	public void notify(String clientName, int messageNo, MessageBuilder m, DataInputStream dis) {
		reply(clientName, messageNo, m, dis);
	}

	/** The connection is announced a moment after the handshake; a first request waits for it. */
	private ProcessConnection connection(String clientName) throws InterruptedException {
		for (int i = 0; i < 100 && !connections.containsKey(clientName); i++)
			Thread.sleep(50);
		lastSeen.put(clientName, System.currentTimeMillis());
		return connections.get(clientName);
	}

	private void reply(String clientName, int messageNo, MessageBuilder m, DataInputStream dis) {
		try {
			ProcessConnection c = connection(clientName);
			// A stored document's header starts with its length; the others start with the operation.
			int op = m.getInt(dis == null ? 0 : 1);
			switch (op) {
			case Process.OP_PUT:
				c.send(messageNo, answer(Process.RS_SUCCESS, op, put(m, dis)));
				break;
			case Process.OP_GET:
				get(c, messageNo, m.getItem(1), m.getItem(3));
				break;
			case Process.OP_CHECK:
				Properties info = info(m.getItem(3));
				BuildMessage check = answer(info == null ? Process.RS_FAILURE : Process.RS_SUCCESS, op, m.getItem(3));
				check.add(info != null && !"1".equals(info.getProperty("deleted")) ? 1 : 0);
				c.send(messageNo, check);
				break;
			case Process.OP_MARK:
				c.send(messageNo, answer(mark(m.getItem(3), m.getInt(4) == 1) ? Process.RS_SUCCESS : Process.RS_FAILURE, op, m.getItem(3)));
				break;
			case Process.OP_TIMEOUT:
				timeouts.put(clientName, m.getInt(1));
				break;
			case Process.OP_DISCONNECT:
				end(clientName);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static BuildMessage answer(int rs, int op, String id) {
		BuildMessage b = new BuildMessage();
		b.add(rs);
		b.add(op);
		b.add(id);
		return b;
	}

	/** Header: length, OP_PUT, reference, user, nature, MIME; the bytes are in dis. */
	private synchronized String put(MessageBuilder m, DataInputStream dis) throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		Files.copy(dis, new File(folder, id).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Properties info = new Properties();
		info.setProperty("nature", m.getItem(4));
		info.setProperty("mime", m.getItem(5));
		info.setProperty("deleted", "0");
		save(id, info);
		return id;
	}

	/** A type-11 reply: length, RS, OP, reference, id, nature, MIME, then the bytes. */
	private void get(ProcessConnection c, int messageNo, String reference, String id) throws Exception {
		Properties info = info(id);
		BuildMessage b = new BuildMessage();
		if (info == null || "1".equals(info.getProperty("deleted"))) {
			b.add(Process.RS_FAILURE);
			b.add(Process.OP_GET);
			b.add(id);
			c.send(messageNo, b);
			return;
		}
		File f = new File(folder, id);
		b.add(f.length());
		b.add(Process.RS_SUCCESS);
		b.add(Process.OP_GET);
		b.add(reference);
		b.add(id);
		b.add(info.getProperty("nature"));
		b.add(info.getProperty("mime"));
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			c.send(messageNo, b, f.length(), in);
		} finally {
			in.close();
		}
	}

	private synchronized boolean mark(String id, boolean delete) throws Exception {
		Properties info = info(id);
		if (info == null)
			return false;
		info.setProperty("deleted", delete ? "1" : "0");
		save(id, info);
		return true;
	}

	/** The document's description, or null when the folder holds no such document. */
	private Properties info(String id) throws Exception {
		File f = new File(folder, id + ".info");
		if (id.isEmpty() || !id.matches("\\w+") || !f.isFile())
			return null;
		Properties info = new Properties();
		FileInputStream in = new FileInputStream(f);
		try {
			info.load(in);
		} finally {
			in.close();
		}
		return info;
	}

	private void save(String id, Properties info) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(folder, id + ".info"));
		try {
			info.store(out, null);
		} finally {
			out.close();
		}
	}
}

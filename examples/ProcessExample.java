/*
 * Runs a ProcessServer and a ProcessClient in one JVM over the loopback address; the port is the
 * first argument, or 7401. Both sides use a Printer notifier, which prints each event and keeps
 * the connection it was given. The client's subclass sends "hello server" once connected. The
 * server's subclass answers each message through the connection stored by its own connect
 * notification, so that notification must come before any message. The main thread retries connect
 * until it succeeds, then waits for the exchange and stops.
 */
import java.io.DataInputStream;

import com.calrovio.controller.util.BuildMessage;
import com.calrovio.controller.util.MessageBuilder;
import com.calrovio.controller.util.ProcessClient;
import com.calrovio.controller.util.ProcessConnection;
import com.calrovio.controller.util.ProcessNotifier;
import com.calrovio.controller.util.ProcessServer;

/**
 * A ProcessServer and a ProcessClient on this machine: the client says hello, the server answers.
 */
public class ProcessExample {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7401;
		// Replies with one item, "hello <client>", after printing the received message.
		ProcessServer server = new ProcessServer(port, new Printer("server") {
			public void notify(String client, int messageNo, MessageBuilder m) {
				super.notify(client, messageNo, m);
				BuildMessage answer = new BuildMessage();
				answer.add("hello " + client);
				connection.send(answer);
			}
		}, 5);
		// Adds the loopback address as a client of the server, which is where the client below
		// connects from.
		server.addClient("127.0.0.1");
		ProcessClient client = new ProcessClient("example", "127.0.0.1", port, new Printer("client") {
			public void notify(String client, ProcessConnection connection) {
				super.notify(client, connection);
				BuildMessage hello = new BuildMessage();
				hello.add("hello");
				hello.add("server");
				connection.send(hello);
			}
		}, 5);
		// The server may not be listening yet, so connect is retried every 200 ms until it returns
		// true.
		while (!client.connect())
			Thread.sleep(200);
		// Gives the hello and its answer one second to pass before the client stops.
		Thread.sleep(1000);
		client.stopService();
		System.exit(0);
	}

	static class Printer implements ProcessNotifier {
		final String side;
		/**
		 * Set by the connect notification; it stays null until then, and the server's reply uses
		 * it.
		 */
		ProcessConnection connection;

		Printer(String side) {
			this.side = side;
		}

		public void notify(String client, ProcessConnection connection) {
			this.connection = connection;
			System.out.println(side + ": connected, client " + client);
		}

		public void notify(String client, int messageNo, String value) {
			System.out.println(side + ": " + messageNo + " " + value);
		}

		public void notify(String client, int messageNo, MessageBuilder m) {
			System.out.print(side + ": message " + messageNo + ":");
			for (int i = 0; i < m.getItemCount(); i++)
				System.out.print(" " + m.getItem(i));
			System.out.println();
		}

		/**
		 * The message header is printed like any other message; the stream is not read.
		 */
		public void notify(String client, int messageNo, MessageBuilder m, DataInputStream dis) {
			notify(client, messageNo, m);
		}
	}
}

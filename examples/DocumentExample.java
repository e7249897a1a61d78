/*
 * Copies a file into a DocumentStorage, reads it back by the id that store returns, and checks the
 * bytes against the file on disk. Arguments: the file path, then its MIME type.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import com.calrovio.controller.util.DocumentStorage;

import hplus.DocumentHolder;

/**
 * Stores a file through DocumentStorage and retrieves it again: java DocumentExample.java <file> <mime>
 */
public class DocumentExample {

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		DocumentStorage storage = new DocumentStorage(false);
		FileInputStream in = new FileInputStream(file);
		String id;
		try {
			// store gets the exact byte count along with the open stream. The finally block closes
			// the stream even when storing fails.
			id = storage.store(file.length(), in, args[1]);
		} finally {
			in.close();
		}
		System.out.println("stored " + file + " as " + id);
		DocumentHolder holder = storage.retrieve(id);
		byte[] bytes = new byte[(int) holder.getLength()];
		// readFully demands exactly getLength() bytes, so a stored document shorter than its
		// length ends in an EOFException.
		new DataInputStream(holder.getInputStream()).readFully(bytes);
		System.out.println("retrieved " + bytes.length + " bytes of " + holder.getMime()
				+ ", the same: " + java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(file.toPath())));
		storage.disconnect();
		// Ends the JVM even if other threads are still running.
		System.exit(0);
	}
}

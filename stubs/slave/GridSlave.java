// Stand-in for the slave agent that runs on each slave host, a separate program not in this repo:
// it answers the grid server's ping and stores the payload that it is sent.
package slave;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.CRC32;

import com.synevo.framework.grid.FileEvent;

public class GridSlave {
	// Usage: GridSlave <bind address> <port> <folder>; serves one connection at a time
	public static void main(String[] args) throws IOException {
		File folder = new File(args[2]);
		folder.mkdirs();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName(args[0]));
		while (true) {
			try (Socket client = server.accept()) {
				serve(client, folder);
			} catch (Exception e) {
				System.err.println("Slave connection failed: " + e);
			}
		}
	}
	
	private static void serve(Socket client, File folder) throws Exception {
		InputStream in = client.getInputStream();
		PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream()), true);
		// Made once per connection, at the first payload, since the sender writes its header once
		ObjectInputStream objects = null;
		String line;
		while ((line = readLine(in)) != null) {
			if (line.equals("alive")) {
				out.println("yes");
			} else if (line.equals("payload")) {
				out.println("ready");
				if (objects == null) {
					objects = new ObjectInputStream(in);
				}
				FileEvent fileEvent = (FileEvent) objects.readObject();
				boolean intact = false;
				if ("Success".equals(fileEvent.getStatus())) {
					CRC32 crc = new CRC32();
					crc.update(fileEvent.getFileData());
					intact = crc.getValue() == fileEvent.getFilCheckSum();
				}
				if (intact) {
					File file = new File(folder, "payload_" + System.currentTimeMillis() + ".zip");
					try (FileOutputStream fileOut = new FileOutputStream(file)) {
						fileOut.write(fileEvent.getFileData());
					}
					System.out.println("Stored " + file + " (" + fileEvent.getFileSize() + " bytes), global settings "
							+ fileEvent.getGlobalProperties() + ", slave settings " + fileEvent.getSlaveProperties());
					out.println("success");
				} else {
					out.println("failed");
				}
			}
		}
	}
	
	// One line, read a byte at a time so that nothing past it is taken from the stream
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return line.length() > 0 ? line.toString() : null;
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}

/*
 * Sends the zipped payload to one slave on its own thread over a line-based socket exchange. The
 * constructor wraps this object in a Thread named after the slave, and dropPayLoad starts it, so
 * run executes off the caller's thread. run asks the slave for a slot, reads the whole zip into a
 * FileEvent with its size, CRC32 checksum and the global and slave properties, writes it as a
 * serialized object and waits for a success line, trying once more on any other answer. The port
 * comes from Grid.gridserver, so Grid must have loaded its config first.
 */
package com.synevo.framework.grid;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

public class PayLoad extends Thread  {
	/**
	 * dropPayLoad starts this wrapper thread, not the PayLoad itself; the wrapper then calls run.
	 */
	Thread thread;
	private String slaveName = null;
	private BufferedReader in = null;
	private PrintWriter out = null;
	private Socket client = null;
	private FileEvent fileEvent = null;
	private ObjectOutputStream outputStream = null;
	private String payLoadName;
	private Hashtable<String, String> globalProperties;
	private Hashtable<String, String> slaveProperties;
	
	public PayLoad(String slaveName, String payLoadName, Hashtable<String, String> globalProperties, Hashtable<String, String> slaveProperties) {
		
		this.payLoadName = payLoadName;
		this.slaveName = slaveName;
		this.globalProperties = globalProperties;
		this.slaveProperties = slaveProperties;
		// create thread
		thread = new Thread(this, this.slaveName);
		Logs.LOGGER.info("Transfer Thread Created for Slave: "+this.slaveName+" with ID: "+thread.getId());
	}
	
	public void dropPayLoad() {
		thread.start();
	}
	
	@Override
	public void run() {
		// Local to each run, so the object is resent at most once per transfer.
		boolean resend = true;
		Logs.LOGGER.info("Preparing Slave for payload: "+slaveName);
		try {
			client = new Socket(slaveName, Integer.parseInt(Grid.gridserver.get("slave.port")));
			// Each read waits up to 5000 ms; a timeout throws into the outer catch, and finally
			// closes the connection.
			client.setSoTimeout(5000);
			Logs.LOGGER.info("Connected to " + client.getRemoteSocketAddress());
			// read
			in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// write
			out = new PrintWriter(new OutputStreamWriter(client.getOutputStream()));
			// send message
			out.println("payload");
			out.flush();
			String answer = in.readLine();
			if (answer.equalsIgnoreCase("ready")) {
				// The object stream writes to the same socket output as the line writer and is
				// created only after the slave answers ready.
				outputStream = new ObjectOutputStream(client.getOutputStream());
				// taking serializable object
				fileEvent = new FileEvent();
				File file = new File(payLoadName);
				if (file.isFile() && file.exists()) {
					try {
			            DataInputStream diStream = new DataInputStream(new FileInputStream(file));
			            long len = (int) file.length();
			            byte[] fileBytes = new byte[(int) len];
			            int read = 0;
			            int numRead = 0;
			            // A single read may return fewer bytes than asked, so this loops until the
			            // buffer is full or read returns -1 at end of stream.
			            while (read < fileBytes.length && (numRead = diStream.read(fileBytes, read, fileBytes.length - read)) >= 0) {
			                read = read + numRead;
			            }
			            diStream.close();
			            fileEvent.setFileSize(len);
			            fileEvent.setFileData(fileBytes);
			            fileEvent.setFilCheckSum(FileUtils.checksumCRC32(file));
			            fileEvent.setGlobalProperties(globalProperties);
			            fileEvent.setSlaveProperties(slaveProperties);
			            fileEvent.setStatus("Success");
			        } catch (Exception e) {
			        	Logs.LOGGER.log(Level.SEVERE, "Error in Serializable object.", e);
			            // On a read failure the object is still sent, with status Error.
			            fileEvent.setStatus("Error");
			        }
					
					// sending payload
					try {
						Logs.LOGGER.info("Sending palyload to slave: "+slaveName);
						outputStream.writeObject(fileEvent);
						answer = in.readLine();
						if (answer.equalsIgnoreCase("success")) {
							Logs.LOGGER.info("Payload received by slave: "+slaveName);
						} else {
							Logs.LOGGER.severe("Payload not received by slave: "+slaveName);
							// The retry repeats the payload/ready exchange and writes the same
							// FileEvent again; no answer is read for the resent object.
							if (resend) {
								Logs.LOGGER.info("Trying sending palyload one more time ...");
								// send message
								out.println("payload");
								out.flush();
								answer = in.readLine();
								if (answer.equalsIgnoreCase("ready")) {
									outputStream.writeObject(fileEvent);
								}
								resend = false;
							}
						}
					} catch (IOException e) {
						Logs.LOGGER.log(Level.SEVERE, "Problem in object transfer", e);
					}					
				} else {
					Logs.LOGGER.severe("Payload not ready for transfer... ABORT.");
				}
			} else {
				Logs.LOGGER.severe("Slave not ready for payload: "+slaveName);
			}
		} catch (Exception e) {
			Logs.LOGGER.log(Level.SEVERE, "Unknown Error", e);
		} finally {
			Logs.LOGGER.info("Closing all connections to slave: "+slaveName);
			try {
				if (in != null) in.close();
				if (out != null) out.close();
				if (client != null) client.close();
			} catch (Exception e) {}
		}
	}
}

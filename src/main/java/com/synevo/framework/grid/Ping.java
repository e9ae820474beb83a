/*
 * Checks whether one slave answers: connects to slave.port from Grid.gridserver, sends the line
 * alive and counts the slave alive only if it replies yes, in any case. Reads wait up to
 * slave.timeout milliseconds, and any exception yields false.
 */
package com.synevo.framework.grid;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.logging.Level;

public class Ping {
	/*
	 * Ping a specific slave and check that it answers it is alive
	 * 
	 */
	public static boolean checkAgent(String slaveName) {
		boolean alive = true;
		Socket agent = null;
		// These parse before the try, so a missing or non-numeric setting throws to the caller
		// instead of returning false.
		int port = Integer.parseInt(Grid.gridserver.get("slave.port"));
		int timeOut = Integer.parseInt(Grid.gridserver.get("slave.timeout"));
		BufferedReader in = null;
		PrintWriter out = null;
		String answer;
		try {
			agent = new Socket(slaveName, port);
			agent.setSoTimeout(timeOut);
			// read
			in = new BufferedReader(new InputStreamReader(agent.getInputStream()));
			// write
			out = new PrintWriter(new OutputStreamWriter(agent.getOutputStream()));
			// send message
			out.println("alive");
			out.flush();
			answer = in.readLine();
			if (!answer.equalsIgnoreCase("yes")) {
				alive = false;
			}
		} catch (Exception e) {
			Logs.LOGGER.log(Level.SEVERE, "Problem talking to slave", e);
			alive = false;
		} finally{
			try {
				if (agent != null) agent.close();
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {}
		}
		return alive;
	}
}

/*
 * Builds one plain-text status mail from the gridserver section of the config file and the static
 * host lists in Grid, then sends it over SMTP.
 */
package com.synevo.framework.grid;

import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mail {
	/*
	 * Mail the grid status through the SMTP server of the gridserver section; errors go up to the
	 * caller
	 */
	public static void sendStatusMail(String gridConfigFile) throws Exception {
		ReadGridConfig readGridConfig = new ReadGridConfig(gridConfigFile);
		Hashtable<String, String> gridserver = readGridConfig.readGridServerParameters();
		Properties properties = new Properties();
		// Properties is a Hashtable, so a missing mail.host or mail.port key makes put throw
		// NullPointerException before any mail is built.
		properties.put("mail.smtp.host", gridserver.get("mail.host"));
		properties.put("mail.smtp.port", gridserver.get("mail.port"));
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(gridserver.get("mail.from")));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(gridserver.get("mail.to")));
		message.setSubject("Grid status");
		message.setText("Alive hosts: " + Grid.aliveHostlists + "\nZombie hosts: " + Grid.zombieHostlists
				+ "\nCrashed agents: " + Grid.crashedAgentlists + "\nPayload: " + Grid.PAYLOADNAME + "\n");
		// Sends through the session's host and port, with no authentication set.
		Transport.send(message);
		Logs.LOGGER.info("Grid status mail sent to: " + gridserver.get("mail.to"));
	}
}

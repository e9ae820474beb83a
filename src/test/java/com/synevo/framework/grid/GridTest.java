/*
 * Runs Grid.main end to end against two GridSlave threads in this JVM, a third configured host
 * with nothing listening, and GreenMail on port 13025. Each test writes a fresh ini with the
 * enable flag and jar name, then checks the payload zip, Grid's static host lists, what each slave
 * stored and printed, the mails received and the log file. The tests share ServerConstants.LOGSDIR
 * and Grid's static fields.
 */
package com.synevo.framework.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.zip.ZipFile;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import slave.GridSlave;

/**
 * The grid server as Grid.main starts it, with two slave stand-ins (localhost and 127.0.0.2), no
 * slave on 127.0.0.3, and GreenMail as the SMTP server.
 */
public class GridTest {
	private static final String PORT = "17701";
	private static final String[] SLAVES = { "localhost", "127.0.0.2" };
	
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup(13025, "127.0.0.1", "smtp"));
	
	@BeforeClass
	public static void startSlaves() throws Exception {
		// Set before anything loads Logs, whose static block reads it once to open the log file.
		ServerConstants.LOGSDIR = "target/GridLogs";
		FileUtils.deleteDirectory(new File(ServerConstants.LOGSDIR));
		// The release folder whose two files the zip must hold as app.jar and Resources/data.txt.
		FileUtils.writeStringToFile(new File("target/release/app.jar"), "jar", "UTF-8");
		FileUtils.writeStringToFile(new File("target/release/Resources/data.txt"), "data", "UTF-8");
		for (final String slave : SLAVES) {
			FileUtils.deleteDirectory(new File("target/slaves/" + slave));
			// Daemon threads, since GridSlave.main loops forever; both slaves use the same port on
			// different addresses.
			Thread thread = new Thread(() -> {
				try {
					GridSlave.main(new String[] { slave, PORT, "target/slaves/" + slave });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			thread.setDaemon(true);
			thread.start();
			// Tries to connect up to 51 times, 100 ms apart (about 5 s), and rethrows the 51st
			// failure.
			for (int i = 0; ; i++) {
				try (Socket socket = new Socket(slave, Integer.parseInt(PORT))) {
					break;
				} catch (Exception e) {
					if (i == 50) throw e;
					Thread.sleep(100);
				}
			}
		}
	}
	
	@Before
	public void emptyTmpFolder() throws Exception {
		// Emptied before each test so that the disabled run can assert that nothing was written
		// there.
		FileUtils.deleteDirectory(new File("target/tmp"));
		new File("target/tmp").mkdirs();
	}
	
	private static String[] arguments(String enable, String jarFileName) throws Exception {
		File ini = new File("target/grid-test.ini");
		FileUtils.writeStringToFile(ini, "[global]\nrelease = test\n\n[gridserver]\nenable = " + enable
				+ "\nslave.port = " + PORT + "\nslave.timeout = 2000\nmail.host = 127.0.0.1\nmail.port = 13025\n"
				+ "mail.from = grid@localhost\nmail.to = admin@localhost\n\n[localhost]\nrole = first\n\n"
				+ "[127.0.0.2]\nrole = second\n\n[127.0.0.3]\nrole = third\n", "UTF-8");
		return new String[] { ini.getPath(), jarFileName, "target/release", "target/tmp" };
	}
	
	@Test
	public void sendsThePayloadToEachAliveSlaveAndMailsTheStatus() throws Exception {
		// Matches GridSlave's print of one-entry Hashtables, e.g. "{role=first}".
		String first = "global settings {release=test}, slave settings {role=first}";
		String second = "global settings {release=test}, slave settings {role=second}";
		PrintStream console = System.out;
		ByteArrayOutputStream slaveOutput = new ByteArrayOutputStream();
		// The slaves print to this JVM's System.out, so it is captured with autoflush on.
		System.setOut(new PrintStream(slaveOutput, true));
		try {
			Grid.main(arguments("yes", "app.jar"));
			// The transfers are not joined: wait for both slaves to print what they stored.
			for (int i = 0; i < 100 && !(slaveOutput.toString().contains(first) && slaveOutput.toString().contains(second)); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(console);
		}
		File payload = new File(Grid.PAYLOADNAME);
		// PAYLOADNAME must be a path inside the tmp folder given as the fourth argument.
		assertEquals(new File("target/tmp").getAbsoluteFile(), payload.getParentFile());
		try (ZipFile zip = new ZipFile(payload)) {
			assertNotNull(zip.getEntry("app.jar"));
			assertNotNull(zip.getEntry("Resources/data.txt"));
		}
		// Alive hosts come back in ini section order.
		assertEquals(Arrays.asList(SLAVES), Grid.aliveHostlists);
		assertEquals(Arrays.asList("127.0.0.3"), Grid.zombieHostlists);
		String output = slaveOutput.toString();
		assertTrue(output, output.contains(first));
		assertTrue(output, output.contains(second));
		for (String slave : SLAVES) {
			// One file per slave folder, with the same bytes as the zip that was built.
			File[] stored = new File("target/slaves/" + slave).listFiles();
			assertEquals(1, stored.length);
			assertTrue(FileUtils.contentEquals(payload, stored[0]));
		}
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("Alive hosts: [localhost, 127.0.0.2]"));
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("Zombie hosts: [127.0.0.3]"));
		assertTrue(FileUtils.readFileToString(new File(ServerConstants.LOGSDIR, ServerConstants.LOGFILENAME), "UTF-8").contains("Booting up"));
	}
	
	@Test
	public void disabledGridPreparesPingsAndMailsNothing() throws Exception {
		// With enable set to "No", nothing is zipped, no host is pinged and no mail is sent.
		Grid.main(arguments("No", "app.jar"));
		assertEquals(0, new File("target/tmp").list().length);
		assertTrue(Grid.aliveHostlists.isEmpty() && Grid.zombieHostlists.isEmpty());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
	
	@Test
	public void failedPayloadPingsAndMailsNothing() throws Exception {
		// missing.jar is not in the release folder, so the run stops before pinging or mailing.
		Grid.main(arguments("yes", "missing.jar"));
		assertTrue(Grid.aliveHostlists.isEmpty() && Grid.zombieHostlists.isEmpty());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}

package com.synevo.framework.grid;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FilenameUtils;

/**
 * Grid settings and host lists are static and package-visible, so Ping, PayLoad and SlaveCommand
 * read the state of the latest Grid directly.
 */
public class Grid  {
	
	// grid settings and lists of slaves: all, alive, zombie, crashed
	static Hashtable<String, String> global;
	static Hashtable<String, String> gridserver;
	static List<String> slaves;
	static List<String> aliveHostlists;
	static List<String> zombieHostlists;
	static List<String> crashedAgentlists;
	public String GRIDCONFIGPATH = null;
	static String PAYLOADNAME=null;
	public String JARFILENAME = null;
	public String RELEASEFOLDER = null;
	public String GRIDTMPFOLDER = null;
	
	
	/*
	 * Grid constructor
	 * 
	 */	
	public Grid() {
		// Every new Grid replaces the shared static lists and maps, so the other classes see only
		// the latest instance's state.
		aliveHostlists = new ArrayList<String>();
		zombieHostlists = new ArrayList<String>();
		crashedAgentlists = new ArrayList<String>();
		slaves = new ArrayList<String>();
		global = new Hashtable<String, String>();
		gridserver = new Hashtable<String, String>();
	}
	
	/*
	 * Start the grid server: grid ini, release jar name, release folder and tmp folder, both folders
	 * relative to the working folder
	 */
	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.out.println("Usage: java -jar grid.jar <grid ini> <release jar name> <release folder> <tmp folder>");
			return;
		}
		Grid grid = new Grid();
		grid.GRIDCONFIGPATH = args[0];
		grid.JARFILENAME = args[1];
		grid.RELEASEFOLDER = args[2];
		grid.GRIDTMPFOLDER = args[3];
		grid.startGridServer();
	}
	
	// Read the grid config, prepare the payload, ping the slaves and send the payload to the alive ones
	public void startGridServer() throws IOException {
		// Set first; the name needs the local host name, and an UnknownHostException here leaves
		// startGridServer before anything else runs.
		ServerConstants.LOGFILENAME = getLogFileName();
		Logs.LOGGER.info("Booting up Zbra Grid Server ...");
		// read grid config parameters
		ReadGridConfig readGridConfig = new ReadGridConfig(GRIDCONFIGPATH);
		global = readGridConfig.readGlobalParameters();
		gridserver = readGridConfig.readGridServerParameters();
		slaves = readGridConfig.getSlaves();

		// Only "no", in any case, stops start-up; every other value continues.
		if (gridserver.get("enable").equalsIgnoreCase("no")) {
			Logs.LOGGER.info("Zbra Grid execution is disabled ...");
			return;
		}
		// prepare payload for individual agents
		try {
			// The payload is built before pinging because SlaveCommand reads PAYLOADNAME; if
			// building fails, no slave is pinged or sent anything.
			if (preparePayLoad()) {	
				// ping to each agent
				for (String slave : slaves) {
					// Each slave lands in exactly one list, alive or zombie; the crashed list is
					// not filled here.
					if (Ping.checkAgent(slave)) {
						Logs.LOGGER.info(slave+" -- is up and ready to take command.");
						aliveHostlists.add(slave);				
					} else {
						Logs.LOGGER.warning("No Ping Response from slave: "+ slave);
						zombieHostlists.add(slave);
					}
				}
				// boot up individual agents
				if (aliveHostlists.size() > 0) {
					Logs.LOGGER.info("Total # of Alive hosts: "+ aliveHostlists.size());
					SlaveCommand.createCommand(GRIDCONFIGPATH);
					// create Mail
					Mail.sendStatusMail(GRIDCONFIGPATH);
				}
			}
		} catch (Exception e) {
			Logs.LOGGER.log(Level.SEVERE, "Problem in preparing payload.", e);
		}
	}
	
	
	//********************************************************************************************************//
	/*
	 * Create a payload zip with a unique name from the release jar and the release Resources folder
	 * 
	 */
	private boolean preparePayLoad() {
		Logs.LOGGER.info("Preparing payload ...");
		Logs.LOGGER.info("Zbra Working dir: "+ System.getProperty("user.dir"));
		String workingDir = System.getProperty("user.dir");
		String fileSeperator = System.getProperty("file.separator");
		// The name has second resolution, e.g. jar "app.jar" gives <user.dir>/<tmp
		// folder>/app_yyyyMMdd_HHmmss.zip; two runs in the same second share a name.
		PAYLOADNAME = workingDir + fileSeperator + GRIDTMPFOLDER + fileSeperator + FilenameUtils.removeExtension(JARFILENAME) + "_" + getUniqueName()+".zip";
		try {
			ZipFile zipFile = new ZipFile(PAYLOADNAME);
			// The zip holds the release jar at top level plus the release Resources folder, both
			// with normal deflate.
			String folderToAdd = workingDir + fileSeperator + RELEASEFOLDER+ fileSeperator + "Resources";
			ArrayList<File> filesToAdd = new ArrayList<File>();
			filesToAdd.add(new File(workingDir + fileSeperator+ RELEASEFOLDER + fileSeperator +JARFILENAME));
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipFile.addFiles(filesToAdd, parameters);
			zipFile.addFolder(folderToAdd, parameters);
			Logs.LOGGER.info("Payload created: "+ PAYLOADNAME);
		} catch (Exception e) {
			Logs.LOGGER.log(Level.SEVERE, "Problem in preparing payload.", e);
			// False makes startGridServer skip pinging and sending.
			return false;
		}
		return true;
	}
	
	/**
	 * Name of log file, made of the host name and the current date.
	 * @return the log file name
	 * @throws UnknownHostException
	 */
	private static String getLogFileName() throws UnknownHostException {
		String DATE_FORMAT_NOW = "yyyy-MM-dd";  
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);  
		return "Zbra_"+ InetAddress.getLocalHost().getHostName() +"_"+  simpleDateFormat.format(cal.getTime())+".log";	
	}
	
	public static String getUniqueName() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(new Date());
	}	
	
}

package com.synevo.framework.grid;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The grid server's logger: the console, and LOGSDIR/LOGFILENAME, which startGridServer sets before
 * the first use.
 */
public class Logs {
	public static final Logger LOGGER = Logger.getLogger("com.synevo.framework.grid");
	
	static {
		new File(ServerConstants.LOGSDIR).mkdirs();
		// A log file that can't be opened leaves the console alone; the run goes on.
		try {
			FileHandler fileHandler = new FileHandler(ServerConstants.LOGSDIR + File.separator + ServerConstants.LOGFILENAME, true);
			fileHandler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(fileHandler);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Problem in opening the log file.", e);
		}
	}
}

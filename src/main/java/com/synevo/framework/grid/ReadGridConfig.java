package com.synevo.framework.grid;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ini4j.Config;
import org.ini4j.Ini;
import org.ini4j.Profile;

public class ReadGridConfig {
	private String configFileName;
	private Ini ini;
	
	public ReadGridConfig(String configFileName) throws IOException {
		this.configFileName = configFileName;
		
		Logs.LOGGER.info("Loading Grid ini file ...");
		
		// Load errors are logged and go up to the caller; the file is closed either way.
		try (FileReader reader = new FileReader(this.configFileName)) {
			ini = new Ini();
			// Section names are kept in lower case, the spelling every lookup below asks for.
			Config config = new Config();
			config.setLowerCaseSection(true);
			ini.setConfig(config);
			ini.load(reader);
		} catch (Exception e) {
			Logs.LOGGER.severe("Problem in loading Grid config file: "+ e);
			throw e;
		}
	}
	
	public Hashtable<String, String> readGridServerParameters() {
		Hashtable<String, String> tmp;
		// Each section is copied into a new Hashtable, which accepts no null keys or values.
		tmp = new Hashtable<String, String>();
		Profile.Section section;
		section = ini.get("gridserver");
		for (String key: section.keySet()) {
			tmp.put(key, section.fetch(key));
		}
		return tmp;
	}
	
	public Hashtable<String, String> readGlobalParameters() {
		Hashtable<String, String> tmp;
		tmp = new Hashtable<String, String>();
		Profile.Section section;
		section = ini.get("global");
		for (String key: section.keySet()) {
			tmp.put(key, section.fetch(key));
		}

		return tmp;
	}
	
	public List<String> getSlaves() {
		List<String> tmp;
		tmp = new ArrayList<String>();	
		// Every section other than global and gridserver, in any case, is taken as a slave host
		// name, in lower case and in file order.
		for (String hostName: ini.keySet()) {
			if (hostName.equalsIgnoreCase("global")) {
				continue;
			} else if (hostName.equalsIgnoreCase("gridserver")){
				continue;
			} else {
				tmp.add(hostName);
			}
		}
		return tmp;
	}
	
	public Hashtable<String, String> readSlaveParameters(String slaveName) {
		// The lookup uses the lower-cased slave name, the spelling the sections are loaded under.
		Profile.Section section = ini.get(slaveName.toLowerCase());
		Hashtable<String, String> hostParameters = new Hashtable<String, String>();
		for (String key: section.keySet()) {
			hostParameters.put(key, section.fetch(key));
		}
		return hostParameters;
	}
}

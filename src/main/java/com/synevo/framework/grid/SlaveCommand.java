/*
 * Starts one payload transfer thread per alive slave, reading each slave's own section from a
 * fresh load of the config. It returns without waiting for transfers and needs Grid.PAYLOADNAME
 * and Grid.aliveHostlists filled first.
 */
package com.synevo.framework.grid;

import java.io.IOException;
import java.util.Hashtable;

public class SlaveCommand {
	/*
	 * Send the payload with its properties to every alive slave
	 */
	public static void createCommand(String gridConfigFile) throws IOException {
		ReadGridConfig readGridConfig = new ReadGridConfig(gridConfigFile);
		Hashtable<String, String> globalProperties = readGridConfig.readGlobalParameters();
		Hashtable<String, String> slaveProperties;
		for (String slave : Grid.aliveHostlists) {
			slaveProperties = readGridConfig.readSlaveParameters(slave);
			PayLoad payload = new PayLoad(slave, Grid.PAYLOADNAME, globalProperties, slaveProperties);
			payload.dropPayLoad();
		}
	}
}

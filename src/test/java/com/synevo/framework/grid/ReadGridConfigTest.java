/*
 * Checks how ReadGridConfig reads sections. Section names are matched and returned in lower case,
 * global and gridserver are kept out of the slave list, slaves keep file order, and a missing file
 * fails in the constructor.
 */
package com.synevo.framework.grid;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ReadGridConfigTest {
	@Test
	public void slavesAreTheOtherSectionsInFileOrderWithTheirOwnSettings() throws Exception {
		ServerConstants.LOGSDIR = "target/GridLogs";
		File ini = new File("target/read-grid-config.ini");
		// GLOBAL and GridServer in other cases still count as the reserved sections.
		FileUtils.writeStringToFile(ini, "[zeta]\nrole = last\n\n[GLOBAL]\nrelease = test\n\n[Alpha]\nrole = first\n\n"
				+ "[GridServer]\nenable = yes\n", "UTF-8");
		ReadGridConfig readGridConfig = new ReadGridConfig(ini.getPath());
		assertEquals(Arrays.asList("zeta", "alpha"), readGridConfig.getSlaves());
		// A slave's map holds only its own keys, not the global ones.
		assertEquals(Collections.singletonMap("role", "first"), readGridConfig.readSlaveParameters("alpha"));
	}

	@Test(expected = FileNotFoundException.class)
	public void aMissingConfigFileIsAnError() throws Exception {
		ServerConstants.LOGSDIR = "target/GridLogs";
		new ReadGridConfig("target/no-such-grid.ini");
	}
}

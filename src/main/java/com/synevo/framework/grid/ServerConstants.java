/*
 * Static log settings; Grid sets LOGFILENAME from host and date at startup.
 */
package com.synevo.framework.grid;

public class ServerConstants {
	public static String LOGSDIR = "GridLogs";
	public static String LOGFILENAME = null;
}

package com.synevo.framework.grid;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The payload as PayLoad writes it to a slave: the zip's bytes, size and CRC32, the global and
 * slave settings, and the status of reading the zip.
 */
public class FileEvent implements Serializable {
	/**
	 * Sender and slave deserialize with this fixed UID, so a change to the fields must reach both
	 * sides together.
	 */
	private static final long serialVersionUID = 1L;
	private long fileSize;
	private byte[] fileData;
	/**
	 * CRC32 of fileData; a long holds the unsigned 32-bit value.
	 */
	private long filCheckSum;
	/**
	 * Hashtable rejects null keys and values, so a setting read as null can't be put here.
	 */
	private Hashtable<String, String> globalProperties;
	private Hashtable<String, String> slaveProperties;
	private String status;
	
	public long getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public byte[] getFileData() {
		// Returns the array itself, so a caller's changes reach the event.
		return fileData;
	}
	
	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
	
	public long getFilCheckSum() {
		return filCheckSum;
	}
	
	public void setFilCheckSum(long filCheckSum) {
		this.filCheckSum = filCheckSum;
	}
	
	public Hashtable<String, String> getGlobalProperties() {
		return globalProperties;
	}
	
	public void setGlobalProperties(Hashtable<String, String> globalProperties) {
		this.globalProperties = globalProperties;
	}
	
	public Hashtable<String, String> getSlaveProperties() {
		return slaveProperties;
	}
	
	public void setSlaveProperties(Hashtable<String, String> slaveProperties) {
		this.slaveProperties = slaveProperties;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
}

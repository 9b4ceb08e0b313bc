/*
 * Mutable bean with a logger's name, level, log file name, maximum file size and file count. A
 * caller fills it through the setters and reads it back through the getters, or as one line from
 * toString. No value is checked or derived, so each getter returns exactly what was last set.
 */
package com.zaldetra.truesight.platform.shell;

/**
 * One logger with a rolling-file appender, as `logger list` shows it.
 */
public class LoggerData {

	private String name;
	private String level;
	private String fileName;
	private String maxFileSize;
	/**
	 * Stays 0 until set, since an int field has no null.
	 */
	private int numberOfFile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public int getNumberOfFile() {
		return numberOfFile;
	}

	public void setNumberOfFile(int numberOfFile) {
		this.numberOfFile = numberOfFile;
	}

	@Override
	public String toString() {
		// Fields never set print as null, except the count, which prints 0.
		return "LoggerData [name=" + name + ", level=" + level + ", fileName=" + fileName + ", maxFileSize="
				+ maxFileSize + ", numberOfFile=" + numberOfFile + "]";
	}
}

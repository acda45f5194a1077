package org.jivesoftware.jbit.base.entity;

import java.io.File;

/**
 * One file of an update: its name on the update server, its place in the install and its place
 * under the temp directory.
 */
public class VersionItem {

	private String fileName;
	private File file;
	private File tempFile;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getTempFile() {
		return tempFile;
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

}

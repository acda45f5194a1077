/*
 * Carries the outcome of an update check as plain mutable properties: version bounds, the local
 * version, an info text, the install and temp root paths, a content length and the list of files.
 * Setters store values without checks, so every field stays null, or 0 for the length, until it is
 * set.
 */
package org.jivesoftware.jbit.base.entity;

import java.util.List;

/**
 * What an update check found: versions, info, paths and the files to download.
 */
public class Version {

	private long updateContentLength;
	private String minVersion;
	private String maxVersion;
	private String info;
	private String localVersion;
	private String rootPath;
	private String tempRootPath;
	private List<VersionItem> itemList;

	public long getUpdateContentLength() {
		return updateContentLength;
	}

	public void setUpdateContentLength(long updateContentLength) {
		this.updateContentLength = updateContentLength;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getMaxVersion() {
		return maxVersion;
	}

	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getTempRootPath() {
		return tempRootPath;
	}

	public void setTempRootPath(String tempRootPath) {
		this.tempRootPath = tempRootPath;
	}

	public List<VersionItem> getItemList() {
		return itemList;
	}

	/**
	 * The list is kept by reference, so later changes a caller makes to it show through
	 * getItemList.
	 */
	public void setItemList(List<VersionItem> itemList) {
		this.itemList = itemList;
	}

}

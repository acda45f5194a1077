/*
 * Reads the installed client version from conf/pbtalk.xml under a given install root.
 * getCurrVersion parses the file again on every call and returns the text of /pbtalk/version. If
 * the file cannot be read or parsed, the previously read value is returned, which is null at
 * first.
 */
package org.jivesoftware.jbit.update;

import java.io.File;
import java.io.FileInputStream;

import org.dom4j.Document;
import org.dom4j.Node;
import org.jivesoftware.jbit.base.util.XMLPath;

/**
 * 解析更新配置文件.
 */
public class UpdateXML {

	private static final String FILE_NAME = "pbtalk.xml";
	
	private static UpdateXML instance = new UpdateXML();
	
	/**
	 * 当前版本号.
	 */
	private String currVersion;
	
	public static UpdateXML getInstance(){
		if(instance == null){
			instance = new UpdateXML();
		}
		return instance;
	}
	
	/**
	 * 解析更新配置文件.
	 * @param rootPath
	 */
	private void parseXML(String rootPath){
		Document document = null;
		try {
			// Any failure to open or parse the file is swallowed, leaving document null.
			document = XMLPath.getDocument(new FileInputStream(new File(rootPath+File.separator+"conf",FILE_NAME)));
		} catch (Exception e) {
		}
		if(document == null){
			return;
		}
		Node versionNode = document.selectSingleNode("/pbtalk/version");
		if(versionNode != null){
			currVersion = versionNode.getText();
		}
	}
	
	public String getCurrVersion(String rootPath){
		parseXML(rootPath);
		return currVersion;
	}
	
	
}

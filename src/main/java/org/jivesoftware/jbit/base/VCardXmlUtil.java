/*
 * Reads three custom fields from a vCard's XML with dom4j and keeps them in a lazily created
 * shared instance. Callers run parseVCardXML and then read the getters.
 */
package org.jivesoftware.jbit.base;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.jivesoftware.smackx.packet.VCard;
import org.xml.sax.SAXException;

public class VCardXmlUtil {
	
	private static VCardXmlUtil instance = null;
	
	private String wisdom;
	private String quality;
	private String peas;
	
	private VCardXmlUtil() {}
	
	public String getWisdom() {
		return wisdom;
	}

	public String getQuality() {
		return quality;
	}

	public String getPeas() {
		return peas;
	}
	
	public static VCardXmlUtil getInstance() {
		if (instance == null)
			instance = new VCardXmlUtil();
			
		return instance;
	}

	public void parseVCardXML(VCard vCard) {		
		SAXReader saxReader = new SAXReader();
		// keep external entities out of the parsed vCard
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		
		//分析vCard信息
		Document document = null;
		String childXML = vCard.getChildElementXML();
		// Renaming every xmlns to c turns the namespace declaration into a plain attribute, so
		// elements end up in no namespace and the unprefixed XPath below can match them.
		if (childXML != null && !childXML.equals(""))
			childXML = childXML.replaceAll("xmlns", "c");
		try {
			// A parse error leaves document null, and then no field is updated.
			document = saxReader.read(new StringReader(childXML));
		} catch (DocumentException e) {
		}
		
		if (document != null) {
			Node wisdomNode = document.selectSingleNode("//vCard/USER_WISDOM");
			Node qualityNode = document.selectSingleNode("//vCard/USER_QUALITY");
			Node peasNode = document.selectSingleNode("//vCard/USER_PEAS");
			
			// A missing node leaves that field at its value from an earlier call, so values can
			// outlast the vCard they came from.
			if (wisdomNode != null)
				wisdom = wisdomNode.getText();
			if (qualityNode != null)
				quality = qualityNode.getText();
			if (peasNode != null)
				peas = peasNode.getText();
		}
		
	}
}

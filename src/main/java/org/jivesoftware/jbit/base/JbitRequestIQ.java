/*
 * Builds the outgoing jbit request IQ. Callers set a request node name and a map of parameters,
 * and getChildElementXML wraps them in the jbit:prd:com namespace for sending.
 */
package org.jivesoftware.jbit.base;

import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class JbitRequestIQ extends IQ {
	
	public static final String ROOTNAME = "jbit";
	public static final String XMLNS = "jbit:prd:com";
	
	//客户端要请求的节点名称
	private String reqNode;
	//客户端要请求的参数
	private Map<String, String> reqParam;
	
	private XmlPullParser xmlParser;
	
	public JbitRequestIQ() {
	}

	/**
	 * With node search_users and parameter name=a&b, this yields <jbit
	 * xmlns="jbit:prd:com"><request><search_users><name>a&amp;b</name></search_users></request></jbit>.
	 * With a null or empty node, the request element is left empty.
	 */
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ROOTNAME).append(" xmlns=\"").append(XMLNS).append("\"").append(">");
		buf.append("<request>");
		if (reqNode != null && !reqNode.equals("")) {
			buf.append("<").append(reqNode).append(">");
			if (reqParam != null) {
				Iterator<String> keyIt = reqParam.keySet().iterator();
				while (keyIt.hasNext()) {
					String key = keyIt.next();
					String value = reqParam.get(key);
					
					// Keys and the node name are written unescaped, so they must already be valid
					// element names; parameters appear in the map's iteration order.
					buf.append("<").append(key).append(">");
					buf.append(StringUtils.escapeForXML(value));
					buf.append("</").append(key).append(">");
				}
			}
			
			buf.append("</").append(reqNode).append(">");
		}
		buf.append("</request>");
		buf.append("</").append(ROOTNAME).append(">");

		return buf.toString();
	}

	public void setReqParam(Map<String, String> reqParam) {
		this.reqParam = reqParam;
	}

	public void setReqNode(String reqNode) {
		this.reqNode = reqNode;
	}

	public XmlPullParser getXmlParser() {
		return xmlParser;
	}

	public void setXmlParser(XmlPullParser xmlParser) {
		this.xmlParser = xmlParser;
	}
	
}

/*
 * Loads an XML configuration into memory, edits it by element and attribute name, and writes it
 * back to disk. It also has stand-alone readers that parse a file given by path. The constructor
 * calls getXmlFile, which fills the shared document and root fields. The instance methods then
 * look up children of root by name and read or change their attributes or text. Most of the
 * changing methods save the whole tree through saveXMLFile to ConfigUtil.XMLPATH in GBK.
 * getSumNodes, getEndDate and getNewDate ignore those fields: each parses its own path with
 * createSafeReader and scans message elements for a date.
 */
package org.jivesoftware.jbit.base.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * xml帮助类
 *
 */
public class XmlUtil {

	/**
	 * Tree that every edit changes and that saveXMLFile writes out whole; it stays null if loading
	 * fails, and ChildOperator checks for that.
	 */
	private Document document = null;

	/**
	 * Root of document; the lookup methods dereference it without a check, so they need getXmlFile
	 * to have succeeded.
	 */
	private Element root = null;

	public XmlUtil() {
		// Loading here sets both fields before any other call; a failed load is swallowed in
		// getXmlFile and leaves them null.
		getXmlFile();
	}

	/**
	 * 创建不加载外部实体的解析器
	 */
	private static SAXReader createSafeReader() {
		// Turns off external general and parameter entities and external DTD loading, so parsing
		// reads only the given input. If a feature is refused, the stack trace is printed and the
		// reader is returned with the features set up to that point.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 * 保存文件
	 */
	private void saveXMLFile(Document document) {
		// This writes GBK to ConfigUtil.XMLPATH, as declared. The file is closed in any case, and
		// a failure is thrown on, so callers do not take an unsaved change for a saved one.
		try (FileOutputStream out = new FileOutputStream(new File(ConfigUtil.XMLPATH))) {
			// Output is indented, and GBK is both declared in the XML header and used for the
			// written bytes.
			OutputFormat outputformat = OutputFormat.createPrettyPrint();
			outputformat.setEncoding("GBK");
			XMLWriter writer = new XMLWriter(out, outputformat);

			writer.write(document);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException("cannot save " + ConfigUtil.XMLPATH, e);
		}
	}

	/**
	 * 读入xml文件,并且初始化全局变量
	 */
	public Document getXmlFile() {
		try {
			// Any exception from loading or from the root lookup is dropped. The method then
			// returns null on a first call, or the previously loaded document on a later call, and
			// root keeps its old value.
			document = XMLPath.getDocument("config.xml");
			root = document.getRootElement();

		} catch (Exception e) {
		}

		return document;
	}

	// 文件不存在返回false 存在返回true
	private boolean fileExist() {
		// Checks the same path that saveXMLFile writes to.
		File objFile = new File(ConfigUtil.XMLPATH);

		if (objFile.exists())
			return true;
		else
			return false;
	}

	/**
	 * 增加一个根节点
	 */
	public void addFatherNode(String fathernode, String fatherattr,
			String fatherAttrValue) {
		try {
			// The name goes through GBK, the file's charset, both ways.
			Element childelement = root.addElement(new String(fathernode
					.getBytes("GBK"), "GBK"));
			// A new child is appended even if root already has one with that name, so repeated
			// calls create duplicates; the tree is saved at once.
			childelement.addAttribute(fatherattr, fatherAttrValue);
			saveXMLFile(document);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加一个节点
	 */
	public void addNode(String fatherNode, String node, String attrname,
			String attrvalue) {
		// fatherNode must name an existing child of the root, or the next line throws
		// NullPointerException. The file is saved even if the encoding step failed.
		Element parent = root.element(fatherNode);
		try {
			Element child = parent.addElement(new String(node.getBytes("GBK"),
					"GBK"));
			child.addAttribute(attrname, attrvalue);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		saveXMLFile(document);
	}

	/**
	 * 查询父节点属性值
	 */
	public String getFatherNodeAttribute(String fathernode, String attribute) {
		// Uses the first child of root with that name; a missing element or attribute causes a
		// NullPointerException rather than a null result.
		Element parent = root.element(fathernode);
		Attribute attr = parent.attribute(attribute);
		return attr.getText();
	}

	/**
	 * 查询节点属性值
	 */
	public String getNodeAttribute(String fathernode, String node,
			String attribute) {
		// Goes two levels down, each step taking the first element with the name; either level or
		// the attribute being absent throws NullPointerException.
		Element parent = root.element(fathernode);
		Element child = parent.element(node);
		Attribute attr = child.attribute(attribute);
		return attr.getText();
	}

	/**
	 * 更新父节点属性值
	 */
	public void upFatherNodeAttribute(String fathernode, String attribute,
			String childvalue) {
		// The attribute must already exist, since nothing creates it; the change is written to
		// disk before returning.
		Element parent = root.element(fathernode);
		Attribute attr = parent.attribute(attribute);
		attr.setText(childvalue);
		saveXMLFile(document);
	}

	/**
	 * 更新子节点属性值
	 */
	public void upSonNodeAttribute(String fathernode, String node,
			String attribute, String childvalue) {
		// Same lookup chain as getNodeAttribute, then the file is saved.
		Element parent = root.element(fathernode);
		Element child = parent.element(node);
		Attribute attr = child.attribute(attribute);
		attr.setText(childvalue);
		saveXMLFile(document);
	}

	/**
	 * 判断父节点是否存在
	 */
	public boolean isExistsChild(String fathernode) {
		boolean exists = true;
		// Only direct children of root are searched, not deeper descendants.
		Element parent = root.element(fathernode);
		if (null == parent) {
			exists = false;
		} else {
			exists = true;
		}
		return exists;
	}

	/**
	 * 判断子节点是否存在(根节点必须是存在的)
	 */
	public boolean isExistsSonChild(String fathernode, String node) {
		boolean exists = true;
		// parent is not checked, so an absent fathernode throws NullPointerException;
		// isExistsSonChild1 checks both levels.
		Element parent = root.element(fathernode);
		Element child = parent.element(node);
		if (null == child) {
			exists = false;
		} else {
			exists = true;
		}
		return exists;
	}

	/**
	 * 增加父节点值
	 */
	public void addFatherNodeValue(String fatherNode, String value) {
		Element parent = root.element(fatherNode);
		// setText replaces the element's existing text with value, and the whole file is then
		// rewritten.
		parent.setText(value);
		saveXMLFile(document);
	}

	/**
	 * 获得父节点值
	 */
	public String getFatherNodeValue(String fatherNode) {
		Element parent = root.element(fatherNode);
		// Leading and trailing whitespace is stripped from the returned text.
		return parent.getTextTrim();
	}

	/**
	 * 遍历xml文件
	 */
	public void traverseXMLFile() {
		List<Element> elements = root.elements();
		if (elements.size() == 1) {
			;
		}
	}

	/** 获得节点个数 */
	public int getSumNodes(String path) {
		// Reads path on its own, independently of the loaded document; a missing or malformed file
		// gives 0.
		SAXReader reader = createSafeReader();
		Document document = null;
		try {
			document = reader.read(new File(path));
		} catch (DocumentException e) {
			e.printStackTrace();
			// 文件不存在或无法解析: 没有节点
			return 0;
		}

		Element root = document.getRootElement();
		int count = 0;
		// Only element children of root are counted. For example, <a><b/> <c/></a> has three nodes
		// (b, a whitespace text node and c) but gives 2.
		for (int i = 0; i < root.nodeCount(); i++) {
			Node fnode = root.node(i);
			if (fnode instanceof Element)
				count++;
		}
		return count;

	}

	/* 获得xml上一次的时间 */
	public String getEndDate(String path, boolean flag, String sess) {
		String fnodename = "";
		String childName = "";
		String sessionid = "";
		// "no" is the result when nothing matches or the file cannot be read.
		String date = "no";
		String id = "";
		SAXReader reader = createSafeReader();
		Document document = null;
		try {
			document = reader.read(new File(path));
		} catch (DocumentException e) {
			e.printStackTrace();
			// 文件不存在或无法解析: 没有上一次的时间
			return date;
		}

		// 解析文档
		Element root = document.getRootElement();
		int rootsize = root.nodeCount();
		// Walks root's children and their children from the highest index down, so later entries
		// are met first.
		for (int i = rootsize; i >= 0; i--) {

			Node fnode = root.node(i);
			if (fnode instanceof Element) {
				// 根节点为element节点

				Element felement = (Element) fnode;
				fnodename = felement.getName();

				int nodesize = felement.nodeCount();
				for (int j = nodesize; j >= 0; j--) {
					Node cnode = felement.node(j);
					if (cnode instanceof Element) {
						// 子节点为element节点

						Element celement = (Element) cnode;
						// A login element with any element child ends the scan with "no" as soon
						// as it is reached.
						if ("login" == fnodename || "login".equals(fnodename)) {
							date = "no";
							return date;
						}
						if ("message" == fnodename
								|| "message".equals(fnodename)) {
							// 找到message节点

							childName = celement.getName();
							// With flag true, id and date are remembered as they are met. The
							// remembered date is returned when a session_id equal to sess is
							// reached while the remembered id is is_online.
							if (flag) {
								/* flag=true说明为is_online信息 */
								if ("session_id" == childName
										|| "session_id".equals(childName)) {
									sessionid = celement.getTextTrim();
									// compareTo returning 0 means equal strings; sess must be
									// non-null.
									if (sess.compareTo(sessionid) == 0) {
										if ("is_online" == id
												|| "is_online".equals(id))
											return date;
									}
								} else if ("id" == childName
										|| "id".equals(childName)) {
									id = celement.getTextTrim();
								} else if ("date" == childName
										|| "date".equals(childName))
									date = celement.getTextTrim();

							} else {
								// With flag false, the first date met in this reverse walk, that
								// is, the last one in the document, is returned.
								if ("date" == childName
										|| "date".equals(childName)) {
									date = celement.getTextTrim();
									return date;
								}
							}
						}
					}
				}
			}

		}

		return date;
	}

	/*
	 * 当flag=false时 取文件中节点为message,步取第一个找到的date值,如果flag为true是判断session_id是否等于sessionid,
	 * 等于取message节点id值判断值是否为is_online 是的话返回date值.
	 */
	public String getNewDate(String path, boolean flag, String sessionid) {
		// Same scan as getEndDate but in document order. For example,
		// <root><message><id>is_online</id><session_id>s1</session_id><date>d1</date></message></root>
		// with flag true and sessionid "s1" gives "d1", while "s2" gives "no".
		String fnodename = ""; // 主节点名称//login-message
		String childName = ""; // 子节点名称//message为childName
		String date = "no"; // 保存进入的时间
		String id = "";
		String messageSessionId = "";
		SAXReader reader = createSafeReader();
		Document document = null;
		try {
			document = reader.read(new File(path));
		} catch (DocumentException e) {
			e.printStackTrace();
			// 文件不存在或无法解析: 没有进入的时间
			return date;
		}

		// 解析文档
		Element root = document.getRootElement();
		int rootsize = root.nodeCount();
		for (int i = 0; i < rootsize; i++) {

			Node fnode = root.node(i);
			if (fnode instanceof Element) {
				// 根节点为element节点

				Element felement = (Element) fnode;
				fnodename = felement.getName();

				int nodesize = felement.nodeCount();
				for (int j = 0; j < nodesize; j++) {
					Node cnode = felement.node(j);

					if (cnode instanceof Element) {
						// 子节点为element节点

						Element celement = (Element) cnode;
						// A login element with an element child that comes before any matching
						// message ends the search with "no".
						if ("login" == fnodename || "login".equals(fnodename)) {

							// 说明没有登陆过
							return date;
						}
						if ("message".equals(fnodename)
								|| "message" == fnodename) {

							// 找到message节点
							childName = celement.getName();
							if (flag) {
								/* flag=true说明为is_online信息 */

								if ("id" == childName
										|| "id".equals(childName)) {
									id = celement.getTextTrim();

								} else if ("session_id" == childName
										|| "session_id".equals(childName)) {

									messageSessionId = celement.getTextTrim();
								} else if ("date" == childName
										|| "date".equals(childName)) {
									// id and messageSessionId are not reset between message elements,
									// so a date can be matched against values read from an earlier
									// message. sessionid must be non-null.
									if (("is_online" == id
											|| "is_online".equals(id))
											&& messageSessionId
													.compareTo(sessionid) == 0) {
										date = celement.getTextTrim();
										return date;
									}
								}

							} else {

								// With flag false, the first date child of a message element in
								// document order is returned.
								if ("date" == childName
										|| "date".equals(childName)) {
									date = celement.getTextTrim();

									return date;
								}
							}
						}
					}
				}
			}

		}
		return date;
	}

	/**
	 * 判断子节点是否存在(根节点必须是存在的)
	 */
	public boolean isExistsSonChild1(Element rootElement, String fathernode,
			String node) {
		boolean exists = true;
		// Checks the parent before the child, so a missing fathernode gives false instead of
		// throwing; the root comes from the caller, not the loaded document.
		Element parent = rootElement.element(fathernode);
		if (null == parent) {
			exists = false;
		} else {
			Element child = parent.element(node);
			if (null == child) {
				exists = false;
			} else {
				exists = true;
			}
		}
		return exists;
	}

	/**
	 * 判断父节点是否存在
	 */
	public boolean isExistsFatherChild(Element rootElement, String fathernode) {
		boolean exists = true;
		// Same test as isExistsChild, but against the root element passed in.
		Element parent = rootElement.element(fathernode);
		if (null == parent) {
			exists = false;
		} else {
			exists = true;
		}
		return exists;
	}

	/**
	 * 加载XML文档
	 * 
	 * @return XML文档的路径
	 */
	public static String getXMLPath(String fileName) {
		// Looks fileName up on the classpath; a missing resource only prints a stack trace, and
		// the null stream is still passed on to the reader.
		InputStream in = ClassUtil.getDefaultClassLoader()
				.getResourceAsStream(fileName);

		if (in == null) {
			try {
				throw new FileNotFoundException(fileName
						+ " cannot be opened because it does not exist");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		SAXReader reader = createSafeReader();
		try {
			// The result is the parsed document's getPath() with fileName appended.
			return reader.read(in).getPath() + fileName;
		} catch (DocumentException e) {
			try {
				// A parse failure is printed as an IOException, and fileName is returned unchanged
				// as a fallback.
				throw new IOException(fileName + " cannot be paresed");
			} catch (IOException e1) {
				e1.printStackTrace();
				return fileName;
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** **************子节点操作******************** */
	private synchronized String ChildOperator(String fatherNode,
			String fatherAttr, String childName, String childValue,
			String operator) {
		// Synchronized on the instance; returns the string "null" when no document is loaded.
		String result = "";
		if (document == null)
			return "null";

		// When fatherNode is not root's own name, the recursive search handles every matching
		// element below root; otherwise root's direct children are changed here.
		if (!root.getName().equals(fatherNode)) {
			result = XmlElementOperator(root, fatherNode, fatherAttr, childName,
					childValue, operator);
		} else {

			// Only add, update, delete and get do anything; any other operator changes nothing and
			// returns an empty string.
			if (operator.equals("add")) {

				Element childelement = root.addElement(childName);
				// New children under root are always marked with fatherAttr set to "N".
				childelement.addAttribute(fatherAttr, "N");
				childelement.setText(childValue);
				saveXMLFile(document);
			} else if (operator.equals("update")) {
				List<Element> childelements = root.elements(childName);
				Iterator<Element> children = childelements.iterator();
				while (children.hasNext()) {
					Element child = children.next();
					child.setText(childValue);
				}
				saveXMLFile(document);
			} else if (operator.equals("delete")) {
				List<Element> childelements = root.elements(childName);
				Iterator<Element> children = childelements.iterator();
				while (children.hasNext()) {
					Element child = children.next();
					root.remove(child);
				}
				saveXMLFile(document);
			} else if (operator.equals("get")) {

				// With several matches, the text of the last one is kept; for example, two port
				// children holding "80" and "81" give "81".
				List<Element> childelements = root.elements(childName);
				Iterator<Element> children = childelements.iterator();
				while (children.hasNext()) {
					Element child = children.next();
					result = child.getText();
				}
				saveXMLFile(document);
			}

		}
		return result;
	}

	private synchronized String XmlElementOperator(Element element,
			String fatherNode, String fatherAttr, String childName,
			String childValue, String operator) {
		String result = "";

		// Depth-first over element children: an element named fatherNode is handled and not
		// searched further, while any other element is recursed into, so every match at any depth
		// is affected.
		List<Element> elements = element.elements();
		Iterator<Element> it = elements.iterator();
		while (it.hasNext()) {
			Element currentelement = it.next();
			if (!currentelement.getName().equals(fatherNode))
				XmlElementOperator(currentelement, fatherNode, fatherAttr,
						childName, childValue, operator);
			else {
				// Whether the matched element has attributes decides only whether an added child
				// gets fatherAttr="N".
				if (currentelement.attributeCount() > 0) {
					if (operator.equals("add")) {
						Element childelement = currentelement
								.addElement(childName);
						childelement.addAttribute(fatherAttr, "N");
						childelement.setText(childValue);
					} else if (operator.equals("update")) {
						List<Element> childelements = currentelement
								.elements(childName);
						Iterator<Element> children = childelements.iterator();
						while (children.hasNext()) {
							Element child = children.next();
							child.setText(childValue);
						}
					} else if (operator.equals("delete")) {
						List<Element> childelements = currentelement
								.elements(childName);
						Iterator<Element> children = childelements.iterator();
						while (children.hasNext()) {
							Element child = children.next();
							currentelement.remove(child);
						}
					} else if (operator.equals("get")) {
						List<Element> childelements = currentelement
								.elements(childName);
						Iterator<Element> children = childelements.iterator();
						while (children.hasNext()) {
							Element child = children.next();
							result = child.getText();
						}
					}

				} else {
					if (operator.equals("add")) {
						Element childelement = currentelement
								.addElement(childName);
						childelement.setText(childValue);
					} else if (operator.equals("update")) {
						List<Element> childelements = currentelement
								.elements(childName);
						Iterator<Element> children = childelements.iterator();
						while (children.hasNext()) {
							Element child = children.next();
							child.setText(childValue);
						}
					} else if (operator.equals("delete")) {
						List<Element> childelements = currentelement
								.elements(childName);
						Iterator<Element> children = childelements.iterator();
						while (children.hasNext()) {
							Element child = children.next();
							currentelement.remove(child);
						}
					} else if (operator.equals("get")) {
						List<Element> childelements = currentelement
								.elements(childName);
						Iterator<Element> children = childelements.iterator();
						while (children.hasNext()) {
							Element child = children.next();
							result = child.getText();
						}
					}
				}

			}
		}

		// Each call, including every recursive one, ends by saving the whole document.
		saveXMLFile(document);
		return result;
	}

	public void addChild(String fatherNode, String fatherAttr,
			String childName, String childValue) {
		// The returned text is ignored; the parent is found by name as described in ChildOperator.
		ChildOperator(fatherNode, fatherAttr, childName, childValue, "add");
	}

	public void updateChild(String fatherNode, String fatherAttr,
			String childName, String childValue) {
		// Sets the same text on every child named childName under each matching parent.
		ChildOperator(fatherNode, fatherAttr, childName, childValue, "update");
	}
}

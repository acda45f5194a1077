/*
 * Loads product settings from the resource product.xml into a singleton built when the class
 * initializes. parseXML reads the optional version, ip, port and setup elements under
 * product_list. When one of them is missing, its field keeps its previous value. It then builds
 * one Product per product element from its id attribute and its nick, name and noticeip children,
 * and makes the first one the default. reload reruns the same parse into the same instance.
 */
package org.jivesoftware.resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.jivesoftware.jbit.base.entity.Product;
import org.jivesoftware.jbit.base.util.XMLPath;

public class ProductXML {
	private static final String FILE_NAME = "org/jivesoftware/resource/product.xml";
	private static ProductXML instance = new ProductXML();

	private List<Product> productList;
	private Product defaultProduct;
	private String currVersion;
	private String serverIP;
	private String port;
	private boolean setup;

	private ProductXML() {
		parseXML();
	}

	public static ProductXML getInstance() {
		if (instance == null) {
			instance = new ProductXML();
		}

		return instance;
	}

	public void reload(String version) {
		parseXML();
	}

	/**
	 * 解析产品XML文件
	 */
	@SuppressWarnings("unchecked")
	private void parseXML() {
		Document document = null;
		try {
			document = XMLPath.getDocument(FILE_NAME);
		} catch (IOException e1) {
		}

		Node node = null;
		node = document.selectSingleNode("/product_list/version");
		if (node != null) {
			currVersion = node.getText();
		}

		node = document.selectSingleNode("/product_list/ip");
		if (node != null) {
			serverIP = node.getText();
		}

		node = document.selectSingleNode("/product_list/port");
		if (node != null) {
			port = node.getText();
		}

		node = document.selectSingleNode("/product_list/setup");
		if (node != null) {
			// parseBoolean yields true only for "true", in any letter case; any other text sets
			// false.
			setup = Boolean.parseBoolean(node.getText());
		}

		List<Node> productNodes = document.selectNodes("/product_list/product");
		// With no product elements, productList and defaultProduct keep their previous values,
		// which are null on the first load.
		if (productNodes != null && productNodes.size() > 0) {
			// Each parse builds a fresh list, so a reload replaces the products rather than
			// appending to them.
			productList = new ArrayList<Product>(productNodes.size());
			for (int i = 0; i < productNodes.size(); i++) {
				Product product = new Product();
				Node productNode = productNodes.get(i);

				node = productNode.selectSingleNode("@id");
				product.setId(node.getText());

				node = productNode.selectSingleNode("nick");
				product.setNick(node.getText());

				node = productNode.selectSingleNode("name");
				product.setName(node.getText());

				node = productNode.selectSingleNode("noticeip");
				product.setNoticeip(node.getText());

				productList.add(product);
				// Index 0 is the first product element in document order.
				if (i == 0) {
					defaultProduct = product;
				}
			}
		}
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getServerPort() {
		return port;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public Product getDefaultProduct() {
		return defaultProduct;
	}

	public String getCurrVersion() {
		return currVersion;
	}

	public boolean isSetup() {
		return setup;
	}

	public static void main(String[] args) {

	}
}

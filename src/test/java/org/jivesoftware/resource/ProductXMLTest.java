/*
 * Reads product.xml through ProductXML and checks its version, server address, setup flag, product
 * list and default product against the file on the test classpath.
 */
package org.jivesoftware.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.jivesoftware.jbit.base.entity.Product;
import org.junit.Test;

public class ProductXMLTest {

	@Test
	public void readsProductXml() {
		ProductXML xml = ProductXML.getInstance();
		assertEquals("1.0.0 127.0.0.1 5222", xml.getCurrVersion() + " " + xml.getServerIP() + " " + xml.getServerPort());
		assertFalse(xml.isSetup());
		StringBuilder nicks = new StringBuilder();
		for (Product p : xml.getProductList()) {
			nicks.append(p.getId()).append(p.getNick()).append(' ');
		}
		// Products come back in file order, with ids 1 to 3.
		assertEquals("1pbdevj 2pbdeva 3pbsvrm ", nicks.toString());
		Product first = xml.getDefaultProduct();
		// The default is the product named Java开发, with a download URL on the update server's port
		// 9090.
		assertEquals("Java开发 http://127.0.0.1:9090", first.getName() + " " + first.getDownloadURL());
	}
}

/*
 * Exercises XmlUtil against the real configuration file at ConfigUtil.XMLPATH: adds and updates
 * parent and child nodes, then reads them back through a new XmlUtil to show that each change was
 * written to disk. The file's bytes are kept before the tests and written back afterwards, so the
 * tests leave the file as they found it. A second test replaces the file with a directory to make
 * saving fail and expects an UncheckedIOException.
 */
package org.jivesoftware.jbit.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.dom4j.Element;
import org.jivesoftware.jbit.TestSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Run with the working directory at the project root and cof on the classpath. */
public class XmlUtilTest {

	/**
	 * Relative to the working directory, which is why the class comment asks for the project root.
	 */
	private static Path file;
	/**
	 * The whole file as read before any test, restored by restoreFile and by failedSaveThrows.
	 */
	private static byte[] original;

	@BeforeClass
	public static void keepFile() throws Exception {
		TestSession.start("me@h/pc", "pbdevj");
		file = Paths.get(ConfigUtil.XMLPATH);
		original = Files.readAllBytes(file);
	}

	@AfterClass
	public static void restoreFile() throws Exception {
		Files.write(file, original);
	}

	@Test
	public void addReadUpdateSave() {
		XmlUtil xml = new XmlUtil();
		xml.addFatherNode("login", "user", "ann");
		xml.addNode("login", "product", "name", "Java");
		xml.upSonNodeAttribute("login", "product", "name", "Java开发");
		xml.upFatherNodeAttribute("login", "user", "bob");
		// Creates a date child of login, whose text updateChild then replaces.
		xml.addChild("login", "type", "date", "2012-03-04");
		xml.updateChild("login", "type", "date", "2012-03-05");
		xml.addFatherNode("登录", "user", "ann");
		xml.addNode("登录", "产品", "name", "Java");

		// what was saved is what the next one reads
		XmlUtil saved = new XmlUtil();
		assertEquals("bob", saved.getFatherNodeAttribute("login", "user"));
		assertEquals("Java开发", saved.getNodeAttribute("login", "product", "name"));
		assertTrue(saved.isExistsSonChild("login", "product"));
		assertFalse(saved.isExistsChild("logout"));
		Element date = saved.getXmlFile().getRootElement().element("login").element("date");
		// The child's text and its type attribute are read together: the text was updated, the
		// attribute stayed "N".
		assertEquals("2012-03-05 N", date.getText() + " " + date.attributeValue("type"));
		assertEquals("Java", saved.getNodeAttribute("登录", "产品", "name"));
	}

	/** A save that fails is reported, not taken for done. */
	@Test
	public void failedSaveThrows() throws Exception {
		XmlUtil xml = new XmlUtil();
		// With a directory at the file's path, writing the document cannot succeed.
		Files.delete(file);
		Files.createDirectory(file);
		try {
			xml.addFatherNode("login", "user", "ann");
			// Reached only if the save raised nothing.
			fail("saved into a directory");
		} catch (UncheckedIOException e) {
			// expected
		} finally {
			// The directory has to be removed before the original bytes can be written back as a
			// file.
			Files.delete(file);
			Files.write(file, original);
		}
	}
}

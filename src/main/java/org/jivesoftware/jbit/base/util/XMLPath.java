package org.jivesoftware.jbit.base.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLPath {

    /**
     * Get the dom4j Document which is read from the specified location.
     *
     * @param fileName file name
     * @return Document
     * @throws java.io.IOException IO error
     */
    public static Document getDocument(String fileName)
            throws IOException
    {

        // Looked up on the classpath, so fileName is a resource path, not a file system path.
        InputStream in = ClassUtil.getDefaultClassLoader().getResourceAsStream(fileName);

        if (in == null) {

            // A missing resource surfaces as FileNotFoundException, which callers catching
            // IOException also receive.
            throw new FileNotFoundException(fileName
                    + " cannot be opened because it does not exist");
        }

        SAXReader reader = createReader();
        try (InputStream stream = in) {
            return reader.read(stream);
        }
        catch (DocumentException e) {
            throw new IOException(fileName + " cannot be paresed");
        }
    }


    /**
     * Get the dom4j Document from InputSteam
     *
     * @param in InputSteam
     * @return Document
     * @throws DocumentException
     */
    public static Document getDocument(InputStream in)
            throws DocumentException
    {

        SAXReader reader = createReader();
        return reader.read(in);
    }

    /**
     * Reader that does not resolve external entities or DTDs.
     */
    private static SAXReader createReader()
    {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e) {
            // parser does not support these features
        }
        return reader;
    }

}

package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Base of the stream client and stream server config parsers: reads the XML file once into a DOM
 * tree that the subclasses traverse.
 */
public class Parser {
	protected Document doc;

	/**
	 * @throws IOException when the file cannot be read or is not well-formed XML.
	 */
	public Parser(String fileName) throws IOException {
		try {
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(fileName);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot parse " + fileName + ": " + e.getMessage(), e);
		}
	}
}

/*
 * Static helpers for XML. parse turns a whole string into a DOM Document through a default
 * DocumentBuilderFactory, and getChildText reads one direct child's text from an element. Parse
 * errors reach the caller as exceptions.
 */
package easy.mp3.main;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the XML answers of the lyric, artwork and search services.
 */
public final class XmlUtils {
	private XmlUtils() {}
	
	/** Parses a whole XML document held in a string. */
	public static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}
	
	/** The text of the first child element of that name, or "" when there is none. */
	public static String getChildText(Element parent, String name) {
		// Only direct children are searched, not deeper descendants. Text and comment nodes are
		// passed over.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				// getTextContent joins the text of every node inside the child.
				return child.getTextContent();
			}
		}
		return "";
	}
}

/*
 * DOM helpers that parse XML from a file or stream with default JAXP settings, pick direct child
 * elements by name, and write a document back to a file as UTF-8.
 */
package app.svg.xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

    public static void saveDocument(Document document, String fileName) throws Exception {

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(document);

        File file = new File(fileName);
        // The file is given as a URI path, so the transformer writes to that location, creating or
        // overwriting the file.
        StreamResult result = new StreamResult(file.toURI().getPath());

        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        transformer.transform(source, result);
    }

    /**
     * Only direct children are checked, and getNodeName must match exactly, including any
     * namespace prefix. Each match is cast to Element.
     */
    public static Element[] childElementsByName(Element node, String name) {
        ArrayList<Node> tmp = new ArrayList<Node>();
        NodeList child = getChildNodes(node);
        Node current;
        for (int i = 0; i < child.getLength(); i++) {
            current = child.item(i);
            if (current.getNodeName().equals(name)) {
                tmp.add(current);
            }
        }
        Element[] arr = new Element[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            arr[i] = (Element) tmp.get(i);
        }
        return arr;
    }

    public static NodeList getChildNodes(Element node) {
        return node.getChildNodes();
    }

    public static Document parseStream(InputStream input) throws Exception {
        // The default factory is not namespace-aware, so element names are read with their
        // prefixes.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        return dBuilder.parse(input);
    }

    public static Document parseFile(String file) throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        return dBuilder.parse(new File(file));
    }
}

/*
 * Merges resource entries from a given registry XML file into a main REST registry file under the
 * catalina.base directory. updateWSRegistryXML checks that the file exists, parses it, and maps
 * each /registry/resources/resource element by its trimmed className text. It hands that map to
 * mergeElementInRegistry, which parses the main file, replaces the resource with the same class
 * name under the named module's resources or appends it there, and rewrites the file in place.
 * Both parsers are set up through disableExternalEntities first, and any failure is logged and
 * printed instead of being thrown to the caller.
 */
package com.zaldetra.truesight.api.util;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WSRegistryUtil {
	private static final Log LOGGER = LogManager.getInstance().getLogger(WSRegistryUtil.class);
	/**
	 * Computed once when the class loads, so a later change to catalina.base is not seen.
	 */
	private static final String mainRegistryPath = System.getProperty("catalina.base")+File.separator+"webapps"+File.separator+"tsws"+ File.separator+"bppmws-rest-registry.xml";
	
	public static void updateWSRegistryXML(String registryXML) {
		LOGGER.info("Inside updateWSRegistryXML" + registryXML);
		// The name is checked as a file path, while docBuilder.parse below reads the same string
		// as a URI.
		if (!isRegistryFileExists(registryXML)) {
			LOGGER.info("registry.xml file doesn't exist. So not processing the same.");
			return;
		}
		try {
			DocumentBuilderFactory docFactory;
			docFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docFactory);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(registryXML);
			XPath xPath = XPathFactory.newInstance().newXPath();
			NodeList nodes = (NodeList) xPath.evaluate("/registry/resources/resource", doc.getDocumentElement(), XPathConstants.NODESET);
			// When class names repeat, the later resource wins. HashMap order also decides the
			// order in which new resources are appended.
			Map<String, Element> resMap = new HashMap<String, Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				NodeList classNameEle = e.getElementsByTagName("className");
				// Only the first className element is read. A resource without one makes item(0)
				// null and ends the whole update in the catch below.
				resMap.put(classNameEle.item(0).getTextContent().trim(), e);
			}
			mergeElementInRegistry(resMap);
		} catch (Exception e) {
			LOGGER.info("Exception occured while processing registry xml!!!");
			e.printStackTrace();
		}

	}

	private static void mergeElementInRegistry(Map<String, Element> resMap) throws SAXException, IOException, ParserConfigurationException, XPathExpressionException, TransformerException {
		XPathExpression exp;
		Node node;
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docFactory);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(mainRegistryPath);
		XPathFactory builder = XPathFactory.newInstance();
		XPath xpath = builder.newXPath();
		for (Entry<String, Element> resource : resMap.entrySet()) {
			// the class name is bound as an XPath variable instead of being spliced into the expression
			final String className = resource.getKey();
			// The resolver returns this entry's class name for any variable and is set before
			// compile, so the compiled expression compares against the current key.
			xpath.setXPathVariableResolver(variableName -> className);
			exp = xpath.compile("/bppmws-rest-registry/module[@name='bppmws']/resources/resource[className/text() = $className]");
			node = (Node) exp.evaluate(doc.getDocumentElement(), XPathConstants.NODE);
			if (node != null) {
				Node parentNode = node.getParentNode();
				// importNode deep-copies the element into the main document, since DOM nodes
				// cannot be inserted into a document they do not belong to.
				Node importNode = doc.importNode(resource.getValue(), true);
				parentNode.replaceChild(importNode, node);
			} else {
				Node importNode = doc.importNode(resource.getValue(), true);
				exp = xpath.compile("/bppmws-rest-registry/module[@name='bppmws']/resources");
				node = (Node) exp.evaluate(doc.getDocumentElement(), XPathConstants.NODE);
				// If the module has no resources node, node is null here, and the exception stops
				// the merge before the file is written.
				node.appendChild(importNode);
			}
		}
		doc.normalize();
		// false truncates the file, so the main registry is fully rewritten from the merged DOM.
		Writer fr = new OutputStreamWriter(new FileOutputStream(mainRegistryPath, false), StandardCharsets.UTF_8);
		Transformer serializer = TransformerFactory.newInstance().newTransformer();
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		serializer.transform(new DOMSource(doc), new StreamResult(fr));
		fr.flush();
		fr.close();
	}

	// keeps the parser from resolving external entities
	private static void disableExternalEntities(DocumentBuilderFactory docFactory) throws ParserConfigurationException {
		// setFeature throws ParserConfigurationException when the parser lacks a feature, which
		// aborts the whole update.
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setXIncludeAware(false);
		docFactory.setExpandEntityReferences(false);
	}

	/**
	 * Checks only that the path exists; it does not check that it is readable or is a file.
	 */
	private static boolean isRegistryFileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	
}

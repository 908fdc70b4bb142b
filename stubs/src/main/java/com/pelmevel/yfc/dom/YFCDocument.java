// Stand-in for the platform: an XML document over the JDK's org.w3c.dom.
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.util.YFCException;

import java.io.Reader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class YFCDocument {
	private final Document oDoc;

	private YFCDocument(Document oDoc) {
		this.oDoc = oDoc;
	}

	public static YFCDocument createDocument() {
		try {
			return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		} catch (Exception e) {
			throw new YFCException("YFC_XML_ERROR", e.toString());
		}
	}

	public static YFCDocument createDocument(String sRootName) {
		YFCDocument oDoc = createDocument();
		oDoc.oDoc.appendChild(oDoc.oDoc.createElement(sRootName));
		return oDoc;
	}

	public static YFCDocument parse(Reader oReader) {
		try {
			return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(oReader)));
		} catch (Exception e) {
			throw new YFCException("YFC_XML_ERROR", e.toString());
		}
	}

	public static YFCDocument getDocumentFor(Object oDoc) {
		if (oDoc == null) {
			return null;
		}
		return oDoc instanceof YFCDocument ? (YFCDocument) oDoc : new YFCDocument((Document) oDoc);
	}

	public Document getDocument() {
		return oDoc;
	}

	public YFCElement getDocumentElement() {
		return YFCElement.wrap(oDoc.getDocumentElement());
	}

	public YFCElement createElement(String sName) {
		return YFCElement.wrap(oDoc.createElement(sName));
	}

	public void appendChild(Object oChild) {
		oDoc.appendChild(oChild instanceof YFCElement ? ((YFCElement) oChild).getDOMElement() : (Element) oChild);
	}

	public void removeChild(YFCElement oChild) {
		oDoc.removeChild(oChild.getDOMElement());
	}

	public YFCElement importNode(YFCElement oElem, boolean bDeep) {
		return YFCElement.wrap((Element) oDoc.importNode(oElem.getDOMElement(), bDeep));
	}

	public String getString() {
		try {
			Transformer oTransformer = TransformerFactory.newInstance().newTransformer();
			oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			oTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
			oTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter oWriter = new StringWriter();
			oTransformer.transform(new DOMSource(oDoc), new StreamResult(oWriter));
			return oWriter.toString();
		} catch (Exception e) {
			throw new YFCException("YFC_XML_ERROR", e.toString());
		}
	}

	public String toString() {
		return getString();
	}
}

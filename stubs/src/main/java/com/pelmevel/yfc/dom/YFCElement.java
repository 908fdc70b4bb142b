// Stand-in for the platform: an XML element over the JDK's org.w3c.dom.
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class YFCElement {
	private final Element oElem;

	private YFCElement(Element oElem) {
		this.oElem = oElem;
	}

	static YFCElement wrap(Element oElem) {
		return oElem == null ? null : new YFCElement(oElem);
	}

	Element getDOMElement() {
		return oElem;
	}

	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(oElem.getOwnerDocument());
	}

	public String getTagName() {
		return oElem.getTagName();
	}

	public String getNodeValue() {
		return oElem.getTextContent();
	}

	public YFCElement createChild(String sName) {
		Element oChild = oElem.getOwnerDocument().createElement(sName);
		oElem.appendChild(oChild);
		return wrap(oChild);
	}

	public void appendChild(YFCElement oChild) {
		Element oNode = oChild.oElem;
		if (oNode.getOwnerDocument() != oElem.getOwnerDocument()) {
			oNode = (Element) oElem.getOwnerDocument().importNode(oNode, true);
		}
		oElem.appendChild(oNode);
	}

	public void removeChild(YFCElement oChild) {
		oElem.removeChild(oChild.oElem);
	}

	public YFCElement getChildElement(String sName) {
		for (YFCElement oChild : getChildren(sName)) {
			return oChild;
		}
		return null;
	}

	public YFCIterable<YFCElement> getChildren() {
		return getChildren(null);
	}

	public YFCIterable<YFCElement> getChildren(String sName) {
		List<YFCElement> oList = new ArrayList<YFCElement>();
		for (Node oNode = oElem.getFirstChild(); oNode != null; oNode = oNode.getNextSibling()) {
			if (oNode instanceof Element && (sName == null || sName.equals(oNode.getNodeName()))) {
				oList.add(wrap((Element) oNode));
			}
		}
		return new YFCIterable<YFCElement>(oList);
	}

	/**
	 * In this stub the returned list holds only the number of matching descendant elements and
	 * none of the elements themselves, unlike the DOM's getElementsByTagName that it calls, which
	 * returns the nodes.
	 */
	public YFCNodeList getElementsByTagName(String sName) {
		return new YFCNodeList(oElem.getElementsByTagName(sName).getLength());
	}

	/**
	 * Reorders the element children by the given attributes, compared as text.
	 */
	public void sortChildren(String[] aAttributes, boolean bAscending) {
		List<YFCElement> oList = new ArrayList<YFCElement>();
		for (YFCElement oChild : getChildren()) {
			oList.add(oChild);
		}
		oList.sort((a, b) -> {
			for (String sAttr : aAttributes) {
				int iCompare = a.getAttribute(sAttr).compareTo(b.getAttribute(sAttr));
				if (iCompare != 0) {
					return bAscending ? iCompare : -iCompare;
				}
			}
			return 0;
		});
		for (YFCElement oChild : oList) {
			oElem.appendChild(oChild.oElem);
		}
	}

	public boolean hasAttribute(String sName) {
		return oElem.hasAttribute(sName);
	}

	public String getAttribute(String sName) {
		return oElem.getAttribute(sName);
	}

	public Map<String, String> getAttributes() {
		Map<String, String> oMap = new LinkedHashMap<String, String>();
		NamedNodeMap oAttrs = oElem.getAttributes();
		for (int i = 0; i < oAttrs.getLength(); i++) {
			oMap.put(oAttrs.item(i).getNodeName(), oAttrs.item(i).getNodeValue());
		}
		return oMap;
	}

	public Map<String, String> getAttributes(boolean bIncludeEmpty) {
		Map<String, String> oMap = getAttributes();
		if (!bIncludeEmpty) {
			oMap.values().removeIf(String::isEmpty);
		}
		return oMap;
	}

	public boolean getBooleanAttribute(String sName) {
		return getBooleanAttribute(sName, false);
	}

	public boolean getBooleanAttribute(String sName, boolean bDefault) {
		String sValue = getAttribute(sName);
		if (sValue.isEmpty()) {
			return bDefault;
		}
		return Arrays.asList("Y", "y", "true", "TRUE", "True").contains(sValue);
	}

	public double getDoubleAttribute(String sName) {
		return getDoubleAttribute(sName, 0);
	}

	public double getDoubleAttribute(String sName, double dDefault) {
		String sValue = getAttribute(sName).trim();
		return sValue.isEmpty() ? dDefault : Double.parseDouble(sValue);
	}

	public long getLongAttribute(String sName) {
		return getLongAttribute(sName, 0L);
	}

	public long getLongAttribute(String sName, long lDefault) {
		String sValue = getAttribute(sName).trim();
		return sValue.isEmpty() ? lDefault : (long) Double.parseDouble(sValue);
	}

	public YFCDate getDateAttribute(String sName) {
		return YFCDate.getYFCDate(getAttribute(sName));
	}

	public YDate getYDateAttribute(String sName) {
		YFCDate oDate = getDateAttribute(sName);
		return oDate == null ? null : new YDate(oDate.getTime());
	}

	public YTimestamp getYTimestampAttribute(String sName) {
		YFCDate oDate = getDateAttribute(sName);
		return oDate == null ? null : oDate.getYTimestamp();
	}

	public void setAttribute(String sName, String sValue) {
		oElem.setAttribute(sName, sValue == null ? "" : sValue);
	}

	public void setAttribute(String sName, Object oValue) {
		setAttribute(sName, oValue == null ? null : String.valueOf(oValue));
	}

	public void setAttribute(String sName, boolean bValue) {
		setAttribute(sName, bValue ? "Y" : "N");
	}

	public void setAttribute(String sName, long lValue) {
		setAttribute(sName, String.valueOf(lValue));
	}

	public void removeAttribute(String sName) {
		oElem.removeAttribute(sName);
	}

	public String getString() {
		YFCDocument oDoc = YFCDocument.createDocument();
		oDoc.appendChild(oDoc.importNode(this, true));
		return oDoc.getString();
	}

	public String toString() {
		return getString();
	}
}

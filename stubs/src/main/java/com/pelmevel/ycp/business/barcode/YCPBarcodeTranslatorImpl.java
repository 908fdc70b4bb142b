// Stand-in for the platform: its part of translateBarCode. It reads the input
//   <BarCode BarCodeData="" BarCodeSource=""><ContextualInfo EnterpriseCode="" OrganizationCode=""
//   SellerOrganizationCode="" BuyerOrganizationCode=""/><ShipmentContextualInfo ShipNode=""/></BarCode>
// (the source is named in the input; the platform's barcode-type configuration is not rebuilt), asks the
// translator for its objects, and returns a Translation with a ContextualInfo child for each.
package com.pelmevel.ycp.business.barcode;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

public abstract class YCPBarcodeTranslatorImpl {
	private YFSContext oContext;
	private YFCDocument oInputDoc;

	public abstract List getDataList();

	public abstract YFCElement translateOneObject(YFCElement oTranslation, Object oDataObject);

	public YFCDocument translateBarCode(YFSContext oContext, YFCDocument oInputDoc) {
		this.oContext = oContext;
		this.oInputDoc = oInputDoc;
		YFCDocument oOutDoc = YFCDocument.createDocument("BarCode");
		YFCElement oOutElem = oOutDoc.getDocumentElement();
		oOutElem.setAttribute("BarCodeData", getBarCodeData());
		oOutElem.setAttribute("BarCodeSource", getBarCodeSource());
		YFCElement oTranslations = oOutElem.createChild("Translations");
		List oDataList = getDataList();
		for (Object oDataObject : oDataList) {
			YFCElement oTranslation = oTranslations.createChild("Translation");
			YFCElement oContextualInfo = oTranslation.createChild("ContextualInfo");
			oContextualInfo.setAttribute("OrganizationCode", getOrganizationCode());
			translateOneObject(oTranslation, oDataObject);
		}
		oTranslations.setAttribute("TotalNumberOfRecords", oDataList.size());
		return oOutDoc;
	}

	public YFSContext getContext() {
		return oContext;
	}

	public YFCDocument getInputDoc() {
		return oInputDoc;
	}

	public String getBarCodeData() {
		return oInputDoc.getDocumentElement().getAttribute("BarCodeData");
	}

	public String getBarCodeSource() {
		return oInputDoc.getDocumentElement().getAttribute("BarCodeSource");
	}

	private String getContextualInfo(String sAttribute) {
		YFCElement oContextualInfo = oInputDoc.getDocumentElement().getChildElement("ContextualInfo");
		return oContextualInfo == null ? "" : oContextualInfo.getAttribute(sAttribute);
	}

	public String getEnterpriseCode() {
		return getContextualInfo("EnterpriseCode");
	}

	public String getOrganizationCode() {
		return getContextualInfo("OrganizationCode");
	}

	public String getSellerOrganizationCode() {
		return getContextualInfo("SellerOrganizationCode");
	}

	public String getBuyerOrganizationCode() {
		return getContextualInfo("BuyerOrganizationCode");
	}
}

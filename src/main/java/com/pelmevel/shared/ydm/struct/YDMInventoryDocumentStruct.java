package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Carries an inventory adjustment document of a confirmed shipment to the extensions that apply
 * it.
 */
public class YDMInventoryDocumentStruct {
	private YFCDocument oInvDocument = null;
	private YFS_Shipment oShipment = null;

	public YFCDocument getInvDocument() {
		return oInvDocument;
	}

	public void setInvDocument(YFCDocument oInvDocument) {
		this.oInvDocument = oInvDocument;
	}

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}
}

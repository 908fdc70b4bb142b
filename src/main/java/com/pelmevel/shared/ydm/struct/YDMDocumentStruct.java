package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Carries the input document and the shipment to the extensions that may stop the call. An
 * extension that stops it clears canProceed and may name the activity group and enterprise to
 * report. Without an extension the call proceeds.
 */
public class YDMDocumentStruct {
	private final YFCDocument oDocument;
	private YFS_Shipment oShipment = null;
	private boolean bCanProceed = true;
	private String sActivityGroupId = null;
	private String sEnterpriseCode = null;

	public YDMDocumentStruct(YFCDocument oDocument) {
		this.oDocument = oDocument;
	}

	public YFCDocument getDocument() {
		return oDocument;
	}

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}

	public boolean isCanProceed() {
		return bCanProceed;
	}

	public void setCanProceed(boolean bCanProceed) {
		this.bCanProceed = bCanProceed;
	}

	public String getActivityGroupId() {
		return sActivityGroupId;
	}

	public void setActivityGroupId(String sActivityGroupId) {
		this.sActivityGroupId = sActivityGroupId;
	}

	public String getEnterpriseCode() {
		return sEnterpriseCode;
	}

	public void setEnterpriseCode(String sEnterpriseCode) {
		this.sEnterpriseCode = sEnterpriseCode;
	}
}

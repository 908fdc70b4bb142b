package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;

/**
 * Lets an extension say whether the shipment needs SCM labels. Without an extension none are
 * required.
 */
public class YDMShipmentIsSCMReqdStruct {
	private YFS_Shipment oShipment = null;
	private boolean bSCMReqd = false;

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}

	public boolean isSCMReqd() {
		return bSCMReqd;
	}

	public void setSCMReqd(boolean bSCMReqd) {
		this.bSCMReqd = bSCMReqd;
	}
}

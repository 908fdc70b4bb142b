package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;

/**
 * Carries the shipment being updated, and the id of the check point its changes are measured
 * from, to the extensions that validate the update.
 */
public class YDMShipmenValidateLocationStruct {
	private YFS_Shipment oShipment = null;
	private String sCheckPointId = null;

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}

	public String getCheckPointId() {
		return sCheckPointId;
	}

	public void setCheckPointId(String sCheckPointId) {
		this.sCheckPointId = sCheckPointId;
	}
}

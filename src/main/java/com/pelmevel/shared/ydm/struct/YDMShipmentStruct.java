package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;

/**
 * Carries the shipment to the extensions of an extension point.
 */
public class YDMShipmentStruct {
	private YFS_Shipment oShipment = null;

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}
}

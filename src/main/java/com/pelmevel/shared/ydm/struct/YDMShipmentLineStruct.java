package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment_Line;

/**
 * Carries a shipment line to the extensions of an extension point.
 */
public class YDMShipmentLineStruct {
	private YFS_Shipment_Line oShipmentLine = null;

	public YFS_Shipment_Line getShipmentLine() {
		return oShipmentLine;
	}

	public void setShipmentLine(YFS_Shipment_Line oShipmentLine) {
		this.oShipmentLine = oShipmentLine;
	}
}

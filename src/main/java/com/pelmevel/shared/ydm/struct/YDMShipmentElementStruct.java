package com.pelmevel.shared.ydm.struct;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Carries the input Shipment element to the extensions of an extension point.
 */
public class YDMShipmentElementStruct {
	private YFCElement oShipmentElement = null;

	public YFCElement getShipmentElement() {
		return oShipmentElement;
	}

	public void setShipmentElement(YFCElement oShipmentElement) {
		this.oShipmentElement = oShipmentElement;
	}
}

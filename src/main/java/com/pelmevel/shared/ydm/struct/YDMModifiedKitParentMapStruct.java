package com.pelmevel.shared.ydm.struct;

import java.util.Map;

/**
 * Carries the modified kit parents (shipment line to net quantity change) and the modified
 * shipment lines (shipment line to reduced quantity) to the extensions. An extension may replace
 * the modified line map; the caller takes back what the getter returns.
 */
public class YDMModifiedKitParentMapStruct {
	private Map oKitMap = null;
	private Map oModifiedShipmentLineMap = null;

	public Map getKitMap() {
		return oKitMap;
	}

	public void setKitMap(Map oKitMap) {
		this.oKitMap = oKitMap;
	}

	public Map getModifiedShipmentLineMap() {
		return oModifiedShipmentLineMap;
	}

	public void setModifiedShipmentLineMap(Map oModifiedShipmentLineMap) {
		this.oModifiedShipmentLineMap = oModifiedShipmentLineMap;
	}
}

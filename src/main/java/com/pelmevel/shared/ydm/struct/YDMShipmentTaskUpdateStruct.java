package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;

import java.util.List;
import java.util.Map;

/**
 * Carries the shipment with its deleted lines and modified lines (shipment line to reduced
 * quantity) to the extensions that update the tasks. An extension may replace either; the caller
 * takes back what the getters return.
 */
public class YDMShipmentTaskUpdateStruct {
	private YFS_Shipment oShipment = null;
	private List oDeletedShipmentLineList = null;
	private Map oModifiedShipmentLineMap = null;

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}

	public List getDeletedShipmentLineList() {
		return oDeletedShipmentLineList;
	}

	public void setDeletedShipmentLineList(List oDeletedShipmentLineList) {
		this.oDeletedShipmentLineList = oDeletedShipmentLineList;
	}

	public Map getModifiedShipmentLineMap() {
		return oModifiedShipmentLineMap;
	}

	public void setModifiedShipmentLineMap(Map oModifiedShipmentLineMap) {
		this.oModifiedShipmentLineMap = oModifiedShipmentLineMap;
	}
}

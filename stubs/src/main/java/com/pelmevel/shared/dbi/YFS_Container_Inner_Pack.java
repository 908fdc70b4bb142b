// Stand-in for the platform: the ContainerInnerPack entity, a row of YFS_CONTAINER_INNER_PACK.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Container_Inner_Pack extends YFCEntity {
	protected YFS_Container_Inner_Pack(YFSContext oContext) {
		super(oContext, "YFS_CONTAINER_INNER_PACK", "CONTAINER_INNER_PACK_KEY", "ContainerInnerPack");
		addChildList("ShipmentTagSerialList", "ShipmentTagSerials", "ShipmentTagSerial", YFS_Shipment_Tag_Serial::newInstance, "CONTAINER_INNER_PACK_KEY", null, "SerialNo", "TagNumber");
	}

	public static YFS_Container_Inner_Pack newInstance(YFSContext oContext) {
		return new YFS_Container_Inner_Pack(oContext);
	}

	public String getContainer_Inner_Pack_Key() {
		return getString("CONTAINER_INNER_PACK_KEY");
	}

	public double getInner_Pack_Quantity() {
		return getDouble("INNER_PACK_QUANTITY");
	}

	public double getNo_Of_Inner_Packs() {
		return getDouble("NO_OF_INNER_PACKS");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public void setRequested_Tag_No(Object oRequestedTagNo) {
		set("REQUESTED_TAG_NO", oRequestedTagNo);
	}

	public void setShipment_Container_Key(Object oShipmentContainerKey) {
		set("SHIPMENT_CONTAINER_KEY", oShipmentContainerKey);
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public List<YFS_Shipment_Tag_Serial> getShipmentTagSerialList() {
		return getChildList("ShipmentTagSerialList");
	}

	public boolean isShipmentTagSerialListLoaded() {
		return isLoaded("ShipmentTagSerialList");
	}

	public void setShipment(YFS_Shipment oShipment) {
		setParent("Shipment", oShipment, "SHIPMENT_KEY");
	}
}

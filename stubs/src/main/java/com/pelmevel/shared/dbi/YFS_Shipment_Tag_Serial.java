// Stand-in for the platform: the ShipmentTagSerial entity, a row of YFS_SHIPMENT_TAG_SERIAL.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Shipment_Tag_Serial extends YFCEntity {
	protected YFS_Shipment_Tag_Serial(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_TAG_SERIAL", "SHIPMENT_TAG_SERIAL_KEY", "ShipmentTagSerial");
		addParentKey("ContainerDetail", "CONTAINER_DETAIL_KEY");
		addParentKey("ContainerInnerPack", "CONTAINER_INNER_PACK_KEY");
	}

	public static YFS_Shipment_Tag_Serial newInstance(YFSContext oContext) {
		return new YFS_Shipment_Tag_Serial(oContext);
	}

	public static String getTableCode() {
		return "YFS_SHIPMENT_TAG_SERIAL";
	}

	public String getContainer_Inner_Pack_Key() {
		return getString("CONTAINER_INNER_PACK_KEY");
	}

	public double getQuantity() {
		return getDouble("QUANTITY");
	}

	public String getSerial_No() {
		return getString("SERIAL_NO");
	}

	public YTimestamp getShip_By_Date() {
		return getTimestamp("SHIP_BY_DATE");
	}

	public String getShipment_Line_Key() {
		return getString("SHIPMENT_LINE_KEY");
	}

	public String getShipment_Tag_Serial_Key() {
		return getString("SHIPMENT_TAG_SERIAL_KEY");
	}

	public String getTag_Number() {
		return getString("TAG_NUMBER");
	}

	public void setContainer_Detail_Key(Object oContainerDetailKey) {
		set("CONTAINER_DETAIL_KEY", oContainerDetailKey);
	}

	public void setContainer_Inner_Pack_Key(Object oContainerInnerPackKey) {
		set("CONTAINER_INNER_PACK_KEY", oContainerInnerPackKey);
	}

	public void setQuantity(Object oQuantity) {
		set("QUANTITY", oQuantity);
	}

	public void setShip_By_Date(Object oShipByDate) {
		set("SHIP_BY_DATE", oShipByDate);
	}

	public void setShipment_Line_Key(Object oShipmentLineKey) {
		set("SHIPMENT_LINE_KEY", oShipmentLineKey);
	}

	public void setTag_Number(Object oTagNumber) {
		set("TAG_NUMBER", oTagNumber);
	}

	public void setContainerDetail(YFS_Container_Details oDetail) {
		setParent("ContainerDetail", oDetail, "CONTAINER_DETAIL_KEY");
	}

	public void setContainerInnerPack(YFS_Container_Inner_Pack oInnerPack) {
		setParent("ContainerInnerPack", oInnerPack, "CONTAINER_INNER_PACK_KEY");
	}

	public void setShipmentLine(YFS_Shipment_Line oLine) {
		setParent("ShipmentLine", oLine, "SHIPMENT_LINE_KEY");
	}
}

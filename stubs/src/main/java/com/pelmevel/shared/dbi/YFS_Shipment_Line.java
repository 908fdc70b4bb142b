// Stand-in for the platform: the shipment line entity, a row of YFS_SHIPMENT_LINE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Shipment_Line extends YFCEntity {
	protected YFS_Shipment_Line(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_LINE", "SHIPMENT_LINE_KEY", "ShipmentLine");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
		addChildList("ShipmentTagSerialList", "ShipmentTagSerials", "ShipmentTagSerial", YFS_Shipment_Tag_Serial::newInstance,
				"SHIPMENT_LINE_KEY", "SerialNo");
		addChildList("ShipmentLineInvAttRequest", null, "ShipmentLineInvAttRequest", YFS_Shipment_Line_Req_Tag::newInstance,
				"SHIPMENT_LINE_KEY");
	}

	public static YFS_Shipment_Line newInstance(YFSContext oContext) {
		return new YFS_Shipment_Line(oContext);
	}

	public String getShipment_Line_Key() {
		return getString("SHIPMENT_LINE_KEY");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public String getUom() {
		return getString("UOM");
	}

	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	public double getQuantity() {
		return getDouble("QUANTITY");
	}

	public List getShipmentTagSerialList() {
		return getChildList("ShipmentTagSerialList");
	}

	/**
	 * The line's tags and serials, packed in containers or not.
	 */
	public List<YFS_Shipment_Tag_Serial> getAllShipmentTagSerialList() {
		return getChildList("ShipmentTagSerialList");
	}

	public YFS_Shipment_Line_Req_Tag getShipmentLineInvAttRequest() {
		List<YFS_Shipment_Line_Req_Tag> oList = getChildList("ShipmentLineInvAttRequest");
		return oList.isEmpty() ? null : oList.get(0);
	}
}

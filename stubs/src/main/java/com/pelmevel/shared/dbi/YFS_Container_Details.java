// Stand-in for the platform: the ContainerDetail entity, a row of YFS_CONTAINER_DETAILS.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Container_Details extends YFCEntity {
	protected YFS_Container_Details(YFSContext oContext) {
		super(oContext, "YFS_CONTAINER_DETAILS", "CONTAINER_DETAILS_KEY", "ContainerDetail");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
		addChildList("ShipmentTagSerialList", "ShipmentTagSerials", "ShipmentTagSerial", YFS_Shipment_Tag_Serial::newInstance, "CONTAINER_DETAIL_KEY", null, "SerialNo", "TagNumber");
	}

	public static YFS_Container_Details newInstance(YFSContext oContext) {
		return new YFS_Container_Details(oContext);
	}

	public static String getTableCode() {
		return "YFS_CONTAINER_DETAILS";
	}

	public String getContainer_Details_Key() {
		return getString("CONTAINER_DETAILS_KEY");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getOrder_Line_Key() {
		return getString("ORDER_LINE_KEY");
	}

	public String getOrder_Release_Key() {
		return getString("ORDER_RELEASE_KEY");
	}

	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	public double getQuantity() {
		return getDouble("QUANTITY");
	}

	public String getShipment_Container_Key() {
		return getString("SHIPMENT_CONTAINER_KEY");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public String getShipment_Line_Key() {
		return getString("SHIPMENT_LINE_KEY");
	}

	public String getUom() {
		return getString("UOM");
	}

	public void setItem_Id(Object oItemId) {
		set("ITEM_ID", oItemId);
	}

	public void setOrder_Header_Key(Object oOrderHeaderKey) {
		set("ORDER_HEADER_KEY", oOrderHeaderKey);
	}

	public void setOrder_Line_Key(Object oOrderLineKey) {
		set("ORDER_LINE_KEY", oOrderLineKey);
	}

	public void setOrder_Release_Key(Object oOrderReleaseKey) {
		set("ORDER_RELEASE_KEY", oOrderReleaseKey);
	}

	public void setProduct_Class(Object oProductClass) {
		set("PRODUCT_CLASS", oProductClass);
	}

	public void setQuantity(Object oQuantity) {
		set("QUANTITY", oQuantity);
	}

	public void setShipment_Container_Key(Object oShipmentContainerKey) {
		set("SHIPMENT_CONTAINER_KEY", oShipmentContainerKey);
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public void setShipment_Line_Key(Object oShipmentLineKey) {
		set("SHIPMENT_LINE_KEY", oShipmentLineKey);
	}

	public void setUom(Object oUom) {
		set("UOM", oUom);
	}

	public List<YFS_Shipment_Tag_Serial> getShipmentTagSerialList() {
		return getChildList("ShipmentTagSerialList");
	}

	public boolean isShipmentTagSerialListLoaded() {
		return isLoaded("ShipmentTagSerialList");
	}

	public void addShipmentTagSerial(YFS_Shipment_Tag_Serial oShipmentTagSerial) {
		addToChildList("ShipmentTagSerialList", oShipmentTagSerial);
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "SHIPMENT_KEY");
	}

	public void setShipment(YFS_Shipment oParent) {
		setParent("Shipment", oParent, "SHIPMENT_KEY");
	}

	public YFS_Shipment_Container getShipmentContainer() {
		return getParent("Container", YFS_Shipment_Container::newInstance, "SHIPMENT_CONTAINER_KEY");
	}

	public void setShipmentContainer(YFS_Shipment_Container oParent) {
		setParent("Container", oParent, "SHIPMENT_CONTAINER_KEY");
	}

	public boolean isShipmentContainerLoaded() {
		return isLoaded("Container");
	}

	/**
	 * The detail's line, among the shipment's lines.
	 */
	public YFS_Shipment_Line getShipmentLine() {
		YFS_Shipment_Line oLoaded = isLoaded("ShipmentLine") ? getParent("ShipmentLine", YFS_Shipment_Line::newInstance, "SHIPMENT_LINE_KEY") : null;
		if (oLoaded != null) {
			return oLoaded;
		}
		if (getShipment() != null) {
			for (YFS_Shipment_Line oLine : getShipment().getShipmentLineList()) {
				if (YFCObject.isVoid(getShipment_Line_Key()) ? isLineByNumbers(oLine)
						: YFCObject.equals(getShipment_Line_Key(), oLine.getShipment_Line_Key())) {
					setParent("ShipmentLine", oLine, "SHIPMENT_LINE_KEY");
					return oLine;
				}
			}
		}
		return getParent("ShipmentLine", YFS_Shipment_Line::newInstance, "SHIPMENT_LINE_KEY");
	}

	public void setShipmentLine(YFS_Shipment_Line oLine) {
		setParent("ShipmentLine", oLine, "SHIPMENT_LINE_KEY");
	}

	/**
	 * A detail read with no line key names its line by ShipmentLineNo and ShipmentSubLineNo.
	 */
	private boolean isLineByNumbers(YFS_Shipment_Line oLine) {
		return !YFCObject.isVoid(getAttribute("ShipmentLineNo"))
				&& YFCObject.equals(oLine.getShipment_Line_No(), getAttribute("ShipmentLineNo"))
				&& YFCObject.equals(oLine.getShipment_Sub_Line_No(), YFCObject.isVoid(getAttribute("ShipmentSubLineNo")) ? "0"
						: getAttribute("ShipmentSubLineNo"));
	}

	public boolean isOrderHeaderLoaded() {
		return isLoaded("OrderHeader");
	}

	public boolean isOrderLineLoaded() {
		return isLoaded("OrderLine");
	}

	public boolean isOrderReleaseLoaded() {
		return isLoaded("OrderRelease");
	}

	public double getTagSerialQty() {
		double dQuantity = 0;
		for (Object oSerial : getShipmentTagSerialList()) {
			dQuantity += ((YFS_Shipment_Tag_Serial) oSerial).getQuantity();
		}
		return dQuantity;
	}
}

// Stand-in for the platform: the OrderLine entity, a row of YFS_ORDER_LINE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Order_Line extends YFCEntity {
	protected YFS_Order_Line(YFSContext oContext) {
		super(oContext, "YFS_ORDER_LINE", "ORDER_LINE_KEY", "OrderLine");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
		addXMLAlias("SCAC", "SCAC");
		addChildList("KitLineList", "KitLines", "KitLine", YFS_Order_Kit_Line::newInstance, "ORDER_LINE_KEY", null);
	}

	public static YFS_Order_Line newInstance(YFSContext oContext) {
		return new YFS_Order_Line(oContext);
	}

	public String getBuyer_Mark_For_Node_Id() {
		return getString("BUYER_MARK_FOR_NODE_ID");
	}

	public String getBuyer_Receiving_Node_Id() {
		return getString("BUYER_RECEIVING_NODE_ID");
	}

	public String getCarrier_Service_Code() {
		return getString("CARRIER_SERVICE_CODE");
	}

	public String getCountry_Of_Origin() {
		return getString("COUNTRY_OF_ORIGIN");
	}

	public String getCurrent_Work_Order_Key() {
		return getString("CURRENT_WORK_ORDER_KEY");
	}

	public long getCustomer_Po_Line_No() {
		return getLong("CUSTOMER_PO_LINE_NO");
	}

	public String getCustomer_Po_No() {
		return getString("CUSTOMER_PO_NO");
	}

	public String getDelivery_Code() {
		return getString("DELIVERY_CODE");
	}

	public String getDepartment_Code() {
		return getString("DEPARTMENT_CODE");
	}

	public String getFob() {
		return getString("FOB");
	}

	public String getGroup_Sequence_Num() {
		return getString("GROUP_SEQUENCE_NUM");
	}

	public String getItem_Description() {
		return getString("ITEM_DESCRIPTION");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public double getItem_Weight() {
		return getDouble("ITEM_WEIGHT");
	}

	public String getItem_Weight_Uom() {
		return getString("ITEM_WEIGHT_UOM");
	}

	public String getKit_Code() {
		return getString("KIT_CODE");
	}

	public String getLevel_Of_Service() {
		return getString("LEVEL_OF_SERVICE");
	}

	public String getMark_For_Key() {
		return getString("MARK_FOR_KEY");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getOrder_Line_Key() {
		return getString("ORDER_LINE_KEY");
	}

	public String getPacklist_Type() {
		return getString("PACKLIST_TYPE");
	}

	public long getPrime_Line_No() {
		return getLong("PRIME_LINE_NO");
	}

	public String getProcure_From_Node() {
		return getString("PROCURE_FROM_NODE");
	}

	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	public String getReceiving_Node() {
		return getString("RECEIVING_NODE");
	}

	public YTimestamp getReq_Delivery_Date() {
		return getTimestamp("REQ_DELIVERY_DATE");
	}

	public YTimestamp getReq_Ship_Date() {
		return getTimestamp("REQ_SHIP_DATE");
	}

	public String getScac() {
		return getString("SCAC");
	}

	public String getSegment() {
		return getString("SEGMENT");
	}

	public String getSegment_Type() {
		return getString("SEGMENT_TYPE");
	}

	public String getSerial_No() {
		return getString("SERIAL_NO");
	}

	public String getShip_To_Id() {
		return getString("SHIP_TO_ID");
	}

	public String getShip_To_Key() {
		return getString("SHIP_TO_KEY");
	}

	public String getShipment_Consolidation_Group_Id() {
		return getString("SHIPMENT_CONSOLIDATION_GROUP_ID");
	}

	public String getShipnode_Key() {
		return getString("SHIPNODE_KEY");
	}

	public long getSub_Line_No() {
		return getLong("SUB_LINE_NO");
	}

	public double getUnit_Price() {
		return getDouble("UNIT_PRICE");
	}

	public String getUom() {
		return getString("UOM");
	}

	public YFS_Order_Header getOrder() {
		return getParent("Order", YFS_Order_Header::newInstance, "ORDER_HEADER_KEY");
	}

	public YFS_Order_Line getBundleParentLine() {
		return getParent("BundleParentLine", YFS_Order_Line::newInstance, "BUNDLE_PARENT_ORDER_LINE_KEY");
	}

	public String getEnterpriseKey() {
		return getOrder() == null ? null : getOrder().getEnterpriseKey();
	}

	/**
	 * No item substitution in the stand-in: the ordered item is the fulfilled one.
	 */
	public String getFulfilledItemID() {
		return getItem_Id();
	}

	public List getKitLines(YFSContext oContext, boolean bReadFromDB) {
		return getChildList("KitLineList");
	}

	public Double getKit_Qty() {
		return (Double) get("KIT_QTY");
	}

	public boolean isBundleParent() {
		return "BUNDLE".equals(getKit_Code());
	}
}

// Stand-in for the platform: the OrderRelease entity, a row of YFS_ORDER_RELEASE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Order_Release extends YFCEntity {
	protected YFS_Order_Release(YFSContext oContext) {
		super(oContext, "YFS_ORDER_RELEASE", "ORDER_RELEASE_KEY", "OrderRelease");
		addXMLAlias("ShipNode", "SHIPNODE_KEY");
		addXMLAlias("SCAC", "SCAC");
	}

	public static YFS_Order_Release newInstance(YFSContext oContext) {
		return new YFS_Order_Release(oContext);
	}

	public String getBill_To_Id() {
		return getString("BILL_TO_ID");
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

	public String getCurrency() {
		return getString("CURRENCY");
	}

	public YTimestamp getCust_Req_Ship_Date() {
		return getTimestamp("CUST_REQ_SHIP_DATE");
	}

	public String getCustcarrier_Account_No() {
		return getString("CUSTCARRIER_ACCOUNT_NO");
	}

	public String getCustomer_Po_No() {
		return getString("CUSTOMER_PO_NO");
	}

	public String getDelivery_Code() {
		return getString("DELIVERY_CODE");
	}

	public String getDelivery_Method() {
		return getString("DELIVERY_METHOD");
	}

	public String getDepartment_Code() {
		return getString("DEPARTMENT_CODE");
	}

	public String getEnterprise_Key() {
		return getString("ENTERPRISE_KEY");
	}

	public String getFob() {
		return getString("FOB");
	}

	public String getGift_Flag() {
		return getString("GIFT_FLAG");
	}

	public String getItem_Classification() {
		return getString("ITEM_CLASSIFICATION");
	}

	public String getLevel_Of_Service() {
		return getString("LEVEL_OF_SERVICE");
	}

	public String getMark_For_Key() {
		return getString("MARK_FOR_KEY");
	}

	public String getMerge_Node() {
		return getString("MERGE_NODE");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getOrder_Release_Key() {
		return getString("ORDER_RELEASE_KEY");
	}

	public String getPack_And_Hold() {
		return getString("PACK_AND_HOLD");
	}

	public String getPacklist_Type() {
		return getString("PACKLIST_TYPE");
	}

	public String getPriority_Code() {
		return getString("PRIORITY_CODE");
	}

	public String getReceiving_Node() {
		return getString("RECEIVING_NODE");
	}

	public long getRelease_No() {
		return getLong("RELEASE_NO");
	}

	public YTimestamp getReq_Cancel_Date() {
		return getTimestamp("REQ_CANCEL_DATE");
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

	public String getWork_Order_Appt_Key() {
		return getString("WORK_ORDER_APPT_KEY");
	}

	public String getWork_Order_Key() {
		return getString("WORK_ORDER_KEY");
	}

	public YFS_Order_Header getOrderHeader() {
		return getParent("OrderHeader", YFS_Order_Header::newInstance, "ORDER_HEADER_KEY");
	}
}

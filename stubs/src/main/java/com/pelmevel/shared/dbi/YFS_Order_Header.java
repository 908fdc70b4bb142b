// Stand-in for the platform: the OrderHeader entity, a row of YFS_ORDER_HEADER.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Order_Header extends YFCEntity {
	protected YFS_Order_Header(YFSContext oContext) {
		super(oContext, "YFS_ORDER_HEADER", "ORDER_HEADER_KEY", "OrderHeader");
		addXMLAlias("SCAC", "SCAC");
		addChildList("OrderInvoiceList", "OrderInvoices", "OrderInvoice", YFS_Order_Invoice::newInstance, "ORDER_HEADER_KEY", null);
		addChildList("Special_Service_RefList", "SpecialServices", "SpecialService", YFS_Special_Service_Ref::newInstance, "REFERENCE_KEY", null);
	}

	public static YFS_Order_Header newInstance(YFSContext oContext) {
		return new YFS_Order_Header(oContext);
	}

	public String getBill_To_Id() {
		return getString("BILL_TO_ID");
	}

	public String getBill_To_Key() {
		return getString("BILL_TO_KEY");
	}

	public String getBuyer_Mark_For_Node_Id() {
		return getString("BUYER_MARK_FOR_NODE_ID");
	}

	public String getBuyer_Organization_Code() {
		return getString("BUYER_ORGANIZATION_CODE");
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

	public String getCustcarrier_Account_No() {
		return getString("CUSTCARRIER_ACCOUNT_NO");
	}

	public String getCustomer_Po_No() {
		return getString("CUSTOMER_PO_NO");
	}

	public String getDelivery_Code() {
		return getString("DELIVERY_CODE");
	}

	public String getDo_Not_Consolidate() {
		return getString("DO_NOT_CONSOLIDATE");
	}

	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	public String getEnterprise_Currency() {
		return getString("ENTERPRISE_CURRENCY");
	}

	public String getEnterprise_Key() {
		return getString("ENTERPRISE_KEY");
	}

	public String getFob() {
		return getString("FOB");
	}

	public String getMark_For_Key() {
		return getString("MARK_FOR_KEY");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	public String getOrder_Type() {
		return getString("ORDER_TYPE");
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

	public String getSeller_Organization_Code() {
		return getString("SELLER_ORGANIZATION_CODE");
	}

	public String getShip_Node() {
		return getString("SHIP_NODE");
	}

	public String getShip_To_Id() {
		return getString("SHIP_TO_ID");
	}

	public String getShip_To_Key() {
		return getString("SHIP_TO_KEY");
	}

	public void setOrder_Complete(Object oOrderComplete) {
		set("ORDER_COMPLETE", oOrderComplete);
	}

	public List<YFS_Order_Invoice> getOrderInvoiceList() {
		return getChildList("OrderInvoiceList");
	}

	public List<YFS_Special_Service_Ref> getSpecial_Service_RefList() {
		return getChildList("Special_Service_RefList");
	}

	public String getEnterpriseKey() {
		return getString("ENTERPRISE_KEY");
	}

	public boolean isReturn() {
		return "0003".equals(getDocument_Type());
	}

	public void setTransactionId(String sTransactionId) {
		setAttribute("TransactionId", sTransactionId);
	}
}

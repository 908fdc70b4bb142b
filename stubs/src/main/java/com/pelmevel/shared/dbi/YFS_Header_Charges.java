// Stand-in for the platform: the HeaderCharges entity, a row of YFS_HEADER_CHARGES.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Header_Charges extends YFCEntity {
	protected YFS_Header_Charges(YFSContext oContext) {
		super(oContext, "YFS_HEADER_CHARGES", "HEADER_CHARGES_KEY", "HeaderCharges");
	}

	public static YFS_Header_Charges newInstance(YFSContext oContext) {
		return new YFS_Header_Charges(oContext);
	}

	public String getRecord_Type() {
		return getString("RECORD_TYPE");
	}

	public YFS_Order_Header getOrderHeader() {
		return getParent("OrderHeader", YFS_Order_Header::newInstance, "ORDER_HEADER_KEY");
	}

	public void setOrderHeader(YFS_Order_Header oParent) {
		setParent("OrderHeader", oParent, "ORDER_HEADER_KEY");
	}

	public YFS_Order_Invoice getOrderInvoice() {
		return getParent("OrderInvoice", YFS_Order_Invoice::newInstance, "ORDER_INVOICE_KEY");
	}

	public void setOrderInvoice(YFS_Order_Invoice oParent) {
		setParent("OrderInvoice", oParent, "ORDER_INVOICE_KEY");
	}
}

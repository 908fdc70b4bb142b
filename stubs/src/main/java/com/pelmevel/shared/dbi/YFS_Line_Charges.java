// Stand-in for the platform: the LineCharges entity, a row of YFS_LINE_CHARGES.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Line_Charges extends YFCEntity {
	protected YFS_Line_Charges(YFSContext oContext) {
		super(oContext, "YFS_LINE_CHARGES", "LINE_CHARGES_KEY", "LineCharges");
	}

	public static YFS_Line_Charges newInstance(YFSContext oContext) {
		return new YFS_Line_Charges(oContext);
	}

	public void setLine_Key(Object oLineKey) {
		set("LINE_KEY", oLineKey);
	}

	public void setOrderInvoice(YFS_Order_Invoice oInvoice) {
		setParent("OrderInvoice", oInvoice, "ORDER_INVOICE_KEY");
	}
}

// Stand-in for the platform: the TaxBreakup entity, a row of YFS_TAX_BREAKUP.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Tax_Breakup extends YFCEntity {
	protected YFS_Tax_Breakup(YFSContext oContext) {
		super(oContext, "YFS_TAX_BREAKUP", "TAX_BREAKUP_KEY", "TaxBreakup");
	}

	public static YFS_Tax_Breakup newInstance(YFSContext oContext) {
		return new YFS_Tax_Breakup(oContext);
	}

	public void setLine_Key(Object oLineKey) {
		set("LINE_KEY", oLineKey);
	}

	public void setOrderInvoice(YFS_Order_Invoice oInvoice) {
		setParent("OrderInvoice", oInvoice, "ORDER_INVOICE_KEY");
	}
}

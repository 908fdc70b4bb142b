// Stand-in for the platform: the InvoiceCollection entity, a row of YFS_INVOICE_COLLECTION.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Invoice_Collection extends YFCEntity {
	protected YFS_Invoice_Collection(YFSContext oContext) {
		super(oContext, "YFS_INVOICE_COLLECTION", "INVOICE_COLLECTION_KEY", "InvoiceCollection");
	}

	public static YFS_Invoice_Collection newInstance(YFSContext oContext) {
		return new YFS_Invoice_Collection(oContext);
	}

	public void setOrderInvoice(YFS_Order_Invoice oInvoice) {
		setParent("OrderInvoice", oInvoice, "ORDER_INVOICE_KEY");
	}
}

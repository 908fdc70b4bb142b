// Stand-in for the platform: writes order invoices with their details, charges, taxes and collections.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Order_Invoice;
import com.pelmevel.shared.dbi.YFS_Order_Invoice_Detail;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Order_InvoiceDBHome {
	private static final YFS_Order_InvoiceDBHome INSTANCE = new YFS_Order_InvoiceDBHome();

	public static YFS_Order_InvoiceDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * Inserts or updates the invoice, then each entity of its lists.
	 */
	public void updateRecursive(YFSContext oContext, YFS_Order_Invoice oInvoice) {
		save(oInvoice);
		for (List oList : new List[] { oInvoice.getInvoiceChargeList(), oInvoice.getInvoiceLinesChargeList(),
				oInvoice.getInvoiceTaxBreakupList(), oInvoice.getInvoiceCollectionList(), oInvoice.getLineDetailList() }) {
			for (Object oChild : oList) {
				save((YFCEntity) oChild);
			}
		}
		for (Object oDetail : oInvoice.getLineDetailList()) {
			for (Object oCharge : ((YFS_Order_Invoice_Detail) oDetail).getInvoiceDetailCharges()) {
				save((YFCEntity) oCharge);
			}
		}
	}

	private static void save(YFCEntity oEntity) {
		if (oEntity.isNewRecord()) {
			oEntity.insert();
		} else {
			oEntity.update();
		}
	}
}

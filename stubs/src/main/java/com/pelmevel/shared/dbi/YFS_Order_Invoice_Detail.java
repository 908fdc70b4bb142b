// Stand-in for the platform: the OrderInvoiceDetail entity, a row of YFS_ORDER_INVOICE_DETAIL.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.ArrayList;
import java.util.List;

public class YFS_Order_Invoice_Detail extends YFCEntity {
	protected YFS_Order_Invoice_Detail(YFSContext oContext) {
		super(oContext, "YFS_ORDER_INVOICE_DETAIL", "ORDER_INVOICE_DETAIL_KEY", "OrderInvoiceDetail");
		addChildList("InvoiceDetailCharges", "LineCharges", "LineCharge", YFS_Line_Charges::newInstance, "LINE_KEY", null);
		addChildList("TaxList", "TaxBreakups", "TaxBreakup", YFS_Tax_Breakup::newInstance, "LINE_KEY", null);
	}

	public static YFS_Order_Invoice_Detail newInstance(YFSContext oContext) {
		return new YFS_Order_Invoice_Detail(oContext);
	}

	public String getOrder_Invoice_Detail_Key() {
		return getString("ORDER_INVOICE_DETAIL_KEY");
	}

	public void setOrder_Invoice_Detail_Key(Object oOrderInvoiceDetailKey) {
		set("ORDER_INVOICE_DETAIL_KEY", oOrderInvoiceDetailKey);
	}

	public void setOrder_Line_Key(Object oOrderLineKey) {
		set("ORDER_LINE_KEY", oOrderLineKey);
	}

	public void setShipmentLine(YFS_Shipment_Line oLine) {
		setParent("ShipmentLine", oLine, "SHIPMENT_LINE_KEY");
	}

	public void setQuantity(Object oQuantity) {
		set("QUANTITY", oQuantity);
	}

	public List<YFS_Line_Charges> getInvoiceDetailCharges() {
		return getChildList("InvoiceDetailCharges");
	}

	public void setInvoiceDetailCharges(ArrayList<YFS_Line_Charges> oList) {
		setChildList("InvoiceDetailCharges", oList);
	}

	public List getTaxes(YFSContext oContext, boolean bReadFromDB) {
		return getChildList("TaxList");
	}

	public void setOrderInvoice(YFS_Order_Invoice oInvoice) {
		setParent("OrderInvoice", oInvoice, "ORDER_INVOICE_KEY");
	}
}

// Stand-in for the platform: the OrderInvoice entity, a row of YFS_ORDER_INVOICE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Order_InvoiceBase;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class YFS_Order_Invoice extends YFS_Order_InvoiceBase {
	protected YFS_Order_Invoice(YFSContext oContext) {
		super(oContext, "YFS_ORDER_INVOICE", "ORDER_INVOICE_KEY", "OrderInvoice");
		addChildList("InvoiceChargeList", "HeaderCharges", "HeaderCharge", YFS_Header_Charges::newInstance, "ORDER_INVOICE_KEY", null);
		addChildList("InvoiceCollectionList", "Collections", "Collection", YFS_Invoice_Collection::newInstance, "ORDER_INVOICE_KEY", null);
		addChildList("InvoiceLinesChargeList", "LineCharges", "LineCharge", YFS_Line_Charges::newInstance, "ORDER_INVOICE_KEY", null);
		addChildList("InvoiceTaxBreakupList", "TaxBreakups", "TaxBreakup", YFS_Tax_Breakup::newInstance, "ORDER_INVOICE_KEY", null);
		addChildList("LineDetailList", "LineDetails", "LineDetail", YFS_Order_Invoice_Detail::newInstance, "ORDER_INVOICE_KEY", null);
	}

	public static YFS_Order_Invoice newInstance(YFSContext oContext) {
		return new YFS_Order_Invoice(oContext);
	}

	public String getInvoice_Type() {
		return getString("INVOICE_TYPE");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public void setInvoice_Type(Object oInvoiceType) {
		set("INVOICE_TYPE", oInvoiceType);
	}

	public void setOrder_Header_Key(Object oOrderHeaderKey) {
		set("ORDER_HEADER_KEY", oOrderHeaderKey);
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public List<YFS_Invoice_Collection> getInvoiceCollectionList() {
		return getChildList("InvoiceCollectionList");
	}

	public List<YFS_Line_Charges> getInvoiceLinesChargeList() {
		return getChildList("InvoiceLinesChargeList");
	}

	public List<YFS_Tax_Breakup> getInvoiceTaxBreakupList() {
		return getChildList("InvoiceTaxBreakupList");
	}

	public List<YFS_Order_Invoice_Detail> getLineDetailList() {
		return getChildList("LineDetailList");
	}

	public void setLineDetailList(ArrayList oList) {
		setChildList("LineDetailList", oList);
	}

	public void setInvoiceChargeList(Object oList) {
		setChildList("InvoiceChargeList", (List) oList);
	}

	public void setInvoiceTaxBreakupList(Object oList) {
		setChildList("InvoiceTaxBreakupList", (List) oList);
	}

	/**
	 * The invoice's header charges.
	 */
	public List getCharges(YFSContext oContext, boolean bReadFromDB) {
		return getInvoiceChargeList();
	}

	/**
	 * The invoice's tax breakups.
	 */
	public List getTaxes(YFSContext oContext, boolean bReadFromDB) {
		return getInvoiceTaxBreakupList();
	}

	/**
	 * Deletes the invoice with its charges, taxes, collections and line details.
	 */
	public void deleteRecursive() {
		for (List oList : new List[] { getInvoiceChargeList(), getInvoiceLinesChargeList(), getInvoiceTaxBreakupList(),
				getInvoiceCollectionList(), getLineDetailList() }) {
			for (Object oChild : oList) {
				((YFCEntity) oChild).delete();
			}
		}
		delete();
	}
}

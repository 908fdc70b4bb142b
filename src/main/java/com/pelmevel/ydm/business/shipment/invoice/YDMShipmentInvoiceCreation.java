package com.pelmevel.ydm.business.shipment.invoice;

import com.pelmevel.shared.dbi.YFS_Order_Invoice;
import com.pelmevel.shared.dbi.YFS_Order_Invoice_Detail;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Makes the pack list invoices of a shipment: pro forma invoices that list what the shipment
 * carries, one detail per shipment line with its order line and quantity. The new invoices are
 * returned unsaved; the caller adds them to the shipment's invoices, which are saved with it.
 * Invoices to redo are marked Delete and stay in the shipment's list.
 */
public class YDMShipmentInvoiceCreation {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentInvoiceCreation.class.getName());
	private static final String PRO_FORMA = "PRO_FORMA";

	/**
	 * One new pro forma invoice per order of the shipment's lines. The caller has marked Delete
	 * the invoices of the orders whose lines changed.
	 *
	 * @param bOnlyOrdersWithoutInvoice when set, an order that still has a pro forma invoice of
	 *            this shipment (not marked Delete) keeps it and gets none; otherwise every order's
	 *            invoice is redone, the remaining ones being marked Delete
	 * @return the new invoices
	 */
	public List handlePackListInvoicesForShipmentsWithOrders(YFSContext oEnv, YFS_Shipment oShipment,
			boolean bOnlyOrdersWithoutInvoice) {
		_cat.beginTimer("handlePackListInvoicesForShipmentsWithOrders");
		try {
			Map<String, List<YFS_Shipment_Line>> oLinesByOrder = new LinkedHashMap<String, List<YFS_Shipment_Line>>();
			for (Iterator oIter = getLinesToInvoice(oShipment).iterator(); oIter.hasNext();) {
				YFS_Shipment_Line oLine = (YFS_Shipment_Line) oIter.next();
				if (YFCObject.isVoid(oLine.getOrder_Header_Key())) {
					continue;
				}
				if (!oLinesByOrder.containsKey(oLine.getOrder_Header_Key())) {
					oLinesByOrder.put(oLine.getOrder_Header_Key(), new ArrayList<YFS_Shipment_Line>());
				}
				oLinesByOrder.get(oLine.getOrder_Header_Key()).add(oLine);
			}

			Set<String> oOrdersWithInvoice = new HashSet<String>();
			for (Iterator oIter = getLiveProFormaInvoices(oShipment).iterator(); oIter.hasNext();) {
				YFS_Order_Invoice oInvoice = (YFS_Order_Invoice) oIter.next();
				if (bOnlyOrdersWithoutInvoice) {
					oOrdersWithInvoice.add(oInvoice.getOrder_Header_Key());
				} else {
					oInvoice.setAction("Delete");
				}
			}

			List oNewInvoices = new ArrayList();
			for (Iterator<Map.Entry<String, List<YFS_Shipment_Line>>> oIter = oLinesByOrder.entrySet().iterator(); oIter
					.hasNext();) {
				Map.Entry<String, List<YFS_Shipment_Line>> oEntry = oIter.next();
				if (!oOrdersWithInvoice.contains(oEntry.getKey())) {
					oNewInvoices.add(createInvoice(oEnv, oShipment, oEntry.getKey(), oEntry.getValue()));
				}
			}
			return oNewInvoices;
		} finally {
			_cat.endTimer("handlePackListInvoicesForShipmentsWithOrders");
		}
	}

	/**
	 * The pro forma invoice of a shipment whose orders are not on the system: one for the whole
	 * shipment. It is redone when a line is new, deleted, cancelled or changed its quantity, or
	 * when the shipment has none: the old one is marked Delete and a new one returned (none when
	 * no line is left to invoice). Otherwise nothing changes and the list is empty.
	 *
	 * @return the new invoices
	 */
	public List handlePackListInvoicesForShipmentsWithoutOrders(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("handlePackListInvoicesForShipmentsWithoutOrders");
		try {
			List oNewInvoices = new ArrayList();
			List oLiveInvoices = getLiveProFormaInvoices(oShipment);
			if (!oLiveInvoices.isEmpty() && !haveLinesChanged(oShipment)) {
				return oNewInvoices;
			}
			for (Iterator oIter = oLiveInvoices.iterator(); oIter.hasNext();) {
				((YFS_Order_Invoice) oIter.next()).setAction("Delete");
			}
			List<YFS_Shipment_Line> oLines = getLinesToInvoice(oShipment);
			if (!oLines.isEmpty()) {
				oNewInvoices.add(createInvoice(oEnv, oShipment, null, oLines));
			}
			return oNewInvoices;
		} finally {
			_cat.endTimer("handlePackListInvoicesForShipmentsWithoutOrders");
		}
	}

	/**
	 * The lines that stay on the shipment with a quantity: neither deleted nor cancelled.
	 */
	private static List<YFS_Shipment_Line> getLinesToInvoice(YFS_Shipment oShipment) {
		List<YFS_Shipment_Line> oLines = new ArrayList<YFS_Shipment_Line>();
		for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
			YFS_Shipment_Line oLine = (YFS_Shipment_Line) oIter.next();
			if (!YFCObject.equals(oLine.getAction(), "Delete") && !YFCObject.equals(oLine.getAction(), "Cancel")
					&& YFCDoubleUtils.greaterThan(oLine.getShipmentLineActualQuantity(), 0.0)) {
				oLines.add(oLine);
			}
		}
		return oLines;
	}

	/**
	 * The shipment's pro forma invoices that are not marked Delete.
	 */
	private static List getLiveProFormaInvoices(YFS_Shipment oShipment) {
		List oInvoices = new ArrayList();
		for (Iterator oIter = oShipment.getOrderInvoiceList().iterator(); oIter.hasNext();) {
			YFS_Order_Invoice oInvoice = (YFS_Order_Invoice) oIter.next();
			if (YFCObject.equals(oInvoice.getInvoice_Type(), PRO_FORMA) && !YFCObject.equals(oInvoice.getAction(), "Delete")) {
				oInvoices.add(oInvoice);
			}
		}
		return oInvoices;
	}

	/**
	 * True when a line is new, deleted, cancelled, or has another quantity than the one stored.
	 */
	private static boolean haveLinesChanged(YFS_Shipment oShipment) {
		for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
			YFS_Shipment_Line oLine = (YFS_Shipment_Line) oIter.next();
			if (oLine.isNewRecord() || YFCObject.equals(oLine.getAction(), "Delete")
					|| YFCObject.equals(oLine.getAction(), "Cancel") || oLine.hasAttributeChanged("", "Quantity")) {
				return true;
			}
		}
		return false;
	}

	private static YFS_Order_Invoice createInvoice(YFSContext oEnv, YFS_Shipment oShipment, String sOrderHeaderKey,
			List<YFS_Shipment_Line> oLines) {
		YFS_Order_Invoice oInvoice = YFS_Order_Invoice.newInstance(oEnv);
		oInvoice.setInvoice_Type(PRO_FORMA);
		oInvoice.setOrder_Header_Key(sOrderHeaderKey);
		oInvoice.setShipment_Key(oShipment.getShipment_Key());
		ArrayList oDetails = new ArrayList();
		for (Iterator<YFS_Shipment_Line> oIter = oLines.iterator(); oIter.hasNext();) {
			YFS_Shipment_Line oLine = oIter.next();
			YFS_Order_Invoice_Detail oDetail = YFS_Order_Invoice_Detail.newInstance(oEnv);
			oDetail.setOrder_Line_Key(oLine.getOrder_Line_Key());
			// A line created in this call gets its key when it is inserted; the detail takes it then.
			oDetail.setShipmentLine(oLine);
			oDetail.setQuantity(oLine.getShipmentLineActualQuantity());
			oDetail.setOrderInvoice(oInvoice);
			oDetails.add(oDetail);
		}
		oInvoice.setLineDetailList(oDetails);
		if (_cat.isDebugEnabled()) {
			_cat.debug("Pro forma invoice of shipment " + oShipment.getShipment_No() + " for order " + sOrderHeaderKey
					+ " with " + oDetails.size() + " lines");
		}
		return oInvoice;
	}
}

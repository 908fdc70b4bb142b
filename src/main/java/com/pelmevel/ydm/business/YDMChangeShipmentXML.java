package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites the input Shipment element of createShipment, changeShipment and confirmShipment before
 * the shipment reads it: shipment lines are built from order releases, lines that name a stored
 * line by its order line get that line's key, and container details are completed from their
 * shipment lines.
 */
public class YDMChangeShipmentXML {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentXML.class.getName());

	/** The item attributes a container detail takes from its shipment line when it has none. */
	private static final String[] ITEM_ATTRIBUTES = { "ItemID", "ProductClass", "UnitOfMeasure", "CountryOfOrigin" };

	public YDMChangeShipmentXML() {
	}

	/**
	 * The Shipment element needs no rewriting as a whole; its lines and container details are
	 * rewritten by the methods below while the shipment reads the element.
	 */
	public void modifyXML(YFSContext oEnv, YFCElement oShipmentElem) {
		_cat.debug("modifyXML: nothing to rewrite on " + oShipmentElem.getTagName());
	}

	/**
	 * Adds one ShipmentLine per order line of each release, for the quantity the release holds of
	 * that line (the sum of the line's schedules in the release). A release is named by
	 * OrderReleaseKey, by OrderHeaderKey (or an Order child) with ReleaseNo, or by ShipAdviceNo at
	 * the ship node.
	 */
	public void createShipmentLineNodes(YFSContext oEnv, YFCElement oShipmentLinesElem, YFCElement oOrderReleasesElem,
			List oPipelineList, String sDocumentType, String sShipNodeKey) {
		_cat.beginTimer("createShipmentLineNodes");
		try {
			for (YFCElement oOrderReleaseElem : oOrderReleasesElem.getChildren("OrderRelease")) {
				YFS_Order_Release oOrderRelease = getOrderRelease(oEnv, oOrderReleaseElem, sShipNodeKey);
				YFS_Order_Header oOrderHeader = oOrderRelease.getOrderHeader();
				Map<String, Double> oQtyByOrderLine = new LinkedHashMap<String, Double>();
				Map<String, YFS_Order_Line_Schedule> oScheduleByOrderLine = new LinkedHashMap<String, YFS_Order_Line_Schedule>();
				PLTQueryBuilder oWhere = new PLTQueryBuilder();
				oWhere.appendString("ORDER_RELEASE_KEY", "=", oOrderRelease.getOrder_Release_Key());
				oWhere.appendOrderBy("ORDER_LINE_SCHEDULE_KEY");
				for (YFS_Order_Line_Schedule oSchedule : YFCEntity.listWithWhere(oEnv, YFS_Order_Line_Schedule::newInstance,
						oWhere, Integer.MAX_VALUE)) {
					String sOrderLineKey = (String) oSchedule.getAttrForXMLName("OrderLineKey");
					Double dQty = (Double) oSchedule.getAttrForXMLName("Quantity");
					Double dTotal = oQtyByOrderLine.get(sOrderLineKey);
					oQtyByOrderLine.put(sOrderLineKey, (dTotal == null ? 0 : dTotal) + (dQty == null ? 0 : dQty));
					if (!oScheduleByOrderLine.containsKey(sOrderLineKey)) {
						oScheduleByOrderLine.put(sOrderLineKey, oSchedule);
					}
				}
				for (Map.Entry<String, Double> oEntry : oQtyByOrderLine.entrySet()) {
					YFS_Order_Line oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oEntry.getKey(), oOrderHeader);
					if (oOrderLine == null) {
						YFCException oEx = new YFCException("YFS10009");
						oEx.setAttribute("OrderLineKey", oEntry.getKey());
						oEx.setAttribute("OrderReleaseKey", oOrderRelease.getOrder_Release_Key());
						throw oEx;
					}
					YFS_Order_Line_Schedule oSchedule = oScheduleByOrderLine.get(oEntry.getKey());
					YFCElement oLineElem = oShipmentLinesElem.createChild("ShipmentLine");
					oLineElem.setAttribute("OrderHeaderKey", oOrderRelease.getOrder_Header_Key());
					fill(oLineElem, "OrderNo", oOrderHeader == null ? null : oOrderHeader.getOrder_No());
					oLineElem.setAttribute("OrderReleaseKey", oOrderRelease.getOrder_Release_Key());
					oLineElem.setAttribute("ReleaseNo", oOrderRelease.getRelease_No());
					oLineElem.setAttribute("OrderLineKey", oEntry.getKey());
					oLineElem.setAttribute("PrimeLineNo", oOrderLine.getPrime_Line_No());
					oLineElem.setAttribute("SubLineNo", oOrderLine.getSub_Line_No());
					boolean bScheduleItem = !YFCObject.isVoid(oSchedule.getItem_Id());
					oLineElem.setAttribute("ItemID", bScheduleItem ? oSchedule.getItem_Id() : oOrderLine.getItem_Id());
					fill(oLineElem, "ProductClass", bScheduleItem ? oSchedule.getProduct_Class() : oOrderLine.getProduct_Class());
					oLineElem.setAttribute("UnitOfMeasure", bScheduleItem ? oSchedule.getUom() : oOrderLine.getUom());
					oLineElem.setAttribute("Quantity", String.valueOf(oEntry.getValue()));
				}
			}
		} finally {
			_cat.endTimer("createShipmentLineNodes");
		}
	}

	/**
	 * The shipment has no mark-for of its own: each line takes its mark-for from its order line when
	 * the line is defaulted, so the Shipment element needs no rewriting here.
	 */
	public void modifyElemForMarkFor(YFSContext oEnv, YFCElement oShipmentElem, YFS_Shipment oShipment) {
		_cat.debug("modifyElemForMarkFor: mark-for is kept per line");
	}

	/**
	 * A line of an existing shipment given without ShipmentLineKey and ShipmentLineNo, but with its
	 * order line (OrderLineKey, or PrimeLineNo and SubLineNo of its OrderHeaderKey or OrderNo, and its
	 * release when OrderReleaseKey or ReleaseNo is given), gets the key of the stored line of that
	 * order line, so that it changes that line instead of adding another.
	 */
	public void modifyShipmentLinesNodes(YFSContext oEnv, YFCElement oShipmentLinesElem, YFS_Shipment oShipment,
			boolean bConfirmShip) {
		if (oShipment.isNewRecord()) {
			return;
		}
		for (YFCElement oLineElem : oShipmentLinesElem.getChildren("ShipmentLine")) {
			if (!YFCObject.isVoid(oLineElem.getAttribute("ShipmentLineKey"))
					|| !YFCObject.isVoid(oLineElem.getAttribute("ShipmentLineNo"))) {
				continue;
			}
			for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				if (isLineOfOrderLine(oLineElem, oShipmentLine)) {
					oLineElem.setAttribute("ShipmentLineKey", oShipmentLine.getShipment_Line_Key());
					break;
				}
			}
		}
	}

	/**
	 * Completes a ContainerDetail from its shipment line. The line is named on the detail, or on a
	 * ShipmentLine child of it, by ShipmentLineKey, by ShipmentLineNo and ShipmentSubLineNo, or by
	 * OrderNo, PrimeLineNo, SubLineNo, ReleaseNo, RequestedTagNo, ItemID and UnitOfMeasure; it is a
	 * line of the input (from the two maps) or a stored line. The detail gets the line's
	 * ShipmentLineKey when the line has one, else the line's ShipmentLineNo and ShipmentSubLineNo (a
	 * new line without a number is given the next one), and the line's ItemID, ProductClass,
	 * UnitOfMeasure and CountryOfOrigin where it has none.
	 */
	public void modifyContainerDetailNodes(YFSContext oEnv, YFCElement oContainerDetailElem, YFS_Shipment oShipment,
			Map oShipmentLineOrderMap, Map oShipmentLineNumberMap, boolean bFlag, boolean bConfirmShip,
			List<YFS_Order_Line_Schedule> oUsedOlsList) {
		_cat.beginTimer("modifyContainerDetailNodes");
		try {
			YFCElement oRefElem = oContainerDetailElem.getChildElement("ShipmentLine");
			if (oRefElem == null) {
				oRefElem = oContainerDetailElem;
			}
			String sShipmentLineKey = oRefElem.getAttribute("ShipmentLineKey");
			YFS_Shipment_Line oStoredLine = null;
			YFCElement oLineElem = null;
			if (!YFCObject.isVoid(sShipmentLineKey)) {
				oStoredLine = getStoredLine(oShipment, sShipmentLineKey, null, null);
			} else if (!YFCObject.isVoid(oRefElem.getAttribute("ShipmentLineNo"))) {
				String sNumKey = getNumberKey(oRefElem);
				oLineElem = (YFCElement) oShipmentLineNumberMap.get(sNumKey);
				if (oLineElem == null) {
					oStoredLine = getStoredLine(oShipment, null, oRefElem.getAttribute("ShipmentLineNo"),
							oRefElem.getAttribute("ShipmentSubLineNo"));
				}
			} else {
				oLineElem = (YFCElement) oShipmentLineOrderMap.get(getOrderKey(oRefElem));
			}

			if (oStoredLine != null) {
				oContainerDetailElem.setAttribute("ShipmentLineKey", oStoredLine.getShipment_Line_Key());
				fill(oContainerDetailElem, "ItemID", oStoredLine.getItem_Id());
				fill(oContainerDetailElem, "ProductClass", oStoredLine.getProduct_Class());
				fill(oContainerDetailElem, "UnitOfMeasure", oStoredLine.getUom());
				fill(oContainerDetailElem, "CountryOfOrigin", oStoredLine.getCountry_Of_Origin());
			} else if (oLineElem != null) {
				if (!YFCObject.isVoid(oLineElem.getAttribute("ShipmentLineKey"))) {
					oContainerDetailElem.setAttribute("ShipmentLineKey", oLineElem.getAttribute("ShipmentLineKey"));
				} else {
					if (YFCObject.isVoid(oLineElem.getAttribute("ShipmentLineNo"))) {
						oLineElem.setAttribute("ShipmentLineNo", getNextShipmentLineNo(oContainerDetailElem, oShipment));
						oShipmentLineNumberMap.put(getNumberKey(oLineElem), oLineElem);
					}
					oContainerDetailElem.setAttribute("ShipmentLineNo", oLineElem.getAttribute("ShipmentLineNo"));
					oContainerDetailElem.setAttribute("ShipmentSubLineNo",
							YFCObject.isVoid(oLineElem.getAttribute("ShipmentSubLineNo")) ? "0"
									: oLineElem.getAttribute("ShipmentSubLineNo"));
				}
				for (String sAttribute : ITEM_ATTRIBUTES) {
					fill(oContainerDetailElem, sAttribute, oLineElem.getAttribute(sAttribute));
				}
			} else {
				_cat.debug("No shipment line found for container detail " + oContainerDetailElem);
			}
		} finally {
			_cat.endTimer("modifyContainerDetailNodes");
		}
	}

	private YFS_Order_Release getOrderRelease(YFSContext oEnv, YFCElement oOrderReleaseElem, String sShipNodeKey) {
		YFS_Order_Release oOrderRelease;
		YFCElement oOrderElem = oOrderReleaseElem.getChildElement("Order");
		if (YFCObject.isVoid(oOrderReleaseElem.getAttribute("OrderReleaseKey"))
				&& YFCObject.isVoid(oOrderReleaseElem.getAttribute("OrderHeaderKey"))
				&& !YFCObject.isVoid(oOrderReleaseElem.getAttribute("ShipAdviceNo"))) {
			oOrderRelease = YDMCacheUtil.getOrderReleaseWithShipAdviceNo(oEnv,
					oOrderReleaseElem.getAttribute("ShipAdviceNo"), sShipNodeKey);
		} else {
			YFS_Order_Header oOrderHeader = oOrderElem == null ? null : YDMCacheUtil.getOrderHeader(oEnv, oOrderElem);
			oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oOrderReleaseElem, oOrderHeader);
		}
		if (oOrderRelease == null) {
			YFCException oEx = new YFCException("YFS10055");
			oEx.setAttributes(oOrderReleaseElem.getAttributes());
			throw oEx;
		}
		return oOrderRelease;
	}

	private static boolean isLineOfOrderLine(YFCElement oLineElem, YFS_Shipment_Line oShipmentLine) {
		if (!YFCObject.isVoid(oLineElem.getAttribute("OrderLineKey"))) {
			if (!YFCObject.equals(oLineElem.getAttribute("OrderLineKey"), oShipmentLine.getOrder_Line_Key())) {
				return false;
			}
		} else {
			long lPrimeLineNo = oLineElem.getLongAttribute("PrimeLineNo", 0L);
			if (lPrimeLineNo == 0 || lPrimeLineNo != oShipmentLine.getPrime_Line_No()
					|| oLineElem.getLongAttribute("SubLineNo", 0L) != oShipmentLine.getSub_Line_No()) {
				return false;
			}
			boolean bSameOrder = !YFCObject.isVoid(oLineElem.getAttribute("OrderHeaderKey"))
					? YFCObject.equals(oLineElem.getAttribute("OrderHeaderKey"), oShipmentLine.getOrder_Header_Key())
					: !YFCObject.isVoid(oLineElem.getAttribute("OrderNo"))
							&& YFCObject.equals(oLineElem.getAttribute("OrderNo"), oShipmentLine.getOrder_No());
			if (!bSameOrder) {
				return false;
			}
		}
		if (!YFCObject.isVoid(oLineElem.getAttribute("OrderReleaseKey"))) {
			return YFCObject.equals(oLineElem.getAttribute("OrderReleaseKey"), oShipmentLine.getOrder_Release_Key());
		}
		long lReleaseNo = oLineElem.getLongAttribute("ReleaseNo", 0L);
		return lReleaseNo == 0 || lReleaseNo == oShipmentLine.getRelease_No();
	}

	/**
	 * The stored line with the key, or with the line and sub line numbers; null for a new shipment.
	 */
	private static YFS_Shipment_Line getStoredLine(YFS_Shipment oShipment, String sShipmentLineKey, String sLineNo,
			String sSubLineNo) {
		if (oShipment.isNewRecord()) {
			return null;
		}
		for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
			YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
			if (sShipmentLineKey != null) {
				if (YFCObject.equals(sShipmentLineKey, oShipmentLine.getShipment_Line_Key())) {
					return oShipmentLine;
				}
			} else if (YFCObject.equals(sLineNo, oShipmentLine.getShipment_Line_No())
					&& YFCObject.equals(YFCObject.isVoid(sSubLineNo) ? "0" : sSubLineNo,
							oShipmentLine.getShipment_Sub_Line_No())) {
				return oShipmentLine;
			}
		}
		return null;
	}

	/**
	 * One more than the highest line number among the stored lines and the lines of the input.
	 */
	private static long getNextShipmentLineNo(YFCElement oContainerDetailElem, YFS_Shipment oShipment) {
		long lMax = 0;
		if (!oShipment.isNewRecord()) {
			for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
				lMax = Math.max(lMax, ((YFS_Shipment_Line) oIter.next()).getShipment_Line_No());
			}
		}
		YFCElement oShipmentLinesElem = oContainerDetailElem.getOwnerDocument().getDocumentElement()
				.getChildElement("ShipmentLines");
		if (oShipmentLinesElem != null) {
			for (YFCElement oLineElem : oShipmentLinesElem.getChildren("ShipmentLine")) {
				lMax = Math.max(lMax, oLineElem.getLongAttribute("ShipmentLineNo", 0L));
			}
		}
		return lMax + 1;
	}

	private static void fill(YFCElement oElem, String sAttribute, Object oValue) {
		if (YFCObject.isVoid(oElem.getAttribute(sAttribute)) && !YFCObject.isVoid(oValue)) {
			oElem.setAttribute(sAttribute, oValue);
		}
	}

	/**
	 * The key of the shipment line number map: ShipmentLineNo|ShipmentSubLineNo.
	 */
	private static String getNumberKey(YFCElement oElem) {
		return trim(oElem.getAttribute("ShipmentLineNo")) + "|" + trim(oElem.getAttribute("ShipmentSubLineNo"));
	}

	/**
	 * The key of the shipment line order map:
	 * OrderNo|PrimeLineNo|SubLineNo|ReleaseNo|RequestedTagNo|ItemID|UnitOfMeasure, a zero or missing
	 * number giving an empty part.
	 */
	private static String getOrderKey(YFCElement oElem) {
		return trim(oElem.getAttribute("OrderNo")) + "|" + number(oElem, "PrimeLineNo") + "|" + number(oElem, "SubLineNo")
				+ "|" + number(oElem, "ReleaseNo") + "|" + trim(oElem.getAttribute("RequestedTagNo")) + "|"
				+ trim(oElem.getAttribute("ItemID")) + "|" + trim(oElem.getAttribute("UnitOfMeasure"));
	}

	private static String number(YFCElement oElem, String sAttribute) {
		long lValue = oElem.getLongAttribute(sAttribute, 0L);
		return lValue != 0 ? Long.toString(lValue) : "";
	}

	private static String trim(String sValue) {
		return sValue == null ? "" : sValue.trim();
	}
}

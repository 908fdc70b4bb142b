package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * Inventory side of shipping: the location inventory adjustments of a confirmed line, the order
 * line schedule a shipment line takes, and the serial and tag records the inventory module keeps.
 */
public class YDMInventoryUtil {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMInventoryUtil.class.getName());

	public YDMInventoryUtil() {
	}

	/**
	 * One location inventory adjustment per container detail of the line, keyed by item (ItemID,
	 * ProductClass and UnitOfMeasure) so that adjustments are applied in item order. The
	 * adjustment takes the quantity out of the current node's inventory, or puts it back when the
	 * shipment is unconfirmed. The elements belong to the given document.
	 */
	public static Map getInvListForContainerizedQty(YFSContext oEnv, YFCDocument oInvDoc,
			YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment, String sCurrNode, boolean bUnconfirm) {
		Map oInvMap = new HashMap();
		for (Iterator oIter = oShipmentLine.getContainerDetailList().iterator(); oIter.hasNext();) {
			YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter.next();
			if (YFCObject.equals(oContainerDetail.getAction(), "Delete")) {
				continue;
			}
			YFCElement oAdjElem = createAdjustment(oInvDoc, oShipmentLine, oShipment, sCurrNode,
					oContainerDetail.getQuantity(), bUnconfirm);
			YFS_Shipment_Container oContainer = oContainerDetail.getShipmentContainer();
			if (oContainer != null) {
				oAdjElem.getChildElement("Source").setAttribute("ContainerNo", oContainer.getContainer_No());
			}
			addToInvMap(oInvMap, getItemKey(oShipmentLine), oAdjElem);
		}
		return oInvMap;
	}

	/**
	 * The adjustment for the line's quantity outside containers (actual quantity less containerized
	 * quantity), keyed like getInvListForContainerizedQty.
	 */
	public static Map getInvListForUnContainerizedQty(YFSContext oEnv, YFCDocument oInvDoc,
			YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment, String sCurrNode, boolean bUnconfirm) {
		Map oInvMap = new HashMap();
		double dQty = oShipmentLine.getShipmentLineActualQuantity() - oShipmentLine.getContainerizedQty();
		if (dQty > 0) {
			addToInvMap(oInvMap, getItemKey(oShipmentLine),
					createAdjustment(oInvDoc, oShipmentLine, oShipment, sCurrNode, dQty, bUnconfirm));
		}
		return oInvMap;
	}

	/**
	 * Adds the list to the master map's list for the key.
	 */
	public static void addInvDocListToInvMap(YFSContext oEnv, SortedMap oMasterMap, String sKey, List oInvDocList) {
		((List) oMasterMap.computeIfAbsent(sKey, k -> new ArrayList())).addAll(oInvDocList);
	}

	/**
	 * The serial registry belongs to the inventory module, which is not part of this installation,
	 * so there is no global serial record to mark as shipped or unshipped.
	 */
	public static void updateGlobalSerialForShipping(YFSContext oEnv, YFS_Shipment oShipment,
			YFS_Shipment_Container oContainer, YFS_Container_Details oContainerDetail, YFS_Shipment_Tag_Serial oTagSerial,
			boolean bUnconfirm) {
		_cat.debug("No global serial record for serial " + oTagSerial.getSerial_No() + " in container "
				+ oContainer.getContainer_No());
	}

	/**
	 * As the container overload, for a serial of the line outside containers.
	 */
	public static void updateGlobalSerialForShipping(YFSContext oEnv, YFS_Shipment oShipment,
			YFS_Shipment_Line oShipmentLine, YFS_Shipment_Tag_Serial oTagSerial, boolean bUnconfirm) {
		_cat.debug("No global serial record for serial " + oTagSerial.getSerial_No() + " of line "
				+ oShipmentLine.getShipment_Line_No());
	}

	/**
	 * The order transaction whose pickup statuses decide which schedules a line can take: a removed,
	 * cancelled or reduced line gives REMOVE_SHIPMENT; a line of a shipment created and confirmed in
	 * one call SHIP_ORDER; a confirmed line SHIP_SHIPMENT; any other INCLUDE_SHIPMENT. The id is the
	 * transaction of the ORDER_FULFILLMENT process type for the document type.
	 */
	public static String getTranIdForPickupStatuses(YFSContext oEnv, boolean bIsCreate, boolean bIsConfirm,
			String sDocumentType, String sShipmentAction, String sLineAction, double dChangeInQty) {
		String sBaseTransactionId;
		if (YFCObject.equals(sShipmentAction, "Delete") || YFCObject.equals(sShipmentAction, "Cancel")
				|| YFCObject.equals(sLineAction, "Delete") || YFCObject.equals(sLineAction, "Cancel")
				|| dChangeInQty < 0) {
			sBaseTransactionId = "REMOVE_SHIPMENT";
		} else if (bIsCreate && bIsConfirm) {
			sBaseTransactionId = "SHIP_ORDER";
		} else if (bIsConfirm) {
			sBaseTransactionId = "SHIP_SHIPMENT";
		} else {
			sBaseTransactionId = "INCLUDE_SHIPMENT";
		}
		return YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, sDocumentType, "ORDER_FULFILLMENT",
				sBaseTransactionId);
	}

	/**
	 * The first schedule of the order line (in the release, when one is given) that no earlier line
	 * of this call took; it is recorded in the used list. Null when there is none left. Pickup
	 * statuses come from the transaction's pipeline, and none is configured, so no schedule is
	 * left out for its status.
	 */
	public static YFS_Order_Line_Schedule getOrderLineScheduleForShipmentLine(YFSContext oEnv,
			List<YFS_Order_Line_Schedule> oUsedOlsList, String sTranId, YFS_Order_Line oOrderLine,
			String sOrderReleaseKey, YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
		if (oOrderLine == null) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORDER_LINE_KEY", "=", oOrderLine.getOrder_Line_Key());
		if (!YFCObject.isVoid(sOrderReleaseKey)) {
			oWhere.appendAND().appendString("ORDER_RELEASE_KEY", "=", sOrderReleaseKey);
		}
		oWhere.appendOrderBy("ORDER_LINE_SCHEDULE_KEY");
		List<YFS_Order_Line_Schedule> oSchedules = YFCEntity.listWithWhere(oEnv, YFS_Order_Line_Schedule::newInstance,
				oWhere, Integer.MAX_VALUE);
		for (YFS_Order_Line_Schedule oSchedule : oSchedules) {
			if (!isUsed(oUsedOlsList, oSchedule)) {
				oUsedOlsList.add(oSchedule);
				_cat.debug("Line " + oShipmentLine.getShipment_Line_No() + " takes schedule "
						+ oSchedule.getAttrForXMLName("OrderLineScheduleKey") + " for " + sTranId);
				return oSchedule;
			}
		}
		return null;
	}

	/**
	 * Inventory tags are kept by the inventory module, which is not part of this installation, so the
	 * requested tags of the lines have no inventory tag record to update.
	 */
	public void updateInventoryTagIfRequired(YFSContext oEnv, YFS_Shipment oShipment, SortedSet oShipmentLines) {
		_cat.debug("No inventory tag records to update for " + oShipmentLines.size() + " lines of shipment "
				+ oShipment.getShipment_No());
	}

	private static boolean isUsed(List<YFS_Order_Line_Schedule> oUsedOlsList, YFS_Order_Line_Schedule oSchedule) {
		for (YFS_Order_Line_Schedule oUsed : oUsedOlsList) {
			if (YFCObject.equals(oUsed.getAttrForXMLName("OrderLineScheduleKey"),
					oSchedule.getAttrForXMLName("OrderLineScheduleKey"))) {
				return true;
			}
		}
		return false;
	}

	private static String getItemKey(YFS_Shipment_Line oShipmentLine) {
		return oShipmentLine.getItem_Id() + "|" + oShipmentLine.getProduct_Class() + "|" + oShipmentLine.getUom();
	}

	private static void addToInvMap(Map oInvMap, String sKey, YFCElement oAdjElem) {
		((List) oInvMap.computeIfAbsent(sKey, k -> new ArrayList())).add(oAdjElem);
	}

	/**
	 * An AdjustLocationInventory element with a Source whose Inventory holds the line's item and the
	 * signed quantity.
	 */
	private static YFCElement createAdjustment(YFCDocument oInvDoc, YFS_Shipment_Line oShipmentLine,
			YFS_Shipment oShipment, String sCurrNode, double dQty, boolean bUnconfirm) {
		YFCElement oAdjElem = oInvDoc.createElement("AdjustLocationInventory");
		oAdjElem.setAttribute("EnterpriseCode", oShipment.getEnterprise_Code());
		oAdjElem.setAttribute("Node", sCurrNode);
		YFCElement oInventoryElem = oAdjElem.createChild("Source").createChild("Inventory");
		oInventoryElem.setAttribute("Quantity", String.valueOf(bUnconfirm ? dQty : -dQty));
		oInventoryElem.setAttribute("CountryOfOrigin", oShipmentLine.getCountry_Of_Origin());
		YFCElement oItemElem = oInventoryElem.createChild("InventoryItem");
		oItemElem.setAttribute("ItemID", oShipmentLine.getItem_Id());
		oItemElem.setAttribute("ProductClass", oShipmentLine.getProduct_Class());
		oItemElem.setAttribute("UnitOfMeasure", oShipmentLine.getUom());
		return oAdjElem;
	}
}

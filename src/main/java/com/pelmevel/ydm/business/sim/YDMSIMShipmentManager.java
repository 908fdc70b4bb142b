/*
 * Builds SIM REST paths and JSON request bodies, by string concatenation, for removing and adding
 * store inventory tied to a shipment. getBulkRemoveInvBody chooses between a per-task body, used
 * when pick requests were found by order number, and a line-driven body that caps quantities per
 * shipment line and filters serials. Both paths emit one object per entry through
 * addInputToRemoveQty, which ends each entry with a comma that the caller strips before closing
 * the array. A document type of "0006" makes both the pick purpose and the adjustment type
 * TRANSFER; every other value, including null, gives SALE.
 */
package com.pelmevel.ydm.business.sim;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YDMSIMShipmentManager {

	/**
	 * Produces a single object; orderNo and shipmentNo come from the task's attributes and appear
	 * only when non-void. removeQuantity is added only when the task has no completedSerials
	 * children, and the raw attribute text is used as the number, so a completedQuantity of "3"
	 * yields ,"removeQuantity": 3 after the references block.
	 */
	public static String removeInvBody(YFS_Shipment oShipment, YFCElement ptElem) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("{");
		sbf.append("\"adjustmentReferences\": {");

		if (!YFCCommon.isVoid(ptElem.getAttribute("orderNo")))
			sbf.append("   \"orderNo\" : \"" + ptElem.getAttribute("orderNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("shipmentNo")))
			sbf.append("   \"shipmentNo\" : \"" + ptElem.getAttribute("shipmentNo") + "\",");
		sbf.append("   \"adjustmentType\" : \"" + getAdjustmentType(oShipment) + "\"");
		sbf.append(" }");

		if (!ptElem.getChildren("completedSerials").hasNext())
			sbf.append(",\"removeQuantity\": " + ptElem.getAttribute("completedQuantity"));

		sbf.append("}");
		return sbf.toString();
	}

	/**
	 * fields=pickTasks asks SIM to nest each request's pick tasks in the response that
	 * beforeCommit walks.
	 */
	public static String getPickReqURLForShipmentNo(YFS_Shipment oShipment) {
		return "/stores/" + oShipment.getShipnode_Key() + "/pick-requests?shipmentNo=" + oShipment.getShipment_No()
				+ "&purpose=" + getPickPurpose(oShipment) + "&fields=pickTasks";
	}

	public static String getPickReqURLForOrderNo(YFS_Shipment oShipment) {
		return "/stores/" + oShipment.getShipnode_Key() + "/pick-requests?orderNo=" + oShipment.getOrder_No()
				+ "&purpose=" + getPickPurpose(oShipment) + "&fields=pickTasks";
	}

	/**
	 * The literal is the receiver of equals, so a null document type safely yields SALE.
	 */
	public static String getPickPurpose(YFS_Shipment oShipment) {
		String purpose = "SALE";
		if ("0006".equals(oShipment.getDocument_Type())) {
			purpose = "TRANSFER";
		}
		return purpose;
	}

	public static String getAdjustmentType(YFS_Shipment oShipment) {
		String adjustmentType = "SALE";
		if ("0006".equals(oShipment.getDocument_Type())) {
			adjustmentType = "TRANSFER";
		}
		return adjustmentType;
	}

	public static String getPickTasksURLForRequest(YFS_Shipment oShipment, String pickReqId) {
		return "/stores/" + oShipment.getShipnode_Key() + "/pick-requests/" + pickReqId + "/pick-tasks";
	}

	public static String getBulkRemoveInvURL(YFS_Shipment oShipment) {

		return "/stores/" + oShipment.getShipnode_Key() + "/inventory:remove";
	}

	/**
	 * The flag set during the order-number fallback selects the per-task body; otherwise the
	 * shipment-line body is built.
	 */
	public static String getBulkRemoveInvBody(YFS_Shipment oShipment, YDMSIMUpdateLocnInvStruct oStruct) {
		if (oStruct.isPickReqCreatedFromOrder()) {
			return loopOverPickTaskToFormInputBody(oShipment, oStruct);
		} else {
			return loopOverShpLinesToFormInputBody(oShipment, oStruct);
		}

	}

	/**
	 * Returns null when no pick tasks were collected. Every key in the quantity map and the
	 * serials map must also be a key in the pick task map; a missing key makes get return null and
	 * the for loop throw NullPointerException.
	 */
	private static String loopOverShpLinesToFormInputBody(YFS_Shipment oShipment, YDMSIMUpdateLocnInvStruct oStruct) {
		if (oStruct.getPickTaskElemList().size() == 0) {
			return null;
		}

		StringBuffer sbf = new StringBuffer("[");

		// loop over shipment lines and form json based on qty to pick
		for (String shpLineMapKey : oStruct.getShipmentLineQtyMap().keySet()) {

			List<YFCElement> correspondingPickTask = oStruct.getPickTaskMap().get(shpLineMapKey);
			double qtyToRemove = oStruct.getShipmentLineQtyMap().get(shpLineMapKey);

			// Tasks are consumed in list order, taking each whole completedQuantity while the
			// remainder covers it and a partial amount otherwise. For example, a line quantity of
			// 5 with tasks completing 3 and 4 gives entries of 3 and then 2.
			for (YFCElement ptElem : correspondingPickTask) {
				if (qtyToRemove >= ptElem.getDoubleAttribute("completedQuantity")) {
					addInputToRemoveQty(oShipment, ptElem, sbf, ptElem.getDoubleAttribute("completedQuantity"), false,
							null);
					qtyToRemove = qtyToRemove - ptElem.getDoubleAttribute("completedQuantity");
					// An exact match, such as 3 against 3, leaves 0 and stops before the next task
					// is considered.
					if (qtyToRemove <= 0) {
						break;
					}
				} else {
					addInputToRemoveQty(oShipment, ptElem, sbf, qtyToRemove, false, null);
					break;
				}
			}
		}

		// loop over shipment lines to add serials to for each pick task
		for (String shpLineMapKey : oStruct.getShipmentLineSerialsMap().keySet()) {
			List<YFCElement> correspondingPickTask = oStruct.getPickTaskMap().get(shpLineMapKey);
			Set<String> serialsToRemove = oStruct.getShipmentLineSerialsMap().get(shpLineMapKey);
			for (YFCElement ptElem : correspondingPickTask) {
				Set<String> ptSerials = getPickTaskSerialSet(ptElem);
				// Intersects the task's picked serials with the line's set, so serials picked for
				// other lines are not sent under this one.
				ptSerials.removeIf(serial -> !serialsToRemove.contains(serial));
				// A task left with no serials of this line is skipped.
				if (!ptSerials.isEmpty()) {
					addInputToRemoveQty(oShipment, ptElem, sbf, 0, true, ptSerials);
				}
			}
		}

		// drop the trailing comma, if any entry was written
		if (sbf.length() > 1) {
			sbf.deleteCharAt(sbf.length() - 1);
		}
		sbf.append("]");
		return sbf.toString();
	}

	/**
	 * Returns a new mutable set that the caller may prune; duplicate serial values collapse into
	 * one.
	 */
	private static Set<String> getPickTaskSerialSet(YFCElement ptElem) {
		Set<String> pickedSerials = new HashSet<String>();
		for (YFCElement serialElem : ptElem.getChildren("completedSerials")) {
			pickedSerials.add(serialElem.getNodeValue());
		}
		return pickedSerials;
	}

	/**
	 * Appends one object ending in "}," and leaves the trailing comma for the caller to remove.
	 * The order and shipment numbers come from the shipment, not the task. Each optional attribute
	 * is written only when non-void and carries its own comma, so the fixed unitOfMeasure and
	 * productId fields at the end always close the object.
	 */
	private static void addInputToRemoveQty(YFS_Shipment oShipment, YFCElement ptElem, StringBuffer sbf,
			double qtyToRemove, boolean forSerials, Set<String> pickedSerials) {
		sbf.append("{");
		sbf.append("\"adjustmentReferences\": {");
		sbf.append("   \"orderNo\" : \"" + oShipment.getOrder_No() + "\",");
		sbf.append("   \"shipmentNo\" : \"" + oShipment.getShipment_No() + "\",");
		sbf.append("   \"adjustmentType\" : \"" + getAdjustmentType(oShipment) + "\"");
		sbf.append(" },");

		if (!YFCCommon.isVoid(ptElem.getAttribute("batchNo")))
			sbf.append("\"batchNo\": \"" + ptElem.getAttribute("batchNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("inventoryStatus")))
			sbf.append("\"inventoryStatus\": \"" + ptElem.getAttribute("inventoryStatus") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("lotNo")))
			sbf.append("\"lotNo\": \"" + ptElem.getAttribute("lotNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("manufacturedDate")))
			sbf.append("\"manufacturedDate\": \"" + ptElem.getAttribute("manufacturedDate") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("productClass")))
			sbf.append("\"productClass\": \"" + ptElem.getAttribute("productClass") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("tagNo")))
			sbf.append("\"tagNo\": \"" + ptElem.getAttribute("tagNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("segment")))
			sbf.append("\"segment\": \"" + ptElem.getAttribute("segment") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("segmentType")))
			sbf.append("\"segmentType\": \"" + ptElem.getAttribute("segmentType") + "\",");

		if (forSerials) {
			// A non-empty given set takes precedence; with a null set, the task's own
			// completedSerials are used. If neither has any serials, no serials key is written.
			if (!YFCObject.isVoid(pickedSerials) && pickedSerials.size() > 0) {
				sbf.append("\"serials\" : [");
				Iterator<String> itr = pickedSerials.iterator();
				while (itr.hasNext()) {
					sbf.append("\"" + itr.next() + "\",");
				}
				// Removes the comma after the last serial.
				sbf.deleteCharAt(sbf.length() - 1);
				sbf.append("],");
			} else if (ptElem.getChildren("completedSerials").hasNext()) {
				sbf.append("\"serials\" : [");
				for (YFCElement psElem : ptElem.getChildren("completedSerials")) {
					sbf.append("\"" + psElem.getNodeValue() + "\",");
				}
				sbf.deleteCharAt(sbf.length() - 1);
				sbf.append("],");
			}
		} else {
			// Concatenating the double prints it with a decimal, so a quantity of 2 is written as
			// 2.0; the location comes from targetLocationId.
			sbf.append("\"removeQuantity\": " + qtyToRemove + ",");
			sbf.append("\"locationId\": \"" + ptElem.getAttribute("targetLocationId") + "\",");
		}
		sbf.append("\"unitOfMeasure\": \"" + ptElem.getAttribute("unitOfMeasure") + "\",");
		sbf.append("\"productId\": \"" + ptElem.getAttribute("productId") + "\"");
		sbf.append("},");
	}

	/**
	 * Serialized tasks are sent by their serials and all others by completedQuantity, with no
	 * per-line capping.
	 */
	public static String loopOverPickTaskToFormInputBody(YFS_Shipment oShipment, YDMSIMUpdateLocnInvStruct oStruct) {
		if (oStruct.getPickTaskElemList().size() == 0) {
			return null;
		}

		StringBuffer sbf = new StringBuffer("[");

		for (YFCElement ptElem : oStruct.getPickTaskElemList()) {
			if (ptElem.getChildren("completedSerials").getTotalCount() > 0) {
				addInputToRemoveQty(oShipment, ptElem, sbf, 0, true, null);
			} else {
				addInputToRemoveQty(oShipment, ptElem, sbf, ptElem.getDoubleAttribute("completedQuantity"), false,
						null);
			}
		}

		// The empty-list guard above ensures at least one entry exists, so this strips the last
		// entry's comma rather than the opening bracket.
		sbf.deleteCharAt(sbf.length() - 1);
		sbf.append("]");
		return sbf.toString();
	}

	/**
	 * Builds a single-location remove path with product and unit always present and the other
	 * attributes as optional query parameters; serials are joined by commas into one parameter.
	 */
	public static String getRemoveInvURL(YFS_Shipment oShipment, YFCElement ptElem) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("/stores/" + oShipment.getShipnode_Key() + "/locations/" + ptElem.getAttribute("targetLocationId")
				+ "/inventory:remove?");

		sbf.append("productId=" + ptElem.getAttribute("productId"));
		sbf.append("&unitOfMeasure=" + ptElem.getAttribute("unitOfMeasure"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("inventoryStatus")))
			sbf.append("&inventoryStatus=" + ptElem.getAttribute("inventoryStatus"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("segment")))
			sbf.append("&segment=" + ptElem.getAttribute("segment"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("segmentType")))
			sbf.append("&segmentType=" + ptElem.getAttribute("segmentType"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("lotNo")))
			sbf.append("&lotNo=" + ptElem.getAttribute("lotNo"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("manufacturedDate")))
			sbf.append("&manufacturedDate=" + ptElem.getAttribute("manufacturedDate"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("batchNo")))
			sbf.append("&batchNo=" + ptElem.getAttribute("batchNo"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("tagNo")))
			sbf.append("&tagNo=" + ptElem.getAttribute("tagNo"));

		if (!YFCCommon.isVoid(ptElem.getAttribute("productClass")))
			sbf.append("&productClass=" + ptElem.getAttribute("productClass"));

		if (ptElem.getChildren("completedSerials").hasNext()) {
			sbf.append("&serials=");
			for (YFCElement psElem : ptElem.getChildren("completedSerials")) {
				sbf.append(psElem.getNodeValue() + ",");
			}
			sbf.deleteCharAt(sbf.length() - 1);
		}

		return sbf.toString();
	}

	/**
	 * Mirrors removeInvBody but always writes the item fields, using serials when any were
	 * completed and addQuantity otherwise, and ends with "}" because it is not an array element.
	 */
	public static String getUpdateInvInput(YFS_Shipment oShipment, YFCElement ptElem) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("{");
		sbf.append("\"adjustmentReferences\": {");

		if (!YFCCommon.isVoid(ptElem.getAttribute("orderNo")))
			sbf.append("   \"orderNo\" : \"" + ptElem.getAttribute("orderNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("shipmentNo")))
			sbf.append("   \"shipmentNo\" : \"" + ptElem.getAttribute("shipmentNo") + "\",");
		sbf.append("   \"adjustmentType\" : \"" + getAdjustmentType(oShipment) + "\"");
		sbf.append(" },");

		if (!YFCCommon.isVoid(ptElem.getAttribute("batchNo")))
			sbf.append("\"batchNo\": \"" + ptElem.getAttribute("batchNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("inventoryStatus")))
			sbf.append("\"inventoryStatus\": \"" + ptElem.getAttribute("inventoryStatus") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("lotNo")))
			sbf.append("\"lotNo\": \"" + ptElem.getAttribute("lotNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("manufacturedDate")))
			sbf.append("\"manufacturedDate\": \"" + ptElem.getAttribute("manufacturedDate") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("productClass")))
			sbf.append("\"productClass\": \"" + ptElem.getAttribute("productClass") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("tagNo")))
			sbf.append("\"tagNo\": \"" + ptElem.getAttribute("tagNo") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("segment")))
			sbf.append("\"segment\": \"" + ptElem.getAttribute("segment") + "\",");

		if (!YFCCommon.isVoid(ptElem.getAttribute("segmentType")))
			sbf.append("\"segmentType\": \"" + ptElem.getAttribute("segmentType") + "\",");

		if (ptElem.getChildren("completedSerials").hasNext()) {
			sbf.append("\"serials\" : [");
			for (YFCElement psElem : ptElem.getChildren("completedSerials")) {
				sbf.append("\"" + psElem.getNodeValue() + "\",");
			}
			sbf.deleteCharAt(sbf.length() - 1);
			sbf.append("],");
		} else {
			sbf.append("\"addQuantity\": " + ptElem.getAttribute("completedQuantity") + ",");
		}

		sbf.append("\"unitOfMeasure\": \"" + ptElem.getAttribute("unitOfMeasure") + "\",");
		sbf.append("\"productId\": \"" + ptElem.getAttribute("productId") + "\"");

		sbf.append("}");
		return sbf.toString();
	}

	public static String getUpdateLocnInvURL(String node, String location) {
		return "/stores/" + node + "/locations/" + location + "/inventory:add";
	}

	/**
	 * Main Method For Running the YDMSIMShipmentManager Directly
	 * 
	 * @param args String array of command line arguments
	 */
	public static void main(String args[]) {
	} // end main

} // end class YDMSIMShipmentManager

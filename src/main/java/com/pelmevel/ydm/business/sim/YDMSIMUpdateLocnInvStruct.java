/*
 * Indexes a shipment's lines and a set of pick-task XML elements under one shared key made of
 * item, unit of measure, product class, batch and lot, so the two sides can be matched. Callers
 * first fill the pick-task list with addToPickTaskList or addPickReqToPickTaskList, then call
 * populateShpLineMap once. That call sorts shipment lines with positive quantity into a quantity
 * map or a serial-set map, then groups the collected pick tasks by key. The getters return the
 * live maps and list, so callers can read and change the state directly.
 */
package com.pelmevel.ydm.business.sim;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YDMSIMUpdateLocnInvStruct {
	private static YFCLogCategory cat = YFCLogCategory.instance(YDMSIMUpdateLocnInvStruct.class);
	private boolean isProcessed = false;
	private YFS_Shipment oShipment = null;
	private List<YFCElement> oPickTaskElemList = new ArrayList<YFCElement>();
	/**
	 * Keyed by getShpLineKey and filled only for lines that have no tag serials.
	 */
	private Map<String, Double> shipmentLineQtyMap = new HashMap<String, Double>();
	/**
	 * Filled only for lines that have tag serials, so a line's key lands in this map or the
	 * quantity map, never both.
	 */
	private Map<String, Set<String>> shipmentLineSerialsMap  = new HashMap<String, Set<String>>();
	private Map<String, List<YFCElement>> pickTaskMap = new HashMap<String, List<YFCElement>>();
	private boolean pickReqCreatedFromOrder = false;

	public boolean isProcessed() {
		return isProcessed;
	}

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	public boolean isPickReqCreatedFromOrder() {
		return pickReqCreatedFromOrder;
	}

	public void setPickReqCreatedFromOrder(boolean flagValue) {
		this.pickReqCreatedFromOrder = flagValue;
	}

	public YFS_Shipment getShipment() {
		return oShipment;
	}

	public void setShipment(YFS_Shipment oShipment) {
		this.oShipment = oShipment;
	}

	public List<YFCElement> getPickTaskElemList() {
		return oPickTaskElemList;
	}

	public Map<String, Double> getShipmentLineQtyMap() {
		return shipmentLineQtyMap;
	}

	public Map<String, Set<String>> getShipmentLineSerialsMap() {
		return shipmentLineSerialsMap;
	}

	public Map<String, List<YFCElement>> getPickTaskMap() {
		return pickTaskMap;
	}

	public void addToPickTaskList(YFCElement elem) {
		oPickTaskElemList.add(elem);
	}

	public void addPickReqToPickTaskList(YFCElement pickReqElem) {

		// Only children named pickTasks are appended, so a request with none adds nothing.
		for (YFCElement ptElem : pickReqElem.getChildren("pickTasks")) {
			addToPickTaskList(ptElem);
		}
	}

	public void populateShpLineMap(YFS_Shipment oShipment) {
		List<YFS_Shipment_Line> shpLineList = oShipment.getShipmentLineList();

		Iterator itr = shpLineList.iterator();
		while (itr.hasNext()) {
			YFS_Shipment_Line shpLine = (YFS_Shipment_Line) itr.next();
			String shpLineMapKey = getShpLineKey(shpLine);

			// Lines with zero or negative quantity are left out of both maps.
			if (shpLine.getQuantity() > 0) {
				List<YFS_Shipment_Tag_Serial> shpTagSerialList = shpLine.getAllShipmentTagSerialList();
				if (shpTagSerialList.size() == 0) {
					// If two lines produce the same key, put keeps only the last line's quantity.
					shipmentLineQtyMap.put(shpLineMapKey, shpLine.getQuantity());
				}
				else {
					// As with quantities, a later line with the same key replaces the earlier
					// serial set.
					shipmentLineSerialsMap.put(shpLineMapKey, getSerialSetFromTagSerials(shpTagSerialList));
				}
			}
		}

		// Map the Pick-Tasks from the Pick-Requests
		for (YFCElement ptElem : oPickTaskElemList) {
			// For attributes A, EA, NEW, B1 and L1 the key is A|EA|NEW|B1|L1, which matches a
			// shipment line with the same five values.
			String ptKey = getPickTaskMapKey(ptElem);

			// Tasks sharing a key are appended in the order they were added to the list.
			if (pickTaskMap.containsKey(ptKey)) {
				pickTaskMap.get(ptKey).add(ptElem);
			} else {
				List<YFCElement> pickTaskList = new ArrayList<YFCElement>();
				pickTaskList.add(ptElem);
				pickTaskMap.put(ptKey, pickTaskList);
			}
		}

		// The guard skips building the map strings when verbose logging is off.
		if (cat.isVerboseEnabled()) {
			cat.verbose(shipmentLineQtyMap.toString());
			cat.verbose(shipmentLineSerialsMap.toString());
			cat.verbose(pickTaskMap.toString());
		}
	}

	/**
	 * @param ptElem
	 * @return string key to find respective shipment line elements.
	 */
	private String getPickTaskMapKey(YFCElement ptElem) {
		return ptElem.getAttribute("productId") + "|" + ptElem.getAttribute("unitOfMeasure") + "|" + ptElem.getAttribute("productClass")
				+ "|" + ptElem.getAttribute("batchNo") + "|" + ptElem.getAttribute("lotNo"); 
	}

	/**
	 * @param shpLine
	 * @return string key to find respective pick task elements.
	 */
	private String getShpLineKey(YFS_Shipment_Line shpLine) {

		String batchNo = "";
		String lotNo = "";
		// Without an inventory attribute request, batch and lot stay empty and the key ends in two
		// bars, as in A|EA|NEW||.
		if (!YFCObject.isVoid(shpLine.getShipmentLineInvAttRequest())) {
			batchNo = shpLine.getShipmentLineInvAttRequest().getBatch_No();
			lotNo = shpLine.getShipmentLineInvAttRequest().getLot_Number();
		}
		// Field order and the bar separator must stay the same as in getPickTaskMapKey, or no
		// shipment line key will match a pick-task key.
		return shpLine.getItem_Id() + "|" + shpLine.getUom() + "|" + shpLine.getProduct_Class() + "|" + batchNo + "|" + lotNo; 
	}

	private Set<String> getSerialSetFromTagSerials(List<YFS_Shipment_Tag_Serial> shpTagSerialList) {
		// Because a set is used, repeated serial numbers collapse into one entry.
		Set<String> serialSet = new HashSet<String>();
		Iterator itr = shpTagSerialList.listIterator();
		
		while(itr.hasNext()) {
			serialSet.add(((YFS_Shipment_Tag_Serial)itr.next()).getSerial_No());
		}
		
		return serialSet;
	}
}

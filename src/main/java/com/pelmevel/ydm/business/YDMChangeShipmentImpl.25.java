package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Inventory_Node_Control;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.inv.INVInventoryNodeControlManager;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCResourcePlanningInterface;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ydm.business.pack.YDMContainerCommon;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.ysc.common.offline.YSCServiceCaller;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the modified quantity per shipment line between steps. The inventory node control methods
 * read it, so it must be filled before they run.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts,
		YCPConstants {

	// Logger Instance
	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YDMChangeShipmentImpl.class.getName());
    // Map to hold the quantity which is modified on the shipment line
	private Map _oModifiedShipmentLineMap = new HashMap();

	/**
	 * Convenient method to compare values of PlannedTask elements
	 * 
	 * @param ePlannedTask -
	 *            Element that needs to be updated
	 * @param oPlannedTasks -
	 *            List of PlannedTask from the db
	 * 	  
	 */
	// This method is private
	private void compareAndUpdateValues(YFCElement ePlannedTask,
			List oPlannedTasks) {
		Iterator plannedTaskIter = oPlannedTasks.iterator();

		if (plannedTaskIter.hasNext()) {
			YFS_Planned_Task oPlannedTask = (YFS_Planned_Task) plannedTaskIter
					.next();
			// A task matches only when node, task type, planned date, date type and resource pool
			// all equal the stored values. Anything else leaves Completed untouched, and an empty
			// list does nothing.
			if (YFCObject.equals(ePlannedTask.getAttribute("Node"),
					oPlannedTask.getNode_Key())
					&& YFCObject
							.equals(ePlannedTask.getAttribute("TaskType"),
									oPlannedTask.getTask_Type())
					&& YFCObject.equals(ePlannedTask
							.getYDateAttribute("PlannedDate"), oPlannedTask
							.getPlanned_Date())
					&& YFCObject.equals(ePlannedTask
							.getAttribute("PlannedDateType"), oPlannedTask
							.getPlanned_Date_Type())
					&& YFCObject.equals(ePlannedTask
							.getAttribute("ResourcePoolKey"), oPlannedTask
							.getResource_Pool_Key())) {
				// A larger required capacity than the stored one reopens the task. An equal or
				// smaller one keeps the stored completed value.
				if (YFCDoubleUtils.greaterThan(ePlannedTask
						.getDoubleAttribute("RequiredCapacity"), oPlannedTask
						.getRequired_Capacity())) {
					ePlannedTask.setAttribute("Completed", "N");
				} else {
					ePlannedTask.setAttribute("Completed", oPlannedTask
							.getCompleted());
				}
			}
		}
	}

	/**
	 * This method forms the YFCDocument input for getting the shipment
	 * planned effort
	 * 
	 * @return YFCDocument inGetShipmentPlannedEffort
	 *  
	 */
	// This method is private
	private YFCDocument getInputForGetShipmentPlannedEffort(YFSContext oEnv,
			YFS_Shipment oShipment) {
		YFCDocument inGetShipmentPlannedEffort = YFCDocument
				.createDocument("Shipment");
		YFCElement eShipmentElem = inGetShipmentPlannedEffort
				.getDocumentElement();
		eShipmentElem.setAttribute("ShipmentKey", oShipment.getShipment_Key());
		return inGetShipmentPlannedEffort;
	}

	/**
	 * This method forms the YFCDocument input for managing the planned tasks
	 * 
	 * @return YFCDocument oOutShipmentPlannedEffort
	 *  
	 */
	// This method is private
	private YFCDocument getInputForManagePlannedTasks(YFSContext oEnv,
			YFS_Shipment oShipment, YFCDocument oOutShipmentPlannedEffort) {
		// The planned effort document passed in is changed in place and returned, so the caller's
		// document carries these attributes afterwards.
		YFCElement ePlannedTasks = oOutShipmentPlannedEffort
				.getDocumentElement();
		ePlannedTasks.setAttribute("EntityName", YFS_Shipment.getTableCode());
		ePlannedTasks.setAttribute("EntityKey", oShipment.getShipment_Key());
		ePlannedTasks.setAttribute("Reset", "Y");

		for (YFCIterable<YFCElement> children = ePlannedTasks.getChildren(); children
				.hasNext();) {
			YFCElement ePlannedTask = children.next();
			// Entity name and key are set on the parent element
			ePlannedTask.removeAttribute("EntityName");
			ePlannedTask.removeAttribute("EntityKey");
			// Mark the task completed when confirm ship is requested and the
			// shipment confirm updates are done
			if (getConfirmShipAttr()
					&& YFCObject.equals("Y", oShipment
							.getShipment_Confirm_Updates_Done())) {
				ePlannedTask.setAttribute("Completed", "Y");
			}
		}
		return oOutShipmentPlannedEffort;
	}

	/**
	 * This method deletes the planned tasks of the shipment
	 *  
	 */
	// This method is private
	private void deletePlannedTasksOfShipment(YFSContext oEnv,
			YFS_Shipment oShipment) {
		_cat.verbose("deletePlannedTasksOfShipment - Begin");
		YFCDocument inDoc = YFCDocument.createDocument("PlannedTasks");
		YFCElement plannedTasksElem = inDoc.getDocumentElement();
		// No PlannedTask children are added. The request carries only the reset flag and the
		// entity naming this shipment.
		plannedTasksElem.setAttribute("Reset", "Y");
		plannedTasksElem.setAttribute("EntityName", YFS_Shipment.getTableCode());
		plannedTasksElem.setAttribute("EntityKey", oShipment.getShipment_Key());
		YSCResourcePlanningInterface oYSCResourcePlanningInterface = YSCFactory
				.getInstance().getYSCResourcePlanningInterface(oEnv);
		oYSCResourcePlanningInterface.managePlannedTasks(oEnv, inDoc);
		_cat.verbose("deletePlannedTasksOfShipment - End");

	}

	/**
	 * Sets the pack and hold flag on the shipment. If expected ship date is
	 * later than expected pickup date, then we will mark pack and hold to 'Y'
	 * 
	 * @param oEnv
	 * @param oShipment
	 */
	// This method is private
	private void setPackAndHoldFlag(YFSContext oEnv, YFS_Shipment oShipment) {
		
		_cat.beginTimer("setPackAndHoldFlag");
		YTimestamp oExpectedPickDate = oShipment.getExpected_Pick_Date();
		YTimestamp oExpectedShipmentDate = oShipment
				.getExpected_Shipment_Date();
		// A void pick date or ship date leaves the flag as it is. The flag is only ever set to Y
		// here, never cleared.
		if (!YFCObject.isVoid(oExpectedPickDate)
				&& !YFCObject.isVoid(oExpectedShipmentDate)) {
			// check if shipment date is later than pickup date
			if (oExpectedShipmentDate.gt(oExpectedPickDate, true)) {
				// shipment is pack and hold
				oShipment.setPack_And_Hold("Y");
			}
		}
		_cat.endTimer("setPackAndHoldFlag");
	}

	/**
     * Checks for the UOM for the shipment line to be not void, if the
     * shipment is outbound from a ship node which has DCM integration done
     * in real time mode.
     * 
     * @param oEnv
     * @param oShipmentLine
     * @param oShipment
     */
	private void validateUOM(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
		_cat.beginTimer("validateUOM");
		// The finally block ends the timer even when the UOM check leaves by an exception.
		try {
            //check if the shipment is outbound and its ship node has DCM
			// integration enabled in real time
			if (oShipment.isOutbound()) {
                YFS_Ship_Node oShipNode = oShipment.getShipNode();
                // The check applies only to outbound shipments whose ship node has real time DCM
                // integration set to Y. A void ship node skips it.
                if (!YFCObject.isVoid(oShipNode)
                        && YFCObject.equals(oShipNode
                                .getDcm_Integration_Real_Time(), "Y")) {
                    String sUOM = oShipmentLine.getUom();
                    if (YFCObject.isVoid(sUOM)) {
                        throwErrorForShipmentLine(oEnv, oShipmentLine,
                                "YFS79_10541", null);
                    }
                }
            }
		} finally {
			_cat.endTimer("validateUOM");
		}
	}

    /**
     * Sets the required number of return labels on every container of the
     * shipment which is placing complete.
     * 
     * @param oEnv
     * @param oShipment
     */
    private void checkForReturnLabels(YFSContext oEnv, YFS_Shipment oShipment) {

        _cat.beginTimer("checkForReturnLabels");

        // Go through the containers of the shipment
        List oContainerList = oShipment.getContainerList();
        // A void container list skips the loop. Each qualifying container is written on its own as
        // soon as its labels are set.
        if (!YFCObject.isVoid(oContainerList)) {
            for (Iterator containerIter = oContainerList.iterator(); containerIter
                    .hasNext();) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) containerIter
                        .next();
                if (YDMContainerCommon.getInstance().isPlacingComplete(oEnv,
                        oContainer)) {
                    // Set the required number of return labels for the
                    // container
                    oContainer.setRequiredNumberOfReturnLabels(oEnv);
                    // Update the container in the database
                    oContainer.update();
                }
            }
        }

        _cat.endTimer("checkForReturnLabels");

    }

	/**
	 * Private method for calling YDMShipmentStatusModify.validateModification()
	 * 
	 * @param oEnv
	 * @param oShipment
	 */
	private void validateChangeITNNo(YFSContext oEnv,
			YFS_Shipment oShipment) {
		_cat.beginTimer("validateChangeITNNo");
		// A void ITN number skips validation, so clearing the number is not checked here. Only a
		// non-void value that has changed goes through the CHANGE_ITNNO modification rules.
		if (!YFS_Shipment.isVoid(oShipment.getITN_No())
				&& hasAttributeChanged(oShipment,
						"ITNNo")) {
			YDMShipmentStatusModify.validateModification(oEnv,
					"CHANGE_ITNNO", oShipment,
					getOverrideModificationRulesAttr());
		}
		_cat.endTimer("validateChangeITNNo");
	}

	/**
	 * private method for setting the WMS interface offline
	 * 
	 * @param oEnv
	 * @param doWMSUpdatesOffline
	 */
	private void setWMSUpdatesOffline(YFSContext oEnv,
			boolean doWMSUpdatesOffline) {
		_cat.beginTimer("setWMSUpdatesOffline");
		if (doWMSUpdatesOffline) {
			// register the WMS service to run offline

			YSCServiceCaller oServiceCaller = YSCServiceCaller
					.getInstance(oEnv);
			// Each registration after the first names the service registered just before it,
			// giving the chain deleteLPN, adjustLocationInventory, cancelTask. Changing one name
			// means changing the next call too.
			oServiceCaller.registerDelayedServiceCall("deleteLPN", "");
			oServiceCaller.registerDelayedServiceCall("adjustLocationInventory",
					"deleteLPN");
			oServiceCaller.registerDelayedServiceCall("cancelTask",
					"adjustLocationInventory");

		}
		_cat.endTimer("setWMSUpdatesOffline");
	}

    /**
     * This method sets the order_complete flag to "N" on the orders for which
     * the shipment lines are associates. For every shipment line in this
     * shipment, the order is determined and order complete is set to "No"
     * 
     * @param oEnv
     * @param oShipment
     */
    private void setOrderIncompleteFlagOnOrders(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("setOrderIncompleteFlagOnOrders");
        try {
            List oShipmentLineList = oShipment.getShipmentLineList();
            if (!YFCCommon.isVoid(oShipmentLineList)) {
                Iterator oIter = oShipmentLineList.iterator();
                while (oIter.hasNext()) {
                    YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                    YFS_Order_Header oOrderHeader = oShipmentLine.getOrderHeader();
                    // Lines without an order header are skipped. Several lines of one order set
                    // the same header again. No update call is made here.
                    if (!YFCCommon.isVoid(oOrderHeader)) {
                        oOrderHeader.setOrder_Complete("N");
                    }
                }
            }
        } finally {
            _cat.endTimer("setOrderIncompleteFlagOnOrders");
        }
    }

	/**
	 * This method manages Inventory Node Control for all the line items in a
	 * shipment whose modified quantity is greater than zero. If a rule is set for <br>
	 * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
	 * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
	 * for an inventory organization, the inventory node control of these line
	 * items is set to incorrect for the above provided number of hours. If the
	 * ROUND_OFF_TIME is provided, then the Inventory incorrect Till date is set
	 * to the next following occurrence of this time. <br>
	 * 
	 * @param oEnv
	 * @param oShipment
	 * @param ruleMap
	 * 						
	 */
	private void manageInventoryNodeControlForCancelShipment(YFSContext oEnv,
			YFS_Shipment oShipment, YFCDataBuf ruleMap) {
		_cat.beginTimer("manageInventoryNodeControlForCancelShipment");
		String sInvOrgCode = oShipment.getSeller_Organization()
				.getInventory_Organization_Code();
		String sShipNodeKey = oShipment.getShipnode_Key();
		for (Iterator itr = oShipment.getShipmentLineList()
				.iterator(); itr.hasNext();) {
			YFS_Shipment_Line oLine = (YFS_Shipment_Line) itr.next();
			// Lines missing from the map give null and are skipped. The void check must come
			// before the comparison because the comparison unboxes the Double. Zero or negative
			// quantities are skipped as well.
			Double modQty = (Double) _oModifiedShipmentLineMap
					.get(oLine);
            if (!YFCCommon.isVoid(modQty) && modQty > 0.0)
                manageInventoryNodeControlForShipmentLine(oEnv, oLine, ruleMap,
                        sShipNodeKey, sInvOrgCode);
		}
		_cat.endTimer("manageInventoryNodeControlForCancelShipment");
	}

    /**
     * This method manages Inventory Node Control for all the modified line
     * items in a shipment which are indicated as shortage. If a rule is set for <br>
     * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
     * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
     * for an inventory organization, the inventory node control of these line
     * items is set to incorrect for the above provided number of hours. If the
     * ROUND_OFF_TIME is provided, then the Inventory incorrect Till date is set
     * to the next following occurrence of this time. <br>
     * 
     * @param oEnv
     * @param oShipment
     * @param ruleMap
     * 						
     */
    private void manageInventoryNodeControlForShipmentBackorder(YFSContext oEnv,
            YFS_Shipment oShipment, YFCDataBuf ruleMap) {
        _cat.beginTimer("manageInventoryNodeControlForShipmentBackorder");
        String sInvOrgCode = oShipment.getSeller_Organization()
                .getInventory_Organization_Code();
        String sShipNodeKey = oShipment.getShipnode_Key();
        // Only lines recorded in the modified line map are looked at, not every line of the
        // shipment, and each must have a positive shortage quantity.
        for (Iterator itr = _oModifiedShipmentLineMap.keySet().iterator(); itr.hasNext();) {
            YFS_Shipment_Line oLine = (YFS_Shipment_Line) itr.next();
            if (oLine.getShortage_Qty() > 0.0) {
                manageInventoryNodeControlForShipmentLine(oEnv, oLine, ruleMap, sShipNodeKey,
                        sInvOrgCode);
            }
        }
        _cat.endTimer("manageInventoryNodeControlForShipmentBackorder");
    }

    /**
     * This method manages Inventory Node Control for the item of a shipment
     * line. If a rule is set for <br>
     * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
     * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
     * for an inventory organization, the inventory node control of the item is
     * set to incorrect for the above provided number of hours. If the
     * ROUND_OFF_TIME is provided, then the Inventory incorrect Till date is set
     * to the next following occurrence of this time. <br>
     * 
     * @param oEnv
     * @param oLine
     * @param ruleMap
     * @param shipNode
     * @param sInvOrgCode
     */
    private void manageInventoryNodeControlForShipmentLine(YFSContext oEnv,
            YFS_Shipment_Line oLine, YFCDataBuf ruleMap, String shipNode, String sInvOrgCode) {
        _cat.beginTimer("manageInventoryNodeControlForShipmentLine");
        INVInventoryNodeControlManager oInvNodeCtrlMrg = INVFactory.getInstance()
                .getInventoryNodeControlManager();
        YFS_Inventory_Node_Control oInvNodeCtrl = oInvNodeCtrlMrg.getInventoryNodeControl(oEnv,
                sInvOrgCode, shipNode, oLine.getOrderLine().getItem_Id(), oLine.getOrderLine()
                        .getUom(), oLine.getOrderLine().getProduct_Class());

        // The picture is marked incorrect on the object before the till date is known. It reaches
        // the database only through the manage call below.
        oInvNodeCtrl.setInventoryPictureCorrect(false); // Mark inventory as incorrect
        YTimestamp tsInvPicIncorrectTillDate = null;

        String sMarkInvIncorrectForHours = YFSRuleManager.getSystemRules(oEnv, ruleMap, "INVENTORY",
                "MARK_INV_INCORRECT_FOR_HOURS");
        String sMarkInvIncorrectRoundOffTime = YFSRuleManager.getSystemRules(oEnv, ruleMap,
                "INVENTORY", "MARK_INV_INCORRECT_ROUND_OFF_TIME");

        double dMarkInvIncorrectForHours = 0.0;
        if (!YFCCommon.isVoid(sMarkInvIncorrectForHours)) {
            dMarkInvIncorrectForHours = YFCUtils.doublefromString(sMarkInvIncorrectForHours);
        }

        YTimestamp tsTillTimestamp = YTimestamp.newMutableTimestamp(oEnv.getDBDate().getYTimestamp(),
                (int) ((dMarkInvIncorrectForHours) * 60 * 60));
        if (YFCCommon.isVoid(sMarkInvIncorrectRoundOffTime)) {
            tsInvPicIncorrectTillDate = YTimestamp.newMutableTimestamp(tsTillTimestamp);
        } else {
            YTime tMarkInvIncorrectRoundOffTime = YTime.getYTime(sMarkInvIncorrectRoundOffTime);
            tsInvPicIncorrectTillDate = YTimestamp.newMutableTimestamp(tsTillTimestamp.getYDate(),
                    tMarkInvIncorrectRoundOffTime);
            // The round-off moves the till date to the next occurrence of the rule time. With a
            // till time of 18:00 and a rule of 06:00, 18:00 is later, so the date becomes 06:00 on
            // the next day. With a rule of 20:00, it stays 20:00 on the same day.
            if (tsTillTimestamp.getYTime().gt(tMarkInvIncorrectRoundOffTime))
                tsInvPicIncorrectTillDate.changeDate(1);
        }

        _cat.verbose("manageInventoryNodeControlForShipmentLine Params:: InvOrg:+" + sInvOrgCode
                + " ShipNodeKey:" + shipNode + " ItemId:" + oLine.getOrderLine().getItem_Id()
                + " UOM:" + oLine.getOrderLine().getUom() + " ProductClass:"
                + oLine.getOrderLine().getProduct_Class() + " InvPicIncorrectTillDate:"
                + tsInvPicIncorrectTillDate);

        // Do not update the inventory node control record in the database if inventory
        // pic incorrect till date is not to be changed.
        if (oInvNodeCtrl.isNewRecord()
                || !oInvNodeCtrl.getInv_Picture_Incorrect_Till_Date()
                        .equals(tsInvPicIncorrectTillDate)) {
            oInvNodeCtrl.setInv_Picture_Incorrect_Till_Date(tsInvPicIncorrectTillDate);
            oInvNodeCtrlMrg.manageInventoryNodeControl(oEnv, oInvNodeCtrl); // overwrite
        }
        _cat.endTimer("manageInventoryNodeControlForShipmentLine");
    }


	/**
	 * This method manages Inventory Node Control for all the line items in a
	 * shipment. If a rule is set for <br>
	 * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
	 * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
	 * for an inventory organization, all the line items in the shipment's
	 * inventory node control is set to incorrect for the above provided number
	 * of hours. If the ROUND_OFF_TIME is provided, then the Inventory incorrect
	 * Till date is set to the next following occurrence of this time. <br>
	 * 
	 * @param oEnv
	 * @param oShipment
	 * @param ruleMap
	 * 						
	 */
	private void manageInventoryNodeControl(YFSContext oEnv,
			YFS_Shipment oShipment, YFCDataBuf ruleMap) {
		_cat.beginTimer("manageInventoryNodeControl");
		String sInvOrgCode = oShipment.getSeller_Organization()
				.getInventory_Organization_Code();
		for (Iterator itr = oShipment.getShipmentLineList()
				.iterator(); itr.hasNext();) {
			YFS_Shipment_Line oLine = (YFS_Shipment_Line) itr.next();
			INVInventoryNodeControlManager oInvNodeCtrlMrg = INVFactory
					.getInstance().getInventoryNodeControlManager();
			YFS_Inventory_Node_Control oInvNodeCtrl = oInvNodeCtrlMrg
					.getInventoryNodeControl(oEnv, sInvOrgCode, oShipment
							.getShipnode_Key(), oLine.getOrderLine()
							.getItem_Id(), oLine.getOrderLine().getUom(),
							oLine.getOrderLine().getProduct_Class());
			
			oInvNodeCtrl.setInventoryPictureCorrect(false); // Mark inventory as incorrect
			YTimestamp tsInvPicIncorrectTillDate = null;
			
			// Both rules are read again for every line with the same arguments, so every line of
			// the shipment gets the same till date apart from the database time.
			String sMarkInvIncorrectForHours = YFSRuleManager.getSystemRules(
					oEnv, ruleMap, "INVENTORY",
					"MARK_INV_INCORRECT_FOR_HOURS");
			String sMarkInvIncorrectRoundOffTime = YFSRuleManager
					.getSystemRules(oEnv, ruleMap, "INVENTORY",
							"MARK_INV_INCORRECT_ROUND_OFF_TIME");
			
			double dMarkInvIncorrectForHours = 0;
			if (!YFCCommon.isVoid(sMarkInvIncorrectForHours)) {
				dMarkInvIncorrectForHours = YFCUtils
						.doublefromString(sMarkInvIncorrectForHours);
			}

			// Same till date rules as in manageInventoryNodeControlForShipmentLine. Whole seconds
			// of the hours rule are added to the database date, and a round-off time later than
			// the result moves it to the next day.
			YTimestamp tsTillTimestamp = YTimestamp.newMutableTimestamp(oEnv
					.getDBDate().getYTimestamp(), (int) ((dMarkInvIncorrectForHours) * 60 * 60));
			if (YFCCommon.isVoid(sMarkInvIncorrectRoundOffTime)) {
				tsInvPicIncorrectTillDate = YTimestamp
						.newMutableTimestamp(tsTillTimestamp);
			} else {
				YTime tMarkInvIncorrectRoundOffTime = YTime
						.getYTime(sMarkInvIncorrectRoundOffTime);
				tsInvPicIncorrectTillDate = YTimestamp.newMutableTimestamp(
						tsTillTimestamp.getYDate(),
						tMarkInvIncorrectRoundOffTime);
				if (tsTillTimestamp.getYTime().gt(
						tMarkInvIncorrectRoundOffTime))
					tsInvPicIncorrectTillDate.changeDate(1);
			}
			
			_cat.verbose("manageInventoryNodeControl Params:: InvOrg:+"
					+ sInvOrgCode + " ShipNodeKey:"
					+ oShipment.getShipnode_Key() + " ItemId:"
					+ oLine.getOrderLine().getItem_Id() + " UOM:"
					+ oLine.getOrderLine().getUom() + " ProductClass:"
					+ oLine.getOrderLine().getProduct_Class()
					+ " InvPicIncorrectTillDate:"
					+ tsInvPicIncorrectTillDate);

			// Do not update the inventory node control record in the database
			// if inventory pic incorrect till date is not to be changed.
			if (oInvNodeCtrl.isNewRecord()
				|| !oInvNodeCtrl.getInv_Picture_Incorrect_Till_Date()
						.equals(tsInvPicIncorrectTillDate)) {
				oInvNodeCtrl.setInv_Picture_Incorrect_Till_Date(tsInvPicIncorrectTillDate);
				oInvNodeCtrlMrg.manageInventoryNodeControl(oEnv, oInvNodeCtrl); // overwrite
			}
		}
		_cat.endTimer("manageInventoryNodeControl");
	}
    
}

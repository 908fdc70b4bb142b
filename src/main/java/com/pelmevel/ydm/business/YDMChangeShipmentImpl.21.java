package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Additional_Date;
import com.pelmevel.shared.dbi.YFS_Inventory_Item;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.inv.YFSAvailabilityManager;
import com.pelmevel.shared.inv.YFS_INVENTORY_MAIN_STRUCT;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.omp.OMPSyncShipmentAttrWithOrder;
import com.pelmevel.shared.omp.wf.YFSOrderMessageData;
import com.pelmevel.shared.omp.wf.YFSOrderMessageLine;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.wf.server.YFSMessageMediator;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
    /**
     * Pending order status lines per instance, drained by the include and remove calls.
     */
    private HashMap _oOrderStatusMap = new HashMap();

    private void syncActualDatesWithOrder(YFSContext oEnv, YFS_Shipment oShipment)
    {
        _cat.beginTimer("syncActualDatesWithOrder");
		try {
	        YFSOrderMessageData oMessageData = new YFSOrderMessageData();
	        List colMessageLineList = new ArrayList();
	        List oShipmentLineList = oShipment.getShipmentLineList();
	        // Sort shipment lines
	        sortShipmentLines(oShipmentLineList);
	
	        boolean syncNeeded = false;
	        // Only new shipment lines get message lines, and only if an actual date changed. The
	        // order sync below is still called with an empty list otherwise.
	        if(oShipment.hasAttributeChanged(getCheckPointId(), "ActualShipmentDate") ||
	           oShipment.hasAttributeChanged(getCheckPointId(), "ActualDeliveryDate") ){
	            syncNeeded = true;
	        }
	
	        for ( Iterator oIter = oShipmentLineList.iterator(); oIter.hasNext(); ) {
	            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line)oIter.next();
	
	            if (!oShipmentLine.isOrderAvailableOnSystem()) {
	                continue;
	            }
	
	            if (oShipmentLine.isNewRecord() && syncNeeded) {
	                colMessageLineList.add(createMessageLine(oEnv, oShipment, oShipmentLine));
	            }
	        }
	        oMessageData.setMessageLineList(colMessageLineList);
			// Sync with Order now
			OMPSyncShipmentAttrWithOrder oSyncWithOrder = OMPFactory.getInstance().getSyncShipmentAttrWithOrder();
			oSyncWithOrder.syncActualDatesWithOrder(oEnv, oMessageData, oShipment.getActual_Shipment_Date(), oShipment.getActual_Delivery_Date());
		}
		finally{
			_cat.endTimer("syncActualDatesWithOrder");  
		}
    }

    private void syncShipmentAttrWithOrder(YFSContext oEnv, YFS_Shipment oShipment)
    {
        _cat.beginTimer("syncShipmentAttrWithOrder");
		try {
	        YFSOrderMessageData oMessageData = new YFSOrderMessageData();
	        // Marks the message data as coming from a ship confirmation.
	        if ( getConfirmShipAttr()) {
	            oMessageData.setForShipConfirm(true);
	        }
	        List colMessageLineList = new ArrayList();
	        // This list is passed to the order sync while still empty.
	        List colOrdersToBeUpdatedList = new ArrayList();
	        List oShipmentLineList = oShipment.getShipmentLineList();
	        // Sort shipment lines
	        sortShipmentLines(oShipmentLineList);
	        for ( Iterator oIter = oShipmentLineList.iterator(); oIter.hasNext(); ) {
	            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line)oIter.next();
	
	            if (!oShipmentLine.isOrderAvailableOnSystem()) {
	                continue;
	            }
	            // Call createMessage Line
	            colMessageLineList.add(createMessageLine(oEnv, oShipment, oShipmentLine));
	        }
	        oMessageData.setMessageLineList(colMessageLineList);
			// Send the message data to the order sync
			OMPSyncShipmentAttrWithOrder oSyncWithOrder = OMPFactory.getInstance().getSyncShipmentAttrWithOrder();
			oSyncWithOrder.syncShipmentAttrWithOrder(oEnv, colOrdersToBeUpdatedList, oMessageData);
		}
		finally{
			_cat.endTimer("syncShipmentAttrWithOrder"); 
		}
    }

    private void lockInventoryItemsInSortedFashion(YFSContext oEnv, List oShipmentLineList)
    {
        _cat.beginTimer("lockInventoryItemsInSortedFashion");
		try
		{
			YFS_INVENTORY_MAIN_STRUCT oSellerInvStruct = null;
	        List oInvStructList = new ArrayList();
			   
			Iterator iter = oShipmentLineList.iterator();
			while(iter.hasNext()){
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line)iter.next();
	            if ( !oShipmentLine.isOrderAvailableOnSystem() ) {
	                continue;
	            }
				// Non-pickable lines and lines whose order is not on this system take no inventory
				// lock.
				if(YFCObject.equals(oShipmentLine.getIs_Pickable(), "N"))  
	                continue;
	            oSellerInvStruct = getSellerInventoryStructFromShipmentLine(oEnv, oShipmentLine);
	            // A null struct means the shipment has no seller organization, so nothing is
	            // locked for that line.
	            if ( oSellerInvStruct != null ) {
	                oInvStructList.add(oSellerInvStruct);
	            }
			}
	        // Lock the items in sorted order
	        sortInventoryStruct(oInvStructList);
	
	        YFS_INVENTORY_MAIN_STRUCT oInvStruct = null;           
	        YFS_Inventory_Item oInvItem = null;
	        YFSAvailabilityManager oAvailMgr;
	        // Items are locked in sorted key order, so every caller takes these locks in the same
	        // sequence and two updates cannot each wait on a lock the other holds.
	        for ( Iterator iter1 = oInvStructList.iterator(); iter1.hasNext(); ) {
	            oInvStruct = (YFS_INVENTORY_MAIN_STRUCT)iter1.next();
	            if ( oInvStruct != null ) {
	                oAvailMgr = INVFactory.getInstance().getAvailabilityManager(oEnv, oInvStruct.sOrganizationCode);
	                // Keep the inventory item on the struct
	                oInvItem = oAvailMgr.getInventoryItem(oEnv, oInvStruct);
	                oInvStruct.oInventoryItem = oInvItem;
	                // lock now
	                oAvailMgr.lockInventoryItemForSupplyDemandUpdate(oEnv, oInvStruct, null);
	            }
	        }
		}
		finally{
			_cat.endTimer("lockInventoryItemsInSortedFashion"); 
		}
    }

    private void sortInventoryStruct(List oInvStructList)
    {
        Collections.sort(oInvStructList, new Comparator() { 
            public int compare(Object o1, Object o2) { 
                return compare( (YFS_INVENTORY_MAIN_STRUCT)o1,
                                (YFS_INVENTORY_MAIN_STRUCT)o2); 
            } 
            private int compare(YFS_INVENTORY_MAIN_STRUCT o1, 
                                YFS_INVENTORY_MAIN_STRUCT o2) { 
				// Sort key is organization, item, UOM and product class joined with no separator.
				// A null field joins as the text "null".
				String s1 = o1.sOrganizationCode + o1.sItemId + o1.sUOM + o1.sProductClass;
				String s2 = o2.sOrganizationCode + o2.sItemId + o2.sUOM + o2.sProductClass;
                return s1.compareTo(s2);
            } 
        }); 
    }

    private YFS_INVENTORY_MAIN_STRUCT getSellerInventoryStructFromShipmentLine(YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine)
    {
        String sSellerOrg = oShipmentLine.getShipment().getSeller_Organization_Code();
        if ( YFCObject.isVoid(sSellerOrg) ) {
            return null;
        }

        YFS_Organization oSellerOrg = YCPFactory.getInstance().getOrganization(oEnv, sSellerOrg);
        YFS_INVENTORY_MAIN_STRUCT oInvStruct = new YFS_INVENTORY_MAIN_STRUCT();
        oInvStruct.sItemId = oShipmentLine.getItem_Id();
        oInvStruct.sUOM = oShipmentLine.getUom();
        oInvStruct.sProductClass = oShipmentLine.getProduct_Class();
        // Inventory is keyed by the seller's inventory organization, not by the seller
        // organization itself.
        oInvStruct.sOrganizationCode = oSellerOrg.getInventory_Organization_Code();
        
        String sExternalAvailabilityRule = YCPFactory.getInstance().getOrganization(oEnv, oInvStruct.sOrganizationCode).getIs_Supply_Demand_Kept_Externally();
        // When that organization keeps supply and demand externally, the struct is marked external
        // and its lock flag is cleared.
        if(YFCCommon.equals(sExternalAvailabilityRule, "Y"))
        {
            oInvStruct.bExternalAvailability = true;
            oInvStruct.bLock = false;
        }
        return oInvStruct;
    }

    private YFSOrderMessageLine createMessageLine(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine ) {
        YFSOrderMessageLine oMessageLine = new YFSOrderMessageLine();
        oMessageLine.setOrderHeaderKey(oShipmentLine.getOrder_Header_Key());
        oMessageLine.setOrderLineKey(oShipmentLine.getOrder_Line_Key());
        oMessageLine.setOrderReleaseKey(oShipmentLine.getOrder_Release_Key());
        oMessageLine.setQuantity(oShipmentLine.getShipmentLineActualQuantity());

        oMessageLine.setExactMatchFromTagNo("Y");
        oMessageLine.setFromTagNo(oShipmentLine.getRequested_Tag_No());

        // If the shipment has no old expected ship date, the current one is used, so the from and
        // to dates are then equal.
        if(YFCCommon.isVoid((YTimestamp) oShipment.getOldValue("ExpectedShipmentDate") ) )
            oMessageLine.setFromExpectedShipDate(oShipment.getExpected_Shipment_Date());
		else
			oMessageLine.setFromExpectedShipDate((YTimestamp) oShipment.getOldValue("ExpectedShipmentDate") );
		oMessageLine.setToExpectedShipDate(oShipment.getExpected_Shipment_Date());
        oMessageLine.setToExpectedDeliveryDate(oShipment.getExpected_Delivery_Date());
        oMessageLine.setToReceivingNode(oShipment.getReceiving_Node());
        return oMessageLine;
    }

    private void callIncludeInOrRemoveFromShipmentAPI(final YFSContext oEnv,
               final YFS_Shipment oShipment, boolean bCallIncludeInShipment) {

        _cat.beginTimer("callIncludeInOrRemoveFromShipmentAPI");
		try {
			// Returning here leaves every pending entry in the map.
			if ( getDontDoOrderUpdates()) {
				return;
			}
			
			final YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();
			
			String sBaseProcessType = "ORDER_FULFILLMENT";
			String sBaseTransactionId = "";
			String sTransactionId = "";
			String sBaseDropStatus = "";
			boolean bFoundAtleastOneLine = false;
			
			if(bCallIncludeInShipment)
			    sBaseTransactionId = "INCLUDE_SHIPMENT";
			else
			    sBaseTransactionId = "REMOVE_SHIPMENT";
			
			YFSWorkFlowMessageLine oMessageLine;
			Map oMessageLineMap;
			
			// Each entry holds a pending workflow message line; lines sent here are removed from the map
			for(Iterator oIter = _oOrderStatusMap.entrySet().iterator(); oIter.hasNext(); ) {
			    _cat.debug("iterating _oOrderStatusMap"+bCallIncludeInShipment);
				Map.Entry oMapEntry = (Map.Entry)oIter.next();
				oMessageLine = (YFSWorkFlowMessageLine) oMapEntry.getValue();
                if(isOverrideReceivingNode())
                    oMessageLine.getKeyMap().put("ToReceivingNode", oShipment.getReceiving_Node());
				if(bCallIncludeInShipment) {
					if(YFCDoubleUtils.lessThanEqualTo(oMessageLine.getQuantity(), 0))
						continue;
				} 
				else {
					if(YFCDoubleUtils.greaterThanEqualTo(oMessageLine.getQuantity(), 0))	
						continue;
					else 
						oMessageLine.setQuantity(-1.0 * oMessageLine.getQuantity());
				}

			    bFoundAtleastOneLine = true;

			    sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment.getDocument_Type(), sBaseProcessType, sBaseTransactionId);
			    oMessageLineMap = oMessageLine.getKeyMap();
			    oMessageLineMap.put("TransactionId", sTransactionId);
			    if(bCallIncludeInShipment){
			    	sBaseDropStatus = "3350";
			    	// The order header gets the transaction id only when the key is present and
			    	// non-void and the header is found.
			    	if(oMessageLineMap.containsKey("OrderHeaderKey")){
			    		String sOrderHeaderKey = (String)oMessageLineMap.get("OrderHeaderKey");
			    		if(!YFCUtils.isVoid(sOrderHeaderKey)){
			    			YFS_Order_Header oOrderHeader = OMPFactory.getInstance().getOrderHeader(oEnv, sOrderHeaderKey, null, null, null, null);
			    			if(!YFCCommon.isVoid(oOrderHeader))
			    				oOrderHeader.setTransactionId(sTransactionId);
			    		}
			    	}
			    }
			    else{
				    String sReleaseKey = (String)oMessageLineMap.get("OrderReleaseKey");
				    // Determine the drop status for the removed quantity
				    if(getBackOrderRemovedQtyAttr()) {
				    	sBaseDropStatus = "1300";
				    	String sShipNode = "";
				    	String sProcureNode = "";
					    YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv, (String)oMessageLineMap.get("OrderLineKey"));
					    // If the order line is not in the cache, ShipNode and ProcureFromNode are
					    // sent as empty strings.
					    if(oOrderLine != null)
					    {
					    	sShipNode = oOrderLine.getShipnode_Key();
					    	sProcureNode = oOrderLine.getProcure_From_Node();
					    }
				    	oMessageLineMap.put("ShipNode", sShipNode);
				    	oMessageLineMap.put("ProcureFromNode", sProcureNode);
				    }
				    else if(getCancelRemovedQtyAttr())
						sBaseDropStatus = "9000";
				    else{
				    	if(!YFCObject.isVoid(sReleaseKey))
				    		sBaseDropStatus = "3200";
				    	else
				    		sBaseDropStatus = "1100";
				    }

			    }

			    oMessageLineMap.put("BaseDropStatus", sBaseDropStatus);

			    addModificationReasonsForOrder(oEnv, oMessageLineMap, oShipment);
			    oMessageData.getMessageLineList().add(oMessageLine);
			    oIter.remove();
			}

			// Nothing is sent when no entry had the right sign. The mediator is given the base
			// transaction id, while each line carries the document-type transaction id.
			if (bFoundAtleastOneLine) {
			    YFSMessageMediator oMediator = YFSMessageMediator.getMediator(
			                            "99" );
			    oMediator.sendMessageToBaseTransaction(oEnv, sBaseProcessType, sBaseTransactionId, oMessageData);
			}

		} 
		finally {
			_cat.endTimer("callIncludeInOrRemoveFromShipmentAPI"); 
		}
    }

    private void addModificationReasonsForOrder(YFSContext oEnv, Map oMessageLineMap, YFS_Shipment oShipment) {
        _cat.beginTimer("addModificationReasonsForOrder");
        // Every message line carries the shipment's reason code and text.
        oMessageLineMap.put("ModificationReasonCode", oShipment.getReasonCode());
        oMessageLineMap.put("ModificationReasonText", oShipment.getReasonText());
		_cat.endTimer("addModificationReasonsForOrder");
    }

    private void callOrderShipAPI(YFSContext oEnv, YFS_Shipment oShipment) 
    {
        _cat.beginTimer("callOrderShipAPI");
		try {
			// No order message is sent when order updates are disabled.
			if ( getDontDoOrderUpdates()) {
				return;
			}
			YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();
	
			String sBaseTransactionId = "SHIP_SHIPMENT";
			// The confirm-ship setting sends the order to SHIP_ORDER instead of SHIP_SHIPMENT.
			if ( getCreateConfirmShipAttr()) {
				sBaseTransactionId = "SHIP_ORDER";
			}
			String sBaseProcessType = "ORDER_FULFILLMENT";
			String sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment.getDocument_Type(), sBaseProcessType, sBaseTransactionId);
			YFSWorkFlowMessageLine oMessageLine = new YFSWorkFlowMessageLine();
			Map oMessageLineMap = oMessageLine.getKeyMap();
			oMessageLineMap.put("ShipmentKey", oShipment.getShipment_Key());
			oMessageLineMap.put("TransactionId", sTransactionId);
			oMessageLineMap.put("ShipConfirmationFlag", "Y");
			oMessageData.getMessageLineList().add(oMessageLine);
			YFSMessageMediator oMediator = YFSMessageMediator.getMediator("03");
			oMediator.sendMessageToBaseTransaction(oEnv, sBaseProcessType, sBaseTransactionId, oMessageData);
		}
		finally{
			_cat.endTimer("callOrderShipAPI"); 
		}
    }

	private void callOrderUnconfirmShipment(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("callOrderUnconfirmShipment");
		try {
			if ( getDontDoOrderUpdates()) {
				return;
			}
			// The incomplete flag is set on the orders before the unship message is sent.
			setOrderIncompleteFlagOnOrders(oEnv,oShipment);		
			YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();
			String sBaseTransactionId = "UNSHIP_SHIPMENT";
			String sBaseProcessType = "ORDER_FULFILLMENT";
			String sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment.getDocument_Type(), sBaseProcessType, sBaseTransactionId);
			YFSWorkFlowMessageLine oMessageLine = new YFSWorkFlowMessageLine();
			Map oMessageLineMap = oMessageLine.getKeyMap();
			oMessageLineMap.put("ShipmentKey", oShipment.getShipment_Key());
			oMessageLineMap.put("TransactionId", sTransactionId);
			oMessageLineMap.put("UnshipFlag", "Y");
			oMessageData.getMessageLineList().add(oMessageLine);
			YFSMessageMediator oMediator = YFSMessageMediator.getMediator("03");  
			oMediator.sendMessageToBaseTransaction(oEnv, sBaseProcessType, sBaseTransactionId, oMessageData);
		} 
		finally{
			_cat.endTimer("callOrderUnconfirmShipment"); 
		}
	}

    /**
     * Always throws. The shipment key, number and document type are set before the caller's
     * details.
     */
    private void throwErrorForShipment(YFSContext oEnv, YFS_Shipment oShipment, String sErrorCode, Map oErrorDetails) {
        YFCException oEx = new YFCException(sErrorCode);
        oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
        oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
        oEx.setAttribute("DocumentType", oShipment.getDocument_Type());
        oEx.setAttributes(oErrorDetails);
        throw oEx;
    }

    /**
     * Always throws, identifying the date by reference key, reference type and date type.
     */
    private void throwErrorForAdditionalDate(YFSContext oEnv,
            YFS_Additional_Date oAdditionalDate, String sErrorCode,
            Map oErrorDetails) {
        YFCException oEx = new YFCException(sErrorCode);
        oEx.setAttribute("ReferenceKey", oAdditionalDate.getReference_Key());
        oEx.setAttribute("ReferenceType", oAdditionalDate.getReference_Type());
        oEx.setAttribute("DateTypeId", oAdditionalDate.getDate_Type_Id());
        oEx.setAttributes(oErrorDetails);
        throw oEx;
    }

    private void throwErrorForShipmentContainer(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer, String sErrorCode,
            Map oErrorDetails) {
        // The container must have a shipment, or the exception cannot be built.
        YFS_Shipment oShipment = oShipmentContainer
                .getShipment();
        YFCException oEx = new YFCException(sErrorCode);
        oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
        oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
        oEx.setAttribute("ShipmentContainerKey", oShipmentContainer
                .getShipment_Container_Key());
        oEx.setAttribute("ContainerNo", oShipmentContainer.getContainer_No());
        oEx.setAttributes(oErrorDetails);
        throw oEx;
    }

}

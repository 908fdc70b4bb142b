package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Load_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_Status_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Date;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Load_Shipment_Charge;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Status_Audit;
import com.pelmevel.shared.dbi.YFS_Special_Service_Ref;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMShipmentStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.wf.server.YFSMessageMediator;
import com.pelmevel.ydm.business.pack.YDMChangeShipmentContainer;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Creates, cancels and deletes shipments and their dependent records, and reports removed
 * quantities back to orders.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

    private List            _deletedShipmentLineList    = new ArrayList();
    private List            _deletedComponentList       = new ArrayList();
    private List            _oZeroQtyComponentList      = new ArrayList();

    /**
     * Order status lines queued for the remove-shipment message. Entries are consumed as the
     * message is built.
     */
    private HashMap         _oOrderStatusMap            = new HashMap(); 



    /**
     * With bCancel the shipment row is kept and its status is moved. Otherwise the row and its
     * status audit are deleted. Instructions and the beforeDelete extension apply only to the
     * delete path.
     */
    private void deleteShipment(YFSContext oEnv, YFS_Shipment oShipment,
                                boolean bCancel) {
        _cat.beginTimer("deleteShipment");
        try {
            validateDeleteShipment(oEnv, oShipment, bCancel);
            // Containers are removed before lines, and lines before the order update, which reads
            // _oOrderStatusMap.
            deleteShipmentContainers(oEnv, oShipment);
            deleteShipmentLines(oEnv, oShipment, bCancel);
            doTaskUpdates(oEnv, oShipment);

            if (!bCancel) {
              deleteShipmentInstructions(oEnv, oShipment);
              
              YCPExtensionPointRegistry   epr     = YCPExtensionPointRegistry.getInstance();
              YDMShipmentStruct           struct  = new YDMShipmentStruct();
              
              struct.setShipment(oShipment);
              epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.YFS_Shipment.beforeDelete", struct);
            }
            deleteShipmentCharges(oEnv, oShipment);
            deleteAdditionalDates(oEnv, oShipment);
            deleteSpecialServiceRefs(oEnv, oShipment); 
            deleteOrderInvoices(oEnv, oShipment);
            callOrderUpdateForRemoveShipment(oEnv, oShipment);
            deleteShipmentNotes(oEnv, oShipment);

            if (bCancel) {
                YDMShipmentMoveStatusStruct oMoveStatusStruct;

                oMoveStatusStruct = fillMoveStatusStruct(oShipment);
                new YDMShipmentStatusManager().changeShipmentStatus(oEnv, oMoveStatusStruct, false);
                oShipment.update();
            }
            else {
                oShipment.delete();
                // Audit rows are removed only on a true delete, never on cancel.
                deleteShipmentAudit(oEnv, oShipment);
            }

        }
        finally {
            _cat.endTimer("deleteShipment");
        }
    }


    private void deleteShipmentAudit(YFSContext oEnv, YFS_Shipment oShipment) {
        
        _cat.beginTimer("deleteShipmentAudit");
        try {
            String sShipmentKey = oShipment.getShipment_Key();
            List oShipmentAuditList = new ArrayList();
            PLTQueryBuilder builder = new PLTQueryBuilder();
            getShipmentWhereClauseToDeleteAudit(sShipmentKey, builder);
            // Integer.MAX_VALUE removes any row limit, so every audit row for the shipment is
            // loaded and deleted.
            oShipmentAuditList = YFS_Shipment_Status_AuditDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
    
            Iterator shipmentAuditIter = oShipmentAuditList.iterator();
    
            while(shipmentAuditIter.hasNext()) {
                YFS_Shipment_Status_Audit oShipmentStatusAudit = (YFS_Shipment_Status_Audit)shipmentAuditIter.next();
                oShipmentStatusAudit.delete();
            }
        }
        finally {
            _cat.endTimer("deleteShipmentAudit");
        }
    }

    /**
     * Appends the shipment key condition to the given builder and returns that same builder.
     */
    PLTQueryBuilder getShipmentWhereClauseToDeleteAudit(String sShipmentKey, PLTQueryBuilder builder) {
        builder.appendString("SHIPMENT_KEY", "=", sShipmentKey);  
        return builder;
    }


    private void callOrderUpdateForRemoveShipment(YFSContext oEnv, 
            YFS_Shipment oShipment) {

        _cat.beginTimer("callOrderUpdateForRemoveShipment");
        try {
            // This returns before the map is read, so queued entries stay in _oOrderStatusMap.
            if (getDontDoOrderUpdates()) {
                return;
            }
            YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();

            String sBaseProcessType = "ORDER_FULFILLMENT";
            String sBaseTransactionId = "";
            String sTransactionId = "";
            String sBaseDropStatus = "";
            boolean bFoundAtleastOneLine = false;

            sBaseTransactionId = "REMOVE_SHIPMENT";

            Iterator oIter = _oOrderStatusMap.entrySet().iterator();
            while (oIter.hasNext()) {
                _cat.debug("iterating _oOrderStatusMap");
                Map.Entry oMapEntry = (Map.Entry) oIter.next();
                YFSWorkFlowMessageLine oMessageLine = (YFSWorkFlowMessageLine) oMapEntry.getValue();
                // Each queued order line is sent with its quantity negated, so a line recorded as
                // 5 goes out as -5. The object in the map is changed in place, which is safe only
                // because the entry is removed at the end of this iteration.
                oMessageLine.setQuantity(-1.0 * oMessageLine.getQuantity());
                bFoundAtleastOneLine = true;
                sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(
                        oEnv, 
                        oShipment.getDocument_Type(),
                        sBaseProcessType,
                        sBaseTransactionId);

                Map oMessageLineMap = oMessageLine.getKeyMap();
                //updating the transaction id

                oMessageLineMap.put("TransactionId", sTransactionId);

                if(oMessageLineMap.containsKey("OrderHeaderKey")){
                String sOrderHeaderKey = ((String)oMessageLineMap.get("OrderHeaderKey"));
                  if(!YFCUtils.isVoid(sOrderHeaderKey)){
                    // The transaction id is set on the order header only when the entry carries a
                    // non-void order header key and the header is found.
                    YFS_Order_Header oOrderHeader = OMPFactory.getInstance().getOrderHeader(oEnv, sOrderHeaderKey,null,null,null,null);
                    
                    if(!YFCCommon.isVoid(oOrderHeader)){
                        oOrderHeader.setTransactionId(sTransactionId);
                        }
                  }
                }
                String sReleaseKey = (String)oMessageLineMap.get("OrderReleaseKey");
                // Drop status precedence: the backorder flag wins over the cancel flag, and either
                // wins over the presence of a release key. Only when none applies is 1100 used.
                if (getBackOrderRemovedQtyAttr()) {
                    sBaseDropStatus = "1300";
                    
                    String sShipNode = "";
                    String sProcureNode = "";
                    YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv, (String)oMessageLineMap.get("OrderLineKey"));
                    
                    // When the order line is not found, ShipNode and ProcureFromNode are still put
                    // into the key map, as empty strings.
                    if(oOrderLine != null){
                    	sShipNode  = oOrderLine.getShipnode_Key();
                    	sProcureNode = oOrderLine.getProcure_From_Node();
                    }
                    oMessageLineMap.put("ShipNode" , sShipNode);
                    oMessageLineMap.put("ProcureFromNode" , sProcureNode);
                    
                    
                } else if (getCancelRemovedQtyAttr()) {
                    sBaseDropStatus = "9000";
                } else if (!YFCObject.isVoid(sReleaseKey)) {
                	sBaseDropStatus = "3200";
                } else {
                    sBaseDropStatus = "1100";
                }
                oMessageLineMap.put("BaseDropStatus", sBaseDropStatus);
                addModificationReasonsForOrder(oEnv, oMessageLineMap, oShipment);
                oMessageData.getMessageLineList().add(oMessageLine);
                // Removing the entry empties the map as lines are sent, so a second call on this
                // instance sends nothing for lines already reported.
                oIter.remove();
            }
            // A message is sent only if the map held at least one entry. With an empty map, no
            // workflow call is made.
            if (bFoundAtleastOneLine) {
                YFSMessageMediator oMediator = YFSMessageMediator.getMediator("99");
                oMediator.sendMessageToBaseTransaction(oEnv,
                        sBaseProcessType, sBaseTransactionId, oMessageData);
            }
        }
        finally {
            _cat.endTimer("callOrderUpdateForRemoveShipment");
        }

    }

    private void validateDeleteShipment(YFSContext oEnv, YFS_Shipment oShipment,
                                        boolean bCancel) {
        _cat.beginTimer("validateDeleteShipment");
        try {
            YDMShipmentStatusModify.validateModification(oEnv,
                    "SHIPMENT_DELETE", oShipment,
                    getOverrideModificationRulesAttr());

            // A shipment on any load is detached from its origin load here, before the manifest
            // check below.
            if (oShipment.getLoadShipmentList().size() > 0) {
                YFS_Load oLoad = oShipment.getOrigin_Load();
                oShipment.removeShipmentFromLoad(oEnv, oLoad);
            }
            // A cancel is refused with YDM00210 when the shipment carries a manifest key.
            if (bCancel && !YFCObject.isVoid(oShipment.getManifest_Key())) {
                throwErrorForShipment(oEnv, oShipment,
                                      "YDM00210",
                                      null);
            }

        }
        finally {
            _cat.endTimer("validateDeleteShipment");
        }
    }


    private void deleteShipmentLines(YFSContext oEnv,
                                     YFS_Shipment oShipment,
                                     boolean bCancel) {
        _cat.beginTimer("deleteShipmentLines");
        try {
            List lstRemoveShilmentLines = new ArrayList();
            List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();

            // Lines are gathered and removed after the loop, so the list being iterated is not
            // modified during iteration.
            Iterator oIter = oShipment.getShipmentLineList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                deleteShipmentLine(oEnv, oShipmentLine, bCancel, usedOlsList);
                lstRemoveShilmentLines.add(oShipmentLine);
            }

            // The component lists are instance fields. Whatever they hold at this point is removed
            // from the shipment along with its own lines.
            lstRemoveShilmentLines.addAll(_oZeroQtyComponentList);
            lstRemoveShilmentLines.addAll(_deletedComponentList);

            oShipment.getShipmentLineList().removeAll(lstRemoveShilmentLines);
            // Deleted lines are remembered only on a real delete, not on cancel.
            if (!bCancel) {
                _deletedShipmentLineList.addAll(lstRemoveShilmentLines);
            }
        }
        finally {
            _cat.endTimer("deleteShipmentLines");
        }
    }

    private void deleteShipmentContainers(YFSContext oEnv,
                                          YFS_Shipment oShipment) {
        _cat.beginTimer("deleteShipmentContainers");
        try {
            Iterator oIter = oShipment.getContainerList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer =
                    (YFS_Shipment_Container) oIter.next();
                
                YFS_Ship_Node oShipNode = oShipment.getShipNode(); 
                
                // Containers are deleted locally unless the ship node exists and has real-time
                // integration set to "Y". In that case deletion is handed to
                // YDMChangeShipmentContainer with an empty Container element and fresh maps.
                if(YFCObject.isVoid(oShipNode) || !YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")){
                	deleteContainerDetails(oEnv, oShipmentContainer);
                    deleteShipmentContainerInstructions(oEnv, oShipmentContainer);
                    oShipmentContainer.delete();
                } else {
                	 new YDMChangeShipmentContainer().deleteShipmentContainer(oEnv, YFCDocument.createDocument("Container").getDocumentElement(), oShipmentContainer, new HashMap(), new HashMap());
                }
            }
            // The list is reset so the in-memory shipment no longer refers to deleted containers.
            // The same pattern follows in the other delete helpers.
            oShipment.setContainerList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentContainers");
        }
    }

    private void deleteContainerDetails(YFSContext oEnv,
                                        YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("deleteContainerDetails");
        try {
            Iterator oIter =
                oShipmentContainer.getContainerDetailList().iterator();
            while (oIter.hasNext()) {
                YFS_Container_Details oContainerDetail =
                    (YFS_Container_Details) oIter.next();
                deleteContainerDetail(oEnv, oContainerDetail,
                                      oShipmentContainer.getShipment());
            }
        }
        finally {
            _cat.endTimer("deleteContainerDetails");
        }
    }

    private void deleteShipmentInstructions(YFSContext oEnv,
                                            YFS_Shipment oShipment) {
        _cat.beginTimer("deleteShipmentInstructions");
        try {
            Iterator oIter =
                oShipment.getShipmentInstructionList().iterator();
            while (oIter.hasNext()) {
                YFS_Instruction_Detail oInstruction =
                    (YFS_Instruction_Detail) oIter.next();
                oInstruction.delete();
            }
            oShipment.setShipmentInstructionList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentInstructions");
        }
    }

    private void deleteShipmentContainerInstructions(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("deleteShipmentContainerInstructions");
        try {
            Iterator oIter =
                oShipmentContainer.getContainerInstructionList().iterator();
            while (oIter.hasNext()) {
                YFS_Instruction_Detail oInstruction =
                    (YFS_Instruction_Detail) oIter.next();
                oInstruction.delete();
            }
            oShipmentContainer.setContainerInstructionList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentContainerInstructions");
        }
    }
    private void deleteShipmentCharges(YFSContext oEnv,
                                       YFS_Shipment oShipment) {
        _cat.beginTimer("deleteShipmentCharges");
        try {
            Iterator oIter = oShipment.getShipment_ChargeList().iterator();
            while (oIter.hasNext()) {
                YFS_Load_Shipment_Charge oCharge =
                    (YFS_Load_Shipment_Charge) oIter.next();
                oCharge.delete();
            }
            oShipment.setShipment_ChargeList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentCharges");
        }
    }

    private void deleteAdditionalDates(YFSContext oEnv,
                                       YFS_Shipment oShipment) {
        _cat.beginTimer("deleteAdditionalDates");
        try {
            Iterator oIter = oShipment.getAdditionalDateList().iterator();
            while (oIter.hasNext()) {
                YFS_Additional_Date oDate =
                    (YFS_Additional_Date) oIter.next();
                oDate.delete();
            }
            oShipment.setAdditionalDateList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteAdditionalDates");
        }
    }

    private void deleteSpecialServiceRefs(YFSContext oEnv,
            YFS_Shipment oShipment) {
        _cat.beginTimer("deleteSpecialServiceRefs");
        try {
            Iterator oIter = oShipment.getSpecial_Service_RefList().iterator();
            while (oIter.hasNext()) {
                YFS_Special_Service_Ref oSpecialServiceRef = 
                    (YFS_Special_Service_Ref) oIter.next();
                oSpecialServiceRef.delete();
            }
            oShipment.setSpecial_Service_RefList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteSpecialServiceRefs");
        }
    }

    private void createShipment(YFSContext oEnv,
                                YFS_Shipment oShipment, String sAPIName) {
        _cat.beginTimer("createShipment");
        try {

        	YFS_Order_Header oOrderHeader = null;
        	
        	// Order defaults are filled only for single-order shipments, and only when the order
        	// is available on this system.
        	if(YFCObject.equals(oShipment.getIs_Single_Order(), "Y"))
        	{
        		if(this.getOrderAvailableOnSystemFlag())
        		{
		        	oOrderHeader = fillDefaultsFromOrder(oEnv, oShipment);
        		}
        	}
        	
            fillAddresses(oEnv, oShipment);
            validateCreateShipment(oEnv, oShipment);
            fillDefaultsForCreateShipment(oEnv, oShipment);

            // For multi-order shipments, the header comes from special-service validation instead,
            // after defaults are filled.
            if(!YFCObject.equals(oShipment.getIs_Single_Order(), "Y")){
            	oOrderHeader = validateSplServicesCanBeDefaulted(oEnv, oShipment, sAPIName);
            }            
            // Pre-created invoices are handled before the insert.
            OMPFactory.getInstance().getInvoiceManager().handlePrecreatedInvoices(oEnv, oShipment);
            
            oShipment.insert();
            
            // Special service refs are defaulted from the order only after the shipment row has
            // been inserted.
            if(oOrderHeader != null){
            	validateSplServicesCanBeDefaultedFromOrder(oEnv, oShipment, oOrderHeader);
            	defaultSplServiceRefFromOrder(oShipment, oOrderHeader);
            }            
        }
        finally {
            _cat.endTimer("createShipment");
        }
    }

    /**
     * These lists are instance fields and updateLoadShipmentRecord never clears them, so matches
     * build up across calls on the same instance.
     */
    List oOldLoadShipmentList               = new ArrayList();
    List oNewLoadShipmentList               = new ArrayList();

    private void updateLoadShipmentRecord(YFSContext oEnv,
                                          YFS_Shipment oShipment) {
        _cat.beginTimer("updateLoadShipmentRecord");
        try {
            // Each comparator keeps only the fields that match that way. For example, node N1 with
            // BOL B7 gives "|N1||B7|", so an empty BOL or PRO still compares equal to another
            // empty one on the same node.
            String sBolComparator = prepKey(null, oShipment.getShipnode_Key(), null, oShipment.getBol_No() , null);
            String sProComparator = prepKey(null, oShipment.getShipnode_Key(), null, null , oShipment.getPro_No());
            String sShipmentComparator = prepKey(oShipment.getShipment_No(), oShipment.getShipnode_Key(), oShipment.getSeller_Organization_Code(), null, null);

            List oList = getLoadShipmentListFromDB(oEnv, oShipment.getShipment_No(), oShipment.getShipnode_Key(), oShipment.getEnterprise_Code(), oShipment.getSeller_Organization_Code(), oShipment.getBol_No(), oShipment.getPro_No());

            Iterator itr = oList.iterator();
            while(itr.hasNext()) {
                YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment)itr.next();

                String oLSShipmentComparator = prepKey(oLoadShipment.getShipment_No(), oLoadShipment.getShipnode_Key(), oLoadShipment.getSeller_Organization_Code(), null, null);

                String oLSBOLComparator = prepKey(null, oLoadShipment.getShipnode_Key(), null, oLoadShipment.getBol_No(), null);
                String oLSPROComparator = prepKey(null, oLoadShipment.getShipnode_Key(), null, null, oLoadShipment.getPro_No());
                
                // Matching order: an exact shipment number, node and seller match with no shipment
                // key always goes to the old list. A BOL or PRO match with no shipment key is
                // taken only as the first old record. One owned by a different shipment is taken
                // only as the first new record.
                if(YFCCommon.equals(sShipmentComparator, oLSShipmentComparator) && 
                        YFCCommon.isVoid(oLoadShipment.getShipment_Key())) {
                    oOldLoadShipmentList.add(oLoadShipment);
                } else if(YFCCommon.equals(sBolComparator, oLSBOLComparator)) {
                    if(YFCCommon.isVoid(oLoadShipment.getShipment_Key())) {
                        if(oOldLoadShipmentList.size() == 0)
                            oOldLoadShipmentList.add(oLoadShipment);
                    } else if(!YFCCommon.equals(oShipment.getShipment_Key(), oLoadShipment.getShipment_Key()) && oNewLoadShipmentList.size() == 0) {
                        oNewLoadShipmentList.add(oLoadShipment);
                    }
                } else if(YFCCommon.equals(sProComparator, oLSPROComparator)) {
                    if(YFCCommon.isVoid(oLoadShipment.getShipment_Key())) {
                        if(oOldLoadShipmentList.size() == 0)
                            oOldLoadShipmentList.add(oLoadShipment);
                    } else if(!YFCCommon.equals(oShipment.getShipment_Key(), oLoadShipment.getShipment_Key()) && oNewLoadShipmentList.size() == 0) {
                        oNewLoadShipmentList.add(oLoadShipment);
                    }
                }
            }
            // Unattached records take priority. The new list is used only when no old record
            // matched at all.
            if(oOldLoadShipmentList.size() > 0)
                addLoadShipmentRecords(oEnv, oOldLoadShipmentList, oShipment, true);
            else
                addLoadShipmentRecords(oEnv, oNewLoadShipmentList, oShipment, false);

            
        }
        finally {
            _cat.endTimer("updateLoadShipmentRecord");
        }
    }
    
    // Joins the given values with "|" into a comparison key; void values leave their slot empty.
    private String prepKey(String o1, String o2, String o3, String o4, String o5) {
        // There are always four separators, so every key has five slots. For example, (null, "N1",
        // null, "B7", null) yields "|N1||B7|".
        StringBuffer key = new StringBuffer();
        if(!YFCObject.isVoid(o1))
            key.append(o1);
        key.append("|");
        if(!YFCObject.isVoid(o2))
            key.append(o2);
        key.append("|");
        if(!YFCObject.isVoid(o3))
            key.append(o3);       
        key.append("|");
        if(!YFCObject.isVoid(o4))
            key.append(o4);
        key.append("|");
        if(!YFCObject.isVoid(o5))
            key.append(o5);

        return key.toString();
    }

    private List getLoadShipmentListFromDB(YFSContext oEnv, String shipment_No, String shipnode_Key, String enterprise_code, String seller_Organization_Code, String bol_No, String pro_No) {
        PLTQueryBuilder builder = new PLTQueryBuilder();
        getLoadShipmentWhereClause(shipment_No, shipnode_Key, enterprise_code, seller_Organization_Code, bol_No, pro_No, builder);
        // No row limit: every load shipment record matching the where clause is returned.
        return YFS_Load_ShipmentDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
    }



}

package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ydm.struct.YDMContainerConfirmationStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentIsSCMReqdStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ydm.business.pack.YDMContainerCommon;
import com.pelmevel.ydm.business.pack.YDMRemoveFromContainer;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Applies a change to a shipment: it derives shipment and container flags, writes container
 * changes, and confirms serial numbers on lines and containers.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
    /**
     * Handed to the container confirmation extension point so extensions can tell a confirm from
     * an unconfirm.
     */
    private boolean _bUnconfirmShipment = false;
    private static String _oldIsSingleOrder = "";

    /**
     * Holds shipment lines that the shipment itself no longer returns by key; a container detail's
     * line is looked up here when the shipment lookup gives null.
     */
    private List _oZeroQtyLineList = new ArrayList();

    /**
     * Becomes true once any container's detail list has been loaded and written back.
     */
    private boolean _containerDetailChange = false;

    /**
     * Strips CountryOfOrigin and FifoNo from the Inventory child and its InventoryItem child. A
     * void element or a missing child makes this a no-op.
     */
    private static void removeNonUniqueAttributes(YFCElement inSourceElem) {
        _cat.beginTimer("removeNonUniqueAttributes");
        if (!YFCObject.isVoid(inSourceElem)) {
            YFCElement inventoryElem = inSourceElem.getChildElement("Inventory");
            if (!YFCObject.isVoid(inventoryElem)) {
                if (inventoryElem.hasAttribute("CountryOfOrigin")) {
                    inventoryElem.removeAttribute("CountryOfOrigin");
                }

                if (inventoryElem.hasAttribute("FifoNo")) {
                    inventoryElem.removeAttribute("FifoNo");
                }

                YFCElement invItemElem = inventoryElem.getChildElement("InventoryItem");
                if (!YFCObject.isVoid(invItemElem)) {
                    if (invItemElem.hasAttribute("CountryOfOrigin")) {
                        invItemElem.removeAttribute("CountryOfOrigin");
                    }

                    if (invItemElem.hasAttribute("FifoNo")) {
                        invItemElem.removeAttribute("FifoNo");
                    }
                }
            }

        }
        _cat.endTimer("removeNonUniqueAttributes");

    }

    /**
     * Line serials are confirmed before container serials.
     */
    private void confirmSerials(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmSerials");
        try {
            confirmLineSerials(oEnv, oShipment);
            confirmContainerSerials(oEnv, oShipment);
        } finally {
            _cat.endTimer("confirmSerials");
        }
    }

    private void confirmContainerSerials(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmContainerSerials");
        try {
            Iterator iter = oShipment.getContainerList().iterator();
            while (iter.hasNext()) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) iter.next();
                Iterator dtlIter = oContainer.getContainerDetailList().iterator();
                while (dtlIter.hasNext()) {
                    YFS_Container_Details oContainerDtl = (YFS_Container_Details) dtlIter.next();
                    // Only details with positive quantity are considered, and only tag serials
                    // with positive quantity and a serial number are confirmed.
                    if (YFCDoubleUtils.greaterThan(oContainerDtl.getQuantity(), 0.0)) {
                        YFS_Item oItem = YDMItemUtils.getItem(oEnv, oContainerDtl, oShipment);
                        // The operation depends only on the shipment, so it is the same for every
                        // detail.
                        String sOperationForSerialCapture = getOperationForSerialTracking(oEnv, oShipment);
                        if (!YFCObject.isVoid(oItem) && oItem.isSerialCaptureRequired(sOperationForSerialCapture, oShipment.getShipnode_Key(), oShipment.getBuyer_Organization_Code(), oShipment.isTransfer())) {
                            Iterator tagIter = oContainerDtl.getShipmentTagSerialList().iterator();
                            while (tagIter.hasNext()) {
                                YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) tagIter.next();
                                if (YFCDoubleUtils.greaterThan(oTagSerial.getQuantity(), 0.0)) {
                                    if (!YFCObject.isVoid(oTagSerial.getSerial_No())) {
                                        YDMInventoryUtil.updateGlobalSerialForShipping(oEnv, oShipment, oContainer, oContainerDtl, oTagSerial, isUnconfirmShipment());
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } finally {
            _cat.endTimer("confirmContainerSerials");
        }
    }

    /**
     * A null or outbound shipment uses SHIPPING. An inbound shipment uses RETURNS for a return
     * document type and RECEIVING otherwise.
     */
    private String getOperationForSerialTracking(YFSContext oEnv, YFS_Shipment oShipment) {
        if (YFCObject.isVoid(oShipment) || oShipment.isInbound() == false) {
            return "SHIPPING";
        } else {
            _cat.debug(" Is Inbound shipment...");
            YFS_Document_Params oDocParams = YCPFactory.getInstance().getDocument(oEnv,
                    oShipment.getDocument_Type());
            if (oDocParams.isReturnDocument()) {
                _cat.debug(" Is return shipment.....");
                return "RETURNS";
            } else {
                _cat.debug(" Is inbound.....");
                return "RECEIVING";
            }
        }
    }

    private void confirmLineSerials(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmLineSerials");
        try {
            Iterator iter = oShipment.getShipmentLineList().iterator();

            while (iter.hasNext()) {
                YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) iter.next();
                // Zero-quantity lines and tag serials are skipped, as are items that need no
                // serial capture for this operation, node, buyer and transfer status.
                if (oShipmentLine.getQuantity() > 0) {
                    YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine, oShipment);
                    String sOperationForSerialCapture = getOperationForSerialTracking(oEnv, oShipment);

                    if (!YFCObject.isVoid(oItem) && oItem.isSerialCaptureRequired(sOperationForSerialCapture, oShipment.getShipnode_Key(), oShipment.getBuyer_Organization_Code(), oShipment.isTransfer())) {
                        Iterator tagIter = oShipmentLine.getShipmentTagSerialList().iterator();
                        while (tagIter.hasNext()) {
                            YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) tagIter.next();
                            if (oTagSerial.getQuantity() > 0) {
                                if (YFCObject.isVoid(oTagSerial.getSerial_No()) == false) {
                                    YDMInventoryUtil.updateGlobalSerialForShipping(oEnv, oShipment, oShipmentLine, oTagSerial, isUnconfirmShipment());
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            _cat.endTimer("confirmLineSerials");
        }
    }

    /**
     * Each key's list is merged into the master map. An empty map leaves the master unchanged.
     */
    private void addLineMapToMasterMap(YFSContext oEnv, Map oMapToBeAdded, SortedMap oMasterMap) {
        _cat.beginTimer("addLineMapToMasterMap");
        try {
            Iterator oIter1 = oMapToBeAdded.keySet().iterator();

            while (oIter1.hasNext()) {
                String sInvDocMapKey = (String) oIter1.next();
                List oInvDocList = (List) oMapToBeAdded.get(sInvDocMapKey);
                YDMInventoryUtil.addInvDocListToInvMap(oEnv, oMasterMap, sInvDocMapKey, oInvDocList);
            }
        } finally {
            _cat.endTimer("addLineMapToMasterMap");
        }
    }

    private void confirmContainers(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmContainers");
        try {
            // The containers to confirm are chosen before the extension below runs.
            List oContainerListToBeConfirmed = YDMContainerCommon.getInstance().getContainersToConfirm(oEnv, oShipment);
            YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
            YDMShipmentIsSCMReqdStruct oStruct = new YDMShipmentIsSCMReqdStruct();
            oStruct.setShipment(oShipment);
            // The extension decides through the struct whether SCM labels are required.
            epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.beforeChangeShipmentConfirmContainer", oStruct);

            // if SCM labels are required, the shipment must have at least one container.
            if (oShipment.getContainerList().size() == 0 && oStruct.isSCMReqd()) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("SCMLabelReqd", "Y");
                oErrorDetails.put("ConfirmShip", "Y");
                throwErrorForShipment(oEnv, oShipment, "YDM00229", oErrorDetails);
            }

            Iterator oIter = oContainerListToBeConfirmed.iterator();

            while (oIter.hasNext()) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter.next();

                // a container loaded into a parent container of the inventory group
                // is physically detached from it before being confirmed.
                if (!isUnconfirmShipment() && YFCObject.equals(oContainer.getParent_Container_Group(), "INVENTORY")) {
                    new YDMRemoveFromContainer().removeFromContainer(oEnv, oContainer, oContainer.getParentContainer(), false, true);
                }

                // Raise Event to Confirm/Unconfirm Containers
                epr = YCPExtensionPointRegistry.getInstance();
                YDMContainerConfirmationStruct struct = new YDMContainerConfirmationStruct();
                struct.setContainer(oContainer);
                struct.setIsUnconfirmShipment(_bUnconfirmShipment);
                epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.confirmUnConfirmContainersBeforeConfirmShipment",
                        struct);
            }
        } finally {
            _cat.endTimer("confirmContainers");
        }
    }

    private void setShipmentFlags(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("setShipmentFlags");
        List oShipmentLineList = oShipment.getShipmentLineList();

        // Lines_Entered must be set before setOrderFlag runs, because setOrderFlag reads it to
        // decide whether lines are checked against the order.
        oShipment.setLines_Entered("Y");
        if (oShipmentLineList == null || oShipmentLineList.size() == 0)
            oShipment.setLines_Entered("N");

        setHazmatFlag(oEnv, oShipment, oShipmentLineList);
        setOrderFlag(oEnv, oShipment, oShipmentLineList);
        setPackAndHoldFlag(oEnv, oShipment);
        _cat.endTimer("setShipmentFlags");
        return;
    }

    private void setHazmatFlag(YFSContext oEnv, YFS_Shipment oShipment, List oShipmentLineList) {
        _cat.beginTimer("setHazmatFlag");
        try {
            // Two separate results are kept. The shipment flag becomes Y only for a hazmat line
            // with non-zero quantity. A container becomes Y for any hazmat line it holds, even one
            // at zero quantity. Example: a hazmat line of quantity 0 packed in container C leaves
            // the shipment at N but sets C to Y.
            String sHazmatFlag = "N";
            String sIsHazmat = "N";
            String sContainerIsHazmat = "N";
            Map contHazmatMap = new HashMap();
            /* Iterate through all the shipment lines and check them for 
                       the hazmat flag and if at least one shipment line has hazmat flag
            		   set to 'Y' then set shipment hazmat flag also to 'Y'.
            		   store the container keys of every hazmat shipment line
            */
            Iterator oIter = oShipmentLineList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                if (oShipmentLine != null && YFCObject.equals(oShipmentLine.getIs_Hazmat(), "Y")) {
                    sIsHazmat = oShipmentLine.getIs_Hazmat();
                    if (!YFCDoubleUtils.equals(oShipmentLine.getQuantity(), 0.0)) {
                        sHazmatFlag = "Y";
                    }
                    Iterator oIter2 = oShipmentLine.getContainerDetailList().iterator();
                    while (oIter2.hasNext()) {
                        YFS_Container_Details oContDtls = (YFS_Container_Details) oIter2.next();
                        // Only hazmat lines reach this point, so every stored value is Y and
                        // keeping the first entry for a container loses nothing.
                        if (!contHazmatMap.containsKey(oContDtls.getShipment_Container_Key())) {
                            contHazmatMap.put(oContDtls.getShipment_Container_Key(), sIsHazmat);
                        }
                    }
                }
            }
            _cat.debug("hazmat flag is " + sHazmatFlag);
            oShipment.setHazardous_Material_Flag(sHazmatFlag);
            // if ANY of the line of the shipment is hazmat, the load is hazmat so set the load.
            if (YFCObject.equals(sHazmatFlag, "Y") && oShipment.doesShipmentBelongToLoad(oEnv)) {
                _cat.debug("Does shipment belong to load : true");
                YFS_Load oLoadFromShipment = oShipment.getLoadFromLoadShipment();
                if (!YFCObject.isVoid(oLoadFromShipment) && !YFCObject.equals("Y", oLoadFromShipment.getHazardous_Material())) {
                    String loadKey = oLoadFromShipment.getLoad_Key();
                    _cat.debug("loadkey is " + loadKey);
                    // The load is fetched again by key from the cache, and that copy is the one
                    // updated.
                    YFS_Load oLoad = YDMFactory.getCache(oEnv).getLoad(oEnv, loadKey, true);
                    _cat.debug("getting hazmat flag of load " + oLoad.getHazardous_Material());
                    _cat.debug("setting hazardous mat flag on load... ");
                    oLoad.setHazardous_Material(sHazmatFlag);
                    oLoad.update();
                }
            }
            Iterator oIter1 = oShipment.getContainerList().iterator();
            while (oIter1.hasNext()) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter1.next();
                String sContainerHazmatFlag = oContainer.getIs_Hazmat();
                if (contHazmatMap.containsKey(oContainer.getShipment_Container_Key())) {
                    sContainerIsHazmat = (String) contHazmatMap.get(oContainer.getShipment_Container_Key());
                } else { //if the container is not present in the map, that means it is not part of any shipment line and hence set the hazmat flag to No
                    sContainerIsHazmat = "N";
                }
                oContainer.setIs_Hazmat(sContainerIsHazmat);
                // A container is written, and its parent told, only when its value really changed,
                // so unchanged containers cause no update.
                if (!YFCObject.equals(sContainerHazmatFlag, oContainer.getIs_Hazmat())) {
                    oContainer.update();
                    YDMContainerCommon.getInstance().propagateHazmatToParentContainer(oContainer);
                }
            }
            // Load and manifest are recomputed only when the shipment flag differs from its value
            // at the checkpoint.
            if (oShipment.hasAttributeChanged(getCheckPointId(), "HazardousMaterialFlag")) {
                propagateHazmatflag(oShipment);
            }
        } finally {
            _cat.endTimer("setHazmatFlag");
        }
    }

    /**
     * When this shipment is hazmat, the load and manifest are marked Y. Otherwise each one is
     * recomputed from its other shipments. Example: a load holding this shipment, now N, and
     * shipment B at Y stays Y; if B is also N, the load becomes N.
     */
    private void propagateHazmatflag(YFS_Shipment oShipment) {
        _cat.beginTimer("propagateHazmatflag");
        try {
            YFS_Load oLoad = oShipment.getLoadFromLoadShipment();
            YFS_Manifest oManifest = oShipment.getManifest();
            if (YFCObject.equals(oShipment.getHazardous_Material_Flag(), "Y")) {
                if (oLoad != null) {
                    oLoad.setHazardous_Material("Y");
                } if (oManifest != null) {
                    oManifest.setIs_Hazmat("Y");
                    oManifest.update();
                }
            } else {
                if (oLoad != null) {
                    String sHazmatFlag = "N";
                    Iterator oIter = oLoad.getLoadShipmentList().iterator();
                    while (oIter.hasNext()) {
                        YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oIter.next();
                        if (oLoadShipment.getShipment() == null) {
                            continue;// skip load shipments without a shipment
                        }
                        YFS_Shipment oTempShipment = oLoadShipment.getShipment();
                        // This shipment is left out, so only the other shipments on the load
                        // decide its flag.
                        if ((oLoadShipment != null) && YFCObject.equals(oTempShipment.getHazardous_Material_Flag(), "Y") && !oShipment.equals(oTempShipment)) {
                            sHazmatFlag = "Y";
                            break;
                        }
                    }
                    oLoad.setHazardous_Material(sHazmatFlag);
                    oLoad.update();
                }
                if (oManifest != null) {
                    oManifest.setIs_Hazmat("N");
                    Iterator oIter = oManifest.getShipmentList().iterator();
                    while (oIter.hasNext()) {
                        YFS_Shipment oTempShipment = (YFS_Shipment) oIter.next();
                        // As for the load, the manifest stays Y only if another shipment on it is
                        // hazmat.
                        if ((oTempShipment != null) && YFCObject.equals(oTempShipment.getHazardous_Material_Flag(), "Y") && !oShipment.equals(oTempShipment)) {
                            oManifest.setIs_Hazmat("Y");
                            break;
                        }
                    }
                    oManifest.update();
                }
            }
        } finally {
            _cat.endTimer("propagateHazmatflag");
        }
    }

    /**
     * For a single order shipment that has lines, every line must carry the shipment's order
     * number, or YDM00124 is raised. For any other shipment the order header, order number,
     * release key and release number are cleared, and the release number is set to 0.
     */
    private void setOrderFlag(YFSContext oEnv, YFS_Shipment oShipment, List oShipmentLineList) {
        _cat.beginTimer("setOrderFlag");
        try {
            if (YFCObject.equals(oShipment.getIs_Single_Order(), "Y")) {
                if (YFCObject.equals(oShipment.getLines_Entered(), "Y")) {
                    // A shipment whose earlier value was N cannot become a single order shipment
                    // once lines exist.
                    if (YFCObject.equals(_oldIsSingleOrder, "N")) {
                        YFCException yex = new YFCException("YDM00126");
                        yex.setAttribute("Flag ", "IsSingleOrder");
                        yex.setAttribute("Old Value ", _oldIsSingleOrder);
                        yex.setAttribute("New Value ", oShipment.getIs_Single_Order());
                        yex.setAttribute("LinesEntered", "Y");
                        throw yex;
                    }
                    String orderNo = oShipment.getOrder_No();
                    Iterator oIter = oShipmentLineList.iterator();
                    while (oIter.hasNext()) {
                        YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                        if (!YFCObject.equals(orderNo, oShipmentLine.getOrder_No())) {
                            YFCException yex = new YFCException("YDM00124");
                            yex.setAttribute("ShipmentOrderNo", oShipment.getOrder_No());
                            yex.setAttribute("ShipmentLineOrderNo", oShipmentLine.getOrder_No());
                            throw yex;
                        }
                    }
                }
            } else {
                oShipment.setOrder_Header_Key(null);
                oShipment.setOrder_No(null);
                oShipment.setOrder_Release_Key(null);
                oShipment.setRelease_No(0L);
            }
        } finally {
            _cat.endTimer("setOrderFlag");
        }
    }
    /**
     * When true, any new, changed or deleted container raises YDM00218 instead of being written.
     */
    private boolean _bWMSNode = false;

    /**
     * This method performs or delegates the database operations to update the
     * containers information to the database. this method deletes the
     * containers if it is marked as to be deleted and inserts/updates if it
     * exists and has changed.
     *
     * @param oEnv
     * @param oShipment
     */
    private void updateShipmentContainers(YFSContext oEnv, YFS_Shipment oShipment) {

        _cat.beginTimer("updateShipmentContainers");
        try {
            List oShipmentContainerList = oShipment.getContainerList();
            List oDeletedContainersList = new ArrayList();
            Iterator oIter;

            int count = 0;
            // The node check is made once, before any container is looked at.
            if(!YFCObject.isVoid(getCurrNode()) && YDMContainerCommon.getInstance().isWMSNodeIntgrWithDCM(oEnv, getCurrNode())) {
                _bWMSNode = true;
            }
            oIter = oShipmentContainerList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter.next();
                count++;
                _cat.debug("no of containers = " + count);
                // This check runs before the delete branch, so on such a node even a delete is
                // refused.
                if (_bWMSNode && (YFCObject.equals(oShipmentContainer.getAction(), "Delete")
                        || oShipmentContainer.isNewRecord() || oShipmentContainer.hasChanged())) {
                    Map oErrorDetails = new HashMap();

                    oErrorDetails.put("TableName", YFS_Shipment_Container.getTableCode());
                    oErrorDetails.put("Action", oShipmentContainer.getAction());
                    throwErrorForShipmentContainer(oEnv, oShipmentContainer, "YDM00218", oErrorDetails);
                }

                if (YFCObject.equals(oShipmentContainer.getAction(), "Delete")) {
                    validateDeleteShipmentContainer(oEnv, oShipmentContainer);
                    // Deletions are collected and handled only after every other container has
                    // been created or updated.
                    oDeletedContainersList.add(oShipmentContainer);
                    continue;
                }
                if (oShipmentContainer.isNewRecord()) {
                    // A new container takes the shipment's key before it is created.
                    oShipmentContainer.setShipment_Key(oShipment.getShipment_Key());
                    createShipmentContainer(oEnv, oShipmentContainer);
                } else if (oShipmentContainer.hasChanged()) {
                    updateShipmentContainer(oEnv, oShipmentContainer);
                }

                if (oShipmentContainer.isContainerDetailListLoaded()) {
                    updateContainerDetails(oEnv, oShipmentContainer);
                    _containerDetailChange = true;
                }

                // Inner Pack Count is only updated during the confirm shipment flow
                if (getConfirmShipAttr() && oShipmentContainer.isContainerInnerPackListLoaded()) {
                    updateInnerPacks(oEnv, oShipmentContainer);
                }

                if (oShipmentContainer.isContainerInstructionListLoaded()) {
                    updateShipmentContainerInstructions(oEnv, oShipmentContainer);
                }
            }

            // for each container marked for deletion, remove its details from
            // the shipment lines and then unpack it.
            oIter = oDeletedContainersList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter.next();
                // Details are removed from their shipment lines before the container is unpacked.
                deleteContainerDetailOnShipmentLine(oEnv, oShipment, oShipmentContainer.getContainerDetailList());
                new YDMUnpackShipment().unpackContainer(oEnv, oShipment, oShipmentContainer);
            }

        } finally {
            _cat.endTimer("updateShipmentContainers");
        }
    }

    /**
     * For each container detail, its shipment line is found and the detail is removed from that
     * line's detail list. YDM00123 is raised when the line is found but does not hold the detail.
     * A detail whose line is found nowhere is passed over without error.
     */
    private void deleteContainerDetailOnShipmentLine(YFSContext oEnv, YFS_Shipment shipment, List oContainerDetailList) {
        _cat.beginTimer("deleteContainerDetailOnShipmentLine");
        try {
            Iterator oIter = oContainerDetailList.iterator();
            while (oIter.hasNext()) {
                YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter.next();
                YFS_Shipment_Line oShipmentLine = shipment.getShipmentLine(oContainerDetail.getShipment_Line_Key());
                // lines with zero quantity are looked up in the kept copy of such lines
                if (oShipmentLine == null && _oZeroQtyLineList.size() > 0) {
                    // This lookup depends on the line object's equality, not on the key.
                    int index = _oZeroQtyLineList.indexOf(oContainerDetail.getShipmentLine());
                    if (index != -1) {
                        oShipmentLine = (YFS_Shipment_Line) _oZeroQtyLineList.get(index);
                    }
                }
                if (oShipmentLine != null) {
                    List oShipmentLineContainerDetailList = oShipmentLine.getContainerDetailList();
                    int index = oShipmentLineContainerDetailList.indexOf(oContainerDetail);
                    if (index != -1) {
                        oShipmentLineContainerDetailList.remove(index);
                    } else {
                        _cat.debug("Container Details not part of any Shipment Line: " + oContainerDetail.getContainer_Details_Key());
                        YFCException yex = new YFCException("YDM00123");
                        throw yex;
                    }
                }
            }
        } finally {
            _cat.endTimer("deleteContainerDetailOnShipmentLine");
        }
    }


   
}

package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_Audit_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Date;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Load_Shipment_Charge;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.dbi.YFS_Special_Service_Ref;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.ycp.common.YCPAuditHeaderHandler;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of YDMChangeShipment
 *
 *
 *
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment,
        YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat;

    static {

        _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
    }

    /*
     * Entities that exist on the old shipment but are missing from the
     * input are marked with Action Delete and added to the input's lists.
     */
    private void addDeletedItemsToEntityLists(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        // Only child lists that were loaded on the old shipment are compared. An unloaded list has
        // nothing to diff against, so none of its rows get marked for deletion.
        _cat.beginTimer(" addDeletedItemsToEntityLists ");
        if (oOldShipment.isContainerListLoaded()) {
            // Containers are handled before their instructions and details. The containers just
            // appended as Delete are then skipped by the child passes, because those passes ignore
            // entries whose Action is already Delete.
            addDeletedShipmentContainers(oEnv, oShipment, oOldShipment);
            addDeletedShipmentContainerInstructions(oEnv, oShipment,
                    oOldShipment);
            addDeletedContainerDetails(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isShipmentInstructionListLoaded()) {
            addDeletedShipmentInstructions(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isShipment_ChargeListLoaded()) {
            addDeletedShipmentCharges(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isAdditionalDateListLoaded()) {
            addDeletedAdditionalDates(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isSpecial_Service_RefListLoaded()) {
            addSpecialServiceRefs(oEnv, oShipment, oOldShipment);
        }
        // Lines are handled before tag serials for the same reason. A line appended here as Delete
        // is not searched again for removed serials.
        if (oOldShipment.isShipmentLineListLoaded()) {
            addDeletedShipmentLines(oEnv, oShipment, oOldShipment);
            addDeletedTagSerials(oEnv, oShipment, oOldShipment);
        }
        _cat.endTimer(" addDeletedItemsToEntityLists ");
    }

    /**
     * Walks the input containers, not the old ones. Deleted and new containers are skipped: a
     * deleted one takes its children with it, and a new one has no old counterpart. The rest are
     * paired with the old container that List.indexOf reports as equal.
     */
    private void addDeletedContainerDetails(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        List oOldShipmentContainerList = oOldShipment.getContainerList();
        Iterator oIter = oShipment.getContainerList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter
                    .next();
            if (!YFCObject.equals(oShipmentContainer.getAction(), "Delete")
                    && !oShipmentContainer.isNewRecord()) {
                int i = oOldShipmentContainerList.indexOf(oShipmentContainer);
                if (i >= 0) {
                    YFS_Shipment_Container oOldShipmentContainer = (YFS_Shipment_Container) oOldShipmentContainerList
                            .get(i);
                    // Details and tag serials are both gated on the old detail list being loaded,
                    // because the tag serials hang off the details.
                    if (oOldShipmentContainer.isContainerDetailListLoaded()) {
                        addDeletedContainerDetails(oEnv, oShipmentContainer,
                                oOldShipmentContainer);
                        addDeletedTagSerials(oEnv, oShipmentContainer,
                                oOldShipmentContainer);
                    }
                }
            }
        }
    }

    /**
     * Must run after addDeletedContainerDetails. Details just appended as Delete are then skipped
     * here rather than searched for removed serials.
     */
    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer,
            YFS_Shipment_Container oOldShipmentContainer) {
        List oOldContainerDetailList = oOldShipmentContainer
                .getContainerDetailList();
        Iterator oIter = oShipmentContainer.getContainerDetailList().iterator();
        while (oIter.hasNext()) {
            YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
                    .next();
            if (!YFCObject.equals(oContainerDetail.getAction(), "Delete")
                    && !oContainerDetail.isNewRecord()) {
                int i = oOldContainerDetailList.indexOf(oContainerDetail);
                if (i >= 0) {
                    YFS_Container_Details oOldContainerDetail = (YFS_Container_Details) oOldContainerDetailList
                            .get(i);
                    if (oOldContainerDetail.isShipmentTagSerialListLoaded()) {
                        addDeletedTagSerials(oEnv, oContainerDetail,
                                oOldContainerDetail);
                    }
                }
            }
        }
    }

    /**
     * Any detail on the old container that is not contained in the input container is marked
     * Delete. It is re-parented to the input container and appended, so one save of the input
     * graph removes it.
     */
    private void addDeletedContainerDetails(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer,
            YFS_Shipment_Container oOldShipmentContainer) {
        Iterator oIter = oOldShipmentContainer.getContainerDetailList()
                .iterator();
        while (oIter.hasNext()) {
            YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
                    .next();
            if (!oShipmentContainer.getContainerDetailList().contains(
                    oContainerDetail)) {
                oContainerDetail.setAction("Delete");
                oContainerDetail.setShipmentContainer(oShipmentContainer);
                oShipmentContainer.addContainerDetail(oContainerDetail);
            }
        }
    }

    /**
     * Old containers absent from the input are marked Delete and moved onto the input shipment.
     * Each pass iterates the old list and appends to the input list, so entries appended here are
     * never re-examined in the same loop.
     */
    private void addDeletedShipmentContainers(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getContainerList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter
                    .next();
            if (!oShipment.getContainerList().contains(oShipmentContainer)) {
                oShipmentContainer.setAction("Delete");
                oShipmentContainer.setShipment(oShipment);
                oShipment.addContainer(oShipmentContainer);
            }
        }
    }

    private void addDeletedShipmentInstructions(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getShipmentInstructionList().iterator();
        while (oIter.hasNext()) {
            YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter
                    .next();
            if (!oShipment.getShipmentInstructionList().contains(oInstruction)) {
                oInstruction.setAction("Delete");
                oInstruction.setShipment(oShipment);
                oShipment.addShipmentInstruction(oInstruction);
            }
        }
    }

    private void addDeletedShipmentCharges(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getShipment_ChargeList().iterator();
        while (oIter.hasNext()) {
            YFS_Load_Shipment_Charge oShipmentCharge = (YFS_Load_Shipment_Charge) oIter
                    .next();
            if (!oShipment.getShipment_ChargeList().contains(oShipmentCharge)) {
                oShipmentCharge.setAction("Delete");
                oShipmentCharge.setShipment(oShipment);
                oShipment.addShipment_Charge(oShipmentCharge);
            }
        }
    }

    private void addDeletedAdditionalDates(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getAdditionalDateList().iterator();
        while (oIter.hasNext()) {
            YFS_Additional_Date oAdditionalDate = (YFS_Additional_Date) oIter
                    .next();
            if (!oShipment.getAdditionalDateList().contains(oAdditionalDate)) {
                oAdditionalDate.setAction("Delete");
                oAdditionalDate.setShipment(oShipment);
                oShipment.addAdditionalDate(oAdditionalDate);
            }
        }
    }

    /**
     * Unlike the other passes, this one sets Action through setAttribute rather than setAction.
     */
    private void addSpecialServiceRefs(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getSpecial_Service_RefList().iterator();
        while (oIter.hasNext()) {
            YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) oIter
                    .next();
            if (!oShipment.getSpecial_Service_RefList().contains(
                    oSpecialServiceRef)) {
                oSpecialServiceRef.setAttribute("Action", "Delete");
                oSpecialServiceRef.setShipment(oShipment);
                oShipment.addSpecial_Service_Ref(oSpecialServiceRef);
            }
        }
    }

    /**
     * Same pairing rule as the container-detail pass: only surviving, previously stored containers
     * are diffed, and only when the old container's instruction list was loaded.
     */
    private void addDeletedShipmentContainerInstructions(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        List oOldShipmentContainerList = oOldShipment.getContainerList();
        Iterator oIter = oShipment.getContainerList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter
                    .next();
            if (!YFCObject.equals(oShipmentContainer.getAction(), "Delete")
                    && !oShipmentContainer.isNewRecord()) {
                int i = oOldShipmentContainerList.indexOf(oShipmentContainer);
                if (i >= 0) {
                    YFS_Shipment_Container oOldShipmentContainer = (YFS_Shipment_Container) oOldShipmentContainerList
                            .get(i);
                    if (oOldShipmentContainer.isContainerInstructionListLoaded()) {
                        addDeletedShipmentContainerInstructions(oEnv,
                                oShipmentContainer, oOldShipmentContainer);
                    }
                }
            }
        }
    }

    /**
     * Only surviving, previously stored lines are diffed. A line must be matched in the old list
     * and have its tag serial list loaded before any serial can be marked Delete.
     */
    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        List oOldShipmentLineList = oOldShipment.getShipmentLineList();
        Iterator oIter = oShipment.getShipmentLineList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
            if (!YFCObject.equals(oShipmentLine.getAction(), "Delete")
                    && !oShipmentLine.isNewRecord()) {
                int i = oOldShipmentLineList.indexOf(oShipmentLine);
                if (i >= 0) {
                    YFS_Shipment_Line oOldShipmentLine = (YFS_Shipment_Line) oOldShipmentLineList
                            .get(i);
                    if (oOldShipmentLine.isShipmentTagSerialListLoaded()) {
                        addDeletedTagSerials(oEnv, oShipmentLine,
                                oOldShipmentLine);
                    }
                }
            }
        }
    }

    private void addDeletedShipmentContainerInstructions(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer,
            YFS_Shipment_Container oOldShipmentContainer) {
        Iterator oIter = oOldShipmentContainer.getContainerInstructionList()
                .iterator();
        while (oIter.hasNext()) {
            YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter
                    .next();
            if (!oShipmentContainer.getContainerInstructionList().contains(
                    oInstruction)) {
                oInstruction.setAction("Delete");
                oInstruction.setShipmentContainer(oShipmentContainer);
                oShipmentContainer.addContainerInstruction(oInstruction);
            }
        }
    }

    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Container_Details oContainerDetail,
            YFS_Container_Details oOldContainerDetail) {
        Iterator oIter = oOldContainerDetail.getShipmentTagSerialList()
                .iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter
                    .next();
            if (!oContainerDetail.getShipmentTagSerialList().contains(oTagSerial)) {
                oTagSerial.setAction("Delete");
                oTagSerial.setContainerDetail(oContainerDetail);
                oContainerDetail.addShipmentTagSerial(oTagSerial);
            }
        }
    }

    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Shipment_Line oShipmentLine, YFS_Shipment_Line oOldShipmentLine) {
        Iterator oIter = oOldShipmentLine.getShipmentTagSerialList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter
                    .next();
            if (!oShipmentLine.getShipmentTagSerialList().contains(oTagSerial)) {
                oTagSerial.setAction("Delete");
                oTagSerial.setShipmentLine(oShipmentLine);
                oShipmentLine.addShipmentTagSerial(oTagSerial);
            }
        }
    }

    private void addDeletedShipmentLines(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        _cat.debug("Old shipment line list size:"
                + oOldShipment.getShipmentLineList().size());
        Iterator oIter = oOldShipment.getShipmentLineList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
            if (!oShipment.getShipmentLineList().contains(oShipmentLine)) {
                oShipmentLine.setAction("Delete");
                oShipmentLine.setShipment(oShipment);
                oShipment.addShipmentLine(oShipmentLine);
            }
        }
    }

    /**
     * Defaults to "N" until a caller sets it.
     */
    private String _sOverrideModificationRulesAttr = "N";

    private void setOverrideModificationRulesAttr(String sValue) {
        _sOverrideModificationRulesAttr = sValue;
    }

    private String getOverrideModificationRulesAttr() {
        return _sOverrideModificationRulesAttr;
    }

    private boolean _bConfirmShipAttr = false;

    /**
     * Only an exact "Y" turns confirmation on; null or any other value turns it off.
     */
    private void setConfirmShipAttr(String sValue) {
        _cat.debug("Setting confirm ship attribute " + sValue);
        if (YFCObject.equals(sValue, "Y")) {
            _bConfirmShipAttr = true;
        } else {
            _bConfirmShipAttr = false;
        }
    }

    private boolean getConfirmShipAttr() {
        return _bConfirmShipAttr;
    }

    private boolean _bUnconfirmShipment = false;

    private void setUnconfirmShipment(boolean bValue) {
        _bUnconfirmShipment = bValue;
    }

    private boolean isUnconfirmShipment() {
        return _bUnconfirmShipment;
    }

    private void setManifestBeingClosed(boolean manifestBeingClosed) {
        _manifestBeingClosed = manifestBeingClosed;
    }

    private boolean _manifestBeingClosed = false;

    private boolean isManifestBeingClosed() {
        return _manifestBeingClosed;
    }

    private boolean bIsManifestAtContainerLevel = false;

    /**
     * This only ever sets the flag to true. When the property is missing or not "Y", the earlier
     * value, false by default, is kept.
     */
    private void setIsManifestAtContainerLevel() {
        String svalue = YFSSystem
                .getProperty("yfs.manifest.manifestAtContainerLevelForDomesticParcelShipment");
        if (YFCObject.equals(svalue, "Y")) {
            bIsManifestAtContainerLevel = true;
        }
    }

    private boolean _bCreateConfirmShipAttr = false;

    private void setCreateConfirmShipAttr(YFS_Shipment oShipment,
            String sValue) {
        // Create-confirm applies only to a new shipment sent with "Y".
        if (oShipment.isNewRecord() && YFCObject.equals(sValue, "Y")) {
            _bCreateConfirmShipAttr = true;
        } else {
            _bCreateConfirmShipAttr = false;
        }
    }

    private boolean getCreateConfirmShipAttr() {
        return _bCreateConfirmShipAttr;
    }

    private boolean _bBackOrderRemovedQtyAttr = false;

    /**
     * Only an exact "Y" enables backordering of removed quantity; null means no.
     */
    private void setBackOrderRemovedQtyAttr(String sValue) {
        if (YFCObject.equals(sValue, "Y")) {
            _bBackOrderRemovedQtyAttr = true;
        } else {
            _bBackOrderRemovedQtyAttr = false;
        }
    }

    private boolean getBackOrderRemovedQtyAttr() {
        return _bBackOrderRemovedQtyAttr;
    }

    private boolean _bCancelRemovedQtyAttr = false;

    public void setCancelRemovedQtyAttr(boolean cancelRemovedQtyAttr) {
        _bCancelRemovedQtyAttr = cancelRemovedQtyAttr;
    }

    public boolean getCancelRemovedQtyAttr() {
        return _bCancelRemovedQtyAttr;
    }

    private boolean _bUpdateOrderFulfillmentAttr = true;

    /**
     * Unlike the other flags this one defaults on. Only an exact "N" disables it, so null or an
     * empty value keeps order fulfillment updates enabled.
     */
    private void setUpdateOrderFulfillmentAttr(String sValue) {
        if (YFCObject.equals(sValue, "N")) {
            _bUpdateOrderFulfillmentAttr = false;
        } else {
            _bUpdateOrderFulfillmentAttr = true;
        }
    }

    private boolean getUpdateOrderFulfillmentAttr() {
        return _bUpdateOrderFulfillmentAttr;
    }

    /**
     * Empty until setTransactionId runs.
     */
    private String _sTransactionId = "";

    private boolean bDontRaiseEvents = false;

    public void setDontRaiseEvents(boolean bValue) {
        bDontRaiseEvents = bValue;
    }

    private boolean getDontRaiseEvents() {
        return bDontRaiseEvents;
    }

    private String getTransactionId() {
        return _sTransactionId;
    }

    private boolean bDontDoOrderUpdates = false;

    public void setDontDoOrderUpdates(boolean bValue) {
        bDontDoOrderUpdates = bValue;
    }

    private boolean getDontDoOrderUpdates() {
        return bDontDoOrderUpdates;
    }
    
    private boolean _bCancelShipmentOnZeroTotQtyAttr = false;

    public void setCancelShipmentOnZeroTotQtyAttr(boolean bValue) {
        _bCancelShipmentOnZeroTotQtyAttr = bValue;
    }

    public boolean getCancelShipmentOnZeroTotQtyAttr() {
        return _bCancelShipmentOnZeroTotQtyAttr;
    }

    /**
     * The checks run in a fixed order: Create first, then Cancel, then confirm, then plain change.
     * A Create with confirm set yields CREATE_CONFIRM_SHIPMENT, and a Cancel ignores the confirm
     * flag.
     */
    private void setTransactionId(YFSContext oEnv, YFS_Shipment oShipment) {
        String sBaseTransactionId = null;
        String sProcessTypeKey = null;
        if (YFCObject.equals(oShipment.getAction(), "Create")) {
            // A new shipment without a document type gets "0001" before the process type lookup,
            // so the lookup always has a type.
            if (YFCObject.isVoid(oShipment.getDocument_Type())) {
                oShipment.setDocument_Type("0001");
            }
            // The process type key is looked up only for Create. For every other action it stays
            // null when the transaction id is resolved.
            sProcessTypeKey = YDMWorkflowBridge.getProcessTypeForDocumentType(
                    oEnv, oShipment.getDocument_Type(), "ORDER_DELIVERY");
            if (getConfirmShipAttr()) {
                sBaseTransactionId = "CREATE_CONFIRM_SHIPMENT";

            } else {
                sBaseTransactionId = "CREATE_SHIPMENT";
            }
        } else if (YFCObject.equals(oShipment.getAction(), "Cancel")) {
            sBaseTransactionId = "CANCEL_SHIPMENT";
        } else if (getConfirmShipAttr()) {
            sBaseTransactionId = "CONFIRM_SHIPMENT";
        } else {
            sBaseTransactionId = "CHANGE_SHIPMENT";
        }

        _sTransactionId = YDMWorkflowBridge
                .getTransactionIdForBaseTransactionId(oEnv, oShipment
                        .getPipeline_Key(), sProcessTypeKey, sBaseTransactionId);
    }

    private boolean getCarrierIntegrationRequiredFlag() {
        return _bIntgReqd;
    }

    private boolean _bIntgReqd = false;

    private void setCarrierIntegrationRequiredFlag(YFSContext oEnv,
            YFS_Shipment oShipment) {
        // Reset first so a value left over from an earlier shipment handled by this instance does
        // not carry over.
        _bIntgReqd = false;

        // Integration is checked only when both SCAC and ship node are present. Otherwise the flag
        // stays false.
        if (!YFCObject.isVoid(oShipment.getScac())
                && !YFCObject.isVoid(oShipment.getShipnode_Key())) {
            _bIntgReqd = YDMSCACUtils.isCarrierIntegrationRequired(oEnv,
                    oShipment.getScac(), oShipment.getShipnode_Key(), oShipment
                            .getTableName(), oShipment.getTo_Address_Key(),
                    oShipment.getEnterprise_Code(), " ");

        }

        // The shipment always ends with an explicit "Y" or "N", never an unset value.
        if (_bIntgReqd)
            oShipment.setScac_Integration_Required("Y");
        else
            oShipment.setScac_Integration_Required("N");
    }

    private void handleChanges(YFSContext oEnv, YFS_Shipment oShipment,
            String sAPIName) {

        _cat.beginTimer("handleChanges");

        try {

            // Delete and Cancel share deleteShipment; the boolean marks the cancel case. Neither
            // path inserts addresses or runs update validation.
            if (YFCObject.equals(oShipment.getAction(), "Delete")) {
                deleteShipment(oEnv, oShipment, false);
            } else if (YFCObject.equals(oShipment.getAction(), "Cancel")) {
                deleteShipment(oEnv, oShipment, true);
            } else {
                // Addresses are inserted before the shipment is created or updated, so the person
                // info keys already exist when the shipment row refers to them.
                if (oShipment.isToAddressLoaded()
                        && !YFCObject.isVoid(oShipment.getToAddress())) {
                    oShipment.getToAddress().insert();
                    oShipment.setTo_Address_Key(oShipment.getToAddress()
                            .getPerson_Info_Key());
                }
                if (oShipment.isFromAddressLoaded()
                        && !YFCObject.isVoid(oShipment.getFromAddress())) {
                    oShipment.getFromAddress().insert();
                    oShipment.setFrom_Address_Key(oShipment.getFromAddress()
                            .getPerson_Info_Key());
                }
                if (oShipment.isBillToAddressLoaded()
                        && !YFCObject.isVoid(oShipment.getBillToAddress())) {
                    // The To address key is reused only when it is set and SameToAndBillToAddress
                    // is exactly "Y". This depends on the To address having been inserted just
                    // above, otherwise the key may be empty or stale. In every other case a
                    // separate Bill To address is inserted.
                    if (!YFCObject.isVoid(oShipment.getTo_Address_Key())
                            && !YFCObject.isVoid(oShipment
                                    .getAttribute("SameToAndBillToAddress"))
                            && YFCObject
                                    .equals((Object) oShipment
                                            .getAttribute("SameToAndBillToAddress"),
                                            "Y")) {
                        oShipment.setBill_To_Address_Key(oShipment
                                .getTo_Address_Key());
                    } else {
                        oShipment.getBillToAddress().insert();
                        oShipment.setBill_To_Address_Key(oShipment
                                .getBillToAddress().getPerson_Info_Key());
                    }
                }
                if (oShipment.isNewRecord()) {
                    createShipment(oEnv, oShipment, sAPIName);
                } else {
                    // An existing shipment with no changed attributes skips update validation but
                    // still goes through updateShipment below.
                    if (oShipment.hasChanged()) {
                        validateUpdateShipment(oEnv, oShipment);
                    }
                }
                // Hold type changes are validated only when hold types were supplied and the
                // shipment has a status.
                if (oShipment.isShipmentHoldTypeListLoaded()
                        && !YFCObject.isVoid(oShipment.getStatus())) {
                    oShipment.validateHoldTypeChanges(oEnv);
                }

                validateMustShipByDate(oEnv, oShipment);
                _cat.debug("before update shipments");
                updateShipment(oEnv, oShipment, sAPIName);
            }
            // Reached on every path, including Delete and Cancel, so each call writes an audit
            // header.
            _cat.debug("creating audit header records for shipment");
            YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oShipment,
                    oShipment.getReasonCode(), oShipment.getReasonText());
            String sAuditKey = YFS_Audit_HeaderDBHome.getInstance()
                    .getUniqueKey(oEnv);
            oShipment.setAuditKeyOnHoldTypes(oEnv, sAuditKey);
            // The mod type set is cleared only after the audit header has been written.
            oShipment.setModTypeSet(null);
        } finally {
            // The timer is closed even if any step above throws.
            _cat.endTimer("handleChanges");
        }
    }

}

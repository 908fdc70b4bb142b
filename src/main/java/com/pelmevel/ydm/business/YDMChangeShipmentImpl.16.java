package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Line_Req_Tag;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

    /**
     * Maps each cancelled line to its actual quantity before it was set to zero.
     */
    private Map _oModifiedShipmentLineMap = new HashMap();

    /**
     * Lines kept with zero quantity by a cancel rather than deleted.
     */
    private List _oZeroQtyLineList = new ArrayList();

    /**
     * Component lines deleted together with their parent line.
     */
    private List _deletedComponentList = new ArrayList();

    /**
     * Component lines zeroed together with their cancelled parent line.
     */
    private List _oZeroQtyComponentList = new ArrayList();

    private SortedSet oReqTagLineSet = new TreeSet(lineTagComparator);

    private void deleteContainerDetail(
        YFSContext oEnv,
        YFS_Container_Details oContainerDetail,
        YFS_Shipment oShipment) {
        _cat.beginTimer("deleteContainerDetail");
        try {
            validateDeleteContainerDetail(oEnv, oContainerDetail);
            Iterator oIter = oContainerDetail.getShipmentTagSerialList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter.next();
                deleteShipmentTagSerial(oEnv, oTagSerial);
            }
            // The containerized quantity drops by the detail's quantity. For example, unpacking a
            // detail of 3 passes -3.
            updateShipmentContainerizedQty(oEnv, oShipment, -1.0 * oContainerDetail.getQuantity());
            oContainerDetail.delete();
        } finally {
            _cat.endTimer("deleteContainerDetail");
        }
    }

    /**
    * deleteShipmentLine Deletes shipment line.
    * Updates shipment total quantity.
    * @param oEnv context
    * @param oShipmentLine YFS_ShipmentLine to be deleted
    * @param bCancel if true the line is kept with zero quantity, otherwise it is deleted
    * @param usedOlsList order line schedules used by the shipment
    */
    private void deleteShipmentLine(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        boolean bCancel,
        List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("deleteShipmentLine");
        try {
            // The guard key includes the mode, so a line can be processed once for cancel and once
            // for delete, but never twice in the same mode. This matters because component lines
            // can be reached again through the recursion below.
            if (YFCObject.equals(oShipmentLine.getAttribute("ProcessedDSL" + bCancel), "Y")) {
                return;
            }
            // The mark is set before validation and before any quantity change, so a re-entrant
            // call for this line returns at once and cannot subtract its quantity a second time.
            oShipmentLine.setAttribute("ProcessedDSL" + bCancel, "Y");

            validateDeleteShipmentLine(oEnv, oShipmentLine);

            // The negated actual quantity drives both the order map and the shipment total. For
            // example, a line with actual quantity 5 passes -5 to both.
            double dQtyAdded = -1.0 * oShipmentLine.getShipmentLineActualQuantity();

            addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);

            updateShipmentTotQty(oEnv, oShipmentLine, oShipmentLine.getShipment(), dQtyAdded);

            Iterator oIter = oShipmentLine.getShipmentTagSerialList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter.next();
                deleteShipmentTagSerial(oEnv, oTagSerial);
            }

            if (!bCancel) {
                oShipmentLine.delete();
            } else {
                // This records the actual quantity before it is zeroed on the next lines. The
                // order matters: after setQuantity(0) the earlier value can no longer be read.
                _oModifiedShipmentLineMap.put(oShipmentLine, new Double(oShipmentLine.getShipmentLineActualQuantity()));
                oShipmentLine.setQuantity(0);
                oShipmentLine.setOver_Ship_Quantity(0);
                oShipmentLine.update();
                _oZeroQtyLineList.add(oShipmentLine);
            }

            YFS_Shipment_Line_Req_Tag oReqTag = oShipmentLine.getShipmentLineInvAttRequest();

            if (oReqTag != null) {
                oReqTag.delete();
            }

            List oInstructions = oShipmentLine.getShipmentLineInstructionList();
            if (!YFCObject.isVoid(oInstructions)) {
                for (Iterator i = oInstructions.iterator(); i.hasNext();) {
                    YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) i.next();
                    oInstruction.delete();
                }
                oShipmentLine.setShipmentLineInstructionListLoaded(false);
            }
            // Below code has to be done only if the shipmentLine is
            // a parentLine.

            if (oShipmentLine.isParentLine()) {
                List oComponentShipmentLineList = oShipmentLine.getComponentShipmentLineList();
                // The loop walks a copy, so deletions made during the recursive calls cannot
                // change the list being iterated. The cached lists below also take this copy,
                // including components the condition skips.
                List oCopiedCompLineList = new ArrayList(oComponentShipmentLineList);
                for (Iterator oIter1 = oCopiedCompLineList.iterator(); oIter1.hasNext();) {
                    YFS_Shipment_Line oComponentShipmentLine = (YFS_Shipment_Line) (oIter1.next());
                    //skip components whose quantity has been changed
                    //to zero or less
                    if ((!hasAttributeChanged(oComponentShipmentLine, "Quantity"))
                        || (YFCDoubleUtils.greaterThan(oComponentShipmentLine.getQuantity(), 0.0))) {
                        deleteShipmentLine(oEnv, oComponentShipmentLine, bCancel, usedOlsList);
                    }
                }
                if (!bCancel) {
                    //Component lines are deleted, so cache them
                    _deletedComponentList.addAll(oCopiedCompLineList);
                } else {
                    _oZeroQtyComponentList.addAll(oCopiedCompLineList);
                }
            }
            // This applies only to a real delete. The in-memory bundle list is touched only when
            // it is already loaded, so no load is forced just to remove an entry.
            if (!bCancel && oShipmentLine.isBundleComponentLine()
                && oShipmentLine.getBundleParentLine().isBundleComponentLineListLoaded()) {
                oShipmentLine.getBundleParentLine().getBundleComponentLineList().remove(oShipmentLine);
            }
        } finally {
            _cat.endTimer("deleteShipmentLine");
        }
    }

    /**
    * Updates shipment total quantity.
    * @param oEnv context
    * @param oShipmentLine ShipmentLine 
    * @param dShipmentLineQty modified ShipmentLine Quantity wrt current ShipmentLine quantity
    */
    public void updateShipmentTotQty(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        YFS_Shipment oShipment,
        double dShipmentLineQty) {
        _cat.beginTimer("updateShipmentTotQty");
        // Parent lines never add to the shipment total; only non-parent lines count, so a kit and
        // its components are not counted twice.
        if (oShipmentLine.isParentLine())
            return;
        _cat.debug("if not parent line updating");
        _cat.verbose(
            "Updating qty for line with item : " + oShipmentLine.getItem_Id() + " for qty: " + dShipmentLineQty);
        // For example, a total of 10 with a delta of -4 becomes 6, and creating a line of 3 adds
        // 3.
        oShipment.setTotal_Quantity(oShipment.getTotal_Quantity() + dShipmentLineQty);
        _cat.endTimer("updateShipmentTotQty");
    }

    /**
    * Updates shipment containerized  quantity.
    * @param oEnv context
    * @param oShipment Shipment whose containerized quantity is updated
    * @param dQtyToAdd modified conatinerized quantity wrt current quantity
    */
    public void updateShipmentContainerizedQty(YFSContext oEnv, YFS_Shipment oShipment, double dQtyToAdd) {
        _cat.beginTimer("updateShipmentContainerizedQty");
        oShipment.setContainerized_Quantity(oShipment.getContainerized_Quantity() + dQtyToAdd);
        _cat.endTimer("updateShipmentContainerizedQty");
    }

    /**
    * Deletes given shipment tag serial.
    */
    private void deleteShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial tagSerial) {
        _cat.beginTimer("deleteShipmentTagSerial");
        try {
            _cat.debug(" deleting tagSerial " + tagSerial.getTag_Number());
            tagSerial.setQuantity(0);
            tagSerial.delete();
        } finally {
            _cat.endTimer("deleteShipmentTagSerial");
        }
    }

    private void validateDeleteShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("validateDeleteShipmentLine");
        try {
            // A record that has not been persisted cannot be removed, so deleting it fails with
            // YDM00073.
            if (oShipmentLine.isNewRecord()) {
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00073", null);
            }
            YFS_Shipment oShipment = oShipmentLine.getShipment();
            YDMShipmentStatusModify.validateModification(
                oEnv,
                "SHIPMENT_REMOVE_LINE",
                oShipment,
                getOverrideModificationRulesAttr());
        } finally {
            _cat.endTimer("validateDeleteShipmentLine");
        }
    }

    private void validateDeleteContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail) {
        _cat.beginTimer("validateDeleteContainerDetail");
        try {
            if (oContainerDetail.isNewRecord()) {
                //newly created objects can't be deleted
                throwErrorForContainerDetail(oEnv, oContainerDetail, "YDM00123", null);
            }
            YFS_Shipment oShipment = oContainerDetail.getShipment();
            YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_UNPACK", oShipment, getOverrideModificationRulesAttr());
        } finally {
            _cat.endTimer("validateDeleteContainerDetail");
        }
    }

    /**
    * Creates new containerDetail and adds it to the containerDetailList of the ShipmentLine
    * @param oEnv context 
    * @param oContainerDetail YFS_Container_Details containerDetail to be created
    * @param oShipment YFS_Shipment whose containerized quantity is updated
    * @return returns true if parent line
    */
    private boolean createContainerDetail(
        YFSContext oEnv,
        YFS_Container_Details oContainerDetail,
        YFS_Shipment oShipment) {
        //It a bundle line it should not be allowed to create the containers
        if (oContainerDetail.getShipmentLine().isBundleParentLine()) {
            Map oErrDtls = new HashMap();
            oErrDtls.put("KitCode", oContainerDetail.getShipmentLine().getKit_Code());
            throwErrorForContainerDetail(oEnv, oContainerDetail, "YDM80_0003", oErrDtls);
        }
        // Parent lines get no container detail of their own and nothing is inserted for them. The
        // true result tells the caller this happened.
        if (oContainerDetail.getShipmentLine().isParentLine())
            return true;
        setDefaultsForContainerDetails(oEnv, oContainerDetail, oContainerDetail.getShipmentLine());
        validateCreateContainerDetail(oEnv, oContainerDetail);
        updateShipmentContainerizedQty(oEnv, oShipment, oContainerDetail.getQuantity());
        oContainerDetail.insert();
        // The contains check keeps the line's list free of duplicates when the same detail object
        // is already held there.
        if (!oContainerDetail.getShipmentLine().getContainerDetailList().contains(oContainerDetail))
            oContainerDetail.getShipmentLine().getContainerDetailList().add(oContainerDetail);
        _cat.debug("after inserting containerdetail" + oContainerDetail.getContainer_Details_Key());
        return false;
    }

    /**
    * Creates componentContainerDetails for given containerDetails. 
    * Used in case of containerDetails of kit ShipmentLines
    * @param oEnv context 
    * @param oContainerDetail YFS_Container_Details containerDetail of the kit line
    * @param oShipmentContainer YFS_Shipment_Container to whose containerDetailList the component details are added
    */
    private void createComponentContainerDetails(
        YFSContext oEnv,
        YFS_Container_Details oContainerDetail,
        YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("createComponentContainerDetails");
        try {
            YFS_Shipment_Line oShipmentLine = oContainerDetail.getShipmentLine();
            for (Iterator oIter =
                oShipmentLine.getComponentShipmentLineList().iterator();
                oIter.hasNext();
                ) {
                YFS_Shipment_Line oComponentShipmentLine = (YFS_Shipment_Line) oIter.next();
                // The component quantity is the per-kit quantity times the packed kit quantity.
                // For example, a kit quantity of 2 with 3 kits packed gives 6.
                double dQtyToAdd = oComponentShipmentLine.getKit_Qty() * oContainerDetail.getQuantity();
                YFS_Container_Details oTempContainerDtl = YFS_Container_Details.newInstance(oEnv);
                oTempContainerDtl.setShipment_Line_Key(oComponentShipmentLine.getShipment_Line_Key());
                oTempContainerDtl.setShipment_Container_Key(oShipmentContainer.getShipment_Container_Key());
                // A probe carrying only the two keys looks for a detail already present in this
                // container for the component line. When one is found, the quantity is added to it
                // rather than creating a second detail.
                int iIndex = oShipmentContainer.getContainerDetailList().indexOf(oTempContainerDtl);
                if (iIndex >= 0) {
                    oTempContainerDtl =
                        (YFS_Container_Details) oShipmentContainer.getContainerDetailList().get(iIndex);
                    oTempContainerDtl.setQuantity(oTempContainerDtl.getQuantity() + dQtyToAdd);
                    oTempContainerDtl.update();
                    // This path updates the existing row directly, so the containerized quantity
                    // is adjusted here. The new-detail path gets it through createContainerDetail.
                    updateShipmentContainerizedQty(oEnv, oShipmentContainer.getShipment(), dQtyToAdd);
                } else {
                    oTempContainerDtl.setQuantity(dQtyToAdd);
                    oTempContainerDtl.setShipmentLine(oComponentShipmentLine);
                    oTempContainerDtl.setShipment(oShipmentContainer.getShipment());
                    oTempContainerDtl.setShipment_Key(oShipmentContainer.getShipment().getShipment_Key());
                    // The detail is added to the container's list before createContainerDetail
                    // inserts it.
                    oShipmentContainer.addContainerDetail(oTempContainerDtl);
                    createContainerDetail(oEnv, oTempContainerDtl, oShipmentContainer.getShipment());
                }
            }
        } finally {
            _cat.endTimer("createComponentContainerDetails");
        }
    }

    /**
    * This function creates shipment line, updates totQty and inserts the requested inventory attributes of the line
    * @param oEnv context 
    * @param oShipmentLine shipmetnLine to be created
    */
    private void createShipmentLine(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("createShipmentLine");
        try {
            // Defaults are applied before validation so that the checks see the defaulted values.
            setDefaultsForShipmentLine(oEnv, oShipmentLine, usedOlsList);
            validateCreateShipmentLine(oEnv, oShipmentLine, usedOlsList);
            double dQtyAdded = oShipmentLine.getQuantity();
            addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);
            updateShipmentTotQty(
                oEnv,
                oShipmentLine,
                oShipmentLine.getShipment(),
                oShipmentLine.getQuantity());
            // The quantity at creation is kept as the original quantity before the row is
            // inserted.
            oShipmentLine.setOriginal_Quantity(oShipmentLine.getQuantity());
            oShipmentLine.insert();
            _cat.debug(
                "after inserting shipment Line in create shipmentLine "
                    + oShipmentLine.getShipment_Line_No()
                    + oShipmentLine.getShipment_Line_Key());
            if (oShipmentLine.isShipmentLineInvAttRequestLoaded()) {
                YFS_Shipment_Line_Req_Tag oReqTag = oShipmentLine.getShipmentLineInvAttRequest();
                // The request tag takes its keys from the line after the line's insert, so it
                // refers to the inserted line.
                oReqTag.setShipment_Line_Key(oShipmentLine.getShipment_Line_Key());
                oReqTag.setShipment_Key(oShipmentLine.getShipment_Key());
                oReqTag.insert();

                // Only lines needing an inventory tag whose order is not on the system are
                // collected. The set is ordered by lineTagComparator.
                if (IsInventoryTagRequired() && !oShipmentLine.isOrderAvailableOnSystem()) {
                    oReqTagLineSet.add(oShipmentLine);
                }
            }
            propogateNewLineAttributesToShipment(oEnv, oShipmentLine);
        } finally {
            _cat.endTimer("createShipmentLine");
        }
    }

    private void createShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial oTagSerial) {
        _cat.beginTimer("createShipmentTagSerial");
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("ShipmentTagSerialKey", oTagSerial.getShipment_Tag_Serial_Key());
        validateActionForCreate(oEnv, oTagSerial, "ShipmentTagSerial", oErrorDetails);
        setDefaultsForTagSerial(oEnv, oTagSerial);
        oTagSerial.insert();
        _cat.debug(
            "after inserting shipment Tag serial ine in create Tag serial "
                + oTagSerial.getTag_Number()
                + oTagSerial.getShipment_Line_Key());
        _cat.endTimer("createShipmentTagSerial");
    }

    private void validateCreateContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail) {
        YFS_Shipment oShipment = oContainerDetail.getShipment();
        // When the shipment itself is being created, status modification rules are not checked for
        // packing.
        if (!YFCObject.equals(oShipment.getAction(), "Create"))
                YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_PACK", oShipment, getOverrideModificationRulesAttr());
        _cat.debug("after validating modification due to containerdetail" + oContainerDetail.getContainer_Details_Key());
        // If carrier integration is required and this is not a confirm-ship, creating a container
        // detail fails with YDM00093.
        if (!getConfirmShipAttr() && getCarrierIntegrationRequiredFlag())
            throwErrorForContainerDetail(oEnv, oContainerDetail, "YDM00093", null);
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("ContainerDetailsKey", oContainerDetail.getContainer_Details_Key());
        validateActionForCreate(oEnv, oContainerDetail, "ContainerDetail", oErrorDetails);
    }

    private void validateActionForCreate(YFSContext oEnv, YFCEntity oObject, String sEntityName, Map oErrorDetails) {
        // An entity reaching a create path must not carry Action "Modify"; such an entity fails
        // with YCP0045.
        if (YFCObject.equals((Object) oObject.getAttrForXMLName("Action"), "Modify")) {
            YFCException yex = new YFCException("YCP0045");
            yex.setAttribute("EntityName", sEntityName);
            yex.setAttribute("Action", "Modify");
            yex.setAttributes(oErrorDetails);
            throw yex;
        }
    }

    /**
    * This function validates whether shipmentLine can be created
    * @param oEnv context 
    * @param oShipmentLine shipmetnLine to be created
    */
    private void validateCreateShipmentLine(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("validateCreateShipmentLine");
        try {
            YFS_Shipment oShipment = oShipmentLine.getShipment();
            _cat.debug(
                "validating create shipment Line "
                    + oShipmentLine.getShipment_Line_No()
                    + oShipmentLine.getShipment_Line_Key());
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ShipmentLineNo", Long.toString(oShipmentLine.getShipment_Line_No()));
            validateActionForCreate(oEnv, oShipmentLine, "ShipmentLine", oErrorDetails);
            // Adding a line to a shipment that is itself being created skips the modification-rule
            // check.
            if (!YFCObject.equals(oShipment.getAction(), "Create"))
                    YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_ADD_LINE", oShipment, getOverrideModificationRulesAttr());

            // The checks run in this order, and the first one that throws decides the error
            // reported.
            validateOrder(oEnv, oShipmentLine);
            canAddLineToShipment(oEnv, oShipmentLine, usedOlsList);
            validateItem(oEnv, oShipmentLine, oShipment);
            validateUOM(oEnv, oShipmentLine, oShipment);
            validateCOO(oEnv, oShipmentLine, oShipment);
            validateSerialQty(oEnv, oShipmentLine);
            validateShipmentLineQuantity(oEnv, oShipmentLine);
        } finally {
            _cat.endTimer("validateCreateShipmentLine");
        }
    }

    private void validateShipmentLineQuantity(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("validateShipmentLineQuantity");
        try {
            // LK, DPK and BUNDLE lines must have whole quantities. For example, 2.5 floors to 2
            // and leaves 0.5, which raises YFS10447, while 3.0 passes. A quantity of zero or less
            // is not checked.
            if ((YFCObject.equals(oShipmentLine.getKit_Code(), "LK")
                || YFCObject.equals(oShipmentLine.getKit_Code(), "DPK")
                || YFCObject.equals(oShipmentLine.getKit_Code(), "BUNDLE"))
                && (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity(), 0.0))) {
                double dFlooredQty = Math.floor(oShipmentLine.getQuantity());
                if (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity() - dFlooredQty, 0.0)) {

                    Map oErrorDetails = new HashMap();
                    oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());
                    oErrorDetails.put("Quantity", new Double(oShipmentLine.getQuantity()).toString());
                    throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10447", oErrorDetails);
                }
            }
        } finally {
            _cat.endTimer("validateShipmentLineQuantity");
        }
    }

    private void validateSerialQty(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("validateSerialQty");
        try {
            // A line with a requested serial number must have an actual quantity of exactly 1.
            if (!YFCObject.isVoid(oShipmentLine.getRequested_Serial_No())
                && !YFCDoubleUtils.equals(oShipmentLine.getShipmentLineActualQuantity(), 1.0)) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Quantity", Double.toString(oShipmentLine.getQuantity()));
                oErrorDetails.put("OverShipQuantity", Double.toString(oShipmentLine.getOver_Ship_Quantity()));
                oErrorDetails.put("RequestedSerialNo", oShipmentLine.getRequested_Serial_No());
                
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00257", oErrorDetails);
            }
        } finally {
            _cat.endTimer("validateSerialQty");
        }
    }

    private void validateItem(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
        _cat.beginTimer("validateItem");
        try {
            if (YFCObject.isVoid(oShipmentLine.getItem_Id()))
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10050", null);
            // The item must exist only when the order is not on the system and item validation is
            // required. Otherwise an unknown item is accepted.
            if (!getOrderAvailableOnSystemFlag() && getIsItemValidationRequiredFlag()) {
                YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine, oShipment);
                if (oItem.isNewRecord()) {
                    Map oErrorDetails = new HashMap();
                    oErrorDetails.put("DocumentType", oShipment.getDocument_Type());
                    throwErrorForShipmentLine(
                        oEnv,
                        oShipmentLine,
                        "YFS10345",
                        oErrorDetails);
                }
            }
            // Validate the use of LK items unless the shipment turns it off.
            if (!YFCObject.equals((Object) oShipment.getAttribute("ValidateUseOfLKItem"), "N")) { 
                if (YFCObject.equals(oShipmentLine.getKit_Code(), "LK")) {
                validateUseOfLKItem(oEnv, oShipment, oShipmentLine); 
                } 
            }
            // A bundle component may not be a DPK or LK kit. DPK fails with YDM80_0013 and LK with
            // YDM80_0014.
            if ((oShipmentLine.isBundleComponentLine())
                && ((YFCObject.equals(oShipmentLine.getKit_Code(), "DPK"))
                    || (YFCObject.equals(oShipmentLine.getKit_Code(), "LK")))) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("ParentShipmentLineKey", oShipmentLine.getParent_Shipment_Line_Key());
                oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());

                String sErrorCode = "YDM80_0013";
                if (YFCObject.equals(oShipmentLine.getKit_Code(), "LK"))
                    sErrorCode = "YDM80_0014";
                throwErrorForShipmentLine(oEnv, oShipmentLine, sErrorCode, oErrorDetails);
            }
        } finally {
            _cat.endTimer("validateItem");
        }
    }

}

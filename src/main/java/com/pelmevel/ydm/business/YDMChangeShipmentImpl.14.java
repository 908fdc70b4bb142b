package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Esp_Terms;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Line_Req_Tag;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.ydm.business.shipment.YDMEspEvaluatorUtils;
import com.pelmevel.ydm.business.shipment.graph.YDMShipmentGraph;
import com.pelmevel.ydm.business.shipment.graph.YDMShipmentGraphNode;
import com.pelmevel.ydm.business.shipment.graph.YDMShipmentGraphUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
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
    private boolean bIsInventoryTagRequired = false;
    private SortedSet oReqTagLineSet = new TreeSet(lineTagComparator);

    private void updateShipmentLineRequestedTag(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("updateShipmentLineRequestedTag");
        try {
            YFS_Shipment_Line_Req_Tag oReqTag = oShipmentLine.getShipmentLineInvAttRequest();
            if (YFCObject.isVoid(oReqTag)) {
                return;
            } else {
                _cat.debug("oReqTag is not void");
            }
            YFCDocument reqTagDoc = YFCDocument.createDocument("ShipmentLineInvAttRequest");
            reqTagDoc.getDocumentElement().createChild("Extn");
            YFCElement reqTagElem = oReqTag.getXML(reqTagDoc, reqTagDoc.getDocumentElement());

            // TagNumber is removed from the copy passed to getTagNo, so the stored tag number is
            // not part of its input.
            reqTagElem.removeAttribute("TagNumber");

            String sTagNo = YDMTagUtils.getTagNo(oEnv, oShipmentLine.getShipment(), oShipmentLine, reqTagElem);
            // If the order is not available on the system, the computed tag replaces the stored
            // one. Otherwise the computed tag must equal the stored one, or YFS10415 is raised.
            if (oShipmentLine.isOrderAvailableOnSystem() == false) {
                _cat.debug("updating req tag with new values");
                oReqTag.setTag_Number(sTagNo);
                oReqTag.setShipment_Line_Key(oShipmentLine.getShipment_Line_Key());
                oReqTag.setShipment_Key(oShipmentLine.getShipment_Key());
                // A void tag is stored on the line as null, not as an empty value.
                oShipmentLine.setRequested_Tag_No(YFCCommon.isVoid(sTagNo) ? null : sTagNo);
                oShipmentLine.setShipmentLineInvAttRequest(oReqTag);

                // A request tag seen for the first time is inserted, and one already stored is
                // updated.
                if (oReqTag.isNewRecord()) {
                    oReqTag.insert();
                } else {
                    oReqTag.update();
                }
                oShipmentLine.update();

                // Lines are collected only when inventory tags are required. The set keeps the
                // order given by lineTagComparator.
                if (bIsInventoryTagRequired) {
                    oReqTagLineSet.add(oShipmentLine);
                }
            } else if (YFCObject.equals(sTagNo, oReqTag.getTag_Number()) == false) {
                /*
                 * Error 10415
                 */
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Name", "RequestedTagNo");
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10415", oErrorDetails);
            }
        } finally {
            _cat.endTimer("updateShipmentLineRequestedTag");
        }
    }

    private void setShippingDates(YFSContext oEnv, YFS_Shipment oShipment, List oCreatedLineList) {

        _cat.beginTimer("setShippingDates");
        try {
            YTimestamp oExpectedShipmentDate = oShipment.getExpected_Shipment_Date();

            // Shipping dates are recalculated only if the Order Available on System flag is set
            // and they have not been calculated yet
            if (getOrderAvailableOnSystemFlag() == true) {
                if (getIsShippingDatesCalculated() == true) {
                    return;
                }
            } else {
                return;
            }

            // An empty list leaves the shipment dates as they are, and the pick-date check below
            // then compares the date with itself.
            List oOrderReleaseList = getDistinctOrderReleasesForLines(oEnv, oCreatedLineList);
            Iterator oIter = oOrderReleaseList.iterator();
            while (oIter.hasNext()) {
                YFS_Order_Release oOrderRelease = (YFS_Order_Release) oIter.next();
                YFS_Esp_Terms oEspTerms = YDMEspEvaluatorUtils.fetchESPTerms(oEnv, oShipment.getEnterprise_Code(), oShipment.getBuyer_Organization_Code(),
                        oShipment.getSeller_Organization_Code(), oShipment.getFreight_Terms());
                // Without ESP terms the shipment delay is taken as 0 days.
                int iDelayDays = (oEspTerms != null) ? (int)oEspTerms.getShipment_Delay_Days() : 0;
                YFCDate oRequestedShipDate = oShipment.getRequested_Shipment_Date();
                YFCDate mustShipBeforeDate = oShipment.getMust_Ship_Before_Date();
                YFCDate oInputReqShipDate = oOrderRelease.getReq_Ship_Date();
                YFCDate oCustReqShipDate = oOrderRelease.getCust_Req_Ship_Date();
                YFCDate oInputReqCancelDate = oOrderRelease.getReq_Cancel_Date();
                YFCDate oInputReqDeliveryDate = oOrderRelease.getReq_Delivery_Date();
                YDMFindShipmentToConsolidateTo oFindShipToConsld = new YDMFindShipmentToConsolidateTo();
                // A null result means this release falls outside the shipment's shipping window.
                YFCDate oMustShipBeforeDateForRelease = oFindShipToConsld.isReleaseWithinDateRange(oEnv, oRequestedShipDate, oCustReqShipDate, mustShipBeforeDate,
                        oInputReqShipDate, oInputReqCancelDate, iDelayDays);

                if (oMustShipBeforeDateForRelease != null) {
                    oFindShipToConsld.setShippingDates(oEnv, oShipment, mustShipBeforeDate, oMustShipBeforeDateForRelease, oRequestedShipDate, oInputReqShipDate);
                    oFindShipToConsld.setDeliveryDates(oEnv, oShipment, oInputReqShipDate, oInputReqDeliveryDate);
                } else {
                    // With the override set, a release outside the window is skipped and the
                    // shipment dates stay as the earlier releases left them.
                    if (getOverrideShippingWindow() == false) {
                        Map oErrorDetails = new HashMap();
                        oErrorDetails.put("MustShipBeforeDate", oShipment.getMust_Ship_Before_Date().toString());
                        oErrorDetails.put("RequestedShipmentDate", oShipment.getRequested_Shipment_Date().toString());
                        oErrorDetails.put("ExpectedShipmentDate", oShipment.getExpected_Shipment_Date().toString());
                        oErrorDetails.put("OrderRelease ReqShipDate", oOrderRelease.getReq_Ship_Date().toString());
                        oErrorDetails
                        .put("OrderRelease ReqCancelDate", oOrderRelease.getReq_Cancel_Date().toString());
                        throwErrorForShipment(oEnv, oShipment, "YDM00237", oErrorDetails);
                    }
                }
            }

            YTimestamp oChangedExpectedShipmentDate = oShipment.getExpected_Shipment_Date();

            // The comparison is against the date read before the loop, so the expected pick date
            // moves only when the releases pushed the expected shipment date later and the
            // Pack_And_Hold flag is "N".
            if ((oChangedExpectedShipmentDate.gt(oExpectedShipmentDate, true)) && (YFCObject.equals(oShipment.getPack_And_Hold(), "N"))) {
                oShipment.setExpected_Pick_Date(oChangedExpectedShipmentDate);
            }
        } finally {
            _cat.endTimer("setShippingDates");
        }
    }

    private List getDistinctOrderReleasesForLines(YFSContext oEnv, List oCreatedLineList) {
        List retList = new ArrayList();

        Iterator oIter = oCreatedLineList.iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
            YFS_Order_Release oOrderRelease = oShipmentLine.getOrderRelease();
            if (oOrderRelease == null) {
                continue;
            }
            // Lines with no order release are skipped, and a release shared by several lines is
            // kept once, in order of first appearance.
            if (retList.contains(oOrderRelease) == false) {
                retList.add(oOrderRelease);
            }
        }
        return retList;
    }

    public static void afterHandleBundleLines(YFSContext oEnv, YFS_Shipment oShipment, boolean bUpdateDB) {
        _cat.beginTimer("afterHandleBundleLines");
        try {
            YDMShipmentGraph oGraph;
            List oShipmentLineList = oShipment.getShipmentLineList();

            oGraph = YDMShipmentGraphUtil.getShipmentBundleGraph(oEnv, oShipmentLineList, oShipment, new YDMShipmentGraph());

            Iterator oIter = oGraph.getNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
                // Only top-level roots start the walk. Nested bundle parents are reached by the
                // recursion, so starting from them as well would handle them twice.
                if (oNode.isBundleParentNode() && !oNode.isBundleComponentNode()) {
                    propagateAndSetQtyUpTheHierarchy(oNode, bUpdateDB);
                }
            }
        } finally {
            _cat.endTimer("afterHandleBundleLines");
        }
    }

    /**
     * This method does the following:
     * - Validates and defaults component lines of new bundle parents
     * - Pulls lines for which order was made available on system
     * - Propagates quantity down the hierarchy.
     * - Propagates action down and up the hierarchy
     */
    private void beforeHandleBundleLines(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("****beforeHandleBundleLines****");
        try {
            YDMShipmentGraph oGraph;

            List oShipmentLineList = oShipment.getShipmentLineList();

            oGraph = YDMShipmentGraphUtil.getShipmentBundleGraph(oEnv, oShipmentLineList, oShipment, new YDMShipmentGraph());
            oGraph.setShipOrderTransaction(getCreateConfirmShipAttr());

            // The recursive walks below follow child nodes and would not end on a cycle, so a
            // cycle is rejected first.
            checkCircularDependency(oGraph);

            List oBundleRoots = new ArrayList();
            Map oPullLineMap = new HashMap();
            Iterator oIter = oGraph.getNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
                YFS_Shipment_Line oShipmentLine = oNode.getShipmentLine();
                _cat.verbose("Parent shipment line key is : " + oShipmentLine.getParent_Shipment_Line_Key());
                if (oShipmentLine.isBundleParentLine() && !oShipmentLine.isBundleComponentLine()) {
                    _cat.verbose("Bundle Root item id is : " + oShipmentLine.getItem_Id());
                    oBundleRoots.add(oNode);

                    // New bundle parents get their components validated and defaulted. For
                    // existing parents, quantity or action changes are pushed down to their
                    // components.
                    if (oShipmentLine.isNewRecord()) {
                        // New bundle parent line.
                        validateAndDefaultBundleComponentLines(oEnv, oShipment, oShipmentLine);
                    } else {
                        // This is an existing bundle parent.
                        propagateBundleQtyOrActionDownTheHierarchy(oEnv, oShipment, oShipmentLine, oNode);
                    }
                } else if (oShipmentLine.isNewRecord() && oShipmentLine.isBundleComponentLine() && oShipmentLine.isOrderAvailableOnSystem()) {
                    // New component lines of an order available on system are pulled up to their root here.
                    if (oShipmentLine.isBundleParentLine()) {
                        // An intermediate bundle line: its own components are defaulted before pulling.
                        validateAndDefaultBundleComponentLines(oEnv, oShipment, oShipmentLine);
                    }
                    // oPullLineMap lives across the whole loop, so components pulled for the same
                    // order line add up their quantities.
                    pullBundleParentLineUptoRoot(oEnv, oShipment, oShipmentLine, oGraph, oPullLineMap);
                }
            }

            // This runs only after every root's down-propagation and every pull is done, so
            // actions go up from the final state of the components.
            propagateBundleActionUpTheHierarchy(oEnv, oGraph, oBundleRoots);
        } finally {
            _cat.endTimer("****beforeHandleBundleLines****");
        }
    }

    private void propagateBundleActionUpTheHierarchy(YFSContext oEnv, YDMShipmentGraph oGraph, List oBundleRoots) {

        try {
            _cat.beginTimer("****propagateBundleActionUpTheHierarchy****");

            Iterator oIter = oBundleRoots.iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
                setAndPropagateActionUpTheHierarchy(oNode);
            }
        } finally {
            _cat.endTimer("****propagateBundleActionUpTheHierarchy****");
        }

    }

    private void setAndPropagateActionUpTheHierarchy(YDMShipmentGraphNode oNode) {

        try {
            _cat.beginTimer("****setAndPropagateActionUpTheHierarchy****");
            YFS_Shipment_Line oShipmentLine = oNode.getShipmentLine();

            // A parent that is already cancelled or deleted keeps its own action, and its children
            // are not visited.
            if (YFCObject.equals(oShipmentLine.getAction(), "Cancel") || YFCObject.equals(oShipmentLine.getAction(), "Delete")) {
                return;
            }

            Iterator oIter = oNode.getChildNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oChildNode = (YDMShipmentGraphNode) oIter.next();

                if (oChildNode.isBundleParentNode()) {
                    // Nested parents are settled first, so their grouped action reflects their own
                    // components.
                    setAndPropagateActionUpTheHierarchy(oChildNode);
                }

                /**
                 * The parent takes the grouped delete or cancel action of its children;
                 * as soon as a child has no such action, no action is taken from the children.
                 */
                String sGroupAction = oChildNode.getGroupedActionOfDeleteOrCancel();
                _cat.verbose("Getting grouped action as : " + sGroupAction+" From children with parent as : "+ oShipmentLine.getItem_Id());
                oNode.setActionFromChildren(sGroupAction);

                // The loop stops at the first child with no grouped delete or cancel action, after
                // that empty value has already been passed on.
                if (YFCObject.isVoid(sGroupAction)) {
                    break;
                }
            }

            // The line's action is overwritten only when an action came from the children.
            if(oNode.getActionFromChildren()!= null){
                _cat.verbose("Setting bundle parent line with item : " + oShipmentLine.getItem_Id()+" action as : "+oNode.getActionFromChildren());
                oShipmentLine.setAction(oNode.getActionFromChildren());
            }

        } finally {
            _cat.endTimer("****setAndPropagateActionUpTheHierarchy****");
        }
    }

    private static void propagateAndSetQtyUpTheHierarchy(YDMShipmentGraphNode oNode, boolean bUpdateDB) {

        try {
            _cat.beginTimer("****propagateAndSetQtyUpTheHierarchy****");

            double dQtyFromComp = 0.0;
            double dOverShipQtyFromComp = 0.0;

            YFS_Shipment_Line oShipmentLine = oNode.getShipmentLine();

            // calculate qty from component
            Iterator oIter = oNode.getChildNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oChildNode = (YDMShipmentGraphNode) oIter.next();
                if (oChildNode.isBundleParentNode()) {
                    // Recursing first settles nested bundle parents bottom-up before their
                    // quantities are used here.
                    propagateAndSetQtyUpTheHierarchy(oChildNode, bUpdateDB);
                }
                double dLineQty = oChildNode.getQuantity();
                _cat.verbose("oChildNode.getQuantity() is : " + dLineQty);

                double dLineOverShipQty = oChildNode.getOverShipQuantity();
                _cat.verbose("oChildNode.getOverShipQuantity() is : " + dLineOverShipQty);

                double dKitQty = oChildNode.getShipmentLine().getKit_Qty();

                // Children with a kit quantity of 0 or less are ignored. If every child is
                // ignored, the parent quantity becomes 0.
                if (YFCDoubleUtils.greaterThan(dKitQty, 0)) {
                    if (YFCDoubleUtils.greaterThan(dLineQty, 0)) {
                        // The parent needs enough kits to cover its most demanding component. For
                        // example, component A at 7 with kit qty 3 needs ceil(2.33) = 3, and
                        // component B at 4 with kit qty 2 needs 2, so the parent quantity is 3.
                        double dTempQty = Math.ceil(dLineQty / dKitQty);
                        dQtyFromComp = Math.max(dTempQty, dQtyFromComp);

                    }
                    if (YFCDoubleUtils.greaterThan(dLineOverShipQty, 0)) {
                        double dTempQty = Math.ceil(dLineOverShipQty / dKitQty);
                        dOverShipQtyFromComp = Math.max(dTempQty, dOverShipQtyFromComp);

                    }
                }
            }
            _cat.verbose("Quantity from components of item: " + oShipmentLine.getItem_Id() + " is " + dQtyFromComp);
            _cat.verbose("Over Ship Quantity from components of item: " + oShipmentLine.getItem_Id() + " is " + dOverShipQtyFromComp);

            boolean bUpdateRequired = false;

            // The line is marked for update only when a value really changes, so unchanged parents
            // are not written.
            if (!YFCObject.equals(dQtyFromComp, oShipmentLine.getQuantity())) {
                bUpdateRequired = true;
                oShipmentLine.setQuantity(dQtyFromComp);
            }

            if (!YFCObject.equals(dOverShipQtyFromComp, oShipmentLine.getOver_Ship_Quantity())) {
                bUpdateRequired = true;
                oShipmentLine.setOver_Ship_Quantity(dOverShipQtyFromComp);
            }

            // The original quantity is only raised to the actual quantity, never lowered.
            if (YFCDoubleUtils.lessThan(oShipmentLine.getOriginal_Quantity(), oShipmentLine.getShipmentLineActualQuantity())) {
                bUpdateRequired = true;
                oShipmentLine.setOriginal_Quantity(oShipmentLine.getShipmentLineActualQuantity());
            }


            // When bUpdateDB is false, the changes stay on the in-memory line only.
            if (bUpdateRequired && bUpdateDB) {
                oShipmentLine.update();
            }
        } finally {
            _cat.endTimer("****propagateAndSetQtyUpTheHierarchy****");
        }
    }

    private void propagateBundleQtyOrActionDownTheHierarchy(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine, YDMShipmentGraphNode oNode) {

        try {
            _cat.beginTimer("****propagateBundleQtyOrActionDownTheHierarchy****");

            // An empty action means the parent is neither deleted nor cancelled, so only a
            // quantity change is pushed down.
            String sAction = "";
            double dChangeInQty = 0.0;
            _cat.verbose("oShipmentLine's item id is : " + oShipmentLine.getItem_Id());
            if (YFCObject.equals(oShipmentLine.getAction(), "Delete") || YFCObject.equals(oShipmentLine.getAction(), "Cancel")) {
                sAction = oShipmentLine.getAction();
                _cat.verbose("Propagating Bundle Parent Shipment line action down the hierarchy (action is): " + sAction);
            } else {
                // When no old Quantity is recorded, the change stays 0 and no quantity is pushed
                // down.
                Double oldValue = (Double) oShipmentLine.getOldValue("", "Quantity");
                double dOldQty = 0.0;
                if (oldValue != null) {
                    dOldQty = oldValue.doubleValue();
                    dChangeInQty = (oShipmentLine.getQuantity() - dOldQty);
                }
                _cat.verbose("Propagating Bundle Parent Shipment line qty change (dChanegInQty is): " + dChangeInQty);
            }

            Iterator oIter = oNode.getChildNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oChildNode = (YDMShipmentGraphNode) oIter.next();

                _cat.verbose("Propagating down for line with item: " + oChildNode.getShipmentLine().getItem_Id());

                // delete and cancellation cases.
                if (!YFCObject.isVoid(sAction)) {
                    _cat.verbose("Setting action : " + sAction + " on component lines");
                    oChildNode.setActionOnLinesTo(sAction);
                }
                // qty change
                else if (!YFCDoubleUtils.equals(dChangeInQty, 0.0)) {
                    _cat.verbose("Propagating change in qty");
                    // A parent reduced to zero sets every component to zero instead of scaling the
                    // change.
                    if (YFCDoubleUtils.equals(oShipmentLine.getQuantity(), 0)) {
                        _cat.verbose("Setting component line qtys to zero");
                        oChildNode.setLineQtysTo(0.0);
                    }
                    else if (YFCDoubleUtils.greaterThan(oChildNode.getShipmentLine().getKit_Qty(), 0.0)) {
                        _cat.verbose("Propagating change in qty for kit_qty > 0");
                        // The change is scaled by the component's kit quantity. For example, a
                        // parent raised by 2 with kit qty 3 raises the component by 6. Components
                        // with kit qty 0 get no change.
                        oChildNode.distributeChangeInQty(dChangeInQty * oChildNode.getShipmentLine().getKit_Qty());
                    }
                }

                if (oChildNode.isBundleParentNode()) {
                    // The child is a new record and it has no action on it, then it may be a new bundle parent.
                    if (YFCObject.isVoid(sAction) && oChildNode.getShipmentLine().isNewRecord()) {
                        validateAndDefaultBundleComponentLines(oEnv, oShipment, oChildNode.getShipmentLine());
                    } else {
                        propagateBundleQtyOrActionDownTheHierarchy(oEnv, oShipment, oChildNode.getShipmentLine(), oChildNode);
                    }
                }
            }
        } finally {
            _cat.endTimer("****propagateBundleQtyOrActionDownTheHierarchy****");
        }
    }

    private void checkCircularDependency(YDMShipmentGraph oGraph) {

        _cat.beginTimer("checkCircularDependency");

        try {
            if (oGraph.isCircularDependency()) {
                int j = 1;
                YFCException ex = new YFCException("YFS10446");
                Iterator i = oGraph.getNodes().iterator();
                while (i.hasNext()) {
                    YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) i.next();
                    if (oNode.isPartOfCircularDependency()) {
                        // The attributes are numbered from 1 in node order, e.g. ShipmentLineKey1,
                        // ShipmentLineNo1, ShipmentLineKey2, and so on.
                        ex.setAttribute("ShipmentLineKey" + j, oNode.getName());
                        ex.setAttribute("ShipmentLineNo" + j, String.valueOf(oNode.getShipmentLine().getShipment_Line_No()));
                        j++;
                    }
                }
                throw ex;
            }
        } finally {
            _cat.endTimer("checkCircularDependency");
        }
    }

    private void pullBundleParentLineUptoRoot(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oBundleComponentLine, YDMShipmentGraph oGraph, Map oPullLineMap) {
        try {
            _cat.beginTimer("****pullBundleParentLineUptoRoot****");
            YFS_Shipment_Line oBundleParentLine = oBundleComponentLine.getBundleParentLine();
            boolean bCreatedNow = false;
            // A missing parent is created here, and the recursion keeps creating parents up the
            // chain until it reaches one that is not a component.
            if (oBundleParentLine == null) {

                bCreatedNow = true;
                // create new parent line to pull.
                oBundleParentLine = createBundleParentLine(oEnv, oShipment, oBundleComponentLine);

                // The new parent is itself a component, so pull its own parent as well.
                if (oBundleParentLine.isBundleComponentLine()) {
                    pullBundleParentLineUptoRoot(oEnv, oShipment, oBundleParentLine, oGraph, oPullLineMap);
                }
            }

            YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oGraph.getNode(oBundleParentLine);

            List oCompList = null;
            // Pulled components are grouped by the component's order line key. Each list holds
            // every line pulled so far for that key.
            if (!oPullLineMap.containsKey(oBundleComponentLine.getOrder_Line_Key())) {
                oCompList = new ArrayList();
                oPullLineMap.put(oBundleComponentLine.getOrder_Line_Key(), oCompList);
            } else {
                oCompList = (List) oPullLineMap.get(oBundleComponentLine.getOrder_Line_Key());
            }

            oCompList.add(oBundleComponentLine);

            // The bundle parent qty should increase only if the pulled component
            // quantity increases above the previous quantity.
            // If the parent was created now, then there is no need to adjust the parent qty.
            if (oNode == null && !bCreatedNow) {
                double dParentQty = 0;
                double dLineQty = 0;
                Iterator oIter = oCompList.iterator();
                while (oIter.hasNext()) {
                    dLineQty += ((YFS_Shipment_Line) oIter.next()).getQuantity();
                }

                if (YFCDoubleUtils.greaterThan(oBundleComponentLine.getKit_Qty(), 0.0)) {
                    // For example, pulls of 4 and 5 with kit qty 3 give ceil(9 / 3) = 3 parents.
                    dParentQty = Math.ceil(dLineQty / (oBundleComponentLine.getKit_Qty()));
                }

                // The parent quantity is only raised, never lowered by a pull.
                if (YFCDoubleUtils.greaterThan(dParentQty, oBundleParentLine.getQuantity())) {
                    oBundleParentLine.setQuantity(dParentQty);
                }
            }
        } finally {
            _cat.endTimer("****pullBundleParentLineUptoRoot****");
        }
    }

}

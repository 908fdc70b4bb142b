package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies container and shipment line changes to a shipment. It keeps per-instance lists of
 * deleted lines and order message lines, so one instance carries state between calls.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment,
	YSharedConsts, YCPConstants {


    private static YFCLogCategory _cat = YFCLogCategory.instance(
      YDMChangeShipmentImpl.class.getName());

    /**
     * Shipment lines marked for deletion, checked by validateDeletedShipmentLines. This is
     * per-instance state.
     */
    private List _deletedShipmentLineList = new ArrayList();

    /**
     * Workflow message lines keyed by getOrderStatusMapKey. Quantities keep adding up for as long
     * as this instance is used.
     */
    private HashMap _oOrderStatusMap = new HashMap();
 
    /**
     * This method validates the deletion of a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be deleted
     */
    private void validateDeleteShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("validateDeleteShipmentContainer");
        try {
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            // A container that is still a new record cannot be deleted (YDM00072).
            if (oShipmentContainer.isNewRecord()) {
                throwErrorForShipmentContainer(oEnv, oShipmentContainer,
                  "YDM00072", null);
            }
            /* Validate if modification is allowed */
            YDMShipmentStatusModify.validateModification(oEnv,
              "SHIPMENT_MODIFY_CONTAINER", oShipment,
              getOverrideModificationRulesAttr());
            /* Validate if there are no details for this container */
            List oContainerDtlList = oShipmentContainer.getContainerDetailList();
            // A null or empty detail list skips the detail check; otherwise the first detail is
            // validated.
            if (oContainerDtlList != null && oContainerDtlList.size() >
              0) {
                validateDeleteContainerDetail(oEnv,
                  (YFS_Container_Details)
                  oContainerDtlList.get(0));
            }
        } finally {
            _cat.endTimer("validateDeleteShipmentContainer");
        }
    }

    /**
     * This method creates a new shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be created
     */
    private void createShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("createShipmentContainer");
        try {
            // Order matters. Validation runs before defaults are filled, so a void container
            // number skips the self-parent check. The insert must come before
            // updateParentContainer, which calls update() on this container.
            validateCreateShipmentContainer(oEnv, oShipmentContainer);
            fillDefaultsForCreateShipmentContainer(oEnv,
              oShipmentContainer);
            oShipmentContainer.insert();
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            // A new container's charge is added to the shipment total. For example, 100 + 15 =
            // 115. Nothing is added once the actual charge has passed.
            if (!oShipment.hasActualChargePassed())
                oShipment.setActual_Freight_Charge
                  (oShipment.getActual_Freight_Charge()
                  + oShipmentContainer.getActual_Freight_Charge());
            // Update the parent container record, if needed
            if (!YFCObject.isVoid(oShipmentContainer.getParent_Container_No())) {
                updateParentContainer(oEnv, oShipmentContainer);
            }
        } finally {
            _cat.endTimer("createShipmentContainer");
        }
    }

    /**
     * This method fills in the default attributes for creating a new shipment
     * container
     *
     * @param oEnv - the YFSContext environment object
     * @param oContainer - the shipment container to be created
     */
    private void fillDefaultsForCreateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oContainer) {
        _cat.beginTimer("fillDefaultsForCreateShipmentContainer");
        try {
            // A void container number is filled from the SEQ_YFS_CONTAINER_NO sequence.
            if (YFCObject.isVoid(oContainer.getContainer_No()))
                oContainer.setContainer_No(String.valueOf
                  (oEnv.getNextDBSeqNo("SEQ_YFS_CONTAINER_NO", 40)));
            // default the unit of measure attributes from the ship node
            YFS_Shipment oShipment = oContainer.getShipment();
            // Only void UOMs are defaulted. Length, width and height take the ship node's
            // dimension UOM; gross and net weight take its weight UOM.
            if (YFCObject.isVoid(oContainer.getContainer_Length_Uom()))
                oContainer.setContainer_Length_Uom(oShipment.getShipNodeItemDimensionUom(oEnv));
            _cat.debug("################Set Length UOM:" +
              oContainer.getContainer_Length_Uom());
            if (YFCObject.isVoid(oContainer.getContainer_Width_Uom()))
                oContainer.setContainer_Width_Uom(oShipment.getShipNodeItemDimensionUom(oEnv));
            if (YFCObject.isVoid(oContainer.getContainer_Height_Uom()))
                oContainer.setContainer_Height_Uom(oShipment.getShipNodeItemDimensionUom(oEnv));
            if (YFCObject.isVoid(oContainer.getContainer_Gross_Weight_Uom()))
                oContainer.setContainer_Gross_Weight_Uom(oShipment.getShipNodeItemWeightUom(oEnv));
            if (YFCObject.isVoid(oContainer.getContainer_Net_Weight_Uom()))
                oContainer.setContainer_Net_Weight_Uom(oShipment.getShipNodeItemWeightUom(oEnv));
        } finally {
            _cat.endTimer("fillDefaultsForCreateShipmentContainer");
        }
    }

    /**
     * This method validates the creation of a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be created
     */
    private void validateCreateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("validateCreateShipmentContainer");
        try {
            // A container may not name itself as its parent. A void container number skips this
            // check.
            if (!YFCObject.isVoid(oShipmentContainer.getContainer_No())
              && YFCObject.equals(oShipmentContainer.getContainer_No(),
              oShipmentContainer.getParent_Container_No())) {
                YFCException yex = new YFCException("YDM91_0001");
                yex.setAttribute("ContainerNo", oShipmentContainer.getContainer_No());
                yex.setAttribute("ParentContainerNo", oShipmentContainer.getParent_Container_No());

                throw yex;
            }
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            // Modification rules are not checked while the shipment itself is being created.
            if (!YFCObject.equals(oShipment.getAction(), "Create"))
                YDMShipmentStatusModify.validateModification(oEnv,
                  "SHIPMENT_MODIFY_CONTAINER", oShipment, getOverrideModificationRulesAttr());
            if (!YFCObject.isVoid(oShipmentContainer.getContainer_Scm()))
                validateSCM(oEnv, oShipmentContainer);
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ContainerNo", oShipmentContainer.getContainer_No());
            validateActionForCreate(oEnv, oShipmentContainer, "Container", oErrorDetails);
        } finally {
            _cat.endTimer("validateCreateShipmentContainer");
        }
    }

    /**
     * This method validates the SCM of a container is unique to a Seller Org
     * and a ship node
     * @param oEnv - environment object
     * @param oContainer - the Shipment container YFS object to be validated
     */
    private void validateSCM(YFSContext oEnv,
      YFS_Shipment_Container oContainer) {
        YFCDocument oTempDoc = YFCDocument.createDocument("Temp");
        YFCElement oTempElem = oTempDoc.getDocumentElement();

        oTempElem.setAttribute("ContainerScm",
          oContainer.getContainer_Scm());
        YFCElement eShipment = oTempElem.createChild("Shipment");

        eShipment.setAttribute("ShipNode",
          oContainer.getShipment().getShipnode_Key());
        eShipment.setAttribute("SellerOrganizationCode",
          oContainer.getShipment().getSeller_Organization_Code());

        YFCQueryBuilder.EntityNode entity = YFS_Shipment_ContainerDBHome.getInstance().getWhereClauseNode(oEnv,
          oTempElem);

        // Integer.MAX_VALUE means there is no row limit, so every matching container is checked.
        List oContainerList = YFS_Shipment_ContainerDBHome.getInstance().listWithWhere(oEnv,
          new YFCQueryBuilder().getWhereClause(entity),Integer.MAX_VALUE);

        if (oContainerList != null) {
            Iterator oIter = oContainerList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer =
                  (YFS_Shipment_Container)
                  oIter.next();
                YFS_Shipment oShipment = oShipmentContainer.getShipment();
                // Containers whose shipment has confirm updates done ("Y") are ignored, so an SCM
                // may be reused after that shipment is confirmed. Any other match, at the same
                // node and seller, fails with YDM00132.
                if (!YFCObject.equals(oShipment.getShipment_Confirm_Updates_Done
                  (),"Y")) {
                    throwErrorForShipmentContainer(oEnv, oContainer, "YDM00132",
                      oTempElem.getAttributes());
                }
            }
        }
    }

    /**
     * This method links a shipment container to its parent container and
     * flags the parent container as holding other containers
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container with a parent container number
     */
    private void updateParentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("updateParentContainer");
        try {
            YFS_Shipment oShipment = (YFS_Shipment) oShipmentContainer.getShipment();
            List oShipmentContainerList = oShipment.getContainerList();
            YFS_Shipment_Container oParentShipmentContainer = YFS_Shipment_Container.newInstance(oEnv);
            oParentShipmentContainer.setShipment_Key(oShipmentContainer.getShipment_Key());
            oParentShipmentContainer.setContainer_No(oShipmentContainer.getParent_Container_No());
            // The probe holds only the shipment key and the parent container number. The parent is
            // looked up in the shipment's in-memory container list, so a parent created earlier in
            // the same call can be found before it is stored.
            int iIndex = oShipmentContainerList.indexOf(oParentShipmentContainer);
            // A parent container number that is not on this shipment is rejected with YDM00010.
            if (iIndex < 0) {
                throwErrorForShipmentContainer(oEnv, oShipmentContainer,
                  "YDM00010", null);
            }
            oParentShipmentContainer = (YFS_Shipment_Container)
              oShipmentContainerList.get(iIndex);
            oShipmentContainer.setParent_Container_Key(oParentShipmentContainer.getShipment_Container_Key());
            oShipmentContainer.update();
            // Set the has other container flag in the parent container
            if (!YFCObject.equals(oParentShipmentContainer.getHas_Other_Containers(), "Y")) {
                oParentShipmentContainer.setHas_Other_Containers("Y");
                // A parent that is still a new record is not updated here; the flag stays on the
                // in-memory object.
                if (!oParentShipmentContainer.isNewRecord())
                    oParentShipmentContainer.update();
            }
        } finally {
            _cat.endTimer("updateParentContainer");
        }
    }

    /**
     * This method modifies a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be modified
     */
    private void updateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("updateShipmentContainer");
        try {
            validateUpdateShipmentContainer(oEnv, oShipmentContainer);
            oShipmentContainer.update();
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            if (!oShipment.hasActualChargePassed()
              && oShipmentContainer.getOldValue("ActualFreightCharge") != null) {
                // Replaces the container's old charge with its new one in the shipment total. For
                // example, a shipment at 100 whose container goes from 20 to 35 ends at 100 - 20 +
                // 35 = 115. This is skipped once the actual charge has passed, or when no old
                // charge value is recorded.
                oShipment.setActual_Freight_Charge(oShipment.getActual_Freight_Charge
                  () - (Double) oShipmentContainer.getOldValue(
                  "ActualFreightCharge") + oShipmentContainer.getActual_Freight_Charge());
            }
            // Update the parent container record, if needed
            if (!YFCObject.isVoid(oShipmentContainer.getParent_Container_No())) {
                updateParentContainer(oEnv, oShipmentContainer);
            }
        } finally {
            _cat.endTimer("updateShipmentContainer");
        }
    }

    /**
     * This method validates the updation of a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be modified
     */
    private void validateUpdateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("validateUpdateShipmentContainer");
        try {
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            YDMShipmentStatusModify.validateModification(oEnv,
              "SHIPMENT_MODIFY_CONTAINER", oShipment, getOverrideModificationRulesAttr());
            if (!YFCObject.isVoid(oShipmentContainer.getContainer_Scm())) {
                // An unchanged SCM is not rechecked, since the query would find this container's
                // own stored row and reject it.
                boolean bChangedFlag = hasAttributeChanged(oShipmentContainer, "ContainerScm");
                if (bChangedFlag)
                    validateSCM(oEnv, oShipmentContainer);
            }
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ContainerNo", oShipmentContainer.getContainer_No());
            validateActionForUpdate(oEnv, oShipmentContainer, "Container", oErrorDetails);
            _cat.debug("could validate update container");
        } finally {
            _cat.endTimer("validateUpdateShipmentContainer");
        }
    }

    /**
     * This method trims the leading and trailing space from the string passed
     * and if a null is passed in, returns an empty string
     *
     * @param sStr - the String
     * @return - the trimmed string
     */

    private static String getTrimmedString(String sStr) {
        // Null is turned into "" so that a missing key part adds an empty segment instead of the
        // text "null".
        if (sStr == null) {
            return "";
        }
        return sStr.trim();
    }

    /**
     * This method returns the list of additional items for given item and given attribute.
     *
     * @param sInvOrg - Item Inventory Organization
     * @param oItem - the YFSItem object
     * @return List<YFS_Item> - the list of additional items, or null if there is no attribute to match on
     */
    public List<YFS_Item> getAdditionalItemsForXMLAttribute(YFSContext env, String sInvOrg, YFS_Item oItem, String sXMLAttribute) {
        String sItemAttrForAdditionalItems = (String) sXMLAttribute;
        // With no attribute name given, the name comes from the INVENTORY rule
        // READ_AVAIL_ACROSS_ITEM_XML_ATTR for the enterprise passed as sInvOrg.
        if (YFCCommon.isVoid(sItemAttrForAdditionalItems)) {
            YFCDataBuf ruleBuf = new YFCDataBuf();
            ruleBuf.append("EnterpriseCode", sInvOrg);
            sItemAttrForAdditionalItems = YFSRuleManager.getSystemRules(env, ruleBuf, "INVENTORY",
                    "READ_AVAIL_ACROSS_ITEM_XML_ATTR");
        }
        // Returns null when there is no attribute name or the item has no value for it.
        if (YFCCommon.isVoid(sItemAttrForAdditionalItems)
                || YFCCommon.isVoid((Object) oItem.getAttrForXMLName(sItemAttrForAdditionalItems))) {
            return null;
        }
        _cat.debug("Adding additional items based on XMLName: " + sItemAttrForAdditionalItems);
        YFCElement elem = YFCDocument.createDocument("Item").getDocumentElement();
        if (YFCCommon.isVoid(oItem.getUom())) {
            // A void UOM is sent as a single space instead of being left off.
            elem.setAttribute("UnitOfMeasure", " ");
        } else {
            elem.setAttribute("UnitOfMeasure", oItem.getUom());
        }
        elem.setAttribute("OrganizationCode", oItem.getOrganization_Code());
        elem.setAttribute("GetUnpublishedItems",true);
        elem.setAttribute("ExcludeItemsInPriceList",false);
        elem.setAttribute("ExcludeChildItemsOfModelItems",false);
        elem.setAttribute("IgnoreInvalidItems", false);
        String sXMLGroup = oItem.getXMLGroup(sItemAttrForAdditionalItems);
        // The attribute goes on a child element named after its XML group, unless the group is
        // "Item", in which case it goes on the root.
        if (!YFCCommon.equals("Item", sXMLGroup)) {
            elem.createChild(sXMLGroup).setAttribute(sItemAttrForAdditionalItems, (String) oItem.getAttrForXMLName(sItemAttrForAdditionalItems));
        } else {
            elem.setAttribute(sItemAttrForAdditionalItems, (String) oItem.getAttrForXMLName(sItemAttrForAdditionalItems));
        }
        return YCMFactory.getInstance().getItemFactory().getItemListObjects(env, elem, null);
    }

    /**
     * This method adds the order line information for a shipment line to
     * the list of workFlowMessageLine objects stored in a HashMap keyed by
     * OrderHeaderKey, OrderLineKey, OrderReleaseKey, RequestedTagNo and ItemID
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentLine - the YFSShipmentLine object
     *
     * @param dQtyAdded - the quantity to be added to the order message line for this
     * shipment line
     * @param usedOlsList - the order line schedules already matched to shipment lines
     */
    private void addShipmentLineToOrderMap(YFSContext oEnv,
      YFS_Shipment_Line oShipmentLine, double dQtyAdded, List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("addShipmentLineToOrderMap");
        try {
            // Nothing is recorded unless orders are on this system for both the call and this
            // shipment line.
            if (!getOrderAvailableOnSystemFlag())
                return;
            if (!oShipmentLine.isOrderAvailableOnSystem()) // only process lines whose order is on this system
                return;
            // kit component and bundle parent lines are skipped
            if (oShipmentLine.isComponentLine() ||
              oShipmentLine.isBundleParentLine())
                return;
            _cat.verbose("Forming ShipmentLine msg whose KitCode is: " +
              oShipmentLine.getKit_Code() +
              " and line# is : " + oShipmentLine.getShipment_Line_No());
            // Not needed for confirmshipment api
            if (!getCreateConfirmShipAttr()) {
                String sKey = getOrderStatusMapKey(oEnv, oShipmentLine);
                YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv,
                  oShipmentLine.getOrder_Line_Key());
                /* The item id of the matching schedule takes precedence over the order line's */
                YFS_Order_Line_Schedule ols = getOrderLineScheduleForShipmentLine(oEnv, oShipmentLine, usedOlsList, oOrderLine);

                // Without a matching schedule, the order line's item is the expected item.
                String itemId = ols == null
                        ? oOrderLine.getItem_Id() : ols.getItem_Id();
                List<YFS_Item> listItems = null;
                Boolean doNotThrowerrorForGTIN = false;

                // The item has to be one of the additional items for the order line.
                if (YFCCommon.isVoid(ols)
                        || !YFCCommon.isVoid(ols) && !YFCObject.equals(oShipmentLine.getItem_Id(),
                        itemId)) {

                    YFS_Item oItem = YDMItemUtils.getItem(oEnv,
                            oShipmentLine, oShipmentLine.getShipment());

                    listItems = getAdditionalItemsForXMLAttribute(oEnv,
                            oOrderLine.getEnterpriseKey(), oItem, null);

                    if (listItems != null) {
                        // A shipment line whose item equals the order line's item is accepted, but
                        // only when an additional-item list exists.
                        if (oOrderLine.getItem_Id().equals(oShipmentLine.getItem_Id())) {
                            doNotThrowerrorForGTIN = true;
                        } else {
                            // Otherwise the shipment line's item must appear in the
                            // additional-item list. The loop does not stop at the first match;
                            // later matches change nothing.
                            Iterator<YFS_Item> itr = listItems.iterator();
                            while (itr.hasNext() ) {
                                YFS_Item item = (YFS_Item) itr.next();
                                if (item.getItem_Id().equals(
                                        oShipmentLine.getItem_Id())){
                                    doNotThrowerrorForGTIN = true;
                                }
                            }
                        }
                    }
                }

                // An item that matches neither the expected item nor an additional item fails with
                // YFS10345, reporting the found and expected values.
                if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId) &&
                        !doNotThrowerrorForGTIN) {
                    Map oErrorDetails = new HashMap();
                    oErrorDetails.put("Found Value ", oShipmentLine.getItem_Id());
                    oErrorDetails.put("Expected Value ", itemId);
                    throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10345",
                      oErrorDetails);
                }

                YFSWorkFlowMessageLine oMessageLine = null;
                // Lines with the same key share one message line, and their quantities add up. For
                // example, lines of 3 and 2 give 5. The key map is built only for the first line,
                // so later lines keep its dates and attributes.
                if (_oOrderStatusMap.containsKey(sKey)) {
                    oMessageLine = (YFSWorkFlowMessageLine) _oOrderStatusMap.get(sKey);
                } else {
                    /* For this shipment line, we do not have a message
                     * line in the map. So, create a new message line and
                     * add it in the map
                     */
                    oMessageLine = new YFSWorkFlowMessageLine();
                    HashMap oMap = new HashMap();
                    oMap.put("OrderHeaderKey", oShipmentLine.getOrder_Header_Key());
                    oMap.put("OrderLineKey", oShipmentLine.getOrder_Line_Key());
                    oMap.put("OrderReleaseKey", oShipmentLine.getOrder_Release_Key());
                    oMap.put("TagNumber", oShipmentLine.getRequested_Tag_No());
                    oMap.put("ExactMatchFromTagNo", "Y");
                    // expected dates are not passed when a cancel backorders the removed quantity
                    if (!YFCObject.equals(oShipmentLine.getShipment().getAction(),
                      "Cancel") || !getBackOrderRemovedQtyAttr()) {
                        _cat.debug("Set expected dates on ordermessagelines from shipment");
                        oMap.put("FromExpectedShipDate",
                          oShipmentLine.getShipment().getExpected_Shipment_Date());
                        oMap.put("FromExpectedDeliveryDate",
                          oShipmentLine.getShipment().getExpected_Delivery_Date());
                    }
                    oMap.put("ItemID", oShipmentLine.getItem_Id());
                    oMap.put("UnitOfMeasure", oShipmentLine.getUom());
                    oMap.put("ProductClass", oShipmentLine.getProduct_Class());
                    _cat.debug("creating message line key = " + sKey);
                    oMessageLine.setKeyMap(oMap);
                }

                _cat.debug("adding qty = " + dQtyAdded);
                oMessageLine.setQuantity(oMessageLine.getQuantity() + dQtyAdded);
                // Needed for a newly created message line; for an existing one it puts back the
                // same object.
                _oOrderStatusMap.put(sKey, oMessageLine);
            }
        } finally {
            _cat.endTimer("addShipmentLineToOrderMap");
        }
    }

    /**
     * This is the key for the hash map of order status messaages
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentLine - the shipment line to take the order information
     * @return String the key
     */
    private String getOrderStatusMapKey(YFSContext oEnv,
      YFS_Shipment_Line oShipmentLine) {
        // The key is header, line, release, tag and item, trimmed and joined with "|". A null part
        // becomes empty; for example, "OH1|OL1||T1|ITEM1" has no release key. Values that differ
        // only in outer spaces map to the same key.
        String sKey = getTrimmedString(oShipmentLine.getOrder_Header_Key())
          + "|" +
          getTrimmedString(oShipmentLine.getOrder_Line_Key()) + "|" +
          getTrimmedString(oShipmentLine.getOrder_Release_Key()) +
          "|" +
          getTrimmedString(oShipmentLine.getRequested_Tag_No()) +
          "|" + getTrimmedString(oShipmentLine.getItem_Id());
        return sKey;
    }

    /**
     * This method validates the deleted shipment lines for a shipment
     *
     * @param oEnv - the environment parameter
     * @param oShipment - the shipment
     */

    private void validateDeletedShipmentLines(YFSContext oEnv,
      YFS_Shipment oShipment) {
        _cat.beginTimer("validateDeletedShipmentLines");
        try {
            YFS_Shipment_Line oShipmentLine;
            Iterator oIter = _deletedShipmentLineList.iterator();
            while (oIter.hasNext()) {
                oShipmentLine = (YFS_Shipment_Line) oIter.next();
                // A deleted shipment line that still has container details is rejected with
                // YDM00112.
                if (oShipmentLine.getContainerDetailList().size() > 0) {
                    throwErrorForShipmentLine(oEnv, oShipmentLine,
                      "YDM00112", null);
                }
            }
        } finally {
            _cat.endTimer("validateDeletedShipmentLines");
        }
    }
}

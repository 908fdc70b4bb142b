package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

  private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class
      .getName());

  /**
   * Shipment lines whose actual quantity was reduced, mapped to the reduction.
   */
  private Map _oModifiedShipmentLineMap = new HashMap();

  /**
   * Set once any line's actual quantity changes in updateShipmentLine. It is never reset in this
   * class.
   */
  private boolean dPerformTaskQUpdates = false;

  /**
   * Set once any updated line's new quantity is below its old quantity.
   */
  private boolean bIsAnyLineQtyReduced = false;

  /**
   * Validates that logical kit items are allowed for the shipment's enterprise.
   */
  private void validateUseOfLKItem(YFSContext oEnv, YFS_Shipment oShipment,
      YFS_Shipment_Line oShipmentLine) {
    YFCDataBuf oDataBuf = new YFCDataBuf();
    oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());
    oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());

    String sUseLogicalKitsFlag = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf,
        "USE_LOGICAL_KITS", "USE_LOGICAL_KITS");
    // Only the explicit rule value "N" rejects the kit. Any other value, including an unset one,
    // allows it.
    if (YFCObject.equals(sUseLogicalKitsFlag, "N")) {
      // logical item is not allowed for the enterprise.
      Map oErrorDetails = new HashMap();
      oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());
      throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM80_0012", oErrorDetails);
    }
    // sign off that we have already checked this.
    oShipment.setAttribute("ValidateUseOfLKItem", "N");
  }

  /**
   * Checks that the order line, and the order release if one is given, referenced by the shipment
   * line exist.
   * 
   * @param oEnv
   * @param oShipmentLine
   */
  private void validateOrder(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
    _cat.beginTimer("validateOrder");
    try {
      // Lines whose order is not on the system are not checked at all.
      if (oShipmentLine.isOrderAvailableOnSystem()) {
        YFS_Order_Line oOrderLine = OMPFactory.getInstance().getOrderManager().getOrderLine(oEnv,
            oShipmentLine.getOrder_Header_Key(), Long.toString(oShipmentLine.getPrime_Line_No()),
            Long.toString(oShipmentLine.getSub_Line_No()),
            getTrimmedString(oShipmentLine.getOrder_Line_Key()),
            "NONE");
        if (oOrderLine == null) {
          YFCException yex = new YFCException("YFS10009");
          yex.setAttribute("PrimeLineNo", Long.toString(oShipmentLine.getPrime_Line_No()));
          yex.setAttribute("SubLineNo", Long.toString(oShipmentLine.getSub_Line_No()));
          yex.setAttribute("OrderNo", oShipmentLine.getOrder_No());
          yex.setAttribute("OrderHeaderKey", oShipmentLine.getOrder_Header_Key());
          yex.setAttribute("ShipmentLineNo", Long.toString(oShipmentLine
              .getShipment_Line_No()));

          throw yex;
        }
        // A release number of 0 means the line has no release, so only the order line is required
        // to exist.
        if (!YFCCommon.equals(oShipmentLine.getRelease_No(), 0L)) {
          YFS_Order_Release oOrderRelease = OMPFactory.getInstance().getOrderRelease(oEnv,
              getTrimmedString(oShipmentLine.getOrder_Release_Key()),
              oShipmentLine.getOrder_Header_Key(), oShipmentLine.getRelease_No(),
              "NONE");
          if (oOrderRelease == null) {
            YFCException yex = new YFCException("YFS10128");
            yex.setAttribute("ReleaseNo", Long.toString(oShipmentLine.getRelease_No()));
            yex.setAttribute("OrderNo", oShipmentLine.getOrder_No());
            yex.setAttribute("OrderHeaderKey", oShipmentLine.getOrder_Header_Key());
            yex.setAttribute("ShipmentLineNo", Long.toString(oShipmentLine
                .getShipment_Line_No()));

            throw yex;
          }
        }
      }
    } finally {
      _cat.endTimer("validateOrder");
    }
  }

  private void canAddLineToShipment(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
      List<YFS_Order_Line_Schedule> usedOlsList) {

    _cat.beginTimer("canAddLineToShipment");

    try {
      /** Skip the checks where they do not apply */
      if (!getOrderAvailableOnSystemFlag()) {
        return;
      }
      if (!oShipmentLine.isOrderAvailableOnSystem()) {
        return;
      }
      // Component and bundle parent lines are not matched against the order here.
      if (oShipmentLine.isComponentLine() || oShipmentLine.isBundleParentLine()) {
        return;
      }
      YFS_Shipment oShipment = oShipmentLine.getShipment();
      YFS_Order_Release oOrderRelease = null;
      YFS_Order_Header oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oShipmentLine
          .getOrder_Header_Key());
      YFS_Order_Line oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oShipmentLine
          .getOrder_Line_Key(), oOrderHeader);
      if (!YFCObject.isVoid(oShipmentLine.getOrder_Release_Key())) {
        oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oShipmentLine.getOrder_Release_Key(),
            oOrderHeader);
      }

      if (_cat.isVerboseEnabled()) {
        _cat.verbose("items : " + oShipmentLine.getItem_Id() + " "
            + oOrderLine.getFulfilledItemID());

      }
      // Values from the release take precedence. The order line is used only when the release is
      // absent or its value is void.
      String sShipNode = "";
      if (oOrderRelease != null) {
        sShipNode = oOrderRelease.getShipnode_Key();
      }
      if (YFCObject.isVoid(sShipNode)) {
        sShipNode = oOrderLine.getShipnode_Key();
      }

      String sReceivingNode = "";
      String sBuyerReceivingNodeId = "";
      if (oOrderRelease != null) {
        sReceivingNode = oOrderRelease.getReceiving_Node();
        sBuyerReceivingNodeId = oOrderRelease.getBuyer_Receiving_Node_Id();
      }
      if (YFCObject.isVoid(sReceivingNode)) {
        sReceivingNode = oOrderLine.getReceiving_Node();
      }
      if (YFCObject.isVoid(sBuyerReceivingNodeId)) {
        sBuyerReceivingNodeId = oOrderLine.getBuyer_Receiving_Node_Id();
      }
      // for a return order, ship node and receiving node are reversed
      boolean bIsReturn = oOrderHeader.isReturn();

      // Only the first mismatch in this chain is reported. All of them use YDM00082, with "Name"
      // telling which field differs.
      if (!YFCObject.equals(oShipment.getEnterprise_Code(), oOrderHeader.getEnterprise_Key())) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "EnterpriseCode");
        oErrorDetails.put("Order EnterpriseCode", oOrderHeader.getEnterprise_Key());
        oErrorDetails.put("Shipment EnterpriseCode", oShipment.getEnterprise_Code());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getBuyer_Organization_Code(), oOrderHeader
          .getBuyer_Organization_Code())) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "BuyerOrganizationCode");
        oErrorDetails.put("Order BuyerOrganizationCode", oOrderHeader
            .getBuyer_Organization_Code());
        oErrorDetails.put("Shipment BuyerOrganizationCode", oShipment
            .getBuyer_Organization_Code());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getSeller_Organization_Code(), oOrderHeader
          .getSeller_Organization_Code())
          && !isOverrideReceivingNode()) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "SellerOrganizationCode");
        oErrorDetails.put("Order SellerOrganizationCode", oOrderHeader
            .getSeller_Organization_Code());
        oErrorDetails.put("Shipment SellerOrganizationCode", oShipment
            .getSeller_Organization_Code());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getDocument_Type(), oOrderHeader.getDocument_Type())) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "DocumentType");
        oErrorDetails.put("Order DocumentType", oOrderHeader.getDocument_Type());
        oErrorDetails.put("Shipment DocumentType", oShipment.getDocument_Type());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
        // Shipments for return orders are tied to orders with ship node / receiving node reversed.
      } else if (!YFCObject.equals(oShipment.getShipnode_Key(), sShipNode) && !bIsReturn) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ShipNode");
        oErrorDetails.put("Order ShipNode", sShipNode);
        oErrorDetails.put("Shipment ShipNode", oShipment.getShipnode_Key());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (bIsReturn && !YFCObject.equals(oShipment.getShipnode_Key(), sReceivingNode)) {
        //if it is a return order, check if shipment node is the same as receiving node
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ShipNode");
        oErrorDetails.put("DocumentType", oShipment.getDocument_Type());
        oErrorDetails.put("Order ReceivingNode", sReceivingNode);
        oErrorDetails.put("Shipment ShipNode", oShipment.getShipnode_Key());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getReceiving_Node(), sReceivingNode) && !bIsReturn
          && !isOverrideReceivingNode()) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ReceivingNode");
        oErrorDetails.put("Order ReceivingNode", sReceivingNode);
        oErrorDetails.put("Shipment ReceivingNode", oShipment.getReceiving_Node());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getBuyer_Receiving_Node_Id(), sBuyerReceivingNodeId)
          && !bIsReturn && !isOverrideReceivingNode()) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "BuyerReceivingNodeId");
        oErrorDetails.put("Order BuyerReceivingNodeId", sBuyerReceivingNodeId);
        oErrorDetails.put("Shipment BuyerReceivingNodeId", oShipment.getBuyer_Receiving_Node_Id());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (bIsReturn && !YFCObject.equals(oShipment.getReceiving_Node(), sShipNode)) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ReceivingNode");
        oErrorDetails.put("DocumentType", oShipment.getDocument_Type());
        oErrorDetails.put("Order ShipNode", sShipNode);
        oErrorDetails.put("Shipment ReceivingNode", oShipment.getReceiving_Node());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      }
      /** Check item and unit of measure against the order line or its schedule */
      else {
        YFS_Order_Line_Schedule ols = getOrderLineScheduleForShipmentLine(oEnv, oShipmentLine,
            usedOlsList, oOrderLine);
        // The schedule's item and unit of measure win over the order line's when a schedule is
        // found for this line.
        String itemId = ols == null ? oOrderLine.getItem_Id() : ols.getItem_Id();
        String uom = ols == null ? oOrderLine.getUom() : ols.getUom();
        if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId)
            || !YFCObject.equals(oShipmentLine.getUom(), uom)) {
          Map oErrorDetails = new HashMap();
          // If the item and the unit of measure both differ, the item is named. Both pairs of
          // values are always sent.
          if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId)) {
            oErrorDetails.put("Name", "ItemID");
          } else {
            oErrorDetails.put("Name", "UnitOfMeasure");
          }
          oErrorDetails.put("Order ItemID", itemId);
          oErrorDetails.put("ShipmentLine ItemID", oShipmentLine.getItem_Id());
          oErrorDetails.put("Order UnitOfMeasure", uom);
          oErrorDetails.put("ShipmentLine UnitOfMeasure", oShipmentLine.getUom());
          throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00199", oErrorDetails);
        }
      }
    } finally {
      _cat.endTimer("canAddLineToShipment");
    }
  }

  private void updateContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail,
      YFS_Shipment oShipment) {

    Map oErrorDetails = new HashMap();
    oErrorDetails.put("ContainerDetailsKey", oContainerDetail.getContainer_Details_Key());
    validateActionForUpdate(oEnv, oContainerDetail, "ContainerDetail", oErrorDetails);

    if (hasAttributeChanged(oContainerDetail, "Quantity")) {
      // This is the new quantity minus the old one and may be negative. hasAttributeChanged
      // guarantees that an old value exists to unbox.
      double dQtyToAdd = oContainerDetail.getQuantity()
          - ((Double) oContainerDetail.getOldValue("Quantity")).doubleValue();
      updateShipmentContainerizedQty(oEnv, oShipment, dQtyToAdd);
    }

    // The shipment's containerized quantity is adjusted before the container detail itself is
    // saved.
    oContainerDetail.update();
  }

  private void validateActionForUpdate(YFSContext oEnv, YFCEntity oObject, String sEntityName,
      Map oErrorDetails) {

    // Update paths reject entities that carry Action "Create".
    if (YFCObject.equals((Object) oObject.getAttrForXMLName("Action"), "Create")) {
      /* If action is "Create" then action not allowed */
      YFCException yex = new YFCException("YCP0051");
      yex.setAttribute("EntityName", sEntityName);
      yex.setAttribute("Action", "Create");
      yex.setAttributes(oErrorDetails);
      throw yex;
    }
  }

  private void updateShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
      Map oModifiedKitParentMap, List<YFS_Order_Line_Schedule> usedOlsList) {
    _cat.beginTimer("updateShipmentLine");
    try {
      validateUpdateShipmentLine(oEnv, oShipmentLine);

      double dOldQty = 0;

      // Nothing below runs unless the quantity changed. The line is still saved either way.
      if (hasAttributeChanged(oShipmentLine, "Quantity")) {
        // This is negative: minus the old quantity. Adding the new quantity to it gives the
        // change.
        double dQtyAdded = -1.0d * ((Double) oShipmentLine.getOldValue("Quantity")).doubleValue();
        dOldQty = -1.0d * dQtyAdded;
        double dKitQtyAdded = dQtyAdded;
        boolean bActualQuantityChanged = true;

        /**
         * If the over shipment quantity is greater than 0, then this value has to be taken into
         * consideration whenever actual quantity is updated. The over shipment quantity will have
         * to be calculated and updated here.
         */
        if (YFCDoubleUtils.greaterThan(oShipmentLine.getOver_Ship_Quantity(), 0.0)) {
          //Find the increase in quantity: the new quantity minus the old quantity.
          //Note that this could be negative.
          double dIncreaseInQty = oShipmentLine.getQuantity() + dQtyAdded;
          // Only an increase is absorbed by the over-ship quantity; a decrease leaves it untouched
          // and always changes the actual quantity.
          if (YFCDoubleUtils.greaterThan(dIncreaseInQty, 0.0d)) {
            //The increase is absorbed by the over ship qty first
            if (YFCDoubleUtils.greaterThanEqualTo(dIncreaseInQty, oShipmentLine
                .getOver_Ship_Quantity())) {
              // Reduce the over ship quantity to zero.
              if (YFCDoubleUtils.equals(dIncreaseInQty, oShipmentLine.getOver_Ship_Quantity())) {
                //Actual qty doesnt need to be incremented
                bActualQuantityChanged = false;
              }
              oShipmentLine.setOver_Ship_Quantity(0);
            } else {
              //Reduce over ship qty
              oShipmentLine.setOver_Ship_Quantity(oShipmentLine.getOver_Ship_Quantity()
                  - dIncreaseInQty);
              //Actual qty doesnt need to be incremented
              bActualQuantityChanged = false;
            }

          }
        }

        if (bActualQuantityChanged) {
          dPerformTaskQUpdates = true;

          // exclude the over ship quantity
          dQtyAdded += (-1 * oShipmentLine.getOver_Ship_Quantity());
          // remove the old actual qty and save it
          addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);

          // This must run before dOldQty is reassigned below, because here dOldQty still holds the
          // old quantity.
          if (YFCDoubleUtils.greaterThan(dOldQty, oShipmentLine.getQuantity())) {
            bIsAnyLineQtyReduced = true;
          }

          // From here on dOldQty is the amount just removed from the order map, and doQtyUpdates
          // measures the change against it.
          dOldQty = -1d * dQtyAdded;
          dQtyAdded = oShipmentLine.getShipmentLineActualQuantity();
          // add the new actual qty and save it
          addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);
        }

        // Reconcile the shipment totals and the line's quantities.
        doQtyUpdates(oEnv, oShipmentLine, dOldQty, bActualQuantityChanged);

        if (oShipmentLine.isParentLine() && (!oShipmentLine.isBundleParentLine())) {
          // Records the net quantity change: old 10 and new 13 store 3. Only kit parents are
          // recorded, not bundle parents.
          oModifiedKitParentMap.put(oShipmentLine, new Double(dKitQtyAdded
              + oShipmentLine.getQuantity()));
        }
      }
      oShipmentLine.update();
    } finally {
      _cat.endTimer("updateShipmentLine");
    }
  }

  /**
   * Validates changes of the bundle parent of shipment lines whose order is not available on the
   * system.
   * 
   * @param oEnv
   * @param oShipment
   */
  private void validateBundleHierarchyChange(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("validateBundleHierarchyChange");
    try {
      // This check applies only when the shipment's order-available flag is not "Y". Lines whose
      // own order is on the system are skipped below.
      if (YFCObject.equals(oShipment.getOrder_Available_On_System(), "Y")) {
        return;
      }

      for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
        YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();

        /**
         * Lines whose order is available on the system are not checked here.
         */
        if (oShipmentLine.isOrderAvailableOnSystem()) {
          continue;
        }
        if (hasAttributeChanged(oShipmentLine, "ParentShipmentLineKey")) {
          YFS_Shipment_Line oOldBundleParent = null;

          // The old parent key is read with an empty checkpoint id, not getCheckPointId().
          String sBundleParentLineKey = (String) oShipmentLine.getOldValue("",
              "ParentShipmentLineKey");
          if (!YFCObject.isVoid(sBundleParentLineKey)) {
            oOldBundleParent = oShipment.getShipmentLine(sBundleParentLineKey);
          }

          /**
           * ParentShipmentLineKey was removed: validate the old bundle parent.
           */
          if (YFCObject.isVoid(oShipmentLine.getParent_Shipment_Line_Key())) {
            if (oOldBundleParent != null) {
              processRemoveBundleComponent(oEnv, oShipmentLine, oOldBundleParent);
            }
            continue;
          }
          YFS_Shipment_Line oNewBundleParent = oShipment.getShipmentLine(oShipmentLine
              .getParent_Shipment_Line_Key());

          /**
           * The ParentShipmentLineKey must specify an existing, not deleted line that is a bundle
           * parent.
           */

          if (oNewBundleParent == null
              || YFCObject.equals("Delete", oNewBundleParent.getAction())) {
            Map oErrDtls = new HashMap();
            oErrDtls.put("ParentShipmentLineKey", oShipmentLine.getParent_Shipment_Line_Key());
            throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00073", oErrDtls);
          }

          // A line created in this same request is accepted as the new parent without the bundle
          // parent check.
          if (!oNewBundleParent.isNewRecord() && !oNewBundleParent.isBundleParentLine()) {
            Map oErrDtls = new HashMap();
            oErrDtls.put("KitCode", oNewBundleParent.getKit_Code());
            throwErrorForShipmentLine(oEnv, oNewBundleParent, "YDM80_0004", oErrDtls);
          }

          /**
           * Nothing to do for an existing line whose bundle parent is unchanged.
           */
          if (!oShipmentLine.isNewRecord() && oNewBundleParent.equals(oOldBundleParent)) {
            continue;
          }
          oShipmentLine.setParent_Shipment_Line_Key(oNewBundleParent.getShipment_Line_Key());
          oShipmentLine.setBundleParentLine(oNewBundleParent);

          // The line moved to a new parent, so the old parent must still keep at least one
          // component.
          if (oOldBundleParent != null) {
            processRemoveBundleComponent(oEnv, oShipmentLine, oOldBundleParent);
          }
        }
      }
    } finally {
      _cat.endTimer("validateBundleHierarchyChange");
    }
  }

  private void processRemoveBundleComponent(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
      YFS_Shipment_Line oOldBundleParent) {
    _cat.beginTimer("processRemoveBundleComponent");
    // An old bundle parent left with no component lines is rejected.
    if (oOldBundleParent.getBundleComponentLineList().size() <= 0) {
      throwErrorForShipmentLine(oEnv, oOldBundleParent, "YDM80_0005", null);
    }
    _cat.endTimer("processRemoveBundleComponent");
  }

  /**
   * Updates the shipment total quantity and records reductions or increases of the line's
   * quantity.
   * 
   * @param oEnv
   * @param oShipmentLine
   * @param dOldQty
   * @param bActualQtyChanged
   */
  private void doQtyUpdates(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, double dOldQty,
      boolean bActualQtyChanged) {
    _cat.beginTimer("doQtyUpdates");

    // The shipment total moves only when the actual quantity moved. It moves by the new actual
    // quantity minus dOldQty, which can be negative.
    if (bActualQtyChanged) {
      updateShipmentTotQty(oEnv, oShipmentLine, oShipmentLine.getShipment(), oShipmentLine
          .getShipmentLineActualQuantity()
          - dOldQty);
    }

    if (YFCDoubleUtils.lessThan(oShipmentLine.getShipmentLineActualQuantity(), dOldQty)) {
      // save the reduction in the Map
      if (bActualQtyChanged) {
        _oModifiedShipmentLineMap.put(oShipmentLine, new Double(dOldQty
            - oShipmentLine.getShipmentLineActualQuantity()));
      }

    }
    else {
      // update the original quantity when the shipment line's quantity is not reduced.
      oShipmentLine.setOriginal_Quantity(oShipmentLine.getOriginal_Quantity()
          + oShipmentLine.getQuantity() - dOldQty);
    }
    _cat.endTimer("doQtyUpdates");
  }

  private boolean hasDateAttributeChanged(YFCEntity oEntity, String sAttribute) {
    if (oEntity.hasAttributeChanged(getCheckPointId(), sAttribute)) {
      YFCDate oNewValue = (YFCDate) oEntity.getAttrForXMLName(sAttribute);
      YFCDate oOldValue = (YFCDate) oEntity.getOldValue(getCheckPointId(), sAttribute);
      // An attribute flagged as changed still counts as unchanged when both dates compare equal.
      return !YFCDateUtils.EQ(oOldValue, oNewValue, false);
    }
    return false;
  }

  private boolean hasAttributeChanged(YFCEntity oEntity, String sAttribute) {
    return oEntity.hasAttributeChanged(getCheckPointId(), sAttribute);
  }
}

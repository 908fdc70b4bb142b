package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Order_InvoiceBase;
import com.pelmevel.shared.dbclasses.YFS_Order_InvoiceDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Header_Charges;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Invoice;
import com.pelmevel.shared.dbi.YFS_Order_Invoice_Detail;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.dbi.YFS_Tax_Breakup;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMItemFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMShipmentLineStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies change-shipment updates to tag serials, shipment lines, notes and order invoices, and
 * checks them against rules and protected attributes.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

    // ========================  Member Variables  ========================

    private boolean _bValidateProtectedAttr = true;
    /**
     * When _bValidateProtectedAttr is false, these two flags decide whether order lookups are
     * tried at all.
     */
    private boolean _bOrderAvailableOnSystem = true;
    private boolean _bOrderMayBeOnSystem = true;
    /**
     * When true, container-level tag serials cannot be changed.
     */
    private boolean _bWMSNode = false;

    // ========================  Private Methods  ========================

    private void updateTagSerials(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Container_Details oContainerDetail) {
        _cat.beginTimer("updateTagSerials");
        try{
            List tagSerialList;
            boolean containerizeFlag;

            // The shipment line takes precedence. When it is null, oContainerDetail must be
            // non-null.
            if(oShipmentLine != null) {
                tagSerialList = oShipmentLine.getShipmentTagSerialList();
                containerizeFlag = false;
            }
            else {
                tagSerialList = oContainerDetail.getShipmentTagSerialList();
                containerizeFlag = true;
            }

            Iterator oIter = tagSerialList.iterator();
            while( oIter.hasNext() ) {
                YFS_Shipment_Tag_Serial tagSerial = (YFS_Shipment_Tag_Serial)oIter.next();
                // At a WMS node, container-level tag serials are read-only: any delete, insert or
                // change throws YDM00218 before anything is written. Line-level serials are not
                // affected by this check.
                if(_bWMSNode && containerizeFlag && (YFCObject.equals(tagSerial.getAction(), "Delete") || tagSerial.isNewRecord() || tagSerial.hasChanged()))
                {
                    YFCException yex = new YFCException("YDM00218");
                    yex.setAttribute("TableName", YFS_Shipment_Tag_Serial.getTableCode());
                    yex.setAttribute("Action", tagSerial.getAction());
                    throw yex;
                }

                if( YFCObject.equals(tagSerial.getAction(), "Delete") ) {
                    deleteShipmentTagSerial(oEnv, tagSerial);
                    // Removes the deleted record from the in-memory list so the list matches what
                    // was deleted.
                    oIter.remove();
                } else if (tagSerial.isNewRecord()) {
                    // New records need a positive quantity if they have no serial number, and
                    // exactly 1.0 if they do. For example, serial S1 with quantity 2 fails with
                    // YDM00257.
                    if (YFCObject.isVoid(tagSerial.getSerial_No())) {
                        if (YFCDoubleUtils.lessThanEqualTo(tagSerial.getQuantity(),0.0)) {
                            YFCException yex = new YFCException("YDM00110");
                            yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
                            yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                            throw yex;
                        }
                    } else if (!YFCDoubleUtils.equals(tagSerial.getQuantity(), 1.0)) {
                        YFCException yex = new YFCException("YDM00257");
                        yex.setAttribute("SerialNo", tagSerial.getSerial_No());
                        yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                        throw yex;
                    }

                    // A containerized serial takes the container detail key and that detail's
                    // shipment line key. Both validations then run against the container's
                    // shipment line.
                    if(containerizeFlag) {
                        tagSerial.setContainer_Detail_Key(oContainerDetail.getContainer_Details_Key());
                        tagSerial.setShipment_Line_Key(oContainerDetail.getShipment_Line_Key());

                        validateRequestedSerial(oEnv, oContainerDetail.getShipmentLine(), tagSerial);
                        validateTagInfo(oEnv, oContainerDetail.getShipmentLine(), tagSerial);
                    }
                    else {
                        tagSerial.setShipment_Line_Key(oShipmentLine.getShipment_Line_Key());

                        validateRequestedSerial(oEnv, oShipmentLine, tagSerial);
                        validateTagInfo(oEnv, oShipmentLine, tagSerial);
                    }

                    createShipmentTagSerial(oEnv, tagSerial);

                } else {
                    // Existing records that are not marked Delete go here. updateShipmentTagSerial
                    // writes only if something changed.
                    updateShipmentTagSerial(oEnv, tagSerial);
                }
            }
        } finally {
            _cat.endTimer("updateTagSerials");
        }
    }

    private void validateTagInfo(YFSContext oEnv,  YFS_Shipment_Line oShipmentLine, YFS_Shipment_Tag_Serial tagSerial) {
        _cat.beginTimer("validateTagInfo");
        YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine, oShipmentLine.getShipment());
        if (YDMItemUtils.doesShipNodeTrackInventory(oEnv, oShipmentLine.getShipment()) &&
                oItem.isTagCaptureRequired(2,
                        oShipmentLine.getShipment().getShipnode_Key(),oShipmentLine.getShipment().getBuyer_Organization_Code())) {
            // If the shipment's item is not tag controlled at all, validation uses the buyer
            // organization's item instead.
            if (!oItem.isItemAlwaysTagControlled() && !oItem.isItemSometimesTagControlled()) {
                    oItem = oItem.getBuyerItem(oShipmentLine.getShipment().getBuyer_Organization_Code());
            }
            YDMItemUtils.callInvAPIForTagValidation(oEnv, tagSerial, oItem);
        }
        _cat.endTimer("validateTagInfo");
    }

    private void validateRequestedSerial(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment_Tag_Serial tagSerial) {
        // Checked only when the line has a requested serial. The tag's serial must then equal it.
        if (!YFCObject.isVoid(oShipmentLine.getRequested_Serial_No()) && !YFCObject.equals(tagSerial.getSerial_No(),oShipmentLine.getRequested_Serial_No())) {
            YFCException yex = new YFCException("YDM00228");
            yex.setAttribute("RequestedSerialNo", oShipmentLine.getRequested_Serial_No());
            yex.setAttribute("SerialNo", tagSerial.getSerial_No());
            throw yex;
        }
    }

    private void updateShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial tagSerial) {
        _cat.beginTimer("updateShipmentTagSerial");
        try{
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ShipmentTagSerialKey", tagSerial.getShipment_Tag_Serial_Key());

            validateActionForUpdate(oEnv, tagSerial, "ShipmentTagSerial", oErrorDetails);

            // Unchanged records skip both the checks and the write.
            if ( tagSerial.hasChanged() ) {
                // A quantity of zero or less fails. The code is YDM00257 for serialized records
                // and YDM00110 otherwise. A serialized record must also have a quantity of exactly
                // 1.0.
                if (YFCDoubleUtils.lessThanEqualTo(tagSerial.getQuantity(),0.0)) {
                    String sError = "YDM00110";
                    if (!YFCObject.isVoid(tagSerial.getSerial_No())) {
                        sError = "YDM00257";
                    }
                    YFCException yex = new YFCException(sError);
                    yex.setAttribute("SerialNo", tagSerial.getSerial_No());
                    yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
                    yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                    yex.setAttribute("ShipmentTagSerialKey", tagSerial.getShipment_Tag_Serial_Key());
                    throw yex;
                } else if (!YFCObject.isVoid(tagSerial.getSerial_No()) && !YFCDoubleUtils.equals(tagSerial.getQuantity(), 1.0)) {
                    YFCException yex = new YFCException("YDM00257");
                    yex.setAttribute("SerialNo", tagSerial.getSerial_No());
                    yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
                    yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                    yex.setAttribute("ShipmentTagSerialKey", tagSerial.getShipment_Tag_Serial_Key());
                    throw yex;
                }
                tagSerial.update();
            }
        } finally {
            _cat.endTimer("updateShipmentTagSerial");
        }
    }

  private void validateUpdateShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
    _cat.beginTimer("validateUpdateShipmentLine");
    try {
      YFS_Shipment oShipment = oShipmentLine.getShipment();
      Map oErrorDetails = new HashMap();
      oErrorDetails.put("ShipmentLineNo", Long.toString(oShipmentLine.getShipment_Line_No()));

      validateActionForUpdate(oEnv, oShipmentLine, "ShipmentLine", oErrorDetails);
      validateShipmentLineQuantity(oEnv, oShipmentLine);

      // A non-null old value at the checkpoint means Quantity was changed in this call. Component
      // lines may not change quantity and fail with YDM00221.
      if (oShipmentLine.getOldValue(getCheckPointId(), "Quantity") != null) {
        if (oShipmentLine.isComponentLine()) {
          oErrorDetails.put("ShipmentSubLineNo", Long.toString(oShipmentLine.getShipment_Sub_Line_No()));

          throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00221", oErrorDetails);
        }

        // The old value is cast to Double. Only a strict increase is treated as adding, for
        // example 5 to 8. A decrease such as 5 to 3, or an unchanged value, takes the remove-line
        // rule.
        if (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity(), (Double)oShipmentLine.getOldValue(getCheckPointId(), "Quantity"))) {

          _cat.debug("increase in qty");

          YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_ADD_LINE", oShipment, getOverrideModificationRulesAttr());

          YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
          YDMShipmentLineStruct struct = new YDMShipmentLineStruct();
          struct.setShipmentLine(oShipmentLine);
          // Extensions are invoked only on a quantity increase, after the modification rule has
          // passed.
          epr.invokeExtensions(oEnv, "com.pelmevel.ydm.validateShipmentLineUpdatesBeforeUpdateShipment", struct);
        } else {
          _cat.debug("decrease in qty");

          YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_REMOVE_LINE", oShipment, getOverrideModificationRulesAttr());
        }

        // Serial quantities are rechecked only when the line quantity changed.
        validateSerialQty(oEnv, oShipmentLine);
      }

      // The protected-attribute check runs on every update. Country of origin is validated only
      // when it changed.
      validateShipmentLineAttrModification(oEnv, oShipmentLine);
      if (hasAttributeChanged(oShipmentLine,"CountryOfOrigin")) {
        validateCOO(oEnv, oShipmentLine, oShipment);
      }
    } finally {
        _cat.endTimer("validateUpdateShipmentLine");
    }
  }

  private void validateCOO(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
    _cat.beginTimer("validateCOO");
    try {
        // An empty country of origin is accepted without any lookup.
        if( YFCObject.isVoid(oShipmentLine.getCountry_Of_Origin()) ) {
            return;
        }
        else {
            // The value must exactly match a code value in the enterprise's COUNTRY common code
            // list. Otherwise YCP0129 is thrown.
            List oCountryList = YFSRuleManager.getCommonCodeList(oEnv, "COUNTRY", oShipment.getEnterprise_Code());

            // Check if the value present in the list
            boolean bFoundCOO = false;
            Iterator oIter = oCountryList.iterator();
            while( oIter.hasNext() ) {
                YFS_Common_Code oCommonCode = (YFS_Common_Code)oIter.next();
                if( YFCObject.equals(oCommonCode.getCode_Value(), oShipmentLine.getCountry_Of_Origin()) ) {
                    bFoundCOO = true;
                    break;
                }
            }

            // Value is not present in the COUNTRY common code list; throw error
            if( !bFoundCOO ) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Country", oShipmentLine.getCountry_Of_Origin());
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YCP0129", oErrorDetails);
            }
        }
    } finally {
        _cat.endTimer("validateCOO");
    }
  }

  private void validateShipmentLineAttrModification(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
  Collection colProtectedAttr = oShipmentLine.getColProtectedAttrSet();
  Set aChangedAttributes = oShipmentLine.getChangedAttributes(getCheckPointId());

  // This must run before the loop. It removes entries from colProtectedAttr, which the loop then
  // checks.
  removeProtectedAttributesIfRequired(oEnv,oShipmentLine,colProtectedAttr);

  for( Iterator iIter = aChangedAttributes.iterator(); iIter.hasNext(); ) {
    String sAttr = (String)iIter.next();

    // The first changed protected attribute throws YFS10415. Any later ones are not reported.
    if( colProtectedAttr.contains(sAttr) ) {
      if( _cat.isDebugEnabled() ) {
        _cat.debug("old value  : " + oShipmentLine.getOldValue(getCheckPointId(), sAttr));
        _cat.debug("new value : " + oShipmentLine.getValue(sAttr));
      }

      String sErrorCode = "YFS10415";
      Map oErrorDetails = new HashMap();
      oErrorDetails.put("Name", sAttr);

      throwErrorForShipmentLine(oEnv, oShipmentLine, sErrorCode, oErrorDetails);
    }
  }
  }

  private void removeProtectedAttributesIfRequired(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,Collection colProtectedAttr ){
  // When protected attributes are not validated, the order, order line and item attributes
  // may be changed as long as they resolve to an existing order, order line or item.
  YFS_Order_Line oOrderLine = null;
  YFS_Order_Header oOrderHeader = null;
  YFS_Item oItem = null;
  // This runs only when protected attributes are not validated. The order lookups also need one of
  // the two order flags. The item lookup below needs neither.
  if(!_bValidateProtectedAttr) {
      if(_bOrderAvailableOnSystem || _bOrderMayBeOnSystem){
          if ( !YFCCommon.isVoid(oShipmentLine.getOrder_Header_Key()) ) {
              oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oShipmentLine.getOrder_Header_Key());
          }
          else {
              // Without a header key, the order is looked up by enterprise, order number and
              // document type of the shipment.
              oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, "", oShipmentLine.getShipment().getEnterprise_Code(),
                      oShipmentLine.getOrder_No(), oShipmentLine.getShipment().getDocument_Type());
          }

          if ( !YFCCommon.isVoid(oShipmentLine.getOrder_Line_Key()) ) {
              oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oShipmentLine.getOrder_Line_Key(), null);
          }
          else if ( !YFCCommon.isVoid(oOrderHeader)) {
              oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oOrderHeader.getOrder_Header_Key(),String.valueOf(oShipmentLine.getPrime_Line_No()),String.valueOf(oShipmentLine.getSub_Line_No()));
          }
      }

          if ( !YFCCommon.isVoid(oOrderHeader) ){
              if(_cat.isDebugEnabled()) {
              _cat.debug("Valid Order found. Removing validation for Order protected attributes OrderNo");
              }
              colProtectedAttr.remove("OrderNo");
              oShipmentLine.setOrder_Header_Key(oOrderHeader.getOrder_Header_Key());
              oShipmentLine.setOrder_No(oOrderHeader.getOrder_No());
          }

          // The order line's values are applied after the header's. When both resolve, the order
          // line's order wins for the header key and order number.
          if ( !YFCCommon.isVoid(oOrderLine) ){
              if(_cat.isDebugEnabled()) {
              _cat.debug("Valid OrderLine found. Removing validation for OrderLine protected attributes PrimeLineNo/SubLineNo");
              }
              colProtectedAttr.remove("PrimeLineNo");
              colProtectedAttr.remove("SubLineNo");
              oShipmentLine.setOrder_Header_Key(oOrderLine.getOrder_Header_Key());
              oShipmentLine.setOrder_No(oOrderLine.getOrder().getOrder_No());
              oShipmentLine.setOrder_Line_Key(oOrderLine.getOrder_Line_Key());
              oShipmentLine.setPrime_Line_No(oOrderLine.getPrime_Line_No());
              oShipmentLine.setSub_Line_No(oOrderLine.getSub_Line_No());
          }

          YCMItemFactory oItemMgr = YCMFactory.getInstance().getItemFactory();

          oItem = oItemMgr.getItemDetails(oEnv,
                      oShipmentLine.getShipment().getEnterprise_Code(),
                      oShipmentLine.getItem_Id(),
                      oShipmentLine.getProduct_Class(),
                      oShipmentLine.getUom());

          if ( !YFCCommon.isVoid(oItem) ){
              if(_cat.isDebugEnabled()) {
              _cat.debug("Valid Item found. Removing validation for Item protected attributes ItemId/Uom");
              }
              // Only ItemID and UnitOfMeasure are released. Other item attributes stay protected.
              colProtectedAttr.remove("ItemID");
              colProtectedAttr.remove("UnitOfMeasure");
          }

  }

  }

  private void updateOrderInvoices(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("updateOrderInvoices");
    try {
        Iterator oIter = oShipment.getOrderInvoiceList().iterator();
        while( oIter.hasNext() ) {
            YFS_Order_Invoice oInvoice = (YFS_Order_Invoice)oIter.next();

            // Charges and taxes are reloaded for every invoice, including ones about to be
            // deleted.
            updateOrderInvoiceTaxesAndCharges(oEnv, oInvoice);

            // A null detail list is replaced with an empty one, so the loop and updateRecursive
            // see a list.
            if (oInvoice.getLineDetailList() == null) {
                oInvoice.setLineDetailList(new ArrayList());
            }
            Iterator oDetails = oInvoice.getLineDetailList().iterator();
            while( oDetails.hasNext() ) {
                YFS_Order_Invoice_Detail oDetail = (YFS_Order_Invoice_Detail)oDetails.next();
                prepareOrderInvoiceDetailForUpdateOrDelete(oEnv, oDetail, oInvoice);
            }
            // Deletion happens only after the details were prepared. The invoice is then dropped
            // from the shipment's list.
            if( YFCObject.equals(oInvoice.getAction(), "Delete")) {
                deleteOrderInvoice(oInvoice);
                oIter.remove();
            } else {
                // Must run before updateRecursive. updateOrderInvoiceTaxesAndCharges linked every
                // charge to this invoice, and this unlinks unchanged order-level charges.
                syncInvoiceChargeList(oInvoice);
                YFS_Order_InvoiceDBHome.getInstance().updateRecursive(oEnv, oInvoice);
            }
        }
    } finally {
        _cat.endTimer("updateOrderInvoices");
    }
  }

  private void updateShipmentNotes(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("updateShipmentNotes");
    try {
        Iterator oIter = oShipment.getNoteList().iterator();
        while( oIter.hasNext() ) {
            YFS_Notes oNote = (YFS_Notes)oIter.next();
            if( oNote.isNewRecord() ) {
                oNote.setTable_Key(oShipment.getShipment_Key());
                oNote.setTable_Name(YFS_Shipment.getTableCode());
                // The sequence continues after the highest existing note number. For example, a
                // maximum of 3 gives 4.
                oNote.setSequence_No(oShipment.getMaxNoteSequenceNo() + 1);
                if ( YFCObject.isVoid(oNote.getTranid()) ) {
                    // New notes without a tranid are marked as created by ChangeShipment.
                    oNote.setTranid("CHANGE_SHIPMENT");
                }
                oNote.insert();
            }
            else if (oNote.hasChanged()) {
                oNote.update();
            }
        }
    } finally {
        _cat.endTimer("updateShipmentNotes");
    }
  }

  private void deleteShipmentNotes(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("deleteShipmentNotes");
    try {
        Iterator oIter = oShipment.getNoteList().iterator();
        while( oIter.hasNext() ) {
          YFS_Notes oNote = (YFS_Notes)oIter.next();
          deleteNote(oEnv, oNote);
        }
    } finally {
        _cat.endTimer("deleteShipmentNotes");
    }
  }

    /**
     * For unchanged charges, clears the invoice link of order-level charges and the
     * order header link of invoice-level charges.
     */
    private void syncInvoiceChargeList(YFS_Order_InvoiceBase oInv) {

        _cat.beginTimer("syncInvoiceChargeList");
        try {
        for (Iterator i = oInv.getInvoiceChargeList().iterator(); i.hasNext();) {
            YFS_Header_Charges oHdrChrg = (YFS_Header_Charges)i.next();
            // New or changed charges keep both associations as they are.
            if(oHdrChrg.isNewRecord() || oHdrChrg.hasChanged()) {
                // This is an invoice charge record that will be created or updated.
                // Don't do anything to manage the content of the associations.
                continue;
            }
            // Unchanged ORD charges lose their invoice link. Unchanged INV charges lose their
            // order header link. Other record types are left as they are.
            if ( !YFCCommon.isVoid(oHdrChrg.getOrderInvoice()) && YFCCommon.equals("ORD", oHdrChrg.getRecord_Type()) ) {
                oHdrChrg.setOrderInvoice(null);
            }
            else if ( !YFCCommon.isVoid(oHdrChrg.getOrderHeader()) && YFCCommon.equals("INV", oHdrChrg.getRecord_Type()) ) {
                oHdrChrg.setOrderHeader(null);
            }
        }
        }finally{
            _cat.endTimer("syncInvoiceChargeList");
        }
    }

    private void updateOrderInvoiceTaxesAndCharges(YFSContext oEnv, YFS_Order_Invoice oInvoice) {
        _cat.beginTimer("updateOrderInvoiceTaxesAndCharges");
        try {

            // The charge list is replaced with the loaded charges. Each charge then points back to
            // this invoice.
            oInvoice.setInvoiceChargeList(oInvoice.getCharges(oEnv, false));

            Iterator itr = oInvoice.getInvoiceChargeList().iterator();
            while( itr.hasNext() ) {
                YFS_Header_Charges o = (YFS_Header_Charges)itr.next();
                o.setOrderInvoice(oInvoice);
            }

            // The tax breakup list is treated the same way as the charges.
            oInvoice.setInvoiceTaxBreakupList(oInvoice.getTaxes(oEnv, false));

            Iterator itr1 = oInvoice.getInvoiceTaxBreakupList().iterator();
            while( itr1.hasNext() ) {
                YFS_Tax_Breakup o = (YFS_Tax_Breakup)itr1.next();
                o.setOrderInvoice(oInvoice);
            }
        } finally {
            _cat.endTimer("updateOrderInvoiceTaxesAndCharges");
        }
    }
}

package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_SCAC_And_Service;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ydm.struct.YDMShipmenValidateLocationStruct;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ydm.business.shipment.YDMShipmentManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {
    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

    /**
     * This is static, so every instance and thread shares it. Each update overwrites it with the
     * last shipment's old IsSingleOrder value.
     */
    private static String _oldIsSingleOrder = "";

    /**
     * A far-future date that serves as the "not set" value. The defaulting and must-ship checks
     * treat a date equal to it the same as null, so changing it changes which dates count as
     * missing.
     */
    private static YFCDate _oHighShipDate = new YFCDate("25000101000000");

    /**
     * This starts false for each instance and is only ever set to true in this code. A later
     * shipment handled by the same instance keeps a true value.
     */
    private boolean dPerformTaskQUpdates = false;

	private void validateSplServices(List splServicesRefList1, List splServicesRefList2, YFS_Order_Header oOrderHeader1,
			YFS_Order_Header oOrderHeader2, YFS_Shipment oShipment) {
		_cat.beginTimer("validateSplServices");
		try {
			// Lists of different sizes fail before any matching is tried.
			if (!YFCObject.equals(splServicesRefList1.size(), splServicesRefList2.size())) {
				throwErrorForSplServices(oOrderHeader1, oOrderHeader2, oShipment);
			}
			boolean bMatched = true;
			bMatched = YDMSCACUtils.isSpecialServicesMatch(splServicesRefList1, splServicesRefList2);
			if (_cat.isDebugEnabled()) {
				_cat.debug("Is Special services matched:-" + bMatched);
			}
			if (!bMatched) {
				throwErrorForSplServices(oOrderHeader1, oOrderHeader2, oShipment);
			}
		} finally {
			_cat.endTimer("validateSplServices");
		}
	}

	/**
	 * This always throws. When both headers are given, the second header's key and number
	 * overwrite the first one's in the error attributes.
	 */
	private void throwErrorForSplServices(YFS_Order_Header oOrderHeader1, YFS_Order_Header oOrderHeader2,
			YFS_Shipment oShipment) {
		YFCException oEx = new YFCException("YDM00259");
		if (oOrderHeader1 != null) {
			oEx.setAttribute("OrderHeaderKey", oOrderHeader1.getOrder_Header_Key());
			oEx.setAttribute("OrderNo", oOrderHeader1.getOrder_No());
		}
		if (oOrderHeader2 != null) {
			oEx.setAttribute("OrderHeaderKey", oOrderHeader2.getOrder_Header_Key());
			oEx.setAttribute("OrderNo", oOrderHeader2.getOrder_No());
		}
		if (oShipment != null) {
			oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
			oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
		}
		throw oEx;
	}

	private void validateShipmentsOrder(YFSContext oEnv, YFS_Shipment oShipment) {
		YFS_Order_Header oOrderHeader = getOrderHeaderFromCache(oEnv, oShipment.getOrder_Header_Key());
		if (oOrderHeader == null) {
			return;
		} else if (!YFCObject.equals(oShipment.getEnterprise_Code(), oOrderHeader.getEnterprise_Key())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "EnterpriseCode");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		} else if (!YFCObject.equals(oShipment.getBuyer_Organization_Code(), oOrderHeader.getBuyer_Organization_Code())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "BuyerOrganizationCode");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		} else if (!YFCObject.equals(oShipment.getSeller_Organization_Code(),
				oOrderHeader.getSeller_Organization_Code())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "SellerOrganizationCode");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		} else if (!YFCObject.equals(oShipment.getDocument_Type(), oOrderHeader.getDocument_Type())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "DocumentType");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		}
	}

    private void fillDefaultsForCreateShipment(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("fillDefaultsForCreateShipment");
        try {
            if (YFCObject.isVoid(oShipment.getShipment_No())) {
                // A shipment number is drawn from the sequence only when none was passed, so a
                // caller-supplied number is kept.
                oShipment.setShipment_No(String.valueOf(YSCMultiColonyHelper.getNextDBSeqNo(oEnv, "SEQ_YFS_SHIPMENT_NO",
                        40, oShipment.getEnterprise_Code())));
            }

            // Set some required fields as N
            oShipment.setHas_Other_Shipments("N");
            oShipment.setShipment_Planned_Flag("N");
            oShipment.setShipment_Closed_Flag("N");
            oShipment.setShipment_Confirm_Updates_Done("N");
            oShipment.setShipment_Deliver_Updates_Done("N");
            oShipment.setShipment_Containerized_Flag("01");

            // Set date defaults
            if (oShipment.getShip_Date() == null) {
                oShipment.setShip_Date(_oHighShipDate);
            }
            if (oShipment.getDelivery_Ts() == null) {
                oShipment.setDelivery_Ts(_oHighShipDate);
            }
            if ((oShipment.getRequested_Shipment_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getRequested_Shipment_Date(), _oHighShipDate, false)) {
                oShipment.setRequested_Shipment_Date(oShipment.getShip_Date());
            }
            if ((oShipment.getExpected_Shipment_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getExpected_Shipment_Date(), _oHighShipDate, false)) {
                oShipment.setExpected_Shipment_Date(oShipment.getShip_Date());
            }
            // This must run after the expected shipment date is settled, since the pick date
            // copies that value and not Ship_Date.
            if ((oShipment.getExpected_Pick_Date() == null) || 
                YFCDateUtils.EQ(oShipment.getExpected_Pick_Date(), _oHighShipDate, false)) {
                oShipment.setExpected_Pick_Date(oShipment.getExpected_Shipment_Date());
            }
            if (oShipment.getActual_Shipment_Date() == null) {
                oShipment.setActual_Shipment_Date(_oHighShipDate);
            }
            if ((oShipment.getRequested_Delivery_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getRequested_Delivery_Date(), _oHighShipDate, false)) {
                oShipment.setRequested_Delivery_Date(oShipment.getDelivery_Ts());
            }
            if ((oShipment.getExpected_Delivery_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getExpected_Delivery_Date(), _oHighShipDate, false)) {
                oShipment.setExpected_Delivery_Date(oShipment.getDelivery_Ts());
            }
            if (oShipment.getActual_Delivery_Date() == null) {
                oShipment.setActual_Delivery_Date(_oHighShipDate);
            }

            // Must ship before date
            if (oShipment.getMust_Ship_Before_Date() == null) {
                oShipment.setMust_Ship_Before_Date(_oHighShipDate);
            }

            // Set alert defaults
            oShipment.setNext_Alert_Ts(new YFCDate("19000101000000"));
            if (YFCObject.isVoid(oShipment.getTotal_Weight_Uom())) {
                oShipment.setTotal_Weight_Uom(oShipment.getShipNodeItemWeightUom(oEnv));
            }
            if (YFCObject.isVoid(oShipment.getTotal_Volume_Uom())) {
                oShipment.setTotal_Volume_Uom(oShipment.getShipNodeItemVolumeUom(oEnv));
            }
            if (YFCObject.isVoid(oShipment.getCurrency())) {
                oShipment.setCurrency(oShipment.getShipNodeCurrency(oEnv));
            }
            oShipment.setRouting_Guide_Maintained(YDMFactory.getInstance().getRoutingUtils()
                    .getRoutingGuideMaintainedValue(oEnv, oShipment.getSeller_Organization_Code(),
                            oShipment.getBuyer_Organization_Code(), oShipment.getEnterprise_Code()));

			// When the order is not available on the system, the delivery method is forced to SHP
			// regardless of input.
			if (!getOrderAvailableOnSystemFlag()) {
				oShipment.setDelivery_Method("SHP");
			}
            // Default the requestedCarrierServiceCode from CarrierServiceCode
            if (YFCObject.isVoid(oShipment.getRequested_Carrier_Service_Code())
                    && !YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
                // We need to change this only if we have to default the values. If we have passed values then don't
                // mess it up.
                oShipment.setRequested_Carrier_Service_Code(oShipment.getCarrier_Service_Code());
            }

        } finally {
            _cat.endTimer("fillDefaultsForCreateShipment");
        }

    }

	private void fillDefaultsForShipment(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("fillDefaultsForShipment");
		try {
			// This captures the flag per call into instance state, which the getter then returns.
			setIsItemValidationRequiredFlag(oShipment);

			if (YFCObject.isVoid(oShipment.getScac()) || YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
				// Default the values to blank.
				oShipment.setCarrier_Type(" ");
				oShipment.setShip_Mode(" ");
			} else {
				// Carrier type and ship mode are looked up again only on create, when SCAC or
				// service code changed since the checkpoint, or when either is missing. Otherwise
				// the stored values stand.
				if (YFCObject.equals(oShipment.getAction(), "Create") || oShipment.getOldValue(getCheckPointId(), "SCAC") != null
						|| oShipment.getOldValue(getCheckPointId(), "CarrierServiceCode") != null || YFCObject.isVoid(oShipment.getCarrier_Type())
						|| YFCObject.isVoid(oShipment.getShip_Mode())) {
					setCarrierIntegrationRequiredFlag(oEnv, oShipment);
					YFS_SCAC_And_Service oScacService = YSCFactory.getInstance().getScacFactory().getScacAndServiceRecord(oEnv, oShipment.getScac(),
							oShipment.getCarrier_Service_Code());
					// An unknown SCAC and service pair blanks both fields to a single space rather
					// than failing.
					if (oScacService == null) {
						oShipment.setCarrier_Type(" ");
						oShipment.setShip_Mode(" ");
					} else {
						oShipment.setCarrier_Type(oScacService.getCarrier_Type());
						oShipment.setShip_Mode(oScacService.getShip_Mode());
					}
				}

			}
			
			//If Priority Code is changed, priority is set to the lower of the old and new values
			
			String sOldVal = (String)oShipment.getOldValue("PriorityCode");
			
			if(hasAttributeChanged(oShipment, "PriorityCode") && !YFCObject.isVoid(sOldVal) &&
					!YFCObject.isVoid(oShipment.getPriority_Code())){
				// This is a string comparison, not a numeric one. Old "2" and new "5" keeps "2",
				// but old "10" and new "9" also keeps "10", because "10" sorts before "9".
				if(sOldVal.compareTo(oShipment.getPriority_Code()) < 0){
					oShipment.setPriority_Code(sOldVal);
				}
			}

			if (YFCObject.isVoid(oShipment.getShip_Mode())) {
				// We don't have a shipMode.
				// In this case default the ShipMode to carrierType
				oShipment.setShip_Mode(oShipment.getCarrier_Type());

			}

			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				if (YFCObject.isVoid(oShipment.getScac()) && YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
					oShipment.setRouting_Source("");
				} else {
					// When SCAC or ServiceCode is changed in an update, the routing source is reset.
					if (hasAttributeChanged(oShipment, "SCAC")
							|| hasAttributeChanged(oShipment, "CarrierServiceCode")) {

						// A changed SCAC or service code clears the routing error and sets the
						// source to 04, even when the carrier type is unchanged.
						oShipment.setRouting_Error_Code(" ");
						oShipment.setRouting_Source("04");
						// The carrier type was already refreshed from the SCAC and service lookup
						// above. This therefore compares the checkpoint value with the new type,
						// and that lookup must stay ahead of this step.
						String sOldCarrierType = (String) oShipment.getOldValue(getCheckPointId(), "CarrierType");
						if (!YFCObject.isVoid(sOldCarrierType) && !YFCObject.equals(sOldCarrierType, oShipment.getCarrier_Type())) {
							// Now as the Carrier type has been changed, Load creation needs to be done
							boolean bLoadCreationRequired = isLoadCreationRequired(oShipment);
							if (_cat.isDebugEnabled()) {
								_cat.debug("Is Load Creation Required:-" + bLoadCreationRequired);
							}
							if (bLoadCreationRequired) {
								List oShipmentList = new ArrayList();
								oShipmentList.add(oShipment);
								new YDMShipmentManager().createLoadForShipments(oEnv, oShipmentList, oShipment, false);
							}

						}
					}
				}
			} else {
				// On create, only the SCAC decides the routing source; the service code is not
				// consulted.
				if (YFCObject.isVoid(oShipment.getScac())) {
					oShipment.setRouting_Source("");
				} else {
					// When SCAC is passed in on create, Routing Source is defaulted to 02
					oShipment.setRouting_Source("02");
				}
			}

			// A BOL number is generated only when the flag is on, a current node exists, and the
			// shipment has no BOL yet.
			if (getGenerateBolFlag() && !YFCObject.isVoid(getCurrNode()) && YFCObject.isVoid(oShipment.getBol_No())) {
				oShipment.setBol_No(YDMSCACUtils.getBolNumber(oEnv, getCurrNode(), oShipment.getEnterprise_Code()));
			}
              // If the total weight or total volume passed to the shipment header is different from the
              // existing weight or volume, set the task queue update flag.
              if ((hasTotalWeightPassed()) || (hasTotalVolumePassed())) {
                Object oOldWeight = oShipment.getOldValue(getCheckPointId(), "TotalWeight");
                Object oOldVolume = oShipment.getOldValue(getCheckPointId(), "TotalVolume");
                // The old value is null when the field was not touched since the checkpoint, and
                // that case never triggers task queue updates.
                if ((oOldWeight != null) && (!YFCDoubleUtils.equals(((Double) oOldWeight).doubleValue(), 
                        oShipment.getTotal_Weight()))) {
                    dPerformTaskQUpdates = true;
                }
                if ((oOldVolume != null) && (!YFCDoubleUtils.equals(((Double) oOldVolume).doubleValue(),
                        oShipment.getTotal_Volume()))) {
                    dPerformTaskQUpdates = true;
                }
            }
		} finally {
			_cat.endTimer("fillDefaultsForShipment");
		}

    }

    private boolean isLoadCreationRequired(YFS_Shipment oShipment) {
        // Load creation needs routing guide value 01 and a carrier type of exactly LTL or TL.
        return YFCObject.equals(oShipment.getRouting_Guide_Maintained(), "01")
                && (YFCObject.equals(oShipment.getCarrier_Type(), "LTL") || YFCObject.equals(
                        oShipment.getCarrier_Type(), "TL"));
    }

    private boolean _bIsItemValidationRequired = false;

    private void setIsItemValidationRequiredFlag(YFS_Shipment oShipment) {
        _bIsItemValidationRequired = oShipment.isItemValidationRequired();
    }

    private boolean getIsItemValidationRequiredFlag() {
        return _bIsItemValidationRequired;
    }

	private void validateWorkOrder(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateWorkOrder");
		try {
			if (YFCCommon.isVoid(oShipment.getWork_Order_Key()) && !YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key())) {
				Map errorMap = new HashMap();
				errorMap.put("WorkOrderKey", oShipment.getWork_Order_Key());
				errorMap.put("WorkOrderApptKey", oShipment.getWork_Order_Appt_Key());
 /*-----------------------------------------------------------------------------------------
 * This is thrown when the work order key passed is void, and work order appt key is not.
 *-----------------------------------------------------------------------------------------*/
				throwErrorForShipment(oEnv, oShipment, "YDM00253", errorMap);
			}

			// validate the lines belonging to the shipment with the work order passed.
			if (!YFCCommon.isVoid(oShipment.getWork_Order_Key())) {
				List colSLines = oShipment.getShipmentLineList();

				if (colSLines != null && colSLines.size() > 0) {
					Iterator itrSLine = colSLines.iterator();
					while (itrSLine.hasNext()) {
						YFS_Shipment_Line oSL = (YFS_Shipment_Line) itrSLine.next();
						// Lines with zero quantity, bundle parents, lines without an order line,
						// and lines with no current work order are skipped. The first line tied to
						// a different work order throws.
						if (oSL.getOrderLine() != null && !oSL.getOrderLine().isBundleParent() && !YFCCommon.isVoid(oSL.getOrderLine().getCurrent_Work_Order_Key())
								&& !YFCCommon.equals(oSL.getOrderLine().getCurrent_Work_Order_Key(), oShipment.getWork_Order_Key())
								&& !YFCDoubleUtils.equals(oSL.getQuantity(), 0.0)) {
							// A shipment line can not be added to a work order, if it's a part of another work order.
							Map errorMap = new HashMap();
							errorMap.put("WorkOrderKey", oShipment.getWork_Order_Key());
							throwErrorForShipment(oEnv, oShipment, "YDM00253", errorMap);
						}
					}
				}
			}
		} finally {
			_cat.endTimer("validateWorkOrder");
		}
	}
    
	/**
	 * Two passes are needed. The first finds the highest existing sequence number, and the second
	 * numbers every entry at or below zero after it, in list order. A blank instruction type
	 * becomes OTHER.
	 */
	private void fillInstructionSeqNo(YFSContext oEnv, List colInstr) {
		_cat.beginTimer("fillInstructionSeqNo");
		long maxSeqNo = 0;
		// get the max seqNo
		for (Iterator i = colInstr.iterator(); i.hasNext();) {
			YFS_Instruction_Detail obj = (YFS_Instruction_Detail) i.next();
			// Example: sequence numbers 3, 0, -1, 5 give a max of 5, and then become 3, 6, 7, 5.
			// An empty list changes nothing.
			maxSeqNo = (obj.getSequence_No() > maxSeqNo) ? obj.getSequence_No() : maxSeqNo;
		}
		// if any value is 0 or less, assign maxSeqNo++.
		for (Iterator i = colInstr.iterator(); i.hasNext();) {
			YFS_Instruction_Detail obj = (YFS_Instruction_Detail) i.next();
			if (obj.getSequence_No() <= 0) {
				obj.setSequence_No(++maxSeqNo);
			}
			if (YFCUtils.isVoid(obj.getInstruction_Type())) {
				obj.setInstruction_Type("OTHER");
			}
		}
		_cat.endTimer("fillInstructionSeqNo");
	}

  /**
   * These validations run in this order, and the beforeUpdate extension runs last, so extensions
   * see only shipments that passed every check.
   */
  private void validateUpdateShipment(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("validateUpdateShipment");
    try {
        validateScacChange(oEnv, oShipment);
        validateWorkOrder(oEnv, oShipment);
        validateDeliveryMethodChange(oEnv, oShipment);
        conditionallyDisallowCertainModifications(oEnv, oShipment);
        validateChangeITNNo(oEnv, oShipment);
    
        YDMShipmentStatusModify.validateAttrModifications(oEnv, oShipment, getOverrideModificationRulesAttr(),
                getCheckPointId());
        _cat.debug("Status modify has gone thruuuuuu..........");

        _oldIsSingleOrder = (String) oShipment.getOldValue("IsSingleOrder");
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        YDMShipmenValidateLocationStruct oDMShipmenValidateLocationStruct = new YDMShipmenValidateLocationStruct();
        oDMShipmenValidateLocationStruct.setShipment(oShipment);
        oDMShipmenValidateLocationStruct.setCheckPointId(getCheckPointId());
        epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.YFS_Shipment.beforeUpdate", oDMShipmenValidateLocationStruct);
    } finally {
        _cat.endTimer("validateUpdateShipment");
    }

  }
    
	private void validateDeliveryMethodChange(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateDeliveryMethodChange");
		try {
			Collection oColChangeAttrs = oShipment.getChangedAttributes(getCheckPointId());
			// a modification to deliveryMethod must check if the change is allowed or not.
			if (oColChangeAttrs.contains("DeliveryMethod")) {
				_cat.debug("Has delivery method in change");
				String oldValueForDeliveryMethod = (String) oShipment.getOldValue("DeliveryMethod");
				String newValueForDeliveryMethod = (String) oShipment.getValue("DeliveryMethod");
				// The only change from old to new value allowed here is either SHP to PICK or PICK to SHP.
				if (oldValueForDeliveryMethod.equals("SHP") && newValueForDeliveryMethod.equals("PICK")
						|| oldValueForDeliveryMethod.equals("PICK") && newValueForDeliveryMethod.equals("SHP")) {
					// allowed change, nothing to do
				} else {
					YFCException oEx = new YFCException("YDM77_00003");
					oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
					oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
					oEx.setAttribute("Name", "DeliveryMethod");
					throw oEx;
				}
				_cat.debug("modification is fine");
			}
		} finally {
			_cat.endTimer("validateDeliveryMethodChange");
		}
	}
    
	private void validateMustShipByDate(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateMustShipByDate");
		// Assigning the must ship by date, based on RSD
		if (!YFCObject.equals(oShipment.getOrder_Available_On_System(), "Y")
				&& !YFCObject.equals(oShipment.getRequested_Shipment_Date(), _oHighShipDate.getYTimestamp())
				&& YFCObject.equals(oShipment.getMust_Ship_Before_Date(), _oHighShipDate.getYTimestamp())) {
			oShipment.setMust_Ship_Before_Date(oShipment.getRequested_Shipment_Date());
		}
		_cat.endTimer("validateMustShipByDate");
	}

    private boolean _bProdPlacFlagChanged = false;
    
    private boolean _bPackProcFlagChanged = false; 
    
}

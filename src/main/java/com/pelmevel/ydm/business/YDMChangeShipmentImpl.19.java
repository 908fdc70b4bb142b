package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Order_Invoice_DetailDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Date;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Invoice_Collection;
import com.pelmevel.shared.dbi.YFS_Line_Charges;
import com.pelmevel.shared.dbi.YFS_Load_Shipment_Charge;
import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.shared.dbi.YFS_Order_Invoice;
import com.pelmevel.shared.dbi.YFS_Order_Invoice_Detail;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Tax_Breakup;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies the per-record actions carried on a shipment's child lists: an action of "Delete"
 * removes the record, a new record is inserted and a changed record is updated. Each step is
 * checked against the shipment's modification rules.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts,
		YCPConstants {

	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YDMChangeShipmentImpl.class.getName());

	/**
	 * Starts false. When true, updateInstructions rejects any change to container-level or
	 * line-level instructions.
	 */
	private boolean _bWMSNode = false;

	private void prepareOrderInvoiceDetailForUpdateOrDelete(YFSContext oEnv,
			YFS_Order_Invoice_Detail detail, YFS_Order_Invoice invocie) {
		_cat.beginTimer("prepareOrderInvoiceDetailForUpdateOrDelete");
		try {
			// The detail key must exist before the loops below, because each charge and tax takes
			// it as its Line_Key.
			if (YFCCommon.isVoid(detail.getOrder_Invoice_Detail_Key())) {
				String sKey = YFS_Order_Invoice_DetailDBHome.getInstance().getKey(
						oEnv, "updateOrderInvoices");
				detail.setOrder_Invoice_Detail_Key(sKey);
			}

			// A null charge list is replaced with an empty one so the loop below can run and later
			// readers always see a list.
			if (detail.getInvoiceDetailCharges() == null)
				detail.setInvoiceDetailCharges(new ArrayList<YFS_Line_Charges>());

			for (Iterator itr = detail.getInvoiceDetailCharges().iterator(); itr
					.hasNext();) {
				YFS_Line_Charges oLineCharge = (YFS_Line_Charges) itr.next();
				oLineCharge.setLine_Key(detail.getOrder_Invoice_Detail_Key());
				// Each charge, and in the next loop each tax, is added to the invoice's lists and
				// linked back to the invoice. Both directions must be set.
				invocie.getInvoiceLinesChargeList().add(oLineCharge);
				oLineCharge.setOrderInvoice(invocie);
			}

			for (Iterator taxIter = detail.getTaxes(oEnv, false).iterator(); taxIter
					.hasNext();) {
				YFS_Tax_Breakup oTax = (YFS_Tax_Breakup) taxIter.next();
				oTax.setLine_Key(detail.getOrder_Invoice_Detail_Key());
				invocie.getInvoiceTaxBreakupList().add(oTax);
				oTax.setOrderInvoice(invocie);
			}

			detail.setOrderInvoice(invocie);

		} finally {
			_cat.endTimer("prepareOrderInvoiceDetailForUpdateOrDelete");
		}
	}

	private void deleteOrderInvoices(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("deleteOrderInvoices");
		try {
			for (Iterator oIter = oShipment.getOrderInvoiceList().iterator(); oIter
					.hasNext();) {
				YFS_Order_Invoice oOrderInvoice = (YFS_Order_Invoice) oIter.next();
				deleteOrderInvoice(oOrderInvoice);
				oIter.remove();
			}
			// Replacing the list, after emptying it through the iterator, leaves the shipment with
			// an empty list of invoices.
			oShipment.setOrderInvoiceList(new ArrayList<YFS_Order_Invoice>());

		} finally {
			_cat.endTimer("deleteOrderInvoices");
		}
	}

	private void deleteOrderInvoice(YFS_Order_Invoice oInvoice) {
		_cat.beginTimer("deleteOrderInvoice");
		try {
			for (Iterator oIter = oInvoice.getLineDetailList().iterator(); oIter
					.hasNext();) {
				YFS_Order_Invoice_Detail oDetail = (YFS_Order_Invoice_Detail) oIter
						.next();
				// Every detail is linked to the invoice before deleteRecursive runs.
				oDetail.setOrderInvoice(oInvoice);
			}

			for (Iterator oInvoiceCollectionIter = oInvoice.getInvoiceCollectionList()
					.iterator(); oInvoiceCollectionIter.hasNext();) {
				YFS_Invoice_Collection oInvoiceCollection = (YFS_Invoice_Collection) oInvoiceCollectionIter
						.next();
				oInvoiceCollection.setOrderInvoice(oInvoice);
				// Collections are deleted one by one even when the invoice itself is new and is
				// never deleted.
				oInvoiceCollection.delete();
				oInvoiceCollectionIter.remove();
			}
			// A new invoice was never stored, so there is no row to delete.
			if (!oInvoice.isNewRecord()) {
				oInvoice.deleteRecursive();
			}
		} finally {
			_cat.endTimer("deleteOrderInvoice");
		}
	}

	private void updateShipmentInstructions(YFSContext oEnv,
			YFS_Shipment oShipment) {
		_cat.beginTimer("updateShipmentInstructions");

		try {
			List oInstructionList = oShipment.getShipmentInstructionList();
			fillInstructionSeqNo(oEnv, oInstructionList);
			updateInstructions(oEnv, oShipment, oShipment.getShipment_Key(),
					oInstructionList, true);
		} finally {
			_cat.endTimer("updateShipmentInstructions");
		}
	}

	private void updateShipmentContainerInstructions(YFSContext oEnv,
			YFS_Shipment_Container oShipmentContainer) {
		_cat.beginTimer("updateShipmentContainerInstructions");

		try {
			List oInstructionList = oShipmentContainer.getContainerInstructionList();
			fillInstructionSeqNo(oEnv, oInstructionList);
			updateInstructions(oEnv, oShipmentContainer.getShipment(),
					oShipmentContainer.getShipment_Container_Key(),
					oInstructionList, false);
		} finally {
			_cat.endTimer("updateShipmentContainerInstructions");
		}
	}

	private void updateShipmentLineInstructions(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine) {
		_cat.beginTimer("updateShipmentLineInstructions");

		try {
			List oInstructionList = oShipmentLine.getShipmentLineInstructionList();
			fillInstructionSeqNo(oEnv, oInstructionList);
			updateInstructions(oEnv, oShipmentLine.getShipment(),
					oShipmentLine.getShipment_Line_Key(), oInstructionList, false);
		} finally {
			_cat.endTimer("updateShipmentLineInstructions");
		}
	}

	private void updateInstructions(YFSContext oEnv, YFS_Shipment oShipment,
			String sReferenceKey, List oInstructionList,
			boolean bIsShipmentLevel) {
		_cat.beginTimer("updateInstructions");

		try {
			for (Iterator oIter = oInstructionList.iterator(); oIter.hasNext();) {
				YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter
						.next();

				// This check runs before this instruction is touched. Instructions earlier in the
				// list have already been written when it fails.
				if (_bWMSNode && (!bIsShipmentLevel)
						&& ((YFCObject.equals(oInstruction.getAction(), "Delete"))
								|| (oInstruction.isNewRecord())
								|| (oInstruction.hasChanged()))) {
					// The error names the instruction table and the requested action.
					YFCException yex = new YFCException("YDM00218");
					yex.setAttribute("TableName",
							YFS_Instruction_Detail.getTableCode());
					yex.setAttribute("Action", oInstruction.getAction());

					throw yex;
				}

				// "Delete" is tested first, so a new record flagged for deletion is deleted and
				// never inserted.
				if (YFCObject.equals(oInstruction.getAction(), "Delete")) {
					if (bIsShipmentLevel) {
						YDMShipmentStatusModify.validateModification(oEnv,
								"CHANGE_INSTRUCTION", oShipment,
								getOverrideModificationRulesAttr());
					}
					deleteInstruction(oEnv, oInstruction);
					// Removed through the iterator so the list no longer holds the deleted
					// instruction. Removing it directly from the list would throw
					// ConcurrentModificationException on the next step.
					oIter.remove();
				} else if (oInstruction.isNewRecord()) {
					// The ADD_INSTRUCTION rule is skipped when the shipment is being created in
					// the same call. Container and line instructions are never checked against
					// modification rules here.
					if ((!YFCObject.equals(oShipment.getAction(), "Create"))
							&& (bIsShipmentLevel)) {
						YDMShipmentStatusModify.validateModification(oEnv,
								"ADD_INSTRUCTION", oShipment,
								getOverrideModificationRulesAttr());
					}
					oInstruction.setReference_Key(sReferenceKey);
					createInstruction(oEnv, oInstruction);
				} else if (oInstruction.hasChanged()) {
					if (bIsShipmentLevel) {
						YDMShipmentStatusModify.validateModification(oEnv,
								"CHANGE_INSTRUCTION", oShipment,
								getOverrideModificationRulesAttr());
					}
					updateInstruction(oEnv, oInstruction);
				}
			}
		} finally {
			_cat.endTimer("updateInstructions");
		}
	}

	private void deleteInstruction(YFSContext oEnv,
			YFS_Instruction_Detail oInstruction) {
		oInstruction.delete();
	}

	private void createInstruction(YFSContext oEnv,
			YFS_Instruction_Detail oInstruction) {
		// Validate action
		Map oErrorDetails = new HashMap();
		oErrorDetails.put("InstructionDetailKey",
				oInstruction.getInstruction_Detail_Key());
		validateActionForCreate(oEnv, oInstruction, "Instruction", oErrorDetails);

		oInstruction.insert();
	}

	private void deleteNote(YFSContext oEnv, YFS_Notes oNote) {
		oNote.delete();
	}

	private void updateInstruction(YFSContext oEnv,
			YFS_Instruction_Detail oInstruction) {
		_cat.beginTimer("updateInstruction");
		// Validate action
		Map oErrorDetails = new HashMap();
		oErrorDetails.put("InstructionDetailKey",
				oInstruction.getInstruction_Detail_Key());
		validateActionForUpdate(oEnv, oInstruction, "Instruction", oErrorDetails);

		oInstruction.update();
		_cat.endTimer("updateInstruction");
	}

	private void updateShipmentCharges(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("updateShipmentCharges");

		try {
			List oShipmentChargeList = oShipment.getShipment_ChargeList();
			for (Iterator oIter = oShipmentChargeList.iterator(); oIter.hasNext();) {
				YFS_Load_Shipment_Charge oShipmentCharge = (YFS_Load_Shipment_Charge) oIter
						.next();
				if (YFCObject.equals(oShipmentCharge.getAction(), "Delete")) {
					deleteShipmentCharge(oEnv, oShipmentCharge);
					oIter.remove();
				} else if (oShipmentCharge.isNewRecord()) {
					// Set shipment key
					oShipmentCharge.setShipment_Key(oShipment.getShipment_Key());
					createShipmentCharge(oEnv, oShipmentCharge);
				} else if (oShipmentCharge.hasChanged()) {
					updateShipmentCharge(oEnv, oShipmentCharge);
				}
			}
		} finally {
			_cat.endTimer("updateShipmentCharges");
		}
	}

	private void updateAdditionalDates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("updateAdditionalDates");

		try {
			List oAdditionalDateList = oShipment.getAdditionalDateList();
			for (Iterator oIter = oAdditionalDateList.iterator(); oIter.hasNext();) {
				YFS_Additional_Date oAdditionalDate = (YFS_Additional_Date) oIter
						.next();
				if (YFCObject.equals(oAdditionalDate.getAction(), "Delete")) {
					deleteAdditionalDate(oEnv, oAdditionalDate);
					oIter.remove();
				} else if (oAdditionalDate.isNewRecord()) {
					oAdditionalDate.setReference_Key(oShipment.getShipment_Key());
					// The reference key and type are set before creation because
					// performSanityCheck rejects a date where either is void.
					oAdditionalDate.setReference_Type("10");
					createAdditionalDate(oEnv, oAdditionalDate);
				} else if (oAdditionalDate.hasChanged()) {
					updateAdditionalDate(oEnv, oAdditionalDate);
				}
			}
		} finally {
			_cat.endTimer("updateAdditionalDates");
		}
	}

	private void deleteShipmentCharge(YFSContext oEnv,
			YFS_Load_Shipment_Charge oShipmentCharge) {
		_cat.beginTimer("deleteShipmentCharge");
		try {
			YFS_Shipment oShipment = oShipmentCharge.getShipment();
			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_CHARGE", oShipment,
					getOverrideModificationRulesAttr());
			oShipmentCharge.delete();
			// The shipment totals are reduced by this charge. For example, an actual total of 100
			// minus a charge of 30 gives 70. The estimated total is reduced the same way.
			oShipment
					.setTotal_Actual_Charge(oShipment.getTotal_Actual_Charge()
							- oShipmentCharge.getActual_Charge());
			oShipment.setTotal_Estimated_Charge(oShipment
					.getTotal_Estimated_Charge()
					- oShipmentCharge.getEstimated_Charge());
		} finally {
			_cat.endTimer("deleteShipmentCharge");
		}
	}

	private void createShipmentCharge(YFSContext oEnv,
			YFS_Load_Shipment_Charge oShipmentCharge) {
		_cat.beginTimer("createShipmentCharge");
		try {
			YFS_Shipment oShipment = oShipmentCharge.getShipment();

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("LoadShipmentChargeKey",
					oShipmentCharge.getLoad_Shipment_Charge_Key());
			validateActionForCreate(oEnv, oShipmentCharge, "ShipmentCharges",
					oErrorDetails);

			// If the shipment was created in this call, the overall input XML is
			// already validated for shipment modifiability
			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				YDMShipmentStatusModify.validateModification(oEnv,
						"SHIPMENT_MODIFY_CHARGE", oShipment,
						getOverrideModificationRulesAttr());
			}

			oShipmentCharge.insert();

			// Add shipment cost
			oShipment
					.setTotal_Actual_Charge(oShipment.getTotal_Actual_Charge()
							+ oShipmentCharge.getActual_Charge());
			oShipment.setTotal_Estimated_Charge(oShipment
					.getTotal_Estimated_Charge()
					+ oShipmentCharge.getEstimated_Charge());
		} finally {
			_cat.endTimer("createShipmentCharge");
		}
	}

	private void updateShipmentCharge(YFSContext oEnv,
			YFS_Load_Shipment_Charge oShipmentCharge) {
		_cat.beginTimer("updateShipmentCharge");
		try {
			YFS_Shipment oShipment = oShipmentCharge.getShipment();

			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_CHARGE", oShipment,
					getOverrideModificationRulesAttr());

			// A null old value means that charge field did not change, so the total is left alone.
			// Otherwise the total is total - old + new. For example, 100 - 30 + 45 = 115.
			oShipmentCharge.update();

			// Update shipment costs
			if (oShipmentCharge.getOldValue("ActualCharge") != null) {
				// Subtract old cost
				oShipment
						.setTotal_Actual_Charge(oShipment.getTotal_Actual_Charge()
								- ((Double) oShipmentCharge
										.getOldValue("ActualCharge")).doubleValue()
								+ oShipmentCharge.getActual_Charge());
			}
			// The estimated total follows the same rule as the actual total above.
			if (oShipmentCharge.getOldValue("EstimatedCharge") != null) {
				// Subtract old cost
				oShipment.setTotal_Estimated_Charge(oShipment
						.getTotal_Estimated_Charge()
						- ((Double) oShipmentCharge
								.getOldValue("EstimatedCharge")).doubleValue()
						+ oShipmentCharge.getEstimated_Charge());
			}

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("LoadShipmentChargeKey",
					oShipmentCharge.getLoad_Shipment_Charge_Key());
			validateActionForUpdate(oEnv, oShipmentCharge, "ShipmentCharges",
					oErrorDetails);

		} finally {
			_cat.endTimer("updateShipmentCharge");
		}
	}

	private void deleteAdditionalDate(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		_cat.beginTimer("deleteAdditionalDate");
		try {
			YFS_Shipment oShipment = oAdditionalDate.getShipment();
			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_ADDITIONAL_DATE", oShipment,
					getOverrideModificationRulesAttr());
			// The modification rule is checked before the field check, so a shipment that may not
			// be changed is reported first.
			performSanityCheck(oEnv, oAdditionalDate);
			oAdditionalDate.delete();
		} finally {
			_cat.endTimer("deleteAdditionalDate");
		}
	}

	private void createAdditionalDate(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		_cat.beginTimer("createAdditionalDate");
		try {
			YFS_Shipment oShipment = oAdditionalDate.getShipment();
			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				YDMShipmentStatusModify.validateModification(oEnv,
						"SHIPMENT_MODIFY_ADDITIONAL_DATE", oShipment,
						getOverrideModificationRulesAttr());
			}
			performSanityCheck(oEnv, oAdditionalDate);

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("AdditionalDateKey",
					oAdditionalDate.getAdditional_Date_Key());
			validateActionForCreate(oEnv, oAdditionalDate, "AdditionalDate",
					oErrorDetails);
			oAdditionalDate.insert();
		} finally {
			_cat.endTimer("createAdditionalDate");
		}
	}

	private void updateAdditionalDate(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		_cat.beginTimer("updateAdditionalDate");
		try {
			YFS_Shipment oShipment = oAdditionalDate.getShipment();
			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_ADDITIONAL_DATE", oShipment,
					getOverrideModificationRulesAttr());
			performSanityCheck(oEnv, oAdditionalDate);

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("AdditionalDateKey",
					oAdditionalDate.getAdditional_Date_Key());
			validateActionForUpdate(oEnv, oAdditionalDate, "AdditionalDate",
					oErrorDetails);

			oAdditionalDate.update();
		} finally {
			_cat.endTimer("updateAdditionalDate");
		}
	}

	private void performSanityCheck(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		// An additional date must have a reference type, a reference key and a date type id.
		// Failing any of these raises YCP0046.
		if (YFCObject.isVoid(oAdditionalDate.getReference_Type())
				|| YFCObject.isVoid(oAdditionalDate.getReference_Key())
				|| YFCObject.isVoid(oAdditionalDate.getDate_Type_Id())) {
			throwErrorForAdditionalDate(oEnv, oAdditionalDate, "YCP0046", null);
		}
	}

	/**
	 * Rejects changes to carrier-selection fields once the shipment can no longer take them. A
	 * shipment created in this call skips all of these checks.
	 */
	private void validateScacChange(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateScacChange");
		try {
			if (YFCObject.equals(oShipment.getAction(), "Create")) {
				return;
			}
			// A null old value is taken to mean the field has not changed since the checkpoint.
			// Only non-null old values are compared with the current value.
			Object sOldSCAC = oShipment.getOldValue(getCheckPointId(), "SCAC");
			Object sOldCarrierType = oShipment.getOldValue(getCheckPointId(),
					"CarrierType");
			Object sOldCarrierServiceCode = oShipment.getOldValue(getCheckPointId(),
					"CarrierServiceCode");
			Object sOldShipMode = oShipment.getOldValue(getCheckPointId(),
					"ShipMode");
			Object sOldReqCarrierServiceCode = oShipment.getOldValue(
					getCheckPointId(), "RequestedCarrierServiceCode");

			// The requested carrier service code may change only while the carrier service code is
			// void. Otherwise YDM00236 is raised.
			if ((sOldReqCarrierServiceCode != null)
					&& (!YFCObject.equals(oShipment.getRequested_Carrier_Service_Code(),
							sOldReqCarrierServiceCode))) {
				if (!YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
					// Can only edit the RequestedCarrierServiceCode if
					// getCarrierServiceCode is null.
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("CarrierServiceCode",
							oShipment.getCarrier_Service_Code());
					oErrorDetails.put("RequestedCarrierServiceCode",
							oShipment.getRequested_Carrier_Service_Code());
					oErrorDetails.put("RequestedCarrierServiceCodeOldValue",
							sOldReqCarrierServiceCode);
					throwErrorForShipment(oEnv, oShipment, "YDM00236",
							oErrorDetails);
				}
			}

			// A change to any of SCAC, carrier service code, carrier type or ship mode is checked
			// against the load and manifest state below.
			if (((sOldSCAC != null) && (!YFCObject.equals(oShipment.getScac(),
					(String) sOldSCAC)))
					|| ((sOldCarrierServiceCode != null) && (!YFCObject.equals(
							oShipment.getCarrier_Service_Code(),
							(String) sOldCarrierServiceCode)))
					|| ((sOldCarrierType != null) && (!YFCObject.equals(
							oShipment.getCarrier_Type(), (String) sOldCarrierType)))
					|| ((sOldShipMode != null) && (!YFCObject.equals(
							oShipment.getShip_Mode(), (String) sOldShipMode)))) {
				// Some shipment attributes involved in carrier selection has changed.
				// If the shipment is already loaded, it is an error
				if (oShipment.getLastLegLoadForShipment() != null) {
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("SCAC", oShipment.getScac());
					oErrorDetails.put("SCACOldValue", sOldSCAC);
					oErrorDetails.put("CarrierServiceCode",
							oShipment.getCarrier_Service_Code());
					oErrorDetails.put("CarrierServiceCodeOldValue",
							sOldCarrierServiceCode);
					oErrorDetails.put("CarrierType", oShipment.getCarrier_Type());
					oErrorDetails.put("CarrierTypeOldValue", sOldCarrierType);
					oErrorDetails.put("ShipMode", oShipment.getShip_Mode());
					oErrorDetails.put("ShipModeOldValue", sOldShipMode);
					throwErrorForShipment(oEnv, oShipment, "YDM00208",
							oErrorDetails);
				}
				// A manifested shipment may not change these fields. The error details also carry
				// the manifest key.
				if (!YFCObject.isVoid(oShipment.getManifest_Key())) {
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("SCAC", oShipment.getScac());
					oErrorDetails.put("SCACOldValue", sOldSCAC);
					oErrorDetails.put("CarrierServiceCode",
							oShipment.getCarrier_Service_Code());
					oErrorDetails.put("CarrierServiceCodeOldValue",
							sOldCarrierServiceCode);
					oErrorDetails.put("CarrierType", oShipment.getCarrier_Type());
					oErrorDetails.put("CarrierTypeOldValue", sOldCarrierType);
					oErrorDetails.put("ShipMode", oShipment.getShip_Mode());
					oErrorDetails.put("ShipModeOldValue", sOldShipMode);
					oErrorDetails.put("ManifestKey", oShipment.getManifest_Key());
					throwErrorForShipment(oEnv, oShipment, "YDM00209",
							oErrorDetails);
				}
			}

		} finally {
			_cat.endTimer("validateScacChange");
		}
	}

}

package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Special_ServicesDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Special_Service_Ref;
import com.pelmevel.shared.dbi.YFS_Special_Services;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMInventoryDocumentStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentStruct;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

	private String _sTransactionId = "";
	private boolean _containerDetailChange = false;

	private boolean _bProdPlacFlagChanged = false;
	private boolean _bPackProcFlagChanged = false;

	boolean	recomputeShipmentAttributes = false;

	private void updateShipment(YFSContext oEnv, YFS_Shipment oShipment, String sAPIName) {
		_cat.beginTimer("updateShipment");
		try {

			// first fill in default values for required fields.
			fillDefaultsForShipment(oEnv, oShipment);

			// Setting Is_Inventory_Tag_Required on the shipment
			setIsInventoryTagRequired(oShipment);

			if (getConfirmShipAttr() == true && oShipment.isOutbound()) {
				oShipment.validateProcessShipment("CONFIRM");
			}

			boolean bSynchProforma = false;
			if (!YFCCommon.equals(sAPIName, "confirmShipment")) {
				bSynchProforma = true;
			}

			// Lines are processed on every API except confirmShipment, because bSynchProforma is
			// true for all other API names.
			if (oShipment.isShipmentLineListLoaded() || getConfirmShipAttr() || bSynchProforma == true) {
				_cat.debug("line loaded ");
				updateShipmentLines(oEnv, oShipment);
				// This check comes after updateShipmentLines so the total reflects the changed
				// lines. When it deletes, the rest of the method is skipped, including
				// oShipment.update().
				if (getCancelShipmentOnZeroTotQtyAttr() && YFCDoubleUtils.equals(oShipment.getTotal_Quantity(), 0.00)) {
					_cat.debug(" calling cancel Shipment because zero quantity ");
					//done to avoid unnecessary database access and save time as shipment is going to
					// be deleted
					deleteShipment(oEnv ,oShipment, true);
					return;
				}

				// Container count and volume are recomputed only when the caller did not pass both
				// total weight and total volume.
				if ((hasTotalWeightPassed() == false || hasTotalVolumePassed() == false)
						&& recomputeShipmentAttributes()) {
					computeNumberOfContainersAndVolume(oEnv, oShipment);
				}
				doTaskUpdates(oEnv, oShipment);
			}
			if (oShipment.isContainerListLoaded()) {
				_cat.debug("containerListloaded");
				updateShipmentContainers(oEnv, oShipment);
			}
			//if containers got changed (including added)
			if (oShipment.isShipmentLineListLoaded() || _containerDetailChange) {
				oShipment.setShipment_Containerized_Flag();
				doValidations(oShipment);
				validateDeletedShipmentLines(oEnv, oShipment);
			}

			if (oShipment.isShipmentInstructionListLoaded()) {
				updateShipmentInstructions(oEnv, oShipment);
			}
			if (oShipment.isShipment_ChargeListLoaded()) {
				updateShipmentCharges(oEnv, oShipment);
			}
			if (oShipment.isAdditionalDateListLoaded()) {
				updateAdditionalDates(oEnv, oShipment);
			}
			if (oShipment.isSpecial_Service_RefListLoaded()) {
				validateUpdateSpecialServiceRefs(oEnv, oShipment);
				updateSpecialServiceRefs(oEnv, oShipment);
				checkForReturnLabels(oEnv, oShipment);
			}
			if (oShipment.isOrderInvoiceListLoaded()) {
				updateOrderInvoices(oEnv, oShipment);
			}

			updateLoadDestination(oEnv, oShipment);

			if (oShipment.isNoteListLoaded()) {
				updateShipmentNotes(oEnv, oShipment);
			}

			// carry the override modification rules flag on the shipment
			oShipment.setAttribute("OverrideModificationRules", "N");
			if (YFCObject.equals(getOverrideModificationRulesAttr(), "Y")) {
				oShipment.setAttribute("OverrideModificationRules", "Y");
			}
			// reset all of the computed values
			_cat.debug("reset shipment attributes called");
			resetShipmentAttributes(oEnv, oShipment);

			// doing all this stuff after the call to reset shipment attributes
			if (getConfirmShipAttr()) {

				doSerialUpdates(oEnv, oShipment);

			}
			if (getOrderAvailableOnSystemFlag() && !getIntransitFlag()) {
				callOrderUpdates(oEnv, oShipment);
			}

			if (getConfirmShipAttr()) {
				doWMSConfirmUpdates(oEnv, oShipment);
			}

			// Capture both completion flags before the hold type and real-time node updates below,
			// so the comparisons after registerHoldTypeChanges can detect a change. Once set, the
			// changed flags are never reset here.
			String sProdPlacComplete = oShipment.getIs_Product_Placing_Complete();
			String sPackProcComplete = oShipment.getIs_Pack_Process_Complete();

			oShipment.performHoldTypeUpdates(oEnv, _sTransactionId);

			// A non-create call that is not a confirm, or is in transit, only marks product
			// placing and pack process complete, and only for an outbound shipment at a real-time
			// integrated node. Create and plain confirm change the shipment status instead.
			if (!YFCObject.equals(oShipment.getAction(), "Create") && (!getConfirmShipAttr() || getIntransitFlag())) {
				if (getIntransitFlag() == false && oShipment.isOutbound() && getShipmentPackCompleteFlag() == false
						&& YFCObject.isVoid(getCurrNode()) == false) {
					YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, getCurrNode());
					if (YFCObject.isVoid(oShipNode) == false
							&& YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")) {
						oShipment.setIs_Product_Placing_Complete();
						oShipment.setIs_Pack_Process_Complete();
					}
				}
			} else {
				_cat.debug("calling fillmove and changing the shipment status");
				YDMShipmentMoveStatusStruct oMoveStatus = fillMoveStatusStruct(oShipment);
				new YDMShipmentStatusManager().changeShipmentStatus(oEnv, oMoveStatus, false);
			}
			if (YFCObject.equals(oShipment.getAction(), "Create")) {
				YFCDataBuf oDataBuf = new YFCDataBuf();
				if (YFCObject.isVoid(oShipment.getEnterprise_Code()) == false) {
					oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());
				}
				// The installation rule is looked up per enterprise when the shipment has an
				// enterprise code.
				if ("Y".equalsIgnoreCase(YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf,
						"INSTALLATION", "ALLOW_ADDITION_OF_SHIPMENT_NA_YANTRA_TO_LOAD"))
						&& isAddnOfShipmentsToLoadOverridden() == false) {
					updateLoadShipmentRecord(oEnv, oShipment);
				}
			}
			_cat.debug("Now trying to register hold type changes....");
			oShipment.registerHoldTypeChanges(oEnv);

			if (!YFCObject.equals(sProdPlacComplete, oShipment.getIs_Product_Placing_Complete()))
				_bProdPlacFlagChanged = true;
			if (!YFCObject.equals(sPackProcComplete, oShipment.getIs_Pack_Process_Complete()))
				_bPackProcFlagChanged = true;

			if (getOrderAvailableOnSystemFlag() && recomputeShipmentAttributes()) {
				setShipmentEstPrice(oEnv, oShipment);
			}

			// When planning is required and no pick date is given, the pick date defaults to the
			// expected shipment date.
			if (requireShipmentPlanning(oEnv, oShipment) && YFCObject.isVoid(oShipment.getExpected_Pick_Date())) {
				oShipment.setExpected_Pick_Date(oShipment.getExpected_Shipment_Date());
			}
			_cat.debug("setting shipment flags");
			setShipmentFlags(oEnv, oShipment);
			if (getDontRaiseEvents()) {
				oShipment.setAttribute("HoldTypeEventRaiseRequired", "N");
			} else {
				oShipment.setAttribute("HoldTypeEventRaiseRequired", "Y");

			}
			
			// This runs before update() so that the profile id set there is persisted with the
			// shipment.
			assignShipmentgroup(oEnv, oShipment);
			oShipment.update();
		} finally {
			_cat.endTimer("updateShipment");
		}

	}

	// builds a profile id from the shipment lines of an outbound shipment at a
	// real time integrated node and invokes the shipment group extension point
	private void assignShipmentgroup(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("assignShipmentgroup");
		try {
			if (YFCObject.equals(oShipment.getAction(), "Delete")
					|| YFCObject.equals(oShipment.getAction(), "Cancel")) {
				return;
			}

			// only if the shipment status is less than 1200
			if (oShipment.getStatus().compareTo("1200") >= 0) {
				return;
			}

			if (YFCObject.isVoid(oShipment.getShipnode_Key())) {
				return;
			}

			YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, oShipment.getShipnode_Key());

			if (!YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")) {
				return;
			}

			//only outbound
			if (!oShipment.isOutbound()) {
				return;
			}

			// A profile id is built only when the flag is empty or "Y". Any other value keeps the
			// profile id already on the shipment untouched.
			if (YFCObject.isVoid(oShipment.getProfile_ID_Provided_By_Sterling())
					|| YFCObject.equals(oShipment.getProfile_ID_Provided_By_Sterling(), "Y")) {

				List shipmentLineList = oShipment.getShipmentLineList();

				//list for all the shipment line ids 
				List ProfileIdSortedList = new ArrayList<String>();

				String profileId = "";

				// Only shipments with 1 to 4 lines get a generated profile id. An empty list or 5
				// or more lines clears the id to "" and the flag to " ".
				if (shipmentLineList.size() < 5 && shipmentLineList.size() > 0) {
					Iterator iter = shipmentLineList.iterator();
					while (iter.hasNext()) {
						YFS_Shipment_Line outShipmentLine = (YFS_Shipment_Line) iter.next();

						// The quantity is truncated to a long, so 2.0 and 2.7 of item "ABC" both
						// give "2-ABC".
						String shipmentLineId = (long) outShipmentLine.getQuantity() + "-"
								+ outShipmentLine.getItem_Id();

						ProfileIdSortedList.add(shipmentLineId);
					}

					//sorting the id list 
					Collections.sort(ProfileIdSortedList);

					// iterating through the sorted list 
					Iterator iter1 = ProfileIdSortedList.iterator();
					while (iter1.hasNext()) {
						String profileIdTemp = (String) iter1.next();
						profileId = profileId + profileIdTemp;
						if (iter1.hasNext())
							profileId = profileId + "|";
					}

					// An id longer than 200 characters is dropped instead of being cut short, and
					// the flag is blanked as in the other case.
					if (profileId.length() <= 200) {
						oShipment.setProfile_Id(profileId);
						oShipment.setProfile_ID_Provided_By_Sterling("Y");
					} else {
						oShipment.setProfile_Id("");
						oShipment.setProfile_ID_Provided_By_Sterling(" ");
					}

				} else {
					oShipment.setProfile_Id(profileId);
					oShipment.setProfile_ID_Provided_By_Sterling(" ");

				}

			}

			// The extension runs whenever the early returns pass, including when the profile id
			// was supplied by the caller.
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();

			YDMShipmentStruct struct = new YDMShipmentStruct();
			struct.setShipment(oShipment);

			epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.assignShipmentGroupBeforeUpdateShipment", struct);

		} finally {

			_cat.endTimer("assignShipmentgroup");
		}

	}

	private void validateUpdateSpecialServiceRefs(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("validateUpdateSpecialServiceRefs");
		try {
			// Once the shipment is on a manifest, any new, changed or deleted special service
			// reference is rejected with the manifest key and number.
			if (YFCObject.isVoid(oShipment.getManifest_Key()) == false) {
				Map oErrorMap = new HashMap();
				oErrorMap.put("ManifestKey", oShipment.getManifest_Key());
				oErrorMap.put("ManifestNo", oShipment.getManifest_No());

				List oSpecialServiceRefList = oShipment.getSpecial_Service_RefList();
				Iterator iter = oSpecialServiceRefList.iterator();
				while (iter.hasNext()) {
					YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) iter.next();

					if (oSpecialServiceRef.isNewRecord()
							|| oSpecialServiceRef.hasChanged()
							|| YFCObject.equals(oSpecialServiceRef.getAttribute("Action"), "Delete")) {
						throwErrorForShipment(oEnv, oShipment, "YDM00278", oErrorMap);
					}
				}
			}

		} finally {
			_cat.endTimer("validateUpdateSpecialServiceRefs");
		}
	}

	private void updateSpecialServiceRefs(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("updateSpecialServiceRefs");
		try {
			Iterator oIter = oShipment.getSpecial_Service_RefList().iterator();
			while (oIter.hasNext()) {
				YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) oIter.next();
				if (YFCObject.equals(oSpecialServiceRef.getAttribute("Action"), "Delete")) {
					deleteSpecialServiceRef(oEnv, oSpecialServiceRef);
				} else {
					if (oSpecialServiceRef.isNewRecord()) {
						createSpecialServiceRef(oEnv, oSpecialServiceRef, oShipment.getOrder_Header_Key());
					} else if (oSpecialServiceRef.hasChanged()) {
						// Existing references cannot be modified; they can only be added or
						// deleted.
						throwErrorForShipment(oEnv, oShipment, "YDM00227", null);
					}
				}
			}
		} finally {
			_cat.endTimer("updateSpecialServiceRefs");
		}
	}

	private void deleteSpecialServiceRef(YFSContext oEnv, YFS_Special_Service_Ref oSpecialServiceRef) {
		_cat.beginTimer("deleteSpecialServiceRef");
		// validate shipment status.
		YDMShipmentStatusModify.validateModification(oEnv, "REMOVE_SPECIAL_SERVICE", oSpecialServiceRef.getShipment(),
				getOverrideModificationRulesAttr());

		oSpecialServiceRef.delete();
		_cat.endTimer("deleteSpecialServiceRef");
	}

	private void createSpecialServiceRef(YFSContext oEnv, YFS_Special_Service_Ref oSpecialServiceRef,
			String sOrderHeaderKey) {
		_cat.beginTimer("createSpecialServiceRef");
		// fill in required fields.

		validateSpecialServiceRefAndSetDefaults(oEnv, oSpecialServiceRef, sOrderHeaderKey);

		oSpecialServiceRef.insert();
		_cat.endTimer("createSpecialServiceRef");
	}

	private void validateSpecialServiceRefAndSetDefaults(YFSContext oEnv, YFS_Special_Service_Ref oSpecialServiceRef,
			String sOrderHeaderKey) {
		_cat.beginTimer("validateSpecialServiceRefAndSetDefaults");
		try {

			YFS_Shipment oShipment = oSpecialServiceRef.getShipment();

			YFCDocument oTempDoc = YFCDocument.createDocument("SpecialService");
			YFCElement oTempDocElem = oTempDoc.getDocumentElement();
			oTempDocElem.setAttribute("SpecialServicesCode", oSpecialServiceRef.getSpecial_Services_Code());

			YFS_Special_Services oSpecialService = YFS_Special_ServicesDBHome.getInstance().selectWithKey(oEnv,
					oTempDocElem);

			// The special service code must exist before a reference to it is inserted.
			if (oSpecialService == null) {
				YFCException yex = new YFCException("OMP11027");
				yex.setAttribute("SpecialServicesCode", oSpecialServiceRef.getSpecial_Services_Code());
				throw yex;
			}

			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				// in case of create, we do not need to do shipment status validation
				YDMShipmentStatusModify.validateModification(oEnv, "ADD_SPECIAL_SERVICE", oShipment,
						getOverrideModificationRulesAttr());
			}

			// The reference is tied to the shipment key, not to the order header key that was
			// passed in.
			oSpecialServiceRef.setSpecial_Service_Key(oSpecialService.getSpecial_Services_Key());
			oSpecialServiceRef.setReference_Key(oShipment.getShipment_Key());

		} finally {
			_cat.endTimer("validateSpecialServiceRefAndSetDefaults");
		}
	}

	private void setShipmentEstPrice(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("setShipmentEstPrice");
		try {
			List oShipmentLineList = oShipment.getShipmentLineList();
			Iterator oIter;
			oIter = oShipmentLineList.iterator();
			int count = 0;
			double dShipEstPrice = 0.00;
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				dShipEstPrice = dShipEstPrice + getShipmentLinePrice(oEnv, oShipmentLine);
			}
			oShipment.setEstimated_Price(dShipEstPrice);
		} finally {
			_cat.endTimer("setShipmentEstPrice");
		}
	}

	/**
	 * Component lines and lines whose order is not on the system add 0. For example, 3 units at
	 * 4.50 plus 2 units at 10.00 give an estimated price of 33.50.
	 */
	private double getShipmentLinePrice(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
		if (oShipmentLine.isOrderAvailableOnSystem() && oShipmentLine.isComponentLine() == false) {
			YFS_Order_Line oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oShipmentLine.getOrder_Line_Key(), null);
			return oShipmentLine.getShipmentLineActualQuantity() * oOrderLine.getUnit_Price();
		} else {
			return 0.00;
		}
	}

	private void doSerialUpdates(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("doSerialUpdates");
		try {
			// Serials are not confirmed here for a real-time integrated node, and never while in
			// transit.
			if (YFCObject.isVoid(getCurrNode()) == false) {
				YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, getCurrNode());
				if (YFCObject.isVoid(oShipNode) == false
						&& YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")) {
					return;
				}
			}
			if (getIntransitFlag() == false) {
				confirmSerials(oEnv, oShipment);
			}
		} finally {
			_cat.endTimer("doSerialUpdates");
		}

	}

	private void doWMSConfirmUpdates(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("doWMSConfirmUpdates");
		try {
			// Container and line confirmation apply only when the current node is a real-time
			// integrated node.
			if (YFCObject.isVoid(getCurrNode())) {
				return;
			}
			YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, getCurrNode());
			if (oShipNode == null) {
				return;
			}
			if (YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y") == false) {
				return;
			}

			// first confirm all the containers
			if (isUnconfirmShipment() == false && oShipment.getLoadShipmentList() != null
					&& oShipment.getLoadShipmentList().size() > 0) {
				if (getLoadBeingConfirmed() == false) {
					throwErrorForShipment(oEnv, oShipment, "YDM00198", null);
				}
			}
			// Containers are confirmed before lines. Lines are skipped while in transit.
			confirmContainers(oEnv, oShipment);
			if (getIntransitFlag() == false) {

				confirmLines(oEnv, oShipment);
			}
		} finally {
			_cat.endTimer("doWMSConfirmUpdates");
		}

	}

	private void confirmLines(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("confirmLines");
		try {
			// A TreeMap is used so the inventory adjustments are applied in key order.
			SortedMap oInvDocMap = new TreeMap();
			YFCDocument oInvDoc = YFCDocument.createDocument();
			Iterator oIter = oShipment.getShipmentLineListForInventoryUpdate().iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				// Parent lines carry no inventory of their own, so only their child lines are
				// adjusted.
				if (oShipmentLine.isParentLine()) {
					continue;
				}

				Map oContainerizedInvDocMap = YDMInventoryUtil.getInvListForContainerizedQty(oEnv, oInvDoc,
						oShipmentLine, oShipment, getCurrNode(), isUnconfirmShipment());
				addLineMapToMasterMap(oEnv, oContainerizedInvDocMap, oInvDocMap);

				// The uncontainerized part is added only when some quantity is outside containers.
				// For example, actual 10 with 6 containerized leaves 4.
				if (YFCDoubleUtils.greaterThan(oShipmentLine.getShipmentLineActualQuantity(),
						oShipmentLine.getContainerizedQty())) {
					Map oUnContainerizedInvDocMap = YDMInventoryUtil.getInvListForUnContainerizedQty(oEnv, oInvDoc,
							oShipmentLine, oShipment, getCurrNode(), isUnconfirmShipment());
					addLineMapToMasterMap(oEnv, oUnContainerizedInvDocMap, oInvDocMap);
				}
			}

			doInventoryUpdates(oEnv, oInvDoc, oInvDocMap, oShipment);
		} finally {
			_cat.endTimer("confirmLines");
		}

	}

	private void doInventoryUpdates(YFSContext oEnv, YFCDocument oInvDoc, SortedMap oInvDocMap,
			YFS_Shipment oShipment) {
		_cat.beginTimer("doInventoryUpdates");
		try {
			Iterator oIter = oInvDocMap.values().iterator();
			while (oIter.hasNext()) {
				List oInvDocList = (List) oIter.next();
				Iterator oIter1 = oInvDocList.iterator();
				while (oIter1.hasNext()) {
					YFCElement oAdjLocInvDocElem = (YFCElement) oIter1.next();

					// The shared document holds one adjustment at a time. The element is appended,
					// passed to the extension and removed again, so every call sees only its own
					// entry.
					oInvDoc.appendChild(oAdjLocInvDocElem);

					YFCElement sourceElem = oInvDoc.getDocumentElement().getChildElement("Source");

					removeNonUniqueAttributes(sourceElem);

					oInvDoc = sourceElem.getOwnerDocument();

					if (YFCLogUtil.isVerboseEnabled()) {
						_cat.verbose("Calling adjustLocationInventory : " + oInvDoc.getString());
					}

					YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();

					YDMInventoryDocumentStruct struct = new YDMInventoryDocumentStruct();

					struct.setInvDocument(oInvDoc);
					struct.setShipment(oShipment);

					epr.invokeExtensions(oEnv,
							"com.pelmevel.ydm.ep.doInventoryUpdatesOnConfirmShipmentLines", struct);

					oInvDoc.removeChild(oAdjLocInvDocElem);
				}
			}
		} finally {
			_cat.endTimer("doInventoryUpdates");
		}

	}

}

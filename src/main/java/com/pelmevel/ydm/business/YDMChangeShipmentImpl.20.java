package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_ManifestDBHome;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Load_Stop;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Status_Audit;
import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.dbi.YFS_Work_Order_Appt;
import com.pelmevel.shared.vas.VASFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMIsContainerContentRequiredStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentIsSCMReqdStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ydm.business.pack.YDMContainerCommon;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class
			.getName());

	/**
	 * The four collections and the flag below are state built up per call.
	 * isInventoryItemLockRequired reads them to decide whether locking is needed.
	 */
	private Map _oModifiedShipmentLineMap = new HashMap();

	private List _oZeroQtyLineList = new ArrayList();

	private List _deletedShipmentLineList = new ArrayList();

	private static YFCDate _oHighShipDate = new YFCDate("25000101000000");

	private HashMap _oOrderStatusMap = new HashMap();
	
	private boolean bIsAnyLineQtyReduced = false;

	private boolean bIsManifestAtContainerLevel = false;

	private void resetShipmentAttributes(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("resetShipmentAttributes");
		try {
			// The next alert timestamp is reset to a fixed early date on every call.
			oShipment.setNext_Alert_Ts(new YFCDate("19000101000000"));
			if (getConfirmShipAttr()) {
				validateShipmentLinesForShipConfirm(oEnv, oShipment);
				// Line checks run before shipment checks. The confirm-updates flag is set only if
				// both pass without throwing.
				validateShipmentForConfirm(oEnv, oShipment);
				oShipment.setShipment_Confirm_Updates_Done("Y");
				// An actual shipment date equal to the high date is treated as unset and replaced
				// with the database date. The ship date then always copies the actual date.
				if (YFCDateUtils.EQ(oShipment.getActual_Shipment_Date(), _oHighShipDate, false)) {
					oShipment.setActual_Shipment_Date(oEnv.getDBDate());
				}
				oShipment.setShip_Date(oShipment.getActual_Shipment_Date());
			}
			if (getShipmentPackCompleteFlag()) {
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				YDMIsContainerContentRequiredStruct oStruct = new YDMIsContainerContentRequiredStruct();
				oStruct.setEntity(oShipment);
				epr.invokeExtensions(oEnv,
						"com.pelmevel.ydm.ep.beforeChangeShipmentIsContainerContentRequired", oStruct);
				// An extension may require container contents; if it does, the shipment cannot be
				// marked pack complete.
				if (oStruct.isContainerContentsRequired())
					throwErrorForShipment(oEnv, oShipment, "YDM00216", null);
				oShipment.setIs_Pack_Process_Complete(getOverrideModificationRulesAttr(), true);
			}
			// Only a Create action reaches the pipeline determination; confirm-ship on an existing
			// shipment does not.
			if ((YFCObject.equals(oShipment.getAction(), "Create") || getConfirmShipAttr())
					&& YFCObject.equals(oShipment.getAction(), "Create")) {
				YDMWorkflowBridge.determinePipelineForShipment(oEnv, oShipment);
			}
			new YDMShipmentAttributeChangePropogator().propogateShipmentAttributeChanges(oEnv,
					oShipment);
		} finally {
			_cat.endTimer("resetShipmentAttributes");
		}
	}

	private void validateShipmentForConfirm(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateShipmentForConfirm");
		try {
			if (oShipment.isAppointmentRequired()) {
				for (Iterator oIter = oShipment.getLoadShipmentList().iterator(); oIter.hasNext();) {
					YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oIter.next();
					// Only load legs picked up at the current node are checked.
					if (!YFCObject
							.equals(oLoadShipment.getPickup_Stop().getStop_Node(), getCurrNode()))
						continue;
					// If either the drop-off node or the receiving node is void, the drop-off stop
					// is matched by address key instead of by node.
					if (YFCObject.isVoid(oLoadShipment.getDropoff_Stop()
							.getStop_Node()) || YFCObject.isVoid(oShipment.getReceiving_Node())) {
						if (YFCObject.equals(oLoadShipment.getDropoff_Stop().getStop_Address_Key(),
								oShipment.getTo_Address_Key())) {
							YFS_Load_Stop oDropStop = oLoadShipment.getDropoff_Stop();
							if (YFCObject.isVoid(oDropStop.getCarrier_Appointment_No())) {
								Map oErrorDetails = new HashMap();
								oErrorDetails.put("LoadStop", oDropStop.getStop_Address_Key());
								// This value is always void here; it is reported so the error
								// shows which field is missing.
								oErrorDetails.put("CarrierAppointmentNo",
										oDropStop.getCarrier_Appointment_No());
								throwErrorForShipment(oEnv, oShipment, "YDM00202", oErrorDetails);
							}
						}
					} else if (YFCObject.equals(oLoadShipment.getDropoff_Stop().getStop_Node(),
							oShipment.getReceiving_Node())) {
						YFS_Load_Stop oDropStop = oLoadShipment.getDropoff_Stop();
						if (YFCObject.isVoid(oDropStop.getCarrier_Appointment_No())) {
							Map oErrorDetails = new HashMap();
							oErrorDetails.put("LoadStop", oDropStop.getStop_Node());
							oErrorDetails.put("CarrierAppointmentNo",
									oDropStop.getCarrier_Appointment_No());
							throwErrorForShipment(oEnv, oShipment, "YDM00202", oErrorDetails);
						}
					}
				}

			}
			// For a DCM-integrated WMS node shipping by SHP, ship confirm needs both SCAC and
			// carrier service. An LTL carrier also needs a PRO number.
			if (!YFCObject.isVoid(oShipment.getShipnode_Key())
					&& YDMContainerCommon.getInstance().isWMSNodeIntgrWithDCM(oEnv,
							oShipment.getShipnode_Key())
					&& YFCObject.equals(oShipment.getDelivery_Method(), "SHP")) {
				if (YFCObject.isVoid(oShipment.getScac())
						|| YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
					Map<String, String> oErrorDetails = new HashMap<>();
					oErrorDetails.put("ConfirmShip", "Y");
					oErrorDetails.put("SCAC", oShipment.getScac());
					oErrorDetails.put("CarrierServiceCode", oShipment.getCarrier_Service_Code());
					throwErrorForShipment(oEnv, oShipment, "YDM00231", oErrorDetails);
				}
				if (YFCObject.equals(oShipment.getCarrier_Type(), "LTL")
						&& YFCObject.isVoid(oShipment.getPro_No())) {
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("Attribute", "ProNo");
					throwErrorForShipment(oEnv, oShipment, "YDM00163", oErrorDetails);
				}
			}
			// The manifest check is skipped while a manifest is being closed, or when the shipment
			// belongs to a break-bulk load.
			if (!isManifestBeingClosed() && !isShipConfirmAllowed(oEnv, oShipment)
					&& YFCObject.isVoid(oShipment.getBreakBulkLoadKey())) {
				throwErrorForShipment(oEnv, oShipment, "YDM00108", null);
			}
		} finally {
			_cat.endTimer("validateShipmentForConfirm");
		}
	}

	private boolean isShipConfirmAllowed(YFSContext oEnv, YFS_Shipment oShipment) {

		// The container-level path is reached only when the shipment itself has a manifest key.
		if (YFCObject.isVoid(oShipment.getManifest_Key())) {
			_cat.debug("No Manifest. Ship confirm allowed for shipment "
					+ oShipment.getShipment_No());
			return true;
		}

		YFS_Manifest oManifest = null;
		if (!bIsManifestAtContainerLevel) {
			oManifest = (YFS_Manifest) YFS_ManifestDBHome.getInstance().selectWithPK(oEnv,
					oShipment.getManifest_Key());

			// Only a manifest that exists and is not closed blocks confirm. A key whose manifest
			// is not found is allowed.
			if (!YFCObject.isVoid(oManifest)
					&& !YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {
				_cat.debug("Manifest  " + oManifest.getManifest_No()
						+ " is NOT closed for shipment " + oShipment.getShipment_No()
						+ " hence ship confirm NOT allowed ");
				return false;
			}

		} else {
			// Every container must be manifested. A manifested container with no manifest key
			// passes, and an empty container list allows confirm.
			for (Iterator oIter = oShipment.getContainerList().iterator(); oIter.hasNext();) {
				YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter.next();
				if (!YFCObject.equals(oContainer.getIs_Manifested(), "Y")) {
					_cat.debug("Container  " + oContainer.getContainer_No()
							+ " is NOT manifested hence ship confirm NOT allowed ");
					return false;
				} else if (!YFCObject.isVoid(oContainer.getManifest_Key())) {
					oManifest = (YFS_Manifest) YFS_ManifestDBHome.getInstance().selectWithPK(oEnv,
							oContainer.getManifest_Key());
					if (!YFCObject.isVoid(oManifest)
							&& !YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {
						_cat.debug("Manifest  " + oManifest.getManifest_No()
								+ " is NOT closed for container " + oContainer.getContainer_No()
								+ "hence ship confirm NOT allowed ");
						return false;
					}
				}
			}
		}
		_cat.debug("Manifest Closed. Ship confirm allowed for shipment "
				+ oShipment.getShipment_No());
		return true;

	}

	private YDMShipmentMoveStatusStruct fillMoveStatusStruct(YFS_Shipment oShipment) {
		YDMShipmentMoveStatusStruct oMoveStatus = new YDMShipmentMoveStatusStruct();
		// This move-status pass neither writes the shipment row nor raises events.
		oMoveStatus.bDontExecuteShipmentDBUpdate = true;
		oMoveStatus.bDontRaiseEvents = true;
		oMoveStatus.oShipment = oShipment;
		if (YFCObject.equals(oShipment.getAction(), "Create")
				|| YFCObject.equals(oShipment.getAction(), "Cancel")) {
			oMoveStatus.bDontValidatePickupStatus = true;
		}
		// Cancel is checked before confirm-ship, so a cancelled shipment always drops to 9000,
		// even during ship confirm.
		if (YFCObject.equals(oShipment.getAction(), "Cancel")) {
			oMoveStatus.sBaseDropStatus = "9000";
		} else if (getConfirmShipAttr()) {
			oMoveStatus.sBaseDropStatus = "1400";
		} else if (isUnconfirmShipment()) {
			oMoveStatus.sBaseDropStatus = getBaseDropStatusFromAudit(oShipment);
		}else if(getCancelShipmentOnZeroTotQtyAttr() && YFCDoubleUtils.equals(oShipment.getTotal_Quantity(),0.0)){
			oMoveStatus.bDontValidatePickupStatus = true;
			oMoveStatus.sBaseDropStatus = "9000";
		}else {
			oMoveStatus.sBaseDropStatus = "1100";
		}
		oMoveStatus.sTransactionId = getTransactionId();
		oMoveStatus.eShipmentStatusAuditElem = getStatusAuditElem();
		return oMoveStatus;
	}

	private String getBaseDropStatusFromAudit(YFS_Shipment oShipment) {
		List colStatusAuditList = oShipment.getShipmentStatusAuditList();
		YFS_Shipment_Status_Audit oLastStatusAudit = null;
		for (Iterator i = colStatusAuditList.iterator(); i.hasNext();) {
			YFS_Shipment_Status_Audit oStatusAudit = (YFS_Shipment_Status_Audit) i.next();
			if (useNewAudit(oLastStatusAudit, oStatusAudit)) {
				oLastStatusAudit = oStatusAudit;
			}
		}

		if (oLastStatusAudit != null) {
			_cat.debug("Last status before shipped was " + oLastStatusAudit.getOld_Status());
			if (!YFCCommon.isVoid(oLastStatusAudit.getOld_Status())) {
				// The status is truncated to its first four characters, so "1300.10" gives "1300".
				// The old status must be at least four characters long.
				return oLastStatusAudit.getOld_Status().substring(0, 4);
			}
		}

		// This is used when no qualifying audit exists or its old status is void.
		return "1100";
	}

	private boolean useNewAudit(YFS_Shipment_Status_Audit oLastStatusAudit,
			YFS_Shipment_Status_Audit oStatusAudit) {
		// Only audits that moved into 1400 are considered. On equal status dates the earlier entry
		// in the list is kept, because the date must be strictly later.
		if (oStatusAudit.getNew_Status().startsWith("1400")
				&& (oLastStatusAudit == null || oStatusAudit.getNew_Status_Date().after(
						oLastStatusAudit.getNew_Status_Date()))) {

			String newStatus = oStatusAudit.getNew_Status().substring(0, 4);
			String oldStatus;
			if (!YFCCommon.isVoid(oStatusAudit.getOld_Status())) {
				oldStatus = oStatusAudit.getOld_Status().substring(0, 4);
			} else {
				oldStatus = "1100";
			}

			int newStatusValue = Integer.parseInt(newStatus);
			int oldStatusValue = Integer.parseInt(oldStatus);

			// The older status has to be below 1400.
			return ((newStatusValue >= oldStatusValue)
					&& (oldStatusValue < Integer.parseInt("1400")));

		}
		return false;
	}

	private void validateShipmentLinesForShipConfirm(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateShipmentLinesForShipConfirm");
		try {
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			YDMShipmentIsSCMReqdStruct oStruct = new YDMShipmentIsSCMReqdStruct();
			oStruct.setShipment(oShipment);
			epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.beforeChangeShipmentValidateLines",
					oStruct);
			// An SCM label error is raised only for a shipment with a ship node and no containers,
			// and only when the extension reports SCM as required.
			if (!YFCObject.isVoid(oShipment.getShipnode_Key())
					&& oShipment.getContainerList().size() == 0 && oStruct.isSCMReqd()) {
				Map oErrorDetails = new HashMap();
				oErrorDetails.put("SCMLabelReqd", "Y");
				oErrorDetails.put("ConfirmShip", "Y");
				throwErrorForShipment(oEnv, oShipment, "YDM00229", oErrorDetails);
			}

			List oShipmentLineList = oShipment.getShipmentLineList();

			for (Iterator oIter = oShipmentLineList.iterator(); oIter.hasNext();) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				YDMItemUtils.validateShipmentLineForMandatoryItemAttributesForShipping(oEnv,
						oShipmentLine);
			}

			// When carrier integration is required, any containerized flag other than "03" fails
			// confirm.
			if (getCarrierIntegrationRequiredFlag()
					&& !YFCObject.equals(oShipment.getShipment_Containerized_Flag(), "03")) {
				throwErrorForShipment(oEnv, oShipment, "YDM00083", null);
			}
		} finally {
			_cat.endTimer("validateShipmentLinesForShipConfirm");
		}

	}

	public YFS_Order_Header getOrderHeaderFromCache(YFSContext oEnv, String sOrderHeaderKey) {
		return YDMCacheUtil.getOrderHeader(oEnv, sOrderHeaderKey);
	}

	public YFS_Order_Line getOrderLineFromCache(YFSContext oEnv, String sOrderLineKey) {
		return YDMCacheUtil.getOrderLine(oEnv, sOrderLineKey, null);
	}

	public YFS_Order_Release getOrderReleaseFromCache(YFSContext oEnv, String sOrderReleaseKey) {
		return YDMCacheUtil.getOrderRelease(oEnv, sOrderReleaseKey, null);
	}

	private void callOrderUpdates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("callOrderUpdates");
		try {
			if (getDontDoOrderUpdates()) {
				return;
			}
			Set<String> orderHeaderSet = new HashSet<>();
			for (YFS_Shipment_Line oShipmentLine : oShipment.getShipmentLineList()) {
				if (!YFCUtils.isVoid(oShipmentLine.getOrder_Header_Key())) {
					orderHeaderSet.add(oShipmentLine.getOrder_Header_Key());
				}
			}
			// Items are locked only when the lines span more than one order and the seller
			// organization publishes inventory.
			if (orderHeaderSet.size() > 1) {
				YFS_Organization oSellerOrg = YCPFactory.getInstance().getOrganization(oEnv,
						oShipment.getSeller_Organization_Code());
				if (YFCUtils.equals(oSellerOrg.getInventory_Published(), "Y")) {
					lockInventoryItemsInSortedFashion(oEnv, oShipment.getShipmentLineList());
				}
			}
			if (getUpdateOrderFulfillmentAttr()) {
				// Both calls are made, false first and then true, and this order is kept.
				callIncludeInOrRemoveFromShipmentAPI(oEnv, oShipment, false);
				callIncludeInOrRemoveFromShipmentAPI(oEnv, oShipment, true);
			}
			if (getConfirmShipAttr()) {
				callOrderShipAPI(oEnv, oShipment);
			}
			if (isUnconfirmShipment()) {
				callOrderUnconfirmShipment(oEnv, oShipment);
			}
			syncActualDatesWithOrder(oEnv, oShipment);
			// A Create action stops after the actual dates are synced. The work-order and
			// expected-date syncing below applies only to changes.
			if (YFCObject.equals(oShipment.getAction(), "Create")) {
				return;
			}
			/*
			 * Take the promised start date of the matching work order
			 * appointment and set it as the expected shipment and delivery
			 * dates.
			 */
			if ((hasAttributeChanged(oShipment, "WorkOrderApptKey")
					|| hasAttributeChanged(oShipment, "WorkOrderKey"))
					&& !YFCCommon.isVoid(oShipment.getWork_Order_Key())
					&& !YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key())) {
				YFS_Work_Order oWorkOrder = VASFactory.getInstance().getCache(oEnv)
						.getWorkOrder(oEnv, oShipment.getWork_Order_Key(), true);
				List colAppts = oWorkOrder.getWorkOrderAppointmentList();
				if (colAppts != null && colAppts.size() > 0) {
					for (Iterator itrAppt = colAppts.iterator(); itrAppt.hasNext();) {
						YFS_Work_Order_Appt oAppt = (YFS_Work_Order_Appt) itrAppt.next();
						// Both expected dates take the appointment's promised start date. If more
						// than one appointment matches, the last one wins.
						if (YFCCommon.equals(oAppt.getWork_Order_Appt_Key(),
								oShipment.getWork_Order_Appt_Key())) {
							oShipment.setExpected_Shipment_Date(oAppt.getPromised_Appt_Start_Date());
							oShipment.setExpected_Delivery_Date(
									oAppt.getPromised_Appt_Start_Date());
						}
					}
				}
			}

			// Expected dates and receiving node are pushed to the order only when the shipment has
			// no work order. With a work order, the dates come from the appointment above.
			if ((hasAttributeChanged(oShipment, "ExpectedShipmentDate")
					|| hasAttributeChanged(oShipment, "ExpectedDeliveryDate")
					|| hasAttributeChanged(oShipment, "ReceivingNode"))
					&& YFCCommon.isVoid(oShipment.getWork_Order_Key())) {
				syncShipmentAttrWithOrder(oEnv, oShipment);
			}
		} finally {
			_cat.endTimer("callOrderUpdates");
		}
	}

	/**
	 * Tells whether inventory items need to be locked. Never for a shipment
	 * that holds a single order; otherwise only when the shipment or its lines
	 * have relevant changes.
	 */
	private boolean isInventoryItemLockRequired(YFS_Shipment oShipment) {

		// the order header key can be on the shipment or on its lines;
		// check whether more than one order is involved
		String sOrderHeaderKeyInitial = oShipment.getOrder_Header_Key();
		boolean bSingleOrder = true;
		for (YFS_Shipment_Line oLine : oShipment.getShipmentLineList()) {
			// A void order key on the shipment is replaced by the first line's key. Once a key is
			// set, a line with a void key counts as a different order, so the shipment is treated
			// as multi-order.
			if (YFCCommon.isVoid(sOrderHeaderKeyInitial)) {
				sOrderHeaderKeyInitial = oLine.getOrder_Header_Key();
			} else if (!YFCCommon.equals(sOrderHeaderKeyInitial, oLine.getOrder_Header_Key())) {
				bSingleOrder = false;
				break;
			}
		}
		if (bSingleOrder) {
			_cat.debug(
					"Inventory Item Locking from shipment not required as shipment only contains a single order.");
			return false;
		}

		boolean bLock = false;
		// The two dates go through the date-aware change check; the other attributes use the plain
		// check.
		bLock = getConfirmShipAttr() || isUnconfirmShipment()
				|| hasDateAttributeChanged(oShipment, "ExpectedShipmentDate")
				|| hasDateAttributeChanged(oShipment, "ExpectedDeliveryDate")
				|| hasAttributeChanged(oShipment, "ReceivingNode")
				|| hasAttributeChanged(oShipment, "WorkOrderApptKey")
				|| hasAttributeChanged(oShipment, "WorkOrderKey")
				|| (YFCObject.equals(oShipment.getAction(), "Create"))
				|| hasAttributeChanged(oShipment, "TotalQuantity");
		// Each later check runs only while bLock is still false, so once an attribute change has
		// been found the collections are not looked at.
		bLock = bLock ? bLock : ((!YFCCommon.isVoid(_oModifiedShipmentLineMap))
				&& (!_oModifiedShipmentLineMap.isEmpty()));
		bLock = bLock ? bLock
				: ((!YFCCommon.isVoid(_oZeroQtyLineList)) && (_oZeroQtyLineList.size() > 0));
		bLock = bLock ? bLock : ((!YFCCommon.isVoid(_deletedShipmentLineList))
				&& (_deletedShipmentLineList.size() > 0));
		bLock = bLock ? bLock : ((!YFCCommon.isVoid(_oOrderStatusMap))
				&& (!_oOrderStatusMap.isEmpty()));
		bLock = bLock ? bLock : bIsAnyLineQtyReduced;
		_cat.debug("value of bLock after considering attribute changes " + bLock);
		return bLock;
	}

}

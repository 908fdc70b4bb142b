package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Container_Inner_Pack;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.ycp.common.YCPAuditHeaderHandler;
import com.pelmevel.ydm.business.pack.YDMContainerCommon;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts,
		YCPConstants {
	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YDMChangeShipmentImpl.class.getName());

	// Shipment lines whose actual quantity was reduced to zero
	private List _oZeroQtyLineList = new ArrayList();

	// Shipment lines that were deleted
	private List _deletedShipmentLineList = new ArrayList();
	/**
	 * Component lines to take out of the shipment's line list once all lines are processed.
	 * Deleted ones are also added to _deletedShipmentLineList.
	 */
	private List _deletedComponentList = new ArrayList();
	private List _oZeroQtyComponentList = new ArrayList();

	/*
	 * Set when any line is deleted, cancelled or created. Based on this we
	 * decide whether task queue updates have to be performed.
	 */
	private boolean dPerformTaskQUpdates = false;

	/**
	 * Set when a cancelled line still had a positive quantity.
	 */
	private boolean bIsAnyLineQtyReduced = false;
	private boolean _bWMSNode = false;
	/**
	 * Kept in lineTagComparator order. It is passed to the inventory tag update when tags are
	 * required and the order is not on the system.
	 */
	private SortedSet oReqTagLineSet = new TreeSet(lineTagComparator);

	/**
	 * Blank order, release and item values on the detail are filled from the shipment line. A
	 * value that differs from the line's raises YFS10125, YFS10127 or YFS10345. Product class and
	 * UOM are only defaulted, never compared.
	 */
	private void setDefaultsForContainerDetails(YFSContext oEnv,
			YFS_Container_Details oContainerDetail,
			YFS_Shipment_Line oShipmentLine) {
		_cat.debug("set defaults for containerDetails");
		if (YFCObject.isVoid(oContainerDetail.getOrder_Line_Key())) {
			oContainerDetail.setOrder_Line_Key(oShipmentLine
					.getOrder_Line_Key());
			oContainerDetail.setOrder_Header_Key(oShipmentLine
					.getOrder_Header_Key());
		} else if (!YFCObject.equals(oContainerDetail.getOrder_Line_Key(),
				oShipmentLine.getOrder_Line_Key())) {
			throwErrorForContainerDetail(
					oEnv,
					oContainerDetail,
					"YFS10125",
					null);
		}
		if (YFCObject.isVoid(oContainerDetail.getOrder_Release_Key())) {
			oContainerDetail.setOrder_Release_Key(oShipmentLine
					.getOrder_Release_Key());
		} else if (!YFCObject.equals(oContainerDetail.getOrder_Release_Key(),
				oShipmentLine.getOrder_Release_Key())) {
			throwErrorForContainerDetail(
					oEnv,
					oContainerDetail,
					"YFS10127",
					null);
		}
		if (YFCObject.isVoid(oContainerDetail.getItem_Id())) {
			oContainerDetail.setItem_Id(oShipmentLine.getItem_Id());
		} else if (!YFCObject.equals(oContainerDetail.getItem_Id(), 
				oShipmentLine.getItem_Id()))
		{
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("ContainerDetail ItemID",
					oContainerDetail.getItem_Id());
			oErrorDetails.put("ShipmentLine ItemID",
					oShipmentLine.getItem_Id());
			throwErrorForContainerDetail(
				oEnv,
				oContainerDetail,
				"YFS10345",
				oErrorDetails);
		}
		if (YFCObject.isVoid(oContainerDetail.getProduct_Class())) {
			oContainerDetail.setProduct_Class(oShipmentLine.getProduct_Class());
		}
		if (YFCObject.isVoid(oContainerDetail.getUom())) {
			oContainerDetail.setUom(oShipmentLine.getUom());
		}
	}

	private void updateContainerDetails(YFSContext oEnv,
			YFS_Shipment_Container oShipmentContainer) {
		_cat.beginTimer("updateContainerDetails");
		try {
			List oContainerDetailList = oShipmentContainer
					.getContainerDetailList();
			List oParentContainerDtlList = new ArrayList();
			YFS_Shipment oShipment = oShipmentContainer.getShipment();
			Iterator oIter = oContainerDetailList.iterator();
			while (oIter.hasNext()) {
				YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
						.next();
				oContainerDetail.setShipment(oShipment);
				// On a WMS node any container detail that is being deleted, is new or has changed
				// raises YDM00218, so only unchanged details get past this check.
				if ((_bWMSNode)) {
					// No create, update or delete of container details is allowed on a WMS node
					if (YFCObject.equals(oContainerDetail.getAction(),
								"Delete")
							|| oContainerDetail.isNewRecord()
							|| oContainerDetail.hasChanged()) {
						Map oErrorDetails = new HashMap();
						oErrorDetails.put("TableName", YFS_Container_Details
								.getTableCode());
						oErrorDetails.put("Action", oContainerDetail
								.getAction());
						throwErrorForContainerDetail(oEnv, oContainerDetail,
								"YDM00218", oErrorDetails);
					}
				}
				_cat.debug("updating container Detail "
						+ oContainerDetail.getShipment_Line_Key());
				// A deleted detail is dropped from the container's list and skips the shipment
				// line lookup and tag serial handling below.
				if (YFCObject.equals(oContainerDetail.getAction(), "Delete")) {
					deleteContainerDetail(oEnv, oContainerDetail, oShipment);
					oIter.remove();
					continue;
				} else if (oContainerDetail.isNewRecord()) {
					_cat.debug("containerDetails is new"
							+ oContainerDetail.getContainer_Details_Key());
					oContainerDetail.setShipment_Key(oShipmentContainer
							.getShipment_Key());
					oContainerDetail
							.setShipment_Container_Key(oShipmentContainer
									.getShipment_Container_Key());
					// A new detail without a shipment line key is tied to the matching line
					// already in the shipment's list. If that line has no shipment key, it is
					// given the detail's key first. No match raises YDM00073.
					if (YFCObject.isVoid(oContainerDetail
							.getShipment_Line_Key())) {
						YFS_Shipment_Line oReadShipmentLine = oContainerDetail
								.getShipmentLine();
						if (YFCObject.isVoid(oReadShipmentLine))
							_cat
									.debug("containerDetails doesn't have shipment line info...");
						if (!YFCObject.isVoid(oReadShipmentLine)
								&& YFCObject.isVoid(oReadShipmentLine
										.getShipment_Key()))
							oReadShipmentLine.setShipment_Key(oContainerDetail
									.getShipment_Key());
						int iIndex = oShipment.getShipmentLineList().indexOf(
								oReadShipmentLine);
						if (iIndex < 0) {
							throwErrorForContainerDetail(
									oEnv,
									oContainerDetail,
									"YDM00073",
									null);
						}
						YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oShipment
								.getShipmentLineList().get(iIndex);
						oContainerDetail.setShipment_Line_Key(oShipmentLine
								.getShipment_Line_Key());
						oContainerDetail.setShipmentLine(oShipmentLine);
					}
					// Details for which createContainerDetail returns true are collected here.
					// They are expanded and removed from the container only after this loop ends,
					// so the running iterator is not disturbed.
					if (createContainerDetail(oEnv, oContainerDetail, oShipment))
						oParentContainerDtlList.add(oContainerDetail);
				} else if (oContainerDetail.hasChanged()) {
					_cat.debug("containerDetails is modified "
							+ oContainerDetail.getContainer_Details_Key());
					updateContainerDetail(oEnv, oContainerDetail, oShipment);
				}
				saveShipmentLineForContainerDetail(oEnv, oContainerDetail);

				if (oContainerDetail.isShipmentTagSerialListLoaded())
					updateTagSerials(oEnv, null, oContainerDetail);
			}
			handleKitContainerDetails(oEnv, oShipment, oShipmentContainer,
					oParentContainerDtlList);
		} finally {
			_cat.endTimer("updateContainerDetails");
		}
	}

	/*
	 * In order to support Inner Packs We are updating container inner pack as
	 * well.
	 */
	private void updateInnerPacks(YFSContext oEnv,
			YFS_Shipment_Container oShipmentContainer) {
		_cat.beginTimer("updateInnerPacks");
		try {
			List oContainerInnerPackList = oShipmentContainer
					.getContainerInnerPackList();

			YFS_Shipment oShipment = oShipmentContainer.getShipment();

			Iterator oIter = oContainerInnerPackList.iterator();
			while (oIter.hasNext()) {
				YFS_Container_Inner_Pack oContainerInnerPack = (YFS_Container_Inner_Pack) oIter
						.next();
				oContainerInnerPack.setShipment(oShipment);
				_cat.debug("updating container inner pack "
						+ oContainerInnerPack.getShipment_Key());
				if (oContainerInnerPack.isNewRecord()) {
					_cat.debug("oContainerInnerPack is new"
							+ oContainerInnerPack
									.getContainer_Inner_Pack_Key());
					oContainerInnerPack.setShipment_Key(oShipmentContainer
							.getShipment_Key());
					oContainerInnerPack
							.setShipment_Container_Key(oShipmentContainer
									.getShipment_Container_Key());
					createContainerInnerPack(oEnv, oContainerInnerPack,
							oShipment);

				}

				// Requested_Tag_No takes the tag of the last new or changed serial in the list, or
				// "" if none was. The pack is updated even when it was inserted just above.
				if (oContainerInnerPack.isShipmentTagSerialListLoaded()) {
					String sTag = updateTagSerialsForInnerPack(oEnv,
							oContainerInnerPack, oShipment);
					oContainerInnerPack.setRequested_Tag_No(sTag);
					oContainerInnerPack.update();
				}

			}
		} finally {
			_cat.endTimer("updateInnerPacks");
		}
	}

	/*
	 * Inserts the container inner pack into the database.
	 */
	private boolean createContainerInnerPack(YFSContext oEnv,
			YFS_Container_Inner_Pack oContainerInnerPack, YFS_Shipment oShipment) {

		oContainerInnerPack.insert();
		_cat.debug("after inserting oContainerInnerPack"
				+ oContainerInnerPack.getContainer_Inner_Pack_Key());

		// Always returns false, unlike createContainerDetail, so inner packs never go through kit
		// expansion.
		return false;
	}

	/*
	 * Updates Container Inner pack's Tags/Serial list.
	 */
	private String updateTagSerialsForInnerPack(YFSContext oEnv,
			YFS_Container_Inner_Pack oContainerInnerPack, YFS_Shipment oShipment) {
		List tagSerialList = oContainerInnerPack.getShipmentTagSerialList();
		String sTagNo = "";
		Iterator oIter = tagSerialList.iterator();
		while (oIter.hasNext()) {
			YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter
					.next();

			if (oTagSerial.isNewRecord()) {
				sTagNo = YDMTagUtils.getTagNo(oEnv, oShipment,
						oContainerInnerPack, oTagSerial);
				oTagSerial.setContainer_Inner_Pack_Key(oContainerInnerPack
						.getContainer_Inner_Pack_Key());
				// The tag number is set before validation, so the validator sees the generated
				// value.
				oTagSerial.setTag_Number(sTagNo);
				YDMContainerCommon.getInstance().validateShipmentTagSerial(
						oEnv, oTagSerial);
				_cat.debug("<-------creating tag serial------->");
				oTagSerial.setContainerInnerPack(oContainerInnerPack);
				// The serial covers every unit in the pack. For example, 6 per inner pack times 4
				// inner packs gives a quantity of 24.
				oTagSerial.setQuantity(oContainerInnerPack
						.getInner_Pack_Quantity()
						* oContainerInnerPack.getNo_Of_Inner_Packs());
				createShipmentTagSerialForInnerPack(oEnv, oTagSerial);
			} else if (oTagSerial.hasChanged()) {
				YDMContainerCommon.getInstance().validateShipmentTagSerial(
						oEnv, oTagSerial);
				_cat.debug("<-------updating tag serial------->");
				sTagNo = oTagSerial.getTag_Number();
				oTagSerial.update();
			}

		}
		return sTagNo;
	}

	/*
	 * Inserts Shipment Tag Serial in the database after setting default
	 * parameters.
	 */
	private void createShipmentTagSerialForInnerPack(YFSContext oEnv,
			YFS_Shipment_Tag_Serial oTagSerial) {
		YDMContainerCommon.getInstance().setDefaultsForTagSerial(
					oEnv, oTagSerial);
		oTagSerial.insert();
		if (YFCLogUtil.isVerboseEnabled())
			_cat.debug("after inserting shipment Tag serial in create Tag serial "
					+ oTagSerial.getTag_Number()
					+ oTagSerial.getContainer_Inner_Pack_Key());

	}
	
	private void handleKitContainerDetails(YFSContext oEnv,YFS_Shipment oShipment,
			YFS_Shipment_Container oShipmentContainer,
			List oParentContainerDtlList) {
		_cat.beginTimer("handleKitContainerDetails");
		try {
			Iterator oIter = oParentContainerDtlList.iterator();
			while (oIter.hasNext()) {
				YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
						.next();
				createComponentContainerDetails(oEnv, oContainerDetail,
						oShipmentContainer);
				oShipmentContainer.getContainerDetailList().remove(
						oContainerDetail);
			}
		} finally {
			_cat.endTimer("handleKitContainerDetails");
		}
	}

	private void saveShipmentLineForContainerDetail(YFSContext oEnv,
			YFS_Container_Details oContainerDetail) {
		_cat.beginTimer("saveShipmentLineForContainerDetail");
		try {
			YFS_Shipment oShipment = oContainerDetail.getShipment();
			YFS_Shipment_Line oTempShipmentLine = YFS_Shipment_Line
					.newInstance(oEnv);
			oTempShipmentLine.setShipment_Line_Key(oContainerDetail
					.getShipment_Line_Key());
			int iIndex = oShipment.getShipmentLineList().indexOf(
					oTempShipmentLine);
			_cat.debug("checking for deleted Shipment Line. Index value is:: "
					+ iIndex);
			// A detail whose shipment line is no longer in the shipment is an error only when it
			// still holds a positive quantity. Zero-quantity details are left without a line.
			if ((iIndex < 0) && (oContainerDetail.getQuantity() > 0.0)) {
				throwErrorForContainerDetail(
						oEnv,
						oContainerDetail,
						"YDM00073",
						null);
			} else if (iIndex >= 0) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oShipment
						.getShipmentLineList().get(iIndex);
				oContainerDetail.setShipmentLine(oShipmentLine);
			}
		} finally {
			_cat.endTimer("saveShipmentLineForContainerDetail");
		}
	}

	/**
	 * Returns 0 for a shipment without lines, so the first numbered line gets 1. Lines still at 0
	 * never raise the maximum. For existing lines 1, 2 and 5, the next line is 6.
	 */
	private long getMaxShipmentLineNo(YFS_Shipment oShipment) {
		List oShipmentLineList = oShipment.getShipmentLineList();
		long lMaxLineNo = 0L;
		Iterator oIter = oShipmentLineList.iterator();
		while (oIter.hasNext()) {
			YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
			if (oShipmentLine.getShipment_Line_No() > lMaxLineNo)
				lMaxLineNo = oShipmentLine.getShipment_Line_No();
		}
		return lMaxLineNo;
	}

	private boolean hasShipmentWeightVolumeChanged(YFSContext oEnv,
			YFS_Shipment oShipment) {
		boolean bRecomputeWeightVolume = false;
		// Lines are only scanned when total weight or total volume was not passed in. This returns
		// true at the first deleted or cancelled line, changed line whose Quantity changed, or new
		// line with a positive quantity.
		if (!hasTotalWeightPassed() || !hasTotalVolumePassed()) {
			List oShipmentLineList = oShipment.getShipmentLineList();
			Iterator oIter = oShipmentLineList.iterator();
			do {
				if (!oIter.hasNext())
					break;
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				if (YFCObject.equals(oShipmentLine.getAction(), "Delete")
						|| YFCObject.equals(oShipmentLine.getAction(), "Cancel")) {
					bRecomputeWeightVolume = true;
					break;
				}
				if (!oShipmentLine.hasChanged()
						|| !hasAttributeChanged(oShipmentLine, "Quantity"))
					if (!oShipmentLine.isNewRecord()
							|| !YFCDoubleUtils.greaterThan(oShipmentLine
									.getQuantity(), 0.0))
						continue;
				bRecomputeWeightVolume = true;
				break;
			} while (true);
		}
		return bRecomputeWeightVolume;
	}

	/**
	 * updateShipmentLines only sets this to true, on any deleted, cancelled or changed line.
	 */
	boolean recomputeShipmentAttributes = false;

	/*
	 * Marks whether the shipment attributes have to be recomputed.
	 */
	private void setRecomputeShipmentAttributes(boolean aValue) {
		recomputeShipmentAttributes = aValue;
	}

	private boolean recomputeShipmentAttributes() {
		return recomputeShipmentAttributes;
	}

	private void updateShipmentLines(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("updateShipmentLines");
		try {
			beforeHandleBundleLines(oEnv, oShipment);
			handleInvoices(oEnv, oShipment);
			List oShipmentLineList = oShipment.getShipmentLineList();
			// Lines are sorted before processing, so new line numbers and the order of side
			// effects follow the sorted order.
			sortShipmentLines(oShipmentLineList);
			Map oModifiedKitParentMap = new HashMap();
			List oCreatedLineList = new ArrayList();
			YDMInventoryUtil oInvUtil = new YDMInventoryUtil();
			int count = 0;
			boolean computeNumOfCartons = false;
			// Order line schedules already used by the lines processed in this call

			List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();

			Iterator oIter = oShipmentLineList.iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				oShipmentLine.setShipment(oShipment);
				_cat.debug("no of lines = " + ++count);
				if (YFCObject.equals(oShipmentLine.getAction(), "Delete")) {
					dPerformTaskQUpdates = true;
					_deletedShipmentLineList.add(oShipmentLine);
					// Deleted lines are recorded in _deletedShipmentLineList. Cancelled lines are
					// not, but a cancel of a positive quantity marks bIsAnyLineQtyReduced.
					deleteShipmentLine(oEnv, oShipmentLine, false,usedOlsList);
					oIter.remove();
					setRecomputeShipmentAttributes(true);
					computeNumOfCartons = true;
				} else if (YFCObject.equals(oShipmentLine.getAction(), "Cancel")) {
					// Cancelled shipment lines are deleted as well
					dPerformTaskQUpdates = true;

					if (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity(),
							0.0))
						bIsAnyLineQtyReduced = true;
					deleteShipmentLine(oEnv, oShipmentLine, true,usedOlsList);
					oIter.remove();
					setRecomputeShipmentAttributes(true);
					computeNumOfCartons = true;
				} else {
					// Catch weight is validated only when the confirm-ship attribute is set and
					// the line's order is on the system. This runs for new, changed and unchanged
					// lines alike.
					if (getConfirmShipAttr() && oShipmentLine.isOrderAvailableOnSystem()) {						
							YDMShipmentCatchWeightHandler oCatchWeight = new YDMShipmentCatchWeightHandler();
							oCatchWeight.validateShipmentLineForCatchWeight(oEnv, oShipmentLine);
					}
					if (oShipmentLine.isNewRecord()) {
						dPerformTaskQUpdates = true;
						oShipmentLine
								.setShipment_Key(oShipment.getShipment_Key());
						// Only a line without a number is numbered. Because earlier new lines
						// already carry their numbers, each further new line gets the next one.
						if (oShipmentLine.getShipment_Line_No() == 0L) {
							long lNextLineNo = getMaxShipmentLineNo(oShipment) + 1L;

							oShipmentLine.setShipment_Line_No(lNextLineNo);
						}
						/*
						 * A new line with zero quantity is only allowed for a
						 * bundle parent
						 */
						if (YFCDoubleUtils.equals(oShipmentLine.getQuantity(),
								0.0)
								&& !oShipmentLine.isBundleParentLine()) {
							throwErrorForShipmentLine(oEnv,
									oShipmentLine, "YDM00110", null);
						}
						createShipmentLine(oEnv, oShipmentLine,usedOlsList);
						oCreatedLineList.add(oShipmentLine);
						computeNumOfCartons = true;

					} else if (oShipmentLine.hasChanged()) {
						_cat.debug(oShipmentLine.getShipment_Line_No()
								+ " has changed ");
						updateShipmentLine(oEnv, oShipmentLine,
								oModifiedKitParentMap,usedOlsList);
						// A changed line whose actual quantity drops to zero leaves the shipment's
						// list but is kept in _oZeroQtyLineList. Its tags, instructions and audit
						// record are still handled below.
						if (YFCDoubleUtils.equals(oShipmentLine
								.getShipmentLineActualQuantity(), 0.0)) {
							oIter.remove();
							_oZeroQtyLineList.add(oShipmentLine);
						}
						setRecomputeShipmentAttributes(true);
						computeNumOfCartons = true;
					}
					if (oShipmentLine.isShipmentTagSerialListLoaded()) {
						_cat.debug(" updating tag serials for line ");
						updateTagSerials(oEnv, oShipmentLine, null);
					}
					if (oShipmentLine.isShipmentLineInvAttRequestLoaded()) {
						_cat.debug(" updating requested tags ");
						updateShipmentLineRequestedTag(oEnv, oShipmentLine);
					}
					if (oShipmentLine.isShipmentLineInstructionListLoaded()) {
						_cat.debug("its getting updated here");
						updateShipmentLineInstructions(oEnv, oShipmentLine);

					}
					YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oShipmentLine, oShipment.getReasonCode(), oShipment.getReasonText());
				}
			}
			// The bundle hierarchy is validated while removed components are still in the line
			// list. They are taken out afterwards.
			validateBundleHierarchyChange(oEnv, oShipment);
			oShipment.getShipmentLineList().removeAll(_deletedComponentList);
			oShipment.getShipmentLineList().removeAll(_oZeroQtyComponentList);
			// Deleted components are reported together with the deleted lines. Zero-quantity
			// components are only removed from the list.
			_deletedShipmentLineList.addAll(_deletedComponentList);
			handleKitLines(oEnv, oShipment, oModifiedKitParentMap,
					oCreatedLineList);
			afterHandleBundleLines(oEnv, oShipment, true);
			setShippingDates(oEnv, oShipment, oCreatedLineList);
			/*
			 * Update inventory tags when inventory tags are required and the
			 * order is not available on the system.
			 */
			if (IsInventoryTagRequired() && !getOrderAvailableOnSystemFlag()) {
				oInvUtil.updateInventoryTagIfRequired(oEnv, oShipment,
						oReqTagLineSet);
			}
			// If any line has been added, changed or removed,
			// recompute the number of cartons
			if (!hasTotalVolumePassed() || !hasTotalWeightPassed() ) {
				if (computeNumOfCartons) {
					setNumberOfCartonsOnShipment(oEnv, oShipment);
				}
			}
		} finally {
			_cat.endTimer("updateShipmentLines");
		}
	}
	

}

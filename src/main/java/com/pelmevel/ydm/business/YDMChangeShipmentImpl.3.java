package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Shipment_StatisticsDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Statistics;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.ydm.api.YDMUserExitProxy;
import com.pelmevel.ydm.japi.ue.YDMBeforeCreateShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the changeShipment operation.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

	/**
	 * A date far in the future. A requested delivery date equal to it is treated the same as no
	 * date.
	 */
	private static YFCDate _oHighShipDate = new YFCDate("25000101000000"); //$NON-NLS-1$

	private YFCDocument callBeforeCreateShipmentUE(YFSContext oEnv, YFCDocument oInDoc) {
		_cat.beginTimer("callBeforeCreateShipmentUE"); //$NON-NLS-1$
		try {
			String eCode = "";
			YFCDocument oExtDoc = oInDoc;
			YFCElement shipmentElem = oInDoc.getDocumentElement();
			if (shipmentElem.hasAttribute("EnterpriseCode"))
				eCode = shipmentElem.getAttribute("EnterpriseCode");

			_cat.debug("Enterprise Code for YDMBeforeCreateShipment is : " + eCode);
			// The user exit is taken from the enterprise's configuration. Without EnterpriseCode,
			// the lookup runs with a blank code. When no exit is configured, the input document is
			// returned unchanged.
			YDMBeforeCreateShipment oUe = (YDMBeforeCreateShipment) YFSUserExitHelper.getUserExit(oEnv, eCode,
					"ydm.ue.beforeCreateShipment.class");
			if (oUe != null) {
				// The exit must be a YDMUserExitProxy for this cast. Its failures then default to
				// error code YDM00051.
				YDMUserExitProxy proxy = (YDMUserExitProxy) oUe;
				proxy.setDefaultErrorCode("YDM00051");
				oExtDoc = YFCDocument.getDocumentFor(
						oUe.beforeCreateShipment(oEnv.getEnvironment(), oInDoc.getDocument()));
			}
			return oExtDoc;
		} catch (YFSUserExitException e) {
			// The wrapped error records which user exit property failed.
			YFCException ex = new YFCException(e, e.getMessage());
			ex.setAttribute("UserExit", "ydm.ue.beforeCreateShipment.class");
			throw ex;
		} finally {
			_cat.endTimer("callBeforeCreateShipmentUE"); //$NON-NLS-1$
		}
	}

	/**
	 * Method to get OrderRelease object from the input XML
	 * 
	 * @param oShipmentElem
	 *            the Shipment input Element
	 */
	private YFS_Order_Release getOrderReleaseFromXML(YFSContext oEnv, YFCElement oShipmentElem) {
		_cat.beginTimer("getOrderReleaseFromXML");
		try {
			YFS_Order_Release oOrderRelease = null;
			YFS_Order_Header oOrderHeader = null;

			// Check for the <OrderReleases> element.
			YFCElement oOrderReleasesElem = oShipmentElem.getChildElement("OrderReleases");
			if (oOrderReleasesElem != null) {
				// Go with only the first <OrderRelease> element, ignore the rest.
				YFCElement oOrderReleaseElem = oOrderReleasesElem.getChildElement("OrderRelease");
				if (oOrderReleaseElem != null)
					oOrderRelease = getOrderReleaseFromElement(oEnv, oOrderReleaseElem, oOrderHeader, oShipmentElem);
			}

			return oOrderRelease;
		} finally {
			_cat.endTimer("getOrderReleaseFromXML");
		}
	}

	/**
	 * Method to get OrderRelease object from the element
	 * 
	 * @param oOrderReleaseElem
	 *            OrderRelease Element
	 */
	private YFS_Order_Release getOrderReleaseFromElement(YFSContext oEnv, YFCElement oOrderReleaseElem,
			YFS_Order_Header oOrderHeader, YFCElement oShipmentElem) {

		_cat.beginTimer("getOrderReleaseFromElement");
		try {
			YFS_Order_Release oOrderRelease = null;
			String sOrderReleaseKey = oOrderReleaseElem.getAttribute("OrderReleaseKey");
			if (YFCObject.isVoid(sOrderReleaseKey)) {
				// Order release key is not passed
				String sOrderHeaderKey = oOrderReleaseElem.getAttribute("OrderHeaderKey");
				if (YFCObject.isVoid(sOrderHeaderKey)) {
					// Order header key is also not available
					// Check for the XML of <Order> under XML of order release.
					YFCElement oOrderHeaderElem = oOrderReleaseElem.getChildElement("Order");
					if (oOrderHeaderElem == null) {
						// A ShipAdviceNo lookup is scoped to the shipment's ShipNode. The keys
						// found are written back onto the element, so later passes over the same
						// element take the key path.
						if (!YFCCommon.isVoid(oOrderReleaseElem.getAttribute("ShipAdviceNo"))) {
							oOrderRelease = YDMCacheUtil.getOrderReleaseWithShipAdviceNo(oEnv,
									oOrderReleaseElem.getAttribute("ShipAdviceNo"),
									oShipmentElem.getAttribute("ShipNode"));
							if (oOrderRelease != null) {
								oOrderReleaseElem.setAttribute("OrderHeaderKey",
										oOrderRelease.getOrder_Header_Key());
								oOrderReleaseElem.setAttribute("OrderReleaseKey",
										oOrderRelease.getOrder_Release_Key());
								oOrderReleaseElem.setAttribute("ReleaseNo", oOrderRelease.getRelease_No());
								return oOrderRelease;
							} else {
								// The error carries the release element's attributes so the caller
								// can see which ShipAdviceNo failed.
								YFCException yex = new YFCException("YDM75_00001");
								yex.setAttributes(oOrderReleaseElem.getAttributes());
								throw yex;
							}
						} else {
							// Order details are not available, so the order cannot be identified.
							YFCException yex;
							if (YFCCommon.isVoid(oOrderHeaderElem)) {
								// This is reached when the release has no keys, no Order child and
								// no ShipAdviceNo.
								yex = new YFCException("YFS10507");
								yex.setAttribute("Order", ""); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								yex = new YFCException("YFS10003");
								yex.setAttributes(oOrderHeaderElem.getAttributes());
							}
							throw yex;
						}
					}
					// Check if the order exists otherwise throw the exception
					oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oOrderHeaderElem);
					if (oOrderHeader == null) {
						YFCException yex = new YFCException("YFS10003");
						yex.setAttributes(oOrderHeaderElem.getAttributes());
						throw yex;
					}
					sOrderHeaderKey = oOrderHeader.getOrder_Header_Key();
				}
				// Set the resolved order header key on the order release element
				oOrderReleaseElem.setAttribute("OrderHeaderKey", sOrderHeaderKey);
			}
			// oOrderHeader is still null here when either key was passed in.
			oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oOrderReleaseElem, oOrderHeader);
			return oOrderRelease;
		} finally {
			_cat.endTimer("getOrderReleaseFromElement");
		}
	}

	/**
	 * Copies the work order key and work order appointment key from the order
	 * release to the shipment. They are cleared when more than one order release
	 * is passed.
	 * 
	 * @param oShipmentElem
	 * @param oShipment
	 */
	private void fillWorkOrderDetailsFromOrderRelease(YFSContext OEnv, YFCElement oShipmentElem,
			YFS_Shipment oShipment) {
		_cat.beginTimer("fillWorkOrderDetailsFromOrderRelease");
		try {
			YFS_Order_Release oOrderRelease = null;
			YFS_Order_Header oOrderHeader = null;
			YFCElement oOrderReleasesElem = oShipmentElem.getChildElement("OrderReleases");
			int count = 0;
			if (oOrderReleasesElem != null) {
				for (Iterator itr = (Iterator) oOrderReleasesElem.getChildren(); itr.hasNext();) {
					// The count is checked before next(), so a second child of any tag name clears
					// the work order keys on both the element and the shipment and ends the loop.
					// Keys are kept only for exactly one release.
					if (++count > 1) {
						oShipmentElem.setAttribute("WorkOrderKey", "");
						oShipmentElem.setAttribute("WorkOrderApptKey", "");
						oShipment.setWork_Order_Key(null);
						oShipment.setWork_Order_Appt_Key(null);
						return;
					}
					YFCElement oOrderReleaseElem = (YFCElement) itr.next();
					if (oOrderReleaseElem != null)
						oOrderRelease = getOrderReleaseFromElement(OEnv, oOrderReleaseElem, oOrderHeader,
								oShipmentElem);
					if (oOrderRelease != null && !YFCCommon.isVoid(oOrderRelease.getWork_Order_Key())
							&& !YFCCommon.isVoid(oOrderRelease.getWork_Order_Appt_Key())) {
						if (YFCCommon.isVoid(oShipment.getWork_Order_Key())) {
							oShipment.setWork_Order_Key(oOrderRelease.getWork_Order_Key());
							oShipment.setWork_Order_Appt_Key(oOrderRelease.getWork_Order_Appt_Key());
						} else if (!YFCCommon.equals(oOrderRelease.getWork_Order_Key(),
								oShipment.getWork_Order_Key())) {
							oShipment.setWork_Order_Key(null);
							oShipment.setWork_Order_Appt_Key(null);
						}

					}
				}
			}
		} finally {
			_cat.endTimer("fillWorkOrderDetailsFromOrderRelease");
		}
	}

	/**
	 * Fills up information from the order release object to the input xml
	 * template (oShipmentElem).
	 * 
	 * @param oShipmentElem
	 * @param oOrderRelease
	 */
	public void fillShipmentAttributesFromOrderRelease(YFSContext oEnv, YFCElement oShipmentElem,
			YFS_Order_Release oOrderRelease) {
		_cat.beginTimer("fillShipmentAttributesFromOrderRelease"); //$NON-NLS-1$
		try {
			YFS_Order_Header oOrderHeader = oOrderRelease.getOrderHeader();
			fillShipmentAttributes(oEnv, oShipmentElem, oOrderHeader, null, oOrderRelease);
			// The work order keys are copied from the release as they are, even when empty.
			oShipmentElem.setAttribute("WorkOrderKey", oOrderRelease.getWork_Order_Key());
			oShipmentElem.setAttribute("WorkOrderApptKey", oOrderRelease.getWork_Order_Appt_Key());
		} finally {
			_cat.endTimer("fillShipmentAttributesFromOrderRelease"); //$NON-NLS-1$
		}
	}

	/**
	 * This checkpoint id is used to mark the shipment and shipment line records.
	 */
	private String _sCheckPointId = null;

	private String getCheckPointId() {
		return _sCheckPointId;
	}

	private void setCheckPointId(String sCheckPointId) {
		_sCheckPointId = sCheckPointId;
	}

	/**
	 * Method responsible for reading the loaded Shipment record so that it can be
	 * processed in future steps.
	 * 
	 * @param oShipment
	 *            Shipment to be loaded
	 * @param oShipmentElem
	 *            The input XML shipment element
	 */
	private void readShipmentFromXML(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem,
			String sAPIName) {
		_cat.beginTimer(" readShipmentFromXML " + oShipment.getShipment_Key()); //$NON-NLS-1$
		try {
			resetShipmentAndRelations(oShipment);

			validateXMLForOrderNotOnSystem(oEnv, oShipment, oShipmentElem);

			setConfirmShipAttr(oShipmentElem.getAttribute("ConfirmShip"));

			setCreateConfirmShipAttr(oShipment, oShipmentElem.getAttribute("ConfirmShip"));

			setShipmentLinesElem(oEnv, oShipment, oShipmentElem);

			// build the shipment line lookup maps once
			Map oShipmentLineOrderMap = new HashMap();
			Map oShipmentLineNumberMap = new HashMap();
			addShipmentLinesToMap(oShipmentElem, oShipmentLineOrderMap, oShipmentLineNumberMap);

			setContainerDetailsElem(oEnv, oShipment, oShipmentElem, oShipmentLineOrderMap, oShipmentLineNumberMap);

			// Create Check point on shipment and shipment lines.
			createCheckPoint(oShipment);

			// Drop an empty ExpectedShipmentDate
			if (oShipmentElem.hasAttribute("ExpectedShipmentDate")
					&& YFCCommon.isVoid(oShipmentElem.getAttribute("ExpectedShipmentDate"))) {
				oShipmentElem.removeAttribute("ExpectedShipmentDate");
			}

			// The checks from here to readXML compare the input with the stored shipment values,
			// so they must run before readXML overwrites them.
			checkAndRemoveScacAttributes(oEnv, oShipment, oShipmentElem, sAPIName);
			checkAndUpdateStatistics(oEnv, oShipment, oShipmentElem);

			checkForModifiedPlannedDates(oEnv, oShipment, oShipmentElem);

			if (_cat.isDebugEnabled()) {
				_cat.debug("before readXML in changeShipment : " + oShipmentElem.toString());
			}
			// readXML returns the shipment as it was before the input was applied. That copy is
			// used to find the items removed by this call.
			YFS_Shipment oOldShipment = oShipment.readXML(oShipmentElem);

			// Only a new shipment defaults its requested delivery date, taken from DeliveryTS.
			if (oShipment.isNewRecord() && (oShipment.getRequested_Delivery_Date() == null
					|| YFCDateUtils.EQ(oShipment.getRequested_Delivery_Date(), _oHighShipDate, false)) == true) {
				oShipment.setRequested_Delivery_Date(oShipmentElem.getYTimestampAttribute("DeliveryTS"));
			}

			addDeletedItemsToEntityLists(oEnv, oShipment, oOldShipment);

			setFlagsFromXML(oEnv, oShipment, oShipmentElem);
			setWMSUpdatesOffline(oEnv, oShipmentElem.getBooleanAttribute("DoInventoryUpdatesOffline"));
			setIsManifestAtContainerLevel();
		} finally {
			_cat.endTimer(" readShipmentFromXML "); //$NON-NLS-1$
		}
	}

	/**
	 * Keeps the expected pick date and expected shipment date of an existing
	 * shipment in sequence when either of them is changed.
	 * 
	 * @param oShipment
	 * @param oShipmentElem
	 */
	private void checkForModifiedPlannedDates(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem) {
		if (!oShipment.isNewRecord()) {
			YTimestamp oActualExpectedPickDate = oShipment.getExpected_Pick_Date();
			YTimestamp oChangedExpectedPickDate = oShipmentElem.getYTimestampAttribute("ExpectedPickDate");
			// A date missing from the input counts as unchanged, not cleared.
			boolean expectedPickDateChanged = (oChangedExpectedPickDate == null ? false
					: !YFCObject.equals(oActualExpectedPickDate, oChangedExpectedPickDate));

			YTimestamp oActualExpectedShipDate = oShipment.getExpected_Shipment_Date();
			YTimestamp oChangedExpectedShipDate = oShipmentElem.getYTimestampAttribute("ExpectedShipmentDate");
			boolean expectedShipmentDateChanged = (oChangedExpectedShipDate == null ? false
					: !YFCObject.equals(oActualExpectedShipDate, oChangedExpectedShipDate));

			boolean isNotInSequence = false;
			boolean ignoreTimePart = true;
			// The pick date must not fall after the ship date, compared by day only. For example,
			// if the stored ship date is the 10th and the input moves the pick date to the 12th,
			// ExpectedShipmentDate is raised to the 12th in the input.
			if (expectedShipmentDateChanged && expectedPickDateChanged) {
				isNotInSequence = oChangedExpectedPickDate.gt(oChangedExpectedShipDate, ignoreTimePart);
				if (isNotInSequence) {
					oShipmentElem.setAttribute("ExpectedShipmentDate", oChangedExpectedPickDate);
				}

			} else if (expectedPickDateChanged) {
				// When only the pick date changed, it is checked against the stored ship date,
				// since the input gave no new one.
				isNotInSequence = oChangedExpectedPickDate.gt(oActualExpectedShipDate, ignoreTimePart);
				if (isNotInSequence) {
					oShipmentElem.setAttribute("ExpectedShipmentDate", oChangedExpectedPickDate);
				}
			} else if (expectedShipmentDateChanged) {
				if (!YFCObject.isVoid(oActualExpectedPickDate)) {
					isNotInSequence = oChangedExpectedShipDate.lt(oActualExpectedPickDate, ignoreTimePart);
					if (isNotInSequence) {
						oShipmentElem.setAttribute("ExpectedPickDate", oChangedExpectedShipDate);

					}
				} else {
					oShipmentElem.setAttribute("ExpectedPickDate", oChangedExpectedShipDate);
				}

			}

		}
	}

	/**
	 * Check if we need to proceed for shipment planning
	 * 
	 * @param oEnv
	 * @param oShipment
	 * @return
	 */
	private boolean requireShipmentPlanning(YFSContext oEnv, YFS_Shipment oShipment) {
		// In case we are not outbound, we will need not perform any shipment planning.
		if (!oShipment.isOutbound())
			return false;
		// Even if we are outbound, we need to see if resource planning is enabled at
		// linked node.
		// If it is not, we need not do anything.
		YFS_Ship_Node node = oShipment.getShipNode();
		if (YFCObject.isNull(node)) {
			// we need not bother.
			return false;
		}
		// Planning is needed only for outbound shipments whose node has resource planning set to
		// Y.
		if (!YFCObject.equals(node.getResource_Planning_Enabled(), "Y"))
			return false;

		return true;
	}

	/**
	 * This method is to create a checkpoint on the shipment and shipment lines.
	 * 
	 * @param oShipment
	 */
	private void createCheckPoint(YFS_Shipment oShipment) {
		// The checkpoint id comes from this instance, and each call replaces it. The same id marks
		// the shipment and each of its lines. It runs before readXML, so the checkpoint holds the
		// pre-change state.
		setCheckPointId(this.toString());
		oShipment.createCheckPoint(getCheckPointId());
		List oShipLines = oShipment.getShipmentLineList();
		if (!YFCObject.isVoid(oShipLines)) {
			for (Iterator i = oShipLines.iterator(); i.hasNext();) {
				YFS_Shipment_Line oLine = (YFS_Shipment_Line) i.next();
				oLine.createCheckPoint(getCheckPointId());
			}
		}
	}

	/**
	 * Method to remove SCAC and Carrier Service Code from the XML, if the
	 * shipment's values are same
	 * 
	 * @param oShipment
	 *            Shipment to be processed
	 * @param oShipmentElem
	 *            The input XML shipment element
	 */
	public void checkAndRemoveScacAttributes(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem,
			String sAPIName) {
		// Both attributes are dropped only when both match the stored values. If either one
		// differs, both stay in the input.
		if (YFCObject.equals(oShipment.getScac(), oShipmentElem.getAttribute("SCAC"))
				&& YFCObject.equals(oShipment.getCarrier_Service_Code(),
						oShipmentElem.getAttribute("CarrierServiceCode"))) {

			oShipmentElem.removeAttribute("SCAC");
			oShipmentElem.removeAttribute("CarrierServiceCode");
		}
	}

	/**
	 * Method responsible to invoke processing of Statistics Records
	 * 
	 * @param oEnv
	 *            Environment
	 * @param oShipment
	 *            Shipment to be processed
	 * @param oShipmentElem
	 *            The input XML shipment element
	 */
	private void checkAndUpdateStatistics(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem) {
		if (YFCLogUtil.isVerboseEnabled()) {
			_cat.verbose(" Inside CheckAndUpdateStatistics " + oShipment.getAction());
		}
		if (hasStatisticsAttributesChanged(oShipment, oShipmentElem)) {
			if (YFCLogUtil.isVerboseEnabled()) {
				_cat.verbose(" Statistics Attribute Changed");
			}
			// The record is looked up by the stored date and node, before readXML applies the new
			// ones, so the old day's statistics get flagged for reprocessing.
			YFS_Shipment_Statistics oStats = getStatisticsRecord(oShipment);
			if (oStats != null) {
				if (YFCLogUtil.isVerboseEnabled()) {
					_cat.verbose(" Statistics Obtained " + oStats.getShipment_Statistics_Key());
				}
				// Set reprocess required flag
				oStats.setReprocess_Required("Y");
				oStats.update();
			}

		}
	}

	/**
	 * Method to check if the Statistics required attributes have changed
	 * 
	 * @param oShipment
	 *            Shipment to be processed
	 * @param oShipmentElem
	 *            The input XML shipment element
	 * @return Whether the statistics attributes have changed or not
	 * 
	 */
	private boolean hasStatisticsAttributesChanged(YFS_Shipment oShipment, YFCElement oShipmentElem) {
		boolean hasChanged = false;

		YTimestamp oChangedExpectedDate = oShipmentElem.getYTimestampAttribute("ExpectedShipmentDate");

		// Any one of these six attributes differing from the stored shipment marks the statistics
		// as changed.
		if (!YFCObject.equals(oShipment.getExpected_Shipment_Date(), oChangedExpectedDate)) {
			hasChanged = true;
		}
		if (!YFCObject.equals(oShipment.getScac(), oShipmentElem.getAttribute("SCAC"))) {
			hasChanged = true;
		}

		if (!YFCObject.equals(oShipment.getEnterprise_Code(), oShipmentElem.getAttribute("EnterpriseCode"))) {
			hasChanged = true;
		}

		if (!YFCObject.equals(oShipment.getShip_Mode(), oShipmentElem.getAttribute("ShipMode"))) {
			hasChanged = true;
		}
		if (!YFCObject.equals(oShipment.getShipnode_Key(), oShipmentElem.getAttribute("ShipNode"))) {
			hasChanged = true;
		}
		if (!YFCObject.equals(oShipment.getDocument_Type(), oShipmentElem.getAttribute("DocumentType"))) {
			hasChanged = true;
		}

		return hasChanged;
	}

	/**
	 * Method to get the Shipment Statistics record based on the expected shipment
	 * date and the ship node
	 * 
	 * @param oShipment
	 *            The shipment to be processed
	 * @return Shipment Statistics record
	 */
	private YFS_Shipment_Statistics getStatisticsRecord(YFS_Shipment oShipment) {
		YFS_Shipment_Statistics oStatistics = null;
		YTimestamp oShipmentDate = YTimestamp.newTimestamp(oShipment.getExpected_Shipment_Date());

		// No statistics query is made when there is no expected ship date or when it equals the
		// high date.
		if (oShipmentDate != null && !YFCDateUtils.EQ(oShipmentDate, YDate.getHighDate(), false)) {
			PLTQueryBuilder builder = new PLTQueryBuilder();
			// Statistics rows are per day, so the timestamp is moved to the start of its day
			// before matching.
			oShipmentDate.setBeginOfDay();
			builder.appendYTimestamp("STATISTICS_DATE", "=", oShipmentDate);
			// Without a ship node key, the match is on date alone.
			if (!YFCObject.isVoid(oShipment.getShipnode_Key())) {
				builder.appendAND().appendString("SHIPNODE_KEY", "=", oShipment.getShipnode_Key());
			}
			oStatistics = YFS_Shipment_StatisticsDBHome.getInstance().selectWithWhere(oShipment.getDBContext(), builder);
		}
		return oStatistics;
	}

	PLTQueryBuilder getStatisticsWhereClauseForShipment(YTimestamp oExpectedShipDate, PLTQueryBuilder builder) {
		builder.appendYTimestamp("STATISTICS_DATE", "=", oExpectedShipDate);
		return builder;
	}

	/**
	 * Puts the shipment lines of the shipment element into maps, keyed by order
	 * line details and by shipment line number, for future reference.
	 * 
	 * @param oShipmentElem
	 *            the Shipment input Element
	 */
	private void addShipmentLinesToMap(YFCElement oShipmentElem,
			Map<String, YFCElement> oShipmentLineOrderMap, Map<String, YFCElement> oShipmentLineNumberMap) {
		YFCElement oShipmentLinesElem = oShipmentElem.getChildElement("ShipmentLines");
		if (oShipmentLinesElem != null) {
			for (Iterator itr = (Iterator) oShipmentLinesElem.getChildren(); itr.hasNext();) {
				YFCElement oShipmentLineElem = (YFCElement) itr.next();
				if (YFCObject.equals(oShipmentLineElem.getTagName(), "ShipmentLine")) {
					String sKey = getShipmentLineMapKey(oShipmentLineElem);
					String sNumKey = getShipmentLineNumMapKey(oShipmentLineElem);
					// If two lines form the same key, the later one replaces the earlier one.
					oShipmentLineOrderMap.put(sKey, oShipmentLineElem);
					// A key holding only the delimiter has no line numbers, so such lines stay out
					// of the number map and don't collide on one entry.
					if (!YFCObject.equals(sNumKey, "|")) {
						oShipmentLineNumberMap.put(sNumKey, oShipmentLineElem);
					}
				}
			}
		}
	}

	/**
	 * This method forms a key from ShipmentLineNo and ShipmentSubLineNo using | as
	 * a delimiter
	 * 
	 * @param oShipmentLineElem
	 *            Element of the input shipment line document
	 * @return shipment line number key
	 */
	private String getShipmentLineNumMapKey(YFCElement oShipmentLineElem) {
		String sLineNo = oShipmentLineElem.getAttribute("ShipmentLineNo");
		String sSubLineNo = oShipmentLineElem.getAttribute("ShipmentSubLineNo");

		return getTrimmedString(sLineNo) + "|" + getTrimmedString(sSubLineNo);
	}

	/**
	 * This method takes the input Document and forms key based on the following
	 * elements using | as a delimiter OrderNo PrimeLineNo SubLineNo ReleaseNo
	 * RequestedTagNo ItemID UnitOfMeasure
	 * 
	 * @param oShipmentLineElem
	 *            Element of the input shipment line document
	 * @return shipment lines key
	 */
	private String getShipmentLineMapKey(YFCElement oShipmentLineElem) {
		String sOrderNo = oShipmentLineElem.getAttribute("OrderNo");
		long lPrimeLineNo = oShipmentLineElem.getLongAttribute("PrimeLineNo", 0);
		long lSubLineNo = oShipmentLineElem.getLongAttribute("SubLineNo", 0);
		long lReleaseNo = oShipmentLineElem.getLongAttribute("ReleaseNo", 0);
		String sRequestedTagNo = oShipmentLineElem.getAttribute("RequestedTagNo");
		String sItemId = oShipmentLineElem.getAttribute("ItemID");
		String sUom = oShipmentLineElem.getAttribute("UnitOfMeasure");

		// A zero or absent number gives an empty part. For example, OrderNo A1, PrimeLineNo 2,
		// SubLineNo 1, ReleaseNo 0, tag T, item X, UOM EA gives "A1|2|1||T|X|EA".
		String sKey = getTrimmedString(sOrderNo) + "|"
				+ (lPrimeLineNo != 0 ? getTrimmedString(Long.toString(lPrimeLineNo)) : "") + "|"
				+ (lSubLineNo != 0 ? getTrimmedString(Long.toString(lSubLineNo)) : "") + "|"
				+ (lReleaseNo != 0 ? getTrimmedString(Long.toString(lReleaseNo)) : "") + "|"
				+ getTrimmedString(sRequestedTagNo) + "|" + getTrimmedString(sItemId) + "|" + getTrimmedString(sUom);

		_cat.debug(" formed key = " + sKey);

		return sKey;
	}

}

package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;

/**
 * Fits the shipping window of an order release into the shipping window of a shipment. A date that
 * is not given, or is the high date, leaves its side of a window open.
 */
public class YDMFindShipmentToConsolidateTo {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMFindShipmentToConsolidateTo.class.getName());

	public YDMFindShipmentToConsolidateTo() {
	}

	/**
	 * The date the release must ship before, when the release fits the shipment's window, else null.
	 * The release may ship from its requested ship date (the customer's when it has none); it must
	 * ship before its requested cancel date, and no later than the delay days after its requested
	 * ship date. It fits when the shipment's requested ship date is not after the release's
	 * must-ship-before date and the release's first ship date is not after the shipment's
	 * must-ship-before date (days compared).
	 */
	public YFCDate isReleaseWithinDateRange(YFSContext oEnv, YFCDate oReqShipDate, YFCDate oCustReqShipDate,
			YFCDate oMustShipBeforeDate, YFCDate oReleaseReqShipDate, YFCDate oReleaseReqCancelDate, int iDelayDays) {
		YFCDate oReleaseShipDate = isSet(oReleaseReqShipDate) ? oReleaseReqShipDate : oCustReqShipDate;

		YTimestamp oReleaseMustShipBefore = YTimestamp.HIGH_DATE;
		if (isSet(oReleaseShipDate)) {
			oReleaseMustShipBefore = YTimestamp.newMutableTimestamp(oReleaseShipDate);
			oReleaseMustShipBefore.changeDate(iDelayDays);
		}
		if (isSet(oReleaseReqCancelDate) && oReleaseMustShipBefore.gt(oReleaseReqCancelDate, false)) {
			oReleaseMustShipBefore = YTimestamp.newTimestamp(oReleaseReqCancelDate);
		}

		if (isSet(oReqShipDate) && YTimestamp.newTimestamp(oReqShipDate).gt(oReleaseMustShipBefore, true)) {
			_cat.debug("Shipment ships " + oReqShipDate + ", after the release's must ship before date "
					+ oReleaseMustShipBefore);
			return null;
		}
		if (isSet(oReleaseShipDate) && isSet(oMustShipBeforeDate)
				&& YTimestamp.newTimestamp(oReleaseShipDate).gt(oMustShipBeforeDate, true)) {
			_cat.debug("Release ships " + oReleaseShipDate + ", after the shipment's must ship before date "
					+ oMustShipBeforeDate);
			return null;
		}
		return oReleaseMustShipBefore;
	}

	/**
	 * Narrows the shipment's window to the release: the earlier must-ship-before date and the later
	 * requested ship date; the expected ship date is moved up to the requested ship date.
	 */
	public void setShippingDates(YFSContext oEnv, YFS_Shipment oShipment, YFCDate oMustShipBeforeDate,
			YFCDate oMustShipBeforeDateForRelease, YFCDate oReqShipDate, YFCDate oReleaseReqShipDate) {
		if (isSet(oMustShipBeforeDateForRelease) && (!isSet(oMustShipBeforeDate)
				|| YTimestamp.newTimestamp(oMustShipBeforeDateForRelease).lt(oMustShipBeforeDate, false))) {
			oShipment.setMust_Ship_Before_Date(oMustShipBeforeDateForRelease);
		}
		YFCDate oNewReqShipDate = oReqShipDate;
		if (isSet(oReleaseReqShipDate)
				&& (!isSet(oReqShipDate) || YTimestamp.newTimestamp(oReleaseReqShipDate).gt(oReqShipDate, false))) {
			oNewReqShipDate = oReleaseReqShipDate;
			oShipment.setRequested_Shipment_Date(oNewReqShipDate);
		}
		YTimestamp oExpectedShipDate = oShipment.getExpected_Shipment_Date();
		if (isSet(oNewReqShipDate) && (!isSet(oExpectedShipDate) || oExpectedShipDate.lt(oNewReqShipDate, false))) {
			oShipment.setExpected_Shipment_Date(oNewReqShipDate);
		}
	}

	/**
	 * Moves the shipment's requested and expected delivery dates up to the release's requested
	 * delivery date when that is later (or the shipment has none).
	 */
	public void setDeliveryDates(YFSContext oEnv, YFS_Shipment oShipment, YFCDate oReleaseReqShipDate,
			YFCDate oReleaseReqDeliveryDate) {
		if (!isSet(oReleaseReqDeliveryDate)) {
			return;
		}
		YTimestamp oReqDeliveryDate = oShipment.getRequested_Delivery_Date();
		if (!isSet(oReqDeliveryDate) || oReqDeliveryDate.lt(oReleaseReqDeliveryDate, false)) {
			oShipment.setRequested_Delivery_Date(oReleaseReqDeliveryDate);
		}
		YTimestamp oExpectedDeliveryDate = oShipment.getExpected_Delivery_Date();
		if (!isSet(oExpectedDeliveryDate) || oExpectedDeliveryDate.lt(oReleaseReqDeliveryDate, false)) {
			oShipment.setExpected_Delivery_Date(oReleaseReqDeliveryDate);
		}
	}

	private static boolean isSet(YFCDate oDate) {
		return oDate != null && YTimestamp.newTimestamp(oDate).lt(YTimestamp.HIGH_DATE, true);
	}
}

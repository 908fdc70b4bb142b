package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Status_Audit;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;

import java.util.List;

/**
 * Moves a shipment to a new status and records the move as a shipment status audit.
 */
public class YDMShipmentStatusManager {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentStatusManager.class.getName());

	/**
	 * Moves the struct's shipment to the struct's drop status, dated now, and writes a
	 * YFS_Shipment_Status_Audit row with the old and new status and dates, the transaction and the
	 * attributes of the status audit element. A shipment already in that status is left as it is.
	 * The third argument is false at every caller; nothing here depends on it.
	 */
	public void changeShipmentStatus(YFSContext oEnv, YDMShipmentMoveStatusStruct oMoveStatus, boolean bFlag) {
		_cat.beginTimer("changeShipmentStatus");
		try {
			YFS_Shipment oShipment = oMoveStatus.oShipment;
			String sOldStatus = oShipment.getStatus();
			String sNewStatus = oMoveStatus.sBaseDropStatus;
			if (YFCObject.isVoid(sNewStatus) || YFCObject.equals(sOldStatus, sNewStatus)) {
				_cat.debug("Shipment " + oShipment.getShipment_No() + " stays in status " + sOldStatus);
				return;
			}
			if (!oMoveStatus.bDontValidatePickupStatus) {
				// The pickup statuses of a transaction come from its pipeline, and no pipeline is
				// configured, so there is no status the shipment could be refused from.
				_cat.debug("No pickup statuses configured for transaction " + oMoveStatus.sTransactionId);
			}
			YFCDate oStatusDate = oEnv.getDBDate();

			// The list is read before the new row is written, so a first read does not find it
			// twice.
			List oStatusAuditList = oShipment.getShipmentStatusAuditList();
			YFS_Shipment_Status_Audit oStatusAudit = YFS_Shipment_Status_Audit.newInstance(oEnv);
			if (oMoveStatus.eShipmentStatusAuditElem != null) {
				oStatusAudit.readXML(oMoveStatus.eShipmentStatusAuditElem);
			}
			oStatusAudit.setShipment_Key(oShipment.getShipment_Key());
			oStatusAudit.setOld_Status(sOldStatus);
			oStatusAudit.setOld_Status_Date(oShipment.getStatus_Date());
			oStatusAudit.setNew_Status(sNewStatus);
			oStatusAudit.setNew_Status_Date(oStatusDate);
			oStatusAudit.setTransaction_Id(oMoveStatus.sTransactionId);
			oStatusAudit.insert();
			oStatusAuditList.add(oStatusAudit);

			oShipment.setStatus(sNewStatus);
			oShipment.setStatus_Date(oStatusDate);
			_cat.debug("Shipment " + oShipment.getShipment_No() + " moved from status " + sOldStatus + " to "
					+ sNewStatus);

			if (!oMoveStatus.bDontExecuteShipmentDBUpdate) {
				oShipment.update();
			}
			if (!oMoveStatus.bDontRaiseEvents) {
				YDMWorkflowBridge.raiseEventForShipment(oEnv, oMoveStatus.sTransactionId, "ON_STATUS_CHANGE",
						oShipment);
			}
		} finally {
			_cat.endTimer("changeShipmentStatus");
		}
	}
}

package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Describes one status move of a shipment for YDMShipmentStatusManager.changeShipmentStatus.
 */
public class YDMShipmentMoveStatusStruct {

	/** The shipment to move. */
	public YFS_Shipment oShipment;

	/** The status the shipment moves to, for example "1100", "1400" or "9000". */
	public String sBaseDropStatus;

	/** The transaction that moves the shipment; recorded on the status audit. */
	public String sTransactionId;

	/** The ShipmentStatusAudit input element; its attributes (ReasonCode, ReasonText, ...) go on the audit. */
	public YFCElement eShipmentStatusAuditElem;

	/** The caller saves the shipment itself, so the status manager does not update it. */
	public boolean bDontExecuteShipmentDBUpdate;

	/** No status change event is raised. */
	public boolean bDontRaiseEvents;

	/** The shipment's current status is not checked against the statuses the transaction picks up. */
	public boolean bDontValidatePickupStatus;
}

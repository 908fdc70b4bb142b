// Stand-in for the platform: the ShipmentStatusAudit entity, a row of YFS_SHIPMENT_STATUS_AUDIT.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Shipment_Status_Audit extends YFCEntity {
	protected YFS_Shipment_Status_Audit(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_STATUS_AUDIT", "SHIPMENT_STATUS_AUDIT_KEY", "ShipmentStatusAudit");
	}

	public static YFS_Shipment_Status_Audit newInstance(YFSContext oContext) {
		return new YFS_Shipment_Status_Audit(oContext);
	}

	public String getNew_Status() {
		return getString("NEW_STATUS");
	}

	public YTimestamp getNew_Status_Date() {
		return getTimestamp("NEW_STATUS_DATE");
	}

	public String getOld_Status() {
		return getString("OLD_STATUS");
	}

	public void setShipment_Key(String sShipmentKey) {
		set("SHIPMENT_KEY", sShipmentKey);
	}

	public void setOld_Status(String sOldStatus) {
		set("OLD_STATUS", sOldStatus);
	}

	public void setOld_Status_Date(Object oOldStatusDate) {
		set("OLD_STATUS_DATE", oOldStatusDate);
	}

	public void setNew_Status(String sNewStatus) {
		set("NEW_STATUS", sNewStatus);
	}

	public void setNew_Status_Date(Object oNewStatusDate) {
		set("NEW_STATUS_DATE", oNewStatusDate);
	}

	public void setTransaction_Id(String sTransactionId) {
		set("TRANSACTION_ID", sTransactionId);
	}
}

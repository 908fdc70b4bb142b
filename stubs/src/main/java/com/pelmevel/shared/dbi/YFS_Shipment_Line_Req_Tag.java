// Stand-in for the platform: the ShipmentLineInvAttRequest entity, a row of YFS_SHIPMENT_LINE_REQ_TAG.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Shipment_Line_Req_Tag extends YFCEntity {
	protected YFS_Shipment_Line_Req_Tag(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_LINE_REQ_TAG", "SHIPMENT_LINE_REQ_TAG_KEY", "ShipmentLineInvAttRequest");
	}

	public static YFS_Shipment_Line_Req_Tag newInstance(YFSContext oContext) {
		return new YFS_Shipment_Line_Req_Tag(oContext);
	}

	public String getBatch_No() {
		return getString("BATCH_NO");
	}

	public String getLot_Number() {
		return getString("LOT_NUMBER");
	}

	public String getTag_Number() {
		return getString("TAG_NUMBER");
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public void setShipment_Line_Key(Object oShipmentLineKey) {
		set("SHIPMENT_LINE_KEY", oShipmentLineKey);
	}

	public void setTag_Number(Object oTagNumber) {
		set("TAG_NUMBER", oTagNumber);
	}
}

// Stand-in for the platform: the inventory attributes a shipment line requests, a row of
// YFS_SHIPMENT_LINE_REQ_TAG.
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
}

// Stand-in for the platform: a tag or serial of a shipment line, a row of YFS_SHIPMENT_TAG_SERIAL.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Shipment_Tag_Serial extends YFCEntity {
	protected YFS_Shipment_Tag_Serial(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_TAG_SERIAL", "SHIPMENT_TAG_SERIAL_KEY", "ShipmentTagSerial");
	}

	public static YFS_Shipment_Tag_Serial newInstance(YFSContext oContext) {
		return new YFS_Shipment_Tag_Serial(oContext);
	}

	public String getSerial_No() {
		return getString("SERIAL_NO");
	}
}

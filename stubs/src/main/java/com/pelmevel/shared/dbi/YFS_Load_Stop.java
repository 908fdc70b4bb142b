// Stand-in for the platform: the LoadStop entity, a row of YFS_LOAD_STOP.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Load_Stop extends YFCEntity {
	protected YFS_Load_Stop(YFSContext oContext) {
		super(oContext, "YFS_LOAD_STOP", "LOAD_STOP_KEY", "LoadStop");
	}

	public static YFS_Load_Stop newInstance(YFSContext oContext) {
		return new YFS_Load_Stop(oContext);
	}

	public String getCarrier_Appointment_No() {
		return getString("CARRIER_APPOINTMENT_NO");
	}

	public String getStop_Address_Key() {
		return getString("STOP_ADDRESS_KEY");
	}

	public String getStop_Node() {
		return getString("STOP_NODE");
	}
}

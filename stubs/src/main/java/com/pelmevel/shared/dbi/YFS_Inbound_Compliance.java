// Stand-in for the platform: the InboundCompliance entity, a row of YFS_INBOUND_COMPLIANCE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Inbound_Compliance extends YFCEntity {
	protected YFS_Inbound_Compliance(YFSContext oContext) {
		super(oContext, "YFS_INBOUND_COMPLIANCE", "INBOUND_COMPLIANCE_KEY", "InboundCompliance");
	}

	public static YFS_Inbound_Compliance newInstance(YFSContext oContext) {
		return new YFS_Inbound_Compliance(oContext);
	}

	public String getIs_Appointment_Reqd() {
		return getString("IS_APPOINTMENT_REQD");
	}

	public String getIs_Esp_Maintained() {
		return getString("IS_ESP_MAINTAINED");
	}
}

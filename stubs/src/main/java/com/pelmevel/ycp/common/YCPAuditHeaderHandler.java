// Stand-in for the platform: audit header records. No audit trail is kept here, so it writes nothing.
package com.pelmevel.ycp.common;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YCPAuditHeaderHandler {
	public static void createAuditHeaderRecord(YFSContext oContext, YFCEntity oEntity, String sReasonCode, String sReasonText) {
	}
}

// Stand-in for the platform: the WorkOrderAppt entity, a row of YFS_WORK_ORDER_APPT.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Work_Order_Appt extends YFCEntity {
	protected YFS_Work_Order_Appt(YFSContext oContext) {
		super(oContext, "YFS_WORK_ORDER_APPT", "WORK_ORDER_APPT_KEY", "WorkOrderAppt");
	}

	public static YFS_Work_Order_Appt newInstance(YFSContext oContext) {
		return new YFS_Work_Order_Appt(oContext);
	}

	public YTimestamp getPromised_Appt_Start_Date() {
		return getTimestamp("PROMISED_APPT_START_DATE");
	}

	public String getWork_Order_Appt_Key() {
		return getString("WORK_ORDER_APPT_KEY");
	}
}

// Stand-in for the platform: the PlannedTask entity, a row of YFS_PLANNED_TASK.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Planned_Task extends YFCEntity {
	protected YFS_Planned_Task(YFSContext oContext) {
		super(oContext, "YFS_PLANNED_TASK", "PLANNED_TASK_KEY", "PlannedTask");
	}

	public static YFS_Planned_Task newInstance(YFSContext oContext) {
		return new YFS_Planned_Task(oContext);
	}

	public String getCompleted() {
		return getString("COMPLETED");
	}

	public String getNode_Key() {
		return getString("NODE_KEY");
	}

	public YTimestamp getPlanned_Date() {
		return getTimestamp("PLANNED_DATE");
	}

	public YTimestamp getPlanned_Date_Type() {
		return getTimestamp("PLANNED_DATE_TYPE");
	}

	public double getRequired_Capacity() {
		return getDouble("REQUIRED_CAPACITY");
	}

	public String getResource_Pool_Key() {
		return getString("RESOURCE_POOL_KEY");
	}

	public String getTask_Type() {
		return getString("TASK_TYPE");
	}
}

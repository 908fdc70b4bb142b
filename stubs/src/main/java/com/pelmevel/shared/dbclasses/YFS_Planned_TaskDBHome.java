// Stand-in for the platform: reads planned tasks from YFS_PLANNED_TASK.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Planned_TaskDBHome {
	private static final YFS_Planned_TaskDBHome INSTANCE = new YFS_Planned_TaskDBHome();

	public static YFS_Planned_TaskDBHome getInstance() {
		return INSTANCE;
	}

	public List listWithWhere(YFSContext oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere(oContext, YFS_Planned_Task::newInstance, oWhere, iMaxRecords);
	}
}

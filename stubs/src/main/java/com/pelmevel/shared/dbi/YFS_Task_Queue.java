// Stand-in for the platform: the TaskQueue entity, a row of YFS_TASK_QUEUE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Task_Queue extends YFCEntity {
	protected YFS_Task_Queue(YFSContext oContext) {
		super(oContext, "YFS_TASK_QUEUE", "TASK_QUEUE_KEY", "TaskQueue");
	}

	public static YFS_Task_Queue newInstance(YFSContext oContext) {
		return new YFS_Task_Queue(oContext);
	}
}

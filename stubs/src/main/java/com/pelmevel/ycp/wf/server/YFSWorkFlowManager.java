// Stand-in for the platform: the workflow engine. No transactions are configured and no tasks are
// queued, so there is no transaction, no task, and nothing to move.
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCDate;

import java.util.ArrayList;
import java.util.List;

public class YFSWorkFlowManager {
	public static YFS_Transaction getTransaction(YFSContext oContext, String sDocumentType, String sProcessType, String sBaseTransactionId) {
		return null;
	}

	public static List getTaskQueueList(YFSContext oContext, String sDataKey, String sDataType, String sTransactionId) {
		return new ArrayList();
	}

	public static void changeAvailDate(YFSContext oContext, YFS_Task_Queue oTaskQueue, YFCDate oAvailableDate) {
	}
}

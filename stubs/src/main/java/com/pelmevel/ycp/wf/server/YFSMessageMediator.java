// Stand-in for the platform: sends messages to the workflow engine. No workflow runs here, so a message
// goes nowhere.
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;

public class YFSMessageMediator {
	private static final YFSMessageMediator INSTANCE = new YFSMessageMediator();

	public static YFSMessageMediator getMediator(String sMediatorType) {
		return INSTANCE;
	}

	public void sendMessageToBaseTransaction(YFSContext oContext, String sBaseProcessType, String sBaseTransactionId,
			YFSWorkFlowMessageData oMessageData) {
	}
}

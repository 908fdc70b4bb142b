// Stand-in for the platform: a message for the workflow engine: its list of lines.
package com.pelmevel.shared.ycp.wf;

import java.util.ArrayList;
import java.util.List;

public class YFSWorkFlowMessageData {
	private final List oMessageLineList = new ArrayList();

	public List getMessageLineList() {
		return oMessageLineList;
	}
}

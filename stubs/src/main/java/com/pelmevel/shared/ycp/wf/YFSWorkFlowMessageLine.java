// Stand-in for the platform: one line of a message for the workflow engine: its key values and quantity.
package com.pelmevel.shared.ycp.wf;

import java.util.HashMap;
import java.util.Map;

public class YFSWorkFlowMessageLine {
	private Map oKeyMap = new HashMap();
	private double dQuantity;

	public Map getKeyMap() {
		return oKeyMap;
	}

	public void setKeyMap(Map oKeyMap) {
		this.oKeyMap = oKeyMap;
	}

	public double getQuantity() {
		return dQuantity;
	}

	public void setQuantity(double dQuantity) {
		this.dQuantity = dQuantity;
	}
}

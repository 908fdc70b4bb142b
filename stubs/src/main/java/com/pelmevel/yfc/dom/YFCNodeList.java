// Stand-in for the platform: the count of a node list.
package com.pelmevel.yfc.dom;

public class YFCNodeList {
	private final int iLength;

	YFCNodeList(int iLength) {
		this.iLength = iLength;
	}

	public int getLength() {
		return iLength;
	}
}

// Stand-in for the platform: one line of the order module's message of shipment changes: the order,
// line and release, the quantity, the tag and the expected dates and receiving node.
package com.pelmevel.shared.omp.wf;

import com.pelmevel.yfc.date.YTimestamp;

public class YFSOrderMessageLine {
	private String sOrderHeaderKey;
	private String sOrderLineKey;
	private String sOrderReleaseKey;
	private double dQuantity;
	private String sExactMatchFromTagNo;
	private String sFromTagNo;
	private YTimestamp tsFromExpectedShipDate;
	private YTimestamp tsToExpectedShipDate;
	private YTimestamp tsToExpectedDeliveryDate;
	private String sToReceivingNode;

	public void setOrderHeaderKey(String sOrderHeaderKey) {
		this.sOrderHeaderKey = sOrderHeaderKey;
	}

	public void setOrderLineKey(String sOrderLineKey) {
		this.sOrderLineKey = sOrderLineKey;
	}

	public void setOrderReleaseKey(String sOrderReleaseKey) {
		this.sOrderReleaseKey = sOrderReleaseKey;
	}

	public void setQuantity(double dQuantity) {
		this.dQuantity = dQuantity;
	}

	public void setExactMatchFromTagNo(String sExactMatchFromTagNo) {
		this.sExactMatchFromTagNo = sExactMatchFromTagNo;
	}

	public void setFromTagNo(String sFromTagNo) {
		this.sFromTagNo = sFromTagNo;
	}

	public void setFromExpectedShipDate(YTimestamp tsFromExpectedShipDate) {
		this.tsFromExpectedShipDate = tsFromExpectedShipDate;
	}

	public void setToExpectedShipDate(YTimestamp tsToExpectedShipDate) {
		this.tsToExpectedShipDate = tsToExpectedShipDate;
	}

	public void setToExpectedDeliveryDate(YTimestamp tsToExpectedDeliveryDate) {
		this.tsToExpectedDeliveryDate = tsToExpectedDeliveryDate;
	}

	public void setToReceivingNode(String sToReceivingNode) {
		this.sToReceivingNode = sToReceivingNode;
	}
}

// Stand-in for the platform: the order module's message of shipment changes for the orders: its lines
// and whether it comes from a ship confirmation.
package com.pelmevel.shared.omp.wf;

import java.util.ArrayList;
import java.util.List;

public class YFSOrderMessageData {
	private boolean bForShipConfirm;
	private List oMessageLineList = new ArrayList();

	public void setForShipConfirm(boolean bForShipConfirm) {
		this.bForShipConfirm = bForShipConfirm;
	}

	public void setMessageLineList(List oMessageLineList) {
		this.oMessageLineList = oMessageLineList;
	}
}

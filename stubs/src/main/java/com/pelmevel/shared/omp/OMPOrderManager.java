// Stand-in for the platform: the order module's order manager; reads an order line from YFS_ORDER_LINE.
package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.ycp.YFSContext;

public class OMPOrderManager {
	/**
	 * The order line with the key, or else the line of the order with the prime and sub line numbers
	 * (given as text); null when there is none. No lock is taken.
	 */
	public YFS_Order_Line getOrderLine(YFSContext oContext, String sOrderHeaderKey, String sPrimeLineNo, String sSubLineNo,
			String sOrderLineKey, String sLockMode) {
		return OMPFactory.getInstance().findLineInReadOrders(oContext, sOrderLineKey, Long.parseLong(sPrimeLineNo),
				Long.parseLong(sSubLineNo), sOrderHeaderKey);
	}
}

// Stand-in for the platform: the order module's invoice manager. No invoices are created ahead of a
// shipment here, so there are none to handle.
package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;

public class OMPInvoiceManager {
	public void handlePrecreatedInvoices(YFSContext oContext, YFS_Shipment oShipment) {
	}
}

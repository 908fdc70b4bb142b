// Stand-in for the platform: unit of measure conversion. No conversion factors are configured, so a
// quantity keeps its value.
package com.pelmevel.ycp.uom;

import com.pelmevel.shared.ycp.YFSContext;

public class UOMHelper {
	public double convertUOM(String sFromUom, String sToUom, double dQuantity, YFSContext oContext) {
		return dQuantity;
	}
}

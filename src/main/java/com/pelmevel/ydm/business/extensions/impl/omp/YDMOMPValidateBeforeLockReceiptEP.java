package com.pelmevel.ydm.business.extensions.impl.omp;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtension;

/**
 * Registered for the order module's check before it locks a receipt. Nothing in this module states a
 * rule for that check, so the receipt is never refused here.
 */
public class YDMOMPValidateBeforeLockReceiptEP implements YCPExtension {
	public void invoke(YFSContext oEnv, Object oStruct) {
	}
}

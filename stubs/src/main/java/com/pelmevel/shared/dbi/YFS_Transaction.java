// Stand-in for the platform: the Transaction entity, a row of YFS_TRANSACTION.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Transaction extends YFCEntity {
	protected YFS_Transaction(YFSContext oContext) {
		super(oContext, "YFS_TRANSACTION", "TRANSACTION_KEY", "Transaction");
	}

	public static YFS_Transaction newInstance(YFSContext oContext) {
		return new YFS_Transaction(oContext);
	}

	public String getTranid() {
		return getString("TRANID");
	}
}

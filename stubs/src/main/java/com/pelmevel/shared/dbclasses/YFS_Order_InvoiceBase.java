// Stand-in for the platform: the generated base of the order invoice entity.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Order_InvoiceBase extends YFCEntity {
	protected YFS_Order_InvoiceBase(YFSContext oContext, String sTableName, String sKeyColumn, String sXMLName) {
		super(oContext, sTableName, sKeyColumn, sXMLName);
	}

	public List getInvoiceChargeList() {
		return getChildList("InvoiceChargeList");
	}
}

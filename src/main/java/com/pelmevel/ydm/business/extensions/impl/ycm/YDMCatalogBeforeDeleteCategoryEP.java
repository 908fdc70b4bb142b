package com.pelmevel.ydm.business.extensions.impl.ycm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtension;

/**
 * Registered for the catalog's check before a category is deleted. Nothing in this module states a
 * rule for that check, so the deletion is never refused here.
 */
public class YDMCatalogBeforeDeleteCategoryEP implements YCPExtension {
	public void invoke(YFSContext oEnv, Object oStruct) {
	}
}

/*
 * Registers three extension-point implementations, each under its own identifier string, with the
 * shared registry when the module initializer runs.
 */
package com.pelmevel.ydm.core.initializer;

import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ydm.business.extensions.impl.omp.YDMOMPCallChangeShipmentEP;
import com.pelmevel.ydm.business.extensions.impl.omp.YDMOMPValidateBeforeLockReceiptEP;
import com.pelmevel.ydm.business.extensions.impl.ycm.YDMCatalogBeforeDeleteCategoryEP;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

/*
 * Initializer class to register EP implementations on application start up.
 */
public class YDMExtensionPointInitializer implements YFCModuleInitializer {
	public void initialize() {
		// The registry instance is fetched once and reused for all three registrations.
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		// Each identifier must match the extension-point name exactly, since the string alone
		// links the implementation to its point.
		epr.registerExtension("com.pelmevel.ycm.ep.YFS_Category.beforeDelete",  new YDMCatalogBeforeDeleteCategoryEP());
		epr.registerExtension("com.pelmevel.omp.ep.validateBeforeReceiptLockEP", new YDMOMPValidateBeforeLockReceiptEP());
		epr.registerExtension("com.pelmevel.omp.ep.callChangeShipment", new YDMOMPCallChangeShipmentEP());
	}
}

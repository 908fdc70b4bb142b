// Stand-in for the platform: what a module's initializer is; the platform runs initialize() at start.
package com.pelmevel.yfc.mdm;

public interface YFCModuleInitializer {
	void initialize();
}

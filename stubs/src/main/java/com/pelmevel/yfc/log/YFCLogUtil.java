// Stand-in for the platform: the log level, from the setting yfs.log.level.
package com.pelmevel.yfc.log;

import com.pelmevel.yfs.core.YFSSystem;

public class YFCLogUtil {
	public static boolean isDebugEnabled() {
		return "debug".equalsIgnoreCase(YFSSystem.getProperty("yfs.log.level")) || isVerboseEnabled();
	}

	public static boolean isVerboseEnabled() {
		return "verbose".equalsIgnoreCase(YFSSystem.getProperty("yfs.log.level"));
	}
}

// Stand-in for the platform: a logger. Debug lines print when the setting yfs.log.level is debug or
// verbose, verbose lines when it is verbose; warnings always print. Timers cost nothing.
package com.pelmevel.yfc.log;

public class YFCLogCategory {
	private final String sName;

	private YFCLogCategory(String sName) {
		this.sName = sName;
	}

	public static YFCLogCategory instance(Class<?> oClass) {
		return instance(oClass.getName());
	}

	public static YFCLogCategory instance(String sName) {
		return new YFCLogCategory(sName);
	}

	public boolean isDebugEnabled() {
		return YFCLogUtil.isDebugEnabled();
	}

	public boolean isVerboseEnabled() {
		return YFCLogUtil.isVerboseEnabled();
	}

	private void print(String sLevel, String sMessage) {
		System.err.println(sLevel + " [" + sName + "] " + sMessage);
	}

	public void debug(String sMessage) {
		if (isDebugEnabled()) {
			print("DEBUG", sMessage);
		}
	}

	public void verbose(String sMessage) {
		if (isVerboseEnabled()) {
			print("VERBOSE", sMessage);
		}
	}

	public void warn(String sMessage) {
		print("WARN", sMessage);
	}

	public void beginTimer(String sName) {
	}

	public void endTimer(String sName) {
	}
}

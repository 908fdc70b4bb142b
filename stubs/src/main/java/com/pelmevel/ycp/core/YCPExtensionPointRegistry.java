// Stand-in for the platform: the extension-point registry. Extensions are registered under a key and
// invoked in the order they were registered.
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCPExtensionPointRegistry {
	private static final YCPExtensionPointRegistry INSTANCE = new YCPExtensionPointRegistry();
	private final Map<String, List<YCPExtension>> oExtensions = new HashMap<String, List<YCPExtension>>();

	public static YCPExtensionPointRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void registerExtension(String sKey, YCPExtension oExtension) {
		oExtensions.computeIfAbsent(sKey, k -> new ArrayList<YCPExtension>()).add(oExtension);
	}

	public synchronized boolean isImplemented(String sKey) {
		return oExtensions.containsKey(sKey);
	}

	public void invokeExtensions(YFSContext oContext, String sKey, Object oStruct) {
		List<YCPExtension> oList;
		synchronized (this) {
			oList = new ArrayList<YCPExtension>(oExtensions.getOrDefault(sKey, new ArrayList<YCPExtension>()));
		}
		for (YCPExtension oExtension : oList) {
			oExtension.invoke(oContext, oStruct);
		}
	}
}

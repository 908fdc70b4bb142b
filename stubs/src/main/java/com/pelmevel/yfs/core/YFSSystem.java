// Stand-in for the platform: its settings, read from the JVM's system properties.
package com.pelmevel.yfs.core;

public class YFSSystem {
	public static String getProperty(String sName) {
		return System.getProperty(sName);
	}
}

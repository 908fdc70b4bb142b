// Stand-in for the platform: the context a program opens for itself, given a user and a program id.
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;

public class YCPContext extends YFSContext {
	public YCPContext(String sUserId, String sProgId) {
		super();
	}
}

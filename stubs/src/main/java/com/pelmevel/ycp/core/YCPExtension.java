// Stand-in for the platform: what an extension registered on an extension point implements.
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;

public interface YCPExtension {
	void invoke(YFSContext oContext, Object oStruct);
}

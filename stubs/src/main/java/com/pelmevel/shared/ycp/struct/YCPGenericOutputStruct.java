// Stand-in for the platform: the struct an extension receives with the output element it may change.
package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dom.YFCElement;

public class YCPGenericOutputStruct {
	private YFCElement oOutputElement;

	public YFCElement getOutputElement() {
		return oOutputElement;
	}

	public void setOutputElement(YFCElement oOutputElement) {
		this.oOutputElement = oOutputElement;
	}
}

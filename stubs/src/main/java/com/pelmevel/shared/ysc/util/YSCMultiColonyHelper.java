// Stand-in for the platform: sequence numbers. There is one database (no colonies), so the next number
// is the context's next value of the sequence.
package com.pelmevel.shared.ysc.util;

import com.pelmevel.shared.ycp.YFSContext;

public class YSCMultiColonyHelper {
	public static long getNextDBSeqNo(YFSContext oContext, String sSequence, int iLength, String sOrganizationCode) {
		return oContext.getNextDBSeqNo(sSequence, iLength);
	}
}

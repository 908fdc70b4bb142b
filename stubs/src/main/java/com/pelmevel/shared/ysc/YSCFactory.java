// Stand-in for the platform: the entry point of the supply-chain services: hands out the SCAC factory
// and the resource planning. Person info (addresses) is not copied onto records here.
package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCResourcePlanningInterface;

public class YSCFactory {
	private static final YSCFactory INSTANCE = new YSCFactory();
	private final YSCScacFactory oScacFactory = new YSCScacFactory();
	private final YSCResourcePlanningInterface oResourcePlanning = new YSCResourcePlanningInterface();

	public static YSCFactory getInstance() {
		return INSTANCE;
	}

	public YSCScacFactory getScacFactory() {
		return oScacFactory;
	}

	public YSCResourcePlanningInterface getYSCResourcePlanningInterface(YFSContext oContext) {
		return oResourcePlanning;
	}

	/**
	 * No person info is made for the record, so the callers leave the address empty.
	 */
	public YFS_Person_Info getUpdatedPersonInfo(YFSContext oContext, YFS_Person_Info oPersonInfo, String sTableName) {
		return null;
	}
}

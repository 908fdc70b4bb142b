// Stand-in for the platform: the WorkOrder entity, a row of YFS_WORK_ORDER.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Work_Order extends YFCEntity {
	protected YFS_Work_Order(YFSContext oContext) {
		super(oContext, "YFS_WORK_ORDER", "WORK_ORDER_KEY", "WorkOrder");
		addChildList("WorkOrderAppointmentList", "WorkOrderAppointments", "WorkOrderAppointment", YFS_Work_Order_Appt::newInstance, "WORK_ORDER_KEY", null);
	}

	public static YFS_Work_Order newInstance(YFSContext oContext) {
		return new YFS_Work_Order(oContext);
	}

	public String getService_Item_Group_Code() {
		return getString("SERVICE_ITEM_GROUP_CODE");
	}

	public String getService_Location_Address_Key() {
		return getString("SERVICE_LOCATION_ADDRESS_KEY");
	}

	public String getWork_Order_No() {
		return getString("WORK_ORDER_NO");
	}

	public YFS_Order_Header getOrderHeader() {
		return getParent("OrderHeader", YFS_Order_Header::newInstance, "ORDER_HEADER_KEY");
	}

	public List<YFS_Work_Order_Appt> getWorkOrderAppointmentList() {
		return getChildList("WorkOrderAppointmentList");
	}
}

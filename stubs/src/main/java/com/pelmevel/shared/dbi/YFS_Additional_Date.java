// Stand-in for the platform: the AdditionalDate entity, a row of YFS_ADDITIONAL_DATE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Additional_Date extends YFCEntity {
	protected YFS_Additional_Date(YFSContext oContext) {
		super(oContext, "YFS_ADDITIONAL_DATE", "ADDITIONAL_DATE_KEY", "AdditionalDate");
	}

	public static YFS_Additional_Date newInstance(YFSContext oContext) {
		return new YFS_Additional_Date(oContext);
	}

	public String getAdditional_Date_Key() {
		return getString("ADDITIONAL_DATE_KEY");
	}

	public String getDate_Type_Id() {
		return getString("DATE_TYPE_ID");
	}

	public String getReference_Key() {
		return getString("REFERENCE_KEY");
	}

	public String getReference_Type() {
		return getString("REFERENCE_TYPE");
	}

	public void setReference_Key(Object oReferenceKey) {
		set("REFERENCE_KEY", oReferenceKey);
	}

	public void setReference_Type(Object oReferenceType) {
		set("REFERENCE_TYPE", oReferenceType);
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "REFERENCE_KEY");
	}

	public void setShipment(YFS_Shipment oParent) {
		setParent("Shipment", oParent, "REFERENCE_KEY");
	}
}

// Stand-in for the platform: the SpecialService entity, a row of YFS_SPECIAL_SERVICE_REF.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Special_Service_Ref extends YFCEntity {
	protected YFS_Special_Service_Ref(YFSContext oContext) {
		super(oContext, "YFS_SPECIAL_SERVICE_REF", "SPECIAL_SERVICE_REF_KEY", "SpecialService");
	}

	public static YFS_Special_Service_Ref newInstance(YFSContext oContext) {
		return new YFS_Special_Service_Ref(oContext);
	}

	public String getSpecial_Services_Code() {
		return getString("SPECIAL_SERVICES_CODE");
	}

	public void setReference_Key(Object oReferenceKey) {
		set("REFERENCE_KEY", oReferenceKey);
	}

	public void setReference_Type(Object oReferenceType) {
		set("REFERENCE_TYPE", oReferenceType);
	}

	public void setSpecial_Service_Key(Object oSpecialServiceKey) {
		set("SPECIAL_SERVICE_KEY", oSpecialServiceKey);
	}

	public void setSpecial_Service_Ref_Key(Object oSpecialServiceRefKey) {
		set("SPECIAL_SERVICE_REF_KEY", oSpecialServiceRefKey);
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "REFERENCE_KEY");
	}

	public void setShipment(YFS_Shipment oParent) {
		setParent("Shipment", oParent, "REFERENCE_KEY");
	}
}

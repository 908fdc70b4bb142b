// Stand-in for the platform: the ShipmentCharge entity, a row of YFS_LOAD_SHIPMENT_CHARGE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Load_Shipment_Charge extends YFCEntity {
	protected YFS_Load_Shipment_Charge(YFSContext oContext) {
		super(oContext, "YFS_LOAD_SHIPMENT_CHARGE", "LOAD_SHIPMENT_CHARGE_KEY", "ShipmentCharge");
	}

	public static YFS_Load_Shipment_Charge newInstance(YFSContext oContext) {
		return new YFS_Load_Shipment_Charge(oContext);
	}

	public double getActual_Charge() {
		return getDouble("ACTUAL_CHARGE");
	}

	public double getEstimated_Charge() {
		return getDouble("ESTIMATED_CHARGE");
	}

	public String getLoad_Shipment_Charge_Key() {
		return getString("LOAD_SHIPMENT_CHARGE_KEY");
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "SHIPMENT_KEY");
	}

	public void setShipment(YFS_Shipment oParent) {
		setParent("Shipment", oParent, "SHIPMENT_KEY");
	}
}

package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment_Container;

/**
 * Carries a container to the extensions that confirm it, or unconfirm it when the shipment is
 * being unconfirmed.
 */
public class YDMContainerConfirmationStruct {
	private YFS_Shipment_Container oContainer = null;
	private boolean bIsUnconfirmShipment = false;

	public YFS_Shipment_Container getContainer() {
		return oContainer;
	}

	public void setContainer(YFS_Shipment_Container oContainer) {
		this.oContainer = oContainer;
	}

	public boolean isUnconfirmShipment() {
		return bIsUnconfirmShipment;
	}

	public void setIsUnconfirmShipment(boolean bIsUnconfirmShipment) {
		this.bIsUnconfirmShipment = bIsUnconfirmShipment;
	}
}

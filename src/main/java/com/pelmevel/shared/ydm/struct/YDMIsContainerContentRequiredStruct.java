package com.pelmevel.shared.ydm.struct;

import com.pelmevel.shared.dbi.YFS_Shipment;

/**
 * Lets an extension say whether the shipment's container contents must be known before it is
 * marked pack complete. Without an extension they are not required.
 */
public class YDMIsContainerContentRequiredStruct {
	private YFS_Shipment oEntity = null;
	private boolean bContainerContentsRequired = false;

	public YFS_Shipment getEntity() {
		return oEntity;
	}

	public void setEntity(YFS_Shipment oEntity) {
		this.oEntity = oEntity;
	}

	public boolean isContainerContentsRequired() {
		return bContainerContentsRequired;
	}

	public void setContainerContentsRequired(boolean bContainerContentsRequired) {
		this.bContainerContentsRequired = bContainerContentsRequired;
	}
}

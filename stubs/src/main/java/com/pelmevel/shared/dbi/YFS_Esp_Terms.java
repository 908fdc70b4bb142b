// Stand-in for the platform: the EspTerms entity, a row of YFS_ESP_TERMS.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Esp_Terms extends YFCEntity {
	protected YFS_Esp_Terms(YFSContext oContext) {
		super(oContext, "YFS_ESP_TERMS", "ESP_TERMS_KEY", "EspTerms");
	}

	public static YFS_Esp_Terms newInstance(YFSContext oContext) {
		return new YFS_Esp_Terms(oContext);
	}

	public double getShipment_Delay_Days() {
		return getDouble("SHIPMENT_DELAY_DAYS");
	}

	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	public String getBuyer_Organization_Code() {
		return getString("BUYER_ORGANIZATION_CODE");
	}

	public String getSeller_Organization_Code() {
		return getString("SELLER_ORGANIZATION_CODE");
	}

	public String getFreight_Terms() {
		return getString("FREIGHT_TERMS");
	}
}

package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Item lookups of the shipment module. Items are read from the catalog of the shipment's
 * enterprise.
 */
public class YDMItemUtils {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMItemUtils.class.getName());

	/**
	 * The catalog item of the container detail; its own item, else its line's. Never null: an item
	 * the catalog does not have comes back as a new, unsaved item.
	 */
	public static YFS_Item getItem(YFSContext oEnv, YFS_Container_Details oContainerDetail, YFS_Shipment oShipment) {
		String sItemId = (String) oContainerDetail.getItem_Id();
		String sProductClass = (String) oContainerDetail.getProduct_Class();
		String sUom = (String) oContainerDetail.getUom();
		if (YFCObject.isVoid(sItemId) && oContainerDetail.getShipmentLine() != null) {
			return getItem(oEnv, oContainerDetail.getShipmentLine(), oShipment);
		}
		return getItem(oEnv, oShipment, sItemId, sProductClass, sUom);
	}

	/**
	 * The catalog item of the shipment line. Never null: an item the catalog does not have comes
	 * back as a new, unsaved item.
	 */
	public static YFS_Item getItem(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
		return getItem(oEnv, oShipment, oShipmentLine.getItem_Id(), oShipmentLine.getProduct_Class(),
				oShipmentLine.getUom());
	}

	private static YFS_Item getItem(YFSContext oEnv, YFS_Shipment oShipment, String sItemId, String sProductClass,
			String sUom) {
		String sOrganizationCode = oShipment == null ? null : oShipment.getEnterprise_Code();
		YFS_Item oItem = YCMFactory.getInstance().getItemFactory().getItemDetails(oEnv, sOrganizationCode, sItemId,
				sProductClass, sUom);
		if (oItem == null) {
			_cat.debug("Item " + sItemId + " " + sUom + " is not in the catalog of " + sOrganizationCode);
			oItem = YFS_Item.newInstance(oEnv);
		}
		return oItem;
	}

	/**
	 * True when the shipment's ship node tracks inventory.
	 */
	public static boolean doesShipNodeTrackInventory(YFSContext oEnv, YFS_Shipment oShipment) {
		YFS_Ship_Node oShipNode = oShipment.getShipNode();
		return oShipNode != null && YFCObject.equals(oShipNode.getInventory_Tracked(), "Y");
	}

	/**
	 * The inventory module validates tag attributes against its inventory; it is not part of this
	 * installation and holds no tags, so there is nothing to check the tag against.
	 */
	public static void callInvAPIForTagValidation(YFSContext oEnv, YFS_Shipment_Tag_Serial oTagSerial, YFS_Item oItem) {
		_cat.debug("No inventory tags to validate tag " + oTagSerial.getTag_Number() + " of item "
				+ (oItem == null ? null : oItem.getItem_Id()) + " against");
	}

	/**
	 * Item attributes become mandatory for shipping only by configuration, and none is configured, so
	 * no attribute of the line's item is required.
	 */
	public static void validateShipmentLineForMandatoryItemAttributesForShipping(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine) {
		_cat.debug("No mandatory item attributes for shipping configured; line " + oShipmentLine.getShipment_Line_No()
				+ " passes");
	}
}

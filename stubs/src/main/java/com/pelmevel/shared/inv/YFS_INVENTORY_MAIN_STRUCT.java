// Stand-in for the platform: the inventory module's key of an inventory item (organization, item, UOM,
// product class) with its lock flags.
package com.pelmevel.shared.inv;

import com.pelmevel.shared.dbi.YFS_Inventory_Item;

public class YFS_INVENTORY_MAIN_STRUCT {
	public String sOrganizationCode;
	public String sItemId;
	public String sUOM;
	public String sProductClass;
	public boolean bExternalAvailability = false;
	public boolean bLock = true;
	public YFS_Inventory_Item oInventoryItem;
}

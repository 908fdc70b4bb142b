// Stand-in for the platform: the catalog module's item lookups; read items from YFS_ITEM by item id,
// organization code and unit of measure.
package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

public class YCMItemFactory {
	/**
	 * The item with the id in the organization, with the UOM when one is given; null when there is none.
	 * Items are not kept per product class, so the product class does not take part.
	 */
	public YFS_Item getItemDetails(YFSContext oContext, String sOrganizationCode, String sItemId, String sProductClass, String sUom) {
		if (YFCObject.isVoid(sItemId)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ITEM_ID", "=", sItemId);
		oWhere.appendAND().appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
		if (!YFCObject.isVoid(sUom)) {
			oWhere.appendAND().appendString("UOM", "=", sUom);
		}
		List<YFS_Item> oList = YFCEntity.listWithWhere(oContext, YFS_Item::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}

	/**
	 * The items that match the ItemID, OrganizationCode and UnitOfMeasure attributes the element gives,
	 * each as given. No template shapes the result here.
	 */
	public List<YFS_Item> getItemListObjects(YFSContext oContext, YFCElement oItemElem, YFCElement oTemplate) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.append("1 = 1");
		appendCondition(oWhere, oItemElem, "ItemID", "ITEM_ID");
		appendCondition(oWhere, oItemElem, "OrganizationCode", "ORGANIZATION_CODE");
		appendCondition(oWhere, oItemElem, "UnitOfMeasure", "UOM");
		return YFCEntity.listWithWhere(oContext, YFS_Item::newInstance, oWhere, Integer.MAX_VALUE);
	}

	private static void appendCondition(PLTQueryBuilder oWhere, YFCElement oItemElem, String sAttribute, String sColumn) {
		if (oItemElem.hasAttribute(sAttribute)) {
			oWhere.appendAND().appendString(sColumn, "=", oItemElem.getAttribute(sAttribute));
		}
	}
}

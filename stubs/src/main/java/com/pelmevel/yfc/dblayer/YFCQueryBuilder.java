// Stand-in for the platform: builds a where clause from an entity node, a tree of conditions that
// mirrors an input element: the node's own column values, and child nodes for related tables joined by
// a key column. Values are bound as parameters.
package com.pelmevel.yfc.dblayer;

import java.util.ArrayList;
import java.util.List;

public class YFCQueryBuilder {
	/**
	 * The conditions on one table: column = value, and, for each child, the join column in the rows of
	 * the child's table that meet the child's conditions.
	 */
	public static class EntityNode {
		private final String sTableName;
		private final List<String> oColumns = new ArrayList<String>();
		private final List<Object> oValues = new ArrayList<Object>();
		private final List<String> oJoinColumns = new ArrayList<String>();
		private final List<EntityNode> oChildren = new ArrayList<EntityNode>();

		public EntityNode(String sTableName) {
			this.sTableName = sTableName;
		}

		public void addCondition(String sColumn, Object oValue) {
			oColumns.add(sColumn);
			oValues.add(oValue);
		}

		public void addChild(String sJoinColumn, EntityNode oChild) {
			oJoinColumns.add(sJoinColumn);
			oChildren.add(oChild);
		}
	}

	/**
	 * The node's conditions joined by AND; a child without conditions adds none.
	 */
	public PLTQueryBuilder getWhereClause(EntityNode oNode) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		boolean bFirst = true;
		for (int i = 0; i < oNode.oColumns.size(); i++) {
			if (!bFirst) {
				oWhere.appendAND();
			}
			oWhere.appendString(oNode.oColumns.get(i), "=", oNode.oValues.get(i));
			bFirst = false;
		}
		for (int i = 0; i < oNode.oChildren.size(); i++) {
			EntityNode oChild = oNode.oChildren.get(i);
			PLTQueryBuilder oChildWhere = getWhereClause(oChild);
			if (oChildWhere.getWhereClause().isEmpty()) {
				continue;
			}
			if (!bFirst) {
				oWhere.appendAND();
			}
			String sJoinColumn = oNode.oJoinColumns.get(i);
			oWhere.append(sJoinColumn + " IN (SELECT " + sJoinColumn + " FROM " + oChild.sTableName + " WHERE");
			oWhere.appendQueryBuilder(oChildWhere);
			oWhere.append(")");
			bFirst = false;
		}
		return oWhere;
	}
}

// Stand-in for the platform: the base of the entities, one row of a table of the embedded database.
// Values are kept by column name (SHIPMENT_NO); XML names are the column names in CamelCase without
// underscores (ShipmentNo), but for the aliases an entity declares. Child lists load from the database
// when first read unless readXML gave them.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class YFCEntity implements Cloneable {
	private static final Map<String, Map<String, Integer>> COLUMNS = new HashMap<String, Map<String, Integer>>();

	private static class ChildList {
		String sListTag;
		String sTag;
		String sForeignKey;
		String sCondition;
		Function<YFSContext, ? extends YFCEntity> oFactory;
		String[] aMatchAttributes;
	}

	private final String sTableName;
	private final String sKeyColumn;
	private final String sXMLName;
	protected YFSContext oContext;
	private Map<String, Object> oValues = new HashMap<String, Object>();
	private Map<String, Object> oOldValues = new HashMap<String, Object>();
	private Map<String, Map<String, Object>> oCheckPoints = new HashMap<String, Map<String, Object>>();
	private Map<String, Object> oRelations = new HashMap<String, Object>();
	private Map<String, String> oAttributes = new HashMap<String, String>();
	private final Map<String, ChildList> oChildLists = new LinkedHashMap<String, ChildList>();
	private final Map<String, String> oXMLAliases = new HashMap<String, String>();
	private final Map<String, String> oParentKeys = new HashMap<String, String>();
	private Set<String> oAncestors = new LinkedHashSet<String>();
	private boolean bNewRecord = true;
	private String sAction;

	protected YFCEntity(YFSContext oContext, String sTableName, String sKeyColumn, String sXMLName) {
		this.oContext = oContext;
		this.sTableName = sTableName;
		this.sKeyColumn = sKeyColumn;
		this.sXMLName = sXMLName;
	}

	/**
	 * An XML name that is not the column name in CamelCase.
	 */
	protected void addXMLAlias(String sXMLAttribute, String sColumn) {
		oXMLAliases.put(sXMLAttribute, sColumn);
	}

	/**
	 * A child list: read from sListTag/sTag in the XML (sTag alone when sListTag is null), loaded from
	 * the child table by sForeignKey (and sCondition, when given). A child element is the child with the
	 * same key, or else the one whose values equal the element's for one of the comma separated attribute
	 * groups in aMatchAttributes (the group's first attribute must be given; the others when given).
	 */
	protected void addChildList(String sName, String sListTag, String sTag, Function<YFSContext, ? extends YFCEntity> oFactory,
			String sForeignKey, String sCondition, String... aMatchAttributes) {
		ChildList oChildList = new ChildList();
		oChildList.sCondition = sCondition;
		oChildList.sListTag = sListTag;
		oChildList.sTag = sTag;
		oChildList.oFactory = oFactory;
		oChildList.sForeignKey = sForeignKey;
		oChildList.aMatchAttributes = aMatchAttributes;
		oChildLists.put(sName, oChildList);
	}

	// ---------------------------------------------------------------- columns and values

	private Map<String, Integer> getColumns() {
		synchronized (COLUMNS) {
			Map<String, Integer> oColumns = COLUMNS.get(sTableName);
			if (oColumns == null) {
				oColumns = new LinkedHashMap<String, Integer>();
				try (ResultSet oRS = oContext.getConnection().createStatement()
						.executeQuery("SELECT * FROM " + sTableName + " WHERE 1 = 0")) {
					ResultSetMetaData oMeta = oRS.getMetaData();
					for (int i = 1; i <= oMeta.getColumnCount(); i++) {
						oColumns.put(oMeta.getColumnName(i), oMeta.getColumnType(i));
					}
				} catch (SQLException e) {
					throw new YFCException("YFC_DB_ERROR", e.getMessage());
				}
				COLUMNS.put(sTableName, oColumns);
			}
			return oColumns;
		}
	}

	private String getColumnForXMLName(String sXMLAttribute) {
		if (oXMLAliases.containsKey(sXMLAttribute)) {
			return oXMLAliases.get(sXMLAttribute);
		}
		for (String sColumn : getColumns().keySet()) {
			if (sColumn.replace("_", "").equalsIgnoreCase(sXMLAttribute)) {
				return sColumn;
			}
		}
		return null;
	}

	private String getXMLNameForColumn(String sColumn) {
		for (Map.Entry<String, String> oAlias : oXMLAliases.entrySet()) {
			if (oAlias.getValue().equals(sColumn)) {
				return oAlias.getKey();
			}
		}
		StringBuilder oName = new StringBuilder();
		for (String sPart : sColumn.toLowerCase().split("_")) {
			if (!sPart.isEmpty()) {
				oName.append(Character.toUpperCase(sPart.charAt(0))).append(sPart.substring(1));
			}
		}
		return oName.toString();
	}

	private static boolean isNumeric(int iType) {
		return iType == Types.DOUBLE || iType == Types.DECIMAL || iType == Types.NUMERIC || iType == Types.BIGINT
				|| iType == Types.INTEGER || iType == Types.FLOAT || iType == Types.REAL || iType == Types.SMALLINT;
	}

	private static boolean isDate(int iType) {
		return iType == Types.TIMESTAMP || iType == Types.DATE || iType == Types.TIMESTAMP_WITH_TIMEZONE;
	}

	/**
	 * A value as the column holds it: a Double for a number, a YTimestamp for a date, else text.
	 */
	private Object toColumnValue(String sColumn, Object oValue) {
		Integer iType = getColumns().get(sColumn);
		if (iType == null || oValue == null) {
			return oValue;
		}
		if (isNumeric(iType)) {
			if (oValue instanceof Number) {
				return ((Number) oValue).doubleValue();
			}
			return YFCObject.isVoid(oValue) ? null : Double.valueOf(String.valueOf(oValue).trim());
		}
		if (isDate(iType)) {
			if (oValue instanceof YFCDate) {
				return YTimestamp.newTimestamp((YFCDate) oValue);
			}
			if (oValue instanceof java.util.Date) {
				return new YFCDate(new SimpleDateFormat("yyyyMMddHHmmss").format(oValue)).getYTimestamp();
			}
			return YFCObject.isVoid(oValue) ? null : new YFCDate(String.valueOf(oValue)).getYTimestamp();
		}
		return oValue instanceof String ? oValue : String.valueOf(oValue);
	}

	protected Object get(String sColumn) {
		return oValues.get(sColumn);
	}

	protected void set(String sColumn, Object oValue) {
		oValues.put(sColumn, toColumnValue(sColumn, oValue));
	}

	protected String getString(String sColumn) {
		Object oValue = oValues.get(sColumn);
		return oValue == null ? null : String.valueOf(oValue);
	}

	protected double getDouble(String sColumn) {
		Object oValue = oValues.get(sColumn);
		return oValue instanceof Number ? ((Number) oValue).doubleValue() : 0;
	}

	protected long getLong(String sColumn) {
		return (long) getDouble(sColumn);
	}

	protected YTimestamp getTimestamp(String sColumn) {
		return (YTimestamp) oValues.get(sColumn);
	}

	public String getKeyColumn() {
		return sKeyColumn;
	}

	protected String getKey() {
		return getString(sKeyColumn);
	}

	public Object getAttrForXMLName(String sXMLAttribute) {
		String sColumn = getColumnForXMLName(sXMLAttribute);
		return sColumn == null ? null : oValues.get(sColumn);
	}

	public Object getValue(String sXMLAttribute) {
		return getAttrForXMLName(sXMLAttribute);
	}

	/**
	 * An attribute by XML name: the Action, a column, or else a value the entity only carries in memory.
	 */
	public String getAttribute(String sXMLAttribute) {
		if ("Action".equals(sXMLAttribute)) {
			return sAction;
		}
		String sColumn = getColumnForXMLName(sXMLAttribute);
		return sColumn == null ? oAttributes.get(sXMLAttribute) : getString(sColumn);
	}

	public void setAttribute(String sXMLAttribute, String sValue) {
		String sColumn = getColumnForXMLName(sXMLAttribute);
		if ("Action".equals(sXMLAttribute)) {
			sAction = sValue;
		} else if (sColumn != null) {
			set(sColumn, sValue);
		} else {
			oAttributes.put(sXMLAttribute, sValue);
		}
	}

	public String getTableName() {
		return sTableName;
	}

	public YFSContext getDBContext() {
		return oContext;
	}

	// ---------------------------------------------------------------- state

	public boolean isNewRecord() {
		return bNewRecord;
	}

	public void setNewRecord(boolean bNewRecord) {
		this.bNewRecord = bNewRecord;
	}

	public String getAction() {
		return sAction;
	}

	public void setAction(String sAction) {
		this.sAction = sAction;
	}

	private static boolean isChanged(Map<String, Object> oBefore, Map<String, Object> oAfter, String sColumn) {
		return !YFCObject.equals(oBefore.get(sColumn), oAfter.get(sColumn));
	}

	private Set<String> getChangedColumns(Map<String, Object> oBefore) {
		Set<String> oChanged = new LinkedHashSet<String>();
		for (String sColumn : oValues.keySet()) {
			if (isChanged(oBefore, oValues, sColumn)) {
				oChanged.add(sColumn);
			}
		}
		return oChanged;
	}

	public boolean hasChanged() {
		return bNewRecord || !getChangedColumns(oOldValues).isEmpty();
	}

	/**
	 * The value as read from the database (or inserted) when it has changed since; null when it has not.
	 * A number never stored counts as 0.
	 */
	public Object getOldValue(String sXMLAttribute) {
		return getOldValue(oOldValues, getColumnForXMLName(sXMLAttribute));
	}

	private Object getOldValue(Map<String, Object> oBefore, String sColumn) {
		if (!isChanged(oBefore, oValues, sColumn)) {
			return null;
		}
		return orZero(sColumn, oBefore.get(sColumn));
	}

	/**
	 * A number never stored counts as 0.
	 */
	private Object orZero(String sColumn, Object oValue) {
		Integer iType = sColumn == null ? null : getColumns().get(sColumn);
		return oValue == null && iType != null && isNumeric(iType) ? Double.valueOf(0) : oValue;
	}

	public void createCheckPoint(String sCheckPointId) {
		oCheckPoints.put(sCheckPointId, new HashMap<String, Object>(oValues));
	}

	public void removeCheckPoint(String sCheckPointId) {
		oCheckPoints.remove(sCheckPointId);
	}

	private Map<String, Object> getCheckPoint(String sCheckPointId) {
		Map<String, Object> oCheckPoint = oCheckPoints.get(sCheckPointId);
		return oCheckPoint == null ? oOldValues : oCheckPoint;
	}

	/**
	 * The value at the check point (or as read, when there is no such check point) when it has changed
	 * since; null when it has not.
	 */
	public Object getOldValue(String sCheckPointId, String sXMLAttribute) {
		return getOldValue(getCheckPoint(sCheckPointId), getColumnForXMLName(sXMLAttribute));
	}

	public boolean hasAttributeChanged(String sCheckPointId, String sXMLAttribute) {
		String sColumn = getColumnForXMLName(sXMLAttribute);
		return sColumn != null && isChanged(getCheckPoint(sCheckPointId), oValues, sColumn);
	}

	public Set<String> getChangedAttributes(String sCheckPointId) {
		Set<String> oChanged = new LinkedHashSet<String>();
		for (String sColumn : getChangedColumns(getCheckPoint(sCheckPointId))) {
			oChanged.add(getXMLNameForColumn(sColumn));
		}
		return oChanged;
	}

	/**
	 * Forgets the Action and the attributes carried only in memory, before the entity reads a new input.
	 */
	public void reset() {
		sAction = null;
		oAttributes.clear();
	}

	/**
	 * Takes every value of the other entity but its key.
	 */
	protected void copyValuesFrom(YFCEntity oOther) {
		oValues.putAll(oOther.oValues);
		oValues.remove(sKeyColumn);
	}

	public Object clone() {
		try {
			YFCEntity oCopy = (YFCEntity) super.clone();
			oCopy.oValues = new HashMap<String, Object>(oValues);
			oCopy.oOldValues = new HashMap<String, Object>(oOldValues);
			oCopy.oCheckPoints = new HashMap<String, Map<String, Object>>(oCheckPoints);
			oCopy.oRelations = new HashMap<String, Object>(oRelations);
			oCopy.oAttributes = new HashMap<String, String>(oAttributes);
			return oCopy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- relations

	protected boolean isLoaded(String sName) {
		return oRelations.containsKey(sName);
	}

	protected void setRelation(String sName, Object oValue) {
		oRelations.put(sName, oValue);
	}

	/**
	 * The parent entity: the one this entity was read under or given, else the row its foreign key names.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends YFCEntity> T getParent(String sName, Function<YFSContext, T> oFactory, String sForeignKey) {
		oParentKeys.put(sName, sForeignKey);
		Object oParent = oRelations.get(sName);
		String sKey = getString(sForeignKey);
		if (oParent == null || (!YFCObject.isVoid(sKey) && !YFCObject.equals(sKey, ((YFCEntity) oParent).getKey()))) {
			oParent = YFCObject.isVoid(sKey) ? null : selectWithPK(oContext, oFactory, sKey);
			oRelations.put(sName, oParent);
		}
		return (T) oParent;
	}

	/**
	 * Sets the parent and the foreign key that names it; a parent not yet inserted gives its key at
	 * this entity's insert.
	 */
	protected void setParent(String sName, YFCEntity oParent, String sForeignKey) {
		oParentKeys.put(sName, sForeignKey);
		oRelations.put(sName, oParent);
		set(sForeignKey, oParent == null ? null : oParent.getKey());
	}

	/**
	 * The foreign key by which this entity names the parent of that relation name.
	 */
	protected void addParentKey(String sName, String sForeignKey) {
		oParentKeys.put(sName, sForeignKey);
	}

	/**
	 * A child read under this entity knows this entity and this entity's own ancestors as parents.
	 */
	private void adopt(YFCEntity oChild) {
		for (String sAncestor : oAncestors) {
			oChild.oRelations.put(sAncestor, oRelations.get(sAncestor));
		}
		oChild.oRelations.put(sXMLName, this);
		oChild.oAncestors = new LinkedHashSet<String>(oAncestors);
		oChild.oAncestors.add(sXMLName);
	}

	@SuppressWarnings("unchecked")
	protected <T extends YFCEntity> List<T> getChildList(String sName) {
		if (!oRelations.containsKey(sName)) {
			ChildList oChildList = oChildLists.get(sName);
			List<YFCEntity> oList = new ArrayList<YFCEntity>();
			if (!bNewRecord && !YFCObject.isVoid(getKey())) {
				PLTQueryBuilder oWhere = new PLTQueryBuilder();
				oWhere.appendString(oChildList.sForeignKey, "=", getKey());
				if (oChildList.sCondition != null) {
					oWhere.appendAND().append(oChildList.sCondition);
				}
				oList.addAll(listWithWhere(oContext, oChildList.oFactory, oWhere, Integer.MAX_VALUE));
			}
			for (YFCEntity oChild : oList) {
				adopt(oChild);
			}
			oRelations.put(sName, oList);
		}
		return (List<T>) oRelations.get(sName);
	}

	protected void setChildList(String sName, List<? extends YFCEntity> oList) {
		oRelations.put(sName, oList);
	}

	protected void addToChildList(String sName, YFCEntity oChild) {
		getChildList(sName).add(oChild);
		adopt(oChild);
	}

	// ---------------------------------------------------------------- XML

	/**
	 * Applies the element's attributes and child lists; returns a copy of the entity as it was before.
	 * A new child gets its key at once, so that other children can name it.
	 */
	public YFCEntity readXML(YFCElement oElem) {
		YFCEntity oBefore = (YFCEntity) clone();
		for (Map.Entry<String, String> oAttribute : oElem.getAttributes().entrySet()) {
			String sColumn = getColumnForXMLName(oAttribute.getKey());
			if ("Action".equals(oAttribute.getKey())) {
				sAction = oAttribute.getValue();
			} else if (sColumn != null) {
				set(sColumn, oAttribute.getValue());
			} else {
				oAttributes.put(oAttribute.getKey(), oAttribute.getValue());
			}
		}
		for (Map.Entry<String, ChildList> oEntry : oChildLists.entrySet()) {
			ChildList oChildList = oEntry.getValue();
			YFCElement oListElem = oChildList.sListTag == null ? oElem : oElem.getChildElement(oChildList.sListTag);
			if (oListElem == null || (oChildList.sListTag == null && oListElem.getChildElement(oChildList.sTag) == null)) {
				continue;
			}
			List<YFCEntity> oList = getChildList(oEntry.getKey());
			for (YFCElement oChildElem : oListElem.getChildren(oChildList.sTag)) {
				YFCEntity oChild = findChild(oList, oChildElem, oChildList);
				if (oChild == null) {
					oChild = oChildList.oFactory.apply(oContext);
					oChild.set(oChild.sKeyColumn, oContext.getNewKey());
					addToChildList(oEntry.getKey(), oChild);
				}
				oChild.readXML(oChildElem);
			}
		}
		return oBefore;
	}

	private static YFCEntity findChild(List<YFCEntity> oList, YFCElement oChildElem, ChildList oChildList) {
		for (YFCEntity oChild : oList) {
			String sKeyAttribute = oChild.getXMLNameForColumn(oChild.sKeyColumn);
			if (oChildElem.hasAttribute(sKeyAttribute)) {
				if (YFCObject.equals(oChild.getKey(), oChildElem.getAttribute(sKeyAttribute))) {
					return oChild;
				}
				continue;
			}
			for (String sGroup : oChildList.aMatchAttributes) {
				boolean bMatch = oChildElem.hasAttribute(sGroup.split(",")[0]);
				for (String sAttribute : sGroup.split(",")) {
					bMatch &= !oChildElem.hasAttribute(sAttribute)
							|| YFCObject.equals(oChild.orZero(oChild.getColumnForXMLName(sAttribute), oChild.getAttrForXMLName(sAttribute)),
									oChildElem.getAttribute(sAttribute));
				}
				if (bMatch) {
					return oChild;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the entity as an element under the parent (or as the document element), with its loaded
	 * child lists.
	 */
	public YFCElement getXML(YFCDocument oDoc, YFCElement oParent) {
		YFCElement oElem = oParent == null ? oDoc.getDocumentElement() : oParent.createChild(sXMLName);
		if (oElem == null) {
			oElem = oDoc.createElement(sXMLName);
			oDoc.appendChild(oElem);
		}
		for (String sColumn : getColumns().keySet()) {
			Object oValue = oValues.get(sColumn);
			if (oValue != null) {
				oElem.setAttribute(getXMLNameForColumn(sColumn), oValue);
			}
		}
		for (Map.Entry<String, ChildList> oEntry : oChildLists.entrySet()) {
			if (isLoaded(oEntry.getKey())) {
				YFCElement oListElem = oEntry.getValue().sListTag == null ? oElem : oElem.createChild(oEntry.getValue().sListTag);
				for (YFCEntity oChild : getChildList(oEntry.getKey())) {
					oChild.getXML(oDoc, oListElem);
				}
			}
		}
		return oElem;
	}

	// ---------------------------------------------------------------- database

	private PreparedStatement prepare(String sSQL, List<Object> oParameters) throws SQLException {
		PreparedStatement oStmt = oContext.getConnection().prepareStatement(sSQL);
		for (int i = 0; i < oParameters.size(); i++) {
			Object oParam = oParameters.get(i);
			oStmt.setObject(i + 1, oParam instanceof YFCDate ? new Timestamp(((YFCDate) oParam).getTime()) : oParam);
		}
		return oStmt;
	}

	private void execute(String sSQL, List<Object> oParameters) {
		try (PreparedStatement oStmt = prepare(sSQL, oParameters)) {
			oStmt.executeUpdate();
		} catch (SQLException e) {
			throw new YFCException("YFC_DB_ERROR", e.getMessage());
		}
	}

	public void insert() {
		if (YFCObject.isVoid(getKey())) {
			set(sKeyColumn, oContext.getNewKey());
		}
		for (Map.Entry<String, Object> oRelation : oRelations.entrySet()) {
			if (oRelation.getValue() instanceof YFCEntity) {
				YFCEntity oParent = (YFCEntity) oRelation.getValue();
				String sForeignKey = oParentKeys.getOrDefault(oRelation.getKey(), oParent.sKeyColumn);
				if (getColumns().containsKey(sForeignKey) && YFCObject.isVoid(get(sForeignKey))) {
					set(sForeignKey, oParent.getKey());
				}
			}
		}
		List<String> oColumns = new ArrayList<String>();
		List<Object> oParameters = new ArrayList<Object>();
		for (String sColumn : getColumns().keySet()) {
			if (oValues.get(sColumn) != null) {
				oColumns.add(sColumn);
				oParameters.add(oValues.get(sColumn));
			}
		}
		String sMarks = String.join(",", java.util.Collections.nCopies(oColumns.size(), "?"));
		execute("INSERT INTO " + sTableName + " (" + String.join(",", oColumns) + ") VALUES (" + sMarks + ")", oParameters);
		bNewRecord = false;
		oOldValues = new HashMap<String, Object>(oValues);
	}

	public void update() {
		List<String> oSets = new ArrayList<String>();
		List<Object> oParameters = new ArrayList<Object>();
		for (String sColumn : getChangedColumns(oOldValues)) {
			if (getColumns().containsKey(sColumn)) {
				oSets.add(sColumn + " = ?");
				oParameters.add(oValues.get(sColumn));
			}
		}
		if (!oSets.isEmpty()) {
			oParameters.add(getKey());
			execute("UPDATE " + sTableName + " SET " + String.join(", ", oSets) + " WHERE " + sKeyColumn + " = ?", oParameters);
		}
	}

	public void delete() {
		List<Object> oParameters = new ArrayList<Object>();
		oParameters.add(getKey());
		execute("DELETE FROM " + sTableName + " WHERE " + sKeyColumn + " = ?", oParameters);
	}

	/**
	 * The rows of the entity's table that the where clause selects, at most iMaxRecords.
	 */
	public static <T extends YFCEntity> List<T> listWithWhere(YFSContext oContext, Function<YFSContext, T> oFactory,
			PLTQueryBuilder oWhere, int iMaxRecords) {
		YFCEntity oPrototype = oFactory.apply(oContext);
		String sWhere = oWhere.getWhereClause();
		String sSQL = "SELECT * FROM " + oPrototype.sTableName + (sWhere.isEmpty() ? "" : " WHERE " + sWhere) + oWhere.getOrderBy();
		List<T> oList = new ArrayList<T>();
		try (PreparedStatement oStmt = oPrototype.prepare(sSQL, oWhere.getParameters())) {
			oStmt.setMaxRows(iMaxRecords);
			try (ResultSet oRS = oStmt.executeQuery()) {
				ResultSetMetaData oMeta = oRS.getMetaData();
				while (oRS.next()) {
					T oEntity = oFactory.apply(oContext);
					YFCEntity oRow = oEntity;
					for (int i = 1; i <= oMeta.getColumnCount(); i++) {
						oRow.set(oMeta.getColumnName(i), oRS.getObject(i));
					}
					oRow.bNewRecord = false;
					oRow.oOldValues = new HashMap<String, Object>(oRow.oValues);
					oList.add(oEntity);
				}
			}
		} catch (SQLException e) {
			throw new YFCException("YFC_DB_ERROR", e.getMessage());
		}
		return oList;
	}

	public static <T extends YFCEntity> T selectWithPK(YFSContext oContext, Function<YFSContext, T> oFactory, String sKey) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString(oFactory.apply(oContext).getKeyColumn(), "=", sKey);
		List<T> oList = listWithWhere(oContext, oFactory, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}

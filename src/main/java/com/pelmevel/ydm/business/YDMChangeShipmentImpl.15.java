package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Shipment_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Kit_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMModifiedKitParentMapStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentTaskUpdateStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Modified, zero-quantity and deleted shipment lines are gathered in instance fields. The kit
 * handling and task update steps hand these to extension points.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts,
		YCPConstants {
	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YDMChangeShipmentImpl.class.getName());

	private Map _oModifiedShipmentLineMap = new HashMap();
	private List _oZeroQtyLineList = new ArrayList();
	private List _deletedShipmentLineList = new ArrayList();


	// Creates the bundle parent line for a bundle component line and links them
	private YFS_Shipment_Line createBundleParentLine(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oBundleComponentLine) {
		YFS_Order_Line oBundleParentOrderLine = oBundleComponentLine
				.getOrderLine().getBundleParentLine();
		YFS_Order_Header oOrder = oBundleParentOrderLine.getOrder();
		YFS_Shipment_Line oBundleParentLine = YFS_Shipment_Line
				.newInstance(oEnv);
		oBundleParentLine.setShipment_Line_Key(YFS_Shipment_LineDBHome
				.getInstance().getUniqueKey(oEnv,
						YFS_Shipment_Line.getTableCode()));
		// The new parent line is numbered one above the shipment's current maximum line number.
		oBundleParentLine.setShipment_Line_No(getMaxShipmentLineNo(oShipment)+1);

		oBundleParentLine.setOrder_Header_Key(oOrder.getOrder_Header_Key());
		oBundleParentLine.setOrder_No(oOrder.getOrder_No());
		oBundleParentLine.setOrderHeader(oOrder);
		oBundleParentLine.setOrderLine(oBundleParentOrderLine);
		oBundleParentLine
				.setOrder_Line_Key(oBundleParentOrderLine.getOrder_Line_Key());
		oBundleParentLine.setPrime_Line_No(oBundleParentOrderLine
				.getPrime_Line_No());
		oBundleParentLine.setSub_Line_No(oBundleParentOrderLine.getSub_Line_No());
		oBundleParentLine.setIs_Pickable("N");
		oBundleParentLine.setItem_Id(oBundleParentOrderLine.getItem_Id());
		oBundleParentLine.setItem_Description(oBundleParentOrderLine
				.getItem_Description());
		oBundleParentLine.setUom(oBundleParentOrderLine.getUom());
		oBundleParentLine.setProduct_Class(oBundleParentOrderLine
				.getProduct_Class());
		oBundleParentLine.setKit_Code(oBundleParentOrderLine.getKit_Code());
		oBundleParentLine.setLevel_Of_Service(oBundleParentOrderLine.getLevel_Of_Service());
		// A missing kit quantity on the parent order line is stored as 0.
		double dKitQty = oBundleParentOrderLine.getKit_Qty() == null ? 0
				: oBundleParentOrderLine.getKit_Qty().doubleValue();
		oBundleParentLine.setKit_Qty(dKitQty);
		double dParentQty = 0;
		if (YFCDoubleUtils.greaterThan(oBundleComponentLine.getKit_Qty(), 0)) {
			// Parent quantity is rounded up so that a partial kit still counts as one parent, e.g.
			// component quantity 7 with kit quantity 2 gives ceil(3.5) = 4. When the component's
			// kit quantity is zero or less, the parent stays at 0 and no division happens.
			dParentQty = Math.ceil(oBundleComponentLine.getQuantity()
					/ oBundleComponentLine.getKit_Qty());
		}
		oBundleParentLine.setQuantity(dParentQty);
		// The component is linked to the new parent both by key and by object.
		oBundleComponentLine.setParent_Shipment_Line_Key(oBundleParentLine
				.getShipment_Line_Key());
		oBundleComponentLine.setBundleParentLine(oBundleParentLine);
		oBundleParentLine.setShipment(oShipment);
		oBundleParentLine.setShipment_Key(oShipment.getShipment_Key());
		oShipment.addShipmentLine(oBundleParentLine);
		return oBundleParentLine;
	}

	private void validateAndDefaultBundleComponentLines(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oBundleShipmentLine) {
		try {
			_cat.beginTimer("****validateAndDefaultBundleComponentLines****");

			List oBundleComponentLineList = null;
			// With the order on the system, only the passed components are used. Otherwise the
			// catalog is consulted, but only when none were passed.
			if (oBundleShipmentLine.isOrderAvailableOnSystem()) {
				oBundleComponentLineList = oBundleShipmentLine
						.getBundleComponentLineList();
			} else {
				oBundleComponentLineList = oBundleShipmentLine
						.getBundleComponentLineList();
				if (oBundleComponentLineList.size() <= 0) {
					// must default
					setBundleComponentsFromCatalog(oEnv, oShipment,
							oBundleShipmentLine);
					oBundleComponentLineList = oBundleShipmentLine
							.getBundleComponentLineList();

				}

			}

			if (oBundleComponentLineList.size() <= 0) {
				throwErrorForShipmentLine(oEnv, oBundleShipmentLine,
						"YDM80_0002", null);
			}

		} finally {
			_cat.endTimer("****validateAndDefaultBundleComponentLines****");
		}
	}

	// defaults the comps recursively for all lines with the bundle parent line
	private void setBundleComponentsFromCatalog(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oBundleShipmentLine) {
		try {
			_cat
					.beginTimer("****void setBundleComponentsFromCatalog****");

			YFS_Item oItem = YDMItemUtils.getItem(oEnv, oBundleShipmentLine,
					oShipment);
			if (oItem.getKit_ItemList().size() > 0) {
				List colCatalogKitLines = oItem.getKit_ItemList();
				_cat.verbose("defaulting " + colCatalogKitLines.size()
						+ " number of components");
				List oBundleComponentList = new ArrayList();
				Iterator i = colCatalogKitLines.iterator();
				while (i.hasNext()) {
					YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
					// Catalog kit entries with zero or negative quantity are skipped entirely.
					if (YFCDoubleUtils.lessThanEqualTo(oKitItem
							.getKit_Quantity(), 0.0)) {
						continue;
					}
					String sComponentItemID = oKitItem.getItemID();
					String sComponentUom = oKitItem.getUom();
					YFS_Item oComponentItem = YCMFactory.getInstance()
							.getItemFactory().getItemDetails(oEnv,
									oShipment.getEnterprise_Code(),
									sComponentItemID, "", sComponentUom);

					// Components in item groups DS and PS are skipped
					if (!YFCObject.equals(oComponentItem.getItem_Group_Code(),
							"DS")
							&& !YFCObject
									.equals(oComponentItem.getItem_Group_Code(),
											"PS")) {

						YFS_Shipment_Line oComponentShipmentLine = YFS_Shipment_Line
								.newInstance(oEnv);
						// The component starts as a copy of the bundle line. It then gets its own
						// fresh key below so it does not share the parent's key.
						oComponentShipmentLine.copyFrom(oBundleShipmentLine);
						oComponentShipmentLine.setKit_Code(oComponentItem
								.getKit_Code());
						oComponentShipmentLine
								.setShipment_Line_Key(YFS_Shipment_LineDBHome
										.getInstance().getUniqueKey(oEnv,
												YFS_Shipment_Line
														.getTableCode()));
						setDefaultsForComponentLineFromKitComponentItem(oEnv,
								oComponentShipmentLine, oKitItem,
								oComponentItem);
						oComponentShipmentLine.setIs_Pickable("Y");
						_cat.verbose("comp qty is for item : "
								+ sComponentItemID + " "
								+ oComponentShipmentLine.getQuantity());
						if (oComponentShipmentLine.isBundleParentLine()) {
							_cat
									.verbose("default components for item: "
											+ sComponentItemID);
							// A component that is itself a bundle is not pickable, like the parent
							// lines created in createBundleParentLine. Its own components are
							// defaulted recursively.
							oComponentShipmentLine
									.setIs_Pickable("N");
							// recursively call
							setBundleComponentsFromCatalog(oEnv, oShipment,
									oComponentShipmentLine);
						}

						// A nested bundle parent that ended up with no components is dropped. It
						// is never numbered, added to the shipment or linked to its parent.
						if (oComponentShipmentLine.isBundleParentLine()
								&& oComponentShipmentLine
										.getBundleComponentLineList().size() <= 0) {
							_cat.verbose("No components for item: "
									+ sComponentItemID + " hence returning");
							// If a component is a parent itself and doesn't
							// have any components then we do not need to
							// default it as parent line.
							continue;
						}

						// This is numbered only after the recursive call, so any nested components
						// have already been added to the shipment by then.
						oComponentShipmentLine
								.setShipment_Line_No(getMaxShipmentLineNo(oShipment)+1);
						oComponentShipmentLine.setShipment(oShipment);
						oComponentShipmentLine.setShipment_Key(oShipment
								.getShipment_Key());
						oShipment.addShipmentLine(oComponentShipmentLine);
						oComponentShipmentLine
								.setBundleParentLine(oBundleShipmentLine);
						oComponentShipmentLine
								.setParent_Shipment_Line_Key(oBundleShipmentLine
										.getShipment_Line_Key());
						oBundleComponentList.add(oComponentShipmentLine);
					}
				}
				oBundleShipmentLine
						.setBundleComponentLineList(oBundleComponentList);
			}
			// If the item has no kit items, this still leaves an empty list that counts as loaded.
			// The caller then sees zero components and raises YDM80_0002.
			if (!oBundleShipmentLine.isBundleComponentLineListLoaded()) {
				// set an empty list so the component list counts as loaded
				List emptyList = new ArrayList();
				oBundleShipmentLine.setBundleComponentLineList(emptyList);
			}

		} finally {
			_cat.endTimer("****void setBundleComponentsFromCatalog****");
		}
	}

	private void handleKitLines(YFSContext oEnv, YFS_Shipment oShipment,
			Map oModifiedKitParentMap, List oCreatedLineList) {
		_cat.beginTimer("handleKitLines");

		try {

			// Components are created and validated before the delete check and the extension
			// point. The extension may hand back a different modified line map, so the field is
			// reassigned from the struct.
			createComponentLines(oEnv, oShipment, oCreatedLineList);
			validateDeleteKitLines(oEnv);

			// Let extensions update the shipment lines for the modified kits
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry
					.getInstance();
			YDMModifiedKitParentMapStruct struct = new YDMModifiedKitParentMapStruct();
			struct.setKitMap(oModifiedKitParentMap);
			struct.setModifiedShipmentLineMap(_oModifiedShipmentLineMap);
			epr
					.invokeExtensions(
							oEnv,
							"com.pelmevel.ydm.ep.updateShipmentLinesafterChangeShipment",
							struct);
			_oModifiedShipmentLineMap = struct.getModifiedShipmentLineMap();

		} finally {
			_cat.endTimer("handleKitLines");
		}
	}

	private void validateDeleteKitLines(YFSContext oEnv) {
		_cat.beginTimer("validateDeleteKitLines");

		try {

			// Zero-quantity and deleted lines are checked together. A kit component with a kit
			// parent may not be removed or zeroed on its own (YDM00225).
			List oDeletedAndCancelledLineList = new ArrayList(
					_oZeroQtyLineList);
			oDeletedAndCancelledLineList
					.addAll(_deletedShipmentLineList);
			Iterator oIter = oDeletedAndCancelledLineList.iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				if (oShipmentLine.isComponentLine()
						&& oShipmentLine.getKitParentShipmentLine() != null) {
					throwErrorForShipmentLine(oEnv, oShipmentLine,
							"YDM00225", null);
				}
			}

		} finally {
			_cat.endTimer("validateDeleteKitLines");
		}
	}

	private void createComponentLines(YFSContext oEnv, YFS_Shipment oShipment,
			List oCreatedLineList) {
		_cat.beginTimer("createComponentLines");

		try {

			Iterator oIter = oCreatedLineList.iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				// Validation of the input
				if (oShipmentLine.isComponentLine()) {
					validateComponentLine(oEnv, oShipmentLine, oCreatedLineList);
				}

				// Only kit parents that are not bundle parents get their components validated and
				// defaulted here.
				if (oShipmentLine.isParentLine()
						&& oShipmentLine.isBundleParentLine() == false) {
					validateAndDefaultComponentLines(oEnv, oShipment,
							oShipmentLine);
				} // End handle parent line
			} // End handle kit lines in created line list
		} finally {
			_cat.endTimer("createComponentLines");
		}

	}

	private void validateAndDefaultComponentLines(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine) {
		_cat.beginTimer("validateAndDefaultComponentLines");

		try {

			List oExpectedComponentLineList = null;
			if (oShipmentLine.isOrderAvailableOnSystem()) {
				oExpectedComponentLineList = getComponentLinesFromOrder(oEnv,
						oShipment, oShipmentLine);
			} else {
				oExpectedComponentLineList = getComponentsFromCatalog(oEnv,
						oShipment, oShipmentLine);
			}

			List oPassedComponentList = new ArrayList(oShipmentLine
					.getComponentShipmentLineList());
			// More passed components than expected is an error. When nothing is expected, neither
			// this check nor the leftover check applies, and passed components are kept as given.
			if (oExpectedComponentLineList.size() > 0
					&& oExpectedComponentLineList.size() < oPassedComponentList
							.size()) {
				throwErrorForShipmentLine(oEnv, oShipmentLine,
						"YDM00224", null);
			}
			// One list is shared by every component created for this parent.
			List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();
			Iterator oIter2 = oExpectedComponentLineList.iterator();
			while (oIter2.hasNext()) {
				YFS_Shipment_Line oTempComponentShipmentLine = (YFS_Shipment_Line) oIter2
						.next();
				// The match uses the shipment line class's equals through indexOf.
				int iIndex = oPassedComponentList
						.indexOf(oTempComponentShipmentLine);
				if (iIndex >= 0) {
					// we got this component
					YFS_Shipment_Line oPassedShipmentLine = (YFS_Shipment_Line) oPassedComponentList
							.get(iIndex);
					// Matched components must carry exactly the expected actual quantity.
					// Otherwise YCP0035 is raised with both values.
					if (!YFCDoubleUtils
							.equals(
									oTempComponentShipmentLine
											.getShipmentLineActualQuantity(),
									oPassedShipmentLine
											.getShipmentLineActualQuantity())) {
						Map oErrorDetails = new HashMap();
						oErrorDetails.put("Expected Value ",
								new Double(oTempComponentShipmentLine
										.getShipmentLineActualQuantity()));
						oErrorDetails.put("Found Value ",
								new Double(oPassedShipmentLine
										.getShipmentLineActualQuantity()));
						throwErrorForShipmentLine(oEnv, oPassedShipmentLine,
								"YCP0035",
								oErrorDetails);
					}
					// Removing the match means one passed line cannot satisfy two expected
					// components. Whatever is left afterwards was passed but not expected.
					oPassedComponentList.remove(iIndex);

				} else {
					// An expected component that was not passed is created under the parent with
					// the next shipment sub line number.
					oTempComponentShipmentLine
							.setShipment_Sub_Line_No(oShipmentLine
									.getMaxShipmentSubLineNo() + 1);
					oShipment.addShipmentLine(oTempComponentShipmentLine);
					oTempComponentShipmentLine.setShipment(oShipment);
					createShipmentLine(oEnv, oTempComponentShipmentLine, usedOlsList);
				}
			}
			if (oExpectedComponentLineList.size() > 0
					&& oPassedComponentList.size() > 0) {
				// Some passed components are not among the expected ones
				YFCException yex = new YFCException(
						"YDM00224");
				Iterator oIter = oPassedComponentList.iterator();
				YFS_Shipment_Line oErrorShipmentLine;
				while (oIter.hasNext()) {
					oErrorShipmentLine = (YFS_Shipment_Line) oIter.next();
					yex.setAttribute("ShipmentLineNo",
							Long.toString(oErrorShipmentLine
									.getShipment_Line_No()));
					yex.setAttribute("ShipmentSubLineNo",
							Long.toString(oErrorShipmentLine
									.getShipment_Sub_Line_No()));
					yex.setAttribute("ItemID", oErrorShipmentLine
							.getItem_Id());
				}
				throw yex;
			}
		} finally {
			_cat.endTimer("validateAndDefaultComponentLines");
		}

	}

	private void validateComponentLine(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine, List oCreatedLineList) {
		_cat.beginTimer("validateComponentLine");
		try {
			// A created component line needs a kit parent (YDM00222), and that parent must be
			// among the lines created in the same call (YDM00223).
			if (oShipmentLine.getKitParentShipmentLine() == null) {
				throwErrorForShipmentLine(oEnv, oShipmentLine,
						"YDM00222", null);
			} else if (!oCreatedLineList.contains(oShipmentLine
					.getKitParentShipmentLine())) {
				// the parent line is not among the created lines
				throwErrorForShipmentLine(oEnv, oShipmentLine,
						"YDM00223",
						null);
			}

			// Error if it's a bundle component/bundle parent
			if (oShipmentLine.isBundleComponentLine()
					|| oShipmentLine.isBundleParentLine()) {
				Map oErrorDetails = new HashMap();
				oErrorDetails.put("ParentShipmentLineKey",
						oShipmentLine.getParent_Shipment_Line_Key());
				oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());
				String sErrorCode = "YDM80_0013";
				if (YFCObject.equals(oShipmentLine.getKitParentShipmentLine()
						.getKit_Code(), "LK")) {
					sErrorCode = "YDM80_0014";

				}
				throwErrorForShipmentLine(oEnv, oShipmentLine, sErrorCode,
						oErrorDetails);
			}
		} finally {
			_cat.endTimer("validateComponentLine");
		}
	}

	private List getComponentLinesFromOrder(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine) {
		List oTempComponentLineList = new ArrayList();
		// make a tmp list of components from order
		YFS_Order_Line oOrderLine = oShipmentLine.getOrderLine();
		List oKitLineList = oOrderLine.getKitLines(oEnv, false);
		Iterator oIter = oKitLineList.iterator();
		while (oIter.hasNext()) {
			YFS_Order_Kit_Line oOrderKitLine = (YFS_Order_Kit_Line) oIter
					.next();
			YFS_Shipment_Line oComponentShipmentLine = YFS_Shipment_Line
					.newInstance(oEnv);
			// The parent defaults must come first. The kit line values then overwrite them, and
			// the quantity calculation reads the copied quantity.
			setDefaultsForComponentLineFromParent(oEnv,
					oComponentShipmentLine, oShipmentLine);
			setDefaultsForComponentLineFromOrderKitLine(oEnv,
					oComponentShipmentLine, oOrderKitLine);
			oTempComponentLineList.add(oComponentShipmentLine);
		}
		return oTempComponentLineList;
	}

	private void setDefaultsForComponentLineFromOrderKitLine(YFSContext oEnv,
			YFS_Shipment_Line oComponentShipmentLine,
			YFS_Order_Kit_Line oOrderKitLine) {
		oComponentShipmentLine.setItem_Id(oOrderKitLine.getItem_Id());
		oComponentShipmentLine.setItem_Description(oOrderKitLine
				.getItem_Description());
		oComponentShipmentLine.setUom("x");
		oComponentShipmentLine.setUom(oOrderKitLine.getUom());
		oComponentShipmentLine.setProduct_Class("x");
		oComponentShipmentLine.setProduct_Class(oOrderKitLine
				.getProduct_Class());
		// Component quantity is kit quantity times the actual quantity read after the parent copy,
		// e.g. kit quantity 2 and 5 gives 10.
		oComponentShipmentLine.setQuantity(oOrderKitLine.getKit_Qty()
				* oComponentShipmentLine.getShipmentLineActualQuantity());
		oComponentShipmentLine.setKit_Qty(oOrderKitLine.getKit_Qty());
	}

	private void setDefaultsForComponentLineFromParent(YFSContext oEnv,
			YFS_Shipment_Line oComponentShipmentLine,
			YFS_Shipment_Line oParentShipmentLine) {
		oComponentShipmentLine.copyFrom(oParentShipmentLine);
		oComponentShipmentLine.setIs_Pickable("Y");
		oComponentShipmentLine.setKit_Code("");
		// The key is cleared so the component does not carry the parent's key.
		oComponentShipmentLine.setShipment_Line_Key(null);
	}

	/**
	 * Unlike setBundleComponentsFromCatalog, this neither skips zero-quantity kit entries nor
	 * items in groups DS and PS.
	 */
	private List getComponentsFromCatalog(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine) {
		List oTempComponentLineList = new ArrayList();

		YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine,
				oShipmentLine.getShipment());
		if (oItem.getKit_ItemList().size() > 0) {
			List colCatalogKitLines = oItem.getKit_ItemList();
			Iterator i = colCatalogKitLines.iterator();
			while (i.hasNext()) {
				YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
				String sComponentItemID = oKitItem.getItemID();
				String sComponentUom = oKitItem.getUom();
				YFS_Item oComponentItem = YCMFactory.getInstance()
						.getItemFactory().getItemDetails(oEnv,
								oShipment.getEnterprise_Code(),
								sComponentItemID, "", sComponentUom);
				YFS_Shipment_Line oComponentShipmentLine = YFS_Shipment_Line
						.newInstance(oEnv);
				setDefaultsForComponentLineFromParent(oEnv,
						oComponentShipmentLine, oShipmentLine);
				setDefaultsForComponentLineFromKitComponentItem(oEnv,
						oComponentShipmentLine, oKitItem, oComponentItem);
				oTempComponentLineList.add(oComponentShipmentLine);
			}
		} // default components for each parent line
		return oTempComponentLineList;
	}

	private void setDefaultsForComponentLineFromKitComponentItem(YFSContext oEnv,
			YFS_Shipment_Line oComponentShipmentLine, YFS_Kit_Item oKitItem,
			YFS_Item oComponentItem) {
		oComponentShipmentLine.setItem_Id(oComponentItem.getItem_Id());
		oComponentShipmentLine.setUom(oComponentItem.getUom());
		oComponentShipmentLine.setItem_Description(oComponentItem
				.getDescription());
		oComponentShipmentLine.setKit_Qty(oKitItem.getKit_Quantity());
		// This reads the kit quantity set just above, so the two steps must stay in this order.
		oComponentShipmentLine.setQuantity(oComponentShipmentLine.getKit_Qty()
				* oComponentShipmentLine.getShipmentLineActualQuantity());

	}

	private void doTaskUpdates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("doTaskUpdates");

		try {

			// check that DCM is integrated in real time
			YFS_Ship_Node oShipNode = oShipment.getShipNode(
					oEnv, false);
			// Without a ship node, or when its real-time flag is not "Y", nothing is sent. The
			// extension is not invoked and the lists stay as they are.
			if (oShipNode == null
					|| !YFCObject.equals(oShipNode
							.getDcm_Integration_Real_Time(),
							"Y")) {
				return;
			}
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry
					.getInstance();
			YDMShipmentTaskUpdateStruct struct = new YDMShipmentTaskUpdateStruct();
			// This is set on the shipment before the extension point so that extensions can read
			// it.
			oShipment.setAttribute("ContainerBeingModified",
					getContainerBeingModified());
			struct.setShipment(oShipment);
			struct.setDeletedShipmentLineList(_deletedShipmentLineList);
			struct.setModifiedShipmentLineMap(_oModifiedShipmentLineMap);
			epr
					.invokeExtensions(
							oEnv,
							"com.pelmevel.ydm.ep.beforeConfirmOrDeleteShipment",
							struct);
			// Get modified values from the struct
			_deletedShipmentLineList = struct
					.getDeletedShipmentLineList();
			_oModifiedShipmentLineMap = struct
					.getModifiedShipmentLineMap();

		} finally {
			_cat.endTimer("doTaskUpdates");
		}
	}
}

package com.pelmevel.ydm.business.shipment.graph;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the bundle graph of a shipment's lines.
 */
public class YDMShipmentGraphUtil {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentGraphUtil.class.getName());

	/**
	 * Builds the graph of the lines into the graph passed in and returns it.
	 * <ul>
	 * <li>Each line is a node, but for component lines that ship the same order line under the same
	 * parent line: they make one node, whose quantity is the sum of theirs. Lines that other lines
	 * name as their parent, and bundle parents, always stay nodes of their own.</li>
	 * <li>A node hangs under the node of the line its ParentShipmentLineKey names, when that line
	 * is in the list.</li>
	 * <li>A node from which the parent links lead back to itself is part of a circular
	 * dependency.</li>
	 * </ul>
	 */
	public static YDMShipmentGraph getShipmentBundleGraph(YFSContext oEnv, List oShipmentLines, YFS_Shipment oShipment,
			YDMShipmentGraph oGraph) {
		_cat.beginTimer("getShipmentBundleGraph");
		try {
			Set<String> oParentKeys = new HashSet<String>();
			for (Iterator oIter = oShipmentLines.iterator(); oIter.hasNext();) {
				YFS_Shipment_Line oLine = (YFS_Shipment_Line) oIter.next();
				if (!YFCObject.isVoid(oLine.getParent_Shipment_Line_Key())) {
					oParentKeys.add(oLine.getParent_Shipment_Line_Key());
				}
			}

			// The nodes, with the component lines of one order line under one parent together.
			Map<String, YDMShipmentGraphNode> oComponentNodes = new HashMap<String, YDMShipmentGraphNode>();
			for (Iterator oIter = oShipmentLines.iterator(); oIter.hasNext();) {
				YFS_Shipment_Line oLine = (YFS_Shipment_Line) oIter.next();
				String sGroupKey = null;
				if (!YFCObject.isVoid(oLine.getParent_Shipment_Line_Key()) && !YFCObject.isVoid(oLine.getOrder_Line_Key())
						&& !oLine.isBundleParentLine() && !oParentKeys.contains(oLine.getShipment_Line_Key())) {
					sGroupKey = oLine.getParent_Shipment_Line_Key() + "|" + oLine.getOrder_Line_Key();
				}
				if (sGroupKey != null && oComponentNodes.containsKey(sGroupKey)) {
					oGraph.addLine(oComponentNodes.get(sGroupKey), oLine);
				} else {
					YDMShipmentGraphNode oNode = new YDMShipmentGraphNode(oLine);
					oGraph.addNode(oNode);
					if (sGroupKey != null) {
						oComponentNodes.put(sGroupKey, oNode);
					}
				}
			}

			// The parent links.
			for (Iterator oIter = oGraph.getNodes().iterator(); oIter.hasNext();) {
				YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
				String sParentKey = oNode.getShipmentLine().getParent_Shipment_Line_Key();
				if (!YFCObject.isVoid(sParentKey) && oGraph.getNodeByKey(sParentKey) != null) {
					oNode.setParentNode(oGraph.getNodeByKey(sParentKey));
				}
			}

			// The cycles: a node is on one when its parent links come back to it. Each node has one
			// parent, so the walk is done after as many steps as there are nodes.
			int iNodes = oGraph.getNodes().size();
			for (Iterator oIter = oGraph.getNodes().iterator(); oIter.hasNext();) {
				YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
				YDMShipmentGraphNode oAncestor = oNode.getParentNode();
				for (int i = 0; i < iNodes && oAncestor != null; i++) {
					if (oAncestor == oNode) {
						oNode.setPartOfCircularDependency(true);
						oGraph.setCircularDependency(true);
						break;
					}
					oAncestor = oAncestor.getParentNode();
				}
			}
			if (_cat.isVerboseEnabled()) {
				_cat.verbose("Bundle graph of shipment " + oShipment.getShipment_No() + " has " + iNodes
						+ " nodes; circular dependency: " + oGraph.isCircularDependency());
			}
			return oGraph;
		} finally {
			_cat.endTimer("getShipmentBundleGraph");
		}
	}
}

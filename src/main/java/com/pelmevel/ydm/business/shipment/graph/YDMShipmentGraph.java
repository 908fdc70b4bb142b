package com.pelmevel.ydm.business.shipment.graph;

import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bundle graph of a shipment's lines: each component node hangs under the node of the line
 * its ParentShipmentLineKey names. YDMShipmentGraphUtil builds it.
 */
public class YDMShipmentGraph {
	private final List<YDMShipmentGraphNode> oNodes = new ArrayList<YDMShipmentGraphNode>();
	private final Map<String, YDMShipmentGraphNode> oNodesByKey = new HashMap<String, YDMShipmentGraphNode>();
	private final Map<YFS_Shipment_Line, YDMShipmentGraphNode> oNodesByLine = new IdentityHashMap<YFS_Shipment_Line, YDMShipmentGraphNode>();
	private boolean bCircularDependency = false;
	private boolean bShipOrderTransaction = false;

	/**
	 * Marks the graph as one of a transaction that creates and confirms the shipment at once. The
	 * graph's nodes and links are the same either way.
	 */
	public void setShipOrderTransaction(boolean bShipOrderTransaction) {
		this.bShipOrderTransaction = bShipOrderTransaction;
	}

	/**
	 * All nodes, in the order of the lines they were built from.
	 */
	public List getNodes() {
		return oNodes;
	}

	/**
	 * The node of the line (found by its shipment line key, else as the very object), or null
	 * when the line was not in the graph when it was built.
	 */
	public YDMShipmentGraphNode getNode(YFS_Shipment_Line oShipmentLine) {
		if (!YFCObject.isVoid(oShipmentLine.getShipment_Line_Key())) {
			return oNodesByKey.get(oShipmentLine.getShipment_Line_Key());
		}
		return oNodesByLine.get(oShipmentLine);
	}

	/**
	 * True when following the parent links from some line leads back to it.
	 */
	public boolean isCircularDependency() {
		return bCircularDependency;
	}

	void addNode(YDMShipmentGraphNode oNode) {
		oNodes.add(oNode);
		addLine(oNode, oNode.getShipmentLine());
	}

	void addLine(YDMShipmentGraphNode oNode, YFS_Shipment_Line oShipmentLine) {
		if (oNode.getShipmentLine() != oShipmentLine) {
			oNode.addShipmentLine(oShipmentLine);
		}
		oNodesByLine.put(oShipmentLine, oNode);
		if (!YFCObject.isVoid(oShipmentLine.getShipment_Line_Key())) {
			oNodesByKey.put(oShipmentLine.getShipment_Line_Key(), oNode);
		}
	}

	YDMShipmentGraphNode getNodeByKey(String sShipmentLineKey) {
		return oNodesByKey.get(sShipmentLineKey);
	}

	void setCircularDependency(boolean bCircularDependency) {
		this.bCircularDependency = bCircularDependency;
	}
}

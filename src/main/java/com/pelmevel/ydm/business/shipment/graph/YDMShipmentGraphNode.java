package com.pelmevel.ydm.business.shipment.graph;

import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the bundle graph of a shipment: one shipment line, or the lines that together ship one
 * component of a bundle parent line (component lines of the same order line under the same
 * parent line). Quantities of a node are the sums over its lines; actions and quantities set on a
 * node go to all its lines.
 */
public class YDMShipmentGraphNode {
	private final List<YFS_Shipment_Line> oLines = new ArrayList<YFS_Shipment_Line>();
	private final List<YDMShipmentGraphNode> oChildNodes = new ArrayList<YDMShipmentGraphNode>();
	private YDMShipmentGraphNode oParentNode = null;
	private boolean bPartOfCircularDependency = false;
	private String sActionFromChildren = null;

	YDMShipmentGraphNode(YFS_Shipment_Line oShipmentLine) {
		oLines.add(oShipmentLine);
	}

	void addShipmentLine(YFS_Shipment_Line oShipmentLine) {
		oLines.add(oShipmentLine);
	}

	YDMShipmentGraphNode getParentNode() {
		return oParentNode;
	}

	void setParentNode(YDMShipmentGraphNode oParentNode) {
		this.oParentNode = oParentNode;
		oParentNode.oChildNodes.add(this);
	}

	void setPartOfCircularDependency(boolean bPartOfCircularDependency) {
		this.bPartOfCircularDependency = bPartOfCircularDependency;
	}

	/**
	 * The node's first line; it stands for the node.
	 */
	public YFS_Shipment_Line getShipmentLine() {
		return oLines.get(0);
	}

	/**
	 * The nodes whose lines name this node's line as their parent.
	 */
	public List getChildNodes() {
		return oChildNodes;
	}

	public boolean isBundleParentNode() {
		return getShipmentLine().isBundleParentLine();
	}

	/**
	 * True when the node's parent is a bundle parent.
	 */
	public boolean isBundleComponentNode() {
		return oParentNode != null && oParentNode.isBundleParentNode();
	}

	public boolean isPartOfCircularDependency() {
		return bPartOfCircularDependency;
	}

	/**
	 * The shipment line key of the node's line.
	 */
	public String getName() {
		return getShipmentLine().getShipment_Line_Key();
	}

	public double getQuantity() {
		double dQty = 0.0;
		for (Iterator<YFS_Shipment_Line> oIter = oLines.iterator(); oIter.hasNext();) {
			dQty += oIter.next().getQuantity();
		}
		return dQty;
	}

	public double getOverShipQuantity() {
		double dQty = 0.0;
		for (Iterator<YFS_Shipment_Line> oIter = oLines.iterator(); oIter.hasNext();) {
			dQty += oIter.next().getOver_Ship_Quantity();
		}
		return dQty;
	}

	/**
	 * "Delete" when every line of the node is deleted, "Cancel" when every line is deleted or
	 * cancelled and one at least is cancelled, else null.
	 */
	public String getGroupedActionOfDeleteOrCancel() {
		String sGroupedAction = "Delete";
		for (Iterator<YFS_Shipment_Line> oIter = oLines.iterator(); oIter.hasNext();) {
			String sAction = oIter.next().getAction();
			if (YFCObject.equals(sAction, "Cancel")) {
				sGroupedAction = "Cancel";
			} else if (!YFCObject.equals(sAction, "Delete")) {
				return null;
			}
		}
		return sGroupedAction;
	}

	/**
	 * Takes in the grouped action of one more child. A void action means the children share none,
	 * and clears what was gathered. Children that are partly deleted and partly cancelled give
	 * "Cancel": the cancelled ones stay, so their parent must stay too.
	 */
	public void setActionFromChildren(String sAction) {
		if (YFCObject.isVoid(sAction)) {
			sActionFromChildren = null;
		} else if (sActionFromChildren == null || sActionFromChildren.equals(sAction)) {
			sActionFromChildren = sAction;
		} else {
			sActionFromChildren = "Cancel";
		}
	}

	/**
	 * The action the children share, or null when they share none.
	 */
	public String getActionFromChildren() {
		return sActionFromChildren;
	}

	public void setActionOnLinesTo(String sAction) {
		for (Iterator<YFS_Shipment_Line> oIter = oLines.iterator(); oIter.hasNext();) {
			oIter.next().setAction(sAction);
		}
	}

	public void setLineQtysTo(double dQty) {
		for (Iterator<YFS_Shipment_Line> oIter = oLines.iterator(); oIter.hasNext();) {
			oIter.next().setQuantity(dQty);
		}
	}

	/**
	 * Applies a change of the node's quantity to its lines: an increase goes to the first line; a
	 * decrease is taken from the last line first, none going below zero.
	 */
	public void distributeChangeInQty(double dChangeInQty) {
		if (YFCDoubleUtils.greaterThan(dChangeInQty, 0.0)) {
			YFS_Shipment_Line oLine = getShipmentLine();
			oLine.setQuantity(oLine.getQuantity() + dChangeInQty);
			return;
		}
		double dToTake = -dChangeInQty;
		for (int i = oLines.size() - 1; i >= 0 && YFCDoubleUtils.greaterThan(dToTake, 0.0); i--) {
			YFS_Shipment_Line oLine = oLines.get(i);
			double dTaken = Math.min(dToTake, oLine.getQuantity());
			if (YFCDoubleUtils.greaterThan(dTaken, 0.0)) {
				oLine.setQuantity(oLine.getQuantity() - dTaken);
				dToTake -= dTaken;
			}
		}
	}
}

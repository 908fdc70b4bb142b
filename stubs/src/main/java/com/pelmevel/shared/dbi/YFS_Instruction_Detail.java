// Stand-in for the platform: the Instruction entity, a row of YFS_INSTRUCTION_DETAIL.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Instruction_Detail extends YFCEntity {
	protected YFS_Instruction_Detail(YFSContext oContext) {
		super(oContext, "YFS_INSTRUCTION_DETAIL", "INSTRUCTION_DETAIL_KEY", "Instruction");
	}

	public static YFS_Instruction_Detail newInstance(YFSContext oContext) {
		return new YFS_Instruction_Detail(oContext);
	}

	public static String getTableCode() {
		return "YFS_INSTRUCTION_DETAIL";
	}

	public String getInstruction_Detail_Key() {
		return getString("INSTRUCTION_DETAIL_KEY");
	}

	public String getInstruction_Type() {
		return getString("INSTRUCTION_TYPE");
	}

	public long getSequence_No() {
		return getLong("SEQUENCE_NO");
	}

	public void setInstruction_Type(Object oInstructionType) {
		set("INSTRUCTION_TYPE", oInstructionType);
	}

	public void setReference_Key(Object oReferenceKey) {
		set("REFERENCE_KEY", oReferenceKey);
	}

	public void setSequence_No(Object oSequenceNo) {
		set("SEQUENCE_NO", oSequenceNo);
	}

	public void setShipment(YFS_Shipment oShipment) {
		setParent("Shipment", oShipment, "REFERENCE_KEY");
		set("TABLE_NAME", YFS_Shipment.getTableCode());
	}

	public void setShipmentContainer(YFS_Shipment_Container oContainer) {
		setParent("Container", oContainer, "REFERENCE_KEY");
		set("TABLE_NAME", YFS_Shipment_Container.getTableCode());
	}
}

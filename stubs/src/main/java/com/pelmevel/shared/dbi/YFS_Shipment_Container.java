// Stand-in for the platform: the Container entity, a row of YFS_SHIPMENT_CONTAINER.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.ArrayList;
import java.util.List;

public class YFS_Shipment_Container extends YFCEntity {
	protected YFS_Shipment_Container(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_CONTAINER", "SHIPMENT_CONTAINER_KEY", "Container");
		addChildList("ContainerDetailList", "ContainerDetails", "ContainerDetail", YFS_Container_Details::newInstance, "SHIPMENT_CONTAINER_KEY", null, "ShipmentLineKey");
		addChildList("ContainerInnerPackList", "ContainerInnerPacks", "ContainerInnerPack", YFS_Container_Inner_Pack::newInstance, "SHIPMENT_CONTAINER_KEY", null);
		addChildList("ContainerInstructionList", "Instructions", "Instruction", YFS_Instruction_Detail::newInstance, "REFERENCE_KEY", null);
	}

	public static YFS_Shipment_Container newInstance(YFSContext oContext) {
		return new YFS_Shipment_Container(oContext);
	}

	public static String getTableCode() {
		return "YFS_SHIPMENT_CONTAINER";
	}

	public double getActual_Freight_Charge() {
		return getDouble("ACTUAL_FREIGHT_CHARGE");
	}

	public String getBuyer_Organization_Code() {
		return getString("BUYER_ORGANIZATION_CODE");
	}

	public String getContainer_Gross_Weight_Uom() {
		return getString("CONTAINER_GROSS_WEIGHT_UOM");
	}

	public String getContainer_Height_Uom() {
		return getString("CONTAINER_HEIGHT_UOM");
	}

	public String getContainer_Length_Uom() {
		return getString("CONTAINER_LENGTH_UOM");
	}

	public String getContainer_Net_Weight_Uom() {
		return getString("CONTAINER_NET_WEIGHT_UOM");
	}

	public String getContainer_No() {
		return getString("CONTAINER_NO");
	}

	public String getContainer_Scm() {
		return getString("CONTAINER_SCM");
	}

	public String getContainer_Type() {
		return getString("CONTAINER_TYPE");
	}

	public String getContainer_Width_Uom() {
		return getString("CONTAINER_WIDTH_UOM");
	}

	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	public String getHas_Other_Containers() {
		return getString("HAS_OTHER_CONTAINERS");
	}

	public String getIs_Hazmat() {
		return getString("IS_HAZMAT");
	}

	public String getIs_Manifested() {
		return getString("IS_MANIFESTED");
	}

	public String getLoad_Key() {
		return getString("LOAD_KEY");
	}

	public String getManifest_Key() {
		return getString("MANIFEST_KEY");
	}

	public String getParent_Container_Group() {
		return getString("PARENT_CONTAINER_GROUP");
	}

	public String getParent_Container_No() {
		return getString("PARENT_CONTAINER_NO");
	}

	public String getSeller_Organization_Code() {
		return getString("SELLER_ORGANIZATION_CODE");
	}

	public String getShipment_Container_Key() {
		return getString("SHIPMENT_CONTAINER_KEY");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public String getTracking_No() {
		return getString("TRACKING_NO");
	}

	public void setContainer_Gross_Weight_Uom(Object oContainerGrossWeightUom) {
		set("CONTAINER_GROSS_WEIGHT_UOM", oContainerGrossWeightUom);
	}

	public void setContainer_Height_Uom(Object oContainerHeightUom) {
		set("CONTAINER_HEIGHT_UOM", oContainerHeightUom);
	}

	public void setContainer_Length_Uom(Object oContainerLengthUom) {
		set("CONTAINER_LENGTH_UOM", oContainerLengthUom);
	}

	public void setContainer_Net_Weight_Uom(Object oContainerNetWeightUom) {
		set("CONTAINER_NET_WEIGHT_UOM", oContainerNetWeightUom);
	}

	public void setContainer_No(Object oContainerNo) {
		set("CONTAINER_NO", oContainerNo);
	}

	public void setContainer_Width_Uom(Object oContainerWidthUom) {
		set("CONTAINER_WIDTH_UOM", oContainerWidthUom);
	}

	public void setHas_Other_Containers(Object oHasOtherContainers) {
		set("HAS_OTHER_CONTAINERS", oHasOtherContainers);
	}

	public void setIs_Hazmat(Object oIsHazmat) {
		set("IS_HAZMAT", oIsHazmat);
	}

	public void setParent_Container_Key(Object oParentContainerKey) {
		set("PARENT_CONTAINER_KEY", oParentContainerKey);
	}

	public void setParent_Container_Group(Object oParentContainerGroup) {
		set("PARENT_CONTAINER_GROUP", oParentContainerGroup);
	}

	public void setParent_Container_No(Object oParentContainerNo) {
		set("PARENT_CONTAINER_NO", oParentContainerNo);
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public List<YFS_Container_Details> getContainerDetailList() {
		return getChildList("ContainerDetailList");
	}

	public boolean isContainerDetailListLoaded() {
		return isLoaded("ContainerDetailList");
	}

	public void addContainerDetail(YFS_Container_Details oContainerDetails) {
		addToChildList("ContainerDetailList", oContainerDetails);
	}

	public List<YFS_Container_Inner_Pack> getContainerInnerPackList() {
		return getChildList("ContainerInnerPackList");
	}

	public boolean isContainerInnerPackListLoaded() {
		return isLoaded("ContainerInnerPackList");
	}

	public List<YFS_Instruction_Detail> getContainerInstructionList() {
		return getChildList("ContainerInstructionList");
	}

	public boolean isContainerInstructionListLoaded() {
		return isLoaded("ContainerInstructionList");
	}

	public void addContainerInstruction(YFS_Instruction_Detail oInstructionDetail) {
		addToChildList("ContainerInstructionList", oInstructionDetail);
	}

	public void setContainerInstructionList(ArrayList oList) {
		setChildList("ContainerInstructionList", oList);
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "SHIPMENT_KEY");
	}

	public void setShipment(YFS_Shipment oParent) {
		setParent("Shipment", oParent, "SHIPMENT_KEY");
	}

	/**
	 * The container this one is packed in, among the shipment's containers.
	 */
	public YFS_Shipment_Container getParentContainer() {
		if (getShipment() != null) {
			for (Object oContainer : getShipment().getContainerList()) {
				YFS_Shipment_Container oParent = (YFS_Shipment_Container) oContainer;
				if (!YFCObject.isVoid(getParent_Container_No())
						&& YFCObject.equals(getParent_Container_No(), oParent.getContainer_No())) {
					return oParent;
				}
			}
		}
		return getParent("ParentContainer", YFS_Shipment_Container::newInstance, "PARENT_CONTAINER_KEY");
	}

	/**
	 * No return labels are configured in the stand-in.
	 */
	public void setRequiredNumberOfReturnLabels(YFSContext oContext) {
	}
}

package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Special_Service_Ref;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements shipment changes on the load side: builds the load shipment lookup, keeps load
 * shipment records in step with the shipment, and defaults and validates new shipments from their
 * orders.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

    private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

    /**
     * Purpose:- This method fetches LOad Shipment SQL where clause to check the existing Load Shipment and
     * formulate the Load.
     *
     * @param shipment_No
     * @param shipnode_Key
     * @param enterprise_code
     * @param seller_Organization_Code
     * @param bol_No
     * @param pro_No
     * @param builder
     * @return
     */
    PLTQueryBuilder getLoadShipmentWhereClause(String shipment_No, String shipnode_Key,
            String enterprise_code, String seller_Organization_Code, String bol_No,
            String pro_No, PLTQueryBuilder builder) {
        String sLoadShipmentTableName = YFS_Load_Shipment.getTableCode();

        // Wraps the whole OR chain so that the enterprise filter added at the end covers every
        // alternative.
        if (isDoNotMixEnterprisesInLoadEnabled()) {
            builder.appendOpenParenthesis();
        }

        // Two parentheses open here. The inner one closes right after the seller term and the
        // outer one just after it. The resulting shape is ((no AND node AND seller)) OR ((node AND
        // bol)) OR ((node AND pro)).
        builder.appendOpenParenthesis();
        builder.appendOpenParenthesis();
        // shipment no
        builder.appendOpenParenthesis();
        builder.appendString(sLoadShipmentTableName + ".SHIPMENT_NO", "=", shipment_No);
        builder.appendCloseParenthesis();
        builder.appendAND();

        // shipnode
        builder.appendOpenParenthesis();
        builder.appendString(sLoadShipmentTableName + ".SHIPNODE_KEY", "=", shipnode_Key);
        builder.appendCloseParenthesis();
        builder.appendAND();

        // seller
        builder.appendOpenParenthesis();
        builder.appendString(sLoadShipmentTableName + ".SELLER_ORGANIZATION_CODE", "=", seller_Organization_Code);
        builder.appendCloseParenthesis();
        builder.appendCloseParenthesis();

        builder.appendCloseParenthesis();
        // A void BOL number adds no alternative. When it is present, the BOL match is still
        // limited to the same ship node.
        if (!YFCObject.isVoid(bol_No)) {
            builder.appendOR();
            builder.appendOpenParenthesis();
            builder.appendOpenParenthesis();
            // shipnode
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".SHIPNODE_KEY", "=", shipnode_Key);
            builder.appendCloseParenthesis();
            builder.appendAND();

            // bol_no
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".BOL_NO", "=", bol_No);
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
        }
        // Same rule as for BOL: a void PRO number adds nothing, and a PRO match is limited to the
        // same ship node.
        if (!YFCObject.isVoid(pro_No)) {
            builder.appendOR();
            builder.appendOpenParenthesis();
            builder.appendOpenParenthesis();
            // shipnode
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".SHIPNODE_KEY", "=", shipnode_Key);
            builder.appendCloseParenthesis();
            builder.appendAND();

            // pro_no
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".PRO_NO", "=", pro_No);
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
        }

        // The parenthesis opened at the start must close here, before AND EXISTS. SQL binds AND
        // tighter than OR, so without it the enterprise check would cover only the last OR
        // alternative. The flag is read twice, so both reads must agree or the clause is left
        // unbalanced.
        if (isDoNotMixEnterprisesInLoadEnabled()) {
            builder.appendCloseParenthesis();

            // Keeps only load shipments whose load, joined on LOAD_KEY, belongs to the given
            // enterprise.
            builder.append("AND EXISTS (  SELECT '1' FROM YFS_LOAD WHERE ");

            // Enterprise
            builder.appendString("YFS_LOAD.ENTERPRISE_CODE", "=", enterprise_code);

            // join Load Shipment and Load tables
            builder.appendAND().append("YFS_LOAD.LOAD_KEY = YFS_LOAD_SHIPMENT.LOAD_KEY )");
        }
        // Get the latest record
        builder.appendOrderBy("SHIPMENT_KEY DESC");
        return builder;
    }

    /**
     * Purpose:- This method adds YFS_Load_Shipment LOad Shipment to the LOad Level.
     * 
     * @param oEnv
     * @param oList
     * @param oShipment
     */
    private void addLoadShipmentRecords(YFSContext oEnv, List oList, YFS_Shipment oShipment,
            boolean isOldRecordListPassed) {
        _cat.beginTimer("addLoadShipmentRecords");
        try {
            YFS_Load oCacheLoad;
            // Map maintaining Updated Load Records from cache
            Map oToUpdateLoadMap = new HashMap();
            // Iterate over the List
            Iterator itr1 = oList.iterator();
            while (itr1.hasNext()) {
                YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) itr1.next();
                oCacheLoad = YDMFactory.getCache(oEnv).getLoad(oEnv, oLoadShipment.getLoad_Key(), true);
                List oCacheLSList = oCacheLoad.getLoadShipmentList();
                // Existing records are replaced rather than edited. The matching cached record is
                // cloned, the original is removed from the list and deleted, and the clone takes
                // its place after being refreshed from the shipment and marked new. Each passed
                // record must already be in its load's cached list, found through its equals.
                if (isOldRecordListPassed) {
                    YFS_Load_Shipment oCacheLS = (YFS_Load_Shipment) oCacheLSList.get(oCacheLSList
                            .indexOf(oLoadShipment));
                    YFS_Load_Shipment oNewCacheLS = (YFS_Load_Shipment) oCacheLS.clone();
                    oCacheLSList.remove(oCacheLS);
                    oCacheLS.delete();
                    setShipmentparametersLS(oNewCacheLS, oShipment);
                    oCacheLSList.add(oNewCacheLS);
                } else {
                    // In this path the passed record only supplies the load. A fresh record is
                    // built from the shipment and attached to the cached load.
                    oLoadShipment = YFS_Load_Shipment.newInstance(oEnv);
                    setShipmentparametersLS(oLoadShipment, oShipment);

                    // Set after the shipment values, so the key comes from the cached load.
                    oLoadShipment.setLoad_Key(oCacheLoad.getLoad_Key());
                    oCacheLSList.add(oLoadShipment);
                }
                // Records each touched load once, so handleChanges runs once per load even when
                // several records point at the same load.
                if (!oToUpdateLoadMap.containsKey(oCacheLoad.getLoad_Key())) {
                    oToUpdateLoadMap.put(oCacheLoad.getLoad_Key(), oCacheLoad);
                }
            }
            // handle the changes on every load that was touched
            Iterator iter = oToUpdateLoadMap.values().iterator();
            // Runs only after every record has been added, so each load is handled with its
            // complete updated shipment list.
            while (iter.hasNext()) {
                YFS_Load oLoad = (YFS_Load) iter.next();
                // manage the LOad.
                new YDMManageLoad().handleChanges(oEnv, oLoad);
            }
        } finally {
            _cat.endTimer("addLoadShipmentRecords");
        }
    }

    /**
     * Copies the shipment identifiers onto the load shipment and marks it as a new record.
     *
     * @param oLoadShipment
     * @param oShipment
     */
    private void setShipmentparametersLS(YFS_Load_Shipment oLoadShipment, YFS_Shipment oShipment) {
        // set the values fro this new instance
        oLoadShipment.setShipment_Key(oShipment.getShipment_Key());
        oLoadShipment.setShipment_No(oShipment.getShipment_No());
        oLoadShipment.setShipnode_Key(oShipment.getShipnode_Key());
        oLoadShipment.setSeller_Organization_Code(oShipment.getSeller_Organization_Code());
        oLoadShipment.setBol_No(oShipment.getBol_No());
        oLoadShipment.setPro_No(oShipment.getPro_No());
        // Set in both paths of addLoadShipmentRecords, including for clones of existing records.
        oLoadShipment.setNewRecord(true);
    }

    /**
     * Purpose:- This method fills missing addresses on the shipment.
     *
     * @param oEnv
     * @param oShipment
     */
    private void fillAddresses(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("fillAddresses");
        try {

            String sToAddressKey = oShipment.getTo_Address_Key();
            String sFromAddressKey = oShipment.getFrom_Address_Key();
            String sBillToAddressKey = oShipment.getBill_To_Address_Key();

            // The To address is filled only when void. The receiving node's address is tried
            // first, with the buyer organization's corporate address as fallback. An existing key
            // is never overwritten, and if neither source yields a key the shipment is left
            // unchanged.
            if (YFCObject.isVoid(sToAddressKey)) {
                _cat.debug("To address is null");

                if (!YFCObject.isVoid(oShipment.getReceiving_Node())) {
                    _cat.debug("Recv Node is not void " + oShipment.getReceiving_Node());

                    YFS_Ship_Node recvNode = YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv,
                            oShipment.getReceiving_Node());
                    if (recvNode != null) {
                        YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                                recvNode.getShipNodePersonInfo(), oShipment.getTableName());
                        if (piForShipment != null) {
                            sToAddressKey = piForShipment.getPerson_Info_Key();
                        }
                    }
                }

                // The fallback runs only when the receiving node gave no key: there is no
                // receiving node, it was not found, or it has no updated person info.
                if (YFCObject.isVoid(sToAddressKey) && !YFCObject.isVoid(oShipment.getBuyer_Organization_Code())) {
                    YFS_Organization oBuyerOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
                            oShipment.getBuyer_Organization_Code());

                    if (oBuyerOrg != null) {
                        YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                                oBuyerOrg.getCorporatePersonInfo(), oShipment.getTableName());
                        if (piForShipment != null) {
                            sToAddressKey = piForShipment.getPerson_Info_Key();
                        }
                    }
                }

                if (!YFCObject.isVoid(sToAddressKey)) {
                    oShipment.setTo_Address_Key(sToAddressKey);
                }
                if (_cat.isDebugEnabled()) {
                    _cat.debug("setting To address " + sToAddressKey);
                }
            }
            if (!YFCObject.isVoid(sBillToAddressKey)) {
                oShipment.setBill_To_Address_Key(sBillToAddressKey);
            }

            // The From address mirrors the To address: the ship node's address first, then the
            // seller's corporate address.
            if (YFCObject.isVoid(sFromAddressKey)) {
                // The node object is checked as well as its key, since a key may be set while the
                // node is not found.
                if (!YFCObject.isVoid(oShipment.getShipnode_Key()) && oShipment.getShipNode() != null) {
                    YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                            oShipment.getShipNode().getShipNodePersonInfo(), oShipment.getTableName());
                    if (piForShipment != null) {
                        sFromAddressKey = piForShipment.getPerson_Info_Key();
                    }
                }

                if (YFCObject.isVoid(sFromAddressKey) && !YFCObject.isVoid(oShipment.getSeller_Organization_Code())) {

                    YFS_Organization oSellerOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
                            oShipment.getSeller_Organization_Code());

                    if (oSellerOrg != null) {
                        YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                                oSellerOrg.getCorporatePersonInfo(), oShipment.getTableName());
                        if (piForShipment != null) {
                            sFromAddressKey = piForShipment.getPerson_Info_Key();
                        }
                    }
                }

                if (!YFCObject.isVoid(sFromAddressKey)) {
                    oShipment.setFrom_Address_Key(sFromAddressKey);
                }
                if (_cat.isDebugEnabled()) {
                    _cat.debug("setting From address " + sFromAddressKey);
                }
            }
        } finally {
            _cat.endTimer("fillAddresses");
        }
    }

    /**
     * Purpose:- This method validates a shipment being created. It validates Enterprise Code, seller
     * Organization Code, the nodes, the bill to, Document Type and, where applicable, the order and the
     * ship nodes.
     *
     * @param oEnv
     * @param oShipment
     */
    private void validateCreateShipment(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("validateCreateShipment");
        try {
            // The checks run in this order, so when several fields are bad, the first one reached
            // decides the error code.
            if (YFCObject.isVoid(oShipment.getEnterprise_Code())) {
                throwErrorForShipment(oEnv, oShipment, "YDM00012", null);
            }

            if (YFCObject.isVoid(oShipment.getSeller_Organization_Code())) {
                throwErrorForShipment(oEnv, oShipment, "YDM00094", null);
            }

            oShipment.validateNodesForShipment(oEnv, oShipment);

            oShipment.validateBillToForShipment(oEnv, oShipment);

            if (YFCObject.isVoid(oShipment.getDocument_Type())) {
                throwErrorForShipment(oEnv, oShipment, "YDM00013", null);
            }

            // Order validation applies only to single-order shipments.
            if (YFCObject.equals(oShipment.getIs_Single_Order(), "Y")) {
                validateShipmentsOrder(oEnv, oShipment);
            }

            // Node checks run only when the order-available-on-system flag is false.
            if (!getOrderAvailableOnSystemFlag()) {
                validateShipnodes(oEnv, oShipment);
            }
        } finally {
            _cat.endTimer("validateCreateShipment");
        }
    }

    /**
     * Rejects a ship node or receiving node that is inventory tracked but not integrated in real
     * time. A null ship node is skipped. The receiving node is read by key, and the error details
     * name the offending node.
     */
    private void validateShipnodes(YFSContext oEnv, YFS_Shipment oShipment) {
        // inventory tracked nodes that are not integrated in real time are rejected
        YFS_Ship_Node oShipNode = oShipment.getShipNode();
        if ((oShipNode != null && (!YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y"))
                && (YFCObject.equals(oShipNode.getInventory_Tracked(), "Y")))) {
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("Node", oShipNode.getShip_Node());
            throwErrorForShipment(oEnv, oShipment, "YDM00138", oErrorDetails);
        }
        if (!YFCObject.isVoid(oShipment.getReceiving_Node())) {
            YFS_Ship_Node oRecvNode = YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv,
                    oShipment.getReceiving_Node());
            if ((!YFCObject.equals(oRecvNode.getDcm_Integration_Real_Time(), "Y"))
                    && (YFCObject.equals(oRecvNode.getInventory_Tracked(), "Y"))) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Node", oRecvNode.getShip_Node());
                throwErrorForShipment(oEnv, oShipment, "YDM00138", oErrorDetails);
            }
        }
    }

    /**
     * <b> Description </b> This method fetches the value of the specified attribute from the passed in
     * Order Release rec and, if it is void there, from the Order header.
     *
     * @param oOrderHeader
     * @param oOrderRelease
     * @param sAttributeName
     * @return String
     */
    private String getAttributeFromOrder(YFSContext oEnv, YFS_Order_Header oOrderHeader,
            YFS_Order_Release oOrderRelease, String sAttributeName) {
        _cat.beginTimer("getAttributeFromOrder");
        String sAttribute = "";
        // The release value takes precedence. The header is used only when there is no release or
        // its value is void, so the header must not be null.
        if (oOrderRelease != null) {
            sAttribute = (String) oOrderRelease.getAttrForXMLName(sAttributeName);
        }

        if (YFCObject.isVoid(sAttribute)) {
            sAttribute = (String) oOrderHeader.getAttrForXMLName(sAttributeName);
        }
        _cat.endTimer("getAttributeFromOrder");
        return sAttribute;
    }

    /**
     * Defaults shipment fields from the order
     *
     * @param oEnv
     * @param oShipment
     * @return YFS_Order_Header
     */
    private YFS_Order_Header fillDefaultsFromOrder(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("fillDefaultsFromOrder");
        try {
            YFS_Order_Header oOrderHeader = getOrderHeaderFromCache(oEnv, oShipment.getOrder_Header_Key());
            if (_cat.isDebugEnabled()) {
                _cat.debug("Order Header Key :-" + oShipment.getOrder_Header_Key());
            }
            // With no order found, no defaults are applied and null is returned.
            if (oOrderHeader == null) {
                return oOrderHeader;
            }

            YFS_Order_Release oOrderRelease = null;
            if (!YFCObject.isVoid(oShipment.getOrder_Release_Key())) {
                oOrderRelease = getOrderReleaseFromCache(oEnv, oShipment.getOrder_Release_Key());
            }

            String sScac = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "SCAC");
            String sCarrierServiceCode = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease,
                    "CarrierServiceCode");
            String sShipnode = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "ShipNode");
            String sMergeNode = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "MergeNode");
            String sLevelOfService = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "LevelOfService");

            // Every default below fills a field only when it is void, so values already on the
            // shipment always win.
            if (YFCObject.isVoid(oShipment.getDocument_Type())) {
                oShipment.setDocument_Type(oOrderHeader.getDocument_Type());
            }

            if (YFCObject.isVoid(oShipment.getEnterprise_Code())) {
                // The enterprise code defaults from the header's enterprise key.
                oShipment.setEnterprise_Code(oOrderHeader.getEnterprise_Key());
            }

            if (YFCObject.isVoid(oShipment.getBuyer_Organization_Code())) {
                oShipment.setBuyer_Organization_Code(oOrderHeader.getBuyer_Organization_Code());
            }

            if (YFCObject.isVoid(oShipment.getSeller_Organization_Code())) {
                oShipment.setSeller_Organization_Code(oOrderHeader.getSeller_Organization_Code());
            }

            if (YFCObject.isVoid(oShipment.getShip_Date())) {
                oShipment.setShip_Date(oOrderHeader.getReq_Ship_Date());
            }

            if (YFCObject.isVoid(oShipment.getDelivery_Ts())) {
                oShipment.setDelivery_Ts(oOrderHeader.getReq_Delivery_Date());
            }

            if (YFCObject.isVoid(oShipment.getScac())) {
                oShipment.setScac(sScac);
            }

            if (YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
                oShipment.setCarrier_Service_Code(sCarrierServiceCode);
            }

            if (YFCObject.isVoid(oShipment.getLevel_Of_Service())) {
                oShipment.setLevel_Of_Service(sLevelOfService);
            }

            if (YFCObject.isVoid(oShipment.getFreight_Terms())) {
                // Freight terms default from the order's FOB.
                oShipment.setFreight_Terms(oOrderHeader.getFob());
            }

            if (YFCObject.isVoid(oShipment.getCustcarrier_Account_No())) {
                oShipment.setCustcarrier_Account_No(oOrderHeader.getCustcarrier_Account_No());
            }

            if (YFCObject.isVoid(oShipment.getDelivery_Code())) {
                oShipment.setDelivery_Code(oOrderHeader.getDelivery_Code());
            }

            if (YFCObject.isVoid(oShipment.getMerge_Node())) {
                oShipment.setMerge_Node(sMergeNode);
            }

            // for returns the order's ship node and ship to become the receiving side
            if (!oOrderHeader.isReturn()) {

                // For non-return orders, the order's ship node is the shipping node and its
                // ship-to is the destination.
                if (YFCObject.isVoid(oShipment.getShipnode_Key())) {
                    oShipment.setShipnode_Key(sShipnode);
                }

                if (YFCObject.isVoid(oShipment.getTo_Address_Key())) {
                    oShipment.setTo_Address_Key(oOrderHeader.getShip_To_Key());
                }
            } else {
                if (YFCObject.isVoid(oShipment.getReceiving_Node())) {
                    oShipment.setReceiving_Node(sShipnode);
                }

                if (YFCObject.isVoid(oShipment.getFrom_Address_Key())) {
                    oShipment.setFrom_Address_Key(oOrderHeader.getShip_To_Key());
                }
            }
            return oOrderHeader;
        } finally {
            _cat.endTimer("fillDefaultsFromOrder");
        }

    }

    /**
     * <b> Description </b> Copies the order's special service references onto the shipment.
     *
     * @param oShipment
     * @param oOrderHeader
     */
    private void defaultSplServiceRefFromOrder(YFS_Shipment oShipment, YFS_Order_Header oOrderHeader) {
        _cat.beginTimer("defaultSplServiceRefFromOrder");
        try {
            // The order's own reference objects are re-pointed at the shipment, given a cleared
            // key and inserted. After this loop the in-memory order list holds these changed
            // objects.
            Iterator oIter = oOrderHeader.getSpecial_Service_RefList().iterator();
            while (oIter.hasNext()) {
                YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) oIter.next();

                oSpecialServiceRef.setReference_Key(oShipment.getShipment_Key());
                oSpecialServiceRef.setReference_Type(YFS_Shipment.getTableCode());
                oSpecialServiceRef.setSpecial_Service_Ref_Key("");
                oSpecialServiceRef.insert();
            }
        } finally {
            _cat.endTimer("defaultSplServiceRefFromOrder");
        }
    }

    /**
     * <b> Description </b> Validates the order's special service references against those of the
     * shipment, when the shipment has any.
     */
    private void validateSplServicesCanBeDefaultedFromOrder(YFSContext oEnv, YFS_Shipment oShipment,
            YFS_Order_Header oOrderHeader) {
        _cat.beginTimer("validateSplServicesCanBeDefaultedFromOrder");
        try {
            List orderSplServicelist = oOrderHeader.getSpecial_Service_RefList();
            List shipmentSplServicelist = oShipment.getSpecial_Service_RefList();

            if (_cat.isDebugEnabled()) {
                _cat.debug("shipmentSplServicelist.size():-" + shipmentSplServicelist.size());
                _cat.debug("orderSplServicelist.size():-" + orderSplServicelist.size());
            }

            // With no references on the shipment there is nothing to compare, so it returns
            // without validating.
            if (shipmentSplServicelist.size() == 0) {
                return;
            }
            // No second order is involved here, so null is passed in its place.
            validateSplServices(orderSplServicelist, shipmentSplServicelist, oOrderHeader, null, oShipment);
        } finally {
            _cat.endTimer("validateSplServicesCanBeDefaultedFromOrder");
        }
    }

    /**
     * <b> Description </b> Finds the first order on the shipment lines and validates the special service
     * references of the other lines' orders against it. Returns the first order header.
     */
    private YFS_Order_Header validateSplServicesCanBeDefaulted(YFSContext oEnv, YFS_Shipment oShipment,
            String sAPIName) {
        _cat.beginTimer("validateSplServicesCanBeDefaulted");
        try {
            List shipmentLineList = oShipment.getShipmentLineList();
            YFS_Order_Header oFirstOrderHeader = null;
            YFS_Shipment_Line oShipmentLine = null;

            if (_cat.isDebugEnabled()) {
                _cat.debug("shipmentLineList.size():-" + shipmentLineList.size());
            }

            // Takes the first line whose order is on the system and skips lines without one. With
            // no lines, or none on the system, null is returned and nothing is validated.
            if (shipmentLineList.size() > 0) {
                Iterator oIter = shipmentLineList.iterator();
                while (oIter.hasNext()) {
                    oShipmentLine = (YFS_Shipment_Line) oIter.next();
                    if (oShipmentLine.isOrderAvailableOnSystem()) {
                        oFirstOrderHeader = oShipmentLine.getOrderHeader();
                        break;
                    }
                }
            }

            // consolidateToShipment needs only the first order header, so the cross-order check is
            // skipped.
            if (YFCObject.equals(sAPIName, "consolidateToShipment")) {
                return oFirstOrderHeader;
            }
            if ((oFirstOrderHeader != null) && (oShipmentLine != null)) {
                List firstOrderSplServicesRefList = oFirstOrderHeader.getSpecial_Service_RefList();
                int i = 1;

                // Each later line whose order is on the system is checked against the first
                // order's references, not against the other lines.
                for (i = 1; i < shipmentLineList.size(); i++) {
                    oShipmentLine = (YFS_Shipment_Line) shipmentLineList.get(i);
                    if (oShipmentLine.isOrderAvailableOnSystem()) {
                        List currentOrderSplServicesRefList = oShipmentLine.getOrderHeader().getSpecial_Service_RefList();

                        if (_cat.isDebugEnabled()) {
                            _cat.debug("firstOrderSplServicesRefList.size():-"
                                    + firstOrderSplServicesRefList.size());
                            _cat.debug("currentOrderSplServicesRefList.size():-"
                                    + currentOrderSplServicesRefList.size());
                        }

                        validateSplServices(firstOrderSplServicesRefList, currentOrderSplServicesRefList,
                                oFirstOrderHeader, oShipmentLine.getOrderHeader(), oShipment);
                    }
                }
            }
            return oFirstOrderHeader;
        } finally {
            _cat.endTimer("validateSplServicesCanBeDefaulted");
        }
    }
}

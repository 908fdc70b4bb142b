package com.pelmevel.ydm.business.extensions.impl.omp;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPGenericOutputStruct;
import com.pelmevel.ycp.core.YCPExtension;
import com.pelmevel.ydm.business.YDMChangeShipmentImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * The order module's way to change a shipment: the struct carries the changeShipment input element,
 * and gets back the shipment the call returns.
 */
public class YDMOMPCallChangeShipmentEP implements YCPExtension {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMOMPCallChangeShipmentEP.class.getName());

	public void invoke(YFSContext oEnv, Object oStruct) {
		_cat.beginTimer("YDMOMPCallChangeShipmentEP.invoke");
		try {
			YCPGenericOutputStruct oDocStruct = (YCPGenericOutputStruct) oStruct;
			YFCDocument oInDoc = YFCDocument.createDocument();
			oInDoc.appendChild(oInDoc.importNode(oDocStruct.getOutputElement(), true));
			YFCDocument oOutDoc = new YDMChangeShipmentImpl().changeShipment(oEnv, oInDoc);
			oDocStruct.setOutputElement(oOutDoc.getDocumentElement());
		} finally {
			_cat.endTimer("YDMOMPCallChangeShipmentEP.invoke");
		}
	}
}

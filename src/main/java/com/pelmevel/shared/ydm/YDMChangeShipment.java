package com.pelmevel.shared.ydm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * The shipment API calls the platform routes to the shipment module: each takes the Shipment
 * document and returns the shipment as the call left it.
 */
public interface YDMChangeShipment {
	YFCDocument createShipment(YFSContext oEnv, YFCDocument oInDoc);

	YFCDocument changeShipment(YFSContext oEnv, YFCDocument oInDoc);

	YFCDocument confirmShipment(YFSContext oEnv, YFCDocument oInDoc);
}

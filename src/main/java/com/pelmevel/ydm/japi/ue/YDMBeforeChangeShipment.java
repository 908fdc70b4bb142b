package com.pelmevel.ydm.japi.ue;

import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit called before an existing shipment is changed (property
 * ydm.ue.beforeChangeShipment.class). A customer implements it to rework the changeShipment input.
 */
public interface YDMBeforeChangeShipment {
	/**
	 * Returns the document changeShipment goes on with.
	 *
	 * @param oEnv the environment of the call, as the context hands it out (getEnvironment())
	 * @param oInDoc the Shipment input document
	 */
	Document beforeChangeShipment(Object oEnv, Document oInDoc) throws YFSUserExitException;
}

package com.pelmevel.ydm.japi.ue;

import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit called before a shipment is created (property ydm.ue.beforeCreateShipment.class). A
 * customer implements it to rework the createShipment input.
 */
public interface YDMBeforeCreateShipment {
	/**
	 * Returns the document createShipment goes on with.
	 *
	 * @param oEnv the environment of the call, as the context hands it out (getEnvironment())
	 * @param oInDoc the Shipment input document
	 */
	Document beforeCreateShipment(Object oEnv, Document oInDoc) throws YFSUserExitException;
}

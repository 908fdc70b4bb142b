// Stand-in for the store inventory server (SIM), another program that can't be had: an in-process
// replacement holding pick requests and location inventory per store, loaded from the XML file that
// the setting yfs.sim.data names (examples/sim.xml shows the form). It answers
//   GET  /stores/{store}/pick-requests?shipmentNo=|orderNo=...&purpose=...  with the matching requests
//   POST /stores/{store}/inventory:remove  with a JSON array of removals, by quantity or by serials,
// applies the removals to the store's inventory as a whole or not at all, and logs each one.
package com.pelmevel.shared.ycp.sim;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIMStoreServer {
	private static final SIMStoreServer INSTANCE = new SIMStoreServer();
	private static final String[] REMOVAL_FILTERS = { "productClass", "batchNo", "lotNo", "inventoryStatus", "segment",
			"segmentType", "tagNo" };
	private String sLoadedFile;
	private YFCDocument oData;

	public static SIMStoreServer getInstance() {
		return INSTANCE;
	}

	/**
	 * The stores, as loaded from the setting's file and changed since.
	 */
	public synchronized YFCElement getStores() {
		String sFile = YFSSystem.getProperty("yfs.sim.data");
		if (sFile == null) {
			throw new YFCException("SIM_NOT_CONFIGURED", "yfs.sim.data");
		}
		if (!sFile.equals(sLoadedFile)) {
			try (FileReader oReader = new FileReader(sFile)) {
				oData = YFCDocument.parse(oReader);
			} catch (IOException e) {
				throw new YFCException("SIM_NOT_CONFIGURED", e.toString());
			}
			sLoadedFile = sFile;
		}
		return oData.getDocumentElement();
	}

	private YFCElement getStore(YFCElement oStores, String sURL) {
		String sStoreId = sURL.replaceFirst("^/stores/([^/]*)/.*$", "$1");
		for (YFCElement oStore : oStores.getChildren("store")) {
			if (sStoreId.equals(oStore.getAttribute("id"))) {
				return oStore;
			}
		}
		throw new YFCException("SIM_404", "store " + sStoreId);
	}

	private static Map<String, String> getQuery(String sURL) {
		Map<String, String> oQuery = new HashMap<String, String>();
		if (sURL.contains("?")) {
			for (String sPair : sURL.substring(sURL.indexOf('?') + 1).split("&")) {
				String[] aPair = sPair.split("=", 2);
				oQuery.put(aPair[0], aPair.length > 1 ? aPair[1] : "");
			}
		}
		return oQuery;
	}

	public synchronized YFCDocument get(String sURL, String sElementName) {
		if (!sURL.matches("^/stores/[^/]*/pick-requests\\?.*")) {
			throw new YFCException("SIM_404", sURL);
		}
		Map<String, String> oQuery = getQuery(sURL);
		YFCDocument oAnswer = YFCDocument.createDocument(sElementName + "s");
		for (YFCElement oRequest : getStore(getStores(), sURL).getChildren("pickRequest")) {
			boolean bMatch = true;
			for (String sFilter : new String[] { "shipmentNo", "orderNo", "purpose" }) {
				bMatch &= !oQuery.containsKey(sFilter) || oQuery.get(sFilter).equals(oRequest.getAttribute(sFilter));
			}
			if (bMatch) {
				YFCElement oCopy = oAnswer.createElement(sElementName);
				oAnswer.getDocumentElement().appendChild(oCopy);
				for (Map.Entry<String, String> oAttribute : oRequest.getAttributes().entrySet()) {
					oCopy.setAttribute(oAttribute.getKey(), oAttribute.getValue());
				}
				for (YFCElement oTask : oRequest.getChildren()) {
					oCopy.appendChild(oTask);
				}
			}
		}
		return oAnswer;
	}

	public synchronized void post(String sURL, String sBody) {
		if (!sURL.matches("^/stores/[^/]*/inventory:remove$")) {
			throw new YFCException("SIM_404", sURL);
		}
		YFCElement oStores = getStores();
		YFCDocument oWork = YFCDocument.createDocument();
		oWork.appendChild(oWork.importNode(oStores, true));
		YFCElement oStore = getStore(oWork.getDocumentElement(), sURL);
		JSONArray oRemovals = new JSONArray(sBody);
		StringBuilder oLog = new StringBuilder();
		for (int i = 0; i < oRemovals.length(); i++) {
			JSONObject oRemoval = oRemovals.getJSONObject(i);
			if (oRemoval.has("serials")) {
				JSONArray oSerials = oRemoval.getJSONArray("serials");
				for (int j = 0; j < oSerials.length(); j++) {
					removeSerial(oStore, oRemoval, oSerials.getString(j));
					oLog.append("\n  serial ").append(oSerials.getString(j)).append(" of ").append(oRemoval.getString("productId"));
				}
			} else {
				double dQuantity = oRemoval.getDouble("removeQuantity");
				removeQuantity(oStore, oRemoval, dQuantity);
				oLog.append("\n  ").append(dQuantity).append(' ').append(oRemoval.getString("unitOfMeasure")).append(" of ")
						.append(oRemoval.getString("productId")).append(" at ").append(oRemoval.optString("locationId"));
			}
		}
		oData = oWork;
		System.err.println("SIM " + oStore.getAttribute("id") + " inventory:remove" + oLog);
	}

	private static boolean matches(YFCElement oInventory, JSONObject oRemoval) {
		boolean bMatch = oRemoval.getString("productId").equals(oInventory.getAttribute("productId"))
				&& oRemoval.getString("unitOfMeasure").equals(oInventory.getAttribute("unitOfMeasure"));
		for (String sFilter : REMOVAL_FILTERS) {
			bMatch &= !oRemoval.has(sFilter) || oRemoval.getString(sFilter).equals(oInventory.getAttribute(sFilter));
		}
		return bMatch;
	}

	private static void removeQuantity(YFCElement oStore, JSONObject oRemoval, double dQuantity) {
		for (YFCElement oInventory : oStore.getChildren("inventory")) {
			if (matches(oInventory, oRemoval) && oRemoval.optString("locationId").equals(oInventory.getAttribute("locationId"))
					&& oInventory.getDoubleAttribute("quantity") >= dQuantity) {
				oInventory.setAttribute("quantity", String.valueOf(oInventory.getDoubleAttribute("quantity") - dQuantity));
				return;
			}
		}
		throw new YFCException("SIM_INSUFFICIENT_INVENTORY", oRemoval.toString());
	}

	private static void removeSerial(YFCElement oStore, JSONObject oRemoval, String sSerial) {
		for (YFCElement oInventory : oStore.getChildren("inventory")) {
			for (YFCElement oSerial : oInventory.getChildren("serial")) {
				if (matches(oInventory, oRemoval) && sSerial.equals(oSerial.getNodeValue())) {
					oInventory.removeChild(oSerial);
					oInventory.setAttribute("quantity", String.valueOf(oInventory.getDoubleAttribute("quantity") - 1));
					return;
				}
			}
		}
		throw new YFCException("SIM_INSUFFICIENT_INVENTORY", oRemoval.toString() + " " + sSerial);
	}
}

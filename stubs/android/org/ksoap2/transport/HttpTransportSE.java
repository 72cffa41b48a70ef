/*
 * Stand-in for the ksoap2 SOAP transport (not served by any registry here), answering locally as
 * the DPS PxFusion payment gateway would: GetTransactionId opens a transaction for the posted
 * tranDetail, GetTransaction returns its result. Every transaction is declined unless a test's
 * or the run's own call to setApproved(true) says otherwise.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private static boolean approved = false;
	private static int lastId = 0;
	private static final Map<String, SoapObject> transactions = new HashMap<String, SoapObject>();

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** Whether the gateway approves the transactions it is asked about from now on. */
	public static synchronized void setApproved(boolean approve) {
		approved = approve;
	}

	/**
	 * Nothing is sent to url, which only appears in the IOException; ksoap2's transport would POST
	 * the envelope there over HTTP.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		String method = request.getName();
		SoapObject result = new SoapObject(request.getNamespace(), method + "Result");
		if ("GetTransactionId".equals(method)) {
			getTransactionId(request, result);
		} else if ("GetTransaction".equals(method)) {
			getTransaction(request, result);
		} else {
			throw new IOException("no such operation at " + url + ": " + soapAction);
		}
		SoapObject response = new SoapObject(request.getNamespace(), method + "Response");
		response.addProperty(method + "Result", result);
		envelope.bodyIn = response;
	}

	private static synchronized void getTransactionId(SoapObject request, SoapObject result) {
		Object detail = request.getProperty("tranDetail");
		if (!(detail instanceof SoapObject)) {
			result.addProperty("success", "false");
			return;
		}
		// Ids come from one shared counter here, the first being 0000000000000001, rather than
		// from a gateway.
		String id = String.format("%016x", ++lastId);
		transactions.put(id, (SoapObject) detail);
		result.addProperty("success", "true");
		result.addProperty("sessionId", id);
		result.addProperty("transactionId", id);
	}

	/** status 0 approved, 1 declined, 4 unknown transaction */
	private static synchronized void getTransaction(SoapObject request, SoapObject result) {
		String id = String.valueOf(request.getProperty("transactionId"));
		SoapObject detail = transactions.get(id);
		result.addProperty("transactionId", id);
		if (detail == null) {
			result.addProperty("status", "4");
			return;
		}
		result.addProperty("status", approved ? "0" : "1");
		result.addProperty("responseCode", approved ? "00" : "05");
		result.addProperty("responseText", approved ? "APPROVED" : "DECLINED");
		result.addProperty("txnType", detail.getProperty("txnType"));
		result.addProperty("txnRef", detail.getProperty("txnRef"));
		result.addProperty("amount", detail.getProperty("amount"));
		result.addProperty("currencyName", detail.getProperty("currency"));
		if (approved && Boolean.TRUE.equals(detail.getProperty("enableAddBillCard"))) {
			result.addProperty("billingId", detail.getProperty("billingId"));
		}
	}
}

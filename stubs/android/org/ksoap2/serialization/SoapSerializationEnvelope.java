/*
 * Stand-in for the ksoap2 SOAP library (not served by any registry here): only the members the
 * app's payment code calls. Written from those callers.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the response body (the method's result), or null without a response. */
	public Object getResponse() {
		// ksoap2's getResponse throws a SoapFault for a fault body; this one never throws.
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}
}

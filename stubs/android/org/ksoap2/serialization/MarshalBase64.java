/*
 * Stand-in for the ksoap2 SOAP library (not served by any registry here): only the members the
 * app's payment code calls. Nothing is serialised to XML here, so registering changes nothing.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

	/**
	 * ksoap2's version adds a base64Binary mapping for byte arrays.
	 */
	public void register(SoapSerializationEnvelope envelope) {
	}
}

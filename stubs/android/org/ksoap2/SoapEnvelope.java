/*
 * Stand-in for the ksoap2 SOAP library (not served by any registry here): only the members the
 * app's payment code calls. Written from those callers.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public int version;
	/** the request body (a SoapObject) */
	public Object bodyOut;
	/** the response body, set by the transport */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}

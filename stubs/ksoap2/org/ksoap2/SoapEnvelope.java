/*
 * Stand-in for the ksoap2 library (no registry here serves it): a small SOAP 1.1 client with just
 * the members that the app calls. Written from the app's calls, not from the library's source.
 */
package org.ksoap2;

/** A SOAP envelope of a version; VER11 is SOAP 1.1. */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}

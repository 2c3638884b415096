/* Stand-in for ksoap2 (see SoapEnvelope): the fault a service answered. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}

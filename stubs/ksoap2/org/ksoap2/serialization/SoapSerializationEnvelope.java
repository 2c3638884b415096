/*
 * Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): writes the request as a SOAP 1.1 envelope and
 * reads the answer: the text of the first element in the response, or the fault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private SoapObject request;
	private Object response;
	private String fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Accepts only a SoapObject and throws ClassCastException for anything else; ksoap2 stores any
	 * object as the outgoing body.
	 */
	public void setOutputSoapObject(Object request) {
		this.request = (SoapObject) request;
	}

	/**
	 * Gives the answer's first child as a plain String, or null; ksoap2 gives its first property,
	 * usually a SoapPrimitive.
	 */
	public Object getResponse() throws SoapFault {
		if (fault != null) {
			throw new SoapFault(fault);
		}
		return response;
	}

	/** The request as a SOAP 1.1 envelope. */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body><n0:" + request.name + " xmlns:n0=\"" + request.namespace + "\">");
		for (int i = 0; i < request.names.size(); i++) {
			Object value = request.values.get(i);
			xml.append('<').append(request.names.get(i)).append('>')
					.append(value == null ? "" : escape(value.toString()))
					.append("</").append(request.names.get(i)).append('>');
		}
		return xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>").toString();
	}

	/** Reads an answer envelope. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in)
				.getElementsByTagNameNS(ENV, "Body").item(0);
		Element answer = firstElement(body);
		if ("Fault".equals(answer.getLocalName())) {
			fault = answer.getElementsByTagName("faultstring").item(0).getTextContent();
		} else {
			Element first = firstElement(answer);
			response = first == null ? null : first.getTextContent();
		}
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

/*
 * Reads an ElecArrears element, matching the capitalised name exactly, into three optional
 * strings. The amount is kept as text, so any arithmetic needs it parsed first.
 */
package com.talnolin.ganzhoulife.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ElecArrears", strict = false)
public class ElecArrears {
	@Attribute(required = false)
	private String consNo;
	@Attribute(required = false)
	private String consName;
	@Attribute(required = false)
	private String amount;

	public String getConsNo() {
		return consNo;
	}

	public String getConsName() {
		return consName;
	}

	public String getAmount() {
		return amount;
	}
}

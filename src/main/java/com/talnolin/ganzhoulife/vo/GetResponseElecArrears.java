/*
 * Reads the single, optional ElecArrears child of a capitalised Response root. When that child is
 * absent, the field is never set and the getter returns null.
 */
package com.talnolin.ganzhoulife.vo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The gateway's answer to ElecArrearsQuery. */
@Root(name = "Response", strict = false)
public class GetResponseElecArrears {
	@Element(name = "ElecArrears", required = false)
	private ElecArrears elecArrears;

	public ElecArrears getElecArrears() {
		return elecArrears;
	}
}

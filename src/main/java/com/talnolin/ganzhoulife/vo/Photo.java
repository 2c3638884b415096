/*
 * Holds one photo element's four optional string attributes. Only the two image strings have
 * getters; id and title are read but never exposed.
 */
package com.talnolin.ganzhoulife.vo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "photo", strict = false)
public class Photo implements Serializable {
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String title;
	@Attribute(required = false)
	private String smallimage;
	@Attribute(required = false)
	private String bigimage;

	public String getSmallimage() {
		return smallimage;
	}

	public String getBigimage() {
		return bigimage;
	}
}

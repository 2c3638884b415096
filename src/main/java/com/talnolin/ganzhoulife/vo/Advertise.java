/*
 * Maps the four attributes of one advertise element onto strings for simple-xml. Any attribute
 * that is left out stays null, and because strict is off, unknown attributes and children are
 * skipped.
 */
package com.talnolin.ganzhoulife.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "advertise", strict = false)
public class Advertise {
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String title;
	@Attribute(required = false)
	private String logo;
	@Attribute(required = false)
	private String link;

	/**
	 * simple-xml creates the object through this empty constructor before it fills the fields.
	 */
	public Advertise() {
	}

	public Advertise(String id, String title, String logo, String link) {
		this.id = id;
		this.title = title;
		this.logo = logo;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getLink() {
		return link;
	}
}

/*
 * Reads a version element's code, name, url and description as optional strings. code arrives as
 * text, so comparing it with an installed version code takes a parse first.
 */
package com.talnolin.ganzhoulife.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "version", strict = false)
public class Version {
	@Attribute(required = false)
	private String code;
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String url;
	@Attribute(required = false)
	private String description;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}

/*
 * Reads an area element's id and name. Unlike id, name is required, and strict is on, so a missing
 * name or an unknown attribute fails the whole read.
 */
package com.talnolin.ganzhoulife.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "area")
public class AreaCatalog {
	@Attribute(required = false)
	private Integer id;
	@Attribute
	private String name;

	public AreaCatalog() {
	}

	public AreaCatalog(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

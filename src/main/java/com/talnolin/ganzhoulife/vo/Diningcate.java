/*
 * Reads a diningcate element's id and name with strict on. An unknown attribute or a missing name
 * fails the read, while a missing id stays null.
 */
package com.talnolin.ganzhoulife.vo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "diningcate")
public class Diningcate {
	@Attribute(required = false)
	private Integer id;
	@Attribute
	private String name;

	public Diningcate() {
	}

	public Diningcate(Integer id, String name) {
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

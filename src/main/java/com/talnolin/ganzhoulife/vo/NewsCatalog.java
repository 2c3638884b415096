package com.talnolin.ganzhoulife.vo;

import java.io.Serializable;

/** A catalog of the article lists: its id and its name. */
public class NewsCatalog implements Serializable {
	private int id;
	private String name;

	public NewsCatalog(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

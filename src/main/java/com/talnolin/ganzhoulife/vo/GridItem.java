package com.talnolin.ganzhoulife.vo;

/** An entry of the home grid: the id that the click switch keys on, its label and its icon. */
public class GridItem {
	private int id;
	private String name;
	private int imgRes;

	public GridItem(int id, String name, int imgRes) {
		this.id = id;
		this.name = name;
		this.imgRes = imgRes;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getImgRes() {
		return imgRes;
	}
}

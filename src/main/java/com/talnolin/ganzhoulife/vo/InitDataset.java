/*
 * Reads three kinds of child directly under the root into three lists, each kind picked out by its
 * entry name. Strict is left on, so any other child or attribute fails the read. A kind that is
 * absent altogether leaves its list empty.
 */
package com.talnolin.ganzhoulife.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** What the app reads at start-up (res/raw/initdataset.xml): the slider's advertises, the areas and the cuisines. */
@Root(name = "initDataset")
public class InitDataset {
	@ElementList(inline = true, entry = "advertise", required = false)
	private List<Advertise> advertises = new ArrayList<Advertise>();
	@ElementList(inline = true, entry = "area", required = false)
	private List<AreaCatalog> areaCatalogs = new ArrayList<AreaCatalog>();
	@ElementList(inline = true, entry = "diningcate", required = false)
	private List<Diningcate> diningcates = new ArrayList<Diningcate>();

	public List<Advertise> getAdvertises() {
		return advertises;
	}

	public List<AreaCatalog> getAreaCatalogs() {
		return areaCatalogs;
	}

	public List<Diningcate> getDiningcates() {
		return diningcates;
	}
}

/*
 * Reads the placestore elements under response into a list. The field and getter say placeshops,
 * but only the entry name placestore decides which elements match.
 */
package com.talnolin.ganzhoulife.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetPlaceStoreResponse {
	@ElementList(inline = true, entry = "placestore", required = false)
	private List<PlaceStore> placeshops = new ArrayList<PlaceStore>();

	public List<PlaceStore> getPlaceshops() {
		return placeshops;
	}
}

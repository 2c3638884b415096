/*
 * Collects the diningstore elements under a response root, as GanzhouLifeServices.getdiningStore
 * returns them. An answer with none leaves the list empty.
 */
package com.talnolin.ganzhoulife.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetdiningStoreResponse {
	@ElementList(inline = true, entry = "diningstore", required = false)
	private List<Diningstore> diningstores = new ArrayList<Diningstore>();

	public List<Diningstore> getDiningstores() {
		return diningstores;
	}
}

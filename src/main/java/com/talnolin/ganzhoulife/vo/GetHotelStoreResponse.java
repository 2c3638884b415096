/*
 * Wraps a hotel search answer. Every hotelstore element directly under the response root goes into
 * the list, and the list stays empty when there is none.
 */
package com.talnolin.ganzhoulife.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetHotelStoreResponse {
	@ElementList(inline = true, entry = "hotelstore", required = false)
	private List<Hotelstore> hotelstores = new ArrayList<Hotelstore>();

	public List<Hotelstore> getHotelstores() {
		return hotelstores;
	}
}

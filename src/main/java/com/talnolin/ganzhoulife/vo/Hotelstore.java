/*
 * Holds one hotelstore element of a hotel search answer. Each attribute is an optional string,
 * matched by the field's own name and null when absent. star, prices and distance stay text, so
 * sorting or arithmetic on them needs a parse first. Being Serializable, an instance can be put
 * into an Intent extra.
 */
package com.talnolin.ganzhoulife.vo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "hotelstore", strict = false)
public class Hotelstore implements Serializable {
	/**
	 * Kept as a string, which matches the String id that getHotelstoredetail sends.
	 */
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String hotelname;
	@Attribute(required = false)
	private String address;
	@Attribute(required = false)
	private String regionname;
	@Attribute(required = false)
	private String star;
	@Attribute(required = false)
	private String prices;
	@Attribute(required = false)
	private String distance;
	@Attribute(required = false)
	private String storelogo;
	@Attribute(required = false)
	private String messagetype;

	public String getId() {
		return id;
	}

	public String getHotelname() {
		return hotelname;
	}

	public String getAddress() {
		return address;
	}

	public String getRegionname() {
		return regionname;
	}

	public String getStar() {
		return star;
	}

	public String getPrices() {
		return prices;
	}

	public String getDistance() {
		return distance;
	}

	public String getStorelogo() {
		return storelogo;
	}

	public String getMessagetype() {
		return messagetype;
	}
}

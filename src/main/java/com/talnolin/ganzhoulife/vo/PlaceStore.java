/*
 * Holds one placestore element of a place search answer as seven optional strings, each null when
 * absent. distance is text and must be parsed before it can be compared. Being Serializable, an
 * instance can be put into an Intent extra.
 */
package com.talnolin.ganzhoulife.vo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "placestore", strict = false)
public class PlaceStore implements Serializable {
	/**
	 * Kept as a string, which matches the String id that getPlaceshopdetail takes.
	 */
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String placename;
	@Attribute(required = false)
	private String address;
	@Attribute(required = false)
	private String regionname;
	@Attribute(required = false)
	private String distance;
	@Attribute(required = false)
	private String images;
	@Attribute(required = false)
	private String messagetype;

	public String getId() {
		return id;
	}

	public String getPlacename() {
		return placename;
	}

	public String getAddress() {
		return address;
	}

	public String getRegionname() {
		return regionname;
	}

	public String getDistance() {
		return distance;
	}

	public String getImages() {
		return images;
	}

	public String getMessagetype() {
		return messagetype;
	}
}

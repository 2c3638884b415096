/*
 * Holds one diningstore element of a dining search answer. Each attribute is an optional string,
 * matched by the field's own name and null when absent. Numeric-looking values arrive as text, so
 * a caller that computes with them must parse them first. Being Serializable, an instance can be
 * put into an Intent extra.
 */
package com.talnolin.ganzhoulife.vo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "diningstore", strict = false)
public class Diningstore implements Serializable {
	/**
	 * Kept as a string, which matches the String id that getDiningshopdetail in
	 * GanzhouLifeServices sends.
	 */
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String address;
	@Attribute(required = false)
	private String regionname;
	@Attribute(required = false)
	private String cuisine;
	@Attribute(required = false)
	private String features;
	@Attribute(required = false)
	private String discount;
	@Attribute(required = false)
	private String storelogo;
	@Attribute(required = false)
	private String messagetype;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getRegionname() {
		return regionname;
	}

	public String getCuisine() {
		return cuisine;
	}

	public String getFeatures() {
		return features;
	}

	public String getDiscount() {
		return discount;
	}

	public String getStorelogo() {
		return storelogo;
	}

	public String getMessagetype() {
		return messagetype;
	}
}

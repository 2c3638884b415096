/*
 * Holds one contentItem element's seven attributes as strings, each optional and null when absent.
 * Because it is Serializable, an item can be put into an Intent extra or a Bundle.
 */
package com.talnolin.ganzhoulife.vo;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "contentItem", strict = false)
public class ContentItem implements Serializable {
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String title;
	/**
	 * With no name given, the attribute is matched by the field's own spelling, so the XML must
	 * also spell it summay.
	 */
	@Attribute(required = false)
	private String summay;
	@Attribute(required = false)
	private String source;
	@Attribute(required = false)
	private String createDate;
	@Attribute(required = false)
	private String picUrl;
	@Attribute(required = false)
	private String url;

	public String getTitle() {
		return title;
	}

	public String getSummay() {
		return summay;
	}

	public String getSource() {
		return source;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getUrl() {
		return url;
	}
}

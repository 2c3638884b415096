/*
 * Collects the contentItem children that sit directly under a response root, with no wrapper
 * element, as inline says. Other children are skipped because strict is off.
 */
package com.talnolin.ganzhoulife.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class ContentList {
	@ElementList(inline = true, entry = "contentItem", required = false)
	private List<ContentItem> contentItems = new ArrayList<ContentItem>();

	public List<ContentItem> getContentItems() {
		return contentItems;
	}
}

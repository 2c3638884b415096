/*
 * Gathers each photo element directly under the response root into photoList, which is the form
 * GanzhouLifeServices.getPhotoList returns.
 */
package com.talnolin.ganzhoulife.vo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class GetPhotoListResponse {
	@ElementList(inline = true, entry = "photo", required = false)
	private List<Photo> photoList = new ArrayList<Photo>();

	public List<Photo> getPhotoList() {
		return photoList;
	}
}

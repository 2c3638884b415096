package com.talnolin.ganzhoulife.widget;

/** Gets a new position, in micro-degrees. */
public interface OnLocationChangeListener {
	void OnLocationChange(int latitude, int longitude);
}

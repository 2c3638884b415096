package com.talnolin.ganzhoulife.ws;

/** Gets a web-service call's answer, or the reason it failed. */
public interface ServiceCallbackListener {
	void callback(Object result);

	void failure(Object reason);
}

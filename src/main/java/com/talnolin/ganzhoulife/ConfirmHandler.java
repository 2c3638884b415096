package com.talnolin.ganzhoulife;

/** What runs when the user confirms a prompt. */
public interface ConfirmHandler {
	void confirm();
}

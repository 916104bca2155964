// Stand-in for the payment SDK's ZoozErrorMessage (missing from the tree copy): the kinds of client-side failure.
package com.elnerio.api.internal.exceptions;

public enum ZoozErrorMessage {

	request_parsing_error("The request could not be built"),
	network_error("The payment server could not be reached"),
	response_parsing_error("The payment server's answer could not be read"),
	IO_error("The payment server's answer could not be received");

	private final String description;

	ZoozErrorMessage(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}

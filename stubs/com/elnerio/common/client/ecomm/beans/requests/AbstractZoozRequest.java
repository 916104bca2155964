// Stand-in for the payment SDK's AbstractZoozRequest (missing from the tree copy): base of the JSON requests, naming their command.
package com.elnerio.common.client.ecomm.beans.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class AbstractZoozRequest {

	@JsonProperty
	private String command;

	protected AbstractZoozRequest(String command) {
		this.command = command;
	}
}

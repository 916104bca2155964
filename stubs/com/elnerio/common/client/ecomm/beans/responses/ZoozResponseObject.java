// Stand-in for the payment SDK's ZoozResponseObject (missing from the tree copy): base of the server's answer objects.
package com.elnerio.common.client.ecomm.beans.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZoozResponseObject {

	/**
	 * Set by the server when it refuses the request.
	 */
	@JsonProperty
	private String errorDescription;

	public String getErrorDescription() {
		return errorDescription;
	}
}

// Stand-in for the payment SDK's ZoozServerResponse (missing from the tree copy): the server's envelope, status 0 meaning accepted.
package com.elnerio.common.client.ecomm.beans.server.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elnerio.common.client.ecomm.beans.responses.ZoozResponseObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZoozServerResponse<T extends ZoozResponseObject> {

	/**
	 * No status in the answer is no success: it stays -1.
	 */
	@JsonProperty
	private int responseStatus = -1;
	@JsonProperty
	private T responseObject;

	public int getResponseStatus() {
		return responseStatus;
	}

	public T getResponseObject() {
		return responseObject;
	}
}

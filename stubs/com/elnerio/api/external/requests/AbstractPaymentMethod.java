// Stand-in for the payment SDK's AbstractPaymentMethod (missing from the tree copy): base of the requests a client posts.
package com.elnerio.api.external.requests;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elnerio.api.external.control.ControllerConfiguration;
import com.elnerio.api.internal.control.Controller;
import com.elnerio.api.internal.exceptions.ZoozException;
import com.elnerio.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.elnerio.common.client.ecomm.beans.server.response.ZoozServerResponse;

public abstract class AbstractPaymentMethod {

	/**
	 * Sends the request to the server named by the configuration.
	 */
	@JsonIgnore
	protected Controller controller;

	public AbstractPaymentMethod(ControllerConfiguration controllerConfiguration) {
		controller = new Controller(controllerConfiguration);
	}

	/**
	 * Posts this request and returns the parsed answer; blocking, so callers run it off the main thread.
	 */
	public abstract ZoozServerResponse<? extends ZoozResponseObject> postToZooz() throws ZoozException;
}

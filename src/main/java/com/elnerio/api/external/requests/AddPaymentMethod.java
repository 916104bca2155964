/*
 * Builds an add-payment-method request from a token, email, billing address, payment details and a
 * remember flag, then sends it through the controller inherited from the parent class. postToZooz
 * copies the fields into a client request and sends it as JSON. It then decodes the raw reply with
 * the type reference from getResponseTypeReference, so the fields must be set before that call.
 * Failures in serializing, sending or parsing reach the caller as ZoozException.
 */
package com.elnerio.api.external.requests;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.elnerio.api.external.control.ControllerConfiguration;
import com.elnerio.api.internal.exceptions.ZoozException;
import com.elnerio.common.client.ecomm.beans.Address;
import com.elnerio.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.elnerio.common.client.ecomm.beans.requests.client.requests.ClientAddPaymentMethodRequest;
import com.elnerio.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.elnerio.common.client.ecomm.beans.server.response.ZoozServerResponse;

public class AddPaymentMethod extends AbstractPaymentMethod{
	
	/**
	 * JsonProperty on each private field lets Jackson read the field directly when this object is
	 * serialized.
	 */
	@JsonProperty
	private String paymentToken;
	
	@JsonProperty
	private String email;
	
	@JsonProperty
	private Address billingAddress;
	
	@JsonProperty
	private ClientPaymentMethodDetails paymentMethodDetails;
	
	@JsonProperty
	private boolean rememberPaymentMethod;
	

	public AddPaymentMethod(String paymentToken, String email,
			Address billingAddress, ClientPaymentMethodDetails paymentMethodDetails,
			boolean rememberPaymentMethod, ControllerConfiguration controllerConfiguration) {
		super(controllerConfiguration);
		this.paymentToken = paymentToken;
		this.email = email;
		this.billingAddress = billingAddress;
		this.paymentMethodDetails = paymentMethodDetails;
		this.rememberPaymentMethod = rememberPaymentMethod;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Address getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	public ClientPaymentMethodDetails getPaymentMethodDetails() {
		return paymentMethodDetails;
	}

	public void setPaymentMethodDetails(
			ClientPaymentMethodDetails paymentMethodDetails) {
		this.paymentMethodDetails = paymentMethodDetails;
	}

	public boolean isRememberPaymentMethod() {
		return rememberPaymentMethod;
	}

	public void setRememberPaymentMethod(boolean rememberPaymentMethod) {
		this.rememberPaymentMethod = rememberPaymentMethod;
	}
	
	@Override
	public ZoozServerResponse<AddPaymentMethodResponse> postToZooz()throws ZoozException{
		ClientAddPaymentMethodRequest clientRequest = new ClientAddPaymentMethodRequest(paymentToken, email, billingAddress, paymentMethodDetails, rememberPaymentMethod);
		// The controller serializes the request with empty values left out, posts it with the
		// device headers to the configured server, and returns the body text.
		String responseASStringType = controller.sendRequest((clientRequest));
		// A body that cannot be read into the target type surfaces as a ZoozException carrying a
		// response parsing error, not as a Jackson exception.
		ZoozServerResponse<AddPaymentMethodResponse> paymentAuthorizationResponse = controller.parseResponse(responseASStringType, getResponseTypeReference());
		return paymentAuthorizationResponse;
	}
	
	/**
	 * JsonIgnore keeps this getter from being treated as a property when the request object itself
	 * is serialized.
	 */
	@JsonIgnore
	public TypeReference<ZoozServerResponse<AddPaymentMethodResponse>> getResponseTypeReference(){
		// The anonymous subclass keeps the full nested generic type, so Jackson can build the
		// inner response bean instead of falling back to generic maps.
		return new TypeReference<ZoozServerResponse<AddPaymentMethodResponse>>() {};
	}
	
}

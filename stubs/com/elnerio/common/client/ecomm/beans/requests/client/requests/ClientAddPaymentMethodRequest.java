// Stand-in for the payment SDK's ClientAddPaymentMethodRequest (missing from the tree copy): the wire form of adding a card.
package com.elnerio.common.client.ecomm.beans.requests.client.requests;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elnerio.common.client.ecomm.beans.Address;
import com.elnerio.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.elnerio.common.client.ecomm.beans.requests.AbstractZoozRequest;

public class ClientAddPaymentMethodRequest extends AbstractZoozRequest {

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

	public ClientAddPaymentMethodRequest(String paymentToken, String email, Address billingAddress,
			ClientPaymentMethodDetails paymentMethodDetails, boolean rememberPaymentMethod) {
		super("addPaymentMethod");
		this.paymentToken = paymentToken;
		this.email = email;
		this.billingAddress = billingAddress;
		this.paymentMethodDetails = paymentMethodDetails;
		this.rememberPaymentMethod = rememberPaymentMethod;
	}
}

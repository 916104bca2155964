// Stand-in for the payment SDK's AddPaymentMethodResponse (missing from the tree copy): the token of a card the server accepted.
package com.elnerio.common.client.ecomm.beans.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddPaymentMethodResponse extends ZoozResponseObject {

	@JsonProperty
	private String paymentMethodToken;
	@JsonProperty
	private String paymentMethodType;
	@JsonProperty
	private String lastFourDigits;

	public String getPaymentMethodToken() {
		return paymentMethodToken;
	}

	public String getPaymentMethodType() {
		return paymentMethodType;
	}

	public String getLastFourDigits() {
		return lastFourDigits;
	}
}

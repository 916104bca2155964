// Stand-in for the payment SDK's ClientPaymentMethodDetails bean (missing from the tree copy): the card a client adds.
package com.elnerio.common.client.ecomm.beans.client.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientPaymentMethodDetails {

	@JsonProperty
	private String cardHolderName;
	@JsonProperty
	private String expirationMonth;
	@JsonProperty
	private String expirationYear;
	@JsonProperty
	private String cvvNumber;
	@JsonProperty
	private String cardNumber;
	@JsonProperty
	private String userIdNumber;

	public ClientPaymentMethodDetails(String cardHolderName, String expirationMonth, String expirationYear,
			String cvvNumber, String cardNumber) {
		this.cardHolderName = cardHolderName;
		this.expirationMonth = expirationMonth;
		this.expirationYear = expirationYear;
		this.cvvNumber = cvvNumber;
		this.cardNumber = cardNumber;
	}

	public void setUserIdNumber(String userIdNumber) {
		this.userIdNumber = userIdNumber;
	}
}

// Stand-in for the payment SDK's Address bean (missing from the tree copy): a billing address as sent to the server.
package com.elnerio.common.client.ecomm.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Address {

	@JsonProperty
	private String street;
	@JsonProperty
	private String city;
	@JsonProperty
	private String state;
	@JsonProperty
	private String country;
	@JsonProperty
	private String zipCode;
}

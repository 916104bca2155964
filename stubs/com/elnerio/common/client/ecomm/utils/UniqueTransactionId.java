// Stand-in for the payment SDK's UniqueTransactionId (missing from the tree copy): a new id for each commit of a payment.
package com.elnerio.common.client.ecomm.utils;

import java.util.UUID;

public class UniqueTransactionId {

	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

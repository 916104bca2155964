// Stand-in for the payment SDK's ZoozException (missing from the tree copy): a request that failed before the server could answer.
package com.elnerio.api.internal.exceptions;

public class ZoozException extends Exception {

	private final ZoozErrorMessage errorMessage;

	public ZoozException(ZoozErrorMessage errorMessage) {
		super(errorMessage.getDescription());
		this.errorMessage = errorMessage;
	}

	/**
	 * Keeps the exception that caused this failure.
	 */
	public void setException(Exception exception) {
		initCause(exception);
	}

	public String getErrorDescription() {
		return errorMessage.getDescription();
	}
}

/*
 * Holds the server base address, program id, payment token and Android context that the controller
 * reads when it builds each request's URL and headers. The fields are plain and unchecked, so the
 * no-argument constructor leaves all four null until the setters run.
 */
package com.elnerio.api.external.control;

import android.content.Context;

/**
 * Configuration used by the controller to reach the ZooZ server. 
 *
 */
public class ControllerConfiguration {

	/**
	 * The controller appends the client payment API path to this value to form the address it
	 * posts to.
	 */
	private String zoozServer;
	private String programId;
	private String paymentToken;
	private Context context;
	
	public ControllerConfiguration(String zoozServer, String programId,
			String paymentToken, Context context) {
		super();
		this.zoozServer = zoozServer;
		this.programId = programId;
		this.paymentToken = paymentToken;
		this.context = context;
	}

	public ControllerConfiguration() {
		super();
	}
	public String getZoozServer() {
		return zoozServer;
	}

	public void setZoozServer(String zoozServer) {
		this.zoozServer = zoozServer;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	
}

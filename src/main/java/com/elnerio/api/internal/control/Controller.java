package com.elnerio.api.internal.control;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnerio.api.external.control.ControllerConfiguration;
import com.elnerio.api.internal.exceptions.ZoozErrorMessage;
import com.elnerio.api.internal.exceptions.ZoozException;
import com.elnerio.common.client.ecomm.beans.requests.AbstractZoozRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * This class will handle the connection to ZooZ server.<br>
 * This is done by wrapping the ZooZ Beans in HttpPost object and deliver it to ZooZ Server.<br>
 *
 */
public class Controller {

	/**
	 * Read on every request, so setters called on the configuration later affect subsequent
	 * requests.
	 */
	private ControllerConfiguration config;

	public Controller(ControllerConfiguration config) {
		super();
		this.config = config;
	}

	/**
	 * This method will take a request and send it to ZooZ server, and return the raw response
	 * This method will set the following headers instead of the client:<br>
	 * 		ZooZResponseType - JSon<br>
	 * 		programId - ProgramId<br>
	 * 		ZooZ-UDID - DeviceUDID<br>
	 * 		ZooZ-Token - paymentToken<br>
	 * 		User-Agent - User agent<br>
	 * 		devicePersonalizedName - devicePersonalizedName<br>
	 * 		applicationVersion - applicationVersion<br>
	 * 		deviceSignature -  deviceSignature<br>
	 * @param clientRequest the request to serialize as JSON and post
	 * @return the raw response body
	 * @throws ZoozException if serializing, sending or reading fails
	 */
	public String sendRequest(AbstractZoozRequest clientRequest) throws ZoozException{
		
		// Both connect and read timeouts are 30 seconds, so a stalled server fails within about a
		// minute at most.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
	    
		// A new client per call; no connection is reused between requests.
		DefaultHttpClient httpClient = new DefaultHttpClient();
	    
		httpClient.setParams(httpParams);
		
	    String host = config.getZoozServer() + CommonParameters.ZOOZ_CLIENT_PAYMENT_API_URL;
		
		HttpPost httpPost = new HttpPost(host);
		// Headers are set before the body; some of them read device state and may throw
		// SecurityException.
		settingHttpPostHeaders(httpPost);
		
		ObjectMapper mapper = new ObjectMapper();
		// Null and empty fields are left out of the JSON, so the server never sees empty strings
		// or empty collections.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		
		// Serialization failure becomes request_parsing_error rather than a Jackson exception.
		String requestAsJson = "";
		try {
			requestAsJson = mapper.writeValueAsString(clientRequest);
		} catch (JsonProcessingException e1) {
			ZoozException zoozException = new ZoozException(ZoozErrorMessage.request_parsing_error);
			zoozException.setException(e1);
			throw zoozException;
		}
		
		StringEntity stringEntity = null;
		try {
			// UTF-8 is always supported, so this catch exists only because the constructor
			// declares it.
			stringEntity = new StringEntity(requestAsJson, CommonParameters.UTF8);
		} catch (UnsupportedEncodingException e1) {
			ZoozException zoozException = new ZoozException(ZoozErrorMessage.request_parsing_error);
			zoozException.setException(e1);
			throw zoozException;
		}
		stringEntity.setContentType(CommonParameters.APPLICATION_JSON);
		httpPost.setEntity(stringEntity);
		
		HttpResponse response = null;
		try {
			// Any failure during execution, including timeouts, is reported as network_error.
			response = httpClient.execute(httpPost);
		} catch (Exception e) {
			ZoozException zoozException = new ZoozException(ZoozErrorMessage.network_error);
			zoozException.setException(e);
			throw zoozException;
		}
		String responseType;
		try {
			// The body is returned as is regardless of HTTP status; error statuses are left for
			// parseResponse and the caller.
			responseType = EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {
			ZoozException zoozException = new ZoozException(ZoozErrorMessage.response_parsing_error);
			zoozException.setException(e);
			throw zoozException;
		} catch (IOException e) {
			ZoozException zoozException = new ZoozException(ZoozErrorMessage.IO_error);
			zoozException.setException(e);
			throw zoozException;
		}
		return responseType;
	}
	
	/**
	 * The payment token and program id come straight from the configuration; a null token is
	 * passed as null.
	 */
	private void settingHttpPostHeaders(HttpPost httpPost){
		httpPost.setHeader(CommonParameters.ZOOZ_RESPONSE_TYPE, CommonParameters.JSON);
		httpPost.setHeader(CommonParameters.ZOOZ_PROGRAM_ID, config.getProgramId());
		httpPost.setHeader(CommonParameters.ZOOZ_UDID, ControllerUtil.getUDID(config.getContext()));
		httpPost.setHeader(CommonParameters.USER_AGENT, ControllerUtil.buildUserAgent(config.getContext()));
		httpPost.setHeader(CommonParameters.ZOOZ_TOKEN, config.getPaymentToken());
		httpPost.setHeader(CommonParameters.DEVICE_PERSONALIZED_NAME, ControllerUtil.getDevicePersonalizeName(config.getContext()));
		httpPost.setHeader(CommonParameters.APPLICATION_VERSION, CommonParameters.ZOOZ_LIB_VERSION_NUMBER);
		// The signature is collected freshly on every request, which spawns shell reads of system
		// files.
		httpPost.setHeader(CommonParameters.DEVICE_SIGNATURE, ControllerUtil.getDeviceSignaturesAsCsv(ControllerUtil.getDeviceSignature(config.getContext())));
	}
	
	
	/**
	 * This method will parse a raw object response into Response POJO and deliver it to caller<br>
	 * @param response the raw JSON response
	 * @param responseTypeReference the type to parse into
	 * @return the parsed response
	 * @throws ZoozException if the response cannot be parsed
	 */
	public <T>T parseResponse(String response, TypeReference<T> responseTypeReference) throws ZoozException{
		// A fresh mapper each call; any parsing failure, including unknown fields, becomes
		// response_parsing_error.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			return objectMapper.readValue(response, responseTypeReference);
		} catch (Exception e) {
			ZoozException zoozException = new ZoozException(ZoozErrorMessage.response_parsing_error);
			zoozException.setException(e);
			throw zoozException;
		} 
		
	}
}

/*
 * Holds what generateResponse returns: the reply, possibly encrypted, the handler that writes it,
 * and the response XML captured before encryption.
 */
package ischool.dsa;

import ischool.dsa.service.response.IResponseHandler;
import ischool.dsa.utility.DSResponse;

public class ResponseContext
{
	private DSResponse _response;
	private IResponseHandler _responseHandler;
	private String _oriResponse;
	
	public ResponseContext(DSResponse response, String oriResponse, IResponseHandler responseHandler){
		_responseHandler = responseHandler;
		_response = response;
		_oriResponse = oriResponse;
	}
	
	public DSResponse getResponse(){
		return _response;
	}
	
	public IResponseHandler getResponseHandler(){
		return _responseHandler;
	}
	
	/**
	 * Empty when the service did not complete, since the XML is captured only after execution.
	 */
	public String getOriginalResponse(){
		return _oriResponse;
	}
	
}

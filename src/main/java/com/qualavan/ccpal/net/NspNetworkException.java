package com.qualavan.ccpal.net;

/**
 * A checked exception with an optional message that adds no fields or behaviour.
 */
public class NspNetworkException extends Exception {

	public NspNetworkException(String message) {
		super(message);
	}
	
	public NspNetworkException(){
		super();
	}

}

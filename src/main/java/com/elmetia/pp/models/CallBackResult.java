/*
 * Carries a public code and message; unset fields stay 0 and null.
 */
package com.elmetia.pp.models;

public class CallBackResult {
	public String message;
	public int code;

	public CallBackResult() {

	}

	public CallBackResult(int code) {
		this.code = code;
	}

	public CallBackResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
}

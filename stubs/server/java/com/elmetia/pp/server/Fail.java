// Part of the stand-in for the app's REST server: a non-1001 answer (code and message) thrown by a handler.
package com.elmetia.pp.server;

public class Fail extends RuntimeException {
	public final int code;

	public Fail(int code, String message) {
		super(message);
		this.code = code;
	}
}

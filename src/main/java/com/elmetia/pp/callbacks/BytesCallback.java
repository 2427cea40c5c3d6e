/*
 * Single-method callback that receives a byte array through onBytesResult.
 */
package com.elmetia.pp.callbacks;

public interface BytesCallback {
	void onBytesResult(byte[] fileBytes);
}

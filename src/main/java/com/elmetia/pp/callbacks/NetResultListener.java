/*
 * Single-method listener that receives one NetResult through onResult.
 */
package com.elmetia.pp.callbacks;

import com.elmetia.pp.models.NetResult;

public interface NetResultListener {
	public void onResult(NetResult result);
}

/*
 * Single-method callback that receives one NetResult through onResult.
 */
package com.elmetia.pp.callbacks;

import com.elmetia.pp.models.NetResult;

public interface NetResultCallback {
	void onResult(NetResult result);
}

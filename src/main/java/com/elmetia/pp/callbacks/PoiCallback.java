/*
 * Single-method callback that receives one PoiResult through onPoiResult.
 */
package com.elmetia.pp.callbacks;

import com.elmetia.pp.models.PoiResult;

public interface PoiCallback {
	void onPoiResult(PoiResult result);
}

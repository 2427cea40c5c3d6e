/*
 * Single-method callback that receives one BeanResult through onBeanResult.
 */
package com.elmetia.pp.callbacks;

import com.elmetia.pp.models.BeanResult;

public interface BeanCallback {
	void onBeanResult(BeanResult result);
}

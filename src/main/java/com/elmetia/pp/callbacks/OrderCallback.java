/*
 * Single-method callback that receives one OrderResult through onOrderResult.
 */
package com.elmetia.pp.callbacks;

import com.elmetia.pp.models.OrderResult;

public interface OrderCallback {
	void onOrderResult(OrderResult result);
}

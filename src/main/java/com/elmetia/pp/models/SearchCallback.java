/*
 * Adds a public tag field to a network result listener whose onResult subclasses must supply.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.callbacks.NetResultListener;

public abstract class SearchCallback implements NetResultListener {

    public String	tag;

    @Override
    public abstract void onResult(NetResult netResult);
}

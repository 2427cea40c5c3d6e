/*
 * Adds an untyped bean payload to the code and message of CallBackResult.
 */
package com.elmetia.pp.models;

public class BeanResult extends CallBackResult {
    public Object bean;

    public BeanResult(int code, String message, Object bean) {
        super(code, message);
        this.bean = bean;
    }
}

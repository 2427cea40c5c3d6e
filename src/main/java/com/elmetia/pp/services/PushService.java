/*
 * Extends the push SDK's PushService without adding any members.
 */
package com.elmetia.pp.services;

public class PushService extends com.igexin.sdk.PushService {

}

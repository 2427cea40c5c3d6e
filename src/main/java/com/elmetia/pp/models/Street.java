package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 停车场所在街道
 */
public class Street implements Serializable {
}

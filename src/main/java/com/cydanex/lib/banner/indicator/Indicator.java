/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.cydanex.lib.banner.indicator;

public interface Indicator {
}

// Stand-in for the Tencent navigation SDK's planned route (used as a type only).
package com.tencent.map.navi.data;

public class RouteData {
}

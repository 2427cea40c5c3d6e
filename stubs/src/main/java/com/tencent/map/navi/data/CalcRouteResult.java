// Stand-in for the Tencent navigation SDK's route calculation result (used as a type only).
package com.tencent.map.navi.data;

public class CalcRouteResult {
}

// Stand-in for the Tencent navigation SDK's location snapped to the route (used as a type only).
package com.tencent.map.navi.data;

public class AttachedLocation {
}

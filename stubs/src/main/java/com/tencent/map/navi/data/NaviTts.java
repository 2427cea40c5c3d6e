// Stand-in for the Tencent navigation SDK's voice prompt (used as a type only).
package com.tencent.map.navi.data;

public class NaviTts {
}

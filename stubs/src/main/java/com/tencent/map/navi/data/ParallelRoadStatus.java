// Stand-in for the Tencent navigation SDK's parallel-road status (used as a type only).
package com.tencent.map.navi.data;

public class ParallelRoadStatus {
}

// Stand-in for the Baidu search SDK's PoiDetailResult (the stand-in search server sends none).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

// Stand-in for the Baidu route SDK's TransitRouteResult (the stand-in route server plans driving routes only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}

// Stand-in for the Baidu search SDK's address-to-place answer (the stand-in server is asked for none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}

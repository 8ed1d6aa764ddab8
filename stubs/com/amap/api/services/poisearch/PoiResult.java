// Stand-in for the AMap search services (2.x): a page of places found; the stand-in never has one.
package com.amap.api.services.poisearch;

import java.util.List;

public abstract class PoiResult {
	public abstract PoiSearch.Query getQuery();

	public abstract int getPageCount();

	public abstract List<?> getPois();

	public abstract List<?> getSearchSuggestionCitys();
}

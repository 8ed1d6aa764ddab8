// Stand-in for the AMap search services (2.x): no map service, so each search answers on the main thread with no result (null, code not 0).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class PoiSearch {
	private static final int NO_RESULT = -1;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		public Query(String query, String category, String city) {
		}

		public void setPageSize(int size) {
		}

		public void setPageNum(int num) {
		}
	}

	public static class SearchBound {
		public SearchBound(LatLonPoint center, int radiusInMeters) {
		}
	}

	public PoiSearch(Context context, Query query) {
	}

	public void setBound(SearchBound bound) {
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(null, NO_RESULT));
	}
}
